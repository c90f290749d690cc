// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import com.lotus.sametime.core.comparch.STEvent;
import com.lotus.sametime.core.types.STObject;

/** The outcome of resolving a name: the objects it matched, or the names that failed and why. */
public class ResolveEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int RESOLVED = 1;
	public static final int RESOLVE_CONFLICT = 2;
	public static final int RESOLVE_FAILED = 3;

	private final String name;
	private final STObject[] resolvedList;
	private final String[] failedNames;
	private final int reason;

	public ResolveEvent(Object source, int id, String name, STObject[] resolvedList, String[] failedNames, int reason) {
		super(source, id);
		this.name = name;
		this.resolvedList = resolvedList;
		this.failedNames = failedNames;
		this.reason = reason;
	}

	public String getName() {
		return name;
	}

	public STObject getResolved() {
		return resolvedList != null && resolvedList.length > 0 ? resolvedList[0] : null;
	}

	public STObject[] getResolvedList() {
		return resolvedList;
	}

	public String[] getFailedNames() {
		return failedNames;
	}

	public int getReason() {
		return reason;
	}
}
