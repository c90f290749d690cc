/*
 * Keeps one in-memory model of brands, each grouping products and their tools, and of components,
 * each grouping component tools, all built from features reported by ISAUpdateManager. The find
 * methods fetch installed, new or update features from the manager and pass each array through
 * createBeanFromFeatures, which files products under brands, attaches tools to matching products
 * and files component tools under components, tagging each model as installed, new or update.
 * Installed features are loaded first, tracked by installedFeaturesLoaded, because later steps
 * depend on products already being marked installed. Query methods walk brands, then components,
 * to collect matching models, usually merging them through a HashSet. Selection, tool, upgrade and
 * uninstall state is handed to the sub-models held in fields, and the clear and reset methods
 * discard different amounts of this state.
 */
package com.ibm.esupport.client.update.core.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISAProductReference;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateConstants;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.update.client.core.nls.UIStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
*   Singleton model of the brands, products, components and tools known to the update manager.
*/

public class UpdateModel implements IAdaptable, ISAUpdateConstants {

    /**
     * Logger shared with the other update manager classes, so messages from this model appear in
     * the same log.
     */
    private static final Logger logger = ISAUpdateManagerLogger.logger;
    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static UpdateModel instance = null;
    /**
     * Brands in the order they were added; findBrandByName matches names ignoring case and outer
     * whitespace, so brands created here stay distinct under that comparison.
     */
    private ArrayList<BrandModel> brands = null;
    /**
     * Component groups keyed by name in the same case-insensitive, trimmed way as brands, see
     * findComponentByName.
     */
    private ArrayList<Components> components = null;
    /**
     * The update manager is captured once, when the singleton is built, and is used for every
     * feature query made through this field.
     */
    private ISAUpdateManager umanager = ISAUpdateManager.getInstance();
    private LocalSiteModel localSite = null;
    private SelectedProductsModel selectedProducts = null;
    private InstalledProductsModel installedProducts = null;
    private UninstalledFeaturesModel uninstalledFeatures = null;
    private UpgradeFeaturesModel upgradesFeatures = null;
    /**
     * Set once installed features have been turned into models; findNewFeatures and
     * findUpdateFeatures check it so installed features are loaded before new or update ones. It
     * is cleared by clearAllCached, clearOnlyModelData and resetUpdateModel.
     */
    private boolean installedFeaturesLoaded = false;
    /**
     * Passed as the first argument of the manager's installed-features query: false on the first
     * load, true after it. clearAllCached sets it back to false, and resetUpdateModel sets it to
     * true.
     */
    private boolean readInstalledFromCache = false;


    /**
     * @return the singleton instance of UpdateModel.
     */
    public static UpdateModel getInstance() {
        // The first caller builds the model, and later callers share that object and all its
        // state.
        if (instance == null) {
            instance = new UpdateModel();
        }
        return instance;
    }

    /**
     * Every list and sub-model is created here, so the clear methods can call them without first
     * checking for null.
     */
    private UpdateModel() {
        this.brands = new ArrayList<BrandModel>();
        this.components = new ArrayList<Components>();
        this.selectedProducts = new SelectedProductsModel();
        this.installedProducts = new InstalledProductsModel();
        this.uninstalledFeatures = new UninstalledFeaturesModel();
        this.upgradesFeatures = new UpgradeFeaturesModel();
        this.localSite = new LocalSiteModel();
        logger.fine("UpdateModel successfully Initialized. ");
    }

    /**
     * @return Array of BrandModels.
     */
    public BrandModel[] getBrands() {
        // toArray returns a new array, so callers can change it without altering the brand list.
        return brands.toArray(new BrandModel[brands.size()]);
    }

    /**
     * @return Array of Components.
     */
    public Components[] getComponents() {
        return components.toArray(new Components[components.size()]);
    }

    /**
     * @throws ISAUpdateManagerException
     * @param monitor to be used to monitor the operation progress.
     */
    public void findInstalledFeatures(IProgressMonitor monitor) throws ISAUpdateManagerException {
        // Three work units: two go to the manager's query through a sub-monitor and one to
        // building the models.
        int total = 3;
        // A missing monitor is replaced so every later call can report progress without null
        // checks.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask(UIStrings.FindNewAddOns, total);
        // The cache flag is passed as it stands, so it is false on the first load after
        // construction or clearAllCached.
        IISAFeature[] installedFeatures = this.umanager.getUniqueInstalledFeaturesWithoutHiddenFeatures(this.readInstalledFromCache, new SubProgressMonitor(monitor, 2));
        // Set only after the manager returns; if the query throws, the next call passes the same
        // flag again.
        this.readInstalledFromCache = true;
        // isinstalled is the only flag set, so products are created as installed and installed
        // product tools are attached.
        createBeanFromFeatures(installedFeatures, true, false, false);
        monitor.worked(1);
        // Set after the models are built; an exception earlier leaves it false, so the next new or
        // update search loads installed features again.
        installedFeaturesLoaded = true;
        monitor.done();
    }

