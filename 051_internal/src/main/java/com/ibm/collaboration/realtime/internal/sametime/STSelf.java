package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.SelfLocationEvent;
import com.ibm.collaboration.realtime.SelfStatusEvent;
import com.ibm.collaboration.realtime.internal.SelfImpl;
import com.lotus.sametime.awareness.AttributeEvent;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.MyAttributeListener;
import com.lotus.sametime.capability.CapabilitiesServiceListener;
import com.lotus.sametime.capability.Capability;
import com.lotus.sametime.capability.CapabilityEvent;
import com.lotus.sametime.capability.CapabilityService;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.MyStatusEvent;
import com.lotus.sametime.community.MyStatusListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STExtendedAttribute;
import com.lotus.sametime.core.types.STUserStatus;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STSelf extends SelfImpl implements MyStatusListener, MyAttributeListener,
		LoginListener,LocationServiceListener,CapabilitiesServiceListener {

	//Our Sametime session
	protected STSession _session = null;

	/**
	 * The service used to log in to Sametime
	 */
	protected CommunityService _communityService;

	/**
	 * The service used to send my attributes
	 */
	private AwarenessService _awarenessService;
	
	/**
	 * Handle to location service used to set own location
	 */
	private LocationService _locationService;
	
	/**
	 * Service to set own capabilities via capabilities
	 * interface in 7.5 clients
	 */
	private CapabilityService _capabilityService;

	/**
	 * Vector of single listeners on this self username
	 * and status
	 */
	protected Vector _selfListeners = new Vector();

	/**
	 * Whether the location service is currently available
	 */
	private boolean _locationServiceAvailable = false;
	
	/**
	 * Queue to set location when its service becomes available
	 */
	private Location _locationToSet = null;

	/**
	 * Availability state of capability service
	 */
	private boolean _capabilityServiceAvailable = false;
	
	/**
	 * Vector of capabilities I've subscribed to
	 */
	private Vector _mySubscribedCapabilities;
	
	/**
	 * Custom capabilities list that is built up as each
	 * custom capability is set/removed. All custom capabilities
	 * are sent as one attribute whose value is encoded from this
	 */
	private Properties customCapabilitiesList = new Properties();
	
	/**
	 * If doing 7.5 legacy attribute mode and a custom location is sent
	 * before service is available need to store it and send it when 
	 * service becomes available
	 */
	private Properties customLocationAttrs = null;
	
	/**
	 * Custom capability keys whose removal emptied the custom list and
	 * removed the custom attribute; reported as removed in myAttrRemoved
	 */
	private Vector _removedCustomKeys = new Vector();
	
	//logger
	private static final Logger _logger = Logger.getLogger(STSelf.class.getName());
	
	private static final short MAJOR_VERSION_75 = 30;
	private static final short MINOR_VERSION_75 = 7501;
	
	/**
	 * 
	 * @param session st session
	 * @param rtcSession  our rtc session
	 */
	public STSelf(STSession session, RtcSession rtcSession) {
		super(rtcSession);
		_session = session;
		// The initial location from sign-in is queued here and sent in serviceAvailable when the
		// location service comes up.
		_locationToSet = _rtcSession.getSigninInfo().getInitialLocation();
		_mySubscribedCapabilities = new Vector();
		
		// Listeners are registered here, so login, location and capability callbacks can arrive as
		// soon as the services fire them.
		_communityService = (CommunityService)_session.getCompApi("com.lotus.sametime.community.STBase");
		_communityService.addLoginListener(this);
		
		String compName = "com.lotus.sametime.awareness.AwarenessComp";
		_awarenessService = (AwarenessService)_session.getCompApi(compName);
		
		compName = "com.lotus.sametime.location.LocationComp";
		_locationService = (LocationService)_session.getCompApi(compName);
		_locationService.addLocationServiceListener(this);
		
		compName = "com.lotus.sametime.capability.CapabilityComp";
		_capabilityService = (CapabilityService)_session.getCompApi(compName);
		_capabilityService.addCapabilitiesServiceListener(this);
		
	}

	/**
	 * changes the status of my attribute
	 * @param status  new user status
	 * @param statusDescription  new user status description
	 */
	synchronized public void changeStatus(String status, String statusDescription) {

		// The (int) cast keeps only the low 32 bits of the millisecond clock.
		STUserStatus stStatus = new STUserStatus(STPersonDocument.toSametimeStatus(status),
				(int)System.currentTimeMillis(), statusDescription);

		// Update the login service to change status.  Should solicit
		// updated status in myStatusChanged
		if (_communityService.isLoggedIn()) {
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("Using Login service to change my status " + "to ["
						+ status + "::" + stStatus.getStatusType() + "]");
			_communityService.getLogin().changeMyStatus(stStatus);
		} else {
			_logger.logp(Level.SEVERE,STSelf.class.getName(),"changeStatus","community service is not logged in");
		}
	}


	/**
	 * Called when my status changes. Stores the new status and
	 * notifies listeners if the awareness service is available
	 * 
	 * @param myEvent
	 *            the status event object
	 */
	public void myStatusChanged(MyStatusEvent myEvent) {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] params = { _key.getId(), new Integer(myEvent.getStatus().getStatusType()), myEvent.getStatus().getStatusDescription()};
			_logger.entering(STSelf.class.getName(),"myStatusChanged",params);
		}
		
		// The status is always stored, but listeners hear of it only while the awareness service
		// is available.
		_status  = STPersonDocument.toRtcStatus(myEvent.getStatus().getStatusType());
		_statusDescription = myEvent.getStatus().getStatusDescription();
		// verify if Awareness component is available
        if ( _awarenessService.isServiceAvailable() )
        	notifyMyStatusChanged();
	}

	protected void notifyMyStatusChanged() {
		if (_logger.isLoggable(Level.FINER)) {
			Object[] params = { _key.getId() };
			_logger.entering(STSelf.class.getName(),"sendMyStatusChanged",params);
		}
		
		SelfStatusEvent event = new SelfStatusEvent(this,this,_status,_statusDescription);
        super.myStatusChanged(event);
	}

	
	/**
	 * sets a list of capabilities, removing the ones no longer present
	 * @param capabilties
	 */
	public synchronized void setCapabilities(CapabilitiesList capabilties) {

		 // Only new or changed values are sent. Unchanged entries cause no traffic.
		 Iterator iter = capabilties.getKeys().iterator();
		 while(iter.hasNext()){
			 String key = (String)iter.next();
			 String value = capabilties.getCapabilityByKey(key);
			 if(_capabilities.exists(key)) {
				 String currentValue = _capabilities.getCapabilityByKey(key);
				 if(!currentValue.equals(value)) {
					 setCapability(key,value);
				 }
			 } else {
				 setCapability(key,value);
			 }
		 }
		 //remove keys that are not in the new list
		 Set oldKeys  = _capabilities.getKeys();
		 Set newKeys = capabilties.getKeys();
		 oldKeys.removeAll(newKeys);
		 Iterator iter1 = oldKeys.iterator();
		 while(iter1.hasNext()) {
			 String key = (String)iter1.next();
			 removeCapability(key);
		 }
		// Replaced only after the diff, so the comparisons above see the previous list.
		// capabilityServiceAvailable later resends from this list.
		_capabilities = capabilties;
	}
	
	/**
	 * Sends each of my current capabilities again, as set by setCapabilities.
	 */
	public synchronized void rebroadcastCurrentCapabilities() {
		Iterator iter = _capabilities.getKeys().iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			setCapability(key, _capabilities.getCapabilityByKey(key));
		}
	}

	/**
	 * Checks the server version reported by the login
	 * @return true if server is 7.5 or later, false if not
	 */
	private  boolean isServer_7_5() {
		int ver = _communityService.getLogin().getServerVersion();
		// The server version packs major in the high 16 bits and minor in the low 16. For example,
		// major 30 and minor 7501 arrive as 30 * 65536 + 7501 = 1973581, which counts as 7.5.
		// Major 31 with any minor also counts, and major 30 with minor 7500 does not.
		short major = (short) (ver>>16);
		short minor = (short)(ver & 0xFFFF);
		if((major > MAJOR_VERSION_75) ||
				(major == MAJOR_VERSION_75 && minor >= MINOR_VERSION_75)) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Sets a single capability as an old style awareness attribute.
	 * Unknown keys are sent as part of the custom attribute. 7.5
	 * capabilities are skipped when the new capability api is usable
	 * 
	 * @param key the capability key name i.e like LocationCity
	 * @param value the capability value 
	 */
	private void setCapabilityOld(String key, String value) {

		 Integer oldAttributeId = STRtcSession.capabilityToOldAttribute(key);
		 if(oldAttributeId ==null) {
			 oldAttributeId = STRtcSession.capabilityToOldAttribute("Custom");
			 customCapabilitiesList.put(key, value);
			 value = encodeCustomCapabilities(customCapabilitiesList);
			 key = "Custom";
		 }
		 
		// The key has already been rewritten to "Custom" for unknown keys, so this check tests the
		// custom attribute rather than the caller's key.
		if(STRtcSession.s_75_capabilities.contains(key) && (_capabilityServiceAvailable || isServer_7_5())) {
			return; //set by new capabilities to prevent loop
		}

		STExtendedAttribute attribute = new STExtendedAttribute(oldAttributeId.intValue(), value);
		_awarenessService.changeMyAttr(attribute);
		
	}
	
	/**
	 * Set a capability through the capability service, which is
	 * expected to be available
	 * @param key
	 * @param value
	 * 	Keys not known as capabilities are set as a custom capability.
	 * 	Keys/values of custom capabilities are tracked here and sent
	 * 	out together as the custom capability
	 */
	private void setCapabilityNew(String key, String value) {
		
		Integer stCapabilityId = STRtcSession.capabilityKeyToInt(key);
		
		if(stCapabilityId== null) {
			if(_logger.isLoggable(Level.FINER)) {
				_logger.finer("Encountered a custom capability key ["+key+"] value ["+ value +"]");
			}
			stCapabilityId  = STRtcSession.capabilityKeyToInt("Custom");
			customCapabilitiesList.put(key, value);
			value = encodeCustomCapabilities(customCapabilitiesList);
		}
		
		// Subscribes only once per capability id. Custom keys all share the "Custom" id, so they
		// share one subscription.
		if(!_mySubscribedCapabilities.contains(stCapabilityId)) {
			_capabilityService.subscribeToMyCapability(stCapabilityId.intValue());
			_mySubscribedCapabilities.add(stCapabilityId);
		}
		
		// The value is sent using the platform default charset, and capabilityChanged decodes with
		// new String(byte[]), which uses the same default.
		_capabilityService.setMyCapability(stCapabilityId.intValue(), value.getBytes());
		
	}
	
	
	/**
	 * Sets a capability using the old attribute where supported and,
	 * if the capability service is available, as a new capability
	 * @param key Capability key
	 * @param value Capability value
	 */
	private void setCapability(String key, String value) {
		if(_logger.isLoggable(Level.FINER)) {
			Object[] params =  new Object[2];
			params[0]  = key;
			params[1] = value;
			_logger.entering(STSelf.class.getName(),"setCapability",params);
		}
		
		// The old attribute path always runs first and outside the lock. The new capability path
		// runs only while the capability service is marked available.
		setCapabilityOld(key,value);
		
		synchronized (this){
			if(_capabilityServiceAvailable) {
				setCapabilityNew(key,value);
			}
		}
	}

	public void changeMyAttrFailed(AttributeEvent event) {
		String key = STRtcSession.oldCapabilityIntToKey(event.getAttributeKey());
		String value = event.getAttribute().getString();
		super.setCapabilityFailed(key, value, event.getReason());
	}

	
	/**
	 * If custom capability change the value and fire that capability event
	 */
	public void myAttrChanged(AttributeEvent evt) {
		if(_logger.isLoggable(Level.FINER)) {
			Object[] params = new Object[1];
			params[0] = new Integer(evt.getAttribute().getKey());
			_logger.entering(STSelf.class.getName(),"myAttrChanged",params);
		}
		STExtendedAttribute attr = evt.getAttribute();
		String key = STRtcSession.oldCapabilityIntToKey(attr.getKey());
		// Attribute ids with no capability key are ignored.
		if(key == null) {
			_logger.logp(Level.FINEST,STSelf.class.getName(),"myAttrChanged","attribute key is null - ignoring unknown attributes");
			return;
		}
		// Each pair in the custom attribute is reported as a separate change. Keys missing from
		// the new value are not reported as removed.
		if(key.equals("Custom")) {
			HashMap customCapabilities = parseCustomCapabilityString(attributeValueToString(attr));
			Iterator iter = customCapabilities.keySet().iterator();
			while(iter.hasNext()) {
				String capKey = (String)iter.next();
				String value = (String)customCapabilities.get(capKey);
				super.myCapabilityChanged(capKey,value);
			}
		}
		else
		{
			String value = attributeValueToString(attr);
			super.myCapabilityChanged(key, value);
		}
	}  

	public void removeMyAttrFailed(AttributeEvent event) {
		
		// Without the attribute there is no key to report, so the failure is dropped.
		if(event.getAttribute()==null) {
			return;
		}
		String key = STRtcSession.oldCapabilityIntToKey(event.getAttribute().getKey());
		super.removeCapabilityFailed(key, event.getReason()); 
	}


	/**
	 * If a deleted attribute want to update own capabilities
	 */
	public void myAttrRemoved(AttributeEvent evt) {
	 	String key = STRtcSession.oldCapabilityIntToKey(evt.getAttributeKey());
	 	if(key ==null) {
	 		_logger.logp(Level.FINEST,STSelf.class.getName(),"myAttrRemoved","attribute key is null - ignore unknown attributes");
	 		return;
	 	}
	 	//if custom tell them all removed
	 	if(key.equals("Custom")) {
            // Removing the custom attribute reports every tracked custom key as removed, then
            // forgets them all.
            Object[] removed;
            synchronized (_removedCustomKeys) {
            	removed = _removedCustomKeys.toArray();
            	_removedCustomKeys.clear();
            }
            for(int i = 0; i < removed.length; i++) {
            	if(!customCapabilitiesList.containsKey(removed[i])) {
            		super.myCapabilityRemoved((String)removed[i]);
            	}
            }
            Iterator iter = customCapabilitiesList.keySet().iterator();
            while(iter.hasNext()) {
            	super.myCapabilityRemoved((String)iter.next());
            }
            customCapabilitiesList.clear();
	 	} else {
	 		super.myCapabilityRemoved(key);
	 	}

	}

	
	/**
	 * Removes a capability regardless of whether running Sametime in 
	 * old or new mode
	 * @param capabilityKey
	 */
	private void removeCapability(String capabilityKey) {
		if(_logger.isLoggable(Level.FINER)) {
			Object[] params = new Object[1];
			params[0] = capabilityKey;
			_logger.entering(STSelf.class.getName(),"removeCapability",params);
		}
		// On 7.5 or with the capability service up, 7.5 capabilities live only in the new API, so
		// there is no old attribute to remove.
		if(STRtcSession.s_75_capabilities.contains(capabilityKey) && (_capabilityServiceAvailable || isServer_7_5())) {
			//this capability can only be set with new api
		} else {
			removeCapabilityOld(capabilityKey);
		}
		// Always attempted; removeCapabilityNew itself does nothing for known ids while the
		// service is unavailable. customCapabilitiesList is shared by both paths, so the key is
		// usually already gone by the time this runs.
		removeCapabilityNew(capabilityKey);
	}
	
	public void removeCapabilityOld(String capabilityKey) {
		Integer oldAttribute = STRtcSession.capabilityToOldAttribute(capabilityKey);
		
		if(oldAttribute ==null) { // no old attribute for this key, use custom attribute
			oldAttribute = STRtcSession.capabilityToOldAttribute("Custom");
			if(customCapabilitiesList.containsKey(capabilityKey)) {
				customCapabilitiesList.remove(capabilityKey);
			}
			// When the last custom key goes, the whole custom attribute is removed instead of
			// sending an empty encoded string. Reason 1 is reported if awareness is down.
			if(customCapabilitiesList.size() == 0) {
				synchronized (this){
					if ( _awarenessService.isServiceAvailable() ) {
						synchronized (_removedCustomKeys) {
							_removedCustomKeys.add(capabilityKey);
						}
						_awarenessService.removeMyAttr(oldAttribute);
					} else {
						super.removeCapabilityFailed(capabilityKey, 1);
					}
				}
			} else {
				STExtendedAttribute attribute = new STExtendedAttribute(oldAttribute.intValue(),encodeCustomCapabilities(customCapabilitiesList));
				_awarenessService.changeMyAttr(attribute);
			}
			return;
		}
		
		 // Reason 1 reports a removal that could not be sent because awareness is down.
		 if(!_awarenessService.isServiceAvailable()) {
			 super.removeCapabilityFailed(capabilityKey, 1);
		 } else {
			 _awarenessService.removeMyAttr(oldAttribute);   
		 }
	}
	
	public void removeCapabilityNew(String  capabilityKey) {
		Integer stCapabilityId = STRtcSession.capabilityKeyToInt(capabilityKey);
		if(stCapabilityId == null) {
			//remove the custom capability
			stCapabilityId = STRtcSession.capabilityKeyToInt("Custom");
			if(customCapabilitiesList.containsKey(capabilityKey)) {
				customCapabilitiesList.remove(capabilityKey);
			}
			if(customCapabilitiesList.size() == 0) {
				synchronized (this){
					if(_capabilityServiceAvailable) {
						_capabilityService.removeMyCapability(stCapabilityId.intValue());
					}
				}
			} else {
				synchronized (this){
					if(_capabilityServiceAvailable)
						_capabilityService.setMyCapability(stCapabilityId.intValue(),encodeCustomCapabilities(customCapabilitiesList).getBytes());
				}
			}
			
			return;
		}
		synchronized (this){
			if(_capabilityServiceAvailable) {
				_capabilityService.removeMyCapability(stCapabilityId.intValue());
			}
		}
	}
	


	/**
	 * Listener - called if I log in
	 * @param loginEvent
	 */
	public void loggedIn(LoginEvent loginEvent) {
		_logger.entering(STSelf.class.getName(), "loggedIn, this = "+ this + " ,event source = " + loginEvent.getSource());
		// The presentity key is taken from the login, and capabilityChanged compares incoming
		// events against it.
		String selfId = loginEvent.getLogin().getMyUserInstance().getId().getId();
		_key = new PresentityKey(selfId);
	}

	/**
	 * Listener if I log out
	 * @param loginEvent
	 */
	public void loggedOut(LoginEvent loginEvent) {
		if(_logger.isLoggable(Level.FINER)) {
			Object[] params = new Object[2];
			params[0] = _key.getId();
			params[1] = new Integer(loginEvent.getReason());
			_logger.entering(STSelf.class.getName(),"loggedOut",params);
		}
	}


	/**
	 * Parses an encoded custom capabilities string, where ; separates
	 * pairs and = separates name and value, into a map of names to values
	 */
	HashMap parseCustomCapabilityString(String customCapabilitiesString) {
		// Only entries with exactly one "=" and a non-empty value survive. "a=1;b=2" gives {a=1,
		// b=2}, while "c", "e=" and "d=1=2" are dropped. An empty input gives an empty map.
		HashMap temp = new HashMap(1);
		String[] capabilities = customCapabilitiesString.split(";");
		for(int i=0;i< capabilities.length ;i++) {
			try {
				// Entries without an "=" split to one element and are skipped by the length check.
				String[] keyValuePairs = capabilities[i].split("=");
				if(keyValuePairs.length ==2) {
				temp.put(keyValuePairs[0],keyValuePairs[1]);
				}
			} catch(ArrayIndexOutOfBoundsException e) {
				System.out.println(capabilities[i]);
				e.printStackTrace();
			}
		}
		return temp;
	}

	

	/**
	 * Used to convert the set of custom capabilities to a string.
	 * Properties contains list of names:values for custom 
	 * capabilities.
	 * @return format where = separates names:values and ; separates
	 * name value pairs
	 */
	public  String encodeCustomCapabilities(Properties customList) {
		// Produces name=value pairs joined by ";". For example, {a=1, b=2} gives "a=1;b=2", in the
		// Properties iteration order rather than insertion order. Names and values must not
		// contain ";" or "=", or parseCustomCapabilityString will not read them back.
		StringBuffer customCapabilities = new StringBuffer();
		Iterator iterator = customList.keySet().iterator();
		while(iterator.hasNext()) {
			String currentKey = (String)iterator.next();
			String currentValue = (String)customList.get(currentKey);
			customCapabilities.append(currentKey);
			customCapabilities.append("=");
			customCapabilities.append(currentValue);
			customCapabilities.append(";");
		}
		if(customCapabilities.length() > 0) {
			// Drops the trailing ";" after the last pair. An empty list gives "".
			customCapabilities.deleteCharAt(customCapabilities.length()-1);
		}
		return customCapabilities.toString();
	}
	
	
	protected void setContactId(String contactId) {
		_contactId = contactId;
	}

	protected void setDisplayName(String name) {
		_displayName = name;
	}


	/**
	 * Sets my location through the location service if it is
	 * available, along with any custom location attributes.
	 * Otherwise the location is queued until the service
	 * becomes available
     * @param location the location set by the client
	 */
	public synchronized void setLocation(Location location) {
 		// A null location is reported as a failure with reason 0 and nothing is sent.
 		if(location ==null) {
 			super.setLocationFailed(0);
 			return;
 		}

 		com.lotus.sametime.location.Location stLocation = new com.lotus.sametime.location.Location(
 			location.getCallMe(),
 			location.getCity(),
 			location.getCountryName(),
 			location.getState(),
 			location.getPhoneNumber(),
			location.getUserDefinedLocationName(),
			location.getPostalCode(),
			location.getTimeZoneId(),
			location.getActualTimeZoneId()
 			);
 		
 		if(_locationServiceAvailable) {
 			_locationService.setMyLocation(stLocation);
 			//set custom location properties too
 			if(!location.getCustomAttributes().isEmpty())
 				setCustomLocationAttributes(location.getCustomAttributes());
 		} else {
 			// Only the latest location is kept. A later call replaces any earlier queued one.
 			_locationToSet = location;
 		}
	}

	public void removeLocation() {
		if(_locationServiceAvailable) {
			_locationService.removeMyLocation();
		}
	}
	
	/**
	 * Set the custom location attributes as a capability.
	 * If the server is 7.5 and the capability service is not yet
	 * available, they are kept and sent when it becomes available
	 * @param customLocationProps
	 */
	public void setCustomLocationAttributes(Properties customLocationProps) {
		String encodedAttrs = encodeCustomCapabilities(customLocationProps);
		setCapability("CustomLocation",encodedAttrs);
		// These are kept so capabilityServiceAvailable can send them once the capability service
		// comes up.
		if(isServer_7_5() && !_capabilityServiceAvailable) {
			customLocationAttrs = customLocationProps;
		}
		
	}

	public void myLocationChanged(LocationEvent event) {
		com.lotus.sametime.location.Location stLocation = event.getLocation();
		Location location = new Location();
		location.setCallMe(stLocation.getCallMe());
		location.setCity(stLocation.getCity());
		location.setCountryName(stLocation.getCountryName());
		location.setState(stLocation.getState());
		location.setPhoneNumber(stLocation.getPhoneNumber());
		location.setUserDefinedLocationName(stLocation.getUserDefinedLocationName());
		location.setPostalCode(stLocation.getZipCode());
		location.setTimeZoneId(stLocation.getTimeZoneId());
		location.setActualTimeZoneId(stLocation.getActualTimeZoneId());
		_location = location;
		SelfLocationEvent myEvent = new SelfLocationEvent(this,this);
		super.myLocationChanged(myEvent);
	}


	public void myLocationChangeFailed(LocationEvent event) {
		super.setLocationFailed(event.getId()); 
	}

	public void myLocationRemovedFailed(LocationEvent event) {
		super.myLocationRemoveFailed(event.getId());  
	}

	public void myLocationRemoved(LocationEvent event) { 
		_location = null;
		super.myLocationRemoved(event.getId());
	}

	public void locationChanged(LocationEvent arg0) { 
	}

	public void locationRemoved(LocationEvent arg0) { 
		
	}

	/**
	 * Tracks whether location service is available or not
	 * If it is and there was a pending location set the
	 * new location here.
	 */
	public synchronized void serviceAvailable(LocationEvent arg0) {
		// The flag is set before calling setLocation, so the queued location is sent instead of
		// being queued again. The call reenters this object's lock.
		_locationServiceAvailable = true;
		if(_locationToSet != null) {
			setLocation(_locationToSet);
			_locationToSet = null;
		}
	}

	public void serviceUnavailable(LocationEvent arg0) { 
		_locationServiceAvailable = false;
	}

	/**
	 * Validates the capability event is for this user and if
	 * so makes super.myCapabilityChanged(capabilityKey,value)
	 * call. Custom capabilities are reported one by one
	 */
	public void capabilityChanged(CapabilityEvent evt) {
			//check its for me
			PresentityKey userKey = STRtcSession.createPresentityKey(evt.getSTUser());
			// Capability events for other users are ignored, as are capability ids with no known
			// key.
			if(!userKey.equals(_key)) {
				return;
			}
			//Get 7.5 capability key here
			int stCapabilityId = evt.getCapabilityId();
			String capabilityKey = STRtcSession.capabilityIntToKey(stCapabilityId);
			
			if(capabilityKey == null) {
				return;
			}
			
			//Check its from one of my clients
			String myLoginId = getContactId();
			Capability[] loginCapabilities = evt.getCapabilities();
			for(int i =0;i< loginCapabilities.length;i++) {
				String loginId = loginCapabilities[i].getLoginId().getId();
				// Only values from capabilities whose login id equals this contact id are
				// reported. getContactId must not be null here.
				if(myLoginId.equals(loginId)) {
					// A custom capability carries several encoded pairs, so each pair is reported
					// as its own capability change.
					if(capabilityKey.equals("Custom") ) {
						HashMap customCapabilities = parseCustomCapabilityString(new String(loginCapabilities[i].getValue()));
						Iterator iter = customCapabilities.keySet().iterator();
						while(iter.hasNext()) {
							String key = (String)iter.next();
							String value = (String)customCapabilities.get(key);
							super.myCapabilityChanged(key,value);
						}
					} else {
						myCapabilityChanged(capabilityKey,new String(loginCapabilities[i].getValue()));
					}
				}
			}
		}
		
	
	/**
	 * Reports setCapabilityFailed on capability set failure
	 */
	public void myCapabilitySetFailed(CapabilityEvent evt) {
				int intId = evt.getId();
				String capabilityKey = STRtcSession.capabilityIntToKey(intId);
				super.setCapabilityFailed(capabilityKey, new String(evt.getValue()), evt.getReason());
	}



	/**
	 * Sets this capability service as available and resends
	 * the current stored list of my capabilities so all set
	 * as new capabilities, plus any pending custom location
	 * attributes
	 */
	public synchronized void capabilityServiceAvailable(CapabilityEvent evt) {
		// Repeated availability events are ignored, so the stored capabilities are resent only
		// once per unavailable-to-available transition.
		if(_capabilityServiceAvailable) {
			return;
		}
		_capabilityServiceAvailable = true;
		// Resends through the new API only; the old attributes were already sent by setCapability.
		Iterator iter = _capabilities.getKeys().iterator();
		while(iter.hasNext()) {
			String capabilityKey = (String)iter.next();
			setCapabilityNew(capabilityKey,_capabilities.getCapabilityByKey(capabilityKey));
		}
		
		// Sends custom location attributes that setCustomLocationAttributes kept while the
		// capability service was down on a 7.5 server, then drops them so they are sent once.
		if(customLocationAttrs != null) {
			setCapabilityNew("CustomLocation",encodeCustomCapabilities(customLocationAttrs));
			customLocationAttrs = null;
		}
	}

	public void capabilityRemoved(CapabilityEvent event) {
	}

	public void myCapabilityRemoveFailed(CapabilityEvent arg0) { 
	}

	public void capabilityServiceUnavailable(CapabilityEvent arg0) { 
		_capabilityServiceAvailable = false;
	}



	public static String attributeValueToString(STExtendedAttribute attribute) {

		String retValue = "true";
		// A two byte value is a boolean, and it is "false" only when both bytes are zero. So {0,0}
		// gives "false" and {0,1} gives "true". Values longer than two bytes are read as a string,
		// and shorter ones always give "true".
		if (attribute.getSize() == 2)
		{
			//two bytes: boolean value
			retValue= "true";   
			byte[] valueBytes = attribute.getValue();
			if( (valueBytes != null)  &&  (valueBytes[0] == 0)  &&  (valueBytes[1] == 0)  )
				retValue= "false";
		}
		else if (attribute.getSize() > 2)
		{
			retValue= attribute.getString();	//probably a string
		}
		else
		{
			retValue="true";
		}
		return retValue;
	}
	 

	/** Stops listening to the services the constructor listens to. */
	public void release() {
		_communityService.removeLoginListener(this);
		_locationService.removeLocationServiceListener(this);
		_capabilityService.removeCapabilitiesServiceListener(this);
	}
}
