/*
 * A notification preference for the location alert that keeps a play-sound flag and a sound file
 * in the alert manager plugin's preference store. The constructor loads both values from the
 * store, saveValues writes them back under the same keys, and resetDefaults replaces them with the
 * store's default values. The screen shows this preference only when the AllowLocationBroadcast
 * community policy allows it, and createWidgetPrefList ties each sound widget to its preference
 * key.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;

public class AlertLocation extends NotifyWindowPreference {

   public static final String ALERT_KEY = "/app/location/alertuser";

   public AlertLocation() {
      super();
      playSoundValue = AlertManagerPlugin
            .getDefault()
            .getPrefAsBoolean("pref_event_7_playsound"); 
      soundFileValue = AlertManagerPlugin
            .getDefault()
            .getPref("pref_event_7_soundfile"); 
      // The raw stored file name is replaced by whatever getValidSoundFileValue returns before it
      // is used.
      soundFileValue = getValidSoundFileValue(soundFileValue);
      // The bring-to-front and flash-window options are switched off for this alert, which leaves
      // only the sound settings.
      setShowBringWindowFront(false);
      setShowFlashWindow(false);
   }
   
   public String getLabel() {
      return Messages.notification_preferences_tab2_table_item8; 
   }

   /**
    * The policy's attribute is read as a Boolean. When no policy exists the preference stays
    * visible.
    */
   public boolean isVisible() {
      Policy policy = PolicyCache.getInstance().getDefaultCommunityPolicy("AllowLocationBroadcast",
            (byte) 2, true);

      if (policy != null) {
         return (Boolean) policy.getAttrValue();
      } else {
         return true;
      }
   }
   
   /*
    * Save all values of these preferences to the alert manager's preference store. Also
    * calls the parent's saveValues method.
    */
   @Override
   public void saveValues()
   {
      // The parent's values are saved first. Then this alert's two values are written under the
      // keys the constructor reads, so a new instance picks them up.
      super.saveValues();
      
      //save the values into the alert manager's preference store
      final IPreferenceStore prefs = AlertManagerPlugin.getDefault().getPreferenceStore();
      prefs.setValue("pref_event_7_playsound", playSoundValue);
      prefs.setValue("pref_event_7_soundfile", soundFileValue);
   }
   
   @Override
   public boolean resetDefaults()
   {
      // Values come from the store's default layer rather than its current values. They are set
      // before the parent's initializeValues and resetDefaults run.
      playSoundValue = AlertManagerPlugin.getDefault()
            .getPreferenceStore().getDefaultBoolean("pref_event_7_playsound");
      soundFileValue = AlertManagerPlugin.getDefault()
            .getPreferenceStore().getDefaultString("pref_event_7_soundfile");
      super.initializeValues();
      return super.resetDefaults();
   }

   /**
    * The parent uses this key to find the alert's own settings.
    */
   protected String getAlertSettingsKey() {
      return ALERT_KEY;
   }

   /**
    * No preference page is attached: the getter returns null and the setter ignores its argument.
    */
   public PreferencePage getPrefPage() {
      return null;
   }

   public void setPrefPage(PreferencePage prefPage) {
      // nothing to do
   }

   
   protected boolean isSoundFileEditable() {
      return AlertManagerPlugin.getDefault().isEditable("pref_event_7_soundfile");
   }

   /**
    * The sound-file field and its browse button share one key, so both controls are tied to that
    * single preference.
    */
   protected List<UIPreferencePair> createWidgetPrefList() {
      List<UIPreferencePair> prefList = new ArrayList<UIPreferencePair>();
      prefList.add(new UIPreferencePair(playSound,
         "pref_event_7_playsound"));
      prefList.add(new UIPreferencePair(soundFile,
            "pref_event_7_soundfile"));
      prefList.add(new UIPreferencePair(browseSound,
            "pref_event_7_soundfile"));

      return prefList;
   }
}
