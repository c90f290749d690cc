package com.ibm.collaboration.realtime.notes.win32;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.exception.LotusNotesException;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NotesJavaCmd implements com.ibm.collaboration.realtime.notes.NotesJavaCmd {
	private static final Logger logger = Logger.getLogger(NotesJavaCmd.class
			.getPackage().getName());

	/**
	 * Empty means not yet resolved; getNotesPath fills it on first use.
	 */
	private String _notesPath = "";
	private String oldNotesJarDir = "";

	public NotesJavaCmd() {
		super();
	}

	public String getJarPath() {
		Bundle bundle = Platform
				.getBundle("com.ibm.collaboration.realtime.calendar.notes");
		return OSUtils.getFilePath(bundle, "notesaccess.jar");
	}

	/**
	 * Checks whether the Notes installation contains a Notes.jar.
	 * 
	 * @return boolean indicating presence of Notes.jar.
	 */
	private boolean isOldNotes() {
		boolean isJarFound = false;
		// Also records the jar path that getCommand puts on the classpath.
		oldNotesJarDir = getNotesPath() + "Notes.jar";
		File f = new File(oldNotesJarDir);
		if (f.exists()) {
			isJarFound = true;
		}
		if (isJarFound && logger.isLoggable(Level.FINE)) {
			logger.fine("Notes is older than 7.0. It's Notes.jar is located at : "
					+ oldNotesJarDir);
		}
		return isJarFound;
	}

	private String getNotesPath() {
		// Resolved only once; after a LotusNotesException it stays empty and is retried on the
		// next call.
		if (_notesPath == "" || _notesPath == null) {
			try {
				_notesPath = LotusNotesPlugin.getDefault()
						.getLotusNotesInstallDir();

				// Ensures a trailing separator so file names can be appended directly.
				if (!_notesPath.endsWith(File.separator)) {
					_notesPath = _notesPath + File.separator;
				}
			} catch (LotusNotesException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		return _notesPath;
	}

	public String getJvmPath() {
		// Relative to the install directory, using Windows separators.
		return getNotesPath() + "jvm\\bin\\java.exe";
	}

	/**
	 * Generates the command to execute a jar file in the context of the
	 * Notes JVM.
	 * 
	 * @return String representing the command to use.
	 */
	private String getCommand() {
		String cmd = "";

		// Use getJarPath() to get to notesaccess.jar, and oldNotesJarDir to get
		// to Notes.jar
		if (isOldNotes()) {
			cmd = "\"" + getJvmPath() + "\"" + " " + "-cp" + " " + "\""
					+ oldNotesJarDir + ";" + getJarPath() + "\"" + " " + "\""
					+ "com.ibm.collaboration.realtime.calendar.notes.access.GetCalendar"
					+ "\"" + " ";
		}

		else {
			cmd = "\"" + getJvmPath() + "\"" + " " + " -jar " + " " + "\""
					+ getJarPath() + "\"";
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Java command is : " + cmd);
		}

		return cmd;
	}

	/**
	 * Launches the GetCalendar process in the Notes JVM.
	 * 
	 * @param params
	 *            Command parameters to be passed to GetCalendar
	 * @return Handle to the executing GetCalendar
	 * @throws IOException
	 *             If the process cannot be launched
	 */
	@Override
	public Process getProcess(String params) throws IOException {

		// Must run before _notesPath is read below, since getCommand resolves it through
		// getNotesPath.
		String cmd = getCommand();
		if (_notesPath == null || _notesPath.length() == 0) {
			throw new IOException("Lotus Notes install directory is unknown");
		}

		// The install path is passed first, quoted and followed by ';', ahead of the caller's
		// parameters.
		params = "\"" + _notesPath + ";" + "\"" + " " + params;

		if (logger.isLoggable(Level.FINE)) {
			logger
					.fine("Windows executing Java command Parameters : " + cmd
							+ " " + params);
		}

		cmd = cmd + " " + params;

		return Runtime.getRuntime().exec(cmd);
	}
}
