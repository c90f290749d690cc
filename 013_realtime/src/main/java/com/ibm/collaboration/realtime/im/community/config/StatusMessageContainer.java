package com.ibm.collaboration.realtime.im.community.config;

import java.util.LinkedList;

/**
 * An ordered message list with the highest priority first. It starts with only the default message
 * and a capacity of 6, and reset restores that single entry.
 */
public class StatusMessageContainer {
	private final LinkedList<String> msgList;
	private int capacity;
	private final String defaultMsg;
	
	public StatusMessageContainer(String defaultMsg) {
		msgList = new LinkedList<String>();
		capacity = 6;
		this.defaultMsg = defaultMsg;
		msgList.add(defaultMsg);
	}
	
	/**
	 * Ignored for null or when the list is full, even if msg is already present. Otherwise an
	 * existing copy is moved to the end.
	 */
	public void addLast(String msg) {
		if (msg == null || isFull()) {
			return;
		}

		// check for duplicate
		if (msgList.contains(msg)) {
			msgList.remove(msg);
		}
		
		// add to the end
		msgList.addLast(msg);
	}
	
	public boolean containsMessage(String msg) {
		return msgList.contains(msg);
	}
	
	/**
	 * Moves msg to the front. When the list is full, one entry is dropped while the default
	 * message stays last. For example, with capacity 6, promoting x in [a,b,c,d,e,D] gives
	 * [x,a,b,c,d,D].
	 */
	public void promoteMessage(String msg) {
		if (msg == null) {
			return;
		}

		// check for duplicate
		if (msgList.contains(msg)) {
			msgList.remove(msg);
		}
		
		// remove lower priority message if necessary
		if (isFull()) {
			// if the last message in the list is the default message,
			// keep it in the last position and drop the message before it;
			// otherwise drop the last message.
			String last = getLastMessage();
			if (last != null && last.equals(defaultMsg)) {
				msgList.removeLast();
				msgList.add(capacity-2, defaultMsg);
			}
			msgList.removeLast();
		}
		
		// add to the front
		msgList.addFirst(msg);
	}
		
	public String getFirstMessage() {
		return msgList.isEmpty() ? null : msgList.getFirst();
	}
	
	public boolean isFull() {
		if (msgList.size() >= capacity) {
			return true;
		}
		return false;
	}
	
	public String getLastMessage() {
		return msgList.isEmpty() ? null : msgList.getLast();
	}
	
	public String[] getAllMessages() {
		return msgList.toArray(new String[msgList.size()]);
	}
	
	public int getSize() {
		return msgList.size();
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	public void setCapacity(int size) {
		this.capacity = size;
	}
	
	public void reset() {
		msgList.clear();
		msgList.add(defaultMsg);
	}
	
	public void promoteDefaultMessage() {
		promoteMessage(defaultMsg);
	}
	
}
