package com.ibm.collaboration.realtime;

/**
 * What an RtcSession signs in with: server host, sign-in name, password or token, the status to
 * start with, and the connection settings. The password is held as characters so it can be
 * dropped after use.
 */
public class SigninInfo {

	private String hostName;
	private String signinName;
	private char[] password;
	private String token;
	private String presentityId;
	private String initialStatus = ""; //$NON-NLS-1$
	private String initialStatusDescription = ""; //$NON-NLS-1$
	private Location initialLocation;
	private ConnectionInfo connectionInfo;
	private String protocolId;

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getSigninName() {
		return signinName;
	}

	public void setSigninName(String signinName) {
		this.signinName = signinName;
	}

	/**
	 * @param password kept as a copy
	 */
	public void setPassword(char[] password) {
		this.password = password == null ? null : password.clone();
	}

	/**
	 * @return the password, or null when none is set
	 */
	public String getPassword() {
		return password == null ? null : new String(password);
	}

	public boolean containsPassword() {
		return password != null && password.length > 0;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPresentityId() {
		return presentityId;
	}

	public void setPresentityId(String presentityId) {
		this.presentityId = presentityId;
	}

	/**
	 * @return the status to sign in with; "" keeps the server's default
	 */
	public String getInitialStatus() {
		return initialStatus;
	}

	public void setInitialStatus(String initialStatus) {
		this.initialStatus = initialStatus == null ? "" : initialStatus; //$NON-NLS-1$
	}

	public String getInitialStatusDescription() {
		return initialStatusDescription;
	}

	public void setInitialStatusDescription(String initialStatusDescription) {
		this.initialStatusDescription = initialStatusDescription;
	}

	public Location getInitialLocation() {
		return initialLocation;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}

	/**
	 * @return the protocol (provider) id whose tools serve this session, set by the provider
	 */
	public String getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(String protocolId) {
		this.protocolId = protocolId;
	}
}
