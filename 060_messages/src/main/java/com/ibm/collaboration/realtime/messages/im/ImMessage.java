package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.MessageHandler;
import com.ibm.collaboration.realtime.messages.MsgProp;

/**
 * Base for IM events. Every value is a named property on the wrapped MessageEvent, so a getter and
 * its setter are linked only by the key string they share.
 */
public abstract class ImMessage extends Message {

	/**
	 * The Prop classes of the subclasses extend this one, so Prop.CONVERSATION_ID and the other
	 * shared keys resolve from any of them.
	 */
	public class Prop extends MsgProp {
		/**
		 * String Value indicating the conversation id
		 */
		public static final String CONVERSATION_ID = "conversationID";

		/**
		 * Boolean Value indicating if the message is enabled
		 */
		public static final String ENABLED = "enabled";

		/**
		 * Boolean Value indicating that the partner is typing within the
		 * conversation
		 */
		public static final String IS_TYPING = "isTyping";

		/**
		 * Boolean Value indicating that the conversation is encrypted
		 */
		public static final String ENCRYPTED_CONVERSATION = "encryptedConversation";

		/**
		 * The unique id of the local user
		 */
		public static final String LOCAL_UID = "localUID";

		/**
		 * Value indicating that the local user chooses not to share the content
		 */
		public static final String NOT_SHARING = "notSharing";

		/**
		 * The given text, the display name of the partner
		 */
		public static final String PARTNER_ALIAS = "partnerAlias";

		/**
		 * The given text, the contact id of the partner
		 */
		public static final String PARTNER_ID = "partnerID";

		/**
		 * The given text, the unique id of the partner
		 */
		public static final String PARTNER_UID = "partnerUID";

		/**
		 * Place ID for the conversation
		 */
		public static final String PLACE_ID = "placeID";

		/**
		 * Value indicating that the message is a system message (e.g.
		 * partner stopped typing), stored as a string
		 */
		public static final String SYSTEM_MESSAGE = "systemMessage";

	}

	public ImMessage(MessageEventCode messageEventCode) {
		super(messageEventCode);
	}

	public ImMessage(MessageEventCode messageEventCode, int flags) {
		super(messageEventCode, flags);
	}

	public ImMessage(MessageEvent messageEvent) {
		super(messageEvent);
	}

	/**
	 * handleMessage(this) picks its overload at compile time from the static type of this. Each
	 * concrete message must therefore override this method itself to reach its own handler.
	 */
	protected abstract void dispatchTo(MessageHandler handler);

	// Community ID where this event occurred
	public String getCommunityId() {
		// The value is stored under the literal key "connectionUID", not a Prop constant, so other
		// readers must use the same string. The String cast throws ClassCastException if a value
		// of another type was put under the key.
		return (String) getMessageEvent().getProperty("connectionUID");
	}

	// Community ID where this event occurred
	public void setCommunityId(String communityId) {
		getMessageEvent().setProperty("connectionUID", communityId);
	}


	// Conversation ID for this event.
	public String getConversationId() {
		return (String) getMessageEvent().getProperty(Prop.CONVERSATION_ID);
	}

	// Conversation ID for this event.
	public void setConversationId(String conversationId) {
		getMessageEvent().setProperty(Prop.CONVERSATION_ID, conversationId);
	}
	
	
	// Invite list for the event
	public String[] getInviteList() {
		// The same cast rule applies here: anything but a String array under "inviteList" throws.
		return (String[]) getMessageEvent().getProperty("inviteList");
	}
	
	// Set invite list for the event
	public void setInviteList(String[] inviteList) {
		getMessageEvent().setProperty("inviteList", inviteList);
	}
	
	// Invite topic for the event
	public String getInviteTopic() {
		return (String) getMessageEvent().getProperty("inviteTopic");
	}
	
	// Set invite topic for the event
	public void setInviteTopic(String inviteTopic) {
		getMessageEvent().setProperty("inviteTopic", inviteTopic);
	}
	
	
	// Whether the conversation is encrypted or not.
	public boolean isConversationEncrypted() {
		boolean returnValue = false;
		// Anything other than a Boolean, including a missing value, reads as false.
		Object object = getMessageEvent().getProperty(Prop.ENCRYPTED_CONVERSATION);
		if (object != null) {
			if (object instanceof Boolean) {
				returnValue = ((Boolean) object).booleanValue();
			}
		}

		return returnValue;
	}

	// Defines if the conversation is encrypted or not.
	public void setConversationEncrypted(boolean value) {
		this.setIsConversationEncrypted(value);
	}

	// Defines if the conversation is encrypted or not.
	public void setConversationEncrypted(Boolean value) {
		// A null Boolean is passed on to the event, and isConversationEncrypted reads it back as
		// false.
		this.setIsConversationEncrypted(value);
	}

	// Defines if the conversation is encrypted or not.
	public void setIsConversationEncrypted(boolean value) {
		getMessageEvent().setProperty(Prop.ENCRYPTED_CONVERSATION, value);
	}

