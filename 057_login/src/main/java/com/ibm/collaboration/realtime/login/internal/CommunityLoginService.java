package com.ibm.collaboration.realtime.login.internal;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.login.ILoginListener;
import com.ibm.collaboration.realtime.login.ILoginService;
import com.ibm.collaboration.realtime.login.LoginContext;
import com.ibm.collaboration.realtime.login.LoginEvent;
import com.ibm.collaboration.realtime.login.LoginException;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Logs in the default community and turns its login results into LoginEvents for the registered
 * ILoginListeners.
 */
public class CommunityLoginService implements ILoginService, CommunityListener {
    
    private static final Logger logger = Logger.getLogger(
            CommunityLoginService.class.getPackage().getName());
    
    private Vector<ILoginListener>  loginListeners = new Vector<ILoginListener>();
	private LoginContext loginCtx;
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.login.ILoginService#addLoginListener(com.ibm.collaboration.realtime.login.ILoginListener)
     */
    public void addLoginListener(ILoginListener listener)
    {
        // Null listeners and duplicates are ignored, so each listener is notified at most once per
        // event.
        if(listener != null && !loginListeners.contains(listener)) {
        	loginListeners.add(listener);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.login.ILoginService#removeLoginListener(com.ibm.collaboration.realtime.login.ILoginListener)
     */
    public void removeLoginListener(ILoginListener listener)
    {
        loginListeners.remove(listener);
    }

    private void notifyLoginListeners(LoginEvent loginEvent) {
    	// Iterating a copy lets a listener add or remove listeners during notification. A listener
    	// that throws is logged and does not stop the rest.
    	Vector<ILoginListener> clone = (Vector<ILoginListener>)loginListeners.clone();
    	for(ILoginListener listener : clone) {
    		try {
    			listener.handleLoginEvent(loginEvent);
    		}
    		catch(Throwable t) {
    			if (logger.isLoggable(Level.WARNING)) {
    	                String msg = NLS.bind(LogMessages.warn_exNotifyingListener,
    	                    		listener.getClass().getName(),
    	                            loginEvent.getClass().getName());
    	                logger.log(Level.WARNING, msg, t);
    			}
    		}
    	}
    }
    
    /**
     * Log in to the default community of this service.
     * 
     * @param ctx the specified login context
     * @throws LoginException
     */
    public void login(LoginContext ctx) throws LoginException {
	    try {
	    	if (PerformanceMgr.trackPerformanceEvents())
	    		PerformanceMgr.trackPerformanceEvent("loginService.login.begin", 
	    				System.currentTimeMillis());
	        
	        // Kept until a login result arrives. Both result handlers clear it.
	        this.loginCtx = ctx;
	        
	        CommunityInternal defCommunity = CommunityUtil.getDefaultCommunity();
	        
	        // Copy the LoginDetails information into the Community Configuration
	        defCommunity.getConfig().setUsername(ctx.getUsername());
	        defCommunity.getConfig().setKey(ctx.getKey());
	        defCommunity.getConfig().setHost(ctx.getHost());
	        defCommunity.getConfig().setUseOsPassword(ctx.isUsingOsPassword());
	        
			// get the status before we attempt to log in
			String statusStr = ctx.getStatus();
			// A null or empty status falls back to "active".
			if (statusStr == null || statusStr.length() == 0)
				statusStr = "active";
			
			// get any user status message
			String statusMsg = ctx.getStatusDescription();
			// Without a given message, the first configured active message is used. If none is
			// configured, statusMsg stays null.
			if (statusMsg == null || statusMsg.length() == 0) {
			    // If noone specified default message, look at the community config
			    String[] msgs = defCommunity.getConfig().getActiveMessages();
			    // Use the first in the array.
			    if (msgs != null && msgs.length > 0) {
			        statusMsg = msgs[0];
			    }
			}
			
			CommunityUtil.getCommunityMgr().setInitialStatus(statusStr, statusMsg);
			
	        // We are interested in whether this Community was logged in or not
	        if (!defCommunity.isLoggedIn())
	        	defCommunity.addListener(this);
	        defCommunity.login();
	        
	    	if (PerformanceMgr.trackPerformanceEvents())
	    		PerformanceMgr.trackPerformanceEvent("loginService.login.end", 
	    				System.currentTimeMillis());
	    }
	    catch(Exception exc) {
	        // Any exception, including runtime ones, reaches callers as a LoginException.
	        throw new LoginException(exc);
	    }
    }

	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		boolean gotDefaultCommunityEvent = false;
		// Only types 1, 2, 5 and 7 are final results. Any other type is ignored and the listener
		// stays registered. The failure types are marked handled; success is not.
		switch (event.getType()) {
        	case CommunityLoginEvent.TYPE_LOGGED_IN: // logged in
        	    if (PerformanceMgr.trackPerformanceEvents())
        	    	PerformanceMgr.trackPerformanceEvent("loginService.loggedIn", 
        	    			System.currentTimeMillis());
        		handleLoginSucceeded(event);
        		gotDefaultCommunityEvent = true;
        		break;
        	case CommunityLoginEvent.TYPE_LOGGED_OUT: // login failed
        		handleLoginFailed(event, null);
                gotDefaultCommunityEvent = true;
                event.setIsHandled(true);
        		break;
        	case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOPASSWORD: // no password
        		handleLoginFailed(event, Messages.noPassword);
                event.setIsHandled(true);
        		gotDefaultCommunityEvent = true;
        		break;
        	case CommunityLoginEvent.TYPE_LOGIN_ERROR_NOTOKEN: // no token
        		handleLoginFailed(event, Messages.noToken);
                event.setIsHandled(true);
        		gotDefaultCommunityEvent = true;
        		break;
		}
        // Unregistering after a final result limits the listener to a single login attempt.
        if (gotDefaultCommunityEvent) {
			CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
			if (defaultCommunity != null) {
				defaultCommunity.removeListener(this);
			}
        }
	}
	
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// We are not interested in service events		
	}
	
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// We are not interested in lifecycle events		
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// We are not interested in status events
	}

    private void handleLoginSucceeded(CommunityLoginEvent event) {
    	if (logger.isLoggable(Level.FINE))
    		logger.fine(LogMessages.CommunityLoginService_0);
    	
    	// Uses the login token, falling back to the private login token. Empty counts as missing.
    	// If both are missing, the context's token is left unchanged.
    	CommunityConfig cfg = CommunityUtil.getCommunity(event.getCommunityId()).getConfig();
    	String loginToken = cfg.getLoginToken();
    	if (loginToken == null || "".equals(loginToken)) {
    		loginToken = cfg.getPrivateLoginToken();
    	}
    	if (loginToken != null && !"".equals(loginToken)) {
    		loginCtx.setLoginToken(loginToken);
    	}

    	// the login was successful so notify the login listeners that the
    	// user has been logged in
    	notifyLoginListeners(new LoginEvent(this, 1, loginCtx));

    	// Don't keep the key (or lock password) unnecessarily
    	loginCtx.setKey(null);
    	loginCtx = null;
    }
    
    private void handleLoginFailed(
    		CommunityLoginEvent event, String msg) {
    	if (logger.isLoggable(Level.FINE))
    		logger.fine(LogMessages.CommunityLoginService_2);
    	
    	// use the given message, otherwise the logout message of the event
    	String logoutMsg = (msg != null
    			? msg
    			: event.getCommunityLoginContext().getLogoutMsg());

        // notify that a login failure occurred
    	notifyLoginListeners(new LoginEvent(this, 
    			2, loginCtx, logoutMsg));

    	// Don't keep the password unnecessarily
    	if (loginCtx != null) {
    		loginCtx.setPassword(null);
    		loginCtx = null;
    	}
    }

}
