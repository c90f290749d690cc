/*
 * Sends group-name search requests through the message processor and hands each result back to
 * listeners as a property change event. activate must come first: before it, search logs at INFO
 * and returns. Each search creates an "IMHPI$" identifier, remembers it, and sends it as the
 * request's ident to the destination set by setUID. update then looks up the identifier and fires
 * an event named after it, with the result map as the new value, so listeners tell searches apart
 * by property name.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GroupService
{
	/**
	 * Set only by activate; nothing in this class sets it back to false.
	 */
	boolean active = false;
	/**
	 * Maps each pending search identifier to itself. An entry leaves only when update is called
	 * with that identifier.
	 */
	private final Hashtable<String, String> savedSearches = new Hashtable<String, String>();
    private final PropertyChangeSupport _pcs = new PropertyChangeSupport(this);
    private String serviceAlias = null;
    private String returnAttribute;
    private String UID = null;
    private static final Logger logger = Logger.getLogger(GroupService.class.getPackage().getName());
    
    public GroupService()
    {
    }
    
    public void activate()
    {
    	active = true;
    	// false and true always differ, so every call fires the event, even when the service is
    	// already active.
    	_pcs.firePropertyChange("active", false, true);
    }
    
    public boolean isActive()
    {
    	return active;
    }
    
    public void addListener(PropertyChangeListener pcl)
    {
        _pcs.addPropertyChangeListener(pcl);
    }
    
    public String getServiceAlias()
    {
    	return serviceAlias;
    }
    
    public String getUID()
    {
    	return UID;
    }
    
    public void removeListener(PropertyChangeListener pcl)
    {
        _pcs.removePropertyChangeListener(pcl);
    }

    public void setServiceAlias(String alias)
    {
    	this.serviceAlias = alias;
    }
    
    public void setUID(String uid)
    {
    	this.UID = uid;
    }
    
    public void search(GroupNode groupNode)
    {
    	if(!active)
    	{
    		if (logger.isLoggable(Level.INFO))
    		logger.log(Level.INFO, "aborting, not active yet");
    		
    		return;
    	}
    	
	    // The identifier is the "IMHPI$" prefix followed by a generated unique id.
	    String GroupName = new StringBuilder("IMHPI$").append(MessageProcessor.generateUniqueID()).toString();
	    savedSearches.put(GroupName, GroupName);

	    //Send Message using Messaging Framework
	    MessageEvent mevt = new MessageEvent(SearchEventConstants.GroupSearchRequest);
	    mevt.setSourceID(ImHub.getDefault().getId());
	    // The destination is whatever setUID stored, and it stays null until setUID is called.
	    mevt.setDestinationID(getUID());
	    
	    mevt.setProperty("searchAttr", "/searchattr/group/name");
	    mevt.setProperty("ident", GroupName);
	    MessageProcessor.getInstance().postMessageEvent(mevt);
	    
    }
    
    public void update(String searchId, Map<?, ?> result)
    {
    	// An unknown or already handled id does nothing. A null result still removes the id, but
    	// fires no event. With an old value of null the change always fires.
    	String property = savedSearches.get(searchId);
    	savedSearches.remove(searchId);
    	if(property != null && result != null)
    		_pcs.firePropertyChange(property, null, result);
    }

	public String getReturnAttribute() {
		return returnAttribute;
	}

	public void setReturnAttribute(String returnAttribute) {
		this.returnAttribute = returnAttribute;
	}
}
