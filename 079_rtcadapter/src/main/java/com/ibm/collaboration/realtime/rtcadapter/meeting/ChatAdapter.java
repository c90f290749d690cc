/*
 * Connects one meeting's chat tool to the application's message-event bus. Outgoing text and data
 * go to the chat tool, are written to a lazily found ledger, and may be announced as sent events.
 * Incoming chat events are logged and sorted by message type and subtype, then reposted as
 * received, typing, failure, rich-text or capability events through MessageEventUtil or
 * MessageProcessor. Rich text is negotiated per partner login with one-byte "data"/"richtext"
 * messages, with the result kept in loginIdToMsgSubType. In one-to-one plain chats, span-wrapped
 * text early in the conversation is also taken as a sign of rich text.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.hcl.sametime.ledger.Ledger;
import com.hcl.sametime.ledger.Receipt;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventUtil;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.PersonLogin;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterPlugin;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterUtil;
import com.ibm.collaboration.realtime.rtcadapter.RtcConstants;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.tools.chat.ChatTypingListener;
import com.ibm.collaboration.realtime.util.LogUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.osgi.util.NLS;

/**
 * Receives both chat messages and typing notifications for a single MeetingContext, and is built
 * only through the package-private constructor.
 */
public class ChatAdapter implements ChatMessageListener, ChatTypingListener {
	
	//The HTML empty response sent from the web client when it has nothing to send.
	private static final String EMPTY_RICH_TEXT_STRING = "&#160;";
	private static final String EMPTY_STRING = "";
	
    final private static Logger logger = Logger.getLogger(ChatAdapter.class.getName());
    
    /**
     * Frames the multi-line entry written to the incoming-chat log in debugMessageReceived.
     */
    final private static String lineSeparator = System.getProperty("line.separator");

    /**
     * Supplies the community id and the local user id for every event context built here.
     */
    final private CommunityInternal community;
    final private MeetingContext meetingCtx;
    /**
     * Cached by getChatTool on the first non-null value; read it through that method, not
     * directly.
     */
    private ChatTool chatTool;

    // Map<loginID, subtype>, where subtype is html OR plain
    private Map<String, String> loginIdToMsgSubType = null;
    /**
     * Counts plain messages per login in one-to-one chats for the span heuristic in
     * handleTextMessage. It is created on first use, stores values 1 to 9, and -1 once a message
     * starts with "<span" but does not end with "</span>".
     */
    private Map<String, Integer> loginIdToMsgCount = null;
    
	/**
	 * Set to true only when handleRichTextMessage receives the single byte -35, and never reset in
	 * this class. While true, outgoing text/html is sent as raw bytes instead of decoded text.
	 */
	private boolean sendRichTextAsData = false;

    /**
     * Filled by getLedger; stays null while the plugin returns no ledger for the partner or place.
     */
    private Ledger ledger = null;
    /**
     * lazily initialize the ledger. ledger must be initialized before use
     * @return the ledger for the conversation partner or place
     */
    private synchronized Ledger getLedger() {
        // The method is synchronized, so concurrent senders and receivers find the ledger only
        // once.
        if (this.ledger == null) {
            // Stays empty when the meeting is neither one-to-one nor one-to-many.
            String ledgerWith = "";
            if (MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType()) {
                String initId = meetingCtx.getInitiator();
                // The ledger is keyed by the other party. If the local user "u1" is the initiator
                // and the invitees are ["u2"], the key is "u2"; if "u2" initiated, the key is "u2"
                // as well. Needs at least one invitee when the local user initiated.
                ledgerWith = (initId.equals(meetingCtx.getLocalUserId())) ? meetingCtx.getInviteeContactIds()[0] : initId;
            }
            else if (MeetingContext.TYPE_ONE_TO_MANY == meetingCtx.getMeetingType()) {
                ledgerWith = meetingCtx.getPlaceId();
            }
            // A null result leaves the field null, so the lookup runs again on the next call;
            // every caller tests for null before writing.
            this.ledger = RtcAdapterPlugin.getLedgerWith(ledgerWith);
        }
        return this.ledger;
    }
    
    ChatAdapter(MeetingContext meetingCtx, CommunityInternal community) {
        this.meetingCtx = meetingCtx;
        this.community = community;
    }
    
    /**
     * Not synchronized. If the meeting context has no chat tool yet, the lookup is simply repeated
     * on later calls.
     */
    ChatTool getChatTool() {
        if (this.chatTool == null) {
            this.chatTool = meetingCtx.getChatTool();
        }
        return this.chatTool;
    }
    
