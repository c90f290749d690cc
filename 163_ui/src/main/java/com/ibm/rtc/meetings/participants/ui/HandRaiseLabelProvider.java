/*
 * Supplies a hand icon, loaded once in the constructor, and a "Hand Raised" tooltip for
 * participants whose handRaise attribute parses as true; for anyone else both the image and the
 * tooltip are null.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.swt.graphics.Image;

public class HandRaiseLabelProvider extends CenteredImgDrawProvider {
	
	Image image = null;

	public HandRaiseLabelProvider() {
		image = Activator.getImage("hand_13x13.gif"); //$NON-NLS-1$
	}

	protected Image getImage(Object obj) {
		Participant p = (Participant) obj;
		Image result = null;
		if (isHandRaised(p)) {
			result = image;
		}	
		return result;
	}

	/**
	 * Boolean.valueOf ignores case, so "TRUE" also counts; a missing attribute or any other text
	 * gives false.
	 */
	public boolean isHandRaised(Participant p) {
		boolean result = false;
		String raised = (String) p.getAttributeValue("handRaise"); //$NON-NLS-1$
		if(raised != null) {
			result = Boolean.valueOf(raised);
		}
		return result;
	}

	
	public String getToolTipText(Object element) {
		Participant p = (Participant) element;
		String result = null;
		if (isHandRaised(p)) {
			result = "Hand Raised";	//$NON-NLS-1$
		}	
		return result;
	}
	
}
