/*
 * Puts a drop-down toolbar action in a chat window: run shows the MenuCreator menu, and a menu
 * selection reaches startClicked through InternalMenuSelection. startClicked builds the invitee
 * list from the chat participants that have the application-sharing capability, plus the local
 * partner, and hands it to StartSessionAction; the invite dialog is shown only when the chat has
 * more than one participant. isEnabled works out enablement from the plugin's sharing state and,
 * in a one-to-one chat, from that partner's capability and anonymity, and it also sets the tooltip
 * and the menu's state. The action registers with DialogManager as a hosting status listener so
 * that these checks run again when hosting changes.
 */
package com.ibm.collaboration.realtime.instantshare.actions;

import com.ibm.collaboration.realtime.instantshare.pages.DialogManager;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.StartSessionAction;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class ChatAction extends ChatWindowAction implements HostingStatusListener {
	MenuCreator _menuCreator = null;	

	/**
	 * Default ctor
	 */
	public ChatAction() {
		super(4);
		_menuCreator = new MenuCreator();
		_menuCreator.addMenuSelectionListener(new InternalMenuSelection());		
		// This registration is undone in dispose; until then DialogManager keeps a reference to
		// this action.
		DialogManager.getDialogManager().addHostingStatusListener(this);
	}
	
	public void dispose(){
		DialogManager.getDialogManager().removeHostingStatusListener(this);
		super.dispose();
	}	
	
	private class InternalMenuSelection implements MenuCreator.MenuSelectionListener{
		public void startSharingClicked(int sharingType, int windowHandle) {
			ChatAction.this.startClicked(sharingType, windowHandle);
		}			
	}
	
	public IMenuCreator getMenuCreator(){
		return _menuCreator;
	}	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.IAction#run
	 */
	public void run() {
		// Get a rectangle that bounds the action button
		Rectangle r = getToolItemBounds();

		// The menu opens just below the tool item: bounds (10, 5, 24, 22) place it at (10, 27).
		Menu menu = _menuCreator.getMenu(Display.getDefault().getActiveShell());
		menu.setLocation(r.x, r.y + r.height);
		menu.setVisible(true);
	}
	
	

	
	private void startClicked(int mode, int windowHandle){
		
		// Calling isEnabled here also refreshes the tooltip and menu state, and it drops a click
		// made after sharing became unavailable.
		if(isEnabled()){
			// The list includes the local partner, so a chat with two capable participants yields
			// three persons.
			Person[] persons = evaluatePeople();
			// With more than one partner, let the user pick the invitees first
			if(getChatWindowHandler().getParticipants().length > 1){
				StartSessionAction.startInstantSession(persons, mode, windowHandle, true);
			}else {
				// The returned RETURN_ code is ignored in both branches.
				StartSessionAction.startInstantSession(persons, mode, windowHandle, false);
			}
			
		}
	
	}
	
	/**
	 * The local partner's person is always appended last, even when no participant passes the
	 * capability check, so the result has at least one entry.
	 */
	private Person[] evaluatePeople() {

		ChatWindowHandler cwh = getChatWindowHandler();
		Person[] persons = null;

		List validPersons = new ArrayList();

		if (cwh != null) {
			persons = cwh.getParticipants();
		}

		if (persons != null && persons.length != 0) {
			for (int i = 0; i < persons.length; i++) {
				Person person = persons[i];
				if(checkCapabilities(person)){
					validPersons.add(person);
				}
			}
		}

		validPersons.add(cwh.getLocalPartner().getPerson());

		Person[] realPersons = new Person[validPersons.size()];
		for(int i = 0; i < validPersons.size(); i++){
			realPersons[i] = (Person)validPersons.get(i);
		}
		
		return realPersons;
	}//evaluatePeople
	

	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#isEnabled
	 */
	public boolean isEnabled() {
		boolean enabled = true;
		ChatWindowHandler cwh =  getChatWindowHandler();
		
		// Without a chat window handler, the action is disabled and the tooltip and menu are left
		// untouched.
		if (cwh == null) {
			return false;
		}
		
		String community = cwh.getCommunityId();
		
		
		int shareType = InstantSharePlugin.getDefault().isSharingEnabled(community);
		int typesAvail = InstantSharePlugin.getDefault().getSharingModesAvailable(community);
		// The allowed sharing modes are pushed to the menu on every check, including when sharing
		// is disabled.
		_menuCreator.setSharingTypesAllowed(typesAvail);
		// A value above 0 tells why sharing is disabled
		if (shareType > 0) {
			_menuCreator.setEnabled(false);
			enabled = false;
			// Code 1 and code 2 each pick a specific tooltip, and any other positive code gets the
			// generic disabled text.
			switch(shareType){
				case 1:
					setToolTipText(Messages.menuitem_alreadysharing_alt);
					break;
				case 2:
					setToolTipText(Messages.menuitem_wrongos_alt);
					break;
				default:
					setToolTipText(Messages.menuitem_sharingdisabled_alt);
			}
			
		} else{
			//IM
			if(cwh.getParticipants().length == 1){
				
				// Only one-to-one chats get the per-person capability and anonymity checks here.
				Person person = cwh.getParticipants()[0];
				if(!checkCapabilities(person)){
					enabled = false;
					setToolTipText(Messages.menuitem_missingplugin_alt);
					
				} else if(!InstantSharePlugin.getDefault().enableInstantShareWithAnonymous()){
					
					// This path changes neither the tooltip nor the menu's enabled state.
					if ( PeopleUtil.isAnonymous(person))
						enabled = false;
				}
			}
		}

		// This is the only place that restores the default tooltip and re-enables the menu.
		if (enabled) {
			setToolTipText(Messages.menuitem_alt);
			_menuCreator.setEnabled(true);
		}
		return enabled;
	}// isEnabled
	
	private boolean checkCapabilities(Person person){
		boolean capsFound = false;
		
		// The person must be a PersonInternal, or the cast throws ClassCastException.
		if(((PersonInternal)person).getCapabilitiesList().exists("instantshare.applicationsharing"))
			capsFound = true;
		
		
		return capsFound;
		
	}	
	
	/**
	 * This method needs to be called when the hosting status changes so that
	 * the enablement of this action is also updated.
	 * 
	 * @param status
	 *            the hosting status
	 */
	public void hostingStatusChanged(int status) {
		// Firing ENABLED with null values makes listeners query isEnabled again, which recomputes
		// every state; the status argument is not used.
		firePropertyChange(ENABLED, null, null);
	}
}
