// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.lookup;

import java.util.HashMap;
import java.util.Map;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;

/**
 * The lookup component: sends names and public groups to the server and routes each answer to the
 * resolver or getter that asked.
 */
public class LookupComp extends STComp implements LookupService {

	/** The server knows no such name. */
	static final int NOT_FOUND = 0x80000305;
	private static int counter;
	private final Map<String, Object> pending = new HashMap<String, Object>();
	private final Map<String, String> names = new HashMap<String, String>();

	public LookupComp(STSession session) {
		super(session);
	}

	public Resolver createResolver(boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
		return new Resolver(this, onlyUnique, exhaustiveLookup, resolveUsers, resolveGroups);
	}

	public GroupContentGetter createGroupContentGetter() {
		return new GroupContentGetter(this);
	}

	public GroupSizeGetter createGroupSizeGetter() {
		return new GroupSizeGetter(this);
	}

	/** Sends the command with a request id before the arguments; false when it can't be sent. */
	boolean ask(Object asker, String command, String name, String... more) {
		String id;
		synchronized (this) {
			id = "lookup" + (counter++);
			pending.put(id, asker);
			names.put(id, name);
		}
		String[] fields = new String[3 + more.length];
		fields[0] = command;
		fields[1] = id;
		fields[2] = name;
		System.arraycopy(more, 0, fields, 3, more.length);
		if (link().send(fields))
			return true;
		synchronized (this) {
			pending.remove(id);
			names.remove(id);
		}
		return false;
	}

	protected void received(String command, String[] a) {
		if (!command.startsWith("RESOLVE") && !command.startsWith("GROUP_CONTENT") && !command.startsWith("GROUP_SIZE"))
			return;
		Object asker;
		synchronized (this) {
			asker = pending.remove(a[0]);
			names.remove(a[0]);
		}
		if (asker == null)
			return;
		if (command.endsWith("_FAIL"))
			failed(asker, a[1], Integer.parseInt(a[2]));
		else if ("RESOLVED".equals(command)) {
			// kind (U a user, G a group), id and name of each match
			STObject[] found = new STObject[(a.length - 2) / 3];
			for (int i = 0; i < found.length; i++) {
				STId id = new STId(a[3 + 3 * i], "");
				found[i] = "G".equals(a[2 + 3 * i]) ? new STGroup(id, a[4 + 3 * i], "") : new STUser(id, a[4 + 3 * i], "");
			}
			((Resolver) asker).resolved(a[1], found);
		} else if ("GROUP_CONTENT_OK".equals(command)) {
			// the group's name, then id and name of each member
			STObject[] members = new STObject[(a.length - 3) / 2];
			for (int i = 0; i < members.length; i++)
				members[i] = new STUser(new STId(a[3 + 2 * i], ""), a[4 + 2 * i], "");
			((GroupContentGetter) asker).queried(new STGroup(new STId(a[1], ""), a[2], ""), members);
		} else if ("GROUP_SIZE_OK".equals(command)) {
			((GroupSizeGetter) asker).queried(new STId(a[1], ""), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
		}
	}

	private static void failed(Object asker, String name, int reason) {
		if (asker instanceof Resolver)
			((Resolver) asker).failed(name, reason);
		else if (asker instanceof GroupContentGetter)
			((GroupContentGetter) asker).failed(new STGroup(new STId(name, ""), name, ""), reason);
		else
			((GroupSizeGetter) asker).failed(new STId(name, ""), reason);
	}

	protected void loggedOut(int reason) {
		Map<String, Object> open;
		Map<String, String> asked;
		synchronized (this) {
			open = new HashMap<String, Object>(pending);
			asked = new HashMap<String, String>(names);
			pending.clear();
			names.clear();
		}
		for (Map.Entry<String, Object> e : open.entrySet())
			failed(e.getValue(), asked.get(e.getKey()), reason);
	}
}
