/*
 * Internal service-error event that combines ServiceErrorEvent with CallEventInternal and declares
 * no further members.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.ServiceErrorEvent;

public interface ServiceErrorEventInternal extends ServiceErrorEvent,
		CallEventInternal
{
}
