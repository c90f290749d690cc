/*
 * Stand-in for the platform's account change event (com.ibm.rcp.accounts).
 */
package com.ibm.rcp.accounts;

public class AccountEvent
{
	public static final int ACCOUNT_ADDED = 100;
	public static final int ACCOUNT_UPDATED = 102;
	public static final int ACCOUNT_REMOVED = 104;

	private final Account account;
	private final int event;

	public AccountEvent(Account account, int event)
	{
		this.account = account;
		this.event = event;
	}

	public Account getAccount()
	{
		return account;
	}

	public int getEvent()
	{
		return event;
	}
}
