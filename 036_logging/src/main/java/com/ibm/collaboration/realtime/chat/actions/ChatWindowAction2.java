package com.ibm.collaboration.realtime.chat.actions;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * A chat window action that shows in a menu and hears when that menu is about to show.
 */
public class ChatWindowAction2 extends ChatWindowAction implements IMenuListener {

	public ChatWindowAction2() {
		super();
	}

	public ChatWindowAction2(int style) {
		super(style);
	}

	public void menuAboutToShow(IMenuManager manager) {
		doEnablement();
	}
}
