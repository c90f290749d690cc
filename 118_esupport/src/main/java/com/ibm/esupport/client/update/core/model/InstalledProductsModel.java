/*
 * Holds the products and component groups offered for installation and checks the user's selection
 * against the dependencies reported by the UpdateModel singleton. initializeModel fills the set
 * from brands and components. buildInstalledModel applies a check or uncheck, selects new
 * dependents when checking, then calls validateConfiguration. That method rebuilds the list of
 * invalid configurations and gathers requirements to install along with the selection. Callers
 * then read the results through hasMissingRequired, hasDeselectedRequired,
 * getInvalidConfigurations and getRequiresToBeInstalled.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAFeatureDependent;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This contains certain information on the products that the user selected when
 * installing.
 *
 */
public class InstalledProductsModel {
	/**
	 * A HashSet of Object, so the same instance added twice is kept once and iteration order is
	 * not fixed. It holds ProductModel and Components entries, and the readers do any type
	 * filtering.
	 */
	private HashSet<Object> productsOrComponentTools;
	/**
	 * Rebuilt from scratch by every call to validateConfiguration.
	 */
	private ArrayList<InstallInvalidConfiguration> invalidConfigurations;
	/**
	 * validateConfiguration does not empty it; only buildInstalledModel and clear do, so calling
	 * validateConfiguration on its own adds to earlier entries.
	 */
	private HashSet<ISAFeatureDependent> requiresToBeInstalled;

	/**
	 * Picks only the elements that are ToolModel instances; products and component groups in the
	 * set are skipped.
	 */
	public ToolModel[] getSelectedTools() {
		final ArrayList<ToolModel> result = new ArrayList<ToolModel>();
		for (final Object ob : this.productsOrComponentTools) {
			if (ob instanceof ToolModel) {
				result.add((ToolModel) ob);
			}
		}
		return result.toArray(new ToolModel[result.size()]);
	}

	/**
	 * Adds to the existing contents without clearing them; call clear first to rebuild.
	 */
	public void initializeModel() {
		final BrandModel[] brands = UpdateModel.getInstance().getBrands();
		final Components[] components = UpdateModel.getInstance().getComponents();
		for (int i = 0; i < brands.length; i++) {
			addProducts(brands[i].findInstalledProductsWithNewTools());
		}
		for (int i = 0; i < components.length; i++) {
			addComponents(components[i]);
		}
	}

	/**
	 * Applies the new check state to the clicked item. A product also passes it to its new tools,
	 * and a component group to its new features, while a component tool or a tool is set alone.
	 */
	public void buildInstalledModel(final boolean newCheckedValue,
			final Object feature) {
		this.requiresToBeInstalled.clear();
		if (feature instanceof ComponentToolModel) {
			((ComponentToolModel) feature).setSelected(newCheckedValue);
		} else if (feature instanceof ProductModel) {
			((ProductModel) feature).setSelected(newCheckedValue);
			final ToolModel[] tools = ((ProductModel) feature).findNewTools();
			for (int i = 0; i < tools.length; i++) {
				tools[i].setSelected(newCheckedValue);
			}
		} else if (feature instanceof Components) {
			final BaseFeatureModel[] features = ((Components) feature).findNewFeatures();
			for (int i = 0; i < features.length; i++) {
				features[i].setSelected(newCheckedValue);
			}
		} else if (feature instanceof ToolModel) {
			((ToolModel) feature).setSelected(newCheckedValue);
		}
		// Dependents are read after the selection change, so they reflect the new choice. When
		// checking, every new feature among them is selected too; unchecking leaves dependents as
		// they are.
		final ISAFeatureDependent[] depends = UpdateModel.getInstance()
				.getAllDependentsOfSelected();
		if (newCheckedValue) {
			for (int i = 0; i < depends.length; i++) {
				final BaseFeatureModel fm = UpdateModel.getInstance()
						.findBaseFeature(depends[i]);
				if (fm != null && fm.isNewFeature()) {
					fm.setSelected(newCheckedValue);
				}
			}
		}
		// Runs for both checking and unchecking, so the recorded problems follow every change.
		validateConfiguration();
	}

	public void addProduct(final ProductModel pm) {
		this.productsOrComponentTools.add(pm);
	}

	/**
	 * A null or empty array is ignored.
	 */
	public void addProducts(final ProductModel[] pms) {
		if (pms == null || pms.length == 0) {
			return;
		}
		for (int i = 0; i < pms.length; i++) {
			addProduct(pms[i]);
		}
	}

	/**
	 * Counts each new feature of a component group, plus one for each other element that is a
	 * BaseFeatureModel; a group with three new features plus two such elements gives 5.
	 */
	public int getSize() {
		int totalFTAvailable = 0;
		for (final Object ob : this.productsOrComponentTools) {
			if (ob instanceof Components) {
				totalFTAvailable += ((Components) ob).findNewFeatures().length;
			} else {
				if (!(ob instanceof BaseFeatureModel)) {
					continue;
				}
				++totalFTAvailable;
			}
		}
		return totalFTAvailable;
	}

