// Stand-in for the platform's provisioning service: installs features from update sites into the running framework.
package com.ibm.rcp.provisioning;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.core.VersionedIdentifier;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Installs a feature from the update site at the request's URL (file: or http:): reads the site's
 * site.xml, writes the feature to the target site's features folder and each plug-in it names to
 * its plugins folder (the request's target site, else the platform's install location), where the
 * next start finds the highest version of each plug-in (a plug-in marked unpack="true" as a folder).
 * A new plug-in is installed into the running framework at once and named in the configuration's
 * osgi.bundles. A feature's new version replaces its other versions. Installed features and their
 * files are recorded in the configuration area, so that uninstall removes them. Enable and disable
 * are recorded only. Nothing is deferred.
 */
public class ProvisioningService {

	static final String PLUGIN_ID = "com.ibm.rcp.provisioning";

	private final BundleContext context;

	private final File installDir;

	private final File configDir;

	private final Set<String> disabled = new HashSet<String>();

	/** Outside a framework the plug-ins are only written to the folders. */
	public ProvisioningService() {
		Bundle bundle = FrameworkUtil.getBundle(ProvisioningService.class);
		context = bundle != null ? bundle.getBundleContext() : null;
		installDir = area("osgi.install.area");
		configDir = area("osgi.configuration.area");
	}

	public synchronized IStatus process(ProvisioningRequest[] requests, IProgressMonitor monitor) {
		MultiStatus result = new MultiStatus(PLUGIN_ID, IStatus.OK, "Provisioning requests processed", null);
		for (int i = 0; i < requests.length; i++) {
			ProvisioningRequest r = requests[i];
			if (r == null) {
				continue;
			}
			String key = r.id + "_" + r.version;
			try {
				if ("install".equals(r.action) || "installonly".equals(r.action)) {
					install(r, key);
				} else if ("uninstall".equals(r.action)) {
					uninstall(key, new ArrayList<File>());
					disabled.remove(key);
				} else if ("enable".equals(r.action)) {
					disabled.remove(key);
				} else if ("disable".equals(r.action)) {
					disabled.add(key);
				} else {
					result.add(new Status(IStatus.ERROR, PLUGIN_ID, "Unknown provisioning action " + r.action + " for " + key));
				}
			} catch (Exception e) {
				result.add(new Status(IStatus.ERROR, PLUGIN_ID, "Feature " + key + " could not be provisioned from " + r.url + ": " + e, e));
			}
		}
		return result;
	}

	public IStatus processDeferredActions(IProgressMonitor monitor) {
		return new Status(IStatus.OK, PLUGIN_ID, "No deferred actions");
	}

	public synchronized boolean isFeatureInstalled(VersionedIdentifier id) {
		return installed().containsKey(id.getIdentifier() + "_" + id.getVersion());
	}

