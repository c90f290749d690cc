package com.ibm.collaboration.realtime.instantshare.preferences;

import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Handles plug-in preferences
 */
public class InstantSharePreferences extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Taken once from the plugin and shared with it; edits reach the store only in performOk and
     * reach disk only through savePluginPreferences.
     */
    private Preferences asPreferences = null;
    private Button changeFileLocation = null;
    private Text fileLocation = null;

    /**
     * URL for meeting server
     */
    public static final String PREFS_MEETING_SERVER = "meetingserver.url";
    
    /**
     * Preference to control if the meeting server should be joined
     */
    public static final String PREFS_JOIN_MEETINGSERVER = "joinmeetingserver.enabled";
    
    /**
     * Preferences to control if default community should be joined
     */
    public static final String PREFS_JOIN_DEFAULTCOMMUNITY = "joindefaultcommunity.enabled";

    /**
     * Location for snapshots on the file system
     */
    public static final String PREFS_SNAPSHOT_LOC = "snapshot.store.location";

    /**
     * Default constructor
     */
    public InstantSharePreferences()
    {
        // Get a reference to the saved pluggin preferences
    	asPreferences = InstantSharePlugin.getDefault().getPluginPreferences();
    }

    /**
     * The controls built here are what performOk and performDefaults read, so those two assume
     * this method has already run.
     */
    @Override
    protected Control createContents(Composite parent) {
    	
        super.setTitle(Messages.prefs_title);
        
        // Create a group control to hold the settings (border with label)
        Group snapshotSettings = new Group(parent, SWT.NONE);
        snapshotSettings.setText(Messages.prefs_snapshot_title);
        
        // Setup the layout for the group
        GridLayout gridLayout = new GridLayout();
        // Three columns hold the label, text field and button in one row; the content label above
        // spans all three.
        gridLayout.numColumns = 3;
        snapshotSettings.setLayout(gridLayout);
        GridData layout = new GridData(GridData.FILL_HORIZONTAL);
        layout.grabExcessVerticalSpace = false;
        snapshotSettings.setLayoutData(layout);
        
        // Add the content lable
        Label contentLabel = new Label(snapshotSettings, SWT.WRAP);
        contentLabel.setText(Messages.prefs_snapshot_content);
        
        // Add the location label
        Label locationLabel = new Label(snapshotSettings, SWT.NONE);
        locationLabel.setText(Messages.prefs_snapshot_location_label);
        
        // Add the file location input box
        fileLocation = new Text(snapshotSettings, SWT.BORDER);
        // Starts from the stored value, not the default; performDefaults is the only path to the
        // default.
        fileLocation.setText(asPreferences.getString(InstantSharePreferences.PREFS_SNAPSHOT_LOC));
        
        // Add the button to change the file location
        changeFileLocation = new Button(snapshotSettings, SWT.NONE);
        changeFileLocation.setText(Messages.prefs_snapshot_location_button);
        changeFileLocation.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected (SelectionEvent event)
            {
                // The dialog opens at whatever the field holds now, including text typed but not
                // yet saved.
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.NONE);
                dialog.setFilterPath(fileLocation.getText());
                String selected = dialog.open();
                // open() returns null when the user cancels, so the typed path is kept.
                if (selected != null)
                {
                    fileLocation.setText(selected);
                }
            }
        });
        
    	// Adjust the layout of the content label
        GridData contentGrid = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning all three columns puts the wrapping text on its own rows above the location
        // row.
        contentGrid.horizontalSpan = 3;
        contentGrid.verticalSpan = 2;
        // A width hint lets SWT.WRAP break the text instead of widening the page to one long line.
        contentGrid.widthHint = 300;
        contentLabel.setLayoutData(contentGrid);
        
        // Adjust the layout of the location label
        GridData locationGrid = new GridData();
        locationGrid.horizontalSpan = 1;
        locationLabel.setLayoutData(locationGrid);
        
        // Adjust the layout of the field to input the location
        GridData fileLoc = new GridData(GridData.FILL_HORIZONTAL);
        fileLoc.horizontalSpan = 1;
        fileLocation.setLayoutData(fileLoc);
        
        // Adjust the layout of the button for the file location
        GridData fileLocGrid = new GridData();
        fileLocGrid.horizontalSpan = 1;
        changeFileLocation.setLayoutData(fileLocGrid);
        
        // Return the control that wraps all of the content
        return snapshotSettings;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {}
    
    /**
     * Whatever the field holds, an empty string included, is written and flushed before the base
     * class closes the page.
     */
    @Override
    public boolean performOk() {
        // Save the file location path when the ok button is pressed
        if (fileLocation.getText() != null)
        {
            asPreferences.setValue(InstantSharePreferences.PREFS_SNAPSHOT_LOC, fileLocation.getText());
        }
        
        // Flush changes to preferences to disk
        InstantSharePlugin.getDefault().savePluginPreferences();
        
        return super.performOk();
    }
    
    @Override
    protected void performDefaults() {
        // Only the field is reset; the stored value stays until OK is pressed.
        super.performDefaults();
        // Return the default file location to its original value
        this.fileLocation.setText(this.asPreferences.getDefaultString(InstantSharePreferences.PREFS_SNAPSHOT_LOC));
    }
}
