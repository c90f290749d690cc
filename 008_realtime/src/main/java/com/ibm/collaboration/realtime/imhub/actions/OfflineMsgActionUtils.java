/*
 * Static helpers for offline messages: one posts an event asking for the offline message viewer of
 * a community, and the other tests whether a community can use the offline message service right
 * now. The check walks from the community to its RtcSession, then to the Sametime protocol session
 * and its component API. It returns false as soon as any step fails and logs the outcome at FINER.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.offlinemessages.OfflineMessageService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineMsgActionUtils {

	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(OfflineMsgActionUtils.class.getName());

	public static void sendOfflineMessageViewerOpenEvent(String selectedCommunity) {

		MessageEvent e = new MessageEvent(MessageEventConstants.ImOfflineMsgViewerOpen);
		// The receiver finds the target community through the communityId property.
		e.setProperty("communityId", selectedCommunity);
		MessageProcessor.getInstance().postMessageEvent(e);
	} // End of sendOfflineMessageViewerOpenEvent()

	public static boolean isOMSAAvailableByCommunity(CommunityInternal community) {

		// A null or logged-out community is reported as unavailable without touching its session.
		if ((community != null) && community.isLoggedIn()) {

			RtcSession sink = community.getRtcSession();
			// the protocol session is not always an STSession, so check before casting
			if (sink.getProtocolSession() instanceof STSession) {

				STSession session = (STSession) sink.getProtocolSession();

				// The component is looked up by its class name string; a null result means the
				// component is not registered on this session.
				OfflineMessageService messageService = (OfflineMessageService) session.getCompApi("com.lotus.sametime.offlinemessages.OfflineMessageComp");

				if (messageService != null && messageService.isServiceUp()) {
					logger.log(Level.FINER, "Offline Messages service is available");
					return true;
				}
			}
		}

		logger.log(Level.FINER, "Offline Messages service is not available");
		return false;
	}

}
