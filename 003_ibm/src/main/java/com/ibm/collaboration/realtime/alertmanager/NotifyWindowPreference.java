package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.alertmanager.prefs.AlertSettingsDialog;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListChild;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 *
 * the one notification checkbox control, for the
 * list view of all notifications
 */
public abstract class NotifyWindowPreference implements PreferenceListExtension, PreferenceListChild
{
	// UI Controls
	protected Button bringWindowFront;
    protected Button flashWindow;
    protected Button playSound;
    protected Text soundFile;
    protected Button browseSound;
    protected Button previewSound;
    protected Label alertType;
    protected Button alertOptions;
    protected Button applySound;
    
	/**
	 * The show flags are read only while controls are created, so they must be set before
	 * createControls. They also decide which options saveValues and getAlertSettingsData write.
	 */
	private boolean showBringWindowFront = true;
	private boolean showFlashWindow = true;
	private boolean showPlaySound = true;
	private boolean showShowAlert = true;
	private boolean enabled = false; // assume disabled
    private PreferencePage parentPage;
    /**
     * The value fields hold the loaded or saved state. They follow the controls only after
     * saveValues, except soundFileValue, which every edit of the text box updates.
     */
    protected boolean bringWindowFrontValue = false;
    protected boolean flashWindowValue = false;
    protected boolean playSoundValue = false;
    protected String soundFileValue = null;
    protected String fileName = null;
    protected boolean showAlertValue = false;

	private AlertSettingsData settingsData = null;
    private String alertSettingsKey = null;

    /* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListChild#createControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createControls(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout fl = new GridLayout(1, false);
		fl.marginHeight = 8;
		fl.marginWidth = 8;
		comp.setLayout(fl);
		createNotificationControls(comp);
		// Controls of settings the administrator locked are disabled.
		AlertManagerPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());
	}

	/** The controls of this row with the alert manager settings they edit; none by default. */
	protected List<UIPreferencePair> createWidgetPrefList()
	{
		return new ArrayList<UIPreferencePair>();
	}

	/**
	 * create notification checkboxes
	 * @param parent where to create the items
	 */
	protected void createNotificationControls(Composite parent)
	{
		// Creation order is the top-to-bottom order in the one-column grid. A hidden option leaves
		// no gap.
		createShowAlert(parent);
		createBringWindowFront(parent);
		createFlashWindow(parent);
		createPlaySound(parent);
	}

	/**
	 * create the bring window front checkbox
	 * @param parent where to create the button
	 */
	protected void createBringWindowFront(Composite parent)
	{
		if(showBringWindowFront)
		{
	    	bringWindowFront = new Button(parent, SWT.CHECK);
	    	bringWindowFront.setText(Messages.notification_preferences_tab2_label5);
		}
    }

	/**
	 * create the flash window check box
	 * @param parent where to create the button
	 */
    protected void createFlashWindow(Composite parent)
	{
		if(showFlashWindow)
		{
	    	flashWindow = new Button(parent, SWT.CHECK);
	    	flashWindow.setText(Messages.notification_preferences_tab2_label6);
		}
	}

