/*
 * Turns partner status changes into desktop alerts and turns the alerts' chat buttons into chat
 * requests. handleMessageEvent routes status update events to handlePartnerStatusUpdate, which
 * checks each of the person's alerts against the old and new status and calls one of the three
 * send methods. Those methods build an AlertInfo through getAlertInfo and post it inside an
 * AlertUser event. The available alert's chat button carries an alert chat response event, which
 * comes back through handleMessageEvent to createConversation. An AlertRecurrerChecker attached to
 * each alert rewrites and saves the person's alert list when the popup closes, then disposes the
 * alert's images.
 */
package com.ibm.collaboration.realtime.people.internal.alerts;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

/**
 * AlertEventHandler. Handles person status alerts and chat responses to alerts.
 */
public class AlertEventHandler extends MessageEventAdapter {

	// message event code for chat responses started from an alert
	public static MessageEventCode MessageEventAlertChatResponse = new MessageEventCode("/app/imh/alertchatresponse");
	/**
	 * Shared instance set by the constructor; getInstance returns null until an instance has been
	 * built, and each new construction replaces it.
	 */
	private static AlertEventHandler handler = null;
	private static Logger logger = Logger.getLogger(AlertEventHandler.class.getName());
	
    /**
     * Publishes this object as the shared instance, so the most recently constructed handler is
     * the one getInstance returns.
     */
    public AlertEventHandler() {
    	handler = this;
    }

    public static AlertEventHandler getInstance() {
        return handler;
    }

    /**
     * Empty; this class subscribes to no events here.
     */
    public void registerEvents() {
    }
    
	/**
	 * Returns true only for the two partner status codes and the alert chat response code, telling
	 * the caller whether the event was consumed; any other event is left untouched and false is
	 * returned.
	 */
	public boolean handleMessageEvent(MessageEvent messageEvent)
	{
		boolean handled = false;
		// Plain status updates and status alert updates go down the same path.
		if (messageEvent.matches( MessageEventConstants.PartnerStatusUpdate ) ||
				messageEvent.matches( MessageEventConstants.PartnerStatusAlertUpdate) ) {
			handlePartnerStatusUpdate(messageEvent);						
			handled = true;
		}  else if (messageEvent.matches( MessageEventAlertChatResponse ) ) {
			handleMessageEventAlertChatResponse(messageEvent);
			handled = true;
		}

		return handled;
	}
	
