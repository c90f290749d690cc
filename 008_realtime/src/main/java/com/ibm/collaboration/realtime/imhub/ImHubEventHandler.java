/*
 * Routes GUI-side message events to handlers that open dialogs, update the contact list view, save
 * the buddy list and schedule Eclipse jobs. guiHandleMessageEvent is the entry point: it tests the
 * event against each known code in turn and calls the handler for the first match, and each
 * handler reads typed properties from the event by string key. Instance flags carry state between
 * calls: they limit the contact-list size check to once per default-community login, show the
 * watch-limit warning at most once, and ignore plugin broadcasts until handlePlugInInitializedAll
 * has run. SaveLocalBuddyListJob declares any instance of this class as its family, so
 * getSaveLocalBuddyListJob can find it through the job manager, cancel it and reschedule it, which
 * merges bursts of save requests into one save.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.addpartnerwizard.AddPartnerToGroupDialog;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.brokerbridge.miniquickfind.MiniQuickFindService;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.chatwindow.ChatFindFilter;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.SendEmailAction;
import com.ibm.collaboration.realtime.imhub.model.GroupService;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.login.LoginConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.privacy.PrivacyStorageMgr;
import com.ibm.collaboration.realtime.ui.DialogAction;
import com.ibm.collaboration.realtime.ui.DialogActionRunnable;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.progress.UIJob;

/**
 * The <code>ImHubEventHandler</code> class is responsible for handling SWT
 * specific MessageEvents.
 */
public class ImHubEventHandler extends MessageEventGuiAdapter
{

    /**
     * Logger named after the package; every use in this class logs at FINE and checks isLoggable
     * first.
     */
    private final static Logger _logger = Logger.getLogger(ImHubEventHandler.class.getPackage().getName());

    /**
     * Message code for a miniquickfind/open event
     */
    private final static MessageEventCode MiniQuickFindOpen = new MessageEventCode(
            "/app/miniquickfind/open");

    /**
     * A handle to the only instance of this class
     */
    private static ImHubEventHandler _handler = null;
    
    /**
     * Stays false until handlePlugInInitializedAll runs; while it is false,
     * handlePlugInBroadcastInfo returns at once, so broadcasts that arrive earlier are dropped
     * rather than queued.
     */
    private boolean allPluginsInited;
    /**
     * Set once a plugin broadcast registers a group search service; nothing in this class clears
     * it, and groupServiceBroadcastReceived() exposes it.
     */
    private boolean groupServiceBroadcastReceived = false;
    /**
     * Set when the watch-limit warning job is scheduled; nothing in this class clears it, so the
     * warning is scheduled at most once in the handler's lifetime.
     */
    private boolean displayedWatchLimitWarning = false;

    /**
     * Default constructor. Sets the _handler variable.
     */
    public ImHubEventHandler()
    {
       // Each construction overwrites the static handle, so getInstance returns the most recently
       // constructed handler.
       _handler = this;
    }

    /**
     * @return the only instance of this class
     */
    public static ImHubEventHandler getInstance()
    {
        // Returns null if no instance has been constructed yet.
        return _handler;
    }

    /**
     * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter#guiHandleMessageEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
     */
    public void guiHandleMessageEvent(MessageEvent messageEvent)
    {

        // Conditions are tested in order and only the first matching branch runs; an event that
        // matches none of the codes is ignored. All three mini-app codes share
        // handleMiniAppUpdate.
        if (messageEvent.matches(MessageEventConstants.MiniAppAddition))
        {
            handleMiniAppUpdate(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.MiniAppUpdate))
        {
            handleMiniAppUpdate(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.MiniAppDelete))
        {
            handleMiniAppUpdate(messageEvent);
        }// MiniAppDelete
        else if (messageEvent.matches(MessageEventConstants.ManyToManyUserEnterExit))
        {

            // Only an "enter" action refreshes the partner's last chat time; exits and a null
            // action do nothing, because "enter".equals(null) is false.
            String action = (String) messageEvent.getProperty("action");
            if ("enter".equals(action))
            {
                String partnerUID = (String) messageEvent.getProperty("partnerUID");
                updatePersonLastChatTime(partnerUID);
            }

        }
        else if (messageEvent.matches(MessageEventConstants.ManyToManyTextReceived))
        {
            updatePersonLastChatTime((String) messageEvent.getProperty("partnerUID"));
        }
        else if (messageEvent.matches(MessageEventConstants.ManyToManyTextSend))
        {
            updatePersonLastChatTime((String) messageEvent.getProperty("partnerUID"));
        }
        else if (messageEvent.matches(MessageEventConstants.ManyToManyJoinFailed))
        {
            handleManyToManyJoinFailed(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ManyToManyTextConnectionClosed))
        {
            handleManyToManyTextConnectionClosed(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ImTextReceived))
        {
            // Text sent or received in one-to-one and many-to-many chats all goes through
            // updatePersonLastChatTime, which may also schedule a delayed buddy list save.
            updatePersonLastChatTime((String) messageEvent.getProperty("partnerUID"));
        }
        else if (messageEvent.matches(MessageEventConstants.ImTextSend))
        {
            updatePersonLastChatTime((String) messageEvent.getProperty("partnerUID"));
        }
        else if (messageEvent.matches(MessageEventConstants.ImDisplayChatPartnerCannotAccept))
        {
            handleImDisplayChatPartnerCannotAccept(messageEvent);
        }
        else if (messageEvent.matches(LoginConstants.ShowLoginConnectivity))
        {
            handleShowLoginConnectivity(messageEvent);
        }
        else if (messageEvent.matches(LoginConstants.GlobalEditStatusMsg))
        {
            handleGlobalEditStatusMsg(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.PartnerContactIdChanged))
        {
            // Contact-id changes and display-name changes take the same path, which saves the
            // buddy list and, when the display name differs, the person as well.
            handlePartnerChanged(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.PartnerDisplayNameChanged))
        {
            handlePartnerChanged(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ImTextConnectionOpenFailed))
        {
            handleImTextConnectionOpenFailed(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ResetUser))
        {
            handleResetUser(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ImWatchLimitExceeded))
        {
            handleImWatchLimitExceeded(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ImHubGroupAdded))
        {
            handleGroupAdded(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.ImHubGroupRemoved))
        {
            handleGroupRemoved(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.PolicyChanged))
        {
            handlePolicyChanged(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.AddContactToBuddyList))
        {
            handleAddContactToBuddyList(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.AddGroupToBuddyList))
        {
            // Handled inline: no event properties are read, and the add-group dialog opens on the
            // hub shell.
            AddDialogManager.getInstance().openAddGroupDialog(
                    ImHubUtil.getShell(), null, true);
        }
        else if (messageEvent.matches(MessageEventConstants.ManyToManyShowInviteDialog))
        {
            handleShowInviteDialog(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.BuddyListNeedsSaving))
        {
            handleBuddyListNeedsSavingEvent(messageEvent);
        }
        else if (messageEvent.matches(MessageEventConstants.SutLiteEnabled))
        {
            // The lite flag is set statically on CommunityAdapter; the enabled and disabled events
            // set it to true and false.
            CommunityAdapter.setSutLiteEnabled(true);
        }
        else if (messageEvent.matches(MessageEventConstants.SutLiteDisabled))
        {
            CommunityAdapter.setSutLiteEnabled(false);
        } else if (messageEvent.matches(MiniQuickFindOpen)) {
            // open the mini quick find window with the given search text
            MiniQuickFindService.getMiniQuickFindService()
					.nonUiOpen(
							(String)messageEvent.getProperty("search"));
        }
    }

