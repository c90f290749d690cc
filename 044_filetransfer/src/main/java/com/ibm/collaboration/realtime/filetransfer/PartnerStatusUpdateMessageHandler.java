package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImDisconnectedMessage;
import com.ibm.collaboration.realtime.messages.im.PartnerStatusUpdateMessage;

/**
 * Close open p2p FT conversation when user or partner goes offline
 */
public class PartnerStatusUpdateMessageHandler extends DefaultMessageHandler
{
	private final FileTransferAddOn addOn;
	private String personId;
	private PartnerStatusUpdateMessageAdapter adapter;
	
	/**
	 * Constructor
	 * @param addOn the file transfer add on
	 */
	public PartnerStatusUpdateMessageHandler(FileTransferAddOn addOn)
	{
		this.addOn = addOn;		
		// With no add-on or no partner contact id, personId stays null and partner status messages
		// are ignored.
		if (this.addOn == null || this.addOn.getOtherPerson().getContactId() == null)
		{
			return;
		}
		
		this.personId =  this.addOn.getOtherPerson().getContactId();
	}
	
	/**
	 * Initialize class instance
	 * @param ad  PartnerStatusUpdateMessageAdapter class instance 
	 */
	public void initialize(PartnerStatusUpdateMessageAdapter ad)
	{
		this.adapter = ad; 
	}
	
	@Override
	public void handleDefaultMessage(Message message)
	{
		// do nothing
	}

	public void handleMessage(PartnerStatusUpdateMessage message)
	{
		// Nothing is done until initialize has supplied the adapter.
		if (adapter == null || this.personId == null)
		{
			return;
		}
		
		// Only status changes of this transfer's partner are handled.
		if (! this.personId.equals(message.getPartnerContactId()))
		{
			return;
		}
		
		// do nothing if partner becomes online
		if(message.getStatusCode().intValue() != 0)
		{
			return;
		}
				
		// partner is offline
		// if there is open p2p FT, hide FT dialog and stop the FT 
		TransferEvent event = new TransferEvent();
		event.setType(3);	
		event.setReceiverId(this.personId);
		// The handler acts once. After the transfer is stopped it deregisters, so later status
		// messages no longer reach it.
		addOn.fileTransferStopped4PartnerOffline(event );

		// Now deregister itself
		adapter.deregister();
	}

	
	public void handleMessage(ImDisconnectedMessage message)
	{
		// Ignored until initialize has supplied the adapter.
		if (adapter == null)
		{
			return;
		}	
		// local user is offline
		// if there is open p2p FT, hide FT dialog and stop the FT 
		addOn.fileTransferStopped4LocalUserOffline(null);

		// Now deregister itself
		adapter.deregister();
	}

}
