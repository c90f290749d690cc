package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

/**
 * Interface for a call participant to be shown in a person table.
 */
public interface TableCallParticipant {

  /**
   * Sets the call participant to be used for the table line
   * @param participant - call participant
   */
  public void setCallParticipant(ICallParticipant participant);
  
  /**
   * Returns the call participant used for the table line
   * @return the call participant
   */
  public ICallParticipant getCallParticipant();
}
