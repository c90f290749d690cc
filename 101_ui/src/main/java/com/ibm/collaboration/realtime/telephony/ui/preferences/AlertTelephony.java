/*
 * Lets the user set how incoming telephony events alert them, as one section of a notification
 * preference page. The constructor caches stored values from the alert manager plug-in
 * preferences, createNotificationControls builds widgets from that cache, saveValues writes widget
 * state back and resetDefaults loads plug-in defaults into both the cache and the widgets. The
 * timeout field and the do-not-disturb checkbox are created only under separate SUT checks, so
 * each method that touches them tests for null first. The bring-to-front and flash options use
 * fields inherited from NotifyWindowPreference.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

/**
 * Settings for alerts regarding calls and telephony events - alert for incoming
 * call and call history missedcall option.
 *
 */
public class AlertTelephony extends NotifyWindowPreference {

    /**
     * Returned by getAlertSettingsKey so the superclass knows which alert settings this section
     * owns.
     */
    public final static String ALERT_KEY = "/app/telephony"; //$NON-NLS-1$
    
    /**
     * Inclusive range for the timeout field; the key listener also prints it in the error text, as
     * "(1 - 9999)".
     */
    public static final int MIN_INTERVAL = 1;
    public static final int MAX_INTERVAL = 9999;
    
    private Button btnAlertIncoming;
    private Button btnNotAlertDND;
    
	private Label lbl_notAlertDND;

    private String timeout_sec;
    private IntegerFieldEditor input_TimeOutSeconds;
    private Button btnBring;
    private Button btnFlash;
    /**
     * Incoming-call alert flag as last loaded from stored preferences or defaults; it seeds the
     * checkbox when the controls are built.
     */
    private boolean alert_incoming;
    private boolean alert_incoming_old;

    PreferencePage prefPage = null;

    public AlertTelephony() {

        // Reads stored values before any widget exists, so createNotificationControls can seed the
        // widgets from these fields.
        Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
        // Kept as a string because it is fed back to the field editor with setStringValue.
        timeout_sec = prefs.getString("pref_event_9_timeout_seconds"); //$NON-NLS-1$
        alert_incoming = prefs.getBoolean("pref_event_9_alert_incoming"); //$NON-NLS-1$
        alert_incoming_old = alert_incoming;

        bringWindowFrontValue = prefs.getBoolean("pref_event_9_option_1"); //$NON-NLS-1$
        flashWindowValue = prefs.getBoolean("pref_event_9_option_2"); //$NON-NLS-1$

    }

    public void initializeValues() {
        // The superclass runs first; the timeout is then pushed into the field only if the field
        // has been created.
        super.initializeValues();
        if (input_TimeOutSeconds != null) {
            input_TimeOutSeconds.setStringValue(timeout_sec);
        }
		// The parent page captured here is the page the timeout field's key listener and
		// resetDefaults report validity and errors to.
		prefPage = getParentPreferencePage();
    }

