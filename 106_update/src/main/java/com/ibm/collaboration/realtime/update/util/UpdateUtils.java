/*
 * Helper routines for the update plugin. They cover building and probing update-site URLs, reading
 * the update-site list from a community policy with a preference as fallback, merging new keys
 * into a properties file line by line, unzipping an archive under a working directory, computing
 * an MD5 hex checksum, and reading or writing rcpinstall.properties. That file's location is
 * worked out lazily from the platform instance location and cached in static fields: first the
 * workspace, then its .config directory, then the file itself. updatePropertiesFile drives
 * writeLine, and writeLine removes each key it handles from the caller's Properties so that only
 * unseen keys are appended at the end.
 */
package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.LogMessages;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.update.core.Feature;
import org.eclipse.update.core.IFeature;

public class UpdateUtils {
	/**
	 * File name resolved under the workspace .config directory.
	 */
	private static final String RCP_INSTALL_PROPERTIES = "rcpinstall.properties"; //$NON-NLS-1$

	/**
	 * Written after every line by writeLine and updatePropertiesFile, so rewritten files use the
	 * platform's line ending.
	 */
	public static String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$;

	private static final Logger logger = Logger.getLogger(UpdateUtils.class
			.getName());

	/**
	 * Cached once computed and never reset, so the path is fixed for the life of the class.
	 */
	private static File rcpInstallPropsFile;

	/**
	 * Cached .config directory under the workspace.
	 */
	private static File configuration;

	/**
	 * Cached workspace directory taken from the platform instance location.
	 */
	private static File workspace;

	public static String getFileUrlFromUpdateSiteUrl(String siteUrl,
			String fileName) {
		StringBuffer sb = new StringBuffer(128);
		// A URL that names a site XML file is cut back to its directory. For example,
		// "dir/site.xml" with "a.zip" becomes "dir/" and then "dir/a.zip", and "dir" becomes
		// "dir/a.zip".
		if (siteUrl.endsWith(".xml")) { //$NON-NLS-1$
			int pos = siteUrl.lastIndexOf('/');
			siteUrl = siteUrl.substring(0, pos + 1);
		}
		sb.append(siteUrl);
		if (!siteUrl.endsWith("/")) { //$NON-NLS-1$
			sb.append('/');
		}
		sb.append(fileName);

		return sb.toString();
	}

	/**
	 * This method will check to see if the URL exists
	 * 
	 * @param url
	 *            - The URL to be validated
	 * @param openStreamIfNotHttp
	 *            - Should open stream be attempted if url does not begin with
	 *            'http' or 'https'
	 * @return
	 */
	public static boolean urlExists(URL url, boolean openStreamIfNotHttp) {
		boolean isValid = true;
		String sUrl = url.toExternalForm();
		HttpClient client = new HttpClient();
		GetMethod method = null;

		String protocol = url.getProtocol();
		// Only http and https are checked with a GET, and only status 200 counts as existing;
		// redirects and other codes give false.
		if ("http".equals(protocol) || "https".equals(protocol)) { //$NON-NLS-1$ //$NON-NLS-2$

			try {
				method = new GetMethod(sUrl);
				int statusCode = client.executeMethod(method);
				if (statusCode != HttpStatus.SC_OK) { // ie,200
					isValid = false;
				}
			} catch (Throwable e) {
				isValid = false;
			} finally {
				// Releases the connection whether or not the request succeeded.
				if (method != null)
					method.releaseConnection();
			}
		} else if (openStreamIfNotHttp) {
			InputStream in = null;
			try {
				in = url.openStream();
			} catch (Exception e) {
				isValid = false;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (IOException ignore) {
				}
			}
		}

		return isValid;

	}

