/*
 * Stand-in for the platform's login event (com.ibm.rcp.security.auth.events). Types: 0 begin,
 * 1 method end, 2 success, 3 cancel, 4 error.
 */
package com.ibm.rcp.security.auth.events;

public class LoginContextEvent
{
	public static final int BEGIN = 0;
	public static final int METHOD_END = 1;
	public static final int SUCCESS = 2;
	public static final int CANCEL = 3;
	public static final int ERROR = 4;

	public int type;
	public String configName;
	public Exception exception;
	public boolean hasException;

	public LoginContextEvent(int type, String configName, Exception exception)
	{
		this.type = type;
		this.configName = configName;
		this.exception = exception;
		this.hasException = exception != null;
	}
}
