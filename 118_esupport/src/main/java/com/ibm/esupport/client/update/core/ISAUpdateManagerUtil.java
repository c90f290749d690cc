package com.ibm.esupport.client.update.core;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Static helpers that match platform filters and locale lists against the running Eclipse
 * platform, and resolve install and user data directories.
 */
public class ISAUpdateManagerUtil implements ISAUpdateConstants {

	/**
	 * The logger.
	 */
	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/** default locale */
	private static final String DEFAULT_LOCALE = "en_US";

	/** locale token separator */
	private static final String LOCALE_SEPARATOR = ",";

	private static final String EMPTY_STRING = "";

	
	private static final String CLAZZ_NAME = ISAUpdateManagerUtil.class
	.getName();

	private static String SELECT_ALL = "*";

	private static String SEPERATOR = ",";

	// default platform values as supported by Eclipse runtime
	private static String os = Platform.getOS();

	/**
	 * Not final: changeNL replaces it, and every later getNL and isCompatibleNL call sees the new
	 * value.
	 */
	private static String nl = Platform.getNL();

	private static String arch = Platform.getOSArch();

	private static String ws = Platform.getWS();

	/**
	 * Both directories are resolved on the first successful call and then cached for the life of
	 * the class, so a later location change is not seen.
	 */
	private static File installDir = null;

	private static File userDataDir = null;

	public static String getOS() {
		return os;
	}

	public static String getNL() {
		return nl;
	}

	public static String getOSArch() {
		return arch;
	}

	public static String getWS() {
		return ws;
	}

	/**
	 * Check if the current OS is in lists consisting of strings separated by <code>,</code>.
	 * @param currentOSs
	 * @return true if compatible
	 */
	public static boolean isCompatibleOS(String currentOSs) {
		boolean isCompatible = false;

		// A null filter or exactly "*" matches anything. A "*" inside a list, such as "linux,*",
		// is compared literally. Unlike the other checks, this path returns before logging.
		if (currentOSs == null || currentOSs.equals(SELECT_ALL)) {
			return true;
		} else {
			String[] oss = getStringsAsArray(currentOSs);
			for (int i = 0; i < oss.length; i++) {
				if (oss[i].equals(os)) {
					isCompatible = true;
					break;
				}
			}
		}
		logger.fine("Checking compatibility: " + currentOSs + " current: "
				+ ISAUpdateManagerUtil.getOS());
		return isCompatible;
	}

	/**
	 * Check if the current NLs is in lists consisting of strings separated by <code>,</code>.
	 * @param currentNLs
	 * @return true if compatible
	 */
	public static boolean isCompatibleNL(String currentNLs) {
		boolean isCompatible = false;

		if (currentNLs == null || currentNLs.equals(SELECT_ALL)) {
			isCompatible = true;
		} else {
			String[] nls = getStringsAsArray(currentNLs);
			for (int i = 0; i < nls.length; i++) {
				if (nls[i].equals(nl)) {
					isCompatible = true;
					break;
				}
			}
		}
		logger.fine("Checking compatibility: " + currentNLs + " current: "
				+ ISAUpdateManagerUtil.getNL());
		return isCompatible;
	}

