package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.lotus.sametime.community.STBase;
import com.lotus.sametime.community.kernel.connhandler.ConnectionHandler;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;

import java.net.InetAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler for platform events registered with the Magic Carpet Message Processor. 
 */
public class MessageHandler extends MessageEventAdapter {
	private final static Logger logger = Logger.getLogger(MessageHandler.class.getPackage().getName());
	private final static String CNAME = MessageHandler.class.getPackage().getName();
	/**
	 * Set before registering so that repeated calls to registerEvents add this listener only once
	 * per instance.
	 */
	private boolean initialized = false;
	
	/**
	 * Registers this handler for MessageEventConstants.PlatformEvents with the shared
	 * MessageProcessor.
	 */
	protected void registerEvents() {
		if (!initialized) {
			initialized = true;
			logger.logp(Level.FINEST, CNAME, "registerEvents", "Registering for PlatformEventMessageCode"); //$NON-NLS-1$ //$NON-NLS-2$
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PlatformEvents, this);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#handleMessageEvent(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
	 */
	public boolean handleMessageEvent(MessageEvent evt) {
		// Stays false for events that do not match PlatformEvents, so those are reported as not
		// handled.
		boolean rv = false;

		if (evt.matches(MessageEventConstants.PlatformEvents)) {

			if (logger.isLoggable(Level.FINE)) {
				logger.logp(Level.FINE, CNAME, "handleMessageEvent", //$NON-NLS-1$
						"Received PlatformEventMessageEventCode, " + //$NON-NLS-1$
						"os=" + evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_PLATFORM_NAME) + ", " + //$NON-NLS-1$ //$NON-NLS-2$
						"type=" + evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_TYPE_NAME) + ", " + //$NON-NLS-1$ //$NON-NLS-2$
						"event=" + evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_NAME)); //$NON-NLS-1$
			}

			// Any platform event is reported as handled, including event names that none of the
			// branches below recognise.
			rv = true;

