/*
 * Builds the workbench preference page for the contact list window and moves its settings between
 * widgets and preference stores. createContents lays out a single-column page with launch,
 * display, notification, invitation-confirmation and contact-sync sections, adding some checkboxes
 * only when platform, server build or policy checks pass. Values come mostly from the ImHub store,
 * with one from the login plugin's store and one from an update plugin store fetched lazily.
 * performDefaults refills the widgets from store defaults without saving, and performOk writes
 * them back and pushes display changes to the ImHubView. The page owns a temporary Font and sample
 * images, which it disposes whenever it replaces them.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.StatusImageKey;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.internal.appserver.WebappManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class ImHubPreferencePage extends PreferencePage implements IWorkbenchPreferencePage	{
	/**
	 * Logger named after the package; used only to record, at FINE level, a failure to read the
	 * default community's server version.
	 */
	private static final Logger logger = Logger.getLogger(ImHubPreferencePage.class.getPackage().getName());
	
	/**
	 * Key of the startup update-check flag, stored in the update plugin's store rather than the
	 * ImHub store.
	 */
	private static final String PREF_OPTIONAL_UPDATE_STARTUP_CHECK = "checkForOptionalUpdatesOnStartup";
	/**
	 * Plugin id used both to look up the update store from PreferenceStoreMgr and to register the
	 * update checkbox with the managed store.
	 */
	private static final String UPDATE_PLUGIN_ID = "com.ibm.collaboration.realtime.update";
	
	/**
	 * Holds the invitation checkbox and spinner; screen-reader events raised when the spinner
	 * gains focus are sent through this composite.
	 */
	Composite confirmCmp;
	
	private Label fontLabel;
	private Label transparencyLabel;
	private Label sampleImageLabel;
	/**
	 * Read-only Text that introduces the sync group and is the first entry in that group's tab
	 * list.
	 */
	private Text remoteLocalSyncLabel;
	
	/**
	 * Created once by getStatusImgOverlayKey and then reused; only its transparency and flags
	 * change on later calls.
	 */
	private StatusImageKey sampleStatusImgKey;

	private Text fontText;
	private Button changeFontBtn;
	private Button resetFontBtn;
	private Button showCommunityIconsBtn;
	private Button hideWhenMinimizedBtn;
	private Button watchLimitWarningBtn;
	private Button contactLimitWarningBtn;
	private Button showAddDiagSuccessBtn;
	private Button notifyNetConnLostBtn;
	private Button blSizeWarningBtn;
	private Button launchAtStartupBtn; //only shown on Windows standalone
	private Button launchMinimizedBtn;
	private Button checkForOptionalUpdatesBtn; // only shown on standalone when the user may manage plugin updates
	private Button hideContactsBtn;
	private Button replaceRemotelBtn;
	private Button replaceLocalBtn;
	private Button mergeRemoteLocalBtn;
	private Button remoteLocalAskMeBtn;
	
	private Combo transparencyCombo;
	
	/**
	 * Set during performOk by processFontSettings or refreshPersonStatusImages; when true,
	 * performOk asks the view to apply display changes.
	 */
	private boolean displayChangeNeeded;
	private Button showHoverBizCard;
	/**
	 * Cache for the update store; while the manager returns null it stays null, so each call to
	 * getUpdatePreferences tries the lookup again.
	 */
	private IPreferenceStore updatePrefs;
	/**
	 * Page-owned copy of the chosen font shown in fontText. The change and reset actions replace
	 * it and dispose the old one, fontText's dispose listener frees it, and processFontSettings
	 * compares it with ImHub's font.
	 */
	private Font tempFont;

	private Link learnMoreLink;
	private Button confirmInvitation;
	/**
	 * Invitee threshold, limited to 0..100 by setValues; enabled only while confirmInvitation is
	 * checked.
	 */
	private Spinner confirmInvitationNumber;

	/**
	 * Ctor
	 */
	public ImHubPreferencePage() {
		// Uses ImHub's store, so each getPreferenceStore call in this class reads and resolves
		// defaults from that store.
		super(Messages.contactListWindow);
		setPreferenceStore(ImHub.getDefault().getPreferenceStore());
	}

	/**
	 * Called by the workbench; makes sure an ImHubView exists
	 */
	public void init(IWorkbench workbench) 	{
		//Create the ImHubView if there isn't one yet
		if(ImHub.getDefault().getImHubView() == null){			
			// Creates the view when none exists, because performOk later calls
			// applyDisplayChanges, showContacts or hideContacts on it without checking for null.
			ImHubView imHubView = new ImHubView();
			ImHub.getDefault().setImHubView(imHubView);	
		}
	}

	/**
	 * Create the contents of the preference page
	 */
	@Override
	protected Control createContents( Composite parent ) {
		// One-column grid; each section below is a read-only Text header followed by a separator
		// Label, each spanning the full width.
		Composite page = new Composite(parent, SWT.NONE);
		page.setBackground(parent.getBackground());
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 5;
		page.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		page.setLayoutData(gd);
		
		// section - Contact List
		Text text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		text.setText(Messages.pref_contactlist_title);
		text.setBackground(parent.getBackground());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		text.setLayoutData(gd);	

		// If login is at startup or for limit preference, show the section title
		if (PlatformUtil.isStandalone() || defaultCommunityHasStorageSizeLimit()) {
			// header
			text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
			text.setText(Messages.pref_contactlist_launch_header);
			text.setBackground(parent.getBackground());
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			gd.verticalIndent = 8;
			text.setLayoutData(gd);	
			
			Label hr = new Label(page, SWT.HORIZONTAL | SWT.SEPARATOR);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			hr.setLayoutData(gd);	
		}
		
		// Launch checkboxes exist only on Windows standalone; elsewhere their fields stay null,
		// and performDefaults, performOk and processLoginAtStartup skip them.
		if ( OSUtils.isWin32() && PlatformUtil.isStandalone() ) {
			// launch at startup
			launchAtStartupBtn = new Button(page, SWT.CHECK); 
			launchAtStartupBtn.setText(Messages.launchAtStartup);
            launchAtStartupBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("launchAtStartup"));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
            launchAtStartupBtn.setLayoutData(gd);
            
            launchMinimizedBtn = new Button(page, SWT.CHECK);
            launchMinimizedBtn.setText(Messages.launchMinimized);
            launchMinimizedBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("launchMinimized"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
            launchMinimizedBtn.setLayoutData(gd);
            
            hideWhenMinimizedBtn = new Button(page, SWT.CHECK);
            hideWhenMinimizedBtn.setText(Messages.hideWhenMinimized);
            hideWhenMinimizedBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("hideWhenMinimized"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
            hideWhenMinimizedBtn.setLayoutData(gd);
		}
		
		
		// Shown only when canUserManagePlugins allows it; its initial state comes from the update
		// store and reads false when that store is unavailable.
		if ( PlatformUtil.isStandalone() && canUserManagePlugins()) {
            checkForOptionalUpdatesBtn = new Button(page, SWT.CHECK);
            checkForOptionalUpdatesBtn.setText(Messages.optional_startupCheck_preference);
            checkForOptionalUpdatesBtn.setSelection(getCheckForOptionalUpdatesPref());
            gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
            checkForOptionalUpdatesBtn.setLayoutData(gd);
		}
		
		
		// Shown when the server build is below 7500 or the version cannot be read, because
		// defaultCommunityHasStorageSizeLimit defaults to true.
		if (defaultCommunityHasStorageSizeLimit()) {
			blSizeWarningBtn = new Button(page, SWT.CHECK);
			blSizeWarningBtn.setText(Messages.warnWhenBlSizeLimitExceeded);
            blSizeWarningBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("warnWhenBlSizeLimitExceeded"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
            blSizeWarningBtn.setLayoutData(gd);
        }
		
		// Display Settings section: font, icon background
		text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		text.setText(Messages.displaySettings);
		text.setBackground(parent.getBackground());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.verticalIndent = 8;
		text.setLayoutData(gd);	
		Label hr = new Label(page, SWT.HORIZONTAL | SWT.SEPARATOR);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		hr.setLayoutData(gd);	
		
		// FormLayout child; createDisplaySettingsGroupContents creates the widgets and then
		// attaches them to one another.
		Composite displaySettingCmp = new Composite(page, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginBottom = 5;
		displaySettingCmp.setLayout(fl);
		displaySettingCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createDisplaySettingsGroupContents(displaySettingCmp);
		
		//notification section
		text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		text.setBackground(page.getBackground());
		text.setText(Messages.pref_notifyme_title);
		text.setBackground(parent.getBackground());
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.verticalIndent = 8;
		text.setLayoutData(gd);	
		hr = new Label(page, SWT.HORIZONTAL | SWT.SEPARATOR);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		hr.setLayoutData(gd);	
		
		// Intro line for the notification checkboxes; it gets no layout data, so the grid defaults
		// apply.
		text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		text.setText(Messages.pref_notifyme_label);
		text.setBackground(page.getBackground());
		
		// Shown when any community has a MaxSubscribes policy value above -1, or when the client
		// sets its own watch limit.
		if(shouldShowWatchLimitNoticePref()){
			watchLimitWarningBtn = new Button(page, SWT.CHECK);
			watchLimitWarningBtn.setText(Messages.watchLimitWarningPref);
			watchLimitWarningBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("warnWhenWatchLimitExceeded"));
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalIndent = 10;
			watchLimitWarningBtn.setLayoutData(gd);
		}
		
        // Show the contact list limit warning if it can be calculated
        if (BuddyListSizeHelper.getInstance().limitContactListSize()) {
            contactLimitWarningBtn = new Button(page, SWT.CHECK);
            contactLimitWarningBtn.setText(Messages.contactListLimitWarningPref);
            contactLimitWarningBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("warnWhenContactLimitExceeded"));
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalIndent = 10;
            contactLimitWarningBtn.setLayoutData(gd);
        }
        
		showAddDiagSuccessBtn = new Button(page, SWT.CHECK);
		showAddDiagSuccessBtn.setText(Messages.showAddDiagSuccess);
		showAddDiagSuccessBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("showAddDialogSuccess"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		gd.horizontalSpan = 1;
		showAddDiagSuccessBtn.setLayoutData(gd);		

		notifyNetConnLostBtn = new Button(page, SWT.CHECK);
		notifyNetConnLostBtn.setText(Messages.notifyNetConnLostPref);
		// Unlike the other checkboxes, this value is read from the login plugin's store.
		notifyNetConnLostBtn.setSelection(LoginActivator.getDefault().getPreferenceStore().getBoolean("notifyWhenNetConnLost"));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		gd.horizontalSpan = 1;
		notifyNetConnLostBtn.setLayoutData(gd);

		confirmCmp = new Composite(page, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 10;
		gd.horizontalSpan = 1;
		confirmCmp.setLayoutData(gd);
		confirmCmp.setLayout(new FormLayout());
		
		// Screen readers get the checkbox text without its mnemonic as the composite's value, so
		// the focus event raised from the spinner announces what the number means.
		Accessible confirmCmpAcc = confirmCmp.getAccessible();
		confirmCmpAcc.addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.prefs_confirm_more_than_x_invite);
			}
		});

		confirmInvitation = new Button(confirmCmp, SWT.CHECK);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		confirmInvitation.setLayoutData(fd);
		confirmInvitation.setText(Messages.prefs_confirm_more_than_x_invite);
		
		confirmInvitationNumber = new Spinner(confirmCmp, SWT.NONE);
		fd = new FormData();
		fd.top = new FormAttachment(confirmInvitation, 0, SWT.TOP);
		fd.left = new FormAttachment(confirmInvitation, 5, SWT.RIGHT);
		confirmInvitationNumber.setLayoutData(fd);
		
		confirmInvitation.setSelection(getPreferenceStore().getBoolean(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES));
		int invitees = getPreferenceStore().getInt(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER);
		// Arguments are selection, minimum 0, maximum 100, zero decimal digits, step 1 and page
		// step 10.
		confirmInvitationNumber.setValues(invitees, 0, 100, 0, 1, 10);
		// The spinner starts enabled only when the checkbox is checked.
		confirmInvitationNumber.setEnabled(confirmInvitation.getSelection());
		confirmInvitationNumber.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Notify screen readers through the confirm composite
				CustomAccessibleEvent.notifyEvent(confirmCmp, -839909668, -34812433);
			}
		});
		
		confirmInvitation.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				//no behavior needed.
			}
			public void widgetSelected(SelectionEvent e) {
				// Enablement is changed only when the number key is editable, so a spinner the
				// managed store has locked stays disabled when the checkbox is toggled.
				if (ImHub.getDefault().isEditable(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER)) {
					confirmInvitationNumber.setEnabled(confirmInvitation.getSelection());
				}
			}
		});		
		
		// Link to the notification appearance preferences
		Link link = new Link(page, SWT.NONE);
		// NLS.bind places the notification page name into the message, which contains the anchor
		// tags that make part of the text clickable.
		link.setText(NLS.bind(Messages.pref_set_notification_appearance, Messages.pref_notification));
		// The accessible value and name are the link text without the anchor tags
		link.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			@Override
			public void getValue(AccessibleControlEvent e) {
				e.result = NLS.bind(Messages.pref_set_notification_appearance, Messages.pref_notification).replaceAll("<a>", "").replaceAll("</a>", ""); //$NON-NLS-1$  //$NON-NLS-2$
			}
			
			@Override
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_LINK;
			}
		});
		link.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = NLS.bind(Messages.pref_set_notification_appearance, Messages.pref_notification).replaceAll("<a>", "").replaceAll("</a>", ""); //$NON-NLS-1$  //$NON-NLS-2$
			}
		});

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		link.setLayoutData(gd);

		link.addSelectionListener( new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deferred with asyncExec so it runs after the click has been handled. It takes
				// the open preferences dialog, falls back to the Notes dialog when running in
				// Notes, and switches to the notifications page only when the dialog is a
				// FilteredPreferenceDialog.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						Object prefs = WorkbenchAdapter.getPreferencesDialog();
						if (prefs == null && PlatformUtil.isNotes()) {
							prefs = WorkbenchAdapter.getNotesPreferenceDialog();
						}
						
						// Select the Notifications preference page
						if (prefs instanceof FilteredPreferenceDialog) {
							((FilteredPreferenceDialog)prefs).setCurrentPageId(
								"com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences"); //$NON-NLS-1$
						}
					}
				});
			}
		});
		
		
		// section - Contact List Sync (not in kiosk mode)
		if (!CommunityApiPlugin.getDefault().isKioskMode()) {
			Label l = new Label(page, SWT.NONE);
			GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
			gd1.horizontalSpan = 1;
			l.setLayoutData(gd1);	
			
			text = new Text(page, SWT.WRAP | SWT.READ_ONLY);
			text.setText(Messages.contactListSync);
			text.setBackground(parent.getBackground());
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			text.setLayoutData(gd);	
			hr = new Label(page, SWT.HORIZONTAL | SWT.SEPARATOR);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 1;
			hr.setLayoutData(gd);	
			
			Composite remoteLocalSyncCmp = new Composite(page, SWT.NONE);
			fl = new FormLayout();
			fl.marginBottom = 5;
			remoteLocalSyncCmp.setLayout(fl);
			remoteLocalSyncCmp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createRemoteLocalSyncSettingsGroupContents(remoteLocalSyncCmp);
		}
		
		// Only a ManagedPreferenceStore gets the widget-to-key pairs. The update and network
		// checkboxes are registered separately with their own plugin ids because their values live
		// in other stores.
		if (getPreferenceStore() instanceof ManagedPreferenceStore) {
			((ManagedPreferenceStore)getPreferenceStore()).setEditable(createWidgetPrefList());
			((ManagedPreferenceStore)getPreferenceStore()).setEditable(checkForOptionalUpdatesBtn, UPDATE_PLUGIN_ID, PREF_OPTIONAL_UPDATE_STARTUP_CHECK);
			// this preferences belong to login plugin
			((ManagedPreferenceStore)getPreferenceStore()).setEditable(notifyNetConnLostBtn, "com.ibm.collaboration.realtime.login", "notifyWhenNetConnLost");
		}
		
		return page;
	}
	
	/**
	 * Creates the font, icon-background, hover-card and hide-offline widgets in a FormLayout
	 * parent. doDisplaySettingsGroupLayout runs last because it attaches widgets to each other and
	 * needs all of them to exist.
	 */
	private void createDisplaySettingsGroupContents(Composite page) {
		fontLabel = new Label(page, SWT.NONE);
		fontLabel.setText(Messages.contactListFont);

		fontText = this.getFontText(page);

		changeFontBtn = new Button(page, SWT.PUSH);
		changeFontBtn.setText(Messages.change);

		changeFontBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {					
				FontDialog fontDialog = new FontDialog(getShell());
				Font currentFont = fontText.getFont();
				
				// Preselects the dialog with the first FontData of the displayed font.
				if (currentFont != null) {
					fontDialog.setFontList(new FontData[] { currentFont.getFontData()[0] });
				}
				
				// open returns null on cancel, in which case nothing changes.
				FontData fontData = fontDialog.open();
				
				if (fontData != null) {
					// The new font is installed on fontText before the old one is disposed, so the
					// text never holds a disposed font.
					Font oldFont = tempFont;
					tempFont = new Font(null, fontData);
					
					fontText.setFont(tempFont);
					fontText.setText(getFontString(tempFont));
										
					// A different font size can change the text box height, so the whole shell is
					// laid out and redrawn.
					getShell().layout(true, true);
					getShell().redraw();
					
					if (oldFont != null && !oldFont.isDisposed()) {
						oldFont.dispose();
					}
				}
			}
		});

		resetFontBtn = new Button(page, SWT.PUSH);
		resetFontBtn.setText(Messages.resetToDefault);
		resetFontBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetDefaultFont();
			}
		});
		
		showCommunityIconsBtn = new Button(page, SWT.CHECK);
		showCommunityIconsBtn.setText(Messages.showCommunityIconBackground);
		showCommunityIconsBtn.setSelection(ImHub.getDefault().getPrefAsBoolean("showCommunityIconBackground"));
		
		showCommunityIconsBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				transparencyLabel.setEnabled(showCommunityIconsBtn.getSelection());
				sampleImageLabel.setEnabled(showCommunityIconsBtn.getSelection());
				// The label and sample always follow the checkbox, but the combo does so only when
				// its key is editable, so a locked combo stays disabled.
				if (ImHub.getDefault().isEditable("statusImgBackgroundTransparency")) {
						transparencyCombo.setEnabled(showCommunityIconsBtn.getSelection());
				}
			}
		});
		
		// Create a combo which drives the
		// transparency percentage and example label's image
		transparencyLabel = new Label(page, SWT.NONE);
		transparencyLabel.setText(Messages.backgroundIconTransparency);
		// The combo must exist before the sample image is requested below, because
		// getStatusImgOverlayKey reads the combo's text.
		transparencyCombo = getTransparencyCombo(page);
		
		sampleImageLabel = new Label (page, SWT.BORDER);
		// The page disposes each sample image it installs, when replacing it and here when the
		// label is disposed.
		sampleImageLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Image sampleImage = sampleImageLabel.getImage();
				if (sampleImage != null && !sampleImage.isDisposed()) {
					sampleImage.dispose();
				}
			}
		});
		
		Color widgetBgColor = DisplayLoop.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		sampleImageLabel.setBackground(widgetBgColor);
		sampleImageLabel.setImage(getSampleStatusImage());
		
		// Show hover preference
		boolean showHoverBizCardPref = ImHub.getDefault().getPrefAsBoolean("showHoverBizCard");
		showHoverBizCard = new Button(page, SWT.CHECK);
		showHoverBizCard.setText(Messages.showHoverBizCard);
		showHoverBizCard.setSelection(showHoverBizCardPref);
		
		// Hide contact while user is offline
		boolean hideWhenOfflinePref = ImHub.getDefault().getPrefAsBoolean("hideContactsWhenOffline");
		hideContactsBtn = new Button(page, SWT.CHECK);
		hideContactsBtn.setText(Messages.hideContactsWhenOffline);
		hideContactsBtn.setSelection(hideWhenOfflinePref);
		
		doDisplaySettingsGroupLayout();
	}
	
	/**
	 * Attaches the display widgets. The font label sits 10 px from the top left, the text box
	 * stretches between the label and the Change button, Change sits left of Reset, and Reset is
	 * pinned 10 px from the right edge. The remaining controls stack below, with the transparency
	 * controls indented 20 px under the checkbox and their enabled state taken from it.
	 */
	private void doDisplaySettingsGroupLayout() {
		// set the layout for the label and the text box
		FormData myLabelLayout = new FormData();
		myLabelLayout.top = new FormAttachment(0, 10);
		myLabelLayout.left = new FormAttachment(0, 10);
		fontLabel.setLayoutData(myLabelLayout);

		// set the layout for the text box
		FormData myTextBoxLayout = new FormData();
		myTextBoxLayout.top = new FormAttachment(fontLabel, 0, SWT.CENTER);
		myTextBoxLayout.left = new FormAttachment(fontLabel, 10);
		myTextBoxLayout.right = new FormAttachment(changeFontBtn, -5);
		fontText.setLayoutData(myTextBoxLayout);

		// set the layout for the button
		FormData myButtonLayout = new FormData();
		myButtonLayout.top = new FormAttachment(fontLabel, 0, SWT.CENTER);
		myButtonLayout.right = new FormAttachment(resetFontBtn, -5);
		changeFontBtn.setLayoutData(myButtonLayout);

		// set the layout for the button
		myButtonLayout = new FormData();
		myButtonLayout.top = new FormAttachment(fontLabel, 0, SWT.CENTER);
		myButtonLayout.right = new FormAttachment(100, -10);
		resetFontBtn.setLayoutData(myButtonLayout);
		
		// Position the checkbox under the font controls
		FormData myCheckBoxShowCommunityIconsPrefLayout = new FormData();
		myCheckBoxShowCommunityIconsPrefLayout.top = new FormAttachment(fontLabel, 20);
		myCheckBoxShowCommunityIconsPrefLayout.left = new FormAttachment(fontLabel, 0, SWT.LEFT);
		showCommunityIconsBtn.setLayoutData(myCheckBoxShowCommunityIconsPrefLayout);

		// set form data for the label 
		FormData myTransparencyLabelLayout = new FormData();
		myTransparencyLabelLayout.top = new FormAttachment(showCommunityIconsBtn, 10);
		myTransparencyLabelLayout.left = new FormAttachment(showCommunityIconsBtn, 20, SWT.LEFT);
		transparencyLabel.setLayoutData(myTransparencyLabelLayout);
		transparencyLabel.setEnabled(showCommunityIconsBtn.getSelection());

		// set form data for the transparency dropdown
		FormData myTransparencyComboLayout = new FormData();
		myTransparencyComboLayout.top = new FormAttachment(transparencyLabel, 0, SWT.TOP);
		myTransparencyComboLayout.left = new FormAttachment(transparencyLabel, 5);
		transparencyCombo.setLayoutData(myTransparencyComboLayout);
		transparencyCombo.setEnabled(showCommunityIconsBtn.getSelection());

		// set form data for the sample image
		FormData sampleImageDataLayout = new FormData();
		sampleImageDataLayout.top = new FormAttachment(transparencyLabel, 5);
		sampleImageDataLayout.left = new FormAttachment(transparencyLabel, 0, SWT.LEFT);
		sampleImageLabel.setLayoutData(sampleImageDataLayout);
		sampleImageLabel.setEnabled(showCommunityIconsBtn.getSelection());
		
		// set form data for the showHoverBizCard checkbox 
		FormData hoverBizCardLayout = new FormData();
		hoverBizCardLayout.top = new FormAttachment(sampleImageLabel, 10);
		hoverBizCardLayout.left = new FormAttachment(showCommunityIconsBtn, 0, SWT.LEFT);
		showHoverBizCard.setLayoutData(hoverBizCardLayout);
		
		// set form data for the hide contacts checkbox 
		FormData hideContactsLayout = new FormData();
		hideContactsLayout.top = new FormAttachment(showHoverBizCard, 5);
		hideContactsLayout.left = new FormAttachment(showCommunityIconsBtn, 0, SWT.LEFT);
		hideContactsBtn.setLayoutData(hideContactsLayout);
	}
	
	/**
	 * Builds the conflict-handling group: an intro text, a help link and four radio buttons. The
	 * stored choice is selected, the group is laid out, and a fixed tab order is set.
	 */
	private void createRemoteLocalSyncSettingsGroupContents(Composite page) {
		
		// text label which says "If there are conflicts between your remote and local contact lists..."
		remoteLocalSyncLabel = new Text(page, SWT.WRAP | SWT.READ_ONLY);
		remoteLocalSyncLabel.setText(Messages.ifRemoteLocalOutOfSync);
		remoteLocalSyncLabel.setBackground(page.getBackground());
			
		// hyperlink label which opens the contact sync help topic in a browser shell
		learnMoreLink = new Link(page, SWT.NONE);
		learnMoreLink.setText(Messages.learnMoreContactSync);

		learnMoreLink.addSelectionListener(new SelectionListener() {
			// Builds an address for the contact-sync help topic on the local help web app's
			// current port. A non-blank helpUrl preference from the application plugin replaces it
			// entirely, and the result opens in an 800 by 600 browser shell.
			public void widgetDefaultSelected(SelectionEvent e) {
				int currentPort = WebappManager.getPort();
				String startURL = "http://localhost:" + currentPort + //$NON-NLS-1$
 "/help/topic/com.ibm.collaboration.realtime.help/c_st8_uim_contact_list_outofsynch.html"; //$NON-NLS-1$
				// read the help URL preference
				String fullHelpURL = Platform.getPreferencesService().getString("com.ibm.collaboration.realtime.application", "helpUrl", null, null); //$NON-NLS-1$ //$NON-NLS-2$
				if (fullHelpURL != null && fullHelpURL.trim().length() > 0) {
					String helpURL = fullHelpURL;
					startURL = helpURL;  // user defined help URL
				}		
				// show the help text in the bundled SWT browser
				ExplorerWindow.displayBrowserInShell( Display.getCurrent().getActiveShell(), SWT.SHELL_TRIM, 800, 600, 
													  startURL, "help - Sametime", null, 
													  new String[] { "view-content", "mainTable", "mainDiv"});
										
			}
			public void widgetSelected(SelectionEvent e) {
				// A single click behaves like default selection.
				widgetDefaultSelected(e);
			}}
		);
		
		// Radio buttons in the same parent act as one group; despite its field name, this button
		// shows the keep-local choice and maps to the "keepLocal" value.
		replaceRemotelBtn = new Button(page, SWT.RADIO);
		replaceRemotelBtn.setText(Messages.keepLocal);
		
		replaceLocalBtn = new Button(page, SWT.RADIO);
		replaceLocalBtn.setText(Messages.replaceLocal);
		
		mergeRemoteLocalBtn = new Button(page, SWT.RADIO);
		mergeRemoteLocalBtn.setText(Messages.mergeLists);
		
		remoteLocalAskMeBtn = new Button(page, SWT.RADIO);
		remoteLocalAskMeBtn.setText(Messages.askMeWhatToDo);
		
		// Selection is set before layout; it does not depend on positions.
		selectRemoteLocalSyncGroupButton();
		
		doRemoteLocalSyncSettingsGroupLayout();

		// Fixes the tab order so keyboard users move from the intro text and link through the four
		// radios in the order shown.
		page.setTabList(new Control[]{ 
										remoteLocalSyncLabel, 
										learnMoreLink, 
										replaceRemotelBtn, 
										replaceLocalBtn, 
										mergeRemoteLocalBtn, 
										remoteLocalAskMeBtn 
									   });
	}
	
	/**
	 * When showBuddyListConflictDialog is true, "ask me" wins regardless of the stored choice.
	 * Otherwise the stored string picks the radio, and null or an unrecognized value also falls
	 * back to "ask me". For example, false with "merge" selects the merge button.
	 */
	private void selectRemoteLocalSyncGroupButton() {
		if (ImHub.getDefault().getPrefAsBoolean("showBuddyListConflictDialog")) {
			remoteLocalAskMeBtn.setSelection(true);
			
		} else {
			String blConflictPref = ImHub.getDefault().getPref("buddyListConflictPref");
			
			if ("keepLocal".equals(blConflictPref)) {
				replaceRemotelBtn.setSelection(true);
				
			} else if ("replaceLocal".equals(blConflictPref)) {
				replaceLocalBtn.setSelection(true);
				
			} else if ("merge".equals(blConflictPref)) {
				mergeRemoteLocalBtn.setSelection(true);
				
			} else {
				remoteLocalAskMeBtn.setSelection(true);
			}
		}
	}
	
	/**
	 * The link shares the intro's top row, starting at its right edge and stretching to 5 px from
	 * the right. The radios stack 2 px apart, each left-aligned with the first.
	 */
	private void doRemoteLocalSyncSettingsGroupLayout() {
		// info label
		FormData myLabelLayout = new FormData();
		myLabelLayout.top = new FormAttachment(0, 5);
		myLabelLayout.left = new FormAttachment(0, 10);
		remoteLocalSyncLabel.setLayoutData(myLabelLayout);
		
		// 'learn more about contact sync' hyperlink
		FormData learnMoreDataLayout = new FormData();
		learnMoreDataLayout.top = new FormAttachment(0, 5);
		learnMoreDataLayout.left = new FormAttachment(remoteLocalSyncLabel, 0, SWT.RIGHT);
		learnMoreDataLayout.right = new FormAttachment(100, -5);
		learnMoreLink.setLayoutData(learnMoreDataLayout);

		// position the keepLocal radio button under the label
		FormData kllayout = new FormData();
		kllayout.top = new FormAttachment(remoteLocalSyncLabel, 10);
		kllayout.left = new FormAttachment(remoteLocalSyncLabel, 0, SWT.LEFT);
		replaceRemotelBtn.setLayoutData(kllayout);
						
		// position replaceLocal radio button under keepLocal radio button
		FormData rlayout = new FormData();
		rlayout.top = new FormAttachment(replaceRemotelBtn, 2);
		rlayout.left = new FormAttachment(replaceRemotelBtn, 0, SWT.LEFT);
		replaceLocalBtn.setLayoutData(rlayout);
		
		// position mergeRemoteLocal radio button under replaceLocal radio button
		FormData mlayout = new FormData();
		mlayout.top = new FormAttachment(replaceLocalBtn, 2);
		mlayout.left = new FormAttachment(replaceRemotelBtn, 0, SWT.LEFT);
		mergeRemoteLocalBtn.setLayoutData(mlayout);

		// position askMeWhatToDo radio button under mergeRemoteLocal radio button
		FormData alayout = new FormData();
		alayout.top = new FormAttachment(mergeRemoteLocalBtn, 2);
		alayout.left = new FormAttachment(replaceRemotelBtn, 0, SWT.LEFT);
		remoteLocalAskMeBtn.setLayoutData(alayout);
	}
	
	
	/**
	 * Eleven read-only entries from 0 to 100 in steps of 10, so a percent maps to index
	 * percent/10. A stored 30 selects index 3, showing "30"; a stored 35 also selects index 3
	 * through integer division.
	 */
	private Combo getTransparencyCombo (Composite parent) {
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		
		combo.add("0");
		combo.add("10");
		combo.add("20");
		combo.add("30");
		combo.add("40");
		combo.add("50");
		combo.add("60");
		combo.add("70");
		combo.add("80");
		combo.add("90");
		combo.add("100");
		
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// replace the sample image with one using the selected transparency
				Image origSampleImage = sampleImageLabel.getImage();
				Image newSampleImage = getSampleStatusImage();
				sampleImageLabel.setImage(newSampleImage);
				origSampleImage.dispose();
			}
		});
		
		int transparency = ImHub.getDefault().getPrefAsInt("statusImgBackgroundTransparency");
		combo.select(transparency/10);
		return combo;
	}
	
	/**
	 * Builds a status image for the transparency currently shown in the combo; callers install it
	 * on sampleImageLabel and dispose the image it replaces.
	 */
	public Image getSampleStatusImage() {
		StatusImageKey imgKey = getStatusImgOverlayKey();
		return ImageMgr.getInstance().getStatusImage(imgKey);
	}
	
	/**
	 * Get the status image overlay key for the currently selected transparency
	 * 
	 * @return the status image overlay key
	 */
	private StatusImageKey getStatusImgOverlayKey() {
		// The key is built once from the default community provider's icon and a fixed name. Each
		// call then sets the transparency parsed from the combo text, turns force-update on and
		// caching off, and returns the same instance.
		if (null == sampleStatusImgKey) {
			Image partnerIcon = CommunityUtil.getDefaultCommunityProvider().getIcon();
			sampleStatusImgKey = new StatusImageKey(partnerIcon, "ImHubPreferencePageSample");
		}
		String transparencyText = transparencyCombo.getText();
		sampleStatusImgKey.setBaseImgTransparencyPercent(Integer.parseInt(transparencyText));
		sampleStatusImgKey.setStatus(1);
		sampleStatusImgKey.setForceUpdate(true);
		sampleStatusImgKey.setCacheImg(false);
		
		return sampleStatusImgKey;
	}
	
	/**
	 * Creates the read-only font box and makes tempFont a new Font from ImHub's text font data.
	 * Edits on the page therefore never alter or dispose the font ImHub is using.
	 */
	private Text getFontText(Composite parent) {
		Text fontText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		
		final ImHubPreferencePage thisPP = this;
		
		fontText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Frees tempFont when the text box goes away and clears the field so it is not
				// disposed twice.
				if (tempFont != null && !tempFont.isDisposed()) {
					tempFont.dispose();
					tempFont = null;
				}
			}
		});

		// Create a temp Font instance so the font can be changed without
		// disturbing the current text Font
		Font currentFont = ImHub.getDefault().getTextFont();
		tempFont = new Font(null, currentFont.getFontData());
		
		fontText.setFont(tempFont);
		fontText.setText(thisPP.getFontString(tempFont));
		
		return fontText;
	}
	
	/**
	 * Uses only the first FontData; a font named "Sans" with height 10 gives "Sans, 10 pt".
	 */
	private String getFontString(Font font) {
		
		FontData fontData = font.getFontData()[0];
		String fontName = fontData.getName();
		int fontSize = fontData.getHeight();
		
		return fontName + ", " + fontSize + " pt";
	}
	
	/**
	 * Swaps in a Font built from ImHub's default font data, updates the text box and relays its
	 * parent, then disposes the previous font. The store is changed only when performOk runs
	 * processFontSettings.
	 */
	private void resetDefaultFont() {
		Font oldFont = tempFont;
		tempFont = null;
		
		FontData fontData = ImHub.getDefault().getDefaultFontData();
		
		tempFont = new Font(null, fontData);

		fontText.setFont(tempFont);
		fontText.setText(getFontString(tempFont));
		fontText.getParent().layout();
		
		if (oldFont != null && !oldFont.isDisposed()) {
			oldFont.dispose();
		}
	}
	
	/**
	 * Reset the UI elements to their default value
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		
		if (launchAtStartupBtn != null) {
			launchAtStartupBtn.setSelection(getPreferenceStore().getDefaultBoolean("launchAtStartup"));
		}
		
		if (launchMinimizedBtn != null) {
			launchMinimizedBtn.setSelection(getPreferenceStore().getDefaultBoolean("launchMinimized"));
		}
		
		if (hideWhenMinimizedBtn != null) {
			hideWhenMinimizedBtn.setSelection(getPreferenceStore().getDefaultBoolean("hideWhenMinimized"));
		}

		if (watchLimitWarningBtn != null) {
			watchLimitWarningBtn.setSelection(getPreferenceStore().getDefaultBoolean("warnWhenWatchLimitExceeded"));
		}
		
		if (contactLimitWarningBtn != null) {
            contactLimitWarningBtn.setSelection(getPreferenceStore().getDefaultBoolean("warnWhenContactLimitExceeded"));
        }

        if (blSizeWarningBtn != null) {
            blSizeWarningBtn.setSelection(getPreferenceStore().getDefaultBoolean("warnWhenBlSizeLimitExceeded"));
        }
        
		if (showAddDiagSuccessBtn != null) {
			showAddDiagSuccessBtn.setSelection(getPreferenceStore().getDefaultBoolean("showAddDialogSuccess"));
		}
		
		// This preference lives in the login plugin's preference store
		if (notifyNetConnLostBtn != null) {
			notifyNetConnLostBtn.setSelection(LoginActivator.getDefault().getPreferenceStore().getDefaultBoolean("notifyWhenNetConnLost"));
		}
		
		if (checkForOptionalUpdatesBtn != null) {
		    IPreferenceStore updateStore = getUpdatePreferences();
		    // Shows false when the update store is unavailable.
		    checkForOptionalUpdatesBtn.setSelection(updateStore != null && updateStore.getDefaultBoolean(PREF_OPTIONAL_UPDATE_STARTUP_CHECK));
		}
		
		// Reset the Font to Default
		resetDefaultFont();

		// Reset the background
		showCommunityIconsBtn.setSelection(getPreferenceStore().getDefaultBoolean("showCommunityIconBackground"));
		sampleImageLabel.setEnabled(showCommunityIconsBtn.getSelection());
		transparencyLabel.setEnabled(showCommunityIconsBtn.getSelection());
		if (ImHub.getDefault().isEditable("statusImgBackgroundTransparency")) {
			transparencyCombo.setEnabled(showCommunityIconsBtn.getSelection());
		}
		
		// Reset the transparency
		int transparency = getPreferenceStore().getDefaultInt("statusImgBackgroundTransparency");
		// The combo is set first because getSampleStatusImage parses the combo's text.
		transparencyCombo.select(transparency/10);
		Image origSampleImage = sampleImageLabel.getImage();
		sampleImageLabel.setImage(getSampleStatusImage());
		if (origSampleImage != null && !origSampleImage.isDisposed()) {
			origSampleImage.dispose();
		}

		// Reset the hover buddy card display
		showHoverBizCard.setSelection(getPreferenceStore().getDefaultBoolean("showHoverBizCard"));
		
		// Reset the hide contacts when user is offline default
		hideContactsBtn.setSelection(getPreferenceStore().getDefaultBoolean("hideContactsWhenOffline"));
		
		// The sync buttons exist only outside kiosk mode, so remoteLocalAskMeBtn is null-checked
		// before resetting the group.
		if (remoteLocalAskMeBtn != null) {
			resetContactListSyncButtons();
		}
		
		confirmInvitation.setSelection(getPreferenceStore().getDefaultBoolean(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES));
		
		int value = getPreferenceStore().getDefaultInt(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER);
		confirmInvitationNumber.setValues(value, 0, 100, 0, 1, 10);
		// Matches the listener in createContents: enablement follows the checkbox only when the
		// number key is editable.
		if (ImHub.getDefault().isEditable(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER)) {
			confirmInvitationNumber.setEnabled(confirmInvitation.getSelection());
		}
	}
	
	/**
	 * Sets "ask me" and explicitly clears the other three, because setting a radio's selection in
	 * code does not deselect its siblings in SWT.
	 */
	private void resetContactListSyncButtons() {
		remoteLocalAskMeBtn.setSelection(true);
		replaceRemotelBtn.setSelection(false);
		replaceLocalBtn.setSelection(false);
		mergeRemoteLocalBtn.setSelection(false);
	}
	
	/**
	 * Perform operations that should take place when the apply or OK button is
	 * clicked. In particular, set the login at startup preference and the
	 * contact list font preference.
	 */
	@Override
	public boolean performOk() {
		// Font and transparency are processed first because they may set displayChangeNeeded,
		// which is checked further down.
		processFontSettings();
		processTransparencySettings();
		processLoginAtStartup();
		
		if (launchMinimizedBtn != null) {
			ImHub.getDefault().storePref("launchMinimized", launchMinimizedBtn.getSelection());
	    }
		
		if (hideWhenMinimizedBtn != null) {
			ImHub.getDefault().storePref("hideWhenMinimized", hideWhenMinimizedBtn.getSelection());
	    }
		
		if (watchLimitWarningBtn != null) {
			ImHub.getDefault().storePref("warnWhenWatchLimitExceeded", watchLimitWarningBtn.getSelection());
		}		
		
		if (contactLimitWarningBtn != null) {
            ImHub.getDefault().storePref("warnWhenContactLimitExceeded", contactLimitWarningBtn.getSelection());
        }

        if (blSizeWarningBtn != null) {
            ImHub.getDefault().storePref("warnWhenBlSizeLimitExceeded", blSizeWarningBtn.getSelection());
        }
        
		if(showAddDiagSuccessBtn != null){
			ImHub.getDefault().storePref("showAddDialogSuccess", showAddDiagSuccessBtn.getSelection());
		}

		// This preference lives in the login plugin's preference store
		if (notifyNetConnLostBtn != null) {
			LoginActivator.getDefault().getPreferenceStore().setValue("notifyWhenNetConnLost", notifyNetConnLostBtn.getSelection());
		}
		
		if(checkForOptionalUpdatesBtn != null){
		    setCheckForOptionalUpdatesPref(checkForOptionalUpdatesBtn.getSelection());
		}
		
		ImHub.getDefault().storePref(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES, confirmInvitation.getSelection());
		// The spinner's selection is stored as a whole number.
		ImHub.getDefault().storePref(ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER, confirmInvitationNumber.getSelection());
		
		ImHub.getDefault().storePref("hideContactsWhenOffline", hideContactsBtn.getSelection());
		ImHub.getDefault().storePref("showHoverBizCard", showHoverBizCard.getSelection());
		
		if (remoteLocalAskMeBtn != null) {
			// The "ask me" flag is true only when that radio is selected.
			ImHub.getDefault().storePref("showBuddyListConflictDialog", remoteLocalAskMeBtn.getSelection());
		}
		
		// Null when "ask me" is selected or the sync group is absent, in which case the stored
		// conflict choice keeps its previous value. Selecting merge stores false above and "merge"
		// here.
		String blConflictPref = getRemoteLocalSyncSelection();
		
		if (blConflictPref != null) {
			ImHub.getDefault().storePref("buddyListConflictPref", blConflictPref);
		}
		
		// Re-apply the preference settings if we have made any changes
		if (displayChangeNeeded) {
			ImHub.getDefault().getImHubView().applyDisplayChanges();
		}
		
		// show or hide the contacts according to the hide contacts setting
		if (!hideContactsBtn.getSelection()) {
			ImHub.getDefault().getImHubView().showContacts();
		} else if (!CommunityUtil.isAnyCommunityLoggedIn()) {
			ImHub.getDefault().getImHubView().hideContacts();
		}
		
		// update the status image every time OK is clicked
		ImHub.getDefault().updateStatusImage();
		
		return super.performOk();
	}
	
	/**
	 * Writes the flag to the update store, or does nothing when that store cannot be found.
	 */
	private void setCheckForOptionalUpdatesPref(boolean checkForOptionalUpdatesOnStartup){
	    IPreferenceStore updatePrefs = getUpdatePreferences();
	    if(updatePrefs != null){
	        updatePrefs.setValue(PREF_OPTIONAL_UPDATE_STARTUP_CHECK, checkForOptionalUpdatesOnStartup);
	    }
	}
	
	/**
	 * Reads false when the update store cannot be found.
	 */
	private boolean getCheckForOptionalUpdatesPref(){
	    boolean checkPref = false;
	    
	    IPreferenceStore updatePrefs = getUpdatePreferences();
	    if(updatePrefs != null){
	        checkPref = updatePrefs.getBoolean(PREF_OPTIONAL_UPDATE_STARTUP_CHECK);
	    }
	    
	    return checkPref;
	}
	
	/**
	 * Looks the store up on first use and caches it in updatePrefs.
	 */
	private IPreferenceStore getUpdatePreferences(){
	    if(updatePrefs == null){
	        updatePrefs = PreferenceStoreMgr.getInstance().getPreferenceStore(UPDATE_PLUGIN_ID);
	    }
	    
	    return updatePrefs;
	}
	
	/**
	 * Returns the preference value of the selected radio, mapping the keep-local, replace-local
	 * and merge buttons to "keepLocal", "replaceLocal" and "merge" to match
	 * selectRemoteLocalSyncGroupButton. Returns null when "ask me" is selected or the group was
	 * not created.
	 */
	protected String getRemoteLocalSyncSelection() {
		String blConflictPref = null;
		
		if (replaceRemotelBtn != null && replaceRemotelBtn.getSelection()) {
			blConflictPref = "keepLocal";
			
		} else if (replaceLocalBtn != null && replaceLocalBtn.getSelection()) {
			blConflictPref = "replaceLocal";
			
		} else if (mergeRemoteLocalBtn != null && mergeRemoteLocalBtn.getSelection()) {
			blConflictPref = "merge";
			
		}
		return blConflictPref;
	}

	/**
	 * Process font settings when the user presses OK.
	 */
	private void processFontSettings() {
		// Compares only the first FontData of the page font and ImHub's current font. When they
		// differ, ImHub gets its own new Font copy, so tempFont stays owned by the page, and the
		// FontData is written under PROP_FONT_DEFAULT.
		Font fontFromScreen = tempFont;
		Font currentFont = ImHub.getDefault().getTextFont();
		
		if (!fontFromScreen.getFontData()[0].equals(currentFont.getFontData()[0])) {
			// Save Font info to ImHub Plugin
			ImHub.getDefault().resetTextFont(new Font(null, fontFromScreen.getFontData()));

			// Save Font Pref info to the preference store
			PreferenceConverter.setValue(getPreferenceStore(), ImHub.PROP_FONT_DEFAULT, fontFromScreen.getFontData()[0]);
			
			displayChangeNeeded = true;
		} 
	}
	
	/**
	 * Process transparency settings when user presses OK
	 */
	private void processTransparencySettings() {
		// The combo text is always numeric because the combo is read-only and filled with numbers.
		boolean useCommunityIcons = showCommunityIconsBtn.getSelection();
		boolean currentCommunityIcons = ImHub.getDefault().getPrefAsBoolean("showCommunityIconBackground");
		String transparencyStr = transparencyCombo.getText(); 
		int transparency = Integer.parseInt(transparencyStr);
	
		// With the background on before and after, images refresh only if the chosen percent
		// differs from ImageMgr's current default. Turning it on refreshes with the chosen
		// percent, and turning it off refreshes with 100, the top of the combo's range. Both
		// preferences are stored in every case; for example, going from off to on at 40 while
		// ImageMgr holds 100 sets 40 and refreshes.
		if (currentCommunityIcons && useCommunityIcons) {
			if ( transparency != ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent() ) {
				 refreshPersonStatusImages(transparency);
			}
		} else if (!currentCommunityIcons && useCommunityIcons) {
			refreshPersonStatusImages(transparency);
		} else if (currentCommunityIcons != useCommunityIcons) {
			refreshPersonStatusImages(100);
		}

		ImHub.getDefault().storePref("showCommunityIconBackground", useCommunityIcons );
		ImHub.getDefault().storePref("statusImgBackgroundTransparency", transparency);
	}
	
	private void refreshPersonStatusImages( int transparency) {
		// Acts only when the percent differs from ImageMgr's current default. It updates that
		// default, refreshes person status images without forcing, and flags a display change for
		// performOk.
		if (transparency != ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent()) {
			ImageMgr.getInstance().setDefaultBaseImgTransparencyPercent(transparency);
			StatusImageMgr.getInstance().refreshPersonStatusImages(false); // don't force update
			displayChangeNeeded = true;
		}
	}
	
	/**
	 * Process login at startup when the user presses OK. Note that this a no-op
	 * on platforms other than Windows and when the launchAtStartup button is not available.
	 */
	private void processLoginAtStartup() {
		if(!OSUtils.isWin32()) return; // no action on platforms other than windows
		if(launchAtStartupBtn == null) return;

		boolean loginAtStartup = launchAtStartupBtn.getSelection();
		
		// Store it in ImHub preferences
		ImHub.getDefault().storePref("launchAtStartup", loginAtStartup);

		// Apply the launch at startup setting
		ImHub.getDefault().processLoginAtStartup(loginAtStartup);
	}

	
	/**
	 * Reports true unless the server version yields a build id of 7500 or more. The id is the text
	 * after the first comma, so "x,7600" gives 7600 and returns false. With no comma, indexOf
	 * returns -1 and the whole string is parsed. The value "unknown" keeps true, and any
	 * exception, such as an unparsable id or a missing community, is logged at FINE and also keeps
	 * true.
	 */
	private boolean defaultCommunityHasStorageSizeLimit() {
	    boolean hasStorageLimit = true;
	    
	    try {
    	    Community defaultCommunity = CommunityUtil.getDefaultCommunity();
    	    String version = defaultCommunity.getServerVersion();
    	    if (!"unknown".equals(version)) { //$NON-NLS-1$
    	        // build id follows the comma in the server version
    	        Integer buildId = Integer.parseInt(version.substring(version.indexOf(",")+1)); //$NON-NLS-1$
    	        if (buildId >= 7500) {
    	            hasStorageLimit = false;
    	        }
    	    }
	    } catch (Exception e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.ImHubPreferencePage_23, e);
            }
        }
	    return hasStorageLimit;
	}
	
	/**
	 * Determines if the "Show me a warning if I exceed my ... limit" watch limit preference
	 * should be displayed.
	 * 
	 * The preference is displayed if ANY of the user's communities has a MaxSubscribes policy
	 * limit, or if the client sets a watch limit.
	 */
	private boolean shouldShowWatchLimitNoticePref(){
		boolean result = false;
		
		if(anyCommunityHasWatchLimit() ){
			result = true;
		} else {
			// Check the limit set by the client if the server didn't have one
			if(-1 != PeoplePlugin.getDefault().getWatchLimit()) {
				result = true;
			}
		}

		return result;
	}
	
	

	/**
	 * Checks each community's MaxSubscribes policy, skipping those with no policy or a null value,
	 * and stops at the first value above -1. A value of 0 therefore counts as a limit.
	 */
	private boolean anyCommunityHasWatchLimit() {
		boolean result = false;
		
		for (Community community : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
			Policy maxSubsPolicy = PolicyCache.getInstance().getPolicy(community.getId(), "MaxSubscribes");
			
			if (maxSubsPolicy == null) {
				continue;
			}
			
			Integer maxSubscribes = (Integer)maxSubsPolicy.getAttrValue();

			if (maxSubscribes == null) {
				continue;
			}
			
			if (maxSubscribes > -1) {
				result = true;
				break;
			}
		}
		
		return result;
	}

	
	/**
	 * returns true if the user is allowed to manage plugin updates.
	 * returns false if the branding policy is "entry" or the plugin update
	 * policy is missing or prohibits it.
	 */
	private boolean canUserManagePlugins(){
        Community defaultCommunity = CommunityUtil.getDefaultCommunity();
        
        Policy brandingInfoPolicy = PolicyCache.getInstance().getPolicy(defaultCommunity.getId(), "BrandingInfo");
        if(brandingInfoPolicy != null){
            String policyVal = (String)brandingInfoPolicy.getAttrValue();
            // The comparison ignores case, so "Entry" also blocks plugin management.
            if(policyVal.compareToIgnoreCase("entry") == 0){ //$NON-NLS-1$
                return false;
            }
        }
        
        // When present, the update policy's Boolean value decides; when it is missing, the method
        // returns false.
        Policy allowPluginsPolicy = PolicyCache.getInstance().getPolicy(defaultCommunity.getId(), "AllowUserPluginUpdates");
        if(allowPluginsPolicy != null){
            return (Boolean)allowPluginsPolicy.getAttrValue();
        }
        
        return false;
	}
	
	/**
	 * Pairs each widget with the ImHub key it edits, for the managed store. Widgets that were
	 * never created are added as null. The font key is paired with the text box and both font
	 * buttons, and each of the four radios is paired with both conflict keys. The update and
	 * network checkboxes are registered separately in createContents.
	 */
	private List<UIPreferencePair> createWidgetPrefList() {
		List<UIPreferencePair> pairs = new ArrayList<UIPreferencePair>();
		pairs.add(new UIPreferencePair(launchAtStartupBtn, "launchAtStartup"));
		pairs.add(new UIPreferencePair(launchMinimizedBtn, "launchMinimized"));
		pairs.add(new UIPreferencePair(hideWhenMinimizedBtn, "hideWhenMinimized"));
		pairs.add(new UIPreferencePair(watchLimitWarningBtn, "warnWhenWatchLimitExceeded"));
		pairs.add(new UIPreferencePair(blSizeWarningBtn, "warnWhenBlSizeLimitExceeded"));
		pairs.add(new UIPreferencePair(contactLimitWarningBtn, "warnWhenContactLimitExceeded"));
		pairs.add(new UIPreferencePair(showAddDiagSuccessBtn, "showAddDialogSuccess"));
		pairs.add(new UIPreferencePair(confirmInvitation, ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES));
		pairs.add(new UIPreferencePair(confirmInvitationNumber, ImHub.PROP_CONFIRM_MORE_THAN_X_INVITEES_NUMBER));
		pairs.add(new UIPreferencePair(fontText, ImHub.PROP_FONT_DEFAULT));
		pairs.add(new UIPreferencePair(changeFontBtn, ImHub.PROP_FONT_DEFAULT));
		pairs.add(new UIPreferencePair(resetFontBtn, ImHub.PROP_FONT_DEFAULT));
		pairs.add(new UIPreferencePair(showCommunityIconsBtn, "showCommunityIconBackground"));
		pairs.add(new UIPreferencePair(transparencyCombo, "statusImgBackgroundTransparency"));
		pairs.add(new UIPreferencePair(showHoverBizCard, "showHoverBizCard"));
		pairs.add(new UIPreferencePair(hideContactsBtn, "hideContactsWhenOffline"));
		pairs.add(new UIPreferencePair(replaceRemotelBtn, "showBuddyListConflictDialog"));
		pairs.add(new UIPreferencePair(replaceLocalBtn, "showBuddyListConflictDialog"));
		pairs.add(new UIPreferencePair(mergeRemoteLocalBtn, "showBuddyListConflictDialog"));
		pairs.add(new UIPreferencePair(remoteLocalAskMeBtn, "showBuddyListConflictDialog"));
		pairs.add(new UIPreferencePair(replaceRemotelBtn, "buddyListConflictPref"));
		pairs.add(new UIPreferencePair(replaceLocalBtn, "buddyListConflictPref"));
		pairs.add(new UIPreferencePair(mergeRemoteLocalBtn, "buddyListConflictPref"));
		pairs.add(new UIPreferencePair(remoteLocalAskMeBtn, "buddyListConflictPref"));
		return pairs;
	}
}
