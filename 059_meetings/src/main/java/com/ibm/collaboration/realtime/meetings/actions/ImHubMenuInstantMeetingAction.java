/*
 * Menu action that starts an instant meeting with the chattable people in the selection whose
 * community allows instant meetings, judged by MeetingMessageEventMgr's AllowInstantMeetings
 * policy value. selectionChanged stores the selection and a fresh person set; checkActionState
 * then fills that set and enables the action only if the set is non-empty. runWithEvent repeats
 * the filtering and settles which community the meeting belongs to, letting the user narrow a
 * selection that spans several communities. It then shows an InviteDialog and passes its topic,
 * participants and tools to an InstantMeetingCommunityListener handler.
 */
package com.ibm.collaboration.realtime.meetings.actions;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.ActionUtil;
import com.ibm.collaboration.realtime.invitations.InviteDialog;
import com.ibm.collaboration.realtime.invitations.TooManyCommunitiesDialog;
import com.ibm.collaboration.realtime.meetings.InstantMeetingCommunityListener;
import com.ibm.collaboration.realtime.meetings.MeetingMessageEventMgr;
import com.ibm.collaboration.realtime.meetings.MeetingsPlugin;
import com.ibm.collaboration.realtime.meetings.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.DefaultFilter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImHubMenuInstantMeetingAction implements IWorkbenchWindowActionDelegate, IActionDelegate2, CommunityListener {
	
	/**
	 * People from the current selection who passed the policy check. It is recreated on every
	 * selectionChanged and set to null by dispose, after which checkActionState disables the
	 * action.
	 */
	private HashSet _personSelections;
	private ISelection _selections;
	private IAction _action;
	/**
	 * Community IDs tracked from login events: type 1 adds an ID if absent, type 2 removes it if
	 * present. Updates happen inside job threads under this list's own monitor.
	 */
	private final ArrayList logedInCommunities = new ArrayList();
	
	public ImHubMenuInstantMeetingAction() {
	}

	public void dispose() {
		if (_personSelections != null){
			_personSelections.clear();
			_personSelections = null;
		}
		CommunityUtil.getCommunityMgr().removeCommunityListener(this);
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		_personSelections = new HashSet();
		_selections = selection;
		checkActionState();
	}

	private void checkActionState() {
		boolean enable = true;		
		HashSet personSelections = _personSelections;
		Person [] chattablePersons = ActionUtil.getChattablePersons(_selections).toArray(new Person[0]);
		for (int i=0; i<chattablePersons.length; i++){
			String communityId = chattablePersons[i].getCommunityId();
			Boolean policyValue = (Boolean) MeetingMessageEventMgr.getInstance().getPolicyValue(communityId, "AllowInstantMeetings");
			// A person counts only if their community's policy value is non-null and true. When
			// the set is null after dispose, every add is skipped and enable ends up false.
			if (policyValue != null && policyValue.booleanValue() && personSelections != null){
				personSelections.add(chattablePersons[i]);
			}
		}
		if (personSelections == null || personSelections.isEmpty())
			enable = false;
		_action.setEnabled(enable);
	}
	
	public void init(final IAction action) {
		_action = action;
		_action.setEnabled(false);
		CommunityUtil.getCommunityMgr().addCommunityListener(this);	
	}

	public void runWithEvent(IAction action, Event event) {
		Shell shell = SwtUtils.getTopmostShell();
		ArrayList selected = null;
		Person [] chattablePersons = ActionUtil.getChattablePersons(_selections).toArray(new Person[0]);
		Person [] persons = null;
		HashSet selectedPersonsSet = new HashSet();
		// Set once an allowed person's community differs from the first allowed community seen.
		// For example, allowed people from communities A, A and B give firstCommunityId A with
		// this flag true.
		boolean hasMoreThenOneCommunity = false;
		String communityId = null;
		String firstCommunityId = null;
		for (int i=0; i<chattablePersons.length; i++){			
			communityId = chattablePersons[i].getCommunityId();
			Boolean policyValue = (Boolean) MeetingMessageEventMgr.getInstance().getPolicyValue(communityId, "AllowInstantMeetings");
			if (policyValue != null && policyValue.booleanValue()){
				if (firstCommunityId == null){
					firstCommunityId = communityId;
				}
				else if (!firstCommunityId.equals(communityId)){
					hasMoreThenOneCommunity = true;
				}				
				selectedPersonsSet.add(chattablePersons[i]);
			}
		}
		
		// When nobody in the selection is allowed, falls back to the first community from
		// getAllCommunities whose policy is true. persons stays null, so the invite dialog opens
		// with no preselected people.
		if (selectedPersonsSet.isEmpty()){			
			Iterator iter = CommunityUtil.getAllCommunities().iterator();
			while (iter.hasNext()){
				String id = ((CommunityInternal)iter.next()).getId();
				Boolean policyValue = (Boolean) MeetingMessageEventMgr.getInstance().getPolicyValue(id, "AllowInstantMeetings");
				if (policyValue != null && policyValue.booleanValue()){
					firstCommunityId = id;
					break;
				}
			}
		}
		else {
			// With mixed communities the user picks people in TooManyCommunitiesDialog; any result
			// other than OK ends the action before the invite dialog appears.
			if (hasMoreThenOneCommunity){
				TooManyCommunitiesDialog tooManyCommunityDialog = new TooManyCommunitiesDialog(shell);
				tooManyCommunityDialog.setAction(1);
				ArrayList array = new ArrayList();
				array.addAll(selectedPersonsSet);
				tooManyCommunityDialog.setUsers(array);
				tooManyCommunityDialog.setHeader(Messages.InviteDialog_error_intstMeetinggcould_not_start_header);
				if (tooManyCommunityDialog.open() != Window.OK)
					return;	
				selected = tooManyCommunityDialog.getSelectedPersons();
				persons = (Person[]) selected.toArray(new Person[selected.size()]);	
			}
			else{
				persons = (Person[]) selectedPersonsSet.toArray(new Person[selectedPersonsSet.size()]);
			}
		}
		
		// Once persons is known, the first person's community replaces the one found during
		// filtering, so after the picker the meeting follows the chosen people.
		if (persons != null)
			firstCommunityId = persons[0].getCommunityId();	

		InviteDialog dialog = new InviteDialog(shell, true, 4, false, firstCommunityId);
		dialog.setPersons(persons); 
			
		dialog.setText(Messages.InviteDialog_Start_an_Instant_Meeting); 
		dialog.setImage(ImageCache.getImage(MeetingsPlugin.getDefault(), "icons/Start_Instant_Meeting_16x16.png")); //$NON-NLS-1$ 
		dialog.setFindFilter(DefaultFilter.getInstance());
		// The inviter name is the local person's display name in the chosen community; when no
		// community allows instant meetings, an empty name is passed.
		if (firstCommunityId != null){
			Person localPerson = (Person) PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(firstCommunityId));
			String localName = localPerson.getDisplayName();
			dialog.setInviterName(localName);
		}
		else{
			dialog.setInviterName("");
		}
		dialog.setCheckDifferentCommunitiesAdded(true);
		if (dialog.open()== Window.CANCEL)
			return;
		
		// The handler is created for the user name of the first returned participant's community,
		// while the listener itself is looked up by firstCommunityId.
		CommunityInternal selectedInviterCommunity = CommunityUtil.getCommunity(dialog.getParticipants()[0].getCommunityId());
		InstantMeetingCommunityListener.getListener(firstCommunityId).createHandler(selectedInviterCommunity.getUsername()).startInstantMeeting(dialog.getTopic(), dialog.getParticipants(), dialog.getTools());			
		
		
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {		
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Type and community ID are copied into finals for the job, which updates the list and
		// then rechecks the action state 3000 ms later on a job thread.
		if (event.getType() == 1 || event.getType() == 2){
			final int type = event.getType();
			final String commId = event.getCommunityId();
			Job refreshCachesJob = new Job("Check Action State") { 
				protected IStatus run(IProgressMonitor monitor) { 					
					synchronized (logedInCommunities) {
						if (type == 1 && !logedInCommunities.contains(commId)) {
							logedInCommunities.add(commId);
						} else if (type == 2 && logedInCommunities.contains(commId)){
							logedInCommunities.remove(commId);
						}
					}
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
