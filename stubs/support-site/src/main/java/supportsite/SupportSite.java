// Stand-in for the vendor support site that the support assistant links to; the real site can't be
// had. A plain web server on loopback (the JDK's HTTP server) that serves the files it ships beside
// this class and keeps what its callers post.
package supportsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The vendor support site, on loopback. Paths, as the support assistant's settings name them below
 * the site's address:
 * <ul>
 * <li>/support/search?q=words: the technotes that hold every word, as links</li>
 * <li>/support/docview.wss?uid=id: a technote; the feedback technote carries a verification number
 * given out for one post</li>
 * <li>/support/docfb.wss (POST): feedback whose sec field is a number given out is kept and thanked</li>
 * <li>/support/servicerequest/open and /support/hardware: a form whose post opens a software or
 * hardware service request</li>
 * <li>/support/servicerequest/update: the service requests, a post adds a note to one</li>
 * <li>/software/info/education/assistant/...: the education catalogue, DITA maps and module files;
 * ${base} in a map or page stands for the catalogue's address as the caller reached it</li>
 * <li>/updates/...: the update site of the support assistant's tools: site.xml, and each feature and
 * plug-in as the jar packed from the folder of its name</li>
 * </ul>
 * Feedback (feedback.txt) and service requests (servicerequests.properties) are kept in the data
 * folder.
 */
public class SupportSite {

	static final String FEEDBACK_TECHNOTE = "swg21268540";
	static final String EDUCATION = "/software/info/education/assistant/";
	static final String UPDATES = "/updates/";
	/** The files a feature's or a plug-in's jar may hold. */
	private static final String[] JAR_ENTRIES = { "META-INF/MANIFEST.MF", "feature.xml", "feature.properties", "isa.xml", "plugin.xml" };

	private final File dataDir;
	private final Properties requests = new Properties();
	private final Set<String> verificationNumbers = Collections.synchronizedSet(new HashSet<String>());
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public SupportSite(File dataDir) throws IOException {
		this.dataDir = dataDir;
		if (requestsFile().exists()) {
			try (InputStream in = new FileInputStream(requestsFile())) {
				requests.load(in);
			}
		}
	}

