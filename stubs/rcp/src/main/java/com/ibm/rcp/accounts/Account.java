/*
 * Stand-in for the rich-client platform's account (com.ibm.rcp.accounts): a named set of string
 * properties with an id and a login context holding the account's password.
 */
package com.ibm.rcp.accounts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Account
{
	private String uid;
	final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final AccountsLoginContextService loginContext = new AccountsLoginContextService(this);

	public Account()
	{
		this(UUID.randomUUID().toString());
	}

	Account(String uid)
	{
		this.uid = uid;
	}

	public String getUID()
	{
		return uid;
	}

	public String getName()
	{
		return getProperty("name");
	}

	public void setName(String name)
	{
		setProperty("name", name);
	}

	public String getType()
	{
		return getProperty("type");
	}

	public void setType(String type)
	{
		setProperty("type", type);
	}

	public void setDescription(String description)
	{
		setProperty("description", description);
	}

	public synchronized String getProperty(String name)
	{
		return properties.get(name);
	}

	public synchronized void setProperty(String name, String value)
	{
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public synchronized void removeProperty(String name)
	{
		properties.remove(name);
	}

	public String getPassword()
	{
		char[] pw = loginContext.getAccountPassword();
		return pw == null ? null : new String(pw);
	}

	public void setPassword(String password)
	{
		loginContext.setPassword(password);
	}

	public AccountsLoginContextService getLoginContext()
	{
		return loginContext;
	}

	public String toString()
	{
		return "Account[" + uid + ", " + getName() + ", " + getType() + "]";
	}
}
