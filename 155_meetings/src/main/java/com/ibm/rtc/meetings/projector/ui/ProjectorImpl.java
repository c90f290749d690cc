/*
 * Projector composite that fills itself with one projecting area. A StackLayout in that area shows
 * a single content viewer panel at a time. Viewers are created into the area by initializeViewers;
 * the one of type "Empty" serves as the blank viewer for information messages, and setActiveViewer
 * switches the panel on top. After disposal, a flag makes later viewer switches do nothing.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.actions.ActionController;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.content.IContentCreator;
import com.ibm.rtc.meetings.projector.ProjectorController;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.viewer.IViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ProjectorImpl extends Composite implements DisposeListener {

	private StackLayout stackLayout = null;
	private Map<IViewer, Composite> contentViewers = null;
	private IViewer activeViewer = null;
	private BlankViewer blankViewer = null;
	/**
	 * Filled from index 0 only by viewers whose creation succeeded, with viewerCount as the next
	 * free slot.
	 */
	private Composite[] viewerPanels = null;
	private Composite projectingArea = null;
	private Color backgroundColor = null;
	protected int viewerCount = 0;
	private ActionController actionController = null;

	protected ProjectorController projectorController = null;

	private Logger logger = Logger
			.getLogger(ProjectorImpl.class.getName());

	private boolean wasDisposed = false;
	
	public ProjectorImpl(Composite parent, int style, PresentingArea viewPart) {

		super(parent, style);

		contentViewers = new HashMap<IViewer, Composite>();
		// Created even in high contrast mode, so widgetDisposed can always dispose it.
		backgroundColor = new Color(parent.getDisplay(), 0x66, 0x66, 0x66);
		if (parent.getDisplay().getHighContrast())
			setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		else
			setBackground(backgroundColor);
		FormLayout tabConustomAreaLayout = new FormLayout();
		tabConustomAreaLayout.marginHeight = 0;
		tabConustomAreaLayout.marginWidth = 0;
		tabConustomAreaLayout.spacing = 0;
		setLayout(tabConustomAreaLayout);
		layoutProjectingArea();
		// All four sides are attached at 0% or 100% with zero offset, so the projecting area fills
		// the composite.
		FormData fillLayoutData = new FormData();
		fillLayoutData.top = new FormAttachment(0, 0);
		fillLayoutData.left = new FormAttachment(0, 0);
		fillLayoutData.right = new FormAttachment(100, 0);
		fillLayoutData.bottom = new FormAttachment(100, 0);
		projectingArea.setLayoutData(fillLayoutData);
		addDisposeListener(this);
	}

	public boolean setFocus() {
		return projectingArea.setFocus();
	}

	public boolean setParent(Composite parent) {
		return super.setParent(parent);
	}

	public void setController(ProjectorController projectorController) {
		this.projectorController = projectorController;
	}
	
	public void setSession(Session session) {
		
	}

	public void showInformationMessage(String message, boolean showSpinner) {
		// syncExec blocks the caller until the blank viewer is on top.
		Display.getDefault().syncExec(new ShowInfoViewerJob(message, showSpinner));
	}

	/**
	 * Needs blankViewer to be set, which initializeViewers does only when a viewer of type "Empty"
	 * is given.
	 */
	protected void handleShowBlankViewer(String message, boolean showSpinner) {
		blankViewer.setDisplayMessage(message);
		blankViewer.showSpinnerImage(showSpinner);
		setActiveViewer(blankViewer);
	}

	protected void layoutProjectingArea() {
		// Create Projecting Area
		projectingArea = new Composite(this, SWT.NONE);
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0;
		stackLayout.marginWidth = 0;
		projectingArea.setLayout(stackLayout);
	}

	/**
	 * For each viewer that offers a drop control, one DropTarget is built. It accepts TextTransfer
	 * plus every transfer type of every content creator. Listeners are added only for creators
	 * whose transfer array is non-null. For example, if creator A returns [X, Y] and creator B
	 * returns null, the transfers are [Text, X, Y] and only A's listener is added. It needs a
	 * controller with a session.
	 */
	public void setUpDragAndDrop() {
		Iterator<IViewer> viewersItr = contentViewers.keySet().iterator();
		while (viewersItr.hasNext()) {
			IViewer contentViewer = viewersItr.next();
			if (contentViewer.getDropTargetControl() != null) {
				DropTarget dropTarget = new DropTarget(contentViewer.getDropTargetControl(), DND.DROP_COPY
						| DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_LINK);

				IContentCreator[] creator = projectorController.getSession().getContentCreatorFactory().getContentCreators();
				List<Transfer> transferCol = new ArrayList<Transfer>();
				transferCol.add(TextTransfer.getInstance());
				for (int i = 0; i < creator.length; i++) {
					IContentCreator contentCreator = creator[i];
					Transfer[] transfers = contentCreator.getTransferTypes();
					if (transfers != null) {
						for (int j = 0; j < transfers.length; j++) {
							transferCol.add(transfers[j]);
						}
						dropTarget.addDropListener(contentCreator.getDropTargetListener());
						// Lets the drop listener know which viewer the drop landed on.
						dropTarget.setData(contentViewer);
					}
				}
				dropTarget.setTransfer(transferCol.toArray(new Transfer[0]));
			}
		}
	}

	public void initializeViewers(IViewer[] contentViewerContribs) {

		viewerPanels = new Composite[contentViewerContribs.length];
		for (int i = 0; i < contentViewerContribs.length; i++) {
			final IViewer viewer = contentViewerContribs[i];
			// The blank viewer is recorded before its control is created, so it is set even if
			// creation fails.
			if (viewer.getType().equals("Empty"))
				blankViewer = (BlankViewer) viewer;

			// Platform.run catches a failing viewer and passes the exception to handleException,
			// so the other viewers are still created. viewerCount rises only on success. For
			// example, if the second of three viewers fails, the result is [v1, v3, null] with
			// viewerCount 2.
			ISafeRunnable runnable = new ISafeRunnable() {
				public void handleException(Throwable exception) {
					exception.printStackTrace();
				}

				public void run() throws Exception {

					Composite viewerControl = (Composite) viewer.createViewer(projectingArea);
					viewer.initializeSession(projectingArea.getShell());
					viewerPanels[viewerCount] = viewerControl;
					contentViewers.put(viewer, viewerPanels[viewerCount]);
					viewerCount++;

				}
			};
			Platform.run(runnable);
		}
	}

	public void setActiveViewer(IViewer activeViewer) {

		// if the ProjectorImpl is already disposed
		// we will return directly, do not process further
		if(wasDisposed)
			return;
		
		//if activeViewer is already activeViewer
		if (this.activeViewer != null &&
				this.activeViewer.equals(activeViewer)) {
		    return;
		} else {
			// Leaving the blank viewer turns its spinner off.
			if (this.activeViewer != null && this.activeViewer.equals(blankViewer)) {
				blankViewer.showSpinnerImage(false);
			}
			this.activeViewer = activeViewer;
			// The viewer's control must be a Composite that is a child of projectingArea for the
			// StackLayout to show it.
			stackLayout.topControl = (Composite) activeViewer.getViewer();
			projectingArea.layout(true);
		}
	}

	// DisposeListener (widgetDisposed)
	public void widgetDisposed(DisposeEvent event) {
		// Clean up viewers
		backgroundColor.dispose();
		Iterator<IViewer> iter = contentViewers.keySet().iterator();

		while (iter.hasNext()) {
			// Each viewer's exception is swallowed, so one failing dispose does not stop the rest.
			try {
				(iter.next()).dispose();
			} catch (Exception ex) {
			}
		}

		contentViewers.clear();
		contentViewers = null;

		// if widget disposed, then set flag to true
		// to prevent handling for methods/jobs being still called afterwards.
		wasDisposed = true;
	}

	public IViewer getActiveViewer() {
		return activeViewer;
	}

	public Content getActiveContent() {
		return projectorController.getActiveContent();
	}

	public long getPresentationDuration() {
		return projectorController.getPresentationDuration();
	}

	public String getPresenter() {
		if (projectorController != null)
			return projectorController.getPresenter();
		else 
			return null;
	}

	public void removeActiveContent(Content activeContent) {
		// When called on the UI thread, the nested syncExec in showInformationMessage runs at
		// once.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				showInformationMessage(Messages.no_content_presented, false);
				// Clearing this after the blank viewer is shown means a later
				// setActiveViewer(blankViewer) is not skipped as a repeat.
				activeViewer = null;
			}
		});
	}

	/**
	 * Looked up once from the session under "ActionController" and cached from then on.
	 */
	public ActionController getActionController() {		
		if(actionController == null) {
			actionController = (ActionController)projectorController.getSession().getController("ActionController");
		}
		return actionController;
	}

	class MouseHandler implements MouseListener, MouseMoveListener {

		Shell parentShell = null;

		public MouseHandler(Shell shell) {
			parentShell = shell;
		}

		public void mouseDoubleClick(MouseEvent e) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MouseDoubleClick");
			}
			// A double click closes the shell, and so does releasing mouse button 2 in mouseUp.
			parentShell.close();
		}

		public void mouseDown(MouseEvent e) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MouseDown");
			}
		}

		public void mouseUp(MouseEvent e) {

			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MouseUp");
			}
			if (e.button == 2)
				parentShell.close();

		}

		public void mouseMove(MouseEvent e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MouseMove");
			}
		}
	}

	/**
	 * Runnable form of handleShowBlankViewer, for use with syncExec.
	 */
	class ShowInfoViewerJob implements Runnable {
		private String message = null;
		private boolean showSpinner;

		public ShowInfoViewerJob(String msg, boolean showSpinner) {
			message = msg;
			this.showSpinner = showSpinner;
		}

		public void run() {
			handleShowBlankViewer(message, showSpinner);
		}

	}
	
}
