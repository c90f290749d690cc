/*
 * Fills an HTML template, read once from the media UI bundle when the class loads, with a media
 * path, title, width and height, and writes the result to a temporary .html file. Each embed call
 * deletes the file from the previous call, so at most one such file is kept, and returns null when
 * writing fails.
 */
package com.ibm.esupport.media.util;

import com.ibm.esupport.internal.media.ui.MediaUILogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class EmbeddedMedia {
	private static Logger logger = MediaUILogger.logger;
	private static String className = EmbeddedMedia.class.getName();

	private static String template;
	private static String pathRegEx;
	private static String titleRegEx;
	private static String widthRegEx;
	private static String heightRegEx;
	/**
	 * Holds the file from the latest embed call, or null after a failed write.
	 */
	private static File lastTempFile;
	
	static {
		String methodName = "static";
		logger.entering(className, methodName);
		StringBuffer tpl = new StringBuffer(256);
		try {
			BufferedReader rdr = new BufferedReader(new InputStreamReader(FileLocator.find(
					Platform.getBundle("com.ibm.esupport.media.ui"),
					new Path("html/Template.html"), null).openStream()));
			String line;
			while ((line = rdr.readLine()) != null) {
				tpl.append(line);
				tpl.append('\n');
			}
			rdr.close();
			template = tpl.toString();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(new StringBuilder("HTML Template is : \n").append(template).toString());
			}
		} catch (FileNotFoundException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, className, methodName, "Can't find template html file." , e);
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.logp(Level.WARNING, className, methodName, "Error reading template html file." , e);
			}
		}
		// \Q and \E quote the placeholders so their dollar signs match literally instead of acting
		// as regex anchors.
		pathRegEx = "\\Q$PATH$\\E";
		titleRegEx = "\\Q$TITLE$\\E";
		widthRegEx = "\\Q$W$\\E";
		heightRegEx = "\\Q$H$\\E";
	}
	
	private EmbeddedMedia() {
		// Should not be instantiated
	}

	public static File embed(String path, String title, int w, int h) {
		// A File returned by an earlier call becomes invalid here.
		if (lastTempFile != null) {
			lastTempFile.delete();
		}
		try {
			String realPath = EscapeSlash(path);
			String resultStr = template.replaceAll(pathRegEx, realPath).replaceAll(titleRegEx, Matcher.quoteReplacement(title));
			
			// For w = 640 each $W$ becomes 640; numbers need no replacement escaping.
			resultStr = resultStr.replaceAll(widthRegEx, new Integer(w).toString());
			resultStr = resultStr.replaceAll(heightRegEx, new Integer(h).toString());
			lastTempFile = File.createTempFile("TempEmbeddedMedia", ".html");
			FileOutputStream fos = new FileOutputStream(lastTempFile); 
			PrintWriter pw = new PrintWriter(fos);

			// Splitting and println rewrite every line ending with the platform line separator.
			String[] lines = resultStr.split("\n");
			for (int i = 0; i < lines.length; i++) {
				pw.println(lines[i]);
			}
			pw.close();
			// PrintWriter does not throw on write errors, so checkError is the only signal;
			// throwing routes the failure to the cleanup below.
			if (pw.checkError()) {
				throw new IOException("Error writing embedded media file.");
			}
			lastTempFile.deleteOnExit();
		} catch (IOException e) {
			// A partly written file is removed and null is returned.
			if (null != lastTempFile) {
				lastTempFile.delete();
				lastTempFile = null;
			}
		}

		return lastTempFile;
	}
	
	/**
	 * replaceAll treats a backslash or dollar sign in the replacement as an escape or group
	 * reference, so each one is escaped. For example, C:\media becomes C:\\media and is inserted
	 * as C:\media.
	 */
	private static String EscapeSlash(String s) {
		return Matcher.quoteReplacement(s);
	}

}
