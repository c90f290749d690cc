package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Handles the Quick find widget in the Invite dialogs. This allows you to filter what users can be picked based
 * on a policy defined for that user. 
 *
 */
public class InviteDialogQuickFindWidget extends QuickFindWidget implements QuickFindFilter {
	
	String commId = null;
	ArrayList<String> policies = null;
	BasicInviteDialog _dialog = null;
	boolean checkForOffline = true;
	boolean allowExternal = false;
	
	
	public InviteDialogQuickFindWidget(Composite group, int style, String commId, BasicInviteDialog dialog) {
		super(group, style);
		this.commId = commId;
		this._dialog = dialog;
		// The widget is its own filter, so isAllowable and checkPerson decide which results are
		// offered.
		filter = this;
	}
	
	/**
	 * Sets if you want to filter out people who are offline.
	 * @param value to set
	 */
	public void setCheckForOffline(boolean value){
		checkForOffline = value;
	}
	
	/**
	 * Sets if external users are allowed to be selected
	 */
	public void setAllowExternal(boolean value){
		allowExternal = value;
	}

	/**
	 * Person is tested before Group. Any other data is left unhandled for the caller, and the
	 * field is cleared only after a handled selection.
	 */
	public boolean handleSelection(QuickFindResult r) {
		if (r.getData() instanceof Person) {
			Person p = (Person) r.getData();
			handleQuickFindPersonAdd(p);
			clear();
			return STATUS_HANDLED;
		}

		if (r.getData() instanceof Group) {
			Group g = (Group) r.getData();
			handleQuickFindGroupAdd(g);
			clear();
			return STATUS_HANDLED;
		}

		return STATUS_UNHANDLED;
	}

	/**
	 * Handles adding of any group type
	 * @param group
	 */
	protected void handleQuickFindGroupAdd(Group group) {
		if (group instanceof PublicGroup) {
			handleQuickFindPublicGroupAdd((PublicGroup) group);
		} else if (group instanceof PrivateGroup) {
			handleQuickFindPrivateGroupAdd((PrivateGroup) group);
		}
	}

	/**
	 * Handles when a public group is selected
	 * @param g Public group that was selected
	 */
	protected void handleQuickFindPublicGroupAdd(PublicGroup g) {

		Person[] members = g.getPersons();
		// When the group has no members loaded, they are fetched by a background job and added
		// when the lookup answers. Otherwise members are added directly, and rejected ones are
		// skipped without an error dialog.
		if ((members == null) || (members.length < 1)) {
			final GroupContentLookupJob job = new GroupContentLookupJob(g);
			job.setSystem(true);
			job.setPriority(Job.INTERACTIVE);
			job.schedule();

		}
		else for (Person element : members) {
			Response s = _dialog.addParticipant(element);
			if(s.state){
				_dialog.getParticipantsTable().addPerson(element, false);
			}
		}
	}
	
	/**
	 * Handles when a normal Person is selected
	 * @param p Person that was selected
	 */
	protected void handleQuickFindPersonAdd(Person p) {
		// Only a single person pick shows an error. The dialog's rejection reason wins and the
		// Response reason is the fallback. Nothing is shown when both are null or empty.
		Response s = _dialog.addParticipant(p);
		if(s.state){
			_dialog.getParticipantsTable().addPerson(p, true);
		} else {
			String error = _dialog.getParticipantRejectionReason(p);
			if( error == null || error.length() == 0){
				error = s.reason;	
			}
			if(error != null && error.length() >0){
				MessageDialog.openError(getShell(), Messages.errorAddingToInvite, error);
			}
		}
	}

	/**
	 * Handles when a private group is selected
	 * @param g Private group that was selected
	 */
	protected void handleQuickFindPrivateGroupAdd(PrivateGroup g) {
		// Unlike public groups, no lookup is made here. Rejected members are skipped silently.
		Person[] members = g.getAllPersons();

		for (Person element : members) {
			Response s = _dialog.addParticipant(element);
			if(s.state){
				_dialog.getParticipantsTable().addPerson(element, false);
			}
		}
	}
	
	/**
	 * Groups always pass the filter. Data that is neither a Person nor a Group is hidden.
	 */
	public boolean isAllowable(QuickFindResult r) {
		boolean results = false;
		
		Object data = r.getData();
		if(data instanceof Person){
			Person p = (Person) data;
			results = checkPerson(p);
		} else if(data instanceof Group){
			results = true;
		}
		
		return results;
	}
	
