/*
 * Shows the members of one selected group in a GroupContentsDialog. For a private group, members
 * are gathered locally, recursing into nested private groups, and the dialog opens at once. For
 * public and external groups, run first checks that the community is logged in, then schedules a
 * background job that queries the community's directory service. The LookupAdapter then fills and
 * opens the dialog on the UI thread, or reports a failure. The groupContentsIsLive preference,
 * read once per instance, chooses Person or ContactInfo members, and menuAboutToShow refreshes
 * selection and enablement.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookup;
import com.ibm.collaboration.realtime.contacts.search.GroupContentLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.GroupLookupListener;
import com.ibm.collaboration.realtime.contacts.search.Node;
import com.ibm.collaboration.realtime.directory.DirectoryUtil;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.GroupContentsDialog;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Workbench action to lookup and displays the members of a group.  This can 
 * be applied to any public group or private group. 
 */
public class GroupContentsAction extends GroupAction implements IWorkbenchWindowActionDelegate, IMenuListener {
    /**
     * Named after the package, so it shares its logging configuration with the rest of the
     * package.
     */
    private static final Logger logger = Logger.getLogger(GroupContentsAction.class.getPackage().getName());
    
    /**
     * Read once when the instance is created, so later changes to the preference do not affect an
     * existing action. True shows members as Person objects; false shows them as ContactInfo
     * entries.
     */
    private final boolean groupContentsIsLive = ImHub.getDefault().getPrefAsBoolean("groupContentsIsLive");
    
    /**
     * Constructor
     */
    public GroupContentsAction() {
    	super(Messages.groupContentMenuItem,AS_PUSH_BUTTON);
    }
    
    /**
     * @see GroupAction#isEnabled()
     */
    public boolean isEnabled() {
        boolean enabled = false;
        
        Group[] groups = getGroups();
        // Exactly one selected group is required; zero or several groups leave the action
        // disabled.
        if (groups != null && groups.length == 1) {
            Group group = groups[0];
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Selected group " + group.getName()); //$NON-NLS-1$
            }

	        // A public group always enables the action. An external group enables it only when its
	        // community's host equals chat-service.example, ignoring case. Every other case stays
	        // disabled, including a private group and an external group whose community is not
	        // found.
	        if (GroupUtil.isPublicGroup(group))	{
					    enabled = true; 
	        }
            else if (GroupUtil.isExternalGroup(group)) {
                Community comm = CommunityUtil.getCommunity(((IExternalGroup)group).getCommunityId());
                if (comm != null) {
                    String host = comm.getHost();
                    if (host.equalsIgnoreCase("chat-service.example")) {
                        enabled = true;
                    }
                }
            }
        }
        
