/*
 * Internal call-properties event that joins CallPropertiesEvent with CallEventInternal and
 * declares nothing else.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.CallPropertiesEvent;

public interface CallPropertiesEventInternal extends CallPropertiesEvent,
		CallEventInternal
{
}
