/*
 * Holds the state of one conversation's meeting: it registers a set of adapters as listeners on a
 * Meeting, tracks invitees and the contacts already invited, and buffers incoming messages of
 * several kinds. When buffering starts, a one-shot java.util.Timer is scheduled. If
 * clearMessageBuffer does not cancel it first, the task turns the buffer into text and hands it to
 * a MeetingHandler through a TimeoutContext. The isBufferTimerRunning flag is shared by
 * startBufferTimer, the task's reset and the task's own run, and it decides whether a new timer
 * may start.
 */
package com.ibm.collaboration.realtime.rtcadapter.meeting;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.sametime.STMeeting;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventContext;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterPlugin;
import com.ibm.collaboration.realtime.rtcadapter.RtcAdapterUtil;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.rtcadapter.strings.Messages;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/*
 *  Contextual info for a meeting:
 *		maintain timer
 *		maintain msg buffer
 *		listeners
 */
class MeetingContext
{
	/**
	 * Meeting type codes held in meetingType. setPlaceId switches to TYPE_ONE_TO_MANY whenever a
	 * non-null place id is set, and the one-to-one partner lookups return null unless the type is
	 * TYPE_ONE_TO_ONE.
	 */
	public static final int TYPE_ONE_TO_ONE = 1; 
	public static final int TYPE_ONE_TO_MANY = 2; 

    private static final Logger logger = Logger.getLogger(MeetingContext.class.getPackage().getName());
    /**
     * Goes before every buffered entry and between debug lines; it is read from the platform so
     * log output uses local line endings.
     */
    private final String lineSeparator = System.getProperty("line.separator");            
    
    private String initiator;
    private Person initiatorPerson;
    private long timeCreated;
    private long timeUpgradedToNWay = 0;
    private final String localUserId;
    private IPersonLogin[] invitees;
    private String[] toolNames;
    /**
     * Contact ids already sent an invitation by sendInvites; sendInvites won't invite such a
     * contact again until removeInvitee or clearInvited drops the id.
     */
    private ArrayList<String> invited;
    private String inviteMessage;
    /**
     * Created lazily by the first bufferMessage call that stores something, and holds entries in
     * arrival order; while it is null, getMessageBufferContents returns null.
     */
    private List<Object> msgBuffer;
    private Meeting meeting;
    private final CommunityInternal community;
    private int meetingType;
    private boolean iLeftMeeting;
    protected boolean rejoinedAcrossSession;
    protected boolean offlineMessage;
    private ArrayList<String> sideMeetings;
    private boolean rejoinInProgress = false;	// used by leave/rejoin logic  

    private boolean isLeavingMeeting = false;	// true while we're in the process of leaving a meeting
    private boolean gotMsgWhileLeaving = false;	// true if we've gotten message while leaving meeting

    
    private boolean isVisible;
    private boolean isAbandoned;
    private boolean isTimedOut;
    private int timeoutCount;
    
    private boolean isWaitingForInvitationResponse;
    
    
    private String placeId;
    private String conversationId;
    
    private MessageEvent createProperties = null ;
    protected Job leaveMessageJob = null ;
    
    private boolean isAutoConnect ;
    
    private ChatAdapter chatAdapter;
    private MeetingAttributesAdapter meetingAttribsAdapter;
    private ParticipantsAdapter participantsAdapter;
    private InviteResponseAdapter inviteResponseAdapter;
    private ToolsAdapter toolsAdapter;
    private MyMeetingStatusAdapter myMeetingStatusAdapter;
    
    // Timer
    private Timer bufferTimer;
    private BufferTimerTask bufferTimerTask;
    /**
     * True from scheduling until the task finishes or reset runs; both startBufferTimer overloads
     * check it, so a second start while one is pending does nothing.
     */
    private boolean isBufferTimerRunning;
    
	/**
	 * Ids and community are stored before createAdapters because each adapter receives this
	 * context; initializeMeeting then registers those adapters on the meeting, so they must exist
	 * first.
	 */
	MeetingContext(Meeting meeting, CommunityInternal community, String conversationId)
	{
		this.conversationId = conversationId;
		this.community = community;
		this.meeting = meeting;
    	this.localUserId = CommunityUtil.getLocalUserId(community);
		createAdapters();
		initializeMeeting();
		timeCreated = System.currentTimeMillis();
	}

