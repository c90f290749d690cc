package com.ibm.esupport.remoteinstall.ui.cas.tree;

import java.util.TreeSet;

/**
 * CASFeatureBrand A simple TreeSet holding TreeSets of features on a per Brand
 * basis
 * 
 */
public class CASFeatureBrand implements Comparable<Object> {

	/** The name of this node */
	private final String brandName;

	/** My parent */
	private final CASAgent parent;

	/** My Features */
	private final TreeSet<CASFeature> featureSet = new TreeSet<CASFeature>();

	/**
	 * @param brand
	 *            The name of this brand
	 */
	public CASFeatureBrand(final String brand, final CASAgent parent) {
		this.brandName = brand;
		this.parent = parent;
	}

	/**
	 * @return the brand
	 */
	public String getBrandName() {
		return brandName;
	}

	/**
	 * @return the featureSet
	 */
	public TreeSet<CASFeature> getFeatureSet() {
		return featureSet;
	}

	/**
	 * @return the parent
	 */
	public CASAgent getParent() {
		return parent;
	}

	/*
	 * Object methods
	 */
	public int compareTo(final Object object) {
		// Brands order by name alone, so two brands with the same name compare equal and only one
		// survives in a TreeSet. brandName must not be null.
		final CASFeatureBrand tmp = (CASFeatureBrand) object;
		return this.brandName.compareTo(tmp.getBrandName());
	}

	@Override
	public String toString() {
		// Same text as getBrandName.
		return brandName;
	}
}
