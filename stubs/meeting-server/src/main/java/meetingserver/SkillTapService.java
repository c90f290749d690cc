// Stand-in for the advanced server's skill tap service (questions to a community and the answers
// its members give), which can't be had; served on the meeting server stand-in's SOAP router beside
// the group service, written from its callers (025's SkillTapAccessProxy, SkillTapApplication and
// SkillTapHelperWindow).
package meetingserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meetingserver.MeetingServer.Call;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A question goes to a community (a public group of the users file): the service numbers it and
 * broadcasts it on the broadcast server (setting {@code broadcast.server}, host:port of its MQTT
 * broker) on the community's skill tap topic, naming the asker and the number; the members who
 * answer are counted and their answers, ratings and FAQ entries kept. Operations (SOAP, rpc):
 * <ul>
 * <li>submitRequest(authUser, channel, request, proxyRequester): the new number; -5 when the
 * channel is no community, -1 when the broadcast server can't be reached.</li>
 * <li>queryResponses(reqID, bumpCount): how many answer it; bumpCount counts one more.</li>
 * <li>submitResponse(reqID, responder, faqReq, faqResp, ...): the answer's number among the
 * answers.</li>
 * <li>requestRating(reqID, responder), updatePendingRating(reqID, responder, rating),
 * queryUserRating(email): the responder's average rating, 0 when not rated.</li>
 * <li>queryFAQs(reqID): the FAQ entry an answer left, empty when none.</li>
 * </ul>
 * /bcsa/service/secure/skilltap/response-count/all/{reqID} answers {@code <responses count="n"/>},
 * the answers submitted. An unknown number gives -3.
 */
class SkillTapService {

	static final List<String> OPERATIONS = Arrays.asList("submitRequest", "queryResponses", "submitResponse", "requestRating",
			"updatePendingRating", "queryUserRating", "queryFAQs");

	private static class Question {
		int answering;
		final List<String> responders = new ArrayList<String>();
		final List<String> toRate = new ArrayList<String>();
		String faq = "";
	}

	private final MeetingServer server;
	private final List<Question> questions = new ArrayList<Question>();
	private final Map<String, List<Integer>> ratings = new HashMap<String, List<Integer>>();

	SkillTapService(MeetingServer server) {
		this.server = server;
	}

	void serve(Call c, Element call) throws IOException {
		String op = call.getLocalName();
		Object result;
		synchronized (this) {
			Question q = op.equals("submitRequest") || op.equals("queryUserRating") ? null : question(param(call, "reqID"));
			if (op.equals("submitRequest")) {
				result = submit(param(call, "authUser"), param(call, "channel"), param(call, "request"), param(call, "proxyRequester"));
			} else if (op.equals("queryUserRating")) {
				List<Integer> given = ratings.get(param(call, "email"));
				float sum = 0;
				for (int i = 0; given != null && i < given.size(); i++) {
					sum += given.get(i);
				}
				result = Float.valueOf(given == null ? 0 : sum / given.size());
			} else if (q == null) {
				result = op.equals("queryFAQs") ? "" : (Object) Integer.valueOf(-3);
			} else if (op.equals("queryResponses")) {
				result = Integer.valueOf(Boolean.parseBoolean(param(call, "bumpCount")) ? ++q.answering : q.answering);
			} else if (op.equals("submitResponse")) {
				q.responders.add(param(call, "responder"));
				String faqReq = param(call, "faqReq");
				String faqResp = param(call, "faqResp");
				if (faqReq != null && faqResp != null && (faqReq.length() > 0 || faqResp.length() > 0)) {
					q.faq = "<skilltap><faq_req><![CDATA[" + cdata(faqReq) + "]]></faq_req><faq_resp><![CDATA[" + cdata(faqResp)
							+ "]]></faq_resp></skilltap>";
				}
				result = Integer.valueOf(q.responders.size());
			} else if (op.equals("requestRating")) {
				q.toRate.add(param(call, "responder"));
				result = Integer.valueOf(0);
			} else if (op.equals("updatePendingRating")) {
				String responder = param(call, "responder");
				if (!q.toRate.remove(responder)) {
					result = Integer.valueOf(-5);
				} else {
					if (!ratings.containsKey(responder)) {
						ratings.put(responder, new ArrayList<Integer>());
					}
					ratings.get(responder).add(Integer.valueOf(param(call, "rating")));
					result = Integer.valueOf(0);
				}
			} else {
				result = q.faq;
			}
		}
		String type = result instanceof Integer ? "int" : result instanceof Float ? "float" : "string";
		c.reply(200, "text/xml", "<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body><st:"
				+ op + "Response xmlns:st=\"" + call.getNamespaceURI() + "\"><" + op + "Return xsi:type=\"xsd:" + type + "\">"
				+ result.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + op + "Return></st:" + op
				+ "Response></soapenv:Body></soapenv:Envelope>");
	}