	private void install(ProvisioningRequest r, String key) throws Exception {
		Properties installed = installed();
		if (installed.containsKey(key)) {
			return;
		}
		URL site = new URL(r.url.endsWith(".xml") ? r.url : r.url.replaceFirst("/?$", "/site.xml"));
		Element feature = null;
		NodeList features = parse(site.openStream()).getElementsByTagName("feature");
		for (int i = 0; i < features.getLength() && feature == null; i++) {
			Element f = (Element) features.item(i);
			if (f.getAttribute("id").equals(r.id) && Version.parseVersion(f.getAttribute("version")).equals(Version.parseVersion(r.version))) {
				feature = f;
			}
		}
		if (feature == null) {
			throw new IOException("the site " + site + " has no feature " + key);
		}
		File target = r.targetSite != null ? new File(r.targetSite.replaceFirst("^file:/*", "/")) : installDir;
		File featureDir = new File(target, "features/" + key);
		File dir = new File(target, "plugins");
		// what this install writes: all of it goes again when a part can't be read
		List<File> written = new ArrayList<File>();
		written.add(featureDir);
		// the plug-in files the feature names
		List<File> named = new ArrayList<File>();
		Map<File, String> ids = new HashMap<File, String>();
		try {
			NodeList plugins = unpack(new URL(site, feature.getAttribute("url")), featureDir).getElementsByTagName("plugin");
			dir.mkdirs();
			for (int i = 0; i < plugins.getLength(); i++) {
				Element plugin = (Element) plugins.item(i);
				String name = plugin.getAttribute("id") + "_" + plugin.getAttribute("version");
				// a plug-in the feature marks unpack="true" is installed as a folder
				boolean folder = "true".equals(plugin.getAttribute("unpack"));
				File file = new File(dir, folder ? name : name + ".jar");
				named.add(file);
				// a plug-in of this version already there stays as it is, and stays when the feature goes
				if (!file.exists()) {
					written.add(file);
					ids.put(file, plugin.getAttribute("id"));
					InputStream in = new URL(site, "plugins/" + name + ".jar").openStream();
					try {
						if (folder) {
							extract(in, file);
						} else {
							Files.copy(in, file.toPath());
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			delete(written);
			throw e;
		}
		// an update replaces the other versions of the feature; the plug-ins this version names too stay, now its own
		for (String other : installed.stringPropertyNames()) {
			if (other.startsWith(r.id + "_")) {
				for (String path : installed.getProperty(other).split(File.pathSeparator)) {
					if (named.contains(new File(path))) {
						written.add(new File(path));
					}
				}
				uninstall(other, named);
				installed.remove(other);
			}
		}
		StringBuilder files = new StringBuilder();
		for (File file : written) {
			if (ids.containsKey(file)) {
				installBundle(ids.get(file), file);
			}
			files.append(file.getPath()).append(File.pathSeparatorChar);
		}
		installed.setProperty(key, files.toString());
		save(installed);
	}

	/**
	 * Installs a new plug-in into the framework. One the framework holds already is running: its
	 * new version is taken at the next start, which installs the highest version of each plug-in.
	 */
	private void installBundle(String name, File file) throws Exception {
		if (context == null) {
			return;
		}
		Bundle[] bundles = context.getBundles();
		boolean running = false;
		for (int i = 0; i < bundles.length; i++) {
			running |= name.equals(bundles[i].getSymbolicName());
		}
		if (!running) {
			context.installBundle("reference:" + file.toURI());
		}
		// the next start installs the bundles the configuration names
		File config = new File(configDir, "config.ini");
		if (config.isFile()) {
			List<String> lines = Files.readAllLines(config.toPath(), StandardCharsets.ISO_8859_1);
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).startsWith("osgi.bundles=") && !("," + lines.get(i).substring(13) + ",").matches(".*," + Pattern.quote(name) + "[,@].*")) {
					lines.set(i, lines.get(i) + "," + name);
				}
			}
			Files.write(config.toPath(), lines, StandardCharsets.ISO_8859_1);
		}
	}

	/** Removes the plug-ins installed for the feature, but those kept, from the framework and their folder. */
	private void uninstall(String key, List<File> keep) throws Exception {
		Properties installed = installed();
		String files = installed.getProperty(key);
		if (files == null) {
			return;
		}
		List<File> written = new ArrayList<File>();
		for (String path : files.split(File.pathSeparator)) {
			File file = new File(path);
			if (keep.contains(file)) {
				continue;
			}
			Bundle bundle = context != null ? context.getBundle("reference:" + file.toURI()) : null;
			if (bundle != null) {
				bundle.uninstall();
			}
			if ("plugins".equals(file.getParentFile().getName())) {
				unconfigure(file.getName().replaceFirst("\\.jar$", "").replaceFirst("_[^_]*$", ""));
			}
			written.add(file);
		}
		delete(written);
		installed.remove(key);
		save(installed);
	}

	/** Takes the plug-in's name, as installBundle adds it, out of the configuration's osgi.bundles. */
	private void unconfigure(String name) throws IOException {
		File config = new File(configDir, "config.ini");
		if (config.isFile()) {
			List<String> lines = Files.readAllLines(config.toPath(), StandardCharsets.ISO_8859_1);
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).startsWith("osgi.bundles=")) {
					lines.set(i, lines.get(i).replaceAll("," + Pattern.quote(name) + "(?=,|$)", ""));
				}
			}
			Files.write(config.toPath(), lines, StandardCharsets.ISO_8859_1);
		}
	}

	/** Deletes the files, and the folders with all they hold. */
	private static void delete(List<File> files) {
		for (File file : files) {
			File[] children = file.listFiles();
			if (children != null) {
				delete(Arrays.asList(children));
			}
			file.delete();
		}
	}

	/** Writes the plug-in archive's files to the folder. */
	private static void extract(InputStream archive, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(archive);
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			File file = new File(dir, e.getName());
			if (e.isDirectory()) {
				file.mkdirs();
			} else {
				file.getParentFile().mkdirs();
				Files.copy(zip, file.toPath());
			}
		}
	}

	/** Writes the feature archive's files to the folder; returns its feature.xml. */
	private static Document unpack(URL archive, File dir) throws Exception {
		dir.mkdirs();
		ZipInputStream zip = new ZipInputStream(archive.openStream());
		try {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				if (!e.isDirectory() && e.getName().indexOf('/') < 0) {
					Files.copy(zip, new File(dir, e.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			zip.close();
		}
		File xml = new File(dir, "feature.xml");
		if (!xml.isFile()) {
			throw new IOException(archive + " holds no feature.xml");
		}
		return parse(new FileInputStream(xml));
	}

	private static Document parse(InputStream in) throws Exception {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}

	private File recordFile() {
		return new File(configDir, PLUGIN_ID + ".properties");
	}

	private Properties installed() {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(recordFile());
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// nothing installed yet
		}
		return p;
	}

	private void save(Properties installed) throws IOException {
		recordFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(recordFile());
		try {
			installed.store(out, "Features installed by the provisioning service: their plug-in files");
		} finally {
			out.close();
		}
	}

	/** The platform's folder of this setting (a file: URL); the working folder when it is not set. */
	private static File area(String property) {
		String url = System.getProperty(property);
		return new File(url != null ? url.replaceFirst("^file:", "") : System.getProperty("user.dir"));
	}
}
