/*
 * Collects persistent chat folders and chat rooms from SAX start-element events into a list that
 * getTree returns. Each folder or chat element becomes an item built from its attributes and is
 * passed to PersistentChatTree.addToTree. When the onlyActiveChatRooms preference is set, archived
 * or disabled chats are logged and dropped. End-element events are ignored, so the handler keeps
 * no nesting state of its own.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PersistentChatXmlHandler extends DefaultHandler{

	private static final Logger mLogger = Logger.getLogger(PersistentChatXmlHandler.class.getName());
	
	private static final String PCELEM_FOLDER = "folder";
	private static final String PCELEM_CHAT = "chat";
	private static final String PCELEM_ARCHIVED = "archived";
	private static final String PCELEM_ENABLED = "enabled";
	
	private List<PCItem> mTree = new ArrayList<PCItem>();
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		// Elements are matched on the qualified name, ignoring case; all other elements are
		// skipped.
		if (name.toLowerCase().equals(PCELEM_FOLDER)) {
			PCItemFolder pcifolder = PCItemFolder.createFromElement(attributes);
			if (pcifolder != null) {
				if (mLogger.isLoggable(Level.FINE)) {
					mLogger.log(Level.FINE, LogMessages.PCXMLStartElementFolder + pcifolder.getTitle());
					// Lists every attribute as name(value) for the trace, and is built only when
					// FINE logging is on.
					String tyme = "";
					for (int i=0;i < attributes.getLength(); i++) {
						tyme += attributes.getQName(i) + "(" + attributes.getValue(i) + ") ";
					}
					mLogger.log(Level.FINE, tyme);
				}
				PersistentChatTree.addToTree(mTree, pcifolder);
			}
		} else if (name.toLowerCase().equals(PCELEM_CHAT)) {
			PCItemChat pciChat = PCItemChat.createFromElement(attributes);
			if (pciChat != null) {
				int archivedInt = 0;
				int enabledInt = 1;
				boolean displayActiveOnly = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("onlyActiveChatRooms");				
				if (mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,"displayOnlyActive preference is set to "+displayActiveOnly);
				if (mLogger.isLoggable(Level.FINE)) {
					mLogger.log(Level.FINE, LogMessages.PCXMLStartElementChat + pciChat.getTitle());
					String tyme = "";
					for (int i=0;i < attributes.getLength(); i++) {
						tyme += attributes.getQName(i) + "(" + attributes.getValue(i) + ") ";
					}
					mLogger.log(Level.FINE, tyme);
				}
				// With the preference set, the archived and enabled attributes must both be
				// present and numeric, or Integer.parseInt throws. Without the preference, the
				// defaults 0 and 1 let every chat through.
				if (displayActiveOnly){
					archivedInt = Integer.parseInt(attributes.getValue(PCELEM_ARCHIVED));
					enabledInt = Integer.parseInt(attributes.getValue(PCELEM_ENABLED));
				}
				if (displayActiveOnly && archivedInt==1){					
					if (archivedInt==1){
						if(mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,pciChat.getTitle()+" is archived");
					}
				}
				else if (displayActiveOnly && enabledInt==0){					
					if (enabledInt==0){
						if(mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,pciChat.getTitle()+" is disabled");
					}
				}
				else {
					// A chat whose room window is already open has its unread counts reset before
					// it is added, so refreshed data does not mark it unread again.
					if (PersistentChatWindow.isChatOpen(pciChat, PersistentChatWindow.CHATTYPE_CHAT)) {
						pciChat.setUnreadCount(0);
						pciChat.setUnreadCountAdj(0);
					}
					PersistentChatTree.addToTree(mTree, pciChat); 
				}
			}
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {
	}
	
	/**
	 * Returns the handler's own list, not a copy.
	 */
	public List<PCItem> getTree() {
		return mTree;
	}
}
