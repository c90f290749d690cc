/*
 * Context action that lowers the hand of one selected participant. setParticipants stores the
 * selection and sets enablement. Selecting more than one participant disables it; otherwise it is
 * enabled only if that participant is in the list getHandRaiseParticipants builds from the
 * "handRaise" attribute. run passes the stored selection to the ParticipantListController's
 * lower-hand message.
 */
package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.participants.Attribute;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LowerHandAction extends AbstractMeetingAction
{
  public static final String LOWER_HANDS_ID = "com.ibm.rtc.meetings.participants.ui.lowerHandsAction";

  protected Participant[] selected = null;

  /**
   * This creates a LowerHandAction object.
   * 
   */
  public LowerHandAction()
  {
    setId(LOWER_HANDS_ID);
    setText(Messages.lowerHandTxt);
    setToolTipText(Messages.lowerHandTxt);

  }

  public void setParticipants(Participant[] selectedParticipants)
  {
    selected = selectedParticipants;
    // With two or more selected it disables and returns before any hand check. An empty array
    // skips the loop and leaves the enabled state unchanged.
    if (selected.length > 1)
    {
      setEnabled(false);
      return;
    }
    // Past the size check this runs at most once, so the single participant's hand state alone
    // decides enablement.
    for (int i = 0; i < selectedParticipants.length; i++)
    {
      if (isHandRaised(selectedParticipants[i]))
      {
        setEnabled(true);
      }
      else
      {
        setEnabled(false);
      }
    }
  }

  public void run()
  {
    handleLowerHand();
  }

  protected void handleLowerHand()
  {
    if (selected != null)
    {
      ParticipantListController pCntl = ParticipantListController.getController(getSession());
      pCntl.sendLowerHandMessage(selected);
    }
  }

  protected void handlePolicyAvailable(Map conf)
  {
  }

  /**
   * Returns true if the curent active participant has raised their hand.
   * 
   * @param participant the Participant
   * @return true if the participant has raised their hand.
   */
  private boolean isHandRaised(Participant participant)
  {
    // Rebuilds the full raised-hand list on each call; membership is tested with Participant's
    // equals.
    return (getHandRaiseParticipants().contains(participant));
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
      if (attr != null && (attr.getValue()).equals("true"))
      {
        partVector.add(part);
      }
    }
    return partVector;
  }
  
}
