/*
 * Builds the notifications preference page as a tree of preference extensions. The label provider
 * set in the constructor fills a second column with each alert entry's sound file name.
 * createContents wraps a one-column grid in a scrolled page, and createTabContents lets the
 * superclass build the tree, adds the sound column and fills the rows. Saving hands off to the
 * superclass and then persists the plugin store. For defaults, setDefaultPrefs writes one bundled
 * alert sound path under several per-event keys, and RestoreDefaultToWidgets resets the tab's
 * controls and the shared static eventSounds array.
 */
package com.ibm.collaboration.realtime.alertmanager.notifications.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.ICTAlertManagerCornerPicker;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.UIDependencies;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListNode;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListTableTreePage;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class represents the Notifications preference settings page. 
 */
public class NotificationsPreferences extends PreferenceListTableTreePage {
	
  	// Global variables
    public static final String eventNames[] = { 
        Messages.notification_preferences_tab2_table_item1, 
        Messages.notification_preferences_tab2_table_item2,
        Messages.notification_preferences_tab2_table_item3,
        Messages.notification_preferences_tab2_table_item4,
        Messages.notification_preferences_tab2_table_item7,
        Messages.notification_preferences_tab2_table_item8
    };
 
    /**
     * Every entry starts as the localized default-sound label. validateAllSoundFiles and
     * RestoreDefaultToWidgets replace entries in place; the array is static, so every page
     * instance sees those changes.
     */
    public static final String eventSounds[] =    {
	    	 
    	Messages.notification_preferences_tab2_default_sound,
    	Messages.notification_preferences_tab2_default_sound,
    	Messages.notification_preferences_tab2_default_sound,
    	Messages.notification_preferences_tab2_default_sound,
    	Messages.notification_preferences_tab2_default_sound,
    	Messages.notification_preferences_tab2_default_sound
    };
    
    /**
     * Seven slots against six event names. RestoreDefaultToWidgets stops at tItem.length - 2,
     * which is 5, keeping its index inside eventNames and eventSounds.
     */
    public TableItem[] tItem = new TableItem[7];
    /**
     * One play-sound flag per event row; RestoreDefaultToWidgets sets all of them back to true.
     */
    public boolean[] bPlaySound = { true, true, true, true, true, true, true };
    
    /**
     * Rows are events and columns feed CheckButton1, CheckButton2 and CheckButton3 for the row at
     * nIndex. RestoreDefaultToWidgets overwrites every row with true, true, false, so after a
     * reset the first and last rows no longer match these initial values.
     */
    public boolean[][] bOptions = {
		{ true, true, true },
		{ true, true, false },
		{ true, true, false },
		{ true, true, false },
		{ true, true, false },
		{ true, true, false },
		{ true, true, true }}; //true-Enabled by default/false-Disabled by default
    
	
	Button flashTaskbar;
	Button sysTrayIcon;
	Button bringWindowToFront;
	Button slideEffect;
	Button fadeEffect;
	Button nullEffect;
	Button lessIntrusiveWindow;
	Button standardWindow;
	Button closeAlerts;
	Button playSound;
	Button showHighlight;
	Button soundFileLocationText;
	Button browseHighlightColor;
	Button browseSoundFile;	
	Button bApplySoundButton;	

	Label scopeLabel;
	Link voiceChatPreflabel;
	
	Text soundFileText;
	Text tab2SoundFileText;
	
    RGB highlightRectangleRGB;
    Integer nRed = new Integer(0);
    Integer nGreen = new Integer(0);
    Integer nBlue = new Integer(0);
	
	ICTAlertManagerCornerPicker cornerPicker;
	Text alertDelay;
	Text alertTypeDescriptionText;
    Table tempTable = null;
    /**
     * Row used by RestoreDefaultToWidgets to load bOptions, bPlaySound and eventSounds into the
     * tab 2 controls.
     */
    int nIndex = 0;
    
    // Tab2 controls
    Button PlaySoundButton = null;
    Button bDemoSoundButton = null;
    Button CheckButton1 = null;
    Button CheckButton2 = null;
    Button CheckButton3 = null;
    Button bBrowseButton = null;
    Label OptionsLabel;
    
