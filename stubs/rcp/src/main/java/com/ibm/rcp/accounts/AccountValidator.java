/*
 * Stand-in for the platform's account validator (com.ibm.rcp.accounts): returns the keys of the
 * account's errors, or null when it is valid.
 */
package com.ibm.rcp.accounts;

public interface AccountValidator
{
	public String[] isAccountValid(Account account);
}
