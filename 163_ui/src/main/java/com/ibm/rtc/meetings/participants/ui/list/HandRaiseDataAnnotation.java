/*
 * Shows a raised-hand icon and tooltip beside a participant whose "handRaise" attribute reads as
 * true. Both getImage and getImageTooltip use the same attribute check, so the icon and its
 * tooltip appear together. The icon cannot be selected, and clicking it does nothing.
 */
package com.ibm.rtc.meetings.participants.ui.list;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.Activator;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Image;

/**
  * Data annotation that shows a raised-hand icon next to participants whose hand is raised
  */
public class HandRaiseDataAnnotation implements ParticipantListDataAnnotation
{

	/**
	 * Loaded once in the constructor and returned on every call where the hand is raised.
	 */
	Image image = null;

	public HandRaiseDataAnnotation() {
		image = Activator.getImage("ST9_mtg_stream_raisedhand.png");
	}

	@Override
	public Image getImage(Session session, Participant item) {
		Image image= null;
		if (isHandRaised(item)) {
			image = this.image;
		}
		return image;
	}
	private boolean isHandRaised(Participant item) {
		boolean handRaised = false;
		// The attribute is cast to String, so a value of any other type throws ClassCastException.
		String attrValue = (String)item.getAttributeValue("handRaise");
		if (attrValue != null) {
			// Boolean.valueOf is true only for "true" in any letter case; "yes", "1" or an empty
			// string count as not raised.
			handRaised = Boolean.valueOf(attrValue);
		}
		return handRaised;
	}
	@Override
	public String getImageTooltip(Session session, Participant item) {
		String tt = null;
		if (isHandRaised(item)) {
			tt = Messages.handRaisedTooltip;
		}
		return tt;
	}
	@Override
	public boolean shouldAllowSelection() {
		return false;
	}
	@Override
	public void imageSelected(TypedEvent e, Session session, Participant item) {
	}
	@Override
	public String getId() {
		return "com.ibm.rtc.meetings.participants.ui.list.handraisedataannotation";
	}
}
