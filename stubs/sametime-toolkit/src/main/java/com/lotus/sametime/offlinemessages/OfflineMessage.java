// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.offlinemessages;

import java.util.Date;

/** A message the server kept for me while I was offline. */
public class OfflineMessage {

	private final String messageID;
	private final String senderUID;
	private final String senderName;
	private final String recipientUID;
	private final String recipientDisplayName;
	private final Date receivedTime;
	private final Date expirationDate;
	private final String message;
	private final boolean wasDelivered;

	public OfflineMessage(String messageID, String senderUID, String senderName, String recipientUID,
			String recipientDisplayName, Date receivedTime, Date expirationDate, String message, boolean wasDelivered) {
		this.messageID = messageID;
		this.senderUID = senderUID;
		this.senderName = senderName;
		this.recipientUID = recipientUID;
		this.recipientDisplayName = recipientDisplayName;
		this.receivedTime = receivedTime;
		this.expirationDate = expirationDate;
		this.message = message;
		this.wasDelivered = wasDelivered;
	}

	public String getMessageID() {
		return messageID;
	}

	public String getSenderUID() {
		return senderUID;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getRecipientUID() {
		return recipientUID;
	}

	public String getRecipientDisplayName() {
		return recipientDisplayName;
	}

	public Date getReceivedTime() {
		return receivedTime;
	}

	/** The stand-in's server keeps no earlier copy, so this is the time it got the message. */
	public Date getOriginalMsgReceivedTime() {
		return receivedTime;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getMessage() {
		return message;
	}

	public boolean getWasDelivered() {
		return wasDelivered;
	}
}
