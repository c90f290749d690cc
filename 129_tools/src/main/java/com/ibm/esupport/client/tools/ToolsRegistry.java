package com.ibm.esupport.client.tools;

import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.core.SWPlatformType;
import com.ibm.esupport.client.registry.ProductRegistry;
import com.ibm.esupport.internal.tools.core.nls.Messages;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registry of tool registrations keyed by tool id. The shared instance is built lazily by a loader
 * class, not by the constructor.
 */
public class ToolsRegistry implements IToolsRegistry {
	private final static Logger logger = Logger.getLogger("com.ibm.esupport.client.tools");
	
	private static ToolsRegistry INSTANCE = null;
	/**
	 * Resolved by name on first use unless set beforehand. The class needs a no-argument
	 * constructor, must implement IToolsRegistryLoader, and its loader must return a
	 * ToolsRegistry.
	 */
	private static Class RegistryLoadingStrategy = null;

	public static Class getRegistryLoadingStrategy() throws ClassNotFoundException {
		if (null == RegistryLoadingStrategy) {
			RegistryLoadingStrategy = Class.forName("com.ibm.esupport.client.tools.ToolsRegistryLoadingStrategy");
		}
		return RegistryLoadingStrategy;
	}

	/**
	 * Takes effect only before the first successful getInstance, because the built instance is
	 * kept and the strategy is not consulted again.
	 */
	public static void setRegistryLoadingStrategy(Class loadingStrategy) {
		RegistryLoadingStrategy = loadingStrategy;
	}

	/**
	 * Returns null if loading failed. Each later call retries, since INSTANCE stays null until a
	 * load succeeds.
	 */
	public static ToolsRegistry getInstance() {

		if (null == INSTANCE) {
			initializeRegistry();
		}

		return INSTANCE;
	}

	/**
	 * Attempts to load the tools registry via the configured loading strategy.
	 */
	private static void initializeRegistry() {

		IToolsRegistry reg = null;

		try {
			Class loader = getRegistryLoadingStrategy();
			reg = ((IToolsRegistryLoader) loader.newInstance()).loadRegistry();

			// The cast requires a ToolsRegistry. Any other IToolsRegistry lands in the catch below
			// and is logged.
			INSTANCE = (ToolsRegistry) reg;

		}

		catch (Exception e) {
			// Load failures are logged, not thrown, so callers see only a null instance.
			logger.log(Level.SEVERE, Messages.TOOLS_REG_NOT_LOADED, e);
		}

	}

	private HashMap map = new HashMap(); // map key -> registered tool

	/**
	 * Never returns null. An unknown key throws instead.
	 */
	public ToolRegistration lookup(String key) throws MissingRegistrationException {

		ToolRegistration rec = (ToolRegistration) map.get(key);

		if (null == rec)
			throw new MissingRegistrationException(key);

		return rec;

	}

	public boolean exists(String key) {
		return map.containsKey(key);
	}

	/**
	 * Register a toolRegistration. The registration descriptor must have a
	 * unique key.
	 * 
	 * @param r
	 * @throws DuplicateRegistrationException
	 */
	public void register(ToolRegistration r) throws DuplicateRegistrationException {
		// The first registration for an id wins. A second one throws and leaves the map unchanged.
		if (map.containsKey(r.getToolId())) {
			throw new DuplicateRegistrationException(r.getToolId());
		}

		map.put(r.getToolId(), r);

	}

	public Iterator iterator() {
		return map.values().iterator();
	}

	/**
	 * A snapshot array in HashMap iteration order, not registration order. It is empty when
	 * nothing is registered.
	 */
	public ToolRegistration[] getContents() {
		Collection c = map.values();
		return (ToolRegistration[]) c.toArray(new ToolRegistration[c.size()]);
	}

	/**
	 * Enumerates and returns an array containing the products for which is the
	 * registry contains tool entries.
	 * 
	 * @return The array of products for which registered tools are available.
	 */
	public ProductDescriptor[] getToolsProducts() {
		List results = new ArrayList();

		ProductDescriptor[] products = ProductRegistry.getProductDescriptors();
		ToolRegistration reg[];
		// Only products with at least one matching tool are returned. A product whose registry
		// lookup fails is reported on stderr and skipped.
		for (int i = 0; i < products.length; i++) {
			try {
				reg = getToolsRegistrations(products[i].getEntityIdentifier());
				if (reg.length != 0)
					results.add(products[i]);
			} catch (MissingRegistrationException e) {

				e.printStackTrace(System.err);
			}
		}
		return (ProductDescriptor[]) results.toArray(new ProductDescriptor[results.size()]);
	}

