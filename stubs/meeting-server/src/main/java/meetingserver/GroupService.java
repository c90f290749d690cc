// Stand-in for the advanced server's group management service (the broadcast tools' communities),
// which can't be had; served on the meeting server stand-in's SOAP router, written from its
// callers (022's GroupServiceClient and RemoteCommunityXMLParser).
package meetingserver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import meetingserver.MeetingServer.Call;
import meetingserver.MeetingServer.User;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * The broadcast communities are the community server's public groups ({@code id.members},
 * {@code id.name} in the users file): a community is named by the group's id, described by its
 * name, and its subscribers are the group's members. A request is a SOAP envelope whose body holds
 * one operation element with its parameters; the answer holds the communities.
 * <ul>
 * <li>getOpenCommunities: every group.</li>
 * <li>getPrivateCommunities(member-id): the groups the member is in.</li>
 * <li>getModeratedPublishCommunities, getModeratedSubscribeCommunities: none (no group is
 * moderated).</li>
 * <li>validateCommunities(member-id, community...): those of the named communities that exist,
 * marked subscribed.</li>
 * <li>getSubscriberCount(community): the number of the group's members.</li>
 * </ul>
 * The skill tap service's operations on the same router go to {@link SkillTapService}.
 */
class GroupService {

	private final MeetingServer server;
	private final SkillTapService skillTap;

	GroupService(MeetingServer server, SkillTapService skillTap) {
		this.server = server;
		this.skillTap = skillTap;
	}

	void serve(Call c) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(new InputSource(new StringReader(c.body)))
				.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
		Element call = firstElement(body);
		if (call == null) {
			c.text(400, "no operation");
			return;
		}
		String op = call.getLocalName();
		if (SkillTapService.OPERATIONS.contains(op)) {
			skillTap.serve(c, call);
			return;
		}
		StringBuilder result = new StringBuilder();
		if (op.equals("getOpenCommunities")) {
			communities(result, groups(), false);
		} else if (op.equals("getPrivateCommunities")) {
			List<String> mine = new ArrayList<String>();
			User u = server.findUser(param(call, "member-id"));
			for (String g : groups()) {
				if (u != null && members(g).contains(u.id)) {
					mine.add(g);
				}
			}
			communities(result, mine, false);
		} else if (op.equals("getModeratedPublishCommunities") || op.equals("getModeratedSubscribeCommunities")) {
			communities(result, new ArrayList<String>(), false);
		} else if (op.equals("validateCommunities")) {
			List<String> valid = new ArrayList<String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("community".equals(n.getLocalName()) && groups().contains(n.getTextContent().trim())) {
					valid.add(n.getTextContent().trim());
				}
			}
			communities(result, valid, true);
		} else if (op.equals("getSubscriberCount")) {
			result.append("<count>").append(members(param(call, "community")).size()).append("</count>");
		} else {
			c.text(400, "unknown operation " + op);
			return;
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		c.reply(200, "text/xml", "<?xml version='1.0' encoding='UTF-8'?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><gm:" + op + "Response xmlns:gm=\"" + attr(ns) + "\">" + result + "</gm:" + op
				+ "Response></soapenv:Body></soapenv:Envelope>");
	}

	/** The ids of the public groups. */
	private List<String> groups() {
		List<String> groups = new ArrayList<String>();
		for (String key : new TreeSet<String>(server.users().stringPropertyNames())) {
			if (key.endsWith(".members")) {
				groups.add(key.substring(0, key.length() - ".members".length()));
			}
		}
		return groups;
	}

	private List<String> members(String group) {
		String list = server.users().getProperty(group + ".members", "").trim();
		return list.length() == 0 ? new ArrayList<String>() : Arrays.asList(list.split("\\s*,\\s*"));
	}

	private void communities(StringBuilder xml, List<String> groups, boolean subscribed) {
		Properties users = server.users();
		xml.append("<communities>");
		for (String g : groups) {
			xml.append("<community name=\"").append(attr(g)).append("\" description=\"").append(attr(users.getProperty(g + ".name", g)))
					.append("\" type=\"open\" canSubcribe=\"true\" canPublish=\"true\"");
			if (subscribed) {
				xml.append(" subcribed-to=\"true\"");
			}
			xml.append("/>");
		}
		xml.append("</communities>");
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String param(Element call, String name) {
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}

	private static String attr(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