    /**
     * @throws ISAUpdateManagerException
     * @param monitor to be used to monitor the operation progress.
     */
    public void findNewFeatures(IProgressMonitor monitor) throws ISAUpdateManagerException {
        int total = 6;
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask(UIStrings.FindNewAddOns, total);

        // Installed products must exist first: a product already created keeps its first flags,
        // and adjustBrandOfInstalledProduct and qualifyToBeUpgraded both act on products marked
        // installed.
        if (!this.installedFeaturesLoaded) {
            findInstalledFeatures(new SubProgressMonitor(monitor, 1));
        }

        // New features go first here, so a product that appears in both arrays is created from the
        // new array: as new, or as update when its feature reports isUpdate.
        IISAFeature[] newFeatures = this.umanager.getNewFeatures(false, true, new SubProgressMonitor(monitor, 4));
        createBeanFromFeatures(newFeatures, false, false, true);

        // Update features found here only create products not already created from the new array;
        // an existing product changes only when its feature reports installed.
        IISAFeature[] updateFeatures = this.umanager.getUpdatesFeatures(true, true, new SubProgressMonitor(monitor, 3));
        createBeanFromFeatures(updateFeatures, false, true, false);
        monitor.worked(1);
        monitor.done();
    }

    /**
     * @throws ISAUpdateManagerException
     * @param monitor to be used to monitor the operation progress.
     */
    public void findUpdateFeatures(IProgressMonitor monitor) throws ISAUpdateManagerException {
        int total = 10;
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask(UIStrings.FindNewAddOns, total);

        if (!this.installedFeaturesLoaded) {
            findInstalledFeatures(new SubProgressMonitor(monitor, 1));
        }

        // The reverse of findNewFeatures: updates first, so a product listed both as update and as
        // new is created with the update flag.
        IISAFeature[] updateFeatures = this.umanager.getUpdatesFeatures(false, true, new SubProgressMonitor(monitor, 3));
        createBeanFromFeatures(updateFeatures, false, true, false);
        monitor.worked(1);

        // New features that match a product already built from the update array do not change it
        // unless the feature reports installed.
        IISAFeature[] newFeatures = this.umanager.getNewFeatures(true, true, new SubProgressMonitor(monitor, 2));
        createBeanFromFeatures(newFeatures, false, false, true);
        monitor.worked(1);
        monitor.done();
    }

