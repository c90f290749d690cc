// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STObject;

/** The members of a public group, or why they could not be had. */
public class GroupContentEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final STGroup group;
	private final STObject[] content;
	private final int reason;

	public GroupContentEvent(Object source, int id, STGroup group, STObject[] content, int reason) {
		super(source, id);
		this.group = group;
		this.content = content;
		this.reason = reason;
	}

	public STGroup getGroup() {
		return group;
	}

	public STObject[] getGroupContent() {
		return content;
	}

	public int getReason() {
		return reason;
	}
}
