/*
 * Keeps this plugin's per-chat alert settings and raises desktop alerts for chat rooms. Two alert
 * lists, the configured alerts and the chats that opted out of the default alerts, are loaded
 * lazily from XML files in the plugin state location and written back by saveAlerts. The
 * do...Alert methods each build an AlertInfo, some on background jobs, and pass it to doAlert.
 * doAlert applies presence blocking, icons, the user's alert settings and the sound choice, then
 * posts it as a message event with a join-chat button. Listeners are shared across all instances
 * and are told when the alert list changes.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.util.UserNameResolver;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 
 * Manages the persistent chat alerts.
 * 
 */

public class PersistentChatAlertMgr {
	/**
	 * Shared by all instances; messages go to the logger named after this class.
	 */
	private static Logger logger = Logger.getLogger(PersistentChatAlertMgr.class.getName());
	private static final String className = PersistentChatAlertMgr.class.getName();
	
	public static final String PREF_ALERTMEWHEN_SOUNDFILE = "pref_alertmewhen_soundfile"; //$NON-NLS-1$
	public static final String PREF_ALERTMEWHEN_SOUNDENABLED = "pref_alertmewhen_soundenabled"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_ALERT_PEOPLE_NUM = "alertPeopleNum"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_ALERT_UNREAD_NUM = "alertUnreadNum"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_ALERT_KEY_WORDS = "alertKeyWords"; //$NON-NLS-1$
	public static final String PREF_DEFAULT_ALERT_EVERY_LINE = "alertEveryLine"; //$NON-NLS-1$
	
	/**
	 * Synchronized wrapper, so single calls are atomic, but every loop over it runs inside
	 * synchronized(itsAlerts) to keep other threads from changing it mid-iteration.
	 */
	private List<PersistentChatAlert> itsAlerts = Collections.synchronizedList(new ArrayList<PersistentChatAlert>());
	/**
	 * Set to true at the start of loadAlerts, so a failed read is not retried on later calls.
	 */
	private boolean itsAlertsLoaded = false;
	private static final String CHATALERTSXML = "chatalerts.xml"; //$NON-NLS-1$
	/**
	 * Static, so listeners added through any instance hear the changes made through every
	 * instance.
	 */
	private static ListenerList itsListeners = new ListenerList();
	/**
	 * Chats that opted out of the default alerts; only loaded from disk when defaultAlertsEnabled
	 * is true.
	 */
	private List<PersistentChatAlert> disabledAlerts = Collections.synchronizedList(new ArrayList<PersistentChatAlert>());
	private boolean disabledAlertsLoaded = false;
	private static final String DISABLEDCHATALERTSXML = "dischatalerts.xml"; //$NON-NLS-1$
	/**
	 * Holds "running" while a listener-notification UIJob from createDefaultAlert is pending and
	 * "notrunning" otherwise; it is also the object those blocks synchronize on.
	 */
	private static String listenerJobLock;
	
	/**
	 * Cached once in the constructor, unlike anyDefaultAlerts, which rereads the preferences on
	 * each call.
	 */
	private boolean defaultAlertsEnabled = false;
	
	PersistentChatAlertMgr() {
		final String methodName = "PersistentChatAlertMgr"; //$NON-NLS-1$
		logger.entering(className, methodName);
		
		listenerJobLock = "notrunning"; //$NON-NLS-1$
		
		// Default alerts count as enabled when any one setting is active, for example a people
		// count of 3, an unread count of 0, every-line off and no keywords.
		Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		int numPeople = prefs.getInt(PREF_DEFAULT_ALERT_PEOPLE_NUM);
		int numUnread = prefs.getInt(PREF_DEFAULT_ALERT_UNREAD_NUM);
		boolean alertUnreadEveryLine = prefs.getBoolean(PREF_DEFAULT_ALERT_EVERY_LINE);
		String keyWords = prefs.getString(PREF_DEFAULT_ALERT_KEY_WORDS);
		if( numPeople > 0 || numUnread > 0 || alertUnreadEveryLine ||
				(keyWords != null && keyWords.length() > 0) ) {
			defaultAlertsEnabled = true;
		}
		
		logger.exiting(className, methodName);
	}
	
