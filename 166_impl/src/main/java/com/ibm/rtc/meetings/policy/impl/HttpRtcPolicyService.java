package com.ibm.rtc.meetings.policy.impl;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.policy.IPolicyListener;
import com.ibm.rtc.meetings.policy.IPolicyService;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

/**
 * HttpRtcPolicyService retrieves the policy attributes from the server and
 * notifies registered listeners that the policies are available.
 */

public class HttpRtcPolicyService implements IPolicyService {

	/**
	 * Keyed by server URL, then by user name. Only the outer map is concurrent; the per-server
	 * maps are plain HashMap guarded by getListenersForServer, and the listener lists are
	 * CopyOnWriteArrayList.
	 */
	Map<String, Map<String, List<IPolicyListener>>> listenersByServer = null;

	/**
	 * Key parts for defaultpolicy.properties, joined as ATTRIBUTE + n + ID, for example
	 * attribute.1.id.
	 */
	public static final String ATTRIBUTE = "attribute."; //$NON-NLS-1$
	public static final String ID = ".id"; //$NON-NLS-1$
	public static final String DESCRIPTION = ".description"; //$NON-NLS-1$
	public static final String TYPE = ".type"; //$NON-NLS-1$
	public static final String VALUE = ".value"; //$NON-NLS-1$
	
	private HttpClientManager clientManager = null;
	
