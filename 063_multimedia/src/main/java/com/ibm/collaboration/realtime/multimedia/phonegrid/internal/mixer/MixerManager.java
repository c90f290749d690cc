/*
 * Static registry that creates and tracks one MixerController per conference id, each built with
 * the shared mixer IP, and keeps one-time permits for conference ids.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MixerManager {
	public final static Logger logger = Logger.getLogger(MixerManager.class
			.getPackage().getName());
	private static Hashtable controllers = new Hashtable();
	private static HashSet allowedConfs = new HashSet();

	private static String mixerIP;

	public synchronized static void allowConf(String confID) {
		allowedConfs.add(confID);
	}

	public synchronized static boolean isConfAllowed(String confID) {
		// Consumes the permit: after one allowConf the first check is true and the next is false,
		// and repeated allowConf calls before a check still give one permit.
		return allowedConfs.remove(confID);
	}

	public synchronized static MixerController createMixerController(
			String confID, boolean privateMode, int port) {
		MixerController mc = null;
		// Uses the mixer IP set at this moment, so setMixerIP must run first or the controller
		// gets null.
		mc = new MixerController(mixerIP, port, confID, privateMode);

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.MixerManager_0 + confID);
		// A second controller for the same id replaces the first in the table without destroying
		// it.
		controllers.put(confID, mc);
		return mc;
	}

	public static void removeMixer(String confID) {
		controllers.remove(confID);
	}

	public static MixerController getMixerController(String id) {
		if (controllers.containsKey(id))
			return (MixerController) controllers.get(id);
		else
			return null;
	}

	public synchronized static void stopAllMixers() {
		// Each controller is destroyed with the same reason, but entries stay in the table until
		// removeMixer is called.
		for (Enumeration e = controllers.keys(); e.hasMoreElements();)
			((MixerController) controllers.get(e.nextElement()))
					.destroy("Mixer stopped by host");
	}

	public static String getMixerIP() {
		return mixerIP;
	}

	public static void setMixerIP(String mixerIP) {
		MixerManager.mixerIP = mixerIP;
	}
}
