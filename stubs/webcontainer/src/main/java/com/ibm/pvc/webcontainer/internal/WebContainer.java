// Stand-in for the platform's embedded web container, which can't be had: it hands on to the
// platform release's own servlet container (the Equinox HTTP service on Jetty). It serves HTTP on
// loopback at the port the settings give (com.ibm.pvc.webcontainer.port, else a free one), and
// on each socket handed to it through SocketConfigService; it tells HttpSettingListener services
// the HTTP settings and deploys the web applications contributed to its extension point.
package com.ibm.pvc.webcontainer.internal;

import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.pvc.webcontainer.service.SocketConfigService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.runtime.HttpServiceRuntime;
import org.osgi.util.tracker.ServiceTracker;

public class WebContainer implements BundleActivator, SocketConfigService {

	public static final String PID = "com.ibm.pvc.webcontainer";
	public static final String PORT_PROPERTY = PID + ".port";
	static final String LOOPBACK = "127.0.0.1";

	private static final Logger logger = Logger.getLogger(WebContainer.class.getName());

	private static WebContainer container;

	private BundleContext context;
	private ServiceTracker listeners;
	private ExecutorService deployer;
	/** The HTTP settings of each running server, by its pid. */
	private final Map<String, Hashtable<String, Object>> servers = new LinkedHashMap<String, Hashtable<String, Object>>();
	private final Map<Long, WebApplication> applications = new HashMap<Long, WebApplication>();

