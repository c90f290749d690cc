package com.ibm.collaboration.realtime.chatwindow;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The window a conversation shows in. Each conversation has a window of its own, so the
 * window's tab is its shell.
 */
public class ImChatWindow {

	private final ImChatWindowHandler _handler;

	public ImChatWindow(ImChatWindowHandler handler) {
		_handler = handler;
	}

	public ImChatWindowHandler getHandler() {
		return _handler;
	}

	public Shell getShell() {
		return _handler.getShell();
	}

	/** Sets the image of the conversation's tab. */
	public void setMultiTabImage(ImChatWindowHandler handler, Image image) {
		Shell shell = handler.getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.setImage(image);
		}
	}
}
