/*
 * Builds the first migration wizard page. It asks the update model for features that are new or
 * updates among the ids passed in and marks each one selected. When any exist, it shows them in a
 * sortable three-column table above a description pane, with a more-info button beside them. The
 * table's content provider asks the model again for the same ids, and the sorter flips direction
 * on repeated header clicks. Selection changes fill the description and enable the button. With no
 * features found, the page shows a message and getNextPage returns null.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.BrandModel;
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.Components;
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
import java.util.HashSet;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * Page with a table listing the features found for migration.
 */
public class MigrationWizardPage extends BannerPage
{
      
    private static final Logger logger     = ISAUpdateManagerLogger.logger;
	/**
	 * Column indices match the order the columns are created in createTableViewer (name 0, version
	 * 1, type 2); the sorter and label provider switch on them.
	 */
	private static final int VERSION_COLUMN = 1;
	private static final int TYPE_COLUMN = 2;
	private static final int LABEL_COLUMN = 0;
	
	private Label label;
	private ScrolledFormText descLabel;
    
    Text text;    
    TableViewer tableViewer; 
 
    private Button moreInfoButton;
	HashSet featuresNotFound=new HashSet();
	/**
	 * Filled by filterFeaturesFound; its size decides whether the page builds the table and
	 * whether getNextPage returns a page.
	 */
	HashSet featuresFound=new HashSet();
	
	/**
	 * Feature ids this page migrates; used for the model query, the content provider and
	 * isFeatureToMigrate.
	 */
	String[] featuresToMig;
   
    public MigrationWizardPage(String pageName)
    {
        super(pageName);
        setBannerVisible(true);
    }
    
    public MigrationWizardPage(String pageName, String[] features)
    {
    	super(pageName);
    	this.setBannerVisible(true);
		
		// Element-by-element copy, so the page keeps its own array of ids.
		this.featuresToMig = new String[features.length];
		for( int i=0 ; i < features.length ; i++)
			this.featuresToMig[i] = features[i];
	}
    
    /**
     * Returns the model held by the plugin activator, the same model that setProviders uses as
     * table input.
     */
    public UpdateModel getUpdateModel()
    {    	
    	return( UpdateUIActivator.getDefault().getUpdateModel());
    }
    
	/*
   getting the ones not installed already - they are either newest or updateable
	   */
	private void filterFeaturesFound()
	{
	
		//loop through the array	   	
    	BaseFeatureModel [] features= UpdateUIActivator.getDefault().getUpdateModel().getNewAndUpdateFeatures(this.featuresToMig);
		// Each returned feature is marked selected and kept; because the set holds objects, adding
		// the same object again does not duplicate it.
		for ( int i=0; i<features.length;i++)
		{
			features[i].setSelected(true);
			this.featuresFound.add(features[i]);
		}
		   	
	  
	} // filterfeaturesFound
 
