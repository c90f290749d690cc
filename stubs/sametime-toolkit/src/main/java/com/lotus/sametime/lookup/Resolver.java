// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STObject;

/**
 * Resolves names to users and public groups through the server, as the flags ask: one match is
 * resolved, several are a conflict that lists them all.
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
		boolean any = resolveUsers || resolveGroups;
		for (String name : names) {
			if (!any || !comp.ask(this, "RESOLVE", name, flag(resolveUsers), flag(resolveGroups), flag(exhaustive)))
				failed(name, any ? STError.ST_USER_NOT_ONLINE : LookupComp.NOT_FOUND);
		}
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	void resolved(String name, STObject[] found) {
		ResolveEvent event = new ResolveEvent(this, found.length == 1 ? ResolveEvent.RESOLVED : ResolveEvent.RESOLVE_CONFLICT,
				name, found, null, 0);
		for (ResolveListener l : listeners) {
			if (found.length == 1)
				l.resolved(event);
			else
				l.resolveConflict(event);
		}
	}

	void failed(String name, int reason) {
		ResolveEvent event = new ResolveEvent(this, ResolveEvent.RESOLVE_FAILED, name, null, new String[] { name }, reason);
		for (ResolveListener l : listeners)
			l.resolveFailed(event);
	}
}
