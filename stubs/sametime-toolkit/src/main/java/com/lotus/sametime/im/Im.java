// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/** One conversation with a partner, passed through the server. */
public class Im {

	private final ImComp comp;
	private final String imId;
	private STUser partner;
	private final EncLevel encLevel;
	private final int type;
	private volatile boolean open;
	/** Opened as a conversation the server keeps texts of (see ImComp.createOfflineIm). */
	boolean offline;
	private final List<ImListener> listeners = new CopyOnWriteArrayList<ImListener>();

	Im(ImComp comp, String imId, STUser partner, EncLevel encLevel, int type) {
		this.comp = comp;
		this.imId = imId;
		this.partner = partner;
		this.encLevel = encLevel;
		this.type = type;
	}

	String getImId() {
		return imId;
	}

	public int getType() {
		return type;
	}

	public EncLevel getEncLevel() {
		return encLevel;
	}

	public STUser getPartner() {
		return partner;
	}

	/** The partner's signed-in instance, as the server named it. */
	public STUserInstance getPartnerDetails() {
		if (partner instanceof STUserInstance)
			return (STUserInstance) partner;
		// In this stub the details are built on the spot for a partner that is not already an
		// instance: the address is always the loopback address and the server is empty, unlike the
		// toolkit, which gives the details the server reported.
		return new STUserInstance(new STLoginId(partner.getId().getId(), partner.getId().getCommunityName()), (short) 4099,
				partner.getId(), partner.getName(), partner.getDescription(), InetAddress.getLoopbackAddress(),
				new STServer(new STId("", ""), "", ""));
	}

	public boolean isOpen() {
		return open;
	}

	public void addImListener(ImListener listener) {
		listeners.add(listener);
	}

	public void removeImListener(ImListener listener) {
		listeners.remove(listener);
	}

	/** Asks the server to open the conversation; listeners hear whether it opened. */
	public void open() {
		if (open)
			return;
		comp.register(this);
		if (!comp.link().send(offline ? "OFFLINE_OPEN" : "IM_OPEN", imId, partner.getId().getId(), Integer.toString(type)))
			fire(ImEvent.IM_OPEN_FAILED, comp.notConnected(), null, 0, 0, null);
	}

	/**
	 * The encrypted flag is ignored in this stub, and the text goes to the server the same way
	 * either way, unlike the toolkit, where the flag asks for the text to be encrypted.
	 */
	public void sendText(boolean encrypted, String text) {
		if (open)
			comp.link().send("IM_TEXT", imId, text);
	}

	/**
	 * As with sendText, the encrypted flag is ignored in this stub, unlike the toolkit, where it
	 * asks for the data to be encrypted.
	 */
	public void sendData(boolean encrypted, int dataType, int dataSubType, byte[] data) {
		if (open)
			comp.link().send("IM_DATA", imId, Integer.toString(dataType), Integer.toString(dataSubType),
					Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
	}

	/** Closes the conversation at both ends. */
	public void close(int reason) {
		if (!open)
			return;
		comp.link().send("IM_CLOSE", imId, Integer.toString(reason));
		closed(reason);
	}

	void opened(STUser partnerDetails) {
		partner = partnerDetails;
		open = true;
		fire(ImEvent.IM_OPENED, 0, null, 0, 0, null);
	}

	void openFailed(int reason) {
		comp.unregister(this);
		fire(ImEvent.IM_OPEN_FAILED, reason, null, 0, 0, null);
	}

	void acceptedFrom(STUser partnerDetails) {
		partner = partnerDetails;
		open = true;
	}

	void closed(int reason) {
		open = false;
		comp.unregister(this);
		fire(ImEvent.IM_CLOSED, reason, null, 0, 0, null);
	}

	void fire(int id, int reason, String text, int dataType, int dataSubType, byte[] data) {
		ImEvent event = new ImEvent(this, id, this, reason, text, dataType, dataSubType, data);
		for (ImListener l : listeners) {
			switch (id) {
			case ImEvent.IM_OPENED:
				l.imOpened(event);
				break;
			case ImEvent.IM_OPEN_FAILED:
				l.openImFailed(event);
				break;
			case ImEvent.IM_CLOSED:
				l.imClosed(event);
				break;
			case ImEvent.TEXT_RECEIVED:
				l.textReceived(event);
				break;
			default:
				l.dataReceived(event);
			}
		}
	}
}
