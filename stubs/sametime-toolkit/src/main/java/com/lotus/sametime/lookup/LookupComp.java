// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.HashMap;
import java.util.Map;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/** The lookup component: sends names to the server and routes each answer to the resolver that asked. */
public class LookupComp extends STComp implements LookupService {

	/** The server knows no such name. */
	static final int NOT_FOUND = 0x80000305;
	private static int counter;
	private final Map<String, Resolver> pending = new HashMap<String, Resolver>();
	private final Map<String, String> names = new HashMap<String, String>();

	public LookupComp(STSession session) {
		super(session);
	}

	public Resolver createResolver(boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
		return new Resolver(this, onlyUnique, exhaustiveLookup, resolveUsers, resolveGroups);
	}

	public GroupContentGetter createGroupContentGetter() {
		return new GroupContentGetter();
	}

	public GroupSizeGetter createGroupSizeGetter() {
		return new GroupSizeGetter();
	}

	boolean ask(Resolver resolver, String command, String name) {
		String id;
		synchronized (this) {
			id = "lookup" + (counter++);
			pending.put(id, resolver);
			names.put(id, name);
		}
		if (link().send(command, id, name))
			return true;
		synchronized (this) {
			pending.remove(id);
			names.remove(id);
		}
		return false;
	}

	protected void received(String command, String[] a) {
		if (!"RESOLVED".equals(command) && !"RESOLVE_FAIL".equals(command))
			return;
		Resolver r;
		synchronized (this) {
			r = pending.remove(a[0]);
			names.remove(a[0]);
		}
		if (r == null)
			return;
		if ("RESOLVE_FAIL".equals(command)) {
			r.failed(a[1], Integer.parseInt(a[2]));
			return;
		}
		ResolveEvent event = new ResolveEvent(r, ResolveEvent.RESOLVED, a[1],
				new STObject[] { new STUser(new STId(a[2], ""), a[3], "") }, null, 0);
		for (ResolveListener l : r.listeners)
			l.resolved(event);
	}

	protected void loggedOut(int reason) {
		Map<String, Resolver> open;
		Map<String, String> asked;
		synchronized (this) {
			open = new HashMap<String, Resolver>(pending);
			asked = new HashMap<String, String>(names);
			pending.clear();
			names.clear();
		}
		for (Map.Entry<String, Resolver> e : open.entrySet())
			e.getValue().failed(asked.get(e.getKey()), reason);
	}
}
