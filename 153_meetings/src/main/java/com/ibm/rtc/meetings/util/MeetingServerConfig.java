package com.ibm.rtc.meetings.util;

import com.ibm.rtccore.connection.credentials.LoginModule;

import java.util.Map;
import java.util.Properties;

/**
 * Connection settings and credential lookups for one meeting server. Each implementation decides
 * where the host, URLs, user name and password come from.
 */
public interface MeetingServerConfig {

	public void editServerProperties(Map<String, String> connectionProperties);

	public LoginModule generateLoginModule();

	public boolean shouldUseLoginModule();

	public boolean isValidConfiguration();

	public String getHostName();

	/**
	 * Base URL with protocol, used to reach the server. Depending on the connection type this may
	 * differ from getHostName.
	 */
	public String getFullyQualifiedServerUrl();

	public String getFullSSLUrl();

	public String getCommunityServerId();

	public void resetCommunityInformation();

	public String getSametimeContactID();

	public boolean useCommunityCredentials();

	public boolean useCustomCredentials();

	/**
	 * Gets User Name, used for login to the RTC server. The community user name takes precedence if selected.
	 */
	public String getLoginUserName();

	/**
	 * Gets the User ID which uniquely identifies the user on the Meeting Server. This could either be a custom ID or
	 * an E-Mail UserID.
	 */
	public String getMeetingServerUserId();

	public String getCommunityUserEmailAddress();

	/**
	 * Returns the user's password for this Meeting Server configuration, taken from the community when community
	 * credentials are used, otherwise from the stored password.
	 */
	public String getPassword();

	public void setCustomUserName(String customUserName);

	/**
	 * Sets a temporary user name and password.
	 * 
	 * @param temporaryUserName
	 * @param temporaryPassword
	 */
	public void setTemporaryCredentials(String temporaryUserName, String temporaryPassword);

	public boolean isManagedServer();

	public boolean canRemoveServer();

	/**
	 * Whether the Tokens provided from the Community Server should be used.
	 */
	public boolean shouldUseCommunityTokens();

	/**
	 * This function sets whether or not to use the tokens provided from the community server.
	 */
	public void setShouldUseCommunityTokens(boolean useTokens);

	/**
	 * Gets the Meeting Server Id, the identifier of the Meeting Server connection stored in the preferences.
	 * 
	 * @return the Meeting Server ID
	 */
	public String getMeetingServerId();

	public String getCommunityServerHostName();

	public String getUserDisplayName();

	public String getMeetingServerPort();

	public String getMeetingSslPort();

	public boolean isUsingHTTP();

	public boolean isUsingSSL();

	public boolean isUsingHTTPProxy();

	public String getProxyServerName();

	public String getProxyServerPort();

	public String getProxyServerUserName();

	public String getProxyServerPassword();

	public int getConnectionType();

	public String getReverseProxyBaseUrl();

	public String getReverseProxyUserName();

	public String getReverseProxyPassword();

	public void setMeetingServerUserId(String id);

	public boolean isServerLocked();

	public Properties getServerVersionProperties();

	public void setServerVersionProperties(Properties serverVersionProperties);

	public void setIsSingleManagedPreferenceConfigured(boolean isSingleManagedPreferenceConfigured);

	public boolean getIsSingleManagedPreferenceConfigured();

	/**
	 * Redeclared so each implementation defines which configurations count as the same server.
	 */
	@Override
	public boolean equals(Object object);

	/**
	 * Returns true if this is a SmartCloud meeting server.
	 */
	public boolean isSmartcloudMeetingServer();

}
