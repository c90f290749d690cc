/*
 * Requests an instant share session, identified either by a window title or by a share type
 * together with a window handle. Integer values are kept as decimal strings in the event and
 * parsed back on read, so the int getters depend on those keys having been written through the int
 * setters.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class StartInstantShareMessage extends Message {
	
	public class Prop extends MsgProp {
		public static final String WINDOW_TITLE = "windowTitle";
		public static final String SHARE_TYPE = "shareType";
		public static final String WINDOW_HANDLE = "windowHandle";
	}
	
	public static final MessageEventCode MESSAGE_EVENT_CODE = MessageEventConstants.StartInstantShareSession;
	
	public StartInstantShareMessage() { super(MESSAGE_EVENT_CODE); }
	public StartInstantShareMessage(int transId) { super(MESSAGE_EVENT_CODE, transId); }
	public StartInstantShareMessage(MessageEvent messageEvent) { super(messageEvent); }
	public StartInstantShareMessage(String windowTitle) {
		this();
		setWindowTitle(windowTitle);
	}
	/**
	 * For example, (2, 1234) leaves "2" under the share-type key and "1234" under the
	 * window-handle key.
	 */
	public StartInstantShareMessage(int shareType, int windowHandle) {
		this();
		setShareType(shareType);
		setWindowHandle(windowHandle);
	}
	
	protected void dispatchTo(MessageHandler messageHandler) {
		// The handler overload is picked from the static type of this.
		messageHandler.handleMessage(this);
	}

    public void setWindowTitle(String windowTitle) {
    	getMessageEvent().setProperty(Prop.WINDOW_TITLE, windowTitle);
    }
    
    public String getWindowTitle() {
    	return (String) getMessageEvent().getProperty(Prop.WINDOW_TITLE);
    }
    
    public void setShareType(int shareType) {
    	// Stored as text, so 3 becomes "3"; getShareType parses it back to an int.
    	getMessageEvent().setProperty(Prop.SHARE_TYPE, Integer.toString(shareType));
    }
    
    public int getShareType() {
    	// Integer.parseInt throws NumberFormatException when the stored value is null or not
    	// numeric text.
    	return Integer.parseInt((String)getMessageEvent().getProperty(Prop.SHARE_TYPE));
    }
    
    public void setWindowHandle(int windowHandle) {
    	// Stored as decimal text, for example 1234 becomes "1234".
    	getMessageEvent().setProperty(Prop.WINDOW_HANDLE, Integer.toString(windowHandle));
    }
    
    public int getWindowHandle() {
    	// Throws NumberFormatException if the handle was never set or holds non-numeric text.
    	return Integer.parseInt((String)getMessageEvent().getProperty(Prop.WINDOW_HANDLE));
    }
}
