package com.ibm.collaboration.realtime.telephony.sti.event;

/**
 * An event sent by the STI service; its type names it on the wire.
 */
public interface STIEvent {

	String getType();
}