    protected Control createContents(Composite parent) 
    {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns: the sash with the table on the left and the more-info button column on the
		// right.
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		/*
		 filteringfound<->notfound
		   */
		this.filterFeaturesFound();
				
		// With an empty result only a message label is added, so tableViewer stays null and
		// setProviders does nothing.
		if (this.featuresFound.size() == 0)
        {
               	        
        	label = new Label(composite, SWT.NONE);
            // Title and label both report that nothing was found; no description is set in this
            // branch.
            this.setTitle(UIStrings.MigrationWizard_No_Features_Found);
            label.setText(UIStrings.UpdateWizard_zeroMigrationFeatures);
        }	
		else
		{

	        String desc = UIStrings.MigrationWizard_List_of_Features_Found;
		   	       
	        this.setTitle(UIStrings.MigrationWizard_List_of_Features_Found_title);
	        this.setDescription(desc);

	        // Creates the sash holding the table and description pane in the first grid column.
	        createTableViewer(composite);		
			
			Composite moreInfoComposite = new Composite(composite, SWT.NONE);
			GridLayout moreInfoLayout = new GridLayout();
			moreInfoLayout.marginHeight = 0;
			moreInfoLayout.marginWidth = 0;
			moreInfoComposite.setLayout(moreInfoLayout);
			GridData moreInfoLdata = new GridData(GridData.FILL_VERTICAL);
			moreInfoComposite.setLayoutData(moreInfoLdata);
		
			Composite c1 = new Composite(moreInfoComposite, SWT.NONE);
			GridData gdata = new GridData();
			c1.setLayoutData(new GridData(GridData.FILL_VERTICAL));
			GridLayout g2 = new GridLayout();
		 	g2.marginWidth = 0;
			g2.marginHeight =0;
			c1.setLayout(g2);
			GridData buttonLdata = new GridData(GridData.FILL_BOTH);
			c1.setLayoutData(buttonLdata);

			moreInfoButton = new Button(c1, SWT.PUSH);
			moreInfoButton.setText(UIStrings.InstallWizard_ReviewPage_moreInfo);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
			moreInfoButton.setLayoutData(data);
			SWTUtil.setButtonDimensionHint(moreInfoButton);
			moreInfoButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					handleMoreInfo();
				}
			});
	
			// Stays disabled until handleSelectionChanged sees a product, tool or component tool
			// row.
			moreInfoButton.setEnabled(false);
	
			// Applies the dialog font to the whole page, including the table and button built
			// above.
			Dialog.applyDialogFont(parent);
		}
	
		return(composite);
	} 
	
	  public void setProviders()
    {
        // Guard needed because the table only exists when features were found.
        if (tableViewer != null)
	    {
            tableViewer.setContentProvider(new MigrationContentProvider());
            tableViewer.setLabelProvider(new MigrationLabelProvider());
            // Input is the shared update model; MigrationContentProvider turns it into the feature
            // rows.
            tableViewer.setInput(UpdateUIActivator.getDefault().getUpdateModel());
        	// The sorter starts on the label column in ascending order, since its column and
        	// direction fields default to 0.
        	tableViewer.setSorter(new MigrationWizardSorter());
			tableViewer.getTable().setHeaderVisible(true);
			tableViewer.getTable().setLinesVisible(true);
	    }
    }

    /*
     * Updates the buttons of the wizard container.
     */
    void updateContainerButtons()
    {
     	this.getContainer().updateButtons();
    }
    
    private void createTableViewer(Composite composite)
    {
    	// make a sashform
    	final SashForm sform= new SashForm( composite, SWT.VERTICAL);
    
    	GridData ldata = new GridData(GridData.FILL_BOTH);
		// Preferred size hints for the sash; FILL_BOTH lets it grow past them.
		ldata.widthHint = 250;
		ldata.heightHint = 100;
		sform.setLayoutData(ldata);
    	
        // Create the table
        int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
        // Single selection, so getFirstElement in the handlers refers to the only selected row.
        tableViewer = new TableViewer(sform, style);
		final Table table = tableViewer.getTable();

		// set up the columns
    	final TableColumn nameColumn = new TableColumn(tableViewer.getTable(), SWT.CENTER);
        nameColumn.setText(UIStrings.UpdateTable_Label_Column);
        nameColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
				((MigrationWizardSorter)tableViewer.getSorter()).doSort(LABEL_COLUMN);
        		tableViewer.refresh();
            }
        });
        
        final TableColumn versionColumn = new TableColumn(tableViewer.getTable(), SWT.CENTER);
        versionColumn.setText(UIStrings.UpdateTable_Version_Column);
        versionColumn.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e)
            {
				((MigrationWizardSorter)tableViewer.getSorter()).doSort(VERSION_COLUMN);
        			tableViewer.refresh();
            }
        });
        
        final TableColumn typeColumn = new TableColumn(tableViewer.getTable(), SWT.CENTER);
		typeColumn.setText(UIStrings.UpdateTable_Type_Column);
		typeColumn.addSelectionListener(new SelectionAdapter() {public void widgetSelected(SelectionEvent e)
			{
			((MigrationWizardSorter)tableViewer.getSorter()).doSort(TYPE_COLUMN);
				tableViewer.refresh();
			}
		});
        
		GridData data = new GridData(GridData.FILL_BOTH);
        tableViewer.getTable().setLayoutData(data);
        
        // Providers are set before packing, so each column is sized to its header and row text.
        setProviders();
        
        // size columns
        for (int i = 0; i < tableViewer.getTable().getColumnCount(); i++)
         	tableViewer.getTable().getColumn(i).pack();
 
		/*
		 *add a selectionlistener to set the description
		*/
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selecting= (IStructuredSelection)event.getSelection();
				handleSelectionChanged(selecting);
			}
			});
			/*
			 * add the formText
			 */
			
			descLabel=new ScrolledFormText(sform, true);
			descLabel.setText("");
            descLabel.setBackground(composite.getBackground());
			// Gives the form text hyperlink settings bound to this display, for any links in
			// descriptions.
			HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(composite.getDisplay());
			descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);
			
			
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.horizontalSpan = 1;
			descLabel.setLayoutData(gd);

     		/*
		   * add the controllistener
		   */


		sform.setWeights( new int[] {10, 2});
		// Recomputes table and column widths on each resize of the sash, so the three columns fill
		// the client area.
		sform.addControlListener(new ControlAdapter()
		{
			public void controlResized( ControlEvent cEvent)
			{
				
				// calculate width of the table
				Rectangle area = sform.getClientArea();
				// get the preferred size of the table

				Point preferredSize = table.computeSize(SWT.DEFAULT,	SWT.DEFAULT);
                  
	
				// For example, area width 600 and border 1 give width 598. With a 17-pixel
				// vertical bar this becomes 581, so verW = 145, ver2W = 72 and L1W = 581 - 72 -
				// 145 - 1 = 363.
				int width = area.width - 2 * table.getBorderWidth();
				// A vertical scrollbar is needed when the table's preferred height exceeds the
				// visible height plus the header height.
				if (preferredSize.y > area.height + table.getHeaderHeight())
				{
					// Subtract the scrollbar width from the total column width
					// if a vertical scrollbar will be required
					Point vBarSize = table.getVerticalBar().getSize();
					width -= vBarSize.x;
				}
				// A current table width greater than the client area means the sash has narrowed.
				if (table.getSize().x > area.width)
				{
					// table is shrinking: set the column widths before the table size
					int verW=width/4;
					int ver2W=width/8;
					int L1W=width - ver2W - verW - 1;
					nameColumn.setWidth(L1W);
					versionColumn.setWidth(verW);
					typeColumn.setWidth(ver2W);
				
					table.setSize(area.width, area.height);					          
				}
				else
				{
					// table is growing: set the table size before the column widths
					int verW=width/4;
					int ver2W=width/8;
					int L1W=width - ver2W - verW - 1;
					table.setSize(area.width, area.height);
					nameColumn.setWidth(L1W);
					versionColumn.setWidth(verW);
					typeColumn.setWidth(ver2W);
		                    		
				}
		               		
				}
			});
		} // createTableViewer

	/**
	 * Returns the feature's detailed description as a URL, or an empty string when the feature or
	 * its URL is missing.
	 */
	private String getMoreInfoURL(BaseFeatureModel baseFeature)
	{
		String moreInfoURL = "";
		// A null feature or a null detailed description becomes an ISAUpdateManagerException that
		// is thrown and caught in this method, so both failures end in one error dialog and an
		// empty result.
		IISAFeature isaFeature = ISAUpdateManager.getInstance().findFeature(baseFeature, null);
		try
		{
			if (isaFeature == null)
			{
				// The label, or the id when the label is blank, names the feature in the log and
				// in the bound error message.
				String description = baseFeature.getLabel();
				if(description == null || description.trim().equals(""))
				{
					description = baseFeature.getId();
				}
				// Logged at finer level only; the user sees the dialog raised by the catch block.
				logger.finer("null feature found, while retrieving additional information for feature " + description);
				Status status = new Status(IStatus.ERROR, UpdateUIActivator.getPluginId(), 0, NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, description), null);
               throw new ISAUpdateManagerException(status);
				
			}
			else
			{
				moreInfoURL = isaFeature.getDetailedDescription();
				if(moreInfoURL == null)
				{
					// Reset before throwing, so the caller gets an empty string rather than null.
					moreInfoURL ="";
					String description = baseFeature.getLabel();
					if(description == null || description.trim().equals(""))
					{
						description = baseFeature.getId();
					}
					logger.finer("null URL found, while retrieving additional information for feature " + description);
					Status status = new Status(IStatus.ERROR, UpdateUIActivator.getPluginId(), 0, NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, description), null);
                   throw new ISAUpdateManagerException(status);
				}
				logger.finer("valid URL '" + moreInfoURL + "' found, while retrieving additional information for feature " + baseFeature.getLabel());
				
			}
		}
		catch(ISAUpdateManagerException e)
		{	
			// Shows the status carried by the exception, whose message names the feature.
			ErrorDialog.openError(getShell(), UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_title, UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_message, e.getISAUpdateManagerStatus());
		}
		return moreInfoURL;
	}
	void handleMoreInfo()
	{
		
		// The table allows one selection, so this is the selected row; the button is enabled only
		// once a product, tool or component tool row has been chosen.
		BaseFeatureModel feature = (BaseFeatureModel) ((IStructuredSelection) tableViewer.getSelection()).getFirstElement();
		String url = getMoreInfoURL(feature);
		// An empty or blank URL opens nothing; any error was already reported by getMoreInfoURL.
		if (!url.trim().equals(""))
		{
			UpdateUIActivator.showURL(url);
		}
	}
	
	void handleSelectionChanged(IStructuredSelection selection)
	{
		
		Object obj = selection.getFirstElement();
		String desc = "";
		// Brand rows show their description as it is and keep more info disabled. Product, tool
		// and component tool rows replace a blank description with a message naming the label and
		// enable more info. Any other type leaves the pane and button unchanged.
		if (obj instanceof BrandModel)
		{
			desc = ((BrandModel) obj).getDescription();

			descLabel.setText(desc);

			this.moreInfoButton.setEnabled(false);
		}
		else if (obj instanceof ProductModel)
		{
			// Casts to the shared base class, which all three branches use for the description and
			// label.
			desc=((BaseFeatureModel) obj).getDescription();
			if (desc.trim().equals(""))
			{
				String label = ((BaseFeatureModel) obj).getLabel();
				desc = "IBM Support Assistant was unable to find a valid Description for feature " + label;
				descLabel.setText(desc);
			}
			else
			{
              	descLabel.setText(desc);
			}
			this.moreInfoButton.setEnabled(true);
		}
		else if (obj instanceof ToolModel)
		{
			desc=((BaseFeatureModel) obj).getDescription();
			if (desc.trim().equals(""))
			{
				String label = ((BaseFeatureModel) obj).getLabel();
				desc = "IBM Support Assistant was unable to find a valid Description for feature " + label;
				descLabel.setText(desc);
			}
			else
			{
        	           descLabel.setText(desc);
			}
			this.moreInfoButton.setEnabled(true);
		}
		else if (obj instanceof ComponentToolModel)
		{
			desc=((BaseFeatureModel) obj).getDescription();
			if (desc.trim().equals(""))
			{
				String label = ((BaseFeatureModel) obj).getLabel();
				desc = "IBM Support Assistant was unable to find a valid Description for feature " + label;
				descLabel.setText(desc);
			}
			else
			{
                   descLabel.setText(desc);
			}
			this.moreInfoButton.setEnabled(true);
		}			   	
	
	}
