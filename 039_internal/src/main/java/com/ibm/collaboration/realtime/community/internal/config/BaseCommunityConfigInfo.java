/*
 * Holds one community's connection settings as raw strings. They are filled from XML element
 * attributes or from Eclipse preferences, and the instance records which of the two filled it
 * last. Preference keys come from the subclass through getQualifiedPrefName. The usual sequence is
 * to fill the fields with applyAttributes or applyPreferences, then call modifyConfig to push
 * every non-null setting onto a CommunityConfig and its connection context. modifyConfig converts
 * the port and flag strings along the way and returns the names of the settings it actually
 * changed. Both apply methods only overwrite fields for which they find a non-blank value, so
 * calling both merges the sources, with later calls winning. equals and hashCode cover every
 * instance field, origin and isManaged included.
 */
package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;

/**
 * Subclasses supply only the preference key scheme; loading, comparing and applying settings all
 * live here.
 */
public abstract class BaseCommunityConfigInfo
{
	/**
	 * Written before every message that modifyConfig adds to its verbose builder, so a non-empty
	 * log always starts with a line break.
	 */
	public static final String			lineSeparator		= System.getProperty("line.separator");

	public static final String			DESC				= "desc";
	public static final String			TARGET_COMMUNITY_HOST	= "targetCommunityHost";

	/**
	 * The two values origin can take once an apply method has run; applyPreferences and
	 * applyAttributes store these exact constants.
	 */
	public static final String			ORIGIN_PREF			= "origin-pref";
	public static final String			ORIGIN_XML			= "origin-xml";

	/**
	 * Stays null until applyAttributes or applyPreferences runs; the last of them to run decides
	 * the value.
	 */
	protected String					origin;
	/**
	 * Set only through setIsManaged; neither apply method nor modifyConfig reads or writes it,
	 * though equals and hashCode include it.
	 */
	protected boolean					isManaged;
	protected String					id;
	protected String					host;
	protected String					authServerUrl;
	protected String					authType;
	/**
	 * Flag-like settings such as this one are kept as the text read from XML or preferences and
	 * are turned into booleans only inside modifyConfig.
	 */
	protected String					loginByToken;
	/**
	 * Kept as text; modifyConfig parses it with Integer.parseInt and skips it if parsing fails.
	 */
	protected String					port;
	protected String					connectionType;
	protected String					proxyHost;
	protected String					proxyPort;
	protected String					proxyResolvesLocally;
	protected String					proxyUserName;
	protected String					tokenHostUrl;
	protected String					transport;
	protected String					proxyUserIsCommunityUser;
	protected String					proxyPassIsCommunityPass;
	/**
	 * Private, unlike its siblings, and loaded from the key "useGlobalConnSettings" rather than a
	 * key matching the field name.
	 */
	private String						useGlobalConnContext;

	/**
	 * Returns the origin for this config
	 * @return origin
	 */
	public String getOrigin()
	{
		return origin;
	}

	/**
	 * Ranks where the settings came from: 1 when origin holds ORIGIN_PREF as set by
	 * applyPreferences, 2 when it holds ORIGIN_XML as set by applyAttributes, and 0 otherwise,
	 * including before either apply method has run or after a subclass stores some other string.
	 */
	public int getOriginWeight()
	{
		int originWeight = 0;

		// Compares against the constant objects themselves, which match the values the two apply
		// methods assign to origin.
		if (ORIGIN_PREF == origin)
		{
			originWeight = 1;
		}
		else if (ORIGIN_XML == origin)
		{
			originWeight = 2;
		}

		return originWeight;
	}

	/**
	 * Returns true if this config is managed.
	 * @return isManaged
	 */
	public boolean isManaged()
	{
		return isManaged;
	}

	/**
	 * Updates isManaged
	 * @param isManaged
	 */
	public void setIsManaged(boolean isManaged)
	{
		this.isManaged = isManaged;
	}

	/**
	 * Returns the id
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Updates the id
	 * @param id
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Returns the host
	 * @return the host
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Updates the host
	 * @param host
	 */
	public void setHost(String host)
	{
		this.host = host;
	}

	/**
	 * Returns authServerUrl
	 * @return authServerUrl
	 */
	public String getAuthServerUrl()
	{
		return authServerUrl;
	}

