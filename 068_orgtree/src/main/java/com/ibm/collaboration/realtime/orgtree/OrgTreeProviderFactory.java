/*
 * Makes the org tree provider and the node provider from the class names in the settings. A blank
 * name falls back to the built-in default class. Each call makes a new instance, and an
 * Initializable instance is initialized before it is returned.
 */
package com.ibm.collaboration.realtime.orgtree;

/**
 * Makes the org tree provider and the org node provider named in the settings
 * ("orgTreeProvider", "orgNodeProvider").
 */
public class OrgTreeProviderFactory {

	private OrgTreeProviderFactory() {
	}

	public static OrgTreeProvider createOrgTreeProvider() throws OrgTreeException {
		return (OrgTreeProvider) create(OrgTreeProps.PROP_ORGTREE_PROVIDER, AttributeBasedOrgTreeProvider.class);
	}

	public static OrgNodeProvider getOrgNodeProvider() throws OrgTreeException {
		return (OrgNodeProvider) create(OrgTreeProps.PROP_ORGNODE_PROVIDER, DefaultOrgNodeProvider.class);
	}

	private static Object create(String prop, Class<?> def) throws OrgTreeException {
		String className = OrgTreeProps.getProperty(prop);
		if (null == className || className.trim().length() == 0)
			className = def.getName();
		Object o;
		try {
			// The trimmed name is loaded with this class's loader and needs a no-argument
			// constructor. Any failure is wrapped with the setting and class name, while an
			// exception from init passes through as it is.
			o = Class.forName(className.trim(), true, OrgTreeProviderFactory.class.getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new OrgTreeException("Cannot create " + prop + " " + className, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (o instanceof Initializable)
			((Initializable) o).init();
		return o;
	}
}