    /**
     * Creates controls for {@link PreferencePage}
     * 
     * @param parent
     */
    protected void createNotificationControls(final Composite parent) {

        // Two columns so the field editor's label and text sit side by side; every other control
        // spans both columns.
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        parent.setLayout(gl);
        GridData gd;

        // The timeout field exists only when CommunityAdapter.isSUTEnabled is false; otherwise
        // input_TimeOutSeconds stays null and is skipped by the initialize, save and reset code.
        if (!CommunityAdapter.isSUTEnabled()) {
            // The last argument caps the text at 4 characters, matching the 4-digit maximum of
            // 9999.
            input_TimeOutSeconds = new IntegerFieldEditor("timeoutsec", Messages.AlertTelephony_time_out_seconds, //$NON-NLS-1$
                    parent, 4);
			input_TimeOutSeconds.setPage(prefPage);
			input_TimeOutSeconds.setValidRange(MIN_INTERVAL, MAX_INTERVAL);
            input_TimeOutSeconds.getTextControl(parent).addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                }

                // Validates after every key release: for example typing 0 or a letter marks the
                // page invalid and shows the editor's message followed by the range, while a value
                // from 1 to 9999 clears the error.
                public void keyReleased(KeyEvent e) {
					prefPage.setValid(input_TimeOutSeconds.isValid());
					if (!prefPage.isValid()) {
						prefPage.setErrorMessage(input_TimeOutSeconds.getErrorMessage() + " " +
							SwtUtils.wrapLeftToRightEmbedding("(" + MIN_INTERVAL + " - " + MAX_INTERVAL + ")"));
					} else {
						prefPage.setErrorMessage(null);
					}
				}
            });

            gd = new GridData();
            // Narrow text box sized for the 4-character limit.
            gd.widthHint = 30;
            input_TimeOutSeconds.getTextControl(parent).setLayoutData(gd);
        }

        final Link lnk_SetSoundAlert = new Link(parent, SWT.WRAP);
        gd = new GridData();
        gd.horizontalSpan = 2;
        lnk_SetSoundAlert.setLayoutData(gd);
        lnk_SetSoundAlert.setText(Messages.AlertTelephony_set_sound_alerts);

        lnk_SetSoundAlert.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Switching pages is queued with asyncExec so it runs after the link's selection
                // event has finished.
                Runnable r = new Runnable() {
                    public void run() {
                        PreferenceDialog container = WorkbenchAdapter.getPreferencesDialog();
                        // Only a FilteredPreferenceDialog can be told to show the sound alerts
                        // page; with any other container the click does nothing.
                        if (container instanceof FilteredPreferenceDialog)
                            ((FilteredPreferenceDialog) container)
                                    .setCurrentPageId("com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage"); //$NON-NLS-1$
                    }
                };
                Display.getDefault().asyncExec(r);
            }
        });

        // sync the link size with preference page size
        parent.addControlListener(new ControlListener() {

            public void controlMoved(ControlEvent e) {
            }

            // Gives the wrapping link a width 10 pixels less than the parent on each resize, so
            // its text wraps within the page instead of keeping its one-line preferred width.
            public void controlResized(ControlEvent e) {
                GridData layoutData = (GridData) lnk_SetSoundAlert.getLayoutData();
                layoutData.widthHint = parent.getBounds().width - 10;
                lnk_SetSoundAlert.getParent().layout();
            }

        });

        gd = new GridData();
        gd.horizontalSpan = 2;
        btnBring = new Button(parent, SWT.CHECK);
        btnBring.setLayoutData(gd);
        btnBring.setText(com.ibm.collaboration.realtime.alertmanager.strings.Messages.notification_preferences_tab2_label7);
        btnBring.setSelection(this.bringWindowFrontValue);

        gd = new GridData();
        gd.horizontalSpan = 2;
        btnFlash = new Button(parent, SWT.CHECK);
        btnFlash.setLayoutData(gd);
        btnFlash.setText(com.ibm.collaboration.realtime.alertmanager.strings.Messages.notification_preferences_tab2_label8);
        btnFlash.setSelection(this.flashWindowValue);

        // The group is always built and only hidden when the telephony service is unavailable, so
        // btnAlertIncoming is set whenever this method has run.
        boolean allowTelephony = CommunityAdapter.isTelephonyServiceAvailable();
        final Group telephonyGroup = new Group(parent, SWT.NONE);
        telephonyGroup.setText(Messages.AlertTelephony_telephony_notifications);
        telephonyGroup.setVisible(allowTelephony);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        telephonyGroup.setLayoutData(gd);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        telephonyGroup.setLayout(gridLayout);

        Composite alertIncomingComp = new Composite(telephonyGroup, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        alertIncomingComp.setLayoutData(gd);
        // The same one-column layout object is shared by the group and its inner composites.
        alertIncomingComp.setLayout(gridLayout);
        gd = new GridData();
        btnAlertIncoming = new Button(alertIncomingComp, SWT.CHECK);
        btnAlertIncoming.setText(Messages.AlertTelephony_alert_for_incoming_invitation);
        btnAlertIncoming.setSelection(alert_incoming);
        btnAlertIncoming.setLayoutData(gd);
        
        // Keeps the do-not-disturb checkbox and its note enabled only while incoming alerts are
        // checked; this applies only when those controls were created.
        btnAlertIncoming.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// This is the private PlatformUtil check, not the CommunityAdapter check that
        		// guards the timeout field.
        		if (isSUTEnabled()) {
					if (btnNotAlertDND != null && lbl_notAlertDND != null) {
						btnNotAlertDND.setEnabled(btnAlertIncoming.getSelection());
						lbl_notAlertDND.setEnabled(btnAlertIncoming.getSelection());
					}
        		}
        	}
        });

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalIndent = 10;
        Label lbl_AlertIncomingNote = new Label(alertIncomingComp, SWT.WRAP);
        lbl_AlertIncomingNote.setText(Messages.AlertTelephony_alert_note);
        lbl_AlertIncomingNote.setLayoutData(gd);
        
        // The do-not-disturb controls exist only when PlatformUtil reports SUT installed;
        // otherwise both stay null and saveValues and resetDefaults skip them.
        if (isSUTEnabled()) {
        	Composite noAlertComp = new Composite(telephonyGroup, SWT.NONE);
        	gd = new GridData(GridData.FILL_HORIZONTAL);
        	gd.horizontalIndent = 10;
        	noAlertComp.setLayoutData(gd);
        	noAlertComp.setLayout(gridLayout);        	
            gd = new GridData();
            btnNotAlertDND = new Button(noAlertComp, SWT.CHECK);
            btnNotAlertDND.setText(Messages.AlertTelephony_alert_not_for_dnd);
            // Unlike the other options, the initial state is read straight from stored preferences
            // rather than from a field cached in the constructor.
            btnNotAlertDND.setSelection(AlertManagerPlugin.getDefault().getPluginPreferences().getBoolean("pref_event_9_not_alert_dnd")); //$NON-NLS-1$
            // Starts disabled when incoming alerts are off, matching what the selection listener
            // later enforces.
            btnNotAlertDND.setEnabled(btnAlertIncoming.getSelection());
            btnNotAlertDND.setLayoutData(gd);
            
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalIndent = 10;            
            lbl_notAlertDND = new Label(noAlertComp, SWT.WRAP);
            lbl_notAlertDND.setText(Messages.AlertTelephony_alert_not_for_dnd_note);
            lbl_notAlertDND.setEnabled(btnAlertIncoming.getSelection());
            lbl_notAlertDND.setLayoutData(gd);
        }
                    
        telephonyGroup.layout();

    }

    /**
     * @return String the label
     */
    public String getLabel() {
        return Messages.AlertTelephony_title;
    }

    public boolean isVisible() {
        boolean visible = true;
        // Hidden only when both telephony and voice chat are disallowed; any available service is
        // not checked.
        if (!CommunityAdapter.isAllowTelephony() && !CommunityAdapter.isAllowVoiceChat()) {
            // Collaboration Telephony feature is off - Here we don't even check
            // if Voice service is available.
            visible = false;
        }
        return visible;
    }

    public void saveValues() {
        // The superclass saves its own settings first; each widget is then written only if it was
        // created, so a hidden or never-built control leaves its stored value unchanged.
        super.saveValues();

        Preferences prefs = AlertManagerPlugin.getDefault().getPluginPreferences();
        if (input_TimeOutSeconds != null) {
            // The timeout is stored as an int parsed from the field text, while the constructor
            // reads it back as a string.
            prefs.setValue("pref_event_9_timeout_seconds", input_TimeOutSeconds.getIntValue()); //$NON-NLS-1$
        }
        if (btnBring != null)
            prefs.setValue("pref_event_9_option_1", btnBring.getSelection()); //$NON-NLS-1$
        if (btnFlash != null)
            prefs.setValue("pref_event_9_option_2", btnFlash.getSelection()); //$NON-NLS-1$
        if (btnAlertIncoming != null) {
            prefs.setValue("pref_event_9_alert_incoming", btnAlertIncoming.getSelection()); //$NON-NLS-1$
        }
        if (btnNotAlertDND != null) {
            prefs.setValue("pref_event_9_not_alert_dnd", btnNotAlertDND.getSelection()); //$NON-NLS-1$
        }

        applySettings();
    }

    public boolean resetDefaults() {

        // Defaults refresh the cached fields first, so later widget updates and initializeValues
        // see the reset values.
        timeout_sec = AlertManagerPlugin.getDefault().getPluginPreferences()
                .getDefaultString("pref_event_9_timeout_seconds"); //$NON-NLS-1$
        alert_incoming = AlertManagerPlugin.getDefault().getPluginPreferences()
                .getDefaultBoolean("pref_event_9_alert_incoming"); //$NON-NLS-1$

        if (input_TimeOutSeconds != null)
            input_TimeOutSeconds.setStringValue(timeout_sec);
        
        if (btnAlertIncoming != null) {
            btnAlertIncoming.setSelection(alert_incoming);
        }
        // Both controls are created together, and btnAlertIncoming is always built by the same
        // method, so its selection can be read here.
        if (btnNotAlertDND != null && lbl_notAlertDND != null) {
        	btnNotAlertDND.setSelection(AlertManagerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("pref_event_9_not_alert_dnd")); //$NON-NLS-1$
            // Reads the checkbox after it was reset above, so the do-not-disturb enabled state
            // follows the default alert setting.
            btnNotAlertDND.setEnabled(btnAlertIncoming.getSelection());
         	lbl_notAlertDND.setEnabled(btnAlertIncoming.getSelection());
        }

        bringWindowFrontValue = AlertManagerPlugin.getDefault().getPluginPreferences()
                .getDefaultBoolean("pref_event_9_option_1"); //$NON-NLS-1$
        flashWindowValue = AlertManagerPlugin.getDefault().getPluginPreferences()
                .getDefaultBoolean("pref_event_9_option_2"); //$NON-NLS-1$

        if (btnBring != null)
            btnBring.setSelection(this.bringWindowFrontValue);
        if (btnFlash != null)
            btnFlash.setSelection(this.flashWindowValue);

        // Calls the superclass version directly; this class's override would also push timeout_sec
        // into the field again and recapture the parent page.
        super.initializeValues();
        
		// Page validity follows the superclass result, and any timeout error left from typing is
		// cleared.
		prefPage.setValid(super.resetDefaults());
		prefPage.setErrorMessage(null);

        return super.resetDefaults();
    }

    /**
     * The key comes from the ALERT_KEY constant.
     */
    protected String getAlertSettingsKey() {
        return ALERT_KEY;
    }

    // Nothing further to apply after the preferences are stored.
    private void applySettings() {
    }

    public PreferencePage getPrefPage() {
        return null;
    }

    public void setPrefPage(PreferencePage prefPage) {
    }

	/**
	 * Guards creation of the do-not-disturb controls and the listener that enables them.
	 */
	private boolean isSUTEnabled() {
    	return PlatformUtil.isSutInstalled();
	}

}
