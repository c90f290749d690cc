/*
 * Base for actions that name a receiver, adding one receiverContactId to what ImAction stores. The
 * map constructor, set() and toMap() all use one shared key constant, so a map written by toMap()
 * reads back the same id.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.imactions;

import java.util.HashMap;

public abstract class ImReceiverAction extends ImAction {
	private final static String RECEIVER_CONTACT_ID_KEY = "receiverContactId";
	
	protected String receiverContactId;
	
	public ImReceiverAction(HashMap primitiveData) {
		super(primitiveData);
		
		receiverContactId = (String)primitiveData.get(RECEIVER_CONTACT_ID_KEY);
	}
	
	/**
	 * This constructor leaves receiverContactId null until setReceiverContactId() or set() is
	 * called.
	 */
	public ImReceiverAction(String notificationContactId) {
		super(notificationContactId);
	}
	
	public String getReceiverContactId() {
		return receiverContactId;
	}

	public void setReceiverContactId(String receiverContactId) {
		this.receiverContactId = receiverContactId;
	}
	
	public void set(HashMap primitiveData) {
		super.set(primitiveData);		
		receiverContactId = (String)primitiveData.get(RECEIVER_CONTACT_ID_KEY);
	}
	
	public HashMap toMap() {
		HashMap map = super.toMap();
		map.put(RECEIVER_CONTACT_ID_KEY, receiverContactId);
		return map;
	}
}
