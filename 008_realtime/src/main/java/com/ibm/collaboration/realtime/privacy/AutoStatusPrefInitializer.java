/*
 * Seeds the alert manager's autostatus.xml from the general preferences when that file is empty or
 * unreadable. initializeDefaultPreferences resets the default values held in fields, then calls
 * initAutoStatusPrefs. That method finds the file, or its ".backup" copy, in the alert manager
 * bundle's state location; if the file has no content it schedules a background system job. The
 * job reschedules itself every 3 seconds until manualConfigAutoStatusChange reads as set, and if
 * it is true, builds an AutoStatusPrefs from the stored preferences and the field defaults. The
 * file is checked for emptiness again just before it is written.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class AutoStatusPrefInitializer extends AbstractPreferenceInitializer {
    private final static String ALERT_MGR_PLUGIN_ID = "com.ibm.collaboration.realtime.alertmanager"; //$NON-NLS-1$
    private final static String AUTO_STATUS_XML = "autostatus.xml"; //$NON-NLS-1$
    
    /**
     * The logger is named after the package of AbstractPreferenceInitializer, the Eclipse
     * preferences package, not after this class's package.
     */
    private final static Logger  logger = Logger.getLogger(AbstractPreferenceInitializer.class.getPackage().getName());
    
    /**
     * version and lastUpdated are set to "0" in initializeDefaultPreferences and copied into
     * AutoStatusPrefs unchanged.
     */
    private String version;// AutoStatus pref data version.
    private String lastUpdated; // last updated date
    
    private boolean useDifferentMsg;
    /**
     * Assigned only by updateAutoStatusSettingsWithPrefs, so it stays 0 unless a meeting
     * preference sets it.
     */
    private int when;
    /**
     * The status defaults set in initializeDefaultPreferences are copied into the written prefs
     * as-is; no stored preference overrides them.
     */
    private int statusWhenIdle;
    private int statusWhenLocked;
    private String selectedIdleMsg;
    private String selectedLockedMsg;
    private int statusWhenMtg;
    private int statusWhenSharing;
    protected boolean changed;

    /**
     * The field defaults are assigned before initAutoStatusPrefs because the background job reads
     * these fields when it builds the prefs it writes.
     */
    public void initializeDefaultPreferences() {
       version = "0"; //$NON-NLS-1$
       lastUpdated = "0"; //$NON-NLS-1$ 
       useDifferentMsg = false;
       statusWhenIdle = 4; 
       statusWhenLocked = 4; 
       selectedIdleMsg = null;
       selectedLockedMsg = null;
       statusWhenMtg = -1;
       statusWhenSharing = -1; 
       changed = false;
    
       initAutoStatusPrefs();
      
     }

   /**
    * If the auto status file is still empty, fill it from the existing preferences once they are available.
    */
    private void initAutoStatusPrefs(){
        
        try {
          // getLocalStorageFile may create an empty file here, and the emptiness check below then
          // treats that file as empty.
          File autoStatusXml = getLocalStorageFile(ALERT_MGR_PLUGIN_ID, AUTO_STATUS_XML);
          if (isAutoStatusXmlEmpty(autoStatusXml)){
             
             // run an initial auto status setting job in the background
             Job job = new Job("Initial Auto Status Setting") { //$NON-NLS-1$
                // Returns OK_STATUS on every path, including the one where it only reschedules
                // itself; if the preference is false, nothing is written.
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // see if using auto status change
                    if (ImHub.getDefault().getPref("manualConfigAutoStatusChange") == null || ImHub.getDefault().getPref("manualConfigAutoStatusChange") == "" ){ //$NON-NLS-1$ //$NON-NLS-2$
                       // preferences are not set yet, try again 3 seconds later
                       schedule(3000);
                    }
                    else if (ImHub.getDefault().getPrefAsBoolean("manualConfigAutoStatusChange")){ //$NON-NLS-1$
                       updateAutoStatusSettingsWithPrefs(autoStatusXml); 
                    }
                   return Status.OK_STATUS;
                }
             };
                             
             // A system job is not shown in the progress UI.
             job.setSystem(true);
             job.schedule();
          }
        } catch (IOException e) {
            // An IOException from locating or creating the file is logged, and no job is
            // scheduled.
            logger.log(Level.WARNING,LogMessages.warn_exSavingAutoStatusPrefs, e);
        }
    }
    
    /*
     * update autostatus.xml with the autoChange options the user has previously set using the Preferences
     */
    private void updateAutoStatusSettingsWithPrefs(File autoStatusXml){
        AutoStatusPrefs asPrefs = new AutoStatusPrefs();
        asPrefs.setVersion(version);
        asPrefs.setLastUpdated(lastUpdated);
            
        asPrefs.setAutoChange(ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg"));
        asPrefs.setAvToAway(ImHub.getDefault().getPrefAsBoolean("keyboardMouseInactivity"));
        asPrefs.setAwayToAv(ImHub.getDefault().getPrefAsBoolean("backWhenKeyboardMouseActive"));
        // The prompt flags are the inverse of autoChangeMyStatusInMtg: true gives autoChange true
        // and prompt false, and false gives the reverse. Sharing uses the same pair.
        asPrefs.setPrompt(ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg")==false);
        asPrefs.setSharingAutoChange(ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg"));
        asPrefs.setSharingPrompt(ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg")==false);
        asPrefs.setAwayWhenLocked(ImHub.getDefault().getPrefAsBoolean("lockPCWithOSLock"));
        
        asPrefs.setUseDifferentMsg(this.useDifferentMsg);
        
        asPrefs.setMinutes(ImHub.getDefault().getPrefAsInt("minutesForIdleKeyboardMouse"));
        // The meeting preferences map to when. In a meeting without screen-share-only, when is 1.
        // In a meeting with screen-share-only, it is 2. Outside a meeting, when keeps its current
        // value, which is 0 on the first run.
        if (ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg")==true && ImHub.getDefault().getPrefAsBoolean("selectStatusOnlyScreenShare")==false) {
            this.when = (ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg")==true) ? 1 : 0;
        } else if (ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg")==true && ImHub.getDefault().getPrefAsBoolean("selectStatusOnlyScreenShare")==true) {
            this.when = 2;
        }
        asPrefs.setWhen(this.when);
        String sValue = ImHub.getDefault().getPref("backWhenUnlocked"); //$NON-NLS-1$
        // backWhenUnlocked is set only when the preference has text; Boolean.valueOf yields true
        // only for "true" in any letter case.
        if (sValue != null && sValue.length() > 0)
           asPrefs.setBackWhenUnlocked(Boolean.valueOf(sValue).booleanValue());
        // The int goes to a string and back, so the text is never empty and the value always gets
        // set; for example 4 becomes "4" and then 4.
        sValue = String.valueOf(this.statusWhenIdle).toString();
        if (sValue != null && sValue.length() > 0)
           asPrefs.setStatusWhenIdle(Integer.parseInt(sValue));
        sValue = String.valueOf(this.statusWhenLocked).toString();
        if (sValue != null && sValue.length() > 0)
           asPrefs.setStatusWhenLocked(Integer.parseInt(sValue));
        sValue = String.valueOf(this.statusWhenMtg).toString();
        if (sValue != null && sValue.length() > 0)
           asPrefs.setStatusWhenMtg(Integer.parseInt(sValue));
        sValue = String.valueOf(this.statusWhenSharing).toString();
        if (sValue != null && sValue.length() > 0)
           asPrefs.setStatusWhenSharing(Integer.parseInt(sValue)); 
        // Both messages are null after initializeDefaultPreferences, so neither setter runs unless
        // the fields were assigned.
        sValue = this.selectedIdleMsg;
        if (null != sValue && sValue.length() > 0)
           asPrefs.setSelectedIdleMsg(sValue);      	
        sValue = this.selectedLockedMsg;
        if (null != sValue && sValue.length() > 0)
           asPrefs.setSelectedLockedMsg(sValue);      	
         
        try {
            // The file may have been filled between scheduling and running, and this check keeps
            // that content from being overwritten.
            if (isAutoStatusXmlEmpty(autoStatusXml)) {  // must still re-check since job was queued to perform this work
               try (FileOutputStream fileOutputStream = new FileOutputStream(autoStatusXml)) {
                   AutoStatusWriter.getInstance().writeAutoStatus(asPrefs, 2, fileOutputStream);
               }
            }
        } catch (Exception e) {
            // Any failure while writing, not only an IOException, is caught here and logged.
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING,LogMessages.warn_exSavingAutoStatusPrefs, e);
            }
        }
     }
    
    private boolean isAutoStatusXmlEmpty(File autoStatusXml) throws IOException {
    	boolean result = false;
        
    	// canRead is false for a missing file, so a missing file also counts as empty.
    	if (!autoStatusXml.canRead() || autoStatusXml.length() <= 0)
    	    result = true;    
        
        return result;
    }

    
    /*
     * Given a bundleName and a filename, return the data file in the bundle's state location,
     * or its ".backup" copy if the data file is missing or empty and the backup has content.
     * 
     * If neither has content, the data file is returned, created empty if it does not exist.
     */
    private File getLocalStorageFile(String bundleName, String filename) throws java.io.IOException {
        // Example. If the data file has bytes, backupFile still points to it, so the check below
        // keeps it. If only "autostatus.xml.backup" has bytes, the backup is kept. If neither has
        // bytes, returnFile stays null, and the data file is returned, created if missing.
        File returnFile = null;
        IPath stateLocation = Platform.getStateLocation(Platform.getBundle(bundleName));    
        String  path = stateLocation.toFile() + File.separator + filename;
        File backupFile = new File(path);
        if((backupFile != null) && (backupFile.exists()) && (backupFile.length() > 0)) {
            returnFile = backupFile; 
        } else {
            backupFile = new File(backupFile.getAbsolutePath() + ".backup"); //$NON-NLS-1$
            if((backupFile != null) && (backupFile.exists()) && (backupFile.length() > 0))
              returnFile = backupFile;
        }
        
        if((returnFile == null) || (!backupFile.exists()) || (backupFile.length() == 0)) {
            returnFile = new File(path);
            if(!returnFile.exists()) 
                returnFile.createNewFile();
        }
        return returnFile;
    }

   
}