    UIDependencies effectsDependencies;
    UIDependencies alertsDisabledDependencies;
    UIDependencies standardWindowDependencies;
    UIDependencies standardWindowDependencies1;
    
    String lessIntrusiveDescription = Messages.alertmanager_show_animated_window;
    String standardWindowDescription = Messages.alertmanager_show_standard_window;
    String alertsDisabledDescription = Messages.alertmanager_do_not_show_any_alerts;

    /**
     * Fetched once in the constructor; setDefaultPrefs does nothing when it is null.
     */
    private final Preferences ps;
		
	/**
	 * Released in dispose when it is non-null.
	 */
	private Image im;
		 
	// Static Global Variables for the first Tab
	public static String globalSoundFile = null;
	   
    public NotificationsPreferences()
    {
        super(NotificationsPreferences.class.getName(), Messages.notification_preferences_tab2_label1);
        setUseScrollPage(false);
        ps = AlertManagerPlugin.getDefault().getPluginPreferences();
        setLabelProvider(new ITableLabelProvider(){
        	public Image getColumnImage(Object element, int columnIndex) {
        		return null;
        	}
        	// Column 0 is the extension's label. Column 1 gives a sound file name only for
        	// NotifyWindowPreference entries. Any other object, column or extension type falls
        	// through to null.
        	public String getColumnText(Object obj, int col)	{
        		
        		if( obj instanceof PreferenceListExtension ){
            	  PreferenceListExtension ext = (PreferenceListExtension)obj;
            	  switch ( col ){	 
            	    case 0:
            	      return ext.getLabel();   
            	    case 1:
            	    	if(ext instanceof NotifyWindowPreference)
            	    		return ((NotifyWindowPreference)ext).getSoundFileName();
            	  }  
            	} 
            	return null;        
            }
        	public void addListener(ILabelProviderListener listener) {
        		
        	}
        	public void dispose() {		
        	}
        	public boolean isLabelProperty(Object element, String property) {		
        		return false;
        	}
        	public void removeListener(ILabelProviderListener listener) {		
        	}
        });
    }
    
    /**
     * The superclass writes its values first; only then does the plugin store get saved, so the
     * saved store includes them.
     */
    protected void savePreferenceValues(){
//  	Save super settings
    	super.savePreferenceValues();
    	AlertManagerPlugin.getDefault().savePluginPreferences();
   }
    
    
   /**
    * The body gets zero margins, and the inner page has one column with 15-pixel vertical spacing
    * and fills both directions. The caller receives the ScrolledPage, not the inner page.
    */
   protected Control createContents(Composite parent){
	   ScrolledPage scrolledPage = new ScrolledPage(parent);
	   Composite scrolledPagComp = scrolledPage.getBody();
	   GridLayout layout = new GridLayout();
	   layout.marginHeight = 0;
	   layout.marginWidth = 0;
	   scrolledPagComp.setLayout(layout);
	   Composite page = new Composite(scrolledPagComp, SWT.NONE);
	   page.setBackground(parent.getBackground());
	   GridLayout gridLayout = new GridLayout();
	   gridLayout.numColumns = 1;
	   gridLayout.verticalSpacing = 15;
	   page.setLayout(gridLayout);
	   page.setLayoutData(new GridData(GridData.FILL_BOTH));
	   createTabContents(page);
	   return scrolledPage;
   }
   
    public void dispose()
    {
    	super.dispose();
        if(im != null)
        {
            im.dispose();
        }
    }
	      
