/*
 * Routes every call-control and device request to one or more softphone service providers taken
 * from the list that Activator.getSoftphoneServiceProviders() returns, which is fetched afresh on
 * each request. Requests tied to a call are sent to the first provider that reports the call
 * identifier as valid. Capability requests go to the first provider that supports the named
 * capability. Settings, listeners and endpoint operations are applied to every eligible provider,
 * and an error from one provider is dropped once another has succeeded. Before a call is started,
 * connected, resumed or transferred on a computer endpoint or an unknown endpoint, every provider
 * is asked to pause its other softphone calls.
 */
package com.ibm.collaboration.realtime.telephony.softphone.service;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server.IMServerEngine;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallListener;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.PhoneDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownCallException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallOptionsInternal;
import com.ibm.collaboration.realtime.telephony.internal.CapabilityInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.service.AbstractCallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallId;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProvider;
import com.ibm.collaboration.realtime.telephony.internal.service.CallServiceProviderFacade;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.mfw.service.TCSPIMfwSoftphoneServiceProvider;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.ServiceUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.collaboration.realtime.util.ProductVersion;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Canvas;

/**
 * Holds no per-instance state; every decision is made against the provider list at call time, so
 * list order sets priority whenever more than one provider could answer.
 */
public class SoftphoneCallServiceProvider extends AbstractCallServiceProvider implements CallServiceProvider, CapabilityInternal, CallServiceProviderFacade {
	/**
	 * Shared logger from LoggingUtil, so log records from here sit alongside the other softphone
	 * classes.
	 */
	private static final Logger LOGGER = LoggingUtil.LOGGER;
	/**
	 * Fully qualified class name, passed as the source class to every logp call below.
	 */
	private static final String CNAME = SoftphoneCallServiceProvider.class.getName();

	// //////////////////////////////////////////////////////////////////////////////
	// device controllers
	// //////////////////////////////////////////////////////////////////////////////

	public VoiceChatDeviceController getVoiceChatDeviceController() throws TelephonyServiceException {
		// Returns the controller of the first provider that supports audioDeviceControl, and null
		// if none supports it. An exception from a provider that is not last is swallowed and the
		// next one is tried. Example: with providers [A, B, C], if A throws and B supports the
		// capability, B's controller is returned and A's error is lost.
		VoiceChatDeviceController voiceController = null;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("audioDeviceControl")) { //$NON-NLS-1$
					voiceController = provider.getVoiceChatDeviceController();
					break;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "getVoiceChatDeviceController", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
		return voiceController;
	}

