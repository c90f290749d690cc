/*
 * Internal property-change event that joins CallEventInternal and PropertyChangeEvent and adds no
 * members.
 */
package com.ibm.collaboration.realtime.telephony.service.event;

import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;

public interface PropertyChangeEventInternal extends CallEventInternal, PropertyChangeEvent
{
}
