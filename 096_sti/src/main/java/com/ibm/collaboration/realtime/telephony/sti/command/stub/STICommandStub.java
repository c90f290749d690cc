/*
 * Serializes telephony commands onto a byte stream through DataOutputStream. writeTo puts the type
 * string first and then calls the writeFields hook, which each subclass overrides to append its
 * own fields after calling super. The static helpers give every kind of field a fixed layout:
 * strings as modified UTF-8, arrays and property sets as an int count followed by their items, and
 * participants, devices and rules as two strings each. This fixed layout lets a reader walk the
 * stream field by field.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.Device;
import com.ibm.collaboration.realtime.telephony.sti.device.NamedDeviceList;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.ibm.collaboration.realtime.telephony.sti.rules.Rule;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Base of the commands sent over the wire: the type first, then each subclass's fields in
 * declaration order. A null string goes as "", a null array or list as count 0.
 */
public abstract class STICommandStub implements STICommandInternal {

	/**
	 * Written first by writeTo; this is the key a receiver uses to decide how to read the rest of
	 * the message.
	 */
	private final String _type;

	protected STICommandStub(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		DataOutputStream out = new DataOutputStream(outputStream);
		// writeUTF writes a two-byte length and then modified UTF-8, and it throws
		// UTFDataFormatException if the encoded form exceeds 65535 bytes; the same limit applies
		// to every string the helpers write.
		out.writeUTF(_type);
		writeFields(out);
		out.flush();
	}

	/**
	 * Hook that writes nothing here; overrides call super.writeFields first, so parent fields
	 * always come before subclass fields.
	 */
	protected void writeFields(DataOutputStream out) throws IOException {
	}

	protected static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeUTF(s == null ? "" : s);
	}

	/**
	 * For example, {"a", null} is written as int 2, then "a", then "". A null element keeps its
	 * slot, so the count always matches the number of strings that follow.
	 */
	protected static void writeStrings(DataOutputStream out, String[] s) throws IOException {
		out.writeInt(s == null ? 0 : s.length);
		for (int i = 0; s != null && i < s.length; i++) {
			writeString(out, s[i]);
		}
	}

	protected static void writeParticipant(DataOutputStream out, Participant p) throws IOException {
		writeString(out, p == null ? null : p.getId());
		writeString(out, p == null ? null : p.getAddressUri());
	}

	protected static void writeParticipants(DataOutputStream out, Participant[] p) throws IOException {
		out.writeInt(p == null ? 0 : p.length);
		for (int i = 0; p != null && i < p.length; i++) {
			writeParticipant(out, p[i]);
		}
	}

	protected static void writeDevice(DataOutputStream out, Device d) throws IOException {
		writeString(out, d == null ? null : d.getId());
		writeString(out, d == null ? null : d.getAddressUri());
	}

	protected static void writeDevices(DataOutputStream out, Device[] d) throws IOException {
		out.writeInt(d == null ? 0 : d.length);
		for (int i = 0; d != null && i < d.length; i++) {
			writeDevice(out, d[i]);
		}
	}

	/**
	 * Writes the name first, then the devices as a count followed by id and URI pairs; a null list
	 * gives "" and count 0.
	 */
	protected static void writeNamedDeviceList(DataOutputStream out, NamedDeviceList l) throws IOException {
		writeString(out, l == null ? null : l.getName());
		writeDevices(out, l == null ? null : l.getDevices());
	}

	protected static void writeRule(DataOutputStream out, Rule r) throws IOException {
		writeString(out, r == null ? null : r.getName());
		writeString(out, r == null ? null : r.getDefinition());
	}

	/**
	 * Properties cannot hold null keys or values, so String.valueOf only converts non-string
	 * entries. The pairs come out in hashtable order, which need not match insertion order, and
	 * default properties are counted and written in neither place.
	 */
	protected static void writeProperties(DataOutputStream out, Properties p) throws IOException {
		out.writeInt(p == null ? 0 : p.size());
		if (p != null) {
			for (Iterator i = p.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				writeString(out, String.valueOf(e.getKey()));
				writeString(out, String.valueOf(e.getValue()));
			}
		}
	}
}
