/*
 * Eclipse view that stacks, in one column with no margins or spacing, the meeting toolbar, the
 * projector's toolbar, and the projector, which takes all remaining space. The projector and its
 * controller are built together, and the toolbar is wired to that controller. When the session
 * becomes available, the controller and the projector are set up from it.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.projector.ProjectorController;
import com.ibm.rtc.meetings.projector.ui.toolbar.DiscreteToolbar;
import com.ibm.rtc.meetings.viewer.IViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

public class PresentingArea extends ViewPart {

	private ProjectorImpl projector = null;
	private ProjectorController projectorController = null;
	private Session session = null;

	public void createPartControl(Composite parent) {

		createAndLayoutUI(parent);
		// This is built after createAndLayoutUI, so projectorController already exists when
		// sessionAvailable calls initUI.
		new SessionHandler(parent.getShell());
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent de) {
				disposed();
			}
		});
	}

	private void disposed() {
	}

	private void createAndLayoutUI(Composite parent) {
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		parent.setLayout(layout);
		// The room's global toolbar heads the presenting area, across its width.
		new MeetingToolbar(parent).getToolbar().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The projector's own toolbar: who presents, Stop, fit to the window.
		DiscreteToolbar discreteToolbar = new DiscreteToolbar(parent, SWT.NONE);
		discreteToolbar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		createProjector(parent);
		// This must follow createProjector; before it runs, projectorController is still null.
		discreteToolbar.setController(projectorController);
	}

	private void initUI(Session session) {

		this.session = session;
		// The controller is given the session before the projector.
		projectorController.init(session);
		projector.setSession(session);
	}

	public IViewer getViewerForType(String contentType) {
		return projectorController.getViewerForContent(contentType);
	}

	/**
	 * The projector and its controller point at each other, so both must be built here before
	 * either is used.
	 */
	private void createProjector(Composite parent) {

		projector = new ProjectorImpl(parent, SWT.NONE, this);
		GridData gridLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		projector.setLayoutData(gridLayoutData);

		projectorController = new ProjectorController(projector);
		projector.setController(projectorController);
	}

	public ProjectorController getProjectorController() {
		return this.projectorController;
	}

	/**
	 * Forwards the session, once the adapter reports it available, to initUI.
	 */
	class SessionHandler extends SessionAdapter {

		public SessionHandler(Shell shell) {
			init(shell);
		}

		public void sessionAvailable(Session session) {
			initUI(session);
		}

	}

	public void setFocus() {
		projector.setFocus();
	}

	public void dispose() {
		projector.dispose();
	}

}
