package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountValidator;

/**
 * Holds no state, and its result never depends on the account passed in.
 */
public class SametimeAccountValidator implements AccountValidator
{
	public SametimeAccountValidator()
	{
		
	}

	// Every account is treated as valid; no error keys are reported.
	@Override
	public String[] isAccountValid(Account account) { return null; }
}
