/*
 * Stand-in for the platform's account change listener (com.ibm.rcp.accounts).
 */
package com.ibm.rcp.accounts;

public interface AccountChangeListener
{
	public void accountChanged(AccountEvent event);
}
