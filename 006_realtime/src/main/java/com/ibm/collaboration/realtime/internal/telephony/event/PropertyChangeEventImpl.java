/*
 * Reports one changed call property as a name and value pair. Its type stays at the
 * TelephonyEventImpl default unless a caller sets one.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.service.event.PropertyChangeEventInternal;

public class PropertyChangeEventImpl
	extends CallEventImpl
	implements PropertyChangeEventInternal
{

	private static final long serialVersionUID = 1L;
	private String _name = null;
	private String _value = null;

	PropertyChangeEventImpl()
	{
		super();
	}

	public String getPropertyName()
	{
		return _name;
	}

	public String getPropertyValue()
	{
		return _value;
	}

	public void setProperty(String name, String value)
	{
		// Name and value are set together. The name must be non-null and non-blank, while the
		// value only needs to be non-null, so it may be blank.
		if (name == null || value == null || name.trim().length() == 0)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_parameter));
		}
		_name = name;
		_value = value;
	}

}
