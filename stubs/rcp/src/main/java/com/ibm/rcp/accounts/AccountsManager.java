/*
 * Stand-in for the platform's accounts manager (com.ibm.rcp.accounts): a small account store kept
 * in a properties file (one "<uid>.<property>" entry per account property), which tells its
 * listeners of added, updated and removed accounts.
 */
package com.ibm.rcp.accounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsManager
{
	private static final Logger logger = Logger.getLogger(AccountsManager.class.getPackage().getName());
	private static final String PASSWORD_KEY = "@password";

	private final File file;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<Object[]> listeners = new CopyOnWriteArrayList<Object[]>();

	AccountsManager(File file)
	{
		this.file = file;
		load();
	}

	public synchronized Account getAccount(String uid)
	{
		return accounts.get(uid);
	}

	public synchronized Account getAccountByName(String name)
	{
		for (Account a : accounts.values()) {
			if (name != null && name.equals(a.getName())) {
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public synchronized List getAllAccounts()
	{
		return new ArrayList<Account>(accounts.values());
	}

	public Account newAccount(String name)
	{
		Account a = new Account();
		a.setName(name);
		return a;
	}

	public void addAccount(Account account) throws AccountsException
	{
		synchronized (this) {
			if (accounts.containsKey(account.getUID())) {
				throw new AccountsException("Account already exists: " + account.getUID());
			}
			accounts.put(account.getUID(), account);
			save();
		}
		fire(account, AccountEvent.ACCOUNT_ADDED);
	}

	public void updateAccount(Account account) throws AccountsException
	{
		synchronized (this) {
			if (!accounts.containsKey(account.getUID())) {
				throw new AccountsException("No such account: " + account.getUID());
			}
			accounts.put(account.getUID(), account);
			save();
		}
		fire(account, AccountEvent.ACCOUNT_UPDATED);
	}

	public void removeAccount(String uid) throws AccountsException
	{
		Account account;
		synchronized (this) {
			account = accounts.remove(uid);
			if (account == null) {
				throw new AccountsException("No such account: " + uid);
			}
			save();
		}
		fire(account, AccountEvent.ACCOUNT_REMOVED);
	}

	/**
	 * A listener with a type hears only of accounts of that type; a null type hears of all.
	 */
	public void addAccountChangeListener(AccountChangeListener listener, String type)
	{
		listeners.add(new Object[] { listener, type });
	}

	public void removeAccountChangeListener(AccountChangeListener listener)
	{
		for (Object[] entry : listeners) {
			if (entry[0] == listener) {
				listeners.remove(entry);
			}
		}
	}

	private void fire(Account account, int type)
	{
		AccountEvent event = new AccountEvent(account, type);
		for (Object[] entry : listeners) {
			if (entry[1] == null || entry[1].equals(account.getType())) {
				try {
					((AccountChangeListener) entry[0]).accountChanged(event);
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Account listener failed", e);
				}
			}
		}
	}

	private void load()
	{
		if (!file.isFile()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot read the accounts file " + file, e);
			return;
		}
		for (String key : props.stringPropertyNames()) {
			int dot = key.indexOf('.');
			if (dot < 1) {
				continue;
			}
			String uid = key.substring(0, dot);
			Account a = accounts.get(uid);
			if (a == null) {
				a = new Account(uid);
				accounts.put(uid, a);
			}
			String name = key.substring(dot + 1);
			if (PASSWORD_KEY.equals(name)) {
				a.getLoginContext().setPassword(props.getProperty(key));
			} else {
				a.setProperty(name, props.getProperty(key));
			}
		}
	}

	private void save()
	{
		Properties props = new Properties();
		for (Account a : accounts.values()) {
			synchronized (a) {
				for (Map.Entry<String, String> e : a.properties.entrySet()) {
					props.setProperty(a.getUID() + "." + e.getKey(), e.getValue());
				}
			}
			String pw = a.getPassword();
			if (pw != null) {
				props.setProperty(a.getUID() + "." + PASSWORD_KEY, pw);
			}
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot write the accounts file " + file, e);
		}
	}
}
