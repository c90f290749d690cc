/*
 * Holds the user's product selection in two collections kept in step: the feature models
 * themselves, and their underlying features in a set sorted by IISAFeatureComparator. addProduct,
 * removeProduct and clear update both collections together. Name and description are plain labels.
 */
package com.ibm.esupport.remoteinstall.ui.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * 
 * The selected product structure
 * 
 */
public class SelectedProductsModel {

	/**
	 * Membership uses BaseFeatureModel identity, so two distinct models for the same feature are
	 * both kept here.
	 */
	private final HashSet<BaseFeatureModel> productsOrComponentTools = new HashSet<BaseFeatureModel>();

	/**
	 * Features that the comparator ranks equal are stored once, so this set can be smaller than
	 * the model set.
	 */
	private final TreeSet<IISAFeature> selectedFeatureSet = new TreeSet<IISAFeature>(new IISAFeatureComparator());

	private String name;

	private String description;

	Logger logger = Logger.getLogger("com.ibm.esupport.remoteinstall.model.SelectedProductsModel");

	public SelectedProductsModel() {
		logger.entering("SelectedProductsModel", "SelectedProductsModel");

		logger.exiting("SelectedProductsModel", "SelectedProductsModel");
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		logger.entering("SelectedProductsModel", "getDescription");
		logger.exiting("SelectedProductsModel", "getDescription", description);
		return description;
	}

	/**
	 * @param description
	 *            The description to set.
	 */
	public void setDescription(String description) {
		logger.entering("SelectedProductsModel", "setDescription", description);
		logger.exiting("SelectedProductsModel", "setDescription");
		this.description = description;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		logger.entering("SelectedProductsModel", "getName");
		logger.exiting("SelectedProductsModel", "getName");
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		logger.entering("SelectedProductsModel", "setName", name);
		logger.exiting("SelectedProductsModel", "setName");
		this.name = name;
	}

	public void addProduct(BaseFeatureModel product) {
		logger.entering("SelectedProductsModel", "addProduct", product);
		// A null product is ignored, leaving both collections unchanged.
		if (product == null) {
			return;
		}
		productsOrComponentTools.add(product);
		selectedFeatureSet.add(product.getIFeature());
		logger.exiting("SelectedProductsModel", "addProduct");
	}

	public void removeProduct(BaseFeatureModel product) {
		productsOrComponentTools.remove(product);
		// Removes the feature by comparator match, even when another selected model wraps an equal
		// feature. The product must not be null, since its feature is read.
		selectedFeatureSet.remove(product.getIFeature());
	}

	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		logger.entering("SelectedProductsModel", "getSize", new Object[] { "" });
		logger.exiting("SelectedProductsModel", "getSize");
		// Counts models, not distinct features.
		return productsOrComponentTools.size();
	}

	/**
	 * @return Returns the products.
	 */
	public BaseFeatureModel[] getSelectedProducts() {
		logger.entering("SelectedProductsModel", "getSelectedProducts", new Object[] { "" });
		logger.exiting("SelectedProductsModel", "getSelectedProducts");
		// HashSet order is unspecified, so the array does not follow the order in which products
		// were added.
		return productsOrComponentTools.toArray(new BaseFeatureModel[productsOrComponentTools.size()]);

	}

	public Set<IISAFeature> getSelectedFeatureSet() {
		// Returns the live set, so a caller's changes alter this model without touching the model
		// set.
		return selectedFeatureSet;
	}

	public void clear() {
		productsOrComponentTools.clear();
		selectedFeatureSet.clear();
	}
}
