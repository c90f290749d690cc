package com.ibm.esupport.remoteinstall.ui.uninstall;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISARemoteSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.remoteinstall.LocalRepository;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.preferences.PreferenceManager;
import com.ibm.esupport.remoteinstall.ui.uninstall.tree.UninstallFeatureLabelProviderImpl;
import com.ibm.esupport.remoteinstall.ui.uninstall.tree.UninstallTreeContentProvider;
import com.ibm.esupport.remoteinstall.ui.uninstall.tree.UninstallViewSorter;
import com.ibm.esupport.remoteinstall.ui.wizard.TreeFilter;

import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Uninstall wizard page for selecting the features to uninstall.
 */
public class FeatureSelectionPage extends UninstallBannerImage { 

  /**
   * Used both as the logger name and as the source class in the entering/exiting trace calls.
   */
  private final String className = "com.ibm.esupport.remoteinstall.uninstall.FeatureSelectionPage";
  Logger xlogger = Logger.getLogger(className);
  
  /**
   * One filter instance is shared by the filter text listener and the tree viewer.
   */
  private final TreeFilter filter = new TreeFilter();

  /** The tree viewer for the feature display */
  ContainerCheckedTreeViewer treeViewer;

  /** The label below the feature tree */
  private ScrolledFormText descLabel;

  /** 
   * Local repository features grouped by brand name, shared across the class
   */
  private static Map<String, TreeSet<BaseFeatureModel>> productMap = null;
  
  /**
   * Constructor
   * @param pageName Page name
   */
  public FeatureSelectionPage(String pageName) {
    super(pageName);
    setBannerVisible(true);
		setTitle(Messages.getString("UninstallFeatureSelectionPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("UninstallFeatureSelectionPage.description"));//$NON-NLS-1$
    // The static map is rebuilt from the local repository each time a page is constructed.
    // getProductMap returns the most recently built map.
    productMap = getLocalRepositoryFeaturesMapbyBrand();
  }

  /** 
   * Creates the content for this wizard page.
   *
   *  @param parent the parent Composite
   * 
   * @return Control object loaded with the xml elements
   */
  @Override
  protected Control createContents(Composite parent) {
    xlogger.entering(className, "createContents", parent);

    Composite filterComposite = new Composite(parent, SWT.NONE);
		GridLayout filterTextLayout = new GridLayout();
		filterTextLayout.numColumns = 2;
		filterTextLayout.marginWidth = 0;
		filterTextLayout.marginHeight = 0;

		filterComposite.setLayout(filterTextLayout);
		final Text filterText = new Text(filterComposite, SWT.BORDER);
		final String filterTextString = Messages.getString("Wizard.default.filterText"); //$NON-NLS-1$
		// The prompt is set before the modify listener is added, so it is not applied as a filter
		// at start. This ordering also means the listener never runs before treeViewer is assigned
		// below.
		filterText.setText(filterTextString);
		filterText.setToolTipText(Messages.getString("Wizard.filterText.tooltip"));
		filterText.selectAll();
		GridData filterTextData = new GridData();
		filterTextData.horizontalSpan = 2;
		filterText.setLayoutData(filterTextData);
		
		// Every text change, including the prompt restored in focusLost, is passed to the filter
		// and refreshes the tree.
		filterText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				String text = filterText.getText();
				filter.setFilterText(text);
				treeViewer.refresh();				
			}
		});


