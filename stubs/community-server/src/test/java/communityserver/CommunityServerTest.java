package communityserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The server's rules: a wrong password is refused, a status change reaches those who watch the user. */
class CommunityServerTest {

	private static class Line implements AutoCloseable {
		final Socket s;
		final BufferedReader in;
		final Writer out;

		Line(int port) throws Exception {
			s = new Socket(InetAddress.getLoopbackAddress(), port);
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
}
