/*
 * Runs the New Case handler with a mocked workbench page whose showView builds a real
 * CaseManagerView, answers the new-case dialog from a runnable queued on the display, and checks
 * that the case exists and is selected in the view. A second test drives the new-folder section of
 * the case and folder chooser without picking a case and expects no folder. The static find helper
 * walks an SWT control tree and is reused by the details view tests.
 */
package com.ibm.esupport.managers.ui.casemgr.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.ui.CaseIncidentFolderSelectionWidget;
import com.ibm.esupport.managers.ui.CaseManagerView;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/** Job: Managers > New Case, first thing after a start (the Case Manager view not yet open). */
public class NewCaseHandlerTest {
	@TempDir
	Path root;

	/** The first control of the type (a button with the text, where one is given) under c. */
	public static Control find(Control c, Class<?> type, String text) {
		// With a text given, only a Button can match: for any other control the value compared is
		// null and equals is false.
		if (type.isInstance(c) && (text == null || text.equals(c instanceof Button ? ((Button) c).getText() : null)))
			return c;
		// Depth first, parent before children in getChildren order, so the first match in that
		// order wins; null when none matches.
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	void newCaseBringsUpTheCaseManagerAndAddsTheCase() throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		Display display = Display.getDefault();
		Shell window = new Shell(display);
		CaseManagerView[] shown = new CaseManagerView[1];
		// Deep stubs let chained calls on the site return mocks instead of null.
		IViewSite site = mock(IViewSite.class, RETURNS_DEEP_STUBS);
		when(site.getShell()).thenReturn(window);
		IWorkbenchWindow workbenchWindow = mock(IWorkbenchWindow.class);
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		when(workbenchWindow.getActivePage()).thenReturn(page);
		// The page brings the view up as the workbench does: the part is made and its controls created.
		when(page.showView(CaseManagerView.ID)).then(i -> {
			shown[0] = new CaseManagerView();
			shown[0].init(site);
			shown[0].createPartControl(window);
			return shown[0];
		});
		// The window is supplied under the active-workbench-window variable for the handler to
		// look up.
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, workbenchWindow);
		// The user names the case in the dialog and presses OK.
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : display.getShells())
					if (UIStrings.CREATE_NEW_CASE.equals(s.getText())) {
						((Text) find(s, Text.class, null).getParent().getChildren()[1]).setText("PMR-new");
						find(s, Button.class, UIStrings.OK).notifyListeners(SWT.Selection, null);
						return;
					}
				display.asyncExec(this);
			}
		});
		// mockStatic replaces the plug-in's static methods only inside this block, so images and
		// getDefault are stubbed just while the handler runs.
		try (MockedStatic<TopologyManagerPlugin> plugin = mockStatic(TopologyManagerPlugin.class)) {
			plugin.when(() -> TopologyManagerPlugin.getImageDescriptor(any())).thenReturn(ImageDescriptor.getMissingImageDescriptor());
			final IPreferenceStore store = new PreferenceStore();
			// getDefault returns a plug-in whose preference store is in memory.
			plugin.when(TopologyManagerPlugin::getDefault).thenReturn(new TopologyManagerPlugin() {
				public IPreferenceStore getPreferenceStore() {
					return store;
				}
			});
			// The assertions right after it rely on the case already being created once execute
			// returns.
			new NewCaseHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
			assertNotNull(CaseManagerService.getCaseManagerService().getCase("PMR-new"));
			// The selected element's toString must equal the new case's name.
			assertEquals("PMR-new", ((IStructuredSelection) shown[0].getTreeViewer().getSelection()).getFirstElement().toString());
		} finally {
			window.dispose();
		}
	}

	/** Job: in the case chooser, Create Folder pressed before any case is picked creates nothing. */
	@Test
	void createFolderBeforeACaseIsPicked() throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
		// A case exists, but none is picked in the chooser.
		CaseManagerService.getCaseManagerService().createNewCase("PMR-f");
		Shell window = new Shell(Display.getDefault());
		try (MockedStatic<TopologyManagerPlugin> plugin = mockStatic(TopologyManagerPlugin.class)) {
			plugin.when(() -> TopologyManagerPlugin.getImageDescriptor(any())).thenReturn(ImageDescriptor.getMissingImageDescriptor());
			CaseIncidentFolderSelectionWidget widget = new CaseIncidentFolderSelectionWidget(window);
			widget.createWidget();
			widget.showNewFolderSection();
			Text name = (Text) find(window, Text.class, null).getParent().getChildren()[1];
			name.setText("logs");
			// setText does not send a KeyUp event, so the event is sent by hand for the widget to
			// react to the typed name.
			name.notifyListeners(SWT.KeyUp, new Event());
			find(window, Button.class, UIStrings.CaseIncidentFolderSelectionWidget_CREATE_FOLDER).notifyListeners(SWT.Selection, new Event());
			// Pressing Create Folder with no case picked must leave the case without any folder.
			assertTrue(CaseManagerService.getCaseManagerService().getCase("PMR-f").getFolders().isEmpty());
		} finally {
			window.dispose();
		}
	}
}
