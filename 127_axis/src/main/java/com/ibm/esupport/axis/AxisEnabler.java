/*
 * Starts the web application bundle and registers itself as a listener for HTTP settings changes,
 * keeping the container's HTTP and HTTPS listener ports in static fields. Each settings callback
 * copies the settings for a PID into a shared map, and scanSettings applies the first PID it finds
 * that carries a port. Every call to changeHttpPort or changeHttpsPort rewrites a properties file
 * in the Java temporary directory with both current ports. Until some setting supplies a port,
 * both ports read -1.
 */
package com.ibm.esupport.axis;

import com.ibm.esupport.managers.casemgr.CaseManagerLoader;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.webapplication.WebApplicationActivator;

public class AxisEnabler extends WebApplicationActivator implements
		HttpSettingListener {
	private static String className = "com.ibm.esupport.axis.AxisEnabler";
	private static Logger logger = Logger.getLogger(className);

	/**
	 * -1 means no known port, and scanSettings puts the HTTP port back to -1 when no PID supplies
	 * one.
	 */
	private static int httpPort = -1;
	private static int httpsPort = -1;
	/**
	 * Becomes true once any PID's settings gave a port; while it is false, settingsAdded also
	 * rescans.
	 */
	private static boolean validSetting = false;

	private static final String PROPERTY_HTTP_PORT = "http.port";
	private static final String PROPERTY_HTTPS_PORT = "https.port";

	/**
	 * Maps each configuration PID to a HashMap holding its settings entries; it is shared by every
	 * instance and read by scanSettings.
	 */
	private static Map settingsMap = new HashMap();

	static {
		// Runs once when the class is initialized, before any start call; every Throwable, errors
		// included, is swallowed so that class loading still succeeds.
		try {
			CaseManagerLoader.load();
		} catch (Throwable t) {
			// Failure to load the case manager is ignored.
		}
	}

	public void start(BundleContext context) throws Exception {
		try {
			super.start(context);
		} catch (Throwable t) {
			logger
					.logp(Level.SEVERE, className, "start",
							"Caught Exception in super class: ", t);
			// Wrapping keeps the declared signature while passing Errors as well as Exceptions up
			// to the framework.
			throw new Exception(t);
		}
		try {
			// Register listener to get HTTP Setting Changes
			ServiceRegistration srl = context.registerService(
					HttpSettingListener.class.getName(), this, null);
			// The starting ports are read from the registration's properties only when FINE
			// logging is enabled; otherwise they arrive later through the settings callbacks.
			if (logger.isLoggable(Level.FINE)) {
				ServiceReference sr = srl.getReference();
				// The cast assumes an Integer value; a ClassCastException is caught below, logged
				// and rethrown.
				Integer initHttpPort = (Integer) sr.getProperty("http.port");

				String[] keys = sr.getPropertyKeys();

				logger.logp(Level.FINE, className, "start",
						"ServiceReference Properties to follow:");
				for (int i = 0; i < keys.length; i++) {
					Object val = sr.getProperty(keys[i]);
					logger
							.logp(Level.FINE, className, "start",
									"Key: {0}  --  Type: {1}  Value: {2}",
									new Object[] { keys[i],
											(val == null) ? "null" : val
													.getClass().getName(), val });
				}
				Integer initHttpsPort = (Integer) sr.getProperty("https.port");

				if (initHttpPort != null) {
					changeHttpPort(initHttpPort.intValue());
				}
				logger.logp(Level.FINE, className, "start", "http.port = "
						+ initHttpPort);

				if (initHttpsPort != null) {
					// The HTTPS port is assigned directly, so the file is written here only if an
					// HTTP port was present and changeHttpPort ran.
					httpsPort = initHttpsPort.intValue();
				}
				logger.logp(Level.FINE, className, "start", "https.port = "
						+ initHttpsPort);
			}
		} catch (Throwable t) {
			logger.logp(Level.SEVERE, className, "start",
					"Caught Exception in HttpSettingListener registration: ",
					t);
			throw new Exception(t);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsAdded(java.lang.String, java.util.Dictionary)
	 */
	public void settingsAdded(String pid, Dictionary settings) {
		Map settingsProps = new HashMap();
		Enumeration keys = settings.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			settingsProps.put(key, settings.get(key));
		}
		// A second add for the same PID replaces its earlier map in full.
		settingsMap.put(pid, settingsProps);
		// Once a valid setting exists, further additions are stored but do not change the ports.
		if (!validSetting) {
			scanSettings();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsModified(java.lang.String, java.util.Dictionary)
	 */
	public void settingsModified(String pid, Dictionary settings) {
		// New keys are merged into the stored map, so keys missing from this dictionary keep their
		// old values.
		Map settingsProps = (Map) settingsMap.get(pid);
		if (settingsProps == null) {
			settingsProps = new HashMap();
		}
		Enumeration keys = settings.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			settingsProps.put(key, settings.get(key));
		}
		settingsMap.put(pid, settingsProps);
		scanSettings();
	}

	/* (non-Javadoc)
	 * @see com.ibm.pvc.webcontainer.listeners.HttpSettingListener#settingsRemoved(java.lang.String)
	 */
	public void settingsRemoved(String pid) {
		// If no remaining PID carries a port, the rescan resets the HTTP port to -1.
		settingsMap.remove(pid);
		scanSettings();
	}

	public static int getHttpPort() {
		return httpPort;
	}

	public static int getHttpsPort() {
		return httpsPort;
	}

	/**
	 * Note: only call this if you know what you are doing...
	 * 
	 * @param newHttpPort
	 *            The new port value
	 */
	public static void changeHttpPort(int newHttpPort) {
		logger.logp(Level.INFO, className, "changeHttpPort",
				"Changing HTTP listener port from {0} to {1}.", new Object[] {
						new Integer(httpPort), new Integer(newHttpPort) });
		httpPort = newHttpPort;
		portsChanged();
	}

	/**
	 * Note: only call this if you know what you are doing...
	 * 
	 * @param newHttpsPort
	 *            The new port value
	 */
	public static void changeHttpsPort(int newHttpsPort) {
		logger.logp(Level.INFO, className, "changeHttpPort",
				"Changing HTTPS listener port from {0} to {1}.", new Object[] {
						new Integer(httpsPort), new Integer(newHttpsPort) });
		httpsPort = newHttpsPort;
		portsChanged();
	}

	/**
	 * Write the HTTP and HTTPS ports to a properties file in the temporary
	 * directory.
	 */
	static void portsChanged() {
		String tmpDir;
		tmpDir = System.getProperty("java.io.tmpdir");
		File portPropsFile = new File(tmpDir, ".isa_http_port.dat");
		FileOutputStream portOut = null;
		try {
			// A failed creation is only logged, and the write below is still tried.
			if (!portPropsFile.exists()) {
				if (!portPropsFile.createNewFile()) {
					logger
							.logp(Level.SEVERE, className, "portsChanged",
									"Failed to create HTTP Port properties file.");
				}
			}
		} catch (IOException e) {
			logger.logp(Level.SEVERE, className, "portsChanged",
					"Failed to find or create HTTP Port properties file.");
		}
		try {
			// Opening without append truncates the file, so it holds only the two current keys.
			portOut = new FileOutputStream(portPropsFile);
			Properties portProps = new Properties();
			portProps.setProperty("isa.httpPort", String.valueOf(httpPort));
			portProps.setProperty("isa.httpsPort", String.valueOf(httpsPort));
			// The default pattern and locale format the timestamp in the header comment.
			SimpleDateFormat formatter = new SimpleDateFormat();
			portProps.store(portOut, "Last Updated: "
					+ formatter.format(new Date()));
		} catch (IOException e) {
			logger.logp(Level.SEVERE, className, "portsChanged",
					"Failed to write HTTP Port properties to file.");
		} finally {
			if (portOut != null) {
				try {
					portOut.close();
				} catch (IOException e) {
					// Nothing more to do if closing fails.
				}
			}
		}
	}

	private void scanSettings() {
		boolean done = false;
		// HashMap iteration order is unspecified, so when several PIDs carry ports, which one is
		// applied is undefined.
		Iterator pidIter = settingsMap.keySet().iterator();
		while (!done && pidIter.hasNext()) {
			String pid = (String) pidIter.next();
			Map sProps = (Map) settingsMap.get(pid);

			Integer setPort = (Integer) sProps.get(PROPERTY_HTTP_PORT);
			if (setPort != null) {
				changeHttpPort(setPort.intValue());
				// Both keys of the current PID are still checked before the loop stops; for
				// example, a PID with only http.port=8080 sets the HTTP port to 8080, writes the
				// file and ends the scan.
				done = validSetting = true;
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, className, "scanSettings",
							"HTTP Port: " + getHttpPort());
				}
			}
			setPort = (Integer) sProps.get(PROPERTY_HTTPS_PORT);
			if (setPort != null) {
				changeHttpsPort(setPort.intValue());
				done = validSetting = true;
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, className, "scanSettings",
							"HTTPS Port: " + getHttpsPort());
				}
			}
		}
		// Only the HTTP port is reset; the HTTPS port keeps its last value.
		if (!done) {
			validSetting = false;
			changeHttpPort(-1);
		}
	}
}
