package com.ibm.collaboration.realtime.community.internal.config;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;

/**
 * A managed community config read from the managed community configs XML: base connection
 * settings plus the community provider, the host an update moves the community to, and the
 * action that applies it.
 */
public class ManagedCommunityConfigInfo extends BaseCommunityConfigInfo
{
	private final static Logger logger = Logger.getLogger(ManagedCommunityConfigInfo.class.getName());

	public static final String NEW_HOST = "newHost"; //$NON-NLS-1$

	private String providerId;
	private String newHost;
	private ManagedCommunityConfigAction managedConfigAction;

	public String getProviderId()
	{
		return providerId;
	}

	public void setProviderId(String providerId)
	{
		this.providerId = providerId;
	}

	public String getNewHost()
	{
		return newHost;
	}

	public void setManagedConfigAction(ManagedCommunityConfigAction managedConfigAction)
	{
		this.managedConfigAction = managedConfigAction;
	}

	public void applyAttributes(Attributes attributes)
	{
		super.applyAttributes(attributes);
		setIsManaged(true);

		String newValue = attributes.getValue(CommunityConfigConstants.PROVIDER_ID);
		if (newValue != null && newValue.trim().length() > 0)
			setProviderId(newValue);

		newValue = attributes.getValue(NEW_HOST);
		if (newValue != null && newValue.trim().length() > 0)
			newHost = newValue;
	}

	protected String getQualifiedPrefName(String communityId, String prefId)
	{
		return new StringBuilder().append("managedCommunityConfig.").append(communityId).append('.').append(prefId).toString(); //$NON-NLS-1$
	}

	/**
	 * Applies this managed config to the given community config; an update moves it to the new
	 * host when one is given.
	 * @return the names of the settings that changed
	 */
	public List<String> modifyConfig(CommunityConfig config)
	{
		final StringBuilder logBuilder = (logger.isLoggable(Level.FINE) ? new StringBuilder() : null);
		if (logBuilder != null) {
			logBuilder.append("Modifying community config [id=").append(config.getId()) //$NON-NLS-1$
				.append(",host=").append(config.getHost()) //$NON-NLS-1$
				.append("] with managed config ").append(this).append(" as follows:"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		List<String> modifications = super.modifyConfig(config, logBuilder);

		if (newHost != null && newHost.trim().length() > 0 && !newHost.equals(config.getHost())) {
			if (logBuilder != null) {
				logBuilder.append(lineSeparator).append("Updating host from [").append(config.getHost()) //$NON-NLS-1$
					.append("] to [").append(newHost).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			config.setHost(newHost);
			if (!modifications.contains("host")) //$NON-NLS-1$
				modifications.add("host"); //$NON-NLS-1$
		}

		if (logBuilder != null) {
			logger.fine(logBuilder.toString());
		}
		return modifications;
	}

	public String toString()
	{
		return new StringBuilder(String.valueOf(id)).append("::").append(providerId) //$NON-NLS-1$
			.append("::").append(host).append("::").append(managedConfigAction).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
