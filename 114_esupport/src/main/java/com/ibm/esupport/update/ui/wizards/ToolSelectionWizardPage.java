/*
 * Shows a checkable tree of the new tools and component tools of the selected products, with a
 * filter box above it, a description pane below it and Deselect All and More Info buttons beside
 * it. setProviders must run after createContents has built the tree, and it installs the
 * providers, input, filter and sorter only when the model reports selected products. A check event
 * goes through updateModelAndDependents, which updates the model's selection and collects
 * dependents, then through updateStatusButton, which marks the page complete only while no
 * dependent is missing. The filterText and justChanged fields are shared by the filter box
 * listeners and SelectedToolsTreeFilter, and they keep the placeholder text from acting as a
 * search term.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.Components;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.InstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.SelectedProductsModel;
import com.ibm.esupport.client.update.core.model.ToolModel;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Wizard page for selecting the new tools of the selected products.
 */
public class ToolSelectionWizardPage extends BannerPage {
	/**
	 * Shared update-manager logger; this page writes only finer-level trace messages to it.
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger;
	/**
	 * Filter box; its text, through the modify listener, drives filterText and tree refreshes.
	 */
	Text text;

	/**
	 * A label representing a part of the page
	 */
	private Label label;

	/**
	 * A description label
	 */
	private ScrolledFormText descLabel;

	/**
	 * A "more info" button
	 */
	private Button moreInfoButton;
	

	/**
	 * A "deselect All" button
	 */
	private Button deselectAllButton;

	// A check tree viewer
	ContainerCheckedTreeViewer treeViewer;

	// Are any products selected for install?
	private boolean hasSelectedProducts;
	/**
	 * Set by setProviders; the filter reads filterText each time the tree is refreshed.
	 */
	SelectedToolsTreeFilter filter;

	boolean filterCleared = true;
	/**
	 * Set by the key listener just before it clears the placeholder, so the modify event from that
	 * clearing is skipped once instead of refreshing the tree.
	 */
	private boolean justChanged = false;
	/**
	 * The current filter criterion; while it equals the placeholder message, the filter treats it
	 * as no criterion and shows every feature.
	 */
	private String filterText = UIStrings.FilterMessage_DefaultMessage;

	// Currently checked features with missing dependents
	private ArrayList missingDependents = new ArrayList();

 
	// Currently checked features with added dependents
	private ArrayList addedDependents = new ArrayList();


	private ArrayList invalidateConfiguration = new ArrayList();

	/**
	 * Constructs the page with the specified name.
	 * 
	 * @param pageName a page name
	 */
	public ToolSelectionWizardPage(String pageName) {
		super(pageName);
		setBannerVisible(true);
		setTitle(UIStrings.ProductInstallWizard_ToolSelection_title);
		setDescription(UIStrings.ProductInstallWizard_ToolSelection_description);
		// Stays false until setSelectedProducts or setProviders changes it; createContents uses it
		// for the initial state of Deselect All.
		hasSelectedProducts = false;
	}

