/*
 * Looks up a community's privacy service in two steps. The factory is first fetched from the
 * community under the factory's class-name key, and is then asked for the service that belongs to
 * the community's session. Any failure is logged at INFO level and yields null rather than an
 * exception.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.privacy.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PrivacyServiceUtil {

	private static final Logger logger = Logger.getLogger(PrivacyServiceUtil.class
			.getPackage().getName());

	public static IPrivacyServiceFactory getPrivacyServiceFactory(CommunityInternal community) {

		IPrivacyServiceFactory privacyServiceFactory = null;
		try {
			// The cast happens inside the try, so a service of the wrong type is logged and null
			// is returned.
			privacyServiceFactory = (IPrivacyServiceFactory) community.getService(IPrivacyServiceFactory.SVC_TYPE);
		} catch (Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.PrivacyServiceUtil_0
						+ IPrivacyServiceFactory.SVC_TYPE, ex);
			}
		}
		return privacyServiceFactory;
	}

  public static IPrivacyService getPrivacyService(CommunityInternal community) {
    IPrivacyService privacyService = null;
    try {
      // A null factory makes this call throw, and the catch logs that too, so callers must check
      // the result for null.
      privacyService = getPrivacyServiceFactory(community).getPrivacyService(community.getRtcSession());
    } catch (Exception ex) {
      if ( logger.isLoggable(Level.INFO)) {
          logger.log(Level.INFO, LogMessages.PrivacyServiceUtil_1, ex);
      }
    }
    return privacyService;
  }
	

}
