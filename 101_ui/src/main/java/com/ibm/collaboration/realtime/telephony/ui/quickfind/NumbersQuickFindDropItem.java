/*
 * Supplies the icon for a telephony quick find drop-down entry. The constructor hands the parent
 * and result straight to the base drop item. The icon is looked up once from the plugin's image
 * cache and then shared by every instance through a static field.
 */
package com.ibm.collaboration.realtime.telephony.ui.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

public class NumbersQuickFindDropItem extends QuickFindDropItem {

	/**
	 * Cached image file for this class
	 */
	private static Image _image = null;

	public NumbersQuickFindDropItem(QuickFindDropDown parent, QuickFindResult r) {
		super(parent, r);
	}

	protected Image getImage() {
		// Lazy lookup with no locking. The file is chosen on the first call only, so later calls
		// keep that image even if the bundle's presence changes.
		if (_image == null) {
			// Use the wider icon when the status extension bundle is installed
			String filename;
			if (Platform.getBundle("com.ibm.collaboration.realtime.status.ext") != null) { //$NON-NLS-1$
				filename = "images/ctc/Telephony_AllowCall_16x34.png"; //$NON-NLS-1$
			} else {
				filename = "images/ctc/Telephony_AllowCall_16x16.png"; //$NON-NLS-1$
			}
			_image = ImageCache.getImage(TelephonyUIPlugin.getDefault(), filename);
		}
		return _image;
	}
}