    /**
     * handlePartnerStatusUpdate. This method determines from the current user state in the MessageEvent whether or
     * not the user should be notified of a state change based on the person's alerts.
     * 
     * @param messageEvent
     */
    private void handlePartnerStatusUpdate(MessageEvent messageEvent) {
    	
		// The partner is looked up by the partnerUID property; if no person is found, the method
		// returns before any alert is examined.
		PersonInternal person = PeopleUtil.getPersonById((String )messageEvent.getProperty("partnerUID"));
		// Without a previous status code no transition can be judged, so nothing is sent and the
		// alert list stays as it is.
		Integer prevStatusCode = (Integer) messageEvent.getProperty("previousStatusCode");
		if (prevStatusCode == null)
	        return;
		
		if (person == null)
			return;
		
		int oldStatus = prevStatusCode.intValue();
		// The new status is the person's current status, not a value carried in the event.
		int newStatus = person.getStatus();
		
        // A person with no alerts is left alone, and setAlerts is not called.
        if (person.hasAlerts()) {
        	// Work on a copy of the alerts
        	Vector alertsClone = (Vector) person.getAlerts().clone();
        	int size = alertsClone.size();
        	int i = 0;
        	// Collects non-recurring alerts that fired; they are removed after the loop so that a
        	// one-shot alert fires once and then disappears. Recurring alerts stay and fire again
        	// on the next matching change.
        	Vector removeQueue = new Vector(size);

            // One status change can fire several alerts. Example: old status 1 and new status 0
            // fires BECOMES_UNAVAILABLE, because 0 is in the unavailable set, and also
            // GOES_OFFLINE, while BECOMES_AVAILABLE stays silent because 0 is neither 1 nor 6.
            while ( i < size ) {
                // Check whether we need to notify the user of an event
            	 Alert alert = (Alert) alertsClone.elementAt(i);

                // Which event is it?
                switch (alert.getEvent()) {
                    
                    // The person has become available
                    case Alert.BECOMES_AVAILABLE:
                        // If I am now in an available state (1 or 6), and I wasn't before, then notify the user
                        if ( (1 == newStatus || 6 == newStatus)  &&
                               (newStatus != oldStatus)
                            ) {
                            // Fires only on a change into status 1 or 6; a repeat of the same
                            // status sends nothing.
                            sendUserIsAvailableAlert(alert, person);
                           
                            // Only non-recurring alerts are queued for removal; a recurring alert
                            // stays in the list.
                            if ( !alert.getRecurring() ) {
                            	removeQueue.add( alert );
                            }
                        }
                        break;
                        
                    // The unavailable set includes 0, so going offline also satisfies this case.
                    case Alert.BECOMES_UNAVAILABLE: 
                        // Make sure I changed to an un-available state (2, 3, 4, 5, 7, 8 or 0)
                        if  (
                                    (2 == newStatus || 3 == newStatus || 4 == newStatus || 5 == newStatus ||
                                    7 == newStatus || 8 == newStatus || newStatus == 0)
                                    &&  
                                (newStatus != oldStatus)
                                )  {
                        	
                            sendUserIsUnavailableAlert(alert, person);
                            if ( !alert.getRecurring() ) {
                            	removeQueue.add( alert );
                            }
                        }
                        break;
                        
                    // Fires only when the new status is 0 and differs from the old one.
                    case Alert.GOES_OFFLINE:
                    
                        // If I am now offline (0), and I wasn't before, then notify the user
                        if  (
                                (0 == newStatus)  
                                &&
                                ( newStatus != oldStatus )
                            ) {
                        		
                            sendUserIsOfflineAlert(alert, person);
                            if ( !alert.getRecurring() ) {
                            	removeQueue.add( alert );
                            }
                        }
                        break;
                }
            	// Alerts whose event matches no case fall through the switch and are kept
            	// unchanged.
            	i++;
            }
            
            // Remove the alerts that are not set to notify next time
            alertsClone.removeAll(removeQueue);

            // Store the changes on the person
            person.setAlerts( alertsClone );
    	}
    }

    /**
     * Chat responses from an alert button are handled entirely by createConversation.
     */
    private void handleMessageEventAlertChatResponse(MessageEvent messageEvent)
	{
    	createConversation(messageEvent );
	}
	
