package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.internal.telephony.device.DeviceFactoryImpl;

/**
 * A factory class for creating telephony device-related objects.
 */
public abstract class DeviceFactory {
	/**
	 * Created once, eagerly, when the class is initialized. Nothing in this class reassigns it.
	 */
	private static DeviceFactory _factory = new DeviceFactoryImpl();

	/**
	 * Returns the singleton instance of the DeviceFactory.
	 * 
	 * @return A DeviceFactory used for creating telephony device-related
	 *         objects.
	 */
	public static DeviceFactory getInstance() {
		// Every caller gets the same shared instance, so state held by the implementation is
		// shared too.
		return _factory;
	}

	/**
	 * Creates an instance of CallForwardingOptions.
	 * @return A CallForwardingOptions object.
	 */
	public abstract CallForwardingOptions createCallForwardingOptions();

	/**
	 * Creates an instance of DeviceEvent.
	 * @return A DeviceEvent object.
	 */
	public abstract DeviceEvent createDeviceEvent();

	/**
	 * Creates an instance of VideoResolution.
	 * @return A VideoResolution object.
	 */
	public abstract VideoResolution createVideoResolution();
}
