/*
 * A drop-down item that draws a quick find result with a fixed telephony icon. The constructor
 * passes its arguments through to the base item.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

public class QuickFindCallPhoneNumber extends QuickFindDropItem {

	public QuickFindCallPhoneNumber(QuickFindDropDown parent, QuickFindResult result) {
		super(parent, result);
	}

	/**
	 * The image is fetched from ImageCache on every call rather than kept in a field.
	 */
	protected Image getImage() {
		return ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/ctc/icon.png"); //$NON-NLS-1$
	}
}
