package com.ibm.rtc.meetings.sharedurls;

import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtc.meetings.ui.popups.PopupNotificationEvent;
import com.ibm.rtc.meetings.urls.strings.Messages;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Controller for the URLs shared in a meeting
 *
 */
public class SharedUrlController extends AbstractRtc4webController {

	public final static String CONTROLLER_ID =  "com.lotus.sametime.meetings.sharedurls";

	private static final String WEB_MAP = "meetings.map.urls";
	private static final String WEB_CHANNEL = "meetings.channel.urls";

	private static final String OPEN_URL_CHANNEL_KEY = "openUrl";
	private static final String OPEN_URL_SENDER_KEY = "senderId";

	private static final String START_FULL_SCREEN 	= "startFullScreen";
	private static final String STOP_FULL_SCREEN 	= "stopFullScreen";
	private static final String FULL_SCREEN_STOPPED = "fullScreenStopped";

	/**
	 * used in <code>getNextContentId()</code> for id assignment
	 */
	private int nextUniqueId = 0;

	/**
	 * list of content Ids which are waiting to be activated
	 * after a url is created. Once the content is created and added
	 * the id will be looked up in this list. If found the content will
	 * be activated and removed from the list;
	 */
	private List pendingActivatedUrlList = new ArrayList();


	/**
	 * while the content is being created entries will be incomplete.
	 * Since it would mess things up having a 
	 * partial urlContent in the content controller for the duration;
	 * we stuff incomplete contents in the partialContentList as we receive updates.
	 * Once the url is obtained the partial urlContent is moved
	 * to the content controller.
	 */	
	private Map partialContentList = new HashMap();

    private boolean isFullScreen = false;
	

    //we know the meeting has been populated the first time we process an update
    //this is used to supress messages like "XYZ added a url" when you first see 
    //a meeting into which XYZ has already added something.
    private boolean isFirstUpdate = true;
	
	private Rtc4webRequestHandler requestHandler = new Rtc4webRequestHandler();

	class NotificationHandler extends NotificationAdapter {
		public void notification(Notification notification) {

			if (   notification.getType().equals("cleanRoom") 
				|| notification.getType().equals("cleanLibrary")) {
				//remove the map which we created 
				getSession().getRtcController().removeMap(getSession().getSpaceId(), WEB_MAP);
			}
			else if (notification.getType().equals("ContentActive")) {
				//this means content has been activated. If
				//it is "urlcontent" then we need to generate
				//a transcript message indicating who has started sharing and the name of the content.
				if(notification.getData() instanceof UrlContent) {
					UrlContent urlContent = (UrlContent)notification.getData();
					generateTranscriptMessage(urlContent);
				}
	        }
			else if (notification.getType().equals(START_FULL_SCREEN)) {
	            isFullScreen = true;
	        }
	        else if (notification.getType().equals(STOP_FULL_SCREEN) || notification.getType().equals(FULL_SCREEN_STOPPED)) {
	            isFullScreen = false;
	        }
		}		
	}
	
	public SharedUrlController() {
		super(CONTROLLER_ID);
	}

	public synchronized void addUrl(String _url) {
		addUrl(_url, false);
	}
	
	public void init(final Session session) {
		super.init(session);	
		
		NotificationHandler handler = new NotificationHandler();
		//listen to room_cleaned notifications
		session.getNotificationCenter().addNotificationListener("cleanRoom", handler);
		//listen to cleanLibrary notifications
		session.getNotificationCenter().addNotificationListener("cleanLibrary", handler);
		//listen to content activation notifications
		session.getNotificationCenter().addNotificationListener("ContentActive", handler);	
        session.getNotificationCenter().addNotificationListener(START_FULL_SCREEN, handler);
        session.getNotificationCenter().addNotificationListener(STOP_FULL_SCREEN, handler);
        session.getNotificationCenter().addNotificationListener(FULL_SCREEN_STOPPED, handler);
	}
	
	protected String getNextContentId() {
		StringBuffer id = new StringBuffer(Long.toString(System.currentTimeMillis()));
		id.append(Integer.toString(nextUniqueId++)); //dont need to synchronize right now - user action is synchronized now
		return id.toString();
	}
	
	public synchronized void addUrl(String _url, boolean activate) {

		String contentId = getNextContentId();
		if(activate)
			pendingActivatedUrlList.add(contentId);
		
    	updateMapEntryByPrefix(WEB_MAP, contentId, "url", _url, this.requestHandler);  
    	updateMapEntryByPrefix(WEB_MAP, contentId, "name", _url, this.requestHandler);
    	updateMapEntryByPrefix(WEB_MAP, contentId, "owner", getSession().getUserName(), this.requestHandler);		
	}

