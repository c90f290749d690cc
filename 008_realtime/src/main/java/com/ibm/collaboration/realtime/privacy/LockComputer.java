/*
 * Builds and drives the preference section that controls what happens to the user's status when
 * the computer is locked. The choices are an automatic logout, a status change made through the
 * inherited status controls, and an optional return of status on unlock. Stored values move from
 * AutoStatusPrefs into the default fields through setAutoStatusPrefs. initializeValues then puts
 * them into the widgets after createControls, and saveValues writes them back. setEnabled combines
 * the requested state with administrator editability checks and a plugin override that forces
 * logout.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Preference options available for initializing the lock screen behavior.
 */
public class LockComputer extends AutoStatusListExtension {

	Button setback;

	Button logoutWhenLockedBtn;

	/**
	 * The default fields hold the stored settings; saveValues writes them back unchanged when the
	 * widgets were never built, and a null defaultMessage means the community's current lock
	 * message is used.
	 */
	boolean defaultSetback = true;

	boolean defaultEnabled = true;

	String defaultMessage = null;

	private PreferencePage prefPage = null;

	/**
	 * A null prefs object leaves the built-in values (setback true, enabled true, message null) in
	 * place; defaultStatus is an inherited field.
	 */
	protected void setAutoStatusPrefs(AutoStatusPrefs asPrefs) {
		super.setAutoStatusPrefs(asPrefs);
		if (asPrefs != null) {
			defaultSetback = asPrefs.getBackWhenUnlocked();
			defaultMessage = asPrefs.getSelectedLockedMsg();
			defaultEnabled = asPrefs.getAwayWhenLocked();
			defaultStatus = asPrefs.getStatusWhenLocked();
		}
	}

