/*
 * Alert preference entry for instant-meeting invitations, stored under the
 * "pref_event_3_playsound" and "pref_event_3_soundfile" keys of the alert manager's preference
 * store. The constructor loads the play-sound flag and the sound file, passing the file through
 * getValidSoundFileValue, and turns off the bring-to-front and flash-window options. saveValues
 * writes both fields back after the superclass saves. resetDefaults reloads the store defaults
 * before rerunning the superclass initialization. Visibility follows the AllowInstantMeetings
 * policy of the logged-in communities.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

public class AlertInvitationsInstantMeetings extends NotifyWindowPreference {

	public static final String ALERT_KEY = "/app/meetings/invite";

	public AlertInvitationsInstantMeetings() {
		this.playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean(
				"pref_event_3_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_3_soundfile");
		this.soundFileValue = getValidSoundFileValue(this.soundFileValue);
		setShowBringWindowFront(false);
		setShowFlashWindow(false);
	}

	public String getLabel() {
		return Messages.notification_preferences_tab2_table_item4;
	}

	public boolean isVisible() {
		// While some community is logged in, the entry is shown only if some community's
		// AllowInstantMeetings policy is true. For example, with two communities whose policies
		// are false and missing, it returns false. With no community logged in, the entry is
		// always shown.
		if (CommunityUtil.isAnyCommunityLoggedIn()) { // check if any communities
			// have the policy
			for (int i = 0; i < CommunityUtil.getAllCommunities().size(); i++) {
				// getAllCommunities is called again on each pass, both for the bound and for the
				// element, so the loop sees the list as it stands at each step.
				Map policies = (Map) PolicyCache.getInstance().getPolicies(
						CommunityUtil.getAllCommunities().get(i).getId());
				if (policies != null) {
					Policy pol = (Policy) policies.get("AllowInstantMeetings");
					if (pol != null && (Boolean) pol.getAttrValue()) {
						return true;
					}
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public void saveValues() {
		super.saveValues();
		IPreferenceStore store = AlertManagerPlugin.getDefault().getPreferenceStore();
		store.setValue("pref_event_3_playsound", this.playSoundValue);
		store.setValue("pref_event_3_soundfile", this.soundFileValue);
	}

	@Override
	public boolean resetDefaults() {
		// The fields are set to the store defaults before initializeValues runs, so that call
		// works from the default values and not from the user's current ones.
		this.playSoundValue = AlertManagerPlugin.getDefault().getPreferenceStore()
				.getDefaultBoolean("pref_event_3_playsound");
		this.soundFileValue = AlertManagerPlugin.getDefault().getPreferenceStore()
				.getDefaultString("pref_event_3_soundfile");
		super.initializeValues();
		return super.resetDefaults();
	}

	protected String getAlertSettingsKey() {
		return ALERT_KEY;
	}

	public PreferencePage getPrefPage() {
		// No preference page is kept: this always returns null, and setPrefPage discards its
		// argument.
		return null;
	}

	public void setPrefPage(PreferencePage prefPage) {

	}

	protected boolean isSoundFileEditable() {
		return AlertManagerPlugin.getDefault().isEditable("pref_event_3_soundfile");
	}

	/**
	 * The sound-file text field and the browse button are both bound to the same sound-file key.
	 */
	protected List<UIPreferencePair> createWidgetPrefList() {
		List prefList = new ArrayList();
		prefList.add(new UIPreferencePair(this.playSound, "pref_event_3_playsound"));
		prefList.add(new UIPreferencePair(this.soundFile, "pref_event_3_soundfile"));
		prefList.add(new UIPreferencePair(this.browseSound, "pref_event_3_soundfile"));
		return prefList;
	}
}
