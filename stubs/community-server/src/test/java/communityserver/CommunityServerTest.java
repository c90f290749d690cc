package communityserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The server's rules: a wrong password is refused, a status change reaches those who watch the user
 * or a public group the user is in, unless the user's privacy list hides the user from them; the
 * server's attributes come from its settings, names resolve partly as the flags ask.
 */
class CommunityServerTest {

	private static class Line implements AutoCloseable {
		final Socket s;
		final BufferedReader in;
		final Writer out;

		Line(int port) throws Exception {
			this(InetAddress.getLoopbackAddress(), port);
		}

		Line(InetAddress host, int port) throws Exception {
			s = new Socket(host, port);
			s.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		}

		String[] ask(String... f) throws Exception {
			out.write(CommunityServer.encode(f) + "\n");
			out.flush();
			return CommunityServer.decode(in.readLine());
		}

		public void close() throws Exception {
			s.close();
		}
	}

	@Test
	void refusesWrongPasswordAndSendsStatusToWatchers() throws Exception {
		Properties users = new Properties();
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		CommunityServer server = new CommunityServer(users, null, "localhost");
		int port = server.start(0);
		try (Line alice = new Line(port); Line bob = new Line(port)) {
			assertArrayEquals(new String[] { "LOGIN_FAIL", Integer.toString(CommunityServer.BAD_LOGIN) },
					alice.ask("LOGIN", "alice", "wrong", "0", "32", "0", ""));
			assertEquals("LOGIN_OK", alice.ask("LOGIN", "Alice Archer", "alice1", "0", "32", "0", "")[0]);
			assertEquals("LOGIN_OK", bob.ask("LOGIN", "bob", "bob1", "0", "32", "0", "")[0]);
			assertArrayEquals(new String[] { "STATUS_OF", "alice", "Alice Archer", "32", "0", "" }, bob.ask("WATCH", "alice"));
			assertArrayEquals(new String[] { "MY_STATUS", "96", "5", "away" }, alice.ask("STATUS", "96", "5", "away"));
			assertArrayEquals(new String[] { "STATUS_OF", "alice", "Alice Archer", "96", "5", "away" },
					CommunityServer.decode(bob.in.readLine()));
		} finally {
			server.stop();
		}
	}

