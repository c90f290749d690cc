package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alert.effects.FadeEffect;
import com.ibm.collaboration.realtime.alert.effects.NullEffect;
import com.ibm.collaboration.realtime.alert.effects.TransitionEffect;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;

/**
 * An alert shown with the alert manager's own settings ({@link ICTAlertSettingsData}) rather
 * than settings stored under a key.
 */
public class ICTAlertData extends AlertInfo {

	/** The settings the alert window is shown with. */
	public ICTAlertSettingsData settings;

	public ICTAlertData(String title, String message, ICTAlertSettingsData settings) {
		setTitle(title);
		setMessage(message);
		this.settings = settings;
	}

	/**
	 * The settings as the alert window reads them: corner, size, padding, closing, effect, window
	 * type and sound.
	 */
	public AlertSettingsData getAlertSettingsData() {
		AlertSettingsData data = new AlertSettingsData(settings.getPluginKey());
		data.setAlertCorner(settings.getAlertCorner());
		data.setAlertWidth(settings.getAlertWidth());
		data.setAlertHeight(settings.getAlertHeight());
		data.setAlertEdgePadding(settings.getAlertEdgePadding());
		data.setAlertDuration(settings.getAlertDuration());
		data.setCloseAlerts(settings.getAlertAutoClose());
		TransitionEffect effect = settings.getAlertTransitionEffect();
		if (effect instanceof NullEffect) {
			data.setAlertTransitionEffect(AlertSettingsData.ALERT_TRANSITION_EFFECT_VALUE_NONE);
		} else if (effect instanceof FadeEffect) {
			data.setAlertTransitionEffect(AlertSettingsData.ALERT_TRANSITION_EFFECT_VALUE_FADE);
		} else {
			data.setAlertTransitionEffect(AlertSettingsData.ALERT_TRANSITION_EFFECT_VALUE_SLIDE);
		}
		data.setAlertWindowType(settings.getAlertWindowType());
		data.setPlaySound(settings.getAlertPlaySound());
		data.setAlertSoundFile(settings.getSoundFile());
		data.setBringToFront(settings.getBringWindowToFront());
		data.setFlashWindow(settings.getFlashTaskbar());
		return data;
	}
}
