/*
 * A call event that also carries a Properties object, which is stored and returned by reference
 * with no checks. Its type stays at the TelephonyEventImpl default until a caller sets one.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import com.ibm.collaboration.realtime.telephony.service.event.CallPropertiesEventInternal;

import java.util.Properties;

public class CallPropertiesEventImpl
	extends CallEventImpl
	implements CallPropertiesEventInternal
{

	private Properties _properties = null;
	private static final long serialVersionUID = 1L;

	CallPropertiesEventImpl()
	{
	}

	public Properties getProperties()
	{
		return _properties;
	}

	public void setProperties(Properties properties)
	{
		_properties = properties;
	}

}
