/*
 * Service error event that writes its type, then the reason code, the reason and the call id. It
 * reads those three back in the same order once the type has been consumed. Until readFrom runs,
 * it reports NO_ERROR with an empty reason and an empty call id.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServiceErrorEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceErrorEventStub extends STIEventImpl implements ServiceErrorEvent {

	private int _reasonCode = NO_ERROR;
	private String _reason = "";
	private String _callId = "";

	public ServiceErrorEventStub() {
		super(ServiceErrorEvent.TYPE);
	}

	public int getReasonCode() {
		return _reasonCode;
	}

	public String getReason() {
		return _reason;
	}

	public String getCallId() {
		return _callId;
	}

	/**
	 * readUTF never yields null, so the getters never return null after a read.
	 */
	public void readFrom(InputStream inputStream) throws IOException {
		super.readFrom(inputStream);
		DataInputStream in = new DataInputStream(inputStream);
		_reasonCode = in.readInt();
		_reason = in.readUTF();
		_callId = in.readUTF();
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		super.writeTo(outputStream);
		DataOutputStream out = new DataOutputStream(outputStream);
		out.writeInt(_reasonCode);
		out.writeUTF(_reason);
		out.writeUTF(_callId);
		out.flush();
	}
}
