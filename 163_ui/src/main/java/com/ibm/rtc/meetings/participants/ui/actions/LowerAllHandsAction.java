/*
 * Offers a push-button action, shown only to managers, that lowers every raised hand in the
 * meeting. It starts disabled. setSession registers a NotificationHandler for "AttributeChanged"
 * events, and any batch of changes with a "handRaise" entry makes updateActionState rescan all
 * participants. The action is enabled while at least one participant has "handRaise" equal to
 * "true". Running it asks the ParticipantListController to send the lower-all-hands message.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Attribute;
import com.ibm.rtc.meetings.participants.AttributeChangeNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;

/**
 * This class implements the Lower All Hands action of Meeting. 
 * 
 */
public class LowerAllHandsAction extends AbstractMeetingAction
{

  /**
   * ID for this action.
   */
  public static final String LOWER_ALL_HANDS_ID = "com.ibm.rtc.meetings.participants.ui.lowerAllHandsAction";

  /**
   * This creates a LowerAllHands object.
   *
   */
  public LowerAllHandsAction()
  {
    super(Messages.lowerAllHandsTxt, Action.AS_PUSH_BUTTON);
    setId(LOWER_ALL_HANDS_ID);
    setToolTipText(Messages.lowerAllHandsTxt);
    // Remains disabled until updateActionState finds a raised hand.
    setEnabled(false);
  }

  @Override
  public void setSession(Session session)
  {
    super.setSession(session);
    session.getNotificationCenter().addNotificationListener("AttributeChanged",
        new NotificationHandler());            
  }

  /**
   * Only allow Managers to see and use this action
   * @return true if user is Manager
   */
  public boolean isVisible()
  {
    boolean retVal = false;
    // The null check short-circuits, so the permissions controller is looked up only once a
    // session is set; the manager test uses the session's own user name.
    if ((getSession() != null) && ((PermissionsController) getSession().getController("permissionsController")).isManager(getSession().getUserName()))
    {
      retVal = true;
    }
    return retVal;
  }

  /**
   * Lowers all hands which have been raised.
   */
  public void run()
  {
    ParticipantListController pCntl = (ParticipantListController) session.getController("com.lotus.sametime.meeting.participants");
    pCntl.sendLowerAllHandsMessage();
  }

  protected void handlePolicyAvailable(Map conf)
  {
  }

  public List<Participant> getHandRaiseParticipants()
  {
    List<Participant> partVector = new ArrayList<Participant>();
    ParticipantListController pCntl = ParticipantListController.getController(getSession());
    Participant[] participants = pCntl.getParticipants();
    for (int i = 0; i < participants.length; i++)
    {
      Participant part = participants[i];
      Attribute attr = part.getAttributeWithName("handRaise");
      // Only the exact string "true" counts; a missing attribute or a value such as "false" leaves
      // the participant out.
      if (attr != null && (attr.getValue()).equals("true"))
      {
        partVector.add(part);
      }
    }
    return partVector;

  }

  protected void updateActionState()
  {
    // Example: with three participants and one hand raised the list size is 1, so the action is
    // enabled; once that hand is lowered the list is empty and it is disabled.
    if (getHandRaiseParticipants().size() > 0)
    {
      setEnabled(true);
    }
    else
    {
      setEnabled(false);
    }
  }

  protected void handleNotification(Notification notification)
  {
    // The data is cast to a List of AttributeChangeNotification. updateActionState runs once for
    // each handRaise entry, so a batch with two hand changes rescans twice with the same result.
    List notificationList = (List) notification.getData();
    for (int i = 0; i < notificationList.size(); i++)
    {
      AttributeChangeNotification aNotification = (AttributeChangeNotification) notificationList.get(i);
      if (aNotification.getChangedAttribute().getName().equals("handRaise"))
      {
        updateActionState();
      }
    }

  }

  /**
   * Forwards every notification to the outer action's handleNotification.
   */
  class NotificationHandler extends NotificationAdapter
  {

    public void notification(Notification notification)
    {
      handleNotification(notification);
    }

  }

}