		filterText.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// Selecting the prompt lets the first keystroke replace it.
				if (filterText.getText().equals(filterTextString)) {
					filterText.selectAll();
				}

			}

			public void focusLost(FocusEvent e) {
				// Whitespace-only text counts as empty and restores the prompt.
				if (filterText.getText().trim().equals("")) {
					filterText.setText(filterTextString);
					filterText.selectAll();
				}

			}
		});

		createTreeViewer(filterComposite);
    
    // The wizard page needs its control registered before it can be shown.
    setControl(filterComposite);
    Dialog.applyDialogFont(parent);
    xlogger.exiting(className, "createContents", filterComposite);
    return filterComposite;
  }

  private void createDescriptionViewer(Composite parent, SashForm sf) {
    descLabel = new ScrolledFormText(sf, true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(settings);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 1;
		descLabel.setLayoutData(gridData);
		// The weights array must match the number of sash children (tree, then description),
		// otherwise SWT rejects it. This call must therefore follow the creation of both children.
		sf.setWeights(new int[] {10,2});
  }
  
  
	private void createTreeViewer(Composite parent) {
		// The sash form holding the tree and the description
		SashForm sf = new SashForm(parent, SWT.VERTICAL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 250;
		data.heightHint = 100;
		sf.setLayoutData(data);
    
    // Create check box feature tree viewer.
    treeViewer = new ContainerCheckedTreeViewer(sf, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    treeViewer.setContentProvider(new UninstallTreeContentProvider());
		treeViewer.setLabelProvider(new UninstallFeatureLabelProviderImpl());
		// The filter is added before the input is set, so the first render is already filtered.
		treeViewer.addFilter(filter);
    treeViewer.setInput(productMap);
		treeViewer.setSorter(new UninstallViewSorter());
		 // This action is executed when a feature is checked or unchecked.  It executes after
    // the checked element(s) have actually been checked/unchecked, so we will need to see
    // exactly which elements are then checked/unchecked in order to decide which need to be
    // added/removed from the selected features set. 	   
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Get all the features to uninstall that SPECIFICALLY were selected
				// by the user (not the features to uninstall based on the dependency tree).
				TreeSet<BaseFeatureModel> selectedFS = UninstallFeaturesWizard.getSelectedFeaturesToUninstall();
				 
				// One or more elements has been checked/unchecked
				// Find out which actual element was checked/unchecked
				try {
          // If only a single element is checked/unchecked, this code will be triggered
          // because only a single element will be in the event
					BaseFeatureModel fc = (BaseFeatureModel) event.getElement(); 

					if(event.getChecked()){
						selectedFS.add(fc);        
					} else {
						selectedFS.remove(fc);
					}
				} catch (ClassCastException e) {
          // ClassCastException occurs when the event element is not a feature (e.g. a parent),
          // so all currently checked features (or, on uncheck, the container's children) are examined instead.
					Object res[] = event.getChecked() ? treeViewer.getCheckedElements()
							: ((ITreeContentProvider) treeViewer.getContentProvider()).getChildren(event.getElement());
					for(int i = res.length; --i >=0;){
						try {
							BaseFeatureModel fc = (BaseFeatureModel) res[i]; 
							if(event.getChecked()){
								selectedFS.add(fc);        
							} else {
								selectedFS.remove(fc);
							}
						} catch (ClassCastException e1) {
              // We only want to add/remove BaseFeatureModels in this method, no containers!
						}
					}
				}
				// Re-evaluates canFlipToNextPage after the selection changes.
				getWizard().getContainer().updateButtons();
			}
		});
		// Created after the tree so the sash children match the weights {10,2}.
		createDescriptionViewer(parent, sf);
	}

  /**
   * Return a sorted map of brand names mapped to local repository feature models.
   * @return a map of local repository feature models
   */
  private Map<String, TreeSet<BaseFeatureModel>> getLocalRepositoryFeaturesMapbyBrand() {
    // Brands are keyed in natural string order. A null brand name would make put throw
    // NullPointerException.
    Map<String, TreeSet<BaseFeatureModel>> result = new TreeMap<String, TreeSet<BaseFeatureModel>>();
    
    ISARemoteSite localRepo;
    try {
      localRepo = LocalRepository.getInstance().getLocalRepository(PreferenceManager.getInstance().getLocalMirrorLocation());
      
      IISAFeature[] availableFeatures = localRepo.getAvailableFeatures(false, false, new NullProgressMonitor());
      
  		// Visiting order does not matter, because the map and sets are sorted.
  		for(int i = availableFeatures.length ; --i >=0;){ 
  			IISAFeature curFeature = availableFeatures[i];
        // Only visible agent features are offered for uninstall.
        if (curFeature.isAgent() && !curFeature.isHiddenFeature()) {
          String brandName = curFeature.getBrandName();
          TreeSet<BaseFeatureModel> features = result.get(brandName); 
          if (features == null){
            // Features that compare equal under IISAFeatureComparator collapse into one entry.
            features = new TreeSet<BaseFeatureModel>(new IISAFeatureComparator());
            result.put(brandName, features);
          }
          BaseFeatureModel featureModel = new BaseFeatureModel(curFeature, localRepo);
          features.add(featureModel);
        }
      }
    } catch (ISAUpdateManagerException e) {
      if (xlogger.isLoggable(Level.SEVERE)) {
        xlogger.log(Level.SEVERE, "ISAUpdateManagerException " + e.getExceptionMessage(), e );
      }
    }
    return result;
  }
  
  /**
   * Returns null until a page has been constructed.
   */
  public static Map<String, TreeSet<BaseFeatureModel>> getProductMap() {
    return productMap;
  }
  
  /**
   * Test to see if the current selection of features to be uninstalled is not empty.
   * @return True if the user checked at least one feature to be uninstalled
   */
  public boolean canFlipToNextPage() {
    // Next is enabled only when the user explicitly checked at least one feature.
    return !UninstallFeaturesWizard.getSelectedFeaturesToUninstall().isEmpty();
  }
  
}