        return enabled;
    }

    /**
     * @see Action#run()
     */
    public void run() {
        Group[] groups = getGroups();
        if (groups != null && groups.length == 1) {
            Group group = groups[0];
            // The dialog is created up front, and only the branch taken below opens it or hands it
            // to a lookup.
            GroupContentsDialog dialog = new GroupContentsDialog(getShell(), group);

            if (GroupUtil.isPublicGroup(group)) {
                PublicGroup pubGroup = (PublicGroup)group;
                // Public and external groups share the lookup path, each passing its own group ID
                // and community ID.
                doRun(dialog, group.getName(),pubGroup.getPublicGroupId(), pubGroup.getCommunityId());
            } else if (GroupUtil.isExternalGroup(group)) {
                IExternalGroup exteranlGroup = (IExternalGroup)group;
                doRun(dialog, group.getName(),exteranlGroup.getExternalGroupId(), exteranlGroup.getCommunityId());
            } else if (GroupUtil.isPrivateGroup(group)) {
                PrivateGroup privateGroup = (PrivateGroup)group;
                doRun(dialog, privateGroup);
            }
        }
    }

    /**
     * Run method for a private group
     * 
     * @param dialog the group contents dialog
     * @param group  the private group
     */
    private void doRun(GroupContentsDialog dialog, PrivateGroup group) {
        // The private-group path needs no lookup, so members are set and the dialog opens right
        // away.
        if (groupContentsIsLive) {
            List ppl = getPersonMembers(group);
            dialog.setMembers((Person[])ppl.toArray(new Person[ppl.size()]));
        } else {
            List contacts = getContactMembers(group);
            dialog.setMembers((ContactInfo[])contacts.toArray(new ContactInfo[contacts.size()]));
        }
        dialog.open();
    }
    
    /**
     * Run method for public or external group
     * 
     * @param dialog the group contents dialog
     * @param groupName the name of the group
     * @param publicGroupId the public group ID
     * @param communityId the community ID
     */
    private void doRun(GroupContentsDialog dialog, String groupName, String publicGroupId, String communityId) {
        // When the community is not logged in, the user is told and no job is scheduled.
        if (checkLoginStatus(communityId)) {
            Job job = new GroupLookupJob(dialog, groupName, publicGroupId, communityId);
            // As a system job it stays out of the usual progress display; the dialog is opened
            // later by the lookup listener, not here.
            job.setSystem(true);
            job.schedule();
        }
    }

    /**
     * Check to see if we are logged into the community.
     * 
     * @return true if logged in
     */
    private boolean checkLoginStatus(String communityId) {
        boolean loggedIn = true;
        CommunityInternal comm = CommunityUtil.getCommunity(communityId);
        if (!comm.isLoggedIn()) {
            String host = comm.getHost();
            // The message includes the community host so the user knows which community must be
            // logged into.
            MessageDialog.openInformation(getShell(), Messages.groupContents, NLS.bind(Messages.mustBeLoggedInToSeeGroupContents, host));
            loggedIn = false;
        }
        
        return loggedIn;
    }
    
    /**
     * Return a list of person members
     * 
     * @param group the group
     * @return the list of persons
     */
    private List<Person> getPersonMembers(PrivateGroup group) {
    	// Members of nested private groups are added first, depth first, then the group's own
    	// persons; nested groups of other types are skipped. For example, a group with persons A
    	// and B and a private subgroup holding C yields C, A, B.
    	List<Person> ppl = new ArrayList<Person>();
    	Group[] nestedGroups = group.getSubGroups();
    	for (Group nestedGroup : nestedGroups) {
    		if (GroupUtil.isPrivateGroup(nestedGroup)) {
    			ppl.addAll(getPersonMembers((PrivateGroup) nestedGroup));
    		}
	    }

        Person[] members = group.getPersons();
        for (int j = 0; j < members.length; j++) {
            ppl.add(members[j]);
    	}
    	return ppl;
    }
    
    /**
     * Return a list of contact members
     * 
     * @param group the group
     * @return the list of contacts
     */
    private List<ContactInfo> getContactMembers(PrivateGroup group) {
    	// Follows the same order and nesting rule as getPersonMembers, but wraps each person in a
    	// GroupContentsContactInfo.
    	List<ContactInfo> contacts = new ArrayList<ContactInfo>();
    	Group[] nestedGroups = group.getSubGroups();
    	for (int i=0; i<nestedGroups.length; i++) {
    		Group nestedGroup = nestedGroups[i];
    		if (GroupUtil.isPrivateGroup(nestedGroup)) {
    			contacts.addAll(getContactMembers((PrivateGroup) nestedGroup));
    		}
	    }

    	Person[] members = group.getPersons();
    	for (Person person : members) {
    	    ContactInfo contact = new GroupContentsContactInfo(person);
    		contacts.add(contact);
    	}
    	return contacts;
    }
    
    //
    //  Helpers
    //

	/**
	 * @return Returns the shell.
	 */
	private Shell getShell() {
	    return ImHubUtil.getShell();
	}

    /**
	 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
    public void menuAboutToShow(IMenuManager manager) {
        // The selection is reloaded from the buddy list each time a menu is about to show. The
        // enabled property change then prompts listeners to call isEnabled again, which recomputes
        // enablement from the new groups.
        setPersons(BuddyListUtil.getSelectedPersons());
        setGroups(BuddyListUtil.getSelectedGroups());
        firePropertyChange("enabled", null, null);
    }

    /**
     * ContactInfo wrapping a person, used when group contents are not live
     * 
     */
    private class GroupContentsContactInfo implements ContactInfo {
        /**
         * The person's contact ID serves as the contact ID. Display name, name and description all
         * return the person's display name. setDisplayName is ignored, and no directory info is
         * given.
         */
        private final Person person;

        /**
         * Constructor
         * 
         * @param person the person
         */
        GroupContentsContactInfo(Person person) {
            this.person = person;
        }
        
        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#getId()
         */
        public String getId() {
            return person.getContactId();
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#getCommunityId()
         */
        public String getCommunityId() {
            return person.getCommunityId();
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#setDisplayName(String)
         */
        public void setDisplayName(String displayName) {
            // No op
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#getDisplayName()
         */
        public String getDisplayName() {
            return person.getDisplayName();
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#getName()
         */
        public String getName() {
            return person.getDisplayName();
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.Node#getDescription()
         */
        public String getDescription() {
            return person.getDisplayName();
        }

        /**
         * @see com.ibm.collaboration.realtime.contacts.search.ContactInfo#getDirectoryInfo()
         */
        public DirectoryInfo getDirectoryInfo() {
            // No directory info available
            return null;
        }
    }

    /**
     * Job to retrieve the group contents
     */
    private class GroupLookupJob extends Job { 

        String communityId;
        String groupName;
        String groupId;
        GroupContentsDialog dialog;

        GroupLookupJob(GroupContentsDialog dialog, String groupName, String groupId, String communityId) {
            super("GroupLookupJob"); //$NON-NLS-1$
            this.dialog = dialog;
            this.communityId = communityId;
            this.groupId = groupId;
            this.groupName = groupName;
        }

        /**
         * @see org.eclipse.core.runtime.jobs.Job#run(IProgressMonitor)
         */
        protected IStatus run(IProgressMonitor monitor) {
            // Runs off the UI thread. If there is no directory service, or it cannot create a
            // lookup, the job ends and no dialog is shown.
            CommunityInternal comm = CommunityUtil.getCommunity(communityId);
            DirectoryService directoryService = DirectoryUtil.getDirectoryService(comm);
            if (directoryService != null) {
                GroupLookupListener listener = new LookupAdapter(dialog, groupName, communityId);
                GroupContentLookup groupContentLookup = directoryService.createGroupContentLookup();
                if (groupContentLookup == null) {
                    return Status.OK_STATUS;
                }
                // The listener is registered before the query so it is in place whenever the
                // result is delivered.
                groupContentLookup.addGroupLookupListener(listener);
                groupContentLookup.queryGroupContent(groupId);
            }
            // OK is returned whether or not a query was started; outcomes are reported only
            // through the listener.
            return Status.OK_STATUS;
        }
    }

    /**
     * Adapter for group lookup service events
     */
    private class LookupAdapter implements GroupLookupListener {

        private final String communityId;
        String groupName;
        GroupContentsDialog dialog;

        LookupAdapter(GroupContentsDialog dialog, String groupName, String communityId) {
            this.dialog = dialog;
            this.groupName = groupName;
            this.communityId = communityId;
        }

        /**
         * @see GroupLookupListener#handleGroupContentLookupEvent(GroupContentLookupEvent)
         */
        public void handleGroupContentLookupEvent(GroupContentLookupEvent event) {
            // Event type 2 goes to the success handler and type 1 to the failure handler. Other
            // types are ignored, and the dialog is not opened.
            switch (event.getType()) {
            case 2:
                handleGroupLookupSuccess(event);
                break;

            case 1:
                handleGroupLookupFailed();
                break;

            default:
                break;
            }
        }

        /**
         * Handles a successful group lookup by showing the members
         * 
         * @param event the lookup event
         */
        private void handleGroupLookupSuccess(GroupContentLookupEvent event) {
            // Members are set in the listener's calling thread, while opening is posted to the UI
            // thread with asyncExec, since SWT widgets must be used there.
            Object[] members = getMembers(event);
            // The instanceof checks pick the matching setMembers overload for the array type
            // getMembers built.
            if (members instanceof ContactInfo[]) {
                dialog.setMembers((ContactInfo[])members);
            } else if (members instanceof Person[]) {
                dialog.setMembers((Person[])members);
            }

            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });
        }

        /**
         * Converts the event's member nodes into the array type chosen by groupContentsIsLive,
         * dropping nodes that are not ContactInfo. In live mode, each contact ID is resolved to a
         * Person in this adapter's community. For example, nodes [contact X, a non-contact node]
         * give a one-element array. A null member list yields an empty array of the chosen type,
         * so the dialog still opens with no members.
         */
        private Object[] getMembers(GroupContentLookupEvent event) {
            Node[] nodes = event.getGroupInfo().getMembers();
            Object[] members = null;
            if (nodes != null) {
                List contactsList = new ArrayList(nodes.length);
                List pplList = new ArrayList(nodes.length);
                for (int i = 0; i < nodes.length; i++) {
                    if (nodes[i] instanceof ContactInfo) {
                        ContactInfo contact = (ContactInfo)nodes[i];
                        if (groupContentsIsLive) {
                            Person person = PeopleUtil.getPerson(contact.getId(), communityId);
                            pplList.add(person);
                        } else {
                            contactsList.add(contact);
                        }
                    }
                }
                if (groupContentsIsLive) {
                    members = (Person[])pplList.toArray(new Person[pplList.size()]); 
                } else {
                    members = (ContactInfo[])contactsList.toArray(new ContactInfo[contactsList.size()]);
                }
            } else {
                if (groupContentsIsLive) {
                    members = new Person[0];
                } else {
                    members = new ContactInfo[0];
                }
            }
            return members;
        }
        
        /**
         * Handles failure to find a group
         */
        private void handleGroupLookupFailed() {
            // The message is shown on the UI thread and names the group whose contents could not
            // be read.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    String err = NLS.bind(Messages.cantGetGroupContents, groupName);
                    MessageDialog.openInformation(getShell(), Messages.sametime,
                            err);
                }
            });
        }
    }
    
    /**
     * @see IWorkbenchWindowActionDelegate#dispose()
     */
    public void dispose() {
        // No op
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window) {
        // No op
    }

    /**
     * @see IWorkbenchWindowActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // No op
    }

    /**
     * @see IWorkbenchWindowActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // No op
    }
}
