// Stand-in for the platform's embedded web container: one bundle's web application, read from its
// WEB-INF/web.xml (context parameters, listeners, filters, servlets, resource references) and
// handed to the HTTP whiteboard of the platform's servlet container under its context root.
package com.ibm.pvc.webcontainer.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestListener;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionIdListener;
import javax.servlet.http.HttpSessionListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.PrototypeServiceFactory;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.http.context.ServletContextHelper;
import org.osgi.service.http.whiteboard.HttpWhiteboardConstants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class WebApplication {

	/** The listener types the whiteboard takes. */
	private static final Class<?>[] LISTENER_TYPES = { ServletContextListener.class,
			ServletContextAttributeListener.class, ServletRequestListener.class,
			ServletRequestAttributeListener.class, HttpSessionListener.class, HttpSessionAttributeListener.class,
			HttpSessionIdListener.class };

	private final Bundle bundle;
	private final String contextRoot;
	private final List<ServiceRegistration<?>> registrations = new ArrayList<ServiceRegistration<?>>();
	private ClassLoader loader;

	WebApplication(Bundle bundle, String contextRoot) {
		this.bundle = bundle;
		this.contextRoot = contextRoot;
	}

	void deploy(BundleContext context, File databases) throws Exception {
		URL url = bundle.getEntry("WEB-INF/web.xml");
		if (url == null)
			throw new IOException(bundle.getSymbolicName() + " has no WEB-INF/web.xml");
		Element app;
		try (InputStream in = url.openStream()) {
			app = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		Thread.currentThread().setContextClassLoader(loader()); // for the listeners the deployment starts
		String name = bundle.getSymbolicName();
		String select = "(" + HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_NAME + "=" + name + ")";

		Hashtable<String, Object> props = new Hashtable<String, Object>();
		props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_NAME, name);
		props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_PATH, contextRoot);
		for (Element p : children(app, "context-param"))
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_INIT_PARAM_PREFIX + text(p, "param-name"),
					text(p, "param-value"));
		register(context, new String[] { ServletContextHelper.class.getName() }, new ServletContextHelper(bundle) {
		}, props);

		// Each resource-ref is bound as a DB2DataSource, whatever res-type it declares, on a
		// database folder named after the last segment of the reference. For example,
		// "jdbc/orders" becomes the folder "orders" under the databases folder. The binding goes
		// into one map that every application shares, so two applications with the same reference
		// name replace each other's binding. A Java EE container gives each component a
		// java:comp/env of its own and binds the resource that the reference is mapped to.
		for (Element r : children(app, "resource-ref")) {
			String ref = text(r, "res-ref-name");
			Naming.bind("java:comp/env/" + ref,
					DB2DataSource.create(new File(databases, ref.substring(ref.lastIndexOf('/') + 1))));
		}

		for (Element l : children(app, "listener")) {
			final Class<?> type = bundle.loadClass(text(l, "listener-class"));
			List<String> types = new ArrayList<String>();
			for (Class<?> t : LISTENER_TYPES)
				if (t.isAssignableFrom(type))
					types.add(t.getName());
			props = new Hashtable<String, Object>();
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_LISTENER, "true");
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_SELECT, select);
			register(context, types.toArray(new String[types.size()]), new Prototype() {
				Object create() throws ServletException {
					return (EventListener) instance(type.getName());
				}
			}, props);
		}

		for (Element f : children(app, "filter")) {
			final String filterName = text(f, "filter-name");
			final String className = text(f, "filter-class");
			props = initParams(f, HttpWhiteboardConstants.HTTP_WHITEBOARD_FILTER_INIT_PARAM_PREFIX);
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_FILTER_NAME, filterName);
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_SELECT, select);
			mapped(props, HttpWhiteboardConstants.HTTP_WHITEBOARD_FILTER_PATTERN, app, "filter-mapping", "filter-name", filterName, "url-pattern");
			mapped(props, HttpWhiteboardConstants.HTTP_WHITEBOARD_FILTER_SERVLET, app, "filter-mapping", "filter-name", filterName, "servlet-name");
			register(context, new String[] { Filter.class.getName() }, new Prototype() {
				Object create() throws ServletException {
					return (Filter) instance(className);
				}
			}, props);
		}

		for (Element s : children(app, "servlet")) {
			final String servletName = text(s, "servlet-name");
			final String className = text(s, "servlet-class");
			// The servlet starts with its context whenever a load-on-startup element is present,
			// whatever number it holds. The Servlet specification orders start-up by that number
			// and lets a negative value wait, which this code does not do.
			final boolean onStartup = text(s, "load-on-startup") != null;
			props = initParams(s, HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_INIT_PARAM_PREFIX);
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_NAME, servletName);
			props.put(HttpWhiteboardConstants.HTTP_WHITEBOARD_CONTEXT_SELECT, select);
			mapped(props, HttpWhiteboardConstants.HTTP_WHITEBOARD_SERVLET_PATTERN, app, "servlet-mapping", "servlet-name", servletName, "url-pattern");
			register(context, new String[] { Servlet.class.getName() }, new Prototype() {
				Object create() {
					return new ServletHolder(className, onStartup);
				}
			}, props);
		}
	}

	synchronized void undeploy() {
		for (ServiceRegistration<?> r : registrations) {
			try {
				r.unregister();
			} catch (IllegalStateException e) {
				// already gone with the container
			}
		}
		registrations.clear();
	}

	private synchronized void register(BundleContext context, String[] classes, Object service, Hashtable<String, Object> props) {
		registrations.add(context.registerService(classes, service, props));
	}

	/** The application's class loader, then the container's (whose naming the application uses). */
	private synchronized ClassLoader loader() {
		if (loader == null)
			loader = new ClassLoader(bundle.adapt(BundleWiring.class).getClassLoader()) {
				protected Class<?> findClass(String name) throws ClassNotFoundException {
					return WebApplication.class.getClassLoader().loadClass(name);
				}
			};
		return loader;
	}

	/** An instance of a class of the application, made with the application's context loader. */
	private Object instance(String className) throws ServletException {
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(loader());
		try {
			return bundle.loadClass(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ServletException("Cannot make " + className + " of " + bundle.getSymbolicName(), e);
		} finally {
			t.setContextClassLoader(old);
		}
	}

	/** Each HTTP runtime gets objects of its own. */
	private abstract class Prototype implements PrototypeServiceFactory<Object> {
		abstract Object create() throws ServletException;

		public Object getService(Bundle b, ServiceRegistration<Object> registration) {
			try {
				return create();
			} catch (ServletException e) {
				throw new IllegalStateException(e);
			}
		}

		public void ungetService(Bundle b, ServiceRegistration<Object> registration, Object service) {
		}
	}

	/**
	 * A servlet of the application: made at its first request (or at start when it loads on
	 * start-up), and run with the application's class loader as the context loader.
	 */
	private final class ServletHolder implements Servlet {
		private final String className;
		private final boolean onStartup;
		private ServletConfig config;
		private Servlet servlet;

		ServletHolder(String className, boolean onStartup) {
			this.className = className;
			this.onStartup = onStartup;
		}

		public void init(ServletConfig config) throws ServletException {
			this.config = config;
			if (onStartup)
				servlet();
		}

		private synchronized Servlet servlet() throws ServletException {
			if (servlet == null) {
				Servlet s = (Servlet) instance(className);
				Thread t = Thread.currentThread();
				ClassLoader old = t.getContextClassLoader();
				t.setContextClassLoader(loader());
				try {
					s.init(config);
				} finally {
					t.setContextClassLoader(old);
				}
				servlet = s;
			}
			return servlet;
		}

		public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
			Servlet s = servlet();
			Thread t = Thread.currentThread();
			ClassLoader old = t.getContextClassLoader();
			t.setContextClassLoader(loader());
			try {
				s.service(request, response);
			} finally {
				t.setContextClassLoader(old);
			}
		}

		public synchronized void destroy() {
			if (servlet != null)
				servlet.destroy();
			servlet = null;
		}

		public ServletConfig getServletConfig() {
			return config;
		}

		public String getServletInfo() {
			return className;
		}
	}

	private static Hashtable<String, Object> initParams(Element e, String prefix) {
		Hashtable<String, Object> props = new Hashtable<String, Object>();
		for (Element p : children(e, "init-param"))
			props.put(prefix + text(p, "param-name"), text(p, "param-value"));
		return props;
	}

	/** Sets the property to the values of one element in every mapping that names the given name. */
	private static void mapped(Hashtable<String, Object> props, String property, Element app, String mapping,
			String key, String name, String value) {
		List<String> values = new ArrayList<String>();
		for (Element m : children(app, mapping))
			if (name.equals(text(m, key)))
				for (Element v : children(m, value))
					values.add(v.getTextContent().trim());
		if (!values.isEmpty())
			props.put(property, values.toArray(new String[values.size()]));
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getNodeName()))
				list.add((Element) n);
		return list;
	}

	private static String text(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}
}
