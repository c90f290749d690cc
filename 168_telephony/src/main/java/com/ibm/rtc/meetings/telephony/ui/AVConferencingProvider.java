/*
 * Supplies the meetings UI with audio/video conferencing choices for a server's community.
 * getChoices and getIds walk the allowed provider list and then the manual call-in list with the
 * same filters, so a display name and its id sit at the same position in both arrays.
 * getChoicesData maps a chosen display name back to serialized conferencing data. getDefaultId and
 * getDefaultVMRoomId read per-server defaults from the meetings preference store, but only while
 * the enableDefaultProvider flag is set. connect registers this instance with
 * ConferencingDataController and as a settings listener, and disconnect undoes both.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingConferenceSettingsListener;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.telephony.conference.MeetingConferenceSettingsManagerImpl;
import com.ibm.rtc.meetings.telephony.ui.dialogs.RoomAudioVideoEditDlgContribution;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.IConferencingDataProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * Implementation of the Conferencing data provider for the A/V meetings integration:
 * get conference ids, get choices, get choices data
 */
@SuppressWarnings("restriction")
public class AVConferencingProvider implements IConferencingDataProvider, MeetingConferenceSettingsListener {
	/**
	 * Named after the package rather than the class, so its level follows the package logger's
	 * configuration.
	 */
	private static final Logger logger = Logger.getLogger(AVConferencingProvider.class.getPackage().getName());

	/**
	 * This method should return a community ID or null, if no valid community could be found.
	 * 
	 * @param factoryId the community factoryId
	 * @return the id of stored community for the given community factoryID
	 */
	private String getCommunityId(String factoryId) {
		// Stays null when no community is found for the server, and that null is what the provider
		// lookups then receive.
		String communityId = null;

		Community community = ShelfUtils.getCommunityForServer(factoryId);
		if (community != null) {
			communityId = community.getId();
		}

		return communityId;
	}

	/**
	 * Returns the display names of the allowed service providers followed by the titles of the valid manual dial in accounts.
	 * 
	 * If the community does not support multipoint calls, the Sametime audio/video provider is not offered.
	 * 
	 * @return the list of choices
	 */
	public String[] getChoices(String factoryId) {

		// Providers go in first and manual dial-in titles after them, the same order getIds uses.
		ArrayList<String> aStringlist = new ArrayList<String>();

		// display list of allowed service providers for the community
		String communityId = getCommunityId(factoryId);
		List<ServiceProvider> aServiceProviderList = ServiceProviderUtil.getAllowedProviders(communityId);

		if (aServiceProviderList.size() != 0) {
			for (ServiceProvider provider : aServiceProviderList) {

				// Applies the sti and sipphone filter before any other check.
				if (canAddConferencingInfoToList(provider, factoryId)) {
					// The Sametime A/V provider is listed under the fixed label rather than its
					// display name, and only when the community allows multipoint calls;
					// getChoicesData recognises that same label.
					if (provider.isSametimeAudioVideoProvider() == true) {

						if (CommunityAdapter.isAllowMultipointCalls(communityId))
							aStringlist.add(Messages.sametime_av_conferencing_label);

					} else {
						aStringlist.add(provider.getDisplayName());
					}
				}
			}
		}

		// add manual dial only which are manually added in meetings
		try {
			// Manual dial-in accounts are appended after all providers.
			List<MeetingCallInInfo> callInInfoList = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfos();
			for (MeetingCallInInfo callInInfo : callInInfoList) {
				// Accounts whose title or text exceeds the configured lengths are skipped so they
				// never reach the choices list.
				if (isValidMeetingCallInfo(callInInfo))
					aStringlist.add(callInInfo.getTitle());
			}
		} catch (TelephonyServiceException e) {
			// If the manager can't be reached, the manual accounts are dropped but the provider
			// choices are still returned.
			if (logger.isLoggable(Level.WARNING)) {
				StringBuilder msg = new StringBuilder("Can not get a handle to MeetingConferenceSettingsManager.So can not retrieve manual dial in accounts.The error is:");
				msg.append(e.getLocalizedMessage());

				logger.log(Level.WARNING, msg.toString());
			}
		}

		return aStringlist.toArray(new String[aStringlist.size()]);
	}

