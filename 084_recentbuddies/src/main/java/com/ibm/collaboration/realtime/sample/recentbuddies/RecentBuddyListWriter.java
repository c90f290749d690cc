/*
 * Serializes the shared buddy list as indented XML: a buddies root holding one buddy element per
 * entry, each carrying the attributes that RecentBuddyListReader reads back. writeRecentBuddies
 * builds the DOM through buildRecentBuddiesDOM and addBuddyElements, then writes it with a
 * Transformer through a buffered stream.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecentBuddyListWriter {
	public RecentBuddyListWriter() {
		super();
	}

	/**
	 * The buddies root is appended as the document element before any children are added.
	 */
	private org.w3c.dom.Document buildRecentBuddiesDOM(org.w3c.dom.Document xmlDoc) throws javax.xml.parsers.ParserConfigurationException  {
		org.w3c.dom.Element top_elem = xmlDoc.createElement(RecentBuddyListConstants.BUDDIES_ELEM);
		xmlDoc.appendChild(top_elem);

		addBuddyElements(xmlDoc, top_elem);
		
		return xmlDoc;
	}

	/**
	 * On success the stream is closed and set to null so the finally block does not close it a
	 * second time. On failure the exception is printed and rethrown after finally flushes and
	 * closes the stream, ignoring any IOException there.
	 */
	public void writeRecentBuddies(OutputStream outputStream) throws Exception {
		OutputStream bufferedStream = null;
		try {
			javax.xml.parsers.DocumentBuilder db = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();

			bufferedStream = new BufferedOutputStream(outputStream);
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");  //$NON-NLS-1$
			// Four-space indent width, read by transformers that recognise this property.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");  //$NON-NLS-1$   //$NON-NLS-2$
	
			org.w3c.dom.Document newDocument = db.newDocument();
	
			newDocument = buildRecentBuddiesDOM(newDocument);
			// The transformer writes into the buffered stream, which must be flushed before the
			// bytes reach the caller's stream.
			transformer.transform(new DOMSource(newDocument), new StreamResult(bufferedStream));
			bufferedStream.flush();
			bufferedStream.close();
			bufferedStream = null;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		finally {
			try {
				if (bufferedStream != null) {
					bufferedStream.flush();
					bufferedStream.close();
				}
	        } catch (IOException e2) {
	        }
		}
	}
	

	/**
	 * No communityId attribute is written, so on reload the reader takes the default community for
	 * every buddy.
	 */
	private Element createBuddyElement(Document xmlDoc, RecentBuddy buddy) {
		Element buddyElem = xmlDoc.createElement(RecentBuddyListConstants.BUDDY_ELEM);
		
		Attr contactIdAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_CONTACT_ID_ATTR);
		buddyElem.setAttributeNode(contactIdAttr);
		contactIdAttr.setValue(buddy.getPerson().getContactId());

		Attr communityHostAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_COMMUNITY_HOST_ATTR);
		buddyElem.setAttributeNode(communityHostAttr);
		communityHostAttr.setValue(buddy.getCommunityHost());
		
		// Written only when present; for a missing gatewayCommunity the reader then gets null.
		if (buddy.getPerson().getGatewayCommunity() != null) {
			Attr gatewayCommunityAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_GATEWAY_COMMUNITY_ATTR);
			buddyElem.setAttributeNode(gatewayCommunityAttr);
			gatewayCommunityAttr.setValue(buddy.getPerson().getGatewayCommunity());
		}
		Attr isExcludedAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_IS_EXCLUDED_ATTR);
		buddyElem.setAttributeNode(isExcludedAttr);
		// Boolean.toString gives true or false, which matches the reader's comparison with true.
		isExcludedAttr.setValue(Boolean.toString(buddy.isExcluded()));

		Attr isExternalAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_IS_EXTERNAL_ATTR);
		buddyElem.setAttributeNode(isExternalAttr);
		isExternalAttr.setValue(Boolean.toString(buddy.isExternal()));

		Attr isPrimaryAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_IS_PRIMARY_ATTR);
		buddyElem.setAttributeNode(isPrimaryAttr);
		isPrimaryAttr.setValue(Boolean.toString(buddy.isPrimary()));
				
		Attr chatCount = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_CHAT_COUNT_ATTR);
		buddyElem.setAttributeNode(chatCount);
		chatCount.setValue(Integer.toString(buddy.getChatCount()));
		
		Attr lastChatTime = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_LAST_CHAT_TIME_ATTR);
		buddyElem.setAttributeNode(lastChatTime);
		// Stored as the decimal long that the reader parses with Long.parseLong.
		lastChatTime.setValue(Long.toString(buddy.getLastChatTime()));
		
		Attr nicknameAttr = xmlDoc.createAttribute(RecentBuddyListConstants.BUDDY_NICKNAME_ATTR);
		buddyElem.setAttributeNode(nicknameAttr);
		nicknameAttr.setValue(buddy.getNickname());

		return buddyElem;
	}
	
	/**
	 * getInstance may trigger the first restore from the file. The loop walks a copy, so changes
	 * to the shared list during serialization do not disturb the iteration.
	 */
	private void addBuddyElements(org.w3c.dom.Document xmlDoc, org.w3c.dom.Element parentElem) {
		List recentBuddies = RecentBuddyList.getInstance().getRecentBuddies();
		if (recentBuddies.size() > 0) {
			Iterator it = new ArrayList(recentBuddies).iterator();
			while(it.hasNext()) {
				RecentBuddy buddy = (RecentBuddy)it.next();
				Element buddyElem = createBuddyElement(xmlDoc, buddy);
				parentElem.appendChild(buddyElem);
			}
		}
	}
}
