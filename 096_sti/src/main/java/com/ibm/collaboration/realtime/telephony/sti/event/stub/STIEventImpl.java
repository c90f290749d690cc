package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the events read from the wire. writeTo puts the type first; the factory reads the type
 * before readFrom, so readFrom here reads nothing and subclasses read their own fields after it.
 */
public class STIEventImpl implements STIEventInternal {

	private final String _type;

	public STIEventImpl(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	public void readFrom(InputStream inputStream) throws IOException {
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		DataOutputStream out = new DataOutputStream(outputStream);
		out.writeUTF(_type);
		out.flush();
	}
}
