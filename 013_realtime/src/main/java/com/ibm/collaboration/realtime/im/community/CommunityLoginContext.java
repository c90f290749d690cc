package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.SigninEvent;

/**
 * Login state passed along with a CommunityLoginEvent. Every field except isReconnect is fixed at
 * construction.
 */
public class CommunityLoginContext 
{
	private SigninEvent signinEvent;
	private String logoutMsg;
	private boolean logoutInProgress;
	private boolean loginInProgress;
	/**
	 * No constructor sets this. It stays false until setIsReconnect is called.
	 */
	private boolean isReconnect;
	private boolean attemptReconnect;  // if logged out or login failed, should we try to reconnect
	
	/**
	 * Leaves signinEvent and logoutMsg null and every flag false, including attemptReconnect.
	 */
	public CommunityLoginContext()
	{		
	}
	
	/**
	 * attemptReconnect stays false here, so attemptReconnect() returns false for a context built
	 * this way.
	 */
	public CommunityLoginContext(SigninEvent signinEvent)
	{
		this.signinEvent = signinEvent;
	}

	public CommunityLoginContext(SigninEvent signinEvent, String logoutMsg, boolean logoutInProgress, boolean loginInProgress, boolean attemptReconnect)
	{
		this.signinEvent = signinEvent;
		this.logoutMsg = logoutMsg;
		this.logoutInProgress = logoutInProgress;
		this.loginInProgress = loginInProgress;	
		this.attemptReconnect = attemptReconnect;
	}

	public boolean isLoginInProgress() 
	{
		return loginInProgress;
	}

	public boolean isLogoutInProgress() 
	{
		return logoutInProgress;
	}

	public String getLogoutMsg() 
	{
		return logoutMsg;
	}

	public SigninEvent getSigninEvent() 
	{
		return signinEvent;
	}

	public boolean isReconnect() 
	{
		return isReconnect;
	}

	public void setIsReconnect(boolean isReconnect) 
	{
		this.isReconnect = isReconnect;
	}
	
	/**
	 * If we are in a login failed or logged out state for this community, should we attempt to login again?
	 * Some scenarios would make sense the community login is not resurrected, such as when the user is blacklisted on a server.
	 * In other scenarios, such as when the server goes down, a reconnect would make sense. 
	 * 
	 * @return If we should attempt to re-login to the server after a logout or login failure.
	 */
	public boolean attemptReconnect()
	{
		return this.attemptReconnect;
	}
}
