// Stand-in for the platform's power-awareness API: the power events a listener is told of.
package com.ibm.rcp.os.powerawareness;

/** A power management event, passed as the new value of the listener's PropertyChangeEvent. */
public final class Event {

	public static final Event STANDBY = new Event(1, "standby"); //$NON-NLS-1$
	public static final Event SUSPEND = new Event(2, "suspend"); //$NON-NLS-1$
	public static final Event RESUME_STANDBY = new Event(3, "resume_standby"); //$NON-NLS-1$
	public static final Event RESUME_SUSPEND = new Event(4, "resume_suspend"); //$NON-NLS-1$
	public static final Event RESUME_AUTOMATIC = new Event(5, "resume_automatic"); //$NON-NLS-1$

	private final int value;
	private final String name;

	private Event(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getIntValue() {
		return value;
	}

	public String toString() {
		return name;
	}
}
