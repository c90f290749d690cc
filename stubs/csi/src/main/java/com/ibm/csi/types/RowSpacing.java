// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

/** Space between the rows of a folder, as a multiple of the line height. */
public enum RowSpacing {
	SINGLE(1f), ONE_AND_ONE_QUARTER(1.25f), ONE_AND_ONE_HALF(1.5f), DOUBLE(2f);

	private final float factor;

	private RowSpacing(float factor) {
		this.factor = factor;
	}

	public float getFactor() {
		return factor;
	}
}
