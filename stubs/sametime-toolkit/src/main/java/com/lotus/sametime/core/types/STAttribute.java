// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.types;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;

/** A keyed value: kept as bytes, read back as the type it was given in. */
public class STAttribute {

	protected final int key;
	protected byte[] value;

	public STAttribute(int key) {
		this(key, new byte[0]);
	}

	public STAttribute(int key, byte[] value) {
		this.key = key;
		this.value = value == null ? new byte[0] : value;
	}

	public STAttribute(int key, String value) {
		this(key, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
	}

	public STAttribute(int key, int value) {
		this(key, ByteBuffer.allocate(4).putInt(value).array());
	}

	public STAttribute(int key, long value) {
		this(key, ByteBuffer.allocate(8).putLong(value).array());
	}

	public STAttribute(int key, boolean value) {
		this(key, new byte[] { (byte) (value ? 1 : 0) });
	}

	/** The length of the value in bytes. */
	public int getSize() {
		return value.length;
	}

	public int getKey() {
		return key;
	}

	public byte[] getValue() {
		return value;
	}

	public String getString() {
		return new String(value, StandardCharsets.UTF_8);
	}

	public int getInt() {
		return value.length >= 4 ? ByteBuffer.wrap(value).getInt() : 0;
	}

	public long getLong() {
		return value.length >= 8 ? ByteBuffer.wrap(value).getLong() : getInt();
	}

	public boolean getBoolean() {
		return value.length > 0 && value[0] != 0;
	}

	public String toString() {
		return key + "=" + getString();
	}
}
