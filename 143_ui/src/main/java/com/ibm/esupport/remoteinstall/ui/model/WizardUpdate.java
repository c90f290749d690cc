/*
 * Singleton model behind the remote-install wizard. It asks each remote update site from
 * ISAUpdateSite for its features, keeps agent features that aren't hidden, and groups them by
 * brand name into two sorted maps: one for features missing from the local repository and one for
 * features whose remote version compares higher than the local copy. Both find methods only add to
 * these maps and never clear them, so free() must run before a fresh search. Dependency resolution
 * follows the required references of chosen features, first locally and then remotely, and puts
 * what it finds into the shared selection model. Uninstalling is handed to a scheduled background
 * job.
 */
package com.ibm.esupport.remoteinstall.ui.model;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.IISARemoteSite;
import com.ibm.esupport.client.update.core.ISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUniqueIDHashSet;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.UnsatisfiedDependencyException;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.ISAUpdateSite;
import com.ibm.esupport.remoteinstall.ui.job.UninstallFeatureFromLocalRepository;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IProgressConstants;

public class WizardUpdate implements IAdaptable {

	/**
	 * Created lazily by getInstance. The constructor resolves the local repository only once, so
	 * later changes to the mirror location preference don't reach an existing instance.
	 */
	private static WizardUpdate instance = null;

	/**
	 * Maps a brand name to the features found by findNewFeatures that aren't in the local
	 * repository. Each set is ordered and de-duplicated by IISAFeatureComparator.
	 */
	TreeMap<String, TreeSet<BaseFeatureModel>> brands = new TreeMap<String, TreeSet<BaseFeatureModel>>();

	/**
	 * Maps a brand name to the remote features whose version identifier ranks above the local
	 * copy; filled by findUpdatedFeatures.
	 */
	TreeMap<String, TreeSet<BaseFeatureModel>> upbrands = new TreeMap<String, TreeSet<BaseFeatureModel>>();

	/**
	 * Passed as the cache and filter flags to every getAvailableFeatures call in this class,
	 * together with useFilter.
	 */
	final boolean useCache = false;

	final boolean useFilter = false;

	/**
	 * Shared selection state returned by getSelectedBaseFeatureModel; addDependentFeatures adds
	 * resolved requirements to it.
	 */
	private final SelectedProductsModel selectedProducts = new SelectedProductsModel();

	private final static String className = WizardUpdate.class.getName();

	private final static Logger logger = Logger.getLogger(className);

	/**
	 * Stays null when the repository lookup throws. In that case findNewFeatures skips its local
	 * filter and findUpdatedFeatures adds nothing, because both depend on it.
	 */
	ISARemoteSite localSite = null;

