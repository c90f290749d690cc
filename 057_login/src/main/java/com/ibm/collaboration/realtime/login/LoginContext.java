package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * This class wraps the login parameters, such as username, password, 
 * and host.
 * This secures the password during runtime.
 */

public class LoginContext { // NOSONAR

	private String username;
	private char[] cp;
	private String reason;
	private String host;
	private String statusMsg;
	private String rtcStatus;
	
	private String loginToken;
	private boolean loginByToken;

	private boolean usingOsPassword;
	private boolean workOffline;
	private boolean headless;

	private int loginDelay;
	
	private boolean savePassword;
	private boolean loginAtStartup;

	/**
	 * Get the password.
	 * A copy of the password should be made.  Don't keep this String 
	 * object around.  Notice the use of CommunityUtil.zeroMemory() to 
	 * destroy the memory copying (reduce the lifetime) of the password.
	 * TODO: verify this technique really is an improvement (partially 
	 * from a security standpoint and partially from a performance 
	 * standpoint).
	 */
	public String getPassword() {
		// Returns null for a null, empty or all-blank key. For example, "  " yields null.
		String password = null;
		char[] key = getKey();
		if (key != null && key.length > 0) {
			password = new String(key);
			//Just in case the user enters blank spaces in the username or password fields:
			if(password.trim().equals("")){
				password = null;
			}
			// The key array is zeroed once it has been copied into the String. It is only zeroed
			// when non-empty.
			CommunityUtil.zeroMemory(key);
		}
		return password;
	}

	/**
	 * Set the password.
	 * Notice the use of CommunityUtil.zeroMemory() to clear the 
	 * password String.
	 * Assume memory copying is necessary for passwords.  
	 * TODO: verify this theory.
	 */
	public void setPassword(String password) {
		// A null password stores null through setKey.
		if (password != null) {
			setKey(password.toCharArray());
		} else {
			setKey(null);
		}
	}

	public char[] getKey() {
		return LoginUtil.de( cp );
	}
	
	public void setKey(char[] key) {
		// The previously stored value is zeroed before it is replaced.
		CommunityUtil.zeroMemory( cp );
		cp = LoginUtil.en( key );
		// The caller's array is zeroed, so callers must not reuse the array they pass in.
		CommunityUtil.zeroMemory( key );
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
	
	public String getStatusDescription() {
		return statusMsg;
	}
	
	public void setStatusDescription(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	public String getStatus() {
		return rtcStatus;
	}
	
	public void setStatus(String rtcStatus) {
		this.rtcStatus = rtcStatus;
	}
	
	public boolean workOffline(){
		return workOffline;
	}
	
	public void setWorkOffline(boolean workOffline){
		this.workOffline = workOffline;
	}
	
	public String getLoginToken() {
		return loginToken;
	}
	
	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}
	
	public boolean loginByToken() {
		return loginByToken;
	}
	
	public void setLoginByToken(boolean loginByToken) {
		this.loginByToken = loginByToken;
	}
	
	public boolean isUsingOsPassword() {
		return usingOsPassword;
	}
	
	public void setUsingOsPassword(boolean usingOsPassword) {
		this.usingOsPassword = usingOsPassword;
	}

	public boolean isHeadless() {
		return headless;
	}

	public void setIsHeadless(boolean headless) {
		this.headless = headless;
	}

	public int getLoginDelay() {
		return loginDelay;
	}

	public void setLoginDelay(int loginDelay) {
		this.loginDelay = loginDelay;
	}
	
	/**
	 * Token login needs only a non-blank host, and usingOsPassword is then ignored. OS password
	 * login needs nothing else. Otherwise the stored key must be non-empty and both username and
	 * host non-blank.
	 */
	public boolean canLogin() {
		boolean result = false;
		if (loginByToken) {
			if (host != null && host.trim().length() > 0) {
				result = true;
			}
		} else {
			if (usingOsPassword) {
				result = true; 
			}
			else if (cp != null && cp.length > 0 && username != null && username.trim().length() > 0 && host != null && host.trim().length() > 0) {
				result = true;
			}
		}
		return result;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isLoginAtStartup() {
		return loginAtStartup;
	}

	public void setLoginAtStartup(boolean loginAtStartup) {
		this.loginAtStartup = loginAtStartup;
	}

}