    /**
     * create the play sound checkbox and sound file selection button
     * @param parent where to create the items
     */
	protected void createPlaySound(Composite parent)
	{
		if(showPlaySound)
		{
			Composite sound = new Composite(parent, SWT.NONE);
			FormLayout layout = new FormLayout();

			layout.marginHeight = 3;
			layout.marginWidth  = 0;
			sound.setLayout(layout);

			playSound = new Button(sound, SWT.CHECK);
			playSound.setText(Messages.notification_preferences_tab2_label4);

			playSound.addSelectionListener(new SelectionAdapter()
	        {
				public void widgetSelected(SelectionEvent e)
				{
					// Checking enables the file field and browse button, and the preview button
					// only while the page is valid. Unchecking disables all three.
					enableSoundControls(playSound.getSelection());
				}
			});

			Label label = new Label(sound, SWT.NONE);
			soundFile = new Text(sound, SWT.BORDER);

			browseSound = new Button(sound, SWT.PUSH);
			browseSound.setText(Messages.notification_preferences_tab2_button2);

			browseSound.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// On cancel the trimmed text is written back, so cancelling also drops
					// surrounding blanks from the field.
					String temp = soundFile.getText().trim();
					FileDialog fd = new FileDialog(browseSound.getShell(), SWT.OPEN);
					fd.setFilterExtensions(new String[] { "*.wav" });  // we only work with wave files
					// if there is a value in the text box, point the file dialog at the location of the file
					if (temp != null && temp.length() > 0)
					{
						File currFile = new File(temp);
						// Only an existing file sets the dialog's start folder; otherwise it opens
						// at its default location.
						if (currFile.exists())
						{
							fd.setFilterPath(currFile.getParent());
						}
					}
					String filename = fd.open();
					if (filename != null)
					{
						soundFile.setText(filename);
						previewSound.setEnabled(true);
					}
					else
					{
						soundFile.setText(temp);
					}
				}
			});

			previewSound = new Button(sound, SWT.PUSH);
			previewSound.getAccessible().addAccessibleListener( new AccessibleAdapter()
			{
				public void getName(final AccessibleEvent e)
				{
					e.result = Messages.create_alert_dialog_label10;
				}
			});
			previewSound.setImage(ImageCache.getImage(
				AlertManagerPlugin.getDefault(), "images/ST_Volume_Cntrl.png"));
			previewSound.setToolTipText(Messages.create_alert_dialog_label10);
			
			previewSound.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e)
				{
					String soundFileName = soundFile.getText();
					if (soundFileName != null)
					{
						AlertManagerPlugin.getDefault().playAlertSound(soundFileName);
					}
				}
			});

			// Layout the controls
			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			playSound.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(playSound, 0, SWT.RIGHT);
			label.setLayoutData(fd);
			// Putting the label right after playSound in the child order sets its drawing and
			// traversal position.
			label.moveBelow(playSound);

			fd = new FormData();
			// The text field is centered vertically on the checkbox and sits between it and the
			// browse button, with 8-pixel gaps on both sides.
			fd.top = new FormAttachment(playSound, 0, SWT.CENTER);
			fd.left = new FormAttachment(playSound, 8);
			fd.right = new FormAttachment(browseSound, -8);
			soundFile.setLayoutData(fd);

			fd = new FormData();
			// In high contrast the buttons are raised one pixel relative to the top of the text
			// field.
			if (SwtUtils.usingHighContrast())
			    fd.top = new FormAttachment(soundFile, -1, SWT.TOP);
			else 
				fd.top = new FormAttachment(soundFile, 0, SWT.TOP);
			// Preview is pinned to the right edge and browse sits 8 pixels to its left, so the
			// text field takes the remaining width.
			fd.right = new FormAttachment(100, 0);
			previewSound.setLayoutData(fd);

			fd = new FormData();
			if (SwtUtils.usingHighContrast())
				fd.top = new FormAttachment(soundFile, -1, SWT.TOP);	
			else 
				fd.top = new FormAttachment(soundFile, 0, SWT.TOP);
			fd.right = new FormAttachment(previewSound, -8);
			browseSound.setLayoutData(fd);

			// FILL_HORIZONTAL lets the row span the page, which lets the text field grow.
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			sound.setLayoutData(gd);
			
			applySound = new Button(sound, SWT.NONE);
			applySound.setText(Messages.notification_preferences_tab2_button1);
			applySound.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The path becomes the global default, which initializeValues of every
					// preference prefers over its own value. Rows already shown get it through
					// setSoundOverride.
					NotificationsPreferences.globalSoundFile = soundFile.getText();
					if (parentPage instanceof NotificationsPreferences)
					{
						NotificationsPreferences page = (NotificationsPreferences)parentPage;
						TreeItem[] items = page.getItems();
						setSoundOverride(items);
					}
				}
			});
			
			fd = new FormData();
			fd.top = new FormAttachment(playSound, 8);
			fd.left = new FormAttachment(playSound, 8);
			applySound.setLayoutData(fd);

		}
	}

	/**
	 * Copies this text box's path into every NotifyWindowPreference in the tree, depth first
	 * through child items. Each item's data must be a PreferenceListExtension or null, or the cast
	 * throws.
	 */
	private void setSoundOverride(TreeItem[] items) {
      for (int i = 0; i < items.length; i++)
      {
         Object obj = items[i].getData();
         PreferenceListExtension notifier = (PreferenceListExtension)obj;
         if (notifier instanceof NotifyWindowPreference)
         {
        	 NotifyWindowPreference nwp = (NotifyWindowPreference)notifier;
        	 // Only preferences that already have a sound file take the new path and a new column
        	 // 1 label. A null value keeps the row showing the "varies" text.
        	 if (nwp.soundFileValue != null)
        	 {
        		 nwp.soundFileValue = soundFile.getText();
        		 items[i].setText(1, nwp.getSoundFileName());
        	 }
        	 // An existing text box is refreshed even when the value above was left unchanged; with
        	 // a null value it keeps its text.
        	 if (nwp.soundFile != null && nwp.soundFileValue != null)
        	 {
        		 nwp.soundFile.setText(nwp.soundFileValue);
        	 }
         }
         if (items[i].getItemCount() > 0)
         {
        	 setSoundOverride(items[i].getItems());
         }
      }
	}

	/**
     * create the alert type label and its configure button
     * @param parent where to create the items
     */
	  protected void createShowAlert(Composite parent)
	  {
	    if(showShowAlert)
	    {
	      Composite alert = new Composite(parent, SWT.NONE);
	      FormLayout layout = new FormLayout();
	      layout.marginHeight = 5;
	      layout.marginWidth  = 0;
	      alert.setLayout(layout);
	      alertType = new Label(alert, SWT.NONE);
	      // The window type "standard" shows the popup label and any other type shows the alert
	      // label. The call also copies the current value fields into the settings.
	      if (getAlertSettingsData() != null)
	          alertType.setText(NLS.bind(Messages.alert_type, 
	        		  "standard".equals(getAlertSettingsData().getAlertWindowType()) 
	        		  ? Messages.alert_type_popup 
	        				  : Messages.alert_type_alert));
	      
	      alertOptions = new Button(alert, SWT.PUSH);
	      alertOptions.setText(Messages.configure);

	      alertOptions.addSelectionListener(new SelectionAdapter()
	      {
	        public void widgetSelected(SelectionEvent e)
	        {
	          AlertSettingsDialog dialog =  new AlertSettingsDialog(alertOptions.getShell(),
	              NotifyWindowPreference.this);
	          AlertSettingsData data = getAlertSettingsData();
	          // The type is read before the dialog opens so that a change can be detected after it
	          // closes.
	          String type = data.getAlertWindowType();
		      data.setLabel(getLabel());
	          dialog.setAlertSettingsData(data);
	          
	          int ok = dialog.open();
	          // Only a return of 0 saves the dialog's settings; any other result discards them.
	          if (ok == 0)
	          {
	        	  AlertSettingsData info = dialog.getAlertSettingsData();
	        	  AlertManagerPlugin.getDefault().saveAlertSettings(info);
	        	  // The label is rebuilt only when the window type changed. Laying out two levels
	        	  // up lets the row fit the new text length.
	        	  if (type != null && !type.equals(info.getAlertWindowType()))
	        	  {
	        		  alertType.setText(NLS.bind(Messages.alert_type, 
	        				  "standard".equals(getAlertSettingsData().getAlertWindowType()) 
	            		      ? Messages.alert_type_popup : Messages.alert_type_alert));
	        		  alertType.getParent().getParent().layout();
	        		  // The accessibility event is posted only when that bundle is installed and
	        		  // the new type is "lessObtrusive".
	        		  if ((Platform.getBundle("com.ibm.collaboration.realtime.accessibility") != null) && info.getAlertWindowType().equals("lessObtrusive"))
	        		  {
	        			  MessageEvent me = new MessageEvent(AlertManagerPlugin.optimizeNotification4Acc);
	        			  me.setProperty("isCheck", "true");
	        			  MessageProcessor.getInstance().postMessageEvent(me);
	        		  }
	        	  }
	          }
	        }
	      });

	      // Layout the controls
	      FormData fd = new FormData();
	      fd.top = new FormAttachment(0, 0);
	      fd.left = new FormAttachment(0, 0);
	      alertType.setLayoutData(fd);


	      fd = new FormData();
	      // The configure button is centered vertically on the label, 8 pixels to its right.
	      fd.top = new FormAttachment(alertType, 0, SWT.CENTER);
	      fd.left = new FormAttachment(alertType, 8);
	      alertOptions.setLayoutData(fd);


	    }
	  }

	/**
	 * set whether or not to show a Bring to Front box
	 * @param showBringWindowFront <code>true</code> to show this checkbox; <code>false</code> to hide it.
	 */
	protected void setShowBringWindowFront(boolean showBringWindowFront)
	{
		this.showBringWindowFront = showBringWindowFront;
	}

	/**
	 * Like the other show setters, this takes effect only before createControls.
	 */
	protected void setShowShowAlert(boolean showShowAlert)
	{
	    this.showShowAlert = showShowAlert;
	}

	  /**
   * set whether or not to show a Flash Window box
   * @param showFlashWindow <code>true</code> to show this checkbox; <code>false</code> to hide it.
   */
	protected void setShowFlashWindow(boolean showFlashWindow)
	{
		this.showFlashWindow = showFlashWindow;
	}

	  /**
   * set whether or not to show a Play Sound box
   * @param showPlaySound <code>true</code> to show this checkbox; <code>false</code> to hide it.
   */
	protected void setShowPlaySound(boolean showPlaySound)
	{
		this.showPlaySound = showPlaySound;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListChild#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
	    // getEnabled returns this flag. The sound controls go through enableSoundControls, so they
	    // stay disabled while Play sound is unchecked.
	    this.enabled = enabled;
		if (bringWindowFront != null) bringWindowFront.setEnabled(enabled);
		if (flashWindow != null) flashWindow.setEnabled(enabled);
		if (playSound != null) playSound.setEnabled(enabled);
		enableSoundControls(enabled);
		if (alertOptions != null) alertOptions.setEnabled(enabled);
	}

	/**
	 * We only allow enabling the sound section if <code>enabled</code> is true AND playSound is selected
	 * @param enabled true to enable 
	 */
	private void enableSoundControls(boolean enabled)
	{
		// Disabling always applies. Enabling applies only while the checkbox is checked. Without a
		// playSound control nothing changes.
		if (playSound != null && (playSound.getSelection() && enabled ||!enabled))
		{
			// A sound file the administrator locked stays disabled.
			if (soundFile != null) soundFile.setEnabled(enabled && isSoundFileEditable());
			if (browseSound != null) browseSound.setEnabled(enabled && isSoundFileEditable());
			// Preview is enabled only while the page is valid, so a missing sound file keeps it
			// off. parentPage must be set before this runs with a preview button present.
			if (previewSound != null && parentPage.isValid()) previewSound.setEnabled(enabled);
		}
	}

	/** Whether the user may change the sound file; a subclass asks its plug-in's locks. */
	protected boolean isSoundFileEditable()
	{
		return true;
	}

	/**
	 * The sound file to show for a stored value: the value while the file exists, else
	 * audio/alert.wav under the install path, else under the plug-in path.
	 */
	protected String getValidSoundFileValue(String value)
	{
		if (value != null && new File(value).exists())
		{
			return value;
		}
		String soundFilePath = "audio" + File.separator + "alert.wav";
		String path = OSUtils.getInstallPath() + File.separator + soundFilePath;
		if (!new File(path).exists() && AlertManagerPlugin.getDefault() != null
				&& AlertManagerPlugin.getDefault().getPluginFilePath() != null)
		{
			path = AlertManagerPlugin.getDefault().getPluginFilePath() + soundFilePath;
		}
		return path;
	}

	/** The preference page the row is on (the one set with setPrefPage). */
	public PreferencePage getPrefPage()
	{
		return getParentPreferencePage();
	}

	/**
	 * WARNING: while this is called "isEnabled", it is really "canBeEnabled", and should not be used
	 * to determine whether or not a preference is selected/active. Use "getEnabled" for that.
	 *
	 * @return <code>true</code>
	 */
	public boolean isEnabled()
	{
		return true;
	}

	/**
	 * @return <code>true</code> if the choice "is enabled" (EG its checkbox is checked)
	 */
	public boolean getEnabled()
	{
	    return enabled;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListChild#resetDefaults()
	 */
	public boolean resetDefaults()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#getParentPreferencePage()
	 */
	public PreferencePage getParentPreferencePage()
	{
		return parentPage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension#setParentPreferencePage(org.eclipse.jface.preference.PreferencePage)
	 */
	public void setParentPreferencePage(PreferencePage page)
	{
		this.parentPage = page;
	}

	/*
	 * here is where we set the initial values of any UI elements we have.
	 */
	public void initializeValues()
	{
		if (bringWindowFront != null)
		{
			bringWindowFront.setSelection(bringWindowFrontValue);
		}

		if (flashWindow != null)
		{
			flashWindow.setSelection(flashWindowValue);
		}

		if (playSound != null)
		{
			playSound.setSelection(playSoundValue);
			enableSoundControls(playSoundValue);
		}

		if (soundFile != null)
		{
			// A path set with the apply button overrides this preference's own value.
			if (NotificationsPreferences.globalSoundFile != null)
			{
				soundFileValue = NotificationsPreferences.globalSoundFile;
			}
			if (soundFileValue != null)
			{
				// A path that doesn't exist falls back to audio/alert.wav under the install path,
				// then under the plugin path, which is joined without adding a separator.
				// soundFileValue keeps the missing path; only the box shows the fallback.
				String soundFilePath = "audio" + File.separator + "alert.wav";
				if (!new File(soundFileValue).exists())
				{
					fileName = OSUtils.getInstallPath() + File.separator + soundFilePath;

					if (!new File(fileName).exists())
					{
						fileName = AlertManagerPlugin.getDefault().getPluginFilePath() + soundFilePath;
					}
				}
				else
				{
					fileName = soundFileValue;
				}
				if (fileName != null)
				{
					soundFile.setText(fileName);
				}
			}
			// The listener is added after the initial text is set, so filling the box neither
			// validates it nor changes the page state.
			soundFile.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// An existing file enables preview and apply, marks the page valid and
					// refreshes this row. Any other text disables both buttons and makes the page
					// invalid with an error.
					soundFileValue = soundFile.getText();
					if (new File(soundFileValue).exists())
					{
						previewSound.setEnabled(true);
						applySound.setEnabled(true);
						parentPage.setValid(true);
						if (parentPage instanceof NotificationsPreferences)
						{
							NotificationsPreferences ncp2 = (NotificationsPreferences)parentPage;
							ncp2.refreshTableItem(NotifyWindowPreference.this);
						}
						parentPage.setErrorMessage(null);
					}
					else 
					{
						previewSound.setEnabled(false);
						applySound.setEnabled(false);
						parentPage.setValid(false);
						parentPage.setErrorMessage(Messages.prob_playing_file + "\n" + Messages.prob_playing_file_error);
					}
				}
			});

		}

		if(parentPage instanceof NotificationsPreferences)
		{
			NotificationsPreferences ncp2 = (NotificationsPreferences)parentPage;
			ncp2.refreshTableItem(this);
		}
	}


	/**
	 * copy the control states into the values and save them to the alert settings
	 */
	public void saveValues()
	{
		if (bringWindowFront != null)
		{
			bringWindowFrontValue = bringWindowFront.getSelection();
		}

		if (flashWindow != null)
		{
			flashWindowValue = flashWindow.getSelection();
		}

		if (playSound != null)
		{
			playSoundValue = playSound.getSelection();
		}

		if (soundFile != null)
		{
			soundFileValue = soundFile.getText();
		}

		// Nothing is saved until settings have been loaded. Hidden options keep their stored
		// values.
		if(settingsData != null)
		{
			if(showBringWindowFront)
				settingsData.setBringToFront(bringWindowFrontValue);
			if(showFlashWindow)
				settingsData.setFlashWindow(flashWindowValue);
			settingsData.setPlaySound(playSoundValue);
			settingsData.setAlertSoundFile(soundFileValue);
			AlertManagerPlugin.getDefault().saveAlertSettings(settingsData);
		}
	}

	 public String getSoundFileName()
	  {
	     // A null value shows the "varies" text. Both separators are handled on any OS:
	     // "C:\snd\ding.wav" and "/snd/ding.wav" both give "ding.wav", and a bare "ding.wav" is
	     // returned whole.
	     if (soundFileValue == null)
	     {
	        return Messages.varies;
	     }
	     int index = soundFileValue.lastIndexOf("/");
	     int bindex = soundFileValue.lastIndexOf("\\");
	     index = Math.max(index, bindex);
	    
	     if (index > -1)
	     {
	        return soundFileValue.substring(index+1);
	     }
	     return soundFileValue;
	  }
	 
    /**
     * @return the alertSettingsKey
     */
    protected String getAlertSettingsKey()
    {
      // The key is made once per instance and kept, so every load and save uses the same settings.
      // The first character of the generated ID is dropped.
      if(alertSettingsKey == null)
      {
        alertSettingsKey = MessageProcessor.generateUniqueID().substring(1);
      }
      return alertSettingsKey;
    }

	/**
	 * Drops the cached settings and reloads them at once, reapplying the current value fields.
	 */
	public void resetAlertSettingsData()
	{
		settingsData = null;
		getAlertSettingsData();
	}
	
	public AlertSettingsData getAlertSettingsData()
	{
	  // The settings are loaded once and cached. The plugin must return an object, since it is
	  // dereferenced at once. Settings without a window class get ICTAlertWindow from this bundle.
	  if(settingsData == null)
	  {
	    settingsData = AlertManagerPlugin.getDefault().getAlertSettings(getAlertSettingsKey());
	    if(settingsData.getAlertWindowClass() == null)
	    {
	       settingsData.setAlertWindowClass(ICTAlertWindow.class.getName());
	       settingsData.setAlertWindowParentBundle("com.ibm.collaboration.realtime.alertmanager");
	    }
	  }
      // hidden options are left as they are; only shown ones are copied in
      if(showBringWindowFront)
      {
        settingsData.setBringToFront(bringWindowFrontValue);
      }
      if(showFlashWindow)
      {
        settingsData.setFlashWindow(flashWindowValue);
      }
      // Play sound and sound file are overwritten on every call, even with a null file.
      settingsData.setPlaySound(playSoundValue);
      settingsData.setAlertSoundFile(soundFileValue);
      
	  return settingsData;
	}
}
