/*
 * Keeps this session's content items by id and tracks which one is active, driven by a single
 * "DefaultProjector" entry in the projector map. activateRequest writes that entry. Server updates
 * enter through processUpdate: projector changes become setActive, and remove operations
 * deactivate the current item. Projector info for an item not yet added is stashed and applied in
 * addContent. State changes are announced on the session notification center. init registers
 * listeners for room or library cleaning and for network loss and return, and stop makes
 * processUpdate ignore further updates.
 */
package com.ibm.rtc.meetings.core.content;

import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.util.IUserDisplayNameProvider;
import com.ibm.rtccore.HttpRtcController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ContentController extends AbstractRtc4webController {

    public static final String CONTROLLER_ID = "com.lotus.sametime.meeting.content";
    private static final String PROJECTOR_MAP = "meetings.map.projector";
    
    private Map contentInfoById = new HashMap();
    // projector info stashed until its content is added
    private Map projectorInfoById = new HashMap();
    // authoritative list of contents indexed by id
    private Map contentById = new HashMap();
    /**
     * Float counter handed out by getNextOrdinal. The first item without an ordinal gets 1, the
     * next gets 2, and so on.
     */
    private float nextOrdinal = 1; // incremented by 1 for each content without an ordinal

    /**
     * At most one active item at a time. It is null when nothing is on the projector.
     */
    private AbstractContent activeContent = null;
    /**
     * The active item saved by disconnected so that reconnected can restore it.
     */
    private AbstractContent previouslyActiveContent = null;
    /**
     * Checked by processUpdate; stop sets it to false, and init sets it back to true.
     */
    private boolean isRunning = true;

    private static final String ROOM_INFO_CHANNEL = "meetings.channel.roomInformation";

    private static final String MAP_KEY_PROJECTOR = "DefaultProjector";
    
    /**
     * One shared handler for all map and message requests. Errors go to handleRequestError.
     */
    private MethodRequestHandler requestHandler = new MethodRequestHandler();
    
    public final Logger logger = Logger.getLogger(ContentController.class.getName());
    
    // ====================================================
    // initialization & shutdown methods
    // ====================================================


    public ContentController() {
        super(CONTROLLER_ID);
    }

    /**
     * The same NotificationHandler serves both "cleanRoom" and "cleanLibrary", so either one
     * clears the projector.
     */
    public void init(Session session) {
        super.init(session);
        isRunning = true;
        NotificationHandler handler = new NotificationHandler();
        DisconnectHandler disconnectHandler = new DisconnectHandler();
        ReconnectHandler reconnectHandler = new ReconnectHandler();
        
        session.getNotificationCenter().addNotificationListener("cleanRoom", handler);
        session.getNotificationCenter().addNotificationListener("NetworkUnavailable", disconnectHandler); 
        session.getNotificationCenter().addNotificationListener("NetworkAvailable", reconnectHandler); 
        session.getNotificationCenter().addNotificationListener("cleanLibrary", handler);
    }
    
    /**
     * Sets isRunning to false first so that later server callbacks are dropped. If this user is
     * presenting, it removes the projector entry synchronously so others stop seeing the content.
     * It then detaches every item from this controller and empties the maps.
     */
    public void stop() {
        isRunning = false;
        
        // if we are sharing, remove from projector
        if (activeContent != null) {
            if (activeContent.isPresenter()) {
                clearProjectorMapSync();
            }
        }
        
        Iterator itr = contentById.values().iterator();
        while (itr.hasNext()) {
            AbstractContent next = (AbstractContent)itr.next();
            next.shutdown();
        }
        contentById.clear();
        contentInfoById.clear();
        projectorInfoById.clear();
    }

    
    /**
     * Sends an empty message. Each receiving controller's processChannelUpdate refreshes meeting
     * metadata once for every operation on this channel.
     */
    public void sendRoomInfoRefreshMessage() {
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Sending room info refreshed message on channel");   
        }
        sendMessage(ROOM_INFO_CHANNEL, "", requestHandler);
    }
    
    private void clearProjectorMapSync() {
        this.removeMapEntrySync(PROJECTOR_MAP,  MAP_KEY_PROJECTOR, requestHandler);
    }
    
    // ====================================================
    // Content API
    // ====================================================

    public void addContent(Content content) {
    	if (logger.isLoggable(Level.FINEST)) {
    		logger.finest("Adding content -- " + content.getName());
    	}
        // The order matters. The item is registered and attached to this controller before
        // ContentAdded is posted. Only then is any stashed projector info applied, which may make
        // the item active. Listeners of ContentAdded still see ordinal 0 when the item has none.
        // The item must be an AbstractContent.
        contentById.put(content.getId(), content);
        ((AbstractContent)content).setController(this);
        getNotificationCenter().notify(this, "ContentAdded", content);
        // Removes the stashed info so it is applied only once. When nothing is stashed, the null
        // does nothing in populateProjectorInfo.
        populateProjectorInfo((AbstractContent)content,
        		(JSONObject)projectorInfoById.remove(content.getId()), 0);
        if (content.getOrdinal() == 0) { // some content types do not have ordinal
            content.setOrdinal(getNextOrdinal());
        }
    }
    
    public void removeContent(String contentId) {
        // Unknown ids produce no notification. activeContent is left unchanged even if it is the
        // removed item.
        Content content = (Content)contentById.remove(contentId);
        if (content != null) {
        	if (logger.isLoggable(Level.FINEST)) {
        		logger.finest ("Removing content -- " + content.getName());
        	}
        	getNotificationCenter().notify(this, "ContentRemoved", content);  	
		}
    }

    /**
     * Changes only the local copy of the map. Each key's part before the first '.' is taken as a
     * content id and removed, then the map is cleared.
     */
    public void removeMapLocally(String mapName) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Removing map -- " + mapName + " locally. Does NOT affect server state");
        }
        HttpRtcController controller = (HttpRtcController)getSession().getRtcController();
        Map map = controller.getContainerManagerForSpace(getSession().getSpaceId()).getMapForName(mapName);
        Iterator itr = map.keySet().iterator();
        while (itr.hasNext()) {
            Object key = itr.next();
            removeContent(getKeyPrefix((String)key));
        }
        map.clear();
    }
    
    /**
     * Examples: "abc.1.2" gives "abc", "abc" gives "abc", and ".x" gives the empty string because
     * split yields an empty first part.
     */
    public String getKeyPrefix(String key) {
        String keyPrefix = key;
        if (key.indexOf('.') > -1) {
            String[] keyParts = key.split("\\.");
            keyPrefix = keyParts[0];
        }
        return keyPrefix;
    }
    
    public void removeRequest(Content content) {
        
    }

    public void requestNameChange(String name, Content content) {

    }

    // notifies listeners that the active content has been updated.
    // If another content item needs to be activated the client
    // should call activateRequest(Content content) instead.
    public void updateActiveContentRequest() {
        if (activeContent != null) {
        	if (logger.isLoggable(Level.FINER)) {
        		logger.finer("Updating content -- " + activeContent.getName());
        	}
            updateContent(activeContent);
        }
    }
    
    // makes a request to activate this content on the projector.
    // The content becomes active once the projector update
    // is received from the server.
    public void activateRequest(Content content) {
    	if (logger.isLoggable(Level.FINER)) {
    		logger.finer("Requesting activation of content -- " + content.getName());
    	}
        setActiveRequest((AbstractContent)content);
    }
    
    /**
     * Removes the one projector entry. Local deactivation follows when the resulting remove
     * operation arrives in processProjectorUpdate.
     */
    public void deactivateRequest(Content content) {
    	if (logger.isLoggable(Level.FINER)) {
    		logger.finer("Requesting removal of the projector map entry. Deactivating content");
    	}
        removeMapEntry(PROJECTOR_MAP, MAP_KEY_PROJECTOR, this.requestHandler);
    }
    
    /**
     * Deactivates locally at once, without waiting for the server, then asks for the entry to be
     * removed.
     */
    public void clearProjector() {
    	if (logger.isLoggable(Level.FINER)) {
    		logger.finer("Requesting removal of the projector map and deactivating current content");
    	}
    	deactiveCurrentContent();
        removeMapEntry(PROJECTOR_MAP, MAP_KEY_PROJECTOR, this.requestHandler);
    }
    
    /**
     * A snapshot array in HashMap order, which is unspecified.
     */
    public Object[] getAllContent() {
        return contentById.values().toArray();
    }

    // ====================================================
    // Server request methods 
    // ====================================================

    protected void setActiveRequest(AbstractContent content)  {
        content.setPendingActive(true);
        try {
            JSONObject entry = new JSONObject();
            entry.put("mediaId", content.getId());
            entry.put("mediaType", content.getType());
            entry.put("mediaName", content.getName());
            entry.put("presenter", getSession().getUserName());
            entry.put("presentTime", new Long(System.currentTimeMillis()));
            updateMapEntry(PROJECTOR_MAP, MAP_KEY_PROJECTOR, entry.serialize(), this.requestHandler);
         } catch (IOException e) {
             e.printStackTrace();
         }
    }

    
    // ====================================================
    // Internal state methods 
    // ====================================================
    
    protected void setActive(AbstractContent newActiveContent, long sharingTime) {
        if (logger.isLoggable(Level.FINE)) {
            logger.entering(ContentController.class.getName(), "setActive", newActiveContent.getName());  
        }
        AbstractContent oldActiveContent = activeContent ;
        activeContent = newActiveContent;
        
        activeContent.setActive(true);
        activeContent.setNewContent(false); // content is considered no longer new once it's active
        
        // set all remaining contents that are active to false
        Iterator itr = contentById.values().iterator();
        while (itr.hasNext()) {
            AbstractContent next = (AbstractContent)itr.next();
            if (!next.getId().equals(newActiveContent.getId())) {
                if (next.isActive()) {
                    next.setActive(false);
                    getNotificationCenter().notify(this, "ContentInactive", next);
                }
                
            }
        }
        getNotificationCenter().notify(this, "ContentActive", newActiveContent);
        getNotificationCenter().notify(this, "Presenting", Boolean.valueOf(newActiveContent.isPresenter()));

        // only dispose if a different content is activated
        if (oldActiveContent != null && !oldActiveContent.equals(newActiveContent)) {
            oldActiveContent.dispose();
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.exiting(ContentController.class.getName(), "setActive");  
        }
    }


    public void updateContent(Content content) {
        getNotificationCenter().notify(this, "ContentUpdated", content);
    }
    
    public Content getContentWithId(String id) {
        return (Content)contentById.get(id);
    }
    
    public List getContentListWithType(String type) {
        List result = new ArrayList();
        Iterator itr = contentById.values().iterator();
        while (itr.hasNext()) {
            AbstractContent next = (AbstractContent)itr.next();
            if (next.getType().equals(type)) {
                result.add(next);
            }
        }        
        return result;
    }    
    
    
    // ====================================================
    // Server message emitter callback methods 
    // ====================================================
    
    public void processUpdate(Update update) {
        if (isRunning) { // ignore any callback once the controller has been stopped
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest ("Received update in ContentController.");
            }

            // Channel operations are handled before projector operations within the same update.
            processChannelUpdate(update);
            processProjectorUpdate(update);

        }
    }
    
    // ====================================================
    // Server response section 
    // ====================================================
    private void disconnected() 
    {
        // Saves the item before deactivating it. Deactivation also disposes it and posts
        // NoContentPresented.
        previouslyActiveContent = activeContent;
        deactiveCurrentContent();
    }
    
    private void reconnected() 
    {
		// re-activate the content that was active before the disconnect
		if (activeContent == null && previouslyActiveContent != null)
		{
			setActive(previouslyActiveContent, previouslyActiveContent.getSharingTime());
			previouslyActiveContent = null;
		}
    }
    
    public void deactiveCurrentContent()
    {
    	// The null check makes repeated calls harmless. Notifications go out before dispose, and
    	// the field is cleared last.
    	if (activeContent != null)
        {
    		if (logger.isLoggable(Level.FINER)) {
    			logger.finer("Deactivating current content -- " + activeContent.getName());
    		}
            activeContent.setActive(false);
            getNotificationCenter().notify(this, "NoContentPresented", null);
            getNotificationCenter().notify(this, "ContentInactive", activeContent);
            activeContent.dispose();
            activeContent = null;
        }
    }
    
    protected void processChannelUpdate(Update update) {
        // The operation value is skipped; every operation triggers one metadata refresh.
        Iterator itr = update.getOperationsForContainer(ROOM_INFO_CHANNEL).iterator();
        while (itr.hasNext()) {
        	if (logger.isLoggable(Level.FINER)) {
        		logger.finer("Processing ROOM_INFO_CHANNEL update and refreshing room meta data");
        	}
            itr.next();
            getSession().refreshMeetingMetaData();
        }
    }
    
 
    protected void processProjectorUpdate(Update update) {
        Iterator itr = update.getOperationsForContainer(PROJECTOR_MAP).iterator();
        while (itr.hasNext()) {
        	if (logger.isLoggable(Level.FINER)) {
        		logger.finer("Processing projector update for DefaultProjector");
        	}
            OperationMemento operation = (OperationMemento)itr.next();

            // A change to the DefaultProjector key activates content. Any remove operation in this
            // map, whatever its key, deactivates the current item. Other operations are ignored.
            if (operation.getKey().equals(MAP_KEY_PROJECTOR) && operation.isChange()) {
                processProjectorInfo(operation.getValueAsJson(), operation.getTimeStamp());
            } else if (operation.isRemove()) {
            	deactiveCurrentContent();
            }
        }
    }
    
    protected void processProjectorInfo (JSONObject projectorInfo, long sharingTime) {
       // Looks up the item by the entry's mediaId. If none is found, the info is stashed under
       // that id, and a later entry for the same id replaces it.
       AbstractContent content = (AbstractContent)contentById.get(projectorInfo.get("mediaId"));
       if (content != null) {
           populateProjectorInfo(content, projectorInfo, sharingTime);
       } else {
           // content for map entry is not loaded yet. 
           // stash projector for later population
           projectorInfoById.put(projectorInfo.get("mediaId"), projectorInfo);
       }
    }
    
    protected void populateProjectorInfo(AbstractContent content,
    		JSONObject projectorInfo, long sharingTime) {
        // A null info does nothing. Otherwise it sets the presenter id and a display name, falling
        // back to the raw id when there is no provider or no name. It then records the sharing
        // time and activates the item.
        if (projectorInfo != null) {
            String xid = (String)projectorInfo.get("presenter");
            content.setPresenterId(xid);
            
            IUserDisplayNameProvider displayNameProvider = this.getSession().getDisplayNameProvider();
            
            String displayName = null;
            if (displayNameProvider != null) {
            	displayName = displayNameProvider.getDisplayNameForUser(xid);
            }
            
            if (displayName == null)
            	displayName = xid;
            
            if (logger.isLoggable(Level.FINEST)) {
            	logger.finest("Setting the user display name on the currently active content -- " + displayName);
            }       
            content.setPresenterDisplayName(displayName);
            content.setSharingTime(sharingTime);
            setActive(content, sharingTime);
        }
    }

    

    
    // ====================================================
    // Ordinal & state methods 
    // ====================================================
    
    protected float getNextOrdinal() {
        // Returns the current value, then increments it. Two calls return 1 and then 2.
        float ordinal = nextOrdinal;
        nextOrdinal++;
        return ordinal;
    }
    
    public boolean isContentShared() {
        boolean result = false;
        if (activeContent != null) {
            result = true;
        }
        return result;
    }
    
	public AbstractContent getActiveContent() {
		return activeContent;
	}

    
    // ====================================================
    // Utility methods 
    // ====================================================
    
    private void handleRequestError(int errorcode, String errorString) {
    }
    
    class MethodRequestHandler implements RequestHandler {
        public void success() { 
            // nothing to do
        }
        public void error(int errorCode, String errorMessage) {
            handleRequestError(errorCode, errorMessage);
        }
    }
    
    /**
     * Any notification it receives clears the projector, both locally and on the server.
     */
    class NotificationHandler extends NotificationAdapter {
        public void notification(Notification note) {
        	clearProjector();
        }
    }
    
    private class DisconnectHandler implements NotificationListener {
    	public void notification(Notification note)
    	{
    		if (logger.isLoggable(Level.FINE)) {
            	logger.fine("Disconnected from the server, deactivating any current content");
            }

    		disconnected();
    	}
    }
    
    private class ReconnectHandler implements NotificationListener {
    	public void notification(Notification note)
    	{
    		if (logger.isLoggable(Level.FINE)) {
            	logger.fine("Reconnected to the server, reactivating any current content");
            }

    		reconnected();
    	}
    }

}
