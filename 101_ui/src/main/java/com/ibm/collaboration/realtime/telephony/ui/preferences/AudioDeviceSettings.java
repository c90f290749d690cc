/*
 * Builds an SWT panel for picking the microphone, speaker and ringing devices and a
 * microphone-boost option, plus an ALSA driver checkbox on Linux when ALSA is available. The
 * constructor gets the device controller from the call manager, then createContents fills the
 * combos from it and preselects entries that match the stored Preferences. applySettings reads the
 * widgets back, pushes the choices to TelephonyUIPlugin and the controller, and saves them to
 * Preferences. setDefaultPrefs only moves the widgets back to their first entries. Under OSS
 * (Linux without ALSA) no output combo is built, and the input combo serves calls.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

public class AudioDeviceSettings {

	private static final Logger logger = Logger.getLogger(AudioDeviceSettings.class.getPackage().getName());

	/**
	 * Stays null if the controller lookup fails; each later use checks for null first.
	 */
	private VoiceChatDeviceController plugin;

	/** Handle to container */
	private org.eclipse.swt.widgets.Composite comp;

	/** Handle to UI combo for input device */
	private org.eclipse.swt.widgets.Combo deviceInCombo;

	/** Handle to UI combo for output device */
	private org.eclipse.swt.widgets.Combo deviceOutCombo;

	/** Handle to UI combo for ringing output device - incoming call */
	private org.eclipse.swt.widgets.Combo deviceRingCombo;

	/** Handle to indicate whether microphone boost is enabled or disabled */
	private org.eclipse.swt.widgets.Button micBoostCheckBox;
	
	/** Handle to indicate whether to use native ALSA */
	private org.eclipse.swt.widgets.Button libALSACheckBox;

	/** The selected audio input device */
	protected int indexAudioIn;

	/** The selected audio output device */
	protected int indexAudioOut;

	/** The selected audio output device for ringing */
	protected int indexAudioRing;

	/**
	 * Does nothing.
	 * 
	 * @param workbench
	 *            the workbench
	 */
	public void init(IWorkbench workbench) {
	}

	/** List of available audio devices for input */
	private String[] audioIn = { Messages.default_device };

	/** List of available audio devices for output */
	private String[] audioOut = { Messages.default_device };

	public AudioDeviceSettings(Composite parent, CallManager vcsp) {

		// A failed lookup is only logged, so createContents still runs and the panel shows the
		// single default-device entry in every list.
		try {
			plugin = vcsp.getVoiceChatDeviceController();
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE,
						LogMessages.cannot_get_audioDeviceController, e);
			}
		}
		this.createContents(parent);

	}

	protected Control createContents(Composite parent) {

		try {
			// Both lookups share one try, so an exception while reading speakers also skips the
			// microphone list. A null result leaves that list as its one default entry.
			if (plugin != null && plugin.getAvailableSpeakerDevices() != null) {
				audioOut = (String[]) plugin.getAvailableSpeakerDevices().toArray(new String[0]);
			}
			if (plugin != null && plugin.getAvailableMicrophoneDevices() != null) {
				audioIn  = (String[]) plugin.getAvailableMicrophoneDevices().toArray(new String[0]);
			}
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.cannot_create_layout);
			}
		}

		/** Create Root as Composite */
		comp = new org.eclipse.swt.widgets.Composite(parent, SWT.NONE);
		// Two columns: each label is followed by its control on the same row, so the order in
		// which children are created sets the layout.
		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		comp.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		comp.setLayoutData(gd);

		// The checkbox is built only here; otherwise the field stays null and applySettings leaves
		// the Linux library setting alone.
		if ((OSUtils.isLinux()) && TelephonyUIPlugin.getDefault().isAlsaAvailable()) {
			String tip = Messages.alsa_sound_driver_tip;
			libALSACheckBox = new Button(comp, SWT.CHECK);
			libALSACheckBox.setToolTipText(tip);
			gd = new GridData();
			gd.horizontalAlignment = GridData.BEGINNING;
			libALSACheckBox.setLayoutData(gd);
			// Checked for any stored library value other than "oss".
			libALSACheckBox.setSelection(!Preferences.getLinuxLib().equals("oss"));
			Label linuxLibLabel = new Label(comp, SWT.NONE);
			linuxLibLabel.setText(Messages.use_alsa);
			linuxLibLabel.setToolTipText(tip);
			gd = new GridData();
			gd.horizontalAlignment = GridData.BEGINNING;
			linuxLibLabel.setLayoutData(gd);
		}
		
		Label playbackLabel = new Label(comp, SWT.NONE);
		// Under OSS this single combo covers calls, so its label changes to match.
		playbackLabel.setText(isOSS() ? Messages.calls : Messages.audio_in);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		playbackLabel.setLayoutData(gd);

		// Order of components is important

		// Setup audio in drop down list
		deviceInCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Selects the first entry whose trimmed text equals the trimmed stored name, for example a
		// stored " USB Mic" matches "USB Mic" at index 2; with no match or no stored value, index
		// 0 stays selected.
		indexAudioIn = 0; // default device selected
		if (Preferences.getDeviceIn() != null) {
			for (int i = 0; i < audioIn.length; i++) {
				if (audioIn[i].trim().equals(Preferences.getDeviceIn().trim())) {
					indexAudioIn = i;
					break;
				}
			}
		}

		deviceInCombo.setItems(audioIn);
		deviceInCombo.select(indexAudioIn);

		// Setup audio out drop down list
		if (!isOSS()) {
			// Under OSS this block is skipped and deviceOutCombo stays null, which applySettings
			// and setDefaultPrefs both check for.
			Label recordLabel = new Label(comp, SWT.NONE);
			recordLabel.setText(Messages.audio_out);
			gd = new GridData();
			gd.horizontalAlignment = GridData.BEGINNING;
			recordLabel.setLayoutData(gd);

			deviceOutCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			indexAudioOut = 0; // default device selected
			if (Preferences.getDeviceOut() != null) {
				for (int i = 0; i < audioOut.length; i++) {
					if (audioOut[i].trim().equals(Preferences.getDeviceOut().trim())) {
						indexAudioOut = i;
						break;
					}
				}
			}

			deviceOutCombo.setItems(audioOut);
			deviceOutCombo.select(indexAudioOut);
		}

		// Setup audio output ring drop down list
		Label ringLabel = new Label(comp, SWT.NONE);
		ringLabel.setText(Messages.ringing);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.verticalAlignment = GridData.CENTER;
		ringLabel.setLayoutData(gd);

		deviceRingCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		indexAudioRing = 0; // default device selected
		if (Preferences.getDeviceRing() != null) {
			// The ringing list is the speaker list, even under OSS where that list has no combo of
			// its own.
			for (int i = 0; i < audioOut.length; i++) {
				if (audioOut[i].trim().equals(Preferences.getDeviceRing().trim())) {
					indexAudioRing = i;
					break;
				}
			}
		}
		deviceRingCombo.setItems(audioOut);
		deviceRingCombo.select(indexAudioRing);
		
		micBoostCheckBox = new Button(comp, SWT.CHECK);
		micBoostCheckBox.setText(Messages.disable_microphone_boost);
		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		// In high-contrast mode the checkbox and the note each span both columns instead of
		// sharing a row.
		if (SwtUtils.usingHighContrast())
			gd.horizontalSpan = 2;
		micBoostCheckBox.setLayoutData(gd);
		
		micBoostCheckBox.setSelection(Preferences.isMicBoostDisabled());
		Label micBoostNote = new Label(comp, SWT.WRAP);
		micBoostNote.setText(Messages.microphone_boost_note);
		gd = new GridData();
		if (SwtUtils.usingHighContrast())
			gd.horizontalSpan = 2;
		else {
			GC gc = new GC(comp);
			// Height is the larger of 30 pixels and three text lines: a font height of 12 gives
			// 36, and a height of 8 gives 24, which is raised to 30.
			gd.heightHint = 30 > gc.getFontMetrics().getHeight()*3 ? 30 : gc.getFontMetrics().getHeight()*3;
			gd.widthHint = 300;
			// The GC holds a native resource, so it is disposed as soon as the font metrics have
			// been read.
			gc.dispose();
		}
		micBoostNote.setLayoutData(gd);

		return comp;
	}

	/**
	 * Returns whether the audio preferences apply to OSS.
	 * 
	 * @return true if running on Linux without ALSA
	 */
	private boolean isOSS() {
		if (OSUtils.isLinux() && !TelephonyUIPlugin.getDefault().isAlsa()) {
			return true;
		}
		return false;
	}

	/**
	 * Apply settings to the audio devices or OSS
	 * 
	 * @throws TelephonyServiceException
	 */
	public void applySettings() throws TelephonyServiceException {

		// Stopping the audio test sits outside the try, so an exception it throws reaches the
		// caller before anything is saved.
		if (plugin != null)
			plugin.stopAudioTest();

		if (libALSACheckBox != null)
			Preferences.setLinuxLib(libALSACheckBox.getSelection() ? "alsa" : "oss");
		try {
			// A null output combo also takes this branch, so a panel built under OSS keeps using
			// it even if the driver changes before apply.
			if (isOSS() || deviceOutCombo == null) {
				// Each plugin call comes before its Preferences writes, so if it throws, those
				// device properties are not saved.
				TelephonyUIPlugin.getDefault().setAudioDeviceOSS(deviceInCombo.getText(), deviceRingCombo.getText());
				Preferences.setProperty("deviceIn", deviceInCombo.getText());
				Preferences.setProperty("deviceOut", deviceInCombo.getText());
				Preferences.setProperty("deviceRing", deviceRingCombo.getText());
			} else {
				TelephonyUIPlugin.getDefault().setAudioDevice(deviceInCombo.getText(), deviceOutCombo.getText(), deviceRingCombo.getText());
				Preferences.setProperty("deviceIn", deviceInCombo.getText());
				Preferences.setProperty("deviceOut", deviceOutCombo.getText());
				Preferences.setProperty("deviceRing", deviceRingCombo.getText());
			}
			// The checkbox means "disable", so a checked box turns boost off on the controller and
			// stores the disable flag as true.
			if (micBoostCheckBox != null) {
				if (plugin != null)
					plugin.setMicrophoneBoostEnabled(!micBoostCheckBox.getSelection());
				Preferences.setDisableMicBoost(micBoostCheckBox.getSelection());
			}
		} catch (TelephonyServiceException e) {
			// Device and boost errors are logged here and not rethrown.
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.cannot_set_audio_device, e);
			}
		}
	}

	/**
	 * Resets the selections to their default values.
	 * 
	 */
	public void setDefaultPrefs() {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(LogMessages.SoundDevices_0);

		}
		// Update the Combo Lists to default values
		deviceInCombo.select(0);
		if (deviceOutCombo != null)
			deviceOutCombo.select(0);
		deviceRingCombo.select(0);
		micBoostCheckBox.setSelection(false);
	}

}
