package com.ibm.collaboration.realtime.orgtree;

import java.util.List;
import java.util.Map;

/**
 * A node of the org tree: a person or a group of the reporting chain, with its children.
 */
public interface OrgNode
{
	public int getType();

	public String getId();

	/**
	 * Returns the contact id of the person, or null for a group.
	 */
	public String getContactId();

	public void setContactId(String contactId);

	public String getName();

	public OrgNode[] getChildren();

	public void addChild(OrgNode child);

	public void addChildren(List<OrgNode> children);

	public void addChildren(OrgNode[] children);

	public OrgNode getParent();

	public void setParent(OrgNode parent);

	public Map<String, Object> getAttributes();

	/**
	 * Returns the names from the root down to this node, separated by "/".
	 */
	public String getPath();

	/**
	 * A copy of this node without its children and parent, sharing its attributes.
	 */
	public OrgNode getShallowCopy();
}
