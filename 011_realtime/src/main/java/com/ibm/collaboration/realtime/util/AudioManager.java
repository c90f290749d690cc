/*
 * Registers sounds under event keys and plays them in the background by one of three routes. On
 * Linux, if playsound.sh is found, file paths are kept in _audioEventTable and played by running
 * that script; otherwise sounds go to an AudioCache and play as javax.sound Clips. When the static
 * flag set by setGIPSAudioPlayerAvailable is true on Mac or Linux, playSound first tries a
 * playAudioFile method found by reflection on a service fetched from ServiceHub. It falls back to
 * the other routes if that call throws or the service is absent. Each play runs in a system
 * Eclipse Job, so the caller does not wait for audio.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class AudioManager {
    public static final String PLAY_SOUND_SCRIPT = "playsound.sh";

    static final Logger logger = Logger.getLogger(AudioManager.class
            .getPackage().getName());

    /**
     * Null when the Java Sound classes cannot be loaded. Each method checks it before use, and in
     * that case playSound does nothing on any route.
     */
    private AudioCache _audioCache;
    /**
     * Maps key to file path; it is filled only when _cmdPlaySound is set.
     */
    private final TreeMap _audioEventTable = new TreeMap();
    /**
     * Path to playsound.sh, found only on Linux. When non-null, adds with a file path go here
     * instead of to the cache, which selects the script route.
     */
    private String _cmdPlaySound = null;

    /**
     * Static, so it is shared by every AudioManager instance.
     */
    private static boolean gipsAudioPlayerAvailable = false;

    /**
     * Cached once a reflective lookup succeeds and then reused by every instance, together with
     * voicePlayerService.
     */
    private static Method audioPlayMethod = null;

    private static Object voicePlayerService = null;

    public AudioManager() {

        try {
            // Check if the Java Sound API is available.
            Class.forName("javax.sound.sampled.Line");
            // The cache is built only after the Java Sound classes are known to load.
            _audioCache = new AudioCache();
        } catch (ClassNotFoundException e) {
            _audioCache = null;
        }

        // When running on Linux, use the playsound.sh
        // script instead of the javax.sound.sampled APIs.

        if ( OSUtils.isLinux()) {

            // Look for the shell script used for playing audio files. If it's
            // not found, ask for its path relative to the CorePlugin.
            _cmdPlaySound = OSUtils.getExecutablePath(PLAY_SOUND_SCRIPT);
            // If the script is not found by name, its path inside CorePlugin is tried. If both
            // return null, the javax.sound route is used even on Linux.
            if (_cmdPlaySound == null) {
                _cmdPlaySound = OSUtils.getExecutablePath(CorePlugin
                        .getDefault(), PLAY_SOUND_SCRIPT);
            }

            if (logger.isLoggable(Level.FINEST))
                logger.log(Level.FINEST, new StringBuilder(
                        String.valueOf(LogMessages.AudioManager_1)).append(_cmdPlaySound)
                        .toString());
        }
    }

    public void addAudioClip(String key, String fileName) {
        // Chooses by _cmdPlaySound: on the script route the path is never given to AudioCache.
        if (_cmdPlaySound != null) {
            synchronized (_audioEventTable) {
                _audioEventTable.put(key, fileName);
            }
        } else {
            // Use javax.sound.sampled APIs
            if (_audioCache != null) {
                _audioCache.addAudioClip(key, fileName);
            }
        }
    }

    /**
     * Stream sources always go to the cache. On the script route playSound never uses them,
     * because it looks only in _audioEventTable.
     */
    public void addAudioClip(String key, InputStream inStream) {
        if (_audioCache != null) {
            _audioCache.addAudioClip(key, inStream);
        }
    }

    public void removeAudioClip(String key) {
        if (_cmdPlaySound != null) {
            synchronized (_audioEventTable) {
                _audioEventTable.remove(key);
            }
        } else {
            // Use javax.sound.sampled APIs
            if (_audioCache != null) {
                _audioCache.removeAudioClip(key);
            }
        }
    }

    public String getFilename(String key) {
        String result = null;
        if (_cmdPlaySound != null) {
            synchronized (_audioEventTable) {
                result = (String) _audioEventTable.get(key);
                if (result == null) {
                    result = "<none>";
                }
            }
        } else {
            if (_audioCache != null) {
                result = _audioCache.getFilename(key);
            }
        }

        return result;
    }

    public InputStream getInputStream(String key) {
        InputStream result = null;

        if (_audioCache != null) {
            result = _audioCache.getInputStream(key);
        }

        return result;
    }

    /**
     * Returns as soon as the job is scheduled. Failures inside the job are only logged, and they
     * end the job with CANCEL_STATUS.
     */
    public void playSound(final String key) throws IOException {

        Job playSoundJob = new Job("playSoundJob") {

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    if (_audioCache != null) {
                        if (logger.isLoggable(Level.FINEST))
                            logger
                                    .log(
                                            Level.FINEST,
                                            new StringBuilder(
                                                    String.valueOf(LogMessages.AudioManager_6))
                                                    .append(key).toString());

                        boolean soundPlayed = false;
                        // The service route is tried only on Mac or Linux, and only after
                        // setGIPSAudioPlayerAvailable(true).
                        if ((OSUtils.isMac()||OSUtils.isLinux()) && isGIPSAudioPlayerAvailable()) {
                            try {
                                String filePath = null;

                                // On Linux the file comes from the event
                                // table; otherwise it is looked up by
                                // getFilename.
                                if (OSUtils.isLinux()) {
                                    // Reads the path straight from _audioEventTable, which is
                                    // filled only on the script route; without the script this
                                    // lookup yields null.
                                    synchronized (_audioEventTable) {
                                        filePath = (String) _audioEventTable
                                                .get(key);
                                    }
                                    if (filePath != null) {
                                        File file = new File(filePath);
                                        // This file check decides only whether to log; the path is
                                        // passed on either way.
                                        if (file.exists() && file.canRead()) {
                                            if (logger.isLoggable(Level.FINEST))
                                                logger.log(Level.FINEST, NLS
                                                        .bind(
                                                                LogMessages.AudioManager_2,
                                                                key, filePath));
                                        }
                                    }
                                } else {
                                    filePath = getFilename(key);
                                }

                                // Once a lookup has succeeded, the cached method is reused.
                                // Otherwise the service is fetched and playAudioFile(String) is
                                // resolved on its runtime class.
                                if ((voicePlayerService != null) && (audioPlayMethod != null)) {
                                    playGipsSound(filePath);
                                    soundPlayed = true;
                                } else {
                                    voicePlayerService = ServiceHub
                                            .getService("com.ibm.collaboration.realtime.telephony.service.VoiceChatServiceProvider");
                                    if (voicePlayerService != null) {
                                        Class[] parTypes=new Class[1];
                                        parTypes[0]=String.class;
                                        audioPlayMethod = voicePlayerService.getClass().getMethod(
                                                "playAudioFile", parTypes);
                                        playGipsSound(filePath);
                                        soundPlayed = true;
                                    }
                                }
                            } catch (Throwable t) {
                                // Any failure here, such as NoSuchMethodException or an exception
                                // thrown by playAudioFile, leaves soundPlayed false, so the script
                                // or Clip route still runs.
                                if (logger.isLoggable(Level.FINE))
                                    logger
                                            .log(
                                                    Level.FINE,
                                                    "Unable to play the file using gips trying .. java sound..",
                                                    t);
                            }
                        }

                        if (!soundPlayed) {
                            if (_cmdPlaySound != null) {
                                String fileName = null;
                                synchronized (_audioEventTable) {
                                    fileName = (String) _audioEventTable
                                            .get(key);
                                }

                                if (fileName == null) {
                                    if (logger.isLoggable(Level.WARNING))
                                        logger.log(Level.WARNING, NLS.bind(
                                                LogMessages.AudioManager_4,
                                                key));
                                    // An unknown key ends the job with CANCEL_STATUS; a missing or
                                    // unreadable file skips playback and still returns OK_STATUS.
                                    return Status.CANCEL_STATUS;
                                }
                                File file = new File(fileName);
                                if (file.exists() && file.canRead()) {
                                    if (logger.isLoggable(Level.FINEST))
                                        logger.log(Level.FINEST, NLS.bind(
                                                LogMessages.AudioManager_2,
                                                key, fileName));

                                    playSoundFileViaCommand(fileName);
                                }
                            } else {
                                // javax.sound.sampled APIs: play the audio
                                // clip.
                                Clip clip = _audioCache.getAudioClip(key);
                                // A clip that is already playing is not started again, so a second
                                // request for the same key while it plays produces no new
                                // playback.
                                if ((clip != null) && (!clip.isActive())) {
                                    // Closes the line once playback stops, which releases it. The
                                    // next getAudioClip call finds the clip closed and reopens it
                                    // from its file.
                                    clip.addLineListener(new LineListener() {
                                        public void update(LineEvent event) {
                                            if (event.getType() == LineEvent.Type.STOP
                                                    || event.getType() == LineEvent.Type.CLOSE) {
                                                if (logger
                                                        .isLoggable(Level.FINER))
                                                    logger
                                                            .log(
                                                                    Level.FINER,
                                                                    "Clip finished playing, closing the dataline");
                                                // The listener is removed before close, so the CLOSE
                                                // event that close fires is not handled a second
                                                // time.
                                                event.getLine()
                                                        .removeLineListener(
                                                                this);
                                                if (event.getLine().isOpen())
                                                    event.getLine().close();
                                            }
                                        }
                                    });
                                    clip.start();
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, LogMessages.AudioManager_7, t);
                    return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            }
        };
        playSoundJob.setSystem(true);
        playSoundJob.schedule();
    }

    /**
     * Plays a sound file with the external play sound script.
     * 
     * @param soundFilePath
     */
    private void playSoundFileViaCommand(String soundFilePath) {
        try {
            // $ sh playsound.sh <fileName>
            String[] cmdAndArgs = { _cmdPlaySound, soundFilePath };
            // The command and path are passed as an array, so a path with spaces stays one
            // argument and no shell parses it.
            Process proc = Runtime.getRuntime().exec(cmdAndArgs);

            ProcessOutputWatcher watcher = new ProcessOutputWatcher(proc,
                    System.out, System.err);
            watcher.watch();
        } catch (Throwable t) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, t.getMessage(), t);
        }
    }

    public boolean usingExternalCommand() {
        if (_cmdPlaySound != null)
            return true;

        return false;
    }

    public void closeAllClips() {
        if (_audioCache != null)
            _audioCache.closeAllClips();
    }

    public static String getDefaultAudioFolderName() {

        // An install path of /opt/app gives /opt/app/audio/, with the trailing separator included.
        return new StringBuilder().append(OSUtils.getInstallPath()).append(
                File.separator).append("audio").append(File.separator)
                .toString();
    }

    /**
     * A self-rescheduling job that watches one clip and stops and closes it once it is no longer
     * active.
     */
    class MonitorPlayedClip extends Job {

        Clip clip = null;

        public MonitorPlayedClip(Clip clip) {
            super("MonitorPlayedClipJob");
            setSystem(true);
            this.clip = clip;
        }

        protected IStatus run(IProgressMonitor monitor) {
            if (clip.isActive()) {
                if (logger.isLoggable(Level.FINER))
                    logger.log(Level.FINER, "Clip is playing");
                // Runs again 200 ms later while the clip is still active; after the clip stops,
                // the job does not reschedule.
                schedule(200);
            } else {
                if (logger.isLoggable(Level.FINER))
                    logger
                            .log(
                                    Level.FINER,
                                    "Clip is NOT playing, stopping the clip and closing the line");
                clip.stop();
                clip.close();
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * @param available
     */
    public static void setGIPSAudioPlayerAvailable(boolean available) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, new StringBuilder("gips player available = ")
                    .append(available).toString());
        // The flag is static, so setting it affects every AudioManager.
        gipsAudioPlayerAvailable = available;
    }

    /**
     * @return true if GIPS player is available
     */
    public static boolean isGIPSAudioPlayerAvailable() {
        return gipsAudioPlayerAvailable;
    }

    /**
     * Use GIPS player to play sound
     * 
     * @param filePath
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static void playGipsSound(String filePath)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Object argumentList[] = new Object[1];
        argumentList[0] = filePath;
        // Depends on both statics having been set by playSound; the method is invoked on the same
        // service instance it was resolved from.
        audioPlayMethod.invoke(voicePlayerService, argumentList);
    }
}
