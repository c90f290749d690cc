package com.ibm.collaboration.realtime.people;

import java.util.EventObject;

/**
 * Group event.
 *
 */
public class GroupEvent extends EventObject {
	/** The create. */
	public static final int TYPE_CREATE = 1;

	/** The delete. */
	public static final int TYPE_DELETE = 2;

	/** The type. */
	private final int type;

	/** The group. */
	private final Group group;

	/**
	 * Instantiates a new group event.
	 * 
	 * @param source the source
	 * @param type the type
	 * @param group the group
	 */
	public GroupEvent(Object source, int type, Group group) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		// The type is stored without a check against TYPE_CREATE or TYPE_DELETE.
		this.type = type;
		this.group = group;
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the group.
	 * 
	 * @return the group
	 */
	public Group getGroup() {
		return group;
	}
}
