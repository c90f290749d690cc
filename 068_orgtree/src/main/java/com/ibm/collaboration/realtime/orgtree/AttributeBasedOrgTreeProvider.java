/*
 * Builds an org tree from LDAP entries in which each person names its parent's DN in a
 * configurable attribute ("parentDnAttrib"), extending the base provider's validation and
 * returned-attribute list. getRootNode reads each configured root DN directly, getChildren
 * searches the search base for persons whose parent attribute equals a given DN, and
 * getPathToContact climbs parent links upward from one person to a top node. walkOrgTree fetches
 * one root with an object-scope search, then recurses depth first through the same children
 * search, reporting each node and its search errors to a handler. Every public method opens its
 * own DirContext and closes it in finally, logging close failures instead of rethrowing them.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class AttributeBasedOrgTreeProvider extends BaseOrgTreeProvider {

	private static final Logger logger = Logger.getLogger(AttributeBasedOrgTreeProvider.class.getPackage().getName());

	@Override
	public List<String> validate() {
		List<String> messages = super.validate();
		String p = OrgTreeProps.getProperty("parentDnAttrib");
		if (null == p || p.trim().length() == 0) {
			messages.add(MessageFormat.format(LogMessages.err_missingParentDnAttrib, "parentDnAttrib"));
		}
		p = OrgTreeProps.getProperty("isParentAttrib");
		if (null == p || p.trim().length() == 0) {
			messages.add(MessageFormat.format(LogMessages.err_missingIsParentAttrib, "isParentAttrib"));
		}
		p = OrgTreeProps.getProperty("ldapSearchBase");
		if (null == p) {
			messages.add(MessageFormat.format(LogMessages.err_missingLdapSearchBase, "ldapSearchBase"));
		}
		return messages;
	}

	/**
	 * Override of BaseOrgTreeProvider method so that the return attributes needed by
	 * this class can be added to return attributes array for the LDAP search.
	 * 
	 * @see com.ibm.collaboration.realtime.orgtree.BaseOrgTreeProvider#getLdapSearchReturningAttributesList()
	 */
	@Override
	protected List<String> getLdapSearchReturningAttributesList() {
		// Appends both parent attributes so each search returns them; the base class caches the
		// result on first use in getReturningAttributes, so later property changes are not seen.
		List<String> lraal = super.getLdapSearchReturningAttributesList();
		String attrib = OrgTreeProps.getProperty("parentDnAttrib");
		if (null != attrib && attrib.trim().length() > 0) {
			lraal.add(attrib);
		}
		attrib = OrgTreeProps.getProperty("isParentAttrib");
		if (null != attrib && attrib.trim().length() > 0) {
			lraal.add(attrib);
		}
		return lraal;
	}

	/**
	 * This method constructs an org tree starting at configured root node
	 * 
	 * @return the root node
	 */
	@Override
	public OrgNode getRootNode(String containerGroupName) throws NamingException, OrgTreeException {
		// Each root DN is read directly rather than searched; a root with a configured display
		// container is wrapped in that container node, so the sort compares container nodes and
		// plain person nodes together. Any root whose attributes come back null aborts the whole
		// build.
		DirContext dc = null;
		try {
			dc = getInitialDirContext();
			OrgNode containerNode = OrgTreeSvcUtil.getContainerGroupNode();
			List<String> rootDns = OrgTreeProps.getRootDns();
			ArrayList<OrgNode> rootChildren = new ArrayList<OrgNode>();
			for (String dn : rootDns) {
				if (logger.isLoggable(Level.FINE))
					logger.fine(MessageFormat.format("Creating root node for rootDn [{0}]", dn));
				Attributes attribs = dc.getAttributes(dn, getReturningAttributes());
				if (null != attribs) {
					OrgNode child = orgNodeProvider.getOrgNodePerson(dn, attribs, null);
					String container = OrgTreeProps.getRootDnContainer(dn);
					if (null != container) {
						OrgNode displayContainerNode = OrgTreeSvcUtil.getDisplayContainerGroupNode(container);
						displayContainerNode.addChild(child);
						rootChildren.add(displayContainerNode);
					} else {
						rootChildren.add(child);
					}
				} else {
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, dn));
				}
			}
			if (rootChildren.size() > 0) {
				// Sorting happens after wrapping, so a wrapped root is ordered by its container
				// node rather than by the person inside it.
				Collections.sort(rootChildren, orgNodeProvider.getOrgNodeComparator());
			}
			containerNode.addChildren(rootChildren);
			return containerNode;
		} finally {
			try {
				if (null != dc)
					dc.close();
			} catch (Exception e) {
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
	}

	@Override
	public List<OrgNode> getChildren(String containerGroupName, final String parentId)
			throws NamingException, OrgTreeException {

		List<OrgNode> children = EMPTY_ORG_NODES;
		DirContext dc = null;
		// Exclusion is checked before a connection is opened, so a request for an excluded parent
		// throws without contacting LDAP.
		if (!orgNodeProvider.exclude(containerGroupName, parentId, null)) {
			try {
				dc = getInitialDirContext();
				// The public path passes null for the error list, so conversion errors are not
				// collected here.
				children = this.getChildren(containerGroupName, dc, parentId, null);
				return children;
			} finally {
				try {
					if (null != dc)
						dc.close();
				} catch (Exception e) {
					logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
				}
			}
		} else {
			throw new OrgTreeException(
					MessageFormat.format(LogMessages.warn_invalidReqForChildrenOfExcludedName, parentId));
		}
	}

	/**
	 * Uses the caller's DirContext and leaves it open, which lets walkOrgTree reuse one connection
	 * for the whole tree.
	 */
	private List<OrgNode> getChildren(String containerGroupName, DirContext dc, String parentId,
			List<SearchResultError> searchRsltErrors) throws NamingException {

		List<OrgNode> children = EMPTY_ORG_NODES;

		// search for children whose immediate parent DN (the value of an
		// attribute configurable via
		// the "parentDnAttrib" property) is the dn passed into
		// this method
		String parentDnAttrib = OrgTreeProps.getProperty("parentDnAttrib");
		// Values are passed separately as filterArgs, so JNDI encodes them into the filter; with
		// class X, attribute A and parent "cn=b" the search matches (&(objectClass=X)(A=cn=b)).
		String filter = "(&(objectClass={0})({1}={2}))";
		String[] filterArgs = { OrgTreeProps.getPersonObjectClass(), parentDnAttrib, parentId };
		// Subtree scope finds the parent's children anywhere under the search base, not only one
		// level below it.
		SearchControls sc = getSearchControls(SearchControls.SUBTREE_SCOPE);
		NamingEnumeration<SearchResult> enumeration = search(dc, OrgTreeProps.getLdapSearchBase(), filter, filterArgs,
				sc);

		children = orgNodeProvider.getOrgNodes(containerGroupName, enumeration, new String[] { parentId },
				searchRsltErrors);
		return children;
	}

	@Override
	public OrgNode getPathToContact(String containerGroupName, final String contactId)
			throws NamingException, OrgTreeException {

		DirContext dc = null;

		try {

			dc = getInitialDirContext();
			SearchControls sc = getSearchControls(SearchControls.SUBTREE_SCOPE);

			NamingEnumeration<SearchResult> enumeration = null;
			SearchResult result = null;

			// With DN contact ids the id itself becomes the search base; otherwise the contact-id
			// attribute is matched anywhere under the search base.
			if (OrgTreeProps.useDnForContactId()) {
				enumeration = this.search(dc, contactId, "(objectClass={0})", OrgTreeProps.getPersonFilterArg(), sc);
			} else {
				String contactIdAttrib = OrgTreeProps.getProperty("contactIdAttrib");
				String filter = "(&(objectClass={0})({1}={2}))";
				String[] filterArgs = { OrgTreeProps.getPersonObjectClass(), contactIdAttrib, contactId };
				enumeration = this.search(dc, OrgTreeProps.getLdapSearchBase(), filter, filterArgs, sc);
			}

			// A null from getUniqueResult ends the request with OrgTreeException.
			result = LdapUtil.getUniqueResult(enumeration);
			if (null == result) {
				throw new OrgTreeException(MessageFormat.format(LogMessages.warn_dirSearchForContactFailed, contactId));
			}

			String dn = result.getNameInNamespace();
			// Exclusion is tested on the resolved DN, so it applies even when the contact was
			// looked up by another attribute.
			if (orgNodeProvider.exclude(containerGroupName, dn, null)) {
				throw new OrgTreeException(
						MessageFormat.format(LogMessages.warn_orgTreePathReqForExcludedNameFailed, contactId, dn));
			}
			OrgNode person = orgNodeProvider.getOrgNodePerson(result, null);
			if (null == person) {
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, dn));
			}
			OrgNode child = person;

			String parentDn = orgNodeProvider.getParentDistinguishedName(result.getAttributes());

			// Each pass adds one ancestor above the chain built so far, so the returned node is
			// the topmost ancestor and the contact is the deepest leaf. An excluded ancestor
			// aborts the whole path instead of shortening it.
			while (null != parentDn) {

				if (orgNodeProvider.exclude(containerGroupName, parentDn, null)) {
					throw new OrgTreeException(
							MessageFormat.format(LogMessages.warn_orgTreePathReqIncludesExcludedName, contactId, parentDn));
				}

				Attributes attribs = dc.getAttributes(parentDn, getReturningAttributes());
				OrgNode parentNode = orgNodeProvider.getOrgNodePerson(parentDn, attribs, null);
				if (null != parentNode) {
					parentNode.addChild(child);
					child = parentNode;
					String newParentDn = orgNodeProvider.getParentDistinguishedName(attribs);
					// An entry naming itself as its parent marks the top; for example, A's parent
					// B and B's parent B stops after adding B, where the loop would otherwise
					// repeat on B.
					if (null != newParentDn && newParentDn.equals(parentDn)) {
						parentDn = null;
					} else {
						parentDn = newParentDn;
					}
				} else {
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, parentDn));
				}
			}

			// child is now root node
			return child;

		} finally {
			try {
				if (null != dc)
					dc.close();
			} catch (Exception e) {
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
	}

	/**
	 * depth is passed by value, so its increment only affects this frame: the root is reported at
	 * depth 1 and its children at depth 2. The error list must be non-null because its size is
	 * read.
	 */
	private synchronized void walkOrgTree(DirContext dc, String containerGroupName, OrgNode parent,
			OrgTreeWalkerHandler handler, List<SearchResultError> searchRsltErrors, int depth) throws NamingException {

		++depth;

		List<OrgNode> children = null;

		// Optional pause before each children search to throttle load on the directory; the
		// default 0 skips it.
		long delay = OrgTreeProps.getPropertyAsLong("orgTreeWalkerGetChildrenDelay", 0);

		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and rethrows as InterruptedNamingException so the
				// walk stops within the NamingException signature.
				Thread.currentThread().interrupt();
				InterruptedNamingException ine = new InterruptedNamingException(e.getMessage());
				ine.setRootCause(e);
				throw ine;
			}
		}

		// The size snapshot lets subList select only the errors appended by the next search; 3
		// before and 5 after passes entries 3 and 4.
		int errorsBefore = searchRsltErrors.size();
		children = this.getChildren(containerGroupName, dc, parent.getId(), searchRsltErrors);

		// This one list is used for the whole walk and is not cleared here. Only errors added while
		// reading this node's children are passed to the handler.
		if (searchRsltErrors.size() > errorsBefore) {
			// Copied because a subList view of the shared list would fail once later nodes append
			// to it.
			handler.handleChildrenRetrievalErrors(parent, new ArrayList<SearchResultError>(
					searchRsltErrors.subList(errorsBefore, searchRsltErrors.size())));
		}

		// The node is handed over before its descendants, giving a pre-order walk.
		handler.handleOrgNode(parent, children, depth);

		for (OrgNode child : children) {
			walkOrgTree(dc, containerGroupName, child, handler, searchRsltErrors, depth);
		}

		--depth;
	}

	/**
	 * Walks the org tree starting at the specified root
	 * 
	 * @param containerGroupName
	 * @param rootDn
	 * @param handler
	 * @param searchRsltErrors
	 * @throws NamingException
	 * @throws OrgTreeException
	 */
	@Override
	public synchronized void walkOrgTree(String containerGroupName, String rootDn, OrgTreeWalkerHandler handler,
			List<SearchResultError> searchRsltErrors) throws NamingException, OrgTreeException {

		// A null handler returns before any connection is opened.
		if (null == handler) {
			return;
		}

		DirContext dc = null;
		try {
			dc = this.getInitialDirContext();

			// get the root node
			String filter = "(objectClass=*)";
			// Object scope with (objectClass=*) returns only the rootDn entry itself.
			SearchControls sc = getSearchControls(SearchControls.OBJECT_SCOPE);

			if (logger.isLoggable(Level.FINE))
				logger.fine(MessageFormat.format("Walking org tree from root node [{0}]", rootDn));

			NamingEnumeration<SearchResult> enumeration = this.search(dc, rootDn, filter, sc);

			// Anything other than exactly one node, including an empty result, ends in
			// OrgTreeException, and handleOrgTreeWalkComplete is then not called.
			List<OrgNode> roots = orgNodeProvider.getOrgNodes(containerGroupName, enumeration, null);

			if (roots.size() == 1) {

				OrgNode rootNode = roots.get(0);
				handler.handleRootNode(rootNode);

				walkOrgTree(dc, containerGroupName, rootNode, handler, searchRsltErrors, 0);

			} else {
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, rootDn));
			}

			// Reached only when the whole recursive walk finished without an exception.
			handler.handleOrgTreeWalkComplete();

		} finally {
			try {
				if (null != dc)
					dc.close();
			} catch (Exception e) {
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
	}

}
