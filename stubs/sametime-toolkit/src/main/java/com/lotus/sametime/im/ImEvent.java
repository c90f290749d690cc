// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.im;

import com.lotus.sametime.core.comparch.STEvent;

/** Something that happened in a conversation: text or data received, opened, closed, failed. */
public class ImEvent extends STEvent {

	private static final long serialVersionUID = 1L;
	public static final int IM_OPENED = 1;
	public static final int IM_OPEN_FAILED = 2;
	public static final int IM_CLOSED = 3;
	public static final int TEXT_RECEIVED = 4;
	public static final int DATA_RECEIVED = 5;
	public static final int IM_RECEIVED = 6;

	private final Im im;
	private final int reason;
	private final String text;
	private final int dataType;
	private final int dataSubType;
	private final byte[] data;

	public ImEvent(Object source, int id, Im im, int reason, String text, int dataType, int dataSubType, byte[] data) {
		super(source, id);
		this.im = im;
		this.reason = reason;
		this.text = text;
		this.dataType = dataType;
		this.dataSubType = dataSubType;
		this.data = data;
	}

	public Im getIm() {
		return im;
	}

	public int getReason() {
		return reason;
	}

	public String getText() {
		return text;
	}

	public int getDataType() {
		return dataType;
	}

	public int getDataSubType() {
		return dataSubType;
	}

	public byte[] getData() {
		return data;
	}
}
