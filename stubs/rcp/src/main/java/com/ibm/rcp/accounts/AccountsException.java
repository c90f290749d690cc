/*
 * Stand-in for the platform's accounts exception (com.ibm.rcp.accounts).
 */
package com.ibm.rcp.accounts;

public class AccountsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AccountsException(String message)
	{
		super(message);
	}

	public AccountsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