    /**
     * @param event
     */
    private void handleShowInviteDialog(MessageEvent event)
    {
        // Builds an invite dialog from the event properties. A ManyToManyInviteOthers event is
        // posted only after the user accepts both the dialog and a second confirmation dialog.
        String connectionUID = (String) event.getProperty("connectionUID");

        // The parent is the first shell of the default display that is not disposed; if there is
        // no such shell, shell stays null and the dialog and confirmation open without a parent.
        Shell[] shells = Display.getDefault().getShells();
        Shell shell = null;
        for (int i = 0; i < shells.length; i++)
        {

            if (!shells[i].isDisposed())
            {
                shell = shells[i];
                break;
            }

        }

        // The local person of the community named by connectionUID supplies the inviter name and
        // the fallback topic.
        Person localPerson = PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(connectionUID));

        BasicInviteDialog dialog = new BasicInviteDialog(shell, false,
                SWT.NONE, false, connectionUID);
        String localPersonName = localPerson.getDisplayName();
        String topic = (String) event.getProperty("inviteTopic");
        
        // Topic precedence: the name of the first selected buddy-list group, then the event's
        // inviteTopic, then the local person's name. For example, with group "Team" selected the
        // bound text uses "Team" even when inviteTopic is set; with no selection and an empty
        // inviteTopic it uses the local display name.
        Group[] selectedGroups = BuddyListUtil.getSelectedGroups();
        if (selectedGroups != null && selectedGroups.length > 0) {
            topic = NLS.bind(Messages.InviteDialog_chat_with_new, selectedGroups[0].getName());
        } else {
            if (topic == null || topic.equals("")) {
                topic = NLS.bind(Messages.InviteDialog_chat_with_new, localPersonName);
            }  
        }
        dialog.setTopicInitialText(topic);
        
        
        dialog.setText(Messages.dialog_invite_to_meeting);

        dialog.setInviterName(localPerson.getDisplayName());
        dialog.setCheckDifferentCommunitiesAdded(true);
        dialog.setCheckForOffline(true);

        dialog.setImage(ImageCache.getImage(ImageCache.IMAGE_ST_LOGO));

        // The transcript-history tool appears only when n-way transcript history is enabled and
        // persistent chat is not; its initial check state comes from the
        // "allowOthersToSeeTranscript" preference.
        if (ImChatPlugin.enableNwayTranscriptHistory() && !CorePlugin.getDefault().isImPersistentChatEnabled())
        {

            dialog.addTools("history", Messages.allowOthersToSeeTranscript,
                    ImChatPlugin.getDefault().getPreferenceStore().getBoolean(
                            "allowOthersToSeeTranscript"));

        }

        dialog.setFindFilter(new ChatFindFilter());

        // The array length matches the list size; entries that are not Strings leave null slots in
        // the array passed to setPersons.
        List nameToInviteList = (List) event.getProperty("namestoinvite");
        if (nameToInviteList != null)
        {
            Person[] namesToInvite = new Person[nameToInviteList.size()];
            for (int i = 0; i < namesToInvite.length; i++)
            {

                Object personObject = nameToInviteList.get(i);

                if (personObject instanceof String)
                {
                    namesToInvite[i] = PeopleUtil.getPerson((String) personObject, connectionUID);
                }

            }
            dialog.setPersons(namesToInvite);
        }
        // An optional Point; when it is absent the dialog keeps its default position.
        Point suggestedLocation = (Point) event.getProperty("suggestedLocation");
        if (suggestedLocation != null)
        {
            dialog.getShell().setLocation(suggestedLocation);
        }

