/*
 * Static helpers that sit in front of the community service fetched from ServiceHub, answering
 * questions about communities, their providers, sessions, login state and status. Each helper
 * looks the service up again through getCommunityMgr, so nothing is cached; some degrade to null,
 * false or empty results when the service is missing, while others call it directly. Status
 * helpers combine per-community values into one answer, and the char and byte helpers convert keys
 * through UTF-8 and Base64, zeroing the temporary arrays they create. The SAML helpers keep their
 * settings in plugin preferences: a ';'-separated host list under "saml_communities" plus per-host
 * keys, written by addSamlConfig, cleared by deleteSamlConfig and read back into CommunityConfig
 * objects by getSAMLCommunityList.
 */
package com.ibm.collaboration.realtime.im.community;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;
import com.ibm.collaboration.realtime.im.community.strings.LogMessages;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.presence.PresenceService;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.Tested;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class CommunityUtil {
	/**
	 * The logger is named after the package, so it shares level and handler settings with the
	 * other loggers of this package.
	 */
	private static final Logger logger = Logger.getLogger(CommunityUtil.class.getPackage().getName());
	
	/**
	 * Suffixes checked by isSmartCloud. A host qualifies only if it ends with one of these and
	 * also starts with SMART_CLOUD_HOST_PREFIX.
	 */
	private static final String SMART_CLOUD_PROD_HOST_SUFFIX = ".collabserv.com";
	private static final String SMART_CLOUD_C1_HOST_SUFFIX = ".collabservnext.com";
	private static final String SMART_CLOUD_TEST_HOST_SUFFIX = ".swg.usma.ibm.com";
	private static final String SMART_CLOUD_I1_HOST_SUFFIX = ".collabservintegration.com";
	private static final String SMART_CLOUD_STAGE_HOST_SUFFIX = ".collabservstage.com";
	private static final String SMART_CLOUD_SP1_SUFFIX = ".collabservsvtperf1.com";

	private static final String SMART_CLOUD_HOST_PREFIX = "im.";	
	
	/**
	 * The service is looked up on every call. A ServiceException is logged at INFO and turned into
	 * a null result, which helpers that check for null map to empty lists, false or null.
	 */
	public static CommunityServiceInternal getCommunityMgr() {
		CommunityServiceInternal mgr = null;
		try {
			mgr = (CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
		}
		catch (ServiceException e) {
			logger.log(Level.INFO, LogMessages.info_failedToLocateCommunityMgrService, e);
		}
		return mgr;
	}
	
	/**
	 * Does nothing when the community service cannot be found, so the listener is then never
	 * registered.
	 */
	public static void registerCommunityListener( CommunityListener listener ) {
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( null != mgr ) {
			mgr.addCommunityListener( listener );
		}
	}
	
	public static void unregisterCommunityListener( CommunityListener listener ) {
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( null != mgr ) {
			mgr.removeCommunityListener( listener );
		}
	}
	
	/**
	 * Gives a fresh empty list when the service is missing; otherwise it hands back whatever list
	 * the service returns.
	 */
	public static List<ICommunityProvider> getCommunityProviders() {
		List<ICommunityProvider> communityProviders = null;
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( mgr != null ) {
			communityProviders = mgr.getCommunityProviders();
		}	
		else {
			// community manager is not available, return an empty list
			communityProviders = new ArrayList<ICommunityProvider>();
		}
		
		return communityProviders;
	}
	
	/**
	 * Null when the service is missing or the id does not resolve to a community.
	 */
	public static String getCommunityProviderId( String communityId ) {
		String providerId = null;
		CommunityInternal community = getCommunity( communityId );
		if ( community != null ) {
			providerId = community.getProviderId();
		}	

		return providerId;
	}
	
	/**
	 * Goes from the default community's id to its provider in two lookups, so a default community
	 * must exist because getId is called on it directly.
	 */
	public static ICommunityProvider getDefaultCommunityProvider() {
		return getCommunityProvider( getDefaultCommunity().getId() );
	}
	
	/**
	 * Maps community id to provider id, then provider id to provider. An unknown community gives a
	 * null provider id, which is still passed to the service. A CommunityException is logged and
	 * yields null.
	 */
	public static ICommunityProvider getCommunityProvider( String communityId ) {
		ICommunityProvider communityProvider = null;
		String providerId = getCommunityProviderId( communityId );
		CommunityServiceInternal mgr = getCommunityMgr();
		try {
			communityProvider = mgr.getCommunityProvider(providerId);
		} catch (CommunityException e) {
			logger.log(Level.INFO, LogMessages.info_failedToLocateCommunityProvider, e);
		}	
		
		return communityProvider;
	}
	
	/**
	 * Same as getCommunityProvider, but starts from a provider id and skips the community lookup.
	 */
	public static ICommunityProvider getCommunityProviderById( String providerId ) {
		ICommunityProvider communityProvider = null;
		CommunityServiceInternal mgr = getCommunityMgr();
		try {
			communityProvider = mgr.getCommunityProvider(providerId);
		} catch (CommunityException e) {
			logger.log(Level.INFO, LogMessages.info_failedToLocateCommunityProvider, e);
		}	
		
		return communityProvider;
	}

	/**
	 * Null when the provider cannot be resolved; otherwise the provider's own icon, which all
	 * communities of that provider share.
	 */
	public static Image getCommunityProviderIcon( String communityId ) {
		Image providerIcon = null;
		
		ICommunityProvider provider = getCommunityProvider( communityId );
		if ( provider != null ) {
			providerIcon = provider.getIcon();
		}
		
		return providerIcon;
	}
	
	public static List<CommunityInternal> getAllCommunities() {
		List<CommunityInternal> communities = null;
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( mgr != null ) {
			communities = mgr.getAllCommunities();
		}	
		else {
			// community manager is not available, return an empty list
			communities = new ArrayList<CommunityInternal>();
		}
		
		return communities;
	}
	
	/**
	 * Null when the service is missing or does not know the id.
	 */
	public static CommunityInternal getCommunity( String communityId ) {
		CommunityInternal community = null;
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( null != mgr )
			community = mgr.getCommunityInternal(communityId);
		
		return community;
	}
	
	/**
	 * The protocol session is exposed as a plain Object taken from the community's RtcSession. Any
	 * missing link in the chain gives null.
	 */
	public static Object getProtocolSession( String communityId ) {
		Object session = null;
		
		RtcSession rtcSession = getRtcSession( communityId );
		if ( rtcSession != null ) {
			session = rtcSession.getProtocolSession();
		}
		
		return session;
	}
	
	/**
	 * Repeats the lookup in getCommunity and then reads the community's RtcSession; null if either
	 * step finds nothing.
	 */
	public static RtcSession getRtcSession( String communityId ) {
		CommunityInternal community = null;
		CommunityServiceInternal mgr = getCommunityMgr();
		if ( null != mgr )
			community = mgr.getCommunityInternal(communityId);

		RtcSession session = null;
		if ( community != null ) {
			session = community.getRtcSession();
		}
		
		return session;
	}

	/**
	 * The loop does not stop at the first hit, so the logged-in community that comes last in the
	 * associated-id order wins. Example: ids [A, B, C] with A and C logged in returns C. Null when
	 * none of them is logged in.
	 */
	public static CommunityInternal getActiveAssociatedCommunity( String communityId ) {
		CommunityInternal activeAssociatedCommunity = null;

		String[] communityIds = getAssociatedCommunityIds( communityId );
		if ( null != communityIds && communityIds.length > 0 ) {
			for( int i=0; i<communityIds.length; i++ ) {
				CommunityInternal community = CommunityUtil.getCommunity( communityIds[i] );
				if ( community != null && community.isLoggedIn() ) {
					activeAssociatedCommunity = community;
				}
			}
		}

		return activeAssociatedCommunity;
	}
	
	/**
	 * Needs at least two ids; one id or none gives false. The first id is the reference, and every
	 * other id must be among its associates, meaning ids of communities with the same name.
	 * Example: [A, B] where B shares A's name gives true. The loop stops at the first id that
	 * fails.
	 */
	public static boolean areCommunitiesAssociated( String[] communityIds ) {
		boolean areCommunitiesAssociated = false;
		
		if ( null != communityIds && communityIds.length > 1 ) {					
			// take the first community as reference
			String communityId1 = communityIds[0];
			List<String> communityId1Associates = getAssociatedCommunityIdList( communityId1 );
			
			// now check if all communities in target list are in the associates list for community 1
			for( String communityId2 : communityIds ) {
				if ( communityId1.equals( communityId2 ) ) {
					areCommunitiesAssociated = true;
				}
				else {
					areCommunitiesAssociated = communityId1Associates.contains( communityId2 );	
				}
				if ( !areCommunitiesAssociated ) {
					break;
				}
			}
		}

		return areCommunitiesAssociated;
	}	
	
	/**
	 * Adds one entry per associated id, in the same order. An id that getCommunity cannot resolve
	 * adds a null element instead of being skipped.
	 */
	public static CommunityInternal[] getAssociatedCommunities( String communityId ) {
		ArrayList<CommunityInternal> associatedCommunitiesList = new ArrayList<CommunityInternal>();
		String [] communityIds = getAssociatedCommunityIds( communityId ); 
		
		if( communityIds != null && communityIds.length > 0 ) {
			for( int i = 0; i < communityIds.length; i++ ) {
				CommunityInternal communityById = getCommunity( communityIds[i] );
				associatedCommunitiesList.add( communityById );
			}
		}
		
		return associatedCommunitiesList.toArray( new CommunityInternal[associatedCommunitiesList.size()] );
	}

	/**
	 * The result always starts with the given id, even when that id is unknown. The ids of
	 * communities with the same non-blank name follow, with duplicates skipped. Example: A and B
	 * both named "Team" gives [A, B]; the second A that the name lookup returns is not added
	 * again.
	 */
	public static String[] getAssociatedCommunityIds( String communityId ) {
		ArrayList<String> associatedCommunities = new ArrayList<String>();
		
		// Always add the community of itself because itself is always associated.
		associatedCommunities.add( communityId );
		
		CommunityInternal community = getCommunity( communityId );
		if ( null != community ) {
			String name = community.getName();
			// The level check avoids building the concatenated message when FINEST is off.
			if ( logger.isLoggable( Level.FINEST ) ) {
				logger.log( Level.FINEST, "Get associated community IDs by name - " + name );
			}

			// A blank or null name skips the name lookup, so such a community is associated only
			// with itself.
			if ( null != name && !"".equals( name.trim() ) ) {				
				String[] communitiesIds = getCommunityIdsByName( name );
				for( int i=0; i<communitiesIds.length; i++ ) {
					if ( !associatedCommunities.contains( communitiesIds[i] ) ) {
						associatedCommunities.add( communitiesIds[i] );
					}
				}
			}
		}

		return associatedCommunities.toArray( new String[associatedCommunities.size()] );
	}

	
	
	
	/**
	 * Copies the associated ids into a list in the same order; the given id is always first.
	 */
	public static List<String> getAssociatedCommunityIdList( String communityId ) {
		List<String> communities = null;
		
		String[] communityIds = getAssociatedCommunityIds( communityId );
		if ( null != communityIds ) {
			communities = new ArrayList<String>( communityIds.length );
			for( int i=0; i<communityIds.length; i++ ) {
				communities.add( communityIds[i] );
			}
		}
		else {
			communities = new ArrayList<String>();
		}
		
		return communities;
	}
	
	/**
	 * This method and the next two call the community service without a null check, so the service
	 * must be available.
	 */
	public static String[] getCommunityIdsByName( String name ) {
		return getCommunityMgr().getCommunityIdsByName(name);
	}
	
	public static CommunityInternal[] getCommunitiesByName( String name ) {
		return getCommunityMgr().getCommunitiesByName(name);
	}
	
	public static String[] getCommunityIdsByHost( String host ) {
		return getCommunityMgr().getCommunityIdsByHost(host);
	}
	
	/**
	 * The id must name a known community, because the service getters are called on the lookup
	 * result directly.
	 */
	public static PresenceService getPresenceService( String communityId ) {
		return getCommunity( communityId ).getPresenceService();
	}
	
	public static MeetingService getMeetingService( String communityId ) {
		return getCommunity( communityId ).getMeetingService();
	}

	public static String getLocalUserId( CommunityInternal community ) {
		return community.getUserId();
	}
	
	/**
	 * Null when there is no default community. Otherwise the username comes from the community's
	 * config.
	 */
	public static String getDefaultUsername() {
		String username = null;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			username = defaultCommunity.getConfig().getUsername();
		}
		return username;
	}
	
	/**
	 * Turns the key into a String and then zeroes the array that getKey returned. The returned
	 * String itself cannot be cleared. Null when there is no default community or no key.
	 */
	public static String getDefaultPassword() {
		String pswd = null;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			char[] key = defaultCommunity.getKey();
			if ( null != key ) {
				String password = new String( key );
				zeroMemory( key );
				return password;
			}
		}
		return pswd;
	}

	/**
	 * Returns the key array without clearing it; a caller can wipe it afterwards with zeroMemory.
	 */
	public static char[] getDefaultKey() {
		char[] pswd = null;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			return defaultCommunity.getKey();
		}
		return pswd;		
	}
	
	public static boolean isDefaultCommunityLoggedIn() {
		boolean isDefaultCommnityLoggedIn = false;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			isDefaultCommnityLoggedIn = defaultCommunity.isLoggedIn();
		}
		return isDefaultCommnityLoggedIn;		
	}

	public static boolean isDefaultCommunityLoggingIn() {
		boolean isDefaultCommnityLoggingIn = false;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			isDefaultCommnityLoggingIn = defaultCommunity.isLoggingIn();
		}
		return isDefaultCommnityLoggingIn;		
	}	
	
	/**
	 * Compares ids with equals, so a null id gives false. It also gives false when there is no
	 * default community.
	 */
	public static boolean isDefaultCommunity( String communityId ) {
		boolean isDefaultCommnity = false;
		CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
		if ( null != defaultCommunity ) {
			isDefaultCommnity = defaultCommunity.getId().equals( communityId );
		}
		return isDefaultCommnity;		
	}
	
	
	/**
	 * False for an unknown id as well as for a known community that is logged out.
	 */
	public static boolean isCommunityLoggedIn( String communityId ) {
		boolean isCommunityLoggedIn = false;
		CommunityInternal community = CommunityUtil.getCommunity( communityId );
		if ( null != community ) {
			isCommunityLoggedIn = community.isLoggedIn();
		}
		return isCommunityLoggedIn;		
	}
	
	public static boolean isCommunityLoggingIn( String communityId ) {
		boolean isCommunityLoggingIn = false;
		CommunityInternal community = CommunityUtil.getCommunity( communityId );
		if ( null != community ) {
			isCommunityLoggingIn = community.isLoggingIn();
		}
		return isCommunityLoggingIn;		
	}	
	
	/**
	 * Stops at the first logged-in community. An empty community list, which includes the case
	 * where the service is missing, gives false.
	 */
	public static boolean isAnyCommunityLoggedIn() {
		boolean anyLoggedIn = false;
		Iterator<CommunityInternal> iter = CommunityUtil.getAllCommunities().iterator(); 
		while( iter.hasNext() ) {
			CommunityInternal c = iter.next();
			if( c.isLoggedIn() ) {
				anyLoggedIn = true;
				break;
			}
		}
		return anyLoggedIn;		
	}

	public static boolean isAnyCommunityLoggingIn() {
		boolean anyLoggingIn = false;
		Iterator<CommunityInternal> iter = CommunityUtil.getAllCommunities().iterator(); 
		while( iter.hasNext() ) {
			if( iter.next().isLoggingIn() ) {
				anyLoggingIn = true;
				break;
			}
		}
		return anyLoggingIn;		
	}


	/**
	 * Pending logins are cancelled first. The loop below logs out only communities reporting
	 * isLoggedIn, so one that is still logging in is handled by cancelLogins instead.
	 */
	public static void logoutAllCommunities() {
		// cancel logging in communities
		cancelLogins();

		// logout all communities if logged in
		Iterator<CommunityInternal> iter = CommunityUtil.getAllCommunities().iterator(); 
		while( iter.hasNext() ) {
			CommunityInternal c = iter.next();
			if( c.isLoggedIn() ) {
				c.logout();
			}
		}
	}
	
	/**
	 * Only communities that report isLoggingIn get cancelLogin; all others are left alone.
	 */
	public static void cancelLogins() {
		// cancel logging in communities
		Iterator<CommunityInternal> iter = CommunityUtil.getAllCommunities().iterator(); 
		while( iter.hasNext() ) {
			CommunityInternal c = iter.next();
			if( c.isLoggingIn() ) {
				c.cancelLogin();
			}
		}		
	}

	/**
	 * Compares only the sizes of the two lists, so two empty lists (0 == 0) give true. The service
	 * must be available because it is used without a null check.
	 */
	public static boolean areAllCommunitiesLoggedIn() {
		boolean allLoggedIn = false;
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		List<CommunityInternal> loggedInCommunities = mgr.getLoggedInCommunities();
		List<CommunityInternal> allCommunties = mgr.getAllCommunities();
		if( null != loggedInCommunities && null != allCommunties && loggedInCommunities.size() == allCommunties.size() ) {
			allLoggedIn = true;
		}
		return allLoggedIn;
	}
	
	public static CommunityInternal getDefaultCommunity() {
		CommunityInternal defaultCommunity = null;
				
		CommunityServiceInternal mgr = CommunityUtil.getCommunityMgr();
		if ( null != mgr ) {
			defaultCommunity = mgr.getDefaultCommunityInternal();
		}
		
		return defaultCommunity;
	}
	
	public static String getDefaultCommunityId() {
		String defaultCommunityId = null;
		
		CommunityInternal defaultCommunity = getDefaultCommunity();
		if( null != defaultCommunity ) {
			defaultCommunityId = defaultCommunity.getId();
		}
		
		return defaultCommunityId;
	}	

	/**
	 * A null id returns before any lookup; an unknown id also gives null.
	 */
	public static String getCommunityHost( String communityId ) {
		if( null == communityId ) {
			return null;
		}
		
		String host = null;
		Community community = getCommunity(communityId);
		if( null != community ) {
			host = community.getHost(); 
		}
		return host;
	}
	
	/**
	 * Only communities currently logged in receive the new state; logged-out ones keep theirs. The
	 * service must be available.
	 */
	public static void setGlobalStatus( String state ) {
		List<CommunityInternal> loggedInCommunities = getCommunityMgr().getLoggedInCommunities();
		if( null != loggedInCommunities && loggedInCommunities.size() > 0 ) {
			Iterator<CommunityInternal> iter = loggedInCommunities.iterator(); 
			while( iter.hasNext() ) {
				CommunityInternal community = iter.next();
				community.setStatus( state );
			}
		}		
	}
	
	/**
	 * Same as the one-argument form, but also passes the status text to each logged-in community.
	 */
	public static void setGlobalStatus( String state, String text ) {
		List<CommunityInternal> loggedInCommunities = getCommunityMgr().getLoggedInCommunities();
		if( null != loggedInCommunities && loggedInCommunities.size() > 0 ) {
			Iterator<CommunityInternal> iter = loggedInCommunities.iterator(); 
			while( iter.hasNext() ) {
				CommunityInternal community = iter.next();
				community.setStatus(state, text);
			}
		}
	}
	
	/**
	 * Matches with session.equals against each community's RtcSession and returns the first match.
	 * A null session gives null without iterating.
	 */
	public static CommunityInternal getCommunityByRtcSession( RtcSession session ) {
		CommunityInternal community = null;
		
		if ( null != session ) {
			// Compare the rtc session objects directly.
			Iterator<CommunityInternal> iter = getAllCommunities().iterator();
			while( iter.hasNext() ) {
				CommunityInternal entry = iter.next();
				if ( session.equals( entry.getRtcSession() ) ) {
					community = entry;
					break;
				}				
			}
		}
		
		return community;
	}
	
	public static int getMultiCommunityStatus() {
		return getMultiCommunityStatus(getAllCommunities());
	}
	
	// Returns 0 if all are logged out, 1 if all are logged in, 2 if only some are logged in.
	public static int getMultiCommunityStatus(List<? extends CommunityInternal> communities) {
		
		// A null or empty list keeps the initial 0. Example: three communities with only one
		// logged in set both flags, giving 2.
		int multiStatus = 0;

		if( null != communities && communities.size() > 0 ) {		

			boolean anyLoggedIn = false;
			boolean anyLoggedOut = false;

			Iterator<? extends CommunityInternal> communitiesIter = communities.iterator();
			while( communitiesIter.hasNext() ) {
				CommunityInternal c = communitiesIter.next();
				if ( c.isLoggedIn() ) {
					anyLoggedIn = true;
				} else {
					anyLoggedOut = true;					
				}
			}

			// Each community sets exactly one of the two flags, so for a non-empty list one of
			// these three branches always applies.
			if ( anyLoggedIn && !anyLoggedOut ) {
				multiStatus = 1;
			}
			else if ( !anyLoggedIn && anyLoggedOut ) {
				multiStatus = 0;
			}
			else if ( anyLoggedIn && anyLoggedOut ) {
				multiStatus = 2;				
			}
		}
		
		return multiStatus;
	}
	
	public static boolean allCommunityStatusesMatch( boolean onlyCheckLoggedInCommunities ) {
		return allCommunityStatusesMatch( getAllCommunities(), onlyCheckLoggedInCommunities );		
	}
	
	/**
	 * The first community that is considered supplies the reference status, and any different
	 * status ends the loop with false. A null or empty list gives false. When only logged-in
	 * communities count and none is logged in, the result stays true. A null status leaves the
	 * reference unset, so the next status becomes the reference. Example: active, active, away
	 * gives false at the third.
	 */
	public static boolean allCommunityStatusesMatch( List<? extends CommunityInternal> communities, boolean onlyCheckLoggedInCommunities ) {
		boolean match = false;
		
		if ( null != communities && communities.size() > 0 ) {
			match = true;
			
			String state = null;
			
			Iterator<? extends CommunityInternal> communitiesIter = communities.iterator();
			while( communitiesIter.hasNext() ) {
				CommunityInternal community = communitiesIter.next();
				
				if ( onlyCheckLoggedInCommunities && !community.isLoggedIn() ) {
					continue;
				}
				
				if ( null == state ) {
					state = community.getStatus();
				}
				else if ( !state.equals( community.getStatus() ) ) {
					match = false;
					break;
				}
			}			
		}
		
		return match;
	}
	
	
	public static String[] getAllCommunityStatuses( boolean onlyCheckLoggedInCommunities ) {
		return getAllCommunityStatuses( getAllCommunities(), onlyCheckLoggedInCommunities );
	}
		
	
	/**
	 * Collects distinct statuses in a HashSet, so the array order is unspecified and a null status
	 * can appear once. A null or empty list gives an empty array.
	 */
	public static String[] getAllCommunityStatuses( List<? extends CommunityInternal> communities, boolean onlyCheckLoggedInCommunities ) {
		HashSet<String> stateSet = new HashSet<String>();
		
		if ( null != communities && communities.size() > 0 ) {
			Iterator<? extends CommunityInternal> communitiesIter = communities.iterator();
			while( communitiesIter.hasNext() ) {
				CommunityInternal community = communitiesIter.next();
				
				if ( onlyCheckLoggedInCommunities && !community.isLoggedIn() ) {
					continue;
				}
				
				stateSet.add( community.getStatus() );
			}			
		}
		
		return stateSet.toArray( new String[stateSet.size()]);
	}
	
	/**
	 * Merges the predefined messages for one status across all communities, keeping first-seen
	 * order and dropping repeats. "busy" reads the Dnd lists and "inMeeting" the InAMtg lists. Any
	 * other status string adds nothing, giving an empty array.
	 */
	public static String[] getCollectiveStatusMessages( String status ) {
		List<String> collectivePredefinedMessages = new ArrayList<String>();

		List<CommunityInternal> communities = CommunityUtil.getAllCommunities();
		for( CommunityInternal community : communities ) {
			String[] messages = null;
			
			if( "active".equals( status ) ) {
				messages = community.getConfig().getActiveMessages();
			} else if( "away".equals( status ) ) {
				messages = community.getConfig().getAwayMessages();
			} else if( "inMeeting".equals( status ) ) {
				messages = community.getConfig().getInAMtgMessages();
			} else if( "busy".equals( status ) ) {
				messages = community.getConfig().getDndMessages();
			} else if( "idle".equals( status ) ) {
				messages = community.getConfig().getIdleMessages();
			}
			
			if( null != messages ) {
				for( int i = 0; i < messages.length; i++ ) {
					String message = messages[i];
					if( !collectivePredefinedMessages.contains( message ) ) {
						collectivePredefinedMessages.add( message );
					}
				}
			}
		}
		
		return collectivePredefinedMessages.toArray( new String[collectivePredefinedMessages.size()] );
	}
	
	/**
	 * Gives "" for a null community or an unrecognised status. Otherwise it returns the config's
	 * current message for the community's own status, whatever value that getter holds.
	 */
	public static String getCurrentStatusMessage( CommunityInternal community ) {
		String statusMessage = "";
		
		if( null == community ) {
			return statusMessage;
		}
		
		String status = community.getStatus();
		
		if( "active".equals( status ) ) {
			statusMessage = community.getConfig().getCurrentActiveMessage();
		} else if( "away".equals( status ) ) {
			statusMessage = community.getConfig().getCurrentAwayMessage();
		} else if( "inMeeting".equals( status ) ) {
			statusMessage = community.getConfig().getCurrentInAMtgMessage();
		} else if( "busy".equals( status ) ) {
			statusMessage = community.getConfig().getCurrentDndMessage();
		} else if( "idle".equals( status ) ) {
			statusMessage = community.getConfig().getCurrentIdleMessage();
		}
		
		return statusMessage;
	}
	
	/**
	 * For a non empty host, this method will return an intance with matched host.
	 * Only get the first matched if host string is empty.
	 * @param providerId - Provider ID string
	 * @param host - Host string
	 * @return community instance
	 */
	public static CommunityInternal getCommunity( String providerId, String host ) {
		// Null when the provider id is null, the provider is not found, or it has no community
		// list.
		CommunityInternal communityInstance = null;
				
		if ( null == providerId ) {
			return communityInstance;
		}

		ICommunityProvider provider = getCommunityProviderById( providerId );
		if ( null == provider ) {
			return communityInstance;
		}

		List<? extends Community> communities = provider.getCommunities();
		if ( null == communities ) {
			return communityInstance;
		}
		
		// Only a null host takes the first entry. An empty host string goes to the loop and is
		// compared like any other value, with case-sensitive equals.
		if ( null == host && communities.size() > 0 ) {
			communityInstance = (CommunityInternal) communities.get( 0 ); 
		}
		else {
			Iterator<? extends Community> iter = communities.iterator();
			while( iter.hasNext() ) {
				// The cast requires the provider's communities to be CommunityInternal instances.
				CommunityInternal element = (CommunityInternal) iter.next();
				if ( host.equals( element.getHost() ) ) {
					communityInstance = element;
					break;
				}
			}
		}
		
		return communityInstance;
	}

	/**
	 * This method accepts 3 parameters and will return an instance with matched Provider ID, host and user ID. 
	 * @param providerId
	 * @param host
	 * @param userId
	 * @return community instance
	 */
	public static CommunityInternal getCommunity( String providerId, String host, String userId ) {
		CommunityInternal communityInstance = null;
				
		if ( null == providerId ) {
			return communityInstance;
		}

		ICommunityProvider provider = getCommunityProviderById( providerId );
		if ( null == provider ) {
			return communityInstance;
		}

		List<? extends Community> communities = provider.getCommunities();
		if ( null == communities ) {
			return communityInstance;
		}
		
		// The first entry is taken only when both host and userId are null. Otherwise an entry
		// matches only when its host and its user id both equal the arguments.
		if ( null == host && null == userId && communities.size() > 0 ) {
			communityInstance = (CommunityInternal) communities.get( 0 ); 
		}
		else {
			Iterator<? extends Community> iter = communities.iterator();
			while( iter.hasNext() ) {
				CommunityInternal element = (CommunityInternal) iter.next();
				if ( host.equals( element.getHost() ) && userId.equals( element.getUserId() ) ) {
					communityInstance = element;
					break;
				}
			}
		}
		
		return communityInstance;
	}
	
	/**
	 * True only when the connection type equals CONN_TYPE_TLS_DIRECT. A null community or a null
	 * connection context gives false; the config itself is assumed present.
	 */
	public static boolean isUsingTlsConnection(CommunityInternal community) {
		boolean usingTlsConnection = false;
		
		if ( null != community) {
			ConnectionContext context = community.getConfig().getConnectionContext();
			
			if ( null != context ) {
				String type = context.getConnectionType();
				usingTlsConnection = ConnectionContext.CONN_TYPE_TLS_DIRECT.equals( type );
			}
		}
		
		return usingTlsConnection; 
	}
	
	/**
	 * Reads the plugin's boolean preference of that name on every call.
	 */
	public static boolean fallBackToPassIfTokenMissing() {
		return CommunityApiPlugin.getDefault().getPrefAsBoolean( "fallBackToPassIfTokenMissing" );
	}

	/**
	 * Counts communities that are logged in or still logging in. Hosts are kept distinct in
	 * first-seen order, and a null host can appear once.
	 */
	public static String[] getLoggedInHosts() {
		List<CommunityInternal> communities = getAllCommunities();
		List<String> hosts = new ArrayList<String>();
		
		Iterator<CommunityInternal> iterator = communities.iterator();
		while(iterator.hasNext()) {
			CommunityInternal community = iterator.next();
			if(community.isLoggedIn()  || community.isLoggingIn()) {
				String host = community.getHost();
				if(!hosts.contains(host)) {
					hosts.add(host);
				}
			}
		}
		
		return hosts.toArray(new String[hosts.size()]);
	}
	
	/**
	 * The service type is used as a provider id. The provider's icons are checked in order,
	 * skipping one whose path is exactly "icon". The first icon that no community config uses is
	 * returned. Null when the provider or its icons are missing, or when every icon is in use.
	 */
	public static String getUnusedCommunityIconPath(String serviceType) {
		String unusedIconPath = null;
		
		ICommunityProvider communityProvider = getCommunityProviderById(serviceType);
		if(communityProvider != null) {
			ICommunityIcon[] providerIcons = communityProvider.getCommunityIcons();
			if(providerIcons != null) {

				for(int i=0; i<providerIcons.length; i++) {
					String path = providerIcons[i].getPath();
					if("icon".equals(path)) {
						continue;
					}
					
					boolean usedFlag = false;				
					Iterator<CommunityInternal> iterator = getAllCommunities().iterator();
					while(iterator.hasNext()) {
						CommunityInternal community = iterator.next();
						String communityIconPath = community.getConfig().getIconPath();
						
						// A path match ignores case. Otherwise the file names are compared, so
						// "images/a.png" and "C:\\data\\a.png" both reduce to "a.png" and count as
						// the same icon.
						if( (communityIconPath != null) && (communityIconPath.equalsIgnoreCase(path)) ) {
							usedFlag = true;
							break;
						} else {									
							String localIconPath = getIconFileName(communityIconPath);
							String providerIconPath = getIconFileName(path);
							if ( null != localIconPath && null != providerIconPath && localIconPath.equals(providerIconPath)) {
								usedFlag = true;
								break;
							}
						}
					}
					
					if(!usedFlag) {
						unusedIconPath = path;
						break;
					}
				}						
			}
		}
		
		return unusedIconPath;
	}
	
    /**
     * Backslashes become slashes before the search; the regex "\\\\" matches one backslash. Only
     * text after a slash at index 1 or later counts: "dir/a.png" gives "a.png", while "a.png" and
     * "/a.png" give null.
     */
    private static String getIconFileName( String path ) {
    	String fileName = null;
    	if ( null != path ) {
    		path = path.replaceAll("\\\\", "/");
    		int index = path.lastIndexOf("/");
    		if ( index > 0 ) {
    			fileName = path.substring( index+1 );
    		}
    	}
    	return fileName;
    }

	/**
	 * Fills the caller's array with zeros in place; null is ignored.
	 */
	public static void zeroMemory(byte[] bytes) {
		if (bytes != null) {
			// zero out memory of original byte array 
			java.util.Arrays.fill(bytes, (byte)0);
			bytes = null;
		}
	}
	
	/**
	 * Same as the byte form, for char arrays.
	 */
	public static void zeroMemory(char[] chars) {
		if (chars != null) {
			// zero out memory of original char array 
			java.util.Arrays.fill(chars, (char)0);
			chars = null;
		}
	}	

	/**
	 * Encodes to UTF-8 through a CharBuffer copy of the input. Characters that cannot be encoded
	 * are replaced rather than rejected, as Charset.encode does. A null input gives null.
	 */
	public static byte[] toByteArray(char[] chars) {
		
		if (chars == null) {
			return null;
		}
		
		Charset utf8 = Charset.forName("UTF-8");
		
		CharBuffer cbuf = CharBuffer.allocate(chars.length);
		cbuf.put(chars);
		cbuf.flip();
		
		// encode as UTF-8 
		ByteBuffer bbuf = utf8.encode(cbuf);		
		// array() returns the whole backing array, which may be longer than the encoded bytes
		// marked by the buffer's limit.
		byte[] bytes = bbuf.array();
		
		// zero out memory of original char array 
		char[] zeroContentBuf = new char[chars.length];
		cbuf.clear();
		cbuf.put(zeroContentBuf);
		cbuf.clear();
		
		int bbLimit = bbuf.limit();
		
		// check if we need to create a copy of the byte array
		// whose size matches the encoded data limit
		byte[] res = null;
		// When the backing array is longer than the limit, a trimmed copy is made and the longer
		// array is zeroed. Example: a 2-byte result held in a larger array gives a new 2-byte
		// array.
		if (bbLimit != bytes.length) {
			res = new byte[bbLimit];
			System.arraycopy(bytes, 0, res, 0, bbuf.limit());
			
			// zero out memory of original byte array 
			zeroMemory(bytes);			
		} else {
			res = bytes;
		}
		
		return res;
	}

	/**
	 * Mirror of toByteArray: decodes UTF-8, where malformed bytes become replacement characters,
	 * trims the result to the buffer limit and zeroes the temporary arrays.
	 */
	public static char[] toCharArray(byte[] bytes) {
		
		if (bytes == null) {
			return null;
		}
		
		Charset utf8 = Charset.forName("UTF-8");
		
		ByteBuffer bbuf = ByteBuffer.allocate(bytes.length);
		bbuf.put(bytes);
		bbuf.flip();
				
		// decode as UTF-8 
		CharBuffer cbuf = utf8.decode(bbuf);
		char[] chars = cbuf.array();

		// zero out memory of original byte array 
		byte[] zeroContentBuf = new byte[bytes.length];
		bbuf.clear();
		bbuf.put(zeroContentBuf);
		bbuf.clear();
		
		int cbLimit = cbuf.limit();
		
		// check if we need to create a copy of the char array
		// whose size matches the decoded data limit
		char[] res = null;
		if (cbLimit != chars.length) {
			res = new char[cbLimit];
			System.arraycopy(chars, 0, res, 0, cbLimit);
			
			// zero out memory of original char array 
			zeroMemory(chars);
		} else {
			res = chars;
		}
		
		return res;		
	}
	
	/**
	 * Converts to UTF-8 bytes, Base64-encodes them and converts back to chars. The two
	 * intermediate byte arrays are zeroed, and the input array is left unchanged. An empty input
	 * is returned as the same array instance.
	 */
	public static char[] encode( char[] chars ) {
		if ( null == chars ) {
			return null;
		}
		
		if ( 0 == chars.length ) {
			return chars;
		}
		
		byte[] tmpBytes = toByteArray( chars );
		byte[] encodedBytes = Base64.encodeByteArray(tmpBytes);
		char[] encodedChars = toCharArray( encodedBytes );
		
		zeroMemory(tmpBytes);
		zeroMemory(encodedBytes);
		
		return encodedChars;
	}
	
	/**
	 * Reverse of encode: the chars are expected to be Base64 text. Intermediate byte arrays are
	 * zeroed, and an empty input is returned unchanged.
	 */
	public static char[] decode( char[] chars ) {
		if ( null == chars ) {
			return null;
		}
		
		if ( 0 == chars.length ) {
			return chars;
		}		
		
		byte[] tmpBytes = toByteArray( chars );
		byte[] decodedBytes = Base64.decodeByteArray(tmpBytes);
		char[] decodedChars = toCharArray( decodedBytes );
		
		zeroMemory(tmpBytes);
		zeroMemory(decodedBytes);
		
		return decodedChars;
	}
	
	/**
	 * Returns a copy that is one char longer with the flag in the last slot; a 4-char input gives
	 * 5 chars. Unlike encode, an empty input gives null rather than the same array.
	 */
	public static char[] appendEncryptedFlag( char[] chars ) {
		if ( null == chars ) {
			return null;
		}
		
		if ( 0 == chars.length ) {
			return null;
		}		
		
		char[] ret = new char[chars.length+1];
		for( int i=0; i<chars.length; i++ ) {
			ret[i] = chars[i];
		}
		ret[ret.length-1] = 160; // 160 represents a flag indicates that the key is encoded.
		
		return ret;
	}

	/**
	 * Drops the last char without checking that it is the flag; a 4-char input gives its first 3
	 * chars. A one-char array is returned as the same instance. Empty or null input gives null.
	 */
	public static char[] removeEncryptedFlag( char[] chars ) {
		if ( null == chars ) {
			return null;
		}
		
		if ( 0 == chars.length ) {
			return null;
		}		
		
		char[] ret = null;
		
		if ( chars.length == 1 ) {
			// the char array contains the flag only, return the original array
			ret = chars;
		} else {
			// copy everything except the trailing flag
			ret = new char[chars.length-1];
			for( int i=0; i<ret.length; i++ ) {
				ret[i] = chars[i];
			}
		}
		
		return ret;
	}	
	
	/**
	 * Returns null when "saml_communities" is unset or empty; otherwise returns a list, which may
	 * be empty. Each listed host is checked against its own preference keys and skipped with a
	 * warning if any check fails. Keys are built from the untrimmed entry, so " a.com" reads "
	 * a.com.idp", while the stored config host is trimmed.
	 */
	public static List<CommunityConfig> getSAMLCommunityList() {
		String SAMLList = CommunityApiPlugin.getDefault().getPref("saml_communities");

		if (null != SAMLList && !SAMLList.isEmpty()) {
			String[] SAMLListArray = SAMLList.split(";");

			if (null != SAMLListArray) {
				List<CommunityConfig> configList = new ArrayList<CommunityConfig>();

				for (String host : SAMLListArray) {

					if (null == host || host.trim().isEmpty()) {
						continue;
					}

					/**
					 * Determine whether user is configured with IDP environment
					 * variables
					 */
					String authServerPref = host + ".idp";
					String authServerUrl = CommunityApiPlugin.getDefault().getPref(authServerPref);
					// The trimmed value must parse as a java.net.URL; only syntax is checked.
					if (null == authServerUrl || authServerUrl.trim().isEmpty() || !isValidUrl(authServerUrl.trim())) {
						logger.warning(host + ": " + ErrorMessages.invalidIdpServerUrl);
						continue;
					}

					/**
					 * Check if "login type" is configured, currently it could
					 * be either "Form" or "Browser"
					 */

					String loginTypePref = host + ".idp.type";
					String loginType = CommunityApiPlugin.getDefault().getPref(loginTypePref);
					// Must be "Form" or "Browser", ignoring case, after trimming.
					if (null == loginType || loginType.trim().isEmpty() || !isValidSAMLLoginType(loginType.trim())) {
						logger.warning(host + ": " + ErrorMessages.invalidSamlLoginType);
						continue;
					}

					/**
					 * Get if current server should be used as primary SSO
					 * server
					 */
					boolean isPrimary = false;
					String primaryTagPref = host + ".primary";
					String primaryTag = CommunityApiPlugin.getDefault().getPref(primaryTagPref);
					// Only "true" counts, ignoring case and surrounding spaces; a missing key or
					// any other value leaves false.
					if ((null != primaryTag) && primaryTag.trim().toLowerCase().equals("true")) {
						isPrimary = true;
					}

					/**
					 * Get if current server can be edited by the user or not
					 */
					boolean isEditable = false;
					String editTagPref = host + ".editable";
					String editTag = CommunityApiPlugin.getDefault().getPref(editTagPref);
					if ((null != editTag) && editTag.trim().toLowerCase().equals("true")) {
						isEditable = true;
					}

					/**
					 * Look for overriding username, password, and login button
					 * name tag
					 */
					String usernameTagPref = host + ".idp.form.username.tag";
					String usernameTag = CommunityApiPlugin.getDefault().getPref(usernameTagPref);

					// Tags required only if form login type
					if (!isBrowserLoginType(loginType.trim()) && (null == usernameTag || usernameTag.trim().isEmpty())) {
						logger.warning(host + ": " + ErrorMessages.missingSamlUserNameTag);
						continue;
					}

					String passwordTagPref = host + ".idp.form.password.tag";
					String passwordTag = CommunityApiPlugin.getDefault().getPref(passwordTagPref);

					// Tags required only if form login type
					if (!isBrowserLoginType(loginType.trim()) && (null == passwordTag || passwordTag.trim().isEmpty())) {
						logger.warning(host + ": " + ErrorMessages.missingSamlPasswordTag);
						continue;
					}

					String submitTagPref = host + ".idp.form.submit.tag";
					String submitTag = CommunityApiPlugin.getDefault().getPref(submitTagPref);

					// Tags required only if form login type
					if (!isBrowserLoginType(loginType.trim()) && (null == submitTag || submitTag.trim().isEmpty())) {
						logger.warning(host + ": " + ErrorMessages.missingSamlSubmitTag);
						continue;
					}

					/**
					 * Add the new community to SAML SSO supported host by
					 * applying default settings
					 */

					String autoLoginPref = host + ".autologin";
					String autoLogin = CommunityApiPlugin.getDefault().getPref(autoLoginPref);

					boolean isAutoLogin = false;
					// Parsed like ".primary": only a trimmed "true", in any case, enables auto
					// login.
					if (null != autoLogin && autoLogin.trim().toLowerCase().equals("true")) {
						isAutoLogin = true;
					}

					// Tags that were not set stay null in the config. The ".editable" flag becomes
					// the removable flag, and the dirty flag is cleared.
					CommunityConfig config = new CommunityConfig();
					config.setHost(host.trim());
					config.setAuthServerUrl(authServerUrl.trim());
					config.setSamlLoginType(loginType.trim());
					config.setSamlUserNameTag(null == usernameTag ? null : usernameTag.trim());
					config.setSamlPasswordTag(null == passwordTag ? null : passwordTag.trim());
					config.setSamlSubmitTag(null == submitTag ? null : submitTag.trim());
					config.setPrimary(isPrimary);
					config.setRemovable(isEditable);
					config.setSamlAutoLogin(isAutoLogin);
					config.setIsDirty(false);
					configList.add(config);
				}
				return configList;
			}
		}

		return null;
	}

    /**
     * Check if this community is smart cloud community or not
     *
     * @param community
     * @return True Or False
     */
    public static boolean isSmartCloudCommunity(Community community) {
        // A non-null argument is cast to CommunityInternal, so it must be one. A null community or
        // a null config gives false.
        if (community == null) {
            return false;
        }
        
        CommunityInternal CommunityInternal = (CommunityInternal)community;        
        CommunityConfig config = CommunityInternal.getConfig();
        if ( null == config ) {
        	return false;
        }
        
        return isSmartCloud( config );
    }
    
    
    /**
     * Both checks are case-sensitive, and config must be non-null. Example:
     * "im.host.collabserv.com" is accepted; "chat.host.collabserv.com" and
     * "IM.host.collabserv.com" are not.
     */
    public static boolean isSmartCloud(CommunityConfig config) {
    	String host = config.getHost();    	
    	if (host != null) {
            // Smart cloud community should have host ending with smart cloud host suffix
    		boolean bIsSmartCloud = host.endsWith(SMART_CLOUD_PROD_HOST_SUFFIX) ||
                    host.endsWith(SMART_CLOUD_C1_HOST_SUFFIX) ||
                    host.endsWith(SMART_CLOUD_TEST_HOST_SUFFIX) ||
                    host.endsWith(SMART_CLOUD_I1_HOST_SUFFIX) ||
                    host.endsWith(SMART_CLOUD_STAGE_HOST_SUFFIX) ||
                    host.endsWith(SMART_CLOUD_SP1_SUFFIX);

            // Smart cloud community should have host starting with 'im.' as well
    		return bIsSmartCloud && host.startsWith(SMART_CLOUD_HOST_PREFIX);
        }
        return false;
    }

	/**
	 * Case-insensitive check; callers pass an already trimmed value.
	 */
	private static boolean isBrowserLoginType(String loginType) {
		return "Browser".equalsIgnoreCase(loginType);
	}

	/**
	 * Uses exact, case-sensitive equals against the trimmed hosts built by getSAMLCommunityList.
	 * The host must be non-null whenever the list is non-empty.
	 */
	public static boolean isSAMLCommunity( List<? extends CommunityConfig> configList, String host) {
		if (null != configList && !configList.isEmpty()) {

			for (CommunityConfig config : configList) {
				if (host.equals(config.getHost())) {
					return true;
				}

			}
		}
		return false;
	}
	
	/**
	 * Rebuilds the SAML list from preferences on each call; a null or blank host gives false
	 * without reading them.
	 */
	public static boolean isSAMLCommunityHost( String host ) {
		if ( null != host && !host.trim().isEmpty()  ) {
			List<CommunityConfig> configList = getSAMLCommunityList();
			return isSAMLCommunity( configList, host );			
		}
		
		return false;		
	}

	/**
	 * The URL constructor parses syntax only and opens no connection; an unknown protocol also
	 * fails as MalformedURLException.
	 */
	private static boolean isValidUrl(String SAMLServer) {
		try {
			// check SAMLServer URL format here
			new URL(SAMLServer);

		} catch (MalformedURLException e) {
			return false;
		}

		return true;
	}

	/**
	 * A null login type gives false, because equalsIgnoreCase(null) is false.
	 */
	@Tested
	public static boolean isValidSAMLLoginType(String loginType) {
		if (!("Form".equalsIgnoreCase(loginType) || "Browser".equalsIgnoreCase(loginType))) {
			return false;
		}

		return true;
	}
 
    /**
     * Whether it's saml community: either its config uses the SAML auth type
     * and logs in by token, or its host is listed among the configured SAML
     * communities.
     *
     * @param community
     * @return true if it's SAML community
     */
    public static boolean isSAMLCommunity( CommunityInternal community ) {
        if ( null == community ) {
            return false;
        }

        // The config must be non-null here. When this check fails, the host is still matched
        // against the preference list.
        if ((community.getConfig().isSAMLAuthType() && community.getConfig().loginByToken())) {
            return true;
        }

        // A missing "saml_communities" preference makes the list null, giving false.
        List<CommunityConfig> autoCreateExts = getSAMLCommunityList();
        if ((null == autoCreateExts) || autoCreateExts.isEmpty()) {
            return false;
        }

        if (isSAMLCommunity(autoCreateExts, community.getHost())) {
            return true;
        }

        return false;
    }

	/**
	 * Configs are rebuilt from preferences, so the result is a new object each call. The host
	 * match is exact and case-sensitive.
	 */
	public static CommunityConfig getSAMLCommunityConfig(String host) {
		if (null == host || host.isEmpty()) {
			return null;
		}

		List<CommunityConfig> configList = getSAMLCommunityList();
		if (null != configList && !configList.isEmpty()) {

			for (CommunityConfig config : configList) {
				if (host.equals(config.getHost())) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Continues only for a token login whose auth type is non-null and either SAML or empty. The
	 * per-host keys are written even when the host is already listed. The ".primary" and
	 * ".autologin" keys are not written.
	 */
	public static void addSamlConfig(CommunityConfig config) {
		
		if ( !config.loginByToken() || config.getAuthType() == null || !(config.isSAMLAuthType() || config.getAuthType().isEmpty()) ) {
			return;
		}

		// Store the host
		String SAMLList = CommunityApiPlugin.getDefault().getPref("saml_communities");
		if (null != SAMLList && !SAMLList.isEmpty()) {
			// The host is appended only when no entry of the list already equals it, compared
			// ignoring case. A ';' is added first when the list lacks a trailing one.
			if (!isSamlCommunity(SAMLList, config)) {
				// Example: "a.com" becomes "a.com;b.com", and "a.com;" also becomes "a.com;b.com".
				if (!SAMLList.endsWith(";")) {
					SAMLList += ";";
				}
				SAMLList += config.getHost();
			}
		} else {
			SAMLList = config.getHost();
		}
		CommunityApiPlugin.getDefault().storePref("saml_communities", SAMLList);

		// Store the IDP server URL
		CommunityApiPlugin.getDefault().storePref(config.getHost() + ".idp", config.getAuthServerUrl());

		// Store the IDP type
		CommunityApiPlugin.getDefault().storePref(config.getHost() + ".idp.type", config.getSamlLoginType());

		// Store the username tag
		CommunityApiPlugin.getDefault().storePref(config.getHost() + ".idp.form.username.tag",
				config.getSamlUserNameTag());

		// Store the password tag
		CommunityApiPlugin.getDefault().storePref(config.getHost() + ".idp.form.password.tag",
				config.getSamlPasswordTag());


		// Store the submit tag
		CommunityApiPlugin.getDefault().storePref(
				config.getHost() + ".idp.form.submit.tag",
				config.getSamlSubmitTag());

		// mark the configuration as editable
		CommunityApiPlugin.getDefault().storePref(
				config.getHost() + ".editable",
				"true");

		// Matches the ".editable" value of "true" just stored, so the in-memory config agrees with
		// what getSAMLCommunityList would read back.
		config.setRemovable(true);
	}

	/**
	 * Uses the same guard as addSamlConfig. Per-host keys are blanked only when the host was
	 * actually removed from the list, and ".primary" and ".autologin" are left as stored.
	 */
	public static void deleteSamlConfig(CommunityConfig config) {

		if (!config.loginByToken() || config.getAuthType() == null
				|| !(config.isSAMLAuthType() || config.getAuthType().isEmpty())) {
			return;
		}

		// remove the host from the SAML community list
		if (disableSamlConfig(config)) {
			// clear the stored SAML preferences of this host
			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".idp", "");

			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".idp.type", "");

			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".idp.form.username.tag", "");

			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".idp.form.password.tag", "");

			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".idp.form.submit.tag", "");

			CommunityApiPlugin.getDefault().storePref(
					config.getHost() + ".editable", "");
		}

	}

	/**
	 * A null list or a null config host gives false through isSamlCommunity, and nothing is stored
	 * then.
	 */
	@Tested
	public static boolean disableSamlConfig(CommunityConfig config) {
		boolean isDisabled = false;

		String SAMLList = CommunityApiPlugin.getDefault().getPref(
				"saml_communities");
		// Returns true only when the host was found and the list rewritten. Removing a host keeps
		// any empty entries already between semicolons, which getSAMLCommunityList skips.
		if (CommunityUtil.isSamlCommunity(SAMLList, config)) {
		    StringBuilder updatedSAMLList = new StringBuilder();
		    // Kept entries are appended exactly as written, without trimming. Example: removing
		    // "b.com" from "a.com; B.com ;c.com" stores "a.com;c.com".
		    for (String entry : SAMLList.split(";")) {
		        if (!entry.trim().equalsIgnoreCase(config.getHost())) {
		            if (updatedSAMLList.length() > 0) {
		                updatedSAMLList.append(';');
		            }
		            updatedSAMLList.append(entry);
		        }
		    }
		    CommunityApiPlugin.getDefault().storePref("saml_communities", updatedSAMLList.toString());
			isDisabled = true;
		}

		return isDisabled;
	}

	@Tested
	private static boolean isSamlCommunity(String samlList, CommunityConfig config) {
		// Case-insensitive match against each ';'-separated entry, ignoring surrounding spaces. A
		// null or empty list, or a null host, gives false.
		if (samlList == null || samlList.isEmpty()) {
			return false;
		}

		if (config == null || config.getHost() == null) {
			return false;
		}

		for (String entry : samlList.split(";")) {
			if (entry.trim().equalsIgnoreCase(config.getHost())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Editable when the config marks "loginAtStartup" editable or when the plugin-wide force flag
	 * is set.
	 */
	public static boolean isLoginAtStartupEditable(CommunityConfig config) {
		return config.isEditable("loginAtStartup") || CommunityApiPlugin.isForceLoginAtStartupEditable();
	}
	
	/**
	 * Return true only for a cloud configuration that logs in by token with the
	 * ST-DOMINO-SSO auth type.
	 */
	public static boolean isScnManagedCommunity(CommunityConfig config) {
		// The auth type comparison is exact and case-sensitive; a null config gives false.
		if ((null != config) && config.isCloud() && config.loginByToken() && "ST-DOMINO-SSO".equals(config.getAuthType())) {
			return true;
		}
		return false;
	}
}