    /**
     * createConversation. Schedules the creation of a new chat. 
     * @param me
     */
	public void createConversation( final MessageEvent me ) {
		
		// The person is put on the event by sendUserIsAvailableAlert's chat button or by
		// postAnnouncementEvent's respond button. The latter looks the person up by sender id, so
		// it may be null; in that case only a warning is logged and no event is posted.
		Person person = (Person) me.getProperty("person");
		if (person == null) {
			logger.log(Level.WARNING, "No person for chat response");
			return;
		}

        // There are three outcomes: an online chat if the person can accept one, an offline chat
        // if the plugin allows it, or a failure event carrying a message explaining why chat is
        // not possible.
        if (PeopleUtil.canAcceptChat(person )) {

            // Records the time of the conversation request, but only when performance tracking is
            // switched on.
            if (PerformanceMgr.trackPerformanceEvents()) {
                PerformanceMgr.trackPerformanceEvent("create.conversation", System.currentTimeMillis());
            }

            // Send a text connection open event
            MessageEvent connOpenMsgEvent = new MessageEvent( MessageEventConstants.ImTextConnectionOpen );
            // Source id, community id, person id and contact id are set the same way in all three
            // branches.
            connOpenMsgEvent.setSourceID(getID());          
            connOpenMsgEvent.setProperty("connectionUID", person.getCommunityId());
            connOpenMsgEvent.setProperty("partnerUID", person.getId());	
            connOpenMsgEvent.setProperty("partnerID", person.getContactId());
            // Only the online branch forces focus; the offline branch sets offlineChat instead.
            connOpenMsgEvent.setProperty("forceFocus", Boolean.TRUE);
            // The announcement is the alerttext property, which postAnnouncementEvent sets to the
            // alert message; sendUserIsAvailableAlert's chat event sets no alerttext.
            connOpenMsgEvent.setProperty("announcement", (String)me.getProperty("alerttext"));
            MessageProcessor.getInstance().postMessageEvent( connOpenMsgEvent );
            
        } else if (PeoplePlugin.getDefault().canOfflineChatWith(person)) {
            // Send a text connection open event
            MessageEvent connOpenMsgEvent = new MessageEvent( MessageEventConstants.ImTextConnectionOpen );
            connOpenMsgEvent.setSourceID(getID());
            connOpenMsgEvent.setProperty("connectionUID", person.getCommunityId());
            connOpenMsgEvent.setProperty("partnerUID", person.getId());     
            connOpenMsgEvent.setProperty("partnerID", person.getContactId());
            // Marks the conversation as offline for whoever handles the open event.
            connOpenMsgEvent.setProperty("offlineChat", Boolean.TRUE);
            connOpenMsgEvent.setProperty("announcement", (String)me.getProperty("alerttext"));
            MessageProcessor.getInstance().postMessageEvent( connOpenMsgEvent );
            
		} else {
			
            // Send the open connection failed event
            MessageEvent errorEvent = new MessageEvent( MessageEventConstants.ImTextConnectionOpenFailed );
            errorEvent.setSourceID(getID());
            errorEvent.setProperty("connectionUID", person.getCommunityId());
            errorEvent.setProperty("partnerUID", person.getId());
            errorEvent.setProperty("partnerID", person.getContactId());
            // The failure event carries the text that explains why this person cannot accept a
            // chat.
            errorEvent.setProperty("message", PeopleUtil.getCannotAcceptChatMsg(person));
            MessageProcessor.getInstance().postMessageEvent( errorEvent );
		}
	}
    

    /**
     * AlertRecurrerChecker. Handle the user's desired settings for this alert based on the check box
     * value at the time of closing the alert dialog. If the user has checked the box, then we will
     * re-enable the alert. 
     *
     */
    private class AlertRecurrerChecker implements AlertController2  {
    	
    	/**
    	 * These fields hold the alert that was shown, its owner, and the two images that
    	 * alertClosed may dispose. They are set once by the constructor.
    	 */
    	Alert alert = null;
    	PersonInternal person = null;
    	/**
    	 * Images captured when the controller is built: the AlertInfo's icon, which for offline
    	 * alerts is the offline image, and the photo that getAlertInfo may have loaded.
    	 */
    	Image icon = null;
    	Image photo = null;
    	
    	/**
    	 * AlertRecurrerChecker. Constructor
    	 * @param alert
    	 * @param person
    	 * @param icon
    	 * @param photo
    	 */
    	AlertRecurrerChecker( Alert alert, PersonInternal person, Image icon, Image photo ) {
    		this.alert = alert;
    		this.person = person;
    		this.icon = icon;
    		this.photo = photo;
    	}
    	
