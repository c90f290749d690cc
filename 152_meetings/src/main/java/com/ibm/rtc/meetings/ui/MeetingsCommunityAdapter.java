package com.ibm.rtc.meetings.ui;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.netstatus.INetStatusListener;
import com.ibm.collaboration.realtime.netstatus.INetStatusMgr;
import com.ibm.collaboration.realtime.netstatus.NetStatusUtil;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Turns community login/logout and network changes into session notifications:
 * CommunityForMeetingLoggedIn/LoggedOut and NetworkAvailable/Unavailable.
 */
public class MeetingsCommunityAdapter implements CommunityListener {
	public static Logger logger = Logger.getLogger(MeetingsCommunityAdapter.class.getName());
	
	private Session session = null;
	/**
	 * True until a logged-in notice is sent in the no-server-config case. It is set again once no
	 * community remains logged in.
	 */
	private boolean notifyAtLeastOneCommLoggedIn = true;
	/**
	 * Allows one logged-out notice per login. Each login event re-arms it when community
	 * credentials are used.
	 */
	private boolean notifyCommLogOut = true;
	private NetStatusListener netListener;
	
	public MeetingsCommunityAdapter(Session session) {
		this.session = session;
		
		// add a listener so that this class knows about community
		// login/logout events
		CommunityServiceInternal communityService = null;
		try {
			communityService = (CommunityServiceInternal) ServiceHub
					.getService(CommunityServiceInternal.SERVICE_TYPE);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		
		communityService.addCommunityListener(this);
		
		// add a handler to get notified about network connectivity changes
		netListener = new NetStatusListener();
		INetStatusMgr netStatusMgr = NetStatusUtil.getNetStatusMgr();
		if(netStatusMgr != null) {
			// Starts connectivity tracking. netListener is armed for disconnection, and the
			// handlers re-arm it for the opposite change.
			netStatusMgr.notifyWhenDisconnected(netListener, 5000L);
		}

	}

	public void dispose() {
		CommunityUtil.getCommunityMgr().removeCommunityListener(this);
		if (NetStatusUtil.getNetStatusMgr() != null) {
			// Cancels whichever listener the field holds now, since handleConnectionRegained
			// replaces the instance.
			NetStatusUtil.getNetStatusMgr().cancelNotification(netListener);
		}
		netListener = null;
		// With session cleared, the delayed unavailable job and the reconnection handler skip
		// notifying.
		session = null;
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// No-Op
	}

	public void handleCommunityLoginEvent(CommunityLoginEvent loginEvent) {
		String communityId = loginEvent.getCommunityId();
		// A null config means no configured server matches the session host, which selects the
		// fallback rules below.
		MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(session.getHostName());
		
		// type 1: logged in
		if (loginEvent.getType() == CommunityLoginEvent.TYPE_LOGGED_IN) {
			if(logger.isLoggable(Level.FINER)) {
				logger.finer("Received community logged in event. " +
						"Community:: " +  CommunityUtil.getCommunity(communityId).getName());
			}

			// With a config, only its configured community matters, and only when community
			// credentials are used.
			if (serverConfig != null) {
				//There is community we specified for the server
				if (serverConfig.useCommunityCredentials()) {
					// Re-arms the single logged-out notice for the next logout.
					notifyCommLogOut = true;
					
					//Only notify when the community we specified is logged-in
					if (serverConfig.getCommunityServerId().equals(communityId)) {
						session.getNotificationCenter().notify(this, "CommunityForMeetingLoggedIn", communityId);
					}
				}
			} else {
				//If no community is specified for the server or no server is specified, notify listeners once
				if (notifyAtLeastOneCommLoggedIn)
				{
					notifyAtLeastOneCommLoggedIn = false; // Indicates that we have notified at least one logged in community
					session.getNotificationCenter().notify(this, "CommunityForMeetingLoggedIn", communityId);
				}
			}
		// type 2: logged out
		} else if(loginEvent.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT) {
			if (serverConfig != null) {
				//There is community we specified for the server
				if (serverConfig.useCommunityCredentials()) {
					CommunityInternal community = CommunityUtil.getCommunity(loginEvent.getCommunityId());
					if(logger.isLoggable(Level.FINER)) {
						logger.finer("Received community logged out event for :: "+community.getName());
					}
					
					//Do not trigger this event when:
					// 1. the network is down, or
					// 2. the community logged-out is not the one we specified
					if (NetStatusUtil.getNetStatusMgr() != null
							&& NetStatusUtil.getNetStatusMgr().isNetworkConnectionAvailable()) {
						if (notifyCommLogOut) {
							//Only notify when the community we specified is logged-out
							if (serverConfig.getCommunityServerId().equals(communityId)) {
								notifyCommLogOut = false;
								session.getNotificationCenter().notify(this, "CommunityForMeetingLoggedOut", communityId);
							}
						}
					}
				}
			} else {
				//If no community is specified for the server, or no server is specified, notify listeners once no community is logged in
				if (CommunityUtil.getCommunityMgr().getLoggedInCommunities().size() > 0) {
					//Do not trigger this event when there are still other communities logged in
				} else {
					notifyAtLeastOneCommLoggedIn = true;
					session.getNotificationCenter().notify(this, "CommunityForMeetingLoggedOut", communityId);
				}
			}
		}
	}

	/**
	 * Returns whether a network connection is available
	 * or not.
	 * 
	 * @return : true if the network connection is available,
	 * 			 false otherwise
	 */
	public boolean isNetworkAvailable() {
		// Stays false when no net status manager exists.
		boolean networkAvailable = false;
		
		if(NetStatusUtil.getNetStatusMgr() != null) {
			networkAvailable = NetStatusUtil.getNetStatusMgr().isNetworkConnectionAvailable();
		}
		
		return networkAvailable;
	}
	
	class NetStatusListener implements INetStatusListener {

		public void connectionAvailable() {
			if(logger.isLoggable(Level.FINE)) {
				logger.fine("Received connection available message from Connect");
			}
			handleConnectionRegained();
		}

		public void connectionNotAvailable() {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Received connection not available message from Connect");
			}
			handleConnectionLost();
		}

	}

