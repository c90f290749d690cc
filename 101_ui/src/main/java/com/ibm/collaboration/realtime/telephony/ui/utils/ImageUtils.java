package com.ibm.collaboration.realtime.telephony.ui.utils;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Images of the telephony UI plug-in by their path in the bundle; images are cached in the
 * plug-in's image registry.
 */
public class ImageUtils {

	public static Image getImage(String path) {
		return TelephonyUIPlugin.getDefault().getImage(path);
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return TelephonyUIPlugin.getDefault().getImageDescriptor(path);
	}
}