	/**
	 * The sti provider is only added if its conference settings have a call in info text. The sipphone provider is never added.
	 */
	private boolean canAddConferencingInfoToList(ServiceProvider serviceProvider, String factoryId) {
		// For the sti provider, missing settings or a null call-in text exclude it; an empty text
		// still passes.
		if (serviceProvider.getId().equals("com.ibm.collaboration.realtime.telephony.sti.service")) {
			ConferenceSettings conferenceSettings = serviceProvider.getConferenceSettings();
			if (conferenceSettings == null) {
				return false;
			}
			String callInInfoText = conferenceSettings.getCallInInfo().getText();
			if (callInInfoText == null) {
				return false;
			}

		}

		// Compared case-insensitively, so the sipphone provider is excluded whatever its settings
		// or case.
		if ("com.ibm.collaboration.realtime.telephony.sipphone".equalsIgnoreCase(serviceProvider.getId())) {
			return false;
		}

		return true;
	}

	/**
	 * launch the dialog for adding a conferencing solution from meetings
	 */
	public void showAddConferencingSolutionUI(Shell shell) {

		RoomAudioVideoEditDlgContribution.showAddConferencingSolutionUI(shell);

	}

	public String getDefaultId(String factoryId) {
		// This flag gates both the stored default and the provider-flagged default.
		boolean isEnabled = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider");
		if (isEnabled) {
			// A default stored for this server takes precedence over any provider marked as
			// default.
			String defaultId = readDefaultProviderFromMeetingsDB(factoryId);
			if (defaultId == null) {
				String communityId = getCommunityId(factoryId);
				List<ServiceProvider> aServiceProviderList = ServiceProviderUtil.getAllowedProviders(communityId);

				// The first provider marked as default wins, in the order returned by
				// getAllowedProviders.
				for (ServiceProvider provider : aServiceProviderList) {
					if (provider.isDefaultProvider()) {
						logger.fine("Returning default provider of media server:" + provider.getId());
						return provider.getId();
					}

				}
				// Allowed providers exist but none is marked as default.
				return null;
			} else
				return defaultId;

		}
		return null;
	}

	private String readDefaultProviderFromMeetingsDB(String factoryId) {
		// The key is the prefix followed by the factory id, e.g. factory id "abc" gives
		// "defaultProviderabc", so each server keeps its own default.
		StringBuilder keyForDefaultProviderId = new StringBuilder("defaultProvider").append(factoryId);
		String aDefaultProviderID = MeetingsPlugin.getDefault().getPreferenceStore().getString(keyForDefaultProviderId.toString());
		// An empty stored value is treated the same as no value.
		if (aDefaultProviderID != null && !aDefaultProviderID.isEmpty()) {
			logger.fine("Returning default provider of meetings DB:" + aDefaultProviderID);
			return aDefaultProviderID;
		}

		return null;
	}

	/**
	 * Builds ids in the same order and with the same filters as getChoices, so index i here
	 * matches index i there.
	 */
	public String[] getIds(String factoryId) {
		ArrayList<String> aStringlist = new ArrayList<String>();

		String communityId = getCommunityId(factoryId);
		List<ServiceProvider> aServiceProviderList = ServiceProviderUtil.getAllowedProviders(communityId);
		for (ServiceProvider provider : aServiceProviderList) {
			if (canAddConferencingInfoToList(provider, factoryId)) {
				if (provider.isSametimeAudioVideoProvider() == true) {

					if (CommunityAdapter.isAllowMultipointCalls(communityId))
						aStringlist.add(provider.getId());

				} else
					aStringlist.add(provider.getId());
			}
		}
		try {
			List<MeetingCallInInfo> callInInfoList = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfos();
			for (MeetingCallInInfo callInInfo : callInInfoList) {
				// Adds the account id where getChoices adds its title, keeping the two arrays
				// aligned.
				if (isValidMeetingCallInfo(callInInfo))
					aStringlist.add(callInInfo.getId());
			}
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				StringBuilder msg = new StringBuilder("Can not get a handle to MeetingConferenceSettingsManager.So can not retrieve manual dial in accounts.The error is:");
				msg.append(e.getLocalizedMessage());

				logger.log(Level.WARNING, msg.toString());
			}
		}