	public void createControls(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());
		Text text = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		text.setBackground(composite.getBackground());
		text.setText(Messages.whenLocked);
		logoutWhenLockedBtn = new Button(composite, SWT.CHECK);
		logoutWhenLockedBtn.setText(Messages.automaticallyLogOut);
		// Reads the inherited asPrefs field directly, so prefs must already be set when the
		// controls are built.
		logoutWhenLockedBtn.setSelection(asPrefs.logoutWhenLocked());
		logoutWhenLockedBtn
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(final SelectionEvent event) {
						// Checking logout disables the status controls and, if backWhenUnlocked is
						// editable, the setback box; unchecking re-enables them.
						final boolean enable = !logoutWhenLockedBtn
								.getSelection();
						toggleStatusChangeControls(enable);
						if (ImHub.getDefault().isEditable("backWhenUnlocked")) {
							// setback is assigned later in createControls, but this runs only on a
							// user click, after it exists.
							setback.setEnabled(enable);
						}
					}
				});
		Composite controls = createStatusChangeControls(composite, false);

		setback = new Button(composite, SWT.CHECK);
		setback.setText(Messages.setStatusWhenBack);

		// Layout: the text sits 8 px from the top-left, the logout box sits 8 px below it, the
		// status controls sit 8 px below that and stretch to 8 px from the right edge, and setback
		// sits 16 px below the controls.
		FormData label1 = new FormData();
		label1.top = new FormAttachment(0, 8);
		label1.left = new FormAttachment(0, 8);
		text.setLayoutData(label1);

		FormData label1A = new FormData();
		label1A.top = new FormAttachment(text, 8);
		label1A.left = new FormAttachment(text, 0, SWT.LEFT);
		logoutWhenLockedBtn.setLayoutData(label1A);

		FormData statusChangeControlsFormData = new FormData();
		statusChangeControlsFormData.top = new FormAttachment(
				logoutWhenLockedBtn, 8);
		statusChangeControlsFormData.left = new FormAttachment(0, 8);
		statusChangeControlsFormData.right = new FormAttachment(100, -8);
		controls.setLayoutData(statusChangeControlsFormData);

		FormData setbackData = new FormData();
		setbackData.top = new FormAttachment(controls, 16);
		setbackData.left = new FormAttachment(controls, 0, SWT.LEFT);
		setback.setLayoutData(setbackData);
	}

	/**
	 * Must run after createControls, because setback is dereferenced; the setback box's enabled
	 * state follows the inherited getEnabled().
	 */
	public void initializeValues() {
		super.initializeValues();
		CommunityConfig config = CommunityUtil.getDefaultCommunity()
				.getConfig();
		super.setCustomizedStatusMsgs(config.getLockMessages());
		setInitialStatus(
				defaultStatus,
				config.getLockMessages(),
				defaultMessage == null ? config.getCurrentLockMessage()
						: defaultMessage);
		setback.setSelection(defaultSetback);
		setback.setEnabled(getEnabled());
	}

	/**
	 * Without widgets (setback null), only the four default fields are saved and the logout
	 * setting is left untouched. Logout is stored as true only when the box is checked and the
	 * feature is enabled, so a checked box on a disabled section saves false.
	 */
	public void saveValues() {

		AutoStatusPrefs prefs = super.getAutoStatusPrefs();
		if (prefs != null) {
			if (setback == null) {
				prefs.setAwayWhenLocked(defaultEnabled);
				prefs.setBackWhenUnlocked(defaultSetback);
				prefs.setSelectedLockedMsg(defaultMessage);
				prefs.setStatusWhenLocked(defaultStatus);
			} else {
				prefs.setStatusWhenLocked(getSelectedStatus());
				prefs.setAwayWhenLocked(getEnabled());
				prefs.setBackWhenUnlocked(setback.getSelection());
				prefs.setSelectedLockedMsg(getSelectedStatusMessage());
				prefs.setLogoutWhenLocked(logoutWhenLockedBtn.getSelection()
						&& getEnabled());
			}
		}

		super.saveValues();
	}

	/**
	 * If lockPCWithOSLock is locked by the administrator and the request differs from the stored
	 * value, preventChange restores the stored value and nothing else runs. Under
	 * logoutWhenLockedOverride, a request of true still leaves setback, the logout box and the
	 * status controls disabled, with the logout box forced checked, because the local flag becomes
	 * false.
	 */
	public void setEnabled(boolean enabled) {
		if (!ImHub.getDefault().isEditable("lockPCWithOSLock") //$NON-NLS-N$
				&& (defaultEnabled != enabled)) {
			preventChange(defaultEnabled);
			return;
		}

		if (CommunityApiPlugin.getDefault().getPluginPreferences()
				.getBoolean("logoutWhenLockedOverride")) {
			super.setEnabled(true);
			enabled = false;
			if (logoutWhenLockedBtn != null) {
				logoutWhenLockedBtn.setSelection(true);
			}
		} else {
			super.setEnabled(enabled);
		}
		if (setback != null) {
			setback.setEnabled(enabled);
		}
		if (logoutWhenLockedBtn != null) {
			logoutWhenLockedBtn.setEnabled(enabled);
		}
		toggleStatusChangeControls(enabled);
		// && binds tighter than ||: logout counts as chosen if there is no box and the prefs say
		// so, or if the box is checked.
		if (logoutWhenLockedBtn == null && asPrefs.logoutWhenLocked()
				|| (logoutWhenLockedBtn != null && logoutWhenLockedBtn
						.getSelection())) {
			toggleStatusChangeControls(false);
			if (setback != null) {
				setback.setEnabled(false);
			}
		}
		// Administrator locks are applied last, so they win over any enabling above.
		if (logoutWhenLockedBtn != null && !ImHub
				.getDefault()
				.getManagedPreferenceStore()
				.isEditable(
						"com.ibm.collaboration.realtime.community", "logoutWhenLocked")) {
			logoutWhenLockedBtn.setEnabled(false);
		}
		if (setback != null && !ImHub.getDefault().isEditable("backWhenUnlocked")) {
			setback.setEnabled(false);
		}
	}

	/**
	 * Reports the stored value, not the current checkbox state.
	 */
	public boolean isEnabled() {
		return defaultEnabled;
	}

	public String getLabel() {
		return Messages.whenLockedTitle;
	}

	/**
	 * Reloads the defaults from a newly constructed AutoStatusPrefs and returns its
	 * away-when-locked value; the widgets are not touched here.
	 */
	public boolean resetDefaults() {
		AutoStatusPrefs prefs = new AutoStatusPrefs();
		defaultSetback = prefs.getBackWhenUnlocked();
		defaultMessage = prefs.getSelectedLockedMsg();
		defaultStatus = prefs.getStatusWhenLocked();
		defaultEnabled = prefs.getAwayWhenLocked();
		super.resetDefaults();
		return prefs.getAwayWhenLocked();
	}

	public PreferencePage getPrefPage() {
		return prefPage;
	}

	public void setPrefPage(PreferencePage prefPage) {
		this.prefPage = prefPage;
	}

}
