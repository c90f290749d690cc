package com.ibm.collaboration.realtime.telephony.device;

/**
 * The service, looked up in the service hub by this interface's name, that tells listeners of the
 * buttons pressed on a headset (hold, mute, talk, volume).
 */
public interface HeadsetNotifier extends DeviceNotifier
{
}
