package com.ibm.collaboration.realtime.telephony.ui.endpoint;

import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Node;

/**
 * Manages the endpoints for the current user.
 */
public class EndpointManager extends com.ibm.collaboration.realtime.telephony.endpoint.EndpointManager {
	
	private static final Logger _logger = Logger.getLogger(EndpointManager.class.getPackage().getName());
	
	private static String _alternateEndpointKey = null;
	private static EndpointConditionFactory _conditionFactory = new EndpointConditionFactory();  
	/**
	 * Insertion order sets condition priority for updatePreferredEndpoint() and
	 * getConditionForLocation(). Each call on the map is synchronized, but iteration goes through
	 * the copy made by getConditions().
	 */
	private static Map _conditions = Collections.synchronizedMap(new LinkedHashMap());
	/**
	 * Reset whenever conditions are cleared, so the first applicable condition is applied again
	 * after a reload.
	 */
	private static String _lastApplicableConditionKey = null;
	private static final Object _loadSettingsLock = new Object();
	private static boolean _preferredEndpointChangedManually = false;
	/**
	 * Starts false, so the first setPreferredEndpoint() call notifies providers even if the keys
	 * do not change.
	 */
	private static boolean _providerNotifiedForPreferredEndpointChange = false;
	private static boolean _replaceServerEndpoints = false;
	private static String _savedAlternateEndpointKey = null;
	private static String _savedPreferredEndpointKey = null;
	private static String _setAsideTelephoneKey = null;
	private static boolean _settingsLoaded = false;
	
	private static final String ALTERNATE_ENDPOINT_PROPERTY = "PDMAlternateEndpoint"; 
	private static final String CONDITIONS_PROPERTY = "EPM_Conditions"; 
	private static final String ENDPOINTS_PROPERTY = "EPM_Endpoints"; 
	private static final String IGNORE_PREFERENCES_PROPERTY = "EPM_IgnorePreferences"; 
	private static final String PREFERRED_ENDPOINT_PROPERTY = "PDMPreferredEndpoint"; 

	private static final String SETTINGS_DELIM_PROPERTY = "EPM_Delim";
	private static final String SETTINGS_DELIM = "%";
	
	private EndpointManager() {}

    /**
     * Adds the specified condition.
     * @param condition the endpoint condition to add.
     */
    public static void addCondition(EndpointCondition condition) {
		if (condition != null) {
			// A key that already exists is replaced in place. LinkedHashMap keeps the original
			// insertion position, so the condition's priority in updatePreferredEndpoint() does
			// not change.
			_conditions.put(condition.getKey(), condition);
			_settingsModified = true;
		}
	}

    /**
     * Adds the specified endpoint conditions.
     * @param conditions a list of endpoint conditions to add.
     */
    public static void addConditions(List conditions) {
    	if (conditions != null) {
    		Iterator iter = conditions.iterator();
    		while (iter.hasNext()) {
    			addCondition((EndpointCondition)iter.next());
    		}
    	}
    }
    
