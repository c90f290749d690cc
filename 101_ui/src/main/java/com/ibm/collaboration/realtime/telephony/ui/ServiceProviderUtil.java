package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProviderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks and checks the audio/video service providers the telephony core has announced, by
 * provider id and community, against the policies the community adapter holds.
 */
public class ServiceProviderUtil
{
	/** Id of the built-in (internal) audio/video conferencing provider */
	public static final String INTERNAL_PROVIDER_ID = "com.ibm.mediaserver.telephony.conferencing.service.ConferenceService"; //$NON-NLS-1$

	private static ServiceProviderManager getManager() {
		return ProviderFactory.getInstance().createServiceProviderManager();
	}

	public static boolean isInternalConferencingProvider(String providerId) {
		return INTERNAL_PROVIDER_ID.equals(providerId);
	}

	/**
	 * The provider of this id in the given community; when none is announced there (or no
	 * community is given), the first valid provider of this id.
	 */
	public static ServiceProvider getProvider(String providerId, String communityId) {
		if (providerId == null)
			return null;
		ServiceProvider sp = communityId != null ? getManager().getProvider(providerId, communityId) : null;
		return sp != null ? sp : getManager().getProvider(providerId);
	}

	public static ServiceProvider getServiceProvider(String providerId, String communityId) {
		return getProvider(providerId, communityId);
	}

	/**
	 * The internal provider is allowed while the community allows voice (and video, if asked);
	 * another provider while it is available (and supports video, if asked).
	 */
	public static boolean isAllowed(ServiceProvider sp, boolean video) {
		if (sp == null)
			return false;
		if (sp.isSametimeAudioVideoProvider())
			return video ? CommunityAdapter.isAllowVideoChat(sp.getCommunityId())
					: CommunityAdapter.isAllowVoiceChat(sp.getCommunityId());
		return sp.isAvailable() && (!video || sp.isVideoSupported());
	}

	public static List<ServiceProvider> getAllowedProviders(String communityId) {
		List<ServiceProvider> allowed = new ArrayList<ServiceProvider>();
		for (ServiceProvider sp : getManager().getProviders()) {
			if ((communityId == null || communityId.equals(sp.getCommunityId())) && isAllowed(sp, false))
				allowed.add(sp);
		}
		return allowed;
	}

	private static String getCommunityId(Person[] persons) {
		if (persons != null && persons.length > 0 && persons[0] != null)
			return persons[0].getCommunityId();
		return null;
	}

	public static String getAudioServiceProviderId(Person[] persons) {
		return getAudioServiceProviderId(persons, null);
	}

	/**
	 * The default provider among the allowed ones of the people's community (any community when
	 * no people are given), else the first allowed one. With a dial-in number only providers that
	 * dial telephone numbers count.
	 */
	public static String getAudioServiceProviderId(Person[] persons, String dialInNumber) {
		boolean needsTel = dialInNumber != null && dialInNumber.length() > 0;
		ServiceProvider first = null;
		for (ServiceProvider sp : getAllowedProviders(getCommunityId(persons))) {
			if (needsTel && !sp.isTelUriSupported())
				continue;
			if (sp.isDefaultProvider())
				return sp.getId();
			if (first == null)
				first = sp;
		}
		return first != null ? first.getId() : null;
	}

	/**
	 * The people's community when the provider is announced there, else the community of the
	 * first provider of this id.
	 */
	public static String getServiceProviderCommunityId(String providerId, Person[] persons) {
		if (providerId == null)
			return null;
		String communityId = getCommunityId(persons);
		if (communityId != null && getManager().getProvider(providerId, communityId) != null)
			return communityId;
		ServiceProvider sp = getManager().getProvider(providerId);
		return sp != null ? sp.getCommunityId() : null;
	}

	/**
	 * A computer is served by the internal provider or a SIP provider, a telephone by a provider
	 * that dials telephone numbers, a video device by an H.323 provider.
	 */
	public static boolean isEndpointSupported(String providerId, String communityId, EndpointDescriptor endpoint) {
		ServiceProvider sp = getProvider(providerId, communityId);
		if (sp == null || endpoint == null)
			return false;
		if (endpoint.isComputer())
			return sp.isSametimeAudioVideoProvider() || sp.isSipUriSupported();
		if (endpoint.isVideoDevice())
			return sp.isH323UriSupported();
		return sp.isTelUriSupported();
	}

	/**
	 * Calls can be placed: telephony is allowed, or computer audio is (unless excluded), or
	 * another provider reports its telephony service available.
	 */
	public static boolean isTelephonyAvailable(boolean excludeSUTLite) {
		if (CommunityAdapter.isAllowTelephony() && CommunityAdapter.isTelephonyServiceAvailable())
			return true;
		if (!excludeSUTLite && CommunityAdapter.isAllowVoiceChat())
			return true;
		for (ServiceProvider sp : getManager().getProviders()) {
			if (excludeSUTLite && sp.isSametimeAudioVideoProvider())
				continue;
			if (sp.isTelephonyAvailable())
				return true;
		}
		return false;
	}

	public static boolean isSUTLiteVideoAllowed() {
		return CommunityAdapter.isAllowVideoChat();
	}

	public static boolean isThirdPartyVideoAllowed() {
		for (ServiceProvider sp : getManager().getProviders()) {
			if (!sp.isSametimeAudioVideoProvider() && isAllowed(sp, true))
				return true;
		}
		return false;
	}
}
