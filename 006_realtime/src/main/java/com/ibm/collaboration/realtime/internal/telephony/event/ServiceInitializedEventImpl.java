/*
 * A service event whose constructor runs ServiceEventImpl's constructor and then sets the type to
 * serviceInitialized.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.event.ServiceInitializedEvent;

public class ServiceInitializedEventImpl extends ServiceEventImpl
	implements ServiceInitializedEvent
{

	ServiceInitializedEventImpl()
	{
		setEventType("serviceInitialized");
	}

}
