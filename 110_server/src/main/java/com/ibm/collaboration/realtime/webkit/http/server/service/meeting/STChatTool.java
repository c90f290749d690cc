/*
 * Adapts a Sametime conversation to the ChatTool contract for one meeting. Until setPlace is
 * called, text, data and typing notices go over the Im given to setIm; afterwards text and data go
 * to my section in the place, and typing is shown by adding or removing a member attribute.
 * Incoming Im and place callbacks become ChatEvents fanned out to the message and typing
 * listeners. Typed messages use one layout both ways: two UTF strings for type and subtype, then
 * the raw payload.
 */
package com.ibm.collaboration.realtime.webkit.http.server.service.meeting;

import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUser;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connects one meeting's conversation to the chat tool API. The conversation is either a
 * one-to-one Im or, once setPlace is called, a place whose section and member attribute 8 carry
 * messages and typing state.
 */
public class STChatTool implements ChatTool, ImListener, MyMsgListener, PlaceListener,
		SectionListener, UserInPlaceListener {

	private static final Logger logger = Logger.getLogger(STChatTool.class.getName());

	// data type and subtype reserved for byte array messages
	public static final int MSG_BA_TYPE = 0x00006A37;
	public static final int MSG_BA_SUB_TYPE = 0x00000000;
	/**
	 * Over an Im, data type 1 carries typing notices: subtype 0 means started, subtype 1 means
	 * cancelled.
	 */
	public static final int RESPONSE_DATA_TYPE = 0x00000001;
	public static final int RESPONSE_STARTED_DATA_SUB_TYPE = 0x00000000;
	public static final int RESPONSE_CANCELED_DATA_SUB_TYPE = 0x00000001;

	/**
	 * Key of the extended member attribute whose presence marks a place member as typing.
	 */
	private static final int TYPING_ATTRIBUTE = 8;

	private Meeting meeting;
	private SametimeSession session;
	private Im im;
	private Place place;
	/**
	 * Set by setPlace and never cleared, so after the switch every send goes to the place even if
	 * the Im is still open.
	 */
	private boolean isSessionBased;
	private List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<ChatMessageListener>();
	private List<ChatTypingListener> typingListeners = new CopyOnWriteArrayList<ChatTypingListener>();

	public STChatTool(Meeting meeting, SametimeSession session) {
		this.meeting = meeting;
		this.session = session;
	}

	/**
	 * Must be called before any send while no place is set, since sendMessage and sendData then
	 * use im directly.
	 */
	protected void setIm(Im im) {
		this.im = im;
		this.im.addImListener(this);
	}

	/** Switches all sending to the place. */
	protected void setPlace(Place place) {
		isSessionBased = true;
		this.place = place;
		this.place.addPlaceListener(this);
		// If already inside the place, my message channel and my section are hooked now; otherwise
		// entered hooks my messages later and sectionAdded hooks stage sections.
		if (place.isInPlace()) {
			if (place.getMyselfInPlace() != null) {
				place.getMyselfInPlace().addMyMsgListener(this);
			}
			if (place.getMySection() != null) {
				place.getMySection().addSectionListener(this);
			}
		}
	}

	private Person toPerson(STUser user) {
		return PersonUtil.getPerson(session.getPersonCache(), user, "st1750482576");
	}

	private void sendData(int type, int subtype, byte[] data) {
		// In Im mode type and subtype go out as given; in a place, data is sent through my section
		// and the subtype is dropped.
		if (!isSessionBased) {
			im.sendData(true, type, subtype, data);
		} else if (type == RESPONSE_DATA_TYPE) {
			// in a place, typing state is carried by the member attribute 8
			if (subtype == RESPONSE_STARTED_DATA_SUB_TYPE) {
				// Adding the attribute announces typing to the other members, who see it through
				// attributeChanged; removing it ends the notice.
				place.getMyselfInPlace().changeAttribute(new STExtendedAttribute(TYPING_ATTRIBUTE));
			} else {
				place.getMyselfInPlace().removeAttribute(TYPING_ATTRIBUTE);
			}
		} else {
			place.getMySection().sendData(type, data);
		}
	}

	/** Reads the layout written by sendMessage: type, subtype, then the payload. */
	private void byteArrayReceived(byte[] rawData, STUser stSender) {
		DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(rawData));
		try {
			String msgType = dataStream.readUTF();
			String msgSubtype = dataStream.readUTF();
			// available() on a byte-array stream is exactly the bytes left, so the payload is
			// whatever follows the two strings; an empty payload gives a zero-length array.
			byte[] msgBytes = new byte[dataStream.available()];
			dataStream.readFully(msgBytes);
			messageReceived(new ChatEvent(this, toPerson(stSender), msgType, msgSubtype, msgBytes));
		} catch (IOException e) {
			// A truncated or badly encoded header is logged and dropped; no listener is told.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Malformed data message", e);
			}
		}
	}

	private void messageReceived(ChatEvent evt) {
		// Listeners run on the calling thread in registration order; the copy-on-write list lets a
		// listener remove itself during the loop.
		for (ChatMessageListener listener : messageListeners) {
			listener.messageReceived(evt);
		}
	}

	private void typing(Person sender, boolean started) {
		for (ChatTypingListener listener : typingListeners) {
			// A new event per listener, with no payload, so getMessageString returns null for
			// typing notices.
			if (started) {
				listener.startedTyping(new ChatEvent(this, sender));
			} else {
				listener.stoppedTyping(new ChatEvent(this, sender));
			}
		}
	}

	// ---- ImListener
	public void dataReceived(ImEvent evt) {
		STUser stSender = evt.getIm().getPartner();
		// Only the exact type and subtype pair is a typed message; other subtypes of that type are
		// ignored, as are typing subtypes other than started and cancelled.
		if (evt.getDataType() == MSG_BA_TYPE && evt.getDataSubType() == MSG_BA_SUB_TYPE) {
			byteArrayReceived(evt.getData(), stSender);
		} else if (evt.getDataType() == RESPONSE_DATA_TYPE) {
			if (evt.getDataSubType() == RESPONSE_STARTED_DATA_SUB_TYPE) {
				typing(toPerson(stSender), true);
			} else if (evt.getDataSubType() == RESPONSE_CANCELED_DATA_SUB_TYPE) {
				typing(toPerson(stSender), false);
			}
		}
	}

	public void textReceived(ImEvent evt) {
		// Plain text becomes a text/plain event; the sender comes from the Im's partner details,
		// while data messages use getPartner.
		messageReceived(new ChatEvent(this, toPerson(evt.getIm().getPartnerDetails()), evt.getText()));
	}

	public void imClosed(ImEvent evt) {
	}

	public void imOpened(ImEvent evt) {
	}

	public void openImFailed(ImEvent evt) {
	}

	// ---- MyMsgListener
	public void dataReceived(MyselfEvent evt) {
		// The subtype is not checked here, because sendData sends section data without one.
		if (evt.getDataType() == MSG_BA_TYPE) {
			byteArrayReceived(evt.getData(), (STUser) (Object) evt.getSender());
		}
	}

	public void textReceived(MyselfEvent evt) {
		messageReceived(new ChatEvent(this, toPerson((STUser) (Object) evt.getSender()), evt.getText()));
	}

	// ---- PlaceListener
	public void entered(PlaceEvent evt) {
		place.getMyselfInPlace().addMyMsgListener(this);
	}

	public void sectionAdded(PlaceEvent evt) {
		Section newSection = evt.getSection();
		// Only stage sections are listened to, so users entering other sections get no member
		// listener from this tool.
		if (newSection.isStage()) {
			newSection.addSectionListener(this);
		}
	}

	public void activityAdded(PlaceEvent evt) {
	}

	public void activityRemoved(PlaceEvent evt) {
	}

	public void addActivityFailed(PlaceEvent evt) {
	}

	public void addAllowedUsersFailed(PlaceEvent evt) {
	}

	public void enterFailed(PlaceEvent evt) {
	}

	public void invite15UserFailed(PlaceEvent evt) {
	}

	public void left(PlaceEvent evt) {
	}

	public void removeAllowedUsersFailed(PlaceEvent evt) {
	}

	public void sectionRemoved(PlaceEvent evt) {
	}

	// ---- PlaceMemberListener (through PlaceListener and UserInPlaceListener)
	public void attributeChanged(PlaceMemberEvent evt) {
		// Any change reported for attribute 8 counts as typing started; other keys are ignored.
		if (evt.getAttributeKey() == TYPING_ATTRIBUTE) {
			typing(toPerson((STUser) (Object) evt.getPlaceMember()), true);
		}
	}

	public void attributeRemoved(PlaceMemberEvent evt) {
		if (evt.getAttributeKey() == TYPING_ATTRIBUTE) {
			typing(toPerson((STUser) (Object) evt.getPlaceMember()), false);
		}
	}

	public void changeAttributeFailed(PlaceMemberEvent evt) {
	}

	public void queryAttrContentFailed(PlaceMemberEvent evt) {
	}

	public void removeAttributeFailed(PlaceMemberEvent evt) {
	}

	public void sendFailed(PlaceMemberEvent evt) {
	}

	// ---- SectionListener
	public void usersEntered(SectionEvent evt) {
		// Each entering member gets this tool as its listener, so its attribute 8 changes reach
		// attributeChanged and attributeRemoved.
		UserInPlace[] users = evt.getUsers();
		for (int i = 0; i < users.length; i++) {
			users[i].addUserInPlaceListener(this);
		}
	}

	public void userLeft(SectionEvent evt) {
	}

	public void addAllowedUsersFailed(SectionEvent evt) {
	}

	public void removeAllowedUsersFailed(SectionEvent evt) {
	}

	// ---- ChatTool
	public void sendMessage(String text) {
		if (!isSessionBased) {
			// Text takes the same channel sendData picks: the Im before setPlace, my section
			// after.
			im.sendText(true, text);
		} else {
			place.getMySection().sendText(text);
		}
	}

	public void sendMessage(String type, String subType, byte[] msgBytes) {
		// For type "a", subtype "b" and 3 payload bytes, writeUTF adds a 2-byte length to each
		// string, so the buffer is 3 + 3 + 3 = 9 bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(baos);
		try {
			dataStream.writeUTF(type);
			dataStream.writeUTF(subType);
			dataStream.write(msgBytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		sendData(MSG_BA_TYPE, MSG_BA_SUB_TYPE, baos.toByteArray());
	}

	public void startTyping() {
		// In a place the data argument is never sent, since typing maps to the attribute; in Im
		// mode the payload is null.
		sendData(RESPONSE_DATA_TYPE, RESPONSE_STARTED_DATA_SUB_TYPE, isSessionBased ? new byte[0] : null);
	}

	public void stopTyping() {
		sendData(RESPONSE_DATA_TYPE, RESPONSE_CANCELED_DATA_SUB_TYPE, isSessionBased ? new byte[0] : null);
	}

	public void addChatMessageListener(ChatMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeChatMessageListener(ChatMessageListener listener) {
		messageListeners.remove(listener);
	}

	public void addChatTypingListener(ChatTypingListener listener) {
		typingListeners.add(listener);
	}

	public void removeChatTypingListener(ChatTypingListener listener) {
		typingListeners.remove(listener);
	}
}
