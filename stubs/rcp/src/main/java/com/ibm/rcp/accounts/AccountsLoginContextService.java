/*
 * Stand-in for the platform's per-account login context (com.ibm.rcp.accounts). It holds the
 * account's password; login makes a subject that carries the account as its public credential.
 * No single sign-on service is contacted, so the subject holds no sign-on tokens.
 */
package com.ibm.rcp.accounts;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

public class AccountsLoginContextService
{
	private final Account account;
	private char[] password;
	private Subject subject;

	AccountsLoginContextService(Account account)
	{
		this.account = account;
	}

	public synchronized char[] getAccountPassword()
	{
		return password == null ? null : password.clone();
	}

	public synchronized void setAccountPassword(char[] password)
	{
		this.password = password == null ? null : password.clone();
	}

	public void setPassword(String password)
	{
		setAccountPassword(password == null ? null : password.toCharArray());
	}

	public synchronized void login() throws LoginException
	{
		Subject s = new Subject();
		s.getPublicCredentials().add(account);
		subject = s;
	}

	public synchronized void logout()
	{
		subject = null;
	}

	public synchronized Subject getSubject()
	{
		return subject;
	}
}
