package com.ibm.collaboration.realtime.telephony.sti.message;

/**
 * A raw chat message a user session sends to its client.
 */
public interface STIMessageInternal {
}
