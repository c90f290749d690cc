/*
 * Builds the Contacts view's table in a real shell and attaches a viewer fed by a text-only tree:
 * one group holding two contacts. After the group is expanded, the test checks that the contact
 * rows sit directly beneath the group row, one after the other. It needs a usable display on the
 * test thread, and the shell is disposed in finally so a failing assertion still frees it.
 */
package com.ibm.collaboration.realtime.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The Contacts table view: an expanded group shows its contacts' rows below its own. */
class ImHubMultiViewSocialTest {

	@Test
	void anExpandedGroupShowsItsContactsBelowIt() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			// the view's table, and its viewer as createPartControl joins them; the contact list's
			// nodes and labels need the running client: a group and its contacts as text
			Method getSTable = ImHubMultiViewSocial.class.getDeclaredMethod("getSTable", Composite.class);
			// getSTable is private, so reflection opens it before it is invoked with the shell as
			// its Composite argument.
			getSTable.setAccessible(true);
			TableViewer viewer = new TableViewer((STable) getSTable.invoke(new ImHubMultiViewSocial(null), shell));
			viewer.setContentProvider(new ITreeContentProvider() {
				public Object[] getElements(Object input) {
					return new Object[] { "Team" };
				}

				public Object[] getChildren(Object parent) {
					// Only "Team" has children, so the table holds one top-level row with two
					// child rows, Bob then Carol.
					return parent.equals("Team") ? new Object[] { "Bob", "Carol" } : new Object[0];
				}

				public Object getParent(Object element) {
					return null;
				}

				public boolean hasChildren(Object element) {
					return element.equals("Team");
				}

				public void dispose() {
				}

				public void inputChanged(Viewer v, Object oldInput, Object newInput) {
				}
			});
			viewer.setLabelProvider(new LabelProvider());
			viewer.setInput("contacts");
			// The shell is sized and opened before the expansion so the rows are laid out with
			// real bounds.
			shell.setSize(300, 200);
			shell.open();
			viewer.expandItem("Team", true);
			// Drains pending events so the work triggered by the expansion is processed before any
			// bounds are read; the loop ends when readAndDispatch finds nothing left to do.
			while (display.readAndDispatch()) {
			}

			STableItem group = viewer.getTable().getItems()[0];
			STableItem[] contacts = group.getItems();
			assertEquals("Carol", contacts[1].getText(0));
			// Each row must start exactly where the one above ends: a group row at y 0 with height
			// 20 puts Bob at y 20, and Carol directly under Bob.
			assertEquals(group.getBounds().y + group.getBounds().height, contacts[0].getBounds().y);
			assertEquals(contacts[0].getBounds().y + contacts[0].getBounds().height, contacts[1].getBounds().y);
		} finally {
			shell.dispose();
		}
	}
}
