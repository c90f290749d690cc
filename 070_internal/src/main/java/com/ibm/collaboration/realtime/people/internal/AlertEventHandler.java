/*
 * Turns partner status changes into desktop alerts for people who have alerts set, and opens a
 * chat when the user presses an alert's chat or respond button. handleMessageEvent routes status
 * updates to handlePartnerStatusUpdate, which picks the matching alert kind, builds an AlertInfo
 * through getAlertInfo and posts it as an AlertUser event. Each alert carries an
 * AlertRecurrerChecker that, when the alert closes, reads the recurring checkbox, rewrites and
 * saves the person's alert list, and disposes the alert's images. The chat button carries a
 * MessageEventAlertChatResponse event, which comes back here into createConversation.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.ui.AlertController2;
import com.ibm.collaboration.realtime.ui.AlertControllerEvent;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.AlertListener;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class AlertEventHandler extends MessageEventAdapter {
		
	/**
	 * Event code for the chat or respond buttons; createConversation reads its "person" property
	 * and its optional "alerttext" property.
	 */
	public static MessageEventCode MessageEventAlertChatResponse = new MessageEventCode("/app/imh/alertchatresponse");
	
	
	/**
	 * Holds the instance built most recently, and getInstance returns it; it stays null until a
	 * handler is constructed.
	 */
	private static AlertEventHandler handler = null;
	public AlertEventHandler() {
		handler = this;
	}
	
	public static AlertEventHandler getInstance() {
		return handler;
	}
	
	public void registerEvents() {
		//none
	}
	
	private static Logger logger = Logger.getLogger(AlertEventHandler.class.getName());

	/**
	 * Given a MessageEvent find out if this handler can handle it.
	 * 
	 */
	public boolean handleMessageEvent(MessageEvent messageEvent) {
		
		// Only the two partner status codes and MessageEventAlertChatResponse are claimed; any
		// other event returns false and stays unhandled here.
		boolean handled = false;
		
		if ( messageEvent.matches(MessageEventConstants.PartnerStatusUpdate) || messageEvent.matches(MessageEventConstants.PartnerStatusAlertUpdate) ) {
			handlePartnerStatusUpdate(messageEvent);
			handled = true;
		} else if ( messageEvent.matches(AlertEventHandler.MessageEventAlertChatResponse) ) {
			createConversation(messageEvent);
			handled = true;
		}
		
		return handled;
	}
		
	private void handlePartnerStatusUpdate(MessageEvent event) {
		
		// Nothing happens unless the event has a previous status code and the partner UID resolves
		// to a known person.
		Object property = event.getProperty("partnerUID");
		PersonInternal p = PeopleUtil.getPersonById((String) property);
		Integer code = (Integer) event.getProperty("previousStatusCode");
		if ( code != null && p != null ) {
			int old = code.intValue();
			int now = p.getStatus();

			if ( p.hasAlerts() ) {
				
				// The loop works on a copy and installs it through setAlerts, so the vector that
				// getAlerts returned is never changed in place.
				Vector alerts = (Vector) p.getAlerts().clone();
				Vector alertsToRemove = new Vector(alerts.size());
				Iterator it = alerts.iterator();
				while( it.hasNext() ) {
					Alert a = (Alert) it.next();
					switch ( a.getEvent() ) {
					case Alert.BECOMES_AVAILABLE: // user became available
						// Fires only on a real change into status 1 or 6; for example, old 3 and
						// now 1 sends the alert, while old 6 and now 6 sends nothing.
						if ( ( 1 == now || 6 == now )
								&& now != old ) {
							sendUserIsAvailableAlert(a, p);
							if (!a.getRecurring()) {
								// A one-shot alert is dropped once it has fired; a recurring alert
								// stays for the next change.
								alertsToRemove.add(a);
							}
						}
						break;
					case Alert.BECOMES_UNAVAILABLE: // user became unavailable
						// Status 0 also satisfies GOES_OFFLINE, so a person with both an unavailable and
						// an offline alert gets two alerts on the same change.
						if ( ( ( 2 == now || 3 == now || 4 == now || 5 == now || 7 == now || 8 == now ) || ( 0 == now ) ) && ( now != old ) ) {
							sendUserIsUnavailableAlert(a, p);
							if (!a.getRecurring()) {
								alertsToRemove.add(a);
							}
						}
						break;
					case Alert.GOES_OFFLINE: // user went offline
						if ( ( 0 == now ) && ( now != old ) ) {
							sendUserIsOfflineAlert(a, p);
							if (!a.getRecurring()) {
								alertsToRemove.add(a);
							}
						}
						
						break;
					}
				}
				// The removals wait until the loop ends so that the copy is not changed while it
				// is being iterated.
				alerts.removeAll(alertsToRemove);
				p.setAlerts(alerts);
			}
		}
	}
	
	public void createConversation(MessageEvent event) {
		// The chat is tried live first, then offline; if neither works, a failure event carries
		// the reason text from PeopleUtil.
		Person p = (Person) event.getProperty("person");
		
		if ( PeopleUtil.canAcceptChat(p) ) {
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("create.conversation", System.currentTimeMillis());
			}
			MessageEvent im = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			im.setSourceID(getID());
			im.setProperty("connectionUID", p.getCommunityId());
			im.setProperty("partnerUID", p.getId());
			im.setProperty("partnerID", p.getContactId());
			im.setProperty("forceFocus", Boolean.TRUE);
			String alerttext = (String) event.getProperty("alerttext");
			// The alert text, if there is any, is shown in the opened chat as an announcement; a
			// status alert's button event has no alerttext, so this is null there.
			im.setProperty("announcement",alerttext);
			im.setProperty("isImOpen", Boolean.FALSE);
			MessageProcessor.getInstance().postMessageEvent(im);
		}
		else if (PeoplePlugin.getDefault().canOfflineChatWith(p))
		{
			MessageEvent im = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
			im.setSourceID(getID());
			im.setProperty("connectionUID", p.getCommunityId());
			im.setProperty("partnerUID", p.getId());
			im.setProperty("partnerID", p.getContactId());
			im.setProperty("offlineChat", Boolean.TRUE);
			String alerttext = (String) event.getProperty("alerttext");
			im.setProperty("announcement",alerttext);
			MessageProcessor.getInstance().postMessageEvent(im);
		}
		else {
			MessageEvent im = new MessageEvent(MessageEventConstants.ImTextConnectionOpenFailed);
			im.setSourceID(getID());
			im.setProperty("connectionUID", p.getCommunityId());
			im.setProperty("partnerUID", p.getId());
			im.setProperty("partnerID", p.getContactId());
			im.setProperty("message", PeopleUtil.getCannotAcceptChatMsg(p));
			MessageProcessor.getInstance().postMessageEvent(im);
		}
	}

	/**
	 * Built as the controller of each status alert, and keeps the alert, the person and the two
	 * images so it can act when the alert is dismissed.
	 */
	private class AlertRecurrerChecker implements AlertController2 {
		private Alert alert = null;
		private PersonInternal person = null;
		private Image icon = null;
		private Image photo = null;
		

		AlertRecurrerChecker(Alert alert, PersonInternal person, Image icon, Image photo) {
			this.alert = alert;
			this.person = person;
			this.icon = icon;
			this.photo = photo;
		}
		
		public void setAlertListener(AlertListener al) {}
		
		public void alertClosed() {}

		/**
		 * The checkbox state is compared with the alert's stored recurring flag. Checked on a
		 * one-shot alert makes it recurring, appends it to the list and saves it. Unchecked
		 * removes the alert and saves, whether or not it was recurring. Checked on an alert that
		 * is already recurring leaves the list as it is.
		 */
		public void alertClosed(AlertControllerEvent event) {
			boolean checkboxIsSelected = event.checked;
			boolean alertIsNotRecurring = !alert.getRecurring();
			
			if ( checkboxIsSelected && alertIsNotRecurring ) {
				Vector alerts = (Vector) person.getAlerts().clone();
								
				// A becomes-available alert is taken out first, if it is present, so that the
				// append below does not list it twice; alerts of the other kinds are appended
				// without this check.
				if ( alert.getEvent() == Alert.BECOMES_AVAILABLE ) {
					int idx = alerts.indexOf(alert);
					if (-1 != idx ) {
						alerts.remove(idx);
					}
				}
								
				alert.setRecurring(true);
				// The append is needed because handlePartnerStatusUpdate has already dropped this
				// one-shot alert from the list by the time the user closes it.
				alerts.add(alert);

				person.setAlerts(alerts);
				PeopleUtil.getPeopleService().savePerson(person);
			}
			else if ( !checkboxIsSelected && !alertIsNotRecurring ) {
				Vector alerts = (Vector) person.getAlerts().clone();
				alerts.remove(alert);
				person.setAlerts(alerts);
				PeopleUtil.getPeopleService().savePerson(person);
			}
			else if ( !checkboxIsSelected && alertIsNotRecurring ) {
				Vector alerts = (Vector) person.getAlerts().clone();
				alerts.remove(alert);
				person.setAlerts(alerts);
				PeopleUtil.getPeopleService().savePerson(person);
			}
			
			// images are kept when the alert is only snoozed
			if (event.closeType != 4) {
				// The status icon is disposed only on Notes running on Win32.
				if ( null != icon && !icon.isDisposed() && PlatformUtil.isNotes()) {
					if (OSUtils.isWin32()) {
						icon.dispose();
					}
				}
				if ( null != photo && !photo.isDisposed() ) {
					photo.dispose();
				}
			}
		}
	}
		
	/**
	 * The message is the alert's own note text, or, when that is null or empty, a localized line
	 * built from the display name, or from the contact ID if there is no display name.
	 */
	public void sendUserIsAvailableAlert(Alert alert, Person person) {
		
		MessageEvent event = new MessageEvent(AlertEventHandler.MessageEventAlertChatResponse);
		event.setProperty("person", person);
		
		// The Chat button carries a MessageEventAlertChatResponse event holding this person, which
		// leads to createConversation when the button is pressed.
		MessageEventMenuMap chatButton = new MessageEventMenuMap(Messages.chat,"",event);
		Vector buttons = new Vector();
		buttons.add(chatButton);
		
		String message = alert.getNoteText();
		if ( ( null == message || "".equals(message) ) ) {
			String name = person.getDisplayName() != null ? person.getDisplayName() : person.getContactId();
			message = NLS.bind(Messages.soAndSoIsAvailable, name);
		}

		AlertInfo info = getAlertInfo(alert, person, Messages.userIsAvailable, message );
		
		info.setActionButtonsData(buttons);
		info.setAlertType(0);
		info.setPlaySound(alert.getDefaultToneSetting()); 
		info.setCheckboxText(Messages.makeRecurringAlert);
		
		info.setCheckboxSelection( alert.getRecurring() );

		String alertSoundFile = alert.getNewSoundPath();
		
    	// The alternate sound, and selectDefaultSound set to false, are applied only when the
    	// default tone is on and the default sound path is not selected.
    	if (alert.getDefaultToneSetting() && (alert.getSelectDefaultSoundPath() == false)){
    		if (alertSoundFile != null){
    			info.setAltSoundFile(alertSoundFile);
    			info.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
    		}
    	}

    	info.setAlertController(new AlertRecurrerChecker(alert, (PersonInternal) person, info.getIcon(), info.getMessageImage()));
		postMessageEvent(info);
	}
	
	public void sendUserIsOfflineAlert(Alert alert, Person person) {
		
		String message = alert.getNoteText();
		if ( ( null == message || "".equals(message) ) ) {
			String name = person.getDisplayName() != null ? 
					person.getDisplayName() : person.getContactId();
			message = NLS.bind(Messages.soAndSoIsOffline, name);
		}

		AlertInfo info = getAlertInfo(alert, person, Messages.userIsOffline, message );
		info.setAlertType(0);
		info.setCheckboxText(Messages.makeRecurringAlert);
		info.setCheckboxSelection( alert.getRecurring() );
		
		String alertSoundFile = alert.getNewSoundPath();
		
    	if (alert.getDefaultToneSetting() && (alert.getSelectDefaultSoundPath() == false)){
    		if (alertSoundFile != null){
    			info.setAltSoundFile(alertSoundFile);
    			info.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
    		}
    	}
    	
    	// The status icon from getAlertInfo is replaced before the controller is built, so the
    	// checker receives the offline image as the icon it may dispose.
    	info.setIcon(ImageCache.getImage(PeoplePlugin.getDefault(),"images/ST_Awns_Offline.png"));
		info.setAlertController(new AlertRecurrerChecker(alert, (PersonInternal) person, info.getIcon(), info.getMessageImage()));

		info.setPlaySound(alert.getDefaultToneSetting()); 
		
		
		postMessageEvent(info);
	}
	
	public void sendUserIsUnavailableAlert(Alert alert, Person person) {
		
		String message = alert.getNoteText();
		if ( ( null == message || "".equals(message) ) ) {
			String name = person.getDisplayName() != null ? person.getDisplayName() : person.getContactId();
			message = NLS.bind(Messages.soAndSoIsUnavailable, name);
		}

		AlertInfo info = getAlertInfo(alert, person, Messages.userIsUnavailable, message );
		info.setAlertType(0);
		info.setCheckboxText(Messages.makeRecurringAlert);
		info.setCheckboxSelection( alert.getRecurring() );
		info.setAlertController(new AlertRecurrerChecker(alert, (PersonInternal) person, info.getIcon(), info.getMessageImage()));
		
		info.setPlaySound(alert.getDefaultToneSetting());
		
		String alertSoundFile = alert.getNewSoundPath();
		
    	if (alert.getDefaultToneSetting() && (alert.getSelectDefaultSoundPath() == false)){
    		if (alertSoundFile != null){
    			info.setAltSoundFile(alertSoundFile);
    			info.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
    		}
    	}
    	
		
		
		postMessageEvent(info);
	}
	
	private void postMessageEvent(AlertInfo info) {
		MessageEvent event = new MessageEvent(MessageEventConstants.AlertUser);
		event.setProperty("alert_info_key", info);
		// Status alerts always use the "/app/alertmewhen" settings key, the same key that
		// postAnnouncementEvent gives to alert type 0.
		event.setProperty("alert_settings_key", "/app/alertmewhen");
		postMessageEvent(event);
	}
	
	public void postAnnouncementEvent(AlertInfo info, boolean respond) {
		
		// With respond set, a Respond button is added whose event carries the sender's person and
		// the alert's message, so createConversation opens the chat with that text as its
		// announcement.
		if ( respond ) {
			MessageEvent event = new MessageEvent(AlertEventHandler.MessageEventAlertChatResponse);
			event.setProperty("person", PeopleUtil.getPersonById(info.getSenderId()));
			event.setProperty("alerttext", info.getMessage());

			MessageEventMenuMap chatButton = new MessageEventMenuMap(Messages.respond,"",event);
			Vector buttons = new Vector();
			buttons.add(chatButton);
			info.setActionButtonsData(buttons);
		}
		
		MessageEvent event = new MessageEvent(MessageEventConstants.AlertUser);
		event.setProperty("alert_info_key", info);
		// Each alert type picks a settings key: type 0, 2, 5, and 3 or 4 each have their own. Any
		// other type gets no alert_settings_key property at all.
		switch ( info.getAlertType() ) {
		case 0:
			event.setProperty("alert_settings_key", "/app/alertmewhen");
			break;
		case 2:
			event.setProperty("alert_settings_key", "/app/announcement");
			break;
		case 3:
		case 4:
			event.setProperty("alert_settings_key", "/app/telephony/alert");
			break;
		case 5:
			event.setProperty("alert_settings_key", "/app/meetings/invite");
			break;
		default:
			break;
		}
		postMessageEvent(event);
	}
	
	private AlertInfo getAlertInfo(Alert alert, Person p, String title, String message) {
		
		AlertInfo info = new AlertInfo();
		info.setTitle(title);
		info.setSenderId(p.getId());
		info.setSubjectBarText(p.getDisplayName() != null ? p.getDisplayName() : p.getContactId());
		info.setMessage(message);
		// The icon reflects the person's status at the moment the alert is built.
		info.setIcon(PeopleUtil.getStatusImage(p.getStatus()));
		
		if (p.getDirectoryInfo() != null ) {
			String imagePath = (String) p.getDirectoryInfo().get("ImagePath");
			if (imagePath != null) {
				try {
					URL url = null;
					
					if (imagePath.indexOf("http") == 0){
						url = new URL(imagePath);
					}else{
						url = new URL("file:///" + imagePath);
					}
					
					Image img = createImageFromUrl(url);
					if ( img != null ) {
						info.setMessageImage(img);
					}
				} catch (MalformedURLException mue) {
				}
			}
		}
		
		
		if (alert.getNewSoundPath() != null ){
			info.setAltSoundFile(alert.getNewSoundPath());
		}
		
		info.setPlaySound(alert.getDefaultToneSetting());
		
		return info;
	}

	/**
	 * Returns null instead of throwing when the image cannot be loaded, and logs the failure as a
	 * warning; callers then leave the message image unset.
	 */
	private Image createImageFromUrl(URL url) {
			Image img = null;
		
			try {
				img = ImageDescriptor.createFromURL(url).createImage();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to create Image from url: "+url, e);
			}
			
			return img;
	}
}
