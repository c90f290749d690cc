/*
 * Menu action that opens the available-tools dialog for the online people in the current
 * selection. It is enabled only when the default community's AllowInstantMeetings policy is true
 * and the selection holds at least one online person. init disables the action and subscribes to
 * community events, and dispose unsubscribes. checkActionState recomputes the state on every
 * selection change, and also from a delayed background job after login events of type 1 or 2. The
 * last selection is kept so that runWithEvent works on the same people the state check saw.
 */
package com.ibm.collaboration.realtime.meetings.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.meetings.AvailableToolsDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImHubMenuAvailableToolsAction implements IWorkbenchWindowActionDelegate, IActionDelegate2, CommunityListener {
	
	/**
	 * Last selection passed to selectionChanged, read by both checkActionState and runWithEvent;
	 * it stays null until the first selection arrives.
	 */
	private ISelection _selections;
	private IAction _action;
	
	public ImHubMenuAvailableToolsAction() {
	}

	public void dispose() {
		CommunityUtil.getCommunityMgr().removeCommunityListener(this);
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		_selections = selection;
		checkActionState();
	}

	/**
	 * Enabled only if a default community exists, its policy is present and true, and filterOnline
	 * yields a non-empty array. A missing community or policy leaves enable false. For example, a
	 * true policy with every selected person offline gives length 0, so the action stays disabled.
	 */
	private void checkActionState() {		
		boolean enable = false;
		Community community = CommunityUtil.getDefaultCommunity();
		if (community != null){
			String communityId = community.getId();
			Policy policy = PolicyCache.getInstance().getPolicy(communityId, "AllowInstantMeetings");
			if (policy != null)
				enable = ((Boolean)policy.getAttrValue()).booleanValue();		
			if (enable){
				Person [] chattablePersons = ActionUtil.filterOnline(_selections, true).toArray(new Person[0]);
				if (chattablePersons == null ||(chattablePersons.length == 0))
					enable = false;
				}
		}
		_action.setEnabled(enable);
	}

	public void init(final IAction action) {
		_action = action;
		_action.setEnabled(false);
		CommunityUtil.getCommunityMgr().addCommunityListener(this);
	}

	public void runWithEvent(IAction action, Event event) {
		// The dialog's parent is the first shell that is not disposed; if every shell is disposed,
		// shell stays null.
		Shell [] shells = Display.getDefault().getShells();
		Shell shell = null;
		for (int i=0; i<shells.length; i++){
			if (!shells[i].isDisposed()){
				shell = shells[i];
				break;
			}
		}	
		AvailableToolsDialog dialog = new AvailableToolsDialog(shell);
		Person [] persons = ActionUtil.filterOnline(_selections, true).toArray(new Person[0]);
		dialog.setPersons(persons);
		dialog.open();
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Only login event types 1 and 2 trigger a recheck, which runs in a short-priority job
		// scheduled 3000 ms later rather than inside the event callback.
		if (event.getType() == 1 || event.getType() == 2){
			Job refreshCachesJob = new Job("Check Action State") { 
				protected IStatus run(IProgressMonitor monitor) { 	
					checkActionState();
					return Status.OK_STATUS;
				} 
			};
		    refreshCachesJob.setPriority(Job.SHORT); 
		    refreshCachesJob.schedule(3000);
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {		
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}
}