	private static String sourceClass = HttpRtcPolicyService.class.getName();
	private static Logger logger = Logger.getLogger(sourceClass);
	
	
	/**
	 * Construct the policy service.
	 */
	public HttpRtcPolicyService(){
		listenersByServer = new ConcurrentHashMap<String, Map<String, List<IPolicyListener>>>(10);
	}
	
	
	/**
	 * This is the entry method.
	 * 
	 * Given an instance of a connection manager, return the meeting policy for the 
	 * user represented by the connection manager.
	 * 
	 * Policies may be fetched asynchronously and this method will return immediately.
	 * 
	 * Policies fetched from the server will be forwarded to listeners by calling the
	 * listener's policiesAvailable() method. This method will only be called in the event
	 * of a successful retrieval of the policies.
	 * 
	 * In the event of an error during policy DETECTION, the policy service will start with a default
	 * set of policies loaded from defaultpolicy.properties.
	 * 
	 * @param cmgr connection manager identifying who the user is and who they will
	 * be connecting to.
	 * @param force force re-obtaining the policy, even if it is in the local cache
	 * @param userName may be different than that contained in the clientmanager
	 * @param runAsync run remote API method in asynchronous/background mode.
	 */
	public void getUserPolicy(HttpClientManager cmgr, boolean force, String userName, boolean runAsync){
		
		// The inner response handlers read the body through this field, not through the manager
		// they were created with, so each call replaces the manager used by handlers still
		// pending.
		clientManager =cmgr;
		// Cache and listener lookups use this exact URL string as the server key.
		String serverUrl = cmgr.getFullyQualifiedServerUrl();
		
		// if the force flag is not set and we have already obtained the policy
		// from this server, then refresh the listeners but dont go to the server.
		if (!force && PolicyCache.getPolicyCache().isPolicyAvailable(serverUrl, userName)){
			if (PolicyCache.getPolicyCache().isPolicyAvailable(serverUrl, userName)){
				refreshListeners(serverUrl,userName);
			}
		}
		else {
			// get the policy from the server again...
			fetchFromServer(serverUrl, cmgr, userName, runAsync);
		}
		
	}
	
	
	/**
	 * Actually get the data from the server... 
	 */
	protected void fetchFromServer(String serverUrl, HttpClientManager clientManager, String userName, boolean runAsync) {
		
		//get the data from the server and notify the listeners
		GetUserPolicyJob policyJob = new GetUserPolicyJob(
				new PolicyResponseHandler(serverUrl, userName),  
				new ConfigResponseHandler(serverUrl, userName),
				clientManager, userName);
		// Asynchronous runs are scheduled at SHORT priority and return at once; otherwise both
		// requests run on the caller's thread.
		if (runAsync) {
			policyJob.setPriority(Job.SHORT);
			policyJob.schedule();
		} else {
			// blocking call
			policyJob.getPolicyData();
		}
		
	}
	
	
	/**
	 * Process the configuration data that was retrieved from the server.
	 * @param serverUrl
	 * @param userName
	 * @param body
	 */
	protected void handleConfigResponse(String serverUrl, String userName, String body){
		
		if (logger.isLoggable(Level.FINER)) { logger.entering(sourceClass, "handleConfigResponse", new Object[]{serverUrl,userName}); //$NON-NLS-1$
		}	
		try {
			// A parse failure or a failed cast on any key skips the remaining keys; entries added
			// before it stay cached. Listeners are not notified from here.
			JSONObject config = JSONObject.parse(body);
			
			if (config.containsKey("meetingroomcenter.passwords")){ //$NON-NLS-1$
				Policy p = null;
				// treats 0 as disabled and all other values as enabled
				if (((String)config.get("meetingroomcenter.passwords")).equals("0")){ //$NON-NLS-1$ //$NON-NLS-2$
					p = new Policy("ms.10", "boolean", "false", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				else {
					p = new Policy("ms.10", "boolean", "true", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			// Treat the managedAccess.override config value as a policy value
			if (config.containsKey("meeting.managedAccess.override")){ //$NON-NLS-1$
				Object extVal = config.get("meeting.managedAccess.override"); //$NON-NLS-1$
				// String.valueOf turns a null value into the text "null" and a number such as 2
				// into "2".
				Policy p = new Policy("meeting.managedAccess.override", "integer", String.valueOf(extVal), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			// Check for a value for the "enforceHiddenRooms" key.
			// If it is "true" then map that to a "1" for the config value "hiddenRoomMode".  If it is "false"
			// then map that to a "0" for the same key.
			if (config.containsKey("meetingroomcenter.enforceHiddenRooms")){ //$NON-NLS-1$
				// Values other than exactly "true" or "false", for example "TRUE", add nothing.
				String hiddenEnforced = (String)config.get("meetingroomcenter.enforceHiddenRooms"); //$NON-NLS-1$
				if (hiddenEnforced.equals("true")){ //$NON-NLS-1$
					Policy p = new Policy("meetingroomcenter.hiddenRoomMode", "integer", "1", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
				}
				if (hiddenEnforced.equals("false")){ //$NON-NLS-1$
					Policy p = new Policy("meetingroomcenter.hiddenRoomMode", "integer", "0", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
				}
			}
			
			// Added after the mapping above, so when both keys are present this value reaches the
			// cache last.
			if (config.containsKey("meetingroomcenter.hiddenRoomMode")){ //$NON-NLS-1$
				Object hidden = config.get("meetingroomcenter.hiddenRoomMode"); //$NON-NLS-1$
				Policy p = new Policy("meetingroomcenter.hiddenRoomMode", "integer", String.valueOf(hidden), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			
			if (config.containsKey("meeting.csrf.token")){ //$NON-NLS-1$
				Object sample = config.get("meeting.csrf.token"); //$NON-NLS-1$
				Policy p = new Policy("meeting.csrf.token", "String", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if (config.containsKey("meetingroom.keepAliveTime")){ //$NON-NLS-1$
				Object sample = config.get("meetingroom.keepAliveTime"); //$NON-NLS-1$
				Policy p = new Policy("meetingroom.keepAliveTime", "integer", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("docshare.conversion.include")){ //$NON-NLS-1$
				Object sample = config.get("docshare.conversion.include"); //$NON-NLS-1$
				// This entry and the appshare and recording entries below carry an empty type
				// string.
				Policy p = new Policy("docshare.conversion.include", "", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if (config.containsKey("meetingroomcenter.useUUIDBasedURLs")) { //$NON-NLS-1$
				Object sample = config.get("meetingroomcenter.useUUIDBasedURLs"); //$NON-NLS-1$
				Policy p = new Policy("meetingroomcenter.useUUIDBasedURLs", "String", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				if(logger.isLoggable(Level.FINER)) {
					logger.finer("Adding Config Item USE_JOIN_UUID" //$NON-NLS-1$
							+ " with a value of (" + p.getValue() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("appshare.remotecontrol.enabled")){ //$NON-NLS-1$
				Object sample = config.get("appshare.remotecontrol.enabled"); //$NON-NLS-1$
				Policy p = new Policy("appshare.remotecontrol.enabled", "", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
	
			if(config.containsKey("recording.version")){ //$NON-NLS-1$
				Object sample = config.get("recording.version"); //$NON-NLS-1$
				Policy p = new Policy("recording.version", "", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			
			if(config.containsKey("meetingroom.allowRoomNameEdit")){ //$NON-NLS-1$
				Object sample = config.get("meetingroom.allowRoomNameEdit"); //$NON-NLS-1$
				Policy p = new Policy("meetingroom.allowRoomNameEdit", "Boolean", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("customEnvironment")){ //$NON-NLS-1$
				Object sample = config.get("customEnvironment"); //$NON-NLS-1$
				Policy p = new Policy("customEnvironment", "String", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("recording.api.publicRecordingsEnabled")){ //$NON-NLS-1$ 
				Object sample = config.get("recording.api.publicRecordingsEnabled"); //$NON-NLS-1$
				Policy p = new Policy("recording.api.publicRecordingsEnabled", "Boolean", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("meeting.server.largeMeetingThreshold")){ //$NON-NLS-1$
				Object sample = config.get("meeting.server.largeMeetingThreshold"); //$NON-NLS-1$
				Policy p = new Policy("meeting.server.largeMeetingThreshold", "integer", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("meeting.server.appShareAutoDisableThreshold")){ //$NON-NLS-1$
				Object sample = config.get("meeting.server.appShareAutoDisableThreshold"); //$NON-NLS-1$
				Policy p = new Policy("meeting.server.appShareAutoDisableThreshold", "integer", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("meeting.server.largeMeetingAutoSwitchThreshold")){ //$NON-NLS-1$
				Object sample = config.get("meeting.server.largeMeetingAutoSwitchThreshold"); //$NON-NLS-1$
				Policy p = new Policy("meeting.server.largeMeetingAutoSwitchThreshold", "integer", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
			
			if(config.containsKey("meeting.password.bypass")){ //$NON-NLS-1$
				Object sample = config.get("meeting.password.bypass"); //$NON-NLS-1$
				Policy p = new Policy("meeting.password.bypass", "integer", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}

			// The same key already produced ms.10 above; here its raw text is also cached under
			// its own name, so "0" yields ms.10 false and meetingroomcenter.passwords "0".
			if(config.containsKey("meetingroomcenter.passwords")){ //$NON-NLS-1$
				Object sample = config.get("meetingroomcenter.passwords"); //$NON-NLS-1$
				Policy p = new Policy("meetingroomcenter.passwords", "string", String.valueOf(sample), null); //$NON-NLS-1$ //$NON-NLS-2$
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) { logger.exiting(sourceClass, "handleConfigResponse"); //$NON-NLS-1$
		}	

	}
		
	
	
	/**
	 * Process the policy information returned by the server.
	 * @param serverUrl identifies the server that the policies came from
	 * @param userName the name of the user the policy applies to
	 * @param body the JSON string obtained from the server.
	 */
	protected void handlePolicyResponse(String serverUrl, String userName, String body) {
		if (logger.isLoggable(Level.FINER)) { logger.entering(HttpRtcPolicyService.class.getName(), "handlePolicyResponse", new Object[]{serverUrl,userName,body}); //$NON-NLS-1$
		}
		
		try {
		    // extract the data and parse up into Policy objects
			JSONObject jsonObj = JSONObject.parse(body);
			
			// Each top-level key is a policy name whose value must be an object holding "type" and
			// "value".
			Iterator<String> i = jsonObj.keySet().iterator();
			while(i.hasNext()){
				String policyName = i.next();
				JSONObject policyObj = (JSONObject) jsonObj.get(policyName);
				String type = (String) policyObj.get("type"); //$NON-NLS-1$
				
				String value = null;
				
				// Integer and choice values must be Long and boolean values Boolean, else the cast
				// throws; any other type keeps a null value. A missing "type" throws on equals,
				// skipping later entries and the notification.
				if(type.equals("integer")){ //$NON-NLS-1$
					value = String.valueOf((Long)policyObj.get("value")); //$NON-NLS-1$
				}
				else if (type.equals("boolean")) //$NON-NLS-1$
				{
					value = String.valueOf((Boolean)policyObj.get("value")); //$NON-NLS-1$
				}
				else if (type.equals("choice")) //$NON-NLS-1$
				{
					value = String.valueOf((Long)policyObj.get("value")); //$NON-NLS-1$
				}
				
				Policy policy = new Policy(policyName, type, value, null);
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, policy);
			}
			
			// Call the notifyListenersAvailable method.
			notifyListenersAvailable(serverUrl, userName,PolicyCache.getPolicyCache().getPolicies(serverUrl, userName));

		}
		catch(Exception e){
			e.printStackTrace();
			notifyListenersFailure(serverUrl, userName);
		}
		
		if (logger.isLoggable(Level.FINER)) { logger.exiting(HttpRtcPolicyService.class.getName(), "handlePolicyResponse"); //$NON-NLS-1$
		}
	}
			
	
	
	/**
	 * Notifies only from the cache and never contacts the server; nothing happens when no policies
	 * are cached.
	 */
	public void refreshListeners(String serverUrl, String userName){
		// Call the notifyListenersAvailable method.
		if (PolicyCache.getPolicyCache().getPolicies(serverUrl, userName) != null){
			notifyListenersAvailable(serverUrl, userName,PolicyCache.getPolicyCache().getPolicies(serverUrl, userName));
		}
	}
	

	/**
	 * The method invoked when policies are available.
	 * 
	 * This code iterates over the registered MeetingPolicyListeners and sends
	 * a policiesAvailable message to them.
	 * 
	 */
	protected void notifyListenersAvailable(String serverUrl, String userName, Map pData){
		if (logger.isLoggable(Level.FINER)) { logger.entering(HttpRtcPolicyService.class.getName(), "notifyListenersAvailable", new Object[]{serverUrl,userName}); //$NON-NLS-1$
		}
		
		// To make sure that this works even if a listener detaches themselves,
		// work on a copy of the listeners
	
		List<IPolicyListener> listenersForServer = getListenersForServer(serverUrl, userName);
		// The copy is taken once, so a listener added during this round is not notified until the
		// next one.
		List<IPolicyListener> copy = new ArrayList<IPolicyListener>();
		copy.addAll(listenersForServer);
		
		if (logger.isLoggable(Level.FINE)) { 
			logger.fine("Number of registered listeners: "+copy.size()); //$NON-NLS-1$
		}
		for (int i=0;i<copy.size();i++){
			IPolicyListener listener = copy.get(i);

			// One failing listener does not stop the rest from being notified.
			try {
				if (logger.isLoggable(Level.FINEST)) { logger.finest("Sending policiesAvailable to " + listener.getClass().getName()); } //$NON-NLS-1$
				listener.policiesAvailable(serverUrl, pData);
			}
			catch(Throwable t){
				// catch all of these exceptions and log them
				t.printStackTrace();
			}
		}
		
		if (logger.isLoggable(Level.FINER)) { logger.exiting(HttpRtcPolicyService.class.getName(), "notifyListenersAvailable"); //$NON-NLS-1$
	}
}
	
	
	/**
	 * The method invoked when the meeting policies could not be fetched
	 * 
	 * This code iterates over the registered MeetingPolicyListeners and sends
	 * a policyQueryFailed message to them.
	 * 
	 */
	protected void notifyListenersFailure(String serverUrl, String userName){

		// Copied for the same reason as in notifyListenersAvailable; one listener's failure does
		// not stop the rest.
		List<IPolicyListener> listenersForServer = getListenersForServer(serverUrl, userName);
		List<IPolicyListener> copy = new ArrayList<IPolicyListener>();
		copy.addAll(listenersForServer);
		
		for (int i=0;i<copy.size();i++){
			IPolicyListener listener = copy.get(i);
			
			try {
				listener.policyQueryFailed(serverUrl);
			}
			catch(Throwable t){
				t.printStackTrace();
			}
		}

	}


	/**
	 * The method invoked when the meeting policies could not be found
	 * 
	 * This code reads the default policies from defaultpolicy.properties and
	 * loads them into the policy cache.
	 * 
	 */
	protected void loadDefaultPolicies(String serverUrl, String userName){
		if (logger.isLoggable(Level.FINER)) { logger.entering(HttpRtcPolicyService.class.getName(), "loadDefaultPolicies", new String[]{serverUrl,userName}); //$NON-NLS-1$
		}
		Properties props = new Properties();
		
		try {
			// The bundle symbolic name must match this string exactly; the file is looked up
			// relative to the bundle root.
			Bundle b = Platform.getBundle("com.ibm.rtc.meetings.policy.impl");  //$NON-NLS-1$
			URL url = FileLocator.find(b, new Path("defaultpolicy.properties"), null); //$NON-NLS-1$
			File file = null;

			if (url != null){
				String fileName = FileLocator.toFileURL(url).getPath();
				
				// A path such as /C:/dir/defaultpolicy.properties becomes
				// C:/dir/defaultpolicy.properties.
				if (OSUtils.isWin32()){
					// if running in windows, it returns a leading '/' for the URL
					fileName = fileName.substring(1);
				}
				file = new File(fileName);
			}
			
			// A missing file leaves the properties empty, yet the loop below still runs.
			if (file != null && file.exists()){
				FileInputStream fis = new FileInputStream(file);
				props.load(fis);
				fis.close();
			}
			
			// Reads slots attribute.1 through attribute.12, with keys such as attribute.3.id and
			// attribute.3.value; an absent key gives null for that field and the Policy is still
			// added.
			for(int i=1;i<=12;i++){
				String id = props.getProperty(ATTRIBUTE + i + ID);
				String type = props.getProperty(ATTRIBUTE + i + TYPE);
				String desc = props.getProperty(ATTRIBUTE + i + DESCRIPTION);
				String value = props.getProperty(ATTRIBUTE + i + VALUE);
				
				Policy p = new Policy(id, type, value, desc);
				
				PolicyCache.getPolicyCache().addPolicyToCache(serverUrl, userName, p);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		if (logger.isLoggable(Level.FINER)) { logger.exiting(HttpRtcPolicyService.class.getName(), "loadDefaultPolicies"); //$NON-NLS-1$
		}	
	}
	
	

	
	/**
	 * Bound to one server and user at creation, so a response is always filed under the pair that
	 * requested it.
	 */
	class PolicyResponseHandler implements ResponseHandler {

		protected String serverName = null;
		protected String userName = null;
		
		PolicyResponseHandler(String server, String user){
			serverName = server;
			userName = user;
		}
		
		public void processResponse(int statusCode, HttpMethod method) {
			
			
			if (logger.isLoggable(Level.FINER)) { logger.entering(HttpRtcPolicyService.class.getName(), "processResponse", statusCode); //$NON-NLS-1$
			}	
			
			// if the status code was 200 then try and handle the response
			if (statusCode == HttpStatus.SC_OK){
				
				String body = clientManager.getResponseAsString(method);
				
				// Only the exact text {} counts as blank; a body such as "{ }" is parsed, adds no
				// policies and still notifies listeners with whatever the cache holds.
				if (!body.equals("{}")){//$NON-NLS-1$
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SC_OK received, policy available, handling the policy response for the server ("+serverName+") and user ("+userName+")" );  //$NON-NLS-1$
					}
					handlePolicyResponse(serverName, userName, body);
				}
				else{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SC_OK received but policy was blank, loading the default policy for server ("+serverName+") and user ("+userName+")" );  //$NON-NLS-1$
					}
					// Loading defaults notifies no listener; they see the defaults only through a
					// later refreshListeners.
					loadDefaultPolicies(serverName, userName);
				}
			} else {
				// Any status other than 200, such as 404 or 500, falls back to the bundled
				// defaults.
				loadDefaultPolicies(serverName, userName);    
			}
			
			if (logger.isLoggable(Level.FINER)) { logger.exiting(HttpRtcPolicyService.class.getName(), "processResponse", statusCode); //$NON-NLS-1$
			}	
		}				
	}
	
	
	
	class ConfigResponseHandler implements ResponseHandler {

		protected String serverName = null;
		protected String userName = null;
		
		ConfigResponseHandler(String server, String user){
			serverName = server;
			userName = user;
		}
		
		public void processResponse(int statusCode, HttpMethod method) {
			
			if (logger.isLoggable(Level.FINER)) { logger.entering(HttpRtcPolicyService.class.getName(), "processResponse (CONFIG)", statusCode); //$NON-NLS-1$
			}	
			
			// if the status code was 200 then try and handle the response
			if (statusCode == HttpStatus.SC_OK){
				
				String body = clientManager.getResponseAsString(method);
				
				// An empty configuration adds nothing to the cache.
				if (!body.equals("{}")){//$NON-NLS-1$
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SC_OK Response received for Config request, non-empty response" );  //$NON-NLS-1$
					}
					
					// handle possible config in here
					handleConfigResponse(serverName, userName, body);
				}
				else{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("SC_OK Response received for Config, but response is empty JSON" );  //$NON-NLS-1$
					}
				}
			} else {
				// A failed configuration request loads no defaults and leaves the cache as it was.
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("NON_OK Response received when retrieving Policy, body of response: "+clientManager.getResponseAsString(method));
				}
			}
			if (logger.isLoggable(Level.FINER)) { logger.exiting(HttpRtcPolicyService.class.getName(), "processResponse (CONFIG)"); //$NON-NLS-1$
			}	
		}				
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.policy.IPolicyService#addPolicyListener(java.lang.String, java.lang.String, com.ibm.rtc.meetings.policy.IPolicyListener)
	 */
	public synchronized void addPolicyListener(String serverUrl, String userName, IPolicyListener listener) {
		List<IPolicyListener> listenersForServer = getListenersForServer(serverUrl, userName); 
		// Duplicates, judged by equals, are ignored, so a listener is notified once per round.
		if (!listenersForServer.contains(listener)){
			listenersForServer.add(listener);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.rtc.meetings.policy.IPolicyService#removePolicyListener(java.lang.String, java.lang.String, com.ibm.rtc.meetings.policy.IPolicyListener)
	 */
	public void removePolicyListener(String serverUrl, String userName, IPolicyListener listener) {
		// Removing an unregistered listener changes nothing beyond creating empty entries for the
		// pair.
		getListenersForServer(serverUrl, userName).remove(listener);
	}

	
	/**
	 * Never returns null. Missing server and user entries are created and kept, and the returned
	 * list is the stored one, so changes to it register or unregister listeners.
	 */
	protected synchronized List<IPolicyListener> getListenersForServer(String serverUrl, String userName) {
		Map<String, List<IPolicyListener>> listenersByUser = listenersByServer.get(serverUrl);
		if (listenersByUser == null) {
			listenersByUser = new HashMap<String, List<IPolicyListener>>(10);
			listenersByServer.put(serverUrl, listenersByUser);
		}
		List<IPolicyListener> listeners = listenersByUser.get(userName);
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<IPolicyListener>();
			listenersByUser.put(userName, listeners);
		}
		return listeners;
	}
}
