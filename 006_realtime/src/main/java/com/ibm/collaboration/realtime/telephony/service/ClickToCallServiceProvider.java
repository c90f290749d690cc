package com.ibm.collaboration.realtime.telephony.service;

/**
 * A provider that places calls between telephones on the user's behalf (click to call).
 */
public interface ClickToCallServiceProvider
    extends CallServiceProvider {

  public static final String SERVICE_TYPE =
     ClickToCallServiceProvider.class.getName();
}
