package com.ibm.collaboration.realtime.telephony;

/**
 * Base class for call listeners; subclasses implement processCallEvent.
 */
public abstract class AbstractCallListener implements CallListener
{
	private static final long serialVersionUID = 1L;
}
