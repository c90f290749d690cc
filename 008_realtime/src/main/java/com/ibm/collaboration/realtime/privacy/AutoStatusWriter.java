/*
 * Serialises an AutoStatusPrefs object to XML, either into an in-memory string or onto an output
 * stream, through one shared generator routine. Scalar preferences become attributes of a single
 * autoStatus element. The meeting and screen-sharing message lists become nested child elements,
 * with the selected message first. The string constants name the XML elements and attributes. The
 * singleton has no instance fields, and the storage manager uses it for both the local file and
 * the remote copy.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.util.XmlAttribs;
import com.ibm.collaboration.realtime.util.XmlGenerator;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * Class to write out privacy auto-status preferences
 * 
 */
class AutoStatusWriter 
{
	
	public static final String AUTO_STATUS = "autoStatus";
	public static final String VERSION = "version";
	public static final String LAST_UPDATED = "lastUpdated";
	public static final String AUTO_STATUS_WHEN = "when";
	public static final String AUTO_STATUS_PROMPT = "prompt";
	public static final String AUTO_STATUS_AUTO_CHANGE = "autoChange";
	public static final String AUTO_STATUS_SHARING_PROMPT = "sharingPrompt";
	public static final String AUTO_STATUS_SHARING_AUTO_CHANGE = "sharingAutoChange";
	public static final String AUTO_STATUS_AV_TO_AWAY = "avToAway";
	public static final String AUTO_STATUS_AWAY_TO_AV = "awayToAv";
	public static final String AUTO_STATUS_MINUTES = "minutes";
	public static final String AUTO_STATUS_USE_DIFF_MSG = "useDiffMsg";
	public static final String AUTO_STATUS_AWAY_WHEN_LOCKED = "awayWhenLocked";
	public static final String AUTO_STATUS_LOGOUT_WHEN_IDLE = "logoutWhenIdle";
	public static final String AUTO_STATUS_LOGOUT_WHEN_LOCKED = "logoutWhenLocked";
	public static final String AUTO_STATUS_MEETING_MSG = "meetingMsgs";
	public static final String AUTO_STATUS_SHARING_MEETING_MSG = "screenSharingMsgs";
	public static final String AUTO_STATUS_MESSAGE = "message";
	public static final String TEXT = "text";
	public static final String SELECTED = "selected";
	
	public static final String AUTO_STATUS_IDLE_STATUS = "idleSt";
	public static final String AUTO_STATUS_LOCK_STATUS = "lockSt";
	public static final String AUTO_STATUS_MTG_STATUS = "mtgSt";
	public static final String AUTO_STATUS_SHARING_STATUS = "shareSt";
	
	public static final String AUTO_STATUS_BACK_WHEN_UNLOCKED = "backWhenUnlocked";
	public static final String AUTO_STATUS_IDLE_MSG = "idleMsg";
	public static final String AUTO_STATUS_LOCK_MSG = "lockMsg";
	
	public static final String AUTO_STATUS_NOTES_LOCK ="notesLock";
	
	/**
	 * Singleton instance
	 */
	private static AutoStatusWriter writer = new AutoStatusWriter();
	
	/**
	 * Return a singleton instance
	 * @return
	 */
	static AutoStatusWriter getInstance()
	{
		return writer;
	}
	
	String getAutoStatusAsString(AutoStatusPrefs autoStatusPrefs, int outputFormat)
	{
		// 5000 is only the initial buffer capacity; the StringBuffer grows as needed.
		StringBuffer buffer = new StringBuffer(5000);
		XmlGenerator xmlgen = new XmlGenerator(buffer, outputFormat, true);
		generateAutoStatus(xmlgen, autoStatusPrefs);
		return buffer.toString(); 
	}

	void writeAutoStatus(AutoStatusPrefs autoStatusPrefs, int outputFormat, OutputStream os) throws UnsupportedEncodingException
	{
		
		// Unlike getAutoStatusAsString, this writes straight to the caller's stream and closes the
		// generator once the root element has been ended.
		XmlGenerator xmlgen = new XmlGenerator(os, outputFormat);
		generateAutoStatus(xmlgen, autoStatusPrefs);	
		xmlgen.close();
	}

	
	
