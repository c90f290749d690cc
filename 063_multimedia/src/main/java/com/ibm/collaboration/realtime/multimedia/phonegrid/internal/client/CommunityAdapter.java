/*
 * Tracks which Sametime communities are logged in for VoIP, and keeps local copies of the "voip"
 * and "stun" capability strings this client registers for each community. Login and logout events
 * are handed to background jobs that share one scheduling rule, so registration work never runs on
 * the event thread and never overlaps itself. On login, the community is recorded, the server
 * engine is notified, the reflector finder component is loaded and ReflectorServices is attached
 * as its listener. On logout, the community is dropped and both capabilities are unregistered. The
 * static lookups answer for the local user from the cached tables and for other contacts from
 * their published capability lists.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.CapabilitiesList;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.multimedia.phonegrid.reflector.ReflectorServices;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.reflector.ReflectorFinderService;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * The Class CommunityAdapter.
 */

public class CommunityAdapter implements CommunityListener{

	/**
	 * Maps a community id to the voip capability string registered for the local user there;
	 * getVoipCapability reads it instead of a person record when asked about the local user.
	 */
	private static Hashtable voipCapabilities = new Hashtable();
	private static Hashtable stunCapabilities = new Hashtable();
	/**
	 * Ids of logged-in Sametime communities; isImServiceAvailable is true exactly when this holds
	 * at least one id.
	 */
	private static Vector voipCommunities= new Vector();
	/**
	 * Conflicts only with itself, so two registration jobs never run at the same time and a logout
	 * cannot interleave with a login that is still loading components.
	 */
	private static final ISchedulingRule registrationRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};
	private final static Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLifecycleEvent(com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent)
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityLoginEvent(com.ibm.collaboration.realtime.im.community.CommunityLoginEvent)
	 */
	public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
			// Every other event type is ignored; the remaining work runs in a job because it loads
			// protocol components and registers listeners.
			if(CommunityLoginEvent.TYPE_LOGGED_IN == event.getType() || CommunityLoginEvent.TYPE_LOGGED_OUT == event.getType() ){
				Job myJob = new Job("Phonegrid registration ") {   //$NON-NLS-1$
					 public IStatus run(IProgressMonitor monitor) {        
						 doHandleCommunityLoginEvent(event);
						 return Status.OK_STATUS;
					 }
				    }; 
				    myJob.setRule(registrationRule);
				    myJob.schedule();
			}
	}
	
	/**
	 * Runs inside a registration job; events for unknown or non-Sametime communities return
	 * without changing any state.
	 */
	void doHandleCommunityLoginEvent(CommunityLoginEvent event) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.CommunityAdapter_1, new Integer(event.getType()), event.getCommunityId()));
		CommunityInternal community = CommunityUtil.getCommunity(event.getCommunityId());
		if(null == community){
			return;
		}
		if(!community.getProviderId().equalsIgnoreCase("sametime")){ //$NON-NLS-1$
			return;
		}else{
			if(event.getType() == CommunityLoginEvent.TYPE_LOGGED_IN){
				// The contains check keeps each id once even if a login event repeats for the same
				// community.
				if(!voipCommunities.contains(event.getCommunityId())){
					voipCommunities.add(event.getCommunityId());
				}
				IMServerEngine.getInstance().notifyLoggedIn();
				
				
				//add ReflectorServices as listener for reflectorFinderService and register listeners for it to be able to
				//respond to events for wrong ReflectorIDs and to get the address of the default STUN server
				RtcSession rtcSession = CommunityUtil.getCommunity(event.getCommunityId()).getRtcSession();
				// The reflector finder component is loaded by class name before its API is
				// fetched; if getCompApi still yields null, Assert.isNotNull throws and ends this
				// job before any listener is added.
				STSession stSession = (STSession) rtcSession.getProtocolSession();
				String[] compNames = {"com.lotus.sametime.reflector.ReflectorFinderComp"}; //$NON-NLS-1$
				stSession.loadComponents(compNames);
				ReflectorFinderService reflectorSvc = (ReflectorFinderService) stSession.getCompApi(
						"com.lotus.sametime.reflector.ReflectorFinderComp" ); //$NON-NLS-1$
				Assert.isNotNull(reflectorSvc);
				//add the listeners to this session
				reflectorSvc.addReflectorFinderListener(ReflectorServices.getInstance(event.getCommunityId()));
				reflectorSvc.addReflectorIdListener(ReflectorServices.getInstance(event.getCommunityId()));
				reflectorSvc.addStunServerListener(ReflectorServices.getInstance(event.getCommunityId()));
				ReflectorServices.getInstance(event.getCommunityId()).forceAddressUpdate(stSession);
				
				
			}else if(event.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT){
				// Capabilities are removed only for communities recorded at login, so a logout
				// with no earlier login leaves both tables and the platform registrations
				// untouched.
				if(voipCommunities.contains(event.getCommunityId())){
					voipCommunities.remove(event.getCommunityId());
					unregisterVoipCapability(event.getCommunityId());
					unregisterStunCapability(event.getCommunityId());
				}
			}
		}
	}

	/**
	 * Gets the sametime community.
	 * 
	 * @return the sametime community
	 */
	public static CommunityInternal getSametimeCommunity(){
		// A community found for the host name wins directly. Otherwise, the loop makes the first
		// Sametime community the default and lets every later logged-in one replace it, so the
		// last logged-in one is returned. Example: for A (logged out), B (logged in) and C (logged
		// in), all Sametime, C is returned. If no Sametime community exists, null is returned.
		if(CommunityUtil.getCommunityMgr().getCommunitiesByHost("messaging.example").length>0){ //$NON-NLS-1$
			//this is probably the fastest way
			return CommunityUtil.getCommunityMgr().getCommunitiesByHost("messaging.example")[0]; //$NON-NLS-1$
		}
		else{
			CommunityInternal res=null;
			List allCommunities=CommunityUtil.getAllCommunities();
			for(int i=0;i<allCommunities.size();i++){
				CommunityInternal comm=(CommunityInternal) allCommunities.get(i);
				if(comm.getProviderId().equalsIgnoreCase("sametime")){ //$NON-NLS-1$
					if (res==null){
						//default
						res=comm;
					}
					if (comm.isLoggedIn()){
						//preferred
						res=comm;
					}
				}
			}
			return res;
		}

	}
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityServiceEvent(com.ibm.collaboration.realtime.im.community.CommunityServiceEvent)
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
			
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.im.community.CommunityListener#handleCommunityStatusEvent(com.ibm.collaboration.realtime.im.community.CommunityStatusEvent)
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	
	}

	
	/**
	 * Checks if is im service available.
	 * 
	 * @return true, if is im service available
	 */
	public static boolean isImServiceAvailable(){
		// Reflects only login and logout events already processed by registration jobs, not ones
		// still queued.
		return !voipCommunities.isEmpty();
	}


	/**
	 * Gets the voip capability.
	 * 
	 * @param contactId the contact id
	 * @param communityId the community id
	 * 
	 * @return the voip capability
	 */
	public static String getVoipCapability(String contactId, String communityId){
		// A null id, an unknown community, an unknown person or a missing capability list each
		// give null rather than an exception.
		if(contactId != null && communityId != null){
			Community community = CommunityUtil.getCommunity(communityId);
			if (community == null) {
				return null;
			}
			if (contactId.equals(community.getUserId())) {
				return (String) voipCapabilities.get(communityId);
			}
			PersonInternal p = PeopleUtil.getPerson(contactId, communityId);
			if (p == null) {
				return null;
			}
			CapabilitiesList cl = p.getCapabilitiesList();
			if(cl == null) {
				return null;
			}else{
				return cl.getCapabilityByKey("voip"); //$NON-NLS-1$
			}	
		} else {
			return null;
		}
	}
	
	/**
	 * Register voip capability.
	 * 
	 * @param capability the capability
	 * @param communityId the community id
	 */
	public static void registerVoipCapability(String capability,String communityId){
		// The capability is registered with the platform under this plugin's id and cached, so
		// later local lookups do not depend on the platform's copy.
		CapabilityUtil.registerCapability("voip", capability,  //$NON-NLS-1$
				PhonegridPlugin.getDefault().getPluginID(), communityId);
		voipCapabilities.put(communityId, capability);
	}
	
	/**
	 * Unregister voip capability.
	 * 
	 * @param communityId the community id
	 */
	public static void unregisterVoipCapability(String communityId){
		// Removes both the platform registration and the cached copy, keeping getVoipCapability
		// for the local user in step.
		CapabilityUtil.unregisterCapability("voip", communityId); //$NON-NLS-1$
		voipCapabilities.remove(communityId);
	}

	/**
	 * Gets the stun capability.
	 * 
	 * @param contactId the contact id
	 * @param communityId the community id
	 * 
	 * @return the stun capability
	 */
	public static InetSocketAddress getStunCapability(String contactId, String communityId) {
		// The lookup mirrors getVoipCapability: the local user comes from the cached table, others
		// from their capability list. A missing value at any step leaves capability null and the
		// method returns null.
		String capability = null;
		InetSocketAddress host = null;
		if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuilder("get '") //$NON-NLS-1$
					.append("stun") //$NON-NLS-1$
					.append("' capability for '") //$NON-NLS-1$
					.append(contactId)
					.append("' in '") //$NON-NLS-1$
					.append(communityId)
					.append("'").toString()); //$NON-NLS-1$
		
		if (contactId != null && communityId != null) {
			Community community = CommunityUtil.getCommunity(communityId);
			if (community == null) {
				capability = null;
			} else if (contactId.equals(community.getUserId())) {
				capability = (String) stunCapabilities.get(communityId);
			} else {
				PersonInternal p = PeopleUtil.getPerson(contactId, communityId);
				if (p != null) {
					CapabilitiesList cl = p.getCapabilitiesList();
					if (cl != null) {
						capability = cl.getCapabilityByKey("stun"); //$NON-NLS-1$
					}
				}
			}
		}
		
		//parse capability if not null
		if (capability != null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(new StringBuilder("'") //$NON-NLS-1$
						.append("stun") //$NON-NLS-1$
						.append("' capability is ").append(capability).toString()); //$NON-NLS-1$
			// The value is read as host and port separated by a space, so "h 3478" gives host "h"
			// with port 3478, and any further parts are ignored. A non-numeric port throws
			// NumberFormatException, and a port outside 0 to 65535 makes InetSocketAddress throw
			// IllegalArgumentException.
			String[] parts = capability.split(" "); //$NON-NLS-1$
			// A value with no space only logs a warning, and host stays null.
			if (parts.length>1) {
				host = new InetSocketAddress(parts[0], Integer.parseInt(parts[1]));
			} else {
				if (logger.isLoggable(Level.WARNING))
					logger.warning(new StringBuilder("'") //$NON-NLS-1$
							.append("stun") //$NON-NLS-1$
							.append("' capability parsing error").toString()); //$NON-NLS-1$
			}
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.fine(new StringBuilder("'") //$NON-NLS-1$
						.append("stun") //$NON-NLS-1$
						.append("' capability not set").toString()); //$NON-NLS-1$
		}
		
		if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuilder("return ").append(host).toString()); //$NON-NLS-1$
		return host;
	}

	/**
	 * Register stun capability.
	 * 
	 * @param capability the capability
	 * @param communityId the community id
	 */
	public static void registerStunCapability(String capability, String communityId) {
		if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuilder("register '")//$NON-NLS-1$
					.append("stun")    //$NON-NLS-1$
					.append("' capability '") //$NON-NLS-1$
					.append(capability)
					.append("' in '") //$NON-NLS-1$
					.append(communityId)
					.append("'").toString()); //$NON-NLS-1$
		// Passing null removes the stun capability rather than registering an empty one, so
		// registration also serves to clear it.
		if (capability != null) {
			CapabilityUtil.registerCapability("stun", capability, PhonegridPlugin.getDefault().getPluginID(), communityId); //$NON-NLS-1$
			stunCapabilities.put(communityId, capability);
		} else {
			CapabilityUtil.unregisterCapability("stun", communityId); //$NON-NLS-1$
			stunCapabilities.remove(communityId);
		}
	}
	
	/**
	 * Unregister stun capability.
	 * 
	 * @param communityId the community id
	 */
	public static void unregisterStunCapability(String communityId) {
		if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuilder("unregister '") //$NON-NLS-1$
					.append("stun")  //$NON-NLS-1$
					.append("' capability in '") //$NON-NLS-1$
					.append(communityId)
					.append("'").toString()); //$NON-NLS-1$
		// Clears both the platform registration and the cached copy; it is also called on logout
		// for communities that never registered stun.
		CapabilityUtil.unregisterCapability("stun", communityId); //$NON-NLS-1$
		stunCapabilities.remove(communityId);
	}
}
