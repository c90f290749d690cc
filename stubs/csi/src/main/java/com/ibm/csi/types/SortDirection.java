// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** The order a folder column sorts its documents in. */
public final class SortDirection {

	public static final SortDirection NONE = new SortDirection("none"); //$NON-NLS-1$

	public static final SortDirection ASCENDING = new SortDirection("ascending"); //$NON-NLS-1$

	public static final SortDirection DESCENDING = new SortDirection("descending"); //$NON-NLS-1$

	private final String name;

	private SortDirection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
