package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * A list of devices saved under a name.
 */
public class NamedDeviceList {

	private final String _name;
	private final Device[] _devices;

	public NamedDeviceList(String name, Device[] devices) {
		_name = name;
		_devices = devices;
	}

	public String getName() {
		return _name;
	}

	public Device[] getDevices() {
		return _devices;
	}
}