	/**
	 * Here meeting and every adapter stay null and no listeners are registered; isJoined,
	 * joinMeeting and removeMeetingListeners check for a null meeting.
	 */
	MeetingContext(CommunityInternal community, String conversationId)
	{
		this.conversationId = conversationId;
		this.community = community;
		this.localUserId = CommunityUtil.getLocalUserId(community);
		timeCreated = System.currentTimeMillis();
	}
	
	private void createAdapters() {
		chatAdapter = new ChatAdapter(this, community);
		myMeetingStatusAdapter = new MyMeetingStatusAdapter(this);
		meetingAttribsAdapter = new MeetingAttributesAdapter(this);
		participantsAdapter = new ParticipantsAdapter(this);
		inviteResponseAdapter = new InviteResponseAdapter(this);
		toolsAdapter = new ToolsAdapter(this);
	}
	
    /*
     * Starts the buffer timer using the configured timeout (in seconds) and the given timeout type.
     */
	protected synchronized void startBufferTimer(MeetingHandler meetingHandler, int timeoutType) {		
		// Converts configured seconds to milliseconds, e.g. 30 seconds gives a TimeoutContext of
		// 30000 ms; the private overload repeats the running check under the same lock.
		if (!isBufferTimerRunning) {
	    	int seconds = RtcAdapterPlugin.getMessageBufferTimeoutSeconds();
			startBufferTimer(new TimeoutContext(seconds * 1000, timeoutType), meetingHandler);
		}
	}
	
    /*
     * Starts the buffer timer with the given timeout context (timeout millis, timeout type).
     */
	private synchronized void startBufferTimer(TimeoutContext timeoutCtx, MeetingHandler meetingHandler) {	
		if (!isBufferTimerRunning) {
			if (logger.isLoggable(Level.FINE)) {
				Object[] msgArgs = new Object[] { getConversationId(), new Long(timeoutCtx.getTimeoutVal()/1000L)};
				String message = NLS.bind(LogMessages.MeetingContext_0, msgArgs);
				logger.log(Level.FINE, message);
			}
			// Cancelling discards the old Timer's pending task and ends its thread; a cancelled
			// Timer can't schedule again, so a new one is created each time.
			if (bufferTimer != null) {
				bufferTimer.cancel();
			}
			bufferTimer = new Timer("ChatMessageBufferTimer");    	
			// The wrapper is created once with the first handler passed in and then reused, so the
			// handler given on later calls is not stored.
			BufferTimerTask controller = getBufferTimerTask(meetingHandler);
			// Must come before setTimeoutContext because reset nulls the context; reset also
			// supplies a fresh TimerTask, since one already scheduled can't be scheduled again.
			controller.reset();
			timeoutCtx.setStartTime(System.currentTimeMillis());
			controller.setTimeoutContext(timeoutCtx);
			// One-shot: run fires once after the timeout in milliseconds, unless
			// clearMessageBuffer cancels the timer first.
			bufferTimer.schedule(controller.getTimerTask(), timeoutCtx.getTimeoutVal());
			isBufferTimerRunning = true;
		}
	}
    
	protected boolean isBufferTimerRunning() {
		return isBufferTimerRunning;
	}
	
	/**
	 * True only if the latest scheduled task has run to its end; false when no task was ever
	 * created or after reset.
	 */
	protected boolean bufferTimedOut() {
		boolean timedOut = false;
		if (bufferTimerTask != null) {
			timedOut = bufferTimerTask.isFinished;
		}
		return timedOut; 
	}
	
	private BufferTimerTask getBufferTimerTask(MeetingHandler meetingHandler) {
		if (bufferTimerTask == null) {
			bufferTimerTask = new BufferTimerTask(meetingHandler);
		}
		return bufferTimerTask;
	}
	
    /**
     * Pairs the current TimerTask with its timeout context and finished flag; it reads and writes
     * the enclosing context's isBufferTimerRunning, tying it to that context's timer state.
     */
    private class BufferTimerTask {
    	private boolean isFinished;
    	private TimeoutContext timeoutCtx;
        private BufferTimerTaskImpl timerTask;
    	private MeetingHandler meetingHandler;

    	BufferTimerTask(MeetingHandler meetingHandler)
    	{
    		this.meetingHandler = meetingHandler;
    	}
    	
    	TimerTask getTimerTask() {
    		if (timerTask == null) {
				timerTask = new BufferTimerTaskImpl();
    		}
    		return timerTask;
    	}
    	
    	void setTimeoutContext(TimeoutContext timeoutCtx)
    	{
    		this.timeoutCtx = timeoutCtx;
    	}
    	
