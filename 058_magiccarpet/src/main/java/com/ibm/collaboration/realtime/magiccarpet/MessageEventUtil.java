/*
 * Turns a MessageEventContext into a MessageEvent and hands it to the single MessageProcessor
 * instance for dispatch. getMessageEvent does the translation: it copies each non-null context
 * field under a fixed property key and skips null fields, so they stay absent. postMessageEvent
 * and postMessageEventWithLeftovers both build their event through it before posting. The
 * leftovers path also merges in properties from an earlier event that the context did not set, so
 * a reply can carry data such as the conversation ID forward.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.Map;
import java.util.Set;

public class MessageEventUtil
{
	/**
	 * Key under which getMessageEvent stores isAutoConnect().
	 */
	public static final String		PROP_AUTO_CONNECT = "autoConnect";
	public static final String		PROP_AUTO_CONNECT_COUNT = "autoConnectCount";

	public static void postMessageEvent(MessageEventContext context) {
		MessageEvent evt = getMessageEvent(context);
		MessageProcessor.getInstance().postMessageEvent(evt);
	}

	/**
	 * Returns an event without posting it, so callers can add properties before handing it to
	 * MessageProcessor themselves.
	 */
	public static MessageEvent getMessageEvent(MessageEventContext context) {
		// Only the event code is required; each later field is copied only when the context
		// returns non-null.
		MessageEvent evt = new MessageEvent(context.getMsgEventCode());
		
		String test = context.getSourceId();
		if( null != test ) {
			evt.setSourceID(test);
		}
		test = context.getDestinationId();
		if( null != test ) {
			evt.setDestinationID(test);
		}
		test = context.getChatText();
		if( null != test ) {
			evt.setProperty("text", test);
		}
		test = context.getPartnerUID();
		if( null != test ) {
			evt.setProperty("partnerUID", test);
		}
		test = context.getPartnerId();
		if( null != test ) {
			evt.setProperty("partnerID", test);
		}
		test = context.getPartnerLoginId();
		if( null != test ) {
			evt.setProperty("partnerLoginID", test);
		}
		// The local user ID is written under both localID and localAlias, so readers of either key
		// see the same value.
		test = context.getLocalUserId();
		if( null != test ) {
			evt.setProperty("localID", test);
			evt.setProperty("localAlias", test);
		}
		// The community ID is stored under connectionUID.
		test = context.getCommunityId();
		if( null != test ) {
			evt.setProperty("connectionUID", test);
		}
		test = context.getConversationID();
		if( null != test ) {
			evt.setProperty("conversationID", test);
		}
		test = context.getPlaceId();
		if( null != test ) {
			evt.setProperty("placeID", test);
		}
		Boolean test2 = context.isTyping();
		if( null != test2 ) {
			evt.setProperty("isTyping", test2);
		}
		test2 = context.getDisable();
		if( null != test2 ) {
			evt.setProperty("disable", test2);
		}
		test = context.getInvitationText();
		if( null != test ) {
			evt.setProperty("inviteText", test);
		}
		test = context.getMeetingName();
		if( null != test ) {
			evt.setProperty("displayName", test);
		}
		test = context.getAction();
		if( null != test ) {
			evt.setProperty("action", test);
		}
		Integer test3 = context.getStatus();
		if( null != test3 ) {
			evt.setProperty("statusCode", test3);
		}
		test3 = context.getPreviousStatus();
		if( null != test3 ) {
			evt.setProperty("previousStatusCode", test3);
		}
		Short test4 = context.getStatusModifier();
		if( null != test4 ) {
			evt.setProperty("statusModifier", test4);
		}
		test = context.getStatusText();
		if( null != test ) {
			evt.setProperty("statusText", test);
		}
		// Unlike the other Boolean fields, usingICT is stored as the String "true" or "false", so
		// readers must compare strings rather than cast to Boolean.
		test2 = context.isUsingIct();
		if( null != test2 ) {
			evt.setProperty("usingICT", test2.toString());
		}
		test = context.getIctCapabilities();
		if( null != test ) {
			evt.setProperty("ictCapabilities", test);
		}
		test2 = context.isEncryptedConversation();
		if( null != test2 ) {
			evt.setProperty("encryptedConversation", test2);
		}
		test2 = context.isIncomingMessage();
		if( null != test2 ) {
			evt.setProperty("incomingMessage", test2);
		}
		test3 = context.getNumberOfInvitees();
		if( null != test3 ) {
			evt.setProperty("numofinvitees", test3);
		}
		test = context.getReason();
		if( null != test ) {
			evt.setProperty("reason", test);
		}
		test = context.getMessage();
		if( null != test ) {
			evt.setProperty("message", test);
		}
		test = context.getMrcMeetingUrl();
		if( null != test ) {
			evt.setProperty("mrcMeetingUrl", test);
		}
		byte[] test5 = context.getBytes();
		if( null != test5 ) {
			evt.setProperty("bytes", test5);
		}
		test = context.getGroupId();
		if( null != test ) {
			evt.setProperty("groupId", test);
		}
		test = context.getCapabilityName();
		if( null != test ) {
			evt.setProperty("capabilityName", test);
		}
		test = context.getCapabilityValue();
		if( null != test ) {
			evt.setProperty("capabilityValue", test);
		}
		test3 = context.getCapabilityEventType();
		if( null != test3 ) {
			evt.setProperty("capabilityEventType", test3);
		}
		test3 = context.getAttributeKey();
		if( null != test3 ) {
			evt.setProperty("attributeKey", test3);
		}
		test = context.getAttributeValue();
		if( null != test ) {
			evt.setProperty("attributeValue", test);
		}
		// The context's free-form map is applied here, after every named field above; only
		// rejoinedAcrossSession, timeoutContext and autoConnect are set after it.
		Map test6 = context.getProperties();
		if( null != test6 ) {
			evt.setPropertiesMap(test6);
		}
		test2 = context.isRejoinedAcrossSession();
		if( null != test2 ) {
			evt.setProperty("rejoinedAcrossSession", test2);
		}
		
		test3 = context.getTimeoutContext();
		if( null != test3 ) {
			evt.setProperty("timeoutContext", test3);
		}

		test2 = context.isAutoConnect();
		if( null != test2 ) {
			evt.setProperty(PROP_AUTO_CONNECT, test2);
		}
		
		return evt;
	}

	
	/**
	 * Create a message event using a MessageEventContext and then
	 * append the leftover properties from the passed message event.
	 */
	public static void postMessageEventWithLeftovers(MessageEventContext context, MessageEvent msgEvt)
	{
		// Context values take priority, because a leftover from msgEvt is copied only when the
		// fresh event has no value for that key.
		MessageEvent outgoingMsgEvent = setLeftoverProperties(msgEvt,getMessageEvent(context));
		// conversationID is the exception: msgEvt's value replaces the context's, so if the
		// context gives "A" and msgEvt holds "B", the posted event carries "B".
		if (msgEvt.getProperty( "conversationID") != null) {
			outgoingMsgEvent.setProperty("conversationID", msgEvt.getProperty( "conversationID"));
		}
		MessageProcessor.getInstance().postMessageEvent(outgoingMsgEvent);
	}

	/**
	 * For any properties that are part of the message event
	 * and are not yet set on the target, add them
	 * (left-over) to the message event under construction.
	 */
	public static MessageEvent setLeftoverProperties(MessageEvent msgEvt_in,MessageEvent msgEvt_target)
	{
		// The target is changed in place and also returned for chaining.
		Map		mapProps = msgEvt_in.getPropertiesMap();

		// Keys are read as Strings, so a non-String key in the source map causes a
		// ClassCastException here.
		for (String key : (Set<String>) mapProps.keySet()) {
			// A key already present on the target keeps its value.
			if (msgEvt_target.getProperty(key) == null) {
				msgEvt_target.setProperty(key, mapProps.get(key));
			}
		}
		
		return msgEvt_target;
	}

}
