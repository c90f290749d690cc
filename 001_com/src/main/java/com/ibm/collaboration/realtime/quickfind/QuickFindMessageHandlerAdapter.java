/*
 * Wraps a QuickFindMessageHandler for the given dropdown in the message adapter and registers for
 * events during construction. deregister removes that registration again.
 */
package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;


/**
 * 
 * The QuickFindMessageHandlerAdapter adapts the functionality of
 * a MessageHandler type.
 * 
 */
public class QuickFindMessageHandlerAdapter extends MessageHandlerAdapter{
	
    public QuickFindMessageHandlerAdapter (QuickFindDropDown dropdown){
    	super(new QuickFindMessageHandler(dropdown));
    	registerEvents();
    }

    public void deregister(){
    	deRegisterEvents();
    }
}
