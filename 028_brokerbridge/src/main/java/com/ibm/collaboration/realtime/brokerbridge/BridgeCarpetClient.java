/*
 * Carries events between the Magic Carpet event bus and the broker client. setBrokerClient links
 * the two objects in both directions, and registerListeners subscribes to six event codes. Each
 * event handled is tagged with its code, turned into XML and published on the main reply topic,
 * with custom XML for preferred-number responses and an extra gateway field for external partners'
 * status updates. Broker messages go the other way through publishArrived, which maps the method
 * name to a carpet event name and posts it. disconnect clears the broker link before removing
 * listeners, so events still arriving after that are not published.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 *  Listens to Magic Carpet message events and publishes them
 *  to the MQTT broker; also posts messages arriving from
 *  the broker to the Magic Carpet.
 */
public class BridgeCarpetClient extends MessageEventAdapter {

	/**
	 * Null until setBrokerClient is called and again after disconnect; handleMessageEvent
	 * publishes only while it is set.
	 */
	private BridgeBrokerClient _bbc = null;
	// a list of the codes subscribed to on the ST side
	private final HashMap subscribedEvents = new HashMap();

	/**
	 * Sets the link in both directions: the broker client, and through it the message processor,
	 * then hold this carpet client.
	 */
	public void setBrokerClient(BridgeBrokerClient client) {
		_bbc = client;
		_bbc.setCarpetClient(this);
	}

	public void registerListeners() {
		registerEventListener(MessageEventConstants.PartnerStatusUpdate);
		registerEventListener(MessageEventConstants.CapabilityEvent);
		registerEventListener(MessageEventConstants.ImDisconnected);
		registerEventListener(MessageEventConstants.ImConnected);
		//get user preferred phone numbers list
		registerEventListener(MessageEventConstants.ImVoicePreferredNumberListResponse);
		//change user preferred phone numbers for user
		registerEventListener(MessageEventConstants.ImVoiceClientPreferredNumberChange);
	}

	/*
	 * un-register listeners
	 */
	public void disconnect() {
		// Cleared before deregistering so that an event delivered in the meantime is skipped
		// rather than published.
		_bbc = null;
		deRegisterEventListener(MessageEventConstants.PartnerStatusUpdate);
		deRegisterEventListener(MessageEventConstants.CapabilityEvent);
		deRegisterEventListener(MessageEventConstants.ImDisconnected);
		deRegisterEventListener(MessageEventConstants.ImConnected);
		//get user preferred phone numbers list
		deRegisterEventListener(MessageEventConstants.ImVoicePreferredNumberListResponse);
		//change user preferred phone numbers for user
		deRegisterEventListener(MessageEventConstants.ImVoiceClientPreferredNumberChange);
	}

	/*
	 * Publishes the received Magic Carpet event on the main reply topic
	 */
	public boolean handleMessageEvent(MessageEvent event) {
		if (_bbc != null) {
			Map map = event.getPropertiesMap();
			Map[] maps = new Map[1];
			maps[0] = map;
			String eventName = event.getMessageEventCodeString();
			// every message needs to have the ST event code inserted
			map.put(BridgeConstants.ST_EVENT_KEY, eventName);
			byte[] payload = null;
			maps[0] = map;
			// Preferred-number responses get custom nested XML, partner status updates may gain a
			// gateway field, and all other events are flattened directly.
			if (MessageEventConstants.ImVoicePreferredNumberListResponse
					.getCode().equals(eventName)) {
				payload = processPreferredNumbersResponse(maps);
			} else {
				if (MessageEventConstants.PartnerStatusUpdate.getCode().equals(
						eventName)) {
					payload = processPartnerStatusUpdate(maps);
				} else {
					payload = XMLUtils.NVpairsToXMLByteArray(maps);
				}
			}

			_bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, payload);
		}