	public ProductModel[] getSelectedProductsWithTools() {
		final ArrayList<ProductModel> result = new ArrayList<ProductModel>();
		for (final Object ob : this.productsOrComponentTools) {
			if (ob instanceof ProductModel) {
				final ProductModel tmp = (ProductModel) ob;
				if (!tmp.hasNewTools()) {
					continue;
				}
				result.add(tmp);
			}
		}
		return result.toArray(new ProductModel[result.size()]);
	}

	/**
	 * Keeps products that are installed and have new tools, plus every component group; anything
	 * else in the set is dropped.
	 */
	public Object[] getComponentToolsAndProductsWithTools() {
		final ArrayList<Object> result = new ArrayList<Object>();
		for (final Object ob : this.productsOrComponentTools) {
			if (ob instanceof ProductModel) {
				final ProductModel pm = (ProductModel) ob;
				if (!pm.isInstalled() || !pm.hasNewTools()) {
					continue;
				}
				result.add(pm);
			} else {
				if (!(ob instanceof Components)) {
					continue;
				}
				result.add(ob);
			}
		}
		return result.toArray(new Object[result.size()]);
	}

	/**
	 * Flattens the filtered products and groups into their selected new tools and features, so a
	 * product or group with nothing selected contributes nothing.
	 */
	BaseFeatureModel[] getSelectedFeatures() {
		final ArrayList<BaseFeatureModel> result = new ArrayList<BaseFeatureModel>();
		final Object[] productsAndTools = getComponentToolsAndProductsWithTools();
		for (int i = 0; i < productsAndTools.length; i++) {
			if (productsAndTools[i] instanceof ProductModel) {
				final ProductModel product = (ProductModel) productsAndTools[i];
				final ToolModel[] tools = product.findNewSelectedTools();
				for (int k = 0; k < tools.length; k++) {
					result.add(tools[k]);
				}
			} else {
				if (!(productsAndTools[i] instanceof Components)) {
					continue;
				}
				final Components tools2 = (Components) productsAndTools[i];
				final BaseFeatureModel[] tools3 = tools2.findNewSelectedFeatures();
				for (int k = 0; k < tools3.length; k++) {
					result.add(tools3[k]);
				}
			}
		}
		return result.toArray(new BaseFeatureModel[result.size()]);
	}

	public void addComponents(final Components components) {
		this.productsOrComponentTools.add(components);
	}

	public InstalledProductsModel() {
		this.productsOrComponentTools = new HashSet<Object>();
		this.invalidConfigurations = new ArrayList<InstallInvalidConfiguration>();
		this.requiresToBeInstalled = new HashSet<ISAFeatureDependent>();
	}

	public void clear() {
		this.productsOrComponentTools.clear();
		this.invalidConfigurations.clear();
		this.requiresToBeInstalled.clear();
	}

	/**
	 * Returns true at the first product or group with at least one selected new item;
	 * featureSelected stays false, so reaching the end means none.
	 */
	public boolean hasCheckedFeature() {
		boolean featureSelected = false;
		final Object[] productsAndTools = getComponentToolsAndProductsWithTools();
		for (int i = 0; i < productsAndTools.length; i++) {
			if (productsAndTools[i] instanceof ProductModel) {
				final ToolModel[] checkedFeatures = ((ProductModel) productsAndTools[i])
						.findNewSelectedTools();
				if (checkedFeatures.length > 0) {
					return true;
				}
			} else {
				if (!(productsAndTools[i] instanceof Components)) {
					continue;
				}
				final BaseFeatureModel[] checkedFeatures2 = ((Components) productsAndTools[i])
						.findNewSelectedFeatures();
				if (checkedFeatures2.length <= 0) {
					continue;
				}
				return true;
			}
		}
		return featureSelected;
	}

	/**
	 * True when any recorded problem has the missing-requirement type; the scan continues past a
	 * match.
	 */
	public boolean hasMissingRequired() {
		boolean hasMissingRequired = false;
		for (int i = 0; i < this.invalidConfigurations.size(); i++) {
			final InstallInvalidConfiguration iic = this.invalidConfigurations
					.get(i);
			if (iic.getType().equals("missingRequiresOnInstall")) {
				hasMissingRequired = true;
			}
		}
		return hasMissingRequired;
	}

	public boolean keepValidConfiguration() {
		return !hasMissingRequired();
	}

