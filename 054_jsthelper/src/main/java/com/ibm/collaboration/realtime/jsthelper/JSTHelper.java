/*
 * Public facade that turns request methods into XML messages on a broker connection and turns
 * incoming broker messages into JSTCallback calls. Each outbound method fills a property map,
 * wraps it with a message type in an XMLHelper and publishes the bytes through the private publish
 * method. The constructor registers two listeners on its BrokerClient. One tracks connection
 * state, starts the connection-user poller and reports availability; the other parses each payload
 * and dispatches it by message type. setMqttProperties and setManualReconnect must come before
 * connect, which reads both.
 */
package com.ibm.collaboration.realtime.jsthelper;

import com.ibm.collaboration.realtime.jsthelper.strings.LogMessages;
import com.ibm.collaboration.realtime.jsthelper.utils.JSTHelperUser;
import com.ibm.collaboration.realtime.jsthelper.utils.XMLHelper;
import com.ibm.mqttclient.factory.MqttProperties;
import com.ibm.mqttclient.utils.MqttPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.osgi.util.NLS;

public class JSTHelper {

	/**
	 * The numeric values match CONNECTING, CONNECTION_MADE and CONNECTION_FAILED in
	 * ICommunicationListener and the status codes listed in JSTCallback.
	 */
	private static final int CONNECTING = 0;
	private static final int CONNECTED = 1;
	private static final int NOTCONNECTED = 2;
	
	private boolean manualReconnect = false;
	private MqttProperties mqttProperties = null;
	private BrokerClient client = null;
	
	/**
	 * Holds the map from the latest connectionUserUpdate. It is null until one arrives and is
	 * reset on disconnect or on any event other than CONNECTION_MADE; once it is non-null the
	 * poller loop ends.
	 */
	private volatile Map connectionUser = null;
	
	/**
	 * The thread currently polling for the connection user; an older poller stops once it is
	 * no longer this thread.
	 */
	private volatile Thread connectionUserPoller = null;
	
	/**
	 * Written by connect, disconnect and the connection listener. connect acts only in
	 * NOTCONNECTED, and disconnect only outside it.
	 */
	private int connectionState = NOTCONNECTED;
	
	private final List callbacks = Collections.synchronizedList(new ArrayList());
	
	protected static final Logger logger = Logger.getLogger(JSTHelper.class.getPackage().getName());
	
	public JSTHelper() {
		// The default identifier appends System.currentTimeMillis(), so helpers created in
		// different milliseconds get different broker client ids.
		this("JSTHelper"+System.currentTimeMillis());
	}
	
