/*
 * Hosts the meeting message stream as a workbench view: a borderless composite holding a
 * MessagesArea, with menu actions to clear the transcript and save meeting minutes. A
 * SessionHandler passes the session along once it becomes available. sessionCreated then, after a
 * 500 ms delay on the UI thread, activates the view and forces a relayout when the area came up
 * with zero width.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.core.SessionProvider;
import com.ibm.rtc.meetings.messages.actions.ClearChatTranscriptAction;
import com.ibm.rtc.meetings.summaries.ui.SaveMeetingMinutesAction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

/**
 * The view part for showing the meeting message stream.
 * 
 */
public class MessagesView extends ViewPart implements SessionProvider {

	/** The messages area */
	protected MessagesArea area = null;
	/** The meeting session */
	protected Session session = null;

	/** Logger for this view */
	private static final Logger logger = Logger.getLogger(MessagesView.class.getName());
	
	/**
	 * Hands the shell to init in its constructor and forwards each available session to
	 * sessionCreated.
	 */
	class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell shell) {
			init(shell);
		}
		
		public void sessionAvailable(Session session) {
			sessionCreated(session);
		}
	};
	
	/**
	 * The constructor.
	 */
	public MessagesView() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Zero margins and spacing let the messages area fill the view edge to edge.
		Composite comp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        comp.setLayout(layout);
        
		Shell shell = getSite().getWorkbenchWindow().getShell();
		IMenuManager menuMgr = getViewSite().getActionBars().getMenuManager();   
		   
        ClearChatTranscriptAction clearMessagesAction = new ClearChatTranscriptAction(comp);
        // The clear action gets its own session handler bound to the workbench shell.
        clearMessagesAction.createSessionHandler(shell);
        menuMgr.add(clearMessagesAction);
   
        // The area's session handler and filter menu are created only after the view part has been
        // linked to it.
        area = new MessagesArea(comp, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setMessagesViewPart(this);
		area.createSessionHandler(shell);
		area.createFilteringMenu();
		
		SaveMeetingMinutesAction saveMinutesAction = new SaveMeetingMinutesAction();
		saveMinutesAction.init(shell);
		menuMgr.add(saveMinutesAction);

		// Created last, after the area exists, so sessionCreated can act on it.
		new SessionHandler(shell);
	}

	/**
	 * Disposes the messages area.
	 */
	public void dispose() {
		super.dispose();
		session = null;
		if (area != null) {
			area.dispose();
			area = null;
		}
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		if (area != null) {
			area.setFocus(true);
		}
	}

	
	public Session getSession() {
		if (session == null) {
			return null;
		}
		return session;
	}

	protected void sessionCreated(Session session) {
		this.session = session;
		// The timer fires once after 500 ms and cancels itself, which ends its background thread.
		final Timer timer = new Timer("ActivateMessagesViewTimer");
		timer.schedule(new TimerTask() { 
			  public void run()   
			  {   
				  timer.cancel();
				  // Widget work is moved onto the SWT UI thread, since SWT widgets can only be
				  // touched there.
				  Display.getDefault().asyncExec(new Runnable(){
					  public void run() {
						  // Stops here when the view was disposed before the delay ran out.
						  if (MessagesView.this.area == null) {
							  return;
						  }
				          MessagesView.this.getViewSite().getPage().activate(MessagesView.this);
						// A zero width means the area was never laid out, so a relayout is forced.
						if (MessagesView.this.area.getBounds().width == 0) {
							if (logger.isLoggable(Level.FINE))
								logger.fine("Need to refresh Meeting Stream view.");

							Control sep = SwtUtils.getRibbonSeparator(MessagesView.this.getSite().getWorkbenchWindow().getShell());
							if (sep != null) {
								FormData data = (FormData)sep.getLayoutData();
								// Moving the separator to 301 and back to 300, with a layout after
								// each move, forces the parent to recompute sizes while leaving
								// the separator where it began.
								data.left = new FormAttachment(0, 301);
								sep.setLayoutData(data);
								sep.getParent().layout(true);
								
								data.left = new FormAttachment(0, 300);
								sep.setLayoutData(data);
								sep.getParent().layout(true);
								if (logger.isLoggable(Level.FINE))
									logger.fine("Completed to refresh Meeting Stream view.");
							}
						}
					  }
				  });
			  } 
			}, 500);
	}
}