	/**
	 * Updates authServerUrl
	 * @param authServerUrl
	 */
	public void setAuthServerUrl(String authServerUrl)
	{
		this.authServerUrl = authServerUrl;
	}

	/**
	 * Returns authType
	 * @return authType
	 */
	public String getAuthType()
	{
		return authType;
	}

	/**
	 * Updates authType
	 * @param authType
	 */
	public void setAuthType(String authType)
	{
		this.authType = authType;
	}

	/**
	 * Returns the login by token
	 * @return loginByToken
	 */
	public String getLoginByToken()
	{
		return loginByToken;
	}

	/**
	 * Updates loginByToken
	 * @param loginByToken
	 */
	public void setLoginByToken(String loginByToken)
	{
		this.loginByToken = loginByToken;
	}

	/**
	 * Returns the port
	 * @return the port
	 */
	public String getPort()
	{
		return port;
	}

	/**
	 * Updates the port
	 * @param port
	 */
	public void setPort(String port)
	{
		this.port = port;
	}

	public String getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public String getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getProxyResolvesLocally()
	{
		return proxyResolvesLocally;
	}

	public void setProxyResolvesLocally(String proxyResolvesLocally)
	{
		this.proxyResolvesLocally = proxyResolvesLocally;
	}

	public String getProxyUserName()
	{
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName)
	{
		this.proxyUserName = proxyUserName;
	}

	public String getTokenHostUrl()
	{
		return tokenHostUrl;
	}

	public void setTokenHostUrl(String tokenHostUrl)
	{
		this.tokenHostUrl = tokenHostUrl;
	}

	public String getTransport()
	{
		return transport;
	}

	public void setTransport(String transport)
	{
		this.transport = transport;
	}

	public String getProxyUserIsCommunityUser()
	{
		return proxyUserIsCommunityUser;
	}

	public void setProxyUserIsCommunityUser(String proxyUserIsCommunityUser)
	{
		this.proxyUserIsCommunityUser = proxyUserIsCommunityUser;
	}

	public String getProxyPassIsCommunityPass()
	{
		return proxyPassIsCommunityPass;
	}

	public void setProxyPassIsCommunityPass(String proxyPassIsCommunityPass)
	{
		this.proxyPassIsCommunityPass = proxyPassIsCommunityPass;
	}

	/**
	 * @return the useGlobalConnContext
	 */
	public String getUseGlobalConnContext()
	{
		return useGlobalConnContext;
	}

	/**
	 * @param useGlobalConnContext the useGlobalConnContext to set
	 */
	public void setUseGlobalConnContext(String useGlobalConnContext)
	{
		this.useGlobalConnContext = useGlobalConnContext;
	}

	/**
	 * Updates data from the given Attributes object
	 * @param attributes Attributes that contain parameters from an xml config
	 */
	public void applyAttributes(Attributes attributes)
	{
		// Origin is marked before any attribute is checked, so an element with no usable
		// attributes still flags this instance as XML-sourced.
		origin = ORIGIN_XML;
		
		// Each attribute is applied only when present and not blank after trimming; otherwise the
		// field keeps any earlier value. The value is stored untrimmed, so " host1 " keeps its
		// spaces.
		String newValue = attributes.getValue("id");
		if (newValue != null && newValue.trim().length() > 0)
			setId(newValue);
	
		newValue = attributes.getValue("host");
		if (newValue != null && newValue.trim().length() > 0)
			setHost(newValue);			

		newValue = attributes.getValue("port");
		if (newValue != null && newValue.trim().length() > 0)
			setPort(newValue);			

		newValue = attributes.getValue("authServerUrl");
		if (newValue != null && newValue.trim().length() > 0)
			setAuthServerUrl(newValue);

		newValue = attributes.getValue("authType");
		if (newValue != null && newValue.trim().length() > 0)
			setAuthType(newValue);

		newValue = attributes.getValue("loginByToken");
		if (newValue != null && newValue.trim().length() > 0)
			setLoginByToken(newValue);

		newValue = attributes.getValue("transport");
		if (newValue != null && newValue.trim().length() > 0)
			setTransport(newValue);

		newValue = attributes.getValue("tokenHostUrl");
		if (newValue != null && newValue.trim().length() > 0)
			setTokenHostUrl(newValue);

		newValue = attributes.getValue("proxyUserName");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyUserName(newValue);

		newValue = attributes.getValue("proxyUserIsCommunityUser");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyUserIsCommunityUser(newValue);

		newValue = attributes.getValue("proxyResolvesLocally");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyResolvesLocally(newValue);

		newValue = attributes.getValue("proxyPort");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyPort(newValue);

		newValue = attributes.getValue("proxyPassIsCommunityPass");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyPassIsCommunityPass(newValue);

		newValue = attributes.getValue("proxyHost");
		if (newValue != null && newValue.trim().length() > 0)
			setProxyHost(newValue);

		newValue = attributes.getValue("connectionType");
		if (newValue != null && newValue.trim().length() > 0)
			setConnectionType(newValue);

		// The XML attribute is named useGlobalConnSettings while the field and setter use
		// useGlobalConnContext.
		newValue = attributes.getValue("useGlobalConnSettings");
		if (newValue != null && newValue.trim().length() > 0)
			setUseGlobalConnContext(newValue);
	}

