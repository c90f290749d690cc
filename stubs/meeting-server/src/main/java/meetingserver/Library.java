// Stand-in for the meeting server, which can't be had: the library of a meeting room, as far as
// the client's library calls it: a file is uploaded and converted to slides, each slide is
// fetched as a picture, and the file is fetched as uploaded. Pictures are converted (one slide, a
// PNG); other documents would need a document renderer, so they get no slides and can't be shown.
package meetingserver;

import com.ibm.json.java.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * /stmeetings/library/{room}?name=...: POST a file (its bytes as the body); the answer names its
 * id, name, size and number of slides. /stmeetings/library/{room}/{id}/slides/{n}: GET slide n
 * (from 1) as a PNG. /stmeetings/library/{room}/{id}: GET the file as uploaded. Only the room's
 * participants may do any of these.
 */
class Library {

	private final MeetingServer server;
	/** Each converted file's slides, under room/id. */
	private final Map<String, byte[][]> slides = new ConcurrentHashMap<String, byte[][]>();
	/** Each file as uploaded, under room/id. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

	Library(MeetingServer server) {
		this.server = server;
	}

	void serve(MeetingServer.Call c) throws Exception {
		MeetingServer.User u = c.user();
		String[] p = c.path.split("/");
		Room r = p.length > 3 ? server.room(p[3]) : null;
		if (r == null || !r.space.isMember(u.login())) {
			c.text(403, "not in this room");
		} else if (p.length == 4 && "POST".equals(c.method)) {
			String id = Long.toString(nextId.incrementAndGet(), 36);
			byte[][] converted = convert(c.bytes);
			slides.put(r.id + "/" + id, converted);
			files.put(r.id + "/" + id, c.bytes);
			JSONObject answer = new JSONObject();
			answer.put("id", id);
			answer.put("name", c.param("name") == null ? id : c.param("name"));
			answer.put("size", Long.valueOf(c.bytes.length));
			answer.put("slides", Long.valueOf(converted.length));
			c.json(200, answer);
		} else if (p.length == 7 && "slides".equals(p[5]) && "GET".equals(c.method)) {
			byte[][] s = slides.get(r.id + "/" + p[4]);
			int n = Integer.parseInt(p[6]);
			if (s == null || n < 1 || n > s.length) {
				c.text(404, "no such slide");
				return;
			}
			c.header("Content-Type", "image/png");
			c.ex.sendResponseHeaders(200, s[n - 1].length);
			try (OutputStream out = c.ex.getResponseBody()) {
				out.write(s[n - 1]);
			}
		} else if (p.length == 5 && files.containsKey(r.id + "/" + p[4]) && "GET".equals(c.method)) {
			byte[] file = files.get(r.id + "/" + p[4]);
			c.header("Content-Type", "application/octet-stream");
			c.ex.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
			try (OutputStream out = c.ex.getResponseBody()) {
				out.write(file);
			}
		} else {
			c.text(404, "no such page: " + c.path);
		}
	}

	/** A picture becomes one slide, as a PNG; anything else none. */
	private static byte[][] convert(byte[] file) throws java.io.IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		if (image == null) {
			return new byte[0][];
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return new byte[][] { png.toByteArray() };
	}
}
