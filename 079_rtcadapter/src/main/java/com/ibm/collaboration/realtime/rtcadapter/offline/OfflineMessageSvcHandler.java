/*
 * Bridges one community's Sametime offline-message component with the client's message-event bus.
 * The constructor fetches the component from the community's protocol session and registers itself
 * for server query callbacks, which handleOfflineMessageEvent turns into query success or failure
 * events carrying wrapped messages. For each partner, openOfflineImChannel creates an offline IM
 * and stores an OfflineImHandler in a shared map keyed by partner ID, and postOfflineMessage and
 * closeOfflineImChannel look the handler up there. Each handler listens to its IM, guards the open
 * with an optional timer, and reports open, failure, timeout, close and received text as events
 * tagged with its conversation ID.
 */
package com.ibm.collaboration.realtime.rtcadapter.offline;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterPlugin;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.rtcadapter.strings.Messages;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.offlinemessages.OfflineMessage;
import com.lotus.sametime.offlinemessages.OfflineMessageEvent;
import com.lotus.sametime.offlinemessages.OfflineMessageListener;
import com.lotus.sametime.offlinemessages.OfflineMessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * This class is responsible to register/listen IM offline message service - offline message query callbacks
 * 
 */
public class OfflineMessageSvcHandler implements OfflineMessageListener {
	/**
	 * Set only when the community's protocol session is an STSession; otherwise it stays null.
	 */
	private OfflineMessageService offlineMsgSvc;
	/**
	 * Maps each partner ID to the handler of that partner's most recent offline IM. It is created
	 * lazily by getOfflineImHandlers, so other code reaches it through that method.
	 */
	private HashMap<String ,OfflineImHandler> offlineImHandlers;
	private String communityId;
    private Logger logger = Logger.getLogger(OfflineMessageSvcHandler.class
            .getPackage().getName());