	/**
	 * Builds the unread-messages text and appends at most the first 40 characters of the latest
	 * text; a null or empty text leaves the preview out.
	 */
	public void doUnreadMessagesAlert(PersistentChatAlert persistentChatAlert, String strTitle, int numMatches, String strText) {
		AlertInfo alert = new AlertInfo();
		
		alert.setTitle(NLS.bind(Messages.ChatRoomTitle, strTitle));
		
		StringBuffer sbMessage = new StringBuffer();		
		sbMessage.append(NLS.bind(Messages.AlertUnreadMsgsInChat, Integer.toString(numMatches), strTitle));
		if(strText != null && !strText.equals("")) { //$NON-NLS-1$
			sbMessage.append(NLS.bind(Messages.MessageText, appendRichText(strText)));
		}
		
		alert.setMessage(sbMessage.toString());
		
		Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		persistentChatAlert.setPersistentChatId(persistentChatAlert.getPersistentChatId());
		// This changes the caller's alert object, so its sound flag follows the current global
		// preference from now on.
		persistentChatAlert.setIsAlertSoundFile(prefs.getBoolean(PREF_ALERTMEWHEN_SOUNDENABLED));
		doAlert(alert, strTitle, persistentChatAlert);
	}
	
	/**
	 * Cuts text longer than 40 characters and adds "...": a 50-character string returns its first
	 * 40 characters plus "...", 43 in all; 40 or fewer come back unchanged.
	 */
	public String appendRichText(String strText) {
		StringBuffer sbText = new StringBuffer();
		
		if( strText.length() > 40 ) {
			sbText.append(strText.substring(0, 40));
			sbText.append("..."); //$NON-NLS-1$
		} else {
			sbText.append(strText);
		}
		return sbText.toString();
	}
	
	/**
	 * Runs on the caller's thread, unlike the keyword, member and invite alerts, which are
	 * scheduled as system jobs.
	 */
	public void doPeopleActiveAlert(PersistentChatAlert persistentChatAlert, String strTitle, int numActive) {
		AlertInfo alert = new AlertInfo();
				
		alert.setTitle(NLS.bind(Messages.ChatRoomTitle, strTitle));
		alert.setMessage(NLS.bind(Messages.AlertPeopleActiveInChat, Integer.toString(numActive), strTitle));
		Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		persistentChatAlert.setPersistentChatId(persistentChatAlert.getPersistentChatId());
		persistentChatAlert.setIsAlertSoundFile(prefs.getBoolean(PREF_ALERTMEWHEN_SOUNDENABLED));
		doAlert(alert, strTitle, persistentChatAlert);
	}
	