	/**
	 * Keeps each eventSounds entry only if it resolves to a readable file; otherwise the entry
	 * becomes the plugin path of audio/alert.wav. A relative entry is tried under the install path
	 * first, then through OSUtils.getFilePath for the plugin. An absolute entry is checked as
	 * given, and a null entry counts as not found. For example, a relative audio/x.wav missing
	 * from the install directory but present in the plugin passes on the second try and is kept.
	 */
	public void validateAllSoundFiles()
	{
		//If any of the sound files are not set to valid filenames, set them
		//to the default sound.
	     String soundFileName = "alert.wav";  //$NON-NLS-1$
		File file = null;
		boolean found = false;
		String fullPath = null;
        String filePath;
        String soundFilePath = OSUtils.getFilePath(AlertManagerPlugin.getDefault(),
        		"audio" + File.separator + soundFileName);  //$NON-NLS-1$
        for( int nLoop = 0; nLoop < eventSounds.length; nLoop++ )
        {
        	// Reset for each entry; otherwise one readable file would let every later invalid
        	// entry keep its value.
        	found = false;
            filePath = eventSounds[nLoop];
            if( filePath != null )
            {
            	if( OSUtils.isRelativePath( filePath))
                {
        			fullPath = OSUtils.getInstallPath() + File.separator + filePath;
	                //This could fail on a non-nls machine.
        			if( fullPath != null ) 
    	            {
    	            	file = new File( fullPath );
    	            	if( file.exists() && file.canRead())
    	            	{
	            			found = true;
    	            	}
    	            }
					//Is this a valid sound file after all?
					if( !found )
					{
						// The second lookup runs only when the install-path file is missing or
						// unreadable.
						fullPath = OSUtils.getFilePath( AlertManagerPlugin.getDefault(), filePath );
	
						if( fullPath != null )
						{
			            	file = new File( fullPath );
			            	if( file.exists() && file.canRead())
	    	            	{
		            			found = true;
	    	            	}
	            		}
	            	}
            	}
            	else
            	{
            		//Check the full path
	            	file = new File( filePath );
	            	// An absolute path must both exist and be readable to be kept.
	            	if( file.exists())
	            	{
	 	            	if( file.canRead())
		            	{
	    	        		found = true;
	        	    	}
	        	    }
            	}
            }
                
            // Only failing entries are overwritten, so valid custom sounds keep their paths.
            if( !found )
            {
           		eventSounds[ nLoop ] = soundFilePath;
           	}
        }
    }
	   
	   /**
	    * Returns the text after the last backslash, or after the last slash when there is no
	    * backslash. The backslash search wins, so a\b/c.wav yields b/c.wav. A separator at index 0
	    * is not stripped, so /x.wav comes back whole. A null argument throws NullPointerException.
	    */
	   public String removePath(String sFilename)
		{
			String sTemp = null;
			int nStringIndex = 0;

		    nStringIndex = (sFilename.lastIndexOf("\\"));
		    if ( nStringIndex < 0 ) nStringIndex = (sFilename.lastIndexOf("/"));
		      
		      if ( nStringIndex > 0)
		             sTemp = sFilename.substring(nStringIndex+1);
		      else sTemp = sFilename;
		      return sTemp;
		}

	/**
	 * globalSoundFile is static, so clearing it affects every instance before the superclass
	 * restores its defaults.
	 */
	protected void performDefaults(){
		globalSoundFile = null;
		super.restoreDefaultPrefs();
	}
	
	/**
	 * Returns true after saving, which JFace treats as accepting the OK press.
	 */
	public boolean performOk(){
		savePreferenceValues();
	    
	    return true;
	}

    /**
     * Resolves one default sound path and stores it under the per-event keys 0 to 3, 6, 7 and 9;
     * other event keys keep their current values. The install-directory copy of audio/alert.wav
     * wins when it exists and is readable; otherwise OSUtils.getFilePath supplies the plugin's
     * copy.
     */
    public void setDefaultPrefs()
    {
        String filePath;
    	if( ps != null )
        {
            String sDefaultSound = null;
            String fullPath;
            String soundFileName = "alert.wav";  //$NON-NLS-1$
            filePath = "audio" + File.separator + soundFileName; //$NON-NLS-1$
        	File file = null;
    		fullPath = null;
    		boolean found1 = false;
    		fullPath = OSUtils.getInstallPath() + File.separator + filePath;
        //This could fail on a non-nls machine.
			if( fullPath != null ) 
            {
            	file = new File( fullPath );
            	if( file.exists() && file.canRead())
            	{
        			found1 = true;
            	}
            }
			if( !found1 ) 
			{
				fullPath = OSUtils.getFilePath( AlertManagerPlugin.getDefault(), filePath);
			}

          
            sDefaultSound = fullPath;
            
            // setValue changes the current value, not the store's default, so these writes are
            // saved with the rest by savePreferenceValues.
            ps.setValue("pref_event_0_soundfile", sDefaultSound);
            ps.setValue("pref_event_1_soundfile", sDefaultSound);
            ps.setValue("pref_event_2_soundfile", sDefaultSound);
            ps.setValue("pref_event_3_soundfile", sDefaultSound);
            ps.setValue("pref_event_6_soundfile", sDefaultSound);
            ps.setValue("pref_event_7_soundfile", sDefaultSound);
            ps.setValue("pref_event_9_soundfile", sDefaultSound);
        }
    }
   
