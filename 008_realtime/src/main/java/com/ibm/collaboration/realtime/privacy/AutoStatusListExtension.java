package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListPage;

import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An entry of the automatic status page: an event (idle, screen locked, in a meeting...) that
 * changes my status. It holds the page's shared AutoStatusPrefs and the common status change
 * controls: optionally "prompt me" / "change automatically", the status to change to and the
 * status message. Status codes are those of PeopleUtil.convertToRtcStatus.
 */
public abstract class AutoStatusListExtension implements PreferenceListExtension {

	protected static final Logger logger = Logger.getLogger(AutoStatusListExtension.class.getPackage().getName());

	/** The status codes offered, in combo order: away (idle), in a meeting, do not disturb. */
	private static final int[] STATUS_CODES = { 4, 5, 3 };

	/** The prefs shared by all entries of the page; null until the page hands them over. */
	protected AutoStatusPrefs asPrefs;

	/** The status code the entry changes to when it has no controls yet. */
	protected int defaultStatus = 4;

	protected Button promptToChange;

	protected Button autoChange;

	protected Combo statusCombo;

	protected Combo statusMsgCombo;

	/** The message list the user's messages come from (the community's list for the event). */
	private String[] customizedMsgs;

	/** Whether the entry is turned on on the page. */
	private boolean enabled;

	protected void setAutoStatusPrefs(AutoStatusPrefs asPrefs) {
		this.asPrefs = asPrefs;
	}

	public AutoStatusPrefs getAutoStatusPrefs() {
		return asPrefs;
	}

	public boolean isVisible() {
		return true;
	}

	public PreferencePage getPrefPage() {
		return null;
	}

	/**
	 * Makes the status change controls in a new composite of the parent and returns it.
	 * @param withPrompt whether the "prompt me" / "change automatically" choice comes first
	 */
	protected Composite createStatusChangeControls(Composite parent, boolean withPrompt) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		if (withPrompt) {
			promptToChange = new Button(composite, SWT.RADIO);
			promptToChange.setText(Messages.promptMeBeforeChangingStatus);
			promptToChange.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			autoChange = new Button(composite, SWT.RADIO);
			autoChange.setText(Messages.autoChangeMyStatus);
			autoChange.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			SelectionAdapter choice = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					setCombosEnabled(autoChange.getSelection());
				}
			};
			promptToChange.addSelectionListener(choice);
			autoChange.addSelectionListener(choice);
		}
		new Label(composite, SWT.NONE).setText(Messages.status);
		statusCombo = new Combo(composite, SWT.READ_ONLY);
		statusCombo.setItems(new String[] { Messages.away, Messages.inMtg, Messages.dnd });
		statusCombo.select(indexOf(defaultStatus));
		new Label(composite, SWT.NONE).setText(Messages.statusMessage);
		statusMsgCombo = new Combo(composite, SWT.DROP_DOWN);
		statusMsgCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return composite;
	}

	private static int indexOf(int status) {
		for (int i = 0; i < STATUS_CODES.length; i++) {
			if (STATUS_CODES[i] == status)
				return i;
		}
		return 0; // away (2) and unknown codes show as away
	}

	/** Enables the status change controls; with the prompt choice, the combos follow it. */
	protected void toggleStatusChangeControls(boolean enable) {
		if (promptToChange != null && !promptToChange.isDisposed()) {
			promptToChange.setEnabled(enable);
			autoChange.setEnabled(enable);
			setCombosEnabled(enable && autoChange.getSelection());
		} else {
			setCombosEnabled(enable);
		}
	}

	protected void setCombosEnabled(boolean value) {
		if (statusCombo != null && !statusCombo.isDisposed())
			statusCombo.setEnabled(value);
		if (statusMsgCombo != null && !statusMsgCombo.isDisposed())
			statusMsgCombo.setEnabled(value);
	}

	/** Selects the status and fills the messages, showing the one given. */
	protected void setInitialStatus(int status, String[] msgs, String selectedMsg) {
		if (statusCombo != null)
			statusCombo.select(indexOf(status));
		if (statusMsgCombo != null) {
			statusMsgCombo.setItems(msgs != null ? msgs : new String[0]);
			statusMsgCombo.setText(selectedMsg != null ? selectedMsg : ""); //$NON-NLS-1$
		}
	}

	/** The messages the user set up for this event, offered again by {@link #resetDefaults()}. */
	protected void setCustomizedStatusMsgs(String[] msgs) {
		customizedMsgs = msgs;
	}

	/** The status code chosen; the default while there are no controls. */
	protected int getSelectedStatus() {
		if (statusCombo == null || statusCombo.isDisposed() || statusCombo.getSelectionIndex() < 0)
			return defaultStatus;
		return STATUS_CODES[statusCombo.getSelectionIndex()];
	}

	protected String getSelectedStatusMessage() {
		return statusMsgCombo != null && !statusMsgCombo.isDisposed() ? statusMsgCombo.getText() : null;
	}

	/** The setting is locked: the entry and its check box go back to the value given. */
	protected void preventChange(boolean value) {
		enabled = value;
		if (getPrefPage() instanceof PreferenceListPage)
			((PreferenceListPage) getPrefPage()).setChecked(this, value);
		toggleStatusChangeControls(value);
	}

	/** Whether the entry is turned on now (the stored value is {@link #isEnabled()}). */
	protected boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		toggleStatusChangeControls(enabled);
	}

	public void initializeValues() {
		enabled = isEnabled();
	}

	/** The subclasses copy their controls into the prefs; the page saves the prefs. */
	public void saveValues() {
	}

	/** Puts the default status and the event's messages back in the controls. */
	public boolean resetDefaults() {
		if (statusCombo != null && !statusCombo.isDisposed())
			setInitialStatus(defaultStatus, customizedMsgs, customizedMsgs != null && customizedMsgs.length > 0 ? customizedMsgs[0] : null);
		return isEnabled();
	}
}
