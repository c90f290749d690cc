// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.places;

import com.lotus.sametime.core.comparch.STEvent;

/** Text or data another member sent to me (through my section). */
public class MyselfEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	private final UserInPlace sender;
	private final String text;
	private final int dataType;
	private final byte[] data;

	public MyselfEvent(MyselfInPlace myself, int id, UserInPlace sender, String text, int dataType, byte[] data) {
		super(myself, id);
		this.sender = sender;
		this.text = text;
		this.dataType = dataType;
		this.data = data;
	}

	public UserInPlace getSender() {
		return sender;
	}

	public String getText() {
		return text;
	}

	public int getDataType() {
		return dataType;
	}

	public byte[] getData() {
		return data;
	}
}
