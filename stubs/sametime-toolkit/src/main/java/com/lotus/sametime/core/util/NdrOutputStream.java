// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes values in network order. A mark opens a section that is written with its length in front,
 * so a reader can skip what it doesn't know; dumpMarks closes the open sections.
 */
public class NdrOutputStream extends DataOutputStream {

	private final Deque<ByteArrayOutputStream> sections = new ArrayDeque<ByteArrayOutputStream>();

	public NdrOutputStream() {
		super(new ByteArrayOutputStream());
	}

	/** Starts a section: what is written next goes into it until dumpMarks. */
	public void startMark() throws IOException {
		flush();
		sections.push((ByteArrayOutputStream) out);
		out = new ByteArrayOutputStream();
	}

	/** Closes every open section, writing each with its length into the one around it. */
	public void dumpMarks() throws IOException {
		flush();
		while (!sections.isEmpty()) {
			ByteArrayOutputStream inner = (ByteArrayOutputStream) out;
			out = sections.pop();
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(inner.size());
			inner.writeTo(out);
		}
	}

	/** What was written, with the open sections closed; writing to memory can't fail. */
	public byte[] toByteArray() {
		try {
			dumpMarks();
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
