/*
 * Starts instant-message conversations for people chosen in the buddy list. run() uses the persons
 * and groups recorded by menuAboutToShow, while run(ISelection) flattens a selection, expanding
 * groups and private subgroups into a de-duplicated set; both set hasGroups and hand off to
 * run(Person[]). That method opens a one-to-one conversation for exactly one person, and otherwise
 * an n-way chat or invite, first asking the user to narrow the list when the people span several
 * communities. straightToNway, set from outside, chooses between starting the n-way chat and only
 * creating an invite.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.InvitationUtils;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.invitations.TooManyCommunitiesDialog;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ChatAction extends GroupAction implements BuddyListDelegate, IMenuListener {
	private static final Logger logger = Logger.getLogger(ChatAction.class.getName());

	/**
	 * When true, several people go straight into an n-way chat after confirmation; when false only
	 * an n-way invite is created.
	 */
	private boolean straightToNway;
	/**
	 * Set by each run entry point before run(Person[]), which then filters the persons through
	 * ActionUtil.getChattablePersons.
	 */
	private boolean hasGroups = false;
	/**
	 * Raised by getInviteTopic on an empty person array and consumed by run(ISelection), which
	 * logs the selection once and clears it.
	 */
	private boolean showSelection = false;

	public ChatAction() {
		super(Messages.chatMenuItem, AS_PUSH_BUTTON);
	}

	@Override
	public void run() {
		Person[] persons = super.getAllPersons();

		hasGroups = getGroups() != null && getGroups().length > 0;

		run(persons);
	}

	@Override
	public void run(ISelection selection) {
		Person[] persons = null;
		// A set, so a person selected directly and also reached through a group is counted once.
		HashSet<Person> allPersons = new HashSet<Person>();
		hasGroups = false;

		if (selection instanceof StructuredSelection ) {
			List<?> selList = ((StructuredSelection) selection).toList();
			Iterator<?> it = selList.iterator();

			while(it.hasNext()) {
				Object sel = it.next();
				if(sel instanceof Person) {
					allPersons.add((Person) sel);

				} else if (sel instanceof Group) {
					addGroupMembers((Group) sel, allPersons);
					hasGroups = true;
				}
			}
		}

		// An empty or non-structured selection starts nothing; showSelection is checked after
		// run(persons) because getInviteTopic may raise it during that call.
		if(allPersons.size() > 0) {

			persons = allPersons.toArray(new Person[allPersons.size()]);
			run(persons);

			if (showSelection) {
				if(logger.isLoggable(Level.WARNING)){
					logger.warning("Count of slected persons: " + persons.length );
					logger.warning("Selections: " + selection);
				}			
				showSelection = false;
			}
		}
	}


	/*
	 * This adds the group members to the HashSet
	 */
	private void addGroupMembers(Group group, HashSet<Person> set) {
		Person persons[] = group.getPersons();
		for (int i=0; i<persons.length; i++) {
			set.add(persons[i]);
		}

		// Only private groups are descended into; for other groups only their direct persons are
		// added.
		if (GroupUtil.isPrivateGroup(group)) {
			Group[] subGroups = ((PrivateGroup) group).getSubGroups();
			for (int i=0; i<subGroups.length; i++ ) {
				addGroupMembers(subGroups[i], set);
			}
		}
	}

	public void run(Person[] persons) {

		if (PerformanceMgr.trackPerformanceEvents())
		{
			PerformanceMgr.trackPerformanceEvent(
					"chat.action.run", System.currentTimeMillis());
		}

		// Reflection keeps this optional logger from being a hard dependency; any failure to find
		// or call it is swallowed.
		try {  // just in case the ibm rcp capture agent isn't present
		Class<?> perfLoggerClass = Class.forName("com.ibm.rcp.core.internal.logger.PerfLogger");
		Method perfStartMeth = perfLoggerClass.getMethod("perfStart", String.class);
		perfStartMeth.invoke(null, new String( "Open chat window action run"));
		} catch (Exception e){
			// the performance logger is optional
		}

		// The first shell that is not disposed becomes the dialog parent and IME source; it stays
		// null when every shell is disposed.
		Shell shell = null;
		Shell[] shells = Display.getDefault().getShells();
		for (int i=0; i<shells.length; i++) {
			if (!shells[i].isDisposed()) {
				shell = shells[i];
				break;
			} 
		}
		if (shell != null) {
			UiPlugin.getDefault().setSharedString("IMhubIME", String.valueOf(shell.getImeInputMode()));
		}
		PeopleServiceInternal peopleSvc = PeopleUtil.getPeopleService();

		if (hasGroups) { //group subgroup process
			HashSet<Person> personSet = ActionUtil.getChattablePersons(persons);
			persons = personSet.toArray(new Person[]{});
		}

		// Zero also takes this branch: a group whose members are all unchattable leaves an empty
		// array here, and getInviteTopic then logs it and raises showSelection.
		if(persons.length != 1) {  	
			boolean isOneCommunity = true;
			String community = null;

			// Records the first chattable person's community and stops at the first person whose
			// community differs.
			HashSet<Person> validPersons = ActionUtil.getChattablePersons(persons);

			for(Person person : validPersons) {
				String otherCommunity = person.getCommunityId();
				if (community == null) {
					community = otherCommunity;
				} else if (!community.equals(otherCommunity)) {
					isOneCommunity = false;
					break;
				}
			}

			// Confirming the dialog (result 0) replaces persons with the user's picks; any other
			// result abandons the chat. validPersons is read below only when isOneCommunity is
			// true, so clearing it here is never dereferenced.
			if (!isOneCommunity){
				TooManyCommunitiesDialog dlg = new TooManyCommunitiesDialog(shell);
				dlg.setAction(0);
				dlg.setUsers(new ArrayList<Person>(validPersons));
				dlg.setHeader(Messages.capitalChat);
				if (dlg.open() == 0) {
					ArrayList<Person> users = dlg.getSelectedPersons();
					persons = users.toArray(new Person[users.size()]);
					validPersons = null;
				} else {
					return;
				}
			}

			if (straightToNway) {
				if(isOneCommunity){
					int result = InvitationUtils.openInviteConfiramationDialog(shell, validPersons.size());
					// Only dialog results 0 and 2 go on to start the chat; every other result
					// returns without starting it.
					if (result != 0 && result != 2) {
						return;
					}
				}
				peopleSvc.startNway(persons, getInviteTopic(persons));
			} else {
				peopleSvc.createNwayInvite(persons);
			}
		} else {
			// Exactly one person opens a direct conversation with no community check.
			peopleSvc.createConversation(persons[0]);
		}
	}


	/**
	 * Topic is the invite text bound to the name of the first buddy-list group selected, or else
	 * to the local user's display name, where the local user is looked up in the community of the
	 * first person.
	 */
	private String getInviteTopic(Person[] persons)
	{
		if (persons.length == 0)
		{
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, "Empty Person array. hasGroups: " + hasGroups, new Exception());
			}
			showSelection = true;
			return null;
		}

		Person user = PeopleUtil.getLocalPerson(CommunityUtil.getCommunity(persons[0].getCommunityId()));
		String description = " ";
		if (BuddyListUtil.getSelectedGroups()!= null && BuddyListUtil.getSelectedGroups().length > 0) {
			description = NLS.bind(com.ibm.collaboration.realtime.chatwindow.strings.Messages.InviteDialog_chat_with_new, BuddyListUtil.getSelectedGroups()[0].getName());
		} else {
			description = NLS.bind(com.ibm.collaboration.realtime.chatwindow.strings.Messages.InviteDialog_chat_with_new, user.getDisplayName());
		}

		return description;		
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// Refreshes persons and groups from the buddy list so both run() and isEnabled see the
		// current selection.
		setPersons(BuddyListUtil.getSelectedPersons());
		setGroups(BuddyListUtil.getSelectedGroups());
		firePropertyChange(ENABLED, null, null );
	}

	/**
	 * One person: enabled when that person can accept a chat. Several: enabled if any person
	 * before the first change of community is internally chattable. Example: A in c1 not
	 * chattable, then B in c2 chattable gives false, since the loop breaks at B; null community
	 * ids skip the comparison.
	 */
	@Override
	public boolean isEnabled() {
		boolean enabled = false;
		Person[] persons = getAllPersons();

		if (isSinglePersonSelected()) {
			Person person = persons[0];
			enabled = PeopleUtil.canAcceptChat(person);
		} else if (persons.length != 0){
			
			String community = null;
			
			for(int i=0; i<persons.length; i++) {
				
				if (community == null) {
					community = persons[i].getCommunityId();
				}

				if (community != null && persons[i].getCommunityId() != null && !community.equals(persons[i].getCommunityId())) {
					break;
				}
				
				if(PeopleUtil.isInternallyChattable(persons[i])) {
					enabled = true;
					break;
				}
			}
		}
		return enabled;
	}

	public void setStraightToNway(boolean straightToNway) {
		this.straightToNway = straightToNway;
	}

}