			// The data contained in this property is an event name
			String eventName = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_NAME);

			if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_HIBERNATE) || 
				eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_STANDBY) ||
				eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_SUSPEND)) {

				// The platform is going into a power management state of some
				// sort, so all signed in communities are signed out.
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Going to handle hibernate or suspend operation"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// Every power-down event signs out all communities. The resume branch below does
				// not sign them back in.
				signOutAllCommunities();
			}

			else if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_HIBERNATE) ||
					 eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_AUTOMATIC) ||
					 eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_STANDBY) ||
					 eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_SUSPEND)) {

				// The platform is resuming from a power management state; 
				// this is only logged.
				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Going to handle resume operation"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			else if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ADDED)) {

				// A connection of some sort may have been attached to the 
				// platform. In such a case we log it.
				String deviceName = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_DEVICE_NAME);

				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Link added" + //$NON-NLS-1$ //$NON-NLS-2$
							(deviceName != null ? ": " + deviceName : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			else if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_REMOVED)) {

				// A connection of some sort may have been removed from the 
				// platform, e.g. network is no longer available. In such a  
				// case we log it.
				String deviceName = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_DEVICE_NAME);

				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Link removed" + //$NON-NLS-1$ //$NON-NLS-2$
							(deviceName != null ? ": " + deviceName : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			else if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ACTIVATED)) {

				// A connection of some sort may have been activated on the 
				// platform, e.g. network is now available. In such a case we  
				// log it. 
				String deviceName = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_DEVICE_NAME);

				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Link activated" + //$NON-NLS-1$ //$NON-NLS-2$
							(deviceName != null ? ": " + deviceName : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			else if (eventName.equals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_DEACTIVATED)) {

				// A connection of some sort may have been deactivated on the 
				// platform, e.g. network is no longer available. In such a  
				// case we log it and we determine which community it was that
				// was connected over that link, and we sign out of that 
				// community.
				String deviceName = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_DEVICE_NAME);

				// Only events built with addresses carry these properties. The single-device
				// overload of createMessageEventFor leaves both null, and then nothing is signed
				// out.
				String ip4address = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_IP4ADDRESS_NAME);
				String ip6address = (String) evt.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_IP6ADDRESS_NAME);

				if (logger.isLoggable(Level.FINE)) {
					logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Link deactivated" + //$NON-NLS-1$ //$NON-NLS-2$
							(deviceName != null ? ": " + deviceName : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				try {
					if (ip4address != null || ip6address != null) {
						//
						// In order to determine the community to which the
						// deactivated link was connected, we build an
						// InetAddress from the IP address passed in the event
						// from the underlying platform. Once we have an
						// InetAddress, we can loop through each community and
						// compare it with the local address of its connection.
						//
						InetAddress address = null;
						// When both addresses are present, only the IPv4 one is used to find the
						// community.
						if (ip4address != null) {
							// InetAddress.getByAddress throws UnknownHostException unless the raw
							// array is 4 or 16 bytes long. That exception ends up in the catch
							// below and is only logged.
							address = InetAddress.getByAddress(NetUtils.getRawAddressFromIpAddressString(ip4address));
						} else {
							address = InetAddress.getByAddress(NetUtils.getRawAddressFromIpAddressString(ip6address));
						}
						if (address != null) {
							Community community = getCommunityByInetAddress(address);
							// When no community's connection uses this local address, nothing is
							// signed out.
							if (community != null) {
								if (logger.isLoggable(Level.FINE)) {
									logger.logp(Level.FINE, CNAME, "handleMessageEvent", "Community for which link deactivated is " + community.getHost() + ". Will attempt to sign out"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								}
								signOutCommunity(community);
							}
						}
					}
				} catch (Exception exc) {
					// A failure is only logged, and the event is still reported as handled.
					logger.logp(Level.SEVERE, CNAME, "handleMessageEvent", exc.getMessage(), exc); //$NON-NLS-1$
				}
			}
		}

		return rv;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter#canBeConsumed()
	 */
	public boolean canBeConsumed() {
		// Returning true marks this handler's events as consumable by the processor.
		return true;
	}

	/**
	 * Each community is signed out independently. signOutCommunity catches its own exceptions, so
	 * one failure does not stop the loop.
	 */
	protected void signOutAllCommunities() {
		logger.logp(Level.FINE, CNAME, "signOutAllCommunities", "Going to attempt to sign out all communities that are signed in"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The double cast only adapts the raw list to generics; every element is treated as a
		// Community.
		for(Community community : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			signOutCommunity(community);
		}
		
		logger.logp(Level.FINE, CNAME, "signOutAllCommunities", "Done attempting to sign out all communities that are signed in"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Signs out only when the community has an RtcSession that is signed in. Otherwise it does
	 * nothing beyond an optional FINER log. Exceptions are logged at SEVERE and not rethrown.
	 */
	protected void signOutCommunity(Community community) {
		try {
			RtcSession rtcSession = community.getRtcSession();
			if (rtcSession != null) {
				if (rtcSession.isSignedIn()) {
					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CNAME, "signOutCommunity", "Signing out community " + community.getHost()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					rtcSession.signOut();
				}
				else if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER, CNAME, "signOutCommunity", "RtcSession for community " + community.getHost() + " not signed in"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		}
		catch (Exception exc) {
			logger.logp(Level.SEVERE, CNAME, "signOutCommunity", exc.getMessage(), exc); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the first community whose protocol session is an STSession and whose connection's
	 * local address equals inetAddr, or null if none matches. An exception for one community is
	 * logged and the search continues with the next.
	 */
	private Community getCommunityByInetAddress(InetAddress inetAddr) {
		Community rv = null;
		for(Community community : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			String communityId = community.getId();
			try {
				Object obj = CommunityUtil.getProtocolSession(communityId);
				// Protocol sessions that are not STSession, or are null, are skipped.
				if (obj != null && obj instanceof STSession) {
					STSession stSession = (STSession)obj;
					STBase stBaseComp = (STBase) stSession.getCompApi("com.lotus.sametime.community.STBase"); //$NON-NLS-1$
					ConnectionHandler connHdlr = stBaseComp.getConnectionHandler();
					if (connHdlr != null) {
						Connection connection = connHdlr.getConnection();
						if (connection != null) {
							InetAddress comparedAddr = connection.getLocalAddress();
							// InetAddress.equals compares the address bytes, so an IPv4 address
							// never matches an IPv6 local address, and a null comparedAddr never
							// matches.
							if (inetAddr.equals(comparedAddr)) {
								rv = community;
								break;
							}
						}
					}
				}
			} catch (Exception exc) {
				logger.logp(Level.SEVERE, CNAME, "getCommunityByIp4Address", exc.getMessage(), exc); //$NON-NLS-1$
			}
		}

		return rv;
	}
}
