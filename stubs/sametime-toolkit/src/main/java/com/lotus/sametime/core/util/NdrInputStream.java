// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/** Reads what NdrOutputStream wrote; a mark is a section whose length comes first. */
public class NdrInputStream extends DataInputStream {

	private final Deque<Integer> ends = new ArrayDeque<Integer>();
	private final byte[] data;

	public NdrInputStream(byte[] data) {
		super(new ByteArrayInputStream(data));
		this.data = data;
	}

	private int position() throws IOException {
		return data.length - in.available();
	}

	/** Enters a section: reads its length and remembers where it ends. */
	public void loadMark() throws IOException {
		int length = readInt();
		ends.push(position() + length);
	}

	/** Leaves the open sections, skipping what was not read of them. */
	public void skipMarks() throws IOException {
		while (!ends.isEmpty()) {
			int end = ends.pop();
			int skip = end - position();
			if (skip > 0)
				skipBytes(skip);
		}
	}

	/** A byte array written with its length in front. */
	public byte[] readBytes() throws IOException {
		byte[] b = new byte[readInt()];
		readFully(b);
		return b;
	}
}
