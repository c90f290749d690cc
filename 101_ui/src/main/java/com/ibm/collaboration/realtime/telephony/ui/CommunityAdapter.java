package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate;
import com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.preferences.PreferencesUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Bridges IM community events to telephony: tracks which communities are logged in and enabled for
 * voice and video, and applies IM policy messages. All state is static, so every instance shares
 * it.
 */
public class CommunityAdapter implements CommunityListener {
	public static final String CAPABILITY_VIDEO_CHAT = "com.ibm.st.capVideoChat";	//$NON-NLS-1$
	private static final String VOICE_BL_DELEGATE =
		"com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate"; //$NON-NLS-1$
	public static final String PREF_DEVICE_ACTION =
		"com.ibm.collaboration.realtime.telephony.ui.actions.PreferredDevicesAction"; //$NON-NLS-1$
	/**
	 * Ids of logged-in communities. Login adds an id only if it is absent, so each appears at most
	 * once.
	 */
	private static Vector communityLogins = new Vector();
	private static Vector voiceCommunities = new Vector();
	private static Vector videoCommunities = new Vector();
	/**
	 * Communities that have sent an IM policy update to disable
	 * changes to preferred number devices.
	 */
	private static Vector _disablePreferredNumberChangeCommunities = new Vector();
	private static boolean initialized = false;
	private static int maxVideoBitRate = 0; // zero means no policy value
	private static boolean videoServiceAvailable = false;
	/**
	 * The first community enabled for telephony. Telephony policies from any other community are
	 * ignored while this is set.
	 */
	private static CommunityInternal telephonyCommunity = null;
	private static boolean _isSametimeEntry = false;
	/**
	 * Indicates whether telephony is allowed by policy and a service
	 * is available
	 */
	private static boolean _telephonyEnabled = false;
	/**
	 * Indicates that a Telephony Service is available.
	 * Note that if true, _telephonyServiceCommunityId will be the non-null
	 * id of the community providing the service
	 */
	private static boolean _telephonyServiceAvailable = false;
	private static String _telephonyServiceCommunityId = null;
	/**
	 * Contains Boolean values indexed by communityId that indicate
	 * the allow voice chat policy setting for I/M users
	 */
	private static Hashtable _voiceUserPolicies;
	/**
	 * Contains Boolean values indexed by communityId that indicate
	 * the allow video chat policy setting for I/M users
	 */
	private static Hashtable _videoUserPolicies;
	/**
	 * Used to handle MEP messages related to our policies
	 */
	private MessageEventMgr msgEventMgr;

