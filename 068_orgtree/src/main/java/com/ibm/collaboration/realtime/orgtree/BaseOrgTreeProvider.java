/*
 * Shared base for org tree providers: init obtains the OrgNodeProvider, validate checks the common
 * required properties, and getLdapSearchReturningAttributesList builds the attribute list that
 * subclasses extend. That list is turned into an array once and cached in ldapReturnAttribs, and
 * SearchControls are cached per scope with those attributes, so the property set must be final
 * before the first search. validate only includes the node provider's own messages if init has
 * already run. The two search overloads optionally log the query and then pass it to the
 * DirContext.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public abstract class BaseOrgTreeProvider implements OrgTreeProvider, Initializable, Validatable {

	protected ArrayList<OrgNode> EMPTY_ORG_NODES = new ArrayList<OrgNode>();
	protected OrgNodeProvider orgNodeProvider;

	/**
	 * The list of return attributes needed by this bean
	 */
	protected String[] ldapReturnAttribs;

	public void init() throws OrgTreeException {
		orgNodeProvider = OrgTreeProviderFactory.getOrgNodeProvider();
	}

	/**
	 * Each missing or blank required property yields one message; rootDn needs at least one
	 * configured value.
	 */
	public List<String> validate() {

		ArrayList<String> errors = new ArrayList<String>();

		String p = OrgTreeProps.getProperty("personDisplayNameAttrib");
		if (null == p || p.trim().length() == 0) {
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "personDisplayNameAttrib"));
		}

		p = OrgTreeProps.getProperty("personObjectClasses");
		if (null == p || p.trim().length() == 0) {
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "personObjectClasses"));
		}

		p = OrgTreeProps.getProperty("groupObjectClasses");
		if (null == p || p.trim().length() == 0) {
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "groupObjectClasses"));
		}

		p = OrgTreeProps.getProperty("orgTreeProvider");
		if (null == p || p.trim().length() == 0) {
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "orgTreeProvider"));
		}

		List<String> vals = OrgTreeProps.getRootDns();
		if (vals.size() == 0) {
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "rootDn"));
		}

		// If init has not run, orgNodeProvider is null, instanceof is false and the node
		// provider's checks are skipped.
		if (orgNodeProvider instanceof Validatable) {
			Validatable v = (Validatable) orgNodeProvider;
			vals = v.validate();
			if (null != vals && vals.size() > 0) {
				errors.addAll(vals);
			}
		}

		return errors;
	}

	/**
	 * 
	 * @return the ArrayList of attributes to use as return attributes for LDAP
	 *         searches
	 */
	protected List<String> getLdapSearchReturningAttributesList() {

		// Order is the configured list, then objectClass, the contact-id attribute and the
		// display-name attributes; only objectClass and the contact-id attribute are checked for
		// duplicates.
		ArrayList<String> lraal = new ArrayList<String>();

		ArrayList<String> cfgLraal = OrgTreeProps.getLdapSearchReturningAttributesList();
		if (null != cfgLraal && cfgLraal.size() > 0) {
			lraal.addAll(cfgLraal);
		}

		if (!lraal.contains("objectClass")) {
			lraal.add("objectClass");
		}

		if (!OrgTreeProps.useDnForContactId()) {
			String contactIdAttrib = OrgTreeProps.getProperty("contactIdAttrib");
			if (!lraal.contains(contactIdAttrib)) {
				lraal.add(contactIdAttrib);
			}
		}

		String a = OrgTreeProps.getProperty("personDisplayNameAttrib");
		if (null != a && a.trim().length() > 0) {
			lraal.add(a);
		}
		a = OrgTreeProps.getProperty("groupDisplayNameAttrib");
		if (null != a && a.trim().length() > 0) {
			lraal.add(a);
		}

		return lraal;
	}

	protected DirContext getInitialDirContext() throws NamingException {
		return LdapUtil.getInitialDirContext();
	}

	/**
	 * Keyed by the scope name from LdapUtil.getSearchScope and created on first use.
	 */
	private Hashtable<String, SearchControls> searchControlsByScope;

	private Hashtable<String, SearchControls> getSearchControlsByScope() {
		if (null == searchControlsByScope) {
			searchControlsByScope = new Hashtable<String, SearchControls>();
		}
		return searchControlsByScope;
	}

	/**
	 * The first call for a scope builds and stores the controls; later calls with that scope
	 * return the same instance, so callers share it and must not change it.
	 */
	protected SearchControls getSearchControls(int scope) {
		SearchControls sc = null;
		String searchScope = LdapUtil.getSearchScope(scope);
		sc = this.getSearchControlsByScope().get(searchScope);
		if (null == sc) {
			sc = LdapUtil.getSearchControls(scope, getReturningAttributes());
			this.getSearchControlsByScope().put(searchScope, sc);
		}
		return sc;
	}

	protected String[] getReturningAttributes() {
		// Built once from the overridable list, so a subclass's additions are included and fixed
		// after the first call.
		if (null == ldapReturnAttribs) {
			List<String> lraal = this.getLdapSearchReturningAttributesList();
			ldapReturnAttribs = lraal.toArray(new String[lraal.size()]);
		}
		return ldapReturnAttribs;
	}

	protected NamingEnumeration<SearchResult> search(DirContext ctx, String name, String filter, SearchControls searchControls)
			throws NamingException {
		NamingEnumeration<SearchResult> namingEnum = null;
		// Logging happens before the search so the query is recorded even when the search throws.
		if (LdapUtil.isSearchLoggingEnabled()) {
			LdapUtil.logSearch(ctx, name, filter, null, searchControls);
		}
		namingEnum = ctx.search(name, filter, searchControls);
		return namingEnum;
	}
	
	protected NamingEnumeration<SearchResult> search(DirContext ctx, String name, String filter, String[] filterArgs, SearchControls searchControls)
			throws NamingException {
		NamingEnumeration<SearchResult> namingEnum = null;
		// Same as the plain overload, but the filter placeholders are filled from filterArgs,
		// which are also logged.
		if (LdapUtil.isSearchLoggingEnabled()) {
			LdapUtil.logSearch(ctx, name, filter, filterArgs, searchControls);
		}
		namingEnum = ctx.search(name, filter, filterArgs, searchControls);
		return namingEnum;
	}

}
