/*
 * Installs a fresh PlatformProvider as the static instance, then feeds the singleton
 * PowerEventHandler property changes whose new value is a power event and reads the status back.
 * Separately it checks the message PlatformMessageEvent builds for a hibernate event.
 */
package com.ibm.collaboration.realtime.platform;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.rcp.os.powerawareness.Event;

import java.beans.PropertyChangeEvent;

import org.junit.jupiter.api.Test;

/**
 * Power events of the platform change the power status the client reads before signing in, and
 * become platform messages on the bus.
 */
class PowerEventHandlerTest
{
	@Test
	void sleepAndResumeChangeThePowerStatus()
	{
		// Replaces the shared instance so the status starts from a new provider, not one left over
		// from another test.
		PlatformProvider.s_instance = new PlatformProvider();
		PowerEventHandler handler = PowerEventHandler.getInstance();

		handler.propertyChange(new PropertyChangeEvent(this, "power", null, Event.SUSPEND));
		assertEquals(PlatformProvider.POWER_STATUS_SUSPEND, PlatformProvider.getPowerStatus());
		// A resume after suspend returns the status to normal.
		handler.propertyChange(new PropertyChangeEvent(this, "power", null, Event.RESUME_SUSPEND));
		assertEquals(PlatformProvider.POWER_STATUS_NORMAL, PlatformProvider.getPowerStatus());

		MessageEvent msg = PlatformMessageEvent.createMessageEventFor(PlatformMessageEvent.PLATFORM_POWER_EVENT.HIBERNATE);
		assertTrue(msg.matches(MessageEventConstants.PlatformEvents));
		assertEquals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_VALUE_HIBERNATE, msg.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_EVENT_NAME));
		// The event name and type properties both carry the power values.
		assertEquals(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_TYPE_POWER_VALUE, msg.getProperty(PlatformMessageEvent.MESSAGE_EVENT_PROPERTY_TYPE_NAME));
	}
}