	public OfflineMessageSvcHandler(String myCommunityId) {
		if ( logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.initializeOfflineMsgService, myCommunityId);
			logger.fine(msg);
		}
		this.communityId = myCommunityId;
		RtcSession rtcSession = ((Community) CommunityUtil
				.getCommunity(myCommunityId)).getRtcSession();
		if (rtcSession.getProtocolSession() instanceof STSession) {
			// The component is looked up by its class-name string on the Sametime session. This
			// object is registered as its listener so query results reach
			// handleOfflineMessageEvent.
			this.offlineMsgSvc = (OfflineMessageService) ((STSession)rtcSession.getProtocolSession()).getCompApi("com.lotus.sametime.offlinemessages.OfflineMessageComp");
			this.offlineMsgSvc.addOfflineMessageListener(this);
		}
	}

	/**
	 * Creates the map lazily under this object's lock, so two first callers cannot each install a
	 * different map.
	 */
	synchronized private HashMap<String, OfflineImHandler> getOfflineImHandlers() {
		if (offlineImHandlers == null) {
			offlineImHandlers = new HashMap<String, OfflineImHandler>();
		}
		return offlineImHandlers;
	}
	
	/**
	 * Sends the text over the open offline IM of the partner, or posts a send failure event
	 * @param msgEvent
	 */
	public void postOfflineMessage(MessageEvent msgEvent) {
		String partnerId = (String) msgEvent
				.getProperty("partnerID");
		String text = (String) msgEvent.getProperty("text");
		String conversationId = (String) msgEvent.getProperty("conversationID");
		// The lookup is by partner, not by conversation, so the text goes over whichever IM the
		// partner's latest open created, whatever conversationID the event carries.
		OfflineImHandler IMHolder = getOfflineImHandlers().get(partnerId);
		Im tempIm = null;
		if (IMHolder != null) {
			tempIm = IMHolder.getIm();
			if (tempIm.isOpen()) {
				if (logger.isLoggable(Level.FINEST)) {
					String msg = NLS.bind(LogMessages.sendOfflineMessage, text);
					logger.finest(msg);
				}
				// On success the method returns here and posts no event.
				tempIm.sendText(true, text);
				return;
			}
		}
		
		// Reached when the partner has no handler or its IM is no longer open. The failure event
		// carries the conversation ID, and its message names the partner by display name.
		MessageEvent messageEvent = new MessageEvent(
				MessageEventConstants.ImOfflineTextSendFailed);
		messageEvent.setProperty("conversationID", conversationId);
		String title = Messages.error_offlineMsgServiveErrorTitle;
		String errMsg = NLS.bind(Messages.error_offlineMsgNoOpenImFound, PeopleUtil.getPerson(partnerId, communityId).getDisplayName());
		messageEvent.setProperty("title", title);
		messageEvent.setProperty("errorMsg", errMsg);
		MessageProcessor.getInstance().postMessageEvent(messageEvent);
	}

	/**
	 * To create and open an offline IM channel
	 * @param partnerId
	 * @param conversationId
	 */
	public void openOfflineImChannel(String partnerId, String conversationId) {
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.openOfflineMsgChannel, partnerId);
			logger.fine(msg);
		}
		OfflineImHandler offlineImHandler = getOfflineImHandlers()
				.get(partnerId);
		// Reuse path: an IM for this partner that is already open is rebound to the new
		// conversation ID, and success is posted at once, with no new open and no timer.
		if (offlineImHandler != null && offlineImHandler.getIm() != null
				&& offlineImHandler.getIm().isOpen()) {
			offlineImHandler.setConversationID(conversationId);
			MessageEvent msgEvent = new MessageEvent(
					MessageEventConstants.OfflineImOpenSuccess);
			msgEvent.setProperty("conversationID",
					conversationId);
			MessageProcessor.getInstance().postMessageEvent(msgEvent);
		} else {
			if (offlineImHandler != null) {
				// Stops the old handler's timer before the handler is replaced, so the replaced
				// open attempt does not later report a timeout.
				offlineImHandler.cancelTimeoutMonitor();
			}
			// The partner user is built from the ID alone, with empty name strings. The encryption
			// level and the last argument are passed to the component as given.
			Im im = offlineMsgSvc.createOfflineIm(new STUser(new STId(partnerId,
					""), "",
					""), EncLevel.ENC_LEVEL_RC2_40,
					1);
			offlineImHandler = new OfflineImHandler(im, conversationId,
					partnerId);
			// Stored before im.open() so this handler is already the current entry when imOpened
			// or imClosed look it up. It replaces any older handler, whose later imClosed then
			// leaves the map alone.
			getOfflineImHandlers().put(partnerId, offlineImHandler);
			if (logger.isLoggable(Level.FINE)) {
				String msg = NLS.bind(LogMessages.openOfflineIMChannel, partnerId);
				logger.fine(msg);
			}
			im.open();

			// The timer starts only after the open request has been issued.
			offlineImHandler.runTimeoutMonitor();
		}
	}

	/**
	 * To close the offline IM of the partner if it is open
	 * @param partnerId
	 */
	public void closeOfflineImChannel(String partnerId) {
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind(LogMessages.closeOfflineMsgChannel, partnerId);
			logger.fine(msg);
		}
		OfflineImHandler offlineImHandler = getOfflineImHandlers()
				.get(partnerId);

		Im im = null;
		if (offlineImHandler != null) {
			im = offlineImHandler.getIm();
			// Close is requested only for an open IM. The map entry is removed later by the
			// handler's imClosed callback, not here.
			if (im != null && im.isOpen()) {
				im.close(0);
			}
		}
	}

	public OfflineMessageService getOfflineMessageService() {
		return offlineMsgSvc;
	}

	
	/**
	 * Open Im handler to listen the callback from Im service
	 */
	private class OfflineImHandler implements ImListener {
		private Im im;
		private String conversationID;
		/**
		 * Set by the timer thread when the open took too long. Once it is true, imOpened closes
		 * the IM instead of reporting success, and cancelTimeoutMonitor does nothing.
		 */
		private boolean isTimeout = false;
		private Timer timeoutMonitor = null;
		private String partnerID;

		public OfflineImHandler(Im im, String conversationID, String partnerID) {
			this.im = im;
			this.partnerID = partnerID;
			this.conversationID = conversationID;
			this.im.addImListener(this);
		}

		/**
		 * Cancelling is skipped after a timeout because the timer task has already cancelled its
		 * own Timer.
		 */
		private void cancelTimeoutMonitor() {
			if (!isTimeout) {
				if (this.timeoutMonitor != null) {
					this.timeoutMonitor.cancel();
				}
			}
		}
		/**
		 * If open offline im channel takes too long, system will be stuck. To
		 * avoid this situation, we have hourclass check to see how long it
		 * takes. If timeout thta is not zero, there will be a timeout monitor
		 * run to see how long it takes to receive offline messages. If return
		 * messages cost longer seconds than timeout, we will send out error
		 * message to user and close this IM channel.
		 */
		public void runTimeoutMonitor(){
			// Following implementation should ensure timeout occurs only once 
			
			int timeout = RtcAdapterPlugin.getMessageBufferTimeoutSeconds();
			// A preference value of zero disables the monitor. Otherwise the delay is seconds
			// times 1000, so 30 gives one run after 30000 ms.
			if(timeout!=0){
				timeoutMonitor = new Timer("OfflineIMTimeoutTimer");
				timeoutMonitor.schedule(new TimerTask() {
					public void run() {
						// The flag is set before the event so that a late imOpened closes the IM.
						// Cancelling the Timer ends its background thread after this single run.
						isTimeout = true;
						timeoutMonitor.cancel();
						sendOutTimeoutEvent();
					}
				}, timeout*1000);			
			}
		}

		private void sendOutTimeoutEvent() {			
					if(logger.isLoggable(Level.SEVERE)){
						String msg = NLS.bind(LogMessages.err_openOfflineMsgImTimeout, this.partnerID);
						logger.severe(msg);
					}															
				// The timeout event carries both the conversation ID and the partner ID; this
				// method does not close the IM itself.
				MessageEvent openImFailedEvent = new MessageEvent(
						MessageEventConstants.OfflineIMOpenTimeOut);
				openImFailedEvent.setProperty("conversationID",
						conversationID);
				openImFailedEvent.setProperty("partnerID", partnerID);				
				MessageProcessor.getInstance()
						.postMessageEvent(openImFailedEvent);			

		}
		public Im getIm() {
			return im;
		}

		public void setConversationID(String conversationID) {
			this.conversationID = conversationID;
		}

		public void dataReceived(ImEvent arg0) {
			// Offline IM does not have data primitive - it shouldn't be
			// received here
			if (logger.isLoggable(Level.WARNING)) {
				String msg = NLS.bind(LogMessages.warn_dataReceivedByOfflineIM, this.partnerID);
				logger.warning(msg);
			}
		}

		/**
		 * Runs for both current and replaced handlers. Only the current one is removed from the
		 * map and drops its IM, but every call posts a close event with this handler's own
		 * conversation ID.
		 */
		public void imClosed(ImEvent arg0) {
			OfflineImHandler currentIMHolder = getOfflineImHandlers().get(
					this.partnerID);
			if (currentIMHolder == this) {
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.closeIMChannel, this.partnerID, Integer.toHexString(arg0.getReason()));
					logger.fine(msg);
				}
				// The listener is detached and the IM reference cleared, so later getIm calls on
				// this handler return null.
				im.removeImListener(this);
				// if the im that is being closed is the current ongoing im,
				// remove it
				// otherwise, do nothing
				getOfflineImHandlers().remove(this.partnerID);
				im = null;
			}
			cancelTimeoutMonitor();
			MessageEvent openImCloseEvent = new MessageEvent(
					MessageEventConstants.OfflineImClosed);
			openImCloseEvent.setProperty("conversationID",
					this.conversationID);
			// mark the event as not to be reopened when the close reason is excluded
			if(!reopenClosedOfflineIm(arg0))
				openImCloseEvent.setProperty("reopen",
						Boolean.FALSE);
			else if(logger.isLoggable(Level.FINE)){
				logger.fine(LogMessages.reopenImChannel);
			}
			// The reopen property is only ever set to FALSE. When reopening is allowed it is left
			// out, so a missing value means reopen.
			MessageProcessor.getInstance().postMessageEvent(openImCloseEvent);
		}
		
		/**
		 * Decides whether a closed offline IM should be reopened.
		 * It is not reopened if it was closed on purpose or if the close reason is listed
		 * in the skip-reopen error codes preference.
		 * @return true if the IM should be reopened
		 */
		private boolean reopenClosedOfflineIm(ImEvent arg0){
			// Defaults to reopen. Either the fixed on-purpose reason checked below or a match in
			// the preference list turns it off.
			boolean shouldReopenIM = true;
			// if the IM is closed on purpose, we don't need to reopen it
			// 0x80000236 means offline IM channel is closed by CL on purpose
			if (-2147483082 == arg0
					.getReason()) {
				shouldReopenIM = false;
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.offlineChannelClosedByCL);
				}
			} else {
				IPreferencesService preferences = Platform.getPreferencesService();
				// The preference holds comma-separated decimal integers. StringTokenizer does not
				// trim, so a token such as " 34" or a hex form such as "0x1F" fails
				// Integer.parseInt and is only logged.
				String skipReopenImStr = preferences.getString("com.ibm.collaboration.realtime.rtcadapter", RtcAdapterPlugin.PREF_SKIP_REOPEN_OFFLINE_IM_ERROR_CODES, null, null);
				if(skipReopenImStr!=null&&skipReopenImStr.length()>0){
					// For example, with the value "12,x,34" and reason 34: 12 does not match, "x"
					// is logged and skipped, and 34 matches, which ends the loop with false.
					StringTokenizer st = new StringTokenizer(skipReopenImStr,",");
					while (st.hasMoreTokens()) {
						String eachToken = st.nextToken();
						try {
							int code = Integer.parseInt(eachToken);							
							if(arg0.getReason()==code){
								shouldReopenIM = false;
								if (logger.isLoggable(Level.FINE)) {
									String msg = NLS.bind(LogMessages.willNotReopenOfflineIm, code);
									logger.fine(msg);
								}
								break;
							}
						}
						catch(NumberFormatException ne){
							if (logger.isLoggable(Level.FINE)) {
								String msg = NLS.bind(LogMessages.invalidSkipReopenOfflineImErrorCode, eachToken);
								logger.fine(msg);
							}
						}	
					}
					
					
				}
			}
			return shouldReopenIM;
		}

		public void imOpened(ImEvent arg0) {
			// Success is reported only if the timer has not fired. After a timeout, the late IM is
			// closed instead.
			if (!isTimeout) {
				cancelTimeoutMonitor();
				if (logger.isLoggable(Level.FINE)) {
					String msg = NLS.bind(LogMessages.offlineMsgImOpenSuccess, this.partnerID);
					logger.fine(msg);
				}
				MessageEvent msgEvent = new MessageEvent(
						MessageEventConstants.OfflineImOpenSuccess);			
				msgEvent.setProperty("conversationID",
						conversationID);
				MessageProcessor.getInstance().postMessageEvent(msgEvent);
			} else {
				im.close(0);
			}
		}

		public void openImFailed(ImEvent arg0) {
			
			// If the partner is null, an empty ID is logged; the reason is logged in hex.
			STUser user = arg0.getIm().getPartner();
			String uid = user==null ? "" : user.getId().getId();
			String errCode = Integer.toHexString(arg0.getReason());
			String message = NLS.bind(LogMessages.warn_openOfflineMsgImFail, uid, errCode);
			logger.warning(message);
			
			cancelTimeoutMonitor();
			MessageEvent msgEvent = new MessageEvent(
					MessageEventConstants.OfflineImOpenFailed);
			msgEvent.setProperty("conversationID",
					conversationID);
			String title = null;
			String errMsg = null;

			// The reason code picks the user-facing text. Two codes share the not-allowed message,
			// one gives service-unavailable, one gives recipient-limit, and any other code gives
			// the generic unknown-error message. The title is the same for every case.
			switch (arg0.getReason()) {
			case -2147483642:
			case -2147482622:
				errMsg = NLS.bind(Messages.error_offlineMsgNotAllowed, PeopleUtil.getPerson(partnerID, communityId).getDisplayName());
				break;
				
			case -2147483635:
				errMsg = Messages.error_offlineMsgServiceUnavailable;
				break;
				
			case -2147482623:
				errMsg = NLS.bind(Messages.error_offlineMsgRecipientLimitExceeded, PeopleUtil.getPerson(partnerID, communityId).getDisplayName());
				break;
								
			default:
				errMsg = Messages.error_offlineMsgServiceUnknownError;
			}
			
			title = Messages.error_offlineMsgServiceNotAvaiTitle;
			msgEvent.setProperty("title", title);
			msgEvent.setProperty("errorMsg", errMsg);
			MessageProcessor.getInstance().postMessageEvent(msgEvent);
		}

		public void textReceived(ImEvent arg0) {
			if (logger.isLoggable(Level.FINEST)) {
				String msg = NLS.bind(LogMessages.receiveOfflineMsgServerResponse, arg0.getText());
				logger.finest(msg);
			}
			// Each server reply becomes a text-received event for this handler's current
			// conversation. The text property is omitted when the text is null, and every event is
			// flagged for the sequential work-item thread.
			MessageEvent msg = new MessageEvent(
					MessageEventConstants.ImOfflineTextReceived);
			msg.setProperty("conversationID",
					this.conversationID);			
			String text = arg0.getText();
			if (text != null) {
				msg.setProperty("text", text);
			}
			msg.setProperty("useSequentialWorkItemThread",Boolean.TRUE);
			msg.setProperty("partnerID",partnerID);
			msg.setProperty("msgType","text");			
			MessageProcessor.getInstance().postMessageEvent(msg);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lotus.sametime.offlinemessages.OfflineMessageListener#handleOfflineMessageEvent
	 * (com.lotus.sametime.offlinemessages.OfflineMessageEvent)
	 */
	public void handleOfflineMessageEvent(OfflineMessageEvent evt) {
		// The community is used here only for its alias in log messages.
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		// Event types other than the two handled cases pass through the switch with no action.
		switch (evt.getType()) {
		case OfflineMessageEvent.OFFLINE_MESSAGES_RECEIVED:			
			List messages = evt.getOfflineMessages();
			if(logger.isLoggable(Level.FINE)){
				String msg = NLS.bind(LogMessages.receiveOfflineMessageFromServer, new Object[]{messages.size(),community.getAlias(), evt.pushedByServer()});
				logger.fine(msg);
			}			
			// Each OfflineMessage is wrapped in list order. The raw list is untyped, so every
			// element is cast to OfflineMessage.
			ArrayList<OfflineMessageWrapper> wrapperMsgList = new ArrayList<OfflineMessageWrapper>(
					messages.size());

			Iterator iterator = messages.iterator();
			while (iterator.hasNext()) {
				wrapperMsgList
						.add(new OfflineMessageWrapper((OfflineMessage) iterator
								.next()));
			}

			
				// Success goes out as a MessageEventContext, with the community ID set both as a
				// property and on the context, unlike the plain MessageEvent used for failures.
				MessageEventContext msgContext = new MessageEventContext(
						MessageEventConstants.ImOfflineMsgQuerySuccess);
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("communityId", communityId);
				properties.put("offlineMessages", wrapperMsgList);
				properties.put("pushedByServer", evt.pushedByServer());
				msgContext.setProperties(properties);
				msgContext.setCommunityId(communityId);
				MessageEventUtil.postMessageEvent(msgContext);
			

			break;
		case OfflineMessageEvent.QUERY_OFFLINE_MESSAGES_FAILED:
			if (logger.isLoggable(Level.SEVERE)) {
				String msg = NLS.bind(LogMessages.err_queryOfflineMessageFailed, community.getAlias());				
				logger.severe(msg);
			}
			// The failure event carries only the community ID plus a fixed title and message; no
			// detail from evt is passed on.
			MessageEvent messageEvent = new MessageEvent(
					MessageEventConstants.ImOfflineMsgQueryFailed);
			messageEvent.setProperty("communityId",
					communityId);
			String title = Messages.error_offlineMsgServiveErrorTitle;
			String errMsg = Messages.error_offlineMsgQueryMsgFailed;
			messageEvent.setProperty("title", title);
			messageEvent.setProperty("errorMsg", errMsg);
			MessageProcessor.getInstance().postMessageEvent(
					messageEvent);

			break;
		}
	}

}