	void responseCount(Call c) throws IOException {
		Question q;
		synchronized (this) {
			q = question(c.path.substring(c.path.lastIndexOf('/') + 1));
		}
		if (q == null) {
			c.text(404, "no such request");
		} else {
			c.reply(200, "text/xml", "<responses count=\"" + q.responders.size() + "\"/>");
		}
	}

	private Question question(String id) {
		try {
			int i = Integer.parseInt(id.trim());
			return i > 0 && i <= questions.size() ? questions.get(i - 1) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Integer submit(String requester, String channel, String text, String proxy) {
		if (channel == null || server.users().getProperty(channel + ".members") == null) {
			return Integer.valueOf(-5);
		}
		Question q = new Question();
		int id = questions.size() + 1;
		String payload = "<REQUESTER>" + requester + "</REQUESTER><REQ_ID>" + id + "</REQ_ID>";
		StringBuilder broadcast = new StringBuilder("<broadcast>");
		String[][] fields = { { "application", "skilltap" }, { "community", channel }, { "sender", requester }, { "proxy", proxy },
				{ "blast", text }, { "payload", payload } };
		for (String[] f : fields) {
			if (f[1] != null) {
				broadcast.append('<').append(f[0]).append("><![CDATA[").append(cdata(f[1])).append("]]></")
						.append(f[0]).append('>');
			}
		}
		try {
			publish("shotgun/skilltap/" + channel, broadcast.append("</broadcast>").toString());
		} catch (IOException e) {
			return Integer.valueOf(-1);
		}
		questions.add(q);
		return Integer.valueOf(id);
	}

	/** One message to the broadcast server's MQTT broker (MQTT 3.1.1, at most once). */
	private void publish(String topic, String message) throws IOException {
		String[] hostPort = server.settings().getProperty("broadcast.server", "127.0.0.1:51883").split(":");
		try (Socket s = new Socket(hostPort[0], Integer.parseInt(hostPort[1]))) {
			OutputStream out = s.getOutputStream();
			byte[] id = ("skilltap" + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
			packet(out, 0x10, concat(new byte[] { 0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 60 }, string(id)));
			byte[] ack = new byte[4];
			new DataInputStream(s.getInputStream()).readFully(ack);
			if (ack[0] != 0x20 || ack[3] != 0) {
				throw new IOException("broadcast server refused the connection");
			}
			packet(out, 0x30, concat(string(topic.getBytes(StandardCharsets.UTF_8)), message.getBytes(StandardCharsets.UTF_8)));
			packet(out, 0xE0, new byte[0]);
		}
	}

	private static void packet(OutputStream out, int type, byte[] body) throws IOException {
		out.write(type);
		int n = body.length;
		do {
			out.write((n & 0x7F) | (n > 0x7F ? 0x80 : 0));
			n >>>= 7;
		} while (n > 0);
		out.write(body);
		out.flush();
	}

	private static String cdata(String s) {
		return s.replace("]]>", "]]]]><![CDATA[>");
	}

	private static byte[] string(byte[] b) {
		return concat(new byte[] { (byte) (b.length >> 8), (byte) b.length }, b);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A parameter's value: its text, or that of the element it refers to (href="#id"); null when nil. */
	private static String param(Element call, String name) {
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getLocalName()) && !"true".equals(((Element) n).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
				String href = ((Element) n).getAttribute("href");
				NodeList all = call.getOwnerDocument().getElementsByTagNameNS("*", "*");
				for (int i = 0; href.startsWith("#") && i < all.getLength(); i++) {
					if (href.substring(1).equals(((Element) all.item(i)).getAttribute("id"))) {
						n = all.item(i);
					}
				}
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}
