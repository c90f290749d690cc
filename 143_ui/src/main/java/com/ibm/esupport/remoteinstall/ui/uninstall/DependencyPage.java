package com.ibm.esupport.remoteinstall.ui.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.UMVersionIdComparator;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Supports uninstall wizard page to show dependencies.
 */
@SuppressWarnings("nls")
public class DependencyPage extends UninstallBannerImage {
	private ScrolledFormText descLabel;
	private TableViewer siteViewer;
	/**
	 * Filled only with features that depend on a feature being removed, ordered by
	 * IISAFeatureComparator so the table lists them in a stable order. The same set object is the
	 * viewer input, so it is cleared and refilled in place rather than replaced.
	 */
	TreeSet<UMVersionIdentifier> brokenDepSet = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());
	TreeSet<IISAFeature> brokenDepSetFeature = new TreeSet<IISAFeature>(new IISAFeatureComparator());
	private final TreeSet<UMVersionIdentifier> visitedFeatures = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());
	Logger logger = Logger.getLogger("com.ibm.esupport.remoteinstall.uninstall.DependencyPage");

	/**
	 * Constructor
	 * 
	 * @param pageName
	 *            - page name
	 */
	public DependencyPage(String pageName) {
		super(pageName);
		setBannerVisible(true);
		setTitle(Messages.getString("DependencyPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("DependencyPage.description")); //$NON-NLS-1$
	}

	/**
	 * Recursive method to derive the entire set of broken dependencies based on
	 * the features to be uninstall.
	 * 
	 * This looks through the set of all features, and uses that set to
	 * calculate the set of broken dependencies based on a provided set of
	 * features to be altered in some way, or more specifically in this case,
	 * uninstalled.
	 * 
	 * @param allFeatures
	 *            - all available features
	 * @param checkedFeatures
	 *            - all checked features
	 */
	private void findDependency(IISAFeature[] allFeatures, Set<UMVersionIdentifier> checkedFeatures) {
		// Collects only the features found in this pass. The recursive call receives this set, not
		// everything found so far. For example, with seeds {A}, where B requires A and C requires
		// B, pass one adds B, pass two adds C, and pass three finds nothing and stops.
		TreeSet<UMVersionIdentifier> newCheckFeatures = new TreeSet<UMVersionIdentifier>(new UMVersionIdComparator());

		// Visiting order does not matter, because results go into sorted sets.
		for (int j = allFeatures.length; --j >= 0;) {
			IISAFeature curFeat = allFeatures[j];
			ISARequiredReference[] reqRefs = curFeat.getRequired();
			for (int i = reqRefs.length; --i >= 0;) {
				// Membership is decided by UMVersionIdComparator, not by equals.
				if (checkedFeatures.contains(reqRefs[i].getVId())) {
					// A seed or a feature found in any earlier pass is not reported as broken again.
					if (visitedFeatures.add(curFeat.getVersionedIdentifier())) {
						brokenDepSetFeature.add(curFeat);
						newCheckFeatures.add(curFeat.getVersionedIdentifier());
					}
				}
			}
		}

		// Recursion depth grows with the length of the longest dependency chain from a seed.
		if (!newCheckFeatures.isEmpty()){
			findDependency(allFeatures, newCheckFeatures);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite filterComposite = new Composite(parent, SWT.NONE);
		GridLayout filterTextLayout = new GridLayout();
		filterTextLayout.numColumns = 2;
		filterTextLayout.marginWidth = 10;
		filterTextLayout.marginHeight = 10;

		filterComposite.setLayout(filterTextLayout);
		filterComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Set the layout for the left pane
		Composite leftComp = new Composite(filterComposite, SWT.NONE);
		GridLayout leftLayout = new GridLayout();
		leftLayout.numColumns = 1;
		leftLayout.marginWidth = 0;
		leftLayout.marginHeight = 0;
		leftComp.setLayout(leftLayout);
		leftComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create label for the site viewer
		Label label = new Label(leftComp, SWT.NONE);
		label.setText(Messages.getString("DependencyPage.1")); //$NON-NLS-1$

		// Create the table viewer showing the broken dependencies
		createSiteViewer(leftComp);
		return filterComposite;
	}

	/**
	 * Create the table viewer showing the broken dependencies.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createSiteViewer(Composite parent) {
		// Set the layout data for sash form width and height
		SashForm sf = new SashForm(parent, SWT.VERTICAL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Size hints give the table a usable minimum size before it has any rows.
		data.widthHint = 250;
		data.heightHint = 200;
		sf.setLayoutData(data);

		// Create regular table viewer.
		siteViewer = new TableViewer(sf, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);

		TableColumn column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("DependencyPage.2")); //$NON-NLS-1$
		column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("DependencyPage.3")); //$NON-NLS-1$
		column = new TableColumn(siteViewer.getTable(), SWT.LEFT);
		column.setText(Messages.getString("DependencyPage.4")); //$NON-NLS-1$

		siteViewer.setContentProvider(new StatusContentProvider());
		siteViewer.setLabelProvider(new StatusLabelProvider());
		// The live set is passed, so setProviders can refill it and hand the same object back.
		siteViewer.setInput(brokenDepSetFeature);
		siteViewer.getTable().setHeaderVisible(true);

		siteViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		// Packing runs after the input is set, so column widths fit the current rows.
		for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
			siteViewer.getTable().getColumn(i).pack();
		}

		// Add the scrolled form text below the table
		descLabel = new ScrolledFormText(sf, true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(settings);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 1;
		descLabel.setLayoutData(gridData);
	}

	/**
	 * Method to handle the selection changed.
	 * 
	 * @param selection
	 *            the selection
	 */
	private void handleSelectionChanged(IStructuredSelection selection) {

	}

	class StatusContentProvider implements IStructuredContentProvider, IContentProvider {
		@Override
		public Object[] getElements(Object element) {
			// Assumes the viewer input is a TreeSet. Any other input throws ClassCastException.
			return ((TreeSet<?>) element).toArray();
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class StatusLabelProvider extends SharedLabelProvider implements ITableLabelProvider {
		private static final int COLUMN_NAME = 0;
		private static final int COLUMN_VERSION = 1;
		private static final int COLUMN_TYPE = 2;

		/**
		 * Implementation of method from superclass to get a column value.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Unknown columns fall through the switch and show an empty string.
			String result = "";
			try {
				IISAFeature selectedFeature = (IISAFeature) element;
				UMVersionIdentifier vId = selectedFeature.getVersionedIdentifier();

				String displayName = selectedFeature.getName();
				// An empty name falls back to the feature id. Only the empty string is replaced,
				// not null.
				if ("".equals(displayName))
					displayName = vId.getId();

				switch (columnIndex) {
				case COLUMN_NAME:
					result = displayName;
					break;
				case COLUMN_VERSION:
					result = vId.getVersion();
					break;
				case COLUMN_TYPE:
					// Concatenation always yields a String. A null brand name shows as the text
					// "null".
					result = selectedFeature.getBrandName() + "";
					break;
				default:
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "Unknown value for switch" + columnIndex);
					}
					break;
				}
			} catch (ClassCastException e) {
				// A non-feature element shows this message in every column instead of failing.
				result = Messages.getString("DependencyPage.8"); //$NON-NLS-1$
			}
			return result;
		}
	}

	/**
	 * Recalculates the broken dependencies for the features selected for
	 * uninstall and refreshes the table viewer.
	 */
	public void setProviders() {
		// Reset the broken dependency set
		brokenDepSet.clear();
		// findDependency only adds to the sets, so they must be emptied before each recalculation.
		brokenDepSetFeature.clear();
		visitedFeatures.clear();

		try {
			// Get all features available in the local repository
			IISAFeature[] allFeatures = LocalRepository.getInstance()
					.getLocalRepository(PreferenceManager.getInstance().getLocalMirrorLocation()).getAvailableFeatures(false, false, new NullProgressMonitor());

			TreeSet<UMVersionIdentifier> seedFeatures = new TreeSet<UMVersionIdentifier>(
					new UMVersionIdComparator());

			// The seeds are the features the user checked explicitly, not the ones implied by
			// dependencies.
			Iterator<BaseFeatureModel> iter = UninstallFeaturesWizard.getSelectedFeaturesToUninstall().iterator();
			while (iter.hasNext()) {
				BaseFeatureModel nextItem = iter.next();
				seedFeatures.add(nextItem.getIFeature().getVersionedIdentifier());
			}

			visitedFeatures.addAll(seedFeatures);
			findDependency(allFeatures, seedFeatures);
		} catch (ISAUpdateManagerException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// Before createContents runs the viewer does not exist yet. The sets are still computed,
		// and createSiteViewer later binds to the same set.
		if (siteViewer != null) {
			siteViewer.setContentProvider(new StatusContentProvider());
			siteViewer.setLabelProvider(new StatusLabelProvider());
			// Setting the input again makes the viewer reread the refilled set.
			siteViewer.setInput(brokenDepSetFeature);
			siteViewer.getTable().setHeaderVisible(true);
			for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) {
				siteViewer.getTable().getColumn(i).pack();
			}
		}
	}

}
