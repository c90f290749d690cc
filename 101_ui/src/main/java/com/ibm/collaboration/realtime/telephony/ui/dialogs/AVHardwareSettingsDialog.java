/*
 * Shows, read-only, the microphone, speaker and camera set in the video preferences. The header
 * shows the participant's display name, or the audio device label when there is no participant.
 * The device rows always come from the local preferences and do not depend on the participant.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.preferences.VideoPreferences;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the audio and video devices a call uses (microphone, speaker and camera as set in the
 * preferences). A participant, when given, is the one whose devices a moderator looks at.
 */
public class AVHardwareSettingsDialog extends Dialog {

	private final Participant _participant;

	public AVHardwareSettingsDialog(Shell parentShell, Participant participant) {
		super(parentShell);
		_participant = participant;
		setShellStyle(SWT.DIALOG_TRIM | SWT.MIN);
		// With blocking off, open() returns at once instead of waiting for the dialog to close.
		setBlockOnOpen(false);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ibm_sametime);
	}

	protected Control createDialogArea(Composite parent) {
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent,
				_participant != null ? _participant.getDisplayName() : Messages.audio_device);
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: each addRow puts a caption in the first and the value in the second, which
		// takes any extra width.
		area.setLayout(new GridLayout(2, false));
		addRow(area, Messages.audio_device, VideoPreferences.getDeviceIn());
		addRow(area, Messages.adjust_speaker_vol, VideoPreferences.getDeviceOut());
		addRow(area, Messages.video_device, VideoPreferences.getCamera());
		return area;
	}

	private void addRow(Composite area, String label, String value) {
		new Label(area, SWT.NONE).setText(label);
		Label text = new Label(area, SWT.NONE);
		// A device with no preference value shows an empty label rather than passing null to
		// setText.
		text.setText(value != null ? value : "");
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Only an OK button is offered, since the dialog changes nothing.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
	}
}
