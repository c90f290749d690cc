/*
 * Holds one account's id, username and password key, read from an rcp Account. A key not ending in
 * the marker character goes through AccountStoreHelper's en and appendEncryptedFlag, either at
 * once in the account's login context or later on the first getKey call.
 */
package com.ibm.collaboration.realtime.im.community.accountstore.internal;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.rcp.accounts.Account;

import java.util.Arrays;

public class CommunityCredential implements ICommunityCredential {

	private String id;
	private String username;
	private char[] key;
	private boolean pwdIsEncrypted = false;

	public CommunityCredential(Account account) {
		this.id = account.getName();
		this.username = account.getProperty("username");

		if (PerformanceMgr.trackPerformanceEvents()) {
            PerformanceMgr.trackPerformanceEvent("account.cred.retrieval.begin", System.currentTimeMillis());
        }

		key = account.getLoginContext().getAccountPassword();

		// a trailing non-breaking space marks an already encrypted password
		if (key != null && key.length > 1) {
			// With the length check above, a one-character key is never taken as marked.
			if (key[key.length - 1] == (char) 160) {
				pwdIsEncrypted = true;
			}
		}

		// Only the account's stored copy is rewritten; this.key keeps the raw value and
		// pwdIsEncrypted stays false, so getKey converts it later.
		if (!pwdIsEncrypted && key != null) {
			// if the key is not encrypted yet, encrypt it and reset it so that
			// it is encrypted next time it is logged into
			account.getLoginContext().setAccountPassword(AccountStoreHelper
					.getInstance().appendEncryptedFlag(
							AccountStoreHelper.getInstance().en(key)));
		}

		if (PerformanceMgr.trackPerformanceEvents()) {
            PerformanceMgr.trackPerformanceEvent("account.cred.retrieval.end", System.currentTimeMillis());
        }
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return null;
	}

	public void setPassword(String password) {
		if (password != null) {
			setKey(password.toCharArray());
		} else {
			setKey(null);
		}
	}

	public char[] getKey() {
		if (key == null || key.length == 0) {
			return null;
		}

		if (!pwdIsEncrypted) {
			// The clone is needed because setKey zeroes this.key before reading its argument, so
			// passing key itself would convert an all-zero array.
			setKey(key.clone());
			pwdIsEncrypted = true;
		}

		// Callers get a copy, so zeroing it leaves the stored key intact.
		return Arrays.copyOf(key, key.length);
	}

	public void setKey(char[] key) {
		// first wipe out the existing key
		CommunityUtil.zeroMemory(this.key);

		this.key = AccountStoreHelper.getInstance().appendEncryptedFlag(
				AccountStoreHelper.getInstance().en(key));
		this.pwdIsEncrypted = true;

		// wipe out the plain-text input key
		CommunityUtil.zeroMemory(key);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
