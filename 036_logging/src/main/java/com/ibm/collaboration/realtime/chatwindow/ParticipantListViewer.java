/*
 * Sets up a single-select, full-row table of chat partners and, when the live name service is
 * registered, ties the person right-click menu to it. Each change of the table's selection is
 * copied, as the picked partner's person, into a selection provider shared with that menu, so the
 * menu acts on the person in the picked row.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The list of the people in a group chat (or a share), one row each (ChatWindowPartner elements).
 * A right-click offers the person menu of the contact list for the person picked.
 */
public class ParticipantListViewer extends TableViewer {

	public ParticipantListViewer(Composite parent, int style) {
		super(parent, style | SWT.SINGLE | SWT.FULL_SELECTION);
		// Without the service, the table has no person menu and no selection listener.
		if (ServiceHub.isServiceRegistered(LiveNameService.SERVICE_TYPE)) {
			final ISelectionProvider persons = LiveNameUtil.getSelectionProvider();
			final LiveNameContextMenu menu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
			menu.registerContextMenu(getClass().getName(), getControl(), persons);
			addSelectionChangedListener(e -> {
				Object o = ((IStructuredSelection) e.getSelection()).getFirstElement();
				Person person = o instanceof ChatWindowPartner ? ((ChatWindowPartner) o).getPerson() : null;
				// A row that is not a partner, or a partner without a person, sets an empty
				// selection so the menu does not keep the previous person.
				persons.setSelection(person == null ? StructuredSelection.EMPTY
						: LiveNameUtil.getStructuredSelection(new Person[] { person }, "ChatWindow")); //$NON-NLS-1$
			});
			// The menu is created for this table, so it is disposed together with the table's
			// control.
			getControl().addDisposeListener(e -> menu.dispose());
		}
	}
}