	/**
	 * 
	 * @param clientIdentifier identifier used for the broker client
	 */
	public JSTHelper(String clientIdentifier) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.clientStarting, new Object[] {this.getClass(), clientIdentifier}));
		}
		client = new BrokerClient(clientIdentifier);
		client.addConnectionListener(new ICommunicationListener() {

			// CONNECTING and CONNECTION_LOST are both 0, so a lost connection takes the CONNECTING
			// branches. State becomes CONNECTING, the poller and cached user are cleared, and each
			// callback gets onSametimeUnavailable(0).
			public void microbrokerMessage(int value) {
				
				if (value == ICommunicationListener.CONNECTION_MADE) {
					connectionState = CONNECTED;
				} else if (value == ICommunicationListener.CONNECTION_FAILED) {
					connectionState = NOTCONNECTED;
				} else if (value == ICommunicationListener.CONNECTING) {
					connectionState = CONNECTING;
				}
				// After connecting, a background thread requests the connection user every 500 ms.
				// The loop ends once connectionUser is set or the connection changes.
				if (value == ICommunicationListener.CONNECTION_MADE) {
					// poll for the connection user until it has been received
					Thread poller = new Thread(new Runnable() {

						public void run() {
							// The comparison with connectionUserPoller lets a newer poller, or a
							// reset to null, stop this one at its next check, so a replaced poller
							// sends at most one more request.
							while (connectionUser == null && connectionUserPoller == Thread.currentThread()) {
								// A fresh empty map is sent each time. The reply comes back as
								// connectionUserUpdate through the publish listener below, which
								// sets connectionUser and ends the loop.
								XMLHelper helper = new XMLHelper("getConnectionUser", new HashMap());
								JSTHelper.this.publish(helper);
								try {
									// An interrupt only cuts the wait short; the loop condition
									// still decides whether to stop.
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
							}
						}
						
					});
					// The field is set before start so the new thread's first loop check already
					// finds itself as the current poller.
					connectionUserPoller = poller;
					poller.start();
				} else {
					connectionUserPoller = null;
					connectionUser = null;
				}
				// Each callback has its own try, so an exception from one callback is logged and
				// the callbacks after it are still notified.
				List callbacks = new ArrayList(JSTHelper.this.callbacks);
				for (int i = 0; i < callbacks.size(); i++) {
					JSTCallback callback = (JSTCallback) callbacks.get(i);
					try {
						switch (value) {
						case ICommunicationListener.CONNECTING:
							callback.onSametimeUnavailable(value);
							break;
						case ICommunicationListener.CONNECTION_MADE:
							callback.onSametimeAvailable(value);
							break;
						case ICommunicationListener.CONNECTION_FAILED:
							callback.onSametimeUnavailable(value);
							break;
						// Values 0, 1 and 2 are all handled above, so only other values reach this
						// branch.
						default:
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, NLS.bind(LogMessages.unknownIncomingMsg, new Object[] {getClass(), Integer.toString(value)}));
							}
							break;
						}
					} catch (Exception e) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionIncomingMsg, getClass()), e);
						}
					}
				}
			}
			
		});
		client.addPublishArrivedListener(new IPublishArrivedListener() {

			// SafeRunner catches anything thrown while the payload is parsed or dispatched, so a
			// bad message is logged and dropped here.
			public void publishArrived(String topicName, final MqttPayload payload, byte qos, boolean retained, int messageId) {
				SafeRunner.run(new ISafeRunnable() {

					public void handleException(Throwable exception) {
						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionSendingPublishArrived, new Object[] {exception.getMessage()}));
						}
					}

					public void run() throws Exception {
						XMLHelper helper = new XMLHelper(payload.getTrimmedBuffer(), null);
						// The user is stored before the loop so it is cached, and the poller
						// stops, even with no callbacks registered. If building the XMLHelper or
						// reading its type throws, SafeRunner logs it and no callback runs.
						if (helper.getMessageType().equals("connectionUserUpdate")) {
							JSTHelper.this.connectionUser = helper.getMap();
						}
						List callbacks = new ArrayList(JSTHelper.this.callbacks);
						for (int i = 0; i < callbacks.size(); i++) {
							JSTCallback callback = (JSTCallback) callbacks.get(i);
							try {
								// Each message goes to every callback in the snapshot, in order.
								// For example, "getGroupsResponse" calls onGetGroups(groupType,
								// groups) on each; a failure in one is caught below and the next
								// still runs.
								if (helper.getMessageType().equals("PartnerStatusUpdate")) {
									callback.onPersonUpdate(helper.getMap());
								} else if (helper.getMessageType().equals("connectionUserUpdate")) {
									// Stored before the callback loop as well, not forwarded.
									JSTHelper.this.connectionUser = helper.getMap();
								} else if (helper.getMessageType().equals("ImDisconnected")) {
									callback.onLogout();
								} else if (helper.getMessageType().equals("directoryServiceResponse")) {
									// Map values must be a String and a Map[]; any other type
									// throws ClassCastException, which is logged below for this
									// callback.
									callback.onDirectoryResolve((String)helper.getMap().get("lookupName"), (Map[]) helper.getMap().get("matches"));
								} else if (helper.getMessageType().equals("getGroupsResponse")) {
									callback.onGetGroups((String)helper.getMap().get("groupType"), (String[]) helper.getMap().get("groups"));
								} else if (helper.getMessageType().equals("getContactsResponse")) {
									callback.onGetContacts((String)helper.getMap().get("groupName"), (String[]) helper.getMap().get("contacts"));
								} else if (helper.getMessageType().equals("EvictWatchEvent")) {
									callback.onEvictWatch((String) helper.getMap().get("partnerID"));
								} else {
									// Any other type ends up here, with the type version passed as
									// the messageId argument along with the full property map.
									callback.onMessage(helper.getMessageType(), helper.getTypeVersion(), helper.getMap());
								}
							} catch (Exception e) {
								if (logger.isLoggable(Level.WARNING)) {
									logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionInPubMsg, getClass()), e);
								}
							}
						}
					}
					
				});
			}
			
		});
	}
	
	
	/**
	 * 
	 * Reconnects to Sametime bus, only works if not currently connected
	 */
	public void connect() {
		// In CONNECTING or CONNECTED this is a no-op. State moves to CONNECTING before the client
		// call; the connection listener later sets CONNECTED or NOTCONNECTED when the broker
		// reports the outcome.
		if (connectionState == NOTCONNECTED) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.connecting, getClass()));
			}
			connectionState = CONNECTING;
			client.connect(this.getIsManualReconnect(), this.getMqttProperties());
		}
	}

	/**
	 * Disconnects from the Sametime bus
	 */
	public void disconnect() {
		// BrokerClient.disconnect clears its reconnect flag, so a following connection-lost event
		// does not reconnect. Clearing connectionUserPoller makes a running poller exit at its
		// next check, and clearing connectionUser makes getLocalUserDetails return null.
		if (! (connectionState == NOTCONNECTED)) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.disconnecting, getClass()));
			}
			client.disconnect();
			connectionState = NOTCONNECTED;
			connectionUserPoller = null;
			connectionUser = null;
		}
	}
	
	/**
	 * 
	 * @return true if the helper is connected to the microbroker.
	 */
	public boolean isConnected() {
		if (connectionState == CONNECTED) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * All ids travel in one liveNameResolve message; the array is put into the map as is under
	 * lookupNames.
	 */
	public void liveNameResolve(String[] ids) {
		Map propertyMap = new HashMap();
		propertyMap.put("lookupNames", ids);
		XMLHelper helper = new XMLHelper("liveNameResolve", propertyMap);
		this.publish(helper);
	}
	
	public void directoryResolve(String searchText) {
		Map propertyMap = new HashMap();
		propertyMap.put("lookupName", searchText);
		XMLHelper helper = new XMLHelper("directoryServiceResolve", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * A watch is a one-element liveNameResolve: setWatch("u1") sends lookupNames = {"u1"}.
	 */
	public void setWatch(String id) {
		String[] ids = new String[1];
		ids[0] = id;
		liveNameResolve(ids);
	}
	
	public void removeWatch(String id) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", id);
		XMLHelper helper = new XMLHelper("partnerIgnore", propertyMap);
		this.publish(helper);
	}
	
	public void refreshWatch(String id) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", id);
		XMLHelper helper = new XMLHelper("refreshWatch", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * The conversation id is the partner id plus ":JSTHelper", so "u1" gives "u1:JSTHelper". The
	 * same map then goes into a force-focus message for that conversation.
	 */
	public void openChat(String id) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", id);
		propertyMap.put("conversationID", id+":JSTHelper");
		XMLHelper helper = new XMLHelper("ImTextConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	public void openInstantShare(String title) {
		Map propertyMap = new HashMap();
		propertyMap.put("windowTitle", title);
		XMLHelper helper = new XMLHelper("instantShareConnectionOpen", propertyMap);
		this.publish(helper);
	}
	
	
	public void openChat(String id, String text) {
		this.openChat(id, text, false);
	}
	
	/**
	 * Opens and focuses first, then sends a replaceText event with the same conversation id. A
	 * null text only opens the chat; hasRichText is added as "true" only when requested and is
	 * otherwise absent.
	 */
	public void openChat(String id, String text, boolean isRichText) {
		this.openChat(id);
		if (text != null) {
			Map propertyMap = new HashMap();
			propertyMap.put("conversationID", id+":JSTHelper");
			propertyMap.put("eventType", "replaceText");
			propertyMap.put("text", text);
			if(isRichText){
				propertyMap.put("hasRichText", Boolean.toString(true));
			}
			XMLHelper helper = new XMLHelper("ImChatWindowEventResponse", propertyMap);
			this.publish(helper);
		}
	}
	
	/**
	 * The suffix ":JSTHelperVoice" keeps this conversation id apart from a text chat with the same
	 * partner.
	 */
	public void openVoiceChat(String id) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", id);
		propertyMap.put("conversationID", id+":JSTHelperVoice");
		XMLHelper helper = new XMLHelper("imVoiceConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * The suffix ":JSTHelperPhone" gives the phone conversation its own id, separate from text and
	 * voice.
	 */
	public void openPhone(String id) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", id);
		propertyMap.put("conversationID", id+":JSTHelperPhone");
		XMLHelper helper = new XMLHelper("phoneConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	public void quickFind(String preferredAction) {
		Map propertyMap = new HashMap();
		propertyMap.put("preferredAction", preferredAction);
		XMLHelper helper = new XMLHelper("quickFind", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * messageUid is a fixed string, so every getGroups request carries the same id. The reply is
	 * dispatched as getGroupsResponse to onGetGroups.
	 */
	public void getGroups(String preferredAction){
		Map propertyMap = new HashMap();
		propertyMap.put("messageUid", "JSTHelper:1234");
		propertyMap.put("groupType", preferredAction);
		XMLHelper helper = new XMLHelper("getGroups", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * The reply comes back as getContactsResponse and reaches onGetContacts with groupName and
	 * contacts.
	 */
	public void getContacts(String groupName){
		Map propertyMap = new HashMap();
		propertyMap.put("messageUid", "JSTHelper:12345");
		propertyMap.put("groupName", groupName);
		XMLHelper helper = new XMLHelper("getContacts", propertyMap);
		this.publish(helper);
	}
	public void addContact(String groupName, String partnerId, String partnerName) {
		Map propertyMap = new HashMap();
		propertyMap.put("groupName", partnerName);
		propertyMap.put("newContact", new JSTHelperUser(groupName, partnerId));
		XMLHelper helper = new XMLHelper("addContacts", propertyMap);
		this.publish(helper);
	}
	
	public void createGroup(String groupName){
		Map propertyMap = new HashMap();
		propertyMap.put("groupName", groupName);
		XMLHelper helper = new XMLHelper("addContacts", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * Returns the latest connectionUserUpdate map, or null before one arrives, after disconnect,
	 * or after any event other than CONNECTION_MADE.
	 */
	public Map getLocalUserDetails() {
		return this.connectionUser;
	}
	
	public void updateLocalUserStatus(int statusCode) {
		this.updateLocalUserStatus(statusCode, null);
	}
	
	/**
	 * statusCode is sent as decimal text, so 2 becomes "2"; statusText is left out when the
	 * message is null.
	 */
	public void updateLocalUserStatus(int statusCode, String statusMessage) {
		Map propertyMap = new HashMap();
		propertyMap.put("statusCode", Integer.toString(statusCode));
		if (statusMessage != null)
			propertyMap.put("statusText", statusMessage);
		XMLHelper helper = new XMLHelper("imConnectionStatusChangeRequest", propertyMap);
		this.publish(helper);
	}
	
	
	
	
	/**
	 * The whole id array goes under partnerID, while the conversation id uses only the first
	 * entry: {"u1","u2"} gives "u1:JSTHelperNway". An empty array throws
	 * ArrayIndexOutOfBoundsException before anything is published.
	 */
	public void openNwayChat(String topic, String[] ids) {
		Map propertyMap = new HashMap();
		propertyMap.put("chatTopic", topic);
		propertyMap.put("partnerID", ids);
		propertyMap.put("conversationID", ids[0]+":JSTHelperNway");
		XMLHelper helper = new XMLHelper("nwayChatConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * As in openNwayChat, the id comes from ids[0], and an empty array throws before publishing.
	 */
	public void openNwayVoiceChat(String[] ids) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", ids);
		propertyMap.put("conversationID", ids[0]+":JSTHelperNwayVoice");
		XMLHelper helper = new XMLHelper("imVoiceConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	public void openNwayPhone(String[] ids) {
		Map propertyMap = new HashMap();
		propertyMap.put("partnerID", ids);
		propertyMap.put("conversationID", ids[0]+":JSTHelperNwayPhone");
		XMLHelper helper = new XMLHelper("phoneConnectionOpen", propertyMap);
		this.publish(helper);
		helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	public void forceFocus(String conversationId) {
		Map propertyMap = new HashMap();
		propertyMap.put("conversationID", conversationId);
		XMLHelper helper = new XMLHelper("ImChatWindowForceFocus", propertyMap);
		this.publish(helper);
	}
	
	/**
	 * Publishes any message type with the caller's map unchanged, for requests the methods above
	 * do not cover.
	 */
	public void sendMessage(String type, Map arguments) {
		XMLHelper helper = new XMLHelper(type, arguments);
		this.publish(helper);
	}
	
	/**
	 * Duplicate registrations are ignored. Callbacks are notified in registration order from a
	 * snapshot, so adding or removing one during a notification takes effect at the next event.
	 */
	public void addSametimeCallback(JSTCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeSametimeCallback(JSTCallback listener) {
		if (callbacks.contains(listener))
			callbacks.remove(listener);
	}
	
	/**
	 * Sets the mqtt properties used when connecting to the microbroker
	 * @param mqttProperties
	 */
	public void setMqttProperties(MqttProperties mqttProperties) {
		// Read only by connect, so a change applies at the next connect call.
		this.mqttProperties = mqttProperties;
	}
	
	/**
	 * sets the helper not to automatically reconnect
	 */
	public void setManualReconnect() {
		// Like the setter below, this takes effect at the next connect, which passes the flag to
		// the broker client.
		this.manualReconnect = true;
	}
	
	/**
	 * 
	 * @param manualReconnect true sets the helper to not reconnect (default is false)
	 */
	public void setManualReconnect(boolean manualReconnect) {
		this.manualReconnect = manualReconnect;
	}
	
	/**
	 * Every outbound message goes through here, and BrokerClient.publish sends it on its fixed
	 * outbound topic.
	 */
	private void publish(XMLHelper helper) {
		client.publish(helper.toBytes());
	}
	
	private boolean getIsManualReconnect() {
		return this.manualReconnect;
	}
	
	private MqttProperties getMqttProperties() {
		return this.mqttProperties;
	}
	
}