	/**
	 * Take a string value and attempt to build a URL out of it.
	 * 
	 * @param val
	 * @return
	 */
	public static URL getURL(String val) {
		URL url = null;
		try {
			// The value is decoded as UTF-8 before parsing, so percent-encoded input is turned
			// back into plain characters.
			String decodedVal = UpdateURLDecoder.decode(val, "UTF-8"); //$NON-NLS-1$
			url = new URL(decodedVal);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,
						"Failed to get URL for value " + val, e); //$NON-NLS-1$
			}
		}
		// Null when decoding or URL parsing fails; the cause is logged only at FINE.
		return url;
	}

	public static boolean writeLine(String existingLine, Writer writer,
			Properties newProps, boolean overwrite) throws IOException {
		boolean updated = false;

		String lineToWrite = existingLine;

		// if this is not a comment and is not an empty line
		if (existingLine.length() > 0 && existingLine.charAt(0) != '#') {
			// The key is everything before the first '=', untrimmed, so "a = 1" has the key "a "
			// and will not match "a".
			String prop = getPropFromLine(existingLine);
			if (prop != null) {
				String newVal = newProps.getProperty(prop);
				if (newVal != null) {
					String currVal = getValFromLine(existingLine);
					// For "a=1" with newProps {a=2} and overwrite true, the line becomes "a=2" and
					// true is returned. With overwrite false, or an equal value, the line is kept.
					if (!newVal.equals(currVal) && overwrite) {
						lineToWrite = prop + "=" + newVal; //$NON-NLS-1$
						updated = true;
					}
					// The key is removed even when it is not overwritten, so the caller's append
					// step does not write it a second time. This changes the caller's Properties.
					newProps.remove(prop);
				}
			}
		}

		writer.write(lineToWrite);
		writer.write(lineSeparator);
		return updated;
	}

	public static String getPropFromLine(String line) {
		String prop = null;
		// Splits at the first '=', so "k=a=b" gives the key "k" and, in getValFromLine, the value
		// "a=b". A line with no '=' gives null.
		int pos = line.indexOf('=');
		if (pos > -1) {
			prop = line.substring(0, pos);
		}
		return prop;
	}

	public static String getValFromLine(String line) {
		String val = null;
		int pos = line.indexOf('=');
		if (pos > -1) {
			val = line.substring(pos + 1);
		}
		return val;
	}

	/**
	 * The update admin policy is called 'ConnectUpdateUrl'; when it is not
	 * set, the admin update URL preference is used instead.
	 * 
	 * @return
	 */
	public static List getAdminUpdateUrls() {

		// Passes the policy key and the plugin preference used when the policy is empty.
		return getUpdateUrls("ConnectUpdateUrl", //$NON-NLS-1$
				"adminUpdatePolicyURL"); //$NON-NLS-1$
	}

	/**
	 * Reads the update site URLs from the given policy, falling back to the
	 * given plugin preference when the policy has no value.
	 * 
	 * @return
	 */
	public static List getUpdateUrls(String policyKey, String backupPreference) {
		final String DELIM = ","; //$NON-NLS-1$

		String updateSitesPolicyValue = null;
		// The policy is read for the default community only.
		Policy updateSitesPolicy = PolicyCache.getInstance().getPolicy(
				CommunityUtil.getDefaultCommunity().getId(), policyKey);
		if (updateSitesPolicy != null) {
			updateSitesPolicyValue = (String) updateSitesPolicy.getAttrValue();
		}
		boolean usePref = false;
		// Falls back to the plugin preference when the policy is missing or empty.
		if (updateSitesPolicyValue == null || updateSitesPolicyValue.equals("")) { //$NON-NLS-1$

			Preferences pref = UpdatePluginActivator.getDefault()
					.getPluginPreferences();
			updateSitesPolicyValue = pref.getString(backupPreference);

			usePref = true;
		}

		List updateSiteUrls = new ArrayList();
		if (updateSitesPolicyValue != null
				&& updateSitesPolicyValue.length() > 0) {
			// The regex ",|;" splits on commas and semicolons. For example, "a,b;c" gives three
			// entries.
			String[] parsedList = updateSitesPolicyValue.split(DELIM + '|' + ';');

			if (logger.isLoggable(Level.FINER)) {
				// tell the user where the update sites are comming from
				if (usePref)
					logger.finer(LogMessages.bind(LogMessages.updateSitesPrefList,
									"        " //$NON-NLS-1$
											+ updateSitesPolicyValue.replaceAll(DELIM,
													"\n        "))); //$NON-NLS-1$
				else
					logger.finer(LogMessages.bind(LogMessages.updateSitesPolicyList,
									"        " //$NON-NLS-1$
											+ updateSitesPolicyValue.replaceAll(DELIM,
													"\n        "))); //$NON-NLS-1$
			}

			for (int i = 0; i < parsedList.length; i++) {
				updateSiteUrls.add(parsedList[i]);
			}
			// Always returns a list, never null; it is empty when neither the policy nor the
			// preference has a value.
			return updateSiteUrls;
		}
		return updateSiteUrls;
	}
	
	public static IFeature getFeature(String featureId, String featureVersion) {
		// Builds a bare Feature that carries only an id and a version and is not tied to any site.
		Feature feature = new Feature();
		feature.setFeatureIdentifier(featureId);
		feature.setFeatureVersion(featureVersion);
		return feature;
	}

	public static void updatePropertiesFile(File propsFile,
			Properties newProps, boolean overwriteExistng) throws IOException {
		// A missing file is left alone and nothing is created.
		if (!propsFile.exists()) {
			if (logger.isLoggable(Level.FINE)) {
				logger
						.fine("Properties file does not exist! " + propsFile.getAbsolutePath()); //$NON-NLS-1$
			}
			return;
		} else if (logger.isLoggable(Level.FINE)) {
			logger.fine("Updating " + propsFile); //$NON-NLS-1$
		}

		File propsFileDir = propsFile.getParentFile();

		// Output goes to a ".temp" sibling file first and is then copied over the original. A
		// leftover temp file from an earlier run is deleted first.
		File propsTemp = new File(propsFileDir, propsFile.getName() + ".temp"); //$NON-NLS-1$

		if (propsTemp.exists()) {
			propsTemp.delete();
		}

		BufferedReader reader = new BufferedReader(
				new FileReader(propsFile));

		BufferedWriter writer = new BufferedWriter(
				new FileWriter(propsTemp));
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Passing existing lines through writeLine keeps their order and comments, and removes
			// handled keys from newProps.
			UpdateUtils.writeLine(line, writer, newProps, overwriteExistng);
		}

		// write the rest of the props to the file
		Iterator it = newProps.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String val = newProps.getProperty(key);
			line = key + "=" + val; //$NON-NLS-1$
			writer.write(line);
			writer.write(lineSeparator);
		}

		writer.flush();
		writer.close();
		reader.close();

		// The original is overwritten only after the temp file has been fully written and closed.
		FileUtils.copy(propsTemp, propsFile);
		propsTemp.delete();
	}

	/**
	 * Gives access to the preferences
	 * 
	 * @param qualifier
	 * @param key
	 * @return
	 * @see org.eclipse.core.runtime.preferences.IPreferencesService#getString(String, String,
	 *      String, org.eclipse.core.runtime.preferences.IScopeContext[])
	 */
	public static String getPreference(String qualifier, String key) {
		IPreferencesService service = Platform.getPreferencesService();
		// An unset key yields "", and the null scope argument uses the service's default lookup
		// order.
		return service.getString(qualifier, key, "", null); //$NON-NLS-1$
	}

	public static void unzip(File zip, File workDir) throws java.io.IOException {

		ZipFile zipFile = new ZipFile(zip);
		// The archive is closed even if extracting an entry throws.
		try {
			Enumeration entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) entries.nextElement();
				unzip(zipEntry, zipFile, workDir);
			}
		} finally {
			zipFile.close();
		}
	}

	private static void unzip(ZipEntry zipEntry, ZipFile zipFile, File workDir)
			throws java.io.IOException {
		String itemName = zipEntry.getName();
		// split the zip file name when there is a sub directory
		itemName = itemName.replace('\\', '/');
		// Checked before anything is written, so a bad entry aborts the extraction.
		checkEntryInDir(workDir, itemName);
		if (itemName.indexOf('/') > -1) {
			processSubDir(zipEntry, zipFile, workDir);
		} else {
			BufferedInputStream in = new BufferedInputStream(zipFile
					.getInputStream(zipEntry));

			// A name with no '/' is written straight into workDir, replacing any existing file of
			// that name.
			File outputFile = new File(workDir, zipEntry.getName());
			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			FileUtils.copy(in, out);
			in.close();
			out.close();
		}
	}

	private static void checkEntryInDir(File workDir, String itemName)
			throws java.io.IOException {
		// Canonical paths resolve ".." and links. For example, with workDir "/w" the entry "../x"
		// resolves to "/x", which does not start with "/w/", so an IOException is thrown. The
		// trailing separator also keeps "/wx" from counting as inside "/w".
		String base = workDir.getCanonicalPath();
		String target = new File(workDir, itemName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException(
					"Zip entry is outside of the target directory: " + itemName); //$NON-NLS-1$
		}
	}

	private static void processSubDir(ZipEntry zipEntry, ZipFile zipFile,
			File workDir) throws java.io.IOException {
		File subDir = null;
		String itemName = zipEntry.getName();
		itemName = itemName.replace('\\', '/');
		// Walks one directory level per '/', creating each with mkdir and descending into it. For
		// example, "a/b/f.txt" creates "a", then "a/b", and leaves "f.txt".
		while (itemName.indexOf('/') > -1) {
			int pos = itemName.indexOf('/');
			String subDirName = itemName.substring(0, pos);
			subDir = new File(workDir, subDirName);
			if (!subDir.exists()) {
				subDir.mkdir();
			}
			workDir = subDir;
			itemName = itemName.substring(pos + 1);
		}
		// A name ending in '/' leaves an empty remainder, so only the directories are created.
		if (itemName != null && !"".equals(itemName)) { //$NON-NLS-1$
			BufferedInputStream in = new BufferedInputStream(zipFile
					.getInputStream(zipEntry));

			File outputFile = new File(subDir, itemName);
			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}
			BufferedOutputStream out = new BufferedOutputStream(
					new FileOutputStream(outputFile));

			FileUtils.copy(in, out);
			in.close();
			out.close();
		}
	}

	public static String generateCheckSum(File file) throws Exception {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file));
		byte[] buffer = new byte[1024];
		MessageDigest msgDigest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$

		int numRead;
		// Reads in 1 KB blocks until end of stream, feeding only the bytes actually read into the
		// digest.
		do {
			numRead = in.read(buffer);
			if (numRead > 0) {
				msgDigest.update(buffer, 0, numRead);
			}
		} while (numRead != -1);

		in.close();

		byte[] hash = msgDigest.digest();
		StringBuffer digest = new StringBuffer(hash.length);
		for (int i = 0; i < hash.length; i++) {
			// Adding 0x100 forces three hex digits, and dropping the first keeps a zero-padded
			// pair. For example, byte -1 gives 0x1ff, "1ff", then "ff", and byte 10 gives "10a",
			// then "0a".
			String val = Integer.toString((hash[i] & 0xff) + 0x100, 16)
					.substring(1);
			digest.append(val);
		}

		return digest.toString();
	}

	/**
	 * Synchronized so that concurrent probes through this method run one at a time.
	 */
	public static synchronized boolean canWriteToRcpDir() {
		boolean hasWriteAccess = false;
		try {
			// Get the root directory of the rcp.

			File rcpDir = OSUtils.getRcpDir();

			// The probe file is named by the current time in milliseconds. If a file of that name
			// already exists, createNewFile returns false and no access is reported.
			File tempFile = new File(rcpDir,
					System.currentTimeMillis() + ".txt"); //$NON-NLS-1$

			boolean canCreateFile = tempFile.createNewFile();
			if (canCreateFile) {
				tempFile.delete();
				hasWriteAccess = true;
			}
		} catch (Throwable e) {
			// This is fine. It just means that one cannot write to the rcp
			// directory.
		}
		return hasWriteAccess;
	}

	/**
	 * Return the rcpinstall.properties file
	 */
	public static final File getRcpInstallPropsFile() {
		// Resolves to workspace/.config/rcpinstall.properties on first use.
		if (rcpInstallPropsFile == null) {
			rcpInstallPropsFile = new File(getPlatformConfiguration(),
					RCP_INSTALL_PROPERTIES);
		}
		return rcpInstallPropsFile;
	}

	/**
	 * Get the path to the ".config" in the workspace
	 * 
	 * @return
	 */
	private static File getPlatformConfiguration() {
		if (configuration == null) {
			configuration = new File(getPlatformWorkspace(), ".config"); //$NON-NLS-1$

		}
		return configuration;
	}

	/**
	 * Get the platform's workspace
	 * 
	 * @return platform's workspace
	 */
	private static File getPlatformWorkspace() {
		if (workspace == null) {

			// The instance location URL's path is used as the workspace directory.
			String workspaceStr = Platform.getInstanceLocation().getURL()
					.getPath();

			workspace = new File(workspaceStr);

		}
		return workspace;
	}

	public static Properties getRcpInstallProps() throws IOException {
		Properties rcpInstallProps = new Properties();

		File rcpLauncherPropsFile = UpdateUtils.getRcpInstallPropsFile();
		// A missing file throws FileNotFoundException to the caller.
		InputStream in = new FileInputStream(rcpLauncherPropsFile);
		try {
			rcpInstallProps.load(in);
		} finally {
			in.close();
		}

		return rcpInstallProps;
	}

	public static void saveRcpInstallProps(Properties rcpInstallProps)
			throws IOException {
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(UpdateUtils.getRcpInstallPropsFile()));
		try {
			// Rewrites the whole file from the Properties, so comments and line order are not
			// kept, unlike updatePropertiesFile.
			rcpInstallProps.store(out, null);
		} finally {
			out.close();
		}
	}
}
