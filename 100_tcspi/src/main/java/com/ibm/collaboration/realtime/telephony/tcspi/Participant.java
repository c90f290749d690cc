package com.ibm.collaboration.realtime.telephony.tcspi;

import java.util.Properties;

/**
 * A participant of a conference call as the conferencing server reports it: its conference
 * properties (role, connection, mute state...) by name.
 */
public class Participant extends Properties {

	private static final long serialVersionUID = 1L;
}
