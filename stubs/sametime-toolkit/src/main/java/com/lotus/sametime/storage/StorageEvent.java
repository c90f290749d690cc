// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.storage;

import java.util.Vector;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STAttribute;

/** The result of a storage request, or the keys of items that changed. */
public class StorageEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int SERVICE_AVAILABLE = 1;
	public static final int SERVICE_UNAVAILABLE = 2;
	public static final int ATTR_STORED = 3;
	public static final int ATTR_QUERIED = 4;
	public static final int ATTR_UPDATED = 5;

	private final Integer requestId; // the object queryAttr/storeAttr returned: callers compare it by identity
	private final int requestResult;
	private final Vector<STAttribute> attrList;
	private final int[] updatedKeys;

	public StorageEvent(Object source, int id, Integer requestId, int requestResult, Vector<STAttribute> attrList,
			int[] updatedKeys) {
		super(source, id);
		this.requestId = requestId;
		this.requestResult = requestResult;
		this.attrList = attrList;
		this.updatedKeys = updatedKeys;
	}

	public Integer getRequestId() {
		return requestId;
	}

	public int getRequestResult() {
		return requestResult;
	}

	public Vector<STAttribute> getAttrList() {
		return attrList;
	}

	public int[] getUpdatedKeys() {
		return updatedKeys;
	}
}
