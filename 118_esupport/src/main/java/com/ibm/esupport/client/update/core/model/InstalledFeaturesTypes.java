/*
 * Collects installed features under one type string and derives a sort rank from that type.
 * Features are added one at a time, with near-duplicates dropped, and are read back as an array.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAUpdateConstants;

import java.util.ArrayList;

/**
 * Groups installed features of one type, with an order used for sorting.
 *
 */
public class InstalledFeaturesTypes implements IFeatureTypesAdapter,
		ISAUpdateConstants {
	/**
	 * Static and non-final, so changing it would shift the ranks of groups built afterwards; it is
	 * 0 as written.
	 */
	private static int BASE_ORDER = 0;
	private int order;
	private String type;
	private String description;
	private String name;
	private ArrayList<BaseFeatureModel> features;

	/**
	 * Ranks "ISA" 0, "Product" 1, "Tool" 2, "CompTool" 3 and any other type 4; a null type throws
	 * on equals.
	 */
	public InstalledFeaturesTypes(final String type) {
		this.order = InstalledFeaturesTypes.BASE_ORDER + 0;
		this.features = new ArrayList<BaseFeatureModel>();
		this.type = type;
		if (type.equals("Product")) {
			this.order = InstalledFeaturesTypes.BASE_ORDER + 1;
		} else if (type.equals("Tool")) {
			this.order = InstalledFeaturesTypes.BASE_ORDER + 2;
		} else if (type.equals("CompTool")) {
			this.order = InstalledFeaturesTypes.BASE_ORDER + 3;
		} else if (type.equals("ISA")) {
			this.order = InstalledFeaturesTypes.BASE_ORDER + 0;
		} else {
			this.order = InstalledFeaturesTypes.BASE_ORDER + 4;
		}
	}

	public void setName(final String label) {
		this.name = label;
	}

	public void setDescription(final String label) {
		this.description = label;
	}

	public String getInstalledFeaturesTypeLabel() {
		return this.name;
	}

	/**
	 * A null feature is ignored, and so is one for which any stored feature's isPerfect returns
	 * true; the size check only skips the scan when the list is empty.
	 */
	public void addFeature(final BaseFeatureModel feature) {
		if (feature == null) {
			return;
		}
		if (this.features.size() != 0) {
			boolean duplicate = false;
			for (int i = 0; i < this.features.size(); i++) {
				if (this.features.get(i).isPerfect(feature)) {
					duplicate = true;
				}
			}
			if (!duplicate) {
				this.features.add(feature);
			}
		} else {
			this.features.add(feature);
		}
	}

	/**
	 * Returns a new array, so changes to it do not alter the group's list.
	 */
	public BaseFeatureModel[] getInstalledFeatures() {
		return this.features.toArray(new BaseFeatureModel[this.features.size()]);
	}

	public String getType() {
		return this.type;
	}

	public int getOrder() {
		return this.order;
	}

	public void setOrder(final int specifyOrdering) {
		this.order = specifyOrdering;
	}

	public String getDescription() {
		return this.description;
	}

	public String getName() {
		return this.name;
	}

	public String toString() {
		return " Type: " + this.type + " Name: " + this.name
				+ " number of features: " + this.features.size();
	}
}
