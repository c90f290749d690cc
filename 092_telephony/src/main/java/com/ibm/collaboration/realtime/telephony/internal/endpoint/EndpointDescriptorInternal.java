package com.ibm.collaboration.realtime.telephony.internal.endpoint;

import com.ibm.collaboration.realtime.telephony.Call;

import java.util.List;

/**
 * Endpoint as the telephony core keeps it: besides the stored settings, whether it is the
 * computer of a softphone or the proxy computer, whether it can be used now, and the calls
 * running on it.
 */
public interface EndpointDescriptorInternal extends com.ibm.collaboration.realtime.internal.telephony.exported.EndpointDescriptorInternal {

	public void setIsAvailable(boolean isAvailable);

	public boolean isProxyComputer();

	public void setIsProxyComputer(boolean isProxyComputer);

	public void setIsSametimeAvComputer(boolean isSametimeAvComputer);

	public boolean isSutSoftphone();

	public void setIsSutSoftphone(boolean isSutSoftphone);

	public void addCall(Call call);

	public void removeCall(Call call);

	/**
	 * @return the calls running on this endpoint (a copy).
	 */
	public List getCalls();
}
