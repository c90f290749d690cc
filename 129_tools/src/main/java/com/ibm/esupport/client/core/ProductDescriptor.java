package com.ibm.esupport.client.core;

/**
 * A product known to the support assistant: its identifier, its label, the software entities it
 * includes and the platforms it runs on.
 */
public class ProductDescriptor {

	private final SWEntityIdentifier entityId;
	private final String label;
	private final SWEntityIdentifier[] components;
	private final SWPlatformType[] platforms;

	public ProductDescriptor(SWEntityIdentifier entityId, String label,
			SWEntityIdentifier[] components, SWPlatformType[] platforms) {
		this.entityId = entityId;
		this.label = label;
		this.components = components;
		this.platforms = platforms;
	}

	public SWEntityIdentifier getEntityIdentifier() {
		return entityId;
	}

	/**
	 * @return the string form of the product's identifier
	 */
	public String getUniqueId() {
		return entityId.getIdString();
	}

	public String getLabel() {
		return label;
	}

	public String getProductLabel() {
		return getLabel();
	}

	/**
	 * @return true if one of the product's components is associated with the identifier
	 */
	public boolean includesComponent(SWEntityIdentifier id) {
		for (int i = 0; i < components.length; i++) {
			if (components[i].isAssociatedWith(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the product names the platform
	 */
	public boolean includesPlatform(SWPlatformType platform) {
		for (int i = 0; i < platforms.length; i++) {
			if (platforms[i] == platform) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return label + " (" + getUniqueId() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
