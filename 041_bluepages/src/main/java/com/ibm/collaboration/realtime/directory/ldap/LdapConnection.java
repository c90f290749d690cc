package com.ibm.collaboration.realtime.directory.ldap;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * The settings of one LDAP server (JNDI environment from a properties file: factory, provider
 * URL with the search base, credentials) and its attribute mapping.
 */
public class LdapConnection {

	private final Properties properties;
	private final LdapMapping mapping = new LdapMapping();
	private volatile boolean searching = false;

	public LdapConnection(Properties properties) {
		this.properties = properties;
	}

	/** The server's URL; connections are managed under this name. */
	public String getServerName() {
		return properties.getProperty(Context.PROVIDER_URL);
	}

	public LdapMapping getMapping() {
		return mapping;
	}

	public Properties getProperties() {
		return properties;
	}

	/** While searching, the cleanup job leaves the server's context open. */
	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	public boolean isSearching() {
		return searching;
	}

	/** Opens a new context on the server. */
	public DirContext createContext() throws NamingException {
		return new InitialDirContext(new Hashtable(properties));
	}
}