	/**
	 * Returns an array of tool registrations for the specified SWEntityID. The
	 * "ent" parameter specifies the product or component id of a product
	 * registry entry.
	 * 
	 * @param ent
	 *            - must contain a value for "entityId", but the version and
	 *            release may be null.
	 * @return Array of ToolRegistrations satisfying the specified entity
	 *         identification.
	 * @throws MissingRegistrationException
	 */

	public ToolRegistration[] getToolsRegistrations(SWEntityIdentifier ent) throws MissingRegistrationException {
		// Get the product descriptor for the specified product
		ProductDescriptor descriptor = ProductRegistry.getInstance().getExactMatchDescriptor(ent);
		if (descriptor == null) {
			throw new MissingRegistrationException("A registration for " + ent.getIdString()
					+ " was not found in the product registry");

		}
		// Matching rules: a tool with no associations matches every entity. An association with no
		// releases matches through a null version and release. An empty platform list matches
		// every platform.
		List matches = new ArrayList();
		List assns;
		SWPlatformType platforms2[];
		SWEntityIdentifier ent2;
		ToolRegistration tools[] = getContents();
		for (int i = 0; i < tools.length; i++) {
			assns = tools[i].getSwEntityAssns();
			if (assns.isEmpty()) {
				// we found a tool that isn't associated with any entities;
				// means it should scan ANY entity
				matches.add(tools[i]);
			} else {

				/*
				 * We'll iterate thru the list of entity associations, obtaining
				 * the platform list for each entity assn. Then in the innermost
				 * loop, we check to see if the platforms match any of the
				 * object's platforms. If so, the tool can analyze the
				 * provided product and is added to the matches.
				 */
				for (ToolRegistration.SWEntityAssn curAssn : (List<ToolRegistration.SWEntityAssn>) assns) {
					platforms2 = curAssn.getPlatforms(curAssn);
					List releases = curAssn.getReleases();
					List ents = new ArrayList();
					if (releases.size() != 0) { // {break out the releases in the
												// entry and store each in an
												// entity identifier}
						for (ToolRegistration.SWEntityRelease curRelease : (List<ToolRegistration.SWEntityRelease>) releases) {
							ent2 = new SWEntityIdentifier(curAssn.getEntityId(), curRelease.getVersionId(),
									curRelease.getReleaseId());
							ents.add(ent2);
						}
					} else {
						// the entry has no releases, so we manufacture a null
						// release identifier
						ents.add(new SWEntityIdentifier(curAssn.getEntityId(), null, null));
					}

					// The same tool is added once per qualifying identifier, so it can appear in
					// the result more than once.
					for (SWEntityIdentifier curIdent : (List<SWEntityIdentifier>) ents) {

						// The identifier qualifies when it is associated with the requested
						// entity or is a component of the matched product
						if (ent.isAssociatedWith(curIdent) || descriptor.includesComponent(curIdent)) {
							// See if the entry has an empty platform array
							if (platforms2.length == 0) {
								// Empty array indicates that the tool is should
								// also associate with all platforms
								matches.add(tools[i]);
							} else {
								for (int k = 0; k < platforms2.length; k++) {
									if (descriptor.includesPlatform(platforms2[k])) {
										// matched by platform, we're done
										matches.add(tools[i]);
										// Stops at the first shared platform, so one identifier
										// adds the tool at most once.
										break;
									}
								}
							} // end else
						} // end outer if
					}// end for ents

				} // end for (SWEntityAssn curAssn : assns)

			} // end else
		} // end for tools array

		return (ToolRegistration[]) matches.toArray(new ToolRegistration[matches.size()]);
	}

	public void listContents(OutputStream output) {

		PrintWriter po = new PrintWriter(output);

		po.print("ISA Tools Registry Contents Listing\n");
		po.print("-----------------------------------\n");
		for (Iterator i = this.iterator(); i.hasNext();) {
			ToolRegistration rec = (ToolRegistration) i.next();
			po.print(rec.getToolName());
			po.print(" [");
			po.print(rec.getClass().getName());
			po.print("]\n");
			// Exact class test, so a subclass of PDToolRegistration prints the context path
			// instead of the impl class.
			if (rec.getClass() == PDToolRegistration.class) {
				PDToolRegistration pdrec = (PDToolRegistration) rec;
				po.print(" > implClassName: ");
				po.println(pdrec.getImplClass().getName());
			} else {
				po.print(" > contextPath: ");
				po.println(rec.getContextPath());
			}
			po.print(" > description: ");
			po.println(rec.getDescription());
		}

		// Flushes without closing, leaving the caller's stream open.
		po.flush();
	}

}