    /**
     * @return Array of BaseFeatureModel.
     */
    public BaseFeatureModel[] getNewAndUpdateFeatures() {
        // The HashSet drops a model reported twice, and the result order follows the set rather
        // than the brand order; only brands are walked here.
        HashSet<BaseFeatureModel> set = new HashSet<BaseFeatureModel>();
        BaseFeatureModel[] localSites = new BaseFeatureModel[0];

        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findNewAndUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	set.add(bfs[j]);
            }
        }
        localSites = set.toArray(new BaseFeatureModel[set.size()]);
        return localSites;
    }


    /**
     * Keeps a new or update model only when its id equals some entry of ids. Example: with ids
     * {"a","c"} and brand models with ids a, b and c, the result holds the a and c models. An
     * empty ids array gives an empty result.
     */
    public BaseFeatureModel[] getNewAndUpdateFeatures(String[] ids){
        HashSet<BaseFeatureModel> set = new HashSet<BaseFeatureModel>();
        BaseFeatureModel[] localSites = new BaseFeatureModel[0];

        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findNewAndUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
                for (int k = 0; k < ids.length; ++k) {
                    if (ids[k].equals(bfs[j].getId())) {
                        set.add(bfs[j]);
                        // One match is enough to add the model, so the remaining ids are not
                        // checked.
                        break;
                    }
                }
            }
        }
        


        // Unlike the overload without ids, components are searched as well, with the same id
        // filter.
        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] bfs = (components.get(i)).findNewAndUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
                for (int k = 0; k < ids.length; ++k) {
                    if (ids[k].equals(bfs[j].getId())) {
                        set.add(bfs[j]);
                        break;
                    }
                }
            }
        }


        localSites = set.toArray(new BaseFeatureModel[set.size()]);
        return localSites;
    }


    /**
     * @return Array of BaseFeatureModels that are updateFeatures.
     */
    public BaseFeatureModel[] getUpdateFeatures() {
        // Update models from brands and update component tools from components are merged so each
        // model appears once.
        HashSet<BaseFeatureModel> set = new HashSet<BaseFeatureModel>();
        BaseFeatureModel[] localSites = new BaseFeatureModel[0];

        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	set.add(bfs[j]);
            }
        }

        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] bfs = (components.get(i)).findUpdateComponents();
            for (int j = 0; j < bfs.length; ++j) {
            	set.add(bfs[j]);
            }
        }

        localSites = set.toArray(new BaseFeatureModel[set.size()]);
        return localSites;
    }

    /**
     * Returns the installed model whose id equals id, or null if none does. There is no early
     * return, so the last match wins, and a component match, found later, replaces any brand
     * match.
     */
    public BaseFeatureModel findInstalledById(String id) {
    	BaseFeatureModel model = null;
        BaseFeatureModel[] localSites = new BaseFeatureModel[0];


        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findInstalledFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	if ( bfs[j].getId().equals(id) ) {
            		model = bfs[j];
            	}
            }
        }

        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] bfs = (components.get(i)).findInstalledComponents();
            for (int j = 0; j < bfs.length; ++j) {
            	if ( bfs[j].getId().equals(id) ) {
            		model = bfs[j];
            	}
            }
        }

        return model;
    }


    /**
     * @param monitor to be used to monitor the operation progress.
     * @return LocalSiteModel
     */
    public LocalSiteModel getInstalledFeatures(IProgressMonitor monitor) {
        try {
            // Refreshes the installed models; if the manager fails, the warning is logged and
            // whatever models already exist are used.
            findInstalledFeatures(monitor);
        } catch (ISAUpdateManagerException e) {
            logger.warning(e.getExceptionMessage());
        }

        BaseFeatureModel[] localSites = new BaseFeatureModel[0];

        // Fills the local site with every installed brand model, then every installed component
        // tool.
        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findInstalledFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	localSite.addBaseFeature(bfs[j]);
            }
        }

        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] bfs = (components.get(i)).findInstalledComponents();
            for (int j = 0; j < bfs.length; ++j) {
            	localSite.addBaseFeature(bfs[j]);
            }
        }

        // The configuration is checked against the dependents of all installed features; if that
        // lookup throws, validation is skipped and the local site is returned as filled.
        try {
            ISARequiredReference[] refs = ISAUpdateManager.getInstance().getAllDependentsOfAllInstalledFeatures();
            localSite.validateCurrentConfiguration(refs);
        } catch (ISAUpdateManagerException e) {
            //Ignore
        }
        return localSite;
    }

    /**
     * @param dependency
     * @return boolean.
     */
    public boolean isSharedOrEclipse(ISAFeatureDependent dependency){
        int touse = 0; 
        // The decision is left entirely to the update manager.
        return ISAUpdateManager.getInstance().dependentIsSharedOrEclipse(dependency);
    }


    /**
     * @return Array of BrandModels that are new products.
     */
    public BrandModel[] getNewFeatures() {
        // A brand is returned, rather than its products, when it holds at least one new product.
        ArrayList<BrandModel> list = new ArrayList<BrandModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BrandModel iube = brands.get(i);
            ProductModel[] iups = iube.findNewProducts();
            if (iups.length > 0)
                list.add(iube);
        }
        return list.toArray(new BrandModel[list.size()]);
    }

    /**
     * @return Array of installed BaseFeatureModels that are products.
     */
    public BaseFeatureModel[] getInstalledProducts() {
        // Uses a list, so the order follows the brands and a product is not merged with others.
        ArrayList<BaseFeatureModel> list = new ArrayList<BaseFeatureModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] iups = (brands.get(i)).findInstalledProducts();
            for (int j = 0; j < iups.length; ++j) {
                list.add(iups[j]);
            }
        }
        return list.toArray(new BaseFeatureModel[list.size()]);
    }

    /**
     * @return Array of installed BaseFeatureModels that are tools.
     */
    public BaseFeatureModel[] getInstalledProductTools() {
        // Installed tools of all brands, flattened in brand order like getInstalledProducts.
        ArrayList<BaseFeatureModel> list = new ArrayList<BaseFeatureModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] iups = (brands.get(i)).findInstalledTools();
            for (int j = 0; j < iups.length; ++j) {
                list.add(iups[j]);
            }
        }
        return list.toArray(new BaseFeatureModel[list.size()]);
    }

    /**
     * @param features
     * @param isinstalled
     * @param isupdated
     * @param isnew
     */
    private void createBeanFromFeatures(IISAFeature[] features, boolean isinstalled, boolean isupdated, boolean isnew) {
        // Products are built first so that the tool steps can find them. New tools are handled
        // only for new arrays, then tools of installed products, then component tools. Every call
        // here passes exactly one true flag, so the flag precedence in the helpers never has to
        // choose between two.
        CreateProductBeanFromFeatures(features, isinstalled, isupdated, isnew);
        if (isnew) {
            addNewTools(features);
        }
        addInstalledToolsToInstalledProducts(features, isinstalled, isupdated, isnew);
        addComponentTools(features, isinstalled, isupdated, isnew);
    }

    /**
     *
     * @param uvi the Version Identifier to match
     * @return the list of Product Models that match the criteria
     */
    private ProductModel[] findProducts(UMVersionIdentifier uvi, String match) {
        // Collects, across all brands, the products that match uvi under the given match rule; the
        // rule is passed to each brand unchanged.
        ArrayList<ProductModel> list = new ArrayList<ProductModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BrandModel bmd = brands.get(i);
            ProductModel[] pmds = bmd.findProductByVersionIdentifier(uvi, match); 
            for (int j=0; j < pmds.length; ++j) {
                list.add(pmds[j]);
            }
        }
        return list.toArray(new ProductModel[list.size()]);
    }

    /**
     * @param features
     */
    private void addNewTools(IISAFeature[] features) {
        // For each product tool, each product reference is resolved to products, and the tool is
        // added as new to each matching product that does not already have a tool with the same
        // versioned identifier. Running the same features again therefore adds no second copy.
        for (int i = 0; i < features.length; ++i) {
            IISAFeature iisf = features[i];
            if (iisf.isProductTool()) {
                ISAProductReference[] isprefs = iisf.getToolAssociation();
                for (int j = 0; j < isprefs.length; ++j) {
                    UMVersionIdentifier uvi = isprefs[j].getVId();
                    ProductModel[] ipus = findProducts(uvi, isprefs[j].getMatch());
                    for (int k = 0; k < ipus.length; ++k) {
                        ProductModel iup = ipus[k];
                        if (iup != null && iup.findToolByVersionIdentifier(iisf.getVersionedIdentifier()) == null) {
                            ToolModel itmd = new ToolModel(iisf);
                            itmd.setNew();
                            // Only the reference that matched is recorded on the tool, unlike
                            // addInstalledToolsToInstalledProducts, which records every reference.
                            itmd.addProductReference(uvi);
                            iup.addTool(itmd);
                            // Adding a tool can move an installed product to the brand its feature
                            // now reports.
                            adjustBrandOfInstalledProduct(iup);
                        }
                    }
                }
            }

        }
    }

    /**
     * @param product the installed Product
     */
    private void adjustBrandOfInstalledProduct(ProductModel product) {
        // Products that are not installed are never moved.
        if (!product.isInstalled())
            return;
        BrandModel oldBrand = null;

        // The first brand that holds a product with this version identifier is taken as its
        // current brand.
        for (int i=0; i < brands.size(); ++i) {
            if ( (brands.get(i)).findProductByVersionIdentifier(product.getVersionId()) != null ) {
                oldBrand = brands.get(i);
                break;
            }
        }
        try {
            // Every feature is fetched with a null monitor; any exception stops the scan and
            // leaves brands as they are.
            IISAFeature[] isfs = umanager.getAllFeatures(true, true, null);
            for (int i = 0; i < isfs.length; ++i) {
                IISAFeature iisf = isfs[i];
                // Matches on id only, so each feature sharing the product's id triggers the brand
                // check.
                if (iisf.getId().equals(product.getId())){
                    BrandModel newBrand = findBrandByName(iisf.getBrandName());
                    // The feature's brand is created if missing, even when no current brand was
                    // found, in which case the product is not added to it.
                    if (newBrand == null) {
                        newBrand = new BrandModel(iisf.getBrandName(), iisf.getBrandDescription());
                        brands.add(newBrand);
                    }
                    if (oldBrand != null) {
                        // Example: a product in brand A whose feature names brand B is added to B
                        // and removed from A. If the feature names "a " instead, findBrandByName
                        // returns A itself, the names are equal and nothing moves.
                        if (!oldBrand.getBrandName().equals(newBrand.getBrandName())) {
                            newBrand.addProduct(product);
                            oldBrand.removeProduct(product);
                        }
                    }
                }
            }
        } catch (Exception e) {
            //Ignore
        }
    }

    /**
     * @param features
     * @param isinstalled
     * @param isupdated
     * @param isnew
     */
    private void addComponentTools(IISAFeature[] features, boolean isinstalled, boolean isupdated, boolean isnew) {
        // Each component tool is grouped under a Components entry named by the feature's brand
        // name, which is created with the brand description on first use.
        for (int i = 0; i < features.length; ++i) {
            IISAFeature iisf = features[i];
            if (iisf.isComponentTool()) {
                Components comp = null;
                comp = findComponentByName(iisf.getBrandName());
                if (comp == null) {
                    comp = new Components(iisf.getBrandName());
                    comp.setDescription(iisf.getBrandDescription());
                    components.add(comp);
                }
                ComponentToolModel ctm = new ComponentToolModel(iisf);
                // A tool already in the group is skipped, so the first array that brings it
                // decides its flag.
                if (comp != null && comp.findInComponents(ctm) == null) {
                    // Only one flag is set, in the order new, installed, update.
                    if (isnew)
                        ctm.setNewFeature(true);
                    else
                        if (isinstalled)
                            ctm.setInstalled(true);
                        else
                            if (isupdated)
                                ctm.setUpdate(true);
                    comp.addComponentTool(ctm);
                }
            }
        }
    }

    /**
     * @param features
     * @param isinstalled
     * @param isupdated
     * @param isnew
     */
    private void CreateProductBeanFromFeatures(IISAFeature[] features, boolean isinstalled, boolean isupdated, boolean isnew) {
        // Only product features or ISA product features become products; other features are left
        // to the tool methods.
        for (int i = 0; i < features.length; ++i) {
            IISAFeature iisf = features[i];
            if (iisf.isProduct() || iisf.isISAProductFeature()){
                BrandModel brand = null;
                    // The brand is looked up by name, ignoring case and outer whitespace, and
                    // created when missing.
                    brand = findBrandByName(iisf.getBrandName());
                    if (brand == null) {
                        brand = new BrandModel(iisf.getBrandName(), iisf.getBrandDescription());
                        brands.add(brand);
                    }
                // Looked up only within this brand by versioned identifier, so one product is
                // created per brand and version.
                ProductModel product = brand.findProductByVersionIdentifier(iisf.getVersionedIdentifier());
                if (product == null) {
                    product = new ProductModel(iisf);
                    // A new-array feature that reports isUpdate becomes an update product,
                    // otherwise new; outside new arrays installed is chosen before update.
                    // Example: in findNewFeatures a feature marked isUpdate is created with
                    // setUpdate.
                    if (isnew)
                        if (iisf.isUpdate())
                            product.setUpdate();
                        else
                            product.setNew();
                    else
                        if (isinstalled)
                            product.setInstalled();
                        else
                            if (isupdated)
                                product.setUpdate();
                    brand.addProduct(product);
                }else if (iisf.isInstalled()) {
                            if (product.isNewFeature() || product.isUpdate()){
                                product.setInstalled(true);
                                product.setNewFeature(false);
                                product.setUpdate(false);
                            }
                }
            }
        }
    }

    /**
     * @param features
     * @param isinstalled
     * @param isupdated
     * @param isnew
     */
    private void addInstalledToolsToInstalledProducts(IISAFeature[] features, boolean isinstalled, boolean isupdated, boolean isnew) {
        // Attaches product tools that are installed, or any tool in an update array, to the
        // products they reference.
        for (int i = 0; i < features.length; ++i) {
            IISAFeature iisf = features[i];
            if (iisf.isProductTool()) {
                if (iisf.isInstalled() || isupdated) {
                    ISAProductReference[] isprefs = iisf.getToolAssociation();
                    for (int j = 0; j < isprefs.length; ++j) {
                        String id = isprefs[j].getId();
                        String ver = isprefs[j].getVersion();
                        ProductModel[] iups = null;
                        // The reference is rebuilt from its id and version for the lookup, while
                        // addNewTools uses getVId directly.
                        iups = findProducts(new UMVersionIdentifier(id, ver), isprefs[j].getMatch());
                        for (int k = 0; k < iups.length; ++k) {
                            ProductModel iup = iups[k];
                            // A product gets the tool only if it is installed or a feature in the
                            // same array matches it, see qualifyToBeUpgraded.
                            if (iup != null && qualifyToBeUpgraded(iup, features)) {
                                ToolModel itmd = new ToolModel(iisf);
                                // Flag order here is new, update, installed, which differs from
                                // the product and component order; with the one-true-flag calls
                                // from createBeanFromFeatures the outcome is the same.
                                if (isnew)
                                    itmd.setNew();
                                else
                                    if (isupdated)
                                        itmd.setUpdate(true);
                                    else
                                        if (isinstalled)
                                            itmd.setInstalled(true);
                                // Every product reference of the tool is recorded, not just the
                                // one that matched this product.
                                for (int ii = 0; ii < isprefs.length; ++ii) {
                                    itmd.addProductReference(isprefs[ii].getVId());
                                }
                                iup.addTool(itmd);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * @param iup
     * @param features
     * @return boolean which shows if the product should be upgraded.
     */
    private boolean qualifyToBeUpgraded(ProductModel iup, IISAFeature[] features) {
        // An installed product always qualifies. Otherwise it qualifies when any feature in the
        // array has an id and version that isPerfect accepts against the product's. Example:
        // product X 1.0, not installed, qualifies when the array holds feature X 1.0.
        boolean qualifies = false;
        if ( !iup.isInstalled() ) {
            UMVersionIdentifier uvi = new UMVersionIdentifier(iup.getId(), iup.getVersion());
            for (int i = 0; i < features.length; ++i) {
                IISAFeature iisf = features[i];
                UMVersionIdentifier uvi2 = new UMVersionIdentifier(iisf.getId(), iisf.getVersion());
                if ( uvi2.isPerfect(uvi) ) 
                    qualifies = true;
            }               
        } else
            qualifies = true;
        return qualifies;
    }

    /**
     * @param name the name of the Brand to find.
     * @return Brand matching description or null if not found.
     */
    private BrandModel findBrandByName(String name) {
        // Compares lower-cased, trimmed names and returns the first brand that matches.
        for (int i = 0; i < brands.size(); ++i) {
            BrandModel it = brands.get(i);
            if (it.getBrandName().toLowerCase().trim().equals(name.toLowerCase().trim()))
                return it;
        }
        return null;
    }

    /**
     * @param name the name of the Component to find.
     * @return Component matching description or null if not found.
     */
    private Components findComponentByName(String name) {
        // Same comparison as findBrandByName, applied to component names.
        for (int i = 0; i < components.size(); ++i) {
            Components it = components.get(i);
            if (it.getName().toLowerCase().trim().equals(name.toLowerCase().trim()))
                return it;
        }
        return null;
    }

    public void clearAllChecked() {
        // Empties the selected products model, then clears the selected flag on every selected
        // brand or component model.
        if (selectedProducts != null) {
            selectedProducts.clear();
        }
        BaseFeatureModel[] toclear = getSelectedFeatures();
        for (int i = 0; i < toclear.length; ++i) {
            toclear[i].setSelected(false);
        }
    }

    public void updateModelAndDependents(boolean newselection, Object orig, int which){
        // 0 rebuilds for new products and 1 for tools; any other value does nothing.
        if (which == 0) 
            this.selectedProducts.buildInstalledModelForNewProducts(newselection, orig);
        else if (which == 1) 
            this.selectedProducts.buildInstalledModelForTools(newselection, orig);
    }

    public ISAFeatureDependent[] getRequiresToBeInstalledForInstalledProducts(){
        return selectedProducts.getRequiresToBeInstalled();
    }


    public boolean hasCompOrProductToolsAvailableForInstall() {
        // True when the selected products model reports at least one tool or component tool.
        if (selectedProducts.numberOfToolsAndComponentToolsAvailable() > 0)
            return true;
        return false;
    }

    public boolean hasSelectedProducts() {
        // True when at least one product is selected.
        if ((selectedProducts.getSelectedProducts()).length > 0)
            return true;
        else return false;
    }

    public SelectedProductsModel getSelectedProductModel() {
        return this.selectedProducts;
    }

    public BaseFeatureModel[] getSelectedFeaturesForInstalledProducts() {
        return this.installedProducts.getSelectedFeatures();
    }


    public void updateModelAndDependentsForNewTools(boolean newselection, Object orig)  {
        // Selection changes for tools of installed products go to the installed products model.
        this.installedProducts.buildInstalledModel(newselection, orig);
    }

    public void updateModelAndDependentsForUpgrades(boolean newselection, Object orig) {
        // Selection changes for upgrades go to the upgrades model.
        this.upgradesFeatures.buildUpgradesModel(newselection, orig);
    }


    public  UpgradeFeaturesModel getUpgradesFeatureModel() {
        // The model is initialized only when it has no entries, so a model that stays empty is
        // initialized again on every call.
        if (this.upgradesFeatures.getUpdateFeaturesAndValidDependents().length == 0)
            this.upgradesFeatures.initializeModel();
        return this.upgradesFeatures;
    }

    public InstalledProductsModel getToolsForInstalledProductModel() {
        // Same lazy initialization as getUpgradesFeatureModel, keyed on an empty list of component
        // tools and products with tools.
        if (this.installedProducts.getComponentToolsAndProductsWithTools().length == 0)
            this.installedProducts.initializeModel();
        return this.installedProducts;

    }

    public boolean keepValidConfiguration(BaseFeatureModel[] toRemove){
        // The existing model is reinitialized with toRemove; a new one is built only when the
        // field is null. The result of its check is returned.
        if (this.uninstalledFeatures != null)
            this.uninstalledFeatures.initializeModel(toRemove);
        else
            this.uninstalledFeatures = new UninstalledFeaturesModel(toRemove);
        return uninstalledFeatures.keepValidConfiguration();
    }

    public UninstalledFeaturesModel getUninstalledFeaturesModel() {
        return this.uninstalledFeatures;
    }

    public ISAFeatureDependent[] getRequiredToBeUninstalled() {
        // Reflects the features passed to the most recent keepValidConfiguration or
        // getUninstalledFeaturesModel call.
        return this.uninstalledFeatures.getRequiredToBeUninstalled();
    }

    public UninstalledFeaturesModel getUninstalledFeaturesModel(BaseFeatureModel[] toRemove) {
        // Same reuse rule as keepValidConfiguration, but returns the model instead of checking it.
        if (this.uninstalledFeatures != null)
            this.uninstalledFeatures.initializeModel(toRemove);
        else
            this.uninstalledFeatures = new UninstalledFeaturesModel(toRemove);
        return this.uninstalledFeatures;
    }

    public BaseFeatureModel[] getSelectedFeatures() {
        // Union of selected models from brands and components, with a model reported twice kept
        // once.
        HashSet<BaseFeatureModel> set = new HashSet<BaseFeatureModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] toadd = (brands.get(i)).findSelectedFeatures();
            for (int j=0; j < toadd.length; ++j) {
            	set.add(toadd[j]);
            }
        }
        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] toadd = components.get(i).findSelectedComponents();
            for (int j=0; j < toadd.length; ++j) {
            	set.add(toadd[j]);
            }
        }
        return set.toArray(new BaseFeatureModel[set.size()]);
    }

    public BaseFeatureModel[] getSelectedFeaturesAndUpgradesDependents() {
        HashSet<BaseFeatureModel> set = new HashSet<BaseFeatureModel>();
        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] toadd = (brands.get(i)).findSelectedFeatures();
            for (int j=0; j < toadd.length; ++j) {
                set.add(toadd[j]);
            }
        }
        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] toadd = components.get(i).findSelectedComponents();
            for (int j=0; j < toadd.length; ++j) {
                set.add(toadd[j]);
            }
        }
        // Adds, beyond the selected models, the update models required by selected products and by
        // tools for installed products, skipping Eclipse and shared dependents.
        ISAFeatureDependent[] toadd = getSelectedProductModel().getRequiresToBeInstalled();
        for (int j = 0; j < toadd.length; ++j) {
            if (!toadd[j].isEclipse() && !toadd[j].isShared()) {
                // findBaseFeature searches only new and update models, and isUpdate then keeps
                // just the updates.
                BaseFeatureModel bfm = UpdateModel.getInstance().findBaseFeature(toadd[j]);
                if (bfm.isUpdate()) 
                    set.add(bfm);
            }
        }
        // getToolsForInstalledProductModel may initialize that model when it is empty.
        toadd = getToolsForInstalledProductModel().getRequiresToBeInstalled();
        for (int j = 0; j < toadd.length; ++j) {
            if (!toadd[j].isEclipse() && !toadd[j].isShared()) {
            BaseFeatureModel bfm = UpdateModel.getInstance().findBaseFeature(toadd[j]);
                if (bfm.isUpdate()) 
                    set.add(bfm);
            }
        }
        return set.toArray(new BaseFeatureModel[set.size()]);
    }

    public ISAFeatureDependent[] getAllInstalledDependentsOfSelected(BaseFeatureModel[] select) {
        HashSet<ISAFeatureDependent> set = new HashSet<ISAFeatureDependent>();
        ISAUpdateManager umgr = ISAUpdateManager.getInstance();
        // Each selected model is resolved to its feature, with a null monitor, and all its
        // dependents are merged into one set.
        for (int k = 0; k < select.length;++k) {
            ISARequiredReference[] refs = umgr.getAllDependents(umgr.findFeature(select[k], null), null);
            for (int i=0;i<refs.length;++i) {
                set.add(refs[i]);
            }
        }
        return set.toArray(new ISAFeatureDependent[set.size()]);
    }

    /**
     * @return all dependents of selected features.
     */
    public ISAFeatureDependent[] getAllDependentsOfSelected() {
        // Starts from the selected models, resolves each to its feature and merges its dependents
        // and its includes.
        BaseFeatureModel[] select = getSelectedFeatures();
        HashSet<ISAFeatureDependent> set = new HashSet<ISAFeatureDependent>();
        NullProgressMonitor monitor = new NullProgressMonitor();
        ISAUpdateManager umgr = ISAUpdateManager.getInstance();
        
        for (int i = 0; i < select.length; ++i) {
            IISAFeature iisf = umgr.findFeature(select[i], monitor);
            if (iisf != null) {
                ISARequiredReference[] refs = umgr.getAllDependents(iisf, monitor);
                for (int j = 0; j < refs.length; ++j) {
                    set.add(refs[j]);
                }
                ISAIncludeReference[] incs = iisf.getIncludes();
                for (int j = 0; j < incs.length; ++j) {
                    set.add(incs[j]);
                }
            } else {
                // A model that cannot be resolved is only logged at fine level and contributes
                // nothing.
                logger.fine("Unable to find feature through findFeature()" + select[i].getVersionId().toString() );
            }
        }
        return set.toArray(new ISAFeatureDependent[set.size()]);
    }
    
    /**
     * Package-private: merges the required references of every installed feature, hidden ones
     * excluded, read with the cache flag set to true. A manager failure is logged and whatever was
     * gathered is returned.
     */
    ISAFeatureDependent[] getAllDependentsOfInstalled() {
        NullProgressMonitor monitor = new NullProgressMonitor();
        HashSet<ISAFeatureDependent> set = new HashSet<ISAFeatureDependent>();
        ISAUpdateManager umgr = ISAUpdateManager.getInstance();
        try {
            IISAFeature[] isfs = umgr.getInstalledFeaturesWithoutHiddenFeatures(true, monitor);
            for (int i = 0; i < isfs.length; ++i) {
                ISARequiredReference[] reqs = isfs[i].getRequired();
                for (int j=0; j < reqs.length; ++j) {
                    set.add(reqs[j]);
                }
            }
        } catch (ISAUpdateManagerException e) {
            logger.warning(e.getExceptionMessage());
        }
        return set.toArray(new ISAFeatureDependent[set.size()]);
    }

    public void useOnlyLocalSite(File localSite) {
        try {
            // Everything is cleared before the manager is limited to the given site, so the next
            // search rebuilds all models without the cache; if the manager throws, the model stays
            // cleared and the error is logged.
            this.clearAllCached();
            umanager.onlyUseConfiguredSite(localSite);           
        } catch (ISAUpdateManagerException e) {
            logger.severe(e.getExceptionMessage());
        }
    }

    public void clearOnlyModelData(boolean clearSelected){
        // Sub-models and installed state are cleared in every case, while readInstalledFromCache
        // is kept, so the next installed load may still use the cache.
        this.selectedProducts.clear();
        this.installedProducts.clear();
        this.uninstalledFeatures.clear();
        this.upgradesFeatures.clear();
        this.localSite.clearInstalled();
        this.installedFeaturesLoaded = false;
        // Brands and components, with their flags, survive unless clearSelected is true.
        if (clearSelected) {
            this.brands.clear();
            this.components.clear();
        }
    }

    /**
     * Clear all cached data
     */
    public void clearAllCached() {
        // Full reset: the next installed load passes false for the cache flag and every model is
        // rebuilt.
        this.installedFeaturesLoaded = false;
        this.readInstalledFromCache = false;
        this.selectedProducts.clear();
        this.installedProducts.clear();
        this.uninstalledFeatures.clear();
        this.upgradesFeatures.clear();
        this.localSite.clearInstalled();
        this.brands.clear();
        this.components.clear();
    }

    /**
     * Clear the loaded brands and components of the Update Model
     */
    public void resetUpdateModel() {
        // Only brands, components and the loaded flag are reset; the sub-models are kept, and the
        // next installed load passes true for the cache flag.
        this.installedFeaturesLoaded = false;
        this.readInstalledFromCache = true;
        this.brands.clear();
        this.components.clear();
    }
    /**
     * @param imp
     * @return BaseFeatureModel that is dependent.
     */
    public BaseFeatureModel findBaseFeature(ISAFeatureDependent imp) { 
        // Returns the first new or update model, brands before components, for which matches
        // accepts the dependent, or null when none does.
        BaseFeatureModel localSites = null;

        for (int i = 0; i < brands.size(); ++i) {
            BaseFeatureModel[] bfs = (brands.get(i)).findNewAndUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	BaseFeatureModel bfm = bfs[j];
                if (bfm.matches(imp))
                    return bfm;
            }
        }

        for (int i = 0; i < components.size(); ++i) {
            BaseFeatureModel[] bfs = (components.get(i)).findNewAndUpdateFeatures();
            for (int j = 0; j < bfs.length; ++j) {
            	BaseFeatureModel bfm = bfs[j];
                if (bfm.matches(imp))
                    return bfm;
            }
        }

        
        return localSites;
    }
    
    /**
     * @return true if the current configuration is valid.
     */
    public boolean validateCurrentConfiguration() {
        int touse = 1;
        // Reloads installed features and revalidates the local site before reading its result.
        getInstalledFeatures(new NullProgressMonitor());
        return localSite.isValidCurrentConfiguration();
    }
    
    /**
     * Uninstall selected features from configuration
     * @throws ISAUpdateManagerException
     */
    public void uninstallSelectedFeatures(IProgressMonitor monitor) throws ISAUpdateManagerException {
        // Collects the local features for the models chosen for removal and for the dependents
        // they require to be removed. A lookup that throws is logged and skipped, and a null
        // result is skipped, before a single uninstall call, whose exceptions reach the caller.
        ArrayList<IISAFeature> iisfs = new ArrayList<IISAFeature>();
        for (int i=0;i<uninstalledFeatures.getFeaturesToUninstall().length;++i) {
            BaseFeatureModel feat = uninstalledFeatures.getFeaturesToUninstall()[i]; 
            try {
                IISAFeature iisf = umanager.findLocalISAFeature(feat.getVersionId(), monitor);
                if (iisf != null) iisfs.add(iisf);
            } catch (ISAUpdateManagerException e) {
                logger.warning(e.getExceptionMessage());
            }
        }  
        // Dependents are looked up from their dependent references, while the models above are
        // looked up by version id.
        for (int i=0;i<uninstalledFeatures.getRequiredToBeUninstalled().length;++i) {
            ISAFeatureDependent feat = uninstalledFeatures.getRequiredToBeUninstalled()[i]; 
            try {
            IISAFeature iisf = umanager.findLocalISAFeature(feat,  monitor);
            if (iisf != null) iisfs.add(iisf);
        } catch (ISAUpdateManagerException e) {
            logger.warning(e.getExceptionMessage());
        }            
        }
        umanager.uninstallFeatures(iisfs.toArray(new IISAFeature[iisfs.size()]), monitor);
    }

    /** 
     * @param adapter
     * @return Object.
     * 
     * N.B. Currently not implemented
     */
    public Object getAdapter(Class adapter) {
    	return null;
    }
                    
}
