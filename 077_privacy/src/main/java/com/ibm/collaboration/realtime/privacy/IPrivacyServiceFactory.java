package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.RtcSession;

/**
 * Construct an IPrivacyService for an RtcSession.
 *
 */
public interface IPrivacyServiceFactory {

  /**
   * Service key is the fully qualified interface name; PrivacyServiceUtil passes it to the
   * community to look up the factory.
   */
  public static String SVC_TYPE = IPrivacyServiceFactory.class.getName();
  

  /**
   * Get the current privacy service for a community.
   */
  public IPrivacyService getPrivacyService(RtcSession rtcSession);

}
