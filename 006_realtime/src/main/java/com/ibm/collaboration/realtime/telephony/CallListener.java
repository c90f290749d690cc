package com.ibm.collaboration.realtime.telephony;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.io.Serializable;

/**
 * Listener for Call actions. State changes can result from the above actions
 * including provider maintenance. Property changes can indicate call specific
 * updates, properties, transform and transport actions. Message events can
 * indicate missed calls, call parking responses, rejection of calls because
 * of active call limits, information messages and so on.
 *
 */
public interface CallListener extends Serializable {
	
	/**
	 * Router method to process call events. To handle call events, use
	 * an object which implements the CallListener interface in order to be notified
	 * of specific events. Then add the listener to the call in order to receive
	 * notifications. It is up to the listener to process the events that are relevant
	 * to the object and ignore the rest. To enable sharing of a listener among calls, the
	 * listener should not be coded per call instance.
	 *
	 * @param event
	 */
    public void processCallEvent(CallEvent event) throws TelephonyServiceException;
}
