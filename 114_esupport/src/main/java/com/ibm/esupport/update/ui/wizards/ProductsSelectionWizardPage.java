/*
 * Shows the update model's new products as a brand-to-product checkbox tree, with a text box that
 * filters by label, a description pane below, and deselect-all and more-info buttons. Checking or
 * unchecking an item passes the change to the shared update model, which recomputes the dependents
 * of every selected feature. Dependents that do not exist become the page error, existing required
 * ones are checked in the tree, and invalid configurations are written into the description pane.
 * The filter box and the tree filter share filterText, where the default prompt means no filter.
 * The page is complete only while a product is selected and the last model update found no missing
 * dependents.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.BrandModel;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.InstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.client.update.ui.parts.SWTUtil;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.nls.UpdateUIImages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class ProductsSelectionWizardPage extends BannerPage {
	
	private static final Logger logger = ISAUpdateManagerLogger.logger; 
	
	/**
	 * Brand name that is always sorted last.
	 */
	private static final String OTHERS_BRAND_NAME = UIStrings.Category_Others;
	
	/**
	 * Filter box; read and written by the modify, focus and key listeners created in
	 * createContents.
	 */
	Text text;
	
	/**
	 * Set when the filter text has just been cleared on the first key press.
	 */
	private boolean justChanged = false;
	
	/**
	 * Holds the prompt text until the user types; NewProductsTreeFilter treats this value exactly
	 * like an empty filter, so the tree starts unfiltered.
	 */
	private String filterText = UIStrings.FilterMessage_DefaultMessage;	
	
	private ScrolledFormText descLabel;
	
	private Button moreInfoButton;

	/**
	 * Assigned in createTreeViewer, which createContents calls before wiring the buttons and
	 * listeners that use it.
	 */
	ContainerCheckedTreeViewer treeViewer;
	
	private Button deselectAllButton;

	NewProductsTreeFilter filter;
	
	/**
	 * Rebuilt on every updateModelAndDependents call; a non-empty list sets the page error and
	 * keeps the page incomplete.
	 */
	private ArrayList missingDependents = new ArrayList();
	
	/**
	 * Existing dependents that are required references, rebuilt on each model update and then
	 * checked in the tree by checkAllDependentsOnTree.
	 */
	private ArrayList addedDependents = new ArrayList();
	
	private ArrayList invalidateConfiguration = new ArrayList();
	
	public ProductsSelectionWizardPage(String pageName) {
		super(pageName);
		setBannerVisible(true);
		setTitle(UIStrings.ProductInstallWizard_ProductSelection_title);
		// Nothing is selected yet, so the page stays incomplete until a check event re-evaluates
		// it through updateStatusButton.
		setPageComplete(false);
		setDescription(UIStrings.ProductInstallWizard_ProductSelection_description);

	}

	/**
	 * @see com.ibm.esupport.update.ui.wizards.BannerPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		
		// Two columns: the tree sash in the first and the button panel in the second, with the
		// filter box spanning both above them.
		Composite mainComposite = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout();
		mainLayout.numColumns = 2;
		mainLayout.marginHeight = 0;
		mainLayout.marginWidth =0;
		mainComposite.setLayout(mainLayout);
		
		/**
		 * Search/filter box
		 */
		text = new Text(mainComposite, SWT.BORDER);
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.widthHint = 150;
		text.setLayoutData(gridData);
		text.setText(UIStrings.FilterMessage_DefaultMessage);
		text.setToolTipText(UIStrings.FilterMessage_DefaultMessageToolTip);
		// Selecting the prompt lets the first keystroke replace it; the key listener below also
		// clears it explicitly.
		text.selectAll();
		new GridData();
		
		/**
		 * Treeviewer of new features, filtered from the UpdateModel
		 */
		createTreeViewer(mainComposite);
		
	
		Composite  sideComposite =  new Composite (mainComposite, SWT.NONE);
		GridLayout layout = new GridLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		sideComposite.setLayout(layout);
		GridData sideCompositeData = new GridData(GridData.FILL_VERTICAL);
		sideComposite.setLayoutData(sideCompositeData);
				
		Composite  buttonComposite =  new Composite (sideComposite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		GridLayout buttonLayout = new GridLayout ();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		if (treeViewer != null) {
			
			/**
			 * Add a deselect-all button
			 */
			deselectAllButton = new Button(buttonComposite, SWT.PUSH);
			deselectAllButton.setText(UIStrings.InstallWizard_ReviewPage_deselectAll);
			// Starts disabled because nothing is checked; updateDeselectAllButton re-evaluates it
			// after each check change.
			deselectAllButton.setEnabled(false);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
			deselectAllButton.setLayoutData(data);
			SWTUtil.setButtonDimensionHint(deselectAllButton);
			deselectAllButton
			.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleDeselectAll();
				}
			});

			/**
			 * More Info button
			 */
			moreInfoButton = new Button(buttonComposite, SWT.PUSH);
			moreInfoButton.setText(UIStrings.InstallWizard_ReviewPage_moreInfo);
			GridData detailsLabelData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
			moreInfoButton.setLayoutData(detailsLabelData);
			SWTUtil.setButtonDimensionHint(moreInfoButton);
			moreInfoButton
			.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent evt) {
					handleMoreInfo();
				}
			});
			// Enabled only by handleSelectionChanged when a product row is selected.
			moreInfoButton.setEnabled(false);

			/**
			 * Add listeners here.
			 */
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// The key listener's setText("") also fires this listener; the flag swallows
					// that one event so clearing the prompt does not refresh the tree, and later
					// changes are handled normally.
					if (justChanged) {
						justChanged = false;
					} else {
						String text= ProductsSelectionWizardPage.this.text.getText();
						
						filterText = text;
						
						// refresh re-runs NewProductsTreeFilter, which reads filterText for every
						// element.
						treeViewer.refresh();
						
					}
				}
			});
			text.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent event) {
					// A blank box gets the prompt back; that setText passes through the modify
					// listener, so filterText becomes the prompt again and the filter shows
					// everything.
					if (text.getText().trim().equals("")) {
						text.setText(UIStrings.FilterMessage_DefaultMessage);
						text.selectAll();
					}
				}
				public void focusGained(FocusEvent event) {
					if (text.getText().equals(UIStrings.FilterMessage_DefaultMessage)) {
						text.selectAll();
					}
				}
			});
			/**
			 * On the first key press the default message is cleared
			 * and the flag 'justChanged' is set.
			 */
			text.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Tests filterText, not the widget text, so the box is cleared only while the
					// prompt is the active filter; once real text is typed, key presses edit it
					// normally.
					if (filterText.equals(UIStrings.FilterMessage_DefaultMessage)) {
						justChanged = true;
						text.setText("");
					}
				}
			});
		}
		Dialog.applyDialogFont(parent);
		return mainComposite;
	}

	private void createTreeViewer(Composite parent) {		
		
		// Vertical sash: tree on top and description pane below, split 10:2 so the tree gets about
		// five sixths of the height.
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		GridData sashData = new GridData(GridData.FILL_BOTH);
		sashData.widthHint = 250;
		sashData.heightHint =100;
		sash.setLayoutData(sashData);
		
		treeViewer = new ContainerCheckedTreeViewer(sash, SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
				
		treeViewer.setContentProvider(new NewProductsContentProvider());	
		
		treeViewer.setLabelProvider(new NewProductsLabelProvider());
		
		// The same UpdateModel instance that getUpdateModel returns, so the tree and the model
		// calls below share state.
		treeViewer.setInput(UpdateUIActivator.getDefault().getUpdateModel());
		
		treeViewer.setSorter(new NewProductsWizardSorter());
		
		filter = new NewProductsTreeFilter();
		treeViewer.addFilter(filter);
			
		treeViewer.addCheckStateListener(
				
				new ICheckStateListener() {

					public void checkStateChanged(CheckStateChangedEvent event) {
						// Order matters: the model update rebuilds missingDependents before
						// updateStatusButton reads it, and the model's selection then drives the
						// deselect-all state.
						boolean set = event.getChecked();						
						updateModelAndDependents(set, event.getElement());
						updateStatusButton();
						updateDeselectAllButton();
					}				
				});
		
		treeViewer.addSelectionChangedListener(
				
				new ISelectionChangedListener() {

					public void selectionChanged(SelectionChangedEvent event) {
						handleSelectionChanged ((IStructuredSelection) event.getSelection());
					}				
				});
		// Shows brand and product descriptions, and also receives the invalid-configuration
		// reasons through setWarningMessage.
		descLabel = new ScrolledFormText(sash, true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
		
		GridData descLabelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		descLabelData.horizontalSpan = 1;
		descLabel.setLayoutData(descLabelData);
		// set weights to shrink deskLabel relative to treeViewer
		sash.setWeights (new int[] { 10, 2 }) ;	
	
	}
	
	/**
	 * Returns true if at least one feature is selected and
	 * one of the selected features is a product.
	 */
	private boolean hasAtLeastOneChecked () {
		boolean atLeastOne = false;
		boolean aProduct = false;
		BaseFeatureModel[] selected = getUpdateModel().getSelectedFeatures();
		
		if (selected.length>0) {
			atLeastOne = true;
		}  
		
		for (int k=0; k<selected.length;k++) {
			
			// Only a ProductModel counts; a selection of non-product features alone returns false
			// and leaves the page incomplete.
			if (selected[k] instanceof ProductModel) {
				aProduct = true;
				break;
			}
		}
		
		if (atLeastOne && aProduct) {
			return true;
		} else {
			return false;
		}
	}
	void updateDeselectAllButton () {	
		// Enabled exactly when hasAtLeastOneChecked holds, so checking only non-product features
		// leaves it disabled.
		deselectAllButton.setEnabled(hasAtLeastOneChecked());
	}
	
	void updateAllModelsAndDependents (boolean set) {
		
		// Each updateModelAndDependents call clears the dependent lists and messages, so after
		// this loop they reflect only the last checked product processed.
		Object[] products = treeViewer.getCheckedElements();
		
		for (int i=0; i<products.length; i++) {
			
			if (products[i] instanceof ProductModel) {
				updateModelAndDependents(set, products[i]);
				
			}
			
		}
		
	}
	
	void updateModelAndDependents (boolean set, Object model) {
		
    	IInvalidConfiguration[] configs;
		
    	int config = 0;
     	
    	// Messages are reset first so an earlier error disappears when the new state has no
    	// missing dependents.
    	setErrorMessage (null);
    	setMessage (UIStrings.ProductInstallWizard_ProductSelection_description);
    	
    	// The lists are rebuilt from scratch on every call, never accumulated across check events.
    	missingDependents.clear();
    	addedDependents.clear();
    	invalidateConfiguration.clear();
    	
    	// The model applies the change itself; the page only reads the results back.
    	getUpdateModel().updateModelAndDependents (set, model, config);
    	
    	// Dependents of all selected features, not just the toggled element, so an error can stem
    	// from an earlier selection.
    	ISAFeatureDependent[] allDep =  getUpdateModel().getAllDependentsOfSelected();
    			
    	/*
    	 * Dependents that don't exist are missing; existing required ones are added
    	 */
    	for (int i=0; i<allDep.length; i++) {
    		
    		// A missing dependent is reported whether or not it is required; an existing one is
    		// queued for checking only if it is a required reference.
    		if (! allDep[i].exists ()) {
    			missingDependents.add(allDep[i]);
    		} else {
    			if (allDep[i] instanceof ISARequiredReference) {
    				addedDependents.add(allDep[i]);  				
    			}
    		}			
    	}
    	
		if (addedDependents.size()>0) {
			checkAllDependentsOnTree ();
		}
		
    	if (missingDependents.size()>0) {
    		// Replaces the description message reset above and makes hasMissingRequires true for
    		// updateStatusButton.
    		setErrorMessage (getMissingDependentsAsString());
    	}

    	/*
    	 * Show the invalid configurations if a required feature was deselected
    	 */
    	if (getUpdateModel().getSelectedProductModel().hasDeselectedRequired()) {
    		
    		// Reached only when a required feature was deselected; each install configuration is
    		// tagged with the toggled element.
    		configs = getUpdateModel().getSelectedProductModel().getInvalidConfigurations();
    	
    		for (int i=0; i<configs.length; i++) {
    			
    			if (configs[i] instanceof InstallInvalidConfiguration) {
    				((InstallInvalidConfiguration)configs[i]).setSelfFeature(model);
    			}
    		}
    		// The reasons replace whatever description was showing until the selection changes
    		// again.
    		setWarningMessage(getConfigurationInvalidAsString(configs));
    	}
	}
	
	/**
	 * Despite the name, writes to the description pane rather than the wizard's message area.
	 */
	private void setWarningMessage(String message) {
		descLabel.setText(message);
	}
	private UpdateModel getUpdateModel() {
		return UpdateUIActivator.getDefault().getUpdateModel();
	}
		
	void updateStatusButton() {
				
		getContainer().updateButtons();
		
		// Complete only when a product is selected and the last model update found no missing
		// dependents.
		setPageComplete(hasAtLeastOneChecked()&& !hasMissingRequires());
		
	}
	
	private boolean hasMissingRequires() {
		
		if (missingDependents.size()>0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Visits only the two levels present in the tree widget, top items and their direct children;
	 * the break leaves just the innermost loop, so a dependent matching products under several
	 * brands is checked under each.
	 */
	private void checkAllDependentsOnTree () {
		
		for (int i=0; i<addedDependents.size(); i++) {
			
			ISAFeatureDependent dep = (ISAFeatureDependent)addedDependents.get(i);
			
			Object product = null;
			
			TreeItem[] trees = treeViewer.getTree().getItems();
			
			for (int t=0; t<trees.length;t++) {
				
				TreeItem[] objs = trees[t].getItems();
				
				for (int p=0; p<objs.length; p++) {
					
					if (objs[p].getData() instanceof BaseFeatureModel) {
						
						BaseFeatureModel mode = (BaseFeatureModel)objs[p].getData();
						
						if (mode.matches(dep)) {	
							//check box on the tree !!!
							
							product = objs[p].getData();
							
							treeViewer.setChecked(product, true);
							
							break;
						}
					}
				}
			}
		}
	}
	private String getMissingDependentsAsString() {
		
		String field;
		
		// The result starts with a space and joins entries with " ; ", e.g. dependents A and B
		// give " A ; B", which is then bound into the localized message.
		field = " ";
		
		for (int i=0; i<missingDependents.size(); i++) {
			
			ISAFeatureDependent dep = (ISAFeatureDependent)missingDependents.get(i);
			
			field += dep.getMissingDependentDisplayString();
			
			if (i<missingDependents.size()-1) {
				field += " ; ";  
			}
		}
		
		return NLS.bind(UIStrings.UpdateWizard_Missing_Dependends, new Object[] { field });
	}
	
	private String getConfigurationInvalidAsString(IInvalidConfiguration[] configs) {
		
		// Reasons are concatenated with no separator; an empty array yields "".
		String textField = "";
		
        for (int i=0; i<configs.length; i++) {
			
			textField += configs[i].getReason();
		}
		
		
		return textField;
	}
	
	/*
	 * Looks up the detailed description URL of the given feature.
	 * If none is found, an error dialog is opened and an empty
	 * string is returned.
	 */
	private String getMoreInfoURL (BaseFeatureModel featureModel) {
    
	    String url, label;
	    ISAUpdateManager isa = ISAUpdateManager.getInstance();
	    IISAFeature feature = isa.findFeature(featureModel, null);
	    url = "";
	    // Both failure paths throw and catch locally so one error dialog handles them, and the
	    // method then returns "".
	    try {

	    	if (feature == null) {

	    		// A blank label falls back to the feature id so the message still names the
	    		// feature.
	    		label = featureModel.getLabel();
				if (label == null || label.trim().equals("")) {
					label = featureModel.getId();
				}
			
				logger.finer("null feature found, while retrieving additional information for feature "+label);
			
				Status status = new Status (IStatus.ERROR, UpdateUIActivator.getPluginId(), IStatus.OK,
						NLS
						.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error,
								label), null);


				throw new ISAUpdateManagerException(status);

			} else {
		    
			url = feature.getDetailedDescription();
			
			if (url == null) {
				
				url = "";

	    		label = featureModel.getLabel();
				if (label == null || label.trim().equals("")) {
					label = featureModel.getId();
				}
			
				logger.finer("null URL found, while retrieving additional information for feature "+label);
			
				Status status = new Status (IStatus.ERROR, UpdateUIActivator.getPluginId(), IStatus.OK,
						NLS
						.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error,
								label), null);

				throw new ISAUpdateManagerException(status);
			
			} else {
				
				logger.finer("Valid URL '"+url+"' found, while retrieving additional information for feature "+url);
				
			}
			
		}
	    } catch (ISAUpdateManagerException e) {
				// Shows the status built above; url is still "" at this point.
				ErrorDialog.openError(getShell(),		
									  UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_title,
									  UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_message,		
									  e.getISAUpdateManagerStatus());
	    }
	
		 return url;
	}
	
	
	void handleDeselectAll() {
		// The model is cleared first, then the tree marks; updateStatusButton then leaves the page
		// incomplete since no product remains selected.
		getUpdateModel().clearAllChecked();
		treeViewer.setAllChecked(false);
		deselectAllButton.setEnabled(false);
		updateStatusButton();
	}
	
    /**
     * Handles a click on the 'more info' button.
     */
    void handleMoreInfo() {
		
    	// Nothing is opened unless the first selected element is a ProductModel. More-info is
    	// enabled only when a product is selected.
    	Object first = ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
    	if (!(first instanceof ProductModel)) {
    		return;
    	}
    	String  url = getMoreInfoURL ((ProductModel) first);
    	
    	// Blank also covers the failure case, where getMoreInfoURL has already shown an error
    	// dialog.
    	if (!url.trim().equals("")) {
    		UpdateUIActivator.showURL(url);
    	}
    			
    	return;
    }
    /**
     * Handles selection changes in the tree select UI widget.
     * 
     * @param selection
     *            The currently selected object.
     */
    void handleSelectionChanged(IStructuredSelection selection) {
    	 
    	String description;
    	
    	// Only the first element counts; an empty selection gives null and falls to the logging
    	// branch, leaving the pane and button unchanged.
    	Object selected = selection.getFirstElement();
    	
    	description = null;
    	
    	if (selected instanceof BrandModel) {
    		description = ((BrandModel)selected).getDescription();
    		descLabel.setText(description);
    		// Brands have no more-info link, so the button is disabled while one is selected.
    		moreInfoButton.setEnabled(false);
    	} else if (selected instanceof  ProductModel) {
    		description = ((ProductModel)selected).getDescription();
    		// A blank product description is replaced by a message naming the product label.
    		if (description.trim().equals("")) {
    			/*
    			 * show a message instead of a blank description
    			 */
    			String label = ((ProductModel)selected).getLabel();
    			String text = NLS.bind(UIStrings.Error_finding_Description, label);
    			descLabel.setText(text);
    		} else {
        		descLabel.setText(description);
    		}
    		moreInfoButton.setEnabled(true);
    	} else {
    		logger.finer(" Found an invalid Type ... Type should be either BrandModel or ProductModel. ");
    	}
    	
 	}
    
    public boolean isPageComplete() {
        return super.isPageComplete();
    }

    public void setPageComplete(boolean complete) {
        super.setPageComplete(complete);
    }
    public IWizardPage getNextPage() {
        return super.getNextPage();
    }
    
    class NewProductsLabelProvider extends SharedLabelProvider implements ILabelProvider {

    	public String getText(Object obj) {
    		// Elements that are neither products nor brands get an empty label.
    		String value = "";
    		if (obj instanceof ProductModel) {
    			value = ((ProductModel)obj).getLabel();
    		} else if (obj instanceof  BrandModel) {
    			BrandModel brand = (BrandModel) obj;
    			value = brand.getBrandName();
    		}
    		return value;
    	}
    	
    	public boolean isLabelProperty(Object obj, String property) {
    		// Returning false means property changes never force a label update.
    		return false;
    	}

    	
    	public Image getImage(Object obj) {

    		Image image = null;

    		// Products (any BaseFeatureModel) get the product icon, brands the category icon,
    		// anything else no icon.
    		if (obj instanceof BaseFeatureModel) {
    			image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
    		} else if (obj instanceof BrandModel) {        	
    			image = super.get(UpdateUIImages.DESC_CATEGORY_OBJ);
    		}
    		return image;
    	}
    }
    
    
    class NewProductsContentProvider extends DefaultContentProvider implements ITreeContentProvider {
    	/**
    	 * Shared empty result for elements that are neither the model nor a brand, so products are
    	 * leaves.
    	 */
    	Object[] NO_CHILDREN = new BaseFeatureModel[0];

		public Object[] getChildren(Object element) {
			
			Object[] children=null;
			
			if (element instanceof UpdateModel) {
				UpdateModel model = (UpdateModel) element;
				// Same array as getElements returns, so asking the model for children yields the
				// tree's top level.
				children = model.getNewFeatures();
			} else if (element instanceof BrandModel) {
				BrandModel brand = (BrandModel) element;
				children = brand.findNewProducts();
			} else {
				children = NO_CHILDREN;
			}
			return children;
		}

		public Object getParent(Object element) {
			// Always null, so no element reports a parent.
			return null;
		}

		public boolean hasChildren(Object element) {
			Object[] children = getChildren(element);
			// A null children array counts as no children.
			return children==null ? false : children.length>0;
		}

		public Object[] getElements(Object inputElement) {
			Object[] children = null;
			if (inputElement instanceof UpdateModel) {
			    UpdateModel model = (UpdateModel) inputElement;
			    children = model.getNewFeatures();
			} else {
				// Any input other than an UpdateModel yields an empty tree.
				UpdateModel[] NO_CHILD = new UpdateModel[0];
				children = NO_CHILD;
			}
			return children;
		}
    }
    
    class NewProductsTreeFilter extends ViewerFilter {
    	
    	/**
    	 * Recomputed from filterText on every containsString call.
    	 */
    	private String criteria = "";
 	
    	public NewProductsTreeFilter () {
			super();
		}
		
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			// Products are kept by label match; brands only while at least one of their products
			// matches, so filtering hides empty brands.
			if (element instanceof BaseFeatureModel) {
				return containsString ((BaseFeatureModel) element);
			} else if (element instanceof BrandModel) {
				// show a parent brand if there is at least one matching child!
				return hasChildren ((BrandModel)element);				
			} else {
				return false;
			}
		}
		
		private boolean containsString (BaseFeatureModel element) {
        	
        	boolean yes = false;
        	
        	String name  = element.getLabel();
        	
        	// The prompt text counts as no filter.
        	if (filterText.equals(UIStrings.FilterMessage_DefaultMessage)) {	
        		criteria = "";
        	}
        	else {
        		criteria = filterText;
        	}
			if (criteria.equals("")) { // yes is true by default
        		yes = true;
        	} else if (name.matches("(?i).*"+Pattern.quote(criteria)+".*")) {
        		yes = true;      	
        	}
			return yes;
		}
		
		private boolean hasChildren (BrandModel model) {
			
			boolean has = false;
			
			// Goes through the viewer's content provider so it sees the same children as the tree.
			Object[] children = ((NewProductsContentProvider) treeViewer.getContentProvider()).getChildren( model);
			
			for (int i=0; i<children.length; i++) {
				
				// Scans every child without stopping; any single match keeps the brand visible.
				if (containsString ( (BaseFeatureModel) children[i]) ) {
					has = true;
				}
			}
			
			return has;
			
		}
    }
    
    /**
    * Sorter for sorting products and brands by name alphabetically,
    * with the 'Others' brand last
    */
    class NewProductsWizardSorter extends ViewerSorter {

	/* (non-Javadoc)
	* @see org.eclipse.jface.viewers.ViewerSorter#compare(Viewer, Object, Object)
	*/
	public int compare(Viewer viewer, Object e1, Object e2) {

		if (e1 instanceof ProductModel && e2 instanceof ProductModel) {
			ProductModel product1 = (ProductModel) e1;
			ProductModel product2 = (ProductModel) e2;
			// Products sort by label with a locale-aware Collator.
			return Collator.getInstance().compare(product1.getLabel(), product2.getLabel());
		}
		if (e1 instanceof BrandModel) {
			BrandModel brand1 = (BrandModel) e1;
			BrandModel brand2 = (BrandModel) e2;
			// Others sorts after every other brand: comparing "Others" with "Alpha" returns 1, the
			// reverse returns -1, and any other pair of names falls through to the Collator.
			if (brand1.getBrandName().equals(OTHERS_BRAND_NAME) && !brand2.getBrandName().equals(OTHERS_BRAND_NAME)) {
				return 1;
			} else if (brand2.getBrandName().equals(OTHERS_BRAND_NAME) && !brand1.getBrandName().equals(OTHERS_BRAND_NAME)) {
				return -1;
			} else {
				return Collator.getInstance().compare(((BrandModel) e1).getBrandName() , ((BrandModel) e2).getBrandName());
			}
		}
		// Any other pairing compares as equal.
		return 0;
	}
    }

}