	final static Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());

	/**
	 * Telephony preferences start disabled; enableTelephony turns them back on once a service and
	 * a community are both present.
	 */
	public CommunityAdapter() {
		PreferencesUtil.disableTelephonyPreferences();
	}

	/**
	 * Return whether or not the Telephony plugin has been initialized.
	 * @return boolean
	 */
	static boolean isInitialized() {
		// Set only by the job from createTelephonyInitializationJob, after initialize() returns.
		return initialized;
	}

	/**
	 * Handle community lifecycle events.
	 * @param event The event generated.
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {

	}

	/**
	 * Handle community login events.  For login, this enables the current community
	 * to be used for Voice and Video services.  For logout, this disables the
	 * community from being used for Voice and Video services.
	 * @param event The event being handled.
	 */
	public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
		// event type 1: logged in
		if (1 == event.getType()) {
			// handle log in from a job rather than on the calling thread
			Job loggedInJob =
				new Job("Telephony Log In Job") { //$NON-NLS-1$
				protected IStatus run (IProgressMonitor monitor)  {
					// Login runs on a job, while logout runs on the caller's thread.
					// doHandleCommunityLoginEvent is synchronized, so a logout on this instance
					// waits for a login job that is still running.
					doHandleCommunityLoginEvent(event);
					return Status.OK_STATUS;
				}
			};

			// schedule this to occur immediately
			loggedInJob.schedule();

			// The policy listener is registered once per adapter, on its first login, and never
			// unregistered here.
			if (msgEventMgr == null) {
				msgEventMgr = new MessageEventMgr();
				MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PolicyChanged, msgEventMgr);
				MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ResetUser, msgEventMgr);
			}
		}
		// event type 2: logged out
		else if (2 == event.getType()) {
			doHandleCommunityLoginEvent(event);
		}
	}
	
	/**
	 * Type 1 records the login and enables voice and video. Type 2 undoes this for that community.
	 * Any other type only reaches the FINE log.
	 */
	private synchronized void doHandleCommunityLoginEvent(CommunityLoginEvent event) {
		

		String communityId = event.getCommunityId();
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.CommunityAdapter_1 + community);
		if (1 == event.getType()) {
			if (!communityLogins.contains(communityId) ) {
				communityLogins.add(communityId);
			}

			TelephonyUtil.loadTelephonyServices();
			
			// The job is delayed 3000 ms. Its run() checks initialized again, so it does nothing
			// if initialization finished in the meantime.
			if (!initialized &&
				ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VOICE_CHAT))
			{
				// backup initialization in case services aren't complete yet
				Job job = createTelephonyInitializationJob(
						"Initialize Telephony Services (Backup)"); //$NON-NLS-1$
				job.schedule(3000);
			}
			
			// Enable voice and video unless an I/M policy for this
			// community has already been received
			if (_voiceUserPolicies == null ||
					! _voiceUserPolicies.containsKey(communityId))
			{
				enableVoice(communityId);
			}
			
			if (_videoUserPolicies == null ||
					! _videoUserPolicies.containsKey(communityId))
			{
				enableVideo(communityId);
			}
			refreshTelephonyIcons();
		}
		else if (2 == event.getType()) {
			// Dropping the stored policies means the next login of this community enables voice
			// and video by default again.
			communityLogins.remove(communityId);
			
			if (_voiceUserPolicies != null)
				_voiceUserPolicies.remove(communityId);
			
			if (_videoUserPolicies != null)
				_videoUserPolicies.remove(communityId);

			// Telephony is withdrawn only if this community supplied the telephony service.
			// telephonyServiceUnavailable also clears _telephonyServiceCommunityId.
			if (_telephonyServiceCommunityId != null &&
				_telephonyServiceCommunityId.equals(communityId))
			{
				EndpointManager.handleCommunityLogout();
				// Note that _telephonyServiceCommunityId is now null
				telephonyServiceUnavailable();
			}
			
	
			disableVideo(communityId);
			disableVoice(communityId);
			
			// After the last logout, stop both listeners and clear telephonyCommunity, so the next
			// login can choose a new telephony community.
			if (communityLogins.isEmpty()) {
				TelephonyCallHandler.stopListening();
				VoipCallHandler.stopListening();
				telephonyCommunity = null;
				voiceCommunities.clear();
				videoCommunities.clear();
			}
			refreshTelephonyIcons();
		}

		if (logger.isLoggable(Level.FINE)) {
			Object[] s = { 
					new Integer(event.getType()),
					event.getCommunityId()
			} ;
			logger.log(Level.FINE, NLS.bind(LogMessages.received_event_from, s));
		}
	}

	/**
	 * Handle community service available events.
	 * @param event The event being handled.  Events occur when certain
	 * services become available.
	 */
	public void handleCommunityServiceEvent(CommunityServiceEvent event) {

	}

	/**
	 * Handle community status change events.
	 * @param event The community status event being handled.
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
	}


	/**
	 * Return whether or not the IM Service is available.
	 * @return Returns true if the service is available.
	 */
	public static boolean isImServiceAvailable() {
		boolean isAvailable = false;
		// Available means at least one community is logged in.
		isAvailable = !(communityLogins.isEmpty());
		return isAvailable;
	}

	public static int getMaxVideoBitRate() {
		return maxVideoBitRate;
	}

	/**
	 * Returns null when the id is null or names no known community.
	 */
	public static String getMyUserID(String communityID) {
		if(communityID == null)
			return null;
		if(CommunityUtil.getCommunity(communityID) == null)
			return null;
		else
			return CommunityUtil.getCommunity(communityID).getUserId();
	}
	
	/**
	 * Falls back to the local person's contact id when no telephony community is set.
	 */
	public static String getMyUserID(){
		if(telephonyCommunity != null)
			return telephonyCommunity.getUserId();
		else
			return PeopleUtil.getLocalPerson().getContactId();
	}
	
	/**
	 * If no community provides the telephony service, changes are allowed.
	 */
	public static boolean isAllowPreferredNumberChanges() {
		if (_telephonyServiceCommunityId != null &&
			!isAllowPreferredNumberChanges(_telephonyServiceCommunityId))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Return whether or not the user is allowed to change their
	 * preferred device number.
	 * @param communityId id of the associated I/M Community
	 * @return Returns true if changes are allowed.
	 */
	public static boolean isAllowPreferredNumberChanges(String communityId) {
		// cannot change preferred number if policy is set not to allow
		if (_disablePreferredNumberChangeCommunities.contains(communityId))
			return false;
		return true;
	}

	/**
	 * Needs the voice chat service registered and reporting available. After that, the stored
	 * per-community policy decides, and true is the default when none has arrived.
	 */
	public static boolean isAllowVoiceChat(String communityId) {		
		// do not assume SUT is actually installed
		if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VOICE_CHAT) &&
				VoipCallHandler.getCallManager().isServiceAvailable())
		{
			if (_voiceUserPolicies != null &&
				_voiceUserPolicies.containsKey(communityId))
				return ((Boolean)_voiceUserPolicies.get(communityId)).booleanValue();
			else
				return true; // default
		}
		else
			return false;
	}
	
	/**
	 * True if any community is voice-enabled and the voice service is up. Stored policies are not
	 * consulted here.
	 */
	public static boolean isAllowVoiceChat() {
		if (! voiceCommunities.isEmpty() &&
			ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VOICE_CHAT) &&
			VoipCallHandler.getCallManager().isServiceAvailable())
		{
				return true;
		}
		return false;
	}
	
	/**
	 * The map is created lazily on the first policy. The toolbar update goes through asyncExec
	 * because policy messages may arrive off the UI thread.
	 */
	private static void setAllowVoiceChat(String communityId, Boolean allowVoiceChat) {
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE,
				NLS.bind(LogMessages.CommunityAdapter_8, 
				allowVoiceChat, communityId));
		}
		
		if (_voiceUserPolicies == null)
			_voiceUserPolicies = new Hashtable();
		
		_voiceUserPolicies.put(communityId, allowVoiceChat);
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ImHub.getDefault().updateToolbarAction(VOICE_BL_DELEGATE);
			}
		});
	}
	
	/**
	 * Return whether or not the user is allowed to have telephony; this
	 * is independent of the community in question, since there can only be
	 * one point of telephone service.
	 * @return Returns true if telephony is allowed.
	 */	
	public static boolean isAllowTelephony() {
		return _telephonyEnabled;
	}
	
	/**
	 * communityId is unused; there is only one point of telephone service.
	 */
	public static boolean isAllowTelephony(String communityId) {
		return isAllowTelephony();
	}
	
	/**
	 * The arguments only decide whether provider properties are requested. The toolbar refresh
	 * always happens. Properties are requested once, while none have been received, an IM
	 * community is logged in and the call manager supports the request.
	 */
	private static void setAllowTelephony(String communityId, boolean allowTelephony)
	{
		// request the provider properties if they have not been
		// received yet and telephony is being allowed
		try {

			if (allowTelephony && TelephonyCallHandler.getProperties() == null) {
				if (isImServiceAvailable() &&
					TelephonyCallHandler.getCallManager().isCapabilitySupported(
						"requestProviderProperties")) //$NON-NLS-1$
				{
					TelephonyCallHandler.getCallManager().requestProviderProperties(
						getTelephonyCommunity().getId());
				}
			}
		}
		catch (TelephonyServiceException e1) {
				// ignore
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(new StringBuilder(
					LogMessages.TelephonyConnectionPreferencePage_0).append(e1).toString());
			}
		}

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				ImHub view = ImHub.getDefault();				
				if (view != null) {
					view.updateToolbarAction(VOICE_BL_DELEGATE);
					view.updateStatusToolbarAction(PREF_DEVICE_ACTION);
				}
			}
		});

	}

	/**
	 * Video needs the video service, a video policy that is true (the default if none is stored)
	 * and voice allowed for the same community. For example, video policy true with voice policy
	 * false returns false.
	 */
	public static boolean isAllowVideoChat(String communityId) {
		// do not assume SUT is actually installed
		boolean retval = false;
		if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT))
		{
			if (_videoUserPolicies != null &&
				_videoUserPolicies.containsKey(communityId))
			{
				Boolean policy = (Boolean)_videoUserPolicies.get(communityId);
				retval = policy.booleanValue();
			}
			else
				retval = true; // default

		}
		
		if (retval && isAllowVoiceChat(communityId))
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Also requires isAllowVoiceChat(), so video is never reported without voice.
	 */
	public static boolean isAllowVideoChat() {
		if (! videoCommunities.isEmpty() &&
			ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT) &&
			isAllowVoiceChat())
		{
				return true;
		}
		return false;
	}
	
	/**
	 * Unlike setAllowVoiceChat, this posts no toolbar update; handleMessageEvent refreshes the
	 * icons after every policy.
	 */
	private static void setAllowVideoChat(String communityId, Boolean allowVideoChat) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,
				NLS.bind(LogMessages.CommunityAdapter_9,
					new Boolean(allowVideoChat.booleanValue()), communityId));

		if (_videoUserPolicies == null)
			_videoUserPolicies = new Hashtable();
		
		_videoUserPolicies.put(communityId, allowVideoChat);
	}
	
	public static boolean isSametimeEntry() {
		return _isSametimeEntry;
	}

	/**
	 * Return true if a community already provides telephony
	 * service. 
	 * @return Returns true if telephony service is available.
	 */	
	public static boolean isTelephonyServiceAvailable() {
		return _telephonyServiceAvailable;
	}
	
	/**
	 * Marks the telephony service as available.
	 * The communityId represents the id of the community  
	 * used to configure Telephony.
	 */	
	public static void telephonyServiceAvailable(String communityId) {
		// enableTelephony only takes effect if telephonyCommunity is already set. Otherwise
		// telephony turns on when that community's policy arrives.
		_telephonyServiceAvailable = true;
		_telephonyServiceCommunityId = communityId;
		enableTelephony();
		
		// let user change preferred numbers if no telephony community is set
		if (telephonyCommunity == null)
			PreferencesUtil.enablePreferredNumberPreferences();
		
		// A policy that arrived earlier and forbids preferred number changes is applied now, by
		// dropping user-defined endpoints.
		if (! isAllowPreferredNumberChanges(communityId))
		{
			EndpointManager.removeUserDefinedEndpoints();
		}
	}

	/**
	 * Marks the telephony service as no longer available.
	 */	
	public static void telephonyServiceUnavailable() {
		_telephonyServiceAvailable = false;
		if (_telephonyServiceCommunityId != null)
		{
			if (telephonyCommunity != null &&
				telephonyCommunity.getId().equals(_telephonyServiceCommunityId))
			{
				disableTelephonyService(_telephonyServiceCommunityId);
			}
			_telephonyServiceCommunityId = null;
		}
	}

	/**
	 * Acts only for the current telephony community. It is cleared first so a later enable can
	 * adopt another community.
	 */
	private static void disableTelephony(String communityId) {
		if (telephonyCommunity != null &&
			telephonyCommunity.getId().equals(communityId))
		{
			telephonyCommunity = null;
			disableTelephonyService(communityId);
		}
	}
	
	private static void disableTelephonyService(String communityId)
	{
		// The _telephonyEnabled guard makes repeated calls no-ops.
		if (_telephonyEnabled) {
			_telephonyEnabled = false;
			unregisterCapability("telephony",communityId); //$NON-NLS-1$
			
			PreferencesUtil.disableTelephonyPreferences();
			com.ibm.collaboration.realtime.imhub.CommunityAdapter.setAllowTelephony(false);

			refreshTelephonyIcons();
			
			TelephonyUtil.updatePreferredDeviceControl();
		}
	}

	/**
	 * Disables the use of Voice Chat for this community.
	 * @param communityId id of the associated I/M Community
	 */	
	private void disableVoice(String communityId) {		
		unregisterCapability("voiceChat",communityId); //$NON-NLS-1$
		voiceCommunities.remove(communityId);
		if (voiceCommunities.isEmpty()) {
			PreferencesUtil.disableVoicePreferences();
			
			// remove Softphone endpoints
			// this doesn't impact pstn...
			Iterator iter = EndpointManager.getEndpoints().iterator();
			while (iter.hasNext())
			{
				EndpointDescriptor endpoint = (EndpointDescriptor)iter.next();
				if (! endpoint.isTelephone())
				{
					EndpointManager.removeEndpoint(endpoint.getKey());
				}
			}
		}
		refreshTelephonyIcons();
	}

	/**
	 * Disables the use of Video Chat for this community.
	 * @param communityId id of the associated I/M Community
	 */
	private void disableVideo(String communityId) {
		// videoServiceAvailable is never reset to false. If it never became true, nothing was
		// registered, so there is nothing to undo.
		if (videoServiceAvailable) {
			unregisterCapability(CAPABILITY_VIDEO_CHAT,communityId);
			videoCommunities.remove(communityId);
			if (videoCommunities.isEmpty()) {
				PreferencesUtil.disableVideoPreferences();
			}
		}
	}

	private static void enableTelephony() { 
		// All three conditions are needed. The flag makes a second call a no-op, so the capability
		// is registered only once.
		if (! _telephonyEnabled &&
			_telephonyServiceAvailable	&&
			telephonyCommunity != null)
		{
			_telephonyEnabled = true;
			registerCapability("telephony",telephonyCommunity.getId()); //$NON-NLS-1$
			TelephonyCallHandler.enableTelephony();
			PreferencesUtil.enableTelephonyPreferences();
			com.ibm.collaboration.realtime.imhub.CommunityAdapter.setAllowTelephony(true);

			refreshTelephonyIcons();

			// update the default endpoint
			EndpointManager.updatePreferredEndpoint();

			// Update the default device control
			TelephonyUtil.updatePreferredDeviceControl();
		}
	}


	private static void enableTelephony(String communityId) {
		
		// Use this community for telephony if none is set yet
		if (telephonyCommunity == null)  {
			telephonyCommunity = CommunityUtil.getCommunity(communityId);
		}
				
		enableTelephony();
	}

	/**
	 * Enable this community for Voice Chat.
	 * @param communityId id of the associated I/M Community
	 */
	private void enableVoice(String communityId) {
		
		//Add the capability regardless of whether we have SUT installed
 		if(CapabilityUtil.getCapabilityService().isCapabilitySupported("voiceChat", communityId)){ //$NON-NLS-1$
 			return;
		}
		registerCapability("voiceChat",communityId); //$NON-NLS-1$
		// This is computed before the add, so listening and preferences start only when the set
		// goes from empty to one.
		boolean firstCommunity = voiceCommunities.isEmpty();
		if (!voiceCommunities.contains(communityId) ) {
			voiceCommunities.add(communityId);
		}
		if (firstCommunity) {
			VoipCallHandler.startListening();
			PreferencesUtil.enableVoicePreferences();
		}
	}


	/**
	 * Enable this community for Video Chat.
	 * @param communityId id of the associated I/M Community
	 */
	private void enableVideo(String communityId) {
		//Add the capability, obviously, only when the video chat service is available.
		if (! videoServiceAvailable) {
			// Probe for the service. Any Throwable leaves the flag false, so the probe is retried
			// on the next call.
			try {
				ServiceHub.getService(CallManager.SERVICE_TYPE_VIDEO_CHAT);
				videoServiceAvailable = true;
			}
			catch (Throwable e) {
				// ignore - videoServiceAvailable boolean flag handles error
			}
		}

		if (videoServiceAvailable) {			
			if(CapabilityUtil.getCapabilityService().isCapabilitySupported(CAPABILITY_VIDEO_CHAT, communityId)){
				return;
			}
 			registerCapability(CAPABILITY_VIDEO_CHAT,communityId);
			boolean firstCommunity = videoCommunities.isEmpty();
			if (!videoCommunities.contains(communityId) ) {
				videoCommunities.add(communityId);
			}
			if (firstCommunity) {
				PreferencesUtil.enableVideoPreferences();
			}
		}
	}

	
	private boolean isDefaultCommunity(String communityId) {
		// A null id is never the default community.
		if (communityId != null) {
			if (CommunityUtil.isDefaultCommunity(communityId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs later on the UI thread. Each toolbar or action instance may not exist yet, hence the
	 * null checks.
	 */
	private static void refreshTelephonyIcons() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (TelephonyBuddyListDelegate.getToolBarInstance() != null)
					TelephonyBuddyListDelegate.getToolBarInstance().refreshStatus();
				if (PreferredDevicesAction.getToolBarInstance() != null)
					PreferredDevicesAction.getToolBarInstance().refreshStatus();
				if (TelephonyActionDelegate.getInstance() != null)
					((TelephonyPersonAction) TelephonyActionDelegate.getInstance().getChatAction()).refreshStatus();
			}
		});
	}

	/**
	 * The capability is published with the value "true" under this plugin's id.
	 */
	private static void registerCapability(String capability, String communityId) {
		CapabilityUtil.registerCapability(capability,
				"true", TelephonyUIPlugin.getDefault().getId(), communityId); //$NON-NLS-1$
	}

	private static void unregisterCapability(String capability, String communityId) {
		CapabilityUtil.unregisterCapability(capability, communityId);
	}
	
	/**
	 * Simple MEP Event adapter
	 *
	 */
	private class MessageEventMgr extends MessageEventAdapter {		
		MessageEventMgr()
		{
			
		}

		/**
		 * Only PolicyChanged and ResetUser are handled, and the icons are refreshed after each.
		 * Every other event returns false.
		 */
		@Override
		public boolean handleMessageEvent(MessageEvent event) {
			boolean handled = false;
			if (event.matches(MessageEventConstants.PolicyChanged)) {
				handlePolicyChanged(event);
				handled = true;
				refreshTelephonyIcons();
			}
			else if (event.matches(MessageEventConstants.ResetUser)) {
				handleResetUser();
				handled = true;
				refreshTelephonyIcons();
			} 
			return handled;
		}
	}
	
	/**
	 * Handle the event indicating that IM policy has been changed.
	 * @param event The MEP event that we care about.
	 */
	private void handlePolicyChanged(MessageEvent event) {
		/*
		 * IM policy information used for telephony:
		 * Allow Voice Chat, Allow P2P Video Chat, Telephony,
		 * Voice Chat Port, Video Chat Port, Video Bit Rate,
		 * Branding, Integrated Client Full Access and
		 * Allow Preferred Device Changes.
		 */

		String policyKey = (String) event.getProperty("policyKey"); //$NON-NLS-1$
		Object policyValue = event.getProperty("policyValue"); //$NON-NLS-1$

		// determine which community the policy applies to
		String communityId = (String) event.getProperty("connectionUID"); //$NON-NLS-1$
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE,
						NLS.bind(LogMessages.policy_received,
								new Object[] {policyKey, policyValue, communityId}));
		}
		
		if ("AllowVoiceChat".equals(policyKey)) { //$NON-NLS-1$
			// policyValue must be a non-null Boolean for this key.
			Boolean val = (Boolean) policyValue;
			if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VOICE_CHAT)) 
			{
				// enable/disable voice
				if (val.booleanValue())
				{
					enableVoice(communityId);
					if (_voiceUserPolicies != null && communityId != null)
						_voiceUserPolicies.put(communityId, val);
					
					// Re-enabling voice restores video only if the stored video policy, or its
					// default, allows it.
					if (isAllowVideoChat(communityId))
					{
						enableVideo(communityId);
					}
						
				}
				else
				{
					disableVoice(communityId);
					disableVideo(communityId);
				}
			} 
			else 
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE,
						NLS.bind(LogMessages.serviceNotRegistered,
							"VoiceChatServiceProvider")); //$NON-NLS-1$
				}

				disableVoice(communityId);
				disableVideo(communityId);	
				// Without the voice service the stored policy is false, whatever value was
				// received.
				val = new Boolean(false);
			}
			
			// setAllowVoiceChat refreshes GUI so only do once
			if (communityId != null)
				setAllowVoiceChat(communityId, val);
			
			EndpointManager.validatePreferredEndpoint();
			
			// Update the default device control
			TelephonyUtil.updatePreferredDeviceControl();
		} 
		else if ("AllowP2PVideoChat".equals(policyKey)) //$NON-NLS-1$
		{
			Boolean val = (Boolean) policyValue;
			
			if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_VIDEO_CHAT))
			{
				// enable/disable video
				if (val.booleanValue())
				{
					// Video is enabled only where voice is allowed for the same community.
					if (isAllowVoiceChat(communityId))
					{
						enableVideo(communityId);
					}
				}
				else
				{
					disableVideo(communityId);
				}
			} 
			else 
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE,
						NLS.bind(LogMessages.serviceNotRegistered,
							"VideoChatServiceProvider")); //$NON-NLS-1$
					
				}

				disableVideo(communityId);	
				val = new Boolean(false);
			}
			
			if (communityId != null)
				setAllowVideoChat(communityId, val);
			
			EndpointManager.validatePreferredEndpoint();
			
			// Update the default device control
			TelephonyUtil.updatePreferredDeviceControl();
		}
		else if ("BlTelephonyEnabled".equals(policyKey) || //$NON-NLS-1$
				 "AllowTelephony".equals(policyKey)) //$NON-NLS-1$
		{
			boolean enabled = false;
			
			if ("BlTelephonyEnabled".equals(policyKey)) //$NON-NLS-1$
			{
				Boolean val = (Boolean) policyValue;
				if (val.booleanValue()) {
					enabled = true;
				} 
				else {
					enabled = false;
				}
			}
			else
			{  // AllowTelephony
				// AllowTelephony carries an Integer. Only 4 and 2 enable; every other value
				// disables.
				int val = ((Integer) policyValue).intValue();
				// policy modes 4 and 2 both enable telephony
				if (val == 4 ||
				    val == 2)
				{
					enabled = true;
				} 
				else {
					enabled = false;
				}			
			}

			if (ServiceHub.isServiceRegistered(CallManager.SERVICE_TYPE_CLICK_TO_CALL))
			{
				// only one community provides telephony
				if (telephonyCommunity != null &&
					!telephonyCommunity.getId().equals(communityId))
				{
					if (logger.isLoggable(Level.FINE))
					{
						logger.log(Level.FINE,
								LogMessages.ignoring_telephony_community_policy);
					}
				}
				else if (enabled)
				{
					enableTelephony(communityId);
				} 
				else 
				{
					disableTelephony(communityId);
				}
			}
			else 
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.log(Level.FINE,
							NLS.bind(LogMessages.serviceNotRegistered,
									"ClickToCallServiceProvider")); //$NON-NLS-1$
				}

				// Without the click-to-call service, telephony is disabled whatever the policy
				// says.
				disableTelephony(communityId);
				enabled = false;
			}

			// setAllowTelephony refreshes GUI so only invoke once
			if (communityId != null)
				setAllowTelephony(communityId, enabled);
			EndpointManager.validatePreferredEndpoint();
			
			// Update the default device control
			TelephonyUtil.updatePreferredDeviceControl();
		}
		else if ("VoiceChatPort".equals(policyKey)) //$NON-NLS-1$
		{	
			Integer port = (Integer) policyValue;
			// Port and bit rate policies are applied only from the default community. A null value
			// is ignored, and service errors are swallowed.
			if (isDefaultCommunity(communityId)) 
			{
				if (port != null)
				{
					try 
					{
						CallManager callMgr = VoipCallHandler.getCallManager();
						if (callMgr.isCapabilitySupported("setAudioPort")) //$NON-NLS-1$
						{
							callMgr.setAudioPort(port.toString());
						}
					} 
					catch (TelephonyServiceException e) {
						// ignore
					}
				}
			}
			else
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.ignoring_non_default_community_policy);							
			}
		} 
		else if ("VideoChatPort".equals(policyKey)) //$NON-NLS-1$
		{
			Integer port = (Integer) policyValue;
			if (isDefaultCommunity(communityId))
			{
				if (port != null)
				{
					try 
					{
						CallManager callMgr = VoipCallHandler.getCallManager();
						if (callMgr.isCapabilitySupported("setVideoPort")) //$NON-NLS-1$
						{
							callMgr.setVideoPort(port.toString());
						}
					} 
					catch (TelephonyServiceException e) {
						// ignore
					}
				}
			}
			else 
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.ignoring_non_default_community_policy);	
			}	
		} 
		else if ("VideoBitRate".equals(policyKey)) //$NON-NLS-1$
		{
			Integer bitRate = (Integer) policyValue;
			if (isDefaultCommunity(communityId))			
			{
				if (bitRate != null)
				{
					// Stored here and passed on. 0 still means no policy value.
					maxVideoBitRate = bitRate.intValue();
					TelephonyCoreUtil.setMaxVideoBitRate(maxVideoBitRate);
				}
			}
			else 
			{
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.ignoring_non_default_community_policy);	
			}	
		} 
		else if ("BrandingInfo".equals(policyKey)) //$NON-NLS-1$
		{
			String branding = (String)policyValue;
			// This and IntegratedClientFullAccess = false only ever set _isSametimeEntry to true.
			// Nothing in this class sets it back to false.
			if (branding != null && branding.equals("entry")) //$NON-NLS-1$
			{
				_isSametimeEntry = true;
				PreferencesUtil.disablePreferencesForSametimeEntry();
			}
		} 
		else if ("IntegratedClientFullAccess".equals(policyKey)) //$NON-NLS-1$
		{
			Boolean val = (Boolean) policyValue;
			if (!val.booleanValue()) 
			{
				_isSametimeEntry = true;
				PreferencesUtil.disablePreferencesForSametimeEntry();
			}
		}
		else if ("AllowPreferredDeviceChanges".equals(policyKey)) //$NON-NLS-1$
		{
			Boolean val = (Boolean) policyValue;
			if (val.booleanValue()) 
			{
				_disablePreferredNumberChangeCommunities.remove(communityId);
			}
			else
			{
				// tell Telephony component to remove all user
				// defined numbers and disable preferences
				if (!_disablePreferredNumberChangeCommunities.contains(communityId)) {
					_disablePreferredNumberChangeCommunities.add(communityId);
				}
				
				// Endpoints are removed now only if this community provides the telephony service.
				// Otherwise telephonyServiceAvailable applies the rule later.
				if (_telephonyServiceCommunityId != null &&
					_telephonyServiceCommunityId.equals(communityId))
				{
					EndpointManager.removeUserDefinedEndpoints();
				}
			}
		}
	}

		
	public static CommunityInternal getTelephonyCommunity() {
		return telephonyCommunity;
	}

	
	/**
	 * Handle the event indicating that IM should be reset.
	 */
	private void handleResetUser() {
		// nothing to do beyond logging
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.resetUserEventReceived);	
	}


	 
	/**
	 * A system job that initializes the plugin at most once per success. If initialize() throws,
	 * initialized stays false and a later job retries.
	 */
	static Job createTelephonyInitializationJob(String jobName) {
		Job job =
			new Job(jobName){
			protected IStatus run (IProgressMonitor monitor)  {
				if (! initialized) { // true when initialize completes
					TelephonyUIPlugin.getDefault().initialize();
					initialized = true;
				}
				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(true);	
		return job;
	}

	public static boolean isSUTEnabled() {
		return PlatformUtil.isSutInstalled();	
	}	

	/**
	 * Meeting calls on a cloud community are allowed where voice chat is allowed on that
	 * community.
	 */
	public static boolean isAllowMeetingsCallsinSC(String communityId) {
		return isAllowVoiceChat(communityId);
	}

	/**
	 * Whether call control of the user's own phone is offered (the platform's setting).
	 */
	public static boolean isFPCCEnabled() {
		return com.ibm.collaboration.realtime.util.PlatformUtil.isFPCCEnabled();
	}

	/**
	 * Whether computer audio or video calls are offered.
	 */
	public static boolean isAudioVideoServiceAvailable() {
		return isAllowVoiceChat() || isAllowVideoChat();
	}

	/**
	 * Multipoint (conference) calls through a provider are allowed where telephony is allowed on
	 * the community.
	 */
	public static boolean isAllowMultipointCalls(String communityId) {
		return isAllowTelephony(communityId);
	}

	/**
	 * Calls through a third-party audio or video provider are allowed where telephony is allowed
	 * on the community.
	 */
	public static boolean isAllowThirdPartyProvider(String communityId) {
		return isAllowTelephony(communityId);
	}
}
