/*
 * Stores alert settings per key as "settings" children of an XML file in the plugin state
 * location, fills gaps from extension contributions, and carries out window and sound
 * notifications. getMemento reads that file, and saveMemento writes a whole root back over it; the
 * find, save, apply, remove and has methods all go through these two. Lookups go from stored
 * entries to extension-declared settings, then to a "<default>" entry that is created and saved
 * when absent. start runs the extension load in a background job, so contributions get saved
 * early. Sounds resolve relative names against the install path and then the bundle, and are
 * played through a lazily created AudioManager that stop closes.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.BundleContext;

public class AlertManagerPlugin extends RtcUIPlugin {
    /**
     * Set by the constructor and cleared in stop, so getDefault returns null before construction
     * and after stop.
     */
    private static AlertManagerPlugin plugin;
    private static final Logger logger = Logger.getLogger(AlertManagerPlugin.class.getName());
    public static final MessageEventCode optimizeNotification4Acc = new MessageEventCode("/plugin/acc/optimizeNotification4Acc");

    public AlertManagerPlugin() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Runs loadAlertSettingsExtensions off the start thread and discards its result; what
        // matters is that each contributed setting not yet in the file gets saved. A system job is
        // hidden from the progress UI.
        Job job = new Job("loadExtensions") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                loadAlertSettingsExtensions();
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault returns null from this point.
        plugin = null;
        super.stop(context);
        // Closes cached clips and drops the manager, so a later getAudioManager builds a new one.
        if (audioManager != null) {
            audioManager.closeAllClips();
            audioManager = null;
        }
    }

    /**
     * Gets the shared instance of this plugin.
     *
     * @return The instance of this plugin.
     */
    public static AlertManagerPlugin getDefault() {
        return plugin;
    }

    /**
     * Resolves the bundle root to a local file path, or returns null when the resolved URL is not
     * a file URL or any step throws.
     */
    public String getPluginFilePath() {
        try {
            URL pluginURL = getDefault().find(new Path(""));
            URL resolvedURL = Platform.resolve(pluginURL);
            if (resolvedURL.getProtocol().equals("file")) {
                String giniePath = resolvedURL.getPath();
                if (File.separatorChar == '\\') {
                    // On Windows a file URL path looks like "/C:/x/y/": the length check and
                    // charAt(2)==':' detect the drive letter, and dropping the slash and swapping
                    // separators gives "C:\x\y\".
                    if (giniePath.charAt(0) == '/') { // special case for windows
                        if ((giniePath.length() > 3) && (giniePath.charAt(2) == ':')) { // and the protocol is not
                                                                                        // bogus
                            giniePath = giniePath.substring(1);
                        }
                    }

                    giniePath = giniePath.replace('/', '\\'); // change to the windows path separator
                }
                return giniePath;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Reads four preferences named after the type. For type 3 these are "pref_event_3_option_1"
     * (bring to front), "pref_event_3_option_2" (flash), "pref_event_3_playsound" and
     * "pref_event_3_soundfile".
     */
    public void doNotification(Shell shell, int type) {
        boolean bring = getPrefAsBoolean("pref_event_" + type + "_option_1");
        boolean flash = getPrefAsBoolean("pref_event_" + type + "_option_2");
        boolean play = getPrefAsBoolean("pref_event_" + type + "_playsound");
        String sound = getPref("pref_event_" + type + "_soundfile");

        // Created only when needed and shared, so one WindowUtils serves both bring-to-front and
        // flash.
        WindowUtils utils = null;
        if (bring) {
            if (utils == null) {
                utils = WindowUtils.createInstance(shell);
            }
            // Setting on-top and then clearing it raises the window without leaving it pinned
            // above others.
            utils.setOnTop(true);
            utils.setOnTop(false);
        }
        if (flash) {
            if (utils == null) {
                utils = WindowUtils.createInstance(shell);
            }
            utils.flashWindow(true);
        }
        if (play) {
            // A sound plays only when enabled and the name is non-empty; relative names are
            // resolved by playAlertSound(String).
            if ((sound != null) && (sound.length() > 0)) {
                playAlertSound(sound);
            }
        }
    }

    /**
     * Appends: all other stored entries are kept, and the one with the same key is updated or
     * added.
     */
    public void saveAlertSettings(AlertSettingsData info) {
        saveAlertSettings(info, true);
    }

    /**
     * Synchronized with the other file writers of this instance, so read-copy-write cycles on the
     * file don't interleave. With append the write root starts with copies of all stored entries.
     * Only the first entry with a matching key is overwritten. With append false
     * (applyAlertSettingsToAll) the root starts empty, so the file ends up holding just this
     * entry.
     */
    private synchronized void saveAlertSettings(AlertSettingsData info, boolean append) {
        XMLMemento memento = getMemento(false, append);
        if (memento != null) {
            IMemento[] settings = memento.getChildren("settings");
            for (int i = 0; i < settings.length; i++) {
                if (info.getKey().equals(settings[i].getString("key"))) {
                    saveAlertSettings(info, settings[i]);
                    saveMemento(memento);
                    return;
                }
            }
            IMemento newMemento = memento.createChild("settings");
            newMemento.putString("key", info.getKey());
            saveAlertSettings(info, newMemento);
            saveMemento(memento);
        }
    }

    /**
     * Booleans are stored as "true"/"false" strings, which findAlertSettings turns back into
     * booleans by comparing with "true".
     */
    private void saveAlertSettings(AlertSettingsData info, IMemento memento) {
        memento.putString("corner", info.getAlertCorner());
        memento.putString("closeAutomatically", info.getCloseAlerts() ? "true" : "false");
        memento.putInteger("duration", info.getAlertDuration());
        memento.putInteger("edgePadding", info.getAlertEdgePadding());
        memento.putInteger("width", info.getAlertWidth());
        memento.putInteger("height", info.getAlertHeight());
        memento.putString("animate", info.getAlertTransitionEffect());
        memento.putString("windowType", info.getAlertWindowType());
        memento.putString("windowClass", info.getAlertWindowClass());
        memento.putString("windowParent", info.getAlertWindowParentBundle());
        memento.putString("bringFront", info.getBringToFront() ? "true" : "false");
        memento.putString("flashWindow", info.getFlashWindow() ? "true" : "false");
        memento.putString("playSound", info.getPlaySound() ? "true" : "false");
        memento.putString("soundFile", info.getAlertSoundFile());
    }

    /**
     * A null key means the "<default>" settings: stored, else contributed by an extension, else
     * built with ICTAlertWindow and this bundle's id and saved so later calls find it.
     */
    public AlertSettingsData getAlertSettings(String key) {
        if (key == null) {
            AlertSettingsData defaultData = findAlertSettings("<default>");
            if (defaultData != null) {
                return defaultData;
            }
            AlertSettingsData newData = new AlertSettingsData("<default>");
            newData.setAlertWindowClass(ICTAlertWindow.class.getName());
            newData.setAlertWindowParentBundle(getId());
            saveAlertSettings(newData);
            return newData;
        } else {
            // An unknown key gets a copy of the default settings renamed to that key. The copy is
            // not saved, so hasAlertSetting(key) stays false.
            AlertSettingsData newData = findAlertSettings(key);
            if (newData == null) {
                AlertSettingsData data = getAlertSettings((String) null);
                data.setKey(key);
                return data;
            } else {
                return newData;
            }
        }
    }

    /**
     * Builds a fresh object from the first stored entry whose key matches; key must be non-null.
     * The read root is null when the file is missing or unparsable, and then only the extension
     * path can answer.
     */
    private AlertSettingsData findAlertSettings(String key, boolean load) {
        XMLMemento memento = getMemento(true, true);
        if (memento != null) {
            IMemento[] settings = memento.getChildren("settings");
            for (int i = 0; i < settings.length; i++) {
                if (key.equals(settings[i].getString("key"))) {
                    IMemento saved = settings[i];
                    AlertSettingsData data = new AlertSettingsData(key);
                    data.setAlertCorner(saved.getString("corner"));
                    data.setAlertDuration(saved.getInteger("duration"));
                    data.setAlertEdgePadding(saved.getInteger("edgePadding"));
                    data.setAlertWidth(saved.getInteger("width"));
                    data.setAlertHeight(saved.getInteger("height"));
                    data.setAlertTransitionEffect(saved.getString("animate"));
                    data.setAlertWindowType(saved.getString("windowType"));
                    data.setAlertWindowClass(saved.getString("windowClass"));
                    data.setAlertWindowParentBundle(saved.getString("windowParent"));
                    data.setBringToFront("true".equals(saved.getString("bringFront")));
                    data.setFlashWindow("true".equals(saved.getString("flashWindow")));
                    data.setPlaySound("true".equals(saved.getString("playSound")));
                    data.setAlertSoundFile(saved.getString("soundFile"));
                    data.setCloseAlerts("true".equals(saved.getString("closeAutomatically")));
                    return data;
                }
            }
        }
        // loadAlertSettingsExtensions returns only contributions it has just saved, because stored
        // keys are skipped. A key found there is therefore new to the file.
        // loadAlertSettingsExtensions itself passes load false, which avoids calling back into
        // itself.
        if (load) {
            AlertSettingsData exts[] = loadAlertSettingsExtensions();
            for (int i = 0; i < exts.length; i++) {
                if (key.equals(exts[i].getKey())) {
                    return exts[i];
                }
            }
            return null;
        }
        return null;
    }

    private AlertSettingsData findAlertSettings(String key) {
        return findAlertSettings(key, true);
    }

    /**
     * Writes one attribute with the same value onto every stored entry, "<default>" included, and
     * saves the file.
     */
    public synchronized void applyAttributeToAll(String key, String value) {
        XMLMemento memento = getMemento(true, true);
        if (memento != null) {
            IMemento[] settings = memento.getChildren("settings");
            for (int i = 0; i < settings.length; i++) {
                IMemento saved = settings[i];
                saved.putString(key, value);
            }
        }
        saveMemento(memento);
    }

    /**
     * The accessibility setting "optimize alerts" changed: alerts turn to the less obtrusive
     * window (the type the alert settings dialog reports as optimized), or back to the standard one.
     */
    public void optimizeAlertsChanged(boolean optimize) {
        // For example, optimize true sets windowType="lessObtrusive" on all entries. Settings that
        // exist only as unsaved defaults or renamed copies are not touched.
        applyAttributeToAll("windowType", optimize ? "lessObtrusive" : "standard");
    }

    /**
     * The first key in array order with stored or contributed settings wins. With keys {"a","b"},
     * where only "b" is stored, b's settings are returned. With no match the default settings come
     * back under the "<default>" key, not renamed.
     */
    public AlertSettingsData getAlertSettings(String keys[]) {
        for (int i = 0; i < keys.length; i++) {
            AlertSettingsData data = findAlertSettings(keys[i]);
            if (data != null) {
                return data;
            }
        }
        return getAlertSettings((String) null);
    }

    /**
     * Maps extension property names onto setters. Names not listed are ignored, and booleans are
     * true only for exactly "true". A non-numeric duration, padding, height or width makes
     * parseInt throw, and the caller then skips that whole setting with a warning.
     */
    private void setAlertProperty(AlertSettingsData data, String name, String value) {
        if ("corner".equals(name)) {
            data.setAlertCorner(value);
        } else if ("duration".equals(name)) {
            data.setAlertDuration(Integer.parseInt(value));
        } else if ("edgePadding".equals(name)) {
            data.setAlertEdgePadding(Integer.parseInt(value));
        } else if ("height".equals(name)) {
            data.setAlertHeight(Integer.parseInt(value));
        } else if ("width".equals(name)) {
            data.setAlertWidth(Integer.parseInt(value));
        } else if ("animate".equals(name)) {
            data.setAlertTransitionEffect(value);
        } else if ("windowType".equals(name)) {
            data.setAlertWindowType(value);
        } else if ("bringFront".equals(name)) {
            data.setBringToFront("true".equals(value));
        } else if ("flashWindow".equals(name)) {
            data.setFlashWindow("true".equals(value));
        } else if ("playSound".equals(name)) {
            data.setPlaySound("true".equals(value));
        } else if ("soundFile".equals(name)) {
            data.setAlertSoundFile(value);
        }
    }

    /**
     * Each contributed alertSettings element whose key is not already stored is built from its
     * alertProperty children, saved and collected; stored keys are left as the user saved them.
     * Each save rewrites the whole file. Returns only the newly saved settings, or null when the
     * extension point is not registered.
     */
    private AlertSettingsData[] loadAlertSettingsExtensions() {
        IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
                .getExtensionPoint("com.ibm.collaboration.realtime.alertmanager.alertSettings");
        if (extensionPoint != null) {
            IExtension[] extensions = extensionPoint.getExtensions();
            ArrayList<AlertSettingsData> list = new ArrayList<AlertSettingsData>();
            if (extensions != null) {
                for (int i = 0; i < extensions.length; i++) {
                    IConfigurationElement[] alertSettings = extensions[i].getConfigurationElements();
                    for (int j = 0; j < alertSettings.length; j++) {
                        // The try is per element, so an exception from one contribution is logged
                        // and the rest still load.
                        try {
                            String key = alertSettings[j].getAttribute("key");
                            AlertSettingsData data = findAlertSettings(key, false);
                            if (data == null) {
                                data = new AlertSettingsData(key);
                                IConfigurationElement[] alertProperties = alertSettings[j].getChildren("alertProperty");
                                for (int k = 0; k < alertProperties.length; k++) {
                                    setAlertProperty(data, alertProperties[k].getAttribute("name"), alertProperties[k]
                                            .getAttribute("value"));
                                }
                                String windowClass = alertSettings[j].getAttribute("windowClass");
                                // A custom window class is recorded together with the contributing
                                // bundle's namespace. Without one, the built-in ICTAlertWindow and
                                // this bundle are used.
                                if ((windowClass != null) && (windowClass.length() > 0)) {
                                    data.setAlertWindowClass(windowClass);
                                    data.setAlertWindowParentBundle(extensions[i].getNamespaceIdentifier());
                                } else {
                                    data.setAlertWindowClass(ICTAlertWindow.class.getName());
                                    data.setAlertWindowParentBundle(getId());
                                }
                                saveAlertSettings(data);
                                list.add(data);
                            }
                        } catch (Exception ex) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.log(Level.WARNING, ex.getMessage(), ex);
                            }
                        }
                    }
                }
            }
            return list.toArray(new AlertSettingsData[list.size()]);
        }
        return null;
    }

    /**
     * Any failure to read or parse (missing file, bad XML) leaves memento null without logging.
     * With read true the parsed root or null is returned. Otherwise the result is never null: a
     * new empty "alertsettings" root, plus copies of the stored "settings" children when append is
     * set. Other child types in the file are dropped on the next save.
     */
    private XMLMemento getMemento(boolean read, boolean append) {
        XMLMemento memento = null;
        try {
            FileReader reader = new FileReader(getDefault().getStateLocation().append("alertsettings.xml")
                    .toFile());
            try {
                memento = XMLMemento.createReadRoot(reader);
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
        }

        if (read) {
            return memento;
        }
        XMLMemento loaded = XMLMemento.createWriteRoot("alertsettings");
        if (append && (memento != null)) {
            IMemento[] children = memento.getChildren("settings");
            for (int i = 0; i < children.length; i++) {
                loaded.copyChild(children[i]);
            }
            return loaded;
        } else {
            return loaded;
        }
    }

    /**
     * Overwrites the whole file with the given root. Failures are only logged at INFO, so callers
     * get no sign that a save did not happen.
     */
    private void saveMemento(XMLMemento memento) {
        try {
            File file = getDefault().getStateLocation().append("alertsettings.xml").toFile();
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file);
            try {
                memento.save(writer);
            } finally {
                writer.close();
            }
        } catch (Exception ex) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Created on first use by getAudioManager and released in stop.
     */
    private AudioManager audioManager;

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = new AudioManager();
        }
        return audioManager;
    }

    /**
     * Returns without sound when playing is disabled. Otherwise the stored file name is used; when
     * it is null the name falls back to "audio/alert.wav".
     */
    public void playAlertSound(AlertSettingsData info) {
        String soundFileName = null;
        if (info.getPlaySound()) {
            if (info.getAlertSoundFile() != null) {
                soundFileName = info.getAlertSoundFile();
            } else {
                if ((soundFileName == null) || (soundFileName.compareToIgnoreCase("") == 0)) {
                    soundFileName = "audio/alert.wav";
                }
            }
        } else {
            soundFileName = null;
        }
        // play the alert sound only if there was a sound file name specified
        if (soundFileName == null) {
            return; // Play no sound if the sound file is null
        }
        playAlertSound(soundFileName);
    }

    /**
     * A relative name is tried first under the install path. For example, "audio/alert.wav"
     * becomes installPath + separator + "audio/alert.wav", which must exist and be readable.
     * Otherwise OSUtils.getFilePath looks the name up for this plugin. An absolute path is used as
     * given and must exist and be readable.
     */
    public void playAlertSound(String soundFileName) {
        if (soundFileName == null) {
            return;
        }

        String soundFilePath = new String(soundFileName);
        boolean bAudioFileGood = true;
        if (OSUtils.isRelativePath(soundFileName)) {
            soundFilePath = OSUtils.getInstallPath() + File.separator + soundFileName;
            // see if it's around:
            if (soundFilePath == null) {
                bAudioFileGood = false;
            } else {
                File file = new File(soundFilePath);
                if (!file.exists() || !file.canRead()) {
                    bAudioFileGood = false;
                }
            }
            if (!bAudioFileGood) {
                soundFilePath = OSUtils.getFilePath(getDefault(), soundFileName);

                if (soundFilePath != null) {
                    File file = new File(soundFilePath);
                    if (file.exists() && file.canRead()) {
                        bAudioFileGood = true;
                    }
                }
            }
        } else {
            if (soundFilePath != null) {
                File file = new File(soundFilePath);
                if (!file.exists() || !file.canRead()) {
                    bAudioFileGood = false;
                }
            }
        }
        // Logs the path that was finally chosen, even when no readable file was found.
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, LogMessages.AlertManagerEventHandler_9 + soundFilePath);
        }
        if (bAudioFileGood) {
            String sResult = null;
            sResult = getDefault().getAudioManager().getFilename(soundFilePath);
            
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, LogMessages.AlertManagerEventHandler_10 + soundFilePath);
            }
            if (sResult != null) {
                if (sResult.compareTo("<none>") == 0) {
                    getDefault().getAudioManager().addAudioClip(soundFilePath, soundFilePath);
                }

                try {
                    // A playback IOException is logged and not rethrown, so a bad sound never
                    // breaks the notification.
                    getDefault().getAudioManager().playSound(soundFilePath);
                } catch (IOException e) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.log(Level.WARNING, LogMessages.AlertManagerEventHandler_3, e);
                    }
                }
            }
        }
    }

    /**
     * Plays a chosen path; a relative name (the notification settings' default) is looked up as
     * playAlertSound does. Playback IOExceptions are ignored without logging.
     */
    public void playManualSoundPath(String manualSoundPath) {
        // Relative names get the full install-path and bundle lookup. Absolute paths get the same
        // existence and readability check as playAlertSound, without its logging.
        if (manualSoundPath != null && OSUtils.isRelativePath(manualSoundPath)) {
            playAlertSound(manualSoundPath);
            return;
        }
        boolean bAudioFileGood = true;
        if (manualSoundPath != null) {
            File file = new File(manualSoundPath);
            if (!file.exists() || !file.canRead()) {
                bAudioFileGood = false;
            }
        }
        if (bAudioFileGood) {
            String sResult = null;
            sResult = getDefault().getAudioManager().getFilename(manualSoundPath);
            if (sResult != null) {
                if (sResult.compareTo("<none>") == 0) {
                    getDefault().getAudioManager().addAudioClip(manualSoundPath, manualSoundPath);
                }
                try {
                    getDefault().getAudioManager().playSound(manualSoundPath);
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Renames the caller's object to "<default>" and saves it with append off. The file is left
     * with only this entry, so every other key falls back to it through getAlertSettings.
     */
    public void applyAlertSettingsToAll(AlertSettingsData data) {
        data.setKey("<default>");
        saveAlertSettings(data, false);
    }

    /**
     * Rebuilds the file without entries whose key matches, so duplicates go too; entries without a
     * key are kept. With no readable file nothing is written.
     */
    public synchronized void removeAlertSettings(String key) {
        XMLMemento memento = getMemento(true, false);
        if (memento != null) {
            IMemento[] children = memento.getChildren("settings");
            XMLMemento newRoot = XMLMemento.createWriteRoot("alertsettings");
            for (int i = 0; i < children.length; i++) {
                String savedKey = children[i].getString("key");
                if ((savedKey == null) || !savedKey.equals(key)) {
                    newRoot.copyChild(children[i]);
                }
            }
            saveMemento(newRoot);
        }
    }

    /**
     * True only for an entry stored in the file. Unsaved extension contributions and renamed
     * default copies don't count, and a null key never matches.
     */
    public boolean hasAlertSetting(String key) {
        XMLMemento memento = getMemento(true, false);
        if (memento != null) {
            IMemento[] children = memento.getChildren("settings");
            for (int i = 0; i < children.length; i++) {
                String savedKey = children[i].getString("key");
                if ((savedKey != null) && savedKey.equals(key)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
