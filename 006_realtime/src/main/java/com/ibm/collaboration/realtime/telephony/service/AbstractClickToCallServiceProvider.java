package com.ibm.collaboration.realtime.telephony.service;

/**
 * Base class for click-to-call providers.
 */
public abstract class AbstractClickToCallServiceProvider
    extends AbstractCallServiceProvider
    implements ClickToCallServiceProvider {
}
