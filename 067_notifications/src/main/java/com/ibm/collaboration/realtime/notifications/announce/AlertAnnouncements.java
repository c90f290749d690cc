/*
 * Holds the announcement alert settings: the constructor loads the play-sound flag and sound file
 * from the alert manager's preferences, saveValues writes them back, and resetDefaults reloads the
 * store defaults before the inherited reset runs. Visibility depends on whether any logged-in
 * community's policy allows announcements. createWidgetPrefList ties the inherited sound widgets
 * to the same two preference keys.
 */
package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

/**
 * Alert settings for announcements.
 */
public class AlertAnnouncements extends NotifyWindowPreference {
    public static final String ALERT_KEY = "/app/announcement";

    public AlertAnnouncements() {
        super();
        // Seeds the inherited sound fields from the stored preferences; the file value is then
        // replaced by whatever getValidSoundFileValue returns for it.
        playSoundValue = AlertManagerPlugin.getDefault().getPrefAsBoolean("pref_event_2_playsound");
        soundFileValue = AlertManagerPlugin.getDefault().getPref("pref_event_2_soundfile");
        soundFileValue = this.getValidSoundFileValue(soundFileValue);

        // Both window options are turned off for this alert; only the two sound settings are
        // loaded and saved below.
        this.setShowBringWindowFront(false);
        this.setShowFlashWindow(false);
    }

    @Override
    protected boolean isSoundFileEditable() {
        return AlertManagerPlugin.getDefault().isEditable("pref_event_2_soundfile");
    }

    @Override
    public String getLabel() {
        return Messages.notification_preferences_tab2_table_item3;
    }

    /**
     * We will only allow this to be visible if and only if we are connected to a community that has announcements allowed.
     */
    @Override
    public boolean isVisible() {
        if (CommunityUtil.isAnyCommunityLoggedIn()) {
            List<CommunityInternal> communityList = CommunityUtil.getAllCommunities();

            for (CommunityInternal com : communityList) {
                // see if any of the communities support this event

                Map<String, Policy> policies = PolicyCache.getInstance().getPolicies(com.getId());
                // A community with no cached policies, or with no AllowAnnouncements entry, is
                // skipped and so counts as not allowing announcements; one community whose policy
                // value is true is enough to return true.
                if (policies != null) {
                    Policy policy = policies.get("AllowAnnouncements");
                    if (policy != null) {
                        Boolean allowAnnouncements = (Boolean) policy.getAttrValue();
                        if (allowAnnouncements) {
                            return true;
                        }
                    }
                }
            }

            // if we got here, then we were connected to a community, but announcements were disabled
            return false;
        } else {
            // if we are not connected, we are going to default to on
            return true;
        }
    }

    @Override
    public void saveValues() {
        // Inherited settings are saved first, then the two sound values are written under the same
        // keys the constructor read.
        super.saveValues();
        IPreferenceStore store = AlertManagerPlugin.getDefault().getPreferenceStore();
        store.setValue("pref_event_2_playsound", playSoundValue);
        store.setValue("pref_event_2_soundfile", soundFileValue);
    }

    @Override
    public boolean resetDefaults() {
        playSoundValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultBoolean("pref_event_2_playsound");
        soundFileValue = AlertManagerPlugin.getDefault().getPreferenceStore().getDefaultString("pref_event_2_soundfile");
        // The fields get the store defaults before the inherited initializeValues and
        // resetDefaults are called, in that order.
        super.initializeValues();

        return super.resetDefaults();
    }

    @Override
    protected String getAlertSettingsKey() {
        return ALERT_KEY;
    }

    @Override
    public PreferencePage getPrefPage() {
        // No preference page is kept: the getter returns null and the setter below discards its
        // argument.
        return null;
    }

    @Override
    public void setPrefPage(PreferencePage prefPage) {
    }

    @Override
    protected List<UIPreferencePair> createWidgetPrefList() {
        List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
        
        // The sound file text and the browse control are both paired with the soundfile key, so
        // one key governs both widgets.
        list.add(new UIPreferencePair(playSound, "pref_event_2_playsound"));
        list.add(new UIPreferencePair(soundFile, "pref_event_2_soundfile"));
        list.add(new UIPreferencePair(browseSound, "pref_event_2_soundfile"));
        
        return list;
    }
}
