/*
 * Builds a preferences page for automatic update notifications, with one group for when to check
 * and one for which remote update site to search. The schedule settings ("enabled", "schedule",
 * "day", "hour") live in the scheduler plugin's store, while the remote site settings
 * ("remoteSiteEnabled", "useRemoteOnly", "prot", "remoteLocation") live in the update core
 * plugin's store. createContents must run first, because it creates every widget field that the
 * other methods read or write. The checkbox and radio listeners call pageChanged or
 * remoteSitePageChanged to enable or disable the dependent controls. performOk writes both stores,
 * saves them and reschedules the update job.
 */
package com.ibm.esupport.notification.ui.preferences;

import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerStatus;
import com.ibm.esupport.client.update.core.UpdateCorePlugin;
import com.ibm.esupport.notification.internal.nls.NotificationMessages;
import com.ibm.esupport.notification.internal.scheduler.startup.NotificationStartup;
import com.ibm.esupport.notification.ui.UpdateSchedulerPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NotificationsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Master switch: through pageChanged, its selection decides whether any control in the
	 * schedule group can be used.
	 */
	private Button enabledCheck;
	private Button onStartupRadio;
	private Button onScheduleRadio;
	private Combo dayCombo;
	private Label atLabel;
	private Combo hourCombo;
	private Group updateScheduleGroup;
	private Group updateSiteLocationGroup;
	private Combo protocolsCombo;
	/**
	 * Gates the whole remote site group through remoteSitePageChanged, independently of
	 * enabledCheck.
	 */
	private Button enableSearchCheck;
	private Button onlyThisSiteRadio;
	private Button thisSiteAndOthersRadio;
	private Text urlAddress;
	private Label locationLabel;
	private Button validateRemoteSiteButton;

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite p) {
		Composite composite = new Composite(p, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		// enabled checkbox
		enabledCheck = new Button(composite, SWT.CHECK);
		enabledCheck.setText(NotificationMessages.AutomaticUpdatesPreferencePage_findUpdates);
		createSpacer(composite, 1);

		updateScheduleGroup = new Group(composite, SWT.NONE);
		updateScheduleGroup.setText(NotificationMessages.AutomaticUpdatesPreferencePage_UpdateSchedule);
		GridLayout glayout = new GridLayout();
		// Three columns let the day combo, the "at" label and the hour combo share one row, while
		// each radio spans all three.
		glayout.numColumns = 3;
		updateScheduleGroup.setLayout(glayout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		updateScheduleGroup.setLayoutData(gd);
		
		//on startup radio
		onStartupRadio = new Button(updateScheduleGroup, SWT.RADIO);
		onStartupRadio.setText(NotificationMessages.AutomaticUpdatesPreferencePage_findOnStart);
		GridData ggd = new GridData();		
		ggd.horizontalSpan = 3;
		onStartupRadio.setLayoutData(ggd);
		onStartupRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pageChanged();
			}

		});

		//on schedule radio
		onScheduleRadio = new Button(updateScheduleGroup, SWT.RADIO);
		onScheduleRadio.setText(NotificationMessages.AutomaticUpdatesPreferencePage_findOnSchedule);
		ggd = new GridData();
		ggd.horizontalSpan = 3;
		onScheduleRadio.setLayoutData(ggd);
		
		onScheduleRadio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				pageChanged();
			}
			
		});

		// Read-only, so the shown text is always one of DAYS, and getDay can match it back to an
		// index later. The 30-pixel indent places the combo under the radio text.
		dayCombo = new Combo(updateScheduleGroup, SWT.READ_ONLY);
		dayCombo.setItems(NotificationStartup.DAYS);
		gd = new GridData();
		gd.widthHint = 200;
		gd.horizontalIndent = 30;
		dayCombo.setLayoutData(gd);

		atLabel = new Label(updateScheduleGroup, SWT.NONE);
		atLabel.setText(NotificationMessages.AutomaticUpdatesPreferencePage_at);

		hourCombo = new Combo(updateScheduleGroup, SWT.READ_ONLY);
		hourCombo.setItems(NotificationStartup.HOURS);
		gd = new GridData();
		gd.widthHint = 100;
		hourCombo.setLayoutData(gd);
	
		createSpacer(composite, 1);
		createSpacer(composite, 2);

		enableSearchCheck = new Button(composite, SWT.CHECK);
		enableSearchCheck.setText(NotificationMessages.AutomaticUpdatesPreferencePage_searchLocationEnable);

		updateSiteLocationGroup = new Group(composite, SWT.NONE);
		updateSiteLocationGroup.setText(NotificationMessages.AutomaticUpdatesPreferencePage_remoteSite);
		GridLayout slayout = new GridLayout();
		slayout.numColumns = 3;
		updateSiteLocationGroup.setLayout(slayout);
		GridData sgd = new GridData(GridData.FILL_HORIZONTAL);
		updateSiteLocationGroup.setLayoutData(sgd);

		onlyThisSiteRadio = new Button(updateSiteLocationGroup, SWT.RADIO);
		onlyThisSiteRadio.setText(NotificationMessages.AutomaticUpdatesPreferencePage_onlyUseThisRemoteSite);
		GridData sggd = new GridData();		
		sggd.horizontalSpan = 3;
		onlyThisSiteRadio.setLayoutData(sggd);
		
		onlyThisSiteRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pageChanged();
			}

		});
		

		thisSiteAndOthersRadio = new Button(updateSiteLocationGroup, SWT.RADIO);
		thisSiteAndOthersRadio.setText(NotificationMessages.AutomaticUpdatesPreferencePage_useThisRemoteSiteInAddition);
		sggd = new GridData();
		sggd.horizontalSpan = 3;
		thisSiteAndOthersRadio.setLayoutData(sggd);
		thisSiteAndOthersRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pageChanged();
			}

		});

		// In the three-column site grid, the protocol combo, the location label and the URL text
		// fill one row.
		protocolsCombo = new Combo(updateSiteLocationGroup, SWT.READ_ONLY);
		protocolsCombo.setItems(NotificationStartup.PROTOCOLS);
		gd = new GridData();
		gd.widthHint = 100;
		gd.horizontalIndent = 30;
		protocolsCombo.setLayoutData(gd);
		
		final GridLayout dLayout = new GridLayout();
		dLayout.numColumns = 1;
		final GridData butGd = new GridData();
		butGd.horizontalAlignment = GridData.END;

		locationLabel = new Label(updateSiteLocationGroup, SWT.NONE);
		locationLabel.setText(NotificationMessages.AutomaticUpdatesPreferencePage_urlLocation);
		urlAddress = new Text(updateSiteLocationGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		gd.widthHint = 200;
		urlAddress.setLayoutData(gd);
		
		
		// The two-column spacer fills the first two cells of the next row, so the button lands in
		// the third column under the URL field.
		createSpacer(updateSiteLocationGroup, 2);
		
		validateRemoteSiteButton = new Button(updateSiteLocationGroup, SWT.PUSH);
		validateRemoteSiteButton.setLayoutData(butGd);
		validateRemoteSiteButton.setText(NotificationMessages.AutomaticUpdatesPreferencePage_validateUrl); 
		validateRemoteSiteButton.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			validateRemoteSite();
		}
		});
		
			
		
		
		// Runs after every widget exists, because it writes to all of them. It calls pageChanged
		// and remoteSitePageChanged itself, since a programmatic setSelection in SWT fires no
		// selection event.
		initialize();
		
		enabledCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pageChanged();
			}
		});

		enableSearchCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remoteSitePageChanged();
			}
		});
		// Called last, so that every child control created above receives the dialog font.
		Dialog.applyDialogFont(composite);
		return composite;
	}

	/**
	 * An empty label used as a gap: it occupies columnSpan grid cells and shows nothing.
	 */
	protected void createSpacer(Composite parent, int columnSpan) {
		Label spacer = new Label(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = columnSpan;
		spacer.setLayoutData(gd);
	}

	private void initialize() {
		Preferences preferences = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		boolean enabled = true;

		// An unset key gives "". Both "" and any value other than "false" leave the box checked;
		// for example "yes" gives true.
		String e = preferences.getString("enabled"); //$NON-NLS-1$
		if (e.equals("")) //$NON-NLS-1$
			enabled = true; /* default */
		else {
			if (e.equals("true")) //$NON-NLS-1$
				enabled = true;
			else if (e.equals("false")) //$NON-NLS-1$
				enabled = false;
		}
		enabledCheck.setSelection(enabled);

		String schedule = preferences.getString("schedule"); //$NON-NLS-1$
		setSchedule(schedule);

		// A stored day that is missing from DAYS, or an unset day, falls back to index 0, so the
		// combo always shows a valid entry.
		int dayIndex = getDay(preferences, false);
		dayCombo.setText(NotificationStartup.DAYS[dayIndex]);
		
		int hourIndex = getHour(preferences, false);
		hourCombo.setText(NotificationStartup.HOURS[hourIndex]);
		
		initializeRemoteSiteUsage();
		pageChanged();
	}
	
	private void initializeRemoteSiteUsage() {
		Preferences preferences = UpdateCorePlugin.getDefault().getPluginPreferences();
		boolean enabled = true;

		// The remote site keys are read from the update core plugin's store, not from the
		// scheduler store used in initialize.
		String e = preferences.getString("remoteSiteEnabled");
		if (e.equals("")) //$NON-NLS-1$
			enabled = true; /* default */

		// set whether or not the remote site is enabled for searching
		enabled = preferences.getBoolean("remoteSiteEnabled");
		enableSearchCheck.setSelection(enabled);
		
		//set whether to only use the remote site for searching
		String useRemoteOnly = preferences.getString("useRemoteOnly");
		setRemoteSiteUsage(useRemoteOnly);
		
		//set the protocol
		int protIndex = getProt(preferences, false);
		protocolsCombo.setText(NotificationStartup.PROTOCOLS[protIndex]);
		
		//set the remote url
		String url = preferences.getString("remoteLocation");
		urlAddress.setText(url);
		
		//set the validate remote site button
		String text = NotificationMessages.AutomaticUpdatesPreferencePage_validateUrl;
		validateRemoteSiteButton.setText(text);
		
		//call the remote site page changed method
		remoteSitePageChanged();
	}
	
	/**
	 * Only the exact string "true" selects onlyThisSiteRadio. Anything else, including "" or
	 * "TRUE", selects thisSiteAndOthersRadio. Both radios are set explicitly, because a
	 * programmatic setSelection does not clear the sibling radio.
	 */
	private void setRemoteSiteUsage(String value)
	{
		if (value.equals("true"))
		{
			onlyThisSiteRadio.setSelection(true);
			thisSiteAndOthersRadio.setSelection(false);
		}
		else
		{
			thisSiteAndOthersRadio.setSelection(true);
			onlyThisSiteRadio.setSelection(false);
		}		
	}
	

	/**
	 * "on-startup" or "" (unset) selects the startup radio. Any other value, such as
	 * "on-schedule", selects the schedule radio. Only one radio is set to true here.
	 */
	private void setSchedule(String schedule) {
		if (schedule.equals("on-startup") || schedule.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
			onStartupRadio.setSelection(true);
		else
			onScheduleRadio.setSelection(true);
	}
	
	private void validateRemoteSite() {
		
		ISAUpdateManagerStatus updateStatus = new ISAUpdateManagerStatus();
		String protocol = protocolsCombo.getText();
		String url = urlAddress.getText().trim();
		
		// Validates the selected protocol and the trimmed URL text. The returned status decides
		// which dialog is shown.
		updateStatus = ISAUpdateManager.getInstance().validateRemoteSite(protocol, url);			
		if(updateStatus.isOK()){
			String errorMessage = "";
			if(protocol.equalsIgnoreCase("http")){
				if(url.toLowerCase().startsWith("http")) {
					errorMessage = url;
				}else{
					errorMessage = protocol + "://" + url;
				}
			} else if(protocol.equalsIgnoreCase("file")) {
				errorMessage = url;
			}
			String dialogTitle = NotificationMessages.AutomaticUpdatesPreferencePage_remoteSiteValidationTitle;
			String message = NLS.bind(NotificationMessages.AutomaticUpdatesPreferencePage_isAValidRemoteSite, errorMessage);
			// A null parent shell is passed, so the dialog is not tied to the preference page's
			// shell.
			MessageDialog.openInformation(null, dialogTitle, message);
		} else {
			//display an error dialog
			String dialogTitle = NotificationMessages.AutomaticUpdatesPreferencePage_remoteSiteValidationTitle;
			// On failure, the dialog shows the message carried by the status instead of the URL.
			MessageDialog.openError(null, dialogTitle, updateStatus.getMessage());
		}
	}
	
	/**
	 * The group and each child are toggled individually, so every control's own enabled state
	 * matches enableSearchCheck.
	 */
	private void remoteSitePageChanged() {
		boolean enabled = enableSearchCheck.getSelection();
		updateSiteLocationGroup.setEnabled(enabled);
		protocolsCombo.setEnabled(enabled);
		onlyThisSiteRadio.setEnabled(enabled);
		thisSiteAndOthersRadio.setEnabled(enabled);
		urlAddress.setEnabled(enabled);
		locationLabel.setEnabled(enabled);
		validateRemoteSiteButton.setEnabled(enabled);
	}

	/**
	 * The day combo, the "at" label and the hour combo are enabled only when the master box is
	 * checked and the schedule radio is selected. For example, checked with "on startup" selected
	 * leaves all three disabled.
	 */
	private void pageChanged() {
		boolean enabled = enabledCheck.getSelection();
		updateScheduleGroup.setEnabled(enabled);
		onStartupRadio.setEnabled(enabled);
		onScheduleRadio.setEnabled(enabled);
		dayCombo.setEnabled(enabled && onScheduleRadio.getSelection());
		atLabel.setEnabled(enabled && onScheduleRadio.getSelection());
		hourCombo.setEnabled(enabled && onScheduleRadio.getSelection());
	}

	@Override
	protected void performDefaults() {
		super.performDefaults();
		Preferences preferences = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		enabledCheck.setSelection(true);
		onStartupRadio.setSelection(true);
		onScheduleRadio.setSelection(false);

		// A default day or hour that DAYS or HOURS does not contain falls back to index 0.
		int dayIndex = getDay(preferences, true);
		dayCombo.setText(NotificationStartup.DAYS[dayIndex]);
		
		int hourIndex = getHour(preferences, true);
		hourCombo.setText(NotificationStartup.HOURS[hourIndex]);
		pageChanged();
		// The remote site defaults come from the update core store's defaults, not from the
		// scheduler store.
		performRemoteSiteDefaults();
	}
	
	private void performRemoteSiteDefaults() {
		Preferences preferences = UpdateCorePlugin.getDefault().getPluginPreferences();
		enableSearchCheck.setSelection(preferences.getDefaultBoolean("remoteSiteEnabled"));
		setRemoteSiteUsage(preferences.getDefaultString("useRemoteOnly"));
		onlyThisSiteRadio.setSelection(preferences.getDefaultBoolean("useRemoteOnly"));
		
		int protIndex = getProt(preferences, true);
		protocolsCombo.setText(NotificationStartup.PROTOCOLS[protIndex]);
		
		String url = preferences.getDefaultString("remoteLocation");
		urlAddress.setText(url);
		
		
		remoteSitePageChanged();
	}

	/**
	 * Always returns true, so the dialog may close. The remote site values are written before both
	 * stores are saved, and the update job is rescheduled only after saving.
	 */
	public boolean performOk() {
		Preferences preferences = UpdateSchedulerPlugin.getDefault().getPluginPreferences();
		if (enabledCheck.getSelection())
			preferences.setValue("enabled", "true"); //$NON-NLS-1$
		else
			preferences.setValue("enabled", "false"); //$NON-NLS-1$

		if (onStartupRadio.getSelection())
			preferences.setValue("schedule", "on-startup"); //$NON-NLS-1$
		else
			preferences.setValue("schedule", "on-schedule"); //$NON-NLS-1$

		// Day and hour are stored as the displayed combo text, which getDay and getHour later
		// match back to an index.
		preferences.setValue("day", dayCombo.getText());
		preferences.setValue("hour", hourCombo.getText());

		performRemoteSiteOk();

		// Both plugins are saved, because the schedule keys and the remote site keys sit in
		// different stores.
		UpdateSchedulerPlugin.getDefault().savePluginPreferences();
		UpdateCorePlugin.getDefault().savePluginPreferences();
		UpdateSchedulerPlugin.getScheduler().scheduleUpdateJob();
		return true;
	}
	
	
	private void performRemoteSiteOk() {
		Preferences preferences = UpdateCorePlugin.getDefault().getPluginPreferences();
		// The URL is stored as typed, without the trim that validateRemoteSite applies before
		// validating.
		preferences.setValue("remoteSiteEnabled", enableSearchCheck.getSelection());
		preferences.setValue("remoteLocation", urlAddress.getText());
		preferences.setValue("prot", protocolsCombo.getText());
		
		if (onlyThisSiteRadio.getSelection())
			preferences.setValue("useRemoteOnly", "true"); //$NON-NLS-1$
		else
			preferences.setValue("useRemoteOnly", "false"); //$NON-NLS-1$

	}
	
	/**
	 * Searches PROTOCOLS for an exact, case-sensitive match of the stored or default "prot" value
	 * and returns its index. An unset key gives "", which normally matches nothing and so yields
	 * 0, the first protocol.
	 */
	private int getProt(Preferences preferences, boolean useDefault){
		String prot = "";
		if(useDefault)
			prot = preferences.getDefaultString("prot");
		else
			prot = preferences.getString("prot");
		
		for(int i = 0; i < NotificationStartup.PROTOCOLS.length; i++){
			if(NotificationStartup.PROTOCOLS[i].equals(prot)){
				return i;
			}
		}
		return 0;
	}

	/**
	 * Uses the same lookup as getProt, on DAYS with the "day" key. An unmatched value returns 0.
	 */
	private int getDay(Preferences preferences, boolean useDefault) {
		String day = null;
		if (useDefault)
			day = preferences.getDefaultString("day");
		else
			day = preferences.getString("day");

		for (int i = 0; i < NotificationStartup.DAYS.length; i++) {
			if (NotificationStartup.DAYS[i].equals(day))
				return i;
		}

		return 0;
	}

	/**
	 * Uses the same lookup on HOURS with the "hour" key. An unmatched value returns 0.
	 */
	private int getHour(Preferences preferences, boolean useDefault) {
		String hour = null;
		if (useDefault)
			hour = preferences.getDefaultString("hour");
		else
			hour = preferences.getString("hour");
		for (int i = 0; i < NotificationStartup.HOURS.length; i++) {
			if (NotificationStartup.HOURS[i].equals(hour))
				return i;
		}

		return 0;
	}

}
