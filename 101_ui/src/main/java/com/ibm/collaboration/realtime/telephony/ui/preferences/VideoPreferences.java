package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

/**
 * Static accessors over the telephony plugin's string properties. Each getter supplies its own
 * default when a key is unset, so the boolean getters never return null.
 */
public class VideoPreferences {

	public static void setProperty(String key, String value) {
		TelephonyUIPlugin.getDefault().setProperty(key, value);
	}

	public static String getProperty(String key) {
		return TelephonyUIPlugin.getDefault().getProperty(key);
	}

	/**
	 * Determines if alert mute notifications are sent to the user
	 * 
	 * @return true if muted alerts are sent to the user
	 */
	public static boolean isMuteAlerts() {

		// An unset key means alerts are on. Boolean.valueOf treats only "true", in any case, as
		// true, so any other stored text reads as false.
		if (getProperty("vmuteSoundEnabled") != null) {
			return Boolean.valueOf(getProperty("vmuteSoundEnabled"));
		} else {
			return true;
		}
	}

	/**
	 * Set the mute alerts enabled
	 * 
	 * @param k
	 *            true for enabled
	 */
	public static void setMuteAlerts(boolean k) {
		setProperty("vmuteSoundEnabled", String.valueOf(k));
	}

	/**
	 * Determines if incoming call sounds are sent to the user
	 * 
	 * @return true if incoming call sounds are sent to the user
	 */
	public static boolean isIncomingCallSoundEnabled() {

		// An unset key means enabled; the stored text is parsed the same way as in isMuteAlerts.
		if (getProperty("vincomingCallSoundEnabled") != null) {
			return Boolean.valueOf(getProperty("vincomingCallSoundEnabled"));
		} else {
			return true;
		}
	}

	/**
	 * Set the Incoming Call sound enabled
	 * 
	 * @param k
	 *            true for enabled
	 */
	public static void setIncomingCallSoundEnabled(boolean k) {
		setProperty("vincomingCallSoundEnabled", String.valueOf(k));
	}

	/**
	 * Determines if calling sounds are sent to the user
	 * 
	 * @return true if calling sounds are sent to the user
	 */
	public static boolean isCallingSoundEnabled() {

		if (getProperty("vcallingSoundEnabled") != null) {
			return Boolean.valueOf(getProperty("vcallingSoundEnabled"));
		} else {
			return true;
		}
	}

	/**
	 * Set the calling sound enabled
	 * 
	 * @param k
	 *            true for enabled
	 */
	public static void setCallingSoundEnabled(boolean k) {
		setProperty("vcallingSoundEnabled", String.valueOf(k));
	}

	/**
	 * Determines if hang up sounds are sent to the user
	 * 
	 * @return true if hang up sounds are sent to the user
	 */
	public static boolean isHangUpSoundEnabled() {

		if (getProperty("vhangUpSoundEnabled") != null) {
			return Boolean.valueOf(getProperty("vhangUpSoundEnabled"));
		} else {
			return true;
		}
	}

	/**
	 * Set the hang up sound enabled
	 * 
	 * @param k
	 *            true for enabled
	 */
	public static void setHangUpSoundEnabled(boolean k) {
		setProperty("vhangUpSoundEnabled", String.valueOf(k));
	}

	/**
	 * Determines if pause / resume sounds are sent to the user
	 * 
	 * @return true if pause / resume sounds are sent to the user
	 */
	public static boolean isPauseResumeSoundEnabled() {

		if (getProperty("vpauseResumeSoundEnabled") != null) {
			return Boolean.valueOf(getProperty("vpauseResumeSoundEnabled"));
		} else {
			return true;
		}
	}

	/**
	 * Set the pause / resume sound enabled
	 * 
	 * @param k
	 *            true for enabled
	 */
	public static void setPauseResumeSoundEnabled(boolean k) {
		setProperty("vpauseResumeSoundEnabled", String.valueOf(k));
	}

	/**
	 * Gets the current preferred recording device if one has been set
	 * 
	 * @return the device or null if not defined
	 */
	public static String getDeviceIn() {
		return getProperty("vdeviceIn");
	}

