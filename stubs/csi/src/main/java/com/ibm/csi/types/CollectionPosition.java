// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** Position of a document in a folder, as a dotted string ("1", "2.3"). */
public class CollectionPosition {

	private final String position;

	public CollectionPosition(String position) {
		this.position = position;
	}

	public String getPosition() {
		return position;
	}

	public boolean equals(Object o) {
		return o instanceof CollectionPosition && position.equals(((CollectionPosition) o).position);
	}

	public int hashCode() {
		return position.hashCode();
	}

	public String toString() {
		return position;
	}
}
