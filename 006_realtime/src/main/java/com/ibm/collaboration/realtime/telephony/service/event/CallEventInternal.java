/*
 * Internal form of CallEvent with no members of its own. Every other internal event here extends
 * it.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;

public interface CallEventInternal extends CallEvent
{
}