	/**
	 * Gets the current preferred playback device if one has been set
	 * 
	 * @return the device or null if not defined
	 */
	public static String getDeviceOut() {
		return getProperty("vdeviceOut");
	}

	/**
	 * Gets the current preferred ringing device if one has been set
	 * 
	 * @return the device or null if not defined
	 */
	public static String getDeviceRing() {
		// With no ringing device stored, ringing falls back to the playback device. Null comes
		// back only when neither key is set.
		if (getProperty("vdeviceRing") != null) {
			return getProperty("vdeviceRing");
		} else {
			return getProperty("vdeviceOut");
		}
	}

	public static void setDisableMicBoost(boolean disable) {
		setProperty("vmic_boost_disabled", String.valueOf(disable));
	}

	/**
	 * Is mic boost disabled?
	 * 
	 * @return true if disabled
	 */
	public static boolean isMicBoostDisabled() {

		// Unlike the sound flags, an unset key reads as false, so mic boost stays on by default.
		if (getProperty("vmic_boost_disabled") != null) {
			return Boolean.valueOf(getProperty("vmic_boost_disabled"));
		} else {
			return false;
		}
	}

	/**
	 * Are sound alerts enabled?
	 * 
	 * @return true if enabled
	 */
	public static boolean isSoundAlertsEnabled() {

		if (getProperty("venableSoundAlerts") != null) {
			return Boolean.valueOf(getProperty("venableSoundAlerts"));
		} else {
			return true;
		}
	}

	/**
	 * Enables or disables sound alerts
	 * 
	 * @param e
	 *            true or false
	 */
	public static void enableSoundAlerts(boolean e) {
		setProperty("venableSoundAlerts", String.valueOf(e));
	}

	/**
	 * Gets the caller ring sound file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundCallerRing() {
		return getSoundPath("vsoundCallerRing", "callerring");
	}

	/**
	 * Gets the callee ring sound file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundCalleeRing() {
		return getSoundPath("vsoundCalleeRing", "calleering");
	}

	/**
	 * Gets the hang up sound file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundHangUp() {
		return getSoundPath("vsoundHangUp", "hangup");
	}

	/**
	 * Gets the leave call sound file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundLeaveCall() {
		return getSoundPath("vleaveCall", "exit_tone");
	}

	/**
	 * Gets the join call sound file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundJoinCall() {
		return getSoundPath("vjoinCall", "entry_tone");
	}

	/**
	 * Gets the hold wave file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundHold() {
		return getSoundPath("vsoundHold", "hold");
	}

	/**
	 * Gets the busy sound wave file
	 * 
	 * @return the file absolute path
	 */
	public static String getSoundBusy() {
		return getSoundPath("vsoundBusy", "busy");
	}

	/**
	 * Sets the callee ring wave file
	 * 
	 * @param path
	 *            the file absolute path
	 */
	public static void setSoundCalleeRing(String path) {
		setProperty("vsoundCalleeRing", path);
	}

	/**
	 * Sets the caller ring wave file
	 * 
	 * @param path
	 *            the file absolute path
	 */
	public static void setSoundCallerRing(String path) {
		setProperty("vsoundCallerRing", path);
	}

	/**
	 * Sets the hang up wave file
	 * 
	 * @param path
	 *            the file absolute path
	 */
	public static void setSoundHangUp(String path) {
		setProperty("vsoundHangUp", path);
	}

	/**
	 * Sets the hold wave file
	 * 
	 * @param path
	 *            the file absolute path
	 */
	public static void setSoundHold(String path) {
		setProperty("vsoundHold", path);
	}

	/**
	 * Sets the busy sound wave file
	 * 
	 * @param path
	 *            the file absolute path
	 */
	public static void setSoundBusy(String path) {
		setProperty("vsoundBusy", path);
	}

	/**
	 * Returns "alsa" when no library has been stored.
	 */
	public static String getLinuxLib() {
		if (getProperty("linux_lib") != null) {
			return getProperty("linux_lib");
		} else {
			return "alsa";
		}
	}

