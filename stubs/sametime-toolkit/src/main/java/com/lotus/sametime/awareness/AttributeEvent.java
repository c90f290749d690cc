// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.awareness;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STExtendedAttribute;

/** Attributes of a watched object (or mine) that changed or were removed. */
public class AttributeEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STWatchedObject watchedObject;
	private final STExtendedAttribute[] attributeList;
	private final int attributeKey;
	private final int reason;

	public AttributeEvent(Object source, int id, STWatchedObject watchedObject, STExtendedAttribute[] attributeList,
			int attributeKey, int reason) {
		super(source, id);
		this.watchedObject = watchedObject;
		this.attributeList = attributeList;
		this.attributeKey = attributeKey;
		this.reason = reason;
	}

	public STWatchedObject getWatchedObject() {
		return watchedObject;
	}

	public STExtendedAttribute[] getAttributeList() {
		return attributeList;
	}

	public STExtendedAttribute getAttribute() {
		return attributeList != null && attributeList.length > 0 ? attributeList[0] : null;
	}

	public int getAttributeKey() {
		return attributeKey;
	}

	public int getReason() {
		return reason;
	}
}
