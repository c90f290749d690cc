/*
 * Static accessors for telephony preferences. Every value is kept as a string under a key in the
 * key-value store that TelephonyUIPlugin.getDefault() returns, through the paired
 * getProperty/setProperty helpers. Boolean settings are written with String.valueOf and read back
 * with Boolean.valueOf, and each getter picks its own fallback when a key is unset. Sound getters
 * send the stored path through getSoundPath, which falls back to a bundled .wav file when the
 * stored path is unusable. Two settings are read from the alert manager plugin's preferences
 * instead of this store.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

public class Preferences
{
	/**
	 * isCompress reads this key and isRecordingCompress reads RECORDING_COMPRESSED. setCompress
	 * writes only this one, so the two flags are stored and read independently.
	 */
	public static final String COMPRESSED = "recordCompress";
	/**
	 * These keys hold sound file paths. getSoundPath checks each path before use, so a stored path
	 * does not have to point to an existing file.
	 */
	public static final String SOUND_CALLER_RING = "soundCallerRing";
	public static final String SOUND_CALLEE_RING = "soundCalleeRing";
	public static final String SOUND_PAUSE = "soundPause";
	public static final String SOUND_RESUME = "soundResume";
	public static final String SOUND_HANGUP = "soundHangUp";
	public static final String SOUND_BUSY = "soundBusy";
	public static final String SOUND_ALERT = "soundAlert";
	public static final String JOIN_CALL = "joinCall";
	public static final String LEAVE_CALL = "leaveCall";
	
	public static final String RECORDING_DIRECTORY = "recordingDirectory";
	public static final String RECORDING_COMPRESSED = "recordingCompress";
	public static final String ENABLE_VIDEO_STATISTICS = "enableVideoStatistics";
	public static final String MANUAL_DIAL_CALL_IN_INFO = "manualDialCallInInfo";
	public static final String MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_TITLE = "manualServiceProviderCharLengthTitle";
	public static final String MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_DESCRIPTION = "manualServiceProviderCharLengthDescription";
	
	/**
	 * These values are stored as "true"/"false" text. Boolean.valueOf ignores case, so "TRUE"
	 * reads as true, while any other text, such as "yes" or "1", reads as false.
	 */
	private static final String PREF_ENABLE_SOUND_ALERTS = "enableSoundAlerts";
	private static final String PREF_MUTE_SOUND_ALERT = "muteSoundEnabled";
	private static final String PREF_INCOMING_CALL_SOUND_ALERT = "incomingCallSoundEnabled";
	private static final String PREF_CALLING_SOUND_ALERT = "callingSoundEnabled";
	private static final String PREF_HANGUP_SOUND_ALERT = "hangUpSoundEnabled";
	private static final String PREF_PAUSERESUME_SOUND_ALERT = "pauseResumeSoundEnabled";
	private static final String PREF_DEVICEIN_SELECTED = "deviceIn";
	private static final String PREF_DEVICEOUT_SELECTED = "deviceOut";
	private static final String PREF_DEVICERING_SELECTED = "deviceRing";
	/**
	 * The key stores the disabled sense of the setting. A stored "true" means the boost is off.
	 */
	private static final String PREF_MICBOOST = "mic_boost_disabled";
	private static final String PREF_CLOSE_WARNING = "closeWarning";
	
	
	private static final String PREF_LINUX_LIB = "linux_lib";

	//
	// Linux-specific preferences
	//
	public static String getLinuxLib()
	{
		// An empty stored string is not null, so it is returned as is and does not fall back to
		// "alsa".
		if (getProperty(PREF_LINUX_LIB) != null)
		{
			return getProperty(PREF_LINUX_LIB);
		}
		else
		{
			return "alsa";
		}
	}
	
	public static void setLinuxLib(String linuxLib)
	{
		Preferences.setProperty(PREF_LINUX_LIB, linuxLib);
	}

	public static boolean isUseOSS()
	{
		// Constant result that does not depend on the value getLinuxLib returns.
		return false;
	}
	
	public static boolean getAlertIncoming()
	{
		// Both alert settings come from the alert manager plugin's preferences, so setProperty in
		// this class cannot change them.
		return AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_9_alert_incoming");
	}

	public static int getTimeOut()
	{
		return AlertManagerPlugin.getDefault().getPrefAsInt("pref_event_9_timeout_seconds");
	}
	
	public static String getDeviceIn()
	{
		return getProperty(PREF_DEVICEIN_SELECTED);
	}

	public static String getDeviceOut()
	{
		return getProperty(PREF_DEVICEOUT_SELECTED);
	}

	public static String getDeviceRing()
	{
		// When no ring device is stored, the output device is used. That value can itself be null
		// when neither key is set.
		if (getProperty(PREF_DEVICERING_SELECTED) != null)
		{
			return getProperty(PREF_DEVICERING_SELECTED);
		}
		else
		{
			return getProperty(PREF_DEVICEOUT_SELECTED);
		}
	}
	
	//
	// Microphone Boost
	//
	public static void setDisableMicBoost(boolean value)
	{
		Preferences.setProperty(PREF_MICBOOST, String.valueOf(value));
	}
	
	public static boolean isMicBoostDisabled()
	{
		// An unset key gives false, so the microphone boost stays enabled until someone calls
		// setDisableMicBoost(true).
		if (Preferences.getProperty(PREF_MICBOOST) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_MICBOOST)));
		}
		else
		{
			return false;
		}
	}
	
	//
	// Mute Alerts
	//
	public static boolean isMuteAlerts()
	{
		// Unlike isMicBoostDisabled, an unset key here gives true, so alerts start muted. The
		// sound alert getters below also default to true.
		if (Preferences.getProperty(PREF_MUTE_SOUND_ALERT) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_MUTE_SOUND_ALERT)));
		}
		else
		{
			return true;
		}
	}

	public static void setMuteAlerts(final boolean value)
	{
        Preferences.setProperty(PREF_MUTE_SOUND_ALERT, String.valueOf(value));
    }

	
	//
	// Enabling Sound Alerts
	//
	public static boolean isEnableSoundAlerts()
	{
		if (Preferences.getProperty(PREF_ENABLE_SOUND_ALERTS) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_ENABLE_SOUND_ALERTS)));
		}
		else
		{
			return true;
		}
	}

	public static void setEnableSoundAlerts(final boolean value)
	{
        Preferences.setProperty(PREF_ENABLE_SOUND_ALERTS, String.valueOf(value));
    }

	//
	// Incoming Call Sound Alerts
	//
	public static boolean isIncomingCallSoundEnabled()
	{
		if (Preferences.getProperty(PREF_INCOMING_CALL_SOUND_ALERT) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_INCOMING_CALL_SOUND_ALERT)));
		}
		else
		{
			return true;
		}
	}

	public static void setIncomingCallSoundEnabled(final boolean value)
	{
		Preferences.setProperty(PREF_INCOMING_CALL_SOUND_ALERT, String.valueOf(value));
    }

	//
	// Calling Sound Alerts
	//
	public static boolean isCallingSoundEnabled()
	{
		if (Preferences.getProperty(PREF_CALLING_SOUND_ALERT) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_CALLING_SOUND_ALERT)));
		}
		else
		{
			return true;
		}
	}

	public static void setCallingSoundEnabled(final boolean value)
	{
		Preferences.setProperty(PREF_CALLING_SOUND_ALERT, String.valueOf(value));
    }

	//
	// HangUp Sound Alerts
	//
	public static boolean isHangUpSoundEnabled()
	{
		if (Preferences.getProperty(PREF_HANGUP_SOUND_ALERT) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_HANGUP_SOUND_ALERT)));
		}
		else
		{
			return true;
		}
	}

	public static void setHangUpSoundEnabled(final boolean value)
	{
		Preferences.setProperty(PREF_HANGUP_SOUND_ALERT, String.valueOf(value));
    }

	//
	// PauseResume Sound Alerts
	//
	public static boolean isPauseResumeSoundEnabled()
	{
		if (Preferences.getProperty(PREF_PAUSERESUME_SOUND_ALERT) != null)
		{
			return Boolean.valueOf((Preferences.getProperty(PREF_PAUSERESUME_SOUND_ALERT)));
		}
		else
		{
			return true;
		}
	}

	public static void setPauseResumeSoundEnabled(final boolean value)
	{
		Preferences.setProperty(PREF_PAUSERESUME_SOUND_ALERT, String.valueOf(value));
    }

	//
	// Sound preferred path on the disk
	//
	public static String getSoundCallerRing()
	{
		// Each sound getter pairs its key with a bundled default base name. For example, with
		// SOUND_CALLER_RING unset, the result is the plugin's sounds/callerring.wav.
		return getSoundPath(SOUND_CALLER_RING, "callerring");
	}

	public static String getSoundCalleeRing()
	{
		return getSoundPath(SOUND_CALLEE_RING, "calleering");
	}

	public static String getSoundHangUp()
	{
		return getSoundPath(SOUND_HANGUP, "hangup");
	}

	public static String getSoundLeaveCall()
	{
		return getSoundPath(LEAVE_CALL, "exit_tone");
	}

	public static String getSoundJoinCall()
	{
		return getSoundPath(JOIN_CALL, "entry_tone");
	}

	public static String getSoundPause()
	{
		return getSoundPath(SOUND_PAUSE, "hold");
	}

	public static String getSoundResume()
	{
		// Pause and resume share the "hold" default file but use separate keys, so each can be
		// given its own custom path.
		return getSoundPath(SOUND_RESUME, "hold");
	}

	public static String getSoundAlert()
	{
		return getSoundPath(SOUND_ALERT, "alert3");
	}
	
	public static String getSoundBusy()
	{
		return getSoundPath(SOUND_BUSY, "busy");
	}

	public static void setSoundCalleeRing(final String path)
	{
        Preferences.setProperty(SOUND_CALLEE_RING, path);
    }

	public static void setSoundCallerRing(final String path)
	{
        Preferences.setProperty(SOUND_CALLER_RING, path);
    }

	public static void setSoundHangUp(final String path)
	{
        Preferences.setProperty(SOUND_HANGUP, path);
    }

	public static void setSoundPause(final String path)
	{
        Preferences.setProperty(SOUND_PAUSE, path);
    }

	public static void setSoundResume(final String path)
	{
        Preferences.setProperty(SOUND_RESUME, path);
    }

	public static void setSoundAlert(final String path)
	{
        Preferences.setProperty(SOUND_ALERT, path);
    }

	public static void setSoundBusy(final String path)
	{
        Preferences.setProperty(SOUND_BUSY, path);
    }

	public static boolean isCompress()
	{
    	final String compress = getProperty(COMPRESSED);
    	// Boolean.valueOf(null) is false, so an unset key reads as no compression.
    	return Boolean.valueOf(compress);
	}

	public static void setCompress(final boolean compress)
	{
        Preferences.setProperty(COMPRESSED, String.valueOf(compress));
	}
	
	public static String getRecordingDirectory()
	{
		final String directory = getProperty(RECORDING_DIRECTORY);
		// Only a missing key falls back to the home directory. An empty string or a path to a
		// folder that no longer exists is returned unchanged, with no existence check like the one
		// in getSoundPath.
		if (directory == null)
		{
			return System.getProperty("user.home");
		}
		else
		{
			return directory;
		}
	}

	public static void setRecordingFilePath(final String path)
	{
        // Writes RECORDING_DIRECTORY, the same key that getRecordingDirectory reads.
        Preferences.setProperty(RECORDING_DIRECTORY, path);
	}
	
	public static boolean isRecordingCompress()
	{
		final String compress = getProperty(RECORDING_COMPRESSED);
    	return Boolean.valueOf(compress);
	}
	
	public static void setCloseWarning(final boolean closeWarning)
	{
		Preferences.setProperty(PREF_CLOSE_WARNING, String.valueOf(closeWarning));
    }

	public static boolean isCloseWarning()
	{
		// the stored value is not consulted; the warning is always on
		return true;
	}

	// -----------------------------------------------
	// Per-location Device Preferences
	// -----------------------------------------------
	public static String getPreferredDeviceForLocation(String locationId)
	{
		// The location id itself is the key, so it lives in the same store and namespace as every
		// other key in this class.
		return Preferences.getProperty(locationId);
	}
	
	public static void setPreferredDeviceForLocation(String locationId, String device)
	{
		// A null location id is ignored. A null device is still passed through to setProperty.
		if (locationId != null)
		{
			Preferences.setProperty(locationId, device);
		}
	}
	
	
	// -----------------------------------------------

	/**
	 * Get the propertyname and the filename of a sound and validated the if the
	 * path exist. If not the default file is used
	 * 
	 * @param propertyName
	 *            name of the property
	 * @param fileName
	 *            name of the file to get
	 * @return path of the sound file to use
	 */
	public static String getSoundPath(final String propertyName, final String fileName)
	{
		// The stored path is kept only when it is non-blank and names an existing regular file. A
		// value of "   ", a deleted file or a directory each lead to the bundled default.
		String file = getProperty(propertyName);
		if (file == null || file.trim().length() == 0 || !isFileValid(file))
		{
			// the default sound is used
			file = OSUtils.getFilePath(TelephonyUIPlugin.getDefault(), "sounds" + File.separator + fileName + ".wav");
		}
		return file;
	}
	
	/**
	 * Check if the given filename is a valid file
	 * 
	 * @param filename
	 * @return true if the given name is a valid file
	 */
	public static boolean isFileValid(String filename)
	{
		File file = new File(filename);
		// File.isFile returns false for directories and missing paths. A relative name is resolved
		// against the process working directory.
		return file.isFile();
	}


	public static void setProperty(String name, String value)
	{
		// Every accessor in this class funnels through these two methods, so the plugin singleton
		// is the one backing store for all of them.
		TelephonyUIPlugin.getDefault().setProperty(name, value);
	}

	public static String getProperty(String name)
	{
		return TelephonyUIPlugin.getDefault().getProperty(name);
	}

	/**
	 * Whether the call performance statistics are shown; on unless set to false.
	 */
	public static boolean getEnableVideoStatistics()
	{
		// The check is exact and case-sensitive. Only the string "false" turns statistics off; an
		// unset key, "False" or "no" all keep them on.
		return !"false".equals(getProperty(ENABLE_VIDEO_STATISTICS));
	}

	/**
	 * The call-in information typed in by hand for a manual dial-in provider; empty when none.
	 */
	public static String getManualDialCallInInfo()
	{
		String info = getProperty(MANUAL_DIAL_CALL_IN_INFO);
		// Callers get "" instead of null, so they can use the value without a null check.
		return info != null ? info : "";
	}

	public static void setManualDialCallInInfo(String info)
	{
		setProperty(MANUAL_DIAL_CALL_IN_INFO, info);
	}

	/**
	 * The longest title of a manual service provider's call-in account (default 64 characters).
	 */
	public static int getManualServiceProviderCharLengthTitle()
	{
		return getIntProperty(MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_TITLE, 64);
	}

	/**
	 * The longest call-in information of a manual service provider (default 512 characters).
	 */
	public static int getManualServiceProviderCharLengthDescription()
	{
		return getIntProperty(MANUAL_SERVICE_PROVIDER_CHAR_LENGTH_DESCRIPTION, 512);
	}

	private static int getIntProperty(String name, int defaultValue)
	{
		String value = getProperty(name);
		try {
			// The value is trimmed before parsing, so " 80 " gives 80. Negative numbers pass
			// through unchanged. Text such as "abc", an empty string, or a number beyond the int
			// range like "99999999999" throws NumberFormatException and returns the default.
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
