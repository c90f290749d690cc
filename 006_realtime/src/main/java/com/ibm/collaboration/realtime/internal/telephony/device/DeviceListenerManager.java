/*
 * Keeps a set of DeviceListener objects and delivers each DeviceEvent to them in turn. Listeners
 * are held in an Eclipse ListenerList, which ignores a listener that is already registered. Both
 * dispatchEvent and getListeners work from an array snapshot of that list, so listeners added or
 * removed during a dispatch only affect later dispatches. Null listeners and null or untyped
 * events are reported through ExceptionThrower.
 */
package com.ibm.collaboration.realtime.internal.telephony.device;

import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;

public class DeviceListenerManager
{

	private final ListenerList _listeners = new ListenerList();

	public void addListener(DeviceListener listener)
		throws TelephonyServiceException
	{
		if (listener == null)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.null_parameter));
		}
		_listeners.add(listener);
	}

	public void dispatchEvent(DeviceEvent event)
		throws TelephonyServiceException
	{
		if (event == null)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.null_parameter)
					);
		}
		// Listeners are never handed an event whose type is null.
		if (event.getEventType() == null)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.invalid_event_type));
		}
		if (_listeners.isEmpty()) // no listeners
		{
			return;
		}
		Object[] lts = _listeners.getListeners();
		for (int i = 0; i < lts.length; i++)
		{
			// Each listener runs in its own try block, so an exception or error from one listener
			// does not stop delivery to the listeners after it.
			try
			{
				DeviceListener listener = (DeviceListener) lts[i];
				listener.processDeviceEvent(event);
			}
			catch (Throwable t)
			{ // ignore
			}
		}
	}

    /**
     * Get a copy of the current listeners.
     * @return copy of listener list.
     */
	public List getListeners()
	{
		// Copies the snapshot into a new list, so callers can change the result without affecting
		// the registered listeners.
		ArrayList al = new ArrayList();
		Object[] lts = _listeners.getListeners();
		for (int i = 0; i < lts.length; i++)
		{
			al.add(lts[i]);
		}
		return al;
	}


	public void removeListener(DeviceListener listener)
	{
		if (listener == null)
		{
			ExceptionThrower.throwRuntimeException(
					new InvalidParameterException(Errors.null_parameter));
		}		
		_listeners.remove(listener);
	}

    public void removeAllListeners()
    {
        _listeners.clear();
    }

}
