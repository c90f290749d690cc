package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.LocationInfo;
import com.ibm.collaboration.realtime.NullValueException;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.ICommunityIcon;
import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.IPersonLogin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.ibm.collaboration.realtime.presence.person.PersonListener;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusExtension;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.realtime.livenames.ExtendedStatusProvider;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionFilter;

/**
 * Person implementation.
 */
public class PersonImpl implements PersonInternal, PersonSelection {

	private static final String EXTERNAL_USER_PREFIX = "@E "; //$NON-NLS-1$

	// Identity
	private String id;
	private String communityId;
	private String communityProviderId;
	private String contactId;
	private String statusText; // status message
	private String displayName; // nick name used to display
	private String resolvedName;
	private String gwCommunity; // gateway community to which this person belongs 
		
	// observed
	private int status = 0;
	private Location location;
	
	// UI and user activity
	private long lastChatTime;
	private long lastWatchRequest; // time a watch request was received against this person
				
	// watched
	private int subscriptionCount = 0;
	
	// capabilities and logins
	private HashMap<String, PersonLogin> logins;
	
	// alerting hooks
	private Vector<Alert> alerts;
	
	// directoryInfo
	private DirectoryInfo dirInfo;
	
	// session data
	private Map<String,Object> dataMap;

	// state
	private boolean isExternal;
	private boolean isAnonymous;
	
	// Misc
	private PresentityKey presentityKey;
	private StatusImageKey statusImgKey;
	private ExtendedStatusProvider extStatusProvider;
    private Person rtcPerson;
	
	private final PersonAdapter personAdapter = new PersonAdapter(this);
	private final PropertyChangeSupport propChangeSupport = new PropertyChangeSupport(this);
	
	public PersonImpl(String contactId, boolean isExternal, String gwCommunity, String communityId) {
		this.contactId = contactId;
		this.isExternal = isExternal;
		this.gwCommunity = gwCommunity;
		this.displayName = contactId;
		this.communityId = communityId;
		// Example: contact id "user1" in community "c1" gives "user1::c1", or "@E user1::c1" when
		// external.
		this.id = getPersonId(contactId, communityId, isExternal);
	}
	
	private String getPersonId(String contactId, String communityId, boolean isExternal) {
		String primaryKey = null;
		
		if(isExternal){
			primaryKey = EXTERNAL_USER_PREFIX + contactId + "::" + communityId; //$NON-NLS-1$
		}else{
			primaryKey = contactId + "::" + communityId; //$NON-NLS-1$
		}
		
		return primaryKey;
	}
	
	/**
	 * Turns broadcasting of rtc events on or off.
	 * 
	 * @param broadcast
	 */
	public void setBroadcastRtcEvents(boolean broadcast) {
		personAdapter.setBroadcastRtcEvents(broadcast);
	}
	
	public String getId() {
		return id;
	}
	
	public com.ibm.collaboration.realtime.people.Person getPerson() {
		return this;
	}
	
