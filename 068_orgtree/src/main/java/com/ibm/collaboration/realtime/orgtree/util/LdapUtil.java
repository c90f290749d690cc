package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.OrgTreeProps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Directory access of the org tree: the connection from the settings, search controls and
 * search logging.
 */
public class LdapUtil {

	private static final Logger logger = Logger.getLogger(LdapUtil.class.getName());

	public static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

	/** JNDI settings passed on as they are set. */
	private static final String[] ENV_KEYS = { Context.INITIAL_CONTEXT_FACTORY, Context.PROVIDER_URL,
			Context.SECURITY_AUTHENTICATION, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS,
			Context.SECURITY_PROTOCOL, Context.REFERRAL, "com.sun.jndi.ldap.connect.timeout", //$NON-NLS-1$
			"com.sun.jndi.ldap.read.timeout" }; //$NON-NLS-1$

	private LdapUtil() {
	}

	/**
	 * Connects to the directory of the settings: the JNDI keys, or "host" (with an optional port)
	 * for the address.
	 */
	public static DirContext getInitialDirContext() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
		String host = OrgTreeProps.getProperty(OrgTreeProps.PROP_HOST);
		if (null != host && host.trim().length() > 0)
			env.put(Context.PROVIDER_URL, "ldap://" + host.trim()); //$NON-NLS-1$
		for (String key : ENV_KEYS) {
			String value = OrgTreeProps.getProperty(key);
			if (null != value)
				env.put(key, value);
		}
		return new InitialDirContext(env);
	}

	/** The name of a search scope of SearchControls. */
	public static String getSearchScope(int scope) {
		switch (scope) {
		case SearchControls.OBJECT_SCOPE:
			return "object"; //$NON-NLS-1$
		case SearchControls.ONELEVEL_SCOPE:
			return "onelevel"; //$NON-NLS-1$
		default:
			return "subtree"; //$NON-NLS-1$
		}
	}

	/** Search controls of the scope with the limits and flags of the settings. */
	public static SearchControls getSearchControls(int scope, String[] returningAttributes) {
		SearchControls sc = new SearchControls();
		sc.setSearchScope(scope);
		sc.setReturningAttributes(returningAttributes);
		sc.setTimeLimit(OrgTreeProps.getPropertyAsInt(OrgTreeProps.PROP_LDAP_SEARCH_TIME_LIMIT, 0));
		sc.setCountLimit(OrgTreeProps.getPropertyAsLong(OrgTreeProps.PROP_LDAP_SEARCH_COUNT_LIMIT, 0));
		sc.setDerefLinkFlag(OrgTreeProps.getPropertyAsBoolean(OrgTreeProps.PROP_LDAP_SEARCH_DEREF_LINK_FLAG, false));
		sc.setReturningObjFlag(OrgTreeProps.getPropertyAsBoolean(OrgTreeProps.PROP_LDAP_SEARCH_RET_OBJ_FLAG, false));
		return sc;
	}

	/** The only result of a search; null when there is none or more than one. */
	public static SearchResult getUniqueResult(NamingEnumeration<SearchResult> results) throws NamingException {
		SearchResult result = null;
		try {
			if (results.hasMore()) {
				result = results.next();
				if (results.hasMore())
					result = null;
			}
		} finally {
			results.close();
		}
		return result;
	}

	public static boolean isSearchLoggingEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public static void logSearch(DirContext ctx, String name, String filter, String[] filterArgs,
			SearchControls sc) {
		logger.fine(MessageFormat.format("LDAP search base [{0}] filter [{1}] args {2} scope [{3}] attributes {4}", //$NON-NLS-1$
				name, filter, null != filterArgs ? Arrays.asList(filterArgs) : "[]", //$NON-NLS-1$
				getSearchScope(sc.getSearchScope()),
				null != sc.getReturningAttributes() ? Arrays.asList(sc.getReturningAttributes()) : "[*]")); //$NON-NLS-1$
	}
}
