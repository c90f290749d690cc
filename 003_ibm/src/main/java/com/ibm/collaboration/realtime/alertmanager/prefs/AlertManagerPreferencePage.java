/*
 * Builds an SWT preference page that edits one set of alert window settings, which must be
 * supplied through setAlertSettingsData before createContents runs, because createContents reads
 * that object to fill the controls. A read-only combo chooses between the standard window (index
 * 0) and the animated window (index 1), and setComponentVisible swaps which option rows are shown.
 * When a row is hidden, its FormData height is set to 0 so the layout closes up. getAlertSettings
 * clones the supplied settings and overlays the current control values; the preview and
 * apply-to-all buttons both use it, so they act on unsaved edits. The inFocus flag is shared
 * between the close-alerts label listener and paintFocus to draw a focus rectangle around that
 * label.
 */
package com.ibm.collaboration.realtime.alertmanager.prefs;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.ICTAlertManagerCornerPicker;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.UIDependencies;
import com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.alert.AlertFactory;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the alert window settings: window type, screen corner,
 * automatic closing, animation and related options.
 */

public class AlertManagerPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Widgets and variables used in this page
	 */
	Button slideEffect, fadeEffect, nullEffect;
	Button alertsDisabled, closeAlerts, playSound, showHighlight,
			soundFileLocationText, flashTaskbar, sysTrayIcon,
			bringWindowToFront, browseHighlightColor, browseSoundFile,
			showSampleAlert, applyToAll;
	/**
	 * Index 0 maps to the "standard" window type and index 1 to "lessObtrusive", both when the
	 * combo is filled from the settings and when getAlertSettings writes it back.
	 */
	Combo windowType;
	Button allowSnooze;
	Text snoozeDuration;
	Label scopeLabel, alertAnimation;
	Text soundFileText;
	RGB highlightRectangleRGB;
	/**
	 * Supplies the corner, height, width and edge padding that getAlertSettings copies into the
	 * settings it returns.
	 */
	ICTAlertManagerCornerPicker cornerPicker;
	Text alertDelay;
	Text alertTypeDescriptionText;
	/**
	 * Source settings passed in by setAlertSettingsData; getAlertSettings works on a clone, so
	 * previews and apply-to-all never modify this object directly.
	 */
	AlertSettingsData alertSettingsData;

	UIDependencies effectsDependencies, alertsDisabledDependencies,
			standardWindowDependencies;
	String lessIntrusiveDescription = 
		Messages.alertmanager_show_animated_window;
	String standardWindowDescription = 
		Messages.alertmanager_show_standard_window;
	String alertsDisabledDescription = 
		Messages.alertmanager_do_not_show_any_alerts;

	/**
	 * Stays null unless setScope is called before createContents, in which case the scope
	 * description label is left empty.
	 */
	private String scope = null;
	/**
	 * Evaluated once per class load; in high contrast mode several vertical gaps shrink, for
	 * example 5 px instead of 15 px above the close-alerts row.
	 */
	private static boolean isHC = SwtUtils.usingHighContrast();
    
    /**
     * May be null; apply-to-all then skips asking the parent notifications page to reset its alert
     * settings.
     */
    private final NotifyWindowPreference parentPref;
    
    /**
     * True while the close-alerts checkbox has focus or its label was just clicked; paintFocus
     * only draws when this is set.
     */
    private boolean inFocus = false;


	public AlertManagerPreferencePage(NotifyWindowPreference parentPref) {
		this.parentPref = parentPref;
	}

	/**
	 * Builds the controls of this page.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	
	protected Control createContents(Composite parent)
	{
		FormData fd = new FormData();
		
		FormLayout shellLayout = new FormLayout();
		shellLayout.marginHeight = 5;
		shellLayout.marginWidth = 5;
		
		Composite Comp1 = new Composite(parent,SWT.NONE);
		Comp1.setLayout(shellLayout);
		Comp1.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		scopeLabel = new Label(Comp1, SWT.WRAP);
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 5);
		fd.right = new FormAttachment(100, -5);
		// The label height is two text lines of the composite's font, so a scope description that
		// wraps onto a second line still fits; the GC is disposed at once to release its native
		// handle.
		GC gc = new GC(Comp1);
		fd.height = gc.getFontMetrics().getHeight() * 2;
		gc.dispose();
		scopeLabel.setLayoutData(fd);
		
		if (scope != null)
		{
			scopeLabel.setText(NLS.bind(Messages.alert_settings_description, scope));
		}
        
		
		Group alertCornerGroup = new Group(Comp1,SWT.NONE);
		alertCornerGroup.setText(
			Messages.notification_preferences_tab1_title1);
		alertCornerGroup.setLayout(new FillLayout());
		fd = new FormData();
		// Both groups span from 10 px below the scope label to 10 px above the bottom edge; the
		// options group sits to the right of the corner group and stretches to the right edge.
		fd.bottom = new FormAttachment(100, -10);
		fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(scopeLabel, 10);
		alertCornerGroup.setLayoutData(fd);
		cornerPicker = new ICTAlertManagerCornerPicker(null,alertCornerGroup,
													  SWT.NONE);
		
					
		Group alertOptionsGroup = new Group(Comp1,SWT.NONE);
		alertOptionsGroup.setText(
			Messages.notification_preferences_tab1_title2);
		FormLayout optionsLayout = new FormLayout();
		alertOptionsGroup.setLayout(optionsLayout);
		fd = new FormData();
		fd.bottom = new FormAttachment(100, -10);
		fd.left = new FormAttachment(alertCornerGroup,5);
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(scopeLabel,10);
		alertOptionsGroup.setLayoutData(fd);

		
		Button dummyCheck = new Button(alertOptionsGroup, SWT.CHECK);
		fd = new FormData();
		fd.top = new FormAttachment(0,10);
		fd.left = new FormAttachment(0,5);
		dummyCheck.setLayoutData(fd);
		dummyCheck.setVisible(false);
		
		Label l = new Label(alertOptionsGroup,SWT.NONE);
		l.setText(Messages.alert_display_window_type);
		windowType = new Combo(alertOptionsGroup,SWT.READ_ONLY);
		// The item order must match the index mapping used at 493 and in getAlertSettings, where
		// index 0 means "standard".
		windowType.setItems(new String[]{
				Messages.alert_type_popup,
				Messages.alert_type_alert
		});
		// Re-runs the show/hide logic each time the user picks a window type, so the option rows
		// always match the selection.
		windowType.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected (SelectionEvent arg0)
			{
				setComponentVisible(windowType.getSelectionIndex());
			}
			
		});
		
		fd = new FormData();
		// Centres the caption label vertically on the combo instead of aligning their top edges.
		fd.top = new FormAttachment(windowType, 0, SWT.CENTER);
		fd.left = new FormAttachment(0, 5);
		l.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(l, 10);
		windowType.setLayoutData(fd);

		
		
		// Holds the checkbox, its wrapping caption and the seconds field; setComponentVisible
		// collapses the whole row by setting this composite's FormData height to 0.
		Composite closeAutomaticallyComposite = new Composite(alertOptionsGroup, SWT.NONE);
		FormLayout closeAutomaticallyLayout = new FormLayout();
		closeAutomaticallyLayout.marginWidth = 0;
		closeAutomaticallyLayout.marginHeight = 0;
		closeAutomaticallyComposite.setLayout(closeAutomaticallyLayout);
		fd = new FormData();
		fd.top = new FormAttachment(windowType, (isHC ? 5 : 15));
		fd.left = new FormAttachment(0,5);
		fd.right = new FormAttachment(100,-5);
		closeAutomaticallyComposite.setLayoutData(fd);
		

		closeAlerts = new Button(closeAutomaticallyComposite, SWT.CHECK);
		// The checkbox shows only its mnemonic, and the visible caption is the separate wrapping
		// label l1, so long text can wrap between the box and the seconds field.
		closeAlerts.setText("&C");
		final Label l1 = new Label (closeAutomaticallyComposite, SWT.WRAP);
		l1.setText(Messages.alertmanager_close_alerts_automatically_after);

		// Makes the caption label behave like part of the checkbox: a mouse press on the label
		// toggles the box, moves focus to it and enables or disables the delay field, while focus
		// changes on the box repaint the label so paintFocus can draw or erase the focus
		// rectangle.
		Listener listener = new Listener()
		{
			public void handleEvent (Event event)
			{
				switch (event.type)
				{
					case SWT.KeyDown:
					case SWT.MouseDown:
						inFocus = true;
						closeAlerts.setFocus();
						// Calling setSelection in code does not fire an SWT selection event, so
						// the listener at 518 is not notified and the delay field's enabled state
						// has to be updated directly on the next line.
						closeAlerts.setSelection(!closeAlerts.getSelection());
						alertDelay.setEnabled(closeAlerts.getSelection());
						break;
					case SWT.Paint:
						paintFocus(l1);
						break;
					case SWT.FocusIn:
						inFocus = true;
						l1.redraw();
						break;
					case SWT.FocusOut:
						inFocus = false;
						l1.redraw();
				}
			}
		};
        
		l1.moveAbove (closeAlerts);
		l1.addListener (SWT.MouseDown, listener);
		l1.addListener (SWT.Paint, listener);
		closeAlerts.addListener (SWT.FocusIn, listener);
		closeAlerts.addListener (SWT.FocusOut, listener);
		// Because the checkbox text is only a mnemonic, screen readers get the full caption, with
		// its mnemonic marker removed, as the accessible name.
		closeAlerts.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils
				.removeMnemonic(Messages.alertmanager_close_alerts_automatically_after);
			}
		});
	
		fd = new FormData();
		fd.top = new FormAttachment(windowType, (isHC ? 5 : 15));
		fd.left = new FormAttachment(0,5);
		fd.right = new FormAttachment(100,-5);
		closeAutomaticallyComposite.setLayoutData(fd);
		
		alertDelay = new Text(closeAutomaticallyComposite, SWT.BORDER);
		
		// Three digits allow durations from 0 to 999 seconds; the field width reserves one extra
		// character, so with a 7 px average char width it is (3 + 1) * 7 = 28 px.
		final int textLimit = 3;
		alertDelay.setTextLimit(textLimit);
		// Rejects the whole insertion if any inserted character is not a digit, so pasting "12a"
		// inserts nothing; deletions carry empty text and pass. Together with the 3-character
		// limit, this keeps Integer.parseInt in getAlertSettings from failing on non-empty text.
		alertDelay.addVerifyListener(new VerifyListener() {
			
			public void verifyText(VerifyEvent e) {
				String text = e.text;
				char[] chars = new char[text.length()];
				text.getChars(0, chars.length, chars, 0);
				for (int i = 0; i < chars.length; i++) {
					if (!('0' <= chars[i] && chars[i] <= '9')) {
						e.doit = false;
						return;
					}
				}
			}
		});
		
        // The seconds field has no label attached, so its accessible name is supplied here.
        alertDelay.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.alertmanager_seconds;
			}
		});
		
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,5);
		// A fixed 15 px width shows only the box itself, because the caption lives in l1.
		fd.width = 15;
		closeAlerts.setLayoutData(fd);
		
		gc = new GC(alertDelay);
		FontMetrics fm = gc.getFontMetrics();
		int width = (textLimit + 1) * fm.getAverageCharWidth();
		gc.dispose(); 
		fd = new FormData();
		fd.top = new FormAttachment(0,0);
		// The field is pinned to the right edge, and l1 is stretched between the checkbox and this
		// field, so any leftover width goes to the wrapping caption.
		fd.right = new FormAttachment(100, -10);
		fd.width = width;
		alertDelay.setLayoutData(fd);
		

		fd = new FormData();
		fd.top = new FormAttachment(0,1);
		fd.left = new FormAttachment(closeAlerts, 5, SWT.RIGHT);
		fd.right = new FormAttachment(alertDelay, -5, SWT.LEFT);
		l1.setLayoutData(fd);
		

		// Groups the animation caption and the three radio buttons so setComponentVisible can hide
		// them all by zeroing this composite's height.
		Composite effectsComposite = new Composite(alertOptionsGroup, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(closeAutomaticallyComposite,0);
		fd.left = new FormAttachment(0,0);
		effectsComposite.setLayoutData(fd);
		FormLayout effectsCompositeLayout = new FormLayout();
		effectsCompositeLayout.marginHeight = 0;
		effectsCompositeLayout.marginWidth = 0;
		effectsComposite.setLayout(effectsCompositeLayout);

		alertAnimation = new Label(effectsComposite,SWT.NONE);
		alertAnimation.setText(Messages.alertmanager_animation_settings);
		fd = new FormData();
		fd.top = new FormAttachment(0, (isHC ? 5 : 13));
		fd.left = new FormAttachment(0, 5);
		alertAnimation.setLayoutData(fd);
		
		// The three radios share one parent, so SWT makes them mutually exclusive.
		nullEffect = new Button(effectsComposite, SWT.RADIO);
		nullEffect.setText(
			Messages.alertmanager_no_window_animation);
		fd = new FormData();
		fd.top = new FormAttachment(alertAnimation, 10);
		fd.left = new FormAttachment(0, 10);
		nullEffect.setLayoutData(fd);
		
		slideEffect = new Button(effectsComposite, SWT.RADIO);
		slideEffect.setText(
			Messages.alertmanager_animate_using_slide_effect);
		fd = new FormData();
		fd.top = new FormAttachment(nullEffect, 10);
		fd.left = new FormAttachment(0, 10);
		slideEffect.setLayoutData(fd);
		
		fadeEffect = new Button(effectsComposite, SWT.RADIO);
		fadeEffect.setText(
			Messages.alertmanager_animate_using_fade_effect);
		fd = new FormData();
		fd.top = new FormAttachment(slideEffect, 10);
		fd.left = new FormAttachment(0, 10);
		fadeEffect.setLayoutData(fd);
		
		// The bring-to-front and flash-taskbar boxes apply only to the standard window type;
		// setComponentVisible shows them only for index 0.
		bringWindowToFront = new Button(alertOptionsGroup,SWT.CHECK);
		bringWindowToFront.setText(
			Messages.notification_preferences_tab2_label10);
		fd = new FormData();
		fd.top = new FormAttachment(effectsComposite,10);
		fd.left = new FormAttachment(0,5);
		bringWindowToFront.setLayoutData(fd);
		
		flashTaskbar = new Button(alertOptionsGroup,SWT.CHECK);
		flashTaskbar.setText(Messages.notification_preferences_tab2_label6);
		fd = new FormData();
		fd.top = new FormAttachment(bringWindowToFront, 5, SWT.BOTTOM);
		fd.left = new FormAttachment(0,5);
		flashTaskbar.setLayoutData(fd);
		
		sysTrayIcon = new Button(alertOptionsGroup,SWT.CHECK);
		sysTrayIcon.setText(
			Messages.notification_preferences_tab2_label6a);
		fd = new FormData();
		fd.top = new FormAttachment(flashTaskbar, 5, SWT.BOTTOM);
		fd.left = new FormAttachment(0,5);
		sysTrayIcon.setLayoutData(fd);
		// This runs before the combo is given a selection at 493, when a read-only combo's
		// getSelectionIndex returns -1, so the else branch is taken; setComponentVisible later
		// changes only this box's height, not its visibility.
		if (windowType.getSelectionIndex() == 0)
		{
			sysTrayIcon.setVisible(true);
		}
		else
		{
			sysTrayIcon.setVisible(false);
		}
		
		// Scrolled page holding the preview and apply buttons
		ScrolledPage scrolledPage = new ScrolledPage(
				alertOptionsGroup);
		Composite scrolledPageComp = scrolledPage.getBody();
		
		// Configure the scrolled page without margins
		GridLayout layout = new GridLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		scrolledPageComp.setLayout(layout);
		
		
		Composite control = new Composite(scrolledPageComp, SWT.NONE);
		// Gives the button area the same background as the page instead of the scrolled page's
		// default.
		control.setBackground (parent.getBackground ());
		control.setLayout(new FormLayout ());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
        
		fd = new FormData();
		// Anchored under flashTaskbar; in animated mode that box and bringWindowToFront have
		// height 0, so the buttons move up directly under the animation radios.
		fd.top = new FormAttachment(flashTaskbar, 0,SWT.BOTTOM);
		fd.left = new FormAttachment(0,5);
		fd.bottom = new FormAttachment(100,-10);
		scrolledPage.setLayoutData(fd);
		
		
		showSampleAlert = new Button(control,SWT.PUSH);
		showSampleAlert.setText(Messages.alertmanager_show_preview);
		// Shows a preview built from the current, unsaved control values. It first tries to set
		// the sender to the logged-in user of the default community. If any step throws, for
		// example because a service or community is unavailable, the catch builds the same preview
		// without a sender or icon.
		showSampleAlert.addSelectionListener(new SelectionAdapter () {
			
			public void widgetSelected (SelectionEvent e)
			{
				try {
					CommunityService service = (CommunityService) ServiceHub
							.getService(CommunityService.SERVICE_TYPE);
					
					PeopleService pps = (PeopleService) ServiceHub
					.getService(PeopleService.SERVICE_TYPE);

					Community defaultComm = service.getDefaultCommunity();
					Person person = 
						pps.getPerson(defaultComm.getUserId(), defaultComm.getId());
					
					AlertOptions data = AlertFactory.createAlertOptions();
					data.setTitle(Messages.alertmanager_sample_alert);
					data.setSenderId(person.getId());
					data.setMessage(Messages.alertmanager_sample_alert);
					
					data.setIcon(ImageCache.getImage(ImageCache.IMAGE_STATUS_ACTIVE));
					
					AlertSettingsData currentData = 
						getAlertSettings();
					AlertWindow window = AlertWindowFactory.createAlertWindow(currentData);
					
					window.setAlertData(data);
					
					// The sound for the previewed settings is played before the window appears.
					AlertManagerPlugin.getDefault().playAlertSound(currentData);
					window.alert();
				} catch (Throwable e1) { // show the preview without a sender
					AlertOptions data = AlertFactory.createAlertOptions();
					data.setTitle(Messages.alertmanager_sample_alert);
					data.setMessage(Messages.alertmanager_sample_alert);
					
					AlertSettingsData currentData = 
						getAlertSettings();
					AlertWindow window = AlertWindowFactory.createAlertWindow(currentData);
					
					window.setAlertData(data);
					
					AlertManagerPlugin.getDefault().playAlertSound(currentData);
					window.alert();
				}
				
			}
			
		});

		
		fd = new FormData();
		fd.top = new FormAttachment(0,5);
		fd.left = new FormAttachment(0,5);
		showSampleAlert.setLayoutData(fd);
		
		applyToAll = new Button(control,SWT.PUSH);
		applyToAll.setText(Messages.alert_apply_to_all);
		applyToAll.addSelectionListener(new SelectionAdapter()
		{		
			public void widgetSelected(SelectionEvent e) 
			{
				// Nothing changes unless the user answers yes; the dialog has no parent shell.
				boolean areYouSure = MessageDialog.openQuestion(null, 
						Messages.alert_apply_to_all_title,
						Messages.alert_apply_to_all_message);
				if (areYouSure)
				{
					AlertSettingsData currentData = 
						getAlertSettings();
					// Pushes the current, possibly unsaved, values to every alert and then asks
					// the parent notifications page to reset its alert settings.
					AlertManagerPlugin.getDefault().applyAlertSettingsToAll(currentData);
					// manipulate the preference pages
                    
                    if (parentPref != null)
                    {
                        NotificationsPreferences page = 
                            (NotificationsPreferences)parentPref.getParentPreferencePage();
                        page.resetAllAlertSettings();
                    }
				}
			}
		});
		fd = new FormData();
		fd.top = new FormAttachment(showSampleAlert, 8, SWT.BOTTOM);
		fd.left = new FormAttachment(0,5);
		applyToAll.setLayoutData(fd);
		
		// Any stored type other than "standard", including null, selects the animated window.
		// setComponentVisible is called explicitly because select does not fire a selection event.
		windowType.select("standard".equals (alertSettingsData.getAlertWindowType()) ? 0 : 1);
		setComponentVisible(windowType.getSelectionIndex());
		
		// Mirror the corner horizontally for bidi UIs
	    String tempvalue=alertSettingsData.getAlertCorner ();
        if(SwtUtils.isRunningBidiUI())
        {
           if(tempvalue.compareTo("NE")==0)
               cornerPicker.setCorner("NW");
           if(tempvalue.compareTo("NW")==0)
               cornerPicker.setCorner("NE");
           if(tempvalue.compareTo("SE")==0)
               cornerPicker.setCorner("SW");
           if(tempvalue.compareTo("SW")==0)
               cornerPicker.setCorner("SE");
        }
        else
        {
           cornerPicker.setCorner(tempvalue);
        }
		cornerPicker.setHeight (alertSettingsData.getAlertHeight ());
		cornerPicker.setWidth (alertSettingsData.getAlertWidth ());
		cornerPicker.setEdgePadding (alertSettingsData.getAlertEdgePadding ());
		cornerPicker.paintFocus();
		
		// Added before the initial setSelection at 525, which fires no event; the enabled state is
		// applied separately at 544.
		closeAlerts.addSelectionListener(new SelectionAdapter ()
	    {
				public void widgetSelected(SelectionEvent e) 
				{
					enableAlertDelay(closeAlerts.getSelection());
				}
		});
		closeAlerts.setSelection(alertSettingsData.getCloseAlerts ());
		// Shows the stored duration as plain digits, for example 5 becomes "5".
		alertDelay.setText ("" + alertSettingsData.getAlertDuration ());
		// A null or "none" effect selects the no-animation radio. Any other unknown value leaves
		// all three radios unselected, and getTransition then reports "none".
		nullEffect.setSelection(alertSettingsData.getAlertTransitionEffect () == null ||
				"none".equals(alertSettingsData.getAlertTransitionEffect ()));
		slideEffect.setSelection("slide".equals(alertSettingsData.getAlertTransitionEffect ()));
		fadeEffect.setSelection("fade".equals(alertSettingsData.getAlertTransitionEffect ()));
		bringWindowToFront.setSelection(alertSettingsData.getBringToFront ());
		flashTaskbar.setSelection(alertSettingsData.getFlashWindow ());
		
		final Control[] controls = {
				nullEffect,
				slideEffect,
				fadeEffect,
				alertDelay,
				closeAlerts,
                cornerPicker,
                cornerPicker.getPaddingText()
		};
		
		alertDelay.setEnabled(closeAlerts.getSelection());
		
		// The last thing we do is return the topmost Composite (or Panel) that we
		// created.
		
		return Comp1;
	}
	
    public void init(IWorkbench workbench)
	{
		// Currently nothing to do here.
	}
	
	/**
	 * Index 0, the standard window, hides the close-alerts row and the animation radios, shows the
	 * bring-to-front and flash-taskbar boxes, and disables the corner picker; any other index,
	 * including -1, does the reverse. Hidden rows get FormData height 0 and shown rows get
	 * SWT.DEFAULT, then the options group is laid out again.
	 */
	public void setComponentVisible(int windowType)
	{
		if (windowType == 0)
		{
			closeAlerts.setEnabled(false);
			closeAlerts.setVisible(false);
			// The delay field's enabled state keeps following the checkbox while hidden, so
			// switching back to the animated type restores it correctly.
			alertDelay.setEnabled(closeAlerts.getSelection());
			alertDelay.setVisible(false);
			nullEffect.setVisible(false);
			alertAnimation.setVisible(false);
			slideEffect.setVisible(false);
			fadeEffect.setVisible(false);
			showSampleAlert.setVisible(true);
			applyToAll.setVisible(true);
			bringWindowToFront.setEnabled(true);
			bringWindowToFront.setVisible(true);
			flashTaskbar.setEnabled(true);
			flashTaskbar.setVisible(true);
			// In standard mode the corner picker is disabled and its accessible listener removed;
			// the other branch enables it and adds the listener again.
			cornerPicker.setEnabled(false);
            cornerPicker.removeAccessibleListener();
           
            FormData fd = (FormData)sysTrayIcon.getLayoutData();
			if (fd != null)
				fd.height = SWT.DEFAULT;
			fd = (FormData)alertAnimation.getParent().getLayoutData();
			if (fd != null)
				fd.height = 0;
			fd = (FormData)closeAlerts.getParent().getLayoutData();
			if (fd != null)
				fd.height = 0;
			fd = (FormData)bringWindowToFront.getLayoutData();
			if (fd != null)
				fd.height = SWT.DEFAULT;
			fd = (FormData)flashTaskbar.getLayoutData();
			if (fd != null) 
				fd.height = SWT.DEFAULT;
		
			// The grandparent of alertAnimation is the options group; laying it out applies the
			// new heights and moves the rows below.
			alertAnimation.getParent().getParent().layout();	
		}
		
		else
		{
			closeAlerts.setEnabled(true);
			closeAlerts.setVisible(true);
			alertDelay.setEnabled(closeAlerts.getSelection());
			alertDelay.setVisible(true);
			nullEffect.setVisible(true);
			alertAnimation.setVisible(true);
			slideEffect.setVisible(true);
			fadeEffect.setVisible(true);
			showSampleAlert.setVisible(true);
			applyToAll.setVisible(true);
			bringWindowToFront.setEnabled(false);
			bringWindowToFront.setVisible(false);
			flashTaskbar.setEnabled(false);
			flashTaskbar.setVisible(false);
			cornerPicker.setEnabled(true);
            cornerPicker.addAccessibleListener();
            FormData fd = (FormData)sysTrayIcon.getLayoutData();
			if (fd != null)
				fd.height = SWT.DEFAULT;
			fd = (FormData)alertAnimation.getParent().getLayoutData();
			if (fd != null)
				fd.height = SWT.DEFAULT;
			fd = (FormData)closeAlerts.getParent().getLayoutData();
			if (fd != null)
				fd.height = SWT.DEFAULT;
			fd = (FormData)bringWindowToFront.getLayoutData();
			if (fd != null)
				fd.height = 0;
			fd = (FormData)flashTaskbar.getLayoutData();
			if (fd != null) 
				fd.height = 0;
			
			alertAnimation.getParent().getParent().layout();
		}
	}
	
	/**
	 * Starts from a clone of the supplied settings, so any field the page does not edit keeps its
	 * stored value. An empty delay field keeps the cloned duration. Bring-to-front and
	 * flash-window are copied only while enabled, which is only in standard mode, so the animated
	 * mode leaves their stored values untouched.
	 */
	private AlertSettingsData getAlertSettings()
	{
		AlertSettingsData settings = (AlertSettingsData)alertSettingsData.clone ();
		settings.setAlertCorner (cornerPicker.getCorner ());
		if (!"".equals(alertDelay.getText()))
			settings.setAlertDuration (Integer.parseInt(alertDelay.getText()));
		
		if (bringWindowToFront.isEnabled())
			settings.setBringToFront (bringWindowToFront.getSelection());
		
		if (flashTaskbar.isEnabled())
			settings.setFlashWindow (flashTaskbar.getSelection ());
		
		settings.setAlertEdgePadding (cornerPicker.getEdgePadding ());
		settings.setAlertHeight (cornerPicker.getHeight ());
		settings.setAlertTransitionEffect (getTransition ());
		settings.setAlertWidth (cornerPicker.getWidth ());
		settings.setAlertWindowType (windowType.getSelectionIndex() == 0 ? 
				"standard" : "lessObtrusive");
		settings.setCloseAlerts (closeAlerts.getSelection ());
		
		return settings;
	}
	
	/**
	 * Maps the radio selection to the stored effect name; with no radio selected the result is
	 * "none".
	 */
	protected String getTransition ()
	{
		if (fadeEffect.getSelection())
			return "fade";
		else if (slideEffect.getSelection())
			return "slide";
		else
			return "none";
	}
	
	/**
	 * Enabling takes effect only when the checkbox is selected, while disabling always does; for
	 * example, enabled=true with the box unchecked leaves the field as it is. The null checks make
	 * the method a no-op before the controls exist.
	 */
	private void enableAlertDelay(boolean enabled) {
		if (closeAlerts != null && (closeAlerts.getSelection() && enabled || !enabled)
				&& alertDelay != null) 
        {
			alertDelay.setEnabled(enabled);
	    }
	}
	
	/**
	 * Only affects the page if called before createContents, which reads the value once to set the
	 * description label.
	 */
	public void setScope (String scope)
	{
		this.scope = scope;
	}
	
	public void setAlertSettingsData (AlertSettingsData data)
	{
		alertSettingsData = data;
	}

	/**
	 * Draws the focus rectangle 1 px inside the label's bounds, but only while inFocus is set. The
	 * drawing is posted with asyncExec so it runs after the current paint event, and the redraw on
	 * focus loss, with inFocus false, leaves the rectangle off.
	 */
	private void paintFocus(final Control control) {
		if ( inFocus ) {
		    Display.getCurrent().asyncExec(new Runnable() {
		        public void run() {
					GC gc = new GC(control);
					int width = control.getBounds().width;
					int height = control.getBounds().height;
					gc.drawFocus(0,0, width - 1, height - 1);
					gc.dispose();
		        }
		    });
		}
	}

}
