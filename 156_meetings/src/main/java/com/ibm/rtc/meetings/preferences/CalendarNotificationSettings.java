package com.ibm.rtc.meetings.preferences;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;

/**
 * Based on the class {@link NotifyWindowPreference}.
 *
 */
public class CalendarNotificationSettings extends NotifyWindowPreference {

    /**
     * Null until setPrefPage is called.
     */
    private PreferencePage page;

    /**
     * The inherited fields are loaded from the calendar-specific keys, not the base class's own
     * keys.
     */
    public CalendarNotificationSettings() {
        // initialize the base class values
        IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();

        bringWindowFrontValue = store.getBoolean("schedCalBringFront");
        flashWindowValue = store.getBoolean("schedCalFlashWindow");
        playSoundValue = store.getBoolean("schedCalPlaySoundFile");
        soundFileValue = store.getString("schedCalSoundFile");

        // this property doesn't exist for calendar
        setShowShowAlert(false);
    }

    public boolean resetDefaults() {
        // get the defaults from the preference store
        IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();

        // The fields are set from the store defaults before initializeValues, so the base logic
        // sees the calendar defaults.
        bringWindowFrontValue = store
                .getDefaultBoolean("schedCalBringFront");
        flashWindowValue = store.getDefaultBoolean("schedCalFlashWindow");
        playSoundValue = store.getDefaultBoolean("schedCalPlaySoundFile");
        soundFileValue = store.getDefaultString("schedCalSoundFile");

        // let the base class do its logic
        super.initializeValues();

        return super.resetDefaults();
    }

    public void saveValues() {
        // save the base class values
        super.saveValues();

        // we need to save the calendar notify values too
        IPreferenceStore store = MeetingsPlugin.getDefault().getPreferenceStore();

        store.setValue("schedCalBringFront", bringWindowFrontValue);
        store.setValue("schedCalFlashWindow", flashWindowValue);
        store.setValue("schedCalPlaySoundFile", playSoundValue);
        store.setValue("schedCalSoundFile", soundFileValue);
    }

    /**
     * Creates only the controls used for calendar notifications.
     */
    protected void createNotificationControls(Composite parent) {
        // The sound control keeps the base label; only bring-to-front and flash are relabeled
        // below.
        createBringWindowFront(parent);
        createFlashWindow(parent);
        createPlaySound(parent);
    }

    /**
     * Modified the labels in Calendar.
     */
    protected void createBringWindowFront(Composite parent) {
        super.createBringWindowFront(parent);
        bringWindowFront.setText(Messages.schedCalTop);
    }

    /**
     * Modified the labels in Calendar.
     */
    protected void createFlashWindow(Composite parent) {
        super.createFlashWindow(parent);
        flashWindow.setText(Messages.schedCalFlash);
    }

    public String getLabel() {
        return Messages.schedCalTitle;
    }

    public PreferencePage getPrefPage() {
        return page;
    }

    public boolean isVisible() {
        // The page is hidden whenever the plugin says the UI should be hidden.
        return !MeetingsPlugin.getDefault().shouldHideUI();
    }

    public void setPrefPage(PreferencePage page) {
        this.page = page;
    }
}
