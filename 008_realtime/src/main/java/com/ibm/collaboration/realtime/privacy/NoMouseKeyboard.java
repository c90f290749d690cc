/*
 * Builds and drives the preference section for keyboard and mouse inactivity. It offers an idle
 * interval in minutes, a status change through the inherited controls, a box to set status back
 * when activity resumes, and an automatic logout. The interval editor is limited to 1–1440, and
 * every key release pushes its validity to the owning preference page. Settings flow from
 * AutoStatusPrefs into the default fields, into the widgets in initializeValues, and back in
 * saveValues. resetDefaults also resets the community's idle messages and persists them at once.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;

import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class NoMouseKeyboard extends AutoStatusListExtension {

	IntegerFieldEditor interval;

	Button setback;

	// Logs out automatically when idle
	Button logoutWhenIdleBtn;

	/**
	 * Starts at 20 minutes until setAutoStatusPrefs supplies a stored value.
	 */
	int defaultMinutes = 20;

	boolean defaultSetback = false;

	boolean defaultEnabled = true;

	String defaultMessage = null;

	/**
	 * These bounds match the literals 1 and 1440 that createControls passes to setValidRange.
	 */
	public static final int MIN__WHENNOTUSING_INTERVAL = 1;

	public static final int MAX__WHENNOTUSING_INTERVAL = 1440;

	/**
	 * Grid-layout parent of the interval editor; it is passed to interval.setEnabled so the editor
	 * can reach its own widgets.
	 */
	Composite composite = null;

	/**
	 * Must be set through setPrefPage before createControls, because the editor and the key
	 * listener use it; if it were null, the key listener would throw.
	 */
	PreferencePage dialogPage = null;

	public void createControls(Composite parent) {

		Composite c1 = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		c1.setLayout(layout);

		composite = new Composite(c1, SWT.NONE);
		GridLayout gridlayout = new GridLayout();
		composite.setLayout(gridlayout);

		// Preference name "whennotusing", with the text field limited to 5 characters.
		interval = new IntegerFieldEditor("whennotusing", //$NON-NLS-1$
				Messages.whenNotUsing, composite, 5);
		interval.setPage(dialogPage);

		interval.setValidRange(1, 1440);
		// Appends the allowed range to the editor's error text, wrapped by
		// SwtUtils.wrapLeftToRightEmbedding so the digits keep their order.
		interval.setErrorMessage(interval.getErrorMessage() + " "
				+ SwtUtils.wrapLeftToRightEmbedding("(1 - 1440)")); //$NON-NLS-N$
		interval.getTextControl(composite).addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {

			}

			// Revalidates on every key release so the page's validity follows typing; for example,
			// "0" or "1441" makes the page invalid, while "30" makes it valid.
			public void keyReleased(KeyEvent e) {
				dialogPage.setValid(interval.isValid());
			}

		});

		GridData griddata1 = new GridData();
		// Keeps the number field 40 px wide inside the grid.
		griddata1.widthHint = 40;

		interval.getTextControl(composite).setLayoutData(griddata1);

		// These widgets are children of c1, not composite, so the FormLayout data below positions
		// them.
		Composite controls = createStatusChangeControls(c1, false);
		setback = new Button(c1, SWT.CHECK);
		setback.setText(Messages.setStatusWhenBack);

		// Create Additional Controls
		logoutWhenIdleBtn = new Button(c1, SWT.CHECK);
		logoutWhenIdleBtn.setText(Messages.automaticallyLogOut);
		logoutWhenIdleBtn.setSelection(asPrefs.logoutWhenIdle());
		logoutWhenIdleBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Checking logout disables the status controls and, if backWhenKeyboardMouseActive
				// is editable, the setback box.
				final boolean enable = !logoutWhenIdleBtn.getSelection();
				toggleStatusChangeControls(enable);
				if (ImHub.getDefault().isEditable(
						"backWhenKeyboardMouseActive")) {
					setback.setEnabled(enable);
				}
			}
		});

		FormData c1_formData = new FormData();
		FormData interval_formdata = new FormData();
		// The interval row stretches to 20 px from the right edge; the status controls go 8 px
		// below it, setback 16 px below those, and the logout box 16 px below setback, all
		// left-aligned with the controls.
		interval_formdata.top = new FormAttachment(0, 8);
		interval_formdata.left = new FormAttachment(0, 8);
		interval_formdata.right = new FormAttachment(100, -20);
		composite.setLayoutData(interval_formdata);

		FormData statusChangeControlsFormData = new FormData();
		statusChangeControlsFormData.top = new FormAttachment(composite, 8);
		statusChangeControlsFormData.left = new FormAttachment(composite, 0,
				SWT.LEFT);
		statusChangeControlsFormData.right = new FormAttachment(100, -8);
		controls.setLayoutData(statusChangeControlsFormData);

		FormData setbackData = new FormData();
		setbackData.top = new FormAttachment(controls, 16);
		setbackData.left = new FormAttachment(controls, 0, SWT.LEFT);
		setback.setLayoutData(setbackData);

		FormData logoutWhenIdleData = new FormData();
		logoutWhenIdleData.top = new FormAttachment(setback, 16);
		logoutWhenIdleData.left = new FormAttachment(controls, 0, SWT.LEFT);
		logoutWhenIdleBtn.setLayoutData(logoutWhenIdleData);

	}

	protected void setAutoStatusPrefs(AutoStatusPrefs asPrefs) {
		super.setAutoStatusPrefs(asPrefs);
		if (asPrefs != null) {
			// A null prefs object keeps the field initialisers: enabled true, 20 minutes, setback
			// false, message null.
			defaultEnabled = asPrefs.getAvToAway();
			defaultMinutes = asPrefs.getMinutes();
			defaultSetback = asPrefs.getAwayToAv();
			defaultMessage = asPrefs.getSelectedIdleMsg();
			defaultStatus = asPrefs.getStatusWhenIdle();
		}
	}

	public void initializeValues() {
		super.initializeValues();
		// Shows the minutes as text, e.g. 20 becomes "20"; must run after createControls.
		interval.setStringValue(defaultMinutes + "");
		setback.setSelection(defaultSetback);
		CommunityConfig config = CommunityUtil.getDefaultCommunity()
				.getConfig();
		super.setCustomizedStatusMsgs(config.getIdleMessages());
		setInitialStatus(
				defaultStatus,
				config.getIdleMessages(),
				defaultMessage == null ? config.getCurrentIdleMessage()
						: defaultMessage);
	}

	public void saveValues() {
		AutoStatusPrefs prefs = super.getAutoStatusPrefs();
		if (prefs != null) {
			// Without widgets, the defaults are saved unchanged and the logout setting is left
			// untouched.
			if (setback == null) {
				prefs.setAvToAway(defaultEnabled);
				prefs.setAwayToAv(defaultSetback);
				prefs.setMinutes(defaultMinutes);
				prefs.setSelectedIdleMsg(defaultMessage);
				prefs.setStatusWhenIdle(defaultStatus);
			} else {
				prefs.setAvToAway(getEnabled());
				prefs.setAwayToAv(setback.getSelection());
				// The text is trimmed and parsed; a value that is not an integer makes parseInt
				// throw NumberFormatException, so invalid input must be blocked by the page's
				// validity.
				prefs.setMinutes(Integer.parseInt(interval.getStringValue()
						.trim()));
				prefs.setSelectedIdleMsg(getSelectedStatusMessage());
				prefs.setStatusWhenIdle(getSelectedStatus());
				// Stored as true only when the box is checked and the section is enabled.
				prefs.setLogoutWhenIdle(logoutWhenIdleBtn.getSelection()
						&& getEnabled());
			}
		}

		super.saveValues();
	}

	/**
	 * Same rules as the lock section, plus the interval editor. Under logoutWhenIdleOverride, the
	 * interval takes the requested state before the local flag is forced false. A request of true
	 * therefore leaves the interval enabled while setback, the logout box (forced checked) and the
	 * status controls are disabled.
	 */
	public void setEnabled(boolean enabled) {
		if ((!ImHub.getDefault().isEditable("keyboardMouseInactivity")) //$NON-NLS-N$
				&& (defaultEnabled != enabled)) {
			preventChange(defaultEnabled);
			return;
		}
		if (CommunityApiPlugin.getDefault().getPluginPreferences()
				.getBoolean("logoutWhenIdleOverride")) {
			super.setEnabled(true);
			if (interval != null) {
				interval.setEnabled(enabled, composite);
			}
			enabled = false;
			if (logoutWhenIdleBtn != null) {
				logoutWhenIdleBtn.setSelection(true);
			}
		} else {
			super.setEnabled(enabled);
			if (interval != null) {
				interval.setEnabled(enabled, composite);
			}
		}
		if (setback != null) {
			setback.setEnabled(enabled);
		}
		if (logoutWhenIdleBtn != null) {
			logoutWhenIdleBtn.setEnabled(enabled);
		}
		toggleStatusChangeControls(enabled);
		// && binds tighter than ||: logout counts as chosen from the prefs when there is no box,
		// or from the box when it exists.
		if (logoutWhenIdleBtn == null && asPrefs.logoutWhenIdle()
				|| (logoutWhenIdleBtn != null && logoutWhenIdleBtn
						.getSelection())) {
			toggleStatusChangeControls(false);
			if (setback != null) {
				setback.setEnabled(false);
			}
		}
		// Administrator locks come last and override the enabling above, for the logout box, the
		// minutes field and setback alike.
		if (logoutWhenIdleBtn != null && !ImHub
				.getDefault()
				.getManagedPreferenceStore()
				.isEditable(
						"com.ibm.collaboration.realtime.community", "logoutWhenIdle")) {
			logoutWhenIdleBtn.setEnabled(false);
		}
		if (interval != null && !ImHub.getDefault().isEditable("minutesForIdleKeyboardMouse")) {
			interval.setEnabled(false, composite);
		}
		if (setback != null && !ImHub.getDefault().isEditable("backWhenKeyboardMouseActive")) {
			setback.setEnabled(false);
		}
	}

	public boolean isEnabled() {
		return defaultEnabled;
	}

	public String getLabel() {
		return Messages.whenNotUsingTitle;
	}

	public boolean resetDefaults() {
		AutoStatusPrefs prefs = new AutoStatusPrefs();
		defaultEnabled = prefs.getAvToAway();
		defaultMinutes = prefs.getMinutes();
		defaultSetback = prefs.getAwayToAv();
		CommunityInternal community = CommunityUtil.getDefaultCommunity();
		CommunityConfig config = community.getConfig();
		// The message default comes from the community's current away message.
		defaultMessage = config.getCurrentAwayMessage();
		// Clears any error left by an out-of-range interval so the page becomes valid again.
		if (dialogPage != null) {
			dialogPage.setValid(true);
			dialogPage.setErrorMessage(null);
		}
		super.resetDefaults();

		// Resets the community idle messages and, if any exist, shows the first one in the
		// inherited combo. It then pushes the config to the community manager and saves the buddy
		// list at once. A CommunityException is only logged at INFO level, and the reset still
		// reports success through the return value.
		config.resetIdleMessages();
		String defaultIdleMsgs[] = config.getIdleMessages();
		if (defaultIdleMsgs != null && defaultIdleMsgs.length > 0) {
			statusMsgCombo.setText(defaultIdleMsgs[0]);
			try {
				CommunityUtil.getCommunityMgr().updateCommunity(
						community.getConfig());
				// save immediately
				BuddyListMgr.getInstance().saveBuddyList(true);
			} catch (CommunityException ce) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO,
							LogMessages.info_exSavingCommunityConfig, ce);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Reset the idle status messages");
			}
		}

		// Returns the away-on-idle value of a newly constructed AutoStatusPrefs.
		return prefs.getAvToAway();
	}

	public PreferencePage getPrefPage() {
		return dialogPage;
	}

	public void setPrefPage(PreferencePage prefPage) {
		this.dialogPage = prefPage;
	}
}
