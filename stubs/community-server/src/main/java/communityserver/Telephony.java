// Stand-in for the telephony conferencing server beside the chat community server; the real one commands phone systems and can't be had. Serves the toolkit stand-in's channels and places.
package communityserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The telephony server. It answers the configuration request on its channel service with the
 * settings file's telephony.* keys: a message is the type, request id, response type, error code
 * and text as UTF strings (the response type an int), then the properties and the configuration,
 * each a count and UTF key and value pairs.
 *
 * It runs the conference of each place that holds its activity: it tells the members the activity
 * is bound, takes the conference document the owner binds to the place and makes the conference
 * available, dials those the members dial (a member's own phone, or a number or person outside the
 * place, who joins the place as an external member) and a member who joins it later, and keeps
 * the conference's and each participant's properties (connection, muting, role...) as attributes
 * of the activity and of the members. There are no phones: a dialled phone rings for the
 * settings' telephony.ringSeconds, then answers; one hung up is disconnected and an external
 * member leaves the place. The bound document offers muting (a participant's Muted property), hold (Pause),
 * transfer (the target is dialled and the transferor hung up a second after it answers) and
 * merge (the parties of another conference are hung up there and dialled here).
 */
class Telephony {

	/** The channel service type of the telephony server's remote messages. */
	static final int SERVICE_TYPE = 38173;
	static final String GET_CONFIGURATION = "com.lotus.sametime.telephony.remote.GetConfiguration";
	static final int ACTIVITY = 38101;
	static final int BIND_STATE = 23132;
	static final int CONFERENCE_INFO = 23127;
	static final int FIRST_PROPERTY = 65280;
	static final String PROPERTY = "com.ibm.telephony.conferencing.property.";
	static final String CONNECTION = PROPERTY + "Connection";
	/** The features the server adds to a conference's document: muting, hold, transfer and merge. */
	static final String FEATURES = "<feature supported=\"true\">com.ibm.telephony.conferencing.feature.MuteUser</feature>"
			+ "<feature supported=\"true\">com.ibm.telephony.conferencing.feature.Hold</feature>"
			+ "<feature supported=\"true\">com.ibm.telephony.conferencing.feature.Transfer</feature>"
			+ "<feature supported=\"true\">com.ibm.telephony.conferencing.feature.Merge</feature>";

	private final CommunityServer server;
	private final Timer timer = new Timer("telephony", true);
	private final Map<String, Conference> conferences = new HashMap<String, Conference>();

	/** One conference: its properties, its participants' properties and its external members. */
	static class Conference {
		final Map<String, String> properties = new LinkedHashMap<String, String>();
		final Map<String, Integer> keys = new HashMap<String, Integer>();
		/** Member id to the participant's properties. */
		final Map<String, Map<String, String>> participants = new LinkedHashMap<String, Map<String, String>>();
		/** External member id to its user id and name. */
		final Map<String, String[]> externals = new LinkedHashMap<String, String[]>();
		/** A transfer's target (member id) to the transferor, hung up when the target answers. */
		final Map<String, String> transfers = new HashMap<String, String>();

		int key(String name) {
			Integer key = keys.get(name);
			if (key == null)
				keys.put(name, key = FIRST_PROPERTY + keys.size());
			return key;
		}
	}

	Telephony(CommunityServer server) {
		this.server = server;
	}

	/** The answer to a request of the channel (message type 1): the configuration, or an error for any other request. */
	static byte[] answer(byte[] request, Properties settings) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
		String type = in.readUTF();
		String requestId = in.readUTF();
		Properties config = new Properties();
		for (String key : settings.stringPropertyNames())
			if (key.startsWith("telephony."))
				config.setProperty(key.substring("telephony.".length()), settings.getProperty(key));
		boolean known = GET_CONFIGURATION.equals(type);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.writeUTF(type);
		out.writeUTF(requestId);
		out.writeInt(known ? 0 : 1);
		out.writeUTF(known ? "" : "UnknownRequest");
		out.writeUTF(known ? "" : "unknown request " + type);
		writeMap(out, new Properties());
		writeMap(out, known ? config : new Properties());
		return b.toByteArray();
	}

	private static void writeMap(DataOutputStream out, Map<Object, Object> map) throws IOException {
		out.writeInt(map.size());
		for (Map.Entry<Object, Object> e : map.entrySet()) {
			out.writeUTF(e.getKey().toString());
			out.writeUTF(e.getValue().toString());
		}
	}

	/** A property as an attribute value: key, value and operation as UTF strings, then two flags. */
	static byte[] property(String name, String value) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(b);
			out.writeUTF(name);
			out.writeUTF(value);
			out.writeUTF(PROPERTY + "ApplicationPublicPropertyType");
			out.writeBoolean(false);
			out.writeBoolean(false);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	private synchronized Conference conference(String place) {
		return conferences.get(place);
	}

	/** The activity is added to the place: the place holds a conference from now on; who enters it hears of it. */
	void activityAdded(String place, int type) {
		if (type != ACTIVITY)
			return;
		synchronized (this) {
			if (!conferences.containsKey(place))
				conferences.put(place, new Conference());
		}
	}

	/**
	 * A member entered a conference place: it hears the bind state, the properties and the external
	 * members. One who joins a conference already available (an invitee who accepted) has their own
	 * phone dialled: a unified telephony client dials nothing for itself when it accepts, the
	 * server connects the user's device.
	 */
	void entered(CommunityServer.Client c, String place) {
		Conference conf = conference(place);
		if (conf == null)
			return;
		c.send("PLACE_ACT_ATTR", place, Integer.toString(ACTIVITY), Integer.toString(BIND_STATE), b64(new byte[4]));
		snapshot(c, place, conf);
		boolean joining;
		synchronized (this) {
			Map<String, String> p = conf.participants.get(c.loginId);
			joining = "true".equals(conf.properties.get(PROPERTY + "Available"))
					&& (p == null || (CONNECTION + ".Disconnected").equals(p.get(CONNECTION)));
		}
		if (joining)
			dial(c, place, conf, c.user, server.displayName(c.user), "", PROPERTY + "ParticipantUserRole");
	}

	/** Sends the member all the conference's properties, external members and participant properties. */
	private void snapshot(CommunityServer.Client c, String place, Conference conf) {
		List<String[]> messages = new ArrayList<String[]>();
		synchronized (this) {
			for (Map.Entry<String, String> p : conf.properties.entrySet())
				messages.add(new String[] { "PLACE_ACT_ATTR", place, Integer.toString(ACTIVITY),
						Integer.toString(conf.key(p.getKey())), b64(property(p.getKey(), p.getValue())) });
			for (Map.Entry<String, String[]> e : conf.externals.entrySet())
				messages.add(new String[] { "PLACE_USERS", place, e.getKey(), e.getValue()[0], e.getValue()[1] });
			for (Map.Entry<String, Map<String, String>> m : conf.participants.entrySet())
				for (Map.Entry<String, String> p : m.getValue().entrySet())
					messages.add(new String[] { "PLACE_MATTR", place, m.getKey(), Integer.toString(conf.key(p.getKey())),
							b64(property(p.getKey(), p.getValue())) });
		}
		for (String[] m : messages)
			c.send(m);
	}

	/** An attribute of a conference place changed: the conference info binds the conference document. */
	void placeAttributeChanged(String place, int key, byte[] value) {
		Conference conf = conference(place);
		if (conf == null || key != CONFERENCE_INFO)
			return;
		String document;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(value));
			in.readUTF(); // owner
			in.readUTF(); // client id
			in.readUTF(); // client password
			in.readUTF();
			document = in.readUTF();
		} catch (IOException e) {
			error(place, null, "com.ibm.telephony.conferencing.error.ConferenceCreateFailed", "bad conference info");
			return;
		}
		setConferenceProperty(place, PROPERTY + "ConferenceDocument", document.replace("</conference>", FEATURES + "</conference>"));
		setConferenceProperty(place, PROPERTY + "Available", "true");
	}

	/**
	 * Data a member sends the activity: dial (512), hang up (504), properties (513, 514), a snapshot
	 * (516), merge (517), transfer (518).
	 */
	void data(CommunityServer.Client c, String place, int type, byte[] data) throws IOException {
		Conference conf = conference(place);
		if (conf == null)
			return;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		switch (type) {
		case 512: {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				String user = in.readUTF();
				String name = in.readUTF();
				String number = in.readUTF();
				String role = in.readUTF();
				in.readUTF(); // dial mode
				dial(c, place, conf, user, name, number, role);
			}
			break;
		}
		case 504: {
			int count = in.readInt();
			for (int i = 0; i < count && in.available() > 0; i++)
				hangUp(place, conf, in.readUTF());
			break;
		}
		case 513: {
			String name = in.readUTF();
			String value = in.readUTF();
			setConferenceProperty(place, name, value);
			break;
		}
		case 514: {
			int count = in.readInt();
			String name = in.readUTF();
			String value = in.readUTF();
			in.readUTF(); // operation
			in.readBoolean();
			in.readBoolean();
			for (int i = 0; i < count && in.available() > 0; i++)
				setParticipantProperty(place, in.readUTF(), name, value);
			break;
		}
		case 516:
			snapshot(c, place, conf);
			break;
		case 517:
			merge(c, place, conf, in.readUTF());
			break;
		case 518: {
			String user = in.readUTF();
			String name = in.readUTF();
			// to another phone of the transferor's own: that number is dialled
			String target = dial(c, place, conf, server.userOf(user).equals(c.user) ? "" : user, name, in.readUTF(),
					PROPERTY + "ParticipantUserRole");
			if (target != null)
				synchronized (this) {
					conf.transfers.put(target, c.loginId);
				}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Dials a participant: a member of the place by its user id (its own phone), else one outside
	 * the place, who enters it as an external member. Its phone rings, then answers (and a transferor
	 * waiting for it is hung up). Gives the member dialled, or null.
	 */
	private String dial(CommunityServer.Client c, String place, Conference conf, String user, String name, String number,
			String role) {
		// one the client knows as an external member is dialled by that member's user
		if (user.startsWith("@E "))
			user = user.substring("@E ".length());
		String member = null;
		for (CommunityServer.Client m : server.placeMembers(place))
			if (m.user.equals(server.userOf(user)))
				member = m.loginId;
		if (member == null) {
			synchronized (this) {
				for (Map.Entry<String, String[]> e : conf.externals.entrySet())
					if (e.getValue()[0].equals("@E " + user))
						member = e.getKey();
			}
		}
		// a user of the community outside the place is dialled at their own phone, a number needs no user
		if (member == null && (number == null || number.trim().length() == 0)
				&& !server.ids(".password").contains(server.userOf(user))) {
			error(place, c, "com.ibm.telephony.conferencing.error.DialNumberInvalid", user);
			return null;
		}
		if (member == null) {
			// a number dialled for nobody in particular is known by the number
			if (user.length() == 0)
				user = number;
			else if (number == null || number.trim().length() == 0)
				user = server.userOf(user);
			member = "@E " + user + "@" + place;
			synchronized (this) {
				conf.externals.put(member, new String[] { "@E " + user, name });
			}
			for (CommunityServer.Client m : server.placeMembers(place))
				m.send("PLACE_USERS", place, member, "@E " + user, name);
		}
		setParticipantProperty(place, member, PROPERTY + "Role", role);
		setParticipantProperty(place, member, CONNECTION, CONNECTION + ".Connecting");
		final String dialled = member;
		long ring = 1000L * Long.parseLong(server.setting("telephony.ringSeconds", "3").trim());
		timer.schedule(new TimerTask() {
			public void run() {
				Map<String, String> p = participant(place, dialled);
				if (p != null && (CONNECTION + ".Connecting").equals(p.get(CONNECTION)))
					setParticipantProperty(place, dialled, CONNECTION, CONNECTION + ".Connected");
				final String transferor;
				synchronized (Telephony.this) {
					transferor = conf.transfers.remove(dialled);
				}
				// a second later, so that the others' clients have the target connected first
				if (transferor != null)
					timer.schedule(new TimerTask() {
						public void run() {
							hangUp(place, conf, transferor);
						}
					}, 1000);
			}
		}, ring);
		return member;
	}

	/** Moves the parties of the conference in another place, but the member asking, into this one. */
	private void merge(CommunityServer.Client c, String place, Conference conf, String from) {
		Conference other = conference(from);
		if (other == null) {
			error(place, c, "com.ibm.telephony.conferencing.error.InvalidConferenceId", from);
			return;
		}
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (CommunityServer.Client m : server.placeMembers(from))
			names.put(m.loginId, m.user);
		List<String[]> parties = new ArrayList<String[]>();
		synchronized (this) {
			for (Map.Entry<String, Map<String, String>> p : other.participants.entrySet()) {
				if (p.getKey().equals(c.loginId) || (CONNECTION + ".Disconnected").equals(p.getValue().get(CONNECTION)))
					continue;
				String[] external = other.externals.get(p.getKey());
				String user = external != null ? external[0].substring("@E ".length()) : names.get(p.getKey());
				if (user != null)
					parties.add(new String[] { p.getKey(), user, external != null ? external[1] : server.displayName(user) });
			}
		}
		for (String[] p : parties) {
			hangUp(from, other, p[0]);
			// the party's phone, known by its user (a number for one dialled by number)
			dial(c, place, conf, p[1], p[2], p[1], PROPERTY + "ParticipantUserRole");
		}
	}

	private synchronized Map<String, String> participant(String place, String member) {
		Conference conf = conferences.get(place);
		return conf == null ? null : conf.participants.get(member);
	}

	/** Hangs up a participant: disconnected; an external member leaves the place. */
	private void hangUp(String place, Conference conf, String member) {
		setParticipantProperty(place, member, CONNECTION, CONNECTION + ".Disconnected");
		boolean external;
		synchronized (this) {
			external = conf.externals.remove(member) != null;
			if (external)
				conf.participants.remove(member);
		}
		if (external)
			for (CommunityServer.Client m : server.placeMembers(place))
				m.send("PLACE_USER_LEFT", place, member);
		endIfNobodyConnected(place, conf);
	}

	/** The conference ends when nobody is connected or dialled any more. */
	private void endIfNobodyConnected(String place, Conference conf) {
		synchronized (this) {
			for (Map<String, String> p : conf.participants.values())
				if (!(CONNECTION + ".Disconnected").equals(p.get(CONNECTION)))
					return;
		}
		setConferenceProperty(place, PROPERTY + "CallEnded", "true");
	}

	/** Sets a property of the conference; its members hear it when it changes. */
	private void setConferenceProperty(String place, String name, String value) {
		Conference conf = conference(place);
		if (conf == null)
			return;
		int key;
		synchronized (this) {
			if (value.equals(conf.properties.put(name, value)))
				return;
			key = conf.key(name);
		}
		for (CommunityServer.Client m : server.placeMembers(place))
			m.send("PLACE_ACT_ATTR", place, Integer.toString(ACTIVITY), Integer.toString(key), b64(property(name, value)));
	}

	/** Sets a property of a participant; the members hear it when it changes. */
	private void setParticipantProperty(String place, String member, String name, String value) {
		Conference conf = conference(place);
		if (conf == null)
			return;
		int key;
		synchronized (this) {
			Map<String, String> p = conf.participants.get(member);
			if (p == null)
				conf.participants.put(member, p = new LinkedHashMap<String, String>());
			if (value.equals(p.put(name, value)))
				return;
			key = conf.key(name);
		}
		for (CommunityServer.Client m : server.placeMembers(place))
			m.send("PLACE_MATTR", place, member, Integer.toString(key), b64(property(name, value)));
	}

	/** Tells a member (or all when none is named) of an error of the conference. */
	private void error(String place, CommunityServer.Client to, String errorId, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(b);
			out.writeUTF(errorId);
			out.writeUTF(text);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (CommunityServer.Client m : server.placeMembers(place))
			if (to == null || m == to)
				m.send("PLACE_DATA", place, m.loginId, "737373", b64(b.toByteArray()));
	}

	/** A member left a conference place: disconnected; with nobody left the conference is gone. */
	void left(CommunityServer.Client c, String place) {
		Conference conf = conference(place);
		if (conf == null)
			return;
		if (participant(place, c.loginId) != null)
			hangUp(place, conf, c.loginId);
		if (server.placeMembers(place).isEmpty())
			synchronized (this) {
				conferences.remove(place);
			}
	}
}