	private void generateAutoStatus(XmlGenerator xmlgen, AutoStatusPrefs autoStatusPrefs) 
	{
		XmlAttribs autoStatus = new XmlAttribs();		
		// The version attribute is written as 1.1 whatever the preferences hold.
		autoStatus.put(VERSION, "1.1");
		autoStatus.put(LAST_UPDATED, autoStatusPrefs.getLastUpdated());
		autoStatus.put(AUTO_STATUS_AUTO_CHANGE, autoStatusPrefs.getAutoChange());
		autoStatus.put(AUTO_STATUS_AV_TO_AWAY, autoStatusPrefs.getAvToAway());
		autoStatus.put(AUTO_STATUS_AWAY_TO_AV, autoStatusPrefs.getAwayToAv());
		autoStatus.put(AUTO_STATUS_PROMPT, autoStatusPrefs.getPrompt());
		autoStatus.put(AUTO_STATUS_SHARING_AUTO_CHANGE, autoStatusPrefs.getSharingAutoChange());
		autoStatus.put(AUTO_STATUS_SHARING_PROMPT, autoStatusPrefs.getSharingPrompt());
		autoStatus.put(AUTO_STATUS_WHEN, autoStatusPrefs.getWhen());
		autoStatus.put(AUTO_STATUS_MINUTES, autoStatusPrefs.getMinutes());
		autoStatus.put(AUTO_STATUS_USE_DIFF_MSG, autoStatusPrefs.getUseDifferentMsg());
		autoStatus.put(AUTO_STATUS_AWAY_WHEN_LOCKED, autoStatusPrefs.getAwayWhenLocked());
		autoStatus.put(AUTO_STATUS_BACK_WHEN_UNLOCKED, autoStatusPrefs.getBackWhenUnlocked());

		autoStatus.put(AUTO_STATUS_LOGOUT_WHEN_IDLE, autoStatusPrefs.logoutWhenIdle());
		autoStatus.put(AUTO_STATUS_LOGOUT_WHEN_LOCKED, autoStatusPrefs.logoutWhenLocked());
		
		autoStatus.put(AUTO_STATUS_NOTES_LOCK, autoStatusPrefs.isNotesLock());
		
		// A status of -1 is left out entirely, so a reader sees no attribute at all rather than
		// -1.
		if(autoStatusPrefs.getStatusWhenIdle()!=(-1))
			autoStatus.put(AUTO_STATUS_IDLE_STATUS,autoStatusPrefs.getStatusWhenIdle());
		
		if(autoStatusPrefs.getStatusWhenLocked()!=(-1))
			autoStatus.put(AUTO_STATUS_LOCK_STATUS,autoStatusPrefs.getStatusWhenLocked());
		
		if(autoStatusPrefs.getStatusWhenMtg()!=(-1))
			autoStatus.put(AUTO_STATUS_MTG_STATUS,autoStatusPrefs.getStatusWhenMtg());
		
		if(autoStatusPrefs.getStatusWhenSharing()!=(-1))
			autoStatus.put(AUTO_STATUS_SHARING_STATUS,autoStatusPrefs.getStatusWhenSharing());
		
		// Null selected idle or lock messages are omitted rather than written as empty attributes.
		if(autoStatusPrefs.getSelectedIdleMsg() != null) {
			autoStatus.put(AUTO_STATUS_IDLE_MSG, autoStatusPrefs.getSelectedIdleMsg());
		}
		
		if(autoStatusPrefs.getSelectedLockedMsg() != null) {
			autoStatus.put(AUTO_STATUS_LOCK_MSG, autoStatusPrefs.getSelectedLockedMsg());
		}
		
		// Child elements are added with true and no endElement, and containers with false and a
		// matching endElement. The false flag therefore keeps this root open for the nested lists
		// until the final endElement.
		xmlgen.addElement(AUTO_STATUS, autoStatus, false);
		
		// A null or empty list writes no meetingMsgs element at all.
		if(autoStatusPrefs.getMeetingMsgs()!=null && autoStatusPrefs.getMeetingMsgs().size()>0)
		{
			xmlgen.addElement(AUTO_STATUS_MEETING_MSG, false);
			Iterator it = autoStatusPrefs.getMeetingMsgs().iterator();
			String selected = autoStatusPrefs.getSelectedMeetingMsg();
			
			// The selected message is written first with selected=true, even if the list does not
			// contain it, and the loop then skips entries equal to it. For example, list [A, B, C]
			// with B selected writes B (selected), A, C.
			if(selected!=null)
			{
				XmlAttribs al = new XmlAttribs();
				al.put(SELECTED, true);
				al.put(TEXT, selected);
				xmlgen.addElement(AUTO_STATUS_MESSAGE, al, true);
			}
			
			while(it.hasNext())
			{
				String aString = (String)it.next();
				if(!aString.equals(autoStatusPrefs.getSelectedMeetingMsg()))
				{
					XmlAttribs al = new XmlAttribs();
					al.put(TEXT, aString);
					xmlgen.addElement(AUTO_STATUS_MESSAGE, al, true);
					
				}
			}
			
			xmlgen.endElement(AUTO_STATUS_MEETING_MSG);
		}
		
		if(autoStatusPrefs.getScreenSharingMsgs()!=null && autoStatusPrefs.getScreenSharingMsgs().size()>0)
		{
			// The screen-sharing messages use the same layout as the meeting list, under the
			// screenSharingMsgs element.
			xmlgen.addElement(AUTO_STATUS_SHARING_MEETING_MSG, false);
			Iterator it = autoStatusPrefs.getScreenSharingMsgs().iterator();
			String selected = autoStatusPrefs.getSelectedScreenSharingMsg();
			
			if(selected!=null)
			{
				XmlAttribs al = new XmlAttribs();
				al.put(SELECTED, true);
				al.put(TEXT, selected);
				xmlgen.addElement(AUTO_STATUS_MESSAGE, al, true);
				
			}
			
			while(it.hasNext())
			{
				String aString = (String)it.next();
				if(!aString.equals(autoStatusPrefs.getSelectedScreenSharingMsg()))
				{
					XmlAttribs al = new XmlAttribs();
					al.put(TEXT, aString);
					xmlgen.addElement(AUTO_STATUS_MESSAGE, al, true);
					
				}
			}
			xmlgen.endElement(AUTO_STATUS_SHARING_MEETING_MSG);
		}
		
		// Closes the root opened with false above, after both optional lists.
		xmlgen.endElement(AUTO_STATUS);

	}
	
}
