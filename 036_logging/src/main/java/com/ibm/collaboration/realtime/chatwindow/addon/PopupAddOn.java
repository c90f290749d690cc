package com.ibm.collaboration.realtime.chatwindow.addon;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;

import org.eclipse.swt.widgets.Composite;

/**
 * A panel a part shows in the pop-up area of a chat window, above the send area. Add-ons are
 * named in the point com.ibm.collaboration.realtime.chatwindow.popupAddOns or passed in directly.
 */
public interface PopupAddOn {

	public Composite createControl(ChatWindowHandler handler, Composite parent);

	public int getInitialSize();

	public String getName();
}
