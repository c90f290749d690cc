/*
 * Provides a wizard page where the user picks a directory, sees the add-on features under its
 * features folder that are not yet installed, and checks which ones to import. Each edit of the
 * directory text runs separateAndPopulate, which scans the folder, builds a label-to-id map, picks
 * an error message, refills the checkbox table through populateFeaturesTable and then calls
 * update. update gathers the checked labels, sets page completion and hands them to the
 * confirmation page; getFeaturesSelected later turns those labels back into feature ids. The text
 * box, its label, the last created page and an initialized flag are static, so updateLabels can
 * relabel the page and reset the directory from outside, but only between createControl and
 * dispose.
 */
package com.ibm.esupport.migration.wizard.wizards;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISALocalSite;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.internal.migration.nls.Messages;
import com.ibm.esupport.internal.migration.nls.UIStrings;
import com.ibm.esupport.migration.MigrationLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SelectPluginsPage extends WizardPage implements IMigrationWizardPage {
	private static Logger logger                    = MigrationLogger.logger;
	private static String className                 = SelectPluginsPage.class.getName();
	/**
	 * Name of the manifest that findLabel reads inside each feature directory to get a display
	 * label.
	 */
	private static final String FEATURE_MANIFEST    = "feature.xml";

    private Button browseInputButton                = null;
    private Button selectAllFeaturesButton          = null;
    private Button deselectAllFeaturesButton        = null;
    private Composite client                      	= null;
    private Composite selectionComposite          	= null;
    /**
     * Static so that getWorkspaceDir and updateLabels can reach it without a page reference; it
     * holds the widget of the most recently built page.
     */
    private static Text inputDirText              	= null;
    private CheckboxTableViewer featuresTableViewer	= null;
    /**
     * Labels, not ids, of the rows checked at the last update call; it stays null until update
     * first runs, which makes getFeaturesSelected return null and isPageComplete false.
     */
    private ArrayList featuresSelected            	= null;
    private static Label inputDirLabel            	= null;
    private Composite tableComposite              	= null;
    /**
     * separateAndPopulate sets this to the scanned path, with the V4 suffix appended, but update
     * then resets it to the raw text box value.
     */
    private String inputDir                       	= "";
    /**
     * Ids of installed features, read once in the constructor; features installed after the page
     * is built are not filtered out.
     */
    private ArrayList existingFeatures            	= null;
    /**
     * Maps display label to feature id for the features found in the scanned directory and not yet
     * installed, rebuilt on each scan; if two features share a label, the later one in the listing
     * replaces the earlier.
     */
    private HashMap features                      	= null;
    /**
     * Set only when the scan finds the marker feature for the current version; without it no
     * feature is offered.
     */
    private boolean isISADirectory				  	= false;
    /**
     * Set at the end of createControl and cleared in dispose, so updateLabels only touches widgets
     * that exist.
     */
    private static boolean initialized				= false;
    /**
     * Last constructed page, used by updateLabels to call setDescription.
     */
    private static SelectPluginsPage instance		= null;
    

    /**
     * Filled by the SAX handler inside findLabel and cleared right after parsing, so it only
     * carries a label between those two steps.
     */
    private String currentFeatureLabel              = null; // working variable for feature part of manifest

	public SelectPluginsPage(IWorkbench workbench, IStructuredSelection selection)
	{
		super(UIStrings.BrowseAndSelectPage_Browse_and_Select_Pag_);
		setTitle(UIStrings.IMPORT_ADD_ONS);
		// The installed ids must be known before any scan, because separateAndPopulate drops
		// features whose ids appear here.
		existingFeatures             = getCurrentFeatures();
		instance = this;
	}
	
	/**
	 * Instantiate the UI elements
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(className, "createControl");
		
		client = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		client.setLayout(layout);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.verticalAlignment = GridData.FILL;
		client.setLayoutData(data);

		///////////
		// Create the directory label, text box for the input directory
        // location and button to browse to find the location
		createBrowseControl();

		
        //////////
        // Create a table of features to import
		createAddOnTable();



        // initialize the import directory to the default directory
        inputDirText.setText(PluginMigrationWizard.getDefaultDirectory());

		// The default directory is put in the text box only after both builder methods have run;
		// the modify listener attached in createBrowseControl calls separateAndPopulate, which
		// uses the table and buttons made by createAddOnTable, so this order must hold.
		setControl(client);
		// Set only after all widgets exist, so a call to updateLabels made earlier returns at
		// once.
		initialized = true;
	}

    //////////////////////////////////////////////
    // Create the directory label, text box for the input directory
    // location and button to browse to find the location
    private void createBrowseControl()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "createBrowseControl");

        //////////
        // Create a composite for the label, text box, and browse button
        selectionComposite = new Composite(client, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        selectionComposite.setLayout(layout);
        selectionComposite.setLayoutData(data);

        inputDirLabel = new Label(selectionComposite, SWT.NONE);
        // The label is chosen from the current migration version here; updateLabels changes it
        // later when the version changes.
        if (PluginMigrationWizard.getMigrationVersion() == V3){
            inputDirLabel.setText(UIStrings.INSTALLATION_DIRECTORY);
        }
        else{
            inputDirLabel.setText(UIStrings.WORKSPACE_DIRECTORY);
        }

        inputDirText = new Text(selectionComposite, SWT.BORDER);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        inputDirText.setLayoutData(gd);
        // This value is set before the modify listener is attached, so it triggers no scan; the
        // first scan comes from createControl setting the default directory.
        inputDirText.setText(MigrationMainPage.getDefaultV4Directory());
        inputDirText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every text change, whether typed or set by the browse button, rescans the
                // directory; separateAndPopulate already ends with update, so update runs twice
                // per change.
                separateAndPopulate();
                update();
            } 
        } );

       
        Composite browseComposite = new Composite(selectionComposite, SWT.NONE);
        GridLayout glayout = new GridLayout();
        GridData gdata = new GridData();
        browseComposite.setLayout(glayout);
        browseComposite.setLayoutData(gdata);
        browseInputButton = new Button(browseComposite, SWT.NONE);
        browseInputButton.setText(UIStrings.BROWSE);

        // make the button's width match the standard
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        int widthHint = this.convertHorizontalDLUsToPixels(browseInputButton, IDialogConstants.BUTTON_WIDTH);
        // The width is the larger of the standard button width converted from dialog units and the
        // button's natural width, so a long translated label is not clipped.
        gd.widthHint = Math.max(widthHint, browseInputButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        browseInputButton.setLayoutData(gd);
        browseInputButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog fd = new DirectoryDialog(client.getShell(), SWT.MULTI);
                // The dialog opens at whatever path is currently in the text box.
                fd.setFilterPath(inputDirText.getText());
                if (PluginMigrationWizard.getMigrationVersion() == V3)
                	fd.setMessage(UIStrings.BrowseAndSelect3x);
                else
                	fd.setMessage(UIStrings.BrowseAndSelect40);
                // open returns null when the user cancels; the text box is then left alone and no
                // rescan happens.
                inputDir = fd.open();
                if (inputDir != null)
                	inputDirText.setText(inputDir);
              
            }
        } );
    }


    //////////////////////////////////////////////
    // Create a table of features to import
    private void createAddOnTable()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "createAddOnTable");

        //////////
        // Create a composite for the import table
        tableComposite = new Composite(client, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessVerticalSpace = true;
        data.verticalAlignment = GridData.FILL;
        tableComposite.setLayout(layout);
        tableComposite.setLayoutData(data);

        ////////////////////////////
        // create a viewer for a list of strings
        Table table = new Table(tableComposite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
        table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        GridLayout column1Layout = new GridLayout();
        column1Layout.marginWidth = 0;
        column1Layout.horizontalSpacing = 0;
        table.setLayout(column1Layout);

        // The table is created with SWT.CHECK, so each row carries its own checkbox that the
        // viewer and update read.
        featuresTableViewer = new CheckboxTableViewer(table);

        // this listener will call update() when the selections are changed by the user.
        table.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // A checkbox toggle also arrives here as a selection event, so update recomputes
                // the checked labels after each click.
                update();
            }
        });

        for (int i = 0; i < featuresTableViewer.getTable().getColumnCount(); i++)
        {
            featuresTableViewer.getTable().getColumn(i).pack();
        }

        ////////////////////////////
        // create a select-all and deselect-all button for the list
        Composite primaryTypeNameButtons = new Composite(tableComposite, SWT.NONE);
        GridData gdata = new GridData();
        gdata.verticalAlignment = GridData.BEGINNING;
        primaryTypeNameButtons.setLayoutData(gdata);
        GridLayout buttonsLayout = new GridLayout();
        primaryTypeNameButtons.setLayout(buttonsLayout);
        GridData gridData = null;
        primaryTypeNameButtons.setLayoutData(gdata);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

        selectAllFeaturesButton = new Button(primaryTypeNameButtons, SWT.PUSH);
        selectAllFeaturesButton.setText(UIStrings.BrowseAndSelectPage_Select_Al_);
        int widthHint = this.convertHorizontalDLUsToPixels(selectAllFeaturesButton, IDialogConstants.BUTTON_WIDTH);
        // Same width rule as the browse button: standard width or natural width, whichever is
        // larger.
        gridData.widthHint =
            Math.max(widthHint, selectAllFeaturesButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        selectAllFeaturesButton.setLayoutData(gridData);
        selectAllFeaturesButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // These buttons are disabled while the placeholder row is shown, so only real
                // feature rows get checked here.
                alterTable(featuresTableViewer, true);
                update();
            }
        });

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        deselectAllFeaturesButton = new Button(primaryTypeNameButtons, SWT.PUSH);
        deselectAllFeaturesButton.setText(UIStrings.BrowseAndSelectPage_Deselect_Al_);
        widthHint = this.convertHorizontalDLUsToPixels(deselectAllFeaturesButton, IDialogConstants.BUTTON_WIDTH);
        gridData.widthHint =
            Math.max(widthHint, deselectAllFeaturesButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
        deselectAllFeaturesButton.setLayoutData(gridData);
        deselectAllFeaturesButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                alterTable(featuresTableViewer, false);
                update();
            }
        });

        //////////
        // create the table with null (empty) contents
        populateFeaturesTable();

    }

    /**
     * Converts horizontal dialog units to pixels from the control's font, one unit being a quarter
     * of the average character width; for example, 60 units with an average width of 6 pixels
     * gives 60 * 1.5 = 90 pixels.
     */
    protected int convertHorizontalDLUsToPixels(Control control, int dlus)
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "convertHorizontalDLUsToPixels");

        // A GC holds a native resource, so it is created for this call and disposed as soon as the
        // font metrics are read.
        GC gc = new GC(control);
        gc.setFont(control.getFont());
        int averageWidth = gc.getFontMetrics().getAverageCharWidth();
        gc.dispose();

        double horizontalDialogUnitSize = averageWidth * 0.25;

        return (int) Math.round(dlus * horizontalDialogUnitSize);
    }
    
    public void populateFeaturesTable()
    {
   		if (logger.isLoggable(Level.FINER))
			logger.entering(className, "populateFeaturesTable");

        // All rows are removed first, so each scan fully replaces the table contents.
        featuresTableViewer.getTable().removeAll();

        // The table is enabled only when the scan found the marker feature and at least one
        // feature that is not installed.
        if (features != null && features.size() != 0 && isISADirectory)
        {
            featuresTableViewer.getTable().setEnabled(true);
            selectAllFeaturesButton.setEnabled(true);
            deselectAllFeaturesButton.setEnabled(true);
        }
        else
        {
            // The placeholder row starts unchecked and the table is disabled, so update finds no
            // checked rows and the page stays incomplete.
            TableItem item = new TableItem(featuresTableViewer.getTable(), SWT.SINGLE);
            item.setText(UIStrings.BrowseAndSelectPage_No_Plug_ins_Found_);
            featuresTableViewer.getTable().setEnabled(false);
            selectAllFeaturesButton.setEnabled(false);
            deselectAllFeaturesButton.setEnabled(false);
        }

        // The map is null only before the first scan; afterwards separateAndPopulate always
        // replaces it with a new map.
        if (features != null)
        {
            Set s = features.keySet();
            ArrayList labels = new ArrayList();
            Object[] o = s.toArray();
            for (int i = 0; i < o.length; i++)
            {
                labels.add(o[i]);
            }
            // Labels are sorted in natural String order, which is case-sensitive: "Zeta" comes
            // before "alpha".
            Collections.sort(labels);

            for (int i = 0; i < o.length; i++)
            {
                TableItem item = new TableItem(featuresTableViewer.getTable(), SWT.SINGLE);
                item.setText((String)labels.get(i));
                // Each new row starts checked, so by default every feature found is selected for
                // import.
                item.setChecked(true);
            }
        }
    }

    /////////////////////
    // read the features found in the import directory and
    // populate the table with their labels
    public void separateAndPopulate()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "separateAndPopulate");

        // The marker flag is reset on each scan so that a previously valid directory does not make
        // the new one look valid.
        isISADirectory = false;
        
        if (PluginMigrationWizard.getMigrationVersion() == V4){
        	// For V4 the scan looks below the typed directory: "/opt/app" becomes
        	// "/opt/app/applications/eclipse".
        	inputDir = inputDirText.getText() + "/applications/eclipse";
	    	
	    }
	    else
	    	inputDir = inputDirText.getText();

        String errorMessage = "";
        // This local list shadows the field and holds feature ids in listing order; fileArray
        // keeps the matching directory names at the same indices, which the mapping loop below
        // relies on.
        ArrayList features = new ArrayList();
        // A fresh map on each call, so labels from an earlier directory never remain.
        this.features = new HashMap();

        if ((new File(inputDir)).exists())
        {
            // check if the features directory exists
            File directory = new File(inputDir, "features");
            if (!directory.exists())
            {
	            if (PluginMigrationWizard.getMigrationVersion() == V3)
	                errorMessage = UIStrings.INVALID_DIRECTORY_V3;
	            else
	                errorMessage = UIStrings.INVALID_DIRECTORY_V4;
            }

            // File.list returns null when the folder is missing or cannot be read; the null check
            // below then treats it as having no entries.
            String[] files = directory.list();

            ArrayList fileArray = new ArrayList();
            if (files != null)
            {
	            for (int i = 0; i < files.length; i++)
	            {
	            	// Only pay attention to filenames that have ".feature" in them
	            	if (files[i].indexOf(".feature") != -1){
	            		String description = "";

	                    // The id is the entry name before its first underscore, e.g.
	                    // "org.example.tool_1.2.0" gives "org.example.tool".
	                    String featureName = getFeatureName(files[i]);
	                    
	                    if (PluginMigrationWizard.getMigrationVersion() == V3) // V3
	                    {
		                    // In V3 any id containing the client feature id is kept out of the
		                    // list, and only the client feature itself or its nls variant marks
		                    // the directory as valid.
		                    if (featureName.indexOf("com.ibm.esupport.client.feature")==-1){
		                        if (logger.isLoggable(Level.FINER))
		                        {
		                            logger.finer( "Adding feature: "+featureName);
		                        }
		                        features.add(featureName);
		                        fileArray.add(files[i]);
		                    }
		                    else if ("com.ibm.esupport.client.feature".equals(featureName) || 
		                    		"com.ibm.esupport.client.feature.nls".equals(featureName))
	                        {
		                    	isISADirectory = true;
	                        }
	                    }
	                    else // V4
	                    {
		                    // In V4 any id containing the anchor feature id is kept out of the
		                    // list, and only an exact match marks the directory as valid.
		                    if (featureName.indexOf("com.ibm.rcp.site.anchor.user.feature")==-1){
		                        if (logger.isLoggable(Level.FINER))
		                        {
		                            logger.finer( "Adding feature: "+featureName);
		                        }
		                        features.add(featureName);
		                        fileArray.add(files[i]);
		                    }
		                    else if ("com.ibm.rcp.site.anchor.user.feature".equals(featureName))
	                        {
		                    	isISADirectory = true;
	                        }
	                    }


	                }
	            }
            }
            for (int i = 0; i < features.size(); i++)
            {
            	// Features are mapped only when the marker was found, and installed ids are
            	// skipped; getCurrentFeatures always includes the anchor id.
            	if (isISADirectory){
                    if (!existingFeatures.contains(features.get(i)))
                    {
                        String key = (String)features.get(i);
                        String val = (String) fileArray.get(i);
                        // The label comes from the feature's manifest, or falls back to the
                        // directory name when none can be read.
                        String label = findLabel(directory, val);
                        // found a feature with id (key) and label (label) that is not
                        // installed yet, so add it
                        if (logger.isLoggable(Level.FINER))
                        {
                            logger.finer("Adding featureID: "+key+" with name: "+label);
                        }
                        this.features.put(label, key);
                    }
                }
            }
            
            // This is the case where a valid directory was selected
            if (features.size() != 0 && isISADirectory)
            {
                // Features were found, but every one is already installed, so there is nothing
                // left to import.
                if (this.features.size() == 0)
                {
                	if (PluginMigrationWizard.getMigrationVersion() == V3)
      		          errorMessage = UIStrings.NO_MORE_ADD_ONS_V3;
      		        else
      		          errorMessage = UIStrings.NO_MORE_ADD_ONS_V4;
                }
                else if (this.features.size() != features.size())
                {
                	errorMessage = "";
                }
                else
                {
                    errorMessage = "";
                }
            }
            // This is the case where the directory was not a valid directory, or no
            // features were found
            else
            {
		        // Reached when the path exists but has no features folder, no entries containing
		        // ".feature", or no marker feature.
		        if (PluginMigrationWizard.getMigrationVersion() == V3)
		          errorMessage = UIStrings.NO_ADD_ONS_V3;
		        else
		          errorMessage = UIStrings.NO_ADD_ONS_V4;
		    }
        }
        else
        {
	        // Reached when the path itself does not exist.
	        if (PluginMigrationWizard.getMigrationVersion() == V3)
	        	errorMessage = UIStrings.NO_DIRECTORY_V3;
	        else
	        	errorMessage = UIStrings.NO_DIRECTORY_V4;
        }

        // The table is refilled before the message and page completion are updated, so update
        // reads the new rows.
        populateFeaturesTable();

        // An empty message clears any earlier error by passing null to setErrorMessage.
        if (!errorMessage.equals(""))
        {
            setErrorMessage(errorMessage);
        }
        else
        {
            setErrorMessage(null);
        }
        // Recomputes the checked labels from the rebuilt table, where every new feature row starts
        // checked.
        update();
    }
    
    /**
     * Cuts a directory name at its first underscore to drop the version; a name with no
     * underscore, or one starting with an underscore, comes back unchanged.
     */
    private String getFeatureName(String featureName){
   		if (logger.isLoggable(Level.FINER))
			logger.entering(className, "getFeatureName");
   		
   		int index = featureName.indexOf('_');
   		if (index > 0)
   			featureName = featureName.substring(0, index);
   		
   		return featureName;
    }

    /**
     * Sets the check state of every row but does not call update; both button listeners call it
     * right after.
     */
    private void alterTable(CheckboxTableViewer table, boolean selection)
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "alterTable");

        for (int i = 0; i < table.getTable().getItemCount(); i++)
        {
            TableItem item = table.getTable().getItem(i);
            item.setChecked(selection);
        }
    }

    ////////////////////////////////////
    // return a list of feature names selected by the user, mapped to their featureIDs for import
    public ArrayList getFeaturesSelected()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "getFeaturesSelected");
        if (featuresSelected == null)
        {
            return null;
        }
        ArrayList updates = new ArrayList();
        for (int i = 0; i < featuresSelected.size(); i++)
        {
            String key = (String)featuresSelected.get(i);
            // Each checked label is turned back into its feature id through the map built by the
            // last scan.
            updates.add(features.get(key));
        }
        return updates;
    }

    ////////////////////////////////////
    // returns whether or not this page is finished
    public boolean isPageComplete()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "isPageComplete");
        // Overrides WizardPage's flag so completion depends only on the labels collected at the
        // last update.
        if ((featuresSelected == null) || (featuresSelected.size() == 0))
        {
            return false;
        }
        return true;
    }

    /////////////////////
    // when something on the form is updated (either selections and/or the import location)
    // this method is called to fixup the data in this page
    public void update()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "update");

        // A new list on each call, so unchecked rows drop out of the selection.
        featuresSelected = new ArrayList();

        for (int i = 0; i < featuresTableViewer.getTable().getItemCount(); i++)
        {
            if (featuresTableViewer.getTable().getItem(i).getChecked())
            {
                // The row text is the display label, which is also the key used in the features
                // map.
                String key = featuresTableViewer.getTable().getItem(i).getText();
                featuresSelected.add(key);
            }
        }
        if (featuresSelected.size() != 0)
        {
            setPageComplete(true);
        }
        else
        {
            setPageComplete(false);
        }

        // tell the confirmation page to setup again
        ConfirmSelectedPage.setup(featuresSelected);

        // Resets inputDir to the raw text, undoing the suffix separateAndPopulate appends for V4.
        inputDir = inputDirText.getText();


    }

    // returns the ids of the currently installed features
    public ArrayList getCurrentFeatures()
    {
    	 if (logger.isLoggable(Level.FINER))
				logger.entering(className, "getV4Features");

        ISALocalSite localSite  = new ISALocalSite();
        ArrayList featureList = new ArrayList();

        try
        {
            // An update manager exception is swallowed, leaving in the list whatever ids were
            // added before it was thrown.
            IISAFeature[] features  = localSite.getInstalledFeatures(false, null);
            for (int i=0; i < features.length; i++)
            {
                String id   = features[i].getId();
                featureList.add(id);
            }
        }
        catch(ISAUpdateManagerException ex)
        {
        }
        
        // The anchor id is always added, even if the query failed, so the anchor feature is never
        // offered for import.
        featureList.add("com.ibm.rcp.site.anchor.user.feature");

        return featureList;
    }

    /**
     * Returns the display label of one feature directory: the label attribute from its manifest,
     * resolved through a properties file when it starts with "%", or else the directory name
     * passed as child.
     */
    private String findLabel(File parent, String child)
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "findLabel");

        File manifestFile = null;
        File featureFile = null;
        try 
        {
        	featureFile = new File(parent.getPath() + File.separatorChar + child);
            manifestFile = new File(featureFile, FEATURE_MANIFEST);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // do not resolve external entities of the manifest
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            SAXParser parser = factory.newSAXParser();
            
            // The handler records the label attribute of each feature element it meets; if there
            // are several, the last one wins.
            parser.parse(manifestFile, new DefaultHandler() {
                private static final String ELEMENT_FEATURE = "feature"; //$NON-NLS-1$
                private static final String ATTR_LABEL = "label"; //$NON-NLS-1$
                
                public void startElement(String uri, String lname, String qname, Attributes attributes) throws SAXException {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest("FeatureManifestHandler parsing start of element: " + qname); //$NON-NLS-1$
                    }
                    if (ELEMENT_FEATURE.equals(qname) ) {
                        // <feature
                        currentFeatureLabel    = attributes.getValue(ATTR_LABEL);
                    }
                }
                
            });
            
            String featureName = currentFeatureLabel;
            // The shared field is cleared right after use so the next call cannot pick up this
            // feature's label.
            currentFeatureLabel = null;
            
            // A label such as "%featureName" is a key: the text after "%" is looked up for the
            // feature, and a null result falls through to the directory name.
            if (featureName != null && featureName.startsWith("%")) //$NON-NLS-1$
            {
            	String value = PropertiesFileAccessor.getValue(featureFile, "feature", featureName.substring(1));
            	if (value != null)
            		return value;
            }
            else if (featureName != null)
            {
            	return featureName;
            }

        } catch (ParserConfigurationException pce) {
            String message = Messages.bind(Messages.MANIFEST_PARSE_ERROR, manifestFile.getAbsolutePath());
            // Parse and read failures are only logged as warnings; the method then returns the
            // directory name.
            logger.log(Level.WARNING, message, pce);
        } catch (SAXException se) {
            String message = Messages.bind(Messages.MANIFEST_PARSE_ERROR, manifestFile.getAbsolutePath());
            logger.log(Level.WARNING, message, se);
        } catch (IOException ie) {
            String message = Messages.bind(Messages.MANIFEST_PARSE_ERROR, manifestFile.getAbsolutePath());
            logger.log(Level.WARNING, message, ie);
       }
        // When the manifest cannot be parsed or read, or gives no label, the feature's directory
        // name is used as its label.
        return child;
    }

    /**
     * Returns the raw directory text without the V4 suffix, or an empty string before any page has
     * built its controls.
     */
    public static String getWorkspaceDir()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "getWorkspaceDir");

        if (inputDirText != null)
        {
            return inputDirText.getText();
        }
        else
        {
            return "";
        }
    }

    public boolean skip()
    {
   		if (logger.isLoggable(Level.FINER))
			   logger.entering(className, "skip");

        // Always answers false.
        return false;
    }
    
    /**
     * Does nothing unless createControl has run and dispose has not, since it touches the static
     * widgets and the last constructed page.
     */
    public static void updateLabels(int migrationVersion) {
    	if (initialized == false)
    		return;
    	
		if (migrationVersion == V3){
		  inputDirLabel.setText(UIStrings.INSTALLATION_DIRECTORY);
		  instance.setDescription(UIStrings.IMPORT_ADD_ONS_3X);
		}
		else {
		    instance.setDescription(UIStrings.IMPORT_ADD_ONS_40);
		    inputDirLabel.setText(UIStrings.WORKSPACE_DIRECTORY);
		}
	    
	    // Setting the text goes through the modify listener, so the default directory for the new
	    // version is scanned at once.
	    inputDirText.setText(PluginMigrationWizard.getDefaultDirectory());
    }
    
	public void dispose() {
		// The flag is cleared before the widgets are disposed, so updateLabels stops touching
		// them.
		initialized = false;
		super.dispose();
		
	}
}
