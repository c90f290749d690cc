/*
 * Live-name action that opens a one-to-one chat when one person is selected and posts a
 * many-to-many chat invitation when several are. selectionChanged calls updateInvitees, which
 * caches the contact ids, the target community and the chattable Person objects; run works only
 * from that cached state, so selectionChanged must come first. If the cached persons span
 * communities, run shows a TooManyCommunitiesDialog to narrow the set. A confirmation dialog must
 * then succeed before a ManyToManyInviteOthersMessage is posted.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.InvitationUtils;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.invitations.TooManyCommunitiesDialog;
import com.ibm.collaboration.realtime.messages.im.ManyToManyInviteOthersMessage;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ChatOrStartNwayActionDelegate extends LiveNameActionDelegate
{
    /**
     * Contact ids to chat with; null or empty makes run a no-op and disables the action.
     */
    private String[] invitees;
    /**
     * Community for the chat or invite: in the multi-person case, the first selected person's
     * community; after the dialog, the last chosen person's community.
     */
    private String targetCommunityId;
    /**
     * Persons behind invitees; set only on the multi-person path of updateInvitees, so a
     * single-selection update leaves an earlier value in place.
     */
    private HashSet<Person> pInvitees;

    public void run(IAction action) {
        if (invitees == null || invitees.length <= 0)
          return;
        
        if (invitees.length != 1) {
            
          // The first undisposed shell becomes the dialog parent; it stays null if every shell is
          // disposed.
          Shell shell = null;
          Shell[] shells = Display.getDefault().getShells();
          for (int i = 0; i < shells.length; ++i) {
              if (! shells[i].isDisposed()) {
                  shell = shells[i];
                  break;
              }
          }

          // Detect if we have more then one community selected
          boolean manyCommunities = false;
          String communityId = null;
          
          // Each person's community id is compared with the first one; one mismatch is enough to
          // require the dialog.
          for (Person p : pInvitees) {
            String cid = p.getCommunityId();
            if (communityId == null) {
              communityId = cid;
              continue;
            }
            if (! communityId.equals(cid)) {
              manyCommunities = true;
              break;
            }
          }
          
          if (manyCommunities) {
            TooManyCommunitiesDialog tmcc = new TooManyCommunitiesDialog(shell);
            tmcc.setAction(0);
            ArrayList<Person> selectedList = new ArrayList<Person>(pInvitees);            
            tmcc.setUsers(selectedList);
            tmcc.setHeader(Messages.cannotStartChat);
            // Display error message
          
           int response = tmcc.open();
            // Any dialog result other than 0 abandons the chat without posting anything.
            if (response != 0) {
              selectedList = null;
              return;
            }
            
            selectedList = tmcc.getSelectedPersons();
            
            HashSet<String> contactIds = new HashSet<String>();
            for (Person p : selectedList) {
              contactIds.add(p.getContactId());
              targetCommunityId = p.getCommunityId();
            }
            
            // invitees becomes the de-duplicated contact ids of the persons chosen in the dialog.
            // targetCommunityId becomes the community of the persons chosen in the dialog.
            invitees = contactIds.toArray(new String[contactIds.size()]);
            selectedList = null;
          }

          // Only results 0 and 2 from the confirmation dialog go on to post the invitation; every
          // other result returns.
          int rc = InvitationUtils.openInviteConfiramationDialog(shell, invitees.length);
          if (rc != 0 && rc != 2)
            return;

          ManyToManyInviteOthersMessage inviteOthers = getManyToManyInviteOthersMessage();
          inviteOthers.post();
        } else {
          // The person is looked up again from the contact id and community, and eligibility is
          // re-checked, so the result reflects the person's status at run time.
          PersonInternal pt = PeopleUtil.getPerson(invitees[0], targetCommunityId);
    
          if (PeopleUtil.canAcceptChat(pt) || PeoplePlugin.getDefault().canOfflineChatWith(pt)) {
            // Runs the ChatAction registered under this id against the one person.
            PersonAction chatAction = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction", false);
            chatAction.setPersons(new Person[]{pt});
            chatAction.run();
          }
        }
    }

    /**
     * Builds the invitation from the cached invitees and targetCommunityId; the topic carries the
     * local user's display name in the target community.
     */
    private ManyToManyInviteOthersMessage getManyToManyInviteOthersMessage()
    {
      ManyToManyInviteOthersMessage inviteOthers = new ManyToManyInviteOthersMessage();
      inviteOthers.setInviteList(invitees);
      inviteOthers.setCommunityId(targetCommunityId);
      CommunityInternal community = CommunityUtil.getCommunity(targetCommunityId);
      Person p = PeopleUtil.getLocalPerson(community);
  
      inviteOthers.setInviteTopic(NLS.bind(com.ibm.collaboration.realtime.chatwindow.strings.Messages.InviteDialog_chat_with_new, p.getDisplayName()));
      return inviteOthers;
    }

    public void selectionChanged(
        IAction action,
        ISelection selection)
    {
      super.selectionChanged(action, selection);
      updateInvitees();
      // The action is enabled exactly when updateInvitees leaves at least one contact id.
      if (invitees == null || invitees.length <= 0)
        action.setEnabled(false);
      else {
        action.setEnabled(true);
      }

    }

    public void dispose()
    {
    }

    /**
     * With zero or two or more persons, keeps those who canAcceptChat and are not external,
     * de-duplicating contact ids. Example: three selected, one external and two sharing a contact
     * id, gives one invitee, so run takes the single-chat path. A lone person is also accepted for
     * offline chat; otherwise invitees and community are cleared.
     */
    private void updateInvitees()
    {
      Person[] persons = getSelectedPersons();
      if (persons.length != 1) {
        ArrayList<Person> inv = new ArrayList<Person>();
        String communityId = null;
        for (int i = 0; i < persons.length; ++i) {
          Person pt = persons[i];
          
          if (PeopleUtil.canAcceptChat(pt) && ! pt.isExternal()) {
            inv.add(pt);
          }
          // The community is taken from the first selected person even when that person is
          // filtered out of the invitees.
          String cid = pt.getCommunityId();
          if (communityId == null)
            communityId = cid;
        }
        HashSet<String> contactIds = new HashSet<String>();
        for (Person p : inv) {
          contactIds.add(p.getContactId());
        }        
        
        pInvitees = new HashSet<Person>(inv);
        targetCommunityId = communityId;
        invitees = contactIds.toArray(new String[contactIds.size()]);
      } else {
          Person pt = persons[0];
    
          if (PeopleUtil.canAcceptChat(pt) || PeoplePlugin.getDefault().canOfflineChatWith(pt)) {
            invitees = new String[1];
            invitees[0] = pt.getContactId();
            targetCommunityId = pt.getCommunityId();
            
          } else {
            invitees = null;
            targetCommunityId = null;
          }
      }
    }

}
