package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.Map;

/**
 * Top-level Action for the participant list context menu.
 * 
 */
public class ParticipantListContextMenuAction extends AbstractMeetingAction
{

  /**
   * Empty override.
   */
  protected void handlePolicyAvailable(Map stats) {}

}