	public void start(BundleContext context) throws Exception {
		this.context = context;
		container = this;
		Naming.install();
		deployer = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "Web container deployer");
			t.setDaemon(true);
			return t;
		});
		listeners = new ServiceTracker(context, HttpSettingListener.class.getName(), null) {
			public Object addingService(ServiceReference reference) {
				HttpSettingListener listener = (HttpSettingListener) super.addingService(reference);
				for (Map.Entry<String, Hashtable<String, Object>> e : settings().entrySet())
					tell(listener, e.getKey(), e.getValue());
				return listener;
			}
		};
		listeners.open();
		context.registerService(SocketConfigService.class.getName(), this, null);
		String port = context.getProperty(PORT_PROPERTY);
		startServer(PID, port == null ? 0 : Integer.parseInt(port.trim()));
		for (IExtension extension : applications()) {
			Bundle bundle = bundle(extension.getContributor().getName());
			for (IConfigurationElement root : extension.getConfigurationElements())
				if (bundle != null && "contextRoot".equals(root.getName()))
					deploy(bundle, root.getValue().trim());
		}
	}

	/** The context root that a bundle's plug-in contributes for its web application, or null. */
	public static String contextRoot(Bundle bundle) {
		for (IExtension extension : applications())
			if (extension.getContributor().getName().equals(bundle.getSymbolicName()))
				for (IConfigurationElement root : extension.getConfigurationElements())
					if ("contextRoot".equals(root.getName()))
						return root.getValue().trim();
		return null;
	}

	private static IExtension[] applications() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtensionPoint point = registry == null ? null : registry.getExtensionPoint(PID, "application");
		return point == null ? new IExtension[0] : point.getExtensions();
	}

	public void stop(BundleContext context) throws Exception {
		deployer.shutdownNow();
		synchronized (applications) {
			for (WebApplication application : applications.values())
				application.undeploy();
			applications.clear();
		}
		for (String pid : settings().keySet())
			JettyConfigurator.stopServer(pid);
		listeners.close();
		container = null;
	}

	/** The port the container serves HTTP on, or -1 while it serves none. */
	public static int getPort() {
		WebContainer c = container;
		Hashtable<String, Object> s = c == null ? null : c.settings().get(PID);
		return s == null ? -1 : ((Integer) s.get("http.port")).intValue();
	}

	/** Deploys the web application of a bundle under its context root, once. */
	public static void deploy(final Bundle bundle, String contextRoot) {
		final WebContainer c = container;
		if (c == null)
			return;
		synchronized (c.applications) {
			if (c.applications.containsKey(bundle.getBundleId()))
				return;
			final WebApplication application = new WebApplication(bundle, contextRoot);
			c.applications.put(bundle.getBundleId(), application);
			c.deployer.execute(() -> {
				try {
					application.deploy(c.context, c.databases());
				} catch (Exception e) {
					logger.log(Level.WARNING, "Could not deploy the web application of " + bundle.getSymbolicName(), e);
				}
			});
		}
	}

	public static void undeploy(Bundle bundle) {
		WebContainer c = container;
		if (c == null)
			return;
		synchronized (c.applications) {
			WebApplication application = c.applications.remove(bundle.getBundleId());
			if (application != null)
				application.undeploy();
		}
	}

	/** The socket's port is served by a server of its own, bound to loopback. */
	public void startTransport(ServerSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// the port is taken over below
		}
		startServer(PID + ".transport." + socket.getLocalPort(), socket.getLocalPort());
	}

	public void stopTransport(ServerSocket socket) {
		String pid = PID + ".transport." + socket.getLocalPort();
		synchronized (servers) {
			if (servers.remove(pid) == null)
				return;
		}
		try {
			JettyConfigurator.stopServer(pid);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not stop the HTTP server " + pid, e);
		}
		for (Object listener : listeners())
			((HttpSettingListener) listener).settingsRemoved(pid);
	}

	private void startServer(String pid, int port) {
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		settings.put("http.enabled", Boolean.TRUE);
		settings.put("http.port", Integer.valueOf(port));
		settings.put("http.host", LOOPBACK);
		settings.put("other.info", pid);
		try {
			if (port != 0) // the servlet container only logs a port it cannot take
				new ServerSocket(port, 50, InetAddress.getByName(LOOPBACK)).close();
			JettyConfigurator.startServer(pid, settings);
			ServiceReference[] runtimes = context.getServiceReferences(HttpServiceRuntime.class.getName(),
					"(other.info=" + pid + ")");
			if (runtimes != null)
				port = Integer.parseInt(String.valueOf(runtimes[0].getProperty("http.port")));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not serve HTTP on " + LOOPBACK + ":" + port, e);
			return;
		}
		Hashtable<String, Object> http = new Hashtable<String, Object>();
		http.put("http.scheme", "http");
		http.put("http.port", Integer.valueOf(port));
		http.put("http.address", LOOPBACK);
		synchronized (servers) {
			servers.put(pid, http);
		}
		for (Object listener : listeners())
			tell((HttpSettingListener) listener, pid, http);
	}

	/** A listener hears of a server when it is added, and then of the settings it runs with. */
	private static void tell(HttpSettingListener listener, String pid, Hashtable<String, Object> http) {
		try {
			listener.settingsAdded(pid, new Hashtable<String, Object>(http));
			listener.settingsModified(pid, new Hashtable<String, Object>(http));
		} catch (RuntimeException e) {
			logger.log(Level.WARNING, "HTTP setting listener failed: " + listener, e);
		}
	}

	private Map<String, Hashtable<String, Object>> settings() {
		synchronized (servers) {
			return new LinkedHashMap<String, Hashtable<String, Object>>(servers);
		}
	}

	private List<Object> listeners() {
		Object[] services = listeners.getServices();
		List<Object> list = new ArrayList<Object>();
		if (services != null)
			for (Object s : services)
				list.add(s);
		return list;
	}

	private Bundle bundle(String symbolicName) {
		for (Bundle b : context.getBundles())
			if (symbolicName.equals(b.getSymbolicName()))
				return b;
		return null;
	}

	/** Where the data sources' databases are kept: in the workspace, as each plug-in's state. */
	private File databases() {
		String area = context.getProperty("osgi.instance.area");
		File root;
		try {
			root = area == null ? context.getDataFile("") : new File(URI.create(area.replace(" ", "%20")));
		} catch (IllegalArgumentException e) {
			root = context.getDataFile("");
		}
		return new File(root, ".metadata/.plugins/" + PID + "/databases");
	}
}
