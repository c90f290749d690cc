package com.ibm.collaboration.realtime.telephony;

import java.io.Serializable;
import java.util.Properties;

/**
 * Options for connecting a call: the call properties, whether video is wanted, and the highest
 * video bit rate (0 for the system default). Created by CallFactory.createCallOptions().
 */
public interface CallOptions extends Serializable
{
	public Properties getProperties();

	public void setProperties(Properties properties);

	public boolean isVideoCall();

	public void setVideoCall(boolean videoCall);

	public int getMaximumVideoBitRate();

	public void setMaximumVideoBitRate(int maxRateKbps);
}
