/*
 * Starts the Notes access Java class on the Mac through /bin/sh -c. getProcess calls init to
 * resolve the install path once. It then calls getCommands, which joins the environment export
 * from getEnv with the java command line from getCommand. The command line is built from
 * getJvmPath and getClassPath. All of these read the shared notesInstallPath, so calling them
 * before init has run gives paths built on an empty prefix.
 */
package com.ibm.collaboration.realtime.notes.carbon;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.exception.LotusNotesException;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NotesJavaCmd implements
		com.ibm.collaboration.realtime.notes.NotesJavaCmd {

	private static final Logger logger = Logger
			.getLogger(NotesJavaCmd.class.getPackage().getName());

	private static String getCalendarClassPath = "com.ibm.collaboration.realtime.calendar.notes.access.GetCalendar";
	/**
	 * Stays empty until init succeeds; after that it ends with a file separator, which the
	 * concatenations below rely on.
	 */
	String notesInstallPath = "";

	public String getClassPath() {
		// For example, /Applications/Notes.app/ becomes /Applications/Notes.app/Contents/MacOS/,
		// which is the base for the jvm/lib jar paths.
		String notesPathMacOS = notesInstallPath + "Contents/MacOS/";
		String jnlibpath = notesPathMacOS + "jvm" + File.separator + "lib"
				+ File.separator;// /Contents/MacOS/jvm/lib/";
		String jnlibpathext = notesPathMacOS + "jvm" + File.separator + "lib"
				+ File.separator + "ext" + File.separator;// /Contents/MacOS/jvm/lib/ext/";

		// Each jar path is wrapped in double quotes because bundle names such as Lotus Notes.app
		// contain spaces and the shell splits the whole command on spaces.
		String notesJarPath = "\"" + jnlibpathext + "Notes.jar" + "\"";
		String ibmorbAPIJarPath = "\"" + jnlibpath + "ibmorbapi.jar" + "\"";
		String ibmorbJarPath = "\"" + jnlibpath + "ibmorb.jar" + "\"";

		// notesaccess.jar is taken from the calendar notes bundle rather than from the Notes
		// install, so it is the fourth classpath entry.
		Bundle bundle = Platform.getBundle("com.ibm.collaboration.realtime.calendar.notes");
		String notesAccessJarPath = "\"" + OSUtils.getFilePath(bundle, "notesaccess.jar") + "\"";

		String classPath = "";

		// Entries are joined with ':', the Unix classpath separator, and the -classpath flag is
		// included in the returned string.
		classPath += "-classpath " + notesJarPath + ":" + ibmorbAPIJarPath
				+ ":" + ibmorbJarPath + ":" + notesAccessJarPath;

		if (logger.isLoggable(Level.FINE))
			logger.fine("Class Path is : " + classPath);
		return classPath;
	}

	public String getJvmPath() {
		String jvmPath = "/System/Library/Frameworks/JavaVM.framework/Versions/CurrentJDK/home/bin/java";

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Java VM Path is : " + jvmPath);
		}
		return jvmPath;
	}

	public String getCommand(String arguments) {
		String retCommand = "";
		String space = " ";

		// "java -d32 -classpath <jar files> <class name> <args>"
		retCommand += getJvmPath();
		// -d32 asks the JVM to run in 32-bit mode; it must come before the classpath and class
		// name.
		retCommand += space + "-d32";
		retCommand += space + getClassPath();
		retCommand += space + getCalendarClassPath;
		// The arguments go after the class name, so the launched class receives them as its own
		// arguments.
		retCommand += space + arguments;

		if (logger.isLoggable(Level.FINE))
			logger.fine("Java command is : " + retCommand);
		return retCommand;
	}

	public String getEnv() {
		String retCommand = "";
		// Appends the quoted Contents/MacOS directory of the install to DYLD_LIBRARY_PATH so the
		// dynamic loader can find the libraries there.
		retCommand = "export DYLD_LIBRARY_PATH="
				+ "$DYLD_LIBRARY_PATH:.:/Library/Java/Extensions:/System/Library/Java/Extensions:/usr/lib/java:/usr/lib:"
				+ "\"" + notesInstallPath + "Contents/MacOS" + "\"";

		if (logger.isLoggable(Level.FINE))
			logger.fine("Java envs is : " + retCommand);
		return retCommand;
	}

	private String[] getCommands(String arguments) {
		String[] commands = new String[3];

		commands[0] = "/bin/sh"; // shell
		commands[1] = "-c"; // pass the entire command in 1 element
		// The export and the java command are joined with ';' in a single shell string, so the
		// exported variable is set in the same shell that runs java.
		commands[2] = this.getEnv() + ";" + this.getCommand(arguments);

		if (logger.isLoggable(Level.FINE)) {
			for (int i = 0; i < commands.length; i++) {
				logger.fine("mac commands[" + i + "] is: " + commands[i]);
			}
		}
		return commands;
	}

	/**
	 * Starts the Notes access Java program through the shell, passing the
	 * quoted Notes install path followed by the given parameters.
	 * 
	 * @param parameters
	 *            - arguments appended after the Notes install path.
	 * @return Process - the started process.
	 * @throws IOException
	 */
	public Process getProcess(String parameters) throws IOException {
		init();
		// init only logs a lookup failure, so an empty path is caught here and turned into an
		// IOException.
		if (notesInstallPath == null || notesInstallPath.length() == 0) {
			throw new IOException("Lotus Notes install directory is unknown");
		}
		// The quoted install path becomes the first program argument; for example, parameters x
		// give "/Applications/Notes.app/" x.
		String invocation = "\"" + notesInstallPath + "\"";
		invocation += " " + parameters;

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Java command Parameters are : " + invocation);
		}
		String[] cmd = getCommands(invocation);
		return Runtime.getRuntime().exec(cmd);
	}

	/**
	 * Looks up the Notes install path once and makes it end with a file
	 * separator.
	 */
	private void init() {
		// The lookup runs only while the path still has its initial empty value, so later calls
		// reuse the stored result.
		if (notesInstallPath == "" || notesInstallPath == null) {
			// retrieve it
			try {
				notesInstallPath = LotusNotesPlugin.getDefault()
						.getLotusNotesInstallDir();
				// Appending the separator lets getClassPath and getEnv add Contents/MacOS directly
				// to the path.
				if (!notesInstallPath.endsWith(File.separator)) {
					notesInstallPath = notesInstallPath + File.separator;
				}
			} catch (LotusNotesException e) {
				// On failure the path keeps its previous value, and getProcess then reports the
				// problem.
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}

}
