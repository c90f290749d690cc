/*
 * Starts notesaccess.jar with the JVM shipped in the Notes install, through /bin/sh -c. getProcess
 * calls init to resolve _notesPath once, then getCommands. getCommands prefixes PATH and
 * LD_LIBRARY_PATH exports that add the install directory. It then calls getCommand, which
 * assembles the quoted JVM path from getJvmPath, the classpath from getClassPath, the jar and the
 * arguments.
 */
package com.ibm.collaboration.realtime.notes.gtk;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.exception.LotusNotesException;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;

public class NotesJavaCmd implements
		com.ibm.collaboration.realtime.notes.NotesJavaCmd {

	private static final Logger logger = Logger
			.getLogger(NotesJavaCmd.class.getPackage().getName());

	/*
	 * Lotus Notes install path, ending with a file separator once set
	 */
	private String _notesPath = "";

	/**
	 * The classpath which contains the Lotus Notes jar files
	 */
	public String getClassPath() {
		// Built on _notesPath ending with a separator; for example, /opt/ibm/lotus/notes/ gives
		// /opt/ibm/lotus/notes/jvm/lib/.
		String jnlibpath = _notesPath + "jvm" + File.separator + "lib"
				+ File.separator;
		String jnlibpathext = _notesPath + "jvm" + File.separator + "lib"
				+ File.separator + "ext" + File.separator;

		String notesJarPath = "\"" + jnlibpathext + "Notes.jar" + "\"";
		String ibmorbAPIJarPath = "\"" + jnlibpath + "ibmorbapi.jar" + "\"";
		String ibmorbJarPath = "\"" + jnlibpath + "ibmorb.jar" + "\"";

		String classPath = "";

		classPath += "-classpath " + notesJarPath + ":" + ibmorbAPIJarPath
				+ ":" + ibmorbJarPath;

		if (logger.isLoggable(Level.FINE))
			logger.fine("Class Path is : " + classPath);
		return classPath;
	}

	public String getJvmPath() {

		// the JVM shipped with Lotus Notes
		String jvmPath = _notesPath + "jvm" + File.separator + "bin"
				+ File.separator + "java";

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("JVM Path is : " + jvmPath);
		}
		return jvmPath;
	}

	private String getCommand(String arguments) {
		String retCommand = "";
		String space = " ";

		// "java -classpath <jar files> -jar notesaccess.jar <args>"

		retCommand += "\"" + getJvmPath() + "\"";
		retCommand += space + getClassPath();

		String filePath = OSUtils.getFilePath(Platform
				.getBundle("com.ibm.collaboration.realtime.calendar.notes"),
				"notesaccess.jar");
		retCommand += space + "-jar";
		retCommand += space + "\"" + filePath + "\"";
		retCommand += space + arguments;

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("getCommand() Java Command is : " + retCommand);
		}
		return retCommand;
	}

	public String[] getCommands(String arguments) {
		String[] retCommands = new String[3];

		// The quoted install path is passed first, ahead of the caller's arguments, to the program
		// started from notesaccess.jar.
		String args = "\"" + _notesPath + "\"" + " " + arguments;

		// Each export ends with ';' so it runs before java in the same shell, letting the process
		// find executables and shared libraries in the install directory.
		String path = "export PATH=\"$PATH:" + _notesPath + "\";";
		String ldLibPath = "export LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:"
				+ _notesPath + "\";";

		retCommands[0] = "/bin/sh"; // shell
		retCommands[1] = "-c"; // pass the entire command in 1 element
		retCommands[2] = path + ldLibPath + this.getCommand(args);

		if (logger.isLoggable(Level.FINE))
			logger.fine("getCommands() Java Command are : " + retCommands[0]
					+ ":" + retCommands[1] + ":" + retCommands[2]);
		return retCommands;
	}

	public Process getProcess(String parameters) throws IOException {

		if (logger.isLoggable(Level.FINE))
			logger.fine("Java command Parameters are : " + parameters);

		init();

		// An empty path here means the lookup in init failed, so no command is built.
		if (_notesPath == null || _notesPath.length() == 0) {
			throw new IOException("Lotus Notes install directory not found");
		}

		String[] cmd = null;

		cmd = getCommands(parameters);

		return Runtime.getRuntime().exec(cmd);
	}

	private void init() {
		// look up the install path only once
		if (_notesPath == "" || _notesPath == null) {
			try {
				_notesPath = LotusNotesPlugin.getDefault()
						.getLotusNotesInstallDir();
				// The trailing separator lets getClassPath and getJvmPath append jvm directly.
				if (!_notesPath.endsWith(File.separator)) {
					_notesPath = _notesPath + File.separator;
				}
			} catch (LotusNotesException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

}
