package com.ibm.esupport.remoteinstall.ui.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAIncludeReference;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.job.UninstallFeatureFromLocalRepository;
import com.ibm.esupport.remoteinstall.ui.job.scheduleingrule.RemoteInstallRule;
import com.ibm.esupport.remoteinstall.ui.joblistener.UnInstallJobChangeListener;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Subclass of the Wizard. This is the main class for the feature selection Wizard to manage 3 pages and provides the
 * methods overiding to customize the Wizard functions (ex. template method pattern)
 * 
 * 
 */
public class UninstallFeaturesWizard extends Wizard implements INewWizard {

	/** the featureSelectionPg page. */
	private FeatureSelectionPage fsp;

	/** the dependencyPage page. */
	private DependencyPage dependencyPage;

	/** the summary page. */
	private SummaryPage sp;

	/** the selectedFeaturesToUninstall(TreeSet containing the feature model). */
	private static TreeSet<BaseFeatureModel> selectedFeaturesToUninstall = new TreeSet<BaseFeatureModel>(
			new IISAFeatureComparator());

	/** the name of the class. */
	private static final String className = UninstallFeaturesWizard.class
			.getName();

	/** the logObj. */
	private static final Logger logger = Logger.getLogger(className);

	/**
	 * Constructor for UninstallFeaturesWizard.
	 * 
	 * @param name
	 *            the name
	 */
	public UninstallFeaturesWizard(String name) {
		setWindowTitle(name);
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {

		fsp = new FeatureSelectionPage(Messages.getString("UninstallFeaturesWizard.0"));
		dependencyPage= new DependencyPage(Messages.getString("UninstallFeaturesWizard.1"));
		sp = new SummaryPage(Messages.getString("UninstallFeaturesWizard.2"));

		// Page order sets navigation: selection, then dependencies, then summary.
		addPage(fsp);
		addPage(dependencyPage);
		addPage(sp);
	}

	/**
	 * Initialize the wizard.
	 * 
	 * @param workbench
	 *            The workbench
	 * @param selection
	 *            the selection object
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setHelpAvailable(true);
	}

	/** Catch the feature's dependents. */
	private final void addDependent(IISAFeature feature,
			TreeSet<IISAFeature> selectedFeatures,
			TreeSet<IISAFeature> dependents, ISARemoteSite site) {
		// A null site, which happens when the local repository lookup failed, adds no dependents.
		if (site == null)
			return;

		NullProgressMonitor monitor = new NullProgressMonitor();
		ISAIncludeReference[] irefs = feature.getIncludes();
		// The reverse order has no effect on the result, because results go into sorted sets.
		for (int i = irefs.length; --i >= 0;) {
			UMVersionIdentifier pvi = irefs[i].getVId();
			IISAFeature f = null;
			try {
				f = site.findISAFeatureByPluginVersionID(pvi, monitor);
				if (f != null) {
					// Features that are already selected are not counted as dependents, but their
					// own references are still followed. The recursion keeps no visited set, so
					// the include and required references must not form a cycle.
					if (!selectedFeatures.contains(f))
						dependents.add(f);
					addDependent(f, selectedFeatures, dependents, site);
				}
			} catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);//$NON-NLS-1$
				}
				// A failed lookup is logged and skipped; the remaining references are still
				// followed.
				continue;
			}
		}

		ISARequiredReference[] rrefs = feature.getRequired();
		for (int i = rrefs.length; --i >= 0;) {
			UMVersionIdentifier pvi = rrefs[i].getVId();
			IISAFeature f = null;
			try {
				f = site.findISAFeatureByPluginVersionID(pvi, monitor);
				if (f != null) {
					if (!selectedFeatures.contains(f))
						dependents.add(f);
					addDependent(f, selectedFeatures, dependents, site);
				}
			} catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);//$NON-NLS-1$
				}
				continue;
			}
		}
	}

	/**
	 * performs the finish.
	 * 
	 * @return boolean
	 */
	public boolean performFinish() {
		// Stays null if the lookup fails. Then no dependents are found, no features are kept back,
		// and the job receives only the user's selection.
		ISARemoteSite localRepo = null;
		String localMirrorLocation = PreferenceManager.getInstance().getLocalMirrorLocation();
		try {
			localRepo = LocalRepository.getInstance().getLocalRepository(localMirrorLocation);
		} catch (ISAUpdateManagerException e1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Exception", e1);
			}
		}
		// This is the static set shown on the summary page, so adding dependents below changes it
		// too.
		Set selectedFeaturesToUninstall = getSelectedFeaturesToUninstall();

		// Catch the selected features
		TreeSet<IISAFeature> selectedFeatures = new TreeSet<IISAFeature>(
				new IISAFeatureComparator());
		TreeSet<IISAFeature> dependents = new TreeSet<IISAFeature>(
				new IISAFeatureComparator());
		// Features the comparator sees as equal collapse into one entry.
		for (Iterator it = selectedFeaturesToUninstall.iterator(); it.hasNext(); )
			selectedFeatures.add(((BaseFeatureModel)it.next()).getIFeature());
		// Catch the dependent features
		for (Iterator<IISAFeature> it = selectedFeatures.iterator(); it.hasNext();)
			addDependent(it.next(), selectedFeatures, dependents, localRepo);
		// Keep the features still needed by other installed features
		if (localRepo != null) {
			try {
				IISAFeature features[] = localRepo.getAvailableFeatures(true,
						false, new NullProgressMonitor());
				// For every installed feature that is not being removed, anything it includes or
				// requires is taken out of the removal sets. For example, if kept feature A
				// requires B and B was in dependents, B is not uninstalled.
				for (int i = features.length; --i >= 0;) {
					IISAFeature f = features[i];
					if (!selectedFeatures.contains(f) && !dependents.contains(f)) {
						TreeSet<IISAFeature> ps = new TreeSet<IISAFeature>(
								new IISAFeatureComparator());
						ps.add(f);
						TreeSet<IISAFeature> pd = new TreeSet<IISAFeature>(
								new IISAFeatureComparator());
						addDependent(f, ps, pd, localRepo);
						for (Iterator it = pd.iterator(); it.hasNext();) {
							IISAFeature pe = (IISAFeature) it.next();
							if (selectedFeatures.contains(pe))
								selectedFeatures.remove(pe);
							else if (dependents.contains(pe))
								dependents.remove(pe);
						}
					}
				}
			} catch (ISAUpdateManagerException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, "Exception", e);//$NON-NLS-1$
				}
				// On failure the wizard closes without scheduling the uninstall job.
				return true;
			}
		}
		// Add the dependent features into the selectedFeaturesToUninstall set.
		for (Iterator<IISAFeature> it = dependents.iterator(); it.hasNext(); )
			selectedFeaturesToUninstall.add(new BaseFeatureModel(it.next(), localRepo));
		// Now the selectedFeaturesToUninstall has the selected and the
		// dependents.
		UninstallFeatureFromLocalRepository job = new UninstallFeatureFromLocalRepository(
				selectedFeaturesToUninstall);
		job.setUser(true);
		job.addJobChangeListener(new UnInstallJobChangeListener());
		// The rule is built from the current time in milliseconds.
		RemoteInstallRule rule = new RemoteInstallRule(System.currentTimeMillis());
		job.setRule(rule);
		// Suppresses the immediate error dialog when the job fails.
		job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, new Boolean(true));
		job.schedule();
		return true;
	}

	/**
	 * checks whether the wizard can finish.
	 * 
	 * @return boolean
	 */
	public boolean canFinish() {
		// Finish is enabled only on the summary page; on any other page the base class decides.
		if ((this.getContainer().getCurrentPage() == fsp) || 
				this.getContainer().getCurrentPage() == dependencyPage)
			return false;
		else if (this.getContainer().getCurrentPage() == sp)
			return true;

		return super.canFinish();
	}

	/**
	 * returns the features selected for uninstallation.
	 * 
	 * @return Set
	 */
	public static TreeSet<BaseFeatureModel> getSelectedFeaturesToUninstall() {
		// One set shared by every wizard instance and page. It is cleared on cancel here and on
		// finish or cancel in UninstallStatusWizard, but not by performFinish here.
		return selectedFeaturesToUninstall;
	}
	
	public IWizardPage getNextPage(IWizardPage page){
		IWizardPage next = super.getNextPage(page);
		// Refreshes the dependency page from the shared set before it is shown.
		if(next==dependencyPage)
			dependencyPage.setProviders();
		else if(page==sp)
			sp.setProviders();
		return next;
	}
	
	public boolean performCancel() {
		// Clears the shared selection so the next uninstall wizard starts empty.
		getSelectedFeaturesToUninstall().clear();
		return super.performCancel();
	}
}
