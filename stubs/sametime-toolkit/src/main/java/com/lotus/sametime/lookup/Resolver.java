// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;

/**
 * Resolves names to users through the server. The server knows users only (no public groups), so a
 * resolver for groups alone finds nothing.
 */
public class Resolver {

	private final LookupComp comp;
	private final boolean onlyUnique;
	private final boolean exhaustive;
	private final boolean resolveUsers;
	private final boolean resolveGroups;
	final List<ResolveListener> listeners = new CopyOnWriteArrayList<ResolveListener>();

	Resolver(LookupComp comp, boolean onlyUnique, boolean exhaustive, boolean resolveUsers, boolean resolveGroups) {
		this.comp = comp;
		this.onlyUnique = onlyUnique;
		this.exhaustive = exhaustive;
		this.resolveUsers = resolveUsers;
		this.resolveGroups = resolveGroups;
	}

	public boolean isOnlyUnique() {
		return onlyUnique;
	}

	public boolean isExhaustive() {
		return exhaustive;
	}

	public boolean isResolveGroups() {
		return resolveGroups;
	}

	public void addResolveListener(ResolveListener listener) {
		listeners.add(listener);
	}

	public void removeResolveListener(ResolveListener listener) {
		listeners.remove(listener);
	}

	public void resolve(String name) {
		resolve(new String[] { name });
	}

	public void resolve(String[] names) {
		for (String name : names) {
			if (!resolveUsers || !comp.ask(this, "RESOLVE", name))
				failed(name, resolveUsers ? STError.ST_USER_NOT_ONLINE : LookupComp.NOT_FOUND);
		}
	}

	void failed(String name, int reason) {
		ResolveEvent event = new ResolveEvent(this, ResolveEvent.RESOLVE_FAILED, name, null, new String[] { name }, reason);
		for (ResolveListener l : listeners)
			l.resolveFailed(event);
	}
}
