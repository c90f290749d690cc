// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.constants;

import java.io.IOException;

import com.lotus.sametime.core.util.NdrOutputStream;

/** The kinds of meeting a place or an invitation is for. */
public class MeetingTypes {

	public static final MeetingTypes ST_CHAT_MEETING = new MeetingTypes(1);
	public static final MeetingTypes ST_SHARE_MEETING = new MeetingTypes(2);
	public static final MeetingTypes ST_COLLABORATION_MEETING = new MeetingTypes(3);
	public static final MeetingTypes ST_AUDIO_MEETING = new MeetingTypes(4);
	public static final MeetingTypes ST_VIDEO_MEETING = new MeetingTypes(5);
	public static final MeetingTypes ST_AUDIOBRIDGE_MEETING = new MeetingTypes(6);

	private final int type;

	private MeetingTypes(int type) {
		this.type = type;
	}

	/** Reads a type that dump wrote. */
	public MeetingTypes(com.lotus.sametime.core.util.NdrInputStream in) throws IOException {
		this(in.readInt());
	}

	public int getType() {
		return type;
	}

	public boolean equals(Object o) {
		return o instanceof MeetingTypes && ((MeetingTypes) o).type == type;
	}

	public int hashCode() {
		return type;
	}

	public void dump(NdrOutputStream out) throws IOException {
		out.writeInt(type);
	}
}