	// Defines if the conversation is encrypted or not.
	public void setIsConversationEncrypted(Boolean value) {
		getMessageEvent().setProperty(Prop.ENCRYPTED_CONVERSATION, value);
	}

	public boolean isEnabled() {
		return super.getBooleanWithNullAsFalse(Prop.ENABLED);
	}

	public void setEnabled(boolean value) {
		this.setIsEnabled(value);
	}

	public void setIsEnabled(boolean value) {
		getMessageEvent().setProperty(Prop.ENABLED, value);
	}
	
	public boolean isIncomingMessage() {
		// "incomingMessage" is written as a Boolean, unlike systemMessage and usingICT, which are
		// kept as text.
		return super.getBooleanWithNullAsFalse("incomingMessage");
	}

	public void setIncomingMessage(boolean value) {
		this.setIsIncomingMessage(value);
	}
	public void setIncomingMessage(Boolean value) {
		this.setIsIncomingMessage(value);
	}

	public void setIsIncomingMessage(boolean value) {
		getMessageEvent().setProperty("incomingMessage", value);
	}
	public void setIsIncomingMessage(Boolean value) {
		getMessageEvent().setProperty("incomingMessage", value);
	}

	// The local user's alias
	public String getLocalAlias() {
		return (String) getMessageEvent().getProperty("localAlias");
	}

	// The local user's alias
	public void setLocalAlias(String localAlias) {
		getMessageEvent().setProperty("localAlias", localAlias);
	}
	
	/**
	 * Gets the Local contactID
	 * 
	 * @return String
	 */
	public String getLocalContactId() {
		return (String) getMessageEvent().getProperty("localID");
	}

	/**
	 * Sets the Local contactID
	 * 
	 * @param localContactId
	 */
	public void setLocalContactId(String localContactId) {
		getMessageEvent().setProperty("localID", localContactId);
	}

	// Partner Alias for the event
	public String getPartnerAlias() {
		return (String) getMessageEvent()
				.getProperty(Prop.PARTNER_ALIAS);
	}

	// Partner Alias for the event
	public void setPartnerAlias(String partnerAlias) {
		getMessageEvent().setProperty(Prop.PARTNER_ALIAS, partnerAlias);
	}

	// Partner alias, or the partner contact id when no alias is set
	public String getPartnerDisplayName() {
		// Falls back only on null, so an empty alias is returned as is. With no alias and contact
		// id "abc", the result is "abc".
		String name = getPartnerAlias();
		if (name == null) {
			name = getPartnerContactId();
		}
		return name;
	}

	// Partner contact id for the event
	public String getPartnerContactId() {
		return (String) getMessageEvent()
				.getProperty(Prop.PARTNER_ID);
	}

	// Partner contact id for the event
	public void setPartnerContactId(String partnerContactId) {
		getMessageEvent().setProperty(Prop.PARTNER_ID, partnerContactId);
	}

	// Partner unique id for the event
	public String getPartnerUniqueId() {
		return (String) getMessageEvent()
				.getProperty(Prop.PARTNER_UID);
	}

	// Partner unique id for the event
	public void setPartnerUniqueId(String partnerUniqueId) {
		getMessageEvent().setProperty(Prop.PARTNER_UID, partnerUniqueId);
	}
	
	
	// placeID for the event
	public String getPlaceId() {
		return (String) getMessageEvent().getProperty(Prop.PLACE_ID);
	}

	// placeID for the event
	public void setPlaceId(String placeId) {
		getMessageEvent().setProperty(Prop.PLACE_ID, placeId);
	}

	// Flag to determine if the message is a system message like "is typing"
	// notifications
	public boolean isSystemMessage() {
		// This flag is kept as text, so it is read with the string-boolean helper.
		return super.getStringBooleanWithNullAsFalse(Prop.SYSTEM_MESSAGE);
	}

	// Defines if the text is a system message or a normal chat text.
	public void setSystemMessage(boolean value) {
		this.setIsSystemMessage(value);
	}

	// Defines if the text is a system message or a normal chat text.

	public void setIsSystemMessage(boolean value) {
		// Stores "true" or "false" rather than a Boolean, to match the string read in
		// isSystemMessage.
		getMessageEvent().setProperty(Prop.SYSTEM_MESSAGE,
				Boolean.toString(value));
	}

	// The Text of this message
	public String getText() {
		return (String) getMessageEvent().getProperty("text");
	}

	// The Text of this message
	public void setText(String text) {
		getMessageEvent().setProperty("text", text);
	}
	
	// whether or not ICT is used for this conversation
	public boolean getUsingICT() {		
		// Kept as text like systemMessage; setUsingICT writes it with Boolean.toString.
		return getStringBooleanWithNullAsFalse("usingICT");
	}
	
	// set whether or not ICT is used for this conversation
	public void setUsingICT(boolean useICT) {
		getMessageEvent().setProperty("usingICT", Boolean.toString(useICT));		
	}	
}
