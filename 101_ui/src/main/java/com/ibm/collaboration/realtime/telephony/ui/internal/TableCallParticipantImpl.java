package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;

/**
 * A person table line that also holds a call participant, and takes its person from that
 * participant.
 */
public class TableCallParticipantImpl extends TablePerson implements TableCallParticipant {

  private ICallParticipant _participant = null;

  public TableCallParticipantImpl() {

  }
  public TableCallParticipantImpl(ICallParticipant participant) {
    setCallParticipant(participant);
  }

  /**
   * Returns the call participant used for the table line
   * @return the call participant
   */
  public ICallParticipant getCallParticipant() {
    return _participant;
  }

  /**
   * Sets the call participant to be used for the table line
   * @param participant - call participant
   */
  public void setCallParticipant(ICallParticipant participant) {
    // The participant must not be null, because its person replaces the table person on every
    // call. The no-argument constructor leaves both unset.
    _participant = participant;
    setPerson(participant.getPerson());
  }
}