	/**
	 * Checks if the given Person is allowable by the filter<br>
	 * @param person to check 
	 * @return true if in list
	 */
	protected boolean checkPerson(Person person){
		// Each check can only clear the result. The community and policy checks run only while it
		// is still true.
		boolean results = true;
		
		//Check if they are external
		if(!allowExternal && person.isExternal()){
			results = false;
		}
		
		//Check if the Person is offline
		if( checkForOffline && !PeopleUtil.isOnline(person)){
			results = false;
		}
		
		//Check if the Person has a status that excludes them
		int status = person.getStatus();
		if( status == 3 || status == 8){
			results = false;
		}
		
		//Check if the Person is in the given community
		if( results && commId != null && !commId.equals("")){
			results = person.getCommunityId().equals(commId);
		}
		
		//Check if the Person passes any of the policies
		if(results && policies != null){
			Iterator<String> iter = policies.iterator();
			while (iter.hasNext()) {
				String type = iter.next();
				String community = person.getCommunityId();
				
				Policy policy = PolicyCache.getInstance().getPolicy(community, type);
				if(policy != null){
					// The policy value is cast to Boolean, so a value of another type throws
					// ClassCastException.
					if(!((Boolean)policy.getAttrValue())){
						results = false;
						break;
					}
				} else {
					results = false;
					break;
				}
			}
		}
		
		return results;
	}

	/**
	 * Helper class for the group lookup
	 *
	 */
	private final class GroupContentLookupJob extends Job implements GroupLookupListener {
		/**
		 * Id for creating the job on the community
		 */
		private final String communityId;
		
		/**
		 * Id of the public group being looked up
		 */
		private final String publicGroupId;

		/**
		 * The community and group ids are copied here because the lookup itself runs later, on the
		 * job's thread.
		 */
		public GroupContentLookupJob(PublicGroup g) {
			super("GroupContentLookupJob"); //$NON-NLS-1$
			this.communityId = g.getCommunityId();
			this.publicGroupId = g.getPublicGroupId();
		}
		
		/**
		 * The job only starts the query and then ends. Members arrive later through
		 * handleGroupContentLookupEvent. A missing directory service or lookup ends the job
		 * quietly with OK.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			DirectoryService ds = DirectoryUtil.getDirectoryService(CommunityUtil.getCommunity(communityId));
			if(ds==null){
				return Status.OK_STATUS;
			}
			GroupContentLookup cl = ds.createGroupContentLookup();
			if(cl == null){
				return Status.OK_STATUS;
			}
			
			cl.addGroupLookupListener(this);
			cl.queryGroupContent(publicGroupId);

			return Status.OK_STATUS;
		}

		public void handleGroupContentLookupEvent(GroupContentLookupEvent event) {			
			switch (event.getType()) {
			
			// lookup failed
			case 1:
				handleGroupLookupFailed(); break;
			
			// lookup succeeded
			case 2:
			   handleGroupLookupSuccess(event); break;
			
			default:{
				//Do nothing
			}
			}
		}
		
		protected void handleGroupLookupSuccess(GroupContentLookupEvent event) {
			
			final Person[] persons = getMembers(event);
				
			// The event is not assumed to arrive on the UI thread, so the dialog is updated
			// through asyncExec. The table may already be disposed by the time it runs.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					for (Person person : persons) {
						Response s = _dialog.addParticipant(person);
						if (s.state) {
							if (_dialog.getParticipantsTable().isDisposed() == false)
								_dialog.getParticipantsTable().addPerson(person, false);
						}
					}
				}
			});
		}
		
		private void handleGroupLookupFailed() {
						
		}
		
		protected Person[] getMembers(GroupContentLookupEvent event) {
			ArrayList<Person> list = null;
			// Only ContactInfo members become persons and other nodes are dropped. A null member
			// array gives an empty result.
			Node[] members = event.getGroupInfo().getMembers();
			if(members != null){
				list = new ArrayList<Person>(members.length);
			
				for (Node node : members) {
					if (node instanceof ContactInfo) {
						ContactInfo ci = (ContactInfo) node;
					
						Person p = PeopleUtil.getPerson(ci.getId(), communityId);
						list.add(p);
					}
				}
				
				return list.toArray(new Person[list.size()]);
			} else {
				return new Person[0];
			}
		}
	}
	
	/**
	 * Sets the community id that you can filter on ("" or null to disable the filter)
	 * @param community Id to filter on
	 */
	public void setCommId(String community){
		this.commId = community;
	}
	
	/**
	 * Adds a policy that you want to check for. The user has to have this permission or not appear
	 * @param policyType - Type of policy
	 */
	public void addPolicyToCheckFor(String policyType){
		if(policies == null){
			policies = new ArrayList<String>(2);
		}
		// Duplicate policy types are ignored, so each type is checked once.
		if(policies.contains(policyType)){
			return;
		}
		policies.add(policyType);
	}
	
	/**
	 * Removes the policy from filter checking
	 * @param policyType
	 */
	public void removePolicyToCheckFor(String policyType){
		if(policies == null){
			return;
		}
		
		policies.remove(policyType);
	}
	
	/**
	 * Returns the list of policies which this dialog checks against<br>
	 * @return the entire ArrayList or null
	 */
	public ArrayList<String> getPolicyKeysChecked(){
		// This is the live list, not a copy. Changes made through it change the filtering.
		return this.policies;
	}
}
