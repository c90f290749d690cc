/*
 * Turns JNDI search results into OrgNode objects using the OrgTreeProps settings. getOrgNodes
 * reads the result enumeration, skips parent ids and excluded DNs, and marks each entry as a group
 * or a person from its objectClass. It builds each node with createNode and sorts the list with
 * BY_NAME. A naming failure on one entry is recorded with that entry's DN and the loop goes on. A
 * failure of the enumeration itself ends the loop with a null-DN error and keeps the nodes
 * gathered so far.
 */
package com.ibm.collaboration.realtime.orgtree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * Makes org nodes of directory entries by the settings: the display name and contact id
 * attributes, the object classes of groups, the manager attribute and the excluded names.
 */
public class DefaultOrgNodeProvider implements OrgNodeProvider {

	private static final Logger logger = Logger.getLogger(DefaultOrgNodeProvider.class.getPackage().getName());

	/**
	 * Compares names ignoring case, with a null name treated as empty, and breaks ties by the id's
	 * string form. "ann" and "Ann" tie, so the ids decide their order.
	 */
	private static final Comparator<OrgNode> BY_NAME = new Comparator<OrgNode>() {
		public int compare(OrgNode n1, OrgNode n2) {
			String s1 = n1.getName() != null ? n1.getName() : ""; //$NON-NLS-1$
			String s2 = n2.getName() != null ? n2.getName() : ""; //$NON-NLS-1$
			int c = s1.compareToIgnoreCase(s2);
			return c != 0 ? c : String.valueOf(n1.getId()).compareTo(String.valueOf(n2.getId()));
		}
	};

	public OrgNode getOrgNodePerson(String dn, Attributes attribs, List<SearchResultError> errors) {
		// Always builds a person node and does not check the excluded list; null when the DN or
		// the attributes are missing.
		if (null == dn || null == attribs)
			return null;
		return createNode(dn, attribs, OrgNodeImpl.TYPE_PERSON);
	}

	public OrgNode getOrgNodePerson(SearchResult result, List<SearchResultError> errors) {
		return getOrgNodePerson(result.getNameInNamespace(), result.getAttributes(), errors);
	}

	public List<OrgNode> getOrgNodes(String containerGroupName, NamingEnumeration<SearchResult> results,
			List<SearchResultError> errors) {
		return getOrgNodes(containerGroupName, results, null, errors);
	}

	public List<OrgNode> getOrgNodes(String containerGroupName, NamingEnumeration<SearchResult> results,
			String[] parentIds, List<SearchResultError> errors) {
		List<OrgNode> nodes = new ArrayList<OrgNode>();
		try {
			while (results.hasMore()) {
				SearchResult result = results.next();
				String dn = result.getNameInNamespace();
				// The parent check runs first, so an entry equal to a parent id (ignoring case),
				// such as a person who is their own manager, is skipped.
				if (isParent(dn, parentIds) || exclude(containerGroupName, dn, result.getAttributes()))
					continue;
				try {
					// The NamingException caught here comes from isGroup reading objectClass; that
					// entry becomes an error and the loop moves on.
					nodes.add(createNode(dn, result.getAttributes(), isGroup(result.getAttributes())
							? OrgNodeImpl.TYPE_GROUP : OrgNodeImpl.TYPE_PERSON));
				} catch (NamingException e) {
					if (null != errors)
						errors.add(new SearchResultError(dn, e.toString()));
				}
			}
		} catch (NamingException e) {
			// With a null errors list, failures are dropped silently, apart from the FINE log of
			// the enumeration failure.
			if (null != errors)
				errors.add(new SearchResultError(null, e.toString()));
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, e.toString(), e);
		}
		// Sorting happens after all entries are read, so the order does not depend on the order
		// the directory returns them in.
		Collections.sort(nodes, BY_NAME);
		return nodes;
	}

	public boolean exclude(String containerGroupName, String dn, Attributes attribs) {
		// Only the DN is compared, ignoring case, with the excluded list; a null DN is never
		// excluded.
		if (null == dn)
			return false;
		for (String excluded : OrgTreeProps.getExcludedDns()) {
			if (dn.equalsIgnoreCase(excluded))
				return true;
		}
		return false;
	}

	public Comparator<OrgNode> getOrgNodeComparator() {
		return BY_NAME;
	}

	public String getParentDistinguishedName(Attributes attribs) {
		String parentDn = value(attribs, OrgTreeProps.getProperty(OrgTreeProps.PROP_PARENT_DN_ATTRIB));
		// An empty or blank attribute value counts as absent, and a null result marks a top node.
		return (null == parentDn || parentDn.trim().length() == 0) ? null : parentDn;
	}

	private OrgNode createNode(String dn, Attributes attribs, int type) {
		boolean group = type == OrgNodeImpl.TYPE_GROUP;
		String name = value(attribs, OrgTreeProps.getProperty(group
				? OrgTreeProps.PROP_GROUP_DISPLAY_NAME_ATTRIB : OrgTreeProps.PROP_PERSON_DISPLAY_NAME_ATTRIB));
		// The DN is used as the shown name when the display-name attribute is missing.
		OrgNodeImpl node = new OrgNodeImpl(dn, type, null != name ? name : dn);
		String contactId = dn;
		// Unless the DN is used as the contact id, the id is the first value of the configured
		// attribute, which is null when that attribute is missing.
		if (!OrgTreeProps.useDnForContactId()) {
			contactId = value(attribs, OrgTreeProps.getProperty(group
					? OrgTreeProps.PROP_GROUP_CONTACT_ID_ATTRIB : OrgTreeProps.PROP_CONTACT_ID_ATTRIB));
		}
		node.setContactId(contactId);
		node.setAttributes(attribs);
		if (logger.isLoggable(Level.FINEST))
			logger.finest(MessageFormat.format("Created org node [{0}]", node)); //$NON-NLS-1$
		return node;
	}

	private boolean isGroup(Attributes attribs) throws NamingException {
		Attribute classes = attribs.get("objectClass"); //$NON-NLS-1$
		if (null == classes)
			return false;
		// Any objectClass value that equals any configured group class, ignoring case, makes a
		// group; an entry without objectClass is a person.
		List<String> groupClasses = OrgTreeProps.getGroupObjectClasses();
		for (int i = 0; i < classes.size(); i++) {
			for (String groupClass : groupClasses) {
				if (groupClass.equalsIgnoreCase(String.valueOf(classes.get(i))))
					return true;
			}
		}
		return false;
	}

	private static boolean isParent(String dn, String[] parentIds) {
		if (null != parentIds) {
			for (String parentId : parentIds) {
				if (dn.equalsIgnoreCase(parentId))
					return true;
			}
		}
		return false;
	}

	/** The first value of the attribute, or null. */
	private static String value(Attributes attribs, String attribName) {
		// Returns null for null attributes, a blank attribute name, a missing attribute or a read
		// failure; only the first value is used.
		if (null == attribs || null == attribName || attribName.trim().length() == 0)
			return null;
		Attribute attrib = attribs.get(attribName);
		try {
			Object v = null != attrib ? attrib.get() : null;
			return null != v ? v.toString() : null;
		} catch (NamingException e) {
			return null;
		}
	}
}
