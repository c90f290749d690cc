// Stand-in for the corporate directory and groups API (people and groups over LDAP): the members the
// client calls, doing their searches on the two directory contexts it is given.
package com.ibm.swat.password;

import java.util.HashMap;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

/**
 * People are read from the people context, groups from the groups context. A group entry has its
 * name in cn, its people in uniquemember (their entry names) and its subgroups in uniquegroup.
 */
public class cwa2 {

	private static String ldapContextFactory;

	/** The attribute that identifies a person. */
	public String userAuthIDAttrib = "mail"; //$NON-NLS-1$

	private DirContext bluepagesCtx;
	private DirContext bluegroupsCtx;

	public cwa2(DirContext bluepagesCtx, DirContext bluegroupsCtx) {
		this.bluepagesCtx = bluepagesCtx;
		this.bluegroupsCtx = bluegroupsCtx;
	}

	public static void setLdapContextFactory(String factory) {
		ldapContextFactory = factory;
	}

	public void setBluepagesCtx(DirContext ctx) {
		bluepagesCtx = ctx;
	}

	public void setBluegroupsCtx(DirContext ctx) {
		bluegroupsCtx = ctx;
	}

	/** SUCCESS when both contexts are there. */
	public ReturnCode init() {
		return bluepagesCtx != null && bluegroupsCtx != null ? cwaapi.SUCCESS : cwaapi.FAILURE;
	}

	/** One map (attribute to first value) per group that matches the filter. */
	public Vector mapAllGroupsByFilter(String filter, String[] attributes) throws NamingException {
		Vector result = new Vector();
		NamingEnumeration e = search(bluegroupsCtx, filter, attributes);
		while (e.hasMore()) {
			HashMap map = new HashMap();
			Attributes attrs = ((SearchResult) e.next()).getAttributes();
			for (int i = 0; i < attributes.length; i++) {
				Attribute a = attrs.get(attributes[i]);
				if (a != null) {
					map.put(attributes[i], String.valueOf(a.get()));
				}
			}
			result.add(map);
		}
		return result;
	}

	/** The full name of the first person that matches the filter, or null. */
	public String getDNByFilter(String filter) throws NamingException {
		NamingEnumeration e = search(bluepagesCtx, filter, new String[0]);
		return e.hasMore() ? ((SearchResult) e.next()).getNameInNamespace() : null;
	}

	public String getEmailFromDN(String dn) throws NamingException {
		if (dn == null) {
			return null;
		}
		Attribute a = bluepagesCtx.getAttributes(relative(bluepagesCtx, dn), new String[] { userAuthIDAttrib }).get(userAuthIDAttrib);
		return a == null ? null : String.valueOf(a.get());
	}

	/** SUCCESS when the person with this address is a member of the group. */
	public ReturnCode inAGroup(String email, String group) throws NamingException {
		if (email == null) {
			return cwaapi.NOT_FOUND;
		}
		String dn = getDNByFilter("(" + userAuthIDAttrib + "=" + escape(email) + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Attribute members = groupAttribute(group, "uniquemember"); //$NON-NLS-1$
		return dn != null && members != null && contains(members, dn) ? cwaapi.SUCCESS : cwaapi.NOT_FOUND;
	}

	public int getGroupMemberCount(String group) throws NamingException {
		Attribute members = groupAttribute(group, "uniquemember"); //$NON-NLS-1$
		return members == null ? 0 : members.size();
	}

	/** Adds one array per member: its entry name, then the values of the attributes asked for. */
	public ReturnCode listMembers(String group, int depth, Vector names, String[] attributes) throws NamingException {
		Attribute members = groupAttribute(group, "uniquemember"); //$NON-NLS-1$
		if (members == null) {
			return cwaapi.NOT_FOUND;
		}
		for (int i = 0; i < members.size(); i++) {
			String dn = String.valueOf(members.get(i));
			Attributes attrs = bluepagesCtx.getAttributes(relative(bluepagesCtx, dn), attributes);
			String[] entry = new String[attributes.length + 1];
			entry[0] = dn;
			for (int j = 0; j < attributes.length; j++) {
				Attribute a = attrs.get(attributes[j]);
				entry[j + 1] = a == null ? null : String.valueOf(a.get());
			}
			names.add(entry);
		}
		return cwaapi.SUCCESS;
	}

	/** Adds the names of the group's subgroups. */
	public ReturnCode listGroups(String group, int depth, Vector groups) throws NamingException {
		if (groupAttribute(group, "cn") == null) { //$NON-NLS-1$
			return cwaapi.NOT_FOUND;
		}
		Attribute subgroups = groupAttribute(group, "uniquegroup"); //$NON-NLS-1$
		for (int i = 0; subgroups != null && i < subgroups.size(); i++) {
			LdapName name = new LdapName(String.valueOf(subgroups.get(i)));
			groups.add(String.valueOf(name.getRdn(name.size() - 1).getValue()));
		}
		return cwaapi.SUCCESS;
	}

	private Attribute groupAttribute(String group, String attribute) throws NamingException {
		NamingEnumeration e = search(bluegroupsCtx, "(cn=" + escape(group) + ")", new String[] { attribute }); //$NON-NLS-1$ //$NON-NLS-2$
		return e.hasMore() ? ((SearchResult) e.next()).getAttributes().get(attribute) : null;
	}

	private static boolean contains(Attribute values, String dn) throws NamingException {
		LdapName wanted = new LdapName(dn);
		for (int i = 0; i < values.size(); i++) {
			if (wanted.equals(new LdapName(String.valueOf(values.get(i))))) {
				return true;
			}
		}
		return false;
	}

	private static NamingEnumeration search(DirContext ctx, String filter, String[] attributes) throws NamingException {
		SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 0, 0, attributes, false, false);
		return ctx.search("", filter, controls); //$NON-NLS-1$
	}

	/** The entry name below the context's own base. */
	private static String relative(DirContext ctx, String dn) throws NamingException {
		LdapName name = new LdapName(dn);
		LdapName base = new LdapName(ctx.getNameInNamespace());
		return name.startsWith(base) ? name.getSuffix(base.size()).toString() : dn;
	}

	private static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\5c"); break; //$NON-NLS-1$
				case '*': sb.append("\\2a"); break; //$NON-NLS-1$
				case '(': sb.append("\\28"); break; //$NON-NLS-1$
				case ')': sb.append("\\29"); break; //$NON-NLS-1$
				case '\0': sb.append("\\00"); break; //$NON-NLS-1$
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
