/*
 * Holds one broadcast alert setting, keyed by an application queue and a community queue, where
 * either may be the "(all)" wildcard. The constructor loads the stored play-sound flag and sound
 * file from the alert manager when a setting already exists under its key. Otherwise it applies
 * defaults: silent for "(all)/(all)", and the default alert sound for any narrower pair. When
 * removal is allowed, a confirmed click on the remove button removes this node from its parent
 * node and deletes its stored setting. getLabel builds a localized label from the application and
 * community display names.
 */
package com.ibm.collaboration.realtime.bcs.ext80.preferencepages;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.ext80.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListNode;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class UserBroadcastNotifyPrefs extends NotifyWindowPreference implements PreferenceListNode {
    /**
     * Wildcard value for the application or community; it also appears inside keys built by
     * createKey.
     */
    public static final String ALLTYPE = "(all)";
    private String app;
    private String comm;
    /**
     * True by default; the parent node clears it for its fixed "(all)/(all)" entry.
     */
    private boolean allowRemove = true;
    private PreferenceListExtension ext;

    public UserBroadcastNotifyPrefs(String app, String comm) {
        super();
        this.app = app;
        this.comm = comm;
        setShowBringWindowFront(false);
        setShowFlashWindow(false);

        // A stored setting under this pair's key takes precedence over the defaults.
        if(AlertManagerPlugin.getDefault().hasAlertSetting(getAlertSettingsKey()))
        {
            //  Load setting
            AlertSettingsData asd = AlertManagerPlugin.getDefault().getAlertSettings(getAlertSettingsKey());
            if (asd != null)
            {
                // Only the play-sound flag and the sound file are read from the stored data.
                playSoundValue=asd.getPlaySound();
                soundFileValue=asd.getAlertSoundFile();
            }
        }
        else
        {
            //  This is the first time, set up the initial values
            initSettings();
        }
    }

    private void initSettings()
    {
        // The catch-all pair starts silent with an empty sound file; any narrower pair plays the
        // default sound.
        if (app.equals(ALLTYPE) && comm.equals(ALLTYPE)) {
            soundFileValue = "";
            playSoundValue = false;
        }
        else {
            soundFileValue = getDefSoundFile();
            playSoundValue = true;
        }
    }

    /**
     * First tries "audio/alert.wav" (with the platform separator) under the install path, kept
     * only if the file exists and is readable. Otherwise it asks OSUtils for that relative path
     * within the alert manager plug-in.
     */
    private String getDefSoundFile()
    {
        String sound = new StringBuilder("audio").append(File.separator).append("alert.wav").toString();
        String audio =  null;
        String sep=File.separator;
        audio = String.valueOf(OSUtils.getInstallPath())+sep+sound;
        if (audio != null)
        {
            File f = new File(audio);
             if(!(f.exists() && f.canRead()))
                 audio = null;
        }

        if(audio == null)
        {
            //does not exist. See if we can get it from the plugin.
            audio = OSUtils.getFilePath(AlertManagerPlugin.getDefault(), sound);
        }
        return audio;
    }

    public void setAllowRemove(boolean allowRemove) {
        this.allowRemove = allowRemove;
    }

    public String getApp() {
        return app;
    }

    public String getCommunity() {
        return comm;
    }

    protected void createNotificationControls(Composite parent) {
        super.createNotificationControls(parent);
        if (allowRemove) {
            Button removeButton = new Button(parent, SWT.PUSH);
            removeButton.setText(Messages.BtnRemove);
            removeButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // The confirmation text includes this setting's label.
                    String message = NLS.bind(Messages.MsgRemove, getLabel());
                    if (MessageDialog.openConfirm(null, Messages.TitleRemove, message)) {
                        ((PreferenceListNode)ext).removeChild(UserBroadcastNotifyPrefs.this);
                        AlertManagerPlugin.getDefault().removeAlertSettings(getAlertSettingsKey());
                    }
                }
            });
        }
    }

    /**
     * Maps each queue to its display name. A queue not found in the current list leaves an empty
     * name, and a wildcard becomes "All". For example, app "(all)" with a community queue whose
     * display name is "Sales" takes the second branch and binds "Sales" into AllMsgTypePreference.
     * A real display name equal to "All" in any case is treated the same as the wildcard.
     */
    public String getLabel() {
        StringBuffer buff = new StringBuffer();
        String displayApp="";
        String displayComm="";
        
        if (!ALLTYPE.equalsIgnoreCase(app)) {
            for(Iterator it=BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); it.hasNext();) {
                Application appObj = (Application)it.next();
                if (app.equals(appObj.getIctQueue())) {
                    displayApp = appObj.getDisplayName();
                    break;
                }
            }
        } else displayApp = "All";
        
        if (!ALLTYPE.equalsIgnoreCase(comm)) {
            for(Iterator it=BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().iterator(); it.hasNext();) {
                Community commObj = (Community)it.next();
                if (comm.equals(commObj.getIctQueue())) {
                    displayComm = commObj.getDisplayName();
                    break;
                }
            }
        } else displayComm = "All";
        
        if (displayApp.equalsIgnoreCase("All") && displayComm.equalsIgnoreCase("All"))
            buff.append(Messages.AllMsgTypeAllComPreference);
        else if (displayApp.equalsIgnoreCase("All"))
            buff.append(NLS.bind(Messages.AllMsgTypePreference, new Object[] { displayComm }));
        else if (displayComm.equalsIgnoreCase("All"))
            buff.append(NLS.bind(Messages.FeatureSelectedPreference, new Object[] { displayApp }));
        else buff.append(NLS.bind(Messages.SelectedPreference, new Object[] { displayApp, displayComm }));
        return buff.toString();
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Reapplies the defaults from initSettings before the base class reinitializes and resets its
     * values.
     */
    public boolean resetDefaults() {
        initSettings();
        super.initializeValues();
        return super.resetDefaults();
    }

    protected String getAlertSettingsKey()
    {
        return createKey(app, comm);
    }

    /**
     * Builds the alert settings key, for example createKey("(all)", "(all)") gives
     * "com.ibm.bcs/(all)/(all)". Lookups, duplicate checks and the parent node's skip test all
     * rely on this format.
     */
    public static String createKey(String app, String comm)
    {
        return new StringBuilder("com.ibm.bcs/").append(app).append("/").append(comm).toString();
    }

    public PreferenceListExtension createChildExtension(String label) {
        return null;
    }

    /**
     * A leaf node: it creates no children, removes none and returns null from getChildren.
     */
    public void removeChild(PreferenceListExtension child) {
    }

    public PreferenceListExtension[] getChildren() {
        return null;
    }

    public PreferenceListExtension getParent() {
        return ext;
    }

    public void setParent(PreferenceListExtension ext) {
        this.ext = ext;
    }

    public PreferencePage getPrefPage() {
        return null;
    }

    public void setPrefPage(PreferencePage p) {
    }

}