	protected void activateUrl(UrlContent urlContent) {
		// not currently needed
	}
	
	public void removeUrl(UrlContent urlContent) {
		// remove from sametime map
    	removeMapEntryByPrefix(WEB_MAP, urlContent.getId(), this.requestHandler);
	}
	
	public void exportUrl(UrlContent urlContent) {
		//not implemented
    }

	public void sendOpenUrlCommand(UrlContent urlContent) {
		
		JSONObject json = new JSONObject();
		try {
			json.put(OPEN_URL_CHANNEL_KEY, urlContent.getUrl());
			json.put(OPEN_URL_SENDER_KEY, getSession().getUserName());
			// send url to channel	
			sendMessage(WEB_CHANNEL, json.serialize(), requestHandler);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
    protected void requestNameChange(String name, UrlContent urlContent) {
    	updateMapEntryByPrefix(WEB_MAP, urlContent.getId(), "name", name, this.requestHandler);
    }
    
    
    protected void processUpdate(Update update) {

    	handleMapOperations(update, update.getOperationsForContainer(WEB_MAP).iterator());

    	// channel operations
    	handleChannelOperations(update.getOperationsForContainer(WEB_CHANNEL).iterator());
        if (isFirstUpdate) {
            //we've seen an update - clear the flag so that we don't
            //supress "XYZ added a url" messages
            isFirstUpdate = false;
        }   
 
    }
    
	/**
	 * Handles map operations. Map entries are added in 3 parts:
	 * the Url itself, the name and the owner.
	 * <br/>
	 * Parts received before the url are kept as partial contents
	 * in a separate list. When the url arrives the content
	 * is taken out of the temporary list
	 * and added to the content controller.
	 * 
	 */    
    private void handleMapOperations(Update update, Iterator iter) {

    	while(iter.hasNext()) {
    		OperationMemento operationMemento = (OperationMemento) iter.next();
    		String contentId = getKeyPrefix(operationMemento.getKey());
    		if(operationMemento.isChange()) {
    			//url added or modified
    			String keySuffix = getKeySuffix(operationMemento.getKey());
    			String value = operationMemento.getValue();
    			
    			UrlContent urlContent = (UrlContent) getSession().getContentController().getContentWithId(contentId);

    			if(urlContent == null)	// we got partial content
    				urlContent = (UrlContent)partialContentList.get(contentId);

    			if(urlContent == null) {
    				// create and add
    				if(keySuffix.equals("url")) {
    					urlContent = new UrlContent(contentId, value, value, this);
        				//content seen in a refresh is not marked as new
        				//i.e. we are seeing the shared content added by someone else to
        				//a meeting that we have only now joined.
        				if(!update.isRefresh()) {
        				    urlContent.setNewContent(true);   
        				}
    					partialContentList.remove(contentId);    					
    		    		urlContent.setUploadDateTime(operationMemento.getTimeStamp());
    					getSession().getContentController().addContent(urlContent);
    				} else if(keySuffix.equals("name")) {
    					urlContent = new UrlContent(contentId, null, null, this);
    					urlContent.setName(value);
    					partialContentList.put(contentId, urlContent);
    				} else if(keySuffix.equals("owner")) {
    					urlContent = new UrlContent(contentId, null, null, this);
    					urlContent.setOwner(value);
    					partialContentList.put(contentId, urlContent);
    				}
    			} 
    			else {
    				//update the content item
    				if(keySuffix.equals("name")) {
    					urlContent.setName(value);
        				getSession().getContentController().updateContent(urlContent);
    				}  
    				else if(keySuffix.equals("owner")) {
						urlContent.setOwner(value);
						getSession().getContentController().updateContent(urlContent);
						//send message indicating the user added a url
                		if(isFirstUpdate || getSession().getOptimizeForLargeMeeting()) {
                			// don't send "XZY added a shared content" messages if this update is the first one we've seen
                		} else {
                		    sendUrlAddedSystemMessage(urlContent, operationMemento.getTimeStamp());
                		}
    				}  
    				else if (keySuffix.equals("url")) {
    					urlContent.setUrl(value);    
        				if(partialContentList.containsKey(contentId)) {
        					partialContentList.remove(contentId);
        					
        		    		urlContent.setUploadDateTime(operationMemento.getTimeStamp());    					
        					getSession().getContentController().addContent(urlContent);
        				}
    				}
    			}
    			
    			//if activation was requested, activate the urlContent
				if(pendingActivatedUrlList.remove(contentId)) {
					urlContent.activateRequest();
				}
    		}
    		else if(operationMemento.isRemove()) {
    			getSession().getContentController().removeContent(contentId);
    		}
    		else if (   operationMemento.getOperationName().equals("removeContainer") 
    			     && operationMemento.getContainerName().equals(WEB_MAP)) {
    			getSession().getContentController().removeMapLocally(WEB_MAP);
    		}    		
    	}    
    }

    /**
     * handle incoming channel messages - in our case this will be only
     * the "openUrl" message
     * 
     * @param iter
     */
    private void handleChannelOperations(Iterator iter) {
    	while(iter.hasNext()) {
    		OperationMemento operationMemento = (OperationMemento) iter.next();

    		JSONObject json = operationMemento.getValueAsJson();
    		if(json.containsKey(OPEN_URL_CHANNEL_KEY)) {
    			// got a url to open
    			openUrl(((String)json.get(OPEN_URL_CHANNEL_KEY)), ((String)json.get(OPEN_URL_SENDER_KEY)));
    		}
    	}
    }

    private void sendUrlAddedSystemMessage(UrlContent urlContent, long timestamp) {
        String displayName = getSession().getDisplayNameProvider().getDisplayNameForUser(urlContent.getOwner());
        String uploaderString = NLS.bind(Messages.stream_added_message, displayName);
        SystemNotification systemNotification = new SystemNotification(
                "system", uploaderString, timestamp);
        getSession().getNotificationCenter().notify(this,
                "createSystemMessage", systemNotification);        
    }

	private void openUrl(final String url, final String senderId) {
		
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				boolean launchBrowser = true;

		    	// don't open a dialog if the sender is me
				if (!getSession().getUserName().equals(senderId)) {

			    	String myDisplayName = getSession().getDisplayNameProvider().getDisplayNameForUser(senderId);

			    	if (!isFullScreen) {
			    		Shell shell = ((IWorkbenchWindow)getSession().getContext()).getShell();
				    	// need to open a dialog with a link
			    		String dialogMessage = NLS.bind(Messages.opendialog_message, myDisplayName, url);
						MeetingMessageDialog dialog = new MeetingMessageDialog(shell, 
								Messages.opendialog_title,
								dialogMessage,
								0,	
								new String[] {Messages.opendialog_open_button, Messages.opendialog_ignore_button},
								0,
								49152);
			
						if (dialog.open() != 0) {
							launchBrowser = false;
						}
			    	}
			    	else {
			    		// full screen - show a pop up
			            launchBrowser = false;
			    		
			    		Participant p = ((ParticipantListController)getSession().getController("com.lotus.sametime.meeting.participants")).getParticipantByName(senderId);

			    		PopupNotificationEvent popupEvent = new PopupNotificationEvent();
		        		popupEvent.isSimple = true;
		        		popupEvent.showWhenNotFullScreen = false;
		        		popupEvent.userId = senderId;
		        		popupEvent.header = NLS.bind(Messages.sharing_transcript_message, myDisplayName, url);
		        		if (p != null) {
			        		Image image = p.getParticipantImage();
			        		if (image != null) {
			        			popupEvent.userImage = image;
			        		}
		        		}
		        		getSession().getNotificationCenter().notify(popupEvent.getNotification(this));
		        		
			    	}
				}
				if (launchBrowser) {
					ExplorerWindow.launchBrowser(url, url);
				}
			}});
	}
	
	private void generateTranscriptMessage(String presenterName, String urlName) {		
		SystemNotification systemNotification = new SystemNotification(
				"system", NLS.bind(Messages.sharing_transcript_message, presenterName, urlName), System.currentTimeMillis());
		
		getSession().getNotificationCenter().notify("system", "createSystemMessage", systemNotification);
	}

	protected void generateTranscriptMessage(UrlContent urlContent) {
		generateTranscriptMessage(urlContent.getPresenterDisplayName(), urlContent.getName());
	}
	
	private void handleRequestError(int status, String message) {
		// request errors are ignored
    }	
    
    class Rtc4webRequestHandler implements RequestHandler  {
    	
		public void success() {
		}

		public void error(int statusCode, String message) {
	        handleRequestError(statusCode, message);
	    }
		
	}
	
}
