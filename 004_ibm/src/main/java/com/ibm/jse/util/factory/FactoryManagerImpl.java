package com.ibm.jse.util.factory;

import com.ibm.jse.util.xml.SearchableNode;
import com.ibm.jse.util.xml.XMLUtil;
import com.ibm.jse.util.xpath.XPathService;
import com.ibm.jse.util.xpath.XPathServiceFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * FactoryManagerImpl is the main entry point for clients to get factory
 * implementations for well-known factory interfaces.
 */
public class FactoryManagerImpl implements FactoryManager {
	// instance of the factory registry. We will read all the registry
	// entries into this document.
	private SearchableNode factoryRegistry = null;

	// the cache is used in order to have one instance per factory
	private Map statelessFactoriesInstanceCache = new HashMap();

	/**
	 * Constructor: It reads from the xml file and initialize the data structure.
	 */
	FactoryManagerImpl() {
		try {
			Document registry = null;

			// load the registry without validation
			registry = XMLUtil.getDocumentWithNoValidationFromFileLocation("factory-registry.xml",
                                                                           this.getClass());

			// Registry files are merged before plugin.xml entries, so in document order their
			// entries come first.
			loadFactoryRegistryEntries(registry);

			XPathServiceFactoryImpl pathServiceFactory = new XPathServiceFactoryImpl();

			loadPluginRegistryEntries(registry, pathServiceFactory);

			// The XPath service is built only after every entry is merged, so it searches the
			// final combined document.
			factoryRegistry = new SearchableNode(registry, pathServiceFactory
					.createXPathService(registry));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPluginRegistryEntries(Document registry,
			XPathServiceFactoryImpl pathServiceFactory) throws IOException,
			SAXException {
		// Any failure in loading is only printed, so factoryRegistry stays null; every later
		// lookup then hits a NullPointerException that getFactoryImplementationInstance catches,
		// and it returns null.
		ClassLoader classLoader = this.getClass().getClassLoader();
		Enumeration plugins = classLoader.getResources("plugin.xml");
		load(registry, pathServiceFactory, plugins);
	}

	private void load(Document registry, XPathServiceFactoryImpl pathServiceFactory, Enumeration plugins) throws IOException, SAXException{
		while (plugins.hasMoreElements()) {
			InputStream inputStream = null;
			URL url = (URL) plugins.nextElement();
			inputStream = url.openStream();
			Document currentFactoryDocument = null;
			try {
				currentFactoryDocument = XMLUtil.getLiteBuilder().parse(
						inputStream);
			} finally {
				inputStream.close();
			}
			XPathService createXPathService = pathServiceFactory
					.createXPathService(currentFactoryDocument);

			NodeList entries = createXPathService
					.selectNodes("/plugin/extension[@point='factory.manager.entries']/registry-entry");
			for (int x = 0; x < entries.getLength(); x++) {
				Node currentFactoryEntry = entries.item(x);
				if (currentFactoryEntry.getNodeType() == Node.ELEMENT_NODE
						&& currentFactoryEntry.getLocalName().equals(
								"registry-entry")) {
					Element currentFactoryEntryElement = (Element) currentFactoryEntry;

					// Only these three attributes are copied, never factoryIsStateful, so entries
					// coming from plugin.xml are always treated as stateless and cached.
					Element newEntry = XMLUtil.createElementInDocument(
							registry.getDocumentElement(), "registry-entry");
					newEntry.setAttribute("factoryInterfaceClassName",
							currentFactoryEntryElement
									.getAttribute("factoryInterfaceClassName"));
					newEntry
							.setAttribute(
									"factoryImplementationClassName",
									currentFactoryEntryElement
											.getAttribute("factoryImplementationClassName"));
					if (currentFactoryEntryElement.getAttribute("policyName") != null){
						newEntry
						.setAttribute(
								"policyName",
								currentFactoryEntryElement
										.getAttribute("policyName"));
					}
				}
			}

		}

	}

	private void loadFactoryRegistryEntries(Document registry)
			throws IOException, SAXException {
		Enumeration factories = this.getClass().getClassLoader()
				.getResources("factory-registry.xml");

		while (factories.hasMoreElements()) {
			InputStream inputStream = null;
			URL url = (URL) factories.nextElement();
			inputStream = url.openStream();
			Document currentFactoryDocument = null;
			try {
				currentFactoryDocument = XMLUtil.getLiteBuilder().parse(
						inputStream);
			} finally {
				inputStream.close();
			}
			// Only direct children of the root element named registry-entry are imported. Nested
			// elements are ignored.
			NodeList entries = currentFactoryDocument.getDocumentElement()
					.getChildNodes();
			for (int x = 0; x < entries.getLength(); x++) {
				Node currentFactoryEntry = entries.item(x);
				if (currentFactoryEntry.getNodeType() == Node.ELEMENT_NODE
						&& currentFactoryEntry.getLocalName().equals(
								"registry-entry")) {
					// A shallow DOM import copies the element and its attributes but not its child
					// nodes.
					Node importedEntryNode = registry.importNode(
							currentFactoryEntry, false);
					registry.getDocumentElement().appendChild(importedEntryNode);
				}
			}
		}

	}

	/**
	 * Get instance of the implementation class for the factory interface
	 * passed-in as an argument, using the default policy.
	 * If the implementation does not extend or implement the factory
	 * interface, or no implementation is registered, an
	 * IllegalArgumentException is thrown; other errors cause a return value
	 * of null.
	 * @param factoryInterfaceClass the factory interface.
	 * @return the instance of the implemntation class or null if there was an
	 * 		error.
	 */
	public Object getFactoryImplementationInstance(
			Class factoryInterfaceClass) {
		return getFactoryImplementationInstance(factoryInterfaceClass, null);
	}

	/**
	 * Get instance of the implementation class for the factory interface
	 * passed-in as an argument.
	 * If the implementation does not extend or implement the factory
	 * interface, or no implementation is registered, an
	 * IllegalArgumentException is thrown; other errors cause a return value
	 * of null.
	 * @param factoryInterfaceClass the factory interface.
	 * @param policyName the policy to use, or null for the default one.
	 * @return the instance of the implemntation class.
	 */
	public Object getFactoryImplementationInstance(
			Class factoryInterfaceClass, String policyName) {
		// A null interface class throws NullPointerException here, outside the try, so it is not
		// printed or turned into null.
		String factoryInterfaceClassName = factoryInterfaceClass.getName();
		try {
			FactoryImplementation implementation = findFactoryImplementation(
					policyName, factoryInterfaceClassName);

			Object factoryInstance = null;
			// Stateful factories get a new instance on every call. Stateless ones share one
			// instance per implementation class and policy string.
			if (implementation.factoryIsStateful) {
				factoryInstance = getInstance(
						implementation.factoryImplementationClassName,
						getClass().getClassLoader());
			} else {
				factoryInstance = getCachedInstance(
						implementation.factoryImplementationClassName, policyName,
						getClass().getClassLoader());
			}
			// Assignability is checked only after instantiation, so a stateless instance of the
			// wrong type is already cached when this throws.
			if(factoryInterfaceClass.isAssignableFrom(factoryInstance.getClass())) {
				return factoryInstance;
			} else {
				throw new IllegalArgumentException("The implementation class '" 
						+ implementation.factoryImplementationClassName + "' does not extend or implement '" + 
						factoryInterfaceClassName + "'");
			}
			
		} catch (IllegalArgumentException e){
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private Object getCachedInstance(String factoryImplementationClassName,
			String policyName, ClassLoader classLoader)
			throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		Object factoryImplementationInstance = statelessFactoriesInstanceCache
				.get(factoryImplementationClassName + policyName);
		if (factoryImplementationInstance == null) {
			factoryImplementationInstance = getInstance(
					factoryImplementationClassName, classLoader);
			statelessFactoriesInstanceCache.put(factoryImplementationClassName
					+ policyName, factoryImplementationInstance);
		}
		return factoryImplementationInstance;
	}

	private Object getInstance(String factoryImplementationClassName,
			ClassLoader classLoader) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		// The class is loaded by this class's own loader and needs a no-argument constructor that
		// newInstance can call.
		Class factoryImplementationClass = classLoader
				.loadClass(factoryImplementationClassName);
		return factoryImplementationClass
				.newInstance();
	}

	/**
	 * read the FactoryRegistry's document and find the factory implementation
	 * of the given factory interface for the given policy. If no policy name
	 * is given, the entry with the policy name "defaultFactory" is used.
	 * @param policyName
	 * @param factoryInterfaceClassName
	 * @return the factory registry entry
	 * @throws TransformerException in case there is a bad XPath expression given
	 * @throws IllegalArgumentException when the registry entry for factory is null
	 */
	private FactoryImplementation findFactoryImplementation(String policyName, String factoryInterfaceClassName)
			throws TransformerException {
		String expression = null;
		
		
		// A null or empty policy name both select the entry whose policyName is "defaultFactory".
		if(policyName!=null && !policyName.equals("")){
			expression = "/tns:registry/tns:registry-entry"
				+ "[@factoryInterfaceClassName='" + factoryInterfaceClassName
				+ "' and @policyName='" + policyName + "']";
		}
		else{
			expression = "/tns:registry/tns:registry-entry"
				+ "[@factoryInterfaceClassName='" + factoryInterfaceClassName
				+ "' and @policyName='defaultFactory']";
		}
		
			
		Element registryEntry = factoryRegistry.selectElement(expression);
		if (registryEntry == null) {
			throw new IllegalArgumentException("Unable to find implementation class for: '" 
				+ factoryInterfaceClassName + "' in the registry. make sure that your plugin.xml or factory-registry.xml file is in your classpath");
		}

		FactoryImplementation implementation = new FactoryImplementation();
		implementation.factoryImplementationClassName = registryEntry
				.getAttribute("factoryImplementationClassName");
		String factoryIsStateful = registryEntry
				.getAttribute("factoryIsStateful");
		// Only the exact string "true" marks a factory stateful. A missing or empty attribute,
		// "false", "TRUE" or any other value means stateless.
		if (factoryIsStateful == null || factoryIsStateful.equals("false")) {
			implementation.factoryIsStateful = false;
		} else if (factoryIsStateful.equals("true")) {
			implementation.factoryIsStateful = true;
		} else {
			implementation.factoryIsStateful = false;
		}
		return implementation;
	}

	public String printRegistry() {
		// If the constructor failed to load the registry, factoryRegistry is null and this throws
		// NullPointerException.
		return XMLUtil.serialize(factoryRegistry.getDocument());
	}
}
