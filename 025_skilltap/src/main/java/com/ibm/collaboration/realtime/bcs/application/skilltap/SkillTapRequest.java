/*
 * Holds the state of one request in public, mutable fields: who asked and who answered, message
 * and byte counts, chat time, status, FAQ text, rating and flags for how the request is being
 * handled. It can also write its FAQ data as XML strings.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

public class SkillTapRequest {
	public String channel = null;
	public String requester = null;
	public String responder = null;
	public int req_id = -1;
	public String request = null;
	public int req_msgs = 0;
	public int req_bytes = 0;
	public int resp_msgs = 0;
	public int resp_bytes = 0;
	public int chat_time = 0;
	public int status = 0;
	public String faq_req = null;
	public String faq_resp = null;
	public boolean checked = false;
	public float resp_rating = -1.0f;
	public boolean responding = false;
	public boolean respondAttempted = false;
	public boolean watchingForOnline = false;
	public boolean gotStatus = false;
	public boolean resolvedRequester = false;
	public SkillTapStatusWindow statusWindow = null;
	public boolean tooManyResponders = false;
	public String requesterPersonId = null;
	
	
	/**
	 * Clears only these four handling flags; the counters, texts, rating and the other flags keep
	 * their values.
	 */
	public void resetDefaults() {
		 responding = false;
		 watchingForOnline = false;
		 gotStatus = false;
		 resolvedRequester = false;
	}
	
	public String getFAQXML() {
		// Unlike getFAQ(), this method replaces null FAQ fields with empty strings on the object
		// itself, so later reads of faq_req and faq_resp see "" instead of null.
		if (faq_req == null) faq_req = "";
		if (faq_resp == null) faq_resp = "";
		
		StringBuffer xml = new StringBuffer();
		xml.append("<skilltap><channel>"+escapeXml(channel)+"</channel>");
		xml.append("<req_id>"+req_id+"</req_id>");
		xml.append("<responder>"+escapeXml(responder)+"</responder>");
		xml.append("<req_msgs>"+req_msgs+"</req_msgs>");
		xml.append("<req_bytes>"+req_bytes+"</req_bytes>");
		xml.append("<resp_msgs>"+resp_msgs+"</resp_msgs>");
		xml.append("<resp_bytes>"+resp_bytes+"</resp_bytes>");
		xml.append("<chat_time>"+chat_time+"</chat_time>");
		xml.append("<status>"+status+"</status>");
		xml.append("<faq_req><![CDATA["+cdataContent(faq_req)+"]]></faq_req>");
		xml.append("<faq_resp><![CDATA["+cdataContent(faq_resp)+"]]></faq_resp>");
		xml.append("</skilltap>");
		
		return xml.toString();
		
	}
	
	public String getFAQ() {
		StringBuffer xml = new StringBuffer();
		xml.append("<skilltap><faq_req><![CDATA["+cdataContent(faq_req == null ? "" : faq_req)+"]]></faq_req>");
		xml.append("<faq_resp><![CDATA["+cdataContent(faq_resp == null ? "" : faq_resp)+"]]></faq_resp></skilltap>");
						
		return xml.toString();
		
	}

	private static String escapeXml(String s) {
		// String.valueOf turns a null value into the text "null". Only &, < and > are escaped,
		// which is enough for element text but not for attribute values.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String cdataContent(String s) {
		// Splits any "]]>" across two CDATA sections so the text cannot end the section early; for
		// example, "a]]>b" becomes "a]]]]><![CDATA[>b".
		return String.valueOf(s).replace("]]>", "]]]]><![CDATA[>");
	}

}
