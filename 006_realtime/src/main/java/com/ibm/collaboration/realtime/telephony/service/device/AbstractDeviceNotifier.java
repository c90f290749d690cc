/*
 * Keeps device listeners and passes device events to them through a DeviceListenerManager that is
 * created only when the first listener is added. addListener creates the manager if needed.
 * dispatchEvent and removeListener do nothing while it is still absent, so events sent before any
 * registration reach no listener. Each public method checks its argument for null first.
 */
package com.ibm.collaboration.realtime.telephony.service.device;

import com.ibm.collaboration.realtime.internal.telephony.device.DeviceListenerManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceListener;
import com.ibm.collaboration.realtime.telephony.device.DeviceNotifier;
import com.ibm.collaboration.realtime.telephony.exception.ExceptionThrower;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

public class AbstractDeviceNotifier implements DeviceNotifier
{
	/**
	 * Null until the first addListener call. No code here sets it back to null.
	 */
	private DeviceListenerManager _listenerManager = null;

	protected AbstractDeviceNotifier()
	{
		super();
	}

	@Override
	public void addListener(DeviceListener listener)
			throws TelephonyServiceException
	{
		// A null listener is reported to ExceptionThrower as an InvalidParameterException carrying
		// Errors.null_parameter.
		if (listener == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(
					Errors.null_parameter));
		}
		// Lazy creation, so notifiers that never get a listener never build a manager.
		if (_listenerManager == null) {
			_listenerManager = new DeviceListenerManager();
		}
		_listenerManager.addListener(listener);
	}

	public void dispatchEvent(DeviceEvent event)
			throws TelephonyServiceException
	{
		if (event == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(
					Errors.null_parameter));
		}
		// With no manager, no listener was ever added, so there is nobody to notify.
		if (_listenerManager != null) {
			_listenerManager.dispatchEvent(event);
		}
	}

	@Override
	public void removeListener(DeviceListener listener)
			throws TelephonyServiceException
	{
		if (listener == null) {
			ExceptionThrower.throwRuntimeException(new InvalidParameterException(
					Errors.null_parameter));
		}
		// Nothing to remove when no listener was ever added.
		if (_listenerManager != null) {
			_listenerManager.removeListener(listener);
		}
	}
}
