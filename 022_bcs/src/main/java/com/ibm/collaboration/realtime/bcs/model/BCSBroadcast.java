package com.ibm.collaboration.realtime.bcs.model;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One broadcast: the application and community queues it goes to, the sender (and the proxy it
 * was sent through), the text shown to the receivers (the blast) and the application's own data
 * (the payload). On the broadcast server it travels as a small XML message.
 */
public class BCSBroadcast implements Serializable {

	private static final long serialVersionUID = 1L;

	private String applicationQueue;
	private String communityQueue;
	private String sender;
	private String proxy;
	private String blast;
	private String payload;

	public String getApplicationQueue() {
		return applicationQueue;
	}

	public void setApplicationQueue(String applicationQueue) {
		this.applicationQueue = applicationQueue;
	}

	public String getCommunityQueue() {
		return communityQueue;
	}

	public void setCommunityQueue(String communityQueue) {
		this.communityQueue = communityQueue;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * The user the broadcast was sent through; the sender when none was named.
	 */
	public String getProxy() {
		return proxy != null ? proxy : sender;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getBlast() {
		return blast;
	}

	public void setBlast(String blast) {
		this.blast = blast;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String toXML() {
		StringBuffer sb = new StringBuffer("<broadcast>"); //$NON-NLS-1$
		append(sb, "application", applicationQueue); //$NON-NLS-1$
		append(sb, "community", communityQueue); //$NON-NLS-1$
		append(sb, "sender", sender); //$NON-NLS-1$
		append(sb, "proxy", proxy); //$NON-NLS-1$
		append(sb, "blast", blast); //$NON-NLS-1$
		append(sb, "payload", payload); //$NON-NLS-1$
		return sb.append("</broadcast>").toString(); //$NON-NLS-1$
	}

	/**
	 * Reads a broadcast written by toXML; null when the text is not one.
	 */
	public static BCSBroadcast fromXML(String xml) {
		if (xml == null || xml.indexOf("<broadcast>") < 0) { //$NON-NLS-1$
			return null;
		}
		BCSBroadcast b = new BCSBroadcast();
		b.applicationQueue = read(xml, "application"); //$NON-NLS-1$
		b.communityQueue = read(xml, "community"); //$NON-NLS-1$
		b.sender = read(xml, "sender"); //$NON-NLS-1$
		b.proxy = read(xml, "proxy"); //$NON-NLS-1$
		b.blast = read(xml, "blast"); //$NON-NLS-1$
		b.payload = read(xml, "payload"); //$NON-NLS-1$
		return b;
	}

	private static void append(StringBuffer sb, String tag, String value) {
		if (value != null) {
			sb.append('<').append(tag).append("><![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("]]></").append(tag).append('>'); //$NON-NLS-1$
		}
	}

	private static String read(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "><!\\[CDATA\\[(.*?)\\]\\]></" + tag + ">", Pattern.DOTALL).matcher(xml); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!m.find()) {
			return null;
		}
		return m.group(1).replace("]]]]><![CDATA[>", "]]>"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
