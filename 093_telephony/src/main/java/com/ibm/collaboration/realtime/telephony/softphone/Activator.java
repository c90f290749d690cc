package com.ibm.collaboration.realtime.telephony.softphone;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEngine;
import com.ibm.collaboration.realtime.telephony.softphone.service.SIPSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.service.SoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

/**
 * The softphone plug-in: its preferences, and the softphone call-service providers registered
 * with the service hub.
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.telephony.softphone"; //$NON-NLS-1$

	private static final Logger LOGGER = LoggingUtil.LOGGER;

	private static Activator plugin;

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault()
	{
		return plugin;
	}

	/**
	 * @return the version of this plug-in
	 */
	public String getVersion()
	{
		return getBundle().getVersion().toString();
	}

	/**
	 * @return the call-service providers of the hub that are softphones, in registry order
	 */
	public static List getSoftphoneServiceProviders()
	{
		List providers = new ArrayList();
		ServiceDescriptor[] descs = ServiceHub.getServiceDescsByType(CallServiceProvider.SERVICE_TYPE);
		for (int i = 0; descs != null && i < descs.length; i++) {
			try {
				Object service = ServiceHub.getService(descs[i].getType(), descs[i].getSubtype(), descs[i].getProtocol());
				if (service instanceof SoftphoneServiceProvider && !providers.contains(service))
					providers.add(service);
			} catch (Exception e) {
				LOGGER.logp(Level.WARNING, Activator.class.getName(), "getSoftphoneServiceProviders", e.toString(), e); //$NON-NLS-1$
			}
		}
		return providers;
	}

	/**
	 * @return the SIP softphone provider of the hub, or null
	 */
	public static SIPSoftphoneServiceProvider getSIPSoftphoneServiceProvider()
	{
		List providers = getSoftphoneServiceProviders();
		for (int i = 0; i < providers.size(); i++) {
			if (providers.get(i) instanceof SIPSoftphoneServiceProvider)
				return (SIPSoftphoneServiceProvider) providers.get(i);
		}
		return null;
	}

	/**
	 * @return the media engine of the SIP softphone provider, or null
	 */
	public static MediaEngine getMediaEngine()
	{
		SIPSoftphoneServiceProvider provider = getSIPSoftphoneServiceProvider();
		return provider == null ? null : provider.getMediaEngine();
	}
}
