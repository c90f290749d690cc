/*
 * Keeps alert settings per key in a table that is read from an XML file in the alert manager
 * plug-in's state location when the object is built. storeAlertSettingsData changes one entry and
 * then rewrites the whole file through savePluginSettings. Whenever a global entry exists, its
 * preferences also become the alert manager's default settings. getInstance hands out one shared
 * object. The object also runs a blocking snooze dialog for the caller and closes audio clips on
 * shutdown.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ICTAlertManagerPlugIn 
{
	final static String GLOBAL_KEY = "GLOBAL_KEY";
	/**
	 * Table key for the global settings: storeAlertSettingsData resets this entry instead of
	 * removing it, and savePluginSettings reads it to update the alert manager's defaults.
	 */
	final static String GLOBAL_KEY_VALUE = "8D4E2944DDA2A6";

	static final String AUDIO_MANAGER_DEBUG_SETTING = "audioManagerDebug";

	/** The file, in the alert manager plug-in's state location, that keeps the settings of every key. */
	static final String SETTINGS_FILE = "alertmanagersettings.xml";
	
	private static final Logger logger = Logger.getLogger( ICTAlertManagerPlugIn.class.getName() );

	// Single instance of the plug-in
	static ICTAlertManagerPlugIn instance;

	boolean inDoNotDisturb = false;
	
	AudioManager audioManager = new AudioManager();
	
	/**
	 * Maps each settings key to its ICTAlertSettingsData. The constructor fills it from the
	 * settings file, storeAlertSettingsData changes it, and savePluginSettings writes it out
	 * whole.
	 */
	Hashtable pluginSpecificSettings = new Hashtable(2);

    Image snoozeImage = null;
    
    public static ICTAlertManagerPlugIn getInstance()
    {
    	// The first call builds the object, which also reads the settings file; later calls return
    	// that same object.
    	if (instance==null) instance = new ICTAlertManagerPlugIn();
    	return instance;
    }

    /**
     * Reads the settings that savePluginSettings kept; with no file every key has its defaults.
     */
    public ICTAlertManagerPlugIn()
    {
    	File file = getSettingsFile();
    	// With no state location or no file yet, the table starts empty, so each key falls back to
    	// its defaults.
    	if (file != null && file.exists())
    	{
    		try (InputStream in = new FileInputStream(file))
    		{
    			new SettingsFileParser(pluginSpecificSettings).parse(in);
    		}
    		catch (Exception e)
    		{
    			// A failed read is logged as a warning, not thrown, so construction still
    			// completes.
    			logger.log(Level.WARNING, e.getMessage(), e);
    		}
    	}
    }

    private File getSettingsFile()
    {
    	try
    	{
    		// A null result is read as "no file" by both callers: the constructor skips reading,
    		// and savePluginSettings skips both the write and the update of the alert manager's
    		// defaults.
    		return AlertManagerPlugin.getDefault().getStateLocation().append(SETTINGS_FILE).toFile();
    	}
    	catch (Exception e)
    	{
    		return null; // no state location outside the running platform
    	}
    }
    
    
    protected void broadcastInfo()
    {
    	Hashtable h = new Hashtable(1);
    			
		MessageEvent mAlert = 
			new MessageEvent(MessageEventConstants.ConfigureAlerts);

		mAlert.setProperty("alert_settings_key", GLOBAL_KEY_VALUE);
		mAlert.setProperty("scopetext", Messages.alertmanager_these_are_global_alert_settings);
    }

    /**
     * Builds and runs its own shell with an event loop, so open blocks the caller until the shell
     * is disposed. The button listeners leave the outcome in snoozeFor.
     */
    private class SnoozeDialog extends Dialog {
    	
        String[] options;
        Combo comboOptions;
        Text durationText;
        Shell dialog;
        int duration = 0;
    
        SnoozeDialog(String[] options, int duration) {
            super((Shell) null);
            this.options = options;
            this.duration = duration;
        }
    
        String[] open() {
            dialog = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
            dialog.setText(Messages.alertmanager_snooze_options);
            dialog.setLayout(new GridLayout(2, false));
    
            Label l = new Label(dialog, SWT.WRAP);
            l.setText(Messages.alertmanager_your_alerts_will_be_suppressed);
            GridData gd = new GridData(GridData.FILL_BOTH);
            gd.horizontalSpan = 2;
            gd.widthHint = 250;
            l.setLayoutData(gd);
    
            l = new Label(dialog, SWT.NONE);
            l.setText(Messages.alertmanager_duration_in_minutes);
            durationText = new Text(dialog, SWT.BORDER);
            // The duration is shown as editable text, and whatever the user types comes back
            // unparsed.
            durationText.setText("" + duration);
            gd = new GridData();
            gd.widthHint = 50;
            durationText.setLayoutData(gd);

            l = new Label(dialog, SWT.NONE);
            l.setText(Messages.alertmanager_snoozed_alerts_scope);
            comboOptions = new Combo(dialog, SWT.NONE);
            comboOptions.setItems(options);
            // Preselects the first option, so options must hold at least one item, or SWT's
            // getItem throws.
            comboOptions.setText(comboOptions.getItem(0));
    
            Composite buttons = new Composite(dialog, SWT.NONE);
            buttons.setLayout(new RowLayout());
            gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gd.horizontalSpan = 2;
            buttons.setLayoutData(gd);
    
            Button select = new Button(buttons, SWT.FLAT);
            select.setText(Messages.alertmanager_blank_ok); 
            select.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The result holds raw strings, scope first and duration second, for example
                    // {selected option, "30"}; the caller must parse and check the number.
                    snoozeFor = new String[] { comboOptions.getText(), durationText.getText()};
                    dialog.dispose();
                }
            });
            Button cancel = new Button(buttons, SWT.FLAT);
            cancel.setText(Messages.alertmanager_blank_cancel);
            cancel.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Cancel gives null, and so does closing the shell from its title bar, because
                    // snoozeFor is never set in that case.
                    snoozeFor = null;
                    dialog.dispose();
                }
            });
    
            dialog.pack();
            
            // Centres the packed shell on the display: on a 1920x1080 display, a 300x200 dialog
            // lands at (810, 440).
            dialog.setLocation(
            	(dialog.getDisplay().getBounds().width - dialog.getBounds().width)/2,
            	(dialog.getDisplay().getBounds().height - dialog.getBounds().height)/2
            );
            
            dialog.open();
    
            // Pumps events itself until OK, Cancel or a close disposes the shell, so this must run
            // on the display's UI thread.
            while (!dialog.isDisposed()) {
                if (!dialog.getDisplay().readAndDispatch())
                    dialog.getDisplay().sleep();
            }
            return snoozeFor;
        }
    
        String[] snoozeFor;
    
    }

    protected String[] showSnoozeDialog(String[] options, int duration) {
        // Each call builds a new dialog, so a result from an earlier call never carries over.
        SnoozeDialog d = new SnoozeDialog(options, duration);
        return d.open();
    }    

    // Intentionally empty; sound playback is not handled here.
    public void playSound(String file) {
    }
    
    protected void handelManagerCancelAndClose(String sKey) 
    {
    }

    /**
     * A null obj resets the global entry to a fresh object with an empty table, so its getters
     * fall back to the defaults; for any other key, null removes the entry. sKey must not be null.
     * Each call rewrites the whole settings file, even when nothing changed.
     */
    public void storeAlertSettingsData(String sKey, ICTAlertSettingsData obj)
    {
    	if (obj==null)
    	{
    		if (sKey.equals(ICTAlertManagerPlugIn.GLOBAL_KEY_VALUE))
    			pluginSpecificSettings.put(GLOBAL_KEY_VALUE, new ICTAlertSettingsData(ICTAlertManagerPlugIn.GLOBAL_KEY_VALUE));
    		else
    			pluginSpecificSettings.remove(sKey);
    	}
    	else
    		pluginSpecificSettings.put(sKey, obj);
    	
    	savePluginSettings();
    }
    public void handleShutdown() 
    {
		// Asks the audio manager to close its clips when the application shuts down.
		audioManager.closeAllClips();
    }
	/**
	 * Writes the settings of every key, as the constructor reads them at start. The global
	 * settings also become the alert manager's default settings, those of every alert whose key
	 * has none of its own.
	 */
	private void savePluginSettings() 
	{
		File file = getSettingsFile();
		if (file == null)
			return;
		StringBuilder xml = new StringBuilder("<alertmanager>");
		// Hashtable order is unspecified, so the order of settings elements may change between
		// saves; each element carries its own key attribute.
		for (Iterator it = pluginSpecificSettings.values().iterator(); it.hasNext();)
			xml.append(((ICTAlertSettingsData) it.next()).toXML());
		xml.append("</alertmanager>");
		// Opening the stream truncates the old file, so the new snapshot replaces it rather than
		// being appended.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"))
		{
			out.write(xml.toString());
		}
		catch (Exception e)
		{
			// A failed write is only logged, and the global settings below are still handed to the
			// alert manager.
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		// Runs only when a global entry exists. For example, after
		// storeAlertSettingsData(GLOBAL_KEY_VALUE, null), the reset global entry is pushed here.
		ICTAlertSettingsData global = (ICTAlertSettingsData) pluginSpecificSettings.get(GLOBAL_KEY_VALUE);
		if (global != null)
		{
			AlertSettingsData defaults = AlertManagerPlugin.getDefault().getAlertSettings((String) null);
			AlertSettingsData chosen = new ICTAlertData(null, null, global).getAlertSettingsData();
			// Keeping the current defaults' key, window class and parent bundle means only the
			// display preferences come from the global entry.
			chosen.setKey(defaults.getKey());
			chosen.setAlertWindowClass(defaults.getAlertWindowClass());
			chosen.setAlertWindowParentBundle(defaults.getAlertWindowParentBundle());
			AlertManagerPlugin.getDefault().saveAlertSettings(chosen);
		}
    }
    
    /**
     * Returns the Eclipse plug-in backing this alert manager.
     */
	public Plugin getEclipsePlugin()
	{
		return AlertManagerPlugin.getDefault();
	}

}
