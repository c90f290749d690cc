/*
 * Shows the upgradeable features of the shared UpdateModel in a checkbox table, with a filter box
 * above it, sortable columns and a description pane below it. Each check change goes through
 * updateModelAndDependents, which updates the model and has it recompute dependents. Found
 * required references are then checked in the table, missing ones become the page error message,
 * and invalid configurations appear as a warning in the description pane. The page is complete
 * only while at least one row is checked and no dependent is missing. The filter text listeners
 * and UpdateFeaturesFilter share filterText, and justChanged lets the modify listener skip the
 * edit made when the prompt is cleared.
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
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.Components;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.InstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.ToolModel;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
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
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class UpdatesSelectionWizardPage extends BannerPage
{
	private static final Logger logger = ISAUpdateManagerLogger.logger;
	/**
	 * These indexes must match the order in which createTableViewer adds the columns (label,
	 * version, type), because the sorter and both label provider methods switch on them.
	 */
	private static final int VERSION_COLUMN = 1;
	private static final int TYPE_COLUMN = 2;
	private static final int LABEL_COLUMN = 0;
	Text text ;
	private Label label;
	private ScrolledFormText descLabel;
	private Button moreInfoButton;
	private Button deselectAllButton;
	CheckboxTableViewer tableViewer;
	/**
	 * Always true when the deselect button is created, so it starts enabled, which matches
	 * setProviders checking every row.
	 */
	private boolean hasSelectedProducts;
	UpdateFeaturesFilter filter;
	// set when the filter text is cleared programmatically, so that change is ignored
	private boolean justChanged = false;
	/**
	 * Starts equal to the prompt text. While it still equals the prompt, the filter treats it as
	 * having no criteria and lets every row through.
	 */
	private String filterText = UIStrings.FilterMessage_DefaultMessage;
	
	/**
	 * Rebuilt on every check change by updateModelAndDependents. While it is non-empty,
	 * updateStatusButton keeps the page incomplete.
	 */
	private ArrayList missingDependents =
		new ArrayList();
	
	/**
	 * Dependents that exist and are ISARequiredReference instances. Their rows are checked in the
	 * table by checkAllDependentsOnTable.
	 */
	private ArrayList addedDependents =
		new ArrayList();
	private ArrayList invalidateConfiguration =
		new ArrayList();
	public UpdatesSelectionWizardPage(String pageName) {
		super(pageName);
		setBannerVisible(true);
		hasSelectedProducts = true;
		setDescription(UIStrings.ProductInstallWizard_UpgradesSelection_description);
		setTitle(UIStrings.ProductInstallWizard_UpgradesSelection_title);
	}
	/**
	 * Uses a two-column grid: the filter box spans both columns at the top, and below it the
	 * table/description sash sits on the left with the button column on the right.
	 */
	protected Control createContents(Composite parent) {
		Composite composite =  new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		text = new Text(composite,SWT.BORDER);
		GridData data = new GridData();
        data.horizontalSpan = 2;
        data.widthHint = 150;
        text.setLayoutData(data);
        text.setText(UIStrings.FilterMessage_DefaultMessage);
        text.setToolTipText(UIStrings.FilterMessage_DefaultMessageToolTip);
        // Selecting the prompt means the first typed character replaces it.
        text.selectAll();
		GridData spanBothData = new GridData();
		spanBothData.horizontalSpan = 2;

		// The table viewer must exist before the text listeners below run, because the modify
		// listener refreshes it.
		createTableViewer(composite);

		Composite bComposite = new Composite(composite, SWT.NONE);
		GridLayout bLayout = new GridLayout();
		bLayout.marginHeight = 0;
		bLayout.marginWidth = 0;
		bComposite.setLayout(bLayout);
		bComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		Composite buttonsComposite = new Composite(bComposite, SWT.NONE);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout cLayout = new GridLayout();
		cLayout.marginWidth = 0;
		cLayout.marginHeight = 0;
		buttonsComposite.setLayout(cLayout);
		buttonsComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		deselectAllButton = new Button(buttonsComposite, SWT.PUSH);
		deselectAllButton.setText(UIStrings.InstallWizard_ReviewPage_deselectAll);
		deselectAllButton.setEnabled(hasSelectedProducts);
		GridData data2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		deselectAllButton.setLayoutData(data2);
		SWTUtil.setButtonDimensionHint(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears the check state first, so updateStatusButton sees zero checked rows and
				// marks the page incomplete.
				handleDeselectAll();
				updateStatusButton();
			}
		});
		


		moreInfoButton = new Button(buttonsComposite, SWT.PUSH);
		moreInfoButton.setText(UIStrings.InstallWizard_ReviewPage_moreInfo);
		GridData data3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		moreInfoButton.setLayoutData(data3);
		SWTUtil.setButtonDimensionHint(moreInfoButton);
		moreInfoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		
				handleMoreInfo();
			}
		});
		// Stays disabled until a product, tool or component row is selected (see
		// handleSelectionChanged).
		moreInfoButton.setEnabled(false);
		
		text.addModifyListener(new ModifyListener()
		{
		public void modifyText(ModifyEvent e)
			{
				// When the key listener has just cleared the prompt, that edit is skipped, and the
				// flag is reset. The typed character then arrives in a second modify event, which
				// stores the real filter text.
				if (justChanged) 
				{
					justChanged = false;
				} else 
				{
				// Every other edit, including the prompt being restored on focus loss, is stored
				// and re-runs the filter over all rows.
				String searchForValue=text.getText();
				filterText = searchForValue;
				tableViewer.refresh();
				}
			}
		});
		
		text.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e) 
			{
				if (text.getText().equals(UIStrings.FilterMessage_DefaultMessage))
				{
				text.selectAll();
				}
			}
			public void focusLost(FocusEvent e) 
			{
				// Blank or whitespace-only text is replaced by the prompt. The modify listener
				// then stores the prompt, which the filter reads as no criteria, so every row
				// shows again.
				if (text.getText().trim().equals(""))
				{
					text.setText(UIStrings.FilterMessage_DefaultMessage);
					text.selectAll();
				}
			}
		});
		// clear the default message on the first key press
		text.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				// The check reads filterText rather than the widget, so any key, including
				// navigation keys, clears the prompt. justChanged must be set before setText so
				// that the resulting modify event is skipped.
				if (filterText.equals(UIStrings.FilterMessage_DefaultMessage))
				{
					justChanged=true;
					text.setText("");
				}
			}
		});
		Dialog.applyDialogFont(parent);
		
		return composite;
	}
	/**
	 * Runs from createTableViewer after the three columns exist. Without a table viewer it does
	 * nothing.
	 */
	public void setProviders()
	{
		if (tableViewer != null) {
			tableViewer.setContentProvider(new UpdatesContentProvider());
			tableViewer.setLabelProvider(new UpdatesLabelProvider());
			tableViewer.setInput(
					UpdateUIActivator.getDefault().getUpdateModel());
			// Set the sorter for the table
			tableViewer.setSorter(new UpdatesWizardSorter());
			filter = new UpdateFeaturesFilter();
			tableViewer.addFilter(filter);
			tableViewer.getTable().setHeaderVisible(true);
			tableViewer.getTable().setLinesVisible(true);
			// Every row starts checked. This changes only the table check state, not the model.
			tableViewer.setAllChecked(true);
			
		}
	}
	void handleDeselectAll()
	{
		getUpdateModel().clearAllChecked();
		tableViewer.setAllChecked(false);
		deselectAllButton.setEnabled(false);		
	}
	void updateContainerButtons() {
		getContainer().updateButtons();
	}
	
	/**
	 * The page is complete when at least one row is checked and no dependent is missing. For
	 * example, two checked rows with one missing dependent leave it incomplete.
	 */
	void updateStatusButton()
	{
		int numOfElements = tableViewer.getCheckedElements().length;
		boolean completeStatus=true;
		completeStatus=(numOfElements>0) && (!hasMissingRequires());
		setPageComplete(completeStatus);
		
	}
	/**
	 * method for update every checked feature into model, and update its related dependents if need
	 * @param check
	 */
	void updateAllModelsAndDependents(boolean check)
	{
		Object[] upgradesArray = tableViewer.getCheckedElements();
		for (int i=0; i<upgradesArray.length; i++)
		{	
			getUpdateModel().updateModelAndDependentsForUpgrades(check, upgradesArray[i]);
		}
	}
	void updateDeselectAllButton()
	{
		int numOfElements = tableViewer.getCheckedElements().length;
		deselectAllButton.setEnabled(numOfElements > 0);		
	}
	/**
	 * 这里是整个页面的核心，比如要增加多少列，每列的长度设定
	 */
	private void createTableViewer(Composite parent)
	{
		SashForm sform = new SashForm(parent, SWT.VERTICAL);

		GridData sformData = new GridData(GridData.FILL_BOTH);
		sformData.widthHint = 250;
		sformData.heightHint = 100;
		sform.setLayoutData(sformData);
		
		// SWT.SINGLE limits selection to one row, which matches handleSelectionChanged and
		// handleMoreInfo reading only the first element.
		tableViewer = CheckboxTableViewer.newCheckList(sform,
				             SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	final	Table table = tableViewer.getTable();
		
		TableColumn labelColumn = new TableColumn(table, SWT.CENTER);
		labelColumn.setText(UIStrings.UpdateTable_Label_Column);
		labelColumn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				UpdatesWizardSorter sorter =
							(UpdatesWizardSorter) tableViewer.getSorter();
				// doSort flips the direction when the same column is clicked again and otherwise
				// switches to that column ascending. The refresh re-runs compare.
				sorter.doSort(LABEL_COLUMN);
				tableViewer.refresh();
			}
		});
		final TableColumn updateColumn = new TableColumn(table, SWT.CENTER);
		updateColumn.setText(UIStrings.UpdateTable_Version_Column);
		updateColumn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				UpdatesWizardSorter sorter =
							(UpdatesWizardSorter) tableViewer.getSorter();
				sorter.doSort(VERSION_COLUMN);
				tableViewer.refresh();
			}
		});

		final TableColumn statusColumn = new TableColumn(table, SWT.CENTER);
		statusColumn.setText(UIStrings.UpdateTable_Type_Column);
		statusColumn.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				UpdatesWizardSorter sorter =
							(UpdatesWizardSorter) tableViewer.getSorter();
				sorter.doSort(TYPE_COLUMN);
				tableViewer.refresh();
			}
		});
		
		GridData containerData3 = new GridData(GridData.FILL_BOTH);
		tableViewer.getTable().setLayoutData(containerData3);

		// Providers are set before the columns are packed, so each column is sized to fit the
		// content already loaded.
		this.setProviders();

		for (int i = 0, l = tableViewer.getTable().getColumnCount(); i < l; i++)
		{
			tableViewer.getTable().getColumn(i).pack();
		}

		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() 
		{
			public void selectionChanged(SelectionChangedEvent event) 
			{
				handleSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});
		
		tableViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event) 
			{
				// Order matters here: the model update rebuilds missingDependents, which
				// updateStatusButton reads next.
				boolean checked = event.getChecked();
				updateModelAndDependents(checked, event.getElement());				
				updateStatusButton();
				updateDeselectAllButton();
			}
		});
		// Widths are recomputed on every resize. Example: area width 400, border 1, no vertical
		// bar gives width = 398. The version and type columns then get 398/8 = 49 each, and the
		// label column gets 398 - 49 - 49 - 1 = 299.
		sform.addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent e){
			Rectangle area = sform.getClientArea();			
			Point preferredSize = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			int width = area.width - 2 * table.getBorderWidth();
			// A vertical bar is expected when the preferred height exceeds the client height plus
			// the header height. Its width comes off the usable width that all three columns
			// share.
			if(preferredSize.y > area.height + table.getHeaderHeight()){
				//need to make the vertical bar visible;
				Point vBarSize = table.getVerticalBar().getSize();
				width -= vBarSize.x;
			}
			// Both branches set the same widths. When the table is currently wider than the client
			// area, the columns shrink before the table is resized; otherwise the table is resized
			// first.
			if(table.getSize().x > area.width){
				int iCol1Width = width/8;
				int iCol2Width = width/8;
				int iCol0Width = width-iCol1Width - iCol2Width - 1;
				labelColumn.setWidth(iCol0Width);
				updateColumn.setWidth(iCol2Width);
				statusColumn.setWidth(iCol1Width);
				table.setSize(area.width,area.height);
			}else{
				int iCol1Width = width/8;
				int iCol2Width = width/8;
				int iCol0Width = width-iCol1Width - iCol2Width - 1;
				table.setSize(area.width,area.height);
				labelColumn.setWidth(iCol0Width);
				updateColumn.setWidth(iCol2Width);
				statusColumn.setWidth(iCol1Width);
			}
			
			}
		});
		// The same pane shows the selected row's description and the invalid-configuration
		// warning, so whichever is set last replaces the other.
		descLabel = new ScrolledFormText(sform,true);
		descLabel.setText("");
		descLabel.setBackground(parent.getBackground());
		 
		HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(parent.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
		GridData set2BoxData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		set2BoxData.horizontalSpan = 1;
		descLabel.setLayoutData(set2BoxData);
		// Gives the table 10/12 of the sash height and the description pane 2/12.
		sform.setWeights(new int [] {10, 2});
	
	}
	
	/**
	 * Looks up the feature for the model and returns its detailed description as a URL. If there
	 * is no feature or no description, the failure is logged, wrapped in an
	 * ISAUpdateManagerException and caught right here to show an error dialog, and "" is returned
	 * so the caller opens nothing.
	 */
	private String getMoreInfoURL(BaseFeatureModel data) {
		IISAFeature feature = ISAUpdateManager.getInstance().findFeature(data, null);
		String returnUrl = "";
		try
		{
			if (feature == null)
			{
				String  label = data.getLabel();
				// A label that is null or blank, for example "  ", is replaced by the feature id
				// in the log and the error text.
				if ((label == null) || (label.trim().equals("")))  
				{
					label = data.getId();
				}
	
				logger.finer("null feature found, while retrieving additional information for feature " +label);
				Status status = new Status(IStatus.ERROR, UpdateUIActivator.getPluginId(),
							IStatus.OK,
							NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, label), null);
					
				throw new ISAUpdateManagerException(status);
			}
	
				
			returnUrl = feature.getDetailedDescription();
				if (returnUrl == null)
				{
					 
					// Reset to "" before throwing, so the catch path returns an empty string and
					// not null.
					returnUrl = "";
					String  label = data.getLabel();
					if ((label == null) || (label.trim().equals("")))  
					{
						  
						label = data.getId();
					}
				
					logger.finer("null URL found, while retrieving additional information for feature " +label);
					Status status = new Status(IStatus.ERROR, UpdateUIActivator.getPluginId(),
								IStatus.OK,
								NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, label), null);
										
					throw new ISAUpdateManagerException(status);
				}
				else
				{
					logger.finer("valid URL '"+returnUrl+"' found, while retrieving additional information for feature " +data.getLabel());
				}
		}
		catch (ISAUpdateManagerException ue)
		{	
			ErrorDialog.openError(getShell(),UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_title,
										UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_message, 
										ue.getISAUpdateManagerStatus());
		}
			
		return returnUrl;
	}
	 /**
	  * Clears the page messages and the dependent lists, then pushes the check change into the
	  * model. It then sorts every dependent of the selection into missing (error message) or an
	  * existing required reference (checked in the table). Dependents that exist but are not
	  * ISARequiredReference are left alone.
	  */
	 void updateModelAndDependents(boolean state, Object obj)
	{
		this.setErrorMessage(null);
		this.setMessage(UIStrings.ProductInstallWizard_UpgradesSelection_description);
		
		//empty lists
		missingDependents.clear();
		addedDependents.clear();
		invalidateConfiguration.clear();
		// Must come before getAllDependentsOfSelected so that the dependents reflect the new check
		// state.
		getUpdateModel().updateModelAndDependentsForUpgrades(state, obj);
		// get all  the dependents (whether valid or invalid)
		ISAFeatureDependent[] preReqs=getUpdateModel().getAllDependentsOfSelected();
		
		for (int i=0; i<preReqs.length; i++)
			
			{
				if ((!preReqs[i].exists()) )
				{
					//it cannot be found
					missingDependents.add(preReqs[i]);
				}
				else
				{
					if (preReqs[i] instanceof ISARequiredReference)
					{
						addedDependents.add(preReqs[i]);
					}
				}
			}
		if (addedDependents.size()>0)
		{
			// Only the table check state changes here; this method does not write the added rows
			// back to the model.
			checkAllDependentsOnTable();
		}
		if (missingDependents.size() > 0)
		{
			// Each later check change resets this at the top of the method, so the message lasts
			// only until the next change.
			this.setErrorMessage(getMissingDependentsAsString());
		}
		if (getUpdateModel().getUpgradesFeatureModel().hasDeselectedRequired())
		{
			IInvalidConfiguration[] invalidConfig = getUpdateModel().getUpgradesFeatureModel().getInvalidConfigurations();
			for (int i=0; i<invalidConfig.length; i++)
			{
				// set feature into Invalid Configuration if self has problem with current selection
				if (invalidConfig[i] instanceof InstallInvalidConfiguration)
				{
					((InstallInvalidConfiguration)invalidConfig[i]).setSelfFeature(obj);
				}
					
			}
			// Replaces the description pane's content. The next selection change writes the row
			// description over it again.
			setWarningMessage(getConfigurationInvalidAsString(invalidConfig));
		}
	}
	
	/******************************************************************************
	* 设置 edit 框的详细描述
	******************************************************************************
	*/
	
	private void setWarningMessage(String msg)
	{
		descLabel.setText(msg);
	}
	
	private UpdateModel getUpdateModel()
	{
		return UpdateModel.getInstance();
	}
	
	private String getMissingDependentsAsString()
	{
		// The list starts with a space and items are joined by " ; ". For example, missing A and B
		// give " A ; B", which is bound into the message.
		String msg=" ";
		for (int i=0; i<missingDependents.size();i++)
		{
			ISAFeatureDependent name = (ISAFeatureDependent)missingDependents.get(i);
			msg +=name.getMissingDependentDisplayString();
			if (i < missingDependents.size()-1)
			{
				msg +=" ; ";
			}
		}
		return NLS.bind(UIStrings.UpdateWizard_Missing_Dependends, new Object[]{msg});
	}
	/**
	 * Checks the first table row whose model matches each added dependent. Only rows the filter
	 * currently shows are table items, so a dependent hidden by the filter is not checked.
	 */
	private void checkAllDependentsOnTable()
	{
		TableItem[] items = tableViewer.getTable().getItems();
		
		for (int i=0; i<addedDependents.size();i++)
		{
			ISAFeatureDependent name = (ISAFeatureDependent)addedDependents.get(i);
					
			Object objFeature =null;
			for (int j=0; j<items.length; j++)
			{
				if (items[j].getData() instanceof BaseFeatureModel )
				{
					if (((BaseFeatureModel)items[j].getData()).matches(name))
					{
						tableViewer.setChecked(items[j].getData(), true);
						break;
					}
				}
			
			}
	
		}
	}

	private String getConfigurationInvalidAsString(IInvalidConfiguration[] invalidConfigurations)
	{
		// Reasons are joined with no separator. An empty array gives "".
		String msg="";
		for (int i=0; i<invalidConfigurations.length; i++)
		{
			
			msg +=(invalidConfigurations[i]).getReason();  
		}
		return msg;	
	}
	/**
	 * dependents not exisit return true;
	 * @return 
	 */
	private boolean hasMissingRequires()
	{
		if (missingDependents.size() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Does nothing when no row is selected. Otherwise it opens the URL from getMoreInfoURL only if
	 * that URL is not blank.
	 */
	void handleMoreInfo()
	{
		IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
		BaseFeatureModel featureModel = (BaseFeatureModel)selection.getFirstElement();
		if (featureModel == null)
		{
			return;
		}
		String moreInfoUrl = getMoreInfoURL(featureModel);
		if (!moreInfoUrl.trim().equals(""))
        {
            UpdateUIActivator.showURL(moreInfoUrl);
        }
    }
	
	private boolean  hasAtleastOneChecked()
	{
		// Reads the model's check state, not the table's.
		return getUpdateModel().getUpgradesFeatureModel().hasAtLeastOneChecked();
	}
	
	 /**
	  * Enables the deselect button from the model. A brand row shows its description as it is and
	  * disables More Info. Product, tool and component rows replace a blank description with a
	  * standard message and enable More Info. Any other element, or an empty selection, leaves the
	  * pane and the More Info button as they were.
	  */
	 void handleSelectionChanged(IStructuredSelection selection) {
			Object tableItem = selection.getFirstElement();
			
			String text = "";
			
			deselectAllButton.setEnabled(hasAtleastOneChecked());
			if (tableItem instanceof BrandModel)
			{
				BrandModel model2 = (BrandModel)tableItem;
				text = model2.getDescription();
				descLabel.setText(text);
				moreInfoButton.setEnabled(false);
			}
			else if (tableItem instanceof ProductModel)
			{
				ProductModel model3 = (ProductModel)tableItem;
				text = model3.getDescription();
				if (text.trim().equals(""))
				{
					descLabel.setText(UIStrings.ProductUpgradesWizard_Missing_Description);
				}
				else
				{
					descLabel.setText(text);
				}
				moreInfoButton.setEnabled(true);
			}
			else if (tableItem instanceof ToolModel)
			{
				ToolModel model4 = (ToolModel)tableItem;
				text = model4.getDescription();
				if (text.trim().equals(""))
				{
					descLabel.setText(UIStrings.ProductUpgradesWizard_Missing_Description);
				}
				else
				{
					descLabel.setText(text);
				}
				moreInfoButton.setEnabled(true);
			}
			else if (tableItem instanceof ComponentToolModel)
			{
				ComponentToolModel model5 = (ComponentToolModel)tableItem;
				text = model5.getDescription();
				if (text.trim().equals(""))
				{
					descLabel.setText(UIStrings.ProductUpgradesWizard_Missing_Description);
				}
				else
				{
					descLabel.setText(text);
				}
				moreInfoButton.setEnabled(true);
			}
	}
	
	class UpdatesContentProvider
		extends DefaultContentProvider
		implements IStructuredContentProvider
	{
		/**
		 * A null input or any input that is not an UpdateModel gives an empty table. Otherwise the
		 * rows are the model's upgrade features plus their valid dependents.
		 */
		public Object[] getElements(Object element)
		{
			if (element == null)
			{
				return new Object[0];
			}
			else if (element instanceof UpdateModel)
			{
				return ((UpdateModel)element).getUpgradesFeatureModel().getUpdateFeaturesAndValidDependents() ;
			}
			return new Object[0];
		}
	}
	
	public class UpdatesLabelProvider extends SharedLabelProvider {
		public UpdatesLabelProvider() {
		}

		/**
		 * Fills only the label and version columns. The type column's text is always "" because
		 * getColumnImage shows the type as an icon.
		 */
		public String getColumnText(Object element, int columnIndex) {
			BaseFeatureModel model = (BaseFeatureModel) element;
		 String result = "";
			
		 switch (columnIndex) {
		 					case 0:
		 						result = model.getLabel();
		 						break;
		 					case VERSION_COLUMN:
		 						result = model.getVersion();
	  				}
			return result;
		}

		public boolean isLabelProperty(Object element, String property) {
			// Returning false means no property change on an element triggers a relabel.
			return false;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			Image image = null;
			// Only the type column gets an image, chosen by the element's class. Classes other
			// than the four listed get no image.
			switch (columnIndex) {
							case TYPE_COLUMN:
							{
								if (element instanceof ToolModel)
								{
									image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
								}
								else if (element instanceof ProductModel)
								{
									image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
								}
								else if (element instanceof ComponentToolModel)
								{
									image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
								}
								else if (element instanceof Components)
								{
									image = super.get(UpdateUIImages.DESC_COMPONENTS_OBJ);
								}
							}
							break;
			}
			return image;
		}

	}
	public IWizardPage getNextPage() 
	{
			
		return  super.getNextPage();
		
	}
	
	 /**
	 * this class for sorting the content of the table
	 */
	class UpdatesWizardSorter extends ViewerSorter {

		private static final int ASCENDING = 0;
		private static final int DESCENDING = 1;
		/**
		 * Defaults to 0, which is LABEL_COLUMN, so the first sort is by label.
		 */
		private int column;
		/**
		 * A fixed id is enough because UMVersionIdentifier is used here only to compare version
		 * strings.
		 */
		private static final String DUMMY_ID="id";
		private int direction = ASCENDING;

		public UpdatesWizardSorter() {
		}
		/**
		 * For example, clicking label twice gives label descending, and clicking version after
		 * that gives version ascending.
		 */
		public void doSort(int column) {
			if (column == this.column) {
				direction = 1 - direction;
			} else {
				this.column = column;
				direction = ASCENDING;
			}
		}

		/**
		 * Labels and types are compared with the default locale Collator. Versions give 0 when
		 * isPerfect holds, 1 when the first is greater, and -1 otherwise. A pair that is not two
		 * BaseFeatureModel instances compares as 0 in either direction.
		 */
		public int compare(Viewer viewer, Object object1, Object object2) {
			int rc = 0;
			if ((object1 instanceof BaseFeatureModel) && (object2 instanceof BaseFeatureModel)) {

				BaseFeatureModel fModel1 = (BaseFeatureModel) object1;
				BaseFeatureModel fModel2 = (BaseFeatureModel) object2;
				switch (column) {
					case LABEL_COLUMN: // label column
						rc = Collator.getInstance().compare(fModel1.getLabel(), fModel2.getLabel());
						break;
					case VERSION_COLUMN:
						// version column
						UMVersionIdentifier currentVersionIdentifier = new UMVersionIdentifier(DUMMY_ID, fModel1.getVersion());
						UMVersionIdentifier newVersionIdentifier = new UMVersionIdentifier(DUMMY_ID, fModel2.getVersion());
						if (currentVersionIdentifier.isPerfect(newVersionIdentifier))
						{
							rc = 0;
						}
						else if(currentVersionIdentifier.isGreaterThan(newVersionIdentifier))
						{
							rc= 1;
						}
						else
						{
							rc = -1;
						}
						break;
					case TYPE_COLUMN:
						rc = Collator.getInstance().compare(fModel1.getType(), fModel2.getType()); 
						break;
				}
			}
			// If descending order, flip the direction
			if (direction == DESCENDING) {
				rc = -rc;
			}
			return rc;
		}
	}
	
	
	class UpdateFeaturesFilter 
	extends ViewerFilter
	{
		private String criteria = "";
		public UpdateFeaturesFilter(){}
	
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Rows that are not BaseFeatureModel are always hidden.
			if ((element instanceof BaseFeatureModel))
			{
				return containsString((BaseFeatureModel)element);
			}
			return false;
		}

	
		/**
		 * criteria is recomputed from filterText on every call, with the prompt counting as empty,
		 * and an empty criteria matches every label.
		 */
		private boolean containsString(BaseFeatureModel element){
			boolean flag = false;
			String label=element.getLabel();
			if (filterText.equals(UIStrings.FilterMessage_DefaultMessage)){
				criteria ="";
			}else{
				criteria=filterText;
			}
			if(criteria.equals("")){
				flag=true;
			}else{	
			// the filter text is matched literally, case-insensitive
			if(label.matches("(?i).*"+Pattern.quote(criteria)+".*"))
				flag=true;
			}
			return flag;
		}
	}
}
