/*
 * Fills a view part with an embedded SWT browser that loads a fixed web page. It also holds
 * whatever chat window handler the host supplies through the chat window extension interface.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.ChatWindowExtension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * STATIC CHAT AREA
 * 
 * Display a status area in the chat window.
 */
public class ChatArea extends ViewPart implements ChatWindowExtension {
	/**
	 * Null until setChatWindowHandler is called; getChatWindowHandler returns whatever was last
	 * set.
	 */
	ChatWindowHandler handler;

	public void createPartControl(Composite parent) {
		// The browser is a child of the view's composite, so SWT disposes it along with the view.
		Browser brow = new Browser (parent, SWT.NONE);
		brow.setUrl("http://www.ibm.com");		
	}

	public void setFocus() {
		// nop
	}

	public ChatWindowHandler getChatWindowHandler() {
		return handler;
	}

	public void setChatWindowHandler(ChatWindowHandler handler) {
		this.handler = handler;
	}
}
