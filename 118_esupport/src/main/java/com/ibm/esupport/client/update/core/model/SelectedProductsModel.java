/*
 * Holds the set of products, tools and components chosen for installation and checks whether the
 * chosen features' dependencies can be met. The two build methods first deselect ISA products
 * found among the update model's selected features. They then apply the new selection to a
 * product, brand, tool or component, auto-select new features that selected ones depend on, refill
 * the set, and call validateInstallConfiguration. Validation rebuilds invalidConfigurations and
 * requiresToBeInstalled from scratch on each call, and may itself select a required feature and
 * add it to the set. All lookups go through the UpdateModel singleton, so results reflect its
 * state at the time of each call.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISAIncludeReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SelectedProductsModel {
	
	/** selected products, tools and components */
	private HashSet<Object> productsOrComponentTools = new HashSet<Object>();
	
	/** invalid configurations objects description for the selected model */
	private ArrayList<IInvalidConfiguration> invalidConfigurations = new ArrayList<IInvalidConfiguration>();
	
	/**
	 * Dependencies that exist but are not local and are to be installed along with the selection
	 * instead of being reported as invalid; refilled on each validation.
	 */
	private HashSet<ISAFeatureDependent> requiresToBeInstalled = new HashSet<ISAFeatureDependent>();
		
	public SelectedProductsModel() {
	}
	
	public boolean hasAtLeast()
	{
		
		return true;
	}
	
	private void initializeModel()
	{
		// Starts from an empty set, so products deselected since the last build drop out.
		// Components are added whether selected or not, while addProduct keeps only products whose
		// selected flag is set.
		this.clear();
		BrandModel[] brands = UpdateModel.getInstance().getBrands();
		Components [] components = UpdateModel.getInstance().getComponents();
		for(int i=0; i< brands.length;i++)
		{
			addProducts(brands[i].findNewProducts());
		}
		for(int i=0; i< components.length;i++)
		{
			addComponent(components[i]);
		}
	}
	
	/**
	 * Only the new products of each brand count; the scan keeps going after a hit, which gives the
	 * same result.
	 */
	private boolean hasAtLeastOneProductSelected()
	{
		boolean find = false;
		BrandModel[] brands = UpdateModel.getInstance().getBrands();
		for(int i=0; i< brands.length;i++)
		{
			ProductModel[] products = brands[i].findNewProducts();
			for(int j=0; j< products.length;j++)
			{
				if (products[j].isSelected()){
					find = true;
				}
			}
		}
	
		return find;
	}
	
	/**
	 * Unlike initializeModel this does not clear the set first, so entries from an earlier build
	 * stay in it alongside the selected new tools of each selected new product.
	 */
	private void initializaModelForTools()
	{
		BrandModel[] brands = UpdateModel.getInstance().getBrands();
		for(int i=0; i< brands.length;i++)
		{
			ProductModel[] products = brands[i].findNewProducts();
			for(int j=0; j< products.length;j++)
			{
				if (products[j].isSelected()){
					addTools(products[j].findNewTools());
				}
			}
		}
	}
	
	/**
	 * Deselects every ISA product among the update model's currently selected features. An ISA
	 * product is reselected later only if it is new and a still-selected feature depends on it.
	 */
	private void clearDependentsOnlyForNewTools() {
		//we need to clear all previous requires
		BaseFeatureModel[] previousSelectedFeatures = UpdateModel.getInstance().getSelectedFeatures(); 
		for(int i=0;i<previousSelectedFeatures.length;i++)
		{
			if (previousSelectedFeatures[i] instanceof ProductModel){
				final ProductModel pModel = (ProductModel)previousSelectedFeatures[i];
				if (pModel.isISAProduct()){
					previousSelectedFeatures[i].setSelected(false);
				}
			}
		}
	}
	
	private void clearDependentsOnlyForNewProducts() {
		//we need to clear all previous requires
		BaseFeatureModel[] previousSelectedFeatures = UpdateModel.getInstance().getSelectedFeatures(); 
		for(int i=0;i<previousSelectedFeatures.length;i++)
		{
			if (previousSelectedFeatures[i] instanceof ProductModel){
				final ProductModel pModel = (ProductModel)previousSelectedFeatures[i];
				if (pModel.isISAProduct()){
					previousSelectedFeatures[i].setSelected(false);
				}
			}
		}
	}
	
	/**
	 * setSelected applies to the given product, or to every new product of the given brand; any
	 * other parent type changes no flag here.
	 */
	public void buildInstalledModelForNewProducts(boolean setSelected,Object parent)
	{
		 clearDependentsOnlyForNewProducts();
		 //clear existing dependencies
		 requiresToBeInstalled.clear();
		 if  (parent instanceof ProductModel)
		{
			ProductModel pModel = (ProductModel)parent;
			pModel.setSelected(setSelected);
		}else if (parent instanceof BrandModel){
			final BrandModel bModel = (BrandModel)parent;
			final ProductModel pModels[] = bModel.findNewProducts();
			for (int i=0;i<pModels.length;i++){
				pModels[i].setSelected(setSelected);
			}
		}
		
		// Dependents are gathered after the parent's flag has changed, so they reflect the new
		// selection. When deselecting, nothing is selected here, and ISA products cleared above
		// stay cleared.
		ISAFeatureDependent [] selectedDependents = UpdateModel.getInstance().getAllDependentsOfSelected();
		//now mark the dependents accordingly
		if (setSelected)
		{
			for(int i=0; i< selectedDependents.length;i++)
			{
				ISAFeatureDependent dependent = selectedDependents[i];
				BaseFeatureModel fModel = UpdateModel.getInstance().findBaseFeature(dependent);
				//only new features get selected
				if (fModel!=null)
				{
					if(fModel.isNewFeature())
					fModel.setSelected(setSelected);
				}
			}
		}
		
		// Order matters: the set is rebuilt from the flags just changed, and validation reads the
		// selected products back from that set.
		initializeModel();
		validateInstallConfiguration();
	}
	
	public boolean buildInstalledModelForTools(boolean setSelected,Object parent)
	{
		 clearDependentsOnlyForNewTools();
		
		 // Returns false before the parent's flag is touched when no new product of any brand is
		 // selected; the ISA deselection above has already run by then.
		 if (!hasAtLeastOneProductSelected()){
			 return false;
		 }
		
		 if  (parent instanceof ToolModel)
		{
			ToolModel tModel = (ToolModel)parent;
			tModel.setSelected(setSelected);
		}else if (parent instanceof ProductModel){
			final ProductModel prod = (ProductModel)parent;
			final ToolModel[] pTools = prod.findNewTools();
			for (int i=0; i < pTools.length;i++){
				pTools[i].setSelected(setSelected);
			}
		}else if (parent instanceof ComponentToolModel){
			final ComponentToolModel tModel = (ComponentToolModel)parent;
			tModel.setSelected(setSelected);
		}else if (parent instanceof Components){
			final Components cModel = (Components)parent;
			//change the value only for new features
			final BaseFeatureModel[] cTools = cModel.findNewFeatures();
			for (int i=0; i < cTools.length;i++){
				// Null entries returned by findNewFeatures are skipped.
				if (cTools[i] == null) continue;
				cTools[i].setSelected(setSelected);
			}
		}
		
		ISAFeatureDependent [] selectedDependents = UpdateModel.getInstance().getAllDependentsOfSelected();
		//now mark the dependents accordingly
		if (setSelected)
		{
			for(int i=0; i< selectedDependents.length;i++)
			{
				ISAFeatureDependent dependent = selectedDependents[i];
				BaseFeatureModel fModel = UpdateModel.getInstance().findBaseFeature(dependent);
				if (fModel != null)
				{
					if(fModel.isNewFeature())
					fModel.setSelected(setSelected);
				}
			}
		}
		
		
		// Tools are added on top of the existing set, then validation runs as it does for
		// products.
		initializaModelForTools();
		validateInstallConfiguration();
		return true;
	}

	/**
	 * Only selected tools enter the set; tools must be a non-null array.
	 */
	public void addTools(ToolModel[] tools)
	{
		for (int i=0;i<tools.length;i++){
			if (tools[i].isSelected()){
				productsOrComponentTools.add(tools[i]);
			}
		}
	}
	public void addProduct(ProductModel prodModel)
	{
		if (prodModel.isSelected())
		productsOrComponentTools.add(prodModel);
	}
	public void addProducts(ProductModel[] prodModel)
	{
		// A null or empty array adds nothing.
		if (prodModel == null || prodModel.length ==0){
			return;
		}
		for (int i=0; i < prodModel.length;i++)
		{
			addProduct(prodModel[i]);
		}
	}

	public void addComponent(Components components) {
		productsOrComponentTools.add(components);
	}
	
	public int getSize() {
		return productsOrComponentTools.size();
	}

	
	public ProductModel[] getSelectedProducts() 
	{
		final ArrayList<ProductModel> products = new ArrayList<ProductModel>();
		for (Object model : productsOrComponentTools){
			if (model instanceof ProductModel){
				products.add((ProductModel)model);
			}
		}
		return products.toArray(new ProductModel [products.size()]);
	}
	
	/**
	 * Keeps only selected products that have at least one new tool.
	 */
	public ProductModel[] getSelectedProductsWithTools() 
	{
		final ArrayList<ProductModel> products = new ArrayList<ProductModel>();
		for (Object model : productsOrComponentTools){
			if (model instanceof ProductModel){
				final ProductModel pModel = (ProductModel)model;
				if (pModel.hasNewTools()){
					products.add((ProductModel)model);
				}
			}
		}
		return products.toArray(new ProductModel [products.size()]);
	}

	public Components[] getComponentTools()
	{
		final ArrayList<Components> products = new ArrayList<Components>();
		for (Object model : productsOrComponentTools){
			if (model instanceof Components){
				products.add((Components)model);
			}
		}
		return products.toArray(new Components [products.size()]);
	}
	
	/**
	 * Tools are left out; products are included only when they have new tools, components always.
	 */
	public Object[] getComponentToolsAndProductsWithTools()
	{
		final ArrayList<Object> objects = new ArrayList<Object>();
		for (Object model : productsOrComponentTools){
			if (model instanceof ProductModel){
				final ProductModel pModel = (ProductModel)model;
				if (pModel.hasNewTools()){
					objects.add(pModel);
				}
			}else if (model instanceof Components){
				objects.add(model);
			}
		}
		return objects.toArray(new Object [objects.size()]);
	}
	
	public void clearAllProducts()
	{
		// Removes through the iterator so the set can be changed while it is walked; tools and
		// components stay in the set.
		for (Iterator<Object> it = productsOrComponentTools.iterator(); it.hasNext();){
			if (it.next() instanceof ProductModel){
				it.remove();
			}
		}
	}

	public void clear() {
		productsOrComponentTools.clear();
		invalidConfigurations.clear();
		requiresToBeInstalled.clear();
	}

	public int numberOfToolsAndComponentToolsAvailable() {
		return this.getComponentToolsAndProductsWithTools().length;
	}

	/**
	 * This method verifies if there is any new tool that needs to be updated.
	 * @return boolean.
	 */
	public boolean hasNewTools() 
	{
		// A product counts if it has any new tool, a component if findNewFeatures is non-empty.
		// The loop stops at the first hit, and an empty set yields false.
		boolean hasUpdates = false;
		for (Object model : productsOrComponentTools){
			if (model instanceof ProductModel){
				final ProductModel pModel = (ProductModel)model;
				if (pModel.hasNewTools()){
					hasUpdates = true;;
					break;
				}
			}else if (model instanceof Components){
				final Components cModel = (Components)model;
				hasUpdates = cModel.findNewFeatures().length > 0;
				if (hasUpdates){
					break;
				}
			}
		}
		return hasUpdates;
	}	
	
	/** Returns true if there is a missing required update that needs to be selected. */
	public boolean hasUncheckedRequired() {
		boolean uncheckedRequires = false;
		for (int i=0; i < invalidConfigurations.size();i++)
		{
			if(invalidConfigurations.get(i).getType().equals("deselectedRequiresOnInstall")){
				uncheckedRequires = true;
			}
		}
		return uncheckedRequires;
	}
	
	/** Returns true if the required resource is missing. */
	public boolean hasMissingRequired() {
		boolean uncheckedRequires = false;
		for (int i=0; i < invalidConfigurations.size();i++)
		{
			// The cast holds because every entry this class adds is an
			// InstallInvalidConfiguration.
			if(((InstallInvalidConfiguration)invalidConfigurations.get(i)).getType().equals("missingRequiresOnInstall")){
				uncheckedRequires = true;
			}
		}
		return uncheckedRequires;
	}
	
	public boolean keepValidConfiguration()
	{
		// Only missingRequiresOnInstall entries make this return false;
		// deselectedRequiresOnInstall entries do not.
		if (hasMissingRequired()){
			return false;
		}
		return true;
	}
	
	public void validateInstallConfiguration(){
		ISAFeatureDependent [] selectedDependents = UpdateModel.getInstance().getAllDependentsOfSelected();
		//lets calculate the missing dependencies
		invalidConfigurations.clear();
		requiresToBeInstalled.clear();
		for(int i=0; i< selectedDependents.length;i++)
		{
			ISAFeatureDependent dependent = selectedDependents[i];
			// A dependent needs no action when it exists and is local, and include references are
			// skipped entirely. Example: a dependent that exists but is not local, is neither
			// eclipse nor shared, and matches no selected product is looked up in the update
			// model. An update feature goes to requiresToBeInstalled, and any other found feature
			// becomes a deselectedRequiresOnInstall entry and is selected.
			if ((!dependent.exists() || !dependent.isLocal())
					&& !(dependent instanceof ISAIncludeReference) ){
				// A dependent that does not exist cannot be installed, so it is recorded as
				// missing, which is the case keepValidConfiguration rejects.
				if ( !dependent.exists())
				{
					InstallInvalidConfiguration invalid = new InstallInvalidConfiguration("missingRequiresOnInstall");
					invalidConfigurations.add(invalid);
				}else{
					if (dependent.exists())
					{
						if (!dependent.isEclipse() && !dependent.isShared())
						{
							//we don't need to verify if a tool is selected 
							boolean isSelected = false;
							//now let's find if any selected product has this as a requires.
							ProductModel[] selectedSP = this.getSelectedProducts();
							for(int s=0;s< selectedSP.length;s++)
							{
								if (selectedSP[s].matches(dependent))
								{
									isSelected = true;
									break;
								}
							}
							if (!isSelected){
								//try to find it in all features 
								BaseFeatureModel requiredDependent = UpdateModel.getInstance().findBaseFeature(dependent);
								if (requiredDependent!=null){
									if (requiredDependent.isUpdate())
									{
										// Found update features are queued for install; continue
										// skips the invalid entry below.
										requiresToBeInstalled.add(dependent);
										continue;
									}
									InstallInvalidConfiguration invalid = new InstallInvalidConfiguration("deselectedRequiresOnInstall");
									// requiresBy lists the labels of the selected products that
									// declare this dependent.
									invalid.setRequiresBy(getParentsLabel(dependent));
									invalid.setWhich(requiredDependent.getVersionId());
									invalidConfigurations.add(invalid);
									//we need to set the status to selected if required
									requiredDependent.setSelected(true);
									if (requiredDependent instanceof ProductModel){
										this.addProduct((ProductModel)requiredDependent);
									}
								}else{
									// With no feature model to select, only the requiring
									// products' labels are recorded, and no which value is set.
									InstallInvalidConfiguration invalid = new InstallInvalidConfiguration("deselectedRequiresOnInstall");
									invalid.setRequiresBy(getParentsLabel(dependent));
									invalidConfigurations.add(invalid);
								}
							}
						}else{
							// Eclipse and shared dependents are queued for install without looking
							// for a selected product that provides them.
							requiresToBeInstalled.add(dependent);
						}
					}
				}
			}
		}
	}
	
	/**Returns IInvalidConfiguration array with invalid configurations on the selected model.*/
	public IInvalidConfiguration[] getInvalidConfigurations()
	{
		return invalidConfigurations.toArray(new IInvalidConfiguration[invalidConfigurations.size()]);
	}

	/**Returns all dependencies that needs to be installed. */
	public ISAFeatureDependent[] getRequiresToBeInstalled() 
	{
		return requiresToBeInstalled.toArray(new ISAFeatureDependent[requiresToBeInstalled.size()]);
	}
	/**Returns the requires By of the feature */
	private BaseFeatureModel[] requiredBy(ISAFeatureDependent dependent)
	{
		// A set, so a product that lists several matching dependents appears only once.
		final HashSet<BaseFeatureModel> parentHs = new HashSet<BaseFeatureModel>();
		final ProductModel[] selected = this.getSelectedProducts();
		for(int i=0; i< selected.length; i++)
		{
			ProductModel model = selected[i];
			final ISAFeatureDependent[] allDepts = model.getDependents();
			for(int j=0; j< allDepts.length;j++)
			{
				ISAFeatureDependent dept = allDepts[j];
				if (dependent.matches(dept))
				{
					parentHs.add(model);
				}
			}
		}
		return parentHs.toArray(new BaseFeatureModel[parentHs.size()]);
	}
	/** Returns the parents label for this dependent */
	private String getParentsLabel(ISAFeatureDependent dependent)
	{
		String label = "";
		BaseFeatureModel[] parents = requiredBy(dependent );
		for(int i=0;i< parents.length;i++)
		{
			// Labels are joined with " ; ", so two parents labelled A and B give "A ; B" in set
			// order, and no parents give an empty string.
			if (i>0) label+=" ; ";
			label +=parents[i].getLabel();
		}
		return label;
	}

	public boolean hasDeselectedRequired() {
		boolean uncheckedRequires = false;
		for (int i=0; i < invalidConfigurations.size();i++)
		{
			// Same scan as hasUncheckedRequired, with the cast that holds for every entry this
			// class adds.
			if(((InstallInvalidConfiguration)invalidConfigurations.get(i)).getType().equals("deselectedRequiresOnInstall")){
				uncheckedRequires = true;
			}
		}
		return uncheckedRequires;
	}
	
}
