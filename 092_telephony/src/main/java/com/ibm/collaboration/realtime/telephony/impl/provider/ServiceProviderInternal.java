/*
 * Write side of a service provider, as the provider manager uses it: invalidating it, comparing
 * and replacing its capability set, switching telephony and audio/video availability, and merging
 * configuration properties.
 */
package com.ibm.collaboration.realtime.telephony.impl.provider;

import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;

import java.util.Properties;
import java.util.Set;

public interface ServiceProviderInternal extends ServiceProvider {

	public void invalidate();

	public boolean isSameCapabilities(Set<String> capabilities);

	public void setAudioVideoAvailable(boolean isAvailable);

	public void setSupportedCapabilities(Set<String> capabilities);

	public void setTelephonyAvailable(boolean isAvailable);

	public void updateConfigurationProperties(Properties properties);
}
