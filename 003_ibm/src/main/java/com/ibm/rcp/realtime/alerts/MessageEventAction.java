/*
 * A button action that carries one MessageEvent. Running it first closes the alert under the
 * parent class's rules, then posts the event to the shared MessageProcessor when an event was
 * given.
 */
package com.ibm.rcp.realtime.alerts;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

public class MessageEventAction extends AlertButtonAction {

	private com.ibm.collaboration.realtime.magiccarpet.MessageEvent me = null;
	
	public MessageEventAction(com.ibm.collaboration.realtime.magiccarpet.MessageEvent me, int style) {
		this(me, style, true);
	}
	
	public MessageEventAction(com.ibm.collaboration.realtime.magiccarpet.MessageEvent me, int style, boolean closeShellOnAction) {
		// The text starts null; callers such as the menu creator set it afterwards with setText.
		super(null, style, closeShellOnAction);
		this.me = me;
	}
		
	protected MessageEvent getMessageEvent() {
		return me;
	}

	public void run() {
		closeAlert();
		if(me != null) {
			MessageProcessor.getInstance().postMessageEvent(me);
		}
	}
}