    /**
     * Keeps one-byte data/richtext control messages, such as the acknowledgement sent by
     * sendRichTextAcknowledgement, out of the ledger. Every other payload is recorded.
     */
    private boolean filterFromLedger(
            String messageType, String messageSubtype,
            byte[] messageBytes){
        if (messageType.equals("data")
                && messageSubtype.equals("richtext")) {
            if (messageBytes.length == 1) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The chat tool is called before the ledger, so a receipt exists only for text already handed
     * off. The text-sent event, which carries that receipt, is posted only when postTextSend is
     * true.
     */
    private void internalSendMessage(String message, boolean postTextSend, boolean isRichText) {
        this.getChatTool().sendMessage(message);
        Receipt receipt = (this.getLedger() == null) ? null : 
            this.getLedger().write(message);
        if (postTextSend) {
            MessageEventUtil.postMessageEvent(
                    getTextSentMessageEventContext(receipt, message, isRichText));
        }
    }
    
    /**
     * Byte sends are recorded unless filterFromLedger rejects them. A sent event is posted only
     * for the one-byte data/command marker recognised by isMixedContentEnd.
     */
    private void internalSendMessage(
            String messageType, String messageSubtype, byte[] messageBytes) {
        this.getChatTool().sendMessage(messageType, messageSubtype, messageBytes);
        if (!filterFromLedger(messageType, messageSubtype, messageBytes)) {
            Receipt receipt = (this.getLedger() == null) ? null : 
                this.getLedger().write(messageBytes);
            if (this.isMixedContentEnd(messageType, messageSubtype, messageBytes)) {
                MessageEventUtil.postMessageEvent(
                        getMixedContentSentMessageEventContext(receipt));
            }
        }
    }

    /**
     * Posts a text-sent event whose properties carry the text under "plainText".
     */
    synchronized void sendPlainTextMessage(String message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.sendingPlainTextMsg, meetingCtx.getConversationId()+"::"+meetingCtx.getMeeting()));
        }
        
