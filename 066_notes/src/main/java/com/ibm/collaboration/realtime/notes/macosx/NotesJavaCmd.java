/*
 * Builds and starts a shell command that runs the calendar access class on the JVM and jars
 * bundled with Notes. getProcess first calls init, which looks up the install directory from the
 * plugin and ensures it ends with a separator. It then puts the quoted directory in front of the
 * parameters and runs "/bin/sh -c" with the library path export followed by the java command.
 * Every path builder reads the shared notesInstallPath, so calling them before init gives paths
 * relative to an empty prefix.
 */
package com.ibm.collaboration.realtime.notes.macosx;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.exception.LotusNotesException;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.osgi.framework.Bundle;

public class NotesJavaCmd implements
		com.ibm.collaboration.realtime.notes.NotesJavaCmd {

	private static final Logger logger = Logger.getLogger(NotesJavaCmd.class
			.getPackage().getName());
	private static String getCalendarClassPath = "com.ibm.collaboration.realtime.calendar.notes.access.GetCalendar";
	/**
	 * Stays empty until init fills it. Callers append "Contents..." straight onto it, so it must
	 * end with a separator.
	 */
	private String notesInstallPath = "";

	public String getClassPath() {

		String sep = "/";
		String path = notesInstallPath + "Contents" + sep + "MacOS" + sep
				+ "jvm" + sep + "lib" + sep;
		// Each jar is wrapped in quotes because the command passes through sh -c, and bundle paths
		// such as "/Applications/HCL Notes.app/" contain spaces.
		String notesjar = "\"" + path + "ext" + sep + "Notes.jar" + "\"";
		String ibmorbapijar = "\"" + path + "ibmorbapi.jar" + "\"";
		String ibmorbjar = "\"" + path + "ibmorb.jar" + "\"";

		String calendarPath = "com.ibm.collaboration.realtime.calendar.notes";
		Bundle calendarBundle = Platform
				.getBundle(calendarPath);

		String notesaccessjar = "\"" + OSUtils.getFilePath(calendarBundle,"notesaccess.jar") + "\"";

		// Entries are joined with ':', the Unix class path separator.
		String classPath = "-classpath " + notesjar + ":" + ibmorbapijar + ":"
				+ ibmorbjar + ":" + notesaccessjar;

		if(logger.isLoggable(Level.FINE)){
			logger.fine("Class Path is : "+classPath);
		}
		
		return classPath;
	}

	public String getJvmPath() {

		String jvmPath = null;

		FileReader fr = null;
		try {
			
			// Reads the Notes launcher properties so the JVM that ships with Notes is reused.
			fr = new FileReader(notesInstallPath + "Contents/MacOS/rcp/rcplauncher.properties");
			Properties properties = new Properties();
			properties.load(fr);
			jvmPath = properties.getProperty("jvm.location");

		} catch (Exception e) {
			logger.log(Level.SEVERE, "error when get jvm.location of Notes", e);
		}finally{
			try{
				fr.close();
			}catch(Exception e){}
		}

		// Used when the file or the jvm.location key is missing. This fallback is already quoted,
		// but a value read from the properties is used exactly as read.
		if (jvmPath == null) {
			jvmPath = "\"/Library/Internet Plug-Ins/JavaAppletPlugin.plugin/Contents/Home/bin/java\"";
		}
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Java VM Path is : "+jvmPath);
		}
		
		return jvmPath;
	}

	public String getCommand(String paraStr) {
		String sep = File.separator;
		String notesEclipsePath = notesInstallPath + "Contents" + sep + "MacOS" + sep + "rcp"
				+ sep +"eclipse"+ sep + "plugins"+sep;
		File f = new File(notesEclipsePath);
		
		final String pattern = "org.eclipse.swt." + SWT.getPlatform() + ".macosx";
		
		// a 64-bit SWT fragment in the Notes install means a 64-bit JVM is needed
		String fileList[] = f.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith(pattern) && name.contains("x86_64"))
					return true;
				else
					return false;
			}

		});
				
		// Uses "-d32" when the plugins directory is missing (list returns null) or has no matching
		// fragment, and "-d64" otherwise.
		String command = getJvmPath() + " "+ ((fileList == null || fileList.length == 0) ? "-d32":"-d64")+ " " + getClassPath() +" "+ getCalendarClassPath + " "+paraStr;
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Java command is : "+command);
		}
		
		return command;
	}

	public String getEnv() {

		// Appends Notes' Contents/MacOS so its native libraries can be found by the java process
		// started later in the same shell.
		String env = "export DYLD_LIBRARY_PATH=$DYLD_LIBRARY_PATH:.:/Library/Java/Extensions:/System/Library/Java/Extensions:/usr/lib/java:/usr/lib:\""
				+ notesInstallPath + "Contents/MacOS\"";

		if(logger.isLoggable(Level.FINE)){
			logger.fine("Java envs is : "+env);
		}
		
		return env;
	}

	private String[] getCommands(String paraStr) {
		String[] commands = new String[3];
		commands[0] = "/bin/sh";
		commands[1] = "-c";
		// The ';' runs the export and the java command in one shell, and the shell also handles
		// the quoting in both.
		commands[2] = getEnv() + ";" + getCommand(paraStr);

		if(logger.isLoggable(Level.FINE)){
			for (int i = 0; i < commands.length; i++) {
				logger.fine("mac commands[" + i + "] is: " + commands[i]);
			}
		}
		
		return commands;
	}

	public Process getProcess(java.lang.String paraStr) throws IOException {

		init();
		// init leaves the path empty when the plugin lookup throws.
		if (notesInstallPath == null || notesInstallPath.length() == 0) {
			throw new IOException("Lotus Notes install directory is unknown");
		}
		// The install directory becomes the calendar class's first argument, for example
		// "\"/Applications/HCL Notes.app/\" args".
		paraStr = "\"" + notesInstallPath + "\"" + " " + paraStr;
		
		if(logger.isLoggable(Level.FINE)){
			logger.fine("Java command Parameters are : "+paraStr);
		}
		
		return Runtime.getRuntime().exec(getCommands(paraStr));
	}

	private void init() {

		// Resolves only while the field holds its initial literal or null. After a success, later
		// calls skip the lookup, while a failed lookup is retried on the next call.
		if ((notesInstallPath == "") || (notesInstallPath == null)) {
			try {
				notesInstallPath = LotusNotesPlugin.getDefault()
						.getLotusNotesInstallDir();
				// For example, "/Applications/HCL Notes.app" becomes "/Applications/HCL
				// Notes.app/".
				if (!(notesInstallPath.endsWith(java.io.File.separator))) {
					notesInstallPath = notesInstallPath + java.io.File.separator;
				}

			} catch (LotusNotesException e) {
				if(logger.isLoggable(Level.WARNING)){
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}

		}

	}

}