    	/*
    	 *  (non-Javadoc)
    	 * @see com.ibm.collaboration.realtime.ui.AlertController2#alertClosed(com.ibm.collaboration.realtime.ui.AlertControllerEvent)
    	 */
    	public void alertClosed(AlertControllerEvent event) {

    		// The checkbox state at close time, compared with the alert's current recurring flag.
    		boolean checked = event.checked;
    		boolean recurring = this.alert.getRecurring();
    		
    		
    		// Checked on a one-shot alert makes it recurring, puts it back and saves the person.
    		// Unchecked removes the alert and saves, whether or not it was recurring. For a
    		// one-shot alert already dropped by handlePartnerStatusUpdate, the remove finds
    		// nothing but the person is still saved. Checked on an alert that is already recurring
    		// changes nothing.
    		if ( checked && !recurring ) {

    			// The edits are made on a copy, which then replaces the person's list through
    			// setAlerts.
    			Vector v = (Vector) this.person.getAlerts().clone();

    			// For an AVAILABLE alert, drop the existing entry before adding it again.
    			if ( alert.getEvent() == Alert.BECOMES_AVAILABLE ) {
    				// indexOf returns -1 when the alert is not in the list, and then nothing is
    				// removed before the add.
    				int i = v.indexOf(alert);
    				if ( i != -1 ) {
    					v.remove(i);
    				}
    			}
    			
    			// Modify the alert and put it back.
    			alert.setRecurring(true);
    			// The alert, now recurring, is appended at the end of the list.
    			v.add(alert);
    			person.setAlerts( v );

    			// Persists the updated alert list through the people service.
    			PeopleUtil.getPeopleService().savePerson( this.person );

    		} else if ( !checked && recurring ) {
    			Vector v = (Vector) person.getAlerts().clone();
    			v.remove(alert);
    			person.setAlerts( v );
    			PeopleUtil.getPeopleService().savePerson( person );
    			
    		} else if ( !checked && !recurring ) {
    			Vector v = (Vector) person.getAlerts().clone();
    			v.remove(alert);
    			person.setAlerts( v );
    			PeopleUtil.getPeopleService().savePerson( person );
    		}
    		
    		// Clean up: dispose of the images unless the close type is 4.
            if ( event.closeType != 4 ) {
                // The icon is disposed only when running in Notes on Win32; on other platforms it
                // is left alone. The photo is disposed on every platform. Neither image is
                // disposed when the close type is 4.
                if (icon != null && !icon.isDisposed() && PlatformUtil.isNotes() && OSUtils.isWin32()) {
                    icon.dispose();
                }
                if(photo != null && !photo.isDisposed()) {
                    photo.dispose();
                }
            }
    	}

    	/*
    	 *  (non-Javadoc)
    	 * @see com.ibm.collaboration.realtime.ui.AlertController#alertClosed()
    	 */
		public void alertClosed() {
			// not used
		}

    	/*
    	 *  (non-Javadoc)
    	 * @see com.ibm.collaboration.realtime.ui.AlertController2#setAlertListener(com.ibm.collaboration.realtime.ui.AlertListener)
    	 */
		public void setAlertListener(AlertListener listener) {
			// not supported
		}
    }
    
    /**
     * sendUserIsAvailableAlert
     * @param alert
     * @param person
     */
    public void sendUserIsAvailableAlert(Alert alert, Person person ) {

         // The chat button carries the person as the payload of its event
         MessageEvent chatEvent = new MessageEvent(MessageEventAlertChatResponse);
         // The chat button's event carries the person, which createConversation reads when the
         // event returns as an alert chat response.
         chatEvent.setProperty("person", person);
         MessageEventMenuMap chat = new MessageEventMenuMap(Messages.chat, "", chatEvent);
         
         Vector actionButtons = new Vector();
         actionButtons.add(chat);
    
        // A null or empty note falls back to the localized available text. Example: with a null
        // display name and contact id "c1", the text is soAndSoIsAvailable bound with "c1".
        String alertNotificationText = alert.getNoteText();
        if(alertNotificationText == null || "".equals(alertNotificationText)) {
            String name = person.getDisplayName() != null ? person.getDisplayName() : person.getContactId();
            alertNotificationText = NLS.bind(Messages.soAndSoIsAvailable, name);
        }
        // getAlertInfo has already set play sound and any alternate sound file; the lines below
        // override some of them.
        AlertInfo ai = this.getAlertInfo( alert, person, Messages.userIsAvailable, alertNotificationText);
        ai.setActionButtonsData(actionButtons);
        // Alert type 0 matches the "/app/alertmewhen" settings key, the same key
        // postMessageEvent(AlertInfo) sets.
        ai.setAlertType(0);
        ai.setPlaySound(alert.getDefaultToneSetting());
        ai.setCheckboxText(Messages.makeRecurringAlert);
        // The checkbox starts at the alert's current recurring flag, so alertClosed can detect
        // whether the user changed it.
        ai.setCheckboxSelection(alert.getRecurring());
        
        String newSoundPath = alert.getNewSoundPath();
        // The alternate sound is re-applied only when the tone is on, the default path is not
        // selected, and a path exists. Inside this branch setSelectDefaultSound always receives
        // false. When the condition fails, the alternate file that getAlertInfo set from a
        // non-null path remains.
        if( alert.getDefaultToneSetting() && !alert.getSelectDefaultSoundPath() && newSoundPath != null){
        	ai.setAltSoundFile(newSoundPath);
        	ai.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
        }
        
        // Built after getAlertInfo has set the icon and photo, so the controller receives the
        // images it will dispose.
        ai.setAlertController( this.new AlertRecurrerChecker( alert, (PersonInternal) person, ai.getIcon(), ai.getMessageImage() ) );
        // Only this alert type gets a chat button; the offline and unavailable alerts have none.
        postMessageEvent(ai); 
    }
    
