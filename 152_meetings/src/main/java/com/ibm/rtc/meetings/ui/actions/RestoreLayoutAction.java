/*
 * Remembers the workbench perspective that is active when the session is set. When run, it
 * switches back to that perspective and resets it, and it sends a notification through the session
 * both before and after the restore.
 */
package com.ibm.rtc.meetings.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.Map;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Restores the perspective cached when the Session was set.
 */
public class RestoreLayoutAction extends AbstractMeetingAction {
	private IPerspectiveDescriptor cachedPerspective;
	
	public RestoreLayoutAction() {
		super();
		setText(Messages.restoreRoomLayout_title);
		setToolTipText(Messages.restoreRoomLayout_title);
	}

	public void setSession(Session session){
		super.setSession(session);
		cachePerspective();
	}
	
	private void cachePerspective(){
		// Requires the session context to be an IWorkbenchWindow with an active page; otherwise
		// the cast or the call fails.
		cachedPerspective = ((IWorkbenchWindow) getSession().getContext()).getActivePage().getPerspective();
	}
	
	/**
	 * Restore perspective to last cached or set
	 */
	public void run(){
		getSession().getNotificationCenter().notify(this, "roomLayoutAboutToRestore", null);

		IWorkbenchPage page = ((IWorkbenchWindow) getSession().getContext()).getActivePage();
		// With no cached perspective, only the current perspective is reset.
		if(cachedPerspective != null){
			page.setPerspective(cachedPerspective);
			page.resetPerspective();
		}else{
			page.resetPerspective();
		}
		
		getSession().getNotificationCenter().notify(this, "roomLayoutRestored", null);

	}

	/**
	 * No-op.
	 */
	protected void handlePolicyAvailable(Map policies) {
		//no-op.
		
	}
}