	public static void setLinuxLib(String lib) {
		setProperty("linux_lib", lib);
	}

	/**
	 * Forcing the use of native OSS drivers is not supported.
	 * 
	 * @return always false
	 */
	public static boolean isUseOSS() {
		return false;
	}

	/**
	 * Determines if the preference to compress recordings is set.
	 * 
	 * @return true if compression is used
	 */
	public static boolean isRecordingCompress() {
		// Boolean.valueOf(null) is false, so an unset key means recordings are not compressed.
		return Boolean.valueOf(getProperty("vrecordingCompress"));
	}

	/**
	 * Determines the location where call recordings are kept.
	 * 
	 * @return the directory where call recordings are saved
	 */
	public static String getRecordingDirectory() {
		// Falls back to the user's home directory from the JVM property user.home.
		if (getProperty("vrecordingDirectory") == null) {
			return System.getProperty("user.home");
		} else {
			return getProperty("vrecordingDirectory");
		}
	}

	/**
	 * Sets the location to save call recordings
	 * 
	 * @param recordingFilePath
	 *            the file path
	 */
	public static void setRecordingFilePath(String recordingFilePath) {
		// The value goes under the key that getRecordingDirectory reads.
		setProperty("vrecordingDirectory", recordingFilePath);
	}

	public static void setCloseWarning(boolean enable) {
		setProperty("vcloseWarning", String.valueOf(enable));
	}

	public static boolean isCloseWarning() {
		return true;
	}

	/**
	 * A stored path for the preference always wins and is returned without checking that the file
	 * exists. Only when it is absent is a default .wav path under the install path built from
	 * fileName.
	 */
	public static String getSoundPath(String preference, String fileName) {
		String val = null;
		val = getProperty(preference);
		if (val == null) {
			val = OSUtils.getInstallPath() + File.separator + "audio" + File.separator + fileName + ".wav";
		}
		return val;
	}

	/**
	 * Determines if the preference to compress recordings is set.
	 * 
	 * @return true if compression is used
	 */
	public static boolean isCompress() {
		return Boolean.valueOf(getProperty("vrecordCompress"));
	}

	/**
	 * Sets the compression status
	 * 
	 * @param compress
	 *            compression status
	 */
	public static void setCompress(boolean compress) {
		setProperty("vrecordCompress", String.valueOf(compress));
	}

	/**
	 * Sets the camera name. Set this to null if none was selected.
	 * 
	 * @param camera
	 *            the camera name, or null
	 */
	public static void setCamera(String camera) {
		setProperty("camera", camera);
	}

	/**
	 * Returns the camera name, or null if none was selected.
	 * 
	 * @return camera the camera name
	 */
	public static String getCamera() {
		if (getProperty("camera") == null) {
			return null;
		} else {
			return getProperty("camera");
		}
	}

	/**
	 * Sets the resolution. Set this to null if none was selected.
	 * 
	 * @param resolution
	 *            the resolution selected, or null
	 */
	public static void setResolution(String resolution) {
		setProperty("resolution", resolution);
	}

	/**
	 * Returns the resolution selected. Returns null if none was selected.
	 * 
	 * @return resolution the resolution string
	 */
	public static String getResolution() {
		if (getProperty("resolution") == null) {
			return null;
		} else {
			return getProperty("resolution");
		}
	}

	/**
	 * Returns whether to display the local video to the agent for all calls.
	 * 
	 * @return whether to display the local video
	 */
	public static boolean isAlwaysShowMyVideo() {
		// An unset key means the local video is hidden.
		if (getProperty("always_show_my_video") != null) {
			return Boolean.valueOf(getProperty("always_show_my_video"));
		} else {
			return false;
		}
	}

	/**
	 * Sets whether to display the local video to the agent for all calls.
	 * 
	 * @param status
	 *            whether to display the local video
	 */
	public static void setAlwaysShowMyVideo(String status) {
		// The string is stored as given. isAlwaysShowMyVideo turns the video on only for "true" in
		// any case, so pass String.valueOf of a boolean.
		setProperty("always_show_my_video", status);
	}
}