	/**
	 * @see com.ibm.esupport.update.ui.wizards.BannerPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);

		// layout
		GridLayout layout = new GridLayout();
		// Two columns: the tree and description sash on the left, the button area on the right;
		// the filter box spans both.
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		content.setLayout(layout);

		// filter box
		text = new Text(content, SWT.BORDER);
		GridData textData = new GridData();
		textData.horizontalSpan = 2;
		textData.widthHint = 150;
		text.setLayoutData(textData);
		text.setText(UIStrings.FilterMessage_DefaultMessage);
		text.setToolTipText(UIStrings.FilterMessage_DefaultMessageToolTip);
		// Selecting the placeholder lets the first keystroke replace it; the key listener also
		// clears it explicitly.
		text.selectAll();
	
		GridData labelData = new GridData();
		labelData.horizontalSpan = 2;
		// Create the products tree
		createTreeViewer(content);

		Composite buttonArea = new Composite(content, SWT.NONE);
		GridLayout buttonAreaLayout = new GridLayout();
		buttonAreaLayout.marginHeight = 0;
		buttonAreaLayout.marginWidth = 0;
		buttonArea.setLayout(buttonAreaLayout);
		buttonArea.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		Composite buttons = new Composite(buttonArea, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
		GridData buttonsData = new GridData(GridData.FILL_BOTH);
		buttons.setLayoutData(buttonsData);

		// Add the "Deselect All" button
		deselectAllButton = new Button(buttons, SWT.PUSH);
		deselectAllButton.setText(UIStrings.InstallWizard_ReviewPage_deselectAll);
		// Reflects hasSelectedProducts at the time the controls are created; later it follows the
		// checked state through updateDeselectAllButton.
		deselectAllButton.setEnabled(hasSelectedProducts);
		GridData deselectAllData = new GridData(
				GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		deselectAllButton.setLayoutData(deselectAllData);
		SWTUtil.setButtonDimensionHint(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDeselectAll();
			}
		});

		// Add the "More Info" button
		moreInfoButton = new Button(buttons, SWT.PUSH);
		moreInfoButton.setText(UIStrings.InstallWizard_ReviewPage_moreInfo);
		GridData moreInfoData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		moreInfoButton.setLayoutData(moreInfoData);
		SWTUtil.setButtonDimensionHint(moreInfoButton);
		moreInfoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleMoreInfo();
			}
		});
		// Stays disabled until a feature model is selected in the tree (see
		// handleSelectionChanged).
		moreInfoButton.setEnabled(false);
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				// Consumes the single modify event caused by the key listener's setText(""); every
				// other change becomes the new filter and refreshes the tree.
				if (justChanged)
					justChanged = false;
				else {
					String newText = text.getText();
					filterText = newText;
					// Refresh re-runs SelectedToolsTreeFilter.select on each element against the
					// new filterText.
					treeViewer.refresh();
				}
			}
		});

		// Restores the placeholder when the box loses focus while blank; the modify listener then
		// copies the placeholder into filterText, which the filter reads as no criterion.
		text.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				if (text.getText()
						.equals(
								UIStrings.FilterMessage_DefaultMessage))
					text.selectAll();

			}

			public void focusLost(FocusEvent e) {
				if (text.getText().trim().equals("")) {
					text
							.setText(UIStrings.FilterMessage_DefaultMessage);
					text.selectAll();
				}

			}
		});

		// Key presses reach this listener before the typed character reaches the box, so the
		// placeholder is cleared first; justChanged stops that clearing from refreshing the tree,
		// and the character typed next sets the real filter.
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (filterText
						.equals(UIStrings.FilterMessage_DefaultMessage)) {
					justChanged = true;
					text.setText("");
				}
			}
		});

		Dialog.applyDialogFont(parent);
		return content;
	}

	/**
	 * Sets the content and label providers, the input, the filter and the
	 * sorter of the tree when products are selected.
	 */
	public void setProviders() {


		// Reads the selection state from the UpdateModel singleton rather than from the
		// activator's model.
		hasSelectedProducts = UpdateModel.getInstance().hasSelectedProducts();
		
		// Does nothing before createContents has built the tree or when no product is selected;
		// hasTools then keeps returning false because no content provider is set.
		if (treeViewer != null && hasSelectedProducts) {


			treeViewer.setContentProvider(new SelectedProductsContentProvider());
			treeViewer.setLabelProvider(new SelectedProductsLabelProvider());
			// The input must be a SelectedProductsModel, since the content provider returns no
			// roots for anything else.
			treeViewer.setInput(UpdateUIActivator.getDefault()
					.getUpdateModel().getSelectedProductModel());
			filter = new SelectedToolsTreeFilter();
			treeViewer.addFilter(filter);	
			treeViewer.setSorter(new NewToolsWizardSorter());
			

		}
	}

	/**
	 * Deselect all features for install.
	 */
	void handleDeselectAll() {
		// Programmatic check changes do not notify the check-state listener, so the model is
		// cleared directly before the tree is unchecked.
		getUpdateModel().clearAllChecked();
		treeViewer.setAllChecked(false);
		// Re-runs the dependency check against the now empty selection, which clears any
		// missing-dependent error.
		updateStatusButton();
		deselectAllButton.setEnabled(false);
	}


	public void setSelectedProducts(boolean selectedProducts) {
		// Changes only the flag; the button state is not refreshed here.
		this.hasSelectedProducts = selectedProducts;
	}

