/*
 * Resolves one batch of names against a single community's directory and reports each outcome to
 * the resolve listeners. resolveLiveNames checks the Notes preference, the signed-in session and
 * the directory service, runs the names through the resolve filters, then starts a user lookup
 * with this object as its listener. Each success, conflict or failure event counts toward
 * resultCount, maps the looked-up name back to the caller's original spelling, records it as
 * resolved or failed and notifies every listener. When tracking is on, a per-request LookupRequest
 * and static lists shared by all adapters collect statistics.
 */
package com.ibm.collaboration.realtime.people.internal.livenames.widgets;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.DirectoryService;
import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceUtil;
import com.ibm.collaboration.realtime.contacts.search.Lookup;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.livenames.ResolveFilter;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.ResolveFilterMgr;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class LookupAdapter implements LookupListener {

	private static final Logger logger = Logger.getLogger(LookupAdapter.class.getPackage().getName());
	private static final Logger statsLogger = Logger.getLogger(LookupAdapter.class.getName()+".stats");
	
	private final CommunityInternal community;
	
	private final String[] lookupNames;
	
	private final ArrayList<String> failedNames  = new ArrayList<String>();
	
	private final ArrayList<String> resolvedNames  = new ArrayList<String>();
	
	/**
	 * Number of names that have had a result event; compared with lookupNames.length to decide
	 * whether answers are still pending. Conflicts and failures count as well as successes.
	 */
	int resultCount;
	
	/**
	 * Cleared when there is no signed-in session or no directory service, which ends waiting at
	 * once.
	 */
	private boolean hasValidSession = true;
	
	private final LiveNameResolveListener[] resolveListeners;
	
	/**
	 * Maps a filtered name back to the name the caller passed in; created only when a filter
	 * changed some name, so null means every name was sent as given.
	 */
	private HashMap<String, String> filteredLookupNames;
	/**
	 * Set only when tracking was on at construction.
	 */
	private LookupRequest lookupRequest;
	
	private boolean isExhaustive;
	
	/**
	 * Statistics shared across every adapter instance; the String lists are Vectors, so single
	 * adds are synchronized.
	 */
	private static Vector<String> allLookupNames;
	private static Vector<String> allSuccessfullLookups;
	private static Vector<String> allFailedLookups;
	private static Vector<String> allConflictLookups;
	private static ArrayList<LookupRequest> lookupRequests;
	
	/**
	 * Prefix of the per-community preference key built by getUseServerForLookupProperty.
	 */
	private static final String USE_SERVER_FOR_LOOKUP = "useServerForLookup"; //$NON-NLS-1$
	
	/**
	 * When tracking is on, a LookupRequest is registered in the shared list at construction,
	 * before any lookup runs.
	 */
	LookupAdapter(CommunityInternal community, String[] lookupNames, LiveNameResolveListener[] resolveListeners, boolean isExhaustive ){
		this.community = community;
		this.lookupNames = lookupNames;
		
		resultCount = 0;
		this.resolveListeners = resolveListeners;
		
		if( trackLiveNameResolvers() ){
			lookupRequest = new LookupRequest(lookupNames, resolveListeners);
			getLookupRequests().add( lookupRequest );
		}
		this.isExhaustive = isExhaustive;
	}
	
	/**
	 * True only while the session is usable and fewer results than names have arrived; with 3
	 * names and 2 events it returns true, and after the third event false.
	 */
	boolean isWaitingForResults(){
		//without a signed-in session there are no results to wait for
		if( hasValidSession && resultCount < lookupNames.length ){
			return true;
		} else {
			return false;
		}
	}
	
	String[] getFailedNames(){
		return failedNames.toArray( new String[failedNames.size()] );
	}
	
	String[] getResolvedNames(){
		return resolvedNames.toArray( new String[resolvedNames.size()] );
	}

	
	/**
	 * For a config whose id is c1 this yields useServerForLookup.c1.
	 */
	private String getUseServerForLookupProperty(CommunityConfig config) {
		return USE_SERVER_FOR_LOOKUP+"."+config.getId();
	}

	
	void resolveLiveNames(){
		
		// The per-community preference is consulted only in Notes; an explicitly stored false
		// skips the lookup entirely, while a default value falls through to the normal lookup.
		if(PlatformUtil.isNotes()) {// only do the check in the Notes environment.
			String propertyName = getUseServerForLookupProperty(community.getConfig());
			boolean isDefault = PeoplePlugin.getDefault().getPluginPreferences().isDefault(propertyName);
			
			//check for the preference. if preference in not default value then read it else continue the processing.
			if(!isDefault){
				boolean useServerForLookup = PeoplePlugin.getDefault().getPluginPreferences().getBoolean(propertyName);
				if(!useServerForLookup){
					return;
				}
			}
		}
		
		
		RtcSession rtcSession = community.getRtcSession();
		
		// With no session or directory there is nothing to ask, so the adapter marks itself as not
		// waiting and returns without notifying listeners.
		if( rtcSession == null || !rtcSession.isSignedIn()){
			hasValidSession = false;
			return;
		}
		
		DirectoryService directoryService = DirectoryServiceUtil.getDirectoryService(community);
		if(directoryService == null){
			hasValidSession = false;
			return;
		}
		Lookup lookup = directoryService.createUserLookup( true, isExhaustive );
		// Registered before lookup() is called, so the events raised by that lookup reach
		// handleLookupEvent.
		lookup.addLookupListener(this);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.LookupAdapter_0, new Integer(lookupNames.length), community.getHost()));
		}
		
		// The directory receives the filtered names, while listeners later receive the original
		// ones through getOriginalLookupName.
		String[] filteredNames = filterLookupNames();
		
		if( trackLiveNameResolvers() ) {
			trackLookupRequest(filteredNames);
		}
		lookup.lookup(filteredNames);
	}

	/**
	 * For each filtered name, logs at FINE whether its original spelling is already in the shared
	 * list of all lookups, then appends it, so that list keeps duplicates and grows with every
	 * tracked lookup.
	 */
	private void trackLookupRequest(String[] filteredNames) {
		lookupRequest.setFilteredNames(filteredNames);
		for( int i=0; i<filteredNames.length; i++) {
			String filteredName = filteredNames[i];
			String origName = getOriginalLookupName(filteredName);
			if( getAllLookupNames().contains(origName)) {
				if( statsLogger.isLoggable(Level.FINE)) {
					statsLogger.fine("Non unique name lookup ["+origName+"]");
				}
			} else {
				if( statsLogger.isLoggable(Level.FINE)) {
					statsLogger.fine("Unique name lookup ["+origName+"]");
				}
			}
			getAllLookupNames().add(origName);
		}
	}

	/**
	 * Returns the input array itself when there are no filters or none is enabled for this
	 * community. Otherwise every filter, not only the enabled ones, is applied in order to the
	 * output of the one before, and a null result keeps the current string. For example, if the
	 * first filter turns "A B" into "ab" and the second returns null, "ab" is sent and mapped back
	 * to "A B". The result has one entry per lookup name.
	 */
	private String[] filterLookupNames() {
		
		ResolveFilter[] filters = ResolveFilterMgr.getInstance().getResolveFilters();
		if( filters == null ){
			return lookupNames;
		}
		
		boolean haveFilters = false;
		for( int i=0; i<filters.length; i++){
			if( filters[i].isEnabled(community.getConfig()) ){
				haveFilters = true;
				break;
			}
		}
		if( ! haveFilters ) {
			return lookupNames;
		}
		
		ArrayList<String> filterNames = new ArrayList<String>(lookupNames.length);
		for( int i=0; i<lookupNames.length; i++){
			String origString = lookupNames[i];
			String str = origString;
			for( int j=0; j<filters.length; j++){
				String filterStr = filters[j].filter(str, community.getConfig() );
				if( logger.isLoggable(Level.FINE) ){
					logger.fine("LookupAdapter class -- filterLookupNames method is filtering names for community : "+community.getHost()); //$NON-NLS-1$
				}
				if( filterStr == null ){
					continue;
				} else {
					str = filterStr;
				}
			}
			filterNames.add(str);
			
			if( ! origString.equals(str) ){
				if( logger.isLoggable(Level.FINE) ){
					logger.fine("Filtered lookup name from ["+origString+"] to ["+str+"]");
				}
				// Only names that changed are mapped, keyed by their filtered form.
				getFilteredLookupNames().put(str, origString);
			}
		}
		return filterNames.toArray(new String[filterNames.size()]);
	}
	
	private HashMap<String,String> getFilteredLookupNames(){
		if( filteredLookupNames == null ){
			filteredLookupNames = new HashMap<String, String>();
		}
		return filteredLookupNames;
	}
	
	
	/**
	 * Falls back to the given name when no mapping exists, including when nothing was filtered.
	 */
	private String getOriginalLookupName( String filteredName ){
		String origName = filteredName;
		if( filteredLookupNames != null ){
			String name = filteredLookupNames.get(filteredName); 
			if( name != null ){
				origName = name;
			}
		}
		return origName;
	}
	
	/**
	 * Returns the same array when no name was filtered; otherwise maps each entry one by one.
	 */
	private String[] getOriginalLookupNames( String[] filteredNames ){
		if( filteredLookupNames == null ){
			return filteredNames;
		} 
		ArrayList<String> origNames = new ArrayList<String>(filteredNames.length);
		for( int i=0; i<filteredNames.length; i++){
			origNames.add( getOriginalLookupName(filteredNames[i]) );
		}
		return origNames.toArray( new String[origNames.size()] );
	}
	
	private boolean trackLiveNameResolvers(){
		return PeoplePlugin.getDefault().trackLiveNameResolvers();
	}
	
	public static List<String> getAllLookupNames(){
		if( allLookupNames == null ){
			allLookupNames = new Vector<String>();
		}
		return allLookupNames;
	}
	
	public static List<String> getAllSuccessFullLookups(){
		if( allSuccessfullLookups == null ){
			allSuccessfullLookups = new Vector<String>();
		}
		return allSuccessfullLookups;
	}
	
	public static List<String> getAllFailedLookups(){
		if( allFailedLookups == null ){
			allFailedLookups = new Vector<String>();
		}
		return allFailedLookups;
	}
	
	public static List<String> getAllConflictLookups(){
		if( allConflictLookups == null ){
			allConflictLookups = new Vector<String>();
		}
		return allConflictLookups;
	}
	
	public static List<LookupRequest> getLookupRequests(){
		if( lookupRequests == null ){
			lookupRequests = new ArrayList<LookupRequest>();
		}
		return lookupRequests;
	}
	
	@Override
	public void handleLookupEvent(LookupEvent event) {
		// Any other event type is ignored and does not count toward resultCount.
		switch( event.getType() ){
		case 1: // resolve success
			handleResolveSuccess(event);
			break;
		case 2: // resolve failure
			handleResolveFailure(event);
			break;
		case 3: // resolve conflict
			handleResolveConflict(event);
			break;
		}
	}
	
	/**
	 * Uses only the first contact in the event; its id and display name go to listeners under the
	 * original lookup name.
	 */
	private void handleResolveSuccess(LookupEvent event) {
		resultCount++;
		
		ContactInfo[] cInfos = event.getContactInfos();
		
		ContactInfo cInfo = cInfos[0];
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, NLS.bind(LogMessages.LookupAdapter_2, event.getLookupName(), community.getHost()));
		}

		String userId = cInfo.getId();
		String displayName = PeopleUtil.getDisplayName(cInfo);
		String lookupName = event.getLookupName();
		String origName = getOriginalLookupName(lookupName);
		resolvedNames.add(origName);
		
		if( trackLiveNameResolvers() ) {
			getAllSuccessFullLookups().add(origName);
			lookupRequest.addSuccessfulName(origName);
		}
		
		notifyListenersResolveSucceeded(origName, userId, displayName, community.getId());
	}

	/**
	 * A conflict is reported to listeners as a failure and recorded in failedNames; the candidate
	 * contacts in the event are only logged at FINER.
	 */
	private void handleResolveConflict(LookupEvent event) {
		resultCount++;
		
		String lookupName = event.getLookupName();
		String origName = getOriginalLookupName(lookupName);
		failedNames.add(origName);
		
		if( trackLiveNameResolvers() ){
			getAllConflictLookups().add(origName);
			lookupRequest.addConflictName(origName);
		}
		
		ContactInfo[] cInfoList = event.getContactInfos();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, NLS.bind(LogMessages.LookupAdapter_4, new Object[] {origName, new Integer(cInfoList.length), community.getHost()}));
		}
		
		for (int i = 0; i < cInfoList.length; i++) {
			
			ContactInfo cInfo = cInfoList[i];
			if (logger.isLoggable(Level.FINER)) {
				String userId = cInfo.getId();
				logger.log(Level.FINER, NLS.bind(LogMessages.LookupAdapter_8, new Object[] {origName, userId, community.getHost()}));
			}
		}
		
		notifyListenersResolveFailed(origName, community.getId());
	}

	/**
	 * One event can carry several failed names; each adds one to resultCount and is reported
	 * separately. The local array shadows the field, so the field is reached through this.
	 */
	private void handleResolveFailure(LookupEvent event) {
		String[] failedNames = getOriginalLookupNames(event.getFailedNames());
		
		for( int i=0; i<failedNames.length; i++ ){
			String failedName = failedNames[i];
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, NLS.bind(LogMessages.LookupAdapter_11, failedName, community.getHost()));
			}
			resultCount++;
			this.failedNames.add(failedName);
			
			if( trackLiveNameResolvers() ) {
				getAllFailedLookups().add(failedName);
				lookupRequest.addFailedName(failedName);
			}
			
			notifyListenersResolveFailed(failedName, community.getId() );
		}
	}
	
	/**
	 * Each listener is called in its own try block, so an exception from one is logged at FINE and
	 * the rest are still notified.
	 */
	private void notifyListenersResolveSucceeded( String lookupName, String resolvedName, String displayName, String commId ) {
		for( int i=0; i<resolveListeners.length; i++){
			try {
				resolveListeners[i].handleResolveSuccess( lookupName, resolvedName, displayName, commId );
			} catch ( Throwable t ) {
				if( logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.exNotifyingLiveNameResolveListener, t );
				}
			}
		}
	}
	/**
	 * Uses the same per-listener isolation as the success path.
	 */
	private void notifyListenersResolveFailed( String lookupName, String commId ) {
		for( int i=0; i<resolveListeners.length; i++){
			try {
				resolveListeners[i].handleResolveFailure( lookupName, commId );
			} catch ( Throwable t ) {
				if( logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.exNotifyingLiveNameResolveListener, t );
				}
			}
		}
	}
	
}