	/** @return the port it listens on (port 0 takes a free one) */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** SupportSite [port (8080)] [data folder (target/support-site)] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "target/support-site");
		port = new SupportSite(data).start(port);
		System.out.println("Support site on http://127.0.0.1:" + port + "/, data in " + data.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			boolean post = "POST".equals(ex.getRequestMethod());
			Map<String, String> f = form(ex.getRequestURI().getRawQuery());
			if (post) {
				f.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			}
			if (path.equals("/") || path.equals("/support")) {
				page(ex, 200, "Support", "<p>Search the technotes above, or <a href=\"/support/servicerequest/open\">open</a> and"
						+ " <a href=\"/support/servicerequest/update\">update</a> service requests"
						+ " (<a href=\"/support/hardware\">hardware</a>).</p>");
			} else if (path.equals("/support/search")) {
				page(ex, 200, "Search results", search(f.get("q")));
			} else if (path.equals("/support/docview.wss")) {
				technote(ex, f.get("uid"));
			} else if (path.equals("/support/docfb.wss") && post) {
				feedback(ex, f);
			} else if (path.equals("/support/servicerequest/open")) {
				openRequest(ex, "software", post ? f : null);
			} else if (path.equals("/support/hardware")) {
				openRequest(ex, "hardware", post ? f : null);
			} else if (path.equals("/support/servicerequest/update")) {
				updateRequests(ex, post ? f : null);
			} else if (path.startsWith(EDUCATION)) {
				education(ex, path.substring(EDUCATION.length()));
			} else if (path.startsWith(UPDATES)) {
				updates(ex, path.substring(UPDATES.length()));
			} else {
				page(ex, 404, "Not found", "<p>There is no page at " + escape(path) + ".</p>");
			}
		} finally {
			ex.close();
		}
	}

	// Search

	private String search(String query) throws IOException {
		List<String> words = new ArrayList<String>();
		for (String w : (query == null ? "" : query).toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{Nd}]+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		if (words.isEmpty()) {
			return "<p>Enter the words to search for.</p>";
		}
		StringBuilder hits = new StringBuilder();
		int count = 0;
		for (String uid : resourceText("technotes/index.txt").split("\\s+")) {
			String html = resourceText("technotes/" + uid + ".html");
			String text = html.replaceAll("(?s)<title>.*?</title>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
			String lower = text.toLowerCase(Locale.ENGLISH);
			boolean all = true;
			for (String w : words) {
				all &= lower.contains(w);
			}
			if (all) {
				int at = Math.max(0, lower.indexOf(words.get(0)) - 60);
				String snippet = text.substring(at, Math.min(text.length(), at + 200)).trim();
				hits.append("<li><a href=\"/support/docview.wss?uid=").append(uid).append("\">").append(title(html))
						.append("</a><br>...").append(snippet).append("...</li>");
				count++;
			}
		}
		return "<p>" + count + " result" + (count == 1 ? "" : "s") + " for <b>" + escape(query) + "</b></p>"
				+ (count == 0 ? "" : "<ol>" + hits + "</ol>");
	}

	// Technotes and feedback

	private void technote(HttpExchange ex, String uid) throws IOException {
		String html = uid != null && uid.matches("[A-Za-z0-9]+") ? resourceTextOrNull("technotes/" + uid + ".html") : null;
		if (html == null) {
			page(ex, 404, "Document not found", "<p>No technote " + escape(uid) + ".</p>");
			return;
		}
		if (FEEDBACK_TECHNOTE.equals(uid)) {
			String number = Integer.toString(10000 + random.nextInt(90000));
			verificationNumbers.add(number);
			html = html.replace("${verification}", number);
		}
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void feedback(HttpExchange ex, Map<String, String> f) throws IOException {
		String sec = f.get("sec");
		if (sec == null || !verificationNumbers.remove(sec)) {
			page(ex, 200, "Feedback", "<p>The verification number is missing or was not given out by this page; "
					+ "reload the document and send the feedback again.</p>");
			return;
		}
		dataDir.mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dataDir, "feedback.txt"), true), StandardCharsets.UTF_8)) {
			out.write(new Date() + "\tuid=" + f.get("uid") + "\t" + f.get("comment") + "\n");
		}
		page(ex, 200, "Feedback", "<p>Thank you for taking the time to send us your feedback.</p>");
	}

	// Service requests

	private void openRequest(HttpExchange ex, String category, Map<String, String> posted) throws IOException {
		String path = ex.getRequestURI().getPath();
		String title = "hardware".equals(category) ? "Open a hardware service request" : "Open a software service request";
		String description = posted == null ? null : posted.get("description");
		if (description != null && description.trim().length() > 0) {
			String number;
			synchronized (requests) {
				number = Integer.toString(10001 + requests.size() / 6);
				requests.setProperty(number + ".category", category);
				requests.setProperty(number + ".product", value(posted, "product"));
				requests.setProperty(number + ".severity", value(posted, "severity"));
				requests.setProperty(number + ".description", description.trim());
				requests.setProperty(number + ".status", "Open");
				requests.setProperty(number + ".notes", "");
				saveRequests();
			}
			page(ex, 200, title, "<p>Service request <b>" + number + "</b> is open. You can follow it on the "
					+ "<a href=\"/support/servicerequest/update\">service request list</a>.</p>");
			return;
		}
		page(ex, 200, title, (posted == null ? "" : "<p><b>Describe the problem.</b></p>")
				+ "<form method=\"post\" action=\"" + path + "\"><table>"
				+ "<tr><td>" + ("hardware".equals(category) ? "Machine type and serial number" : "Product") + "</td>"
				+ "<td><input name=\"product\" size=\"40\"></td></tr>"
				+ "<tr><td>Severity</td><td><select name=\"severity\"><option>1</option><option>2</option>"
				+ "<option selected>3</option><option>4</option></select></td></tr>"
				+ "<tr><td>Problem description</td><td><textarea name=\"description\" rows=\"5\" cols=\"40\"></textarea></td></tr>"
				+ "</table><input type=\"submit\" value=\"Submit\"></form>");
	}

	private void updateRequests(HttpExchange ex, Map<String, String> posted) throws IOException {
		StringBuilder body = new StringBuilder();
		synchronized (requests) {
			String number = posted == null ? null : posted.get("number");
			String note = posted == null ? null : posted.get("note");
			if (number != null && requests.getProperty(number + ".status") != null && note != null && note.trim().length() > 0) {
				String notes = requests.getProperty(number + ".notes");
				requests.setProperty(number + ".notes", (notes.length() == 0 ? "" : notes + "\n") + note.trim());
				requests.setProperty(number + ".status", "Updated");
				saveRequests();
				body.append("<p>Service request <b>").append(escape(number)).append("</b> is updated.</p>");
			}
			Set<String> numbers = new TreeSet<String>();
			for (String key : requests.stringPropertyNames()) {
				numbers.add(key.substring(0, key.indexOf('.')));
			}
			if (numbers.isEmpty()) {
				body.append("<p>You have no service requests.</p>");
			}
			for (String n : numbers) {
				body.append("<h3>").append(n).append(" (").append(requests.getProperty(n + ".category")).append(", severity ")
						.append(escape(requests.getProperty(n + ".severity"))).append("): ")
						.append(requests.getProperty(n + ".status")).append("</h3><p>")
						.append(escape(requests.getProperty(n + ".product"))).append("<br>")
						.append(escape(requests.getProperty(n + ".description"))).append("</p><pre>")
						.append(escape(requests.getProperty(n + ".notes"))).append("</pre>")
						.append("<form method=\"post\" action=\"/support/servicerequest/update\"><input type=\"hidden\" name=\"number\" value=\"")
						.append(n).append("\"><textarea name=\"note\" rows=\"2\" cols=\"40\"></textarea>")
						.append("<input type=\"submit\" value=\"Add note\"></form>");
			}
		}
		page(ex, 200, "Update a service request", body.toString());
	}

	private void saveRequests() throws IOException {
		dataDir.mkdirs();
		try (OutputStream out = new FileOutputStream(requestsFile())) {
			requests.store(out, "Service requests of the support site stand-in");
		}
	}

	private File requestsFile() {
		return new File(dataDir, "servicerequests.properties");
	}

	// Education catalogue

	private void education(HttpExchange ex, String file) throws IOException {
		InputStream in = file.contains("..") ? null : SupportSite.class.getResourceAsStream("education/" + file);
		if (in == null) {
			page(ex, 404, "Not found", "<p>No education file " + escape(file) + ".</p>");
			return;
		}
		byte[] bytes = readAll(in);
		String type = file.endsWith(".xml") ? "text/xml" : file.endsWith(".pdf") ? "application/pdf" : "text/html";
		if (!type.equals("application/pdf")) {
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort())
					+ EDUCATION.substring(0, EDUCATION.length() - 1);
			bytes = new String(bytes, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
			type += "; charset=UTF-8";
		}
		send(ex, 200, type, bytes);
	}

	// Update site

	private void updates(HttpExchange ex, String file) throws IOException {
		InputStream in = file.contains("..") ? null : SupportSite.class.getResourceAsStream("updates/" + file);
		if (in != null) {
			send(ex, 200, file.endsWith(".xml") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8", readAll(in));
			return;
		}
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		boolean packed = false;
		if (file.endsWith(".jar") && !file.contains("..")) {
			try (ZipOutputStream zip = new ZipOutputStream(jar)) {
				for (String entry : JAR_ENTRIES) {
					InputStream e = SupportSite.class.getResourceAsStream("updates/" + file.substring(0, file.length() - 4) + "/" + entry);
					if (e != null) {
						zip.putNextEntry(new ZipEntry(entry));
						zip.write(readAll(e));
						packed = true;
					}
				}
			}
		}
		if (!packed) {
			page(ex, 404, "Not found", "<p>No update site file " + escape(file) + ".</p>");
			return;
		}
		send(ex, 200, "application/java-archive", jar.toByteArray());
	}

	// Helpers

	private static void page(HttpExchange ex, int status, String title, String body) throws IOException {
		String html = "<html><head><title>" + title + "</title></head><body><form action=\"/support/search\">"
				+ "<a href=\"/\">Support</a> <input name=\"q\" size=\"30\"> <input type=\"submit\" value=\"Search\"></form>"
				+ "<h2>" + title + "</h2>" + body + "</body></html>";
		send(ex, status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static String value(Map<String, String> f, String name) {
		return f.get(name) == null ? "" : f.get(name).trim();
	}

	private static String title(String html) {
		int at = html.indexOf("<title>");
		return at < 0 ? "" : html.substring(at + 7, html.indexOf("</title>"));
	}

	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String resourceText(String name) throws IOException {
		String text = resourceTextOrNull(name);
		if (text == null) {
			throw new IOException("Not shipped: " + name);
		}
		return text;
	}

	private static String resourceTextOrNull(String name) throws IOException {
		InputStream in = SupportSite.class.getResourceAsStream(name);
		return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = i.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