  	/**
  	 * Puts the tab back to its defaults: the less-intrusive window, the slide effect, the
  	 * south-east corner at 250 by 175 with 10 padding, auto-close with delay text 10, sound on for
  	 * every event and options true, true, false. It then resolves the default sound the same way
  	 * as setDefaultPrefs, copies it into eventSounds and the first six rows, and loads the
  	 * controls for the row at nIndex. None of the widget fields, tItem entries or tempTable is
  	 * null-checked, so all must already exist.
  	 */
  	public void RestoreDefaultToWidgets()
	{
		lessIntrusiveWindow.setSelection(true);
		standardWindow.setSelection(false);
		flashTaskbar.setSelection( false);
		// Taskbar, tray and bring-to-front are hidden; bringWindowToFront stays selected even
		// though it is invisible.
		flashTaskbar.setVisible(false);
		sysTrayIcon.setSelection(false);
		sysTrayIcon.setVisible(false);
		bringWindowToFront.setSelection(true);
		bringWindowToFront.setVisible(false);
		cornerPicker.setCorner("SE");
		cornerPicker.setHeight(175);
		cornerPicker.setWidth(250);
		cornerPicker.setEdgePadding(10);
		closeAlerts.setSelection(true);
		alertDelay.setText("10");
		//Default to disabled publish highlight
		showHighlight.setSelection(false);
		nullEffect.setSelection(false);
		slideEffect.setSelection(true);
		
        for( int loop = 0 ; loop < bPlaySound.length ; loop++ )
        {
            bPlaySound[ loop ] = true;                    
        }
        
        String sDefaultSound = null;
        String fullPath;
        String soundFileName = "alert.wav";  //$NON-NLS-1$
        String filePath = "audio" + File.separator + soundFileName; //$NON-NLS-1$
    	File file = null;
		fullPath = null;
		boolean found1 = false;
        
		fullPath = OSUtils.getInstallPath() + File.separator + filePath;
			//This could fail on a non-nls machine.
				if( fullPath != null ) 
		        {
		        	file = new File( fullPath );
		           	if( file.exists() && file.canRead())
		           	{
		       			found1 = true;
		           	}
		           
				}
		if( !found1 ) 
		{
			fullPath = OSUtils.getFilePath( AlertManagerPlugin.getDefault(), filePath);
		}

       sDefaultSound = fullPath;
        
        
        // nLoop runs from 0 to 5. Each row shows the event name and only the file-name part of the
        // default sound, via removePath.
        for( int nLoop = 0; nLoop <= tItem.length - 2; nLoop++ )
        {
          	eventSounds[ nLoop ] = sDefaultSound;
            tItem[ nLoop ].setText( new String[] { eventNames[ nLoop ], removePath( sDefaultSound ) } );
        }
        
        
        for(int newLoop = 0; newLoop < bOptions.length; newLoop++)
        {
			bOptions[newLoop][0] = true;
    		bOptions[newLoop][1] = true;
    		bOptions[newLoop][2] = false;
        }
        
    	// The first row is selected, but the controls below are loaded from nIndex, which need not
    	// be 0.
    	tempTable.setSelection( 0 );
        
        CheckButton1.setEnabled(true);
        CheckButton1.setVisible(true);
        CheckButton1.setText( Messages.notification_preferences_tab2_label5);
        CheckButton2.setEnabled(true);
        CheckButton2.setVisible(true);
        CheckButton2.setText( Messages.notification_preferences_tab2_label6 );
        // The third checkbox is hidden but still gets its selection from bOptions two lines below.
        CheckButton3.setVisible(false);

        CheckButton1.setSelection( bOptions[ nIndex ][ 0 ] );
		CheckButton2.setSelection( bOptions[ nIndex ][ 1 ] );
		CheckButton3.setSelection( bOptions[ nIndex ][ 2 ] );
        	       
		bApplySoundButton.setEnabled( true );
		bApplySoundButton.setVisible( true );
		bBrowseButton.setEnabled( true );
		bBrowseButton.setVisible( true );
		PlaySoundButton.setEnabled( true );
		PlaySoundButton.setSelection( bPlaySound[ nIndex ] );
		PlaySoundButton.setVisible( true );
		// The demo button is usable only when sound is on for the current row.
		bDemoSoundButton.setEnabled( bPlaySound[ nIndex ] );
		bDemoSoundButton.setVisible( true );
		tab2SoundFileText.setEnabled( true );
		tab2SoundFileText.setVisible( true );
		tab2SoundFileText.setText( eventSounds[ nIndex ] );

    	voiceChatPreflabel.setVisible( false );

   }