	/**
	 * Handles each dependent as follows. One that does not exist is recorded as missing, and one
	 * that exists and is local needs nothing. An Eclipse or shared one is queued for install.
	 * Otherwise it is fine if a selected feature matches it. If none matches, it is queued when
	 * its feature model is an update; if not, it is recorded as deselected and selected again.
	 */
	public void validateConfiguration() {
		this.invalidConfigurations.clear();
		final ISAFeatureDependent[] required = UpdateModel.getInstance()
				.getAllDependentsOfSelected();
		for (int i = 0; i < required.length; i++) {
			final ISAFeatureDependent cndtn = required[i];

			if (!cndtn.exists() || !cndtn.isLocal()) {
				if (!cndtn.exists()) {
					final InstallInvalidConfiguration iic = new InstallInvalidConfiguration(
							"missingRequiresOnInstall");
					this.invalidConfigurations.add(iic);
				} else if (cndtn.exists()) {
					if (cndtn.isEclipse() || cndtn.isShared()) {
						this.requiresToBeInstalled.add(cndtn);
					} else {
						boolean found = false;
						final BaseFeatureModel[] selectedFeatures = getSelectedFeatures();
						for (int k = 0; k < selectedFeatures.length; k++) {
							if (selectedFeatures[k].matches(cndtn)) {
								found = true;
								break;
							}
						}
						if (!found) {
							final BaseFeatureModel fm = UpdateModel
									.getInstance().findBaseFeature(cndtn);
							if (fm != null) {
								if (fm.isUpdate()) {
									this.requiresToBeInstalled.add(cndtn);
								} else {
									// Records which selected features need it and the version of
									// its model, then selects it again; a product is also put back
									// into the set.
									final InstallInvalidConfiguration iic2 = new InstallInvalidConfiguration(
											"deselectedRequiresOnInstall");
									iic2.setRequiresBy(getParentsLabel(cndtn));
									iic2.setWhich(fm.getVersionId());
									this.invalidConfigurations.add(iic2);
									fm.setSelected(true);
									if (fm instanceof ProductModel) {
										addProduct((ProductModel) fm);
									}
								}
							} else {
								// No feature model found, so there is no version to record
								final InstallInvalidConfiguration iic3 = new InstallInvalidConfiguration(
										"deselectedRequiresOnInstall");
								iic3.setRequiresBy(getParentsLabel(cndtn));
								this.invalidConfigurations.add(iic3);
							}
						}
					}
				}
			}
		}
	}

	public ISAFeatureDependent[] getRequiresToBeInstalled() {
		return this.requiresToBeInstalled
				.toArray(new ISAFeatureDependent[this.requiresToBeInstalled.size()]);
	}

	public IInvalidConfiguration[] getInvalidConfigurations() {
		return this.invalidConfigurations
				.toArray(new IInvalidConfiguration[this.invalidConfigurations
						.size()]);
	}

	/**
	 * Collects each selected feature that lists a dependent matching the given one; the HashSet
	 * keeps each feature once, even if several of its dependents match.
	 */
	private BaseFeatureModel[] requiredBy(final ISAFeatureDependent required) {
		final HashSet<BaseFeatureModel> models = new HashSet<BaseFeatureModel>();
		final BaseFeatureModel[] selectedFeatures = getSelectedFeatures();
		for (int i = 0; i < selectedFeatures.length; i++) {
			final ISAFeatureDependent[] dependents = selectedFeatures[i]
					.getDependents();
			for (int k = 0; k < dependents.length; k++) {
				if (required.matches(dependents[k])) {
					models.add(selectedFeatures[i]);
				}
			}
		}
		return models.toArray(new BaseFeatureModel[models.size()]);
	}

	/**
	 * Joins the labels with " ; ", so features labeled A and B give "A ; B" in the set's iteration
	 * order; with no requirers the result is "".
	 */
	private String getParentsLabel(final ISAFeatureDependent fmd) {
		String result = "";
		final BaseFeatureModel[] requiredBy = requiredBy(fmd);
		for (int i = 0; i < requiredBy.length; i++) {
			if (i > 0) {
				result += " ; ";
			}
			result += requiredBy[i].getLabel();
		}
		return result;
	}

	/**
	 * True when any recorded problem has the deselected-requirement type.
	 */
	public boolean hasDeselectedRequired() {
		boolean hasDeselectedRequired = false;
		for (int i = 0; i < this.invalidConfigurations.size(); i++) {
			final InstallInvalidConfiguration iic = this.invalidConfigurations
					.get(i);
			if (iic.getType().equals("deselectedRequiresOnInstall")) {
				hasDeselectedRequired = true;
			}
		}
		return hasDeselectedRequired;
	}

	/**
	 * Only clears what getSelectedFeatures reports, so new tools of products that are not
	 * installed stay selected.
	 */
	public void deselectAll() {
		final BaseFeatureModel[] selectedFeatures = getSelectedFeatures();
		for (int i = 0; i < selectedFeatures.length; i++) {
			selectedFeatures[i].setSelected(false);
		}
	}

}
