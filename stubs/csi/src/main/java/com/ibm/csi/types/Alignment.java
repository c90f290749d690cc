// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** Horizontal alignment of a column's header or cells. */
public enum Alignment {
	LEFT, CENTER, RIGHT
}