		return aStringlist.toArray(new String[aStringlist.size()]);
	}

	/*
	 * fail gracefully : Not adding those meetings settings for which callInfoText or Title are too long avoiding error on getChoices
	 */
	private boolean isValidMeetingCallInfo(MeetingCallInInfo callInInfo) {
		// Starts as true, so a null entry passes this check.
		boolean isValid = true;
		try {
			if (callInInfo != null) {
				// Both limits are inclusive: with a title limit of 50, a 50-character title passes
				// and a 51-character one fails.
				isValid = ((callInInfo.getTitle().length() <= Preferences.getManualServiceProviderCharLengthTitle()) && (callInInfo.getText().length() <= Preferences
								.getManualServiceProviderCharLengthDescription()));
				if (!isValid) {
					logger.fine("manul call info is not valid due to length issues: title:" + callInInfo.getTitle() + " ;call info text:" + callInInfo.getText());
				}
			}
		} catch (Exception ex) {
			// An exception while reading the lengths leaves isValid at its initial true, so the
			// entry is kept.
			return isValid;
		}
		return isValid;
	}

	/**
	 * returns the serialized conferencing data for the given choice
	 */
	public String getChoicesData(String factoryId, String choice) {
		// Computed before the label check, though only the provider branch uses it.
		String communityId = getCommunityId(factoryId);
		// The fixed Sametime label maps straight to the media server conference service id without
		// searching the provider list.
		if (Messages.sametime_av_conferencing_label.equals(choice)) {
			return JSONUtil
					.serializeProperties("com.ibm.mediaserver.telephony.conferencing.service.ConferenceService");
		} else {
			List<ServiceProvider> aServiceProviderList = ServiceProviderUtil.getAllowedProviders(communityId);

			// first check the MS providers
			if (aServiceProviderList.size() != 0) {
				for (ServiceProvider provider : aServiceProviderList) {

					String displayName = provider.getDisplayName();
					// Display names must match exactly, and the first matching provider wins.
					if (displayName != null) {
						if (displayName.equals(choice)) {
							return JSONUtil.serializeProperties(provider.getId());
						}
					} else {
						if (displayName == null && choice.equals(Messages.sametime_av_conferencing_label))
							return JSONUtil.serializeProperties(provider.getId());

					}
				}
			}
			// then check the manually created provider
			try {
				// Manual accounts are searched only when no provider display name matched, so a
				// provider with the same title takes precedence.
				List<MeetingCallInInfo> callInInfoList = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfos();
				for (MeetingCallInInfo callInInfo : callInInfoList) {
					// Matches on title alone; unlike getChoices, no length check is applied here.
					if (callInInfo.getTitle().equals(choice)) {
						try {
							// If serialization fails, the error is logged and the loop moves on to
							// any later account with the same title.
							return JSONUtil.serialize(callInInfo).serialize();
						} catch (IOException e) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING, e.getLocalizedMessage());
							}
						}
					}
				}
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING)) {
					StringBuilder msg = new StringBuilder("Can not get a handle to MeetingConferenceSettingsManager.So can not retrieve manual dial in accounts.The error is:");
					msg.append(e.getLocalizedMessage());

					logger.log(Level.WARNING, msg.toString());
				}

			}

		}
		// Reached when nothing matches or the settings manager could not be obtained.
		return null;
	}

	/**
	 * returns true if video is allowed for the given provider
	 */
	public boolean videoAllowed(String factoryId, String providerId) {
		// Stays false when no provider has the given id; factoryId is not consulted.
		boolean videoAllowed = false;

		// Searches every provider from a new provider manager, not just those allowed for the
		// community.
		List<ServiceProvider> aServiceProviderList = ProviderFactory.getInstance().createServiceProviderManager().getProviders();
		if (aServiceProviderList.size() != 0) {
			Iterator<ServiceProvider> iterator = aServiceProviderList.iterator();
			while (iterator.hasNext()) {
				ServiceProvider provider = iterator.next();
				if (provider.getId().equals(providerId)) {
					// Only the first provider with a matching id is checked.
					videoAllowed = ServiceProviderUtil.isAllowed(provider, true);
					break;
				}
			}
		}

		return videoAllowed;
	}

	/**
	 * Creation and update need no work here; only deletion refreshes the stored call-in data.
	 */
	@Override
	public void handleCallInInfoCreated(MeetingCallInInfo callInInfoBean) {

	}

	@Override
	public void handleCallInInfoDeleted(String callInInfoId) {
		try {
			// The cast is needed for getCallInInfosAsString; a manager of another implementation
			// would throw ClassCastException.
			MeetingConferenceSettingsManagerImpl meetingConferenceSettingsManager = (MeetingConferenceSettingsManagerImpl) ProviderFactory.getInstance()
							.getMeetingConferenceSettingsManager();
			String manualDialCallInInfo = meetingConferenceSettingsManager.getCallInInfosAsString();
			// The remaining call-in infos, serialized as one string, are handed to the Activator
			// after each deletion.
			Activator.getDefault().setManualDialCallInInfo(manualDialCallInInfo);
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				StringBuilder msg = new StringBuilder("Can not get handle for MeetingsConferenceSettingsManager. The error is:");
				msg.append(e.getLocalizedMessage());

				logger.log(Level.WARNING, msg.toString());
			}
		}
	}

	@Override
	public void handleCallInInfoUpdated(MeetingCallInInfo callInInfoBean) {

	}

	public void connect() {

		// The provider is set before the listener is added, so choices remain available even when
		// listener registration fails.
		ConferencingDataController.getInstance().setProvider(this);
		try {
			ProviderFactory.getInstance().getMeetingConferenceSettingsManager().addConferenceSettingsListener(this);
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				StringBuilder msg = new StringBuilder("Can not get a handle to MeetingConferenceSettingsManager.So can not add the listener.The error is:");
				msg.append(e.getLocalizedMessage());

				logger.log(Level.WARNING, msg.toString());
			}
		}
	}

	public void disconnect() {
		// Clearing the provider first stops the controller from calling into this instance even if
		// removing the listener fails.
		ConferencingDataController.getInstance().setProvider(null);
		try {
			ProviderFactory.getInstance().getMeetingConferenceSettingsManager().removeConferenceSettingsListener(this);
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				StringBuilder msg = new StringBuilder("Can not get a handle to MeetingConferenceSettingsManager.So can not remove the listener.The error is:");
				msg.append(e.getLocalizedMessage());

				logger.log(Level.WARNING, msg.toString());
			}
		}
	}

	/**
	 * Method to get the default vmroom id
	 */
	public String getDefaultVMRoomId(String factoryId) {
		// Uses the same enableDefaultProvider flag as getDefaultId.
		boolean isEnabled = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("enableDefaultProvider");
		if (isEnabled) {
			// Per-server key, e.g. factory id "abc" gives "defaultVMRoomIdabc"; an empty stored
			// value yields null.
			StringBuilder keyForDefaultVMRoom = new StringBuilder("defaultVMRoomId").append(factoryId);
			String aDefaultVMRoomId = MeetingsPlugin.getDefault().getPreferenceStore().getString(keyForDefaultVMRoom.toString());
			if (aDefaultVMRoomId != null && !aDefaultVMRoomId.isEmpty()) {
				logger.fine("returning default VMRoomId from meetings DB:" + aDefaultVMRoomId);
				return aDefaultVMRoomId;
			}
		}

		return null;
	}

}
