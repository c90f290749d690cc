package com.ibm.collaboration.realtime.directory.ldap;

import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Searches people in an LDAP directory. A target that starts with "(" is used as the search
 * filter; any other target is turned into one by getSearchUserFilter.
 */
public class LdapLookup implements Lookup {

	private static final Logger logger = Logger.getLogger(LdapLookup.class.getPackage().getName());

	/** The attribute that names a work location entry. */
	private static final String WORK_LOCATION = "workloc"; //$NON-NLS-1$

	protected boolean isGroupSearch = false;
	private final LdapConnection connection;
	private int maxResults = 0;
	private final List listeners = new CopyOnWriteArrayList();

	public LdapLookup(LdapConnection connection) {
		this.connection = connection;
	}

	public LdapLookup(LdapConnection connection, boolean isGroupSearch) {
		this(connection);
		this.isGroupSearch = isGroupSearch;
	}

	public LdapConnection getConnection() {
		return connection;
	}

	public void lookup(String name) {
		LdapContactInfo[] found = searchContact(name, connection.getMapping().getDefaultAttributes());
		if (found == null || found.length == 0) {
			notifyListeners(new LookupEvent(this, 2, new String[] { name }));
		} else {
			notifyListeners(new LookupEvent(this, 1, name, found, null));
		}
	}

	public void lookup(String[] names) {
		for (int i = 0; i < names.length; i++) {
			lookup(names[i]);
		}
	}

	/** 0 means no limit. */
	public void setMaxResults(int n) {
		maxResults = n;
	}

	public void addLookupListener(LookupListener l) {
		listeners.add(l);
	}

	public void removeLookupListener(LookupListener l) {
		listeners.remove(l);
	}

	public int getError() {
		return 0;
	}

	protected void notifyListeners(LookupEvent event) {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
			LookupListener listener = (LookupListener) i.next();
			try {
				listener.handleLookupEvent(event);
			} catch (Throwable t) {
				logger.log(Level.INFO, t.getMessage(), t);
			}
		}
	}

	/** Matches the start of the name or of the mail address. */
	public String getSearchUserFilter(String q) {
		String value = escape(q);
		return "(|(" + connection.getMapping().NAME + "=" + value + "*)(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ connection.getMapping().MAIL_ADDRESS + "=" + value + "*))"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The people that match, with the attributes asked for; null if the directory can't be searched. */
	public LdapContactInfo[] searchContact(String target, String[] attributes) {
		String filter = target.startsWith("(") ? target : getSearchUserFilter(target); //$NON-NLS-1$
		List found = new ArrayList();
		NamingEnumeration e = null;
		try {
			e = search(filter, attributes, maxResults);
			while (e.hasMore()) {
				Attributes attrs = ((SearchResult) e.next()).getAttributes();
				Hashtable hashtable = new Hashtable();
				LdapContactInfo info = new LdapContactInfo(hashtable);
				for (NamingEnumeration a = attrs.getAll(); a.hasMore();) {
					processAttribute(info, (Attribute) a.next(), hashtable);
				}
				found.add(info);
			}
			return (LdapContactInfo[]) found.toArray(new LdapContactInfo[found.size()]);
		} catch (SizeLimitExceededException ex) {
			return (LdapContactInfo[]) found.toArray(new LdapContactInfo[found.size()]);
		} catch (NamingException ex) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, ex.getMessage(), ex);
			}
			return null;
		} finally {
			close(e);
		}
	}

	/**
	 * Stores the attribute's first value under its LDAP name and its directory key; the mail
	 * address becomes the id, the name attribute the name.
	 */
	protected void processAttribute(LdapContactInfo ldapContactInfo, Attribute attribute, Hashtable hashtable) throws NamingException {
		Object value = attribute.get();
		if (value == null) {
			return;
		}
		String text = value instanceof byte[] ? new String((byte[]) value) : value.toString();
		LdapMapping mapping = connection.getMapping();
		hashtable.put(attribute.getID(), text);
		hashtable.put(mapping.getDirInfoConstant(attribute.getID()), text);
		if (attribute.getID().equalsIgnoreCase(mapping.MAIL_ADDRESS)) {
			ldapContactInfo.setId(text);
		} else if (attribute.getID().equalsIgnoreCase(mapping.NAME)) {
			ldapContactInfo.setName(text);
			ldapContactInfo.setDisplayName(text);
		}
	}

	/**
	 * The attributes of the work location entry with this name; null when there is none. With
	 * allValues a many-valued attribute gives all its values, joined by new lines.
	 */
	public Hashtable doDetailedLookup(String location, boolean allValues) throws NamingException {
		NamingEnumeration e = search("(" + WORK_LOCATION + "=" + escape(location) + ")", null, 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NamingEnumeration a = null;
		try {
			if (!e.hasMore()) {
				return null;
			}
			Hashtable details = new Hashtable();
			for (a = ((SearchResult) e.next()).getAttributes().getAll(); a.hasMore();) {
				Attribute attribute = (Attribute) a.next();
				StringBuffer text = new StringBuffer(String.valueOf(attribute.get()));
				for (int i = 1; allValues && i < attribute.size(); i++) {
					text.append('\n').append(attribute.get(i));
				}
				details.put(attribute.getID(), text.toString());
			}
			return details;
		} finally {
			close(a);
			close(e);
		}
	}

	/** Adds "(attribute=value*)" to the filter; nothing for an empty value. */
	protected void appendFilterCondition(StringBuffer filter, String attribute, String value) {
		if (value != null && value.length() > 0) {
			filter.append('(').append(attribute).append('=').append(escape(value)).append("*)"); //$NON-NLS-1$
		}
	}

	private NamingEnumeration search(String filter, String[] attributes, int limit) throws NamingException {
		DirContext ctx = ConnectionManager.getLdapContext(connection.getServerName());
		if (ctx == null) {
			throw new NamingException(connection.getServerName());
		}
		SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, limit, 0, attributes, false, false);
		return ctx.search("", filter, controls); //$NON-NLS-1$
	}

	private static void close(NamingEnumeration e) {
		if (e != null) {
			try {
				e.close();
			} catch (NamingException ex) {
				logger.log(Level.FINE, ex.getMessage(), ex);
			}
		}
	}

	/** Escapes the filter's special characters, so that the value matches literally. */
	protected static String escape(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '\\': sb.append("\\5c"); break; //$NON-NLS-1$
				case '*': sb.append("\\2a"); break; //$NON-NLS-1$
				case '(': sb.append("\\28"); break; //$NON-NLS-1$
				case ')': sb.append("\\29"); break; //$NON-NLS-1$
				case '\0': sb.append("\\00"); break; //$NON-NLS-1$
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
}
