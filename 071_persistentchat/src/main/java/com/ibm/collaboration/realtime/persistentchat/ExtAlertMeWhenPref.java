/*
 * Alert-preference section for chat rooms, built on the shared notify-window preference. It keeps
 * the sound-enabled flag and the sound file in this plugin's preferences, loading them in the
 * constructor, writing them in saveValues and loading their defaults in resetDefaults. The
 * bring-to-front and flash-window options are hidden, and a read-only note is added below the
 * inherited notification controls. The section is shown only when advanced mode is enabled.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ExtAlertMeWhenPref extends NotifyWindowPreference
{
	public static final String ALERT_CHAT_ROOM_KEY = "AlertChatRoomKey";

	public ExtAlertMeWhenPref()
	{
		// The two sound values are loaded before the inherited controls are built, so they start
		// from the stored settings.
		Preferences prefs = ExtPersistentChatPlugin.getDefault()
				.getPluginPreferences();

		this.playSoundValue = prefs
				.getBoolean("pref_alertmewhen_soundenabled");

		this.soundFileValue = prefs
				.getString("pref_alertmewhen_soundfile");

		this.setShowBringWindowFront(false);
		this.setShowFlashWindow(false);
	}

	public String getLabel()
	{
		return Messages.ChatRoomAlerts;
	}

	public boolean isVisible()
	{
		return PlatformUtil.isAdvancedEnabled();
	}

	@Override
	public void saveValues()
	{
		// The inherited settings are saved first, then the two sound values under this plugin's
		// own keys.
		super.saveValues();

		Preferences prefs = ExtPersistentChatPlugin.getDefault()
				.getPluginPreferences();

		prefs.setValue(
				"pref_alertmewhen_soundenabled",
				this.playSoundValue);

		prefs.setValue("pref_alertmewhen_soundfile",
				this.soundFileValue);
	}

	@Override
	public boolean resetDefaults()
	{
		Preferences prefs = ExtPersistentChatPlugin.getDefault()
				.getPluginPreferences();

		// The defaults are loaded into the fields before initializeValues runs, so the inherited
		// controls are refreshed from those defaults.
		this.playSoundValue = prefs
				.getDefaultBoolean("pref_alertmewhen_soundenabled");

		this.soundFileValue = prefs
				.getDefaultString("pref_alertmewhen_soundfile");

		super.initializeValues();

		return super.resetDefaults();
	}

	/**
	 * Key under which the inherited code keeps this section's alert settings, separate from other
	 * alert sections.
	 */
	protected String getAlertSettingsKey()
	{
		return ALERT_CHAT_ROOM_KEY;
	}

	public PreferencePage getPrefPage()
	{
		return null;
	}

	public void setPrefPage(PreferencePage prefPage)
	{

	}

	@Override
	protected void createNotificationControls(Composite parent)
	{
		super.createNotificationControls(parent);

		// The note is read-only wrapped text that fills the width of the section.
		Text noteText = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		noteText.setText(Messages.NotificationPrefNote);
		noteText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

	}

}
