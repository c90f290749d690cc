package com.ibm.esupport.update.ui.nls;

import com.ibm.esupport.client.update.ui.UpdateUIActivator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Image descriptors of the update-manager tree and table items. An icon that the plug-in does not
 * ship gives a null descriptor, shown as no image.
 */
public class UpdateUIImages {

	private static final String PATH_OBJ = "icons/obj16/"; //$NON-NLS-1$

	public static final ImageDescriptor DESC_CATEGORY_OBJ = create("category_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COMPONENTS_OBJ = create("components_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_COMP_TOOL_OBJ = create("comp_tool_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_CONFIG_OBJ = create("config_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_ISAFEATURE_OBJ = create("isafeature_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_PRODUCT_OBJ = create("product_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_TOOL_OBJ = create("tool_obj.gif"); //$NON-NLS-1$

	private static ImageDescriptor create(String name) {
		try {
			return AbstractUIPlugin.imageDescriptorFromPlugin(UpdateUIActivator.PLUGIN_ID, PATH_OBJ + name);
		} catch (RuntimeException e) {
			// Outside a running platform there is no bundle to load from.
			return null;
		}
	}
}
