/*
 * Holds one device's call forwarding settings: whether forwarding is on, its type, the destination
 * address and the ring count for no-answer forwarding. Setters check their input and pass an
 * InvalidParameterException to ExceptionThrower when it is out of range. Getters return the stored
 * values as they are.
 */
package com.ibm.collaboration.realtime.internal.telephony.device;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.CallForwardingOptions;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;

/**
 * Call forwarding options of a telephony device.
 * <P>
 */
public class CallForwardingOptionsImpl
	implements 	CallForwardingOptions
{

	private Address _address = null;
	private boolean _enabled = true;
	private int _ringCount = 0;
	/**
	 * The initial type is not one of the four values setForwardingType accepts, so once a type has
	 * been set this value cannot be set again.
	 */
	private String _type = "forwardUnknown";
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so instances are created through DeviceFactoryImpl.
	 */
	CallForwardingOptionsImpl()
	{
	}

	public int getForwardNoAnswerRingCount()
	{
		return _ringCount;
	}

	public Address getForwardingAddress()
	{
		return _address;
	}

	public String getForwardingType()
	{
		return _type;
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public void setEnabled(boolean enable)
	{
		_enabled = enable;
	}

	/**
	 * @param count forward no answer ring count.
	 * @throws InvalidParameterException
	 */

	public void setForwardNoAnswerRingCount(int count)
	{
		// zero is accepted; any other value below one is rejected
		if ((count < 1) && (count != 0))
		{
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
		_ringCount = count;
	}

	public void setForwardingAddress(Address destination)
	{
		// The address must exist and carry a URI. The null check comes first, so getAddressUri is
		// never called on null.
		if (destination == null || (destination.getAddressUri() == null))
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		_address = destination;
	}

	public void setForwardingType(String type) 
	{
		if ((!"forwardBusy".equals(type)) 
			&& (!"forwardDoNotDisturb".equals(type)) 
			&& (!"forwardImmediate".equals(type)) 
			&& (!"forwardNoAnswer".equals(type))) 
			 {
			ExceptionThrower.throwRuntimeException(
				new InvalidParameterException(Errors.invalid_parameter));
		}
		_type = type;
	}
}
