package com.ibm.collaboration.realtime.chatwindow;

/**
 * Told when a chat window's pop-up area is shown or hidden.
 */
public interface PopupAddOnListener {

	public void handlePopupVisibility(boolean isVisible);
}
