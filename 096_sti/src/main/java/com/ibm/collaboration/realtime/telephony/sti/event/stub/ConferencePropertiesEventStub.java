/*
 * Holds the call-in details of a conference and turns them into bytes and back for the trip from
 * the telephony provider to the widget. Every field starts as an empty string or an empty list,
 * and each setter ignores null. The getters therefore never return null, and writeTo always has a
 * value to write. readFrom and writeTo must keep the same field order after the superclass part,
 * or the reader will take one field's bytes for another.
 */
package com.ibm.collaboration.realtime.telephony.sti.event.stub;

import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ConferencePropertiesEventInternal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A conference properties event stub sent from the STI (telephony provider) to
 * the client (telephony widget)
 */
public class ConferencePropertiesEventStub extends STIEventImpl implements
		ConferencePropertiesEventInternal {

	private String _conferenceId = "";

	private String _callInNumberAux = "";

	private String _callInNumberToll = "";

	private String _callInNumberTollFree = "";

	private String _conferencePIN = "";

	/**
	 * The list must hold only Strings, because writeTo casts each element; any other type fails
	 * with ClassCastException while writing.
	 */
	private List _conferenceProperties = new ArrayList();

	public ConferencePropertiesEventStub() {
		super(ConferencePropertiesEvent.TYPE);
	}

	public void setConferenceId(String conferenceId) {
		if (conferenceId != null) {
			_conferenceId = conferenceId;
		}
	}

	public void setCallInNumberAux(String callInNumberAux) {
		if (callInNumberAux != null) {
			_callInNumberAux = callInNumberAux;
		}
	}

	public void setCallInNumberToll(String callInNumberToll) {
		if (callInNumberToll != null) {
			_callInNumberToll = callInNumberToll;
		}
	}

	public void setCallInNumberTollFree(String callInNumberTollFree) {
		if (callInNumberTollFree != null) {
			_callInNumberTollFree = callInNumberTollFree;
		}
	}

	public void setConferencePIN(String conferencePIN) {
		if (conferencePIN != null) {
			_conferencePIN = conferencePIN;
		}
	}

	/**
	 * The list is stored as is, not copied, so later changes the caller makes show up in what
	 * writeTo sends.
	 */
	public void setConferenceProperties(List conferenceProperties) {
		if (conferenceProperties != null) {
			_conferenceProperties = conferenceProperties;
		}
	}

	public String getConferenceId() {
		return _conferenceId;
	}

	public String getCallInNumberAux() {
		return _callInNumberAux;
	}

	public String getCallInNumberToll() {
		return _callInNumberToll;
	}

	public String getCallInNumberTollFree() {
		return _callInNumberTollFree;
	}

	public String getConferencePIN() {
		return _conferencePIN;
	}

	public List getConferenceProperties() {
		return _conferenceProperties;
	}

	/**
	 * Reads five strings in writeTo's order, then a count and that many strings; a negative count
	 * skips the loop and leaves an empty list.
	 */
	public void readFrom(InputStream inputStream) throws IOException {
		super.readFrom(inputStream);
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		setConferenceId(dataInputStream.readUTF());
		setCallInNumberAux(dataInputStream.readUTF());
		setCallInNumberToll(dataInputStream.readUTF());
		setCallInNumberTollFree(dataInputStream.readUTF());
		setConferencePIN(dataInputStream.readUTF());
		int numberOfProperties = dataInputStream.readInt();
		List tmp = new ArrayList();
		for (int i = 0; i < numberOfProperties; i++) {
			tmp.add(dataInputStream.readUTF());
		}
		setConferenceProperties(tmp);
	}

	/**
	 * After the superclass data come five writeUTF strings, an int count, and then one writeUTF
	 * string per property. For example, a list of two strings writes the count 2 and then both
	 * strings. writeUTF throws UTFDataFormatException for a string that encodes to more than 65535
	 * bytes.
	 */
	public void writeTo(OutputStream outputStream) throws IOException {
		super.writeTo(outputStream);
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		dataOutputStream.writeUTF(getConferenceId());
		dataOutputStream.writeUTF(getCallInNumberAux());
		dataOutputStream.writeUTF(getCallInNumberToll());
		dataOutputStream.writeUTF(getCallInNumberTollFree());
		dataOutputStream.writeUTF(getConferencePIN());
		int numberOfProperties = getConferenceProperties().size();
		dataOutputStream.writeInt(numberOfProperties);
		for (int i = 0; i < numberOfProperties; i++) {
			dataOutputStream.writeUTF((String) getConferenceProperties().get(i));
		}
	}

}
