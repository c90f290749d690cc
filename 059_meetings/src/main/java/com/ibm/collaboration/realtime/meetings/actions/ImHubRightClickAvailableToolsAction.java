/*
 * Context-menu action on contact names that opens the available-tools dialog for the online people
 * in the selection. Unlike the menu variant, it registers no listeners: init only stores the
 * IAction. Enablement is recomputed on each selectionChanged from the online people and the
 * default community's AllowInstantMeetings policy. dispose only drops the stored selection.
 */
package com.ibm.collaboration.realtime.meetings.actions;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.meetings.AvailableToolsDialog;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImHubRightClickAvailableToolsAction extends LiveNameActionDelegate implements IWorkbenchWindowActionDelegate, IActionDelegate2 {
	
	public static final String ACTION_ID = "com.ibm.collaboration.realtime.meetings.actions.ContactListAvailableToolsAction";
	ISelection _selections;
	HashSet _personSet = null;	
	IAction _action = null; 
	
	public ImHubRightClickAvailableToolsAction() {
	}

	public void dispose() {
		_selections = null;		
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
	 * Disabled when filterOnline returns null or an empty set. Otherwise the action is enabled
	 * only if the default community's policy exists and is true. For example, two online people
	 * with a policy value of false leave the action disabled.
	 */
	private void checkActionState() {
		HashSet onlinePersons = ActionUtil.filterOnline(_selections, true);
		if (onlinePersons == null || onlinePersons.size() < 1)
			_action.setEnabled(false);
		else{
			Community community = CommunityUtil.getDefaultCommunity();
			String communityId = community.getId();
			Policy policy = PolicyCache.getInstance().getPolicy(communityId, "AllowInstantMeetings");
			boolean enable = false;
			if (policy != null)
				enable = ((Boolean)policy.getAttrValue()).booleanValue();		
			if (enable){
				Person [] chattablePersons = ActionUtil.filterOnline(_selections, true).toArray(new Person[0]);
				if (chattablePersons == null ||(chattablePersons.length == 0))
					enable = false;
				}
			_action.setEnabled(enable);
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {		
	}

	/**
	 * checkActionState writes to this stored action, so init has to run before the first
	 * selectionChanged; unlike the menu actions, the initial enabled state is not touched here.
	 */
	public void init(IAction action) {
		_action = action;
	}

	public void runWithEvent(IAction action, Event event) {
		// An empty selection returns before the dialog is built. Otherwise the dialog is parented
		// on the topmost shell and receives the online people again.
		Shell shell = SwtUtils.getTopmostShell();
		if (_selections.isEmpty())
			return;
		AvailableToolsDialog dialog = new AvailableToolsDialog(shell);
		Person [] persons = ActionUtil.filterOnline(_selections, true).toArray(new Person[0]);
		dialog.setPersons(persons);
		dialog.open();
	}
}
