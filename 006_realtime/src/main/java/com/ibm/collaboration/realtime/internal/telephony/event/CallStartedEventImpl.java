/*
 * Reports the start of a call and the list of addresses taking part in it. The constructor sets
 * the type to callStarted.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.event.CallStartedEvent;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.Collections;
import java.util.List;

/**
 * Call started event.
 * <P>
 */
public class CallStartedEventImpl extends CallEventImpl
                                  implements CallStartedEvent
{

    private static final long serialVersionUID = -635933938281538557L;
    private List _addresses;

	CallStartedEventImpl()
	{
		super();
        setEventType("callStarted");
	}

	public List getAddresses()
	{
		// An unset list is returned as the shared immutable empty list rather than null.
		return (_addresses == null) ? Collections.EMPTY_LIST : _addresses ;
	}

	public boolean isConferenceCall()
	{
		// More than two addresses counts as a conference call: three addresses give true, two give
		// false, and an unset list gives false.
		return (_addresses == null) ? false : (_addresses.size() > 2);
	}

	public void setAddresses(List addresses)
		throws TelephonyServiceException
	{
		// The list can be set only once, and a second call is rejected. If the first argument was
		// null, the field is still null and a later call is allowed.
		if (_addresses != null)
		{
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
		_addresses = addresses;
	}

}