    /**
     * sendUserIsOfflineAlert
     * @param alert
     * @param person
     */
    public void sendUserIsOfflineAlert(Alert alert, Person person ) {

        String alertNotificationText = alert.getNoteText();
        if(alertNotificationText == null || "".equals(alertNotificationText)) {
            String name = person.getDisplayName() != null ? person.getDisplayName() : person.getContactId();
            alertNotificationText = NLS.bind(Messages.soAndSoIsOffline, name);
        }
        AlertInfo ai = this.getAlertInfo( alert, person, Messages.userIsOffline, alertNotificationText);
        ai.setAlertType(0);
        ai.setCheckboxText(Messages.makeRecurringAlert);
        ai.setCheckboxSelection(alert.getRecurring());
        
        String newSoundPath = alert.getNewSoundPath();
        if( alert.getDefaultToneSetting() && !alert.getSelectDefaultSoundPath() && newSoundPath != null){
        	ai.setAltSoundFile(newSoundPath);
        	ai.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
        }
        
        // Replaces the status icon set by getAlertInfo. This must happen before the controller is
        // built so that the controller holds the offline icon.
        ai.setIcon(ImageCache.getImage(PeoplePlugin.getDefault(), "images/ST_Awns_Offline.png")); //$NON-NLS-1$
        
        ai.setAlertController( this.new AlertRecurrerChecker( alert, (PersonInternal) person, ai.getIcon(), ai.getMessageImage() ) );
        ai.setPlaySound(alert.getDefaultToneSetting());
        
        postMessageEvent(ai); 
    }
    
    /**
     * sendUserIsUnavailableAlert
     * @param alert
     * @param person
     */
    public void sendUserIsUnavailableAlert(Alert alert, Person person ) {

        String alertNotificationText = alert.getNoteText();
        if(alertNotificationText == null || "".equals(alertNotificationText)) {
            String name = person.getDisplayName() != null ? person.getDisplayName() : person.getContactId();
            alertNotificationText = NLS.bind(Messages.soAndSoIsUnavailable, name);
        }
        
        AlertInfo ai = this.getAlertInfo( alert, person, Messages.userIsUnavailable, alertNotificationText);
        ai.setAlertType(0);
        ai.setCheckboxText(Messages.makeRecurringAlert);
        ai.setCheckboxSelection(alert.getRecurring());
        // The controller takes only the images, so building it before the sound settings changes
        // nothing.
        ai.setAlertController( this.new AlertRecurrerChecker( alert, (PersonInternal) person, ai.getIcon(), ai.getMessageImage() ) );
        
        ai.setPlaySound(alert.getDefaultToneSetting());

        String newSoundPath = alert.getNewSoundPath();
        if( alert.getDefaultToneSetting() && !alert.getSelectDefaultSoundPath() && newSoundPath != null){
        	ai.setAltSoundFile(newSoundPath);
        	ai.setSelectDefaultSound(alert.getSelectDefaultSoundPath());
        }

        postMessageEvent(ai); 
    }
    
    /**
     * Wraps the AlertInfo in an AlertUser event with the "/app/alertmewhen" settings key and posts
     * it through the MessageEvent overload.
     */
    private void postMessageEvent(AlertInfo ai) {
        MessageEvent messageEvent = new MessageEvent( MessageEventConstants.AlertUser );
        messageEvent.setProperty("alert_info_key", ai);
        messageEvent.setProperty("alert_settings_key", "/app/alertmewhen");
        postMessageEvent(messageEvent);
    }
    
