// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.constants;

import java.io.IOException;

import com.lotus.sametime.core.util.NdrOutputStream;

/** How strongly a conversation is to be encrypted; the stand-in server is on loopback and encrypts nothing. */
public class EncLevel {

	public static final EncLevel ENC_LEVEL_NONE = new EncLevel(0);
	public static final EncLevel ENC_LEVEL_RC2_40 = new EncLevel(1);
	public static final EncLevel ENC_LEVEL_RC2_128 = new EncLevel(2);
	public static final EncLevel ENC_LEVEL_DONT_CARE = new EncLevel(0x1000);
	public static final EncLevel ENC_LEVEL_ALL = new EncLevel(0x2000);

	private final int level;

	private EncLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void dump(NdrOutputStream out) throws IOException {
		out.writeShort(level);
	}
}
