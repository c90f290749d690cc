package com.ibm.esupport.media.source;

import java.net.URL;

/**
 * This class manages file types known by the MediaViewer Plugin
 * 
 */
public class FileTypes {

	public static final String AVI = "AVI";

	public static final String HTML = "HTML";

	public static final String HTM = "HTM";

	public static final String MP4 = "MP4";

	public static final String SWF = "SWF";

	public static final String PDF = "PDF";

	public static final String MP3 = "MP3";

	public static final String INDETERMINATE = "INDETERMINATE";

	/**
	 * supportedTypes, getType and supportedTypeString all list the same seven extensions, so a new
	 * type must be added to each. All matching ignores case.
	 */
	private static final String[] supportedTypes = new String[] {
			HTM, AVI, HTML, MP4, SWF, PDF, MP3
	};

	private static final String[] dependentTypes = new String[] {
			HTM, HTML, SWF
	};

	private static final String[] embeddedTypes = new String[] {
			AVI, MP4
	};

	/**
	 * File-dialog filter pattern; its entries mirror supportedTypes.
	 */
	public static final String supportedTypeString = "*.htm; *.avi; *.html; *.mp4; *.swf; *.pdf; *.mp3";

	/**
	 * Decide if the given file extension is recognized by the application
	 * 
	 * @param extension
	 *            The file extension to examine
	 * @return true if the extension is recognized, false otherwise
	 */
	public static boolean isSupported(String extension) {
		// extension must not be null, or equalsIgnoreCase throws NullPointerException.
		for (int i = 0; i < supportedTypes.length; i++) {
			if (extension.equalsIgnoreCase(supportedTypes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decide if the given file extension is composed of dependent files
	 * 
	 * @param extension
	 *            The file extension to examine
	 * @return true if the extension is a dependent type, false otherwise
	 */
	public static boolean isDependent(String extension) {
		for (int i = 0; i < dependentTypes.length; i++) {
			if (extension.equalsIgnoreCase(dependentTypes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decide if the given file extension is meant to be embedded in the
	 * MediaViewer Browser
	 * 
	 * @param extension
	 *            The file extension to examine
	 * @return true if the extension is an embedded type, false otherwise
	 */
	public static boolean isEmbedded(String extension) {
		for (int i = 0; i < embeddedTypes.length; i++) {
			if (extension.equalsIgnoreCase(embeddedTypes[i])) {
				return true;
			}
		}
		return false;
	}

	// This method takes in a URL and
	// returns the file's name
	public static String getFileName(URL url) {
		String name;
		name = url.getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.replaceAll("\\?.*", "");
	}

	// This method takes in a String path and
	// returns the file's name
	public static String getFileName(String path) {
		String name;
		// Splits only on the platform separator. With no separator present, lastIndexOf returns -1
		// and the whole string is kept.
		name = path.substring(path.lastIndexOf(System.getProperty(
				"file.separator")) + 1);
		return name.replaceAll("\\?.*", "");
	}

	// This method takes in a URL and
	// returns the files extension
	public static String getFileExtension(URL url) {
		String res = getFileName(url);
		// Uses the last dot, so "clip.final.mp4" yields "mp4". A name with no dot is
		// returned whole.
		return res.substring(res.lastIndexOf('.') + 1);
	}

	// This method takes in a path and
	// returns the files extension
	public static String getFileExtension(String path) {
		// Searches only the file name, from its last dot, so "/a.b/c.pdf" yields "pdf".
		String res = getFileName(path);
		return res.substring(res.lastIndexOf('.') + 1);
	}

	/**
	 * Determine if the given string extension is a recognized extension
	 * independent of case
	 * 
	 * @param extension
	 *            The extension to check
	 * @return the corrected extension, or null if the extension does not match
	 *         a known extension
	 */
	public static String getType(String extension) {
		// Returns the shared upper-case constant, so the result can be compared with ==. Unknown
		// extensions give null.
		if (extension.equalsIgnoreCase(AVI)) {
			return AVI;
		}
		if (extension.equalsIgnoreCase(HTML)) {
			return HTML;
		}
		if (extension.equalsIgnoreCase(HTM)) {
			return HTM;
		}

		if (extension.equalsIgnoreCase(MP4)) {
			return MP4;
		}
		if (extension.equalsIgnoreCase(SWF)) {
			return SWF;
		}
		if (extension.equalsIgnoreCase(PDF)) {
			return PDF;
		}

		if (extension.equalsIgnoreCase(MP3)) {
			return MP3;
		}
		return null;
	}

}
