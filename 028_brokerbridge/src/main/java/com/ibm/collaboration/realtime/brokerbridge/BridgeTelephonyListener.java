package com.ibm.collaboration.realtime.brokerbridge;

/**
 * Bridge telephony listener; currently has no behaviour.
 *
 */
@SuppressWarnings(
{ "nls" })
public class BridgeTelephonyListener
{
  /**
   * Constructor.
   */
  public BridgeTelephonyListener()
  {

  }

}