	@Test
	void signsInAUserWhoReachesItAtAnotherAddressOfTheMachine() throws Exception {
		InetAddress other = null; // an address of this machine that other machines reach
		for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(nic.getInetAddresses())) {
				if (nic.isUp() && !a.isLoopbackAddress() && !a.isLinkLocalAddress())
					other = a;
			}
		}
		assumeTrue(other != null, "this machine has no address but loopback");
		CommunityServer server = server();
		int port = server.start(0);
		try (Line bob = new Line(other, port)) {
			assertEquals("LOGIN_OK", bob.ask("LOGIN", "bob", "bob1", "0", "32", "0", "")[0]);
		} finally {
			server.stop();
		}
	}

	private static CommunityServer server() throws Exception {
		Properties users = new Properties();
		users.load(CommunityServer.class.getResourceAsStream("users.properties"));
		users.setProperty("carl.password", "carl1");
		users.setProperty("carl.name", "Carl Cox");
		return new CommunityServer(users, null, "localhost");
	}

	@Test
	void answersPublicGroupsAndTellsTheirWatchersOfMembers() throws Exception {
		CommunityServer server = server();
		int port = server.start(0);
		try (Line alice = new Line(port); Line bob = new Line(port)) {
			alice.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			assertArrayEquals(new String[] { "GROUP_CONTENT_OK", "g1", "support", "Support Team", "alice", "Alice Archer", "bob",
					"Bob Baker", "carol", "Carol Cole" }, alice.ask("GROUP_CONTENT", "g1", "support"));
			assertArrayEquals(new String[] { "GROUP_SIZE_OK", "g2", "support", "3", "1" }, alice.ask("GROUP_SIZE", "g2", "support"));
			assertEquals("GROUP_CONTENT_FAIL", alice.ask("GROUP_CONTENT", "g3", "alice")[0]);
			assertArrayEquals(new String[] { "GROUP_STATUS", "support", "alice", "Alice Archer", "32", "0", "", "bob", "Bob Baker", "0",
					"0", "", "carol", "Carol Cole", "0", "0", "" }, alice.ask("WATCH_GROUP", "support"));
			bob.ask("LOGIN", "bob", "bob1", "0", "32", "0", "");
			assertArrayEquals(new String[] { "GROUP_STATUS", "support", "bob", "Bob Baker", "32", "0", "" },
					CommunityServer.decode(alice.in.readLine()));
		} finally {
			server.stop();
		}
	}

	@Test
	void servesItsAttributesAndResolvesPartNamesAsAsked() throws Exception {
		CommunityServer server = server();
		int port = server.start(0);
		try (Line alice = new Line(port)) {
			alice.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			List<String> attrs = Arrays.asList(alice.ask("WATCH_SERVER"));
			assertEquals("SERVER_ATTRS", attrs.get(0));
			assertTrue(attrs.containsAll(Arrays.asList("9001", "9004", "9006", "9007", "9008", "9014", "9015", "9024")));
			assertEquals(20000, ByteBuffer.wrap(Base64.getDecoder().decode(attrs.get(attrs.indexOf("9009") + 1))).getInt());
			assertEquals(" ", new String(Base64.getDecoder().decode(attrs.get(attrs.indexOf("9005") + 1)), StandardCharsets.UTF_8));
			assertArrayEquals(new String[] { "RESOLVED", "r1", "car", "U", "carl", "Carl Cox", "U", "carol", "Carol Cole" },
					alice.ask("RESOLVE", "r1", "car", "1", "0", "0"));
			assertArrayEquals(new String[] { "RESOLVED", "r2", "Carol Cole", "U", "carol", "Carol Cole" },
					alice.ask("RESOLVE", "r2", "Carol Cole", "1", "1", "0"));
			assertArrayEquals(new String[] { "RESOLVED", "r3", "cole", "U", "carol", "Carol Cole" },
					alice.ask("RESOLVE", "r3", "cole", "1", "0", "0"));
			assertEquals("RESOLVE_FAIL", alice.ask("RESOLVE", "r4", "car", "0", "1", "0")[0]);
			assertArrayEquals(new String[] { "RESOLVED", "r5", "supp", "G", "support", "Support Team" },
					alice.ask("RESOLVE", "r5", "supp", "1", "1", "1"));
		} finally {
			server.stop();
		}
	}

	@Test
	void privacyListHidesTheUserFromThoseItExcludesAndShowsThoseItIncludes() throws Exception {
		CommunityServer server = server();
		int port = server.start(0);
		try (Line alice = new Line(port); Line bob = new Line(port); Line alice2 = new Line(port)) {
			alice.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			bob.ask("LOGIN", "bob", "bob1", "0", "32", "0", "");
			assertEquals("32", bob.ask("WATCH", "alice")[3]);
			assertArrayEquals(new String[] { "MY_PRIVACY", "1", "U", "bob", "Bob Baker" }, alice.ask("PRIVACY", "1", "U", "bob", "Bob Baker"));
			assertArrayEquals(new String[] { "STATUS_OF", "alice", "Alice Archer", "0", "0", "" }, CommunityServer.decode(bob.in.readLine()));
			assertEquals("0", bob.ask("WATCH", "alice")[3]);
			// an including list shows the members of a public group it names
			alice.ask("PRIVACY", "0", "G", "support", "Support Team");
			assertEquals("32", CommunityServer.decode(bob.in.readLine())[3]);
			alice2.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			assertArrayEquals(new String[] { "MY_PRIVACY", "0", "G", "support", "Support Team" }, CommunityServer.decode(alice2.in.readLine()));
		} finally {
			server.stop();
		}
	}

	@Test
	void answersUserDetailsUnderTheNamesTheDirectoryUses() throws Exception {
		CommunityServer server = server();
		int port = server.start(0);
		try (Line alice = new Line(port)) {
			alice.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			List<String> info = Arrays.asList(alice.ask("USERINFO", "u1", "bob"));
			assertEquals("Bob Baker", info.get(info.indexOf("Name") + 1));
			assertEquals("bob@localhost", info.get(info.indexOf("MailAddress") + 1));
			assertEquals("Developer", info.get(info.indexOf("Title") + 1));
		} finally {
			server.stop();
		}
	}

	/** Reads until the value of a conference or participant property: the activity or member, and the value. */
	private static List<String> property(Line l, String name) throws Exception {
		while (true) {
			String[] m = CommunityServer.decode(l.in.readLine());
			if (!m[0].equals("PLACE_ACT_ATTR") && !m[0].equals("PLACE_MATTR"))
				continue;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(m[m.length - 1])));
			if (in.readUTF().equals(name))
				return Arrays.asList(m[2], in.readUTF());
		}
	}

	@Test
	void anInviteeWhoJoinsTheRunningConferenceHasTheirPhoneDialled() throws Exception {
		CommunityServer server = server();
		int port = server.start(0);
		try (Line alice = new Line(port); Line bob = new Line(port)) {
			alice.ask("LOGIN", "alice", "alice1", "0", "32", "0", "");
			String bobMember = bob.ask("LOGIN", "bob", "bob1", "0", "32", "0", "")[3];
			alice.ask("PLACE_ENTER", "call1");
			ByteArrayOutputStream info = new ByteArrayOutputStream();
			for (String field : new String[] { "alice", "", "", "", "<conference/>" })
				new DataOutputStream(info).writeUTF(field);
			alice.out.write(CommunityServer.encode("PLACE_ACT_ADD", "call1", "38101") + "\n"
					+ CommunityServer.encode("PLACE_ATTR", "call1", "23127", Base64.getEncoder().encodeToString(info.toByteArray())) + "\n");
			alice.out.flush();
			assertEquals("true", property(alice, Telephony.PROPERTY + "Available").get(1));
			bob.ask("PLACE_ENTER", "call1");
			assertEquals(List.of(bobMember, Telephony.CONNECTION + ".Connecting"), property(bob, Telephony.CONNECTION));
			assertEquals(List.of(bobMember, Telephony.CONNECTION + ".Connected"), property(bob, Telephony.CONNECTION));
		} finally {
			server.stop();
		}
	}
}
