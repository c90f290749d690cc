/*
 * Base for sender-side actions and the counterpart of ImReceiverAction for a senderContactId. The
 * map constructor, set() and toMap() share one key constant, so a map written by toMap() reads
 * back the same id.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public abstract class ImSenderAction extends ImAction {
	private final static String SENDER_CONTACT_ID_KEY = "senderContactId";
	
	protected String senderContactId;
	
	public ImSenderAction(HashMap primitiveData) {
		super(primitiveData);
		
		senderContactId = (String)primitiveData.get(SENDER_CONTACT_ID_KEY);
	}
	
	/**
	 * This constructor leaves senderContactId null; subclasses such as the canceled-transfer
	 * action assign it afterwards.
	 */
	public ImSenderAction(String notificationContactId) {
		super(notificationContactId);
	}
	
	public String getSenderContactId() {
		return senderContactId;
	}

	public void setSenderContactId(String senderContactId) {
		this.senderContactId = senderContactId;
	}
	
	public void set(HashMap primitiveData) {
		super.set(primitiveData);		
		senderContactId = (String)primitiveData.get(SENDER_CONTACT_ID_KEY);
	}
	
	public HashMap toMap() {
		HashMap map = super.toMap();
		map.put(SENDER_CONTACT_ID_KEY, senderContactId);
		return map;
	}
}
