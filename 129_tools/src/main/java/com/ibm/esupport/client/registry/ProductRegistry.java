package com.ibm.esupport.client.registry;

import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;
import com.ibm.esupport.client.core.SWPlatformType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Registry of the products the support assistant knows, read from the extension point
 * {@value #PRODUCT_EXTENSION_ID}:
 * <pre>
 * &lt;product label="..." entityId="..." versionId="..." releaseId="..."&gt;
 *     &lt;component entityId="..." versionId="..." releaseId="..."/&gt;
 *     &lt;osplatform platformId="linux"/&gt;
 * &lt;/product&gt;
 * </pre>
 * A product's unique id is the string form of its entity identifier.
 */
public class ProductRegistry extends SWEntityAssnRegistry {

	/** Extension point of the products */
	public static final String PRODUCT_EXTENSION_ID = "com.ibm.esupport.tools.core.products"; //$NON-NLS-1$

	private static final ProductRegistry INSTANCE = new ProductRegistry();

	private static final IExtensionPoint productExtPt = Platform.getExtensionRegistry()
			.getExtensionPoint(PRODUCT_EXTENSION_ID);

	static {
		RegistryLoaderFactory.registerRegistryLoader(INSTANCE, new ProductRegistryLoader(productExtPt));
	}

	private ProductRegistry() {
	}

	public static ProductRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Only product descriptors are accepted.
	 */
	public boolean add(IRegistryIdentifier id, Object data) {
		if (data instanceof ProductDescriptor) {
			return super.add(id, data);
		}
		return false;
	}

	/**
	 * @return all registered products
	 */
	public static ProductDescriptor[] getProductDescriptors() {
		return (ProductDescriptor[]) INSTANCE.getEntries().values().toArray(
				new ProductDescriptor[INSTANCE.getEntries().size()]);
	}

	/**
	 * @return the products associated with the association (see
	 *         {@link SWEntityIdentifier#isAssociatedWith(SWEntityIdentifier)})
	 */
	public static ProductDescriptor[] getProductDescriptors(SWEntityIdentifier assn) {
		List result = new ArrayList();
		ProductDescriptor[] products = getProductDescriptors();
		for (int i = 0; i < products.length; i++) {
			if (products[i].getEntityIdentifier().isAssociatedWith(assn)) {
				result.add(products[i]);
			}
		}
		return (ProductDescriptor[]) result.toArray(new ProductDescriptor[result.size()]);
	}

	/**
	 * @return the label of the first product whose primary id is the entity id, or null
	 */
	public static String getProductName(String entityId) {
		ProductDescriptor[] products = getProductDescriptors();
		for (int i = 0; i < products.length; i++) {
			if (products[i].getEntityIdentifier().getPrimaryIdentifierToken().equals(entityId)) {
				return products[i].getLabel();
			}
		}
		return null;
	}

	/**
	 * @return the product registered under exactly this identifier, or null
	 */
	public ProductDescriptor getExactMatchDescriptor(SWEntityIdentifier id) {
		return (ProductDescriptor) getEntries().get(id);
	}

	/**
	 * @return the products associated with at least one entry of the other registry
	 */
	public ProductDescriptor[] getIntersectProductsFrom(SWEntityAssnRegistry registry) {
		IRegistryIdentifier[] assns = registry.getRegistryIdentifiers();
		List result = new ArrayList();
		for (Iterator it = getEntries().values().iterator(); it.hasNext();) {
			ProductDescriptor product = (ProductDescriptor) it.next();
			for (int i = 0; i < assns.length; i++) {
				if (product.getEntityIdentifier().isAssociatedWith((SWEntityIdentifier) assns[i])) {
					result.add(product);
					break;
				}
			}
		}
		return (ProductDescriptor[]) result.toArray(new ProductDescriptor[result.size()]);
	}

	/**
	 * Reads the product elements of the extensions.
	 */
	private static class ProductRegistryLoader extends RegistryLoader {

		ProductRegistryLoader(IExtensionPoint point) {
			super(point);
		}

		protected IModelRegistry getRegistryInstance() {
			return ProductRegistry.getInstance();
		}

		public RegistryEntry[] createRegistryEntries(IExtension extension) {
			IConfigurationElement[] elements = extension.getConfigurationElements();
			List entries = new ArrayList();
			for (int i = 0; i < elements.length; i++) {
				if (!"product".equals(elements[i].getName())) { //$NON-NLS-1$
					continue;
				}
				if (elements[i].getAttribute("entityId") == null) { //$NON-NLS-1$
					logCreationFailure(elements[i], null);
					continue;
				}
				List components = new ArrayList();
				List platforms = new ArrayList();
				IConfigurationElement[] children = elements[i].getChildren();
				for (int j = 0; j < children.length; j++) {
					if ("component".equals(children[j].getName())) { //$NON-NLS-1$
						components.add(toIdentifier(children[j]));
					} else if ("osplatform".equals(children[j].getName())) { //$NON-NLS-1$
						platforms.add(SWPlatformType.getType(children[j].getAttribute("platformId"))); //$NON-NLS-1$
					}
				}
				SWEntityIdentifier id = toIdentifier(elements[i]);
				ProductDescriptor product = new ProductDescriptor(id, elements[i].getAttribute("label"), //$NON-NLS-1$
						(SWEntityIdentifier[]) components.toArray(new SWEntityIdentifier[components.size()]),
						(SWPlatformType[]) platforms.toArray(new SWPlatformType[platforms.size()]));
				entries.add(new RegistryEntry(this, id, product));
			}
			return (RegistryEntry[]) entries.toArray(new RegistryEntry[entries.size()]);
		}

		private static SWEntityIdentifier toIdentifier(IConfigurationElement ce) {
			return new SWEntityIdentifier(ce.getAttribute("entityId"), ce.getAttribute("versionId"), //$NON-NLS-1$ //$NON-NLS-2$
					ce.getAttribute("releaseId")); //$NON-NLS-1$
		}
	}
}