    // Posts an alert for the given info, optionally with a respond button
    public void postAnnouncementEvent(AlertInfo ai, boolean alertResponse) {
        // When a response is wanted, a respond button is added whose event carries the sender,
        // looked up by id and possibly null, together with the alert message as alerttext for
        // createConversation's announcement.
        if (alertResponse) {
       	 MessageEvent messageEvent = new MessageEvent(MessageEventAlertChatResponse);
       	 Person p = PeopleUtil.getPersonById(ai.getSenderId());
       	 messageEvent.setProperty("person", p);
       	 messageEvent.setProperty("alerttext", ai.getMessage());
       	 MessageEventMenuMap chat = new MessageEventMenuMap(Messages.respond, "", messageEvent);
    
            Vector actionButtons = new Vector();
            actionButtons.add(chat);
            ai.setActionButtonsData(actionButtons);  
        }
        
        MessageEvent messageEvent = new MessageEvent( MessageEventConstants.AlertUser );
       
        messageEvent.setProperty("alert_info_key", ai);
        
        // The alert type selects the settings key: 0 gives "/app/alertmewhen", 2 gives
        // "/app/announcement", 3 and 4 share "/app/telephony/alert", and 5 gives
        // "/app/meetings/invite". Any other type is posted without a settings key.
        switch ( ai.getAlertType() ) {
            case 0:
                messageEvent.setProperty("alert_settings_key", "/app/alertmewhen");
                break;
                
            case 2:
                messageEvent.setProperty("alert_settings_key", "/app/announcement");
                break;
                
            case 3:
            case 4:           
                messageEvent.setProperty("alert_settings_key", "/app/telephony/alert");
                break;
     
            case 5:
                messageEvent.setProperty("alert_settings_key", "/app/meetings/invite");
                break;
        }

        postMessageEvent(messageEvent);
    }
    
    /**
     * getAlertInfo. Returns a valid AlertInfo object for the person. 
     * @param alert
     * @param person
     * @param title
     * @param msg
     * @return
     */
    private AlertInfo getAlertInfo(Alert alert, Person person, String title, String msg) {
        
        // The subject bar shows the display name, or the contact id when the display name is null.
        // The icon is the image for the person's current status.
        AlertInfo ai = new AlertInfo();
        ai.setTitle(title);
        ai.setSenderId(person.getId());
        ai.setSubjectBarText(person.getDisplayName() != null ? person.getDisplayName() : person.getContactId());
        ai.setMessage(msg);
        ai.setIcon(PeopleUtil.getStatusImage(person.getStatus()));

        // Now get the photo
        Image img = null;
        if (person.getDirectoryInfo() != null) {
            String photoURL = (String) person.getDirectoryInfo().get("ImagePath");
            URL url = null;
            if (photoURL != null) {
                try {
                	if ( photoURL.indexOf("http") == 0 ) {
                    	url = new URL( photoURL );
                    } else {
                    	url = new URL( "file:///" + photoURL );
                    }
                    img = this.createImageFromUrl(url);
                    // The photo is attached only when an image was created; otherwise no message
                    // image is set.
                    if (img != null)
                        ai.setMessageImage(img);
                }
                catch (MalformedURLException mue) {
                    // ignore
                }
            }
        }
        
        // Copies the alert's sound path only when it is non-null, and takes the play sound flag
        // from the alert's default tone setting.
        if(alert.getNewSoundPath() != null)
        	ai.setAltSoundFile(new String(alert.getNewSoundPath()));
        ai.setPlaySound(alert.getDefaultToneSetting());
        
        return ai;
    }
    
    /**
     * createImageFromUrl. Wrapper to ImageDescriptor.createFromURL()
     * @param url to an image object
     * @return a valid SWT Image object
     */
    private Image createImageFromUrl( URL url ) {

       Image img = null; 
       try {
		   // Any exception from loading the image is logged with the URL and null is returned, so
		   // getAlertInfo skips the photo.
		   ImageDescriptor id = ImageDescriptor.createFromURL(url);
		   img = id.createImage();
       } catch (Exception e) {            	
    	   logger.log(Level.WARNING, "Failed to create Image from url: " + url, e);
       }	
   	   return img;
    }
}
