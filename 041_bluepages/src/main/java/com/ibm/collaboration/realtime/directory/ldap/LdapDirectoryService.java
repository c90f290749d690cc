package com.ibm.collaboration.realtime.directory.ldap;

import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.UserInfoLookupEvent;
import com.ibm.collaboration.realtime.contacts.search.UserLookupListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A directory service over one LDAP server. Subclasses make the lookups; this class answers
 * user information queries.
 */
public abstract class LdapDirectoryService implements DirectoryService {

	private static final Logger logger = Logger.getLogger(LdapDirectoryService.class.getPackage().getName());

	private LdapConnection connection;
	private final List userInfoListeners = new CopyOnWriteArrayList();

	protected void initConnection(LdapConnection connection) {
		this.connection = connection;
	}

	protected LdapConnection getLdapConnection() {
		return connection;
	}

	public void addUserInfoLookupListener(UserLookupListener listener) {
		userInfoListeners.add(listener);
	}

	public void removeUserInfoLookupListener(UserLookupListener listener) {
		userInfoListeners.remove(listener);
	}

	/**
	 * Reads the person with this mail address and tells the listeners: type 0 with the person's
	 * information, type 1 when nobody has the address.
	 */
	public void queryUserAttributes(String email, String[] attributes) {
		LdapLookup lookup = new LdapLookup(connection);
		lookup.setMaxResults(1);
		ContactInfo[] found = lookup.searchContact("(" + connection.getMapping().MAIL_ADDRESS + "=" //$NON-NLS-1$ //$NON-NLS-2$
				+ LdapLookup.escape(email) + ")", getLdapAttributes(attributes)); //$NON-NLS-1$
		UserInfoLookupEvent event = found == null || found.length == 0
				? new UserInfoLookupEvent(this, 1, email)
				: new UserInfoLookupEvent(this, 0, email, found[0]);
		for (Iterator i = userInfoListeners.iterator(); i.hasNext();) {
			UserLookupListener listener = (UserLookupListener) i.next();
			try {
				listener.handleUserInfoLookupEvent(event);
			} catch (Throwable t) {
				logger.log(Level.INFO, t.getMessage(), t);
			}
		}
	}

	/** The LDAP attributes that hold the directory information asked for. */
	protected String[] getLdapAttributes(String[] realtimeAttribs) {
		String[] result = new String[realtimeAttribs.length];
		for (int i = 0; i < realtimeAttribs.length; i++) {
			String attribute = connection.getMapping().getLdapAttribute(realtimeAttribs[i]);
			result[i] = attribute != null ? attribute : realtimeAttribs[i];
		}
		return result;
	}
}