        internalSendMessage(message, true, false);
    }
    
    synchronized void sendMessage(String message) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.sendingTextMsg, meetingCtx.getConversationId()+"::"+meetingCtx.getMeeting()));
        }
        // No sent event is posted on this path, because postTextSend is false.
        internalSendMessage(message, false, true);

    }
    
    synchronized void sendMessage(byte[] messageBytes) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.sendingBytesMsg, meetingCtx.getConversationId()+"::"+meetingCtx.getMeeting()));
        }
        // Sends raw bytes with type and subtype "asdf"; handleMessageReceived routes incoming
        // "asdf" messages the same way as "data".
        internalSendMessage("asdf", "asdf", messageBytes);
    }

    synchronized void sendMessage(String messageType, String messageSubtype, byte[] messageBytes) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, NLS.bind(LogMessages.sendingMsg, new String[] {
            		meetingCtx.getConversationId() + "::" + meetingCtx.getMeeting(), messageType,
            		messageSubtype }));
        }
        // Resolves and caches the chat tool before either send path below runs.
        this.getChatTool();

        // Only text/html has two paths. Every other type and subtype pair goes out unchanged as
        // bytes.
        if ("text".equals(messageType)) {
            if ("html".equals(messageSubtype)) {
            	if (this.sendRichTextAsData) {
            		this.internalSendMessage(messageType, messageSubtype, messageBytes);
            	} else {
            		// The html bytes are decoded to a string and sent as text. A sent event then
            		// carries the string under "richText".
            		this.internalSendMessage(RtcAdapterUtil.getUTFString(messageBytes), true, true);
            	}

            } else {
                this.internalSendMessage(messageType, messageSubtype, messageBytes);
            }
        } else {
            this.internalSendMessage(messageType, messageSubtype, messageBytes);
        }
    }
    
    /**
     * Not synchronized as a whole. handleMessageReceived locks the meeting context only for its
     * leaving check.
     */
    public void messageReceived(ChatEvent e) {
        debugMessageReceived(e);
        handleMessageReceived(e);
    }

    /**
     * Utility method to log relevant details
     */
    private void debugMessageReceived(ChatEvent e) {
        // The body runs only when FINE logging or incoming-chat logging is on, so normal delivery
        // pays no string-building cost.
        if (logger.isLoggable(Level.FINE) || LogUtils.logChatMessagesIn()) {
        	
        	// Protect logging from throwing any errors
        	try {
	        	String messageType = e.getMessageType();
	        	
	            String name = e.getPartner().getDisplayName();
				String loginId = e.getPartner().getKey().getId();
	            String partner = loginId+"::"+name;
	            String conversation = meetingCtx.getConversationId()+"::"+meetingCtx.getMeeting();
	            String messageSubtype = e.getMessageSubtype();
	            // Stays "na" when the event has no message string.
	            String byteOrBlockLen = "na";
	            
	        	String chatString = e.getMessageString();
	        	
	        	// Strip the HTML to log the text length without markup
	        	if (null != chatString) {
		        	String chatStringNoHtml = RtcAdapterUtil.stripHtml(chatString);
		        	
	        		// If stripping leaves only the web client's empty placeholder, the logged
	        		// length is 0 instead of 6.
	        		if (EMPTY_RICH_TEXT_STRING.equals(chatStringNoHtml)) {
	        			chatStringNoHtml = "";
	        		}
	 	        	byteOrBlockLen = String.valueOf(chatStringNoHtml.length());
	        	}
		        
	        	// The same five arguments feed both the FINE log line and the header of the
	        	// incoming-chat log entry.
	        	String[] bindArgs = new String[] {messageType, messageSubtype, byteOrBlockLen, partner, conversation};
	        	
	            if (logger.isLoggable(Level.FINE)) {
	            	logger.log(Level.FINE, NLS.bind(LogMessages.ChatAdapter_2, bindArgs));
	            }
	            
	            // Only this log receives the full message text and the formatted bytes, written at
	            // FINEST.
	            if (LogUtils.logChatMessagesIn()) {
	            	
	            	StringBuilder message = new StringBuilder();
	            	
	            	message.append(lineSeparator);
	            	message.append("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
	            	message.append(lineSeparator);
	            	message.append("RTCADAPTER::::" + NLS.bind(LogMessages.ChatAdapter_2, bindArgs));
	            	message.append(lineSeparator);
	            	message.append(lineSeparator);
	            	message.append("                   :: Message    :: " + e.getMessageString());
	            	message.append(lineSeparator);
	            	message.append("                   :: Bytes      :: " + LogUtils.formatBytes(e.getMessageBytes()));
	            	message.append(lineSeparator);
	            	message.append("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - ");
	            	message.append(lineSeparator);
	            	
	            	LogUtils.LOGGER_CHAT_MSG_IN.finest(message.toString());
	            	 
	            }
	        	
        	} catch(Exception ex) {
        		// Logging failures are only logged, never rethrown, so messageReceived still goes
        		// on to handleMessageReceived.
        		if (logger.isLoggable(Level.FINE)) {
        			logger.logp(Level.FINE, this.getClass().getName(), "debugMessageReceived", ex.getLocalizedMessage(), ex);
        		}
        		
        		if (LogUtils.logChatMessagesIn()) {
        			LogUtils.LOGGER_CHAT_MSG_IN.logp(Level.FINE, this.getClass().getName(), "debugMessageReceived", ex.getLocalizedMessage(), ex);
        		}
        	}
        }
    }

    /**
     * Logs the failed text at WARNING and the conversation at INFO before deciding whether to
     * propagate.
     */
    public void messageSendFailed(ChatEvent e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.warning(NLS.bind(LogMessages.err_messageSendFailed, e.getMessageString()));
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, NLS.bind(LogMessages.info_ChatAdapter_4, meetingCtx.getConversationId()));
        }
        
        // A failed data/richtext send is dropped after a warning. Every other failure becomes an
        // ImTextSendFailed event for the partner.
        if ("data".equals(e.getMessageType())
        		&& "richtext".equals(e.getMessageSubtype())) {
        	//don't propagate the event
        	logger.warning("Skipping failure propagation for failed data send because message type is a rich text ack.");
        } else {
            MessageEventUtil.postMessageEvent(
            		getMessageEventContext(MessageEventConstants.ImTextSendFailed, e));
        }
    }

    /**
     * Posts ImTextSent for every delivery confirmation, whatever the meeting type.
     */
    public void messageSent(ChatEvent e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.ChatAdapter_6+meetingCtx.getConversationId());
        }

        MessageEventUtil.postMessageEvent(getMessageEventContext(MessageEventConstants.ImTextSent, e));
    }

    /**
     * Both typing callbacks post the same ImTextTyping code; only the isTyping flag tells start
     * from stop.
     */
    public void startedTyping(ChatEvent e) {
        debugTypingEvent(e, LogMessages.ChatAdapter_8);
        MessageEventContext context = getMessageEventContext(MessageEventConstants.ImTextTyping, e);
        context.setIsTyping(Boolean.TRUE);
        MessageEventUtil.postMessageEvent(context);
    }

    public void stoppedTyping(ChatEvent e) {
        debugTypingEvent(e, LogMessages.ChatAdapter_10);
        MessageEventContext context = getMessageEventContext(MessageEventConstants.ImTextTyping, e);
        context.setIsTyping(Boolean.FALSE);
        MessageEventUtil.postMessageEvent(context);
    }

    /**
     * Runs only at FINEST, and any exception while reading partner details is logged, not thrown.
     */
    private void debugTypingEvent(ChatEvent e, String fmtMsg) {
        if (logger.isLoggable(Level.FINEST)) {
        	
        	// Protect logging from throwing any errors
        	try {
	            String name = e.getPartner().getDisplayName();
	            String loginId = e.getPartner().getKey().getId();
	            String partnerInfo = loginId+"::"+name;
	            String conversationInfo = meetingCtx.getConversationId()+"::"+meetingCtx.getMeeting();
	            logger.log(Level.FINEST, NLS.bind(fmtMsg, conversationInfo, partnerInfo));
	            
        	} catch(Exception ex) {
        		this.logger.logp(Level.FINEST, this.getClass().getName(), "debugTypingEvent", ex.getLocalizedMessage(), ex);		
        	}
        }
    }

    // ---------------------------------------------------------------
    // Rich Text support
    // ---------------------------------------------------------------
    /**
     * Make sure the local [user:chatMsgSubType] map is initialized
     */
    synchronized Map<String, String> getLoginIdToMsgSubType() {
    	// Synchronized lazy creation, so all callers share one map. The map is itself synchronized
    	// for single get, put and remove calls.
    	if(this.loginIdToMsgSubType == null) {
    		this.loginIdToMsgSubType = Collections.synchronizedMap(new HashMap<String, String>(2));
    	}
		return this.loginIdToMsgSubType;
	}
    
    /**
     * The INFO messages report only a new or changed subtype. The put always runs and replaces any
     * earlier value for that login.
     */
    private void setMsgSubType(String loginId, String msgSubType) {
        if (logger.isLoggable(Level.INFO)) {
        	String oldType = getLoginIdToMsgSubType().get(loginId);
	        if (oldType == null) {
	            logger.log(Level.INFO, "new chat subtype:"+msgSubType+" id:"+loginId+" conv:"+meetingCtx.getConversationId());
	        } else {
	            if (!oldType.equals(msgSubType)) { //changed
	                logger.log(Level.INFO, "changed chat subtype:"+msgSubType+" id:"+loginId+" conv:"+meetingCtx.getConversationId());
	            }
	        }
        }
        getLoginIdToMsgSubType().put(loginId, msgSubType);
    }

	/**
	 * Sends the acknowledgement only when enableRichText allows it for this person; otherwise it
	 * logs at FINE.
	 */
	protected void sendRichTextAcknowledgement(PersonInternal person) {
		// Is Rich Text enabled?
		boolean isEnabled = enableRichText(person);
		if(isEnabled) {
			sendRichTextAcknowledgement();
		} else {
            if (ChatAdapter.logger.isLoggable(Level.FINE)) {
            	ChatAdapter.logger.fine(NLS.bind("Rich text is disabled, not sending sendRichTextAcknowledgement to [{0}] ", person.getDisplayName()));
            }    		
		}
	}    
    
     /**
     * A preference can disable Rich Text.
     * Anonymous users cannot use Rich Text unless allowed by preference.
     * 
     * @param event
     * @return isRichTextAllowed
     */
	private boolean enableRichText(ChatEvent event) {
		// Builds the person from the event's partner and this adapter's community id, then applies
		// the preference rules.
		PersonInternal person = PeopleUtil.initIncomingPerson(event.getPartner(),
				this.community.getId());
		return this.enableRichText(person);
	}

	/**
	 * The global disable preference, false when unset, wins first. Otherwise the anonymous
	 * preference, true when unset, blocks only anonymous persons. With both preferences unset, an
	 * anonymous person gets false and a named person gets true. A null person gets true unless
	 * rich text is disabled globally.
	 */
	private boolean enableRichText(PersonInternal person) {
		boolean answer = true;

		IPreferencesService ps = Platform.getPreferencesService();

		if (ps.getBoolean("com.ibm.collaboration.realtime.rtcadapter",
				RtcAdapterPlugin.PREF_DISABLE_RICH_TEXT, false, null)) {
			answer = false;
			if (ChatAdapter.logger.isLoggable(Level.FINEST)) {
				ChatAdapter.logger.finest(NLS.bind(LogMessages.richTextDisabled, RtcAdapterPlugin.PREF_DISABLE_RICH_TEXT));
			}
		} else if (person != null) {
			if (ps.getBoolean("com.ibm.collaboration.realtime.rtcadapter",
					RtcAdapterPlugin.PREF_DISABLE_RICH_TEXT_WITH_ANON, true, null)) {
				if (person.isAnonymous()) {
					answer = false;
					if (ChatAdapter.logger.isLoggable(Level.FINEST)) {
						ChatAdapter.logger.finest(NLS.bind(LogMessages.richTextDisabledForAnon, new String[] {
							person.getId(),
							person.getDisplayName(),
							RtcAdapterPlugin.PREF_DISABLE_RICH_TEXT_WITH_ANON}));
					}
				}
			}
		}
		return answer;
	}

  /**
	 * Sends the rich text acknowledgement to the partner.
	 */
	private void sendRichTextAcknowledgement() {
		if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.ChatAdapter_12+meetingCtx.getConversationId());
        }

        // Goes through the synchronized sendMessage routing. Because the type is "data", the bytes
        // are sent as they are, and a one-byte payload is kept out of the ledger.
        this.sendMessage("data", "richtext", RtcConstants.RICH_TEXT_YES_BYTES);
	}

	/**
	 * When onlyIfPartnerIsRichTextCapable is true, the acknowledgement is sent only if this login
	 * is already recorded as "html". Otherwise it is always sent.
	 */
	private void sendRichTextAcknowledgement(String partnerLoginId, boolean onlyIfPartnerIsRichTextCapable) {
        boolean doSend = false;
        if (onlyIfPartnerIsRichTextCapable) {
	        if ("html".equals(this.getLoginIdToMsgSubType().get(partnerLoginId))) {
	            doSend = true;
	        }
	        else {
	            if (logger.isLoggable(Level.FINE)) {
		            logger.fine(LogMessages.ChatAdapter_14);
	            }
	        }
        }
        else {
        	doSend = true;
        }

        if (doSend) {
            this.sendRichTextAcknowledgement();
        }
    }

	/**
	 * The partner's subtype is read when the job runs, not when it is scheduled. An "html" entry
	 * recorded during the delay therefore still lets the acknowledgement go out.
	 */
	protected void sendRichTextAcknowledgement(
			final String partnerLoginId, 
			final boolean onlyIfPartnerIsRichTextCapable,
            long delayMillis) {
		Job job = new Job("Rich Text Acknowledgment Job") { //$NON-NLS-1$
				
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ChatAdapter.this.sendRichTextAcknowledgement(
		            	partnerLoginId, 
		            	onlyIfPartnerIsRichTextCapable);				
				return Status.OK_STATUS;
			}
		};			

		// INTERACTIVE priority asks the job manager to run the acknowledgement ahead of background
		// jobs.
		job.setPriority(Job.INTERACTIVE);
		job.schedule(delayMillis);    	
	}

    void handleMessageReceived(ChatEvent e) {
    	// Locks the meeting context so the leaving flag, the got-message flag and the leave job
    	// are read and changed together. The message itself is handled after the lock is released,
    	// whether or not the meeting is being left.
    	synchronized (meetingCtx) {
        	if (meetingCtx.isLeavingMeeting()) {
        		meetingCtx.setGotMsgWhileLeaving(true);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("got msg while leaving: " + e.getMessageString());
                }
        		if (meetingCtx.leaveMessageJob != null) {
        			// This cancel will not stop it if it is already running
        			meetingCtx.leaveMessageJob.cancel();
        			logger.fine("cancelled LeaveMessageJob");
        			// Clearing the field stops later messages from cancelling the same job again.
        			meetingCtx.leaveMessageJob = null;
        		}
        	}
    	}
        // else post the msg, even if we are leaving.
        String messageType = e.getMessageType();

        // Routes by type: "text" to handleTextMessage; "data" and "asdf" to the rich-text or bytes
        // handler by subtype; capData/imageTransfer to the image handler. Any other type is only
        // logged.
        if ("text".equals(messageType)) {
            handleTextMessage(e);
        } else if ("data".equals(messageType)
                || "asdf".equals(messageType)) {
            if ("richtext".equals(e.getMessageSubtype())) {
                this.handleRichTextMessage(e);
            }
            else {
                this.handleBytesMessage(e);
            }
        } else if ("capData".equals(messageType)     
                && "imageTransfer".equals(e.getMessageSubtype())) {
                this.handleImageTransferMessage(e);
        }
        
	}

	   /**
     * Rich text acknowledgement message has arrived.
     * 
     * @param e
     */
    private void handleRichTextMessage(ChatEvent e) {
        // The partner's login id; it may be empty, in which case the person's contact id is used
        // for the "html" entry instead.
        String loginId = e.getPartner().getContactId();
        
		PersonInternal person = PeopleUtil.initIncomingPerson(e.getPartner(), meetingCtx.getCommunityId());
        
        byte[] bytes = e.getMessageBytes();
        
        // Only single-byte payloads are acted on. Longer ones produce no state change and no
        // event.
        if (bytes.length == 1) {
            boolean isRichTextAllowed;
            if (enableRichText(e)) {
                // With rich text allowed, the single byte chooses the outcome: -18 records "html",
                // -35 records "html" and also switches outgoing html to raw data, and any other
                // byte records "plain".
                if (bytes[0] == -18) {
                    // believe the acknowledgement
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.ChatAdapter_17+meetingCtx.getConversationId());
                    }
                    isRichTextAllowed = true;

                    if (loginId != null && loginId.length() != 0) {
                        this.setMsgSubType(loginId, "html");
                    }
                    else {
                        this.setMsgSubType(person.getContactId(), "html");
                    }
                }
                else if (bytes[0] == -35) {
                    // rich text is sent as data from now on
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.ChatAdapter_18+meetingCtx.getConversationId());
                    }
                    isRichTextAllowed = true;

                    this.setMsgSubType(loginId, "html");
                    this.sendRichTextAsData = true;
                }
                else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(LogMessages.ChatAdapter_19+meetingCtx.getConversationId());
                    }
                    isRichTextAllowed = false;

                    this.setMsgSubType(loginId, "plain");
                }
            }
            else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(NLS.bind(LogMessages.richTextDisabledForConversation, meetingCtx.getConversationId()));
                }
                // When rich text is disabled locally, the login is always recorded as "plain",
                // whatever byte arrived.
                isRichTextAllowed = false;
                this.setMsgSubType(loginId, "plain");
                // turn an acknowledgement into a refusal when rich text is disabled locally
                if (bytes[0] == -18) {
                    bytes[0] = -33;
                }
            }

           	// The posted event carries the byte array, including any -33 written above, and asks
           	// for no reply.
           	MessageEventContext msgCtx = this.getMessageEventContext(RtcConstants.ImRichTextEnabledDisabled, e);
           	
           	msgCtx.setBytes(bytes);
           	
        	this.sendEnableDisableRichText(msgCtx, isRichTextAllowed, false);
        }
    }
	
	/**
	 * A first byte of -70 records the imageTransfer capability as "false" and -69 records it as
	 * "true"; both then re-post the message. Empty arrays and other first bytes are ignored.
	 */
	private void handleImageTransferMessage(ChatEvent e) {
	    byte[] bytes = e.getMessageBytes();
	    if (bytes.length > 0) {
	        if (bytes[0] == -70) {
	            setPartnerCapability(e, "imageTransfer", "false");
	            this.sendImageTransferMsg(e);
	        } else if (bytes[0] == -69) {
	            setPartnerCapability(e, "imageTransfer", "true");
	            this.sendImageTransferMsg(e);
	        }
	    }
	    
	}
	
	/**
	 * Stores the capability on the partner's login record when the person has one for this login
	 * id. Otherwise it is stored as plain person data.
	 */
	private void setPartnerCapability(ChatEvent e, String capability, String capValue) {
	    String loginId = e.getPartner().getContactId();
        PersonInternal person = PeopleUtil.initIncomingPerson(e.getPartner(), meetingCtx.getCommunityId());
        PersonLogin pl = (PersonLogin) person.getPersonLogin(loginId);
        if (pl != null && pl instanceof PersonLogin) {
            pl.addCapability(capability, capValue);
        } else {
            person.setData(capability, capValue);
        }
	}
	
	/**
	 * Reuses the ImRichTextEnabledDisabled code, so listeners tell image-transfer events apart by
	 * the msgType and msgSubtype properties set here.
	 */
	private void sendImageTransferMsg(ChatEvent e) {
        byte[] bytes = e.getMessageBytes();
        if (bytes != null) {
            MessageEventContext msgCtx = this.getMessageEventContext(RtcConstants.ImRichTextEnabledDisabled, e);
            msgCtx.setBytes(bytes);
            MessageEvent msgEvent = MessageEventUtil.getMessageEvent(msgCtx);
            msgEvent.setProperty("msgType", "capData");
            msgEvent.setProperty("msgSubtype", "imageTransfer");
            MessageProcessor.getInstance().postMessageEvent(msgEvent);
        }
	}

    /**
     * Text message. 
     * 
     * @param e
     */
	private void handleTextMessage(ChatEvent e) {
	    // Any incoming text marks the meeting as visible before the event is built.
	    meetingCtx.setIsVisible(true);
		MessageEventContext msgContext = null;
        if (this.meetingCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_MANY) {
            msgContext = this.getMessageEventContext(MessageEventConstants.ManyToManyTextReceived, e);
        } else {
            msgContext = this.getMessageEventContext(MessageEventConstants.ImTextReceived, e);
        }
		MessageEvent msgEvent = MessageEventUtil.getMessageEvent(msgContext);
        // Asks the processor to handle received text on a sequential work-item thread.
        msgEvent.setProperty("useSequentialWorkItemThread", Boolean.TRUE);	
        
        
		// isImOpen is added only to one-to-one receipts, because one-to-many uses the
		// ManyToManyTextReceived code.
		if (msgEvent.matches(MessageEventConstants.ImTextReceived)) {
			msgEvent.setProperty("isImOpen", Boolean.TRUE);
		}

        byte[] bytes = e.getMessageBytes();    
		// The ledger records the raw bytes when present, otherwise the message string.
		if (bytes != null) {
			msgEvent.setProperty("bytes", bytes);				
			msgEvent.setProperty(
					"receipt",
					(this.getLedger() == null) ? 
							null : 
							this.getLedger().write(bytes));				
		} else {
			msgEvent.setProperty(
					"receipt", 
					(this.getLedger() == null) ? 
							null : 
							this.getLedger().write(e.getMessageString()));			
		}

        String msgType = e.getMessageType();
        if (msgType != null) {
        	msgEvent.setProperty("msgType", msgType);
        }
          
        String msgSubType = e.getMessageSubtype();
        if (msgSubType != null) {
        	msgEvent.setProperty("msgSubtype", msgSubType);
        }
        
		String loginId = e.getPartner().getContactId();
		PersonInternal person = PeopleUtil.initIncomingPerson(e.getPartner(), meetingCtx.getCommunityId());
		
        if (this.meetingCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_ONE) {
            if ("plain".equals(msgSubType)) {
                // If the partner's login advertises the richText capability but sent plain text,
                // the markup is stripped. A rich-text-disabled event requiring a reply is then
                // posted.
                boolean isPartnerHtmlCapable = person.isCapabilitySupported(loginId, "richText");
                String text = e.getMessageString();
                if (isPartnerHtmlCapable) {
                    msgEvent.setProperty("text",
                                RtcAdapterUtil.stripHtml(text));
                            
                    sendEnableDisableRichText(person.getContactId(),
                            loginId, false, true);
                }
                else {
                    boolean rtfMode = false;
                    // heuristics of short text starting with rich
                    String subType = this.getLoginIdToMsgSubType().get(loginId);
                    if (subType == null) {
	                    subType = this.getLoginIdToMsgSubType().get(person.getContactId());
                    	if (subType != null) {
                    		// A contact-id entry of any value is moved to the login id as "html".
                    		// rtfMode is still set only when that entry was "html"; otherwise the
                    		// entry is overwritten with "plain" further down.
                    		this.setMsgSubType(loginId, "html");                    		
                    		this.getLoginIdToMsgSubType().remove(person.getContactId());
                    	}
                    }
                    if ("html".equals(subType)) {
                        rtfMode = true;
                    }
                    else {
                       
                        // Each message adds 1 to the stored count. Counts reach at most 9 because
                        // 10 is never stored. The tenth message computes 10 and skips the span
                        // check, as does every later one. A stored -1 makes the next message count
                        // 0, so checking resumes from there.
                        if (this.loginIdToMsgCount == null) {
                            this.loginIdToMsgCount = Collections.synchronizedMap(new HashMap<String, Integer>(2));
                        }
                        int count = 0;
                        Integer icount = this.loginIdToMsgCount.get(loginId);
                        if (icount != null) {
                            count = icount.intValue();
                        }
                        count++;
                        if (count < 10) {
                            // keep counting till we reach the limit; anything from 10 up is treated the same
                            this.loginIdToMsgCount.put(loginId, count);
                        }
                        // The heuristic looks only at non-null text within the first nine counted
                        // messages. Text that both starts with "<span" and ends with "</span>"
                        // switches the login to "html".
                        if (text != null && count <= 9) {
                            if (text.startsWith("<span")) { //$NON-NLS-1$
                                /*
                                 * check for sure-fire indicator in time
                                 * frame shortly after conversation start
                                 */
                                if (text.endsWith("</span>")) { //$NON-NLS-1$
                                    if (logger.isLoggable(Level.INFO)) {
                                        logger.log(Level.INFO, "Assuming rich though missing ack conv=" + meetingCtx.getConversationId()); //$NON-NLS-*
                                    }

                                     rtfMode=true;
                                     this.setMsgSubType(loginId, "html");
                                     // Posts a rich-text-enabled event for this partner that does
                                     // not require a reply.
                                     this.sendEnableDisableRichText(person.getContactId(), loginId, true, false);
                                }
                                else {
                                    // apparently it's not rich text
                                    this.loginIdToMsgCount.put(loginId, -1);
                                    // rtfMode remains false
                                }
                            }
                        }
                    }
                    
                    if (rtfMode) {
                        // plain text message carrying HTML is treated as rich text
                        msgEvent.setProperty("msgSubtype", "html");
                        msgEvent.setProperty("hasRichText", Boolean.TRUE);
                    }
                    else {
                        // Every plain message that is not treated as rich records "plain" again
                        // and posts a disabled event requiring a reply.
                        this.setMsgSubType(loginId, "plain");
                        sendEnableDisableRichText(person.getContactId(), loginId, false, true);
                    }
                    
                    // The text is passed on unstripped in both the rich and the plain outcome.
                    msgEvent.setProperty("text", text); // plain text
                }
            } else if ("html".equals(msgSubType)) {
				// An html message always records the login as "html". The text is then decoded
				// from the message bytes, and the "bytes" property is cleared so only the text
				// travels on.
				this.setMsgSubType(loginId, "html");

				// Store the text in utf-8 format to support double byte characters

				msgEvent.setProperty("hasRichText", Boolean.TRUE); //$NON-NLS-1$
				msgEvent.setProperty("text", RtcAdapterUtil.getUTFString(bytes));
				msgEvent.setProperty("bytes", null);
			}
        } else {
			// Group Chat
			sendEnableDisableRichText(person.getContactId(), loginId, false, true);
			
            // Group chat posts a rich-text-disabled event requiring a reply for each message, then
            // passes the raw message string as the text.
            msgEvent.setProperty("text", e.getMessageString());
        }
        
        MessageProcessor.getInstance().postMessageEvent(msgEvent);
	}

    /**
     * Builds the same received-event code as handleTextMessage but adds no rich-text handling.
     * Bytes, receipt, type and subtype are passed through as they are.
     */
    private void handleBytesMessage(ChatEvent e) {     
		MessageEventContext msgContext = null;
        if (this.meetingCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_MANY) {
            msgContext = this.getMessageEventContext(MessageEventConstants.ManyToManyTextReceived, e);
        } else {
            msgContext = this.getMessageEventContext(MessageEventConstants.ImTextReceived, e);
        }

		MessageEvent msgEvent = MessageEventUtil.getMessageEvent(msgContext);
        msgEvent.setProperty("useSequentialWorkItemThread", Boolean.TRUE);	

        byte[] bytes = e.getMessageBytes();
		String loginId = e.getPartner().getContactId();
		PersonInternal person = PeopleUtil.initIncomingPerson(e.getPartner(), meetingCtx.getCommunityId());
		
		if (bytes != null) {
			msgEvent.setProperty("bytes", bytes);
			// Used only in the log line below. The byte is sign-extended, so a first byte of -18
			// prints as "FFFFFFEE".
			String hex = (bytes.length > 0) ? Integer.toHexString(bytes[0]).toUpperCase() : "";
			if (loginId == null || loginId.length() == 0) {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("The property 'partnerLoginID' is null because loginId is null; person: "
							+ person.getContactId() + "; byte: " + hex);
				}
			}
			msgEvent.setProperty(
					"receipt",
					(this.getLedger() == null) ? null : this.getLedger().write(
							bytes));
		} else {
			// Without bytes, the ledger receives the message string encoded with the platform
			// default charset.
			msgEvent.setProperty(
							"receipt",
							(this.getLedger() == null) ? null : this.getLedger()
									.write(e.getMessageString().getBytes()));
		}

        String msgType = e.getMessageType();
        if (msgType != null) {
        	msgEvent.setProperty("msgType", msgType);
        }
        
        String msgSubType = e.getMessageSubtype();
        if (msgSubType != null) {
        	msgEvent.setProperty("msgSubtype", msgSubType);
        }      
		
		MessageProcessor.getInstance().postMessageEvent(msgEvent);
	}
    
    
     /**
      * Posts a rich text enabled/disabled event for the given partner.
 	 */
 	void sendEnableDisableRichText(String loginID, String partnerloginID, boolean value, boolean requiresReply) {
         // Builds the context from the meeting's community and conversation and the given partner
         // ids.
         MessageEventContext ctx = new MessageEventContext(RtcConstants.ImRichTextEnabledDisabled);
         
         ctx.setCommunityId(this.meetingCtx.getCommunityId());
         ctx.setConversationID(this.meetingCtx.getConversationId());
         ctx.setPartnerId(loginID);
         ctx.setPartnerLoginId(partnerloginID);
         ctx.setLocalUserId(CommunityUtil.getLocalUserId(this.community));
         ctx.setSourceId(this.getClass().getName());
         // value chooses the YES or NO rich-text bytes.
         ctx.setBytes(value ? RtcConstants.RICH_TEXT_YES_BYTES : RtcConstants.RICH_TEXT_NO_BYTES);

         this.sendEnableDisableRichText(ctx, value, requiresReply);
     }
    
 	/**
 	 * Posts a data/richtext event built from an existing context; requiresReply adds
 	 * createChatWindow as the string "true".
 	 */
 	private void sendEnableDisableRichText(
 			MessageEventContext ctx, 
 			boolean enableRichText,
 			boolean requiresReply) {
 		// For many to many, an enable is not sent again once a chat adapter exists
		if (enableRichText
				&& this.meetingCtx.getMeetingType() == MeetingContext.TYPE_ONE_TO_MANY) {
			// In one-to-many meetings, an enable is dropped whenever the meeting context already
			// holds a chat adapter. Disables are always posted.
			if (this.meetingCtx.getChatAdapter() != null) {
				return;
			}
		}

        MessageEvent msgEvent = MessageEventUtil.getMessageEvent(ctx);
        msgEvent.setProperty("msgType", "data");
        msgEvent.setProperty("msgSubtype", "richtext");
        if (requiresReply) {
            msgEvent.setProperty("createChatWindow", "true");
        }

        MessageProcessor.getInstance().postMessageEvent(msgEvent);
 	}
 	
 	/**
 	 * Base context shared by all events here: community, conversation, place, local user and this
 	 * class as the source.
 	 */
 	private MessageEventContext getMessageEventContext(MessageEventCode code) {
		
		MessageEventContext msgCtx = new MessageEventContext(code);
		
        msgCtx.setCommunityId(this.community.getId());
        msgCtx.setConversationID(this.meetingCtx.getConversationId());
        msgCtx.setPlaceId(this.meetingCtx.getPlaceId());
        msgCtx.setLocalUserId(CommunityUtil.getLocalUserId(this.community));

        msgCtx.setSourceId(this.getClass().getName());		

		return msgCtx;		
	}
	
	/**
	 * Builds the event context for a chat event, filled with the partner details.
	 */
	private MessageEventContext getMessageEventContext(MessageEventCode code, ChatEvent e) {
    	
    	// Adds the partner's details to the base context; the chat text is copied from the event
    	// as it is.
    	String communityId = this.community.getId();

    	MessageEventContext msgCtx = this.getMessageEventContext(code);

    	MeetingParticipant partner = e.getPartner();
    	
    	msgCtx.setChatText(e.getMessageString());

        PersonInternal person = PeopleUtil.initIncomingPerson(partner, communityId);
        
		// The partner is identified three ways: by the person's id, by the person's contact id,
		// and by the partner's own contact id as the login id.
		msgCtx.setPartnerUID(person.getId());
							
		msgCtx.setPartnerId(person.getContactId());
		msgCtx.setPartnerLoginId(partner.getContactId());
        
		// Whether the conversation is encrypted is looked up per person through MeetingMgr, not
		// taken from the meeting context.
		boolean isEncryptionOn = MeetingMgr.getInstance().isEncryptedConversation(person);
			
        msgCtx.setIsEncryptedConversation(isEncryptionOn);
		
		return msgCtx;
    }

    /**
     * In one-to-one meetings the partner id is the other side, chosen the same way as the ledger
     * key. Otherwise the ManyToMantTextSent code is used and no partner is set.
     */
    private MessageEventContext getMixedContentSentMessageEventContext(Receipt receipt) {
        MessageEventContext ctx = null;
        if(MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType() ) {            
            ctx = this.getMessageEventContext(MessageEventConstants.ImTextSent); 
            String initId = meetingCtx.getInitiator();
            ctx.setPartnerId((initId.equals(meetingCtx.getLocalUserId()))? meetingCtx.getInviteeContactIds()[0] : initId);
        }
        else {
            ctx = this.getMessageEventContext(MessageEventConstants.ManyToMantTextSent);
        }
        // The receipt is added only when the ledger produced one; isMixedContent is always TRUE.
        Map properties = new HashMap();
        if (receipt != null) {
            properties.put("receipt", receipt);
        }
        properties.put("isMixedContent", Boolean.TRUE);
        ctx.setProperties(properties);
    
        return ctx;
    }
    /**
     * Builds the same partner choice as the mixed-content context. The text is stored under
     * "richText" or "plainText", so sendPlainTextMessage("hi") yields plainText="hi".
     */
    private MessageEventContext getTextSentMessageEventContext(Receipt receipt, String message, boolean isRichText) {
        MessageEventContext ctx = null;
        if(MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType() ) {            
            ctx = this.getMessageEventContext(MessageEventConstants.ImTextSent); 
            String initId = meetingCtx.getInitiator();
            ctx.setPartnerId((initId.equals(meetingCtx.getLocalUserId()))? meetingCtx.getInviteeContactIds()[0] : initId);
        }
        else {
            ctx = this.getMessageEventContext(MessageEventConstants.ManyToMantTextSent);
        }
        Map properties = new HashMap();
        if (receipt != null) {
            properties.put("receipt", receipt);
        }
        if (message != null) {
            properties.put(isRichText ? "richText" : "plainText", message);
        }
        ctx.setProperties(properties);
    
        return ctx;
    }
    
    /**
     * Builds a context that carries the given ledger under "ledger", with the other party as
     * partner in one-to-one meetings.
     */
    private MessageEventContext getMessageEventContext(MessageEventCode code, Ledger ledger) {
        MessageEventContext ctx = this.getMessageEventContext(code);
        if(MeetingContext.TYPE_ONE_TO_ONE == meetingCtx.getMeetingType() ) {
            String initId = meetingCtx.getInitiator();
            ctx.setPartnerId((initId.equals(meetingCtx.getLocalUserId()))? meetingCtx.getInviteeContactIds()[0] : initId);
        }
        Map properties = new HashMap();
        properties.put("ledger", ledger);
        ctx.setProperties(properties);
    
        return ctx;
    }

    /**
     * True only for a data/command message whose payload is exactly the single byte -126.
     */
    private boolean isMixedContentEnd(String type, String subType, byte[] commandBytes) {
        if (type.equals("data")
                && subType.equals("command")) {
            if (commandBytes.length == 1) {
                if (commandBytes[0] == -126) {
                    return true;
                }
            }
        }
        
        return false;
    }


}
