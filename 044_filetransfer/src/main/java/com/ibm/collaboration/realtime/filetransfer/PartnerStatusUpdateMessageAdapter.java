/*
 * Stops a running file transfer when either side goes offline. The adapter builds its handler from
 * the add-on and gives the handler a back-reference to the adapter before registering for events.
 * The handler reads the partner's contact id once, at construction. On an offline status update
 * for that partner, or on a local IM disconnect, it notifies the add-on and then deregisters the
 * adapter.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandlerAdapter;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;

public class PartnerStatusUpdateMessageAdapter extends MessageHandlerAdapter {
	public PartnerStatusUpdateMessageAdapter(FileTransferAddOn addon){
		super(new PartnerStatusUpdateMessageHandler(addon));
		((PartnerStatusUpdateMessageHandler)m_handler).initialize(this);
		registerEvents();
	}
	
	public void deregister(){
		deRegisterEvents();
	}

	static class PartnerStatusUpdateMessageHandler extends DefaultMessageHandler{

		private final FileTransferAddOn addOn;
	    private final String personId;
	    private PartnerStatusUpdateMessageAdapter adapter;
	    
		public PartnerStatusUpdateMessageHandler(final FileTransferAddOn addon){
			addOn = addon;
			// The contact id is captured once. If it is null, partner status updates never stop
			// the transfer.
			personId = addOn.getOtherPerson().getContactId();
		}
		
		public void initialize(PartnerStatusUpdateMessageAdapter ada){
			this.adapter = ada;
		}
		
		/**
		 * Message types without a specific overload are ignored.
		 */
		public void handleDefaultMessage(Message message) {
		}
		
		public void handleMessage(PartnerStatusUpdateMessage message) {
			// status code 0: partner went offline
			if(personId!=null && personId.equals(message.getPartnerContactId()) && message.getStatusCode().intValue()==0){
				// The event carries the partner's id as receiver so the add-on knows whose
				// transfer ended.
				TransferEvent event = new TransferEvent(3);
				event.setReceiverId(personId);
				addOn.fileTransferStopped4PartnerOffline(event);
				adapter.deregister();
			}
		 }
		
		public void handleMessage(ImDisconnectedMessage message) {
			// No event object is passed here, and there is no contact-id check, because any
			// disconnect of the local user ends the transfer.
			addOn.fileTransferStopped4LocalUserOffline(null);
			adapter.deregister();
		 }
		
	}

}
