/*
 * Wraps one Sametime OfflineMessage. Most getters pass straight through, while getMessage lazily
 * produces parsed text using the parsers registered with OfflineMessageMgr.
 */
package com.ibm.collaboration.realtime.rtcadapter.offline;

import com.lotus.sametime.offlinemessages.OfflineMessage;

import java.util.Date;
import java.util.List;

public class OfflineMessageWrapper {
	private OfflineMessage offlineMsg;
	private String parsedMsg;

	public OfflineMessageWrapper(OfflineMessage msg) {
		offlineMsg = msg;
	}

	public OfflineMessage getOfflineMessage() {
		return offlineMsg;
	}

	/**
	 * Runs the raw text through each registered parser in list order, feeding each result to the
	 * next, so parsers A then B yield B(A(raw)). The result is cached, and the method is
	 * synchronized so concurrent callers share one parse.
	 */
	synchronized public String getMessage() {
		if (parsedMsg == null) {
			String rawMessage = offlineMsg.getMessage();
			List<OfflineMessageParser> parsers = OfflineMessageMgr.getInstance().getOfflineMessageParsers();
			if (parsers != null && parsers.size() > 0) {
				for (OfflineMessageParser parser : parsers) {
					rawMessage = parser.parseOfflineMessage(rawMessage);
				}
			}
			parsedMsg = rawMessage;
		}
		return parsedMsg;
	}

	public String getSenderUID() {
		return offlineMsg.getSenderUID();
	}

	public Date getExpirationDate() {
		return offlineMsg.getExpirationDate();
	}

	public boolean getWasDelivered() {
		return offlineMsg.getWasDelivered();
	}

	public Date getReceivedTime() {
		return offlineMsg.getReceivedTime();
	}

	public String getMessageID() {
		return offlineMsg.getMessageID();
	}

	public boolean isSenderOfflineMsgSvc() {
		// Calling equals on the constant makes a null sender UID return false rather than throw.
		return "OFFLINE_MESSAGES_SERVICE".equals(offlineMsg.getSenderUID());
	}

	public String getSenderName() {
		return offlineMsg.getSenderName();
	}

	public String getRecipientUID() {
		return offlineMsg.getRecipientUID();
	}

	public String getRecipientDisplayName() {
		return offlineMsg.getRecipientDisplayName();
	}

	public Date getOriginalMsgReceivedTime() {
		return offlineMsg.getOriginalMsgReceivedTime();
	}

}