	/**
	 * Create a products tree
	 */
	private void createTreeViewer(Composite parent) {

		// Vertical sash: tree on top, description pane below.
		SashForm form = new SashForm(parent, SWT.VERTICAL);

		GridData formData = new GridData(GridData.FILL_BOTH);
		formData.widthHint = 250;
		formData.heightHint = 100;
		form.setLayoutData(formData);

		// create the tree of available features
		treeViewer = new ContainerCheckedTreeViewer(form, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(
				new GridData(GridData.FILL_BOTH));
		// The model is updated before the status check so that checkRequires sees the new
		// selection; the Deselect All state is refreshed last from the model's selected features.
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateModelAndDependents(event.getChecked(), event
						.getElement());
				updateStatusButton();
				updateDeselectAllButton();
			}

			
		});

		// Selecting a row, without checking it, only updates the description pane and the More
		// Info button.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection) event
						.getSelection());
			}
		});

		// create a label to hold the description
		descLabel = new ScrolledFormText(form, true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		HyperlinkSettings hyperSettings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperSettings);
		
		GridData descData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		descData.horizontalSpan = 1;
		descLabel.setLayoutData(descData);
		// Weights 10:2 give the tree 10 of 12 parts, that is five sixths of the sash height.
		form.setWeights(new int[] { 10, 2 });

	}

	/**
	 * Applies the given check state to each checked ToolModel or ComponentToolModel in turn;
	 * because each call clears the dependent lists, the messages left afterwards describe only the
	 * last item processed.
	 */
	void updateAllSelectedAndDependents(boolean selected) {
		Object [] checkedItems = treeViewer.getCheckedElements();
	
		for (int i=0; i< checkedItems.length; i++) {
			Object item = checkedItems[i];
			if (checkedItems[i] instanceof ToolModel || checkedItems[i] instanceof ComponentToolModel)
				updateModelAndDependents( selected, item);
		}
	}
	/**
	 * Writes to the description pane rather than the page message area, so the next tree selection
	 * replaces the warning.
	 */
	private void setWarningMessage(String message)
	{
		descLabel.setText(message);
	
	}
	private UpdateModel getUpdateModel() {
		return UpdateUIActivator.getDefault().getUpdateModel();
	}

	/**
	 * Update selection state of the features in the model based on the
	 * specified checkbox state.
	 */
	void updateModelAndDependents(boolean selected, Object element) {
		// Resets the page messages so that only problems found by this call are shown.
		setErrorMessage(null);
		setMessage(UIStrings.ProductInstallWizard_ProductSelection_description);

		// The lists are rebuilt from scratch on each check event.
		missingDependents.clear();
		addedDependents.clear();
		invalidateConfiguration.clear();

		// Lets the selected products model record the new check state of the element before
		// dependents are queried.
		getUpdateModel().getSelectedProductModel().buildInstalledModelForTools(selected,
					element);
		ISAFeatureDependent[] allDependents = getUpdateModel().getAllDependentsOfSelected();
		// A dependent that does not exist is reported as missing; an existing one that is an
		// ISARequiredReference is queued to be checked on the tree; any other dependent is
		// ignored.
		for (int j = 0; j < allDependents.length; j++) {
			if (!allDependents[j].exists())
				missingDependents.add(allDependents[j]);
			else
			 if (allDependents[j] instanceof ISARequiredReference)
				addedDependents.add(allDependents[j]);
		}
		if (addedDependents.size() > 0)
			checkAllDependentsOnTree();
		if (missingDependents.size() > 0)
			setErrorMessage(getMissingDependentsAsString());
		
		// When a required feature has been deselected, each InstallInvalidConfiguration is told
		// which element caused it before the reasons are joined and shown in the description pane.
		if(getUpdateModel().getSelectedProductModel().hasDeselectedRequired())
		{
			IInvalidConfiguration [] iInvalidConfiguration = getUpdateModel().getSelectedProductModel().getInvalidConfigurations();
			for(int j=0; j<iInvalidConfiguration.length ; j++)
			{
				if(iInvalidConfiguration[j] instanceof InstallInvalidConfiguration)
				{
					InstallInvalidConfiguration  installInvalidConfiguration = (
							(InstallInvalidConfiguration)iInvalidConfiguration[j]);
				   installInvalidConfiguration.setSelfFeature(element);
				}
				
			}
			setWarningMessage(getConfigurationInvalidAsString(iInvalidConfiguration));
		}
	}

	/**
	 * Set the state of the "Install" button based on presence of missing
	 * dependents.
	 */
	void updateStatusButton() {
		// Recomputes missingDependents from the current model, which decides page completeness
		// below.
		checkRequires();
		// Update the "Next" button on this page
		getContainer().updateButtons();
		// The page can advance only while no selected feature depends on something missing.
		setPageComplete(!hasMissingRequires());
	}

	private boolean hasMissingRequires() {
		if (missingDependents.size() > 0)
			return true;
		return false;
	}
	/**
	 * Counts the features selected in the model, not the check marks on the tree.
	 */
	private boolean  hasAtLeastOneChecked() {
		int selected =0;
		
		  selected = UpdateModel.getInstance().getSelectedFeatures().length;
		return selected > 0; 
			
	}
	/**
	 * Check requires of the currently checked items. Missing features are
	 * preserved in the list for later analysis. Added dependent features (that
	 * match some of the required features) are checked on the tree. At the end,
	 * if any missing features were encountered, they are listed on the page
	 * message line.
	 */
	private void checkRequires() {
		// clear error message and missing missing features list
		missingDependents.clear();
		// Clears earlier errors so that a resolved dependency no longer shows.
		setErrorMessage(null);
		setMessage(UIStrings.ProductInstallWizard_ToolSelection_description);

		// iterate over all features to locate missing features
		ISAFeatureDependent[] allDependents = UpdateModel.getInstance().getAllDependentsOfSelected();
		for (int j = 0; j < allDependents.length; j++) {
			// Same classification as in updateModelAndDependents, except that each required
			// reference is checked on the tree at once rather than collected.
			if (allDependents[j].exists() == false)
				missingDependents.add(allDependents[j]);
			else
				if (allDependents[j] instanceof ISARequiredReference)
					checkAllDependentsOnTree(allDependents[j]);
		}
		// update the page
		if (missingDependents.size() > 0)
			setErrorMessage(getDependentsAsString());
	}

	
	/**
	 * Locate the dependents on the tree and check them.
	 */
	private void checkAllDependentsOnTree( ISAFeatureDependent missingDependent) {
		// Searches only product-level items and their direct children, skipping items whose data
		// is not a BaseFeatureModel; the break ends only the inner loop, so with two products each
		// holding a match, both matches get checked.
		Object obj = null;
		TreeItem[] items = treeViewer.getTree().getItems();
		TreeItem[] childItems;
		for (int i = 0; i < items.length; i++) {
			// get each item of trees of products
			childItems = items[i].getItems();
			for (int j = 0; j < childItems.length; j++) {
				if ((childItems[j].getData() instanceof BaseFeatureModel)) {
					if (((BaseFeatureModel) childItems[j].getData()).matches(missingDependent)) {
						treeViewer.setChecked(childItems[j].getData(),true);
						// only the first match below each product is checked
						break;
					}
				}
			}
		}
	}

	/**
	 * Locate the dependents on the tree and check them.
	 */
	private void checkAllDependentsOnTree() {
		ISAFeatureDependent dependent = null;
	
		
		// Same tree search as the single-dependent overload, repeated for each entry of
		// addedDependents.
		for (int k=0; k< addedDependents.size(); k++) {
		dependent = (ISAFeatureDependent) addedDependents.get(k);
		
		Object obj = null;
		TreeItem[] items = treeViewer.getTree().getItems();
		TreeItem[] childItems;
		for (int i = 0; i < items.length; i++) {
			// get each item of trees of products
			childItems = items[i].getItems();
			for (int j = 0; j < childItems.length; j++) {
				if ((childItems[j].getData() instanceof BaseFeatureModel)) {
					if (((BaseFeatureModel) childItems[j].getData()).matches(dependent)) {
						treeViewer.setChecked(childItems[j].getData(),true);
						// only the first match below each product is checked
						break;
					}
				}				
			}
		}
		
		} 
	}


	/**
	 * Returns a string containing text representation of missing dependent
	 * features.
	 * 
	 * @return string with missing dependent feature names
	 */
	private String getMissingDependentsAsString() {
		// Entries follow a leading space and are joined by " ; ", so two missing features A and B
		// give " A ; B", which is bound into the missing-dependents message.
		String list = " "; //$NON-NLS-1$

		for (int i = 0; i < missingDependents.size(); i++) {
			ISAFeatureDependent dependent = (ISAFeatureDependent) missingDependents
					.get(i);
			list += dependent.getMissingDependentDisplayString();
			if (i < missingDependents.size() - 1)
				list += " ; "; //$NON-NLS-1$
		}
		return NLS.bind(UIStrings.UpdateWizard_Missing_Dependends,
				new Object[] { list });

	}

	/**
	 * Returns a string containing text representation of invalid configuration.
	 * 
	 * @return string for invalid configuration
	 */
	private String getConfigurationInvalidAsString(IInvalidConfiguration[] reason) {
		// Reasons are concatenated with no separator between them; an empty array yields an empty
		// string.
		String list = ""; //$NON-NLS-1$
		for (int i = 0; i < reason.length; i++) {

			list += reason[i].getReason();
		}

		return list;

	}

	/**
	 * Returns a string containing text representation of missing dependent
	 * features.
	 * 
	 * @return string with missing dependent feature names
	 */
	private String getDependentsAsString() {
		// Builds the same text as getMissingDependentsAsString; checkRequires uses this one.
		String list = " "; //$NON-NLS-1$

		for (int i = 0; i < missingDependents.size(); i++) {
			ISAFeatureDependent dependent = (ISAFeatureDependent) missingDependents
					.get(i);
			list += dependent.getMissingDependentDisplayString();
			if (i < missingDependents.size() - 1)
				list += " ; "; //$NON-NLS-1$
		}
		return NLS.bind(UIStrings.UpdateWizard_Missing_Dependends,
				new Object[] { list });

	}

	void updateDeselectAllButton() {
		// Enabled when the model has at least one selected feature.
		deselectAllButton.setEnabled(hasAtLeastOneChecked());
	}




	/**
	 * Treats the feature's detailed description as the more-info URL; a missing feature or a null
	 * description is logged, shown in an error dialog and returned as an empty string.
	 */
	private String getMoreInfoURL(BaseFeatureModel model) {

		/*
		 * find the feature corresponding to the model
		 */
		IISAFeature feature = ISAUpdateManager.getInstance().findFeature(
				model, null);

		// Stays empty when the feature is missing, so the caller skips opening a URL.
		String url = ""; //$NON-NLS-1$

		try {
			if (feature == null) {
				String label = model.getLabel();
				// Falls back to the id when the label is null or blank, so the log entry and the
				// dialog still name the feature.
				if (label == null || label.trim().equals("")) //$NON-NLS-1$
					label = model.getId();
				logger
						.finer("null feature found, while retrieving additional information for feature " + label); //$NON-NLS-1$
				Status status = new Status(IStatus.ERROR, UpdateUIActivator
						.getPluginId(), 0, NLS
						.bind(
								UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error,
								label), null);
				// Thrown only to reach the catch block below, which shows the single error dialog
				// shared by both failure cases.
				throw new ISAUpdateManagerException(status);
			}

			url = feature.getDetailedDescription();
			if (url == null) {
				// Reset before throwing so the method returns an empty string, not null, and
				// handleMoreInfo can trim it.
				url = ""; //$NON-NLS-1$
				String label = model.getLabel();
				if (label == null || label.trim().equals("")) //$NON-NLS-1$
					label = model.getId();
				logger
						.finer("null URL found, while retrieving additional information for feature " + label); //$NON-NLS-1$
				Status status = new Status(IStatus.ERROR, UpdateUIActivator
						.getPluginId(), 0, NLS
						.bind(
								UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error,
								label), null);
				throw new ISAUpdateManagerException(status);
			}
			logger
					.finer("valid URL '" + url + "' found, while retrieving additional informaiton for feature " + model.getLabel()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (ISAUpdateManagerException ume) {
			ErrorDialog
					.openError(
							getShell(),
							UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_title,
							UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_message,
							ume.getISAUpdateManagerStatus());
		}

		return url;
	}


	/**
	 * Reports whether the selected products have new tools; false before the tree exists or before
	 * setProviders has set a content provider.
	 */
	public boolean hasTools() {

		boolean result = false;
		

		if (treeViewer == null) {
			return result;
		} else {
			// retrieve the list of new tools
			SelectedProductsContentProvider contentProvider = (SelectedProductsContentProvider) treeViewer
					.getContentProvider();
			if (contentProvider != null) {
				result = contentProvider.hasNewTools(UpdateUIActivator.getDefault()
						.getUpdateModel().getSelectedProductModel());
			}
		}
		return result;

	}
	

	/**
	 * Handle the "More Info' button.
	 */
	void handleMoreInfo() {
		// Only the first selected element is used; anything other than a BaseFeatureModel leaves
		// the URL empty.
		IStructuredSelection selection = (IStructuredSelection)treeViewer.getSelection();
		Object obj = selection.getFirstElement();
		
		String moreInfoURL = ""; //$NON-NLS-1$
		if (obj instanceof BaseFeatureModel) {
			BaseFeatureModel featureModel = (BaseFeatureModel) obj;
			moreInfoURL = getMoreInfoURL(featureModel);
				}

		// A blank URL, from a failure or a non-feature selection, opens nothing.
		if (!moreInfoURL.trim().equals("")) //$NON-NLS-1$
			UpdateUIActivator.showURL(moreInfoURL);
	}

	/**
	 * Handle selection changed event.
	 * 
	 */
	
	void handleSelectionChanged(IStructuredSelection selection) {
		// An empty selection gives null here and falls through to the final trace message.
		Object obj = selection.getFirstElement();
		String description = null;
		if (obj instanceof BaseFeatureModel) {
			description = ((BaseFeatureModel) obj).getDescription();
			// A blank description is replaced by a message naming the feature's label.
			if (description.trim().equals("")){//$NON-NLS-1$
				String label = ((BaseFeatureModel) obj).getLabel();
				String messageToUser = NLS.bind(UIStrings.Error_finding_Description , label) ;
				descLabel.setText(messageToUser);
				
			} else
				descLabel.setText(description);
			moreInfoButton.setEnabled(true);
		
		} else if (obj instanceof Components) {
			description = ((Components) obj).getDescription();
			if (description.trim().equals("")){//$NON-NLS-1$
				String label = ((Components) obj).getLabel();
				String messageToUser = NLS.bind(UIStrings.Error_finding_Description , label) ;
				descLabel.setText(messageToUser);
				
			} else
				descLabel.setText(description);

			// Components rows have a description but no more-info URL, so the button is disabled.
			moreInfoButton.setEnabled(false);
		} else
			logger.finer(" Found an invalid Type ... Type should be either  BaseFeatureModel or Components type. "); //$NON-NLS-1$

	}

	public IWizardPage getNextPage() {

		// Defers to the inherited next-page logic.
		return super.getNextPage();

	}

	/**
	 * Sorts products by label, puts products before Components, and sorts pairs of tools and pairs
	 * of component tools by label; any other pair compares as equal.
	 */
	class NewToolsWizardSorter extends ViewerSorter {

		public NewToolsWizardSorter() {

		}

		public int compare(Viewer viewer, Object obj1, Object obj2) {
					
			if ( (obj1 instanceof ProductModel) &&  (obj2 instanceof ProductModel)) {
				ProductModel model1 = (ProductModel) obj1;
				ProductModel model2 = (ProductModel) obj2;
				// Collator gives a locale-aware label order instead of plain character order.
				return Collator.getInstance().compare(model1.getLabel(),
						model2.getLabel());
			} else if ( obj1 instanceof ToolModel ) {
				ToolModel model1 = (ToolModel) obj1;
				ToolModel model2 = (ToolModel) obj2;
				return Collator.getInstance().compare(model1.getLabel(),
						model2.getLabel());
			} else if (obj1 instanceof ProductModel && obj2 instanceof Components) {
				return -1;
			} else if (obj1 instanceof Components && obj2 instanceof ProductModel) {
				return 1;	
			} else if (obj1 instanceof ComponentToolModel && obj2 instanceof ComponentToolModel) {
				ComponentToolModel model1 = (ComponentToolModel)obj1;
				ComponentToolModel model2 = (ComponentToolModel)obj2;
				return Collator.getInstance().compare(model1.getLabel(), model2.getLabel());
			}
			else {
				return 0;
			}
		}
	}

	
	
	
	/**
	 * Shows a feature model when its label contains the filter text, ignoring case; shows a
	 * Components row only when at least one of its children passes; hides any other element.
	 */
	class SelectedToolsTreeFilter extends ViewerFilter {

		/**
		 * Recomputed from filterText on every match, so it always follows the latest box contents.
		 */
		private String criteria = ""; //$NON-NLS-1$

		public SelectedToolsTreeFilter() {

		}

		public boolean select(Viewer viewer, Object parentElement,
				Object element) {
			if (element instanceof BaseFeatureModel) {
				return containsString((BaseFeatureModel) element);
			} else if (element instanceof Components)
				return hasChildren((Components) element);
			return false;
		}

		private boolean containsString(BaseFeatureModel model) {
			boolean found = false;
			String line = model.getLabel();
			// The placeholder message counts as an empty filter, so every feature is shown.
			if (filterText
					.equals(UIStrings.FilterMessage_DefaultMessage))
				criteria = "";
			else
				criteria = filterText;
			if (criteria.equals("")) {
				found = true;
			} else if (line.matches("(?i).*" + Pattern.quote(criteria) + ".*"))
				found = true;
			return found;
		}

		/**
		 * Asks the content provider for the children and treats each one as a BaseFeatureModel; an
		 * empty child list hides the Components row.
		 */
		private boolean hasChildren(Components component) {
			boolean found = false;
			SelectedProductsContentProvider contentProvider = (SelectedProductsContentProvider)treeViewer.getContentProvider();
		
		    Object [] children = contentProvider.getChildren(component);
			for (int i=0; i< children.length; i++) {
				if (containsString((BaseFeatureModel)children[i]))
					found = true;
			}
			return found;
		}

	}
	
	/**
	 * Root elements come from the SelectedProductsModel; a product's children are its new tools, a
	 * Components row's children are its new components, and any other element is a leaf.
	 */
	class SelectedProductsContentProvider extends DefaultContentProvider implements ITreeContentProvider {

		public SelectedProductsContentProvider() {
			super();
		}

		public Object[] getChildren(Object element) {
			
			if (element instanceof ProductModel) {
				return((ProductModel)element).findNewTools();
			} else if (element instanceof Components)
				return ((Components)element).getNewComponents();
				else return new BaseFeatureModel[0];

		}

		public Object getParent(Object element) {
			// No parent links are kept; the tree is only navigated downward from the roots.
			return null;
		}

		public boolean hasChildren(Object element) {
			Object [] children = getChildren(element);
			// Guards against a null child array from the model.
			return children==null ? false: children.length>0;
		}

		public Object[] getElements(Object element) {
		
			if (element instanceof SelectedProductsModel) {
				return((SelectedProductsModel)element).getComponentToolsAndProductsWithTools();
			} 
			else {
				// Any input other than a SelectedProductsModel gives an empty tree.
				return new SelectedProductsModel[0];
			}
		}
		/**
		 * Used by the page's hasTools; false for any element that is not a SelectedProductsModel.
		 */
		public boolean hasNewTools(Object element) {
			boolean result = false;
			if (element instanceof SelectedProductsModel) {
				result = ((SelectedProductsModel)element).hasNewTools();			
			}
			return result;
			
		}
	}
		
	/**
	 * Labels and icons are chosen by element type; unknown types get an empty label and no image.
	 */
	public class SelectedProductsLabelProvider extends SharedLabelProvider implements ILabelProvider {

		public String getText(Object element) {
			String text = "";
			if (element instanceof ToolModel) {
				text = ((ToolModel)element).getLabel();
			} else if (element instanceof ProductModel) {
				text = ((ProductModel)element).getLabel();
			} else if (element instanceof Components) {
				text = ((Components)element).getLabel();
			} else if (element instanceof ComponentToolModel) {
				text = ((ComponentToolModel)element).getLabel();
			} 
			return text;
		}

		public boolean isLabelProperty(Object element, String property) {
			// No property change ever forces a row to be relabelled.
			return false;
		}

		public Image getImage(Object element) {
			Image image = null;
			if (element instanceof ToolModel) {
				// Images come from the shared registry of the superclass, keyed by the image
				// descriptors.
				image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
			} else if (element instanceof ProductModel) {
				image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
			} else if (element instanceof ComponentToolModel) { 
				image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
			} else if (element instanceof Components) { 
				image = super.get(UpdateUIImages.DESC_COMPONENTS_OBJ);
			} 
			
			return image;
		}
	}
	
	
	}