    	/**
    	 * Clearing the outer running flag here is what lets a later startBufferTimer schedule
    	 * again after clearMessageBuffer.
    	 */
    	void reset() {
    		isFinished = false;
    		isBufferTimerRunning = false;
    		timeoutCtx = null;
    		
    		// Reset the timerTask - it can't be reused once it's run.
    		timerTask = new BufferTimerTaskImpl();
    	}
        private class BufferTimerTaskImpl extends java.util.TimerTask 
    	{
    		/**
    		 * Runs on the Timer's thread. It logs the raw buffer at WARNING, builds user-facing
    		 * text with non-text entries skipped and HTML stripped, then passes the timeout
    		 * context to the handler.
    		 */
    		public void run()
    		{    	    	
    			try {
    	    		if (logger.isLoggable(Level.WARNING)) {
    					String tmp = getMessageBufferContents(false, false);
    	        		Object[] msgArgs = new Object[] { getConversationId(), tmp };
    	        		String message = NLS.bind(LogMessages.warn_messageBufferTimedOut, msgArgs);
    					logger.warning(message);
    				}	    			
    				String bufferedJournalMessages = getMessageBufferContents(true, true);
    				String errMessage = null;
    				// Null means nothing was ever buffered; the context then carries no message,
    				// yet the handler is still notified.
    				if (bufferedJournalMessages != null)
    				{
    	        		// The partner id is null unless the meeting is one-to-one, and the message
    	        		// is bound with it either way.
    	        		Object[] msgArgs = new Object[] { getOneToOnePartnerId(), bufferedJournalMessages };
    	        		errMessage = NLS.bind(Messages.chatBufferTimedOut, msgArgs);
    	        		timeoutCtx.setMessage(errMessage);
    	    		}    	    		
    				// Notify manager             
    				meetingHandler.messageBufferTimedOut(MeetingContext.this, timeoutCtx);    			 
    			} finally {
    				// Inside finally so both flags change even if the handler throws; afterwards
    				// bufferTimedOut reports true and a new timer may start.
    				isFinished = true;
    				isBufferTimerRunning = false;
    			}
    		}
    	}
    	     
    }

    
    /**
     * Puts the line separator before each printed entry. E.g. a buffer of "hi" and "yo" gives
     * separator, "hi", separator, "yo". Returns null only when the buffer was never created; an
     * empty buffer gives an empty string.
     */
    String getMessageBufferContents(boolean skipJmsMsgs, boolean stripHtmlTags) {
		String messageBufferContents = null;
        
		if (msgBuffer != null)
		{
			StringBuilder buffer = new StringBuilder();
			
			for (Object obj : msgBuffer) {
				
				// Null entries add nothing, not even a separator.
				if (obj == null) {
					continue;
				}
				
				if (obj instanceof String) {
					buffer.append(lineSeparator);
					String tmp = (String)obj;
					if (stripHtmlTags) {
						tmp = RtcAdapterUtil.stripHtml(tmp);
					}
					buffer.append(tmp);
				} else if (obj instanceof Object[]) {
					Object[] array = (Object[])obj;
					if (array.length == 2) {
						String tmp = array[0].toString(); 
						if (stripHtmlTags) {
							tmp = RtcAdapterUtil.stripHtml(tmp);			    					
							buffer.append(lineSeparator);
							buffer.append(tmp);
						} else {
							buffer.append(lineSeparator);
			    			buffer.append(tmp);
						}
					}
				} else {
					// Entries other than Strings and arrays, such as byte arrays and BytesMessage
					// objects, are printed through their toString unless skipJmsMsgs is set.
					if (skipJmsMsgs) {
						continue;
					} else {
						buffer.append(lineSeparator);
		    			buffer.append(obj);
					}
				}			
			}
			messageBufferContents = buffer.toString();
		}
		return messageBufferContents;
		
    }
    
