package com.ibm.esupport.remoteinstall.ui.cas.tree;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;

/**
 * CASFeature
 * 
 */
public class CASFeature implements Comparable<Object> {

	/** The corresponding feature */
	private final IISAFeature feature;

	/** The parent */
	private final CASFeatureBrand parent;

	/** Handy dandy comparator */
	private final IISAFeatureComparator comparator = new IISAFeatureComparator();

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            The parent
	 * @param feature
	 *            The feature
	 */
	public CASFeature(final CASFeatureBrand parent, final IISAFeature feature) {
		this.parent = parent;
		this.feature = feature;
	}

	/**
	 * @return the parent brand
	 */
	public CASFeatureBrand getParent() {
		return parent;
	}

	/**
	 * @return the ISAFeature
	 */
	public IISAFeature getFeature() {
		return feature;
	}

	/*
	 * Object methods
	 */
	public int compareTo(final Object object) {
		// Orders by brand name first, then by IISAFeatureComparator, so features of one brand sort
		// together. The parent must be non-null.
		final CASFeature casFeature = (CASFeature) object;

		int compareVal = this.parent.compareTo(casFeature.getParent());
		if (compareVal == 0) {
			compareVal = comparator.compare(this.getFeature(),
					casFeature.getFeature());
		}
		return compareVal;
	}

	@Override
	public String toString() {
		// Object's class-and-hash text followed by the feature's id and version.
		return super.toString() + " - " //$NON-NLS-1$
				+ feature.getIdAndVersionAsString();
	}
}
