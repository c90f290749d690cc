package com.ibm.collaboration.realtime.login;

import java.util.EventObject;

/**
 * Event for the AbstractLoginMgr.
 */
public class LoginEvent extends EventObject {
	/**
	 * Fixed so serialized events stay compatible across builds of this class.
	 */
	static final long serialVersionUID = -1870900699213527635L;

	public static final int TYPE_SUCCESS = 1;

	public static final int TYPE_FAILURE = 2;

	private LoginContext loginCtx = null;

	private int type = 0;

	private String logoutMsg = null;

	/**
	 * Event without a logout message.
	 * 
	 * @param source
	 * @param type
	 */
	public LoginEvent(Object source, int type, LoginContext loginCtx) {
		// Passes a null logout message, so getLogoutMessage returns null for these events.
		this(source, type, loginCtx, null);
	}

	/**
	 * Event with a login context and a logout message.
	 * 
	 * @param source
	 * @param type
	 */
	public LoginEvent(Object source, int type, LoginContext loginCtx, String logoutMsg) {
		super(source);
		// Not validated, so any int is stored, including values other than TYPE_SUCCESS and
		// TYPE_FAILURE.
		this.type = type;
		this.loginCtx = loginCtx;
		this.logoutMsg = logoutMsg;
	}

	/**
	 * Type of event: currently can be TYPE_SUCCESS or TYPE_FAILURE .
	 * 
	 * @return int Type of event.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return The logout message if one was provided following logout.
	 */
	public String getLogoutMessage() {
		return logoutMsg;
	}
	
	/**
	 * Get the associated login context object. This can be null if the event is just indicating an
	 * overall state of logged in or not logged in.
	 * @return LoginContext
	 */
	public LoginContext getLoginContext() {
		return loginCtx;
	}
}