	/**
	 * Registers the five adapters; removeMeetingListeners removes the same five plus the chat
	 * listeners.
	 */
	private void initializeMeeting() {
		// Add listeners to meeting.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingContext_3 + conversationId);
		}
		meeting.addAttributesListener(meetingAttribsAdapter);
		meeting.addParticipantsListener(participantsAdapter);
		meeting.addInviteResponseListener(inviteResponseAdapter);
		meeting.addToolsListener(toolsAdapter);
		meeting.addMyStatusListener(myMeetingStatusAdapter);
	}
	
	String getPlaceId() {
		return placeId;
	}
	
	/**
	 * A non-null place id makes the meeting one-to-many; passing null leaves the current type as
	 * it is.
	 */
	void setPlaceId(String placeId) {
		this.placeId = placeId;
		if (placeId != null) {
			setMeetingType(MeetingContext.TYPE_ONE_TO_MANY);
		}
	}
	
	String getConversationId() {
		return conversationId;
	}
	
    String getCommunityId() {
    	return community.getId();
    }
    
    CommunityInternal getCommunity() {
    	return community;
    }

    Meeting getMeeting() {
    	return meeting;
    }
    
	// We use this to keep track of what invited to send messages to.
	void setInvitees(IPersonLogin[] invitees) {
		this.invitees = invitees;
		this.debugInvitees(invitees);
	}

	/**
	 * Logs only at FINER, in the form "Meeting [id] invitees [ contact::login, contact::login ]";
	 * a comma follows every entry except the last.
	 */
	private void debugInvitees(IPersonLogin[] invitees) {
		if (logger.isLoggable(Level.FINER)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Meeting [");
			buffer.append(this.getConversationId());
			buffer.append("] ");
			buffer.append("invitees [");
			for (int i = 0; i < invitees.length; i++) {
				IPersonLogin inviteePL = invitees[i];
				PersonInternal inviteePerson = (PersonInternal)inviteePL.getPerson();
				StringBuilder builder = new StringBuilder();
				builder.append(inviteePerson.getContactId());
				builder.append("::");
				builder.append(inviteePL.getLoginId());
				String inviteeKey = builder.toString();
				buffer.append(" ");
				buffer.append(inviteeKey);
				if (i+1 < invitees.length) {
					buffer.append(",");
				}
			}
			buffer.append(" ]");
			logger.finer(buffer.toString());
		}
	}
	IPersonLogin[] getInvitees() {
		return invitees;
	}
	
	/**
	 * Same order as invitees; an empty array, not null, is returned when no invitees were set.
	 */
	String[] getInviteeContactIds() {
		String[] contactIds;
		if (invitees != null) {
			contactIds = new String[invitees.length];
			for (int i = 0; i < invitees.length; i++) {
				contactIds[i] = invitees[i].getPerson().getContactId();
			}
		} else {
			contactIds = new String[0];
		}
		return contactIds;
	}

	public void setUpgradedToNWayTime(long time) {
		this.timeUpgradedToNWay = time;
	}

	/**
	 * Only an STMeeting can report an open channel; any other meeting object gives false.
	 */
	public boolean isChannelOpen() {
		boolean isChannelOpen = false;
		if (this.meeting instanceof STMeeting) {
			isChannelOpen = ((STMeeting)meeting).isImOpen();
		}
		return isChannelOpen;
	}
	
	boolean isVisible()
	{
		return isVisible;
	}
	
	void setIsVisible(boolean bool) {
    	isVisible = bool;
	}
	
    boolean leftMeeting() {
    	return iLeftMeeting;
    }
    
    void setLeftMeeting(boolean flag) {
    	iLeftMeeting = flag;
    }

	boolean isJoined() {
		boolean isJoined = false;
		if (meeting != null) {
			isJoined = meeting.isJoined();
		}
		return isJoined;
	}
	
	void setTools(String[] tools) {
		this.toolNames = tools;
	}
	
	/**
	 * The meeting is changed only when names were given via setTools; null or empty leaves it as
	 * is.
	 */
	void addTools() {
		if (toolNames != null && toolNames.length > 0) {
			Tool[] tools = RtcAdapterUtil.getTools(toolNames, meeting, community);
			meeting.addTools(tools);				
		}
	}
	
	/**
	 * Returns the first ChatTool in the meeting's tool order, or null when there is none.
	 */
	ChatTool getChatTool() {
		ChatTool chatTool = null;
		Tool[] tools = meeting.getTools();
		for (int i = 0; i < tools.length; i++) {
			if (tools[i] instanceof ChatTool) {
				chatTool = (ChatTool)tools[i];
				break;
			}
		}
		return chatTool;
	}
	
	/**
	 * Removing first keeps the chat adapter from being registered twice on the same tool when this
	 * runs more than once.
	 */
	void addChatListener() {
		ChatTool chatTool = getChatTool();
		if (chatTool != null) {
			removeChatListener();
			addChatListener(chatTool);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_5);
			}			
		}
	}

	/**
	 * The single chat adapter handles both chat messages and typing events.
	 */
	void addChatListener(ChatTool chatTool) {
		chatTool.addChatMessageListener(chatAdapter);
		chatTool.addChatTypingListener(chatAdapter);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingContext_6);
		}		
	}
	
	void removeChatListener() {
		ChatTool chatTool = getChatTool();
		if (chatTool != null) {
			chatTool.removeChatMessageListener(chatAdapter);
			chatTool.removeChatTypingListener(chatAdapter);
		}		
	}
	
	ChatAdapter getChatAdapter() {
		return chatAdapter;
	}

	void setInviteMessage(String inviteMessage) {
		this.inviteMessage = inviteMessage;
	}
	
	/**
	 * Null messages are ignored; the buffer is created on the first message actually stored.
	 */
	void bufferMessage(String message) {
		if (message != null) {
			if (msgBuffer == null) {
				msgBuffer = new ArrayList<Object>();
			}
			msgBuffer.add(message);
		}
	}
	
	void bufferMessage(byte[] msg) {
		if (msg != null) {
			if (msgBuffer == null) {
				msgBuffer = new ArrayList<Object>();
			}
			msgBuffer.add(msg);
		}
	}
	
	/**
	 * Dispatches on the runtime type; null and types other than byte[], String, Object[] and
	 * BytesMessage are ignored and not stored.
	 */
	void bufferMessage(Object msg) {		
		if (msg instanceof byte[]) {
			bufferMessage((byte[])msg);
		} else if (msg instanceof String) {
			bufferMessage((String)msg);
		} else if (msg instanceof Object[]) {
			if (msgBuffer == null) {
				msgBuffer = new ArrayList<Object>();
			}
			msgBuffer.add(msg);
		} else if (msg instanceof BytesMessage) {
			if (msgBuffer == null) {
				msgBuffer = new ArrayList<Object>();
			}
			msgBuffer.add(msg);
		}
	}
	
	List<Object> getMessageBuffer(){
		return msgBuffer;
	}
	
	/**
	 * Empties the list but keeps it, then stops any pending timer; bufferTimer is only set by
	 * startBufferTimer, which also creates the task that is reset here, clearing the running flag
	 * for a later start.
	 */
	void clearMessageBuffer() {
		if (msgBuffer != null) {
			msgBuffer.clear();
		}
		if (bufferTimer != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_7);
			}			
			bufferTimer.cancel();
			bufferTimerTask.reset();
			bufferTimer = null;
		} 
	}
		
	void setMeetingType(int meetingType) {
		this.meetingType = meetingType;
	}
	
	int getMeetingType() {
		return meetingType;
	}
	
	void setInitiator(String initiator) {
		this.initiator = initiator;
	}
	
	String getInitiator() {
		return initiator;
	}
	
	void setInitiatorPerson(Person initiatorPerson) {
		this.initiatorPerson = initiatorPerson;
	}
	
	/**
	 * Case-insensitive match of the local user id against the initiator; false while the initiator
	 * is null.
	 */
	boolean wasLocallyInitiated() {
    	int ix = 0;
		return localUserId.equalsIgnoreCase(initiator);
	}

	String getLocalUserId() {
		return localUserId;
	}

	/*
	 * Join
	 */
	void joinMeeting() {
		// Joins only when a meeting exists and isn't joined yet; otherwise it only logs.
		if (meeting != null && !meeting.isJoined()) {
		   
		    if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_8 + conversationId);
			}
			meeting.join();
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_10);
			}
		}
	}
	
	/*
	 * Join
	 */
	void joinMeetingById(String meetingId) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.MeetingContext_11 + meetingId);
		}
		
		// The tools sent with the join are built from the names stored by setTools.
		Tool[] tools = RtcAdapterUtil.getTools(toolNames, meeting, community);
		meeting.joinMeetingById(meetingId, tools);
	}
	
	/**
	 * Returns false without leaving when a message arrived after setIsLeavingMeeting(true), or
	 * when not joined. Chat listeners are detached before the meeting is left.
	 */
	boolean leaveMeeting() {
		boolean leftMeeting = false;
		if (meeting != null && meeting.isJoined()) {
			if(gotMsgWhileLeaving){
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.MeetingContext_12);
				}
				return false;
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_13 + conversationId);
			}
			removeChatListener();
			meeting.leave();			
			leftMeeting = true;
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.MeetingContext_15);
			}	
		}
		return leftMeeting;
	}
	
	void setGotMsgWhileLeaving(boolean gotMsgWhileLeaving){
		this.gotMsgWhileLeaving = gotMsgWhileLeaving;
	}
	
	boolean gotMsgWhileLeaving(){
		return gotMsgWhileLeaving;
	}
	
	/**
	 * Entering the leaving state clears gotMsgWhileLeaving, so only messages that arrive during
	 * this leave make leaveMeeting refuse; setting it to false keeps the flag.
	 */
	void setIsLeavingMeeting(boolean isLeavingMeeting){
		this.isLeavingMeeting = isLeavingMeeting;
		if(isLeavingMeeting){
			this.gotMsgWhileLeaving=false;
		}
	}
	
	boolean isLeavingMeeting(){
		return isLeavingMeeting;
	}
	
	boolean isMeetingAbandoned() {
		return isAbandoned;
	}
	
	void setIsMeetingAbandoned(boolean bool) {
    	isAbandoned = bool;
	}
	
	boolean isWaitingForInvitationResponse() {
		return isWaitingForInvitationResponse;
	}

	void setIsWaitingForInvitationResponse(boolean bool) {
		isWaitingForInvitationResponse = bool;
	}
	
	/**
	 * Counts the timeout for debug output, notifies an STMeeting, drops the buffer and timer,
	 * marks the context timed out until resetTimeout, and ends any rejoin in progress.
	 */
	synchronized void handleTimeout() {
		timeoutCount++;
		if (meeting instanceof STMeeting) {
			((STMeeting)meeting).handleImTimeout();
		}		
		clearMessageBuffer();
		isTimedOut = true;
		clearRejoinInProgress();
	}
	
	boolean isTimedOut() {
		return isTimedOut;
	}
	
	synchronized void resetTimeout() {
		isTimedOut = false;
	}
	
	void sendInvites() {
		sendInvites(invitees);	
	}
	
    /**
     * One invitation call covers all new people. A person qualifies when not yet a participant, or
     * when it is the local person, and only if their contact id isn't in invited. E.g. three
     * logins, one already a participant and one invited earlier, yield one invite. Repeated logins
     * for one person are invited once, because the contact id is recorded at once.
     */
    void sendInvites(IPersonLogin[] plArray) {
    	if (plArray != null && plArray.length > 0) {
    		PersonInternal myPerson = PeopleUtil.getLocalPerson(community);
    		ArrayList<MeetingParticipant> participants = new ArrayList<MeetingParticipant>(plArray.length);
    		for (int i = 0; i < plArray.length; i++) {
    			PersonInternal person = (PersonInternal)plArray[i].getPerson();
    			PresentityKey key = person.getPresentityKey();
       			MeetingParticipant currParticipant = meeting.getParticipant(key);
    			if (currParticipant == null || myPerson.equals(person)) {
    				if (invited == null || !invited.contains(person.getContactId())) {
    					// A null login id means the invitation goes to the default login.
    					String loginId = null;
    					// Invite via the default login id.
    					if (logger.isLoggable(Level.FINER)) {
    						logger.finer("Inviting meeting participant [" + person.getContactId() + "] using default login id");
    					}      				
    					MeetingParticipant participant = new MeetingParticipant(person.getPresentityKey(), loginId);
    					participants.add(participant);
    					if (invited == null) {
    						invited = new ArrayList<String>();
    					}
    					invited.add(person.getContactId());
    				}
    			} else {
    				if (logger.isLoggable(Level.FINE)) {
    					String msg = person.getContactId() + LogMessages.MeetingContext_16;
    					logger.log(Level.FINE, msg);
    				}    				
    			}    		
    		}
			if (participants.size() > 0) {
				// Send invite.
				isWaitingForInvitationResponse = true;
				MeetingParticipant[] foo = new MeetingParticipant[participants.size()];
				participants.toArray(foo);
				meeting.inviteParticipants(foo, inviteMessage);
			}
    	}
    }
    
    void removeInvitee(String id) {
    	if (invited != null) {
    		invited.remove(id);
    	}
    }
    
    void clearInvited() {
    	if (invited != null) {
    		invited.clear();
    	}
    }
    
	/**
	 * With no meeting there is nothing registered to remove.
	 */
	void removeMeetingListeners() {
		if (meeting != null) {
			meeting.removeAttributesListener(meetingAttribsAdapter);
			meeting.removeInviteResponseListener(inviteResponseAdapter);
			meeting.removeParticipantsListener(participantsAdapter);
			meeting.removeToolsListener(toolsAdapter);
			meeting.removeMyStatusListener(myMeetingStatusAdapter);
			removeChatListener();
		}		
	}

	/**
	 * Wraps getMeetingDebugOutput in banner lines with the caller's message; no work is done below
	 * FINE.
	 */
	void debugMeeting(String bigMessage) {
		if (logger.isLoggable(Level.FINE)) {
			StringBuffer buffer = new StringBuffer(1024);		            		            
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingMgr_97);
			buffer.append(lineSeparator);
			
			buffer.append(LogMessages.MeetingContext_24);
			buffer.append(bigMessage);
			buffer.append(lineSeparator);
			buffer.append("//");
			buffer.append(lineSeparator);
			debugMeeting(buffer);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingMgr_97);
			logger.fine(buffer.toString());
		}
	}
	
	void debugMeeting(StringBuffer buffer) {
		if (logger.isLoggable(Level.FINE)) {
			this.getMeetingDebugOutput(buffer);
		}
	}
	
	void setRejoinInProgress() {
		this.rejoinInProgress = true;
	}
	
	void clearRejoinInProgress() {
		this.rejoinInProgress = false;
	}
	
	boolean rejoinInProgress() {
		return this.rejoinInProgress;
	}
	
	/*
	 * Debug/stats stuff
	 */
	public void getMeetingDebugOutput(StringBuffer buffer) {		
		if (meeting != null) {
			StringBuilder builder;
			String meetingName = meeting.getMeetingName();
			buffer.append(LogMessages.MeetingContext_17);
			buffer.append(meetingName);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_18);
			buffer.append(this.conversationId);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_22);
			buffer.append(this.getCommunityId());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_25);
			buffer.append(meeting.getSession());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_23);
			buffer.append(meeting);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_19);
			buffer.append(this.placeId);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_20);
			buffer.append(meeting.isJoined());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_21);
			buffer.append(meeting.getParticipants().length);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_26);
			buffer.append(this.initiator);
			buffer.append(lineSeparator);			
			// Creation time is shown as a long-format date followed by the default time format.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
			Date date = new Date(this.timeCreated);		
			String s = dateFormat.format(date);
			builder = new StringBuilder();
			builder.append(s);
			builder.append(" ");
			builder.append(DateFormat.getTimeInstance().format(date));
			buffer.append(LogMessages.MeetingContext_27);
			buffer.append(builder.toString());
			buffer.append(lineSeparator);
			if (timeUpgradedToNWay != 0) {
				date = new Date(this.timeUpgradedToNWay);
				String s2 = dateFormat.format(date);
				builder = new StringBuilder();
				builder.append(s2);
				builder.append(" ");
				builder.append(DateFormat.getTimeInstance().format(date));
				buffer.append(LogMessages.MeetingContext_28);
				buffer.append(builder.toString());
				buffer.append(lineSeparator);
			}
			buffer.append(LogMessages.MeetingContext_29);
			buffer.append(this.isVisible());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_30);
			buffer.append(this.isMeetingAbandoned());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_31);
			buffer.append(this.isChannelOpen());
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_35);
			buffer.append(this.isTimedOut);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_36);
			buffer.append(this.timeoutCount);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_34);
			buffer.append(this.rejoinedAcrossSession);
			buffer.append(lineSeparator);
			buffer.append(LogMessages.MeetingContext_37);
			buffer.append(this.isAutoConnect());
			buffer.append(lineSeparator);
			
			StringBuffer tmpBuffer = new StringBuffer();
			tmpBuffer.append(LogMessages.MeetingContext_32);
			Tool[] tools = this.meeting.getTools();
			for (int i = 0; i < tools.length; i++) {
				String toolName = tools[i].getMediaInfo().getMediaName();
				tmpBuffer.append(" ");
				tmpBuffer.append(toolName);
			}
			tmpBuffer.append(" ]");
			buffer.append(tmpBuffer);
			buffer.append(lineSeparator);
			
			tmpBuffer = new StringBuffer();
			tmpBuffer.append(LogMessages.MeetingContext_33);
			MeetingParticipant[] participants = meeting.getParticipants();
			// Each participant prints as id::community::contact, with a comma after every entry
			// but the last.
			for (int i = 0; i < participants.length; i++) {
				MeetingParticipant tmp = participants[i];
				StringBuffer keyBuf = new StringBuffer();
				keyBuf.append(tmp.getKey().getId());
				keyBuf.append("::");
				keyBuf.append(getCommunityId());
				keyBuf.append("::");
				keyBuf.append(tmp.getContactId());			
				tmpBuffer.append(" ");
				if (i+1 == participants.length) {
					tmpBuffer.append(keyBuf);
				} else {
					tmpBuffer.append(keyBuf);
					tmpBuffer.append(",");					
				}
			}
			tmpBuffer.append(" ]");
			String s2 = tmpBuffer.toString();
			buffer.append(s2);
		}
	}
	
	/**
	 * Builds the message event context describing this conversation.
	 */
    
    protected MessageEventContext getMessageEventContext(MessageEventCode eventCode, 
          String fullyQual, boolean isJoinedMeeting,
          String partnerLoginId) {
    	// Partner fields are filled only when fullyQual is given; the rejoin and auto-connect
    	// flags are set only when true and otherwise left unset.
    	MessageEventContext msgEvCtx = new MessageEventContext(eventCode);
    	if (fullyQual != null) {
    		Person person = PeopleUtil.getPerson(fullyQual, community.getId(), isJoinedMeeting);
    		msgEvCtx.setPartnerId(person.getContactId());
    		msgEvCtx.setPartnerUID(person.getId());
    		msgEvCtx.setPartnerLoginId(partnerLoginId);
    	}
    	if (rejoinedAcrossSession) {
    		msgEvCtx.setIsRejoinedAcrossSession(Boolean.TRUE);
    	}
    	msgEvCtx.setConversationID(conversationId);
    	msgEvCtx.setPlaceId(placeId);
    	msgEvCtx.setCommunityId(community.getId());
    	// Local user id is read from the community again here rather than taken from localUserId.
    	msgEvCtx.setLocalUserId(CommunityUtil.getLocalUserId(community));
    	if (meeting != null) {
    		msgEvCtx.setMeetingName(meeting.getMeetingName());
    	}
    	if (isAutoConnect()) {
    		msgEvCtx.setIsAutoConnect(Boolean.TRUE);
    	}
    	msgEvCtx.setSourceId("com.ibm.collaboration.realtime.rtcadapter");
        return msgEvCtx;
    }
	
    /*
     * Return the contactID of the partner in a One to One chat.
     * Returns null if conversation is not one to one. 
     */
    protected String getOneToOnePartnerId()
    {
    	// Locally initiated chats use the first invitee's contact id; otherwise the initiator
    	// string is returned as stored.
    	String partnerId= null;
		if (this.meetingType == TYPE_ONE_TO_ONE) {
    		if (this.wasLocallyInitiated()) {
				IPersonLogin[] invitees = this.getInvitees();
				if (invitees.length > 0) {
       				partnerId = invitees[0].getPerson().getContactId();  
				}
			} else {
    			partnerId = this.getInitiator(); 
    		}    		
		}
		return partnerId;
    }

    protected Person getOneToOnePartner()
    {
    	// Same choice as getOneToOnePartnerId, but as a Person; the remote case gives
    	// initiatorPerson, which is null unless setInitiatorPerson was called.
    	Person person = null;
		if (this.meetingType == TYPE_ONE_TO_ONE) {
    		if (this.wasLocallyInitiated()) {
				IPersonLogin[] invitees = this.getInvitees();
				if (invitees.length > 0) {
       				person = invitees[0].getPerson();  
				}
			} else {
    			person = initiatorPerson; 
    		}    		
		}
		return person;
    }

    // Side meetings tracked for this conversation.
    protected List<String> getSideMeetings() {
		// Created lazily and returned directly, so callers add and remove entries in place.
		if (sideMeetings == null) {
			sideMeetings = new ArrayList<String>();
		}
		return sideMeetings;
    }
    
    /*
     * Return the participant for the one to one
     * chat.
     */
    protected MeetingParticipant getOneToOneParticipant()
    {
    	// Only exactly one partner gives a result; zero, several or a null array give null.
    	MeetingParticipant participant= null;
		Meeting theMeeting = this.getMeeting();
		if (theMeeting != null) {
			MeetingParticipant[] partners = theMeeting.getPartners();
			if (partners != null && partners.length == 1) {
				participant = partners[0];
			}
		}
		return participant;
    }
    
    protected void bufferCreateProperties(MessageEvent createProperties)
    {
    	// Stored as given and returned unchanged by getCreateProperties.
    	this.createProperties = createProperties ;
    }
    
    protected MessageEvent getCreateProperties()
    {
    	return this.createProperties ;
    }

	public boolean isAutoConnect() {
		return isAutoConnect;
	}

	public void setAutoConnect(boolean isAutoConnect) {
		this.isAutoConnect = isAutoConnect;
	}
}