	/**
	 * Updates data from the community definitions in eclipse preferences
	 * @param id community id used to look up preferences
	 */
	public void applyPreferences(String id)
	{
		// Marks the instance as preference-sourced before any lookups, whether or not any
		// preference exists for this id.
		origin = ORIGIN_PREF;

		// Unlike applyAttributes, the id is taken unconditionally, so a null or blank argument
		// replaces any id already held.
		setId(id);

		// Every lookup below goes through the platform preferences service under the same
		// qualifier, with the key built by the subclass from the community id and the setting
		// name.
		IPreferencesService ePrefs = Platform.getPreferencesService();
		// The default argument is null, so a missing key returns null and leaves the field
		// untouched; a blank value is skipped the same way.
		String newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "host"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setHost(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "port"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setPort(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "authServerUrl"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setAuthServerUrl(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "authType"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setAuthType(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "loginByToken"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setLoginByToken(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "transport"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setTransport(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "tokenHostUrl"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setTokenHostUrl(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyUserName"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyUserName(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyUserIsCommunityUser"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyUserIsCommunityUser(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyResolvesLocally"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyResolvesLocally(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyPort"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyPort(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyPassIsCommunityPass"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyPassIsCommunityPass(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "proxyHost"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setProxyHost(newValue);

		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "connectionType"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setConnectionType(newValue);

		// Read under the key "useGlobalConnSettings", matching the XML attribute name rather than
		// the field name.
		newValue = ePrefs.getString("com.ibm.collaboration.realtime.community", getQualifiedPrefName(id, "useGlobalConnSettings"), null, null);
		if (newValue != null && newValue.trim().length() > 0)
			setUseGlobalConnContext(newValue);
	}

	/**
	 * Returns the fully qualified preference name for this community config
	 * @param communityId community id
	 * @param prefId preference id
	 * @return fully qualified preference name
	 */
	abstract protected String getQualifiedPrefName(String communityId, String prefId);

	/**
	 * Modifies the given config with the given parameters.
	 * @return a list of params that were changed
	 *  */
	protected List<String> modifyConfig(CommunityConfig configToModify, StringBuilder verboseStringBuilder)
	{
		// Names are added in the order the settings are checked below, so the list order is fixed
		// whatever the input.
		List<String> listOfChangedItems = new ArrayList<String>();

		// A null field means the setting was never supplied, so it is skipped and never clears a
		// value on the target. A null value on the target differs from any non-null value here and
		// is overwritten.
		if (authServerUrl != null && !authServerUrl.equals(configToModify.getAuthServerUrl()))
		{
			if (verboseStringBuilder != null)
			{
				// Messages are built only when a builder is passed; with null the config is still
				// changed and the list is still filled.
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating authServerUrl from [{0}] to [{1}]", configToModify.getAuthServerUrl(), authServerUrl));
			}
						
			configToModify.setAuthServerUrl(authServerUrl);
			
			listOfChangedItems.add("authServerUrl");
		}

		if (authType != null && !authType.equals(configToModify.getAuthType()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating authType from [{0}] to [{1}]", configToModify.getAuthType(), authType));
			}
						
			configToModify.setAuthType(authType);
			
			listOfChangedItems.add("authType");
		}

		// Connection settings are read from and written to whatever getConnectionContext()
		// returns, fetched again for each read and each write.
		if (connectionType != null && !connectionType.equals(configToModify.getConnectionContext().getConnectionType()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating connectionType from [{0}] to [{1}]", configToModify.getConnectionContext().getConnectionType(), connectionType));
			}
						
			configToModify.getConnectionContext().setConnectionType(connectionType);
			
			listOfChangedItems.add("connectionType");
		}

		if (host != null && !host.equals(configToModify.getHost()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating host from [{0}] to [{1}]", configToModify.getHost(), host));
			}
						
			configToModify.setHost(host);
			
			listOfChangedItems.add("host");
		}

		// Flag strings become booleans through Boolean.valueOf: "true" in any letter case gives
		// true and every other text gives false. For example "yes" would set the target to false
		// if it is currently true.
		if (loginByToken != null)
		{
			boolean loginByTokenBoolValue = Boolean.valueOf(loginByToken);
			if ( loginByTokenBoolValue != configToModify.loginByToken())
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Updating loginByToken from [{0}] to [{1}]", configToModify.loginByToken(), loginByTokenBoolValue));
				}
							
				configToModify.setLoginByToken(loginByTokenBoolValue);
				
				listOfChangedItems.add("loginByToken");
			}
		}

		if (port != null)
		{
			try
			{
				// For example, port "1533" against a target port of 80 parses to 1533, differs,
				// updates the target and records "port". A text such as "abc" throws and falls to
				// the catch block instead.
				int portInt = Integer.parseInt(port);
				if (portInt != configToModify.getPort())
				{
					if (verboseStringBuilder != null)
					{
						verboseStringBuilder.append(lineSeparator);
						verboseStringBuilder.append(NLS.bind("Updating port from [{0}] to [{1}]", configToModify.getPort(), portInt));
					}
								
					configToModify.setPort(portInt);
					listOfChangedItems.add("port");
				}
			}
			catch (NumberFormatException nfe)
			{
				// An unparsable port changes nothing on the target and is not listed as changed;
				// at most a note is added to the verbose log.
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Ignoring invalid port [{0}]", port));
				}
			}
		}

		if (proxyHost != null && !proxyHost.equals(configToModify.getConnectionContext().getProxyHost()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating proxyHost from [{0}] to [{1}]", configToModify.getConnectionContext().getProxyHost(), proxyHost));
			}
						
			configToModify.getConnectionContext().setProxyHost(proxyHost);
			
			listOfChangedItems.add("proxyHost");
		}

		// Same pattern as loginByToken, but the value lives on the connection context.
		if (proxyPassIsCommunityPass != null)
		{
			boolean proxyPassIsCommunityPassBoolValue = Boolean.valueOf(proxyPassIsCommunityPass);
			if (proxyPassIsCommunityPassBoolValue != configToModify.getConnectionContext().getProxyPassIsCommunityPassword())
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Updating proxyPassIsCommunityPass from [{0}] to [{1}]", configToModify.getConnectionContext().getProxyPassIsCommunityPassword(), proxyPassIsCommunityPassBoolValue));
				}
							
				configToModify.getConnectionContext().setProxyPassIsCommunityPassword(proxyPassIsCommunityPassBoolValue);
				
				listOfChangedItems.add("proxyPassIsCommunityPass");
			}
		}

		if (proxyUserIsCommunityUser != null)
		{
			boolean proxyUserIsCommunityUserBoolValue = Boolean.valueOf(proxyUserIsCommunityUser);
			if (proxyUserIsCommunityUserBoolValue != configToModify.getConnectionContext().getProxyUserIsCommunityUser())
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Updating proxyUserIsCommunityUser from [{0}] to [{1}]", configToModify.getConnectionContext().getProxyUserIsCommunityUser(), proxyUserIsCommunityUserBoolValue));
				}
							
				configToModify.getConnectionContext().setProxyUserIsCommunityUser(proxyUserIsCommunityUserBoolValue);
				
				listOfChangedItems.add("proxyUserIsCommunityUser");
			}
		}

		if (proxyPort != null)
		{
			try
			{
				// Parsed the same way as port; a failure only adds an "Ignoring invalid proxyPort"
				// note to the log.
				int proxyPortInt = Integer.parseInt(proxyPort);
				if (proxyPortInt != configToModify.getConnectionContext().getProxyPort())
				{
					if (verboseStringBuilder != null)
					{
						verboseStringBuilder.append(lineSeparator);
						verboseStringBuilder.append(NLS.bind("Updating proxyPort from [{0}] to [{1}]", configToModify.getConnectionContext().getProxyPort(), proxyPortInt));
					}
								
					configToModify.getConnectionContext().setProxyPort(proxyPortInt);
					listOfChangedItems.add("proxyPort");
				}
			}
			catch (NumberFormatException nfe)
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Ignoring invalid proxyPort [{0}]", proxyPort));
				}
			}
		}

		if (proxyResolvesLocally != null)
		{
			boolean proxyResolvesLocallyBoolValue = Boolean.valueOf(proxyResolvesLocally);
			// Compared with the connection context's current boolean, so a flag already at the
			// parsed value is neither logged nor listed.
			if (proxyResolvesLocallyBoolValue != configToModify.getConnectionContext().proxyResolvesLocally())
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Updating proxyResolvesLocally from [{0}] to [{1}]", configToModify.getConnectionContext().proxyResolvesLocally(), proxyResolvesLocallyBoolValue));
				}
							
				configToModify.getConnectionContext().setProxyResolvesLocally(proxyResolvesLocallyBoolValue);
				
				listOfChangedItems.add("proxyResolvesLocally");
			}
		}

		// Plain string settings from here on use exact, case-sensitive equals, so "Host" and
		// "host" count as different and trigger an update.
		if (proxyUserName != null && !proxyUserName.equals(configToModify.getConnectionContext().getProxyUserName()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating proxyUserName from [{0}] to [{1}]", configToModify.getConnectionContext().getProxyUserName(), proxyUserName));
			}
						
			configToModify.getConnectionContext().setProxyUserName(proxyUserName);
			
			listOfChangedItems.add("proxyUserName");
		}

		if (tokenHostUrl != null && !tokenHostUrl.equals(configToModify.getConnectionContext().getTokenHostUrl()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating tokenHostUrl from [{0}] to [{1}]", configToModify.getConnectionContext().getTokenHostUrl(), tokenHostUrl));
			}
						
			configToModify.getConnectionContext().setTokenHostUrl(tokenHostUrl);
			
			listOfChangedItems.add("tokenHostUrl");
		}

		if (transport != null && !transport.equals(configToModify.getConnectionContext().getTransport()))
		{
			if (verboseStringBuilder != null)
			{
				verboseStringBuilder.append(lineSeparator);
				verboseStringBuilder.append(NLS.bind("Updating transport from [{0}] to [{1}]", configToModify.getConnectionContext().getTransport(), transport));
			}
						
			configToModify.getConnectionContext().setTransport(transport);
			listOfChangedItems.add("transport");
		}
		
		// Compared with the flag on the top-level config rather than on its connection context.
		if (useGlobalConnContext != null)
		{
			boolean useGlobalVal = Boolean.valueOf(useGlobalConnContext);
			if (useGlobalVal != configToModify.useGlobalConnContext())
			{
				if (verboseStringBuilder != null)
				{
					verboseStringBuilder.append(lineSeparator);
					verboseStringBuilder.append(NLS.bind("Updating useGlobalConnContext from [{0}] to [{1}]", configToModify.useGlobalConnContext(), useGlobalVal));
				}
							
				configToModify.setUseGlobalConnContext(useGlobalVal);
				// Reported under the XML and preference key name, not under the field name used in
				// the log message above.
				listOfChangedItems.add("useGlobalConnSettings");
			}			
		}
		
		// Empty when every field is null or already matches the target; id, origin and isManaged
		// are never applied by this method.
		return listOfChangedItems;
	}

	/**
	 * Folds in exactly the fields that equals compares, so equal instances always hash alike; each
	 * null field contributes 0.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authServerUrl == null) ? 0 : authServerUrl.hashCode());
		result = prime * result + ((authType == null) ? 0 : authType.hashCode());
		result = prime * result + ((connectionType == null) ? 0 : connectionType.hashCode());
		result = prime * result + ((host == null) ? 0 : host.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isManaged ? 1231 : 1237);
		result = prime * result + ((loginByToken == null) ? 0 : loginByToken.hashCode());
		result = prime * result + ((origin == null) ? 0 : origin.hashCode());
		result = prime * result + ((port == null) ? 0 : port.hashCode());
		result = prime * result + ((proxyHost == null) ? 0 : proxyHost.hashCode());
		result = prime * result + ((proxyPassIsCommunityPass == null) ? 0 : proxyPassIsCommunityPass.hashCode());
		result = prime * result + ((proxyPort == null) ? 0 : proxyPort.hashCode());
		result = prime * result + ((proxyResolvesLocally == null) ? 0 : proxyResolvesLocally.hashCode());
		result = prime * result + ((proxyUserIsCommunityUser == null) ? 0 : proxyUserIsCommunityUser.hashCode());
		result = prime * result + ((proxyUserName == null) ? 0 : proxyUserName.hashCode());
		result = prime * result + ((tokenHostUrl == null) ? 0 : tokenHostUrl.hashCode());
		result = prime * result + ((transport == null) ? 0 : transport.hashCode());
		result = prime * result + ((useGlobalConnContext == null) ? 0 : useGlobalConnContext.hashCode());
		return result;
	}

	/**
	 * Compares the raw stored strings, so "true" and "TRUE" make two instances unequal even though
	 * modifyConfig would treat them as the same flag.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so instances of two different subclasses never
		// compare equal, even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		BaseCommunityConfigInfo other = (BaseCommunityConfigInfo) obj;
		if (authServerUrl == null)
		{
			if (other.authServerUrl != null)
				return false;
		}
		else if (!authServerUrl.equals(other.authServerUrl))
			return false;
		if (authType == null)
		{
			if (other.authType != null)
				return false;
		}
		else if (!authType.equals(other.authType))
			return false;
		if (connectionType == null)
		{
			if (other.connectionType != null)
				return false;
		}
		else if (!connectionType.equals(other.connectionType))
			return false;
		if (host == null)
		{
			if (other.host != null)
				return false;
		}
		else if (!host.equals(other.host))
			return false;
		if (id == null)
		{
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		// isManaged is compared even though only setIsManaged changes it.
		if (isManaged != other.isManaged)
			return false;
		if (loginByToken == null)
		{
			if (other.loginByToken != null)
				return false;
		}
		else if (!loginByToken.equals(other.loginByToken))
			return false;
		// Origin takes part, so identical settings loaded once from XML and once from preferences
		// are not equal.
		if (origin == null)
		{
			if (other.origin != null)
				return false;
		}
		else if (!origin.equals(other.origin))
			return false;
		if (port == null)
		{
			if (other.port != null)
				return false;
		}
		else if (!port.equals(other.port))
			return false;
		if (proxyHost == null)
		{
			if (other.proxyHost != null)
				return false;
		}
		else if (!proxyHost.equals(other.proxyHost))
			return false;
		if (proxyPassIsCommunityPass == null)
		{
			if (other.proxyPassIsCommunityPass != null)
				return false;
		}
		else if (!proxyPassIsCommunityPass.equals(other.proxyPassIsCommunityPass))
			return false;
		if (proxyPort == null)
		{
			if (other.proxyPort != null)
				return false;
		}
		else if (!proxyPort.equals(other.proxyPort))
			return false;
		if (proxyResolvesLocally == null)
		{
			if (other.proxyResolvesLocally != null)
				return false;
		}
		else if (!proxyResolvesLocally.equals(other.proxyResolvesLocally))
			return false;
		if (proxyUserIsCommunityUser == null)
		{
			if (other.proxyUserIsCommunityUser != null)
				return false;
		}
		else if (!proxyUserIsCommunityUser.equals(other.proxyUserIsCommunityUser))
			return false;
		if (proxyUserName == null)
		{
			if (other.proxyUserName != null)
				return false;
		}
		else if (!proxyUserName.equals(other.proxyUserName))
			return false;
		if (tokenHostUrl == null)
		{
			if (other.tokenHostUrl != null)
				return false;
		}
		else if (!tokenHostUrl.equals(other.tokenHostUrl))
			return false;
		if (transport == null)
		{
			if (other.transport != null)
				return false;
		}
		else if (!transport.equals(other.transport))
			return false;
		if (useGlobalConnContext == null)
		{
			if (other.useGlobalConnContext != null)
				return false;
		}
		else if (!useGlobalConnContext.equals(other.useGlobalConnContext))
			return false;
		// Reached only when all seventeen compared fields match, with two nulls counting as a
		// match.
		return true;
	}
}
