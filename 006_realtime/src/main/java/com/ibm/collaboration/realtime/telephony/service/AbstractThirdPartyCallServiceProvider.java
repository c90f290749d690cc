package com.ibm.collaboration.realtime.telephony.service;

/**
 * Adds no members of its own. It only joins the click-to-call base with the third-party interface.
 */
public abstract class AbstractThirdPartyCallServiceProvider 
    extends AbstractClickToCallServiceProvider 
    implements ThirdPartyCallServiceProvider {

}
