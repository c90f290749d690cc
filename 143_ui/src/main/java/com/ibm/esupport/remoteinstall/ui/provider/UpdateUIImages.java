package com.ibm.esupport.remoteinstall.ui.provider;

import com.ibm.esupport.remoteinstall.ui.Activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Image descriptors of the remote install trees. An icon that the plug-in does not ship gives a
 * null descriptor, shown as no image.
 */
public class UpdateUIImages {

	private static final String PATH_OBJ = "icons/obj16/"; //$NON-NLS-1$

	public static final ImageDescriptor DESC_CATEGORY_OBJ = create("category_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_NODE_OBJ = create("node_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PRODUCT_OBJ = create("product_obj.gif"); //$NON-NLS-1$

	private static ImageDescriptor create(String name) {
		try {
			return AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, PATH_OBJ + name);
		} catch (RuntimeException e) {
			// Outside a running platform there is no bundle to load from.
			return null;
		}
	}
}