	private WizardUpdate() {
		// Locate the repository
		String locationURL = PreferenceManager.getInstance()
				.getLocalMirrorLocation();
		// Only ISAUpdateManagerException is caught and logged, which leaves localSite null; the
		// instance is still created.
		try {
			this.localSite = LocalRepository.getInstance().getLocalRepository(
					locationURL);
		} catch (ISAUpdateManagerException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Exception", e);
			}
		}
	}

	/**
	 * Replaces both maps instead of clearing them, so sets already handed out by the getters keep
	 * their contents. It is needed before repeating a search because the find methods only add.
	 */
	public void free() {
		this.brands = new TreeMap<String, TreeSet<BaseFeatureModel>>();
		this.upbrands = new TreeMap<String, TreeSet<BaseFeatureModel>>();
	}

	public static WizardUpdate getInstance() {
		if (instance == null) {
			instance = new WizardUpdate();
		}

		return instance;
	}

	/**
	 * @see IAdaptable#getAdapter(Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// Supports no adapter type, so every request yields null.
		return null;
	}

	public Set<String> getNewProductBrandName() {
		// A live key view of brands in sorted order. It no longer tracks the model once free()
		// swaps in a new map.
		return this.brands.keySet();
	}

	public Set<BaseFeatureModel> getNewFeaturesForTree(String productBrand) {
		final String staticMethodName = "getNewFeatures";
		logger.entering(className, staticMethodName,new Object[]{
				""});

		logger.exiting(className, staticMethodName);

		// Returns null for a brand with no entry. The set itself is returned, so a caller's
		// changes alter the model.
		return this.brands.get(productBrand);
	}

	public Set<String> getUpdatedProductBrandName() {
		return this.upbrands.keySet();
	}

	public Set<BaseFeatureModel> getUpdatedFeaturesForTree(String productBrand) {
		// Returns null when the brand has no updated features.
		return this.upbrands.get(productBrand);
	}

	/**
	 * Gets the list of new features from the update sites and stores them
	 * on the model by brand name. Features already present in the local
	 * repository are left out.
	 * 
	 * @param monitor
	 * @return boolean - success
	 * @throws ISAUpdateManagerException
	 */
	public boolean findNewFeatures(String productBrand, IProgressMonitor monitor)
			throws ISAUpdateManagerException {

		final String staticMethodName = "findNewFeatures";
		logger.entering(className, staticMethodName,new Object[]{ monitor});
		
		IISARemoteSite[] remoteSites = ISAUpdateSite.getRemoteSites();

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "Number of update sites", new StringBuilder().append(remoteSites.length).toString());
		}
		// find only new features.

		final ISAUniqueIDHashSet unique = new ISAUniqueIDHashSet();

		// Maps each accepted feature's id, version and site string to the site it came from, so
		// that the model built below can be paired with its source site.
		final HashMap siteByFeaturevsStrID = new HashMap();

		int i = remoteSites.length;
		// Sites, and the features of each site, are visited from the last index down to the first.
		while (--i >= 0) {
			final IISARemoteSite nextSite = remoteSites[i];

			IISAFeature returnedFeatures[] = nextSite.getAvailableFeatures(
					useCache, useFilter, monitor);
			int j = returnedFeatures.length;
			while (--j >= 0) {
				final IISAFeature nextFeature = returnedFeatures[j];

				// A feature's site is recorded only when unique.add returns true for that feature.
				boolean success = unique.add(nextFeature);
				if (success) {
					siteByFeaturevsStrID.put(nextFeature
							.getIdAndVersionAndUpdateSiteAsString(), nextSite);
				}

			}

		}
		IISAFeature features[] = (IISAFeature[]) unique
				.toArray(new ISAFeature[unique.size()]);

		if (features != null) {
			for (int i1 = 0; i1 < features.length; i1++) {
				// Only agent features that aren't hidden reach the brand tree.
				if (features[i1].isAgent() && !features[i1].isHiddenFeature()) {
					String brandName = features[i1].getBrandName();
					TreeSet<BaseFeatureModel> baseBrandModels = this.brands
							.get(brandName);
					if (baseBrandModels == null) {
						baseBrandModels = new TreeSet<BaseFeatureModel>(
								new IISAFeatureComparator());
						this.brands.put(brandName, baseBrandModels);
					}
					BaseFeatureModel baseFeatureModel = new BaseFeatureModel(
							features[i1], (IISARemoteSite) siteByFeaturevsStrID.get(features[i1]
									.getIdAndVersionAndUpdateSiteAsString()));
					// Adding a model that the comparator ranks equal to one already in the set
					// leaves the set unchanged.
					baseBrandModels.add(baseFeatureModel);

				}
			}
		}

		// Now check the local site for features. If the features are present
		// locally - don't show them
		if (localSite != null) {
			// The local repository is read only when at least one remote candidate exists.
			if (!brands.isEmpty()) {
				IISAFeature[] localFeatures = localSite.getAvailableFeatures(
						useCache, useFilter, monitor);

				int j = localFeatures.length;
				while (--j >= 0) {
					IISAFeature localFeature = localFeatures[j];
					String brandName = localFeature.getBrandName();
					TreeSet baseBrandModels =  brands.get(brandName);
					if (baseBrandModels != null) {
						// TreeSet.remove matches by IISAFeatureComparator rather than equals. The
						// temporary model built with localSite therefore removes any entry the
						// comparator ranks equal to it.
						boolean b = baseBrandModels
								.remove(new BaseFeatureModel(localFeature,
										localSite));
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, new StringBuilder()
									.append(" remote ? ").append(b).toString());
						}

					}
				}
			}
		}

		logger.exiting(className, staticMethodName);
		// Returns true on every normal exit; any failure reaches the caller only as the declared
		// exception.
		return true;
	}

	/**
	 * Returns a reference to the selection model
	 * 
	 * @return SelectedProductsModel
	 */
	public SelectedProductsModel getSelectedBaseFeatureModel() {

		final String staticMethodName = "getSelectedBaseFeatureModel";
		logger.entering(className, staticMethodName, new Object[] { "" });

		logger.exiting(className, staticMethodName);

		return selectedProducts;
	}

	/**
	 * Gets the features of the update sites that are newer than the ones in
	 * the local repository and stores them on the model by brand name.
	 * 
	 * @return boolean - success
	 * @throws ISAUpdateManagerException
	 * @param monitor
	 *            JFace progress monitor
	 */
	public boolean findUpdatedFeatures(String productBrand,
			final IProgressMonitor monitor) throws ISAUpdateManagerException {

		final String staticMethodName = "findUpdatedFeatures";
		logger.entering(className, staticMethodName, monitor);

		// Keyed by feature id only, so at most one remote model per id survives. Because put
		// overwrites and the loops count down, the entry from the lowest-indexed site, and within
		// that site the lowest-indexed feature, wins. Example: if site A at index 0 and site B at
		// index 1 both list id X, B is read first and then A replaces it.
		TreeMap<String, BaseFeatureModel> allFeatures = new TreeMap<String, BaseFeatureModel>(); // id vs
		// baseFeatureModel
		IISARemoteSite[] remoteSites = ISAUpdateSite.getRemoteSites();
		int i = remoteSites.length;
		while (--i >= 0) {
			IISARemoteSite site = remoteSites[i];
			IISAFeature[] returnedFeatures = site.getAvailableFeatures(
					useCache, useFilter, monitor);

			int j = returnedFeatures.length;
			while (--j >= 0) {
				IISAFeature nextFeature = returnedFeatures[j];
					if (nextFeature.isAgent() && !nextFeature.isHiddenFeature()) {
						BaseFeatureModel model = new BaseFeatureModel(
								nextFeature, site);
						allFeatures.put(nextFeature.getId(), model);
					}
			}
		}

		// Compare the local features with the remote versions and keep the
		// newer remote ones.
		if (localSite != null) {
			// With no remote candidates there is nothing to compare, so the local site isn't read.
			if (!allFeatures.isEmpty()) {
				IISAFeature[] localFeatures = localSite.getAvailableFeatures(
						useCache, useFilter, monitor);

				UMVersionIdComparator comparator = new UMVersionIdComparator();
				int j = localFeatures.length;
				while (--j >= 0) {
					IISAFeature localFeature = localFeatures[j];
					BaseFeatureModel remoteModel = allFeatures.get(localFeature
							.getId());
					// local features without a remote counterpart are skipped
					IISAFeature remoteFeature = remoteModel == null ? null
							: remoteModel.getIFeature();
					if (remoteFeature != null) {
						int returnValue = comparator.compare(remoteFeature
								.getVersionedIdentifier(), localFeature
								.getVersionedIdentifier());

						// Only a positive result from comparing the remote identifier with the
						// local one puts the remote model into upbrands. Equal or lower results
						// add nothing, and so do local features missing remotely; a remote-only
						// feature never reaches upbrands.
						if (returnValue > 0) {
							String brandName = remoteFeature.getBrandName();
							TreeSet<BaseFeatureModel> models = upbrands
									.get(brandName);
							if (models == null) {
								models = new TreeSet<BaseFeatureModel>(
										new IISAFeatureComparator());
								upbrands.put(brandName, models);
							}
							models.add(remoteModel);
						}
					}
				}
			}

		}

		logger.exiting(className, staticMethodName);

		return true;
	}

	/**
	 * Resolves the requirements of every feature in toInstall into one comparator-ordered set,
	 * passing the localSite field to the recursive helper. Entries are added to selectedProducts
	 * only afterwards, so an UnsatisfiedDependencyException thrown during resolution leaves the
	 * selection untouched.
	 */
	public void addDependentFeatures(Set<IISAFeature> toInstall,
			String productBrand, IProgressMonitor monitor)
			throws ISAUpdateManagerException, UnsatisfiedDependencyException {
		// Find requirements of the selected features

		TreeSet<BaseFeatureModel> dependencySet = new TreeSet<BaseFeatureModel>(
				new IISAFeatureComparator());
		// Fetched once and reused by every recursive call.
		IISARemoteSite[] remoteSites = ISAUpdateSite.getRemoteSites();
		// see if the local repository has them.

		for (IISAFeature feature : toInstall) {
			addDependentFeatures(toInstall, dependencySet, feature,
					this.localSite, remoteSites, monitor);
		}

		for (Object object : dependencySet) {
			selectedProducts.addProduct((BaseFeatureModel)object);
		}
	}

	/**
	 * Depth-first walk over a feature's required references, using the localSite parameter rather
	 * than the field. A requirement found in the local repository is settled, and its own
	 * requirements aren't followed. Otherwise, unless toInstall contains the reference itself, the
	 * remote sites are searched from the last index down; the first match is added to
	 * dependencySet and the walk recurses into its requirements. A requirement found nowhere
	 * throws UnsatisfiedDependencyException carrying its version id.
	 */
	private void addDependentFeatures(Set<IISAFeature> toInstall,
			Set<BaseFeatureModel> dependencySet, IISAFeature feature,
			ISARemoteSite localSite, IISARemoteSite[] remoteSites,
			IProgressMonitor monitor) throws ISAUpdateManagerException,
			UnsatisfiedDependencyException {

		ISARequiredReference[] requirements = feature.getRequired();
		int i = requirements.length;
		while (--i >= 0) {
			ISARequiredReference rf = requirements[i];
			// With no local repository, every requirement goes to the remote search.
			IISAFeature localFeature = (localSite == null ? null
					: localSite.findISAFeatureByPluginVersionID(
							rf.getVId(), monitor));
			if (localFeature == null) {
				// search remotely
				if (!toInstall.contains(rf)) {
					int j = remoteSites.length;
					while (--j >= 0) {
						IISARemoteSite site = remoteSites[j];
						// present remotely
						IISAFeature nextLocalFeature = site.findISAFeatureByPluginVersionID(rf
								.getVId(), monitor);
						if (nextLocalFeature != null) {
							BaseFeatureModel model = new BaseFeatureModel(
									nextLocalFeature, site);
							dependencySet.add(model); 
							localFeature = nextLocalFeature;
							// Stops at the first site that has the requirement, so later sites in
							// the walk aren't asked.
							break;
						}

					}
					if (localFeature == null) {
						throw new UnsatisfiedDependencyException(
								"Requirement not available on remote or local site"
										+ rf.getVId(), rf.getVId());
					}
					// find the requirements of the remote feature as well.
					addDependentFeatures(toInstall, dependencySet, localFeature,
							localSite, remoteSites, monitor);
				}
			}
		}
	}

	/*
	 * Schedules a job that uninstalls the given features from the local
	 * repository
	 */
	public void purgeRepository(BaseFeatureModel[] installed,
			String productBrand, IProgressMonitor submonitor) {

		// Copying the array into a comparator-ordered set drops entries that compare equal, so
		// each feature reaches the job only once.
		TreeSet<BaseFeatureModel> uninstallSet = new TreeSet<BaseFeatureModel>(
				new IISAFeatureComparator());
		int i = installed.length;
		while (--i > -1) {
			uninstallSet.add(installed[i]);
		}

		UninstallFeatureFromLocalRepository uninstall = new UninstallFeatureFromLocalRepository(
				uninstallSet);
		// Marked as a user job and given a rule built from the current time.
		// NO_IMMEDIATE_ERROR_PROMPT_PROPERTY tells the progress service not to show errors
		// immediately.
		uninstall.setUser(true);
		uninstall.setRule(new RemoteInstallRule(System.currentTimeMillis()));
		uninstall.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(
				true));
		// schedule() returns at once and the uninstall runs later in the background, so the
		// repository may still hold the features when this method returns.
		uninstall.schedule();

	}
}