	/**
	 * Runs as a system job so the user-name lookup and alert posting happen off the calling
	 * thread.
	 */
	public void doKeywordMatchAlert(final PersistentChatAlert persistentChatAlert, final String strChatTitle, final String strKeywordMatch, final String strAuthorName, final String strText) {
		Job looper = new Job("doKeywordMatchAlert") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
		
				AlertInfo alert = new AlertInfo();
				
				alert.setTitle(NLS.bind(Messages.ChatRoomTitle, strChatTitle));
				
				StringBuffer sbMessage = new StringBuffer();		
				sbMessage.append(NLS.bind(Messages.AlertKeywordInChat, strKeywordMatch, strChatTitle));
				
				// No empty check here: the text preview is always appended, unlike in
				// doUnreadMessagesAlert.
				sbMessage.append(NLS.bind(Messages.MessageText, appendRichText(strText)));
				alert.setMessage(sbMessage.toString());
				
				// use the resolved user id as sender when available
				LiveName name = UserNameResolver.getLiveName(strAuthorName, CommunityAdapter.getCommunity());
				// Falls back to the raw author name when the resolver finds no live name.
				String authorID = strAuthorName;
				if( name != null ) {
					authorID = name.getId();
				}
				alert.setSenderId(authorID);
				
				Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
				// A fresh alert carrying only the chat id and the global sound flag is sent to
				// doAlert, so any sound file on the caller's alert is not used.
				PersistentChatAlert alert2 = new PersistentChatAlert();
				alert2.setPersistentChatId(persistentChatAlert.getPersistentChatId());
				alert2.setIsAlertSoundFile(prefs.getBoolean(PREF_ALERTMEWHEN_SOUNDENABLED));
				doAlert(alert, strChatTitle, alert2);
				return Status.OK_STATUS;
			}
		};
		looper.setSystem(true);
		looper.schedule();
	}
	
	/**
	 * Alert shown when the user is added as a member of a chat; it is built as a new alert object
	 * from the id, so no stored settings for the chat are consulted.
	 */
	public void doMemberAddedAlert(final String strChatID, final String strChatTitle, final String strAuthorName) {
		Job looper = new Job("doMemberAddedAlert") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor){
				AlertInfo alert = new AlertInfo();
				
				alert.setTitle(NLS.bind(Messages.ChatRoomTitle, strChatTitle));
				alert.setMessage(NLS.bind(Messages.AlertAddedAsMember, strChatTitle));
				// use the resolved user id as sender when available
				LiveName name = UserNameResolver.getLiveName(strAuthorName, CommunityAdapter.getCommunity());
				String authorID = strAuthorName;
				if( name != null ) {
					authorID = name.getId();
				}
				alert.setSenderId(authorID);
	
				Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
				
				PersistentChatAlert chatAlert = new PersistentChatAlert();
				chatAlert.setPersistentChatId(strChatID);
				chatAlert.setIsAlertSoundFile(prefs.getBoolean(PREF_ALERTMEWHEN_SOUNDENABLED));
				doAlert(alert, strChatTitle, chatAlert);
				
				return Status.OK_STATUS;
			}
		};
		looper.setSystem(true);
		looper.schedule();
	}
	
	/**
	 * Same flow as doMemberAddedAlert, with the invited-person message.
	 */
	public void doPersonInvitedAlert(final String strChatID, final String strChatTitle, final String strAuthorName) {
		Job looper = new Job("doPersonInvitedAlert") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor){
			
				AlertInfo alert = new AlertInfo();
				
				alert.setTitle(NLS.bind(Messages.ChatRoomTitle, strChatTitle));
				alert.setMessage(NLS.bind(Messages.AlertInvitedPerson, strChatTitle));
				// use the resolved user id as sender when available
				LiveName name = UserNameResolver.getLiveName(strAuthorName, CommunityAdapter.getCommunity());
				String authorID = strAuthorName;
				if( name != null ) {
					authorID = name.getId();
				}
				alert.setSenderId(authorID);
	
				Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
				
				PersistentChatAlert chatAlert = new PersistentChatAlert();
				chatAlert.setPersistentChatId(strChatID);
				chatAlert.setIsAlertSoundFile(prefs.getBoolean(PREF_ALERTMEWHEN_SOUNDENABLED));
				doAlert(alert, strChatTitle, chatAlert);
				
				return Status.OK_STATUS;
			}
		};
		looper.setSystem(true);
		looper.schedule();
	}
	
	/**
	 * Shared final step for every alert kind. It drops the alert entirely when the user blocks
	 * chat-room alerts in Do Not Disturb and the status is "busy", or blocks them in meetings and
	 * the status is "inMeeting".
	 */
	private void doAlert(AlertInfo alert, String strChatTitle, PersistentChatAlert persistentChatAlert) {
		IPreferenceStore prefStore= BroadcastSuitePlugIn.getDefault().getPreferenceStore();
		
		if((prefStore.getBoolean("blockChatRoomNotifyOnDoNotDisturb") && //$NON-NLS-1$
				CommunityAdapter.getCommunity().getStatus().equals("busy")))//$NON-NLS-1$
		{ return; }
		
		if ((prefStore.getBoolean("blockChatRoomNotifyOnInMeeting") && //$NON-NLS-1$
				CommunityAdapter.getCommunity().getStatus().equals("inMeeting"))) //$NON-NLS-1$
		{ return; }
			
		alert.setIcon(PersistentChatWindow.getImage("images/ST9_chat_rooms_indicator.png", //$NON-NLS-1$
		"com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_indicator.png")); //$NON-NLS-1$
		
		Image imgList[] = { PersistentChatWindow.getImage("images/Chat_Rooms_16x16.png", //$NON-NLS-1$
		"com.ibm.collaboration.realtime.persistentchat_images/Chat_Rooms_16x16.png"), //$NON-NLS-1$
				PersistentChatWindow.getImage("images/Chat_Rooms_32x32.png", //$NON-NLS-1$
		"com.ibm.collaboration.realtime.persistentchat_images/Chat_Rooms_32x32.png") };
		
		alert.setIcons(imgList);
		alert.setKey("AlertChatRoomKey"); //$NON-NLS-1$
				
		//Get Alerts User Settings
		AlertSettingsData alertsSettings = AlertManagerPlugin.getDefault().getAlertSettings("AlertChatRoomKey"); //$NON-NLS-1$
		
		// With no saved settings for the chat-room key, the AlertInfo keeps its own defaults for
		// duration, closing, bring-to-front and flashing.
		if(alertsSettings != null) {
		alert.setAlertCloseDelay(alertsSettings.getAlertDuration());
		alert.setCloseAlerts(alertsSettings.getCloseAlerts());
		alert.setBringToFront(alertsSettings.getBringToFront());
		alert.setFlashWindow(alertsSettings.getFlashWindow());
		}
		
		//POINT OF NOTE:
		/*
		 * We are allowing the users to override the global pop up alerts user setting
		 * by unchecking the "Sound" Option. If it is checked then the sound will be 
		 * played.
		 */
		if(persistentChatAlert.isAlertSoundFile() == true) {
			// Sound on with a file set overrides the user's global alert settings and plays that
			// file; sound on with no file changes nothing, so the global settings decide; sound
			// off always mutes.
			if(persistentChatAlert.getAlertSoundFile() != null) {
				alert.setOverrideUserSettings(true);
				alert.setPlaySound(true);
				alert.setAltSoundFile(persistentChatAlert.getAlertSoundFile());
			}
		}
		else {
			alert.setPlaySound(false);
		}
		
		// The AlertInfo travels inside this event; the action buttons are attached to it below,
		// before the event is posted.
		MessageEvent alertUserEvent = new MessageEvent(MessageEventConstants.AlertUser);
		alertUserEvent.setProperty("alert_info_key", alert); //$NON-NLS-1$
		alertUserEvent.setProperty("alert_settings_key", "AlertChatRoomKey"); //$NON-NLS-1$ //$NON-NLS-2$
		
		//create action button data
		Vector vctAlertActionButtonData = new Vector();
		
		//set up join chat action button
		MessageEvent btnActionEvent = new MessageEvent(new MessageEventCode("/app/persistentchat/alertjoinchat")); //$NON-NLS-1$
		// The join button carries the chat id and title so the handler of the alertjoinchat event
		// can open the room.
		btnActionEvent.setProperty("ChatID", persistentChatAlert.getPersistentChatId()); //$NON-NLS-1$
		btnActionEvent.setProperty("ChatTitle", strChatTitle); //$NON-NLS-1$
		String strJoinHover = NLS.bind(Messages.HoverJoinChat, strChatTitle);
		MessageEventMenuMap alertActionButtonData = new MessageEventMenuMap(Messages.ButtonJoinChat, strJoinHover, btnActionEvent);
		vctAlertActionButtonData.add(alertActionButtonData);
		
		//add action button data to alert
		alert.setActionButtonsData(vctAlertActionButtonData);
		
		// Posting hands the alert to whatever processor handles AlertUser events; nothing here
		// waits for it to be shown.
		MessageProcessor.getInstance().postMessageEvent(alertUserEvent);
		return;
	}
	
	public static void addListener(IPersistentChatAlertMgrListener listener) {
		itsListeners.add(listener);
	}
	
	public static void removeListener(IPersistentChatAlertMgrListener listener) {
		itsListeners.remove(listener);
	}
	
	/**
	 * Loads from disk on first use. Returns a new array each call, but its elements are the stored
	 * alert objects.
	 */
	public PersistentChatAlert[] getAlerts() {
		if (!itsAlertsLoaded) {
			loadAlerts();
		}
		return itsAlerts.toArray(new PersistentChatAlert[0]);
	}
	
	/**
	 * Replaces the list with copies made by the copy constructor, so later changes to the caller's
	 * list or objects do not leak in. Listeners are notified after the lock is released; nothing
	 * is written to disk here.
	 */
	public void setAlerts(List<PersistentChatAlert> alerts) {
		synchronized( itsAlerts) {
		itsAlerts.clear();
		if (alerts != null) {
			for (PersistentChatAlert alert : alerts) {
				itsAlerts.add(new PersistentChatAlert(alert));
			}
		}
		}
		
		Object[] listeners = itsListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IPersistentChatAlertMgrListener) listeners[i]).persistentChatAlertListChanged();
		}
	}
	
	/**
	 * Same copy-on-replace as setAlerts, but no listeners are notified.
	 */
	public void setDisabledAlerts(List<PersistentChatAlert> alerts) {
		synchronized( disabledAlerts) {
			disabledAlerts.clear();
			if (alerts != null) {
				for (PersistentChatAlert alert : alerts) {
					disabledAlerts.add(new PersistentChatAlert(alert));
				}
			}
		}
	}
	
	/**
	 * Returns the stored instance of the first alert whose chat id matches, not a copy; null when
	 * the id is null or not found.
	 */
	public PersistentChatAlert findAlert(String id) {
		if (!itsAlertsLoaded) {
			loadAlerts();
		}
		synchronized( itsAlerts) {
		if (id != null && itsAlerts != null) {
			for( PersistentChatAlert alert : itsAlerts) {
				if (id.equals(alert.getPersistentChatId())) {
					return alert;
				}
			}
		}
		}
		return null;
	}
	
	/**
	 * Always false when default alerts are off, since the disabled list only matters for default
	 * alerts.
	 */
	public boolean isDisabledChatAlert( String sChatID ) {		
		boolean bIsDisabled = false;
		if( defaultAlertsEnabled ) {
			if (!disabledAlertsLoaded) {
				loadAlerts();
			}
			synchronized( disabledAlerts) {
			if (sChatID != null && disabledAlerts != null) {
				// The loop does not stop at a match; a duplicate entry gives the same result.
				for( PersistentChatAlert disabledAlert : disabledAlerts) {
					if ( sChatID.equals(disabledAlert.getPersistentChatId())) {
						bIsDisabled = true;
					}
				}
			}
			}
		}
		return bIsDisabled;
	}
	
	public boolean isDefaultAlertsEnabled() {
		return defaultAlertsEnabled;
	}
	
	/**
	 * Files live in the plugin's state location, e.g. dischatalerts.xml under that folder.
	 */
	private File getAlertsFolderFile(String alertsXML) {
		IPath path = ExtPersistentChatPlugin.getDefault().getStateLocation().append(alertsXML);
		return path.toFile();
	}
	
	/**
	 * Reads each list at most once. A missing, empty or unparsable file leaves the in-memory list
	 * as it was, and errors are logged, not thrown.
	 */
	public void loadAlerts() {
		if (!itsAlertsLoaded) {
			itsAlertsLoaded = true;
			try {
				File file = getAlertsFolderFile(CHATALERTSXML);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					try {
					PersistentChatAlertParser parser = new PersistentChatAlertParser();
					List<PersistentChatAlert> alerts = parser.parseAlerts(new InputSource(fis));
					if (alerts != null && alerts.size() > 0) {
						// The parsed list replaces the contents in one locked step so readers
						// never see a half-filled list.
						synchronized( itsAlerts) {
						itsAlerts.clear();
						itsAlerts.addAll(alerts);
						}
					}
					} finally {
						// Closed in finally so the file handle is released even if parsing throws.
						fis.close();
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage());
			}
		}
		// The disabled list is read only while default alerts are enabled. Its loaded flag is set
		// after the attempt, even when it failed.
		if (defaultAlertsEnabled && !disabledAlertsLoaded) {
			try {
				File file = getAlertsFolderFile(DISABLEDCHATALERTSXML);
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					try {
					PersistentChatAlertParser parser = new PersistentChatAlertParser();
					List<PersistentChatAlert> alerts = parser.parseAlerts(new InputSource(fis));
					if (alerts != null && alerts.size() > 0) {
						synchronized( disabledAlerts) {
							disabledAlerts.clear();
							disabledAlerts.addAll(alerts);
						}
					}
					} finally {
						fis.close();
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage());
			}
			disabledAlertsLoaded = true;
		}
	}
	public static final String PCA_ELEM_ALERTS = "alerts"; //$NON-NLS-1$
	/**
	 * true saves the disabled list to dischatalerts.xml, false saves the alert list to
	 * chatalerts.xml. An empty list deletes that file rather than writing an empty document.
	 */
	public void saveAlerts(boolean fSaveDefaultAlerts) {
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		String filename = ""; //$NON-NLS-1$
		List<PersistentChatAlert> alertList = null;
		if( fSaveDefaultAlerts ) {
			alertList = disabledAlerts;
			filename = DISABLEDCHATALERTSXML;
		} else {
			alertList = itsAlerts;
			filename = CHATALERTSXML;
		}
		if (alertList != null && alertList.size() > 0) {
			try {
				// The whole document is serialized to memory first and only then written to the
				// file.
				baos = new ByteArrayOutputStream();
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
				os = new BufferedOutputStream(baos);
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
				// This Apache/Xalan-specific key sets the indent width to 4 spaces; transformers
				// that do not know the property may reject or ignore it.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
				Document doc = docBuilder.newDocument();
				Element rootElem = doc.createElement(PCA_ELEM_ALERTS);
				doc.appendChild(rootElem);
				// Locked because the list may be changed by other threads while it is being turned
				// into elements.
				synchronized( alertList) {
					for(PersistentChatAlert alert : alertList) {
						Element elem = alert.createElement(doc);
						rootElem.appendChild(elem);
					}
				}
				transformer.transform(new DOMSource(doc), new StreamResult(os));
				os.flush();
				os.close();
				// Cleared so the finally block does not flush and close it a second time.
				os = null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (os != null) {
						os.flush();
						os.close();
					}
				}
				catch (IOException e) {
				}
			}
	
			try {
				// Writes the serialized bytes over any existing file; errors here are only
				// printed.
				FileOutputStream fos = new FileOutputStream(getAlertsFolderFile(filename));
				fos.write(baos.toByteArray());
				fos.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		} else { // delete file
			try {
				File file = getAlertsFolderFile(filename);
				if (file.exists()) {
					file.delete();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same test as the constructor, but it reads the current preferences, so it reflects changes
	 * made after this manager was built.
	 */
	public static boolean anyDefaultAlerts() {
		boolean bAnyDefaultAlerts = false;
		Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		
		int peopleNum = prefs.getInt(PREF_DEFAULT_ALERT_PEOPLE_NUM);
		int unreadNum = prefs.getInt(PREF_DEFAULT_ALERT_UNREAD_NUM);
		boolean everyLine = prefs.getBoolean(PREF_DEFAULT_ALERT_EVERY_LINE);
		String keyWords = prefs.getString(PREF_DEFAULT_ALERT_KEY_WORDS);
		
		if (peopleNum > 0 || unreadNum > 0 || everyLine || (keyWords != null && keyWords.length() > 0)) {
			bAnyDefaultAlerts = true;
		}
		return bAnyDefaultAlerts;
	}
	
	/**
	 * Builds an alert for the chat from the default preferences; each active setting is copied and
	 * marks the alert enabled. With no active setting the alert is still added, with the enabled
	 * flag the new object had.
	 */
	protected void createDefaultAlert(String id) {
		final String methodName = "createDefaultAlert"; //$NON-NLS-1$
		if( logger.isLoggable(Level.FINEST) ) {
			logger.entering(className, methodName);
		}
		PersistentChatAlert alert = new PersistentChatAlert();
		alert.setPersistentChatId(id);
		
		Preferences prefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		
		int numPeople = prefs.getInt(PREF_DEFAULT_ALERT_PEOPLE_NUM);
		int numUnread = prefs.getInt(PREF_DEFAULT_ALERT_UNREAD_NUM);
		boolean alertUnreadEveryLine = prefs.getBoolean(PREF_DEFAULT_ALERT_EVERY_LINE);
		String keyWords = prefs.getString(PREF_DEFAULT_ALERT_KEY_WORDS);
				
		if (numPeople > 0) {
			alert.setAlertPeopleActive(numPeople);
			alert.setIsAlertPeopleActive(true);
			alert.setIsEnabled(true);
		}
		
		if( alertUnreadEveryLine ) {
			alert.setIsAlertEveryLine(true);
			alert.setIsEnabled(true);
		}
		
		if (numUnread > 0) {
			alert.setAlertUnreadLines(numUnread);
			alert.setIsAlertUnreadLines(true);
			alert.setIsEnabled(true);
		}
		
		if (keyWords != null && keyWords.length() > 0) {
			alert.setAlertKeywords(keyWords);
			alert.setIsAlertKeywords(true);
			alert.setIsEnabled(true);
		}
		
		// Added without checking for an existing alert with the same id and without saving to
		// disk.
		itsAlerts.add(alert);
	
		// notify listeners
		synchronized(listenerJobLock) {
			if( logger.isLoggable(Level.FINEST) ) {
				logger.log(Level.FINEST, "outer sync begin"); //$NON-NLS-1$
			}
			// Only schedules a job when none is pending, so several defaults created within the
			// one-second delay do not each schedule their own job.
			if( !listenerJobLock.equals("running") ) { //$NON-NLS-1$
				listenerJobLock = "running"; //$NON-NLS-1$
				UIJob job = new UIJob("persistentChatAlertListChangedJob") { //$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if( logger.isLoggable(Level.FINEST) ) {
							logger.log(Level.FINEST, "UIJob:runInUIThread begin"); //$NON-NLS-1$
						}
						// Runs on the UI thread; resetting the flag to "notrunning" lets the next
						// createDefaultAlert schedule a new notification.
						synchronized(listenerJobLock) {
							if( logger.isLoggable(Level.FINEST) ) {
								logger.log(Level.FINEST, "inner sync begin"); //$NON-NLS-1$
							}
							Object[] listeners = itsListeners.getListeners();
							for (int i = 0; i < listeners.length; i++) {
								((IPersistentChatAlertMgrListener) listeners[i]).persistentChatAlertListChanged();
							}
							listenerJobLock = "notrunning"; //$NON-NLS-1$
							if( logger.isLoggable(Level.FINEST) ) {
								logger.log(Level.FINEST, "inner sync end"); //$NON-NLS-1$
							}
						}
						if( logger.isLoggable(Level.FINEST) ) {
							logger.log(Level.FINEST, "UIJob:runInUIThread end"); //$NON-NLS-1$
						}
						return Status.OK_STATUS;
					}
				};
				// The one-second delay lets several defaults created close together be reported to
				// listeners together.
				job.schedule(1000);
			}
			if( logger.isLoggable(Level.FINEST) ) {
				logger.log(Level.FINEST, "outer sync end"); //$NON-NLS-1$
			}
		}
	
		if( logger.isLoggable(Level.FINEST) ) {
			logger.exiting(className, methodName);
		}
	}
}
