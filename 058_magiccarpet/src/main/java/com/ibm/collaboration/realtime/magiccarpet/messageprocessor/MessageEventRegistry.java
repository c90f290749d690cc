package com.ibm.collaboration.realtime.magiccarpet.messageprocessor;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPostCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback;
import com.ibm.collaboration.realtime.magiccarpet.exceptions.EventRegistrationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class MessageEventRegistry {
	/**
	 * Maps a code to its listener set; each set is also locked on its own while it is read or
	 * changed.
	 */
	private final Hashtable<MessageEventCode, Set<MessageEventListenerInf>> _eventListeners;
	private final Hashtable<MessageEventCode, Set<MessageEventCallback>> _eventCallbacks;
	
	public MessageEventRegistry() {
		// The capacity of 50 only presizes the tables; they grow as codes are added.
		_eventListeners = new Hashtable<MessageEventCode, Set<MessageEventListenerInf>>(50);
		_eventCallbacks = new Hashtable<MessageEventCode, Set<MessageEventCallback>>(50);
	}
	
	/**
	 * Get list of event handlers for the MessageEventCode
	 * 
	 * @param msgEventCode
	 * @return
	 */
	public ArrayList<MessageEventListenerInf> getEventHandlers(MessageEventCode msgEventCode) {
		//This includes the event.
		ArrayList<MessageEventListenerInf> returnList = new ArrayList<MessageEventListenerInf>();
		//Storage for the fullCode
		MessageEventCode[] fullCode = msgEventCode.getAllCodes();
		
		//These are the listeners for the event directly
		Set<MessageEventListenerInf> eventList = _eventListeners.get(msgEventCode);
		// Exact-code registrants come first in the result, followed by wildcard ones in
		// getAllCodes order.
		if (eventList != null && !eventList.isEmpty()) {
			synchronized(eventList)
			{
				returnList.addAll(eventList);
			}
		}
		
		//Check for Wildcard handlers of the code
		for (int i=0; i < fullCode.length; i++) {
			MessageEventCode wildCard = new MessageEventCode(fullCode[i] + "/*");
			Set<MessageEventListenerInf> wildCardList = _eventListeners.get(wildCard);
			
			if (wildCardList != null && !wildCardList.isEmpty()) {
				synchronized (wildCardList) {
					returnList.addAll(wildCardList);
				}
			}
		}
		
		
		return returnList;
	}
	
	/**
	 * Get list of callbacks for the MessageEventCode, including wildcard callbacks
	 * @param msgEventCode
	 * @return
	 */
	public ArrayList<MessageEventCallback> getEventCallbacks(MessageEventCode msgEventCode) {
		//This includes the event.
		ArrayList<MessageEventCallback> returnList = new ArrayList<MessageEventCallback>();
		//Storage for the fullCode
		MessageEventCode[] fullCode = msgEventCode.getAllCodes();
		
		//These are the callbacks for the event
		Set<MessageEventCallback> eventList = _eventCallbacks.get(msgEventCode);
		if (eventList != null && !eventList.isEmpty()) {
			synchronized(eventList)
			{
				returnList.addAll(eventList);
			}
		}
		
		//Check for Wildcard handlers of the code
		for (int i=0; i < fullCode.length; i++) {
			// Same wildcard lookup as for listeners, but over the callback table and with no type
			// filtering.
			MessageEventCode wildCard = new MessageEventCode(fullCode[i] + "/*");
			Set<MessageEventCallback> wildCardList = _eventCallbacks.get(wildCard);
			
			if (wildCardList != null && !wildCardList.isEmpty()) {
				synchronized (wildCardList) {
					returnList.addAll(wildCardList);
				}
			}
		}
				
		return returnList;
	}
	
	/**
	 * Like getEventCallbacks, except that wildcard callbacks that are MessageEventPostCallback
	 * instances are left out; callbacks under the exact code are copied unfiltered.
	 */
	public ArrayList<MessageEventCallback> getEventPreCallbacks(MessageEventCode msgEventCode) {
		//This includes the event.
		ArrayList<MessageEventCallback> returnList = new ArrayList<MessageEventCallback>();
		//Storage for the fullCode
		MessageEventCode[] fullCode = msgEventCode.getAllCodes();
		
		//These are the callbacks for the event
		Set<MessageEventCallback> eventList = _eventCallbacks.get(msgEventCode);
		if (eventList != null && !eventList.isEmpty()) {
			synchronized(eventList)
			{
				returnList.addAll(eventList);
			}
		}
		
		//Check for Wildcard handlers of the code
		for (int i=0; i < fullCode.length; i++) {
			MessageEventCode wildCard = new MessageEventCode(fullCode[i] + "/*");
			Set<MessageEventCallback> wildCardList = _eventCallbacks.get(wildCard);
			
			if (wildCardList != null && !wildCardList.isEmpty()) {
				synchronized (wildCardList) {
					for (MessageEventCallback cb : wildCardList) {
						// Anything that is not a post callback counts as a pre callback here,
						// including plain MessageEventCallback implementations.
						if (!(cb instanceof MessageEventPostCallback))
							returnList.add(cb);
					}
				}
			}
		}
				
		return returnList;
	}
	
	/**
	 * Mirror of getEventPreCallbacks: wildcard entries that are MessageEventPreCallback instances
	 * are excluded.
	 */
	public ArrayList<MessageEventCallback> getEventPostCallbacks(MessageEventCode msgEventCode) {
		//This includes the event.
		ArrayList<MessageEventCallback> returnList = new ArrayList<MessageEventCallback>();
		//Storage for the fullCode
		MessageEventCode[] fullCode = msgEventCode.getAllCodes();
		
		//These are the callbacks for the event
		Set<MessageEventCallback> eventList = _eventCallbacks.get(msgEventCode);
		if (eventList != null && !eventList.isEmpty()) {
			synchronized(eventList)
			{
				returnList.addAll(eventList);
			}
		}
		
		//Check for Wildcard handlers of the code
		for (int i=0; i < fullCode.length; i++) {
			MessageEventCode wildCard = new MessageEventCode(fullCode[i] + "/*");
			Set<MessageEventCallback> wildCardList = _eventCallbacks.get(wildCard);
			
			if (wildCardList != null && !wildCardList.isEmpty()) {
				synchronized (wildCardList) {
					for (MessageEventCallback cb : wildCardList) {
						// A callback implementing neither interface is returned by both the pre
						// and the post lookup.
						if (!(cb instanceof MessageEventPreCallback))
							returnList.add(cb);
					}
				}
			}
		}
				
		return returnList;
	}

	
	/**
	 * A null code or listener is rejected with EventRegistrationException; registering the same
	 * listener twice under one code leaves one entry, since the set ignores duplicates.
	 */
	public void registerEventListener(MessageEventCode anEventList, MessageEventListenerInf aListener) throws EventRegistrationException {
		if (anEventList == null || aListener == null)
			throw new EventRegistrationException();
		
		// Holding the map lock makes the get-then-put atomic, so two concurrent registrations for
		// a new code cannot create two sets and lose one.
		synchronized (_eventListeners) {
		Set<MessageEventListenerInf> listenerSet = _eventListeners.get(anEventList);
		
		if (listenerSet == null) {
			listenerSet = new HashSet<MessageEventListenerInf>();
			_eventListeners.put(anEventList, listenerSet);
		}
		
		synchronized(listenerSet) {	
			listenerSet.add(aListener);
		}
		}
	}
	
	public void deRegisterEventListener(MessageEventCode anEventList, MessageEventListenerInf aListener) throws EventRegistrationException {
		if (anEventList == null || aListener == null)
			throw new EventRegistrationException();
		
		synchronized (_eventListeners) {
		Set<MessageEventListenerInf> listenerList = _eventListeners.get(anEventList);
		
		if (listenerList != null) {
			if (listenerList.contains(aListener)) {
				synchronized(listenerList) {
					listenerList.remove(aListener);
				}
			}
			
			// Empty sets are removed so that lookups for that code see null and skip it.
			if (listenerList.size() == 0)
				_eventListeners.remove(anEventList);
		}
		}
	}
	
	/**
	 * Same lazy-set scheme as registerEventListener, applied to the callback table.
	 */
	public void registerEventCallback(MessageEventCode anEventList, MessageEventCallback aListener) throws EventRegistrationException {
		if (anEventList == null || aListener == null)
			throw new EventRegistrationException();
		
		synchronized (_eventCallbacks) {
		Set<MessageEventCallback> callbackSet = _eventCallbacks.get(anEventList);
		
		if (callbackSet == null) {
			callbackSet = new HashSet<MessageEventCallback>();
			_eventCallbacks.put(anEventList, callbackSet);
		}
		
		synchronized(callbackSet) {	
			callbackSet.add(aListener);
		}
		}
	}
	
	public void deRegisterEventCallback(MessageEventCode anEventList, MessageEventCallback aListener) throws EventRegistrationException {
		if (anEventList == null || aListener == null)
			throw new EventRegistrationException();
		
		synchronized (_eventCallbacks) {
		Set<MessageEventCallback> callbackList = _eventCallbacks.get(anEventList);
		
		if (callbackList != null) {
			if (callbackList.contains(aListener)) {
				synchronized(callbackList) {
					callbackList.remove(aListener);
				}
			}
			
			// Removing the last callback for a code deletes that code's entry entirely.
			if (callbackList.size() == 0)
				_eventCallbacks.remove(anEventList);
		}
		}
	}
}
