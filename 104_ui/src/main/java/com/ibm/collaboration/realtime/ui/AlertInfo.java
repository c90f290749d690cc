package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.alert.AlertOptions;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * The data of an alert the parts post (in the "alert_info_key" property of an AlertUser message
 * event): what the alert window shows, its action buttons, and the settings of the alert that
 * may replace the user's.
 */
public class AlertInfo extends AlertOptions {
	private int alertType;
	private String key;
	private AlertController alertController;
	private List actionButtonsData;
	private String subjectBarLabel;
	private String subjectBarText;
	private String extraMessage;
	private Image[] icons;
	private boolean overrideUserSettings;
	private boolean playSound;
	private String altSoundFile;
	private boolean selectDefaultSound;
	private int alertCloseDelay;
	private boolean closeAlerts;
	private boolean bringToFront;
	private boolean flashWindow;

	/** The kind of alert: 0 a plain notice, 2 a prompt that stays until answered, 3 and 4 telephony alerts. */
	public int getAlertType() {
		return alertType;
	}

	public void setAlertType(int alertType) {
		this.alertType = alertType;
	}

	/** The key of the alert settings this alert uses, e.g. "/app/calendar"; null for the default settings. */
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/** Told when the alert closes. */
	public AlertController getAlertController() {
		return alertController;
	}

	public void setAlertController(AlertController alertController) {
		this.alertController = alertController;
	}

	/** The {@link MessageEventMenuMap} of each action button. */
	public List getActionButtonsData() {
		return actionButtonsData;
	}

	public void setActionButtonsData(List actionButtonsData) {
		this.actionButtonsData = actionButtonsData;
	}

	public String getSubjectBarLabel() {
		return subjectBarLabel;
	}

	public void setSubjectBarLabel(String subjectBarLabel) {
		this.subjectBarLabel = subjectBarLabel;
	}

	public String getSubjectBarText() {
		return subjectBarText;
	}

	public void setSubjectBarText(String subjectBarText) {
		this.subjectBarText = subjectBarText;
	}

	/** Shown in place of the message when set. */
	public String getExtraMessage() {
		return extraMessage;
	}

	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	/** The window icons of the alert, small to large. */
	public Image[] getIcons() {
		return icons;
	}

	public void setIcons(Image[] icons) {
		this.icons = icons;
	}

	/** True when the sound, duration, closing, bring-to-front and flashing below replace the user's alert settings. */
	public boolean getOverrideUserSettings() {
		return overrideUserSettings;
	}

	public void setOverrideUserSettings(boolean overrideUserSettings) {
		this.overrideUserSettings = overrideUserSettings;
	}

	public boolean getPlaySound() {
		return playSound;
	}

	public void setPlaySound(boolean playSound) {
		this.playSound = playSound;
	}

	/** A sound file played instead of the default sound. */
	public String getAltSoundFile() {
		return altSoundFile;
	}

	public void setAltSoundFile(String altSoundFile) {
		this.altSoundFile = altSoundFile;
	}

	public boolean getSelectDefaultSound() {
		return selectDefaultSound;
	}

	public void setSelectDefaultSound(boolean selectDefaultSound) {
		this.selectDefaultSound = selectDefaultSound;
	}

	/** Seconds the alert stays open. */
	public int getDuring() {
		return alertCloseDelay;
	}

	public void setAlertCloseDelay(int alertCloseDelay) {
		this.alertCloseDelay = alertCloseDelay;
	}

	public boolean isCloseAlerts() {
		return closeAlerts;
	}

	public void setCloseAlerts(boolean closeAlerts) {
		this.closeAlerts = closeAlerts;
	}

	public boolean getBringToFront() {
		return bringToFront;
	}

	public void setBringToFront(boolean bringToFront) {
		this.bringToFront = bringToFront;
	}

	public boolean getFlashWindow() {
		return flashWindow;
	}

	public void setFlashWindow(boolean flashWindow) {
		this.flashWindow = flashWindow;
	}

	/**
	 * False: the alerts the parts post are not previews of the alert settings, so the preview
	 * values below (those of a standard window) are not read for them.
	 */
	public boolean isPreview() {
		return false;
	}

	/** The colour that highlights the alert; null for the default. */
	public RGB getHighlightColor() {
		return null;
	}

	/** The window of a preview: 1 standard, 2 compact. */
	public int getPreviewBubbleAppearance() {
		return 1;
	}

	public boolean getPreviewFlashTaskbar() {
		return flashWindow;
	}

	public boolean getPreviewBringWindowToFront() {
		return bringToFront;
	}

	public boolean getPreviewSlideEffect() {
		return false;
	}

	public boolean getPreviewAutoClose() {
		return alertCloseDelay > 0;
	}

	public int getPreviewCloseDelay() {
		return alertCloseDelay;
	}

	public int getPreviewEdgePadding() {
		return 0;
	}

	public int getPreviewHeight() {
		return 0;
	}

	public int getPreviewWidth() {
		return 0;
	}

	/** The screen corner of a preview. */
	public String getPreviewCorner() {
		return "bottomRight"; //$NON-NLS-1$
	}
}