/**
 * Method getNextPage.
 * This method determines if we go to the next wizard page or not. If there are no
 *  features to migrate, then we need to return null, so that they can finish.
 */
	public IWizardPage getNextPage()
	{
		// see if we have any features to show...
		if ( this.featuresFound.size() > 0)
			return super.getNextPage();
		else
			return null;
	} // getNextPage

      
    /**
     * Sorts the table by the selected column.
     */
     
    class MigrationWizardSorter extends ViewerSorter
	{
	    private final static int ASCENDING  = 0;
	    private final static int DESCENDING = 1;
	    /**
	     * Both identifiers get this same id, so only their version strings differ.
	     */
	    private final static String DUMMY_ID = "id";
	    
	    private int column;
      	private int direction     = ASCENDING;

        public void doSort(int column)
	    {
            if (column == this.column)
	    	{
                // Clicking the same column again toggles direction between 0 and 1: for example,
                // clicking version twice sorts ascending, then descending, and a new column resets
                // to ascending.
                direction = 1 - direction;
            }
		    else {
                this.column = column;
                direction   = ASCENDING;
            }
        }

        public int compare(Viewer viewer, Object o1, Object o2)
		{
	    	int rc = 0;
	
            // Rows that are not BaseFeatureModel compare as equal, with rc staying 0.
            if ((o1 instanceof BaseFeatureModel) && (o2 instanceof BaseFeatureModel)) {
                BaseFeatureModel feature1 = (BaseFeatureModel)o1;
                BaseFeatureModel feature2 = (BaseFeatureModel)o2;
            
                if (column == LABEL_COLUMN) {
                    // Locale-aware collator ordering of labels rather than raw String order.
                    rc = Collator.getInstance().compare(feature1.getLabel(), feature2.getLabel());
                    
                } else if (column == VERSION_COLUMN) {
                    UMVersionIdentifier v1 = new UMVersionIdentifier(DUMMY_ID, feature1.getVersion());
                    UMVersionIdentifier v2 = new UMVersionIdentifier(DUMMY_ID, feature2.getVersion());
                    
                    // A perfect match counts as equal; otherwise only 1 or -1 is returned, never
                    // 0.
                    if (v1.isPerfect(v2))
                        rc = 0;
                    
                    else {
                        if (v1.isGreaterThan(v2))
                            rc = 1;
                        else
                            rc = -1;
                    }
                    
                } else if (column == TYPE_COLUMN) {
                    rc = Collator.getInstance().compare(feature1.getType(), feature2.getType());
                }
            }
            
            // Descending order negates the result, so ties stay ties.
            if (direction == DESCENDING)
                rc = -rc;
            
            return rc;
        }
    }
    
	boolean isFeatureToMigrate(BaseFeatureModel bf)
	{
		// Linear scan that returns true on the first id equal to the feature's version-id id, and
		// false when none match or the list is empty.
		for ( int i=0 ; i < this.featuresToMig.length ; i++ )
		{
			String feature = this.featuresToMig[i];
			
			if ( bf.getVersionId().getId().equals(feature) )
				return(true);
		}
		
		return(false);
	}
	public void setListOfFeatures(String[] features ) 
	{
		// Overwrites entries of the current array in place; the array's length does not change.
		for( int i=0 ; i < features.length; i++ )
		{
			this.featuresToMig[i] = features[i];
		}
	}
    

    /**
     * Content provider for the table viewer.
     */
    class MigrationContentProvider extends DefaultContentProvider implements IStructuredContentProvider
    {
		ArrayList featuresToMigrate = new ArrayList();
		
        public MigrationContentProvider()
        {
        }

        
        /*
         * Returns the features that are new or updates.
         */
        public Object[] getElements(Object inputElement)
        {
            // Any input other than a non-null UpdateModel yields an empty array, so the table
            // shows no rows.
            Object[] prodCompositeFeatures = new Object[0];
            
            if (inputElement != null)
            {
                if (inputElement instanceof UpdateModel) {
                	
                	UpdateModel um         = (UpdateModel) inputElement;
                  /*
                   getting the ones not installed already - they are either newest or updateable
                   */
                	prodCompositeFeatures = um.getNewAndUpdateFeatures(featuresToMig);
                }
            }
            
            return prodCompositeFeatures;
        }      
     }
    
    /**
     * Label provider for the table viewer.
     */
    public class MigrationLabelProvider extends SharedLabelProvider
    {
    	public MigrationLabelProvider()
    	{
    	}
    	
        public String getColumnText(Object object, int columnIndex)
        {
            // Columns other than label and version return the empty string; the type column shows
            // only an image.
            String text = "";
            BaseFeatureModel feature = (BaseFeatureModel) object;
            
            switch (columnIndex)
            {
                case LABEL_COLUMN:
                     text = feature.getLabel();
                     break;
                    
                case VERSION_COLUMN:
                     text = feature.getVersion();
                     break;
            }

            return text;
        }
    
        public Image getColumnImage(Object object, int columnIndex)
        {
            Image image = null;
            
            switch (columnIndex)
            {
                case LABEL_COLUMN:
                    // No image for the label column
                    break;
                    
                case TYPE_COLUMN:
                     // The instanceof checks run in order and the first match picks the icon; any
                     // other class gets no image.
                     if (object instanceof ToolModel)
                         image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
                     else if (object instanceof ProductModel)
                         image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
                     else if (object instanceof ComponentToolModel)
                         image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
                     else if (object instanceof Components)
                         image = super.get(UpdateUIImages.DESC_COMPONENTS_OBJ);
                    
                     break;
                    
                case VERSION_COLUMN:
                     // Not an imageable column
                     break;
            }

            return image;

        }
        
        public boolean isLabelProperty(Object element, String property) {
            // Returning false means property changes never force a relabel; rows update only on
            // refresh.
            return false;
        }
    }
}