	/**
	 * Convert a list of string separated by <code>,</code> into array
	 * @param str
	 * @return the tokens as array
	 */
	private static String[] getStringsAsArray(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// StringTokenizer drops empty tokens, so ",a,,b," gives [a, b] and "" gives an empty
		// array, which makes every compatibility check return false. Tokens are not trimmed, so
		// "win32, linux" yields " linux", which never equals the platform value.
		StringTokenizer tokens = new StringTokenizer(str, SEPERATOR);
		while (tokens.hasMoreTokens()) {
			list.add(tokens.nextToken());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Check if the current OS architecture is in lists consisting of strings separated by <code>,</code>.
	 * @param currentArchs
	 * @return true if compatible
	 */
	public static boolean isCompatibleArch(String currentArchs) {
		boolean isCompatible = false;

		if (currentArchs == null || currentArchs.equals(SELECT_ALL)) {
			isCompatible = true;
		} else {
			String[] archs = getStringsAsArray(currentArchs);
			for (int i = 0; i < archs.length; i++) {
				if (archs[i].equals(getOSArch())) {
					isCompatible = true;
					break;
				}
			}
		}
		logger.fine("Checking compatibility:" + currentArchs + " current: "
				+ ISAUpdateManagerUtil.getOSArch());
		return isCompatible;
	}

	/**
	 * Check if the current windowing system is in lists consisting of strings separated by <code>,</code>.
	 * @param currentWSs
	 * @return true if compatible
	 */
	public static boolean isCompatibleWS(String currentWSs) {
		boolean isCompatible = false;
		if (currentWSs == null || currentWSs.equals(SELECT_ALL)) {
			isCompatible = true;
		} else {
			String[] wss = getStringsAsArray(currentWSs);
			for (int i = 0; i < wss.length; i++) {
				if (wss[i].equals(getWS())) {
					isCompatible = true;
					break;
				}
			}
		}
		logger.fine("Checking compatibility: " + currentWSs + " current: "
				+ ISAUpdateManagerUtil.getWS());
		return isCompatible;
	}

	/**
	 * Check if the current platform is compatible with the list of OSs, Arch and NLs set for a
	 * product/feature/plugin.
	 */
	public static boolean isCompatible(String osFilter, String nlFilter,
			String archFilter, String wsFilter) {
		// Stops at the first failing filter. Everything after this only builds the log message,
		// with null filters shown as "*".
		if (isCompatibleOS(osFilter) && isCompatibleNL(nlFilter)
				&& isCompatibleArch(archFilter) && isCompatibleWS(wsFilter))
			return true;
		String platformValues = "[ OS=" + ISAUpdateManagerUtil.getOS();
		platformValues += " Arch=" + ISAUpdateManagerUtil.getOSArch();
		platformValues += " NL=" + ISAUpdateManagerUtil.getNL();
		platformValues += " WS=" + ISAUpdateManagerUtil.getWS() + " ]";
		String featureValues = "[ OS=" + (osFilter == null ? SELECT_ALL
				: osFilter);
		featureValues += " Arch=" + (archFilter == null ? SELECT_ALL
				: archFilter);
		featureValues += " NL=" + (nlFilter == null ? SELECT_ALL : nlFilter);
		featureValues += " WS=" + (wsFilter == null ? SELECT_ALL : wsFilter)
				+ " ]";
		String messageStr = "Feature does not match os/arch/win or nl. Feature will be ignored";
		messageStr += " [ ";
		messageStr += " Platform values = " + platformValues;
		messageStr += " feature values = " + featureValues;
		messageStr += " ]";
		ISAUpdateManagerStatus statusObj = new ISAUpdateManagerStatus(
				0, 1, messageStr);
		logger.fine(statusObj.getDetailedMessage());
		return false;
	}

	/**
	 * Utility for getting the ISA install location.
	 * 
	 */
	public static File getISAInstallLocation() {
		// With no install location, "." is returned but not cached, so the next call looks again.
		if (installDir == null) {
			Location instLoc = Platform.getInstallLocation();
			if (instLoc == null)
				return new Path(".").toFile();
			installDir = new File(instLoc.getURL().getPath());
		}
		return installDir;
	}

	/**
	 * Utility for finding a locale from a list of locales.
	 * Returns the first locale of the list that equals the locale parameter,
	 * ignoring case, or an empty string if there is none.
	 * 
	 * @param locales
	 * @param locale
	 * @return locale as string
	 */
	private static String findExactLocaleMatch(String locales, String locale) {
		String result = EMPTY_STRING;

		// find exact match
		StringTokenizer tokenizer = new StringTokenizer(locales, LOCALE_SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			// Ignores case and surrounding spaces on both sides. The trimmed token is returned in
			// its list spelling, so the list "en_US, DE_de" with locale "de_DE" gives "DE_de".
			if (token.trim().toUpperCase().equals(locale.trim().toUpperCase())) {
				result = token.trim();
				break;
			}
		}

		return result;
	}
	
	/**
	 * Utility for finding the best matching locale in case of no exact match.
	 * Takes the language part of a locale of length 2 or 5 (e.g. de for de_DE)
	 * and returns it if the list contains it, ignoring case; otherwise the
	 * default locale is returned.
	 * 
	 * @param locales
	 * @param locale
	 * @return locale as string
	 */
	private static String findBestPossibleMatch(String locales, String locale) {
		String result = EMPTY_STRING;
		String prefix = EMPTY_STRING;
		
		// find current match
		if (locale.length()==2) {
			prefix = locale.substring(0,2);
		} else if (locale.length()==5) {
			prefix = locale.substring(0,2);
		}
		
		StringTokenizer tokenizer = new StringTokenizer(locales, LOCALE_SEPARATOR);
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			if (token.trim().toUpperCase().equals(prefix.trim().toUpperCase())) {
				// Returns the prefix from the locale argument, not the list token, so case follows
				// the caller. The list "EN,de" with "de_AT" gives "de". With "fr_FR" it gives
				// "en_US".
				result = prefix.trim();
				break;
			}
		}
		
		// set default if nothing found
		if (result.equals(EMPTY_STRING)) {
			result = DEFAULT_LOCALE;
		}

		return result;
	}
	

	/**
	 * Finds the locale of a locale list matching the current locale.
	 * An exact match is preferred, otherwise the best possible match is used.
	 * 
	 * @param locales
	 * @param currentLocale
	 * @return locale
	 */
	public static String findMatch(String locales, String currentLocale) {
		String result;

		// find exact match
		String exactMatch = findExactLocaleMatch(locales, currentLocale);
		// An exact match always wins over a language-only match or the default.
		if (exactMatch.equals(EMPTY_STRING)) {
			// find best match
			result = findBestPossibleMatch(locales, currentLocale);
		}
		else {
			result = exactMatch;
		}
		
		return result;
	}

	/**
	 * Changes the NL
	 * 
	 * @param nl
	 */
	public static void changeNL(String nl) {
		ISAUpdateManagerUtil.nl = nl;
	}

	/**
	 * Utility for getting the users ISA data location
	 * 
	 */
	public static File getUsersDataInstallLocation() {
		logger.entering(CLAZZ_NAME, "getUsersDataInstallLocation");
		if (userDataDir == null) {
			Location userDataLoc = Platform.getUserLocation();
			if (userDataLoc == null)
				return null;
			// Uses the parent of the user location, not the location itself. With no user
			// location, null is returned and nothing is cached.
			userDataDir = new File((new File(userDataLoc.getURL().getPath()))
					.getParent());
		}
		logger.exiting(CLAZZ_NAME, "getUsersDataInstallLocation");
		return userDataDir;
	}

	/**
	 * Returns the additional locations used for UM/ISA
	 * 
	 */
	public static File getAdditionalLocation() {
		IPath path = Platform.getLocation();
		File f = null;
		if (path != null) {
			// Returns the "applications" subfolder whether or not it exists. The result is null
			// only when there is no instance location.
			f = new File(path.toString(), "applications");
			if (f.exists())
				logger.info(path.toOSString() + " exists");
			else
				logger.info(path.toOSString() + " does not exists");
		}
		return f;
	}
	
	/**
	 * The hard coded ISA target site.
	 * @return the File instance of the target site
	 */
	public static File getISATargetSite() {
		// Fixed path, independent of getOS and of the install location.
		File siteFile = new File("C:\\Program Files\\IBM\\IBM Support Assistant\\shared");

		return siteFile;
	}

	/**
	 * Returns whether or not to add the hard coded ISA target site
	 * @return true if the system property is set to true
	 */
	public static boolean useAddISATargetSite() {
		boolean addISATargetSite = false;

		// Only the exact lowercase value "true" enables this. "TRUE" or " true" leave it off, and
		// the same holds for the two methods below.
		String addISATargetSiteStr = System.getProperties().getProperty("use.isa.target.site");
		if (addISATargetSiteStr!=null && addISATargetSiteStr.equals("true"))
			addISATargetSite = true;

		return addISATargetSite;
	}
	
	/**
	 * Returns whether or not to add configured remote site
	 * @return true if the system property is set to true
	 */
	public static boolean useAddConfiguredSite() {
		boolean addConfiguredSite = false;

		String addConfiguredSiteStr = System.getProperties().getProperty("use.add.configured.site");
		if (addConfiguredSiteStr!=null && addConfiguredSiteStr.equals("true"))
			addConfiguredSite = true;

		return addConfiguredSite;
	}
	
	/**
	 * Returns whether or not to use local migration data
	 * @return true if the system property is set to true
	 */
	public static boolean useLocalMigrationData() {
		boolean useLocalMigrationData = false;

		String useLocalMigrationDataStr = System.getProperties().getProperty("use.local.migration.data");
		if (useLocalMigrationDataStr!=null && useLocalMigrationDataStr.equals("true"))
			useLocalMigrationData = true;

		return useLocalMigrationData;
	}
	
}
