package com.ibm.collaboration.realtime.telephony.service;

/**
 * Adds no methods of its own beyond ClickToCallServiceProvider.
 */
public interface ThirdPartyCallServiceProvider 
    extends ClickToCallServiceProvider {

}
