/*
 * Adapts either a one-to-one Im conversation or a Place section to the ChatTool interface, both
 * for sending and for turning incoming callbacks into ChatEvents. setIm or setPlace picks the
 * transport, and setPlace also sets m_isSessionBased, which the send and typing methods consult to
 * route through the section instead of the Im. Typed byte messages travel under MSG_BA_TYPE as two
 * writeUTF strings followed by raw payload bytes, and byteArrayReceived decodes that same layout.
 * Typing state rides on Im data type 1 in a conversation but on user attribute 8 in a place, so
 * several callbacks translate each back into ChatTypingListener calls.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.meeting.CollaborationTool;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.tools.chat.ChatTypingListener;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImListener;
import com.lotus.sametime.places.MyMsgListener;
import com.lotus.sametime.places.MyselfEvent;
import com.lotus.sametime.places.Place;
import com.lotus.sametime.places.PlaceEvent;
import com.lotus.sametime.places.PlaceListener;
import com.lotus.sametime.places.PlaceMemberEvent;
import com.lotus.sametime.places.Section;
import com.lotus.sametime.places.SectionEvent;
import com.lotus.sametime.places.SectionListener;
import com.lotus.sametime.places.UserInPlace;
import com.lotus.sametime.places.UserInPlaceListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STChatTool extends CollaborationTool 
	implements ChatTool, ImListener, MyMsgListener, PlaceListener, SectionListener, UserInPlaceListener {

	protected Im m_im;
	protected Place m_place;
	/**
	 * Stays false for Im use; setPlace turns it on and nothing here turns it back off, so a tool
	 * given a place keeps routing through that place.
	 */
	protected boolean m_isSessionBased = false;

	/**
	 * Both listener lists are copy-on-write: the synchronized add and remove methods swap in a
	 * modified clone, so dispatch loops iterating a snapshot never see the list change under them.
	 */
	protected Vector m_vecMyMsgListeners = null;
	protected Vector m_vecMyTypingListeners = null;

	private static final Logger _logger = Logger.getLogger(STChatTool.class.getName());

	// data type and subtype reserved for RTC-API byte array messages
	public static final int MSG_BA_TYPE = 0x00006A37;
	public static final int MSG_BA_SUB_TYPE = 0x00000000;
	
	/**
	 * Typing signals: type 1 with subtype 0 means started and subtype 1 means stopped, the same
	 * literal values that dataReceived(ImEvent) tests.
	 */
	public static final int RESPONSE_DATA_TYPE = 0x00000001;
	public static final int CLOSE_DATA_TYPE = 0x00000002;
	public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0x00000000;
	public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 0x00000001;
	
	public STChatTool() {
		m_vecMyMsgListeners = new Vector(1);
		m_vecMyTypingListeners = new Vector(1);
	}
	
	protected void setIm(Im im) {
		m_im = im;
		m_im.addImListener(this);
	}

	protected void setPlace(Place place) {

		m_isSessionBased = true;

		m_place = place;
		m_place.addPlaceListener(this);
		
		// Personal messages and section traffic can only be subscribed once inside the place; if
		// not yet entered, entered() adds the message listener later and sectionAdded picks up
		// stage sections.
		if(m_place.isInPlace()) {
			if(m_place.getMyselfInPlace() != null) {
				m_place.getMyselfInPlace().addMyMsgListener(this);
			}
			
			if(m_place.getMySection() != null) {
				m_place.getMySection().addSectionListener(this);
			}
		}
	}

	/**
	 * Sends over the Im as-is, or in a place either as attribute 8 on the local user for typing
	 * signals or to the whole section, where only the type is passed on and the subtype is not
	 * sent.
	 */
	private void sendData(int type, int subtype, byte[] data) {

		if(!m_isSessionBased) {
			m_im.sendData(true, type, subtype, data);
		}
		else {
			// in a place, typing state is carried by the user attribute 8
			if(type == RESPONSE_DATA_TYPE) {
				// Started typing sets attribute 8 with no content and stopped typing removes it;
				// other subtypes of the typing type do nothing in a place.
				if(subtype == RESPONSE_STARTED_DATA_SUB_TYPE) {
					STExtendedAttribute attr = new STExtendedAttribute(8);		
					m_place.getMyselfInPlace().changeAttribute(attr);
				} 
				else if(subtype == RESPONSE_CANCELED_DATA_SUB_TYPE) {
					m_place.getMyselfInPlace().removeAttribute(8);
				}
			}
			else
				m_place.getMySection().sendData(type ,data);
		}
	}
	
	/**
	 * The sender falls back to a newly created participant when the meeting has none for the
	 * sender's key.
	 */
	public void byteArrayReceived(byte[] rawData, STUser stSender){
		PresentityKey key = STRtcSession.createPresentityKey(stSender);		
		MeetingParticipant sender = _meeting.getParticipant(key);
		if(sender == null) {
			sender = STMeeting.createMeetingParticipant(stSender);
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
		DataInputStream dataStream = new DataInputStream(bais);
		try {
			// Layout matches sendMessage: each readUTF consumes a two-byte length and then that
			// many bytes. Example: type "ab", subtype "c" and a 3-byte payload make 4 + 3 + 3 = 10
			// bytes, leaving available() at 3 after both reads.
			String msgType = dataStream.readUTF();
			String msgSubtype = dataStream.readUTF();
			// For a ByteArrayInputStream available() is exactly the unread count, so the single
			// read fills the whole payload array, which is empty when nothing follows the subtype.
			byte[] msgBytes = new byte[dataStream.available()];
			dataStream.read(msgBytes);
			
			if(LogUtils.logChatMessagesIn()){
				LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Data received for STMeeting [" +_meeting+
						"] RtcSession [" +_meeting.getSession()+
						"] Partner [" +stSender.getId().getId()+
						"] MsgType [" +msgType +
						"] MsgSubType [" +msgSubtype+
						"] MsgBytes [" +LogUtils.formatBytes(msgBytes) + "]");
			}

			messageReceived( new ChatEvent(this, msgType, msgSubtype, msgBytes, sender));
		} 
		catch (IOException e) {
			// The stream is in memory, so only a truncated or malformed header can fail here; it
			// surfaces as an AssertionError, not an IOException.
			throw new AssertionError("IO execption in dataReceived");
		}		
	}

	public void dataReceived(ImEvent evt) {
		
		STUser stSender = evt.getIm().getPartner();
		// Byte messages need both type and subtype to match; data type 1 carries the partner's
		// typing state with subtypes 0 and 1, and all other data is ignored.
		if(evt.getDataType() == MSG_BA_TYPE && evt.getDataSubType() == MSG_BA_SUB_TYPE){
			byteArrayReceived(evt.getData(), stSender); 
		}
		else if(evt.getDataType() == 1) {
			
			PresentityKey key = STRtcSession.createPresentityKey(stSender);
			MeetingParticipant sender = _meeting.getParticipant(key);
			
			if(evt.getDataSubType() == 0) {
				Vector v = (Vector) m_vecMyTypingListeners.clone();
				Iterator iter = v.iterator();
				while(iter.hasNext()) {
					ChatTypingListener element=  (ChatTypingListener)iter.next();
					element.startedTyping(new ChatEvent(this, sender));
				}
				return;
			}
			else if(evt.getDataSubType() == 1) {
				Vector v = (Vector) m_vecMyTypingListeners.clone();
				Iterator iter = v.iterator();
				while(iter.hasNext()) {
					ChatTypingListener element=  (ChatTypingListener)iter.next();
					element.stoppedTyping(new ChatEvent(this, sender));
				}
				return;
			}
		}
	}

	public void textReceived(ImEvent event) {

		STUserInstance user = event.getIm().getPartnerDetails();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		MeetingParticipant sender = _meeting.getParticipant(key);
		if(sender == null) {
			sender = STMeeting.createMeetingParticipant(user);
		}
		
		if(_logger.isLoggable(Level.FINE)) {
			_logger.fine("text received for Im [" + event.getIm() +
					"] STMeeting [" + _meeting + 
					"] RtcSession [" + _meeting.getSession() + "]");
		}
		
		if(LogUtils.logChatMessagesIn()){
			LogUtils.LOGGER_CHAT_MSG_IN.finest("RTC API VP::Text received for Im [" + event.getIm() +
					"] STMeeting [" + _meeting + 
					"] RtcSession [" + _meeting.getSession() + 
					"] Partner [" +user.getId().getId()+
					"] Message [" +event.getText() + "]");
		}
		
		messageReceived(new ChatEvent(this, event.getText(), sender, 0));
	}

	public void imClosed(ImEvent event) {}

	public void imOpened(ImEvent event) {}

	public void openImFailed(ImEvent event) {}

	/**
	 * Place counterpart of the Im data callback; only the type is checked, so any payload under
	 * MSG_BA_TYPE is decoded as a byte message.
	 */
	public void dataReceived(MyselfEvent evt) {

		Logger.getLogger(STChatTool.class.getName()).entering(STChatTool.class.getName(), "dataReceived");		
		
		if(evt.getDataType() != MSG_BA_TYPE)
			return;
		
		byteArrayReceived(evt.getData(), (STUser)(Object)evt.getSender());		
	}

	public void textReceived(MyselfEvent event) {

		Logger.getLogger(STChatTool.class.getName()).entering(STChatTool.class.getName(), "textReceived");		

		UserInPlace user = (UserInPlace)(Object) event.getSender();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		MeetingParticipant sender = _meeting.getParticipant(key);
		if(sender == null) {
			sender = STMeeting.createMeetingParticipant(user);
		}

		messageReceived(new ChatEvent(this, event.getText(), sender, 0));
	}

	public void sectionRemoved(PlaceEvent event) {}
	public void activityRemoved(PlaceEvent event) {}
	public void enterFailed(PlaceEvent event) {}

	public void left(PlaceEvent event){ 
	}

	public void addActivityFailed(PlaceEvent event) {}

	/**
	 * Covers entering the place after setPlace, subscribing to personal messages just as setPlace
	 * does when already inside.
	 */
	public void entered(PlaceEvent event) {
		m_place.getMyselfInPlace().addMyMsgListener(this);
	}

	public void addAllowedUsersFailed(PlaceEvent event) {}

	public void invite15UserFailed(PlaceEvent event) {}

	/**
	 * Only stage sections are listened to, so traffic in other sections added later is not
	 * observed.
	 */
	public void sectionAdded(PlaceEvent event) {
	
		Section newSection = event.getSection();
		if(newSection.isStage()){
			newSection.addSectionListener(this);
		}
	}

	public void activityAdded(PlaceEvent event) {}

	public void removeAllowedUsersFailed(PlaceEvent event) {}

	public void changeAttributeFailed(PlaceMemberEvent event) {}

	public void sendFailed(PlaceMemberEvent event) {}

	public void queryAttrContentFailed(PlaceMemberEvent event) {}

	/**
	 * Attribute 8 is the typing flag set by sendData; its removal means the member stopped typing,
	 * and other keys are ignored.
	 */
	public void attributeRemoved(PlaceMemberEvent event) {

		if(event.getAttributeKey() != 8) {
			return;
		}

		UserInPlace user = (UserInPlace)(Object) event.getPlaceMember();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		MeetingParticipant sender = _meeting.getParticipant(key);

		Vector v = (Vector) m_vecMyTypingListeners.clone();
		Iterator iter = v.iterator();
		while(iter.hasNext()) {
			ChatTypingListener element=  (ChatTypingListener)iter.next();
			element.stoppedTyping(new ChatEvent(this, sender));
		}	
	}

	/**
	 * A change to attribute 8 means the member started typing; the attribute value itself is not
	 * read.
	 */
	public void attributeChanged(PlaceMemberEvent event) {

		if(event.getAttributeKey() != 8) {
			return;
		}

		UserInPlace user = (UserInPlace)(Object) event.getPlaceMember();
		PresentityKey key = STRtcSession.createPresentityKey(user);
		MeetingParticipant sender = _meeting.getParticipant(key);
				
		Vector v = (Vector) m_vecMyTypingListeners.clone();
		Iterator iter = v.iterator();
		while(iter.hasNext()) {
			ChatTypingListener element=  (ChatTypingListener)iter.next();
			element.startedTyping(new ChatEvent(this, sender));
		}
	}

	public void removeAttributeFailed(PlaceMemberEvent event) {}

	public void userLeft(SectionEvent event){
	}
	
	/**
	 * Each arriving user gets this tool as UserInPlaceListener, which is how attributeChanged and
	 * attributeRemoved receive other members' typing flags.
	 */
	public void usersEntered(SectionEvent event) {

		UserInPlace[] users = event.getUsers();
		for(int i=0; i < users.length ; i++) {
			users[i].addUserInPlaceListener(this);
		}
	}

	public void addAllowedUsersFailed(SectionEvent event) {}

	public void removeAllowedUsersFailed(SectionEvent event) {}

	public void sendMessage(String text) {
		
		if(LogUtils.logChatMessagesOut()){
			LogUtils.LOGGER_CHAT_MSG_OUT.finest("RTC API VP::Sending text to partner: " +m_im.getPartner().toString()+
				" :: Message: "+ text);
		}

		if(!m_isSessionBased) {
			m_im.sendText(true, text);
		}
		else {
			m_place.getMySection().sendText(text);
		}
	}

	/**
	 * Writes type and subtype with writeUTF, each length-prefixed, then the raw bytes, which
	 * byteArrayReceived reads back in the same order.
	 */
	public void sendMessage(String type, String subType, byte[] msgBytes) {
		
		if(LogUtils.logChatMessagesOut()){
			LogUtils.LOGGER_CHAT_MSG_OUT.finest("RTC API VP::Sending data to partner: " +m_im.getPartner().toString()+
				" :: Type: "+ type +
				" :: Subtype: "+ subType +
				" :: Bytes: " +LogUtils.formatBytes(msgBytes));
			}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(baos);
		try {
			dataStream.writeUTF(type);
			dataStream.writeUTF(subType);
			dataStream.write(msgBytes);
		} 
		catch (IOException e) {
			// Writing to a ByteArrayOutputStream does not fail for I/O reasons, but writeUTF
			// throws when an encoded string exceeds 65535 bytes, and that lands here.
			throw new AssertionError("sendMessage failed");
		}	

		sendData(MSG_BA_TYPE, MSG_BA_SUB_TYPE, baos.toByteArray());
	}

	/**
	 * Sends typed data, in the layout of sendMessage, to one participant of the place only.
	 */
	public void sendMessageToNwayParticipant(String type, String subType, byte[] msgBytes, String participantId) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(baos);
		try {
			dataStream.writeUTF(type);
			dataStream.writeUTF(subType);
			dataStream.write(msgBytes);
		} 
		catch (IOException e) {
			throw new AssertionError("sendMessage failed");
		}
		// Recipients are matched by id string against the users of the local section; every match
		// gets the payload and no match sends nothing.
		UserInPlace[] users = m_place.getMySection().getUsers();
		for (int i = 0; i < users.length; i++) {
			if (users[i].getId().getId().equals(participantId)) {
				users[i].sendData(MSG_BA_TYPE, baos.toByteArray());
			}
		}
	}

	/**
	 * Place mode gets an empty array and Im mode null; in place mode the typing branch of sendData
	 * does not read the bytes.
	 */
	public void startTyping() {

		byte[] bytes = null;
		if(m_isSessionBased)
			bytes =new byte[0];
		
		sendData(RESPONSE_DATA_TYPE, RESPONSE_STARTED_DATA_SUB_TYPE, bytes);
	}

	public void stopTyping() {

		byte[] bytes = null;
		if(m_isSessionBased)
			bytes =new byte[0];

		sendData(RESPONSE_DATA_TYPE, RESPONSE_CANCELED_DATA_SUB_TYPE, bytes);
	}

	/**
	 * Synchronizing the copy-and-swap keeps concurrent adds and removes from losing updates;
	 * duplicates are allowed, and remove drops only the first equal entry.
	 */
	public synchronized void addChatMessageListener(ChatMessageListener listener) {
		Vector temp =(Vector)m_vecMyMsgListeners.clone();
		temp.add(listener);
		m_vecMyMsgListeners = temp;
	}

	public synchronized void removeChatMessageListener(ChatMessageListener listener) {
		Vector temp =(Vector)m_vecMyMsgListeners.clone();
		temp.remove(listener);
		m_vecMyMsgListeners = temp;
	}

	public synchronized void addChatTypingListener(final ChatTypingListener listener) {
		Vector temp =(Vector) m_vecMyTypingListeners.clone();
		temp.add(listener);
		m_vecMyTypingListeners = temp;
	}

	public synchronized void removeChatTypingListener(ChatTypingListener listener) {
		Vector temp =(Vector)m_vecMyTypingListeners.clone();
		temp.remove(listener);
		m_vecMyTypingListeners = temp;
	}

	/**
	 * Listeners run in registration order on the caller's thread; an exception from one stops
	 * delivery to the rest.
	 */
	private void messageReceived(ChatEvent evt) {
			
		Vector v = (Vector) m_vecMyMsgListeners.clone();
		Iterator iter = v.iterator();
		while(iter.hasNext()) {
			ChatMessageListener element=  (ChatMessageListener)iter.next();
			element.messageReceived(evt);
		}		
	}
}
