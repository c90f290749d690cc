/*
 * Supplies the icon for QuickFind drop-down entries of external phone numbers, loading it on first
 * use and caching it in a static field shared by all instances.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.quickfind;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropItem;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;

/**
 * QuickFind drop down item for an external phone number.
 */
public class QuickFindExternalNumber extends QuickFindDropItem {
	private static Image s_image = null;
	
	public QuickFindExternalNumber(QuickFindDropDown manager, QuickFindResult result) {
		super(manager, result);
	}
	
	protected Image getImage()
	{
		if( s_image == null )
		{
			String	imagePath;
			
			// The 16x34 image is chosen when the status extension bundle is installed; because the
			// image is cached, this check runs only on the first call.
			if( Platform.getBundle("com.ibm.collaboration.realtime.status.ext") != null ) {	    //$NON-NLS-1$
				imagePath = "images/ctc/Telephony_AllowCall_16x34.png";	    //$NON-NLS-1$
			} else {
				imagePath = "images/ctc/Telephony_AllowCall_16x16.png";	    //$NON-NLS-1$
			}
			s_image = ImageCache.getImage(TelephonyUIPlugin.getDefault(), imagePath);
		}
		return s_image;
	}

}
