/*
 * Group action that starts a multi-person chat invitation for the selected persons and groups.
 * Before a menu shows, menuAboutToShow copies the current buddy-list selection in and fires an
 * enabled change so listeners re-read isEnabled, which is true while any community is logged in.
 * run records the IME input mode of the first undisposed shell as a shared string, then passes the
 * persons from getAllPersons to the people service.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InviteToChatAction extends GroupAction implements IMenuListener {
  
  /**
   * The class name doubles as the action id.
   */
  public static final String ACTION_ID = InviteToChatAction.class.getName();
  
  public InviteToChatAction() {
    super(Messages.inviteToChatMenuItem, IAction.AS_PUSH_BUTTON);
    setId(ACTION_ID);
  }

  public void run() {

    // store the IME input mode of an open shell in the shared strings
    Shell[] shells = Display.getDefault().getShells();
    // Stays null when there are no shells or all are disposed, and then no shared string is
    // written.
    Shell activeS = null;

    // use the first shell that is not disposed
    for (int i = 0; i < shells.length; i++) {
      if (!shells[i].isDisposed()) {
        activeS = shells[i];
        break;
      }
    }

    if (activeS != null) {
      UiPlugin.getDefault().setSharedString("IMhubIME",
          String.valueOf(activeS.getImeInputMode()));
    }

    Person[] persons = getAllPersons();
    // The cast assumes the people service returned is a PeopleService.
    PeopleService peopleService = (PeopleService)PeopleUtil.getPeopleService();
    peopleService.createNwayInvite(persons);
  }
  
  public boolean isEnabled() {
    return CommunityUtil.isAnyCommunityLoggedIn();
  }

  /**
   * Puts the selected persons and groups into the action before its
   * enabled state is fetched for the menu.
   */
  public void menuAboutToShow(IMenuManager manager) {
    Person[] sels = BuddyListUtil.getSelectedPersons();
    setPersons(sels);
    setGroups(BuddyListUtil.getSelectedGroups());

    // Null old and new values only signal a change; listeners must call isEnabled to learn the
    // actual state.
    firePropertyChange(IAction.ENABLED, null, null);
  }
}