	public LiveName getLiveName() {
		return this;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.presence.person.Person#getPersonListener
	 */
    public PersonListener getPersonListener() {
        return this.personAdapter;
    }
	
	/**
	 * register a property change listener
	 * over ride
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener){
		// PropertyChangeSupport keeps duplicates, so removing first ensures a listener added twice
		// receives each event once. Every registration also stamps the watch request time.
		removePropertyChangeListener(listener);
		propChangeSupport.addPropertyChangeListener(listener);
		
		// watch request
		refreshWatchRequest();
	}
	
	/**
	 * remove a property change listener
	 * over ride
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener){
		propChangeSupport.removePropertyChangeListener(listener);
	}
	
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return propChangeSupport.getPropertyChangeListeners();
	}
	
	protected boolean hasPropertyChangeListeners(){
		boolean res = false;
		PropertyChangeListener[] listeners = getPropertyChangeListeners();
		if(listeners != null && listeners.length > 0){
			res = listeners.length > 0;
		}
		return res;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapterType) {
		Object res = null;
		// Only IActionFilter is adapted; any other type yields null.
		if (adapterType.equals(IActionFilter.class)) {
			LiveNameActionFilter action = LiveNameServiceUtil.getLiveNameService().getLiveNameActionFilter(
					"Unspecified"); //$NON-NLS-1$
			res = action;
		}
		return res;
	}
	
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * observed PNP status
	 * @param status
	 */
	public void setStatus(final int newStatus) {
		// The field changes at once but the event is posted later on the display thread, so a
		// listener that calls getStatus() may already see a newer value than the event's new
		// value. If the old and new codes are equal, PropertyChangeSupport sends no event.
		final int oldStatus = this.status;
		this.status = newStatus;
		final PropertyChangeSupport pcs = this.propChangeSupport;
		
		// fire the change asynchronously on the display thread
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				pcs.firePropertyChange("status", oldStatus, newStatus); //$NON-NLS-1$
			}	
		});
	}
	
	/**
	 * @return the location
	 */
	public Location getLocation() {
		return location;
	}
	
	// wrapper for group actions
	public LocationInfo getLocationInfo() {
		return new LocationInfoImpl(location);
	}
	
	/**
	 * @param location the location to set
	 */
	protected void setLocation(Location location) {
		Location oldLocation = this.location;
		this.location = location;
		propChangeSupport.firePropertyChange("location", oldLocation, location); //$NON-NLS-1$
	}
	
	/**
	 * @return the alias
	 */
	public String getAlias() {
		return contactId;
	}
	
	/**
	 * @return The contactId of the person.
	 */
	public String getContactId() {
		return contactId;
	}
	
	protected void setContactId(String contactId) {
		if( contactId != null) {
			String oldContactId = this.contactId;
			if ((contactId.compareTo(oldContactId)) != 0) {  // must change the contactId
				this.contactId = contactId;
				this.presentityKey = null;  // regen
				propChangeSupport.firePropertyChange("contactId", oldContactId, contactId); //$NON-NLS-1$
			}
		}
	}
	
    public void setStatusText(String statusText){
        this.statusText = statusText;
        
        // A null or blank text is replaced by a message derived from the current status code. The
        // event below still reports the argument, not the replacement. With old value null it
        // always fires, carrying the contact id alone or the contact id and the text joined by a
        // newline.
        if (statusText == null || statusText.trim().isEmpty()) {
            mockUpStatusMessageForExternalContact();
        }
        
        if( statusText != null && statusText.length() > 0 )
        	propChangeSupport.firePropertyChange("statusText", null, contactId + '\n' + statusText); //$NON-NLS-1$
        else
        	propChangeSupport.firePropertyChange("statusText", null, contactId); //$NON-NLS-1$
        }
    
    /*
     * Create a status message from the status if there's 
     * not one or it's empty.
     */
    protected void mockUpStatusMessageForExternalContact() {
        // An unlisted status code leaves the text as it was. Codes 2 and 4 both map to the away
        // message.
        switch (getStatus()) {
        case 3:
            statusText = Messages.dnd;
            break;
        case 2:
        case 4:
            statusText = Messages.away;
            break;
        case 1:
            statusText = Messages.available;
            break;
        case 5:
            statusText = Messages.inMtg;
            break;
        case 0:
            statusText = Messages.userIsOffline;
            break;
        default:
            break;
        }
    }

	/**
     * Same as getStatusMessage().
     */
    public String getStatusText(){
		return getStatusMessage();
	}
    
	public String getStatusMessage(){
		return statusText;
	} 
	
	/**
	 * @return the communityId
	 */
	public String getCommunityId() {
		return communityId;
	}
	
	public void setCommunityId(String communityId) {
		if( communityId != null) {
			String oldCommunityId = this.communityId;
			if ((communityId.compareTo(oldCommunityId)) != 0) {  // must change the communityId
				// The cached image key embeds the community id, so it must be rebuilt.
				statusImgKey = null;	// must recompute
				this.communityId = communityId;
				this.communityProviderId = null;	// must recompute
				propChangeSupport.firePropertyChange("communityId", oldCommunityId, communityId); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return the communityProviderId
	 */
	public String getCommunityProviderId() {
		// The value is computed once and cached. setCommunityId clears it.
		if (communityProviderId == null) {
			communityProviderId = CommunityUtil.getCommunityProviderId(communityId);
		}
		return communityProviderId;
	}

	/**
	 * @param communityProviderId the communityProviderId to set
	 */
	public void setCommunityProviderId(String communityProviderId) {
		this.communityProviderId = communityProviderId;
	}

	/**
	 * @return the gwCommunity
	 */
	public String getGatewayCommunity() {
		return gwCommunity;
	}

	/**
	 * @param gwCommunity the gwCommunity to set
	 */
	public void setGatewayCommunity(String gwCommunity) {
		// Null-safe comparison: null to non-null and non-null to null both count as a change.
		boolean changed = false;
		if( gwCommunity != null) {
			changed = !(gwCommunity.equals(this.gwCommunity));
		}else {
		   if( this.gwCommunity != null) {
			   changed = true;
		   }
		}
		
		if( changed ) {
			String oldGwCommunity = this.gwCommunity;
			this.gwCommunity = gwCommunity;
			// The presentity key is built from the gateway community, so it is dropped and rebuilt
			// on the next getPresentityKey().
			this.presentityKey = null;

			propChangeSupport.firePropertyChange("gatewayCommunity", oldGwCommunity, gwCommunity); //$NON-NLS-1$
		}
	}
	
	/**
	 * This method mimics the RTC's Capabilities API, which defines
	 * a capabilityName as being built up of a "facet:subFacet" layout.
	 * Therefore, this method will search across all facets and
	 * return if at least one of they advertises this capability.
	 * They capabilityName parameter can be the base <facet>
	 * name (e.g. "chat") or a valid subFacet as well. 
	 * 
	 * @param capabilityName used to check for support
	 * @return True, if capability is supported. False, otherwise
	 * @see this.isCapabilitySupported(String, String)
	 */
	public boolean isCapabilitySupported(final String capabilityName) {
		boolean res = false;
		if (logins != null && logins.size() > 0) {
			Iterator<PersonLogin> iter = logins.values().iterator();
			while (iter.hasNext()) {
				PersonLogin login = iter.next();
				res = testCapabilityValue(login.getCapablityValue(capabilityName));
				if (res) {
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Returns true if the "facet:subFacet" capabilityName is
	 * supported for a specific loginId. If the loginId is null,
	 * empty, or not found then false is returned. Use the broadcast
	 * implementation of isCapabilitySupported(String) instead of
	 * this if wanting to search across all facets without knowing
	 * the value of the loginId.
	 * 
	 * @param loginId used to check for support
	 * @param capabilityName used to check for support
	 * @return True, if facet:subFacet "capabilityName" advertised by a "loginId". False, otherwise
	 * @see this.isCapabilitySupported(String)
	 */
	public boolean isCapabilitySupported(String loginId, final String capabilityName) {
		boolean res = false;
		// A null login id is treated as the empty id, which with broadcast enabled falls back to
		// the only login or the empty-id login.
		if (loginId == null) { 
			loginId = ""; //$NON-NLS-1$
		}
		PersonLogin login = getPersonLoginById(loginId, true);
		if (login != null) {
			res = testCapabilityValue(login.getCapablityValue(capabilityName));
		}
		return res;
	}
	
	/**
	 * This method mimics the RTC's Capabilities API, which defines
	 * a capabilityName as being built up of a "facet:subFacet" layout.
	 * Therefore, this method will search across all facets and
	 * return the first one that matches the full facet name.
	 * The capabilityName parameter can be the base <facet>
	 * name (e.g. "chat") or a valid subFacet as well. They
	 * key must be valid to retrieve a value... e.g. to get the
	 * value of "chat:text-im" use "chat:text-im" or "chat". To
	 * get the value of "chat" use just "chat".
	 * 
	 * @param capabilityName used to check for support
	 * @return the value of a "facet:subFacet" compoent of the key "capabilityName"
	 */
	public String getCapablityValue(final String capabilityName) {
		String res = null;
		if (logins != null) {
			// HashMap order makes "first" arbitrary when several logins carry the key. Unlike
			// isCapabilitySupported, a "false" value is returned here as is.
			List<String> values = new ArrayList<String>(logins.size());
			Iterator<PersonLogin> iter = logins.values().iterator();
			while (iter.hasNext()) {
				String capVal = iter.next().getCapablityValue(capabilityName);
				if (capVal != null) {
					values.add(capVal);
				}
			}
			if (values.size() == 1) {
				res = values.get(0);
			} else if (values.size() > 1) {
				// return first one on list
				res = values.get(0);		
			}
		}
		return res;
	}
	
	/**
	 * Returns the a "facet:subFacet" value for a specific loginId.
	 * If the loginId is null, empty, or not found then null is returned.
	 * Use the broadcast implementation of getCapablityValue(String)
	 * instead of this if just wanting to search across all facets without
	 * knowing the value of the loginId.
	 * 
	 * @param loginId used to retrieve value if advertised by the loginId
	 * @param capabilityName used to check for support
	 * @return String value of the "facet:subFacet" "capabilityName" - may be null if loginId is null, empty, or not found    
	 */
	public String getCapablityValue(String loginId, final String capabilityName) {
		String res = null;
		if (loginId == null) { 
			loginId = ""; //$NON-NLS-1$
		}
		PersonLogin login = getPersonLoginById(loginId, true);
		if (login != null) {
			res = login.getCapablityValue(capabilityName);
		}
		return res;
	}
	
	/**
	 * @return a list of capabilities with their values (if advertised)
	 */
	public CapabilitiesList getCapabilitiesList(){
		CapabilitiesList caps = new CapabilitiesList();
		if (logins != null) {
			for (PersonLogin login : logins.values()) {
				CapabilitiesList loginCaps = login.getCapabilities();
				// Raw cast because getKeys() is untyped. Values that fail testCapabilityValue are
				// dropped. When two logins share a key, the one iterated later overwrites the
				// earlier.
				Set<String> keysSet = (Set<String>) (Set) loginCaps.getKeys();
				for (String key : keysSet) {
					String value = loginCaps.getCapabilityByKey(key);
					if (this.testCapabilityValue(value)) {
						try {
							caps.put(key, value);
						} catch (NullValueException e) {
							// for one this should never happen
							continue;   // continue with next element
						}
					}	
				}
			}
			return caps;
		}
		return caps;
	}

	/**
	 * return a list of capabilities with their values (if advertised) for a specific
	 * login
	 * @param loginId
	 * @return null if loginId not found
	 */
	public Map<String,String> getCapabilities(String loginId){
		Map<String,String> res = null;
		CapabilitiesList caps = getCapabilitiesList(loginId);
		if (caps != null) {
			res = caps.getCapabilities();
		}
		return res;
	}
	
	/**
	 * returns capabilityList for a specific login
	 * @param loginId
	 * @return CapabilitiesList
	 */
	public CapabilitiesList getCapabilitiesList(String loginId) {
		CapabilitiesList capList = null;
		if (loginId == null) { 
			loginId = ""; //$NON-NLS-1$
		}
		PersonLogin login = getPersonLoginById(loginId, true);
		if (login != null) {
			capList = login.getCapabilities();
		}
		return capList;		
	}
	
	/**
	 * Return a personlogin for the 'pural' or broadcast
	 * @param key
	 * @param create
	 * @return null if not found
	 */
	public IPersonLogin getPersonLogin(String key, boolean create) {
		// The lookup order is: the first login, in HashMap order, whose value for the key passes
		// testCapabilityValue. Then the login stored under the empty id. Then, only when create is
		// true, a new empty-id login that is also stored in the map.
		IPersonLogin res = null;
		if (logins != null) {
			Iterator<PersonLogin> iter = logins.values().iterator();
			while (iter.hasNext()) {
				// test for the capability value
				PersonLogin login = iter.next();
				if (testCapabilityValue(
						login.getCapabilities().getCapabilityByKey(key))) {
					res = login;
					break;
				}
			}
		}
		if ((res == null) && (create)) {
			res = this.getPersonLogin(""); //$NON-NLS-1$
		}
		if ((res == null) && (create)) {
			res = new PersonLogin(this, ""); //$NON-NLS-1$
			addPersonLogin(res);
		}
		return res;
	}
	
	/**
	 * Return a personlogin for a set of keys.
	 * @param keys
	 * @param create
	 * @return
	 */
	public IPersonLogin getPersonLogin(String[] keys, boolean create) {
		IPersonLogin res = null;
		if (logins != null) {
			Iterator<PersonLogin> loginIter = logins.values().iterator();
			// Each login is scored by how many of the keys it advertises. When create is false,
			// one missing key drops the login from the candidates. When create is true, partial
			// matches stay in the list and are ranked.
			List<PersonLoginCtx> loginKeyCtxs = new ArrayList<PersonLoginCtx>(logins.size());
			while (loginIter.hasNext()) {
				PersonLogin login = loginIter.next();
				PersonLoginCtx loginKeyCtx = new PersonLoginCtx(login);
				loginKeyCtxs.add(loginKeyCtx);
				CapabilitiesList capsList = login.getCapabilities();
				for (String key : keys) {
					// test for the capability value
					if (testCapabilityValue(capsList.getCapabilityByKey(key))) {
							loginKeyCtx.matchingCapabilities++;
					} else {
						if (!create) {
							// We don't care because this mismatch disqualifies this login
							loginKeyCtxs.remove(loginKeyCtx);
							break;
						}
					}
				}
			}
			if (loginKeyCtxs.size() > 0) {
				if (containAnyMatchingCaps(loginKeyCtxs)) {
					// we have found one loginCtx which is sutable for us, but if there are
					//  more than one we have to find the best match.
					Collections.sort(loginKeyCtxs, PersonLoginCtxComparator.getInstance());
					res = loginKeyCtxs.get(0).personLogin;
				}else {
					// no login found, first check to get the default user...
					res = this.getPersonLogin(""); //$NON-NLS-1$
				}
			}
			if ((res == null) && (create)) {
				res = this.getPersonLogin(""); //$NON-NLS-1$
			}
		}
		if ((res == null) && (create)) {
			res = new PersonLogin(this, ""); //$NON-NLS-1$
			addPersonLogin(res);
		}
		return res;
	}
	
	private boolean containAnyMatchingCaps(List<PersonLoginCtx> loginKeyCtxs) {
		boolean res = false;
		for (PersonLoginCtx ctx : loginKeyCtxs) {
			if (ctx.matchingCapabilities > 0) {
				res = true;
				break;
			}
		}
		return res;
	}

	private static class PersonLoginCtxComparator implements Comparator<PersonLoginCtx> {
		
		private static PersonLoginCtxComparator comparator = new PersonLoginCtxComparator();
		
		static PersonLoginCtxComparator getInstance() {
			return comparator;
		}

		public int compare(PersonLoginCtx ctx1, PersonLoginCtx ctx2) {
			int res = 0;
			if (ctx1.matchingCapabilities < ctx2.matchingCapabilities) {
				res = 1;
			} else if (ctx1.matchingCapabilities > ctx2.matchingCapabilities) {
				res = -1;
			} else if (ctx1.matchingCapabilities == ctx2.matchingCapabilities) {
				res = 0;
			}
			return res;
		}	
	}
	
	private class PersonLoginCtx {
		PersonLogin personLogin;
		int matchingCapabilities;
		PersonLoginCtx(PersonLogin personLogin) {
			this.personLogin = personLogin;
 		}
	}
	
	public synchronized void subscriptionAdded() {
		subscriptionCount++;
	}
	
	public synchronized void subscriptionRemoved() {
		subscriptionCount--;
		
	}
	
	public int getSubscriptionCount() {
		return subscriptionCount;
	}
	
	public DirectoryInfo getDirectoryInfo(){
		return this.dirInfo;
	}
	
	public void setResolvedName(String resolvedName){
		this.resolvedName = resolvedName;
	}
	
	public String getResolvedName() {
		return this.resolvedName;
	}
	
	public String getName(){
		String beautifiedName = null;
		if (resolvedName != null && !"".equals(resolvedName))//$NON-NLS-1$
			beautifiedName = resolvedName;
		else
			beautifiedName = PeopleUtil.beautifyContactId(getContactId());
		return beautifiedName; 
	} 
	
	public void setDirectoryInfo(DirectoryInfo dirInfo){
		this.dirInfo = dirInfo;
		// With old value null, this fires on every call, even if the same info is set again.
		propChangeSupport.firePropertyChange("directoryInfo", null, dirInfo); //$NON-NLS-1$
	}
	
	/**
	 * @return displayName
	 */
	public String getDisplayName() {
		// If no display name is set, the resolved name is used, or else the beautified contact id.
		// The beautified form is written back into the field on each call, and the result is
		// wrapped for bidirectional text.
		if (displayName == null || displayName.length() == 0) {
			String name = getName();
			if (name != null && name.length() > 0) {
				displayName = name;
			} else {
				displayName = getContactId();
			}
		}
		if (displayName != null) {
			displayName = PeopleUtil.beautifyContactId(displayName);
		}
		return SwtUtils.getBIDIName(displayName);
	}
	
	/**
	 * @param name
	 */
	public void setDisplayName(String name) {
		String oldDisplayName = this.displayName;
		this.displayName = name;

		// The event fires when the name changes, or when there was no previous name. Setting null
		// over an existing name fires nothing. The reported new value is the computed display
		// name, not the raw argument.
		if (name != null && oldDisplayName != null && 
				name.compareTo(oldDisplayName) != 0) {
			propChangeSupport.firePropertyChange("displayName", oldDisplayName, getDisplayName()); //$NON-NLS-1$
		} else if (oldDisplayName == null) {
			propChangeSupport.firePropertyChange("displayName", null, getDisplayName()); //$NON-NLS-1$
		}

	}
	
	public long getLastChatTime() {
		return lastChatTime;
	}

	/**
	 * @param lastChatTime
	 */
	public void setLastChatTime(long lastChatTime) {
		// update if bigger
		if( lastChatTime > this.lastChatTime )
			this.lastChatTime = lastChatTime;
	}
	
	/**
	 * Determines if this person has any alerts associated with them.
	 *  
	 * @return True if this user has alerts, false if there are no alerts
	 * to associate with them 
	 */
	public boolean hasAlerts(){
		boolean hasAlerts = false;
		
		if(alerts != null && alerts.size() > 0){
			hasAlerts = true;	
		}

		return hasAlerts;
	}
	
	/**
	 * Get all {@link Alert} that are active on this person.
	 * 
	 * @return Active {@link Alert}s
	 */
	public Vector<Alert> getAlerts() {
		
		if(alerts == null){
			alerts = new Vector<Alert>(1);
		}		
		return alerts;
	}
	
	public void clearAlerts(){
		if(alerts != null){
			alerts.clear();
		}
	}
	
	/**
	 * Set the alerts associated with this person
	 * 
	 * @param pa The alerts to tie to this person
	 */
	public void setAlerts(Vector<Alert> pa) {
		// getAlerts() creates an empty vector when none exists, so the old value in the event is
		// never null.
		Vector<Alert> oldalerts = this.getAlerts();
		this.alerts = pa;
    	propChangeSupport.firePropertyChange("alerts", oldalerts, pa); //$NON-NLS-1$
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rcp.realtime.livenames.LiveName#setExtendedStatusProvider(com.ibm.rcp.realtime.livenames.ExtendedStatusProvider)
	 */
	public void setExtendedStatusProvider(ExtendedStatusProvider extStatusProvider) {
		// force recomputation of the status
		this.extStatusProvider = extStatusProvider;
		refreshStatus();
	}
	
	public ExtendedStatusProvider getExtendedStatusProvider() {
		return extStatusProvider;
	}
	
	public void refreshStatus() {
		// Passing -1 as the old value makes the event fire even when the status is unchanged,
		// because the two values differ unless the status itself is -1.
		propChangeSupport.firePropertyChange("status", -1, this.status); //$NON-NLS-1$
	}
	
	/**
	 * Get the time (relative to system time) when the people UI last requested a watch
	 * on this person.
	 * 
	 * @return
	 */
	public long getLastWatchRequest() {

		return lastWatchRequest;
	}
	
	/**
	 * Records the time of the latest watch request on this person.
	 */
	protected void refreshWatchRequest() {
		lastWatchRequest = System.currentTimeMillis();
	}
	
	/**
	 * Notifies listeners that this person has been evicted from the
	 * watch list.
	 */
	public void removedFromWatchList() {
		// Old and new differ, so this event always fires.
		propChangeSupport.firePropertyChange("evictedFromWatchList", //$NON-NLS-1$
				false, true);
	}
	
	public Image getStatusImage() {
		Image res = null;
		// An extended status provider takes priority. If it returns null, the community icon key
		// is used.
		if (extStatusProvider != null) {
			res = extStatusProvider.getStatusImage(status);
		}
		if (res == null) {
			StatusImageKey key = getStatusImgKey();
			if (key != null) { 
				res = ImageMgr.getInstance().getStatusImage(key);
			}
		}
		return res;
	}
	
	public StatusImageKey getStatusImgKey() {
		// The base image key is built once per community. Example: community id "c1" and icon path
		// "img/a.png" give "c1_img/a.png". setCommunityId clears it so it is rebuilt. The status,
		// alert and external extensions below are refreshed on every call because they change
		// independently.
		if (statusImgKey == null && 
				CommunityUtil.getCommunity(communityId) != null) {
			ICommunityIcon icon = CommunityUtil.getCommunity(communityId).getIcon();
			Image cslMain = icon.getImage();
			String key = this.communityId +"_"+ icon.getPath(); //$NON-NLS-1$
			statusImgKey = new StatusImageKey(cslMain, key);
			int transPercent = ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent();
			statusImgKey.setBaseImgTransparencyPercent(transPercent);
		}
		if (statusImgKey != null) {
			statusImgKey.setStatus(status);
			if (hasAlerts()) {
				statusImgKey.setOtherStatusExtension(StatusExtension.EXT_ALERT_ME_WHEN);
			} else if (statusImgKey.getOtherStatusExtension() != null) {
				statusImgKey.setOtherStatusExtension(null);
			}
			// mark for "external" if appropriate
			if ((this.isExternal()) && !(this.isTelephoneNumber())) {
				if (PeopleUtil.isOnline(this)) {
					statusImgKey.setStatusExtension(StatusExtension.EXT_EXTERNAL);
				} else {
					statusImgKey.setStatusExtension(StatusExtension.EXT_EXTERNAL_OFFLINE);
				}
			} else {
				statusImgKey.setStatusExtension(null);
			}
			
		}
		return statusImgKey;
	}
	
	/**
	 * Can be used to either specify a prior-computed statusImgKey or null to force re-compute
	 * 
	 * @param statusImgKey
	 */
	public void setStatusImgKey(StatusImageKey statusImgKey) {
		StatusImageKey oldKey = this.statusImgKey;
		this.statusImgKey = statusImgKey;
		propChangeSupport.firePropertyChange("statusImgKey", oldKey, statusImgKey); //$NON-NLS-1$
	}

	/**
	 * Gets a reference to the map of in-memory logins, creating it if needed.
	 * 
	 * @return Map
	 */
	protected Map<String, PersonLogin> getPersonLoginMap() {
		if (logins == null) {
			logins = new HashMap<String, PersonLogin>();
		}
		return logins;
	}

	/**
	 * Returns the person logins for this instance. If there are no logins,
	 * returns a zero-sized array.
	 * 
	 * @return Person logins
	 * @see IPersonLogin#getLoginId()
	 */
	public IPersonLogin[] getPersonLogins() {
		IPersonLogin[] res = null;
		if (this.logins != null) {
			res = new IPersonLogin[this.logins.size()];
			int i = 0;
			for (PersonLogin login : this.logins.values()) {
				res[i++] = login;
			}
		} else {
			res = new IPersonLogin[0];
		}
		return res;
	}
	
	public IPersonLogin getPersonLogin(String loginId) {
		return getPersonLoginById(loginId, false);
	}
	
	protected PersonLogin getPersonLoginById(String loginId, boolean broadcastIfNotFound) {
		PersonLogin res = null;
		if (logins != null) {
			res = this.logins.get(loginId);
			// If the exact id is missing, fall back to the only login when there is exactly one,
			// else to the login stored under the empty id. Otherwise return null.
			if ((res == null) && (broadcastIfNotFound)) {
				if (logins.size() == 1) {
					res = logins.values().iterator().next();
				} else {
					res = logins.get(""); //$NON-NLS-1$
				}
			} 
		}
		return res;
	}
	
	protected synchronized void addPersonLogin(IPersonLogin personlogin) {
		// add to map
		Map<String, PersonLogin> map = getPersonLoginMap();
		synchronized (map) {
			map.put(personlogin.getLoginId(), (PersonLogin)personlogin);
		}
	}
	
	protected PersonLogin removePersonLogin(String loginId) {
		PersonLogin res = null;
		if (logins != null) {
			// This locks the map itself, as addPersonLogin does.
			synchronized (logins) {
				res = logins.remove(loginId);
			}
		}
		return res;
	}
	
	protected void clearPersonLogins() {
		if (logins != null && logins.size() > 0) {
			synchronized (logins) {
				logins.clear();
			}
		}
	}
	
	/**
	 * return the hoover text for the icon.
	 */
	public String getHoverText() {
		return buildHoverText();
	}
	
	/**
	 * Build string for tooltip/hoover text
	 * @return
	 */
	private String buildHoverText(){
		// base hover text
		CommunityInternal community = CommunityUtil.getCommunity(getCommunityId());
		if (community == null) {
			return ""; // community not created yet //$NON-NLS-1$
		}
		String hover_comid = community.getHost();
		String lastChat = PeopleUtil.getLastChatString(this);
		StringBuffer contactText = new StringBuffer();
		
		//display name
		contactText.append(displayName).append("\n");
		//status message
		if (statusText != null) {
			contactText.append(statusText).append("\n");
		}
		
    	contactText.append(Messages.hover_community).append(" ");	
		
        // the provider id may be missing
    	String providerId = community.getProviderId();
    	// The provider id is skipped when null or when it is the literal text "null".
    	if ( providerId != null && !"null".equals(providerId) ) {	
	    	contactText.append(providerId).append(" ");	
		}
    	contactText.append("(");
    	
    	// right-to-left mark
    	if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
    		contactText.append("\u200f");
    	
    	contactText.append(hover_comid);
    	contactText.append(")");
    	
		//user location
		if (location != null){
			String hover_location = PeopleUtil.getLocationString(this);
			if (hover_location != null && hover_location.length() > 0){
				contactText.append("\n").append(Messages.hover_location).append(" ");
				contactText.append(hover_location);
			}
		}
		
		//last chat time	
		if (lastChat != null){
			contactText.append("\n").append(Messages.hover_lastchat).append(" ");
			contactText.append(lastChat);
		}
		return contactText.toString();	
	}
	
	public String toString() {
		// id already ends in "::" plus the community id, so for "user1::c1" this prints
		// "user1::c1::c1".
		return id + "::" + communityId; //$NON-NLS-1$
	}

	public boolean isWatched() {
		boolean res = false;
		if (rtcPerson != null) {
			res = rtcPerson.isSubscribed();
		}
		return res;
	}

	protected void setRtcPerson(Person rtcPerson) {
		this.rtcPerson = rtcPerson;
	}
	
	public void setData(String key, Object data) {
		if (key != null) {
			getDataMap().put(key, data);
		}
	}
	
	public Object getData(String key) {
		return  getDataMap().get(key);
	}
	
	public Object removeData(String key) {
		return getDataMap().remove(key);
	}

	private Map<String,Object> getDataMap() {
		if (dataMap == null) {
			// The map is created lazily and wrapped so that single get, put and remove calls are
			// synchronized.
			dataMap =  Collections.synchronizedMap(new HashMap<String,Object>());
		}
		return dataMap;
	}
	
	public PresentityKey getPresentityKey() {
		// The key is cached. setGatewayCommunity, setIsExternal and setContactId clear it.
		if (presentityKey == null) {
			if (gwCommunity != null) {
				presentityKey = new PresentityKey(contactId, gwCommunity, isExternal);
			} else {
				presentityKey = new PresentityKey(contactId, isExternal);
			}
		}
		return presentityKey;
	}
	
	/**
	 * A sanity check method that can be used to determine if this
	 * instance can be used (i.e. the minimum of what defines it should
	 * be filled in).
	 */
	public boolean isValid() {
		boolean res = false;
		if (contactId != null && communityId != null) {
			res = true;
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.Person#isExternal()
	 */
	public boolean isExternal() {
		return isExternal;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.Person#isAnonymous()
	 */
	public boolean isAnonymous() {
		return isAnonymous;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.people.PersonInternal#setIsAnonymous(boolean)
	 */
	public void setIsAnonymous(boolean isAnonymous) {
		if (this.isAnonymous == isAnonymous) {
			// Returning early avoids firing an event when nothing changed.
			return;
		}
		this.isAnonymous = isAnonymous;
		propChangeSupport.firePropertyChange("isAnonymous", !isAnonymous, isAnonymous); //$NON-NLS-1$
	}
	
	/**
	 * This method can be used to set an existing person instance's external value to something
	 * different. The person id and presentity key are regenerated.
	 * 
	 * @param isExternal
	 */
	public void setIsExternal(boolean isExternal) {
		if (this.isExternal == isExternal) {
			return;
		}
		this.isExternal = isExternal;
		// id, contactId and communityId all feed equals() and hashCode(), so changing any of them
		// while the instance sits in a hashed collection changes its bucket.
		this.id = getPersonId(contactId, communityId, isExternal);
		this.presentityKey = null;  // regen
		propChangeSupport.firePropertyChange("external", //$NON-NLS-1$
				!isExternal, isExternal);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash sums the same three fields that equals() compares, so equal instances hash
		// alike.
		int hashcode = 0;
		if( this.id != null ) 
			hashcode += this.id.hashCode();
		if( this.contactId != null ) 
			hashcode += this.contactId.hashCode();
		if( this.communityId != null ) 
			hashcode += this.communityId.hashCode();

		return hashcode;
	}

	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PersonImpl) {
			PersonImpl p = (PersonImpl) o;
			
			// A null field never matches, so an instance whose contact id or community id is null
			// is not equal even to itself.
			result = p.communityId != null && p.communityId.equals(this.communityId) &&
			p.contactId != null && p.contactId.equals(this.contactId) &&
			p.id != null && p.id.equals(this.id);
		}
		return result;
	}
	
	/**
	 * Sends a status broadcast to listeners
	 */
	public void broadcastCurrentStatus(){
		if (this.personAdapter != null) {
			this.personAdapter.broadcastCurrentStatus();
		}
	}
	
	/**
	 * This can be used to set a random field name to an arbitrary value.
	 */
	public void updateProperty(String field, Object value){
		// With old value null, PropertyChangeSupport always fires this event, whatever the value.
		propChangeSupport.firePropertyChange(field, null, value);
	}
	
	/**
	 * Checks whether the contact id matches the person type extension
	 * with the given id.
	 * 
	 * @param id Id of the person type extension.
	 * @return TRUE if it matches.
	 */
	public boolean isType(String id)
	{
		boolean result = false;
		
		PersonTypeExt dTypeExt = PersonTypesExtMgr.getInstance()
		.getPersonTypeExtById(id);
		if(dTypeExt != null) {
			result = dTypeExt.matches(contactId);
		}

		return result;
	}
	
	public boolean isTelephoneNumber(){
		boolean res = false;
		// A person counts as a telephone number if the data flag is present, with any value, or
		// the contact id matches the "telephoneNumber" person type.
		if( (getData("tcspiPerson") == null) && (!isType("telephoneNumber")) ) { //$NON-NLS-1$ //$NON-NLS-2$
			res = false;
		} else {
			res = true;
		}
		return res;
	}
	
	public void setIsTelephoneNumber(boolean isTelephone) {
		if( isTelephone ) {
			setData("tcspiPerson", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			removeData("tcspiPerson"); //$NON-NLS-1$			
		}
	}

	private boolean testCapabilityValue(String value) {
		// Any non-null value except "false", in any case, counts as supported, including the empty
		// string.
		return (value != null) && (!"false".equalsIgnoreCase(value)); //$NON-NLS-1$;
	}
}
