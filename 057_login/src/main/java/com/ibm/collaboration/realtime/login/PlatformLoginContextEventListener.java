/*
 * Listens for platform login context events. At method end (type 1) of a login it logs any
 * exception as a warning and, when the platform user has changed and ServiceHub is initialized,
 * clears the stored last user id and asks LoginMgr to reset the user. Logout events at method end
 * are only logged at INFO. At FINEST level both handlers first log a summary of the event.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This listener listens to the login and logout events and performs appropriate action based on the events
 */
public class PlatformLoginContextEventListener implements ILoginContextEventListener {

	private static final Logger logger = Logger.getLogger(PlatformLoginContextEventListener.class.getPackage().getName());
	private static final String NEWLINE = System.getProperty("line.separator");

	/* (non-Javadoc)
	 * @see com.ibm.rcp.security.auth.events.ILoginContextEventListener#handleLogin(com.ibm.rcp.security.auth.events.LoginContextEvent)
	 */
	public synchronized void handleLogin(LoginContextEvent loginEvent) {
	    // handleLogin is synchronized, so overlapping login events run the user-change check and
	    // reset one at a time; handleLogout is not synchronized.
	    if (logger.isLoggable(Level.FINEST)) {
	        logLoginContextEvent(loginEvent, true);
        }
		// type 1: method end
		if (loginEvent.type == 1) {
			if (loginEvent.hasException && logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.warn_PlatformLoginContextEventListener_4, loginEvent.configName, loginEvent.exception.getMessage()));
			}
			if (LoginMgr.isNewPlatformUser() && ServiceHub.isInitialized()) {
				  if (logger.isLoggable(Level.FINE)) {
              logger.log(Level.FINE, "Platform user change causeing reset user: "+PlatformUtil.getPlatformUserId());
            }
				LoginMgr.resetLastPlatformUserId();
				LoginMgr.getInstance().resetUser(new Long(0).longValue(), false, true, false, new ResetUserJobAdapter());
			}   			
			
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rcp.security.auth.events.ILoginContextEventListener#handleLogout(com.ibm.rcp.security.auth.events.LoginContextEvent)
	 */
	public void handleLogout(LoginContextEvent loginEvent) {
	    if (logger.isLoggable(Level.FINEST)) {
	        logLoginContextEvent(loginEvent, false);
        }
		// type 1: method end
		if (loginEvent.type == 1) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_PlatformLoginContextEventListener_2+loginEvent.configName);
			}
		}
	}

	/**
	 * Maps type codes 0 to 4 to names, with any other value shown as "out of range", and adds the
	 * current platform user id. The FINEST check is repeated here so the string is built only when
	 * it will be logged.
	 */
	private void logLoginContextEvent(LoginContextEvent loginEvent, boolean isLogin) {
		if (logger.isLoggable(Level.FINEST)) {
			StringBuffer sb = new StringBuffer();
			sb.append("Login Context event: ");
			if (isLogin) {
			    sb.append("login");
			} else {
			    sb.append("logout");
			}
			sb.append(NEWLINE);
			sb.append("\ttype: ");
			switch (loginEvent.type) {
			case 0:
			    sb.append("begin");
			    break;
			case 1:
			    sb.append("MethodEnd");
			    break;
			case 2:
			    sb.append("SUCCESS");
			    break;
			case 3:
			    sb.append("cancel");
			    break;
			case 4:
			    sb.append("error");
			    break;
			default:
			    sb.append("out of range");
			    break;
			}
			sb.append(NEWLINE);
			sb.append("\tUser: ");
			sb.append(PlatformUtil.getPlatformUserId());
			
			logger.finest(sb.toString());
		}
	}
}
