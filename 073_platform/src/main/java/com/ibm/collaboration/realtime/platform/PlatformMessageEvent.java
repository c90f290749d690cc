/*
 * Builds the MessageEvents, with the PlatformEvents code, that carry power and network changes
 * from the platform layers to MessageHandler. Each factory maps an enum value to an "event"
 * string, then stamps the source ID, the os.name system property and a "type" of powermanagement
 * or network. The property name constants here are the keys MessageHandler reads back, so a
 * renamed key or value must change on both sides.
 */
package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

/**
 * This class contains multiplexing on Magic Carpet Message Events raised 
 * from the platform specific layers. 
 */
public class PlatformMessageEvent 
{
	// The property names and values for the "type" property of a MessageEvent
	public static final String MESSAGE_EVENT_PROPERTY_PLATFORM_NAME			= "os"; //$NON-NLS-1$ // e.g. Linux, Darwin, Windows,
	/**
	 * The factory overload decides this value: the power overload writes powermanagement and the
	 * network overloads write network.
	 */
	public static final String MESSAGE_EVENT_PROPERTY_TYPE_NAME				= "type"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_TYPE_POWER_VALUE		= "powermanagement"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_TYPE_NETWORK_VALUE	= "network"; //$NON-NLS-1$

	// Property definitions that come with the network events
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_NAME			= "event"; //$NON-NLS-1$
	/**
	 * Set only by the network factories and only when a non-null device is given, so
	 * MessageHandler logs the device name only if it is present.
	 */
	public static final String MESSAGE_EVENT_PROPERTY_DEVICE_NAME			= "device"; //$NON-NLS-1$
	/**
	 * MessageHandler turns this address into an InetAddress on link_deactivated and uses the ip4
	 * value whenever both addresses are present.
	 */
	public static final String MESSAGE_EVENT_PROPERTY_IP4ADDRESS_NAME		= "ip4address"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_IP6ADDRESS_NAME		= "ip6address"; //$NON-NLS-1$

	// The different types of values for the "event" property of a MessageEvent with a type of "powermanagement"
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_HIBERNATE 		= "hibernate"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_SUSPEND   		= "suspend"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_STANDBY   		= "standby"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_STANDBY	= "resume_standby"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_SUSPEND	= "resume_suspend"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_HIBERNATE	= "resume_hibernate"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_AUTOMATIC	= "resume_automatic"; //$NON-NLS-1$

	// The different types of values for the "event" property of a MessageEvent with a type of "network"
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ADDED		= "link_added"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_REMOVED		= "link_removed"; //$NON-NLS-1$
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ACTIVATED	= "link_activated"; //$NON-NLS-1$
	/**
	 * The only network value that leads MessageHandler to act, by signing out the community whose
	 * connection's local address matches the event's address.
	 */
	public static final String MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_DEACTIVATED	= "link_deactivated"; //$NON-NLS-1$

	/**
	 * Every PLATFORM_POWER_EVENT constant has a case, so a null return needs a constant with no
	 * case; a null argument throws NullPointerException from the switch.
	 */
	public static MessageEvent createMessageEventFor(PLATFORM_POWER_EVENT power_event) {
		MessageEvent rv = null;

		MessageEvent msg = new MessageEvent(MessageEventConstants.PlatformEvents);
		
		switch(power_event) {
			case SUSPEND:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_SUSPEND);
				break;
			case HIBERNATE:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_HIBERNATE);
				break;
			case STANDBY:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_STANDBY);
				break;
			case RESUME_STANDBY:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_STANDBY);
				break;
			case RESUME_SUSPEND:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_SUSPEND);
				break;
			case RESUME_HIBERNATE:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_HIBERNATE);
				break;
			case RESUME_AUTOMATIC:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_RESUME_AUTOMATIC);
				break;
			default:
				break;
		}
		
		// The event name set in the switch decides whether the message is returned; for HIBERNATE
		// the result holds event=hibernate, type=powermanagement and os set to the os.name system
		// property.
		if (msg.getProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME) != null) {
			msg.setSourceID(Activator.PLUGIN_ID);
			msg.setProperty(MESSAGE_EVENT_PROPERTY_PLATFORM_NAME, System.getProperty("os.name")); //$NON-NLS-1$
			msg.setProperty(MESSAGE_EVENT_PROPERTY_TYPE_NAME, MESSAGE_EVENT_PROPERTY_TYPE_POWER_VALUE);

			rv = msg;
		}
		
		return rv;
	}
	
	/**
	 * Passes null for both addresses, so the event has no ip4address or ip6address property and a
	 * link_deactivated event built this way skips MessageHandler's community lookup.
	 */
	public static MessageEvent createMessageEventFor(PLATFORM_NETWORK_EVENT network_event, String device) {
		return createMessageEventFor(network_event, device, null, null);
	}
	
	/**
	 * The address strings are stored as given; they are parsed only later, in MessageHandler,
	 * through NetUtils.
	 */
	public static MessageEvent createMessageEventFor(PLATFORM_NETWORK_EVENT network_event, String device, 
													 String ip4address, String ip6address) 
	{
		MessageEvent rv = null;

		MessageEvent msg = new MessageEvent(MessageEventConstants.PlatformEvents);
		
		switch(network_event) {
			case ADDED:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ADDED);
				break;
			case REMOVED:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_REMOVED);
				break;
			case ACTIVATED:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_ACTIVATED);
				break;
			case DEACTIVATED:
				msg.setProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME, MESSAGE_EVENT_PROPERTY_EVENT_VALUE_LINK_DEACTIVATED);
				break;
			default:
				break;
		}

		// As with the power factory, a null network_event throws in the switch instead of reaching
		// this check.
		if (msg.getProperty(MESSAGE_EVENT_PROPERTY_EVENT_NAME) != null) {
			msg.setSourceID(Activator.PLUGIN_ID);
			msg.setProperty(MESSAGE_EVENT_PROPERTY_PLATFORM_NAME, System.getProperty("os.name")); //$NON-NLS-1$
			msg.setProperty(MESSAGE_EVENT_PROPERTY_TYPE_NAME, MESSAGE_EVENT_PROPERTY_TYPE_NETWORK_VALUE);

			// Null arguments are skipped rather than stored, so each optional property is either a
			// real value or left unset.
			if (device != null) {
				msg.setProperty(MESSAGE_EVENT_PROPERTY_DEVICE_NAME, device);
			}
			if (ip4address != null) {
				msg.setProperty(MESSAGE_EVENT_PROPERTY_IP4ADDRESS_NAME, ip4address);
			}
			if (ip6address != null) {
				msg.setProperty(MESSAGE_EVENT_PROPERTY_IP6ADDRESS_NAME, ip6address);
			}

			rv = msg;
		}
		
		return rv;
	}

	//==========================================================================
	// Public interface through which power and network events can be handled
	//==========================================================================

	public enum PLATFORM_NETWORK_EVENT {
		ADDED,
		REMOVED,
		
		ACTIVATED,
		DEACTIVATED
	}

	/**
	 * The factory maps these constants by name through its switch, not by ordinal, so their order
	 * does not affect the events built.
	 */
	public enum PLATFORM_POWER_EVENT {
		SUSPEND,
		HIBERNATE,
		STANDBY,
		
		RESUME_STANDBY,
		RESUME_SUSPEND,
		RESUME_HIBERNATE,
		RESUME_AUTOMATIC
	}
		
}
