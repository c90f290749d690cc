// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

/** A named object of the community: a user, a group or a server. */
public class STObject {

	protected STId id;
	protected String name;
	protected String description;

	public STObject(STId id, String name, String description) {
		this.id = id;
		this.name = name == null ? "" : name;
		this.description = description == null ? "" : description;
	}

	public STId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDesc() {
		return description;
	}

	public boolean equals(Object o) {
		return o instanceof STObject && o.getClass() == getClass() && id.equals(((STObject) o).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return name.length() > 0 ? name : id.getId();
	}
}
