// Stand-in for a common agent: the services the client reaches through AgentClient.getProxy, done
// on this machine.
package com.ibm.tivoli.cas.agent;

import com.ibm.tivoli.cas.agent.core.controller.ControllerService;
import com.ibm.tivoli.cas.agent.deployer.BundleAdminWsProvider;
import com.ibm.tivoli.cas.agent.deployer.BundleInfo;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.agent.deployer.FileServiceWsProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The agent's bundles, features, sub-agent directories and restart, and (through
 * {@link #inventory()}) its inventory collection. Features are kept in features.properties
 * (id_version=Enabled or Disabled) and their archives under features/ in the work folder.
 */
public class AgentServices implements BundleAdminWsProvider, FeatureServiceWsProvider, FileServiceWsProvider, ControllerService {

	private static final int ACTIVE = 32;

	private final CommonAgent agent;

	AgentServices(CommonAgent agent) {
		this.agent = agent;
	}

	// Bundles

	public BundleInfo[] getBundles() {
		return new BundleInfo[] { new BundleInfo("com.ibm.esupport.inventory.service", "Inventory service", "1.0.0", ACTIVE), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				new BundleInfo("com.ibm.esupport.filexfer.casimpl.ca", "File transfer service", "1.0.0", ACTIVE) }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// Features

	private File featuresFile() {
		return new File(agent.getWorkDir(), "features.properties"); //$NON-NLS-1$
	}

	public synchronized String[] getFeaturesList() {
		try {
			Properties p = CommonAgent.load(featuresFile());
			List<String> list = new ArrayList<String>();
			for (String key : p.stringPropertyNames()) {
				list.add(key + ":" + p.getProperty(key)); //$NON-NLS-1$
			}
			return list.toArray(new String[list.size()]);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fetches features/id_version.jar from the site (a URL, or the file: address of a sub-agent
	 * directory) into the agent's features and enables it.
	 */
	public synchronized void installFeature(String id, String version, String siteURL, Object options) throws FeatureServiceException {
		CommonAgent.log("Install feature " + id + " " + version + " from " + siteURL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String name = id + "_" + version; //$NON-NLS-1$
		File target = new File(agent.getWorkDir(), "features" + File.separator + name + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
		target.getParentFile().mkdirs();
		try (InputStream in = new URL(siteURL.endsWith("/") ? siteURL : siteURL + "/") //$NON-NLS-1$ //$NON-NLS-2$
				.toURI().resolve("features/" + name + ".jar").toURL().openStream()) { //$NON-NLS-1$ //$NON-NLS-2$
			Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			throw new FeatureServiceException("Feature " + name + " is not on the site " + siteURL + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		setFeature(name, "Enabled"); //$NON-NLS-1$
	}

	/** Installs the version and removes the other versions of the feature. */
	public synchronized void updateFeature(String id, String version, String siteURL) throws FeatureServiceException {
		installFeature(id, version, siteURL, null);
		for (String f : getFeaturesList()) {
			String name = f.substring(0, f.lastIndexOf(':'));
			if (name.startsWith(id + "_") && !name.equals(id + "_" + version)) { //$NON-NLS-1$ //$NON-NLS-2$
				setFeature(name, null);
			}
		}
	}

	/** Installs every feature that the site's site.xml lists. */
	public synchronized void installAllFeatures(String siteURL, Object monitor) throws FeatureServiceException {
		String site;
		try (InputStream in = new URL((siteURL.endsWith("/") ? siteURL : siteURL + "/") + "site.xml").openStream()) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			site = new String(readAll(in), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new FeatureServiceException("No site.xml at " + siteURL + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Matcher m = Pattern.compile("<feature\\b[^>]*\\bid=\"([^\"]+)\"[^>]*\\bversion=\"([^\"]+)\"").matcher(site); //$NON-NLS-1$
		while (m.find()) {
			installFeature(m.group(1), m.group(2), siteURL, null);
		}
	}

	public synchronized void uninstallFeature(String id, String version) throws FeatureServiceException {
		CommonAgent.log("Uninstall feature " + id + " " + version); //$NON-NLS-1$ //$NON-NLS-2$
		known(id, version);
		setFeature(id + "_" + version, null); //$NON-NLS-1$
		new File(agent.getWorkDir(), "features" + File.separator + id + "_" + version + ".jar").delete(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public synchronized void enableFeature(String id, String version) throws FeatureServiceException {
		known(id, version);
		setFeature(id + "_" + version, "Enabled"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public synchronized void disableFeature(String id, String version) throws FeatureServiceException {
		known(id, version);
		setFeature(id + "_" + version, "Disabled"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void known(String id, String version) throws FeatureServiceException {
		try {
			if (CommonAgent.load(featuresFile()).getProperty(id + "_" + version) == null) { //$NON-NLS-1$
				throw new FeatureServiceException("Feature " + id + " " + version + " is not installed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (IOException e) {
			throw new FeatureServiceException(e.toString());
		}
	}

	private void setFeature(String name, String state) throws FeatureServiceException {
		try {
			Properties p = CommonAgent.load(featuresFile());
			if (state == null) {
				p.remove(name);
			} else {
				p.setProperty(name, state);
			}
			CommonAgent.store(p, featuresFile());
		} catch (IOException e) {
			throw new FeatureServiceException(e.toString());
		}
	}

	// Sub-agent directories

	/** @return "file:" and the directory's absolute path, or "ERROR" and the reason */
	public String createSubagentDirectory(String directory) {
		try {
			File dir = agent.subagentFile(directory);
			if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
				return "ERROR" + directory; //$NON-NLS-1$
			}
			return "file:" + dir.getAbsolutePath(); //$NON-NLS-1$
		} catch (IOException e) {
			return "ERROR" + e; //$NON-NLS-1$
		}
	}

	public boolean deleteSubagentDirectory(String directory) {
		try {
			File dir = agent.subagentFile(directory);
			if (dir == null || !dir.exists()) {
				return false;
			}
			Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			return !dir.exists();
		} catch (IOException e) {
			return false;
		}
	}

	// Controller

	/** Restarts the agent: it registers again with a new start time. */
	public void restartEndpoint() {
		CommonAgent.log("Restart"); //$NON-NLS-1$
		try {
			agent.register();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Inventory

	public Inventory inventory() {
		return new Inventory();
	}

	/**
	 * The inventory collection service: collects this machine's system and installed software
	 * (Debian's or RPM's package lists of its install roots, and the Java runtime the agent runs on),
	 * each with its installations, as a resource collection file in the agent's inventory folder.
	 */
	public class Inventory {

		private String inventoryFilename = "inventory.xml"; //$NON-NLS-1$
		private boolean active;

		/** @return 0 when collected, 2 when the collection failed, 3 when one is running */
		public int collectInventory(String attributeName, String value, String parameters) {
			synchronized (this) {
				if (active) {
					return 3;
				}
				active = true;
			}
			try {
				File file = new File(getAgentInventoryFilename());
				file.getParentFile().mkdirs();
				try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
					out.write(collect());
				}
				CommonAgent.log("Inventory collected into " + file); //$NON-NLS-1$
				return 0;
			} catch (Exception e) {
				CommonAgent.log("Inventory collection failed: " + e); //$NON-NLS-1$
				return 2;
			} finally {
				synchronized (this) {
					active = false;
				}
			}
		}

		public String getSubagentWorkingDir() {
			return new File(agent.getWorkDir(), "inventory").getAbsolutePath(); //$NON-NLS-1$
		}

		public String getAgentGUID() {
			return agent.getGuid();
		}

		public synchronized String getInventoryFilename() {
			return inventoryFilename;
		}

		public synchronized void setInventoryFilename(String filename) {
			inventoryFilename = new File(filename).getName();
		}

		public String getAgentInventoryFilename() {
			return new File(getSubagentWorkingDir(), getInventoryFilename()).getAbsolutePath();
		}

		private String collect() throws IOException, InterruptedException {
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ResourceCollection>\n<ResourceCollectionContext>\n"); //$NON-NLS-1$
			String host = InetAddress.getLocalHost().getHostName();
			resource(x, "ComputerSystem", "cs", host, "PrimaryHostName", host, "Model", System.getProperty("os.arch"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					"Label", host); //$NON-NLS-1$
			resource(x, "OperatingSystem", "os", System.getProperty("os.name"), "OSName", System.getProperty("os.name"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"OSVersion", System.getProperty("os.version"), "Description", osDescription()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			x.append("</ResourceCollectionContext>\n<ResourceList type=\"SoftwareElement\">\n"); //$NON-NLS-1$
			resource(x, "SoftwareElement", "java", "Java runtime", "Version", System.getProperty("java.version"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					"Manufacturer", System.getProperty("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuilder installs = new StringBuilder();
			resource(installs, "SoftwareInstallation", "java", "Java runtime", "InstallLocation", System.getProperty("java.home")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// The package lists of the install roots (install.roots in agent.properties, "/" by default):
			// a package is one element, with one installation in each root that holds it.
			Map<String, String> ids = new HashMap<String, String>();
			for (String root : CommonAgent.load(new File(agent.getWorkDir(), "agent.properties")).getProperty("install.roots", "/").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				List<String> packages = run("dpkg-query", "--root=" + root, "-W", "--showformat=${Package}\\t${Version}\\t${binary:Summary}\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				if (packages.isEmpty()) {
					packages = run("rpm", "--root", root, "-qa", "--qf", "%{NAME}\\t%{VERSION}-%{RELEASE}\\t%{SUMMARY}\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				}
				for (String line : packages) {
					String[] f = (line + "\t\t").split("\t", -1); //$NON-NLS-1$ //$NON-NLS-2$
					String id = ids.get(f[0] + "\t" + f[1]); //$NON-NLS-1$
					if (id == null) {
						id = "pkg" + ids.size(); //$NON-NLS-1$
						ids.put(f[0] + "\t" + f[1], id); //$NON-NLS-1$
						resource(x, "SoftwareElement", id, f[0], "Version", f[1], "Description", f[2]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					resource(installs, "SoftwareInstallation", id, f[0], "InstallLocation", root); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			x.append("</ResourceList>\n<ResourceList type=\"SoftwareInstallation\">\n").append(installs); //$NON-NLS-1$
			return x.append("</ResourceList>\n</ResourceCollection>\n").toString(); //$NON-NLS-1$
		}

		private String osDescription() throws IOException {
			File release = new File("/etc/os-release"); //$NON-NLS-1$
			if (release.isFile()) {
				for (String line : Files.readAllLines(release.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("PRETTY_NAME=")) { //$NON-NLS-1$
						return line.substring(12).replace("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			return System.getProperty("os.name") + " " + System.getProperty("os.version"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		private void resource(StringBuilder x, String type, String id, String name, String... properties) {
			x.append("<Resource type=\"").append(type).append("\" id=\"").append(id).append("\" name=\"").append(escape(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append("\">"); //$NON-NLS-1$
			for (int i = 0; i + 1 < properties.length; i += 2) {
				if (properties[i + 1] != null && properties[i + 1].length() > 0) {
					x.append("<Property name=\"").append(properties[i]).append("\" type=\"string\">").append(escape(properties[i + 1])) //$NON-NLS-1$ //$NON-NLS-2$
							.append("</Property>"); //$NON-NLS-1$
				}
			}
			x.append("</Resource>\n"); //$NON-NLS-1$
		}

		private List<String> run(String... command) throws InterruptedException {
			List<String> lines = new ArrayList<String>();
			try {
				Process p = new ProcessBuilder(command).redirectErrorStream(false).start();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (line.length() > 0) {
							lines.add(line);
						}
					}
				}
				return p.waitFor() == 0 ? lines : new ArrayList<String>();
			} catch (IOException e) {
				return lines; // no such package manager here
			}
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