		return false; // do not sink these, allow anybody else to pick them up
	}

	public void publishArrived(String methodName, Map properties) {
		if (BridgeActivator.logger.isLoggable(Level.FINE)) {
			BridgeActivator.logger.fine(NLS.bind(LogMessages.incomingMessage, new Object[] {methodName, properties.toString()}));
		}
		// now we have the data, so post it to the Magic Carpet as an event
		String eventName = BridgeMessageRegistry.getCarpetString(methodName);
		// The event name comes from BridgeMessageRegistry, and the properties map is attached to
		// the posted event.
		processSTFireEvent(eventName, properties);
	}

	public void processSTFireEvent(String eventName, Map props) {
		MessageEventCode code = new MessageEventCode(eventName);
		MessageEvent event = new MessageEvent(code);
		event.setPropertiesMap(props);
		postMessageEvent(event);
	}

	/**
	 * Uses the value under whichever key the map's iterator yields first, so the map must be
	 * non-empty, and with more than one entry the chosen code depends on iteration order.
	 */
	private void processSTEventSubscription(Map properties) {
		// use the first property return to get the event code
		Iterator eventCodes = properties.keySet().iterator();
		String eventCode = (String) properties.get(eventCodes.next());
		// don't want to register for things we are already registered for
		if (subscribedEvents.get(eventCode) != null) {
			return; // nothing to do
		}
		MessageEventCode code = new MessageEventCode(eventCode);
		registerEventListener(code);
		// and, keep track of it
		subscribedEvents.put(eventCode, eventCode);
	}
	
	// here is where the preferredPhone Map object gets converted to XML
	private byte[] processPreferredNumbersResponse(Map[] maps) {
		// Only the first map is read.
		Map map = maps[0];
		// The registry's code for the response becomes the document's root tag, which is looked up
		// again below to find the body element.
		String eventCode = BridgeMessageRegistry
				.getEventCode(MessageEventConstants.ImVoicePreferredNumberListResponse
						.getCode());
		Document doc = XMLUtilities.createMessageXML(eventCode, "1.0");
		try {
			// For a null or empty map, or a missing or empty list, the document is returned with
			// no preferredPhones element.
			if ((map != null) && (!map.isEmpty())) {
				// if there is a preferredNumberList, there will be an array
				// map in the XML
				List values = (List) map.get("preferredNumberList");
				Element preferredPhone = null;
				Element bodyElement; 
				if (values != null) {
					if (values.size() > 0) {
						int size = values.size();
						bodyElement = (Element) doc
								.getElementsByTagName(eventCode).item(0);
						preferredPhone = doc.createElement("preferredPhones");
						preferredPhone.setAttribute("valueType", "mapArray");
						// The map array is created with the list's size before the entries are
						// added.
						Element preferredPhoneList = XMLUtilities.addMapArray(doc,	preferredPhone, size);
						Iterator iterator = values.iterator();
						Boolean preferred = Boolean.valueOf(false);
						Boolean fromTransport = Boolean.valueOf(false);
						Boolean isVideoDevice = preferred;
						Boolean isComputer = preferred;
						Boolean isVoicemailDevice = preferred;
						Boolean isUserDefined = preferred;
						Boolean isTelephone = preferred;
						while (iterator.hasNext()) {
							Map valueMap = (Map) iterator.next();
							if (valueMap != null) {
								String isComputerString = null;
								String isTelephoneString = null;
								String isVideoDeviceString = null;
								String isVoicemailDeviceString = null;
								String isUserDefinedString = null;
								String preferredString = null;
								String fromTransportString = null;
								/*
								 * copy key, label, displayValue and the flags
								 * that are set to true from valueMap into the XML.
								 */
								String key = (String) valueMap.get("key");
								String label = (String) valueMap.get("label");
								String displayValue = (String) valueMap
										.get("displayValue");
								// Each flag is written only when true, as the string "true"; false
								// or missing flags are left out. For example, {key=k1,
								// preferred=TRUE, isComputer=FALSE} becomes key=k1 and
								// preferred=true.
								preferred = (Boolean) valueMap.get("preferred");
								if ((preferred != null) && (preferred.booleanValue()))
									preferredString = preferred.toString();
								fromTransport = (Boolean) valueMap.get("alt");
								if ((fromTransport != null) && (fromTransport.booleanValue()))
									fromTransportString = fromTransport.toString();
								isComputer = (Boolean) valueMap.get("isComputer");
								if ((isComputer != null) && (isComputer.booleanValue()))
									isComputerString = isComputer.toString();
								isTelephone = (Boolean) valueMap.get("isTelephone");
								if ((isTelephone != null)	&& (isTelephone.booleanValue()))
									isTelephoneString = isTelephone.toString();
								isUserDefined = (Boolean) valueMap
										.get("isUserDefined");
								if ((isUserDefined != null)	&& (isUserDefined.booleanValue()))
									isUserDefinedString = isUserDefined.toString();
								isVideoDevice = (Boolean) valueMap.get("isVideoDevice");
								if ((isVideoDevice != null)	&& (isVideoDevice.booleanValue()))
									isVideoDeviceString = isVideoDevice.toString();
								isVoicemailDevice = (Boolean) valueMap
										.get("isVoicemailDevice");
								if ((isVoicemailDevice != null)	&& (isVoicemailDevice.booleanValue()))
									isVoicemailDeviceString = isVoicemailDevice.toString();
								// Hashtable rejects null values, which is why each put below is
								// guarded.
								Hashtable props = new Hashtable();
								if (key != null){
									props.put("key", key);
									}
								if (label != null){
									props.put("label", label);
									}
								if (displayValue != null){
									props.put("displayValue", displayValue);
									}
								if (preferredString != null){
									props.put("preferred", preferredString);
									}
								if (fromTransportString != null){
									props.put("alt", fromTransportString);
									}
								if (isComputerString != null){
									props.put("isComputer", isComputerString);
									}
								if (isTelephoneString != null){
									props.put("isTelephone", isTelephoneString);
									}
								if (isUserDefinedString != null){
									props.put("isUserDefined", isUserDefinedString);
									}
								if (isVideoDeviceString != null){
									props.put("isVideoDevice", isVideoDeviceString);
									}
								if (isVoicemailDeviceString != null){
									props.put("isVoicemailDevice", isVoicemailDeviceString);
									}
								// Null entries in the list are skipped, so fewer maps than the
								// declared size can be added.
								XMLUtilities.addMapXML(doc, preferredPhoneList,	props);
							}
						}
						// The preferredPhones element is attached only after every entry has been
						// added.
						bodyElement.appendChild(preferredPhone);
					}
				}
			}
		} catch (Exception e) {
			BridgeActivator.logger.log(Level.WARNING, "Unable to build preferred number list", e);
		}
		return XMLUtils.docToByteArray(doc);
	}

	/**
	 * Adds gwCommunityType to the first map only for an external user whose connection and partner
	 * ids are both non-empty and whose person record has a NetworkOriginName; in every other case
	 * the maps are serialized unchanged.
	 */
	private byte[] processPartnerStatusUpdate(Map[] maps) {
		String isExternalUser = null;
		String connectionUID = null;
		String partnerUID = null;
		String networkOriginName = null;

		if (maps.length > 0) {
			Map map = maps[0];
			isExternalUser = (String) map.get("isExternalUser");
			if ((isExternalUser != null)
					&& (isExternalUser.equalsIgnoreCase("true"))) {
				connectionUID = (String) map.get("connectionUID");
				partnerUID = (String) map.get("partnerUID");
				if ((connectionUID != null) && (connectionUID.length() > 0)
						&& (partnerUID != null) && (partnerUID.length() > 0)) {
					PersonInternal person = PeopleUtil.getPerson(partnerUID,
							connectionUID, false, false);
					if ((person != null)
							&& (person.getData("NetworkOriginName") != null)) {
						networkOriginName = (String) person
								.getData("NetworkOriginName");
						map.put("gwCommunityType", networkOriginName);

					}
				}
			}
		}
		return XMLUtils.NVpairsToXMLByteArray(maps);
	}
}
