/*
 * Service availability event whose setters fill it before writeTo and whose readFrom fills it from
 * the wire after its type. The fields follow the type as a boolean, an int and a UTF string.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceEventStub extends STIEventImpl implements ServiceEventInternal {

	private boolean _isAvailable;
	private int _reasonCode;
	private String _reason = "";

	public ServiceEventStub() {
		super(ServiceEvent.TYPE);
	}

	public boolean isAvailable() {
		return _isAvailable;
	}

	public int getReasonCode() {
		return _reasonCode;
	}

	public String getReason() {
		return _reason;
	}

	public void setIsAvailable(boolean isAvailable) {
		_isAvailable = isAvailable;
	}

	public void setReasonCode(int reasonCode) {
		_reasonCode = reasonCode;
	}

	public void setReason(String reason) {
		_reason = reason;
	}

	/**
	 * Reads through the setters in the exact order writeTo wrote them; a change to one side must
	 * be mirrored on the other.
	 */
	public void readFrom(InputStream inputStream) throws IOException {
		super.readFrom(inputStream);
		DataInputStream in = new DataInputStream(inputStream);
		setIsAvailable(in.readBoolean());
		setReasonCode(in.readInt());
		setReason(in.readUTF());
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		super.writeTo(outputStream);
		DataOutputStream out = new DataOutputStream(outputStream);
		out.writeBoolean(_isAvailable);
		out.writeInt(_reasonCode);
		// setReason accepts null, and writeUTF throws on null, so a null reason goes out as an
		// empty string.
		out.writeUTF(_reason == null ? "" : _reason);
		out.flush();
	}
}
