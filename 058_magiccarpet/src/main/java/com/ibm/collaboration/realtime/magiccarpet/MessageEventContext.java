/*
 * Carries the data of one message event as a set of optional values. The sender fills them in
 * through setters and receivers read them back through getters. Only the event code is fixed at
 * construction. Every other value starts as null and stays null until set, which is how a reader
 * tells that the sender did not supply it. Nothing is synchronized or checked, so any value can be
 * replaced at any time and every setter that takes an object accepts null.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import java.util.Map;

public class MessageEventContext {
	/**
	 * The only value that cannot change after construction and that has no setter.
	 */
	private final MessageEventCode msgEventCode;
	private String sourceId;
	private String destinationId;
	private String communityId;
	private String partnerUID;
	private String userId;
	private String partnerId;
	private String loginId;
	private String ictCapabilities; 
	private String invitationText;
	private String chatText;
	private String meetingName;
	private String action;
	private String statusText;
	/**
	 * Flags and numbers use wrapper types so that null can mean not supplied. Unboxing one of
	 * these null values into a primitive throws a NullPointerException.
	 */
	private Boolean isTyping;
	private Boolean isIncomingMessage;
	private Boolean isUsingIct;	
	private Boolean isEncryptedConversation;
	private Boolean disable;
	private Integer status;
	private Integer previousStatus;
	private Short statusModifier;
	private Integer numOfInvtees;
	private String conversationID;
	private String placeId;	
	private String message;
	private String mrcMeetingUrl;
	private byte[] bytes;
	private String groupId;
	private String reason;
	private String capabilityName;
	private String capabilityValue;
	private Integer capabilityEventType;
	private Map<String, ?> properties;
	private Integer attributeKey;
	private String attributeValue;
	private Boolean isRejoinedAcrossSession;
	private Integer timeoutCtx;
	private Boolean isAutoConnect;

	/**
	 * The code is stored as given; a null code is accepted.
	 */
	public MessageEventContext(MessageEventCode evtCode) {
		this.msgEventCode = evtCode; 
	}
	
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public String getPartnerUID() {
		return partnerUID;
	}
	public void setPartnerUID(String partnerUID) {
		this.partnerUID = partnerUID;
	}
	/**
	 * The local user ID is kept in the field named userId.
	 */
	public String getLocalUserId() {
		return userId;
	}
	public void setLocalUserId(String localUserId) {
		this.userId = localUserId;
	}
	public String getChatText() {
		return chatText;
	}
	public void setChatText(String chatText) {
		this.chatText = chatText;
	}
	public MessageEventCode getMsgEventCode() {
		return this.msgEventCode;
	}
	/**
	 * Returns a Boolean, not a boolean, so a caller writing if (ctx.isTyping()) fails with a
	 * NullPointerException when the flag was never set.
	 */
	public Boolean isTyping() {
		return isTyping;
	}
	public void setIsTyping(Boolean isTyping) {
		this.isTyping = isTyping;
	}	
	public Boolean isIncomingMessage() {
		return isIncomingMessage;
	}
	public void setIsIncomingMessage(Boolean isIncomingMessage) {
		this.isIncomingMessage = isIncomingMessage;
	}	
	public String getInvitationText() {
		return invitationText;
	}
	public void setInvitationText(String invitationText) {
		this.invitationText = invitationText;
	}
	public String getMeetingName() {
		return meetingName;
	}
	
	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public String getStatusText() {
		return statusText;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public Short getStatusModifier() {
		return statusModifier;
	}
	public void setStatusModifier(Short statusModifier) {
		this.statusModifier = statusModifier;
	}
	public String getDestinationId() {
		return destinationId;
	}
	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getIctCapabilities() {
		return ictCapabilities;
	}
	public void setIctCapabilities(String ictCapabilities) {
		this.ictCapabilities = ictCapabilities;
	}
	public Boolean isUsingIct() {
		return isUsingIct;
	}
	public void setIsUsingIct(Boolean isUsingIct) {
		this.isUsingIct = isUsingIct;
	}
	public Boolean isEncryptedConversation() {
		return isEncryptedConversation;
	}
	public void setIsEncryptedConversation(Boolean isEncryptedConversation) {
		this.isEncryptedConversation = isEncryptedConversation;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	
	/**
	 * The partner login ID is kept in the field named loginId.
	 */
	public String getPartnerLoginId() {
		return loginId;
	}
	
	public void setPartnerLoginId(String partnerLoginId) {
		this.loginId = partnerLoginId;
	}
	
	public Integer getPreviousStatus() {
		return previousStatus;
	}
	public void setPreviousStatus(Integer previousStatus) {
		this.previousStatus = previousStatus;
	}
	public void setNumberOfInvitees(Integer n) {
		this.numOfInvtees = n;
	}
	public Integer getNumberOfInvitees() {
		return numOfInvtees;
	}
	public void setConversationID(String url) {
		this.conversationID = url;
	}
	public String getConversationID() {
		return conversationID;
	}
	public void setPlaceId(String id) {
		this.placeId = id;
	}
	public String getPlaceId() {
		return placeId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMrcMeetingUrl() {
		return mrcMeetingUrl;
	}
	
	public void setMrcMeetingUrl(String url) {
		this.mrcMeetingUrl = url;
	}	

	/**
	 * Returns the stored array itself, so a caller that changes its contents changes what every
	 * later reader sees.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Keeps a reference to the caller's array rather than a copy.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public Map<String, ?> getProperties() {
		return properties;
	}

	/**
	 * The map is kept by reference. Its keys are strings but its value type is left open, so
	 * readers must cast the values they take out.
	 */
	public void setProperties(Map<String, ?> properties) {
		this.properties = properties;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * @return the disable
	 */
	public Boolean getDisable() {
		return this.disable;
	}

	/**
	 * @param disable the disable to set
	 */
	public void setDisable(Boolean disable) {
		this.disable = disable;
	}

	public String getCapabilityName() {
		return capabilityName;
	}

	public void setCapabilityName(String capabilityName) {
		this.capabilityName = capabilityName;
	}

	public String getCapabilityValue() {
		return capabilityValue;
	}

	public void setCapabilityValue(String capabilityValue) {
		this.capabilityValue = capabilityValue;
	}

	public Integer getCapabilityEventType() {
		return capabilityEventType;
	}

	public void setCapabilityEventType(Integer capabilityEventType) {
		this.capabilityEventType = capabilityEventType;
	}

	public Integer getAttributeKey() {
		return this.attributeKey;
	}

	/**
	 * Takes a primitive and boxes it, so once this is called the key can no longer be null. Before
	 * any call the getter returns null.
	 */
	public void setAttributeKey(int key) {
		this.attributeKey = new Integer(key);
	}

	public String getAttributeValue() {
		return this.attributeValue;
	}

	public void setAttributeValue(String value) {
		this.attributeValue = value;
	}

	public Boolean isRejoinedAcrossSession() {
		return this.isRejoinedAcrossSession;
	}

	public void setIsRejoinedAcrossSession(Boolean isRejoinedAcrossSession) {
		this.isRejoinedAcrossSession = isRejoinedAcrossSession;
	}

	public Integer getTimeoutContext() {
		return this.timeoutCtx;
	}

	/**
	 * As with the attribute key, the timeout is boxed from an int, so the getter returns null only
	 * if this was never called.
	 */
	public void setTimeoutContext(int timeout) {
		this.timeoutCtx = new Integer(timeout);
	}

	/**
	 * @return the isAutoConnect
	 */
	public Boolean isAutoConnect() {
		return this.isAutoConnect;
	}

	/**
	 * @param isAutoConnect the isAutoConnect to set
	 */
	public void setIsAutoConnect(Boolean isAutoConnect) {
		this.isAutoConnect = isAutoConnect;
	}
}