		/**
		 * Forwards the event unchanged to the MessageProcessor singleton.
		 */
		public void postMessageEvent(MessageEvent event)
		{
			MessageProcessor.getInstance().postMessageEvent(event);
		}

//-------------------------------Carpet 2 Tree Stuff----------------------------------------------
	public TreeItem getTreeItem(PreferenceListExtension ext){
		return super.getTreeItem(ext);
	}
	
	public TreeItem[] getItems(){
		// The cast through Object compiles whatever type getTableControl declares; at run time it
		// throws ClassCastException unless the control is a Tree.
		Tree tree = (Tree)(Object)getTableControl();
		if(tree != null){
			return tree.getItems();
		}
		return null;
	  }
//------------------------------------------------------------------------------------------------
	private Control createTabContents( Composite tf ) 
	  {
		// The column can only be added after the superclass has created the control;
		// label-provider column 1 supplies its text.
		Control cont = super.createContents( tf );
		TreeColumn col = new TreeColumn( (Tree)(Object)getTableControl(), SWT.NONE );
	       col.setText( Messages.notification_preferences_tab2_column2_header );
	       col.setWidth( 100 );
//      	Retrieve preferences
	    refreshTableItems();
	    return cont;
	  }
	
	
	public void refreshTableItems(){
		super.refreshTableItems();
	}
	
	public void refreshTableItem(PreferenceListExtension ext){
		super.refreshTableItem(ext);
	}
	
	/**
	 * Resets alert data on each top-level NotifyWindowPreference and, through
	 * resetChildrenAlertSettings, on the direct children of each PreferenceListNode. An extension
	 * that is both types gets both resets.
	 */
	public void resetAllAlertSettings(){
		PreferenceListExtension[] exts = getPreferenceExtensions();
		if(exts != null){
			for(int i = 0; i < exts.length; i++){
				if(exts[i] instanceof NotifyWindowPreference){
					NotifyWindowPreference nwp = (NotifyWindowPreference)exts[i];
					nwp.resetAlertSettingsData();
				}
				if(exts[i] instanceof PreferenceListNode){
					PreferenceListNode node = (PreferenceListNode)exts[i];
					resetChildrenAlertSettings(node);
				}
			}         
		}	
	}
	
	/**
	 * A null child list is a no-op. Children that are not NotifyWindowPreference, including nested
	 * nodes, are skipped, so only one level below a node is reset.
	 */
	private void resetChildrenAlertSettings(PreferenceListNode ext){
		PreferenceListExtension[] exts = ext.getChildren();
		if(exts == null){
			return;
		}
		for( int i = 0 ; i < exts.length ; i++ ){
			if(exts[i] instanceof NotifyWindowPreference){
				NotifyWindowPreference nwp = (NotifyWindowPreference)exts[i];
				nwp.resetAlertSettingsData();
			}
		}
	}
  }