	/**
	 * Handles network connectivity lost
	 */
	protected void handleConnectionLost() {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Network connection lost");
		}

		if (NetStatusUtil.getNetStatusMgr() != null) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("INetStatusMgr is not NULL. Adding a listener to get notified of connectivity.");
			}

			// Re-arms the same listener so connectionAvailable leads to handleConnectionRegained.
			NetStatusUtil.getNetStatusMgr().notifyWhenConnected(netListener,
					1000L);
		}

		// The event is delayed one second and the network is checked again, so a drop that
		// recovers within that second sends nothing.
		Job fireNetworkUnavailableEventJob = new Job(
				"Fire network not available") {
			protected IStatus run(IProgressMonitor monitor) {
				if (!isNetworkAvailable() && session != null
						&& session.getNotificationCenter() != null) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Session & notificationCenter are not NULL. Firing NETWORK_NOT_AVAILABLE event to listeners.");
					}
					// Inside the job, "this" is the Job, so listeners see the job as the sender
					// rather than the adapter.
					session.getNotificationCenter().notify(this,
							"NetworkUnavailable", null);
				}
				return Status.OK_STATUS;
			}
		};
		fireNetworkUnavailableEventJob.schedule(1000L);

	}

	/**
	 * Handles network connectivity regained
	 */
	protected void handleConnectionRegained() {
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Network connection regained");
		}

		netListener = null;
		// A new listener is registered for the next disconnection, and dispose cancels whichever
		// instance the field holds.
		netListener = new NetStatusListener();

		if (NetStatusUtil.getNetStatusMgr() != null) {
			NetStatusUtil.getNetStatusMgr().notifyWhenDisconnected(netListener,
					5000L);
		}

		// Notify users
		if (session != null && session.getNotificationCenter() != null) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Session & notificationCenter are not NULL. Firing NETWORK_AVAILABLE event to listeners.");
			}

			session.getNotificationCenter().notify(this,
					"NetworkAvailable", null);
		}

	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		// No-Op
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		// No-Op		
	}
}