        // The "otherinvtes" key is read exactly as spelled, and its entries are converted the same
        // way as namestoinvite.
        List otherInvites = (List) event.getProperty("otherinvtes");
        if (otherInvites != null)
        {
            Person[] otherPeople = new Person[otherInvites.size()];
            for (int i = 0; i < otherPeople.length; i++)
            {

                Object otherPersonObject = otherInvites.get(i);

                if (otherPersonObject instanceof String)
                {
                    otherPeople[i] = PeopleUtil.getPerson((String) otherPersonObject,
                            connectionUID);
                }

            }
            dialog.setOtherPersons(otherPeople);
        }

        int result = dialog.open();

        // Cancelling the dialog ends here, so no event is posted.
        if (result == Window.CANCEL) return;

        Person[] personsToInvite = dialog.getParticipants();

        if (personsToInvite != null)
        {

            // Participants are reduced to contact ids, and the count of ids is what the
            // confirmation dialog is given.
            String[] inviteToConfOthers = new String[personsToInvite.length];
            for (int i = 0; i < personsToInvite.length; i++)
            {

                inviteToConfOthers[i] = personsToInvite[i].getContactId();

            }

            int retval = InvitationUtils.openInviteConfiramationDialog(shell,
                    inviteToConfOthers.length);

            // Only YES or OK continue; CANCEL, NO and any other return value, such as closing the
            // confirmation, return without posting.
            switch (retval)
            {

            case (IDialogConstants.YES_ID):
            case (IDialogConstants.OK_ID):
                // user accepted the confirmation

                break;
            case (IDialogConstants.CANCEL_ID):
            case (IDialogConstants.NO_ID):
            default:
                // user didn't confirm the invitation
                return;

            }

            MessageEvent inviteOthersEvent = new MessageEvent(
                    MessageEventConstants.ManyToManyInviteOthers);

            // Both transcript properties take the same "history" tool selection.
            inviteOthersEvent.setProperty("requestTranscriptReturn", dialog.getSelection("history"));
            inviteOthersEvent.setProperty("allowTranscript", dialog.getSelection("history"));

            inviteOthersEvent.setProperty("connectionUID", connectionUID);

            inviteOthersEvent.setProperty("inviteList", inviteToConfOthers);

            inviteOthersEvent.setProperty("inviteTopic", dialog.getTopic());

            // A new conversation id is generated for each invite: "CONV" followed by a unique id
            // from MessageProcessor.
            inviteOthersEvent.setProperty("conversationID", "CONV"
                    + MessageProcessor.generateUniqueID());

            MessageProcessor.getInstance().postMessageEvent(inviteOthersEvent);
        }

    }

    /**
     * @param event
     */
    private void handleAddContactToBuddyList(MessageEvent event)
    {

        // If getPersonById returns null for partnerUID, no dialog is shown.
        PersonInternal personToAdd = PeopleUtil.getPersonById((String) event.getProperty("partnerUID"));

        if (personToAdd != null)
        {
            Boolean forceFocus = (Boolean) event.getProperty("forceFocus");

            AddPartnerToGroupDialog dialog = null;

            // When forceFocus is true, the dialog has no parent, and every activation of its shell
            // schedules a focus grab. Otherwise the dialog is parented on the hub shell and gets
            // no extra focus handling.
            if (forceFocus != null && forceFocus.booleanValue())
            {

                dialog = new AddPartnerToGroupDialog(null, personToAdd)
                {

                    protected void configureShell(final Shell newShell)
                    {
                        super.configureShell(newShell);
                        newShell.addShellListener(new ShellAdapter()
                        {
                            public void shellActivated(ShellEvent e)
                            {

                                // The grab runs 150 ms later on the UI thread and checks disposal
                                // again, because the shell may have closed in the meantime; as a
                                // system job it is hidden from progress views.
                                UIJob forceFoucs = new UIJob("forceFocus")
                                {
                                    public IStatus runInUIThread(IProgressMonitor monitor)
                                    {
                                        if (newShell != null && !newShell.isDisposed())
                                        {
                                            newShell.forceActive();
                                            newShell.forceFocus();
                                        }
                                        return Status.OK_STATUS;
                                    }
                                };
                                forceFoucs.setSystem(true);
                                long delay = 150;
                                forceFoucs.schedule(delay);
                            }
                        });
                    }
                };

            }
            else
            {

                dialog = new AddPartnerToGroupDialog(ImHubUtil.getShell(), personToAdd);

            }

            dialog.open();

        }

    }

    /**
     * Dispatches on the policyKey property. Keys other than the three listed are ignored.
     */
    private void handlePolicyChanged(MessageEvent event) {
        String policyKey = (String)event.getProperty("policyKey");
        
        if ("LimitContactListSize".equals(policyKey)) {
            handleLimitContactListSize(event);
        } else if ("DefaultCommunityOnly".equals(policyKey)) {
            handleDefaultCommunityOnly(event);
        } else if ("AllowAutoNicknames".equals(policyKey)) {
            handleAutoNickNamesDelimiter(event);
        }
    }

    /**
     * The size check is scheduled only for the default community, only when policyValue is true,
     * and only once until handleCommunityLogout clears the flag for that community. When the
     * connection is the default one, policyValue must be a non-null Boolean.
     */
    private void handleLimitContactListSize(final MessageEvent event) {
        String connectionId = (String)event.getProperty("connectionUID");
        
        // default community has limited contact list size
        if (CommunityUtil.getDefaultCommunity().getId().equals(connectionId) &&
            ((Boolean)event.getProperty("policyValue")).booleanValue() &&
            !hasBuddyListPolicyJobRun) 
        {
            // only run the check once per login
            hasBuddyListPolicyJobRun = true;
            // Runs after 10 s at DECORATE (lowest) priority; the job checks again that the default
            // community is still logged in before checking the list size.
            BuddyListPolicyJob job = new BuddyListPolicyJob();
            job.setSystem(true);
            job.setPriority(Job.DECORATE);
            job.schedule(10000);
        }
    }
    
    /**
     * Set when the size-check job is scheduled and cleared by handleCommunityLogout when the
     * default community logs out.
     */
    private boolean hasBuddyListPolicyJobRun;
    
    /**
     * Synchronized on this handler so the in-progress check and the scheduling below are
     * serialized with other calls. A false policyValue does nothing, and the default community is
     * never logged out here.
     */
    private synchronized void handleDefaultCommunityOnly(final MessageEvent event) {
        if (((Boolean)event.getProperty("policyValue")).booleanValue()) {
            String connectionId = (String)event.getProperty("connectionUID");
            // only log out a community that is not the default community
            if (!CommunityUtil.isDefaultCommunity(connectionId) &&
                !defaultCommunityLogoutJobInProgress(connectionId)) {
                if (_logger.isLoggable(Level.FINE)) {
                    String reason = NLS.bind(LogMessages.defaultCommOnlyJob, connectionId);
                    _logger.fine(reason);
                }

                // The logout job starts after a 750 ms delay.
                DefaultCommunityLogoutJob job = new DefaultCommunityLogoutJob(connectionId);
                job.setSystem(true);
                job.schedule(750);
            }
        }
    }
    /**
     * Changes the delimiter between nicknames when the policy for
     * Allow AutoNicknames is changed.
     * 
     * @param event - message event containing policy information
     * 
     */
    private void handleAutoNickNamesDelimiter(final MessageEvent event){
    	// Nothing happens unless there is a connection id and the policy cache holds an
    	// AllowAutoNicknames policy for it; the content provider then recomputes short-name
    	// delimiters for that community.
    	String connectionId = (String)event.getProperty("connectionUID");
    	
    	Policy p = PolicyCache.getInstance().getPolicy(connectionId, "AllowAutoNicknames");
    	if(connectionId != null && p != null){
    		CommunityInternal communityInternal = CommunityUtil.getCommunity(connectionId);
    		PartnerListContentProvider partnerListContentProvider = PartnerListContentProvider.getInstance();
    		partnerListContentProvider.processShortNameDelimiter(p, communityInternal);
    	}
    }
    /**
     * Asks the job manager for jobs in this handler's family and returns true if any of them is a
     * DefaultCommunityLogoutJob for the same community id. communityId must be non-null because
     * equals is called on it.
     */
    private boolean defaultCommunityLogoutJobInProgress(final String communityId) {
        // checks whether a logout job for this community is already scheduled
        boolean result = false;
        Job[] jobs = Job.getJobManager().find(this);
        for (Job job : jobs) {
            if (job instanceof DefaultCommunityLogoutJob) {
                if (communityId.equals(((DefaultCommunityLogoutJob)job).communityId)) {
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * @param event
     */
    private void handleGroupAdded(MessageEvent event) {
        // The added group is looked up by id in the buddy list manager; an unknown id does
        // nothing.
        String groupId = (String) event.getProperty("groupId");
        Group group = BuddyListMgr.getInstance().getGroupById(groupId);
        
        if (group != null) {
            GroupUtil.getGroupService().addGroups(new Group[] {group});
        }
    }

    /**
     * @param event
     */
    private void handleGroupRemoved(MessageEvent event) {
        // The removed group is taken directly from the event object instead of being looked up by
        // id; a null group is ignored.
        Group group = (Group)event.getProperty("group");
        if (group != null) {
            GroupUtil.getGroupService().removeGroups(new Group[] {group});
        }
    }
    
    /**
     * The warning is scheduled only if the "warnWhenWatchLimitExceeded" preference is true and it
     * has not been scheduled before. The flag is set before scheduling, so later events do
     * nothing; the job runs after 5 s.
     */
    private synchronized void handleImWatchLimitExceeded(final MessageEvent event) {
        if (ImHub.getDefault().getPrefAsBoolean(
                "warnWhenWatchLimitExceeded") &&
                !displayedWatchLimitWarning) {
                displayedWatchLimitWarning = true;
                WatchLimitUIJob job = new WatchLimitUIJob(event);
                job.setSystem(true);
                job.schedule(5000);                
            }
    }
       
    /**
     * Shows the watch-limit warning on the UI thread, naming the community given by the event's
     * connectionUID. When the preference is editable, a toggle dialog bound to that preference key
     * is used; otherwise a plain warning appears.
     */
    private class WatchLimitUIJob extends UIJob {

        private final MessageEvent event;

        WatchLimitUIJob(MessageEvent event) {
            super("WatchLimitUIJob");
            this.event = event;
        }
        
        public IStatus runInUIThread(IProgressMonitor monitor)
        {
            Shell shell = ImHub.getDefault().getImHubView().getShell();
            CommunityInternal comm = CommunityUtil.getCommunity(
                (String)event.getProperty("connectionUID"));
            String title = com.ibm.collaboration.realtime.imhub.strings.Messages.sametime;
            String message = NLS.bind(com.ibm.collaboration.realtime.imhub.strings.Messages.watchLimitExceededMsg,
                comm.getName());

            if (ImHub.getDefault().getManagedPreferenceStore().isEditable(
                    "warnWhenWatchLimitExceeded")) {
                final String toggleMessage = 
                    com.ibm.collaboration.realtime.imhub.strings.Messages.do_not_show_again;
                MessageDialogWithToggle.openWarning(shell, title, message,
                    toggleMessage, false, ImHub.getDefault().getPreferenceStore(),
                    "warnWhenWatchLimitExceeded");
            } else {
                MessageDialog.openWarning(shell, title, message);
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * Runs after the delay set in handleLimitContactListSize; if the default community is missing
     * or no longer logged in by then, it does nothing and still returns OK.
     */
    private class BuddyListPolicyJob extends Job {
        public BuddyListPolicyJob() {
            super("BuddyListPolicyJob");
        }

        protected IStatus run(IProgressMonitor monitor)
        {
            CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
            
            if (defaultCommunity != null &&
                defaultCommunity.isLoggedIn())
            {
                BuddyListSizeHelper.getInstance().checkContactListSize();
            }
            
            return Status.OK_STATUS;
        }
        
    }
    
    /**
     * Gets the Group Service broadcast flag indicating whether a group
     * service broadcast has been received.
     */
    protected boolean groupServiceBroadcastReceived() {
    	// True once handlePlugInBroadcastInfo has registered at least one group search service.
    	return groupServiceBroadcastReceived;
    }

    private void updatePersonLastChatTime(String partnerUid)
    {
        // An unknown partner id does nothing. A known person gets the current time as last chat
        // time, but a save is scheduled only if "delaySaveLastChatTime" is positive and the person
        // is in the buddy list. Each call cancels and reschedules the single save job, so with a
        // delay of 3000 ms and messages at t=0 and t=1000, one save runs at about t=4000.
        PersonInternal p = PeopleUtil.getPersonById(partnerUid);
        if (p != null)
        {
            p.setLastChatTime(System.currentTimeMillis());

            long delay = ImHub.getDefault().getPrefAsLong("delaySaveLastChatTime");
            // without a positive delay the last chat time is not saved here
            if (delay > 0 && BuddyListMgr.getInstance().existsInList(p))
            {
                // first get the job if it already exists and cancel it
                SaveLocalBuddyListJob saveJob = getSaveLocalBuddyListJob(true);
                if (saveJob != null)
                {
                    saveJob.schedule(delay);
                }
            }
        }
    }

    /*
     * Gets the current SaveLocalBuddyListJob known to the job manager
     * If there is such a job
     *      it is cancelled and returned regardless of the value of create
     * If there is no such job
     *      for create of false, it returns NULL
     *      for create of true, it creates a new job and returns the job
     * Returns NULL or a SaveLocalBuddyListJob
     */
    private synchronized SaveLocalBuddyListJob getSaveLocalBuddyListJob(boolean create)
    {
        SaveLocalBuddyListJob saveJob = null;

        // retrieve all jobs with this as family
        Job[] jobs = Job.getJobManager().find(this);
        // The family lookup works through SaveLocalBuddyListJob.belongsTo. Only the first matching
        // job is cancelled and returned; the caller's schedule call puts it back with the new
        // delay.
        for (Job j : jobs)
        {
            if (j instanceof SaveLocalBuddyListJob)
            {
                // cancel the existing job so that it can be rescheduled
                saveJob = (SaveLocalBuddyListJob)j;
                saveJob.cancel();
                break;
            }
        }

        // if no SaveLocalBuddyListJob was found and we want to create a new job
        if (saveJob == null && create)
        {
            // create it
            saveJob = new SaveLocalBuddyListJob();
        }

        return saveJob;
    }

    // Job that saves the local buddy list
    private class SaveLocalBuddyListJob extends Job
    {
        /**
         * Marked as a system job, so it is not shown in progress views.
         */
        public SaveLocalBuddyListJob()
        {
            super("SaveLocalBuddyListJob");
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            BuddyListMgr.getInstance().saveBuddyList(false);

            return Status.OK_STATUS;
        }

        @Override
        public boolean belongsTo(Object family)
        {
            // Any ImHubEventHandler instance counts as the family, which is what lets
            // Job.getJobManager().find(this) locate this job.
            return family instanceof ImHubEventHandler;
        }
    }

    
    /**
     * An unknown partner id does nothing. A buddy-list member triggers a buddy list save whose
     * delay is parsed from the "saveDelay" string (0 if absent, e.g. "2000" gives 2000); text that
     * is not a valid long throws NumberFormatException.
     */
    private void handlePartnerChanged(MessageEvent event) {
        String personUID = (String)event.getProperty("partnerUID");
        PersonInternal person = PeopleUtil.getPersonById(personUID);
        if (person != null) {
            if(BuddyListMgr.getInstance().existsInList(person)) {
                long delay = 0;
                
                if (event.getProperty("saveDelay") != null) {
                    delay = Long.valueOf((String)event.getProperty("saveDelay")).longValue();
                }
                BuddyListMgr.getInstance().saveBuddyList(true, delay);
            }
        	
            /*
             * If the displayName has changed since the last save,
             * save the person in the people model.
             */
            String oldDisplayName = (String)event.getProperty("oldDisplayName");
        	// The person is saved to the people service only when an old display name is supplied
        	// and differs from the current one; identical names skip the save.
        	if (oldDisplayName != null) {
        		if (oldDisplayName.compareTo(person.getDisplayName()) != 0) {
        			PeopleUtil.getPeopleService().savePerson(person);
        		}
        	}
        }
    }

    private void handleBuddyListNeedsSavingEvent(MessageEvent event) {
        // "saveDelay" is parsed exactly as in handlePartnerChanged: if absent the delay is 0, and
        // if it is not a valid long NumberFormatException propagates.
        long delay = 0;
        if (event.getProperty("saveDelay") != null) {
            delay = Long.valueOf((String)event.getProperty("saveDelay")).longValue();
        }
        BuddyListMgr.getInstance().saveBuddyList(true, delay);
    }

    /**
     * Opens the connectivity dialog for the event's connection on the active workbench window's
     * shell.
     */
    protected void handleShowLoginConnectivity(MessageEvent event) {

        String connectionId = (String) event.getProperty("connectionUID");

        // Boolean.valueOf gives true only for "true" in any letter case; a missing or different
        // value disables default-community editing.
        boolean canEditDefault = Boolean.valueOf(
                (String) event.getProperty("isDefaultCommunityEditable")).booleanValue();

        CommunityInternal community = CommunityUtil.getCommunity(connectionId);
        Shell shell = Workbench.getInstance().getActiveWorkbenchWindow().getShell();
        ConnectivityDialog dialog = new ConnectivityDialog(shell, community);
        dialog.setCanEditDefaultCommunity(canEditDefault);
        dialog.open();

    }

    protected void handleGlobalEditStatusMsg(MessageEvent event) {
    	String targetStatus = (String) event.getProperty("targetStatus");
        Shell shell = ImHubUtil.getShell();
        // Opens the global status-text dialog preset with the event's targetStatus, which may be
        // null.
        GlobalEditStatusTextDialog editD = new GlobalEditStatusTextDialog(shell);
        editD.setTargetStatus(targetStatus);
        editD.open();

    }

    protected void handleResetUser(MessageEvent event) {

        // Runs the reset as a background job: the buddy list reset comes first, then the privacy
        // preferences reset. Priority 20 is Job.SHORT.
        Job job = new Job("handleResetUser non UI job")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
        		BuddyListMgr.getInstance().handleResetUser();
                PrivacyStorageMgr.getInstance().resetPrivacyPrefs();        		
        		return Status.OK_STATUS;        		
        	}
        };
        job.setPriority(20);
        job.schedule();
               
    }

    protected void handleMiniAppUpdate(MessageEvent event) {

        // If both "type" and "value" are present they are applied as given; otherwise the mini app
        // is made visible, so an event without them, even a MiniAppDelete, calls miniAppUpdate(id,
        // "visible", true). Without a hub view nothing happens.
        String miniAppId = (String) event.getProperty("miniAppId");

        String property = (String) event.getProperty("type");

        Boolean value = (Boolean) event.getProperty("value");
        ImHubView view = ImHub.getDefault().getImHubView();
        if (view != null)
        {

            if (property != null && value != null) view.miniAppUpdate(miniAppId, property, value.booleanValue());
            else
                view.miniAppUpdate(miniAppId, "visible", true);

        }
    }

    /**
     * Handle a PlugInBroadcastEvent
     * 
     */
    public void handlePlugInBroadcastInfo(MessageEvent me)
    {

        // Broadcasts that arrive before all plugins are initialized are discarded, not stored.
        if (!allPluginsInited)
        {
            return;
        }

        // The plugin is identified by the event's source id and by its "pluginAlias" property, and
        // both are used as lookup keys below.
        String pluginUid = me.getSourceID();
        String pluginAlias = (String)me.getProperty("pluginAlias");

        // "searchService" is a Vector of attribute Maps, each with a "searchType" key that is
        // compared without regard to case.
        if (me.getProperty("searchService") != null) try
        {

            Vector v = (Vector) me.getProperty("searchService");

            Iterator it = v.iterator();

            while (it.hasNext())
            {
                Map attrs = (Map) it.next();
                String searchType = (String) attrs.get("searchType");

                // register the group search service
                if (searchType.equalsIgnoreCase("/search/group"))
                {
                    GroupService gs = null;
                    
                    // An existing group service is reused if one is registered under the plugin
                    // uid, then under the alias; otherwise a new one is created. Its uid, alias
                    // and return attribute are then overwritten before it is added again and
                    // activated.
                    GroupServiceMgr gsmgr = GroupServiceMgr.getInstance();
                    
                    gs = gsmgr.getGroupService(pluginUid);
                    if (gs == null)
                    {
                        gs = gsmgr.getGroupService(pluginAlias);
                    }
                    if (gs == null)
                    {
                        gs = new GroupService();
                    }
                    
                    gs.setUID(pluginUid);
                    gs.setServiceAlias(pluginAlias);
                    gs.setReturnAttribute((String)attrs.get("returnAttr"));
                    gsmgr.addGroupService(gs);
                    gs.activate();
                    groupServiceBroadcastReceived = true;
                }
                else if (searchType.equalsIgnoreCase("/search/person"))
                {
                    // Person search entries are not registered here; their attribute map is
                    // updated in place with the plugin alias and uid.
                    attrs.put("pluginAlias", pluginAlias);
                    attrs.put("pluginUID", pluginUid);
                }
                
            }

        }
        catch (Exception e)
        {
            // Any exception, such as an entry with no searchType or a value of the wrong type,
            // skips the remaining entries of this block only; the action blocks below still run.
            if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, e.getMessage(), e);

        }

        if (me.getProperty("personAction") != null) try
        {

            // Each key to MessageEvent pair is copied into the view's person actions. Pairs with a
            // null key or value are skipped, and an existing key is replaced.
            Map event = (Map) me.getProperty("personAction");
            Iterator<String> it = event.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                MessageEvent menu = ((MessageEvent) event.get(key));
                if (key == null || menu == null) continue;
                ImHub.getDefault().getImHubView().getPersonActions().put(key, menu);
            }

        }
        catch (Exception e)
        {
            if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, e.getMessage(), e);
        }

        if (me.getProperty("groupAction") != null) try
        {
            // Same copy as for person actions, but into the view's group actions, with the same
            // null skipping and replacement.
            Map event = (Map) me.getProperty("groupAction");
            Iterator<String> it = event.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                MessageEvent menu = ((MessageEvent) event.get(key));
                if (key == null || menu == null) continue;
                ImHub.getDefault().getImHubView().getGroupActions().put(key, menu);
            }

        }
        catch (Exception e)
        {
            if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, e.getMessage(), e);
        }

    }

    private void handleImDisplayChatPartnerCannotAccept(MessageEvent event) {
        
        // The message text is built on the calling thread; the error dialog is shown later through
        // asyncExec on the UI thread, parented to whichever shell is active at that time.
        final String msg = PeopleUtil.getCannotAcceptChatMsg((String)event.getProperty("partnerAlias"));
		
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						com.ibm.collaboration.realtime.imhub.strings.Messages.unableToChatTitle, msg);
			}
		});
	}

    private void handleManyToManyTextConnectionClosed(MessageEvent event) {
        // The default passed to getImErrorMsg is null, so a dialog appears only for reasons that
        // map to a message.
        String reason = (String)event.getProperty("reason");
        String dialogTitle = null;
        String message = null;
  

        message = getImErrorMsg(reason, dialogTitle, null);
        if (message != null) {
            MessageDialog.openInformation(null, com.ibm.collaboration.realtime.imhub.strings.Messages.sametime, message);
        }

    }
    
    private void handleManyToManyJoinFailed(MessageEvent event) {
        String reason = (String)event.getProperty("reason");
        String conferenceUID = (String)event.getProperty("conversationID");
        String dialogTitle = null;
        String message = null;
        // The default text depends only on whether the event carries a conversation id; the dialog
        // is shown whether or not the reason code is recognised.
        if (conferenceUID != null) {
            message = getImErrorMsg(reason, com.ibm.collaboration.realtime.imhub.strings.Messages.couldNotJoinChat, null);
        } else {
            message = getImErrorMsg(reason, com.ibm.collaboration.realtime.imhub.strings.Messages.couldNotJoinChatGeneral, null);
        }
        MessageDialog.openInformation(null, com.ibm.collaboration.realtime.imhub.strings.Messages.sametime, message);
    }
    
    private String getImErrorMsg(String reason, String dflt, Person person) {
        // reason is parsed as a signed decimal int, so a code must arrive in that form: for
        // example, 0x80000003 corresponds to "-2147483645". An unparseable or null reason, or a
        // code not listed, returns dflt.
        int r = 0;
        String msg = dflt;

        try
        {
            r = Integer.parseInt(reason);
            if (0x810D0000 == r)
            {
                msg = com.ibm.collaboration.realtime.imhub.strings.Messages.chatServicesNotAvailable;
            }
            else if (0x8000000D == r)
            {
                msg = com.ibm.collaboration.realtime.imhub.strings.Messages.chatServicesNotAvailable;
            }
            else if (0x80000224 == r)
            {
                msg = com.ibm.collaboration.realtime.imhub.strings.Messages.chatServicesNotAvailable;
            }
            else if (0x8000000D == r)
            {
                msg = com.ibm.collaboration.realtime.imhub.strings.Messages.chatServicesNotAvailable;
            }
            else if (0x80000003 == r)
            {
                msg = com.ibm.collaboration.realtime.imhub.strings.Messages.notAuthorizedGeneric;
            }
            else if (0x80000040 == r)
            {
                // Both args read person, so person must be non-null; a null person throws inside
                // the try, the exception is swallowed, and dflt is returned.
                String errText = Messages.there_was_an_error_opening_a_chat2;
                Object[] args = new Object[2];
                args[0] = person.getDisplayName();
                args[1] = getReasonHex(reason);
                msg = NLS.bind(errText, args);
            }
            else if (0x80002001 == r)
            {
                // The text is bound with the person's display name in both argument positions.
                String errText = com.ibm.collaboration.realtime.people.strings.Messages.cannotOpenChatDnd1;
                Object[] args = new Object[2];
                args[0] = person.getDisplayName();
                args[1] = person.getDisplayName();
                msg = NLS.bind(errText, args);
            }
        }
        catch (Exception e) {}
        // Any exception inside the try is discarded, so this returns either the default or the
        // message matched above.
        return msg;
    }
    


    /* We know at this point that all plugins have been initialized */
    protected void handlePlugInInitializedAll(MessageEvent event)
    {
    	// Setting this first enables handlePlugInBroadcastInfo. The handler then posts
    	// ConfigureAlertDefaults with itself as source, supplying the alert key, scope text and a
    	// standard window type.
    	allPluginsInited = true;

        MessageEvent alertSettingsEvent = new MessageEvent(MessageEventConstants.ConfigureAlertDefaults);
        alertSettingsEvent.setSourceID(getID());
        alertSettingsEvent.setProperty("alert_settings_key", "/app/imhub/alertuser");
        alertSettingsEvent.setProperty("scopetext", "These are the alert settings for Conference Invites");
        alertSettingsEvent.setProperty("windowType", "standard");
        postMessageEvent(alertSettingsEvent);
    }

    private String getReasonHex(String reason)
    {
        // Converts a decimal reason into "0x" plus the hex digits of the int; negative values come
        // out in two's-complement form, so "-2147483645" becomes "0x80000003". A null or
        // unparseable reason gives an empty string.
        String texture = "";
        int r = 0;
        try
        {
            r = Integer.parseInt(reason);
            texture = "0x"+Integer.toHexString(r);
        }
        catch (NumberFormatException e) {}
        return texture;
    }

    /**
     * Has two paths. With a reason, an informational error dialog is shown. Without one, an
     * offline dialog offers the contributed actions, or email, plus cancel.
     */
    private void handleImTextConnectionOpenFailed(MessageEvent event) {
        
        final String reason = (String)event.getProperty("reason");

        if (reason != null) {
            
            // The default text names the person, or the raw partnerUID if the person is unknown,
            // plus the hex reason; getImErrorMsg replaces it for recognised codes.
            PersonInternal person = PeopleUtil.getPersonById((String)event.getProperty("partnerUID"));

            String message2 = Messages.there_was_an_error_opening_a_chat2;
            Object[] args2 = new Object[2];
            args2[0] = (person != null) ? person.getDisplayName() : (String)event.getProperty("partnerUID");
            args2[1] = getReasonHex(reason);
            String errText2 = NLS.bind(message2, args2);
            final String msg = getImErrorMsg(reason, errText2, person);
            
			if (msg != null) {
				MessageDialog.openInformation(null, com.ibm.collaboration.realtime.imhub.strings.Messages.sametime, msg);
			}
        } else {
                    
            PersonInternal person = PeopleUtil.getPersonById((String)event.getProperty("partnerUID"));
        
            final String msg = (String)event.getProperty("message");

            // The offline dialog shows the event's "message" text on the active shell; the person
            // may be null and is passed on as it is.
            Shell shell = Display.getDefault().getActiveShell();
            final String extensionPointId = "com.ibm.collaboration.realtime.imhub.offline";  //$NON-NLS-1$
            DialogAction[] dialogActions = UiPlugin.getDefault().getDialogActions(
                    extensionPointId);

            String title = com.ibm.collaboration.realtime.imhub.strings.Messages.unableToChatTitle1;
            int style = MessageDialog.WARNING;

            String[] dialogButtonLabels = new String[]{com.ibm.collaboration.realtime.imhub.strings.Messages.emailMenuItem1,
                    IDialogConstants.CANCEL_LABEL};
            int defaultIndex = 1;
            // Without contributed actions the buttons are email and cancel, with cancel (index 1)
            // as default. With N actions the buttons are the N labels followed by cancel at index
            // N, which becomes the default; for example, two actions give [a0, a1, cancel] with
            // default 2.
            if ((dialogActions != null) && (dialogActions.length > 0))
            {
                dialogButtonLabels = new String[dialogActions.length + 1];
                for (int j = 0; j < dialogActions.length; j++)
                {
                    dialogButtonLabels[j] = dialogActions[j].getLabel();
                }
                dialogButtonLabels[dialogActions.length] = com.ibm.collaboration.realtime.imhub.strings.Messages.cancel;
                defaultIndex = dialogActions.length;
            }

            MessageDialog dialog = new MessageDialog(shell, title,
                    Window.getDefaultImage(), msg, style,
                    dialogButtonLabels, defaultIndex);
            int offsetCount = dialog.open();

            // Choosing the default button returns at once; another index that is not a button is
            // filtered out by the range check below.
            if (offsetCount == defaultIndex)
            {
                return;
            }


            if (dialogActions != null)
            {

                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.log(Level.FINE, "dialog.open() = " + offsetCount);
                }

                // Only indices 0 to N-1 run an action; the chosen action's runnable receives the
                // person as a single-element selection and runs synchronously.
                if (offsetCount >= 0 && offsetCount < dialogActions.length)
                {

                    DialogActionRunnable runnable = 
                        dialogActions[offsetCount].getRunnable();

                    runnable.setSelection(new StructuredSelection(new Person[]{person}));
                    runnable.run();
                }
            }
            else
            {

                // The clear runs only when getDialogActions returned null. An empty array takes
                // the branch above, where index 0 matches no action and nothing runs.
                if (offsetCount == 0)
                {                	
                    SendEmailAction.noMailPersons.clear();
                }
            }
        }
    }
    void handleCommunityLogout(String communityId) {
        // When the default community logs out, the once-per-login flag is cleared so that the next
        // LimitContactListSize policy event can schedule the size check again. communityId must be
        // non-null.
        CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
        if (defaultCommunity != null) {
            if (communityId.equals(defaultCommunity.getId())) {
                hasBuddyListPolicyJobRun = false;
            }
        }
    }
    

}