	public void setAudioPort(String deviceName) throws TelephonyServiceException {
		// Unlike the controller lookups, the port is applied to every provider that supports
		// setAudioPort, not just the first. The flag records whether at least one of them
		// succeeded.
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("setAudioPort")) { //$NON-NLS-1$
					provider.setAudioPort(deviceName);
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "setAudioPort", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public int getMaximumVideoUsers() throws TelephonyServiceException {
		// -1 is the result when no provider supports video, so callers can tell "no video" apart
		// from a real limit. Otherwise this is the largest value any video-capable provider
		// reports, e.g. providers reporting 4 and 9 give 9.
		int maxUsers = -1;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("video")) { //$NON-NLS-1$
					int users = provider.getMaximumVideoUsers();
					if (users > maxUsers) {
						maxUsers = users;
					}
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= providerList.size()) {
					throw tse;
				}
			}
		}
		return maxUsers;
	}

	public VideoChatDeviceController getVideoChatDeviceController() throws TelephonyServiceException {
		// Throws UnsupportedCapabilityException when no provider supports videoDeviceControl, so
		// the returned controller always comes from a provider that declared the capability.
		SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability("videoDeviceControl"); //$NON-NLS-1$
		return provider.getVideoChatDeviceController();
	}

	public AudioVideoDeviceController getAudioVideoDeviceController() throws TelephonyServiceException {
		// Same first-match rule as the video controller, keyed on avDeviceControl.
		SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability("avDeviceControl"); //$NON-NLS-1$
		return provider.getAudioVideoDeviceController();
	}

	public AudioVideoDeviceController getAudioVideoDeviceController(CallId callId) throws TelephonyServiceException {
		// This overload picks the provider that owns the call rather than one by capability; an
		// unknown call gives UnknownCallException.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getAudioVideoDeviceController(callId);
	}

	public MediaPlayer getVideoPlayer(CallId callId) throws TelephonyServiceException {
		// The player comes from whichever provider reports this call as valid.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getVideoPlayer(callId);
	}

	public List getVideoRecordingFileTypes() throws TelephonyServiceException {
		// Returns the first non-null list from a provider supporting recordVideo; a provider that
		// supports it but returns null does not stop the search. Null is returned when none yields
		// a list.
		List list = null;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("recordVideo")) { //$NON-NLS-1$
					list = provider.getVideoRecordingFileTypes();
					if (list != null) {
						break;
					}
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= providerList.size()) {
					throw tse;
				}
			}
		}
		return list;
	}

	public void muteParticipantAudio(CallId callId, String address) throws TelephonyServiceException {
		// Each per-call method below resolves its provider through
		// getSoftphoneServiceProvider(CallId), which throws UnknownCallException rather than
		// returning null, so the delegate call never runs on a missing provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.muteParticipantAudio(callId, address);
	}

	public void muteParticipantVideo(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.muteParticipantVideo(callId, address);
	}

	public void setVideoPort(String deviceName) throws TelephonyServiceException {
		// Only the first provider that supports setVideoPort is updated, unlike setAudioPort,
		// which reaches every supporting provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability("setVideoPort"); //$NON-NLS-1$
		provider.setVideoPort(deviceName);
	}

	public void startLocalVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.startLocalVideo(callId, canvas);
	}

	public void startRemoteVideo(CallId callId, Canvas canvas) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.startRemoteVideo(callId, canvas);
	}

	public void startVideo(CallId callId, Canvas localCanvas, Canvas remoteCanvas) throws TelephonyServiceException {
		// Starts both local and remote video in one call on the owning provider; the separate
		// start methods above handle a single canvas.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.startVideo(callId, localCanvas, remoteCanvas);
	}

	public void stopLocalVideo(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.stopLocalVideo(callId);
	}

	public void stopRemoteVideo(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.stopRemoteVideo(callId);
	}

	public void stopVideo(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.stopVideo(callId);
	}

	public void unmuteParticipantAudio(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.unmuteParticipantAudio(callId, address);
	}

	public void unmuteParticipantVideo(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.unmuteParticipantVideo(callId, address);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CallServiceProvider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void initialize() throws TelephonyServiceException {
		// Writes the product, release and build banner first; the build part is the core build tag
		// joined to getServiceVersion() with a hyphen.
		LOGGER.logp(Level.INFO, CNAME, "initialize", //$NON-NLS-1$
				NLS.bind(LogMessages.product_release_build, new String[] { ProductVersion.getProductName(), ProductVersion.getRelease(), ProductVersion.getCoreBuildTag() + '-' + getServiceVersion() }));

		// The server engine is started before any provider is initialized, and it is started even
		// if every provider then fails.
		IMServerEngine.start();

		// initialize softphone service providers
		boolean initialized = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				provider.initialize();
				initialized = true;
			}
			catch (TelephonyServiceException tse) {
				LOGGER.logp(Level.WARNING, CNAME, "initialize", tse.getMessage(), tse); //$NON-NLS-1$

				// throw the exception if initialization failed for every provider
				if (!initialized && (i + 1) >= providerList.size()) {
					throw tse;
				}
			}
		}
	}

	public void destroy() throws TelephonyServiceException {
		// No exception handling here: if one provider's destroy throws, the exception propagates
		// and the providers after it in the list are not destroyed.
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
			provider.destroy();
		}
	}

	public CallId startCall(List addresses, CallOptions options) throws TelephonyServiceException {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "startCall", "addresses=" + addresses + " options=" + options); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// The provider is chosen before any other call is paused, so when no provider can place
		// the call the method throws and existing calls stay untouched.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(addresses, options);

		// pause other calls if not using a SUT endpoint
		EndpointDescriptor ed = ServiceUtil.findEndpoint(null, null, options);
		// Pausing applies when no endpoint is found for these options or the endpoint is a
		// computer one.
		if (ed == null || ed.isComputer()) {
			String spi = ((CallOptionsInternal) options).getServiceProviderId();
			// A missing service provider id is passed on as an empty string, so
			// pauseOtherSoftphoneCalls never receives null from here.
			if (spi == null) {
				spi = ""; //$NON-NLS-1$
			}
			pauseOtherSoftphoneCalls(spi);
		}

		// The new call is placed only after the pause requests have been sent to all providers.
		CallId callId = provider.startCall(addresses, options);
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "startCall", "callId=" + callId.getId() + " spi=" + provider); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return callId;
	}

	public void joinPlace(List addresses, CallOptions options) throws TelephonyServiceException {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "joinPlace", "addresses=" + addresses + " options=" + options); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Uses the same provider selection as startCall: the first available provider that reports
		// these addresses and options as callable.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(addresses, options);

		EndpointDescriptor ed = ServiceUtil.findEndpoint(null, null, options);
		if (ed == null || ed.isComputer()) {
			String spi = ((CallOptionsInternal) options).getServiceProviderId();
			if (spi == null) {
				spi = ""; //$NON-NLS-1$
			}
		}
		System.out.println("******************************************** Join place after end call");

		provider.joinPlace(addresses, options);
	}

	public void leavePlace(String localAddress) throws TelephonyServiceException {
		// Picks the first provider of the two internal provider types; the helper returns null
		// when the list holds neither type.
		SoftphoneServiceProvider provider = getInternalSoftphoneServiceProvider();
		provider.leavePlace(localAddress);
	}

	public void disconnectCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		// Checked on the provider that owns the call, not across all providers; if it lacks
		// disconnectCall the caller gets UnsupportedCapabilityException.
		if (provider.isCapabilitySupported("disconnectCall")) { //$NON-NLS-1$
			provider.disconnectCall(callId);
		}
		else {
			throw new UnsupportedCapabilityException(Errors.unsupported_capability);
		}
	}
	
	public void leaveCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		// A provider without leaveCall falls back to endCall, so leaving never fails for lack of
		// the capability.
		if (provider.isCapabilitySupported("leaveCall")) { //$NON-NLS-1$
			provider.leaveCall(callId);
		}
		else {
			provider.endCall(callId);
		}
	}

	public void lockCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		if (provider.isCapabilitySupported("lockCall")) { //$NON-NLS-1$
			provider.lockCall(callId);
		}
		else {
			throw new UnsupportedCapabilityException(Errors.unsupported_capability);
		}
	}

	public void unlockCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		// Unlocking is gated by the same lockCall capability name that lockCall checks.
		if (provider.isCapabilitySupported("lockCall")) { //$NON-NLS-1$
			provider.unlockCall(callId);
		}
		else {
			throw new UnsupportedCapabilityException(Errors.unsupported_capability);
		}
	}

	public void endCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.endCall(callId);
	}

	public boolean isCapabilitySupported(String capability) {
		boolean supported = false;
		try {
			// The helper throws when no provider supports the capability, so the exception path is
			// what yields false here; a returned provider always means true.
			SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability(capability);
			if (provider != null) {
				supported = true;
			}
		}
		catch (TelephonyServiceException tse) {
			// Failures are only logged at fine levels because an unsupported capability is an
			// expected answer, not an error; FINER logs just the message without a stack trace.
			if (LOGGER.isLoggable(Level.FINER)) {
				LOGGER.logp(Level.FINER, CNAME, "isCapabilitySupported", tse.getMessage()); //$NON-NLS-1$
			}
			else if (LOGGER.isLoggable(Level.ALL)) {
				LOGGER.logp(Level.ALL, CNAME, "isCapabilitySupported", tse.getMessage(), tse); //$NON-NLS-1$
			}
		}
		return supported;
	}

	public boolean isCapabilitySupported(String capability, CallId callId) throws TelephonyServiceException {
		// This overload asks the owning provider about one specific call, and an unknown call
		// throws instead of returning false.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.isCapabilitySupported(capability, callId);
	}

	public void broadcastSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.broadcastSupportedCapabilities(callId);
	}

	public Set<String> getSupportedCapabilities(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getSupportedCapabilities(callId);
	}

	public double getParticipantVolume(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getParticipantVolume(callId, address);
	}

	public void setParticipantVolume(CallId callId, String address, double volume) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.setParticipantVolume(callId, address, volume);
	}

	public void muteParticipant(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.muteParticipant(callId, address);
	}

	public void unmuteParticipant(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.unmuteParticipant(callId, address);
	}

	public void silenceParticipant(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.silenceParticipant(callId, address);
	}

	public void sendDtmfEvent(CallId callId, int digit) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.sendDtmfEvent(callId, digit);
	}

	public void sendDtmfDigits(CallId callId, String digits) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.sendDtmfDigits(callId, digits);
	}

	public PhoneDeviceController getPhoneDeviceController() throws TelephonyServiceException {
		// First provider supporting phoneDeviceControl, or UnsupportedCapabilityException.
		SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability("phoneDeviceControl"); //$NON-NLS-1$
		return provider.getPhoneDeviceController();
	}

	public MediaPlayer getAudioPlayer(CallId callId) throws TelephonyServiceException {
		// With a null callId any provider may supply the player; otherwise only providers that
		// report the call as valid are asked. The first non-null player wins, and null is returned
		// when none provides one.
		MediaPlayer player = null;
		List providerList = Activator.getSoftphoneServiceProviders();
		// The loop condition also stops on a non-null player, in addition to the break below.
		for (int i = 0; player == null && i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if ((callId == null) || provider.isValid(callId)) {
					player = provider.getAudioPlayer(callId);
					if (player != null) {
						break;
					}
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "getAudioPlayer", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
		return player;
	}

	public void addListener(CallListener listener) throws TelephonyServiceException {
		// Listeners are registered with every provider, with no capability check, so events from
		// any provider reach the same listener.
		boolean executed = false;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
				provider.addListener(listener);
				executed = true;
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= list.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "addListener", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public void removeListener(CallListener listener) throws TelephonyServiceException {
		// Mirrors addListener so a listener is removed from every provider it could have been
		// added to.
		boolean executed = false;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
				provider.removeListener(listener);
				executed = true;
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= list.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "removeListener", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public void pauseCall(CallId callId) throws TelephonyServiceException {
		// Pausing needs no endpoint check; only resuming triggers the pause of other calls.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.pauseCall(callId);
	}

	public void resumeCall(CallId callId) throws TelephonyServiceException {
		// pause other calls if not using a SUT endpoint
		EndpointDescriptor ed = ServiceUtil.findEndpoint(null, callId.getId(), null);
		if (ed == null || ed.isComputer()) {
			// This call's own id is passed to every provider, and pausing finishes before this
			// call is resumed.
			pauseOtherSoftphoneCalls(callId.getId());
		}
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.resumeCall(callId);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CallServiceProvider AV methods
	// //////////////////////////////////////////////////////////////////////////////

	public int getIncomingCallTimeoutSeconds() throws TelephonyServiceException {
		// Reads the timeout from the first provider supporting incomingCallTimeout, while the
		// setter below writes it to every supporting provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProviderCapability("incomingCallTimeout"); //$NON-NLS-1$
		return provider.getIncomingCallTimeoutSeconds();
	}

	public void setIncomingCallTimeoutSeconds(int seconds) throws TelephonyServiceException {
		// Same broadcast rule as setAudioPort: an error is thrown only if no provider has
		// succeeded and the last one fails.
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("incomingCallTimeout")) { //$NON-NLS-1$
					provider.setIncomingCallTimeoutSeconds(seconds);
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "setIncomingCallTimeoutSeconds", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public void addModerator(CallId callId, String address) throws TelephonyServiceException {
		// Moderator changes go to the call's owning provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.addModerator(callId, address);
	}

	public void removeModerator(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.removeModerator(callId, address);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CallServiceProviderFacade methods
	// //////////////////////////////////////////////////////////////////////////////

	public CallId acceptIncomingCall(String callReference) throws TelephonyServiceException {
		// Incoming calls are looked up by their string reference through the String overload of
		// the provider lookup, which also throws UnknownCallException when no provider knows the
		// reference.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callReference);
		return provider.acceptIncomingCall(callReference);
	}

	public void connectCall(CallId callId, CallOptions options) throws TelephonyServiceException {
		// Options are passed to the endpoint lookup so the endpoint chosen for this connection
		// decides whether other calls are paused.
		EndpointDescriptor ed = ServiceUtil.findEndpoint(null, callId.getId(), options);
		if (ed == null || ed.isComputer()) {
			pauseOtherSoftphoneCalls(callId.getId());
		}
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.connectCall(callId, options);
	}

	public CallId connectIncomingCall(String callReference, CallOptions options) throws TelephonyServiceException {
		// The reference string stands in for a call id in both the endpoint lookup and the pause
		// request.
		EndpointDescriptor ed = ServiceUtil.findEndpoint(null, callReference, options);
		if (ed == null || ed.isComputer()) {
			pauseOtherSoftphoneCalls(callReference);
		}
		// The provider is resolved only after pausing, so an unknown reference still pauses other
		// calls before it throws.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callReference);
		return provider.connectIncomingCall(callReference, options);
	}

	public void rejectIncomingCall(String callReference) throws TelephonyServiceException {
		// Rejection needs no pausing since no media is connected.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callReference);
		provider.rejectIncomingCall(callReference);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CallEventProvider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void startRecording(CallId callId, CallRecordingOptions options) throws TelephonyServiceException {
		// Recording options are handed to the owning provider unchanged.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.startRecording(callId, options);
	}

	public void stopRecording(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.stopRecording(callId);
	}

	public void addParticipants(CallId callId, List addresses) throws TelephonyServiceException {
		// Participant changes go to the provider that owns the call.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.addParticipants(callId, addresses);

	}

	public void removeParticipant(CallId callId, String address) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.removeParticipant(callId, address);

	}

	public void removeParticipants(CallId callId, List addresses) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.removeParticipants(callId, addresses);

	}

	public void setCallProperty(CallId callId, String key, String value) throws TelephonyServiceException {
		// Properties are plain key/value strings stored by the owning provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.setCallProperty(callId, key, value);
	}

	public void setParticipantProperty(CallId callId, String address, String key, String value)
			throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.setParticipantProperty(callId, address, key, value);

	}

	public void setParticipantsProperty(CallId callId, List addresses, String key, String value)
			throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.setParticipantsProperty(callId, addresses, key, value);

	}

	// //////////////////////////////////////////////////////////////////////////////
	// ParticipantControlProvider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void muteCall(CallId callId) throws TelephonyServiceException {
		// Mutes the whole call on the owning provider, as opposed to the per-participant mute
		// methods.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.muteCall(callId);

	}

	public void unmuteCall(CallId callId) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.unmuteCall(callId);

	}

	// //////////////////////////////////////////////////////////////////////////////
	// MergeProvider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void alternateCall(CallId callId, CallId heldCallId) throws TelephonyServiceException {
		// The provider is chosen from the active call id only; the held call is assumed to belong
		// to the same provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.alternateCall(callId, heldCallId);
	}

	public List<CallId> getMergeableCalls(CallId callId) throws TelephonyServiceException {
		// The list of mergeable calls comes entirely from the provider that owns callId.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getMergeableCalls(callId);
	}

	public void mergeCalls(CallId callId, CallId heldCallId) throws TelephonyServiceException {
		// As with alternateCall, only callId decides which provider performs the merge.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.mergeCalls(callId, heldCallId);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// CallTransferProvider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void transferCall(CallId callId, Address address) throws TelephonyServiceException {
		// The target address takes part in the endpoint lookup, so a transfer to a computer
		// endpoint pauses other softphone calls first.
		EndpointDescriptor ed = ServiceUtil.findEndpoint(address, callId.getId(), null);
		if (ed == null || ed.isComputer()) {
			pauseOtherSoftphoneCalls(callId.getId());
		}
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.transferCall(callId, address);
	}

	public void redirectIncomingCall(String callReference, Address address) throws TelephonyServiceException {
		// No pausing on redirect, since the incoming call is passed on rather than connected.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callReference);
		provider.redirectIncomingCall(callReference, address);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Endpoint methods
	// //////////////////////////////////////////////////////////////////////////////

	public void setPreferredEndpoint(EndpointDescriptor oldEp, EndpointDescriptor newEp, boolean audibleNotification)
			throws TelephonyServiceException {
		// Applied to every provider supporting setPreferredEndpoint, so each one learns of the
		// same old and new endpoint.
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("setPreferredEndpoint")) { //$NON-NLS-1$
					provider.setPreferredEndpoint(oldEp, newEp, audibleNotification);
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "setPreferredEndpoint", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public List getEndpoints() throws TelephonyServiceException {
		// Endpoints from every available provider supporting getEndpoints are concatenated in list
		// order; duplicates across providers are kept. Initial capacity 5 only sizes the list.
		List endpoints = new ArrayList(5);
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isServiceAvailable() && provider.isCapabilitySupported("getEndpoints")) { //$NON-NLS-1$
					endpoints.addAll(provider.getEndpoints());
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "getEndpoints", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "getEndpoints", "endpoints=" + endpoints); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return endpoints;
	}

	public List<EndpointDescriptor> getObsoleteEndpoints(List<EndpointDescriptor> endpoints)
			throws TelephonyServiceException {
		// Sized to the input list, since an endpoint that is flagged both locally and by a
		// provider is added twice.
		ArrayList<EndpointDescriptor> obsolete = new ArrayList<EndpointDescriptor>(endpoints.size());

		// add all locally obsolete endpoints
		for (EndpointDescriptor ed : endpoints) {
			if (isEndpointObsolete(ed)) {
				obsolete.add(ed);
			}
		}

		// add all obsolete endpoints reported by SoftphoneServiceProviders
		List spiList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < spiList.size(); i++) {
			try {
				SoftphoneServiceProvider spi = (SoftphoneServiceProvider) spiList.get(i);
				// Each available provider receives the full input list, not only the endpoints
				// still unflagged.
				if (spi.isServiceAvailable()) {
					List eds = spi.getObsoleteEndpoints(endpoints);
					if (eds != null) {
						obsolete.addAll(eds);
					}
				}
			}
			catch (TelephonyServiceException tse) {
				// Unlike the broadcast methods, any provider failure aborts the whole request at
				// once and discards endpoints already collected.
				LOGGER.logp(Level.WARNING, CNAME, "getObsoleteEndpoints", tse.toString(), tse); //$NON-NLS-1$
				throw tse;
			}
		}

		return obsolete;
	}

	private boolean isEndpointObsolete(EndpointDescriptor endpoint) {
		// Only computer endpoints can be obsolete; every other endpoint returns false. Branches
		// are checked in order and the first match marks the endpoint.
		boolean obsolete = false;
		if (endpoint.isComputer()) {
			// Example: a computer endpoint whose key equals Messages.computer is obsolete
			// regardless of its other flags.
			if (endpoint.getKey().equals(Messages.computer)) {
				obsolete = true;
			}
			else if (endpoint.getKey().equals("com.ibm.collaboration.realtime.telephony.voip.Computer")) { //$NON-NLS-1$
				obsolete = true;
			}
			else if (endpoint.isSutSoftphone() && !PlatformUtil.isSutEnabled()) {
				obsolete = true;
			}
			else if (endpoint.isSametimeAvComputer()) {
				// In this branch a telephone-type endpoint is obsolete when the lite mode is
				// disabled, and a non-telephone one when its description equals
				// Messages.computer_as_phone.
				if (endpoint.isTelephone() && !TelephonyCoreUtil.isSutLiteEnabled()) {
					obsolete = true;
				}
				else if (!endpoint.isTelephone() && Messages.computer_as_phone.equals(endpoint.getDescription())) {
					obsolete = true;
				}
			}
		}
		return obsolete;
	}

	public void saveEndpoints(List endpoints) throws TelephonyServiceException {
		// Saved to every available provider that supports saveEndpoints, with the same error rule
		// as getEndpoints.
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isServiceAvailable() && provider.isCapabilitySupported("saveEndpoints")) { //$NON-NLS-1$
					provider.saveEndpoints(endpoints);
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "saveEndpoints", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	public void requestParticipantUnmute(CallId callId, String name, boolean media)
			throws TelephonyServiceException {
		// The unmute request goes to the provider owning the call, with the media flag passed
		// through.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.requestParticipantUnmute(callId, name, media);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// other Provider methods
	// //////////////////////////////////////////////////////////////////////////////

	public void requestProviderProperties(String id) throws TelephonyServiceException {
		// Sent to every provider that supports requestProviderProperties; results are delivered by
		// the providers, since nothing is returned here.
		boolean executed = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("requestProviderProperties")) { //$NON-NLS-1$
					provider.requestProviderProperties(id);
					executed = true;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "requestProviderProperties", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
	}

	/**
	 * Maps a string reference to the CallId held by the provider that knows the reference.
	 */
	public CallId getCallId(String callReference) throws TelephonyServiceException {
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callReference);
		return provider.getCallId(callReference);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// other methods
	// //////////////////////////////////////////////////////////////////////////////

	public int getMaximumUsers() throws TelephonyServiceException {
		// 2 is the floor: providers reporting fewer users cannot lower the result. Example:
		// providers reporting 1 and 5 give 5; reporting 1 and 2 give 2. Every provider is asked,
		// with no capability check.
		int maxUsers = 2;
		List procList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < procList.size(); i++) {
			try {
				SoftphoneServiceProvider proc = (SoftphoneServiceProvider) procList.get(i);
				int users = proc.getMaximumUsers();
				if (users > maxUsers) {
					maxUsers = users;
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= procList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "getMaximumUsers", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
		return maxUsers;
	}

	public String getServiceVersion() throws TelephonyServiceException {
		// The version string here is the one appended to the build tag in the initialize and
		// writeSummary banners.
		return Activator.getDefault().getVersion();
	}

	public boolean isServiceAvailable() {
		// True as soon as any provider reports itself available; an empty list gives false.
		boolean available = false;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
			if (provider.isServiceAvailable()) {
				available = true;
				break;
			}
		}
		return available;
	}

	public Object executeCommand(String id, Object payload, CallId callId, String sessionId)
			throws TelephonyServiceException {
		// The first non-null result from a provider supporting executeCommand is returned; a null
		// result passes the command on to the next provider, and null comes back if none answers.
		Object obj = null;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			try {
				SoftphoneServiceProvider provider = (SoftphoneServiceProvider) providerList.get(i);
				if (provider.isCapabilitySupported("executeCommand")) { //$NON-NLS-1$
					obj = provider.executeCommand(id, payload, callId, sessionId);
					if (obj != null) {
						break;
					}
				}
			}
			catch (TelephonyServiceException tse) {
				// throw the exception if it is the last provider in the list
				if ((i + 1) >= providerList.size()) {
					LOGGER.logp(Level.WARNING, CNAME, "executeCommand", tse.toString(), tse); //$NON-NLS-1$
					throw tse;
				}
			}
		}
		return obj;
	}

	// //////////////////////////////////////////////////////////////////////////////
	// local methods
	// //////////////////////////////////////////////////////////////////////////////

	public CallServiceProvider getCallServiceProvider(CallId callId) throws TelephonyServiceException {
		// Exposes the owning provider through the general CallServiceProvider type; it throws
		// UnknownCallException rather than returning null.
		return getSoftphoneServiceProvider(callId);
	}

	// provide access to SoftphoneServiceProvider that has a call with the callId
	SoftphoneServiceProvider getSoftphoneServiceProvider(String callId) throws TelephonyServiceException {
		// The first provider whose isValid accepts the reference wins, so list order decides
		// ownership if more than one claims it.
		SoftphoneServiceProvider valid = null;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
			if (provider.isValid(callId)) {
				valid = provider;
				break;
			}
		}

		// throw an exception if a valid provider was not found
		if (valid == null) {
			// The reference is appended to the error text so the log shows which reference failed.
			throw new UnknownCallException(Errors.unknown_call + ":" + callId); //$NON-NLS-1$
		}

		return valid;
	}

	// provide access to SoftphoneServiceProvider that has same callId
	SoftphoneServiceProvider getSoftphoneServiceProvider(CallId callId) throws TelephonyServiceException {
		// Same lookup as the String overload, but keyed on a CallId; the message uses
		// callId.getId().
		SoftphoneServiceProvider valid = null;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
			if (provider.isValid(callId)) {
				valid = provider;
				break;
			}
		}

		// throw an exception if a valid provider was not found
		if (valid == null) {
			throw new UnknownCallException(Errors.unknown_call + ":" + callId.getId()); //$NON-NLS-1$
		}

		return valid;
	}

	// provide access to SoftphoneServiceProvider that can make a call
	SoftphoneServiceProvider getSoftphoneServiceProvider(List addresses, CallOptions options)
			throws TelephonyServiceException {
		// Returns the first provider that is available and reports these addresses and options as
		// callable. Any Throwable, runtime errors included, is caught so one failing provider does
		// not stop the search.
		SoftphoneServiceProvider callable = null;
		boolean executed = false;
		Throwable thrown = null;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
			try {
				if (provider.isServiceAvailable() && provider.isCallable(addresses, options)) {
					callable = provider;
					break;
				}
			}
			catch (Throwable t) {
				// Only the latest failure is kept; earlier ones are overwritten.
				thrown = t;
				// throw the exception if it didn't execute for any provider or it is the last provider in the list
				if (!executed && (i + 1) >= list.size()) {
					// A failure on the last provider is wrapped and thrown at once, since no later
					// provider remains to try.
					LOGGER.logp(Level.WARNING, CNAME, "getSoftphoneServiceProvider", t.toString(), t); //$NON-NLS-1$
					throw new TelephonyServiceException(thrown);
				}
			}
		}

		// throw an exception if a callable provider was not found
		if (callable == null) {
			// Example: [A throws X, B not callable] gives a new exception carrying X's message; [A
			// not available, B not callable] gives the provider_not_found message bound with the
			// options.
			TelephonyServiceException tse = thrown != null ? new TelephonyServiceException(thrown.getMessage())
					: new TelephonyServiceException(NLS.bind(Errors.provider_not_found, options));
			LOGGER.logp(Level.WARNING, CNAME, "getSoftphoneServiceProvider", tse.toString()); //$NON-NLS-1$
			throw tse;
		}

		return callable;
	}

	// provide access to SoftphoneServiceProvider that supports a capability
	SoftphoneServiceProvider getSoftphoneServiceProviderCapability(String capability) throws TelephonyServiceException {
		// First provider that supports the capability, in list order; the capability name is added
		// to the error text when none does.
		SoftphoneServiceProvider supported = null;
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			SoftphoneServiceProvider provider = (SoftphoneServiceProvider) list.get(i);
			if (provider.isCapabilitySupported(capability)) {
				supported = provider;
				break;
			}
		}

		// throw an exception if a provider that supports the capability was not found
		if (supported == null) {
			throw new UnsupportedCapabilityException(Errors.unsupported_capability + ":" + capability); //$NON-NLS-1$
		}

		return supported;
	}

	void pauseOtherSoftphoneCalls(String id) {
		// Asks every provider, including the one that will handle the call, to pause its calls;
		// the id is passed unchanged to each.
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			((SoftphoneServiceProvider) list.get(i)).pauseOtherSoftphoneCalls(id);
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// other API methods
	// //////////////////////////////////////////////////////////////////////////////

	public void playAudioFile(String filename) throws TelephonyServiceException {
		// Playback always goes through the SIP provider obtained from Activator, not through the
		// provider list, and asks it for the player with a null call id.
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.logp(Level.FINE, CNAME, "playAudioFile", "filePath=" + filename); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			Activator.getSIPSoftphoneServiceProvider().getAudioPlayer(null).play(filename);
		}
		catch (TelephonyServiceException tse) {
			LOGGER.logp(Level.WARNING, CNAME, "playAudioFile", tse.toString(), tse); //$NON-NLS-1$
			throw tse;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// static methods
	// //////////////////////////////////////////////////////////////////////////////

	public static void writeSummary(PrintWriter writer) {
		// write product summary
		try {
			// The banner matches the one logged in initialize, built from the Activator version
			// directly since this method is static.
			writer.println(NLS.bind(LogMessages.product_release_build, new String[] { ProductVersion.getProductName(),
					ProductVersion.getRelease(), ProductVersion.getCoreBuildTag() + '-' + Activator.getDefault().getVersion() }));
			writer.println();
			writer.println("Softphone Calls:"); //$NON-NLS-1$
			writer.println("============================================="); //$NON-NLS-1$
			// Calls are listed per endpoint from EndpointManager, each followed by its
			// participants and a separator line.
			List list = EndpointManager.getEndpoints();
			for (int i = 0; i < list.size(); i++) {
				EndpointDescriptor descriptor = (EndpointDescriptor) list.get(i);
				List callList = descriptor.getCalls();
				for (int j = 0; j < callList.size(); j++) {
					Call call = (Call) callList.get(j);
					writer.println(call);
					List participants = call.getParticipants();
					for (int k = 0; k < participants.size(); k++) {
						writer.print((Participant) participants.get(k));
						writer.println();
					}
					writer.println("_____________________________________________"); //$NON-NLS-1$
				}
			}
			writer.println();
		}
		catch (Throwable t) {
			LOGGER.logp(Level.FINER, CNAME, "writeSummary", t.toString(), t); //$NON-NLS-1$
		}

		// write providers summary
		List list = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < list.size(); i++) {
			((SoftphoneServiceProvider) list.get(i)).writeSummary(writer);
		}
	}

	public void associate(CallId theCallId, String participantAddress, String userId)
			throws TelephonyServiceException {
		// Association is done by the provider that owns the call.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(theCallId);
		provider.associate(theCallId, participantAddress, userId);
	}

	public List<String> getAllowedVideoLayouts(CallId callId, boolean immersive) throws TelephonyServiceException {
		// The immersive flag is passed to the owning provider, which decides the allowed layout
		// names.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		return provider.getAllowedVideoLayouts(callId, immersive);
	}

	public void setVideoLayout(CallId callId, String name) throws TelephonyServiceException {
		// The layout name is applied by the owning provider.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.setVideoLayout(callId, name);
	}

	public void dockUndockCallWindow(CallId callId, Canvas parentCanvas) throws TelephonyServiceException {
		// The parent canvas is handed to the owning provider unchanged.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.dockUndockCallWindow(callId, parentCanvas);
	}

	public void aboutToDockUndockCallWindow(CallId callId) throws TelephonyServiceException {
		// Sent to the owning provider ahead of a dock or undock of the call window.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.aboutToDockUndockCallWindow(callId);
	}

	public void muteLockedParticipant(CallId callId, String participantAddress, boolean mute) throws TelephonyServiceException {
		// A single boolean drives both directions, true to mute and false to unmute.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.muteLockedParticipant(callId, participantAddress, mute);
	}

	public void silenceParticipantAudio(CallId callId, String participantAddress, boolean silence) throws TelephonyServiceException {
		// As with muteLockedParticipant, one boolean selects silencing or restoring.
		SoftphoneServiceProvider provider = getSoftphoneServiceProvider(callId);
		provider.silenceParticipantAudio(callId, participantAddress, silence);
	}	

	private SoftphoneServiceProvider getInternalSoftphoneServiceProvider() {
		// Returns the first provider of either internal type in list order, and null when the list
		// holds neither type or is empty.
		SoftphoneServiceProvider provider = null;
		List providerList = Activator.getSoftphoneServiceProviders();
		for (int i = 0; i < providerList.size(); i++) {
			SoftphoneServiceProvider next = (SoftphoneServiceProvider) providerList.get(i);
			if (next instanceof TCSPIMfwSoftphoneServiceProvider || next instanceof TCSPISoftphoneServiceProvider) {
				provider = next;
				break;
			}
		}
		return provider;
	}
}
