/*
 * Static helpers for the MFW softphone layer: tolerant number parsing, lookups in the softphone
 * plugin's preferences, parsing of SIP proxy, device and bitrate strings, locating bundled
 * certificate and preference files, mapping java.util.logging levels to MFW level names, and SWT
 * glue for video resize and error dialogs. The methods do not call each other except
 * parseVideoResolution, which uses stringtoInt. The only shared mutable state is the isErrorShown
 * flag used by the registration-failure dialog.
 */
package com.ibm.collaboration.realtime.telephony.mfw.util;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWCallDTO;
import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWNative;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWCallManager;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MFWUtil {
	private static final String					CNAME					= MFWUtil.class.getName();
	private static final Logger					LOGGER					= LoggingUtil.LOGGERMFW;

	/**
	 * Returns -1 after logging a warning when the text doesn't parse, such as "12a" or null, so a
	 * stored "-1" looks the same as a failure.
	 */
	public static int stringtoInt(String strNo) {

		try {
			return Integer.parseInt(strNo);

		} catch (NumberFormatException nExp) {
			LOGGER.warning("error converting string to int :: " + strNo);
			return -1;
		}

	}

	/**
	 * Unlike stringtoInt, a NumberFormatException from bad input reaches the caller.
	 */
	public static long stringtolong(String strNo) {
		return Long.parseLong(strNo);

	}

	public static boolean checkNativeResult(int expectedResult, int actualResult) {
		boolean ret = true;
		if (expectedResult != actualResult) {
			ret = false;
		}
		return ret;
	}

	/**
	 * A null file passes silently; a missing or unreadable file raises PhoneGridException with
	 * code 29 and the file's absolute path.
	 */
	public static void checkSoundFileFormat(File soundFile) throws PhoneGridException {
		if (soundFile == null) {
			return;
		}
		if (false == soundFile.exists() || false == soundFile.canRead()) {
			throw new PhoneGridException(soundFile.getAbsolutePath(), 29);
		}
	}

	/**
	 * A missing key gives "", and any failure while reading is logged at SEVERE and also gives "".
	 */
	public static String getProperty(String strKey) {

		final String methodName = "getProperty"; //$NON-NLS-1$
		String strValue = "";
		try {

			final IPreferencesService service = Platform.getPreferencesService();

			strValue = service.getString("com.ibm.collaboration.realtime.telephony.softphone", strKey, "", null);

			LOGGER.fine(CNAME + ": " + methodName + " : Property " + strKey + " = " + strValue); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (final Exception e) {
			LOGGER.logp(Level.SEVERE, CNAME, methodName, e.toString(), e);
		}

		return strValue;
	}

	/**
	 * The marker is found in a lower-cased copy, but the value keeps its case:
	 * "sip:p;Transport=TCP;lr" gives "TCP", and with no trailing ';' the rest of the string is
	 * taken. Without the marker the result is null; proxyAddress must not be null.
	 */
	public static String getTransportFromProxy(String proxyAddress) {

		LOGGER.entering(CNAME, "getTransportFromProxy");
		LOGGER.fine("proxyAddress :: " + proxyAddress);

		String ret = null;

		int index = proxyAddress.toLowerCase().indexOf(";transport=");

		if (index != -1) {
			final int start = index + ";transport=".length();
			final int end = proxyAddress.indexOf(';', start);

			if (end != -1) {
				ret = proxyAddress.substring(start, end);
			} else {
				ret = proxyAddress.substring(start);
			}

		}

		return ret;

	}

	/**
	 * Every resize of the canvas asks the native layer to resize the window for callId; the
	 * listener is also stored on the call's DTO when one exists under String.valueOf(callId).
	 */
	public static void addResizeListener(Canvas canvas, final int callId) {
		final ControlListener controlListener = new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				MFWNative.resizeWindow(callId);
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		};
		canvas.addControlListener(controlListener);

		final MFWCallDTO callDto = MFWCallManager.getCallManager().getMFWCallDTO(String.valueOf(callId));
		if (callDto != null) {

			callDto.setContorlListner(controlListener);

		}
	}

	/**
	 * Once true, later dialog requests return at once; nothing in this class sets it back to
	 * false.
	 */
	private static boolean	isErrorShown	= false;

	public static void showSipRegistrationFailureDialog() {
		if (isErrorShown) {
			return;
		}
		// asyncExec runs the dialog on the SWT UI thread, so this method can be called from any
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				isErrorShown = true;
				MessageDialog.openError(new Shell(SWT.APPLICATION_MODAL | SWT.ON_TOP), Errors.error_title_sip_registration_failure,
						Errors.error_message_sip_registration_failure);
			}
		});

	}

	/**
	 * Splits on ':' and keeps tokens that have exactly two '%' parts: "a%1::b:c%2%3" keeps only
	 * "a%1". split drops trailing empty parts, so "a%" is rejected while "%a" is kept.
	 */
	public static List<String> parseDeviceAsList(String deviceString) {
		StringTokenizer tokens = new StringTokenizer(deviceString, ":");
		List<String> cameraDevices = null;
		if (tokens != null) {
			cameraDevices = new ArrayList<String>();
			while (tokens.hasMoreTokens()) {

				String token = tokens.nextToken();
				if (token != null && !(token.equalsIgnoreCase("")) && (token.split("%").length == 2))
					cameraDevices.add(token);
			}
		}
		return cameraDevices;

	}

	public static String[] separateDeviceMFWString(String deviceString) {
		return (deviceString != null) ? deviceString.split("%") : null;
	}

	public static void makeDeviceFileValidation(String filePath) {
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The last space-separated token wins, and the text from "kbps" onward is cut off: "Video
	 * 2048kbps" becomes "2048", which is capped to "1920". A token without "kbps" is returned as
	 * it is. Empty input keeps "384", and null input falls into the catch, which also yields
	 * "384".
	 */
	public static String parseVideoResolution(String stringResolution) {
		String resolution = "384";
		try {
			StringTokenizer tokens = new StringTokenizer(stringResolution, " ");
			int tokenCount = tokens.countTokens();
			for (int index = 0; index < tokenCount; index++) {
				resolution = tokens.nextToken();
			}
			if (resolution != null && resolution.indexOf("kbps") != -1) {
				resolution = resolution.substring(0, resolution.indexOf("kbps"));
				if (stringtoInt(resolution) > 1920) {
					return "1920";
				}
			}

		} catch (Exception ex) {
			resolution = "384";
		}
		return resolution;
	}

	/**
	 * Copies only when the destination does not exist yet, and only the top-level entries of the
	 * source; an existing destination is left untouched.
	 */
	public static void copyDirectory(String sourceDir, String destDir) {
		File dir = null, outputDir = null;
		try {
			dir = new File(sourceDir);
			outputDir = new File(destDir);
			if (!outputDir.exists()) {
				outputDir.mkdir();
				outputDir.setWritable(true);
				File[] allFiles = dir.listFiles();
				if (allFiles != null) {
					for (int i = 0; i < allFiles.length; i++) {
						File destFile = new File(destDir + "/" + allFiles[i].getName());
						FileUtils.copy(allFiles[i], destFile);
					}
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	/**
	 * Mac and Windows look in their own platform bundle, Linux always gets null, and a bundle or
	 * path that cannot be found also gives null.
	 */
	public static URL getAbsolutePluginCertPath() {
		URL url = null;

		if (OSUtils.isMac()) {
			url = FileLocator
					.find(Platform.getBundle("com.ibm.collaboration.realtime.telephony.mfw.mac"), new Path("os/macosx/certs/"), null);
		} else if (OSUtils.isLinux()) {
			url = null;
		} else {
			url = FileLocator.find(Platform.getBundle("com.ibm.collaboration.realtime.telephony.mfw.windows"),
					new Path("os/win32/x86/certs/"), null);
		}
		return url;
	}

	public static String getAbsoluteQosFilePath() {
		String filePath = null;
		URL url = FileLocator.find(Platform.getBundle(Activator.class.getPackage().getName()), new Path("/preferences.ini"), null);
		if (url != null) {
			try {
				filePath = FileLocator.resolve(url).getPath();
				// A resolved Windows URL path such as "/C:/dir/preferences.ini" becomes
				// "C:/dir/preferences.ini".
				if (filePath != null && filePath.startsWith("/") && !OSUtils.isLinux()&& !OSUtils.isMac()) { // only Linux & Mac paths keep the leading "/"
					filePath = filePath.substring(1, filePath.length());
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
		return filePath;
	}

	/**
	 * A logger at CONFIG fails the FINE check but passes the INFO check, so it yields "ERROR". A
	 * logger set to OFF passes none of the checks and keeps the "DEBUG" default.
	 */
	public static String getMFWLogLevel() {

		String mfwlevel = "DEBUG";

		if (LOGGER.isLoggable(Level.FINER) || LOGGER.isLoggable(Level.FINEST)) {
			mfwlevel = "DEBUG";
		} else if (LOGGER.isLoggable(Level.FINE)) {
			mfwlevel = "INFO";
		} else if (LOGGER.isLoggable(Level.INFO) || LOGGER.isLoggable(Level.SEVERE) || LOGGER.isLoggable(Level.WARNING)) {
			mfwlevel = "ERROR";
		}

		return mfwlevel;
	}

	public static String nullCheck(String param, String defaultValue) {
		return (param != null) ? param : defaultValue;
	}

	/**
	 * An interrupt ends the sleep early and is only printed, so the caller cannot tell that the
	 * full delay did not pass.
	 */
	public static void addDelay(long time) {

		try {
			Thread.currentThread().sleep(time);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
}