    /**
     * Adds the specified endpoint.
     * @param endpoint the endpoint to add.
     */
    public static void addEndpoint(EndpointDescriptor endpoint) {
		if (endpoint != null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, NLS.bind(LogMessages.adding_endpoint, new String[] {endpoint.getKey(), endpoint.getLabel(), endpoint.getAddressUri()}));
			}
		    // Keeps _nonTelEndpointCount equal to the number of non-telephone entries even when a
		    // key is replaced. For example, replacing a non-telephone endpoint with a telephone
		    // one under the same key gives +0 then -1, a net -1.
		    EndpointDescriptor oldEndpoint = (EndpointDescriptor)_endpoints.put(endpoint.getKey(), endpoint);
			_settingsModified = true;
			if (!endpoint.isTelephone()) {
				++_nonTelEndpointCount;
			}
			if ((oldEndpoint != null) && (!oldEndpoint.isTelephone())) {
				--_nonTelEndpointCount;
			}
		}
	}

    /**
     * Adds the specified endpoints.
     * @param endpoints a list of endpoints to add.
     */
    public static void addEndpoints(List endpoints) {
		if (endpoints != null) {
			Iterator iter = endpoints.iterator();
			while (iter.hasNext()) {
				addEndpoint((EndpointDescriptor)iter.next());
			}
		}
	}
    
    /**
     * Clears all endpoint conditions.
     */
    public static void clearConditions() {
		_conditions.clear();
		_lastApplicableConditionKey = null;
		_settingsModified = true;
    }

    /**
     * Clears the endpoints.
     */
    public static void clearEndpoints() {
    	_endpoints.clear();
    	_nonTelEndpointCount = 0;
    	_settingsModified = true;
    }
    
    /**
     * Clears all settings.
     */
    public static void clearSettings() {
    	_endpoints.clear();
    	_conditions.clear();
    	_alternateEndpointKey = null;
    	_nonTelEndpointCount = 0;
		_settingsModified = true;
		_lastApplicableConditionKey = null;
    }

    /**
     * Converts a PhoneNumber object from the General Contacts Storage bundle to an
     * EndpointDescriptor object.
     * @param phoneNumber the phone number to convert.
     * @return an endpoint descriptor representing the phone number.
     */
    public static EndpointDescriptor convertPhoneNumberToEndpoint(PhoneNumber phoneNumber) {
    	EndpointDescriptor endpoint = null;
    	if (phoneNumber != null) {
    		String value = phoneNumber.getValue();
    		// A blank or missing number produces no endpoint, so callers must handle null.
    		if ((value != null) && (value.trim().length() > 0)) {
    			String label = phoneNumber.getLabel();
    			// The colon check trims, but the cut is made on the untrimmed label. For example,
    			// "Work: " becomes "Work".
    			if ((label != null) && (label.trim().endsWith(":"))) {
    				label = label.substring(0, label.lastIndexOf(":"));
    			}
    			endpoint = CallFactory.getInstance().createEndpointDescriptor();
    			endpoint.setLabel(label);
    			endpoint.setDisplayValue(value);
    			endpoint.setIsTelephone(true);
    			endpoint.setIsUserDefined(true);
    			endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(value));
    		}
    	}
    	return endpoint;
    }
    
    /**
     * Returns the alternate endpoint.
     * @return The alternate endpoint, or null if there is no alternate endpoint.
     */
    public static EndpointDescriptor getAlternateEndpoint() {
		if (_alternateEndpointKey != null) {
			return (EndpointDescriptor)_endpoints.get(_alternateEndpointKey);
		}
		else {
			return null;
		}
	}
	
    /**
     * Returns the internal key for the alternate endpoint.
     * @return the key for the alternate endpoint.
     */
    public static String getAlternateEndpointKey() {
		return _alternateEndpointKey;
	}

    /**
     * Returns the endpoint condition with the specified key.
     * @param key the key of the endpoint condition to return.
     * @return the endpoint condition with the specified key, or null if there is no
     * matching endpoint condition found for this key.
     */
    public static EndpointCondition getCondition(String key) {
		if (key != null) {
			return (EndpointCondition)_conditions.get(key);
		}
		else {
			return null;
		}
	}
    
    /**
     * Returns the endpoint condition for the specified key which is synchronized
     * with the shared _loadSettingsLock.  Note this should only be used when a
     * synchronized getter is needed.  Otherwise, getCondition() should be used
     * so this synchronization method is not needed.
     * @param key the key of the endpoint condition to return.
     * @return the endpoint condition with the specified key, or null if there is no
     * matching endpoint condition found for this key.
     */
    public static EndpointCondition getConditionSynchronized(String key) {
    	// Holds the lock taken by loadSettings() during the initial storage load, so the lookup
    	// does not run while that load is in progress.
    	synchronized (_loadSettingsLock) {
    		return getCondition(key);
    	}
    }
    
    /**
     * Returns the count of endpoint conditions.
     * @return the number of endpoint conditions defined.
     */
    public static int getConditionCount() {
    	return _conditions.size();
    }

    /**
     * Returns the condition which matched the specified location.  If multiple
     * conditions match the location, it will only return the first one found.
     * Thus, getConditionsForLocation() should be used when multiple conditions
     * may exist per location.
     * @param locationName the name of the location to find an endpoint for.
     * @return the first endpoint condition matching the specified location
	 * or null if no endpoint could be found.
	 */
	public static EndpointCondition getConditionForLocation(String locationName) {
		if (locationName != null) {
			Iterator iter = getConditions().iterator();
			while (iter.hasNext()) {
				EndpointCondition condition = (EndpointCondition)iter.next();
				if (locationName.equals(condition.getLocationName())) {
					return condition;
				}
			}
			return null;
		}
		return null;
	}
	
    /**
     * Returns a list of all the endpoint conditions.
     * @return a list of endpoint conditions.
     */
    public static List getConditions() {
		Vector conditions = new Vector();
		conditions.addAll(_conditions.values());
		return conditions;
	}
	
	/** 
	 * Returns a list of endpoint conditions for the specified location.
	 * @param locationName the name of the location.
	 * @return a list of endpoint conditions for the specified location.  This may be
	 * an empty list but will never be null.
	 */
	public static List getConditionsForLocation(String locationName) {
		Vector conditions = new Vector();
		if (locationName != null) {
			Iterator iter = getConditions().iterator();
			while (iter.hasNext()) {
				EndpointCondition condition = (EndpointCondition)iter.next();
				if (locationName.equals(condition.getLocationName())) {
					conditions.add(condition);
				}
			}
		}
		return conditions;
	}
	
    /**
     * Returns the count of endpoints.
     * @return the number of endpoints defined.
     */
    public static int getEndpointCount() {
    	return _endpoints.size();
    }

    /**
     * Returns the endpoint for the specified address URI.
     * @param addressUri the address URI of the endpoint to return.
     * @return the first endpoint with the specified address URI or null if no
     * matching endpoint is found.
     */
    public static EndpointDescriptor getEndpointForAddressUri(String addressUri) {
		if (addressUri != null) {
		    Iterator iter = _endpoints.values().iterator();
			while (iter.hasNext()) {
				EndpointDescriptor ep = (EndpointDescriptor)iter.next();
				// Matches by phone-number equivalence and returns the first match in map iteration
				// order.
				if (TelephonyCoreUtil.isSamePhoneNumber(addressUri, ep.getAddressUri())) {
					return ep;
				}
			}
		}
		return null;
	}
	
    /**
     * Returns the text which should be used as the menu name for the specified endpoint.
     * @param endpoint the endpoint to return the menu text for.
     * @return the menu text for the specified endpoint.
     */
    public static String getEndpointMenuText(EndpointDescriptor endpoint) {
		String text = null;
		if (endpoint != null) {
			String label = endpoint.getLabel();
			if ((label != null) && (label.trim().length() > 0)) {
				if (endpoint.isTelephone()) {
					text = NLS.bind(Messages.preferred_device_display_format, label, endpoint.getDisplayValue());
				}
				else {
					text = label;
				}
			} 
			else {
				text = endpoint.getDisplayValue();
			}
		}
		return text;
	}
	
    /**
     * Returns the first non-telephone endpoint found.
     * @return the preferred endpoint if it is not a telephone.  Otherwise,
     * if non-telephone endpoints are defined, the first one found is
     * returned; if none are defined, the preferred endpoint (which may be
     * null) is returned.
     */
    public static EndpointDescriptor getFirstNonTelephoneEndpoint() {
		EndpointDescriptor endpoint = getPreferredEndpoint();
		if ((endpoint == null) || (endpoint.isTelephone())) {
			// Relies on _nonTelEndpointCount being accurate. If no endpoint is non-telephone, the
			// preferred endpoint is returned even when it is a telephone.
			if (getNonTelephoneEndpointCount() > 0) {
			    Iterator iter = _endpoints.values().iterator();
				while (iter.hasNext()) {
					endpoint = (EndpointDescriptor)iter.next();
					if (!endpoint.isTelephone()) {
						break;
					}
				}
			}
		}
		return endpoint;
	}
	
    /**
     * Returns the first telephone endpoint found.
     * @return the preferred telephone endpoint (the preferred or alternate
     * endpoint if it is a telephone), otherwise the first telephone endpoint
     * defined, or null if no telephone endpoints are defined.
     */
    public static EndpointDescriptor getFirstTelephoneEndpoint() {
		EndpointDescriptor endpoint = getPreferredTelephoneEndpoint();
		if (endpoint == null) {
			// The difference is the telephone count. For example, 5 endpoints with 2 non-telephone
			// means 3 telephones, so the loop runs.
			if (getEndpointCount() > getNonTelephoneEndpointCount()) {
			    Iterator iter = _endpoints.values().iterator();
				while (iter.hasNext()) {
					endpoint = (EndpointDescriptor)iter.next();
					if (endpoint.isTelephone()) {
						break;
					}
				}
			}
		}
		return endpoint;
	}
    
    /**
     * Returns the computer endpoint if present.
     * @return the computer endpoint; if none is found, the last endpoint
     * checked, or null if no endpoints are defined.
     */
    public static EndpointDescriptor getComputerEndpoint() {
		EndpointDescriptor endpoint = null;
		if (getEndpointCount() > 0) {
		    Iterator iter = _endpoints.values().iterator();
			while (iter.hasNext()) {
				endpoint = (EndpointDescriptor)iter.next();
				if (endpoint.isComputer()) {
					break;
				}
			}
		}
		return endpoint;
	}
	
    /**
     * Returns the endpoint which matches the specified endpoint.
     * @param endpoint the endpoint to return a match for.
     * @return the matching endpoint, or null if no matching endpoint is found.
     */
    public static EndpointDescriptor getMatchingEndpoint(EndpointDescriptor endpoint) {
    	if (endpoint != null) {
		    Iterator iter = _endpoints.values().iterator();
			while (iter.hasNext()) {
				EndpointDescriptor ep = (EndpointDescriptor)iter.next();
				if (isSameEndpoint(endpoint, ep)) {
					return ep;
				}
			}
    	}
		return null;
	}
	
    /**
     * Returns the count of non-telephone endpoints.
     * @return the number of non-telephone endpoints defined.
     */
    public static int getNonTelephoneEndpointCount() {
    	return _nonTelEndpointCount;
    }
    
    /**
     * Returns the preferred endpoint for the specified location.
     * @param locationId the internal location identifier which specifies the calling location.
     * @return the preferred endpoint for the specified location, or null if no appropriate
     * endpoint could be found.
     */
    public static EndpointDescriptor getPreferredEndpointForLocation(String locationId) {
    	// Uses only the first condition whose location name matches. Returns null if its preferred
    	// key is not a defined endpoint.
    	EndpointCondition condition = EndpointManager.getConditionForLocation(locationId);
    	if (condition != null) {
    		return EndpointManager.getEndpoint(condition.getPreferredEndpointKey());
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Returns the internal key for the preferred endpoint.
     * @return the key for the preferred endpoint.
     */
    public static String getPreferredEndpointKey() {
		return _preferredEndpointKey;
	}
	
	/**
	 * Returns the preferred telephone endpoint if one is defined.
	 * @return the preferred telephone endpoint if one is defined, or
	 * the alternate endpoint if this is a telephone endpoint, or null 
	 * if no preferred or alternate telephone endpoint is defined.
	 */
	public static EndpointDescriptor getPreferredTelephoneEndpoint() {
		EndpointDescriptor endpoint = getPreferredEndpoint();
	    if ((endpoint != null) && (endpoint.isTelephone())) {
	        return endpoint;
	    } 
	    endpoint = getAlternateEndpoint();
	    if ((endpoint != null) && (endpoint.isTelephone())) {
	        return endpoint;
	    } 
	    return null;
	}
	
	/**
	 * Returns the voicemail endpoint if present.
	 * @return the voicemail endpoint or null if not present.
	 */
	public static EndpointDescriptor getVoicemailEndpoint() { 
	    EndpointDescriptor endpoint = null;
	    Iterator iter = _endpoints.values().iterator();
	    while (iter.hasNext()) {
	        EndpointDescriptor ep = (EndpointDescriptor)iter.next();
	        if (ep.isVoicemailDevice()) {
	            // Return the first one that's not user defined,
	            // or the first user-defined one found if no others
	            // are found.
	            if (!ep.isUserDefined()) {
	                return ep;
	            }
	            else if (endpoint == null) {
	                endpoint = ep;
	            }
	        }
	    }
	    return endpoint;
	}
	
	/**
	 * Handles logging out of a community.
	 */
	public static void handleCommunityLogout() {
		// Clear all the settings so they are reloaded on the next login.
    	clearSettings();
		// Resetting these flags makes the next loadSettings() reload from storage. Clearing
		// _settingsModified keeps the cleared maps from being saved over the stored settings.
		_settingsLoaded = false;
		_settingsModified = false;
		TelephonyUtil.updatePreferredDeviceControl();
	}
	
	/**
	 * Determines if an endpoint condition is defined for the specified key.
	 * @param key the internal key for the endpoint condition.
	 * @return true if an endpoint condition is defined.
	 */
	public static boolean isConditionDefined(String key) {
	    if (key != null) {
	        return _conditions.containsKey(key);
	    }
	    else { 
	        return false;
	    }
	}

	/**
	 * Determines if the specified location has has a condition defined.
	 * @param locationId the location identifier to search for.
	 * @return true if a condition is defined for this location.
	 */
	public static boolean isConditionDefinedForLocation(String locationId) {
		if (getConditionForLocation(locationId) != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determines if an endpoint is defined for the specified key.
	 * @param key the internal key for the endpoint.
	 * @return true if an endpoint is defined.
	 */
	public static boolean isEndpointDefined(String key) {
	    if (key != null) {
	        return _endpoints.containsKey(key);
	    }
	    else { 
	        return false;
	    }
	}
	
	/**
	 * Determines if an endpoint is defined for the specified endpoint.
	 * @param endpoint the endpoint to match
	 * @return true if an endpoint is defined.
	 */
	public static boolean isEndpointDefined(EndpointDescriptor endpoint) {
	    if (getMatchingEndpoint(endpoint) != null) {
	        return true;
	    }
	    else { 
	        return false;
	    }
	}
	
	/**
	 * Checks if the specified endpoint is used in any condition.
	 * @param endpointKey the endpoint key to search for
	 * @return true if the endpoint is used in any condition, or 
	 * false if it is not used or if the key is null.
	 */
	public static boolean isEndpointUsedInCondition(String endpointKey) {
	    if (endpointKey != null) {
	        Iterator iter = getConditions().iterator();
	        while (iter.hasNext()) {
	            if (((EndpointCondition)iter.next()).isEndpointUsed(endpointKey)) { 
	                return true;
	            }
	        }
	    }
	    return false;
	}

	/**
	 * Indicates if server endpoints should replace all user specified endpoints.
	 * @return true if server endpoints should replace all user specified
	 * endpoints.
	 */
	public static boolean isReplaceServerEndpoints() {
	    return _replaceServerEndpoints;
	}

	/**
	 * Returns true if the specified endpoints are the same.
	 * @param ep1 the first enpoint to compare.
	 * @param ep2 the second endpoint to compare to the first.
	 * @return true if the specified endpoints are the same.
	 */
	public static boolean isSameEndpoint(EndpointDescriptor ep1, EndpointDescriptor ep2) {
		if ((ep1 != null) && (ep2 != null)) {
			// Address URIs are compared as phone numbers, not as plain strings. A null description
			// on either side counts as a match. No-answer seconds are compared only for
			// user-defined endpoints.
			if ((TelephonyCoreUtil.isSamePhoneNumber(ep1.getAddressUri(), ep2.getAddressUri()))
                && ((isEqual(ep1.getDescription(), ep2.getDescription())) || ((ep1.getDescription() == null) || (ep2.getDescription() == null))) 
                && (isEqual(ep1.getLabel(), ep2.getLabel()))
                && (ep1.isTelephone() == ep2.isTelephone()) 
		        && (ep1.isUserDefined() == ep2.isUserDefined()) 
                && (ep1.isVideoDevice() == ep2.isVideoDevice()) 
                && (ep1.isVoicemailDevice() == ep2.isVoicemailDevice())
                && ((!ep1.isUserDefined()) || (ep1.getNoAnswerSeconds() == ep2.getNoAnswerSeconds()))) { 
				return true;
			}
		}
		return false;
	}
	
    /**
     * Loads the endpoint settings from the endpoint storage, falling back
     * to the preferences if needed.
     */
    public static void loadSettings() {
    	// synchonize only when doing initial load of settings from storage
    	synchronized (_loadSettingsLock) {
    		// Storage and preferences are read only once per login. A storage failure falls back
    		// to preferences only while IGNORE_PREFERENCES_PROPERTY is unset. After a preferences
    		// load the settings count as loaded even if nothing was found.
    		if (!_settingsLoaded) {
    			// Clears anything added before the first load, so storage contents are not merged
    			// with stale entries.
    			clearSettings();
    			_settingsLoaded = EndpointStorage.loadSettings();
    			if (!_settingsLoaded  && (getProperty(IGNORE_PREFERENCES_PROPERTY) == null)) {
    				loadSettingsFromPreferences();
    				_settingsLoaded = true;
    			}
    		}
    	}
    	// These steps run on every call, outside the lock. Provider endpoints are merged each
    	// time, and user-defined endpoints are removed whenever preferred number changes are not
    	// allowed.
    	addEndpoints(notifyProviders("getEndpoints"));
		if(!CommunityAdapter.isAllowPreferredNumberChanges()) {
			removeUserDefinedEndpoints();
		}
    	updatePreferredEndpoint();
		// The saved keys apply only when neither stored settings nor an applicable condition
		// produced a preferred endpoint. They are cleared after use so they are applied only once.
		if ((_preferredEndpointKey == null) && (_savedPreferredEndpointKey != null)) {
			setPreferredEndpoint(_savedPreferredEndpointKey, _savedAlternateEndpointKey);
			_savedPreferredEndpointKey = null;
			_savedAlternateEndpointKey = null;
		}
		validatePreferredEndpoint();
    	// This writes only if one of the steps above set _settingsModified.
    	saveSettings();
    }

    /**
     * Removes the specified endpoint condition.
     * @param key the key of the endpoint condition to remove.
     * @return true if an endpoint condition was removed.
     */
    public static boolean removeCondition(String key) {
		boolean removed = false;
		if (key != null) {
			Object condition = _conditions.remove(key);
			if (condition != null) {
				_settingsModified = true;
				removed = true;
			}
		}
		return removed;
	}
	
    /**
     * Removes all user defined endpoints and updates the conditions which used them.
     * @return true if any user defined endpoints were removed.
     */
    public static boolean removeUserDefinedEndpoints() {
    	// Before settings are loaded there is nothing reliable to prune, and the condition rebuild
    	// below would work on empty maps.
    	if (!_settingsLoaded) { 
    		return false;
    	}
    	boolean removed = false;
    	ArrayList removedEndpoints = new ArrayList();
    	ArrayList remainingEndpoints = new ArrayList();
    	Iterator iter = getEndpoints().iterator();
    	while (iter.hasNext()) {
    		EndpointDescriptor endpoint = (EndpointDescriptor)iter.next();
    		String endpointKey = endpoint.getKey();
    		if (endpoint.isUserDefined()) {
    			removeEndpoint(endpointKey);
    			removedEndpoints.add(endpointKey);
    		}
    		else {
    			remainingEndpoints.add(endpointKey);
    		}
    	}
    	if (!removedEndpoints.isEmpty()) {
    		removed = true;
    		// If there are no remaining endpoints, then simply clear all the
    		// conditions.
    		if (remainingEndpoints.isEmpty()) {
    			clearConditions();
    		}
    		// If there is only one remaining endpoint, then create
    		// a default endpoint condition using it, and remove the other
    		// conditions.
    		else if (remainingEndpoints.size() == 1) {
    			clearConditions();
    			EndpointCondition condition = _conditionFactory.createDefaultEndpointCondition((String)remainingEndpoints.get(0)); 
    			if (condition != null) {
    				addCondition(condition);
    			}
    		}
    		// Otherwise more than one endpoint remains, so update the conditions
    		// which had removed endpoints.  If an endpoint could not be removed
    		// from a condition, then remove the entire condition.
    		else {
    			// getConditions() returns a new Vector, so removeCondition() inside this loop does
    			// not disturb the iteration.
    			Iterator conditionIter = getConditions().iterator();
    			while (conditionIter.hasNext()) {
    				EndpointCondition condition = (EndpointCondition)conditionIter.next();
    		        Iterator endpointIter = removedEndpoints.iterator();
    		        while (endpointIter.hasNext()) {
    		        	String endpointKey = (String)endpointIter.next();
    					if (condition.isEndpointUsed(endpointKey)) {
    						// If the endpoint cannot be taken out of the condition, the whole
    						// condition is removed. The inner loop stops because that condition is
    						// gone.
    						if (!condition.removeEndpoint(endpointKey)) {
    							removeCondition(condition.getKey());
    							break;
    						}
    					}
    		        }
    			}
    		}
    		// The save is deferred by 5 s instead of being done inline.
    		scheduleSaveSettingsJob(5000);
    	}
    	return removed;
    }
    
	/**
	 * Notifies the providers to request their list of endpoints.
	 */
	public static void requestProviderEndpoints() {
		List endpoints = notifyProviders("getEndpoints");
		// Saves only when a provider returned endpoints. addEndpoint() marks the settings modified
		// even when the same key is re-added.
		if (endpoints.size() > 0) {
			addEndpoints(endpoints);
			saveSettings();
		}
	}
	
    /**
     * Saves the endpoint settings.
     */
    public static synchronized void saveSettings() {
    	if (_settingsModified) {
    		// Remove the properties used by the preferences-based settings
    		setProperty(SETTINGS_DELIM_PROPERTY, null);
    		setProperty(ENDPOINTS_PROPERTY, null);
    		setProperty(CONDITIONS_PROPERTY, null);
    		setProperty(IGNORE_PREFERENCES_PROPERTY, "true");

    		notifyProviders("saveEndpoints");
    		EndpointStorage.saveSettings();
    		_settingsModified = false;
    	}
    }
    
	/**
	 * Sets the endpoint condition factory to use.
	 * @param factory the endpoint condition factory to use for
	 * creating endpoint conditions.
	 */
	public static void setEndpointCondtionFactory(EndpointConditionFactory factory) {
		// A null factory is ignored, so _conditionFactory is never null.
		if (factory != null) {
			_conditionFactory = factory;
		}
	}
	
    /**
     * Sets the preferred endpoint and alternate endpoint keys for the current user.
     * If the preferred endpoint changes or a provider has not yet been notified
     * of the preferred endpoint change, then registered telephony provides will be
     * notified using setPreferredEndpoint().  If the preference was changed manually,
     * then it will be saved.
     * @param preferredEndpointKey the endpoint key to be used as the preferred endpoint.
     * Only endpoints previously added using addEndpoint() may be specified.
     * @param alternateEndpointKey the endpoint key which will be set as the alternate endpoint.
     * Only endpoints previously added using addEndpoint() may be specified.
     * @return true if the preferred endpoint or alternate endpoint changed as a result of
     * this call.
     */
	public static boolean setPreferredEndpoint(String preferredEndpointKey, String alternateEndpointKey) {
		return setPreferredEndpoint(preferredEndpointKey, alternateEndpointKey, false);
	}
	
    /**
     * Sets the preferred endpoint and alternate endpoint keys for the current user.
     * If the preferred endpoint changes or a provider has not yet been notified
     * of the preferred endpoint change, then registered telephony provides will be
     * notified using setPreferredEndpoint().  If the preference was changed manually,
     * then it will be saved.
     * @param preferredEndpointKey the endpoint key to be used as the preferred endpoint.
     * Only endpoints previously added using addEndpoint() may be specified.
     * @param alternateEndpointKey the endpoint key which will be set as the alternate endpoint.
     * Only endpoints previously added using addEndpoint() may be specified.
     * @param manualChange true if this preference is changing preference is being changed manually
     * by the user (so it can be saved), false if it is being changed automatically.
     * @return true if the preferred endpoint or alternate endpoint changed as a result of
     * this call.
     */
	public static boolean setPreferredEndpoint(String preferredEndpointKey, String alternateEndpointKey, boolean manualChange) {
		// Computed before the flag below is overwritten. Providers are told even when nothing
		// changes if this automatic call follows a manual one, or if no provider has yet confirmed
		// a preferred endpoint notification.
		boolean notifyProviders = ((!manualChange) && _preferredEndpointChangedManually) || (!_providerNotifiedForPreferredEndpointChange);
		_preferredEndpointChangedManually = manualChange;
		if (manualChange) {
			_setAsideTelephoneKey = null;
		}
		boolean changed = false;
		// A null preferred key, or one not present in the endpoint map, leaves the current
		// preferred endpoint as it is. Only keys already added through addEndpoint() take effect.
		if ((preferredEndpointKey != null) && (_endpoints.containsKey(preferredEndpointKey))) {
			if (!preferredEndpointKey.equals(_preferredEndpointKey)) {
				_preferredEndpointKey = preferredEndpointKey;
				changed = true;
			}
		}
		// A null alternate clears the current alternate. An alternate key that is not in the
		// endpoint map is ignored, and the old alternate is kept.
		if ((alternateEndpointKey == null) && (_alternateEndpointKey != null)) {
			_alternateEndpointKey = alternateEndpointKey;
			changed = true;
		}
		else if ((alternateEndpointKey != null) && (_endpoints.containsKey(alternateEndpointKey))) {
			if (!alternateEndpointKey.equals(_alternateEndpointKey)) {
				_alternateEndpointKey = alternateEndpointKey;
				changed = true;
			}
		}
		if (changed) {
			TelephonyUtil.updatePreferredDeviceControl();
		}
		else if (!CommunityAdapter.isAllowVoiceChat()) {
			if ((preferredEndpointKey == null) && (alternateEndpointKey == null)) {
				_preferredEndpointKey = null;
			}
		}
		if (changed || notifyProviders) {
			notifyProviders("setPreferredEndpoint");
			// Only manual changes are persisted. The 1 s delay lets several quick changes share
			// one save, because saveSettings() writes only while _settingsModified is set.
			if (changed && manualChange) {
				EndpointManager._settingsModified = true;
				scheduleSaveSettingsJob(1000);
			}
		}
		return changed;
	}
	
	/**
	 * Sets a flag to indicate if server endpoints should replace all user specified endpoints.
	 * @param replace true if server endpoints should replace all user specified
	 * endpoints.
	 */
	public static void setReplaceServerEndpoints(boolean replace) {
	    _replaceServerEndpoints = replace;
	}
	
	/** 
	 * Updates the preferred and alternate endpoint based on any applicable rule conditions,
	 * but only does so if a new, applicable condition is found.
	 */
	public static synchronized void updatePreferredEndpoint() {
		// Conditions are checked in insertion order and the first applicable one wins. It is
		// reapplied only when it differs from the last one applied, so a preferred endpoint chosen
		// by hand is not overwritten on every call while the same condition stays applicable.
		Iterator iter = getConditions().iterator();
		while (iter.hasNext()) {
			EndpointCondition condition = (EndpointCondition)iter.next();
			if (condition.isApplicable()) {
				// Only update the preferred endpoint if a new, applicable condition is found.
				if (!condition.getKey().equals(_lastApplicableConditionKey)) {
					_lastApplicableConditionKey = condition.getKey(); 
					setPreferredEndpoint(condition.getPreferredEndpointKey(), condition.getAlternateEndpointKey());
				}
				break;
			}
		}
	}

	/**
	 * Validates the preferred endpoint and change it if necessary.
	 */
	public static void validatePreferredEndpoint() {
		if (!_settingsLoaded) { 
			return;
		}
		// A telephone set aside below while telephony was not allowed (the settings load at login
		// before the telephony service is available) is the user's choice again once it is.
		if ((getEndpoint(_setAsideTelephoneKey) != null) && (CommunityAdapter.isAllowTelephony())) {
			setPreferredEndpoint(_setAsideTelephoneKey, _alternateEndpointKey, true);
		}
		boolean changed = false;
		EndpointDescriptor endpoint = getPreferredEndpoint();
		// With no usable preferred key, the first endpoint in map order becomes the candidate.
		if ((endpoint == null) && (!_endpoints.isEmpty())) {
			 endpoint = (EndpointDescriptor)getEndpoints().iterator().next();
			 changed = true;
		}
		if (endpoint != null) {
			// Telephones are not allowed: fall back to a non-telephone endpoint if voice chat is
			// allowed, otherwise to none. getFirstNonTelephoneEndpoint() can still return a
			// telephone when no non-telephone endpoint exists.
			if ((endpoint.isTelephone()) && (!CommunityAdapter.isAllowTelephony())) {
				_setAsideTelephoneKey = endpoint.getKey();
				if (CommunityAdapter.isAllowVoiceChat()) {
					endpoint = getFirstNonTelephoneEndpoint();	
				}
				else { 
					endpoint = null;
				}
				changed = true;
			}
			else if ((!endpoint.isTelephone()) && (!CommunityAdapter.isAllowVoiceChat())) {
				endpoint = null;
				changed = true;
			}
		}
		if (changed) {
			// Passing a null key does not clear the preferred endpoint in setPreferredEndpoint().
			// It is cleared only when voice chat is not allowed and the alternate key is also
			// null.
			setPreferredEndpoint(endpoint == null ? null : endpoint.getKey(), _alternateEndpointKey);
		}
	}
	
	/**
	 * Creates an endpoint condition from the specified XML node.
	 * @param conditionNode the XML node representing a condition.
	 * @return an EndpointCondition object or null if the XML was not
	 * valid.
	 */
	static EndpointCondition createCondtionFromXml(Node conditionNode) {
		return _conditionFactory.createEndpointConditionFromXml(conditionNode);
	}
	
    /**
     * Temporarily saves the preferred and alternate endpoint keys.  They are
     * applied by loadSettings() if no preferred endpoint is set after loading.
     * @param preferredEndpointKey the endpoint key to be used as the preferred endpoint.
     * @param alternateEndpointKey the endpoint key which will be set as the alternate endpoint.
     */
	static void setSavedPreferredEndpoint(String preferredEndpointKey, String alternateEndpointKey) {
		_savedPreferredEndpointKey = preferredEndpointKey;
		_savedAlternateEndpointKey = alternateEndpointKey;
	}
	
	/**
	 * Adds endpoints from the contacts storage to provide all the available
	 * contacts for the user's own contact card.
	 */
	private static void addContactStorageEndpoints() {
		Iterator iter = CommunityUtil.getAllCommunities().iterator();
		ContactStorage contactStorage = new ContactStorage();
		while (iter.hasNext()) {
			CommunityInternal community = (CommunityInternal)iter.next();
			Person person = PeopleUtil.getLocalPerson(community);
			if (person != null) {
				PhoneNumber[] phoneList =  contactStorage.getPhoneNumbers(person);
				for (int i=0; i<phoneList.length; ++i) {
					EndpointDescriptor endpoint = convertPhoneNumberToEndpoint(phoneList[i]);
					if (endpoint != null) {
						addEndpoint(endpoint);
					}
				}
			}
		}
	}

	/**
	 * Creates an endpoint condition from its string token representation.
	 * @param conditionString the string tokens representing a condition.
	 * @return an EndpointCondition object or null if the string tokens
	 * were not valid.
	 */
	private static EndpointCondition createCondtionFromString(String conditionString) {
		return _conditionFactory.createEndpointConditionFromStringTokens(new StringTokenizer(conditionString, SETTINGS_DELIM));
	}
	
	private static EndpointDescriptor createEndpointFromString(String endpointString) {
		EndpointDescriptor endpoint = null;
		StringTokenizer st = new StringTokenizer(endpointString, SETTINGS_DELIM);
		// Keep this list of tokens in the same order in which they were written out
		// to ensure proper loading in future versions if new tokens are added.
		if (st.countTokens() >= 8) { 
			endpoint = CallFactory.getInstance().createEndpointDescriptor(st.nextToken());
			String token = st.nextToken();
			// StringTokenizer merges consecutive delimiters, so an empty field would shift every
			// later token. An unset value is therefore read as the literal text "null".
			if (!isNull(token)) {
				endpoint.setAddressUri(token);
			}
			token = st.nextToken();
			if (!isNull(token)) {
				endpoint.setDescription(token);
			}
			token = st.nextToken();
			if (!isNull(token)) {
				endpoint.setDisplayValue(token);
			}
			token = st.nextToken();
			if (!isNull(token)) {
				endpoint.setLabel(token);
			}
			// new Boolean(String) is true only for "true", ignoring case. Any other token reads as
			// false.
			endpoint.setIsTelephone(new Boolean(st.nextToken()));
			endpoint.setIsUserDefined(new Boolean(st.nextToken()));
			endpoint.setIsVideoDevice(new Boolean(st.nextToken()));
			if (st.hasMoreTokens()) {
				endpoint.setIsVoicemailDevice(new Boolean(st.nextToken()));
			}
			if (st.hasMoreTokens()) {
				String tok = st.nextToken();
				// The tenth token is either the computer flag or a no-answer time. For example,
				// "...%true%30%false" sets 30 seconds and computer=false, while "...%true%true"
				// sets computer=true. A non-numeric, non-boolean token makes Integer.parseInt
				// throw NumberFormatException, which is not caught here.
				if (tok.equals("false") || tok.equals("true")) {
					endpoint.setIsComputer(new Boolean(tok));
				}
				else {
					// If there is an additional token, then this is
					// a no answer time followed by a boolean value
					// for the computer device
					endpoint.setNoAnswerSeconds(Integer.parseInt(tok));
					if (st.hasMoreTokens()) {
						endpoint.setIsComputer(new Boolean(st.nextToken()));
					}
				}
			}
		}
		return endpoint;
	}

    private static String getProperty(String key) {
    	String value = TelephonyUIPlugin.getDefault().getProperty(key);
    	// Whitespace-only values are treated as unset, so callers only need a null check.
    	if ((value != null) && (value.trim().length() != 0)) {
    		return value;
    	}
    	else {
    		return null;
    	}
    }
    
	/**
	 * Returns true if the second string is equal to the first.
	 * @param s1 the first string to compare.  This can be null.
	 * @param s2 the second string to compare.  This can be null.
	 * @return true if the two strings are equal, allowing for null values.
	 */
	private static boolean isEqual(String s1, String s2) {
		if (((s1 == null) && (s2 == null)) || ((s1 != null) && (s1.equals(s2)))) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns true if this string is null or "null".
	 * @param s the string to compare.  This can be null or "null".
	 * @return true if the string is null.
	 */
	private static boolean isNull(String s) {
		if ((s == null) || (s.equals("null"))) {
			return true;
		}
		else {
			return false;
		}
	}

    /**
     * Loads the endpoint and condition settings from preferences.
     */
    private static void loadSettingsFromPreferences() {
        String delim = getProperty(SETTINGS_DELIM_PROPERTY);
        if ((delim == null) || (delim.trim().length() == 0)) {
            delim = SETTINGS_DELIM;
        }
        String keyList = getProperty(ENDPOINTS_PROPERTY);
        if (keyList != null) {
            StringTokenizer st = new StringTokenizer(keyList, delim);
            while (st.hasMoreTokens()) {
                String endpointKey = st.nextToken();
                String endpointString = getProperty(endpointKey);
                if (endpointString != null) {
                    EndpointDescriptor endpoint = createEndpointFromString(endpointString);
                    if (endpoint != null) {
                        addEndpoint(endpoint);
                    }
                }
            }
        }
    	else {
    		// With no stored endpoint list, the list is seeded from the local user's phone numbers
    		// in every community's contact storage.
    		addContactStorageEndpoints();
    	}
        keyList = getProperty(CONDITIONS_PROPERTY);
        if (keyList != null) {
            StringTokenizer st = new StringTokenizer(keyList, delim);
            while (st.hasMoreTokens()) {
                String conditionKey = st.nextToken();
                String conditionString = getProperty(conditionKey);
                if (conditionString != null) {
                    EndpointCondition condition = createCondtionFromString(conditionString);
                    if (condition != null) {
                        addCondition(condition);
                    }
                }
            }
        }
        // Read last and not validated here. loadSettings() later calls
        // validatePreferredEndpoint(), and setPreferredEndpoint() ignores keys that are not
        // defined.
        _alternateEndpointKey = getProperty(ALTERNATE_ENDPOINT_PROPERTY);
        _preferredEndpointKey = getProperty(PREFERRED_ENDPOINT_PROPERTY);
    }
	
    private static List notifyProvider(CallManager callManager, String capability) {
		List endpoints = null;
		// Providers that are unavailable or lack the capability are skipped silently. Errors are
		// logged and swallowed, so one provider failing does not stop the other.
		if ((callManager != null) && (callManager.isServiceAvailable()) && 
            (callManager.isCapabilitySupported(capability))) {
			try {
				// Only "getEndpoints" yields a list. The other capabilities return null.
				if ("getEndpoints".equals(capability)) {
					endpoints = callManager.getEndpoints();
				}
				else if ("saveEndpoints".equals(capability)) {
					callManager.saveEndpoints(getEndpoints());
				}
				else if ("setPreferredEndpoint".equals(capability)) {
					callManager.setPreferredEndpoint(getPreferredEndpoint(), getAlternateEndpoint());
				     callManager.setPreferredEndpoint(getPreferredEndpoint(), getAlternateEndpoint(), _preferredEndpointChangedManually);
				     // Set only after both provider calls return. A TelephonyServiceException
				     // skips this line, so the next setPreferredEndpoint() call notifies the
				     // providers again even if the keys are unchanged.
				     _providerNotifiedForPreferredEndpointChange = true;
				}
			}
			catch (TelephonyServiceException e) {
                 if (_logger.isLoggable(Level.WARNING)) { 
                	_logger.log(Level.WARNING, LogMessages.endpoint_provider_error, e); 
				}
			}
		}
        return endpoints;
    }
    
    /**
     * Notify the telephony service providers of a change in endpoint settings.
     * @param capability the capability to notify the provider of.
     * @return a list of endpoints returned by the call of this method, or
     * an empty list otherwise.
     */
    private static List notifyProviders(String capability) {
		// Always returns a list, never null. requestProviderEndpoints() and loadSettings() rely on
		// this.
		Vector endpoints = new Vector();
		CallManager telCallManager = TelephonyCallHandler.getCallManager();
		CallManager voipCallManager = VoipCallHandler.getCallManager();
		List telEndpoints = notifyProvider(telCallManager, capability);
		if (telEndpoints != null) {
			endpoints.addAll(telEndpoints);
		}
		// When both handlers share one CallManager, it is called only once. This avoids duplicate
		// endpoints and a second notification.
		if (voipCallManager != telCallManager) {
			List voipEndpoints = notifyProvider(voipCallManager, capability);
			if (voipEndpoints != null) {
				endpoints.addAll(voipEndpoints);
			}
		}
		return endpoints;
	}
    
	private static void scheduleSaveSettingsJob(int delay) {
		Job saveSettingsJob = new Job("Save Endpoint Settings Job") {
			protected IStatus run(IProgressMonitor monitor) {
				saveSettings();
				return Status.OK_STATUS;
			}
		};
		// saveSettings() is synchronized and checks _settingsModified, so several scheduled jobs
		// lead to at most one write per change.
		saveSettingsJob.schedule(delay);
	}
	
	private static void setProperty(String key, String value) {
		TelephonyUIPlugin.getDefault().setProperty(key, value);
	}

	/**
	 * The endpoints offered to the user: the defined ones, without the hidden proxy computer
	 * endpoints.
	 */
	public static List<EndpointDescriptor> getEndpointsToDisplay() {
		List<EndpointDescriptor> result = new ArrayList<EndpointDescriptor>();
		for (Object o : getEndpoints()) {
			EndpointDescriptor endpoint = (EndpointDescriptor) o;
			if (!com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal
					.isProxyComputerEndpointKey(endpoint.getKey())) {
				result.add(endpoint);
			}
		}
		return result;
	}

	public static EndpointDescriptor getSUTComputerEndpoint() {
		return com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal.getSUTComputerEndpoint();
	}

	public static EndpointDescriptor getAvComputerEndpoint(String communityId) {
		return com.ibm.collaboration.realtime.telephony.internal.endpoint.EndpointManagerInternal.getAvComputerEndpoint(communityId);
	}
}
