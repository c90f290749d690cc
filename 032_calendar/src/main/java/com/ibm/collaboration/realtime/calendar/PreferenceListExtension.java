package com.ibm.collaboration.realtime.calendar;

import com.ibm.collaboration.realtime.calendar.strings.Messages;
import com.ibm.collaboration.realtime.privacy.AutoStatusListExtension;
import com.ibm.collaboration.realtime.privacy.AutoStatusPrefs;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PreferenceListExtension extends AutoStatusListExtension {
	private PreferencePage prefPage = null;
	private Button setback;
	private boolean isSettingDefault = false;

	private boolean createdControls = false;

	private List<String> defaultMeetingMsgs = null;
	private String defaultMeetingMsg = null;

	/**
	 * Constructor.
	 */
	public PreferenceListExtension() {
		super();
	}

	/**
	 * Create the status change controls.
	 */
	public void createControls(Composite parent) {

		// Set first so saveValues knows the widgets exist; until this runs, saveValues does
		// nothing.
		createdControls = true;

		Composite area = new Composite(parent, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 8;
		form.marginHeight = 8;
		area.setLayout(form);

		Label l1 = new Label(area, SWT.NONE);
		l1.setText(Messages.whenCalendarMeeting);

		Composite changeArea = new Composite(area, SWT.NONE);
		final Composite c = changeArea;
		FormLayout form2 = new FormLayout();
		form2.marginWidth = 10;
		form2.marginHeight = 10;
		c.setLayout(form2);
		createStatusChangeControls(c, true);
		// the status combo always stays disabled
		statusCombo.addPaintListener(new PaintListener() {

			// This runs on every repaint, so any enable call elsewhere is undone before the combo
			// can be used.
			public void paintControl(PaintEvent e) {
				if (statusCombo.isEnabled()) {
					statusCombo.setEnabled(false);
				}
			}
		});
		
		// set the status back to its origin when meeting is over.
		setback = new Button(area, SWT.CHECK);
		setback.setText(Messages.whenMeetingOver);

		FormData fd = new FormData();
		fd.top = fd.left = new FormAttachment(0, 0);
		l1.setLayoutData(fd);

		// The label is pinned top-left, the change area sits 8 pixels below it, and the setback
		// check box sits 16 pixels below that, aligned to the change area's left edge.
		fd = new FormData();
		fd.top = new FormAttachment(l1, 8);
		fd.left = new FormAttachment(0, 0);
		changeArea.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(changeArea, 16);
		fd.left = new FormAttachment(changeArea, 0, SWT.LEFT);
		setback.setLayoutData(fd);

	}

	public boolean isVisible() {		
		IPreferenceStore pstore = CalendarPlugin.getDefault()
		          .getPreferenceStore();
		// The section is shown on Notes, or when the store marks Notes or Outlook as available.
		if(PlatformUtil.isNotes()||(pstore.getBoolean("notes_available"))|| pstore.getBoolean("outlook_available")){ //$NON-NLS-1$ //$NON-NLS-2$
			      return true;
		 }
		return false;
	}

	/**
	 * Initialize the fields of the class. This is usually done once when the
	 * controls for the page are being created.
	 */
	public void initializeValues() {

		super.initializeValues();
		
		// Without the plugin or its preferences, only the superclass values are loaded and the
		// calendar widgets are left untouched.
		if (CalendarPlugin.getDefault() == null || CalendarPlugin.getDefault().getPluginPreferences() == null)
			return;

		// Requires createControls to have run, since setback is created there.
		setback.setSelection(CalendarPlugin.getDefault().getPreferenceStore().getBoolean(
				"setback")); //$NON-NLS-1$
		
		// Messages gathered in setAutoStatusPrefs fill the combo with the stored statusMsg
		// preselected; with none, the single built-in meeting message is both list and selection.
		if (defaultMeetingMsgs != null && defaultMeetingMsgs.size() > 0) {
			String[] meetingMsgs = defaultMeetingMsgs.toArray(new String[defaultMeetingMsgs.size()]);
			setInitialStatus(super.defaultStatus, meetingMsgs, (defaultMeetingMsg != null ? defaultMeetingMsg : com.ibm.collaboration.realtime.imhub.strings.Messages.cantChatNowInMtg));
		} else {
			setInitialStatus(super.defaultStatus,
					new String[] { com.ibm.collaboration.realtime.imhub.strings.Messages.cantChatNowInMtg },
					com.ibm.collaboration.realtime.imhub.strings.Messages.cantChatNowInMtg);
		}
		promptToChange.setSelection(CalendarPlugin.getDefault().getPreferenceStore().getBoolean(
				"promptMe")); //$NON-NLS-1$
		// The automatic choice is always loaded as the inverse of prompting, so exactly one of the
		// two is selected.
		autoChange.setSelection(!promptToChange.getSelection());
		statusCombo.setEnabled(false);				
	}

	/**
	 * Save the values from the control to the store
	 */
	public void saveValues() {
		if (!createdControls)
			return;

		if (CalendarPlugin.getDefault() == null || CalendarPlugin.getDefault().getPluginPreferences() == null)
			return;

		// getThisPrefEnabled returns false once after a restore of defaults. The default is set to
		// true first so that the stored false differs from the default and is kept.
		if (!getThisPrefEnabled()) {			
			CalendarPlugin.getDefault().getPreferenceStore().setDefault(
					"enabled", "true");  //$NON-NLS-1$ //$NON-NLS-2$
			CalendarPlugin.getDefault().getPreferenceStore().setValue("enabled", //$NON-NLS-1$
					"false");  //$NON-NLS-1$
		} else {			
			CalendarPlugin.getDefault().getPreferenceStore().setValue("enabled", //$NON-NLS-1$
					"true");  //$NON-NLS-1$
		}
		
		// A non-null promptToChange means the widgets exist; the four settings and the config are
		// saved together.
		if(promptToChange != null) {
			CalendarPlugin.getDefault().getPreferenceStore().setValue("promptMe", //$NON-NLS-1$
				promptToChange.getSelection());
			CalendarPlugin.getDefault().getPreferenceStore().setValue("autoChange", //$NON-NLS-1$
					autoChange.getSelection());
			CalendarPlugin.getDefault().getPreferenceStore().setValue("statusMsg", //$NON-NLS-1$
					statusMsgCombo.getText());
			CalendarPlugin.getDefault().getPreferenceStore().setValue("setback", //$NON-NLS-1$
					setback.getSelection());
			
			CalendarPlugin.getDefault().saveConfig();
		}
		// getEnabled is read again here, so polling follows the current enable state rather than
		// the one-time reset flag.
		if (getEnabled()) {
			CalendarPlugin.getDefault().startPoll();
		} else {
			CalendarPlugin.getDefault().deleteTasks();
		}
		
		AutoStatusPrefs prefs = super.getAutoStatusPrefs();
		if (statusMsgCombo != null) {
			String statusMsg = getSelectedStatusMessage();

			// Make sure the preferences contains the selected status message or save the new one
			String[] items = statusMsgCombo.getItems();
			List newItems = new ArrayList();
			for (int i = 0; i < items.length; i++)
				newItems.add(items[i]);
			if (!newItems.contains(statusMsg))
				newItems.add(statusMsg);
			
			prefs.setMeetingMsgs(newItems);			
			return;
		}
	}

	/**
	 * Get the value of this preference.
	 * 
	 * Returns false once if defaults are being restored, and clears that
	 * flag.
	 */
	public boolean getThisPrefEnabled() {
		boolean prefEnabled = getEnabled();
		// The reset flag is consumed by the first read, so only one call after resetDefaults
		// reports disabled.
		if (isSettingDefault) {
			prefEnabled = false;
			isSettingDefault = false;
		}
		return prefEnabled;
	}

	/**
	 * Get the current setting of whether enabled.
	 * 
	 * @return True if enabled, false otherwise.
	 */
	public boolean isEnabled() {
		boolean isEnabled = false;
		if (CalendarPlugin.getDefault() != null && CalendarPlugin.getDefault().getPluginPreferences() != null) {
			isEnabled = CalendarPlugin.getDefault().isEnabledAutoStatusChange();
		}
		return isEnabled;
	}

	/**
	 * Enabled the controls of this extension.
	 * 
	 * @param value
	 *            True if a control is enabled, false if the control is disabled.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		
		// Polling changes only when the requested state differs from the plugin's current setting,
		// so repeated calls with the same value neither restart nor delete tasks.
		if (CalendarPlugin.getDefault() != null && CalendarPlugin.getDefault().getPluginPreferences() != null &&
			CalendarPlugin.getDefault().isEnabledAutoStatusChange() != value) {
			if (value)
				CalendarPlugin.getDefault().startPoll();
			else				
				CalendarPlugin.getDefault().deleteTasks();
		}

		if (statusCombo != null)
			statusCombo.setEnabled(false);
		if (promptToChange != null)
			promptToChange.setEnabled(value);
		if (autoChange != null)
			autoChange.setEnabled(value);
		if (setback != null)
			setback.setEnabled(value);
		
		// When enabling with neither choice selected, prompting becomes the choice; the combos are
		// enabled only for automatic change. This requires the widgets to exist.
		if (value) {
			if(!promptToChange.getSelection() && !autoChange.getSelection()) {
				promptToChange.setSelection(true);
				setCombosEnabled(false);				
			} else if(promptToChange.getSelection()) {				
				setCombosEnabled(false);				
			} else if(autoChange.getSelection()) {
				setCombosEnabled(true);					
			}
		}	
		// This runs last, so the managed store's editability is applied after the enable states
		// set above.
		CalendarPlugin.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());

	}

	/**
	 * The label for this preference.
	 * 
	 * @return The label.
	 */
	public String getLabel() {
		return Messages.calendarPreference;
	}

	/**
	 * Reset to default values.
	 * 
	 * When the "Restore Defaults" button is pushed, this method will be called
	 * to reset the preferences back to default values.
	 * <p>
	 * This implementation sets a flag so that the next call to
	 * getThisPrefEnabled() returns false.
	 * 
	 * @return The default enabled value if the plugin preferences are
	 *         available, otherwise the result of the superclass reset.
	 */
	public boolean resetDefaults() {
		// The flag is set before the superclass reset so that the next getThisPrefEnabled reports
		// disabled. The store default for "enabled" replaces the superclass result when
		// preferences are available.
		isSettingDefault = true;
		boolean reset = super.resetDefaults();
		if (CalendarPlugin.getDefault() != null && CalendarPlugin.getDefault().getPluginPreferences() != null) {
			reset = CalendarPlugin.getDefault().getPluginPreferences().getDefaultBoolean("enabled"); //$NON-NLS-1$
		}
		return reset;
	}

	public PreferencePage getPrefPage() {
		return prefPage;
	}

	public void setPrefPage(PreferencePage pref) {
		this.prefPage = pref;
	}
	
	private List<UIPreferencePair> createWidgetPrefList() {
		List<UIPreferencePair> list = new ArrayList<UIPreferencePair>();
		// Both radio buttons share the promptMe key, so they become editable or not together.
		list.add(new UIPreferencePair(promptToChange, "promptMe")); //$NON-NLS-1$
		list.add(new UIPreferencePair(autoChange, "promptMe")); //$NON-NLS-1$
		list.add(new UIPreferencePair(statusMsgCombo, "statusMsg")); //$NON-NLS-1$
		list.add(new UIPreferencePair(setback, "setback")); //$NON-NLS-1$

		return list;
	}
	
	protected void setAutoStatusPrefs(AutoStatusPrefs prefs) {
		super.setAutoStatusPrefs(prefs);
		
		if (prefs != null) {
			// asPrefs is read only after the superclass call. A null prefs leaves the earlier
			// meeting defaults in place.
			defaultMeetingMsgs = asPrefs.getMeetingMsgs();
			defaultMeetingMsg = CalendarPlugin.getDefault().getPreferenceStore().getString("statusMsg"); //$NON-NLS-1$
			defaultStatus = 5;
		}
	}
}
