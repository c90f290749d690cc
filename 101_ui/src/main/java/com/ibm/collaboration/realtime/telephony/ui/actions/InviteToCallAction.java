/*
 * Menu action that starts a telephony call with every person GroupAction gathers from the persons
 * and groups set on it. When its menu opens, it reloads persons and groups from the buddy-list
 * selection and fires an ENABLED change. Enablement itself depends only on whether any community
 * is logged in, not on the selection.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

public class InviteToCallAction extends GroupAction implements IMenuListener
{
  public InviteToCallAction()
  {
    super(Messages.invite_to_call,1);
  }

  /**
   * {@inheritDoc}
   */
  public void run() {
    // Uses the persons and groups last set through setPersons and setGroups, for example by
    // menuAboutToShow or by a delegate.
    Person [] persons = getAllPersons();
    TelephonyUtil.makeCall(persons,false);
  }



  /**
   * {@inheritDoc}
   */
  public boolean isEnabled() {
    boolean isEnabled = false;

    if (CommunityUtil.isAnyCommunityLoggedIn()) {
      isEnabled = true;
    } else {
      isEnabled = false;
    }
    return isEnabled;
  }


  // implementation of the IMenuListener method so that when the menu opens,
  // a check to enable/disable it is done based on current selection content
  /**
   * {@inheritDoc}
   */
  public void menuAboutToShow(IMenuManager manager) {
    // The selection is refreshed before the property change so that listeners and a later run both
    // see the buddy list's current selection.
    setPersons(BuddyListUtil.getSelectedPersons());
    setGroups(BuddyListUtil.getSelectedGroups());

    firePropertyChange(IAction.ENABLED, null,null);
  }

}
