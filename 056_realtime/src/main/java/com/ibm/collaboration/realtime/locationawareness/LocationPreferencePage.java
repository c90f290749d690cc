/*
 * Shows the user's known location profiles in a table and lets them edit one profile through a
 * form below it. init loads the profiles from the plugin's profile manager into knownLocations and
 * makes sure the plugin's current config is in that list. createContents then builds the table and
 * buttons, and createLowerForm builds the form fields, filled from
 * LocationPlugin.getDefault().currentLocConfig. Selecting a table row sets currentSelectedLocation
 * and refills the form through updateLowerForm. performOk builds a new LocProfileConfig from the
 * form, saves preferences and profiles, and either replaces the edited list entry or installs the
 * config as the plugin's current location and announces it. A static time zone cache maps display
 * strings to zone IDs and is shared by all instances under a class-level lock.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTable;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Preference page for viewing and editing the known location profiles and
 * the details of the current location.
 */

public class LocationPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Public identifier for this page; other code can use it to open or select this page in a
	 * preference dialog.
	 */
	public static final String PAGE_ID = "com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences"; //$NON-NLS-1$
	
	private static final String IMHUB_LOCATION = "com.ibm.collaboration.realtime.locationawareness.UpdateLocationInImHub";
	/**
	 * Page ID that the dial-plan link switches to; it is static, so the setter below changes it
	 * for every instance, including pages already open.
	 */
	private static String callRoutingPreferencePageId = "com.ibm.collaboration.realtime.telephony.ui.preferences.SametimeCallRoutingPreferencePage";

	private static final String className = LocationPreferencePage.class.getName();
	/**
	 * Shared logger named after this class; entry and exit of performOk and performCancel are
	 * traced at FINE.
	 */
	public static final Logger logger = Logger.getLogger(className);

	protected String pluginid = "com.ibm.collaboration.realtime.locationawareness";
	/**
	 * Text for the read-only directions field at the top of the page, assigned in createContents.
	 */
	protected String directionText = Messages.LocationProfile;

	protected Text directions;
	/**
	 * Columns of the profile table: profile name, city/state/country, subnet and MAC address, in
	 * that order; redrawTable collapses the last two outside the advanced view.
	 */
	TableColumn col, col2, col3, col4;
	protected LocationContentProvider locationContentProvider;
	/**
	 * The viewer's input is always an array snapshot of knownLocations, so list changes appear
	 * only after setInput is called again.
	 */
	protected org.eclipse.jface.viewers.TableViewer locationTableViewer;
	protected LocationViewSorter locationViewSorter;
	protected LocationLabelProvider labelProvider;

	protected Composite locationGroup;

	protected boolean showEnabledCheckbox = false;

	// Margins between elements
	private static final int MARGIN = 4;

	/**
	 * Whether the subnet and MAC columns are shown; read from the "advancedView" preference in
	 * createContents, toggled by the advanced button and stored again in performOk.
	 */
	private boolean advancedView = false;

	private Button optInButton;
	private Button advancedButton;
	private Button applyButton;
	private Button deleteButton;
	private Button apply2CurrentButton;
	private Button newLocButton;
	private Button setCurrentButton;
	private Text locationText, cityText, stateText, postalCodeText;
	private Combo countryCombo, timezoneCombo;
	/**
	 * Name put into the personal location field by createLowerForm, chosen through a fallback
	 * chain.
	 */
	String showPersonalLocation = "";
	private Button manualModeCheckBox; // button to allow user to switch from Sametime to manual mode operation
	private Button showProfWindow;
	private Text prim_telText, sec_telText, selectedLocation, st_detecr;
	/**
	 * Profile that the form is editing; it is set by table selection, by addNewLocation and by
	 * updateCurrentLocation, and replaced by the saved config in performOk.
	 */
	private LocProfileConfig currentSelectedLocation;
	/**
	 * Copy of the plugin's current config, taken at init and again at save, so later edits to the
	 * live config do not change it.
	 */
	private LocProfileConfig oldCurrentLocation;
	/**
	 * Editable working list of profiles; init replaces it with the manager's list, and it is
	 * written back through setAllProfileConfigs in performOk.
	 */
	private ArrayList<LocProfileConfig> knownLocations = new ArrayList<LocProfileConfig>();
	/**
	 * Parameter signature of a single-String method, used for the reflective lookup of
	 * setCurrentPageId on the dialog.
	 */
	private static Class [] PARMS_1_STRING = new Class [] {String.class};

	/**
	 * Static cache from formatted time zone display string to zone ID; it is built together with
	 * timezoneDisplayStrings and then used by every page instance.
	 */
	private static Map timezoneMap = null;
	/**
	 * Static, collator-sorted set of formatted time zone strings that fills the time zone combo.
	 */
	private static SortedSet timezoneDisplayStrings = null;
	/**
	 * Set when the user agrees to restart after a mode change; performApply then closes the dialog
	 * instead of refreshing the table.
	 */
	private boolean restart = false;

	/**
	 * Replaces the page ID of the call-routing page that the dial-plan link opens; it affects all
	 * instances because the field is static.
	 */
	public static void setCallRoutingPreferencePageId(
			String callRoutingPreferencePageId) {
		LocationPreferencePage.callRoutingPreferencePageId = callRoutingPreferencePageId;
	}

	public LocationPreferencePage() {
		// Initialize your page.
		super();
		directionText = Messages.LocationProfile;
	}

	/**
	 * Builds the page: a description, a scrolled body with a FormLayout composite holding the
	 * directions, the profile table, the action buttons, the lower form, a detection line and the
	 * mode checkboxes. The widgets are chained top to bottom with FormAttachments. The table
	 * viewer is created before the buttons and the form because the selection listener and the
	 * form read currentSelectedLocation and the table columns. The method needs init to have run
	 * first so that knownLocations holds the profiles.
	 */
	protected Control createContents(Composite parent) {
		locationContentProvider = new LocationContentProvider();
		labelProvider = new LocationLabelProvider();
		// store info on whether the advanced view was enabled from last session
		advancedView = LocationPlugin.getDefault().getPrefAsBoolean(
				"advancedView");

		// Width hint of 450 pixels keeps the wrapped description from stretching the dialog to the
		// full length of the text.
		Text description = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
		description.setBackground(parent.getBackground());
		description.setText(Messages.pref_label);
		GridData gridData1 = new GridData();
		gridData1.widthHint = 450;
		description.setLayoutData(gridData1);

		// The page content goes into a scrolled body so that the long form can scroll inside the
		// preference dialog.
		ScrolledPage contents = new ScrolledPage(parent);
		Composite top = contents.getBody();
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		top.setLayout(gl);

		// Create a composite for the contents of this preference page.
		Composite composite = new Composite(top, SWT.NONE);
		composite.setBackground(parent.getBackground());

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 15;

		composite.setLayout(new FormLayout());

		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);

		// Read-only wrapped Text instead of a Label, so the directions can be focused and read by
		// assistive tools.
		directions = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		directions.setBackground(composite.getBackground());
		directions.setText(directionText);

		// create a horizontal seperator
		Label hseperator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);

		//update locationViewSorter and profileTableViewer to implement sorting
		locationViewSorter = new LocationViewSorter(1,
				SWT.DOWN);
		// Initial sort is type 1 (profile name), in the SWT.DOWN direction; the column header
		// listeners replace this sorter later.
		locationTableViewer = this.getTableViewer(composite);
		locationTableViewer.setSorter(locationViewSorter);

		//delete the profile config that is selected from profileLocation
		deleteButton = new Button(composite, SWT.PUSH);
		deleteButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.remove);
		// Removes the selected profile from the working list only; nothing is saved until
		// performOk writes the list.
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				deleteSelected();
			}
		});

		//Add a new ProfileConfig to the table with the default name
		newLocButton = new Button(composite, SWT.PUSH);
		newLocButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.newloc);

		// currently, the newloc button is only available for manual mode.
		newLocButton.setVisible(LocationPlugin.getDefault().getManualMode());

		// Adds a profile with a generated unique name and makes it the current location.
		newLocButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addNewLocation();
			}
		});

		//Set the currently selected LocProilfe Config as the
		//current profile
		setCurrentButton = new Button(composite, SWT.PUSH);
		setCurrentButton.setText(com.ibm.collaboration.realtime.imhub.strings.Messages.setCurrent);

		// currently, the set current button is only available for manual mode.
		setCurrentButton.setVisible(LocationPlugin.getDefault().getManualMode());

		// Makes the selected profile the plugin's current config by reference, then refreshes the
		// table and the form from it.
		setCurrentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				LocationPlugin.getDefault().currentLocConfig = currentSelectedLocation;
				updateCurrentLocation();
			}
		});

		//Apply the currently selected LocProfile Config to the
		//current profile
		apply2CurrentButton = new Button(composite, SWT.PUSH);
		apply2CurrentButton.setText(Messages.apply_selected_to);
		apply2CurrentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				applySelected2Current();
			}
		});

		// Starts the form on the plugin's current config, so the first save edits the current
		// location unless another row is picked.
		currentSelectedLocation = LocationPlugin.getDefault().currentLocConfig;
		// Delete, apply-to-current and set-current are disabled while the selected profile equals
		// the plugin's current config, so the current location cannot be removed or applied to
		// itself.
		locationTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				boolean sameAsCurrent = currentSelectedLocation.equals(LocationPlugin.getDefault().currentLocConfig);
				deleteButton.setEnabled(!sameAsCurrent);
				apply2CurrentButton.setEnabled(!sameAsCurrent);
				setCurrentButton.setEnabled(!sameAsCurrent); 
			}
		});
		// Preselects the current config's row; the table's SWT.Selection listener is not fired by
		// this programmatic selection, which is why currentSelectedLocation was assigned just
		// above.
		StructuredSelection selection = new StructuredSelection(
				LocationPlugin.getDefault().currentLocConfig);
		locationTableViewer.setSelection(selection);

		// create the general section -- the profile key/value pairs
		locationGroup = new Composite(composite, 0);
		// The lower form is filled from the plugin's current config, not from the table selection.
		createLowerForm(locationGroup);
		
		Label detect_loc = new Label(composite, SWT.NONE);
		detect_loc.setText(Messages.pref_detect_localtion);
		
		// This local field is separate from the st_detecr field that createLowerForm creates
		// inside locationGroup; it starts empty.
		Text st_detecr =  new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		st_detecr.setBackground(composite.getBackground());
		st_detecr.setText("");

		// create a horizontal seperator
		Label hseperator2 = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		
		// Hide the manual mode checkBox if the platform is forcing manual mode
		if(LocationPlugin.getDefault().getPrefAsBoolean("forceManualMode")){
			if (logger.isLoggable(Level.FINE)) {
	            logger.fine("Force manual mode; hide the 2 checkboxes"); //$NON-NLS-1$
	        }
		}
		else{
			
			// The manual-mode and profile-window checkboxes exist only when manual mode is not
			// forced; later code must check them for null.
			manualModeCheckBox = new Button(composite, SWT.CHECK);
			manualModeCheckBox.setText(Messages.donotauto);
			manualModeCheckBox.setToolTipText(Messages.donotauto2);
			// Visibility and enablement come from plugin preferences, so an administrator can hide
			// or lock this choice.
			manualModeCheckBox.setVisible(LocationPlugin.getDefault().getPrefAsBoolean("manualModeVisible"));
			manualModeCheckBox.setEnabled(LocationPlugin.getDefault().isEditable("manualModeSelected"));
			// Passes keyboard focus on to the accessible object, so screen readers announce the
			// checkbox itself.
			manualModeCheckBox.addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
					manualModeCheckBox.getAccessible().setFocus(ACC.CHILDID_SELF);
				}

				public void focusLost(FocusEvent e) {
				}
				
			});
			// Checking manual mode forces the profile-window option on and locks it; unchecking
			// clears and unlocks it. Each change is applied only while "showProfWindow" is
			// editable, so a locked preference is never overwritten here.
			manualModeCheckBox.addSelectionListener(new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					if(manualModeCheckBox.getSelection()){
		                if (LocationPlugin.getDefault().isEditable("showProfWindow")) {
		                    showProfWindow.setSelection(true);
		                    showProfWindow.setEnabled(false);
		                }
					}
					else{
		                if (LocationPlugin.getDefault().isEditable("showProfWindow")) {
		                    showProfWindow.setSelection(false);
		                    showProfWindow.setEnabled(true);
		                }
					}
				}

	                });
			// Setting the selection programmatically does not fire the listener above, so the
			// matching profile-window state is computed separately below.
			manualModeCheckBox.setSelection(LocationPlugin.getDefault().getPrefAsBoolean("manualModeSelected"));
				

			// This is created after the listener that uses it, which works because the listener
			// runs only when the user clicks, after construction.
			showProfWindow = new Button(composite, SWT.CHECK);
	        showProfWindow.setText(Messages.donotshow);
	        showProfWindow.setToolTipText(Messages.BySelectingthis);
	        // Disabled in manual mode, matching what the manual-mode listener does when the box is
	        // checked.
	        showProfWindow.setEnabled(!LocationPlugin.getDefault().getManualMode() && LocationPlugin.getDefault().isEditable("showProfWindow"));
	        // Checked if manual mode is on or the stored preference says so; for example, manual
	        // mode on with the preference false still shows the box checked.
	        boolean isSelected=LocationPlugin.getDefault().getManualMode() || LocationPlugin. getDefault().getPrefAsBoolean("showProfWindow");
	        showProfWindow.setSelection(isSelected);
		}
		
        // Set up layout for activationGroup
		FormData formData = new FormData();
		// Each widget is attached below the one above it, and left and right edges are inset by
		// MARGIN pixels from the composite.
		formData.top = new FormAttachment(0, MARGIN);
		formData.left = new FormAttachment(0, MARGIN);
		formData.right = new FormAttachment(100, -MARGIN);
		directions.setLayoutData(formData);

		// Set up the hseperator under the directions
		formData = new FormData();
		formData.top = new FormAttachment(directions, MARGIN);
		formData.left = new FormAttachment(0, MARGIN);
		formData.right = new FormAttachment(100, -MARGIN);
		hseperator.setLayoutData(formData);
		
		//specify where the tableViewer goes
		formData = new FormData();
		// The table sits 10 pixels below the separator, a little more than MARGIN, to set it apart
		// from the heading.
		formData.top = new FormAttachment(hseperator, 10);
		formData.left = new FormAttachment(0, MARGIN);
		formData.right = new FormAttachment(100, -MARGIN);
		// With more than four profiles the table height is fixed at 80 pixels and scrolls
		// vertically; with four or fewer it takes its natural height.
		if ( locationTableViewer.getTable().getItemCount() > 4 )
			formData.height = 80;
		locationTableViewer.getTable().setLayoutData(formData);
		
		//specify where the delete button goes
		formData = new FormData();
		// The four action buttons form one row under the table, each attached to the right edge of
		// the one before it.
		formData.top = new FormAttachment(locationTableViewer.getTable(),
				MARGIN);
		formData.left = new FormAttachment(0, MARGIN);
		deleteButton.setLayoutData(formData);
		
		//specify where the apply2Current button goes
		formData = new FormData();
		formData.top = new FormAttachment(locationTableViewer.getTable(),
				MARGIN);
		formData.left = new FormAttachment(deleteButton, MARGIN);
		apply2CurrentButton.setLayoutData(formData);

		//specify where the newLoc button goes
		formData = new FormData();
		formData.top = new FormAttachment(locationTableViewer.getTable(),
				MARGIN);
		formData.left = new FormAttachment(apply2CurrentButton, MARGIN);
		newLocButton.setLayoutData(formData);

		//specify where the setLoc  button goes
		formData = new FormData();
		formData.top = new FormAttachment(locationTableViewer.getTable(),
				MARGIN);
		formData.left = new FormAttachment(newLocButton, MARGIN);
		setCurrentButton.setLayoutData(formData);
	
		//specify where the Location fields goes
		formData = new FormData();
		formData.top = new FormAttachment(setCurrentButton, MARGIN);
		formData.left = new FormAttachment(0, MARGIN);
		formData.right = new FormAttachment(100, -MARGIN);
		locationGroup.setLayoutData(formData);
		
		//specify where the detectLabel goes
		formData = new FormData();
		// SWT.BOTTOM attaches to the bottom edge of locationGroup plus MARGIN, which leaves white
		// space under the form fields.
		formData.top = new FormAttachment(locationGroup, MARGIN, SWT.BOTTOM);// add 4 pixels to the fields for a bit of white space
		formData.left = new FormAttachment(0, MARGIN);
		detect_loc.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(locationGroup, MARGIN, SWT.BOTTOM);
		formData.left = new FormAttachment(detect_loc, 0, SWT.RIGHT);
		st_detecr.setLayoutData(formData);
		
		//specify where the next horizontal seperator will go
		formData = new FormData();
		formData.top = new FormAttachment(detect_loc, MARGIN, SWT.BOTTOM);
		formData.left = new FormAttachment(0, MARGIN);
		formData.right = new FormAttachment(100, -MARGIN);
		hseperator2.setLayoutData(formData);
		
		// Make sure manual mode check buttons exist (might not if forcing manual mode)
		if(manualModeCheckBox != null && showProfWindow != null){
			// These attachments are made only when both checkboxes were created; in forced manual
			// mode the separator is the last widget.
			formData = new FormData();
			formData.top = new FormAttachment(hseperator2, MARGIN, SWT.BOTTOM);// add 4 pixels to the fields for a bit of white space
			formData.left = new FormAttachment(0, 6);
			formData.right = new FormAttachment(100, -MARGIN);
			manualModeCheckBox.setLayoutData(formData);
			
			formData = new FormData();
			formData.top = new FormAttachment(manualModeCheckBox, 4);
			formData.left = new FormAttachment(0, 6);
			formData.right = new FormAttachment(100, -MARGIN);
			showProfWindow.setLayoutData(formData);
		}

		// Sizes the columns now that the table has content, so the subnet and MAC columns follow
		// the saved advanced-view state from the start.
		redrawTable();
		
		// On this macOS release the table is packed again so that it lays out to its full size.
		if ( OSUtils.isMacYosemite() )
		      locationTableViewer.getTable().pack();

		return composite;
	}

	/**
	 * Switches the advanced button label between show and hide, then lays out the grandparent so
	 * the new label width fits in the button bar.
	 */
	protected void refreshAdvancedButton() {
		if (advancedView) {
			advancedButton.setText(Messages.hide_advanced_view); //$NON-NLS-1$
		} else {
			advancedButton.setText(Messages.show_advanced_view); //$NON-NLS-1$
		}

		advancedButton.redraw();
		advancedButton.getParent().getParent().layout();
	}

	/**
	 * init turned off the default Defaults/Apply buttons, so this adds an advanced-view toggle and
	 * a custom Apply button to the dialog's button bar.
	 */
	protected void contributeButtons(Composite parent) {
		// Must be created before refreshAdvancedButton runs, because that method sets the label
		// and lays out the parent.
		advancedButton = new Button(parent, SWT.PUSH);
		refreshAdvancedButton();
		// The toggle is hidden when the "advancedView" preference is not editable.
		advancedButton.setVisible(LocationPlugin.getDefault().isEditable(
		    "advancedView"));
		advancedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				advancedView = !advancedView;
				redrawTable();
				refreshAdvancedButton();
			}
		});

		// Apply runs performApply, which saves through performOk and then refreshes the table
		// unless a restart was requested.
		applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(JFaceResources.getString("apply"));//$NON-NLS-1$
		Dialog.applyDialogFont(applyButton);

		// Width is the larger of the standard dialog button width and the label's natural width,
		// so long translated labels are not cut off.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.widthHint = Math.max(widthHint, minSize.x);
		applyButton.setLayoutData(data);

		// Clicking Apply runs performApply, which saves through performOk and then either closes
		// the dialog for a restart or refreshes the table.
		applyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				performApply();
			}
		});
		// increase the parent's column count to include the extra buttons
		((GridLayout) parent.getLayout()).numColumns += 2;
	}

	// refresh the table and the lower form from the plugin's current location
	private void updateCurrentLocation(){
		// Follows the plugin's current config, so after any list change the form goes back to
		// editing the current location.
		currentSelectedLocation = LocationPlugin.getDefault().currentLocConfig;
		// A new array snapshot is needed because the content provider returns the input array as
		// it is and does not watch knownLocations.
		locationTableViewer.setInput(knownLocations.toArray());
		// Reselects the current row after the input reset, which would otherwise drop the
		// selection.
		locationTableViewer.setSelection(new StructuredSelection(currentSelectedLocation));
			redrawTable();
		updateLowerForm(currentSelectedLocation);
	}

	/**
	 * Removes by equals, so every entry equal to the selected one is affected only if remove finds
	 * it first; the first matching entry is removed and the view returns to the current location.
	 */
	private void deleteSelected() {
		knownLocations.remove(currentSelectedLocation);
		updateCurrentLocation();
	}

	// copy the currently selected profile to the current profile, show feedback, 
	// and return the focus to the table.
	private void applySelected2Current() {
		// Nothing to copy when the selected profile already equals the current config.
		if (currentSelectedLocation.equals(LocationPlugin.getDefault().currentLocConfig)) return;
		
		// Copies the selected profile's fields into the plugin's current config object, or into a
		// new one if it is null, so the current entry keeps its identity in knownLocations.
		LocationPlugin.getDefault().currentLocConfig = 
			copyLocProfileLocation(currentSelectedLocation, LocationPlugin.getDefault().currentLocConfig);
		updateCurrentLocation();
		
		// restore the focus to the table, where it was when this method was called
		locationTableViewer.getTable().setFocus();
}
	
	// copy from gModTaskContext to currentSametimeContext or a new instance if none is passed in
	// return the input object if gModTaskContext is null
	private LocProfileConfig copyLocProfileLocation(LocProfileConfig gModTaskContext, LocProfileConfig currentSametimeContext){
		// A null source leaves the target as it is, possibly null.
		if (gModTaskContext == null) return currentSametimeContext; // by definition
		// A null target gets a fresh config, so the caller always receives an object when the
		// source is non-null.
		if (currentSametimeContext == null) currentSametimeContext = new LocProfileConfig();
		currentSametimeContext.setCity(gModTaskContext.getCity());
		currentSametimeContext.setCountry(gModTaskContext.getCountry());
		currentSametimeContext.setTimezone(gModTaskContext.getTimezone());
		currentSametimeContext.setActualTimezone(gModTaskContext.getActualTimezone());
		currentSametimeContext.setIbm_loc(gModTaskContext.getIbm_loc());
		currentSametimeContext.setPostal_code(gModTaskContext.getPostal_code());
		currentSametimeContext.setPrim_tel(gModTaskContext.getPrim_tel());
		currentSametimeContext.setSec_tel(gModTaskContext.getSec_tel());
		currentSametimeContext.setShare_loc(gModTaskContext.isShare_loc());
		currentSametimeContext.setState(gModTaskContext.getState());
		// dont let manual mode clobber the user typed profile name:
		if (!LocationPlugin.getDefault().getManualMode()) currentSametimeContext.setPersonal_loc(gModTaskContext.getPersonal_loc());
		return currentSametimeContext;
	}

	/**
	 * Creates a profile that is shared by default, named "new location N" with the first unused N,
	 * appends it and makes it the plugin's current config.
	 */
	private void addNewLocation(){
		// create the new profile 
		currentSelectedLocation = new LocProfileConfig();
		// The name must be chosen before the profile joins knownLocations, because
		// getNewLocationName checks against that list.
		currentSelectedLocation.setPersonal_loc(getNewLocationName());
		currentSelectedLocation.setShare_loc(true); // default sharing to true

		// add the new profile and set it current.
		knownLocations.add(currentSelectedLocation);
		// Becomes current at once; the user has not confirmed anything yet, and performOk saves it
		// later.
		LocationPlugin.getDefault().currentLocConfig = currentSelectedLocation;
		// Disabled because the new profile is now the current one, which must not be deleted.
		deleteButton.setEnabled(false);
		updateCurrentLocation();
	}

	/**
	 * Tries names built from Messages.newLocation with index 1, 2, 3 and so on, and returns the
	 * first one whose probe config is not found in knownLocations.
	 */
	private String getNewLocationName(){
		int index = 1;
		String profileName = "";
		LocProfileConfig profile = null;
		// Each probe holds only the candidate name; whether the loop ends depends on how
		// LocProfileConfig.equals compares such a probe with stored profiles.
		do{
			// For index 1 the first candidate is the message bound with 1; if that name matches a
			// known profile the loop tries 2, and so on.
			profileName = Messages.bind(Messages.newLocation, index);
			profile = new LocProfileConfig();
			profile.setPersonal_loc(profileName);
			index++;
		} while (isKnownLocation(profile));
		return profileName;
	}

	/**
	 * Linear scan using LocProfileConfig.equals; an empty list always returns false.
	 */
	private boolean isKnownLocation(LocProfileConfig match){
		
		for (LocProfileConfig profile : knownLocations){
			if (!profile.equals(match)) continue;
			return true;
		}
		return false;
	}

	/**
	 * Packs the name and location columns to their content; in the advanced view the subnet and
	 * MAC columns are packed as well, otherwise they are set to width zero so they take no space.
	 */
	private void redrawTable(){
		col.pack();
		col2.pack();
		if (advancedView) {
			col3.pack();
			col4.pack();
		}
		else{
			// Width zero hides the column while keeping column indexes 2 and 3 stable for the
			// label provider and sorters.
			col3.setWidth(0);
			col4.setWidth(0);
		}
		locationTableViewer.getTable().redraw();

	}

	/**
	 * Builds the four-column form for editing a profile. Every field starts from the plugin's
	 * current config, with fallbacks for empty values. It also creates the fields that
	 * updateLowerForm and performOk later read, so it must run before either of them.
	 */
	protected void createLowerForm(Composite profileGroup) {
		GridLayout gl1 = new GridLayout();
		// Four columns: most rows are a label plus a field spanning three columns, and city/state
		// share one row as two label-field pairs.
		gl1.numColumns = 4;
		gl1.makeColumnsEqualWidth = false;
		profileGroup.setLayout(gl1);

		// Header naming the profile being edited; when the current config has no personal name it
		// shows a generic current-location caption.
		selectedLocation = new Text(profileGroup, SWT.READ_ONLY);
		if (LocationPlugin.getDefault().currentLocConfig.getPersonal_loc().length() > 0){
			selectedLocation.setText(Messages.bind(Messages.settings_for_selected_location, LocationPlugin.getDefault().currentLocConfig.getPersonal_loc()));}
		else{
			selectedLocation.setText(Messages.CURRENT_LOC_PREFIX +" "+ Messages.LocationAwarenessPlugIn_197);}
		// change the background color
		selectedLocation.setBackground(profileGroup.getBackground());
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		data.verticalIndent = 10;
		selectedLocation.setLayoutData(data);
		
		Label hseperator = new Label(profileGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		hseperator.setLayoutData(data);
		
		// Assigns the st_detecr field; the detection hint shows only when automatic detection is
		// on, and is blank in manual mode.
		st_detecr = new Text(profileGroup, SWT.READ_ONLY | SWT.WRAP);
		st_detecr.setBackground(profileGroup.getBackground());
		if(LocationPlugin.getDefault().getManualMode()){
			st_detecr.setText("");
		}else{
			st_detecr.setText(Messages.sametime_can_detect_your_network);
		}

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		st_detecr.setLayoutData(data);
		
		// Add opt-in for share location with IMHUB 
		optInButton = new Button(profileGroup, SWT.CHECK);
		// Opt-in checkbox for sharing the location; it starts from whether the plugin reports the
		// selected profile as shared.
		optInButton.setText(Messages.LocationAwarenessPlugIn_27);
		optInButton.setToolTipText(Messages.LocationAwarenessPlugIn_28);
		optInButton.setEnabled(LocationPlugin.getDefault().isEditable("optIn"));
		
		//check whether current location is shared
		optInButton.setSelection(LocationPlugin.getDefault().isLocationShared(currentSelectedLocation));
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		optInButton.setLayoutData(data);

		// Explanatory text under the opt-in checkbox, spanning all four columns.
		Text optinLbl = new Text(profileGroup, SWT.READ_ONLY | SWT.WRAP);
		optinLbl.setBackground(profileGroup.getBackground());
		optinLbl.setText(Messages.LocationAwarenessPlugIn_29);
		
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 4;
		optinLbl.setLayoutData(data);

		Label personalLocLabel = new Label(profileGroup, SWT.NONE);
		personalLocLabel.setText(Messages.LocationAwarenessPlugIn_30);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		personalLocLabel.setLayoutData(data);
		
		// Profile name field; its text becomes both the profile name (in manual mode) and the
		// personal location when saved.
		locationText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		locationText.setLayoutData(data);
		locationText.setToolTipText(Messages.Personal_location_Text_Tooltip);
		
		// take the location from the current config, else from the
		// current personal location, else leave it empty
		
			if (LocationPlugin.getDefault().currentLocConfig.getPersonal_loc() != null && 
				LocationPlugin.getDefault().currentLocConfig.getPersonal_loc() != ""){
				showPersonalLocation = LocationPlugin.getDefault().currentLocConfig.getPersonal_loc();
			}
			else if(LocationPlugin.getDefault().currentPersonalLocation != null &&
					LocationPlugin.getDefault().currentPersonalLocation != "" &&
					! (LocationPlugin.getDefault().currentPersonalLocation).equals(Messages.LocationAwarenessPlugIn_197) &&
					! (LocationPlugin.getDefault().currentPersonalLocation).equals(Messages.LocationAwarenessPlugIn_198) &&
					! (LocationPlugin.getDefault().currentPersonalLocation).equals(Messages.LocationAwarenessPlugIn_199) &&
					! (LocationPlugin.getDefault().currentPersonalLocation).equals("query failing")){
				showPersonalLocation = LocationPlugin.getDefault().currentPersonalLocation;
			}
			else if (LocationPlugin.getDefault().locationUnknown){
				showPersonalLocation = "";
			} else {
					showPersonalLocation = "";
					}
		// Result of the chain above: the current config's name, otherwise the plugin's personal
		// location unless it is one of three placeholder messages or "query failing", otherwise
		// empty.
		locationText.setText(showPersonalLocation);

		Label cityLabel = new Label(profileGroup, SWT.NONE);
		cityLabel.setText(Messages.City);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		cityLabel.setLayoutData(data);

		cityText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		cityText.setLayoutData(data);
		// City and state are copied straight from the current config, with no null fallback.
		cityText.setText(LocationPlugin.getDefault().currentLocConfig.getCity());
		cityText.setToolTipText(Messages.City_Text_Tooltip);
		
		Label state = new Label(profileGroup, SWT.NONE);
		state.setText(Messages.State);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		state.setLayoutData(data);

		stateText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		stateText.setText(LocationPlugin.getDefault().currentLocConfig.getState());
		stateText.setToolTipText(Messages.State_Text_Tooltip);
		stateText.setLayoutData(data);

		Label postalCodeLabel = new Label(profileGroup, SWT.NONE);
		postalCodeLabel.setText(Messages.LocationAwarenessPlugIn_39);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		postalCodeLabel.setLayoutData(data);

		postalCodeText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		postalCodeText.setLayoutData(data);
		
		// Postal code stays empty unless the current config has one.
		String postal_code = "";
		if (LocationPlugin.getDefault().currentLocConfig.getPostal_code() != null &&
				LocationPlugin.getDefault().currentLocConfig.getPostal_code() != ""){
			postal_code = LocationPlugin.getDefault().currentLocConfig.getPostal_code();
			if (LocationPlugin.logger.isLoggable(Level.INFO)) {
				LocationPlugin.logger.log(Level.INFO, "Using EclipsePlugin.getDefault().currentLocConfig.getPostal_code()");
			}
		}
		
		postalCodeText.setText(postal_code);
		postalCodeText.setToolTipText(Messages.Postal_code_Text_Tooltip);
		
		Label countryLabel = new Label(profileGroup, SWT.NONE);
		countryLabel.setText(Messages.Country);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		countryLabel.setLayoutData(data);

		// fall back to the last known country code, or US, when no country code is set
		if (LocationPlugin.getDefault().currentCountryCode == null || LocationPlugin.getDefault().currentCountryCode.length() == 0 ) {
			// Writes the fallback into plugin state, so later reads of currentCountryCode also see
			// the last known code or "US".
			if (LocationPlugin.getDefault().lastKnownCountryCode != null ) {
				LocationPlugin.getDefault().currentCountryCode = LocationPlugin.getDefault().lastKnownCountryCode;
			}else
				LocationPlugin.getDefault().currentCountryCode = "US";
		}
		
		// READ_ONLY means the user can only pick items, and performOk later reads the first two
		// characters of the chosen item.
		countryCombo = new Combo(profileGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Span 4 minus 1 gives 3 columns next to the country label, filling the four-column row.
		updateCountryCombo(4);

		Label timezoneLabel = new Label(profileGroup, SWT.NONE);
		timezoneLabel.setText(Messages.Timezone);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		timezoneLabel.setLayoutData(data);

		// Read-only, so the chosen text is always a formatted display string that can be looked up
		// in timezoneMap.
		timezoneCombo = new Combo(profileGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		timezoneCombo.setLayoutData(data);
		timezoneCombo.setToolTipText(Messages.Timezone_Combo_Tooltip);
		// Adds one item at once so the combo shows the profile's zone before the background job
		// fills the full list.
		setTimeZoneComboText(true);
		// Replaces the placeholder item with the full sorted list once it is built, then reselects
		// the profile's zone without adding it again.
		updateTimezoneCombo();
		
		Label prim_telLabel = new Label(profileGroup, SWT.NONE);
		prim_telLabel.setText(Messages.Primary_phone_number);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		prim_telLabel.setLayoutData(data);

		prim_telText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		
		// Directory telephone fallback, taken from the local person in the default community when
		// that person and their directory info exist.
		String tel = null;
		// Order of precedence for the primary phone: the config value if non-null (even if empty),
		// then a non-empty directory telephone, then empty.
		Person peep = PeopleUtil.getLocalPerson(CommunityUtil.getDefaultCommunity());
		if (peep != null){
			DirectoryInfo info = peep.getDirectoryInfo();
			if (info != null){
				tel = (String) info.get("Telephone"); //$NON-NLS-1$
			}
		}
		if (LocationPlugin.getDefault().currentLocConfig.getPrim_tel() != null){
			prim_telText.setText(LocationPlugin.getDefault().currentLocConfig.getPrim_tel());
		}else if (tel != null && tel.length() > 0){
			prim_telText.setText(tel);
		}else{
			prim_telText.setText("");
		}
		prim_telText.setToolTipText(Messages.Primary_phone_number_Text_Tooltip);
		prim_telText.setLayoutData(data);
		// When SUT is enabled the primary phone row is hidden and, further down, gets no
		// Enter-to-save listener.
		if (PlatformUtil.isSutEnabled()) {
			prim_telLabel.setVisible(false);
			prim_telText.setVisible(false);
		}
		// the secondary phone label and field are kept hidden
		Label sec_telLabel = new Label(profileGroup, SWT.NONE);
		// The secondary phone label and field are created but hidden; performOk still saves
		// whatever the field holds, which is the config's value or empty.
		sec_telLabel.setText(Messages.Secondary_phone_number); //$NON-NLS-1$
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		sec_telLabel.setLayoutData(data);
		sec_telLabel.setVisible(false);
		sec_telText = new Text(profileGroup, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 1;
		sec_telText.setText(LocationPlugin.getDefault().currentLocConfig.getSec_tel() != null ? 
				LocationPlugin.getDefault().currentLocConfig.getSec_tel(): "");
		sec_telText.setLayoutData(data);
		sec_telText.setVisible(false);
		
		//Add a link to the dial plan settings for users to configure 
		//call routing prior to making a call
		if ( WorkbenchAdapter.getInstance().getPreferenceNode(callRoutingPreferencePageId) != null &&
				!WorkbenchAdapter.getInstance().isPreferencePageFiltered(callRoutingPreferencePageId)) {
				// The link appears only when the call-routing page is registered and not filtered
				// out of the preference tree.
				Link modifyDialPlanLink = new Link(profileGroup, SWT.WRAP);
				modifyDialPlanLink.setLayoutData( new GridData());
				modifyDialPlanLink.setText(Messages.link_routing_calls);
				// Screen readers receive the link text with its <a> and </a> markup removed, both
				// as value and as name, with the role reported as a link.
				modifyDialPlanLink.getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getValue(AccessibleControlEvent e) {
						e.result = Messages.link_routing_calls
								.replaceAll("<a>", "") //$NON-NLS-1$ //$NON-NLS-2$
								.replaceAll("</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}

					public void getRole(AccessibleControlEvent e) {
						e.detail = ACC.ROLE_LINK;
					}
				});
				modifyDialPlanLink.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = Messages.link_routing_calls
								.replaceAll("<a>", "") //$NON-NLS-1$ //$NON-NLS-2$
								.replaceAll("</a>", ""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				});
				data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 4;
				modifyDialPlanLink.setLayoutData(data);

				
				// Switches the dialog to the call-routing page, posted asynchronously so the
				// switch happens after the current event finishes.
				modifyDialPlanLink.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
		                        IPreferencePageContainer container = getContainer();
	                            if (container instanceof PreferenceDialog) {
	                            	Class clazz = container.getClass();
	                            	try {
										// setCurrentPageId is found by reflection on the runtime
										// dialog class; if it is absent or fails, the error is
										// ignored and the page stays as it is.
										Method method = clazz.getMethod("setCurrentPageId", PARMS_1_STRING);
										if ( method != null ) method.invoke(container, callRoutingPreferencePageId);
									} catch (Throwable t) {
										// ignore it.  just don't open the dialog
									}
	                            }
		                            
							}
						});
					}
				});
				
				// Cancelling the Return traversal on the link keeps Enter from also pressing the
				// dialog's default button.
				modifyDialPlanLink.addTraverseListener(new TraverseListener() {

					public void keyTraversed(TraverseEvent e) {
						// swallow the return key traversal on the link
						if(e.detail == SWT.TRAVERSE_RETURN) {
							e.detail = SWT.TRAVERSE_NONE;
							e.doit = false;
						}						
					}
					
				});

		}
		
		// Pressing Enter on the opt-in checkbox saves through performOk.
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent ke) {
				if (ke.character == '\n' || ke.character == '\r' ) performOk();
			}
		};
		// Default selection, which Text fields and combos raise on Enter, also saves through
		// performOk.
		SelectionAdapter selectionListener = new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				performOk();
			}
		};
		optInButton.addKeyListener(keyAdapter);
		locationText.addSelectionListener(selectionListener);
		postalCodeText.addSelectionListener(selectionListener);
		countryCombo.addSelectionListener(selectionListener);
		cityText.addSelectionListener(selectionListener);
		stateText.addSelectionListener(selectionListener);
		// The primary phone gets the save-on-Enter listener only when it is visible.
		if (!PlatformUtil.isSutEnabled())
			prim_telText.addSelectionListener(selectionListener);
		timezoneCombo.addSelectionListener(selectionListener);
		// Packs the form to its preferred size before the outer FormLayout positions it.
		profileGroup.pack();
	}

	/**
	 * Sets the combo's text right away and fills its list later in a UI job; size is the grid
	 * column count, and the combo spans size minus 1 columns.
	 */
	private void updateCountryCombo(int size) {
		// Clears old text before the job adds items, so nothing stale shows while the list loads.
		countryCombo.setText("");
		// Filling about 250 items is deferred to a UIJob so that building the page is not held up.
		UIJob job1 = new UIJob("update country combo") { //$NON-NLS-1$
		public IStatus runInUIThread(IProgressMonitor monitor) {				
				// ISO codes are sorted alphabetically, so item index j in the combo matches index
				// j in this array because the combo starts with no items.
				String[] countries = Locale.getISOCountries();
				Arrays.sort(countries);
				String country = null;
				// A preselected country is chosen only when the current config has a profile name:
				// its own country, or the JVM's user.country property if that is empty.
				if (LocationPlugin.getDefault().currentLocConfig.getProfile_name() != null) {
					if (LocationPlugin.getDefault().currentLocConfig.getCountry() != null &&
							LocationPlugin.getDefault().currentLocConfig.getCountry().length() > 0) {
						country = LocationPlugin.getDefault().currentLocConfig.getCountry();
					} else {
						country = System.getProperty("user.country"); //$NON-NLS-1$
					}
				}
				// Each item is "CODE - Name"; for example the code US gives an item that starts
				// with "US - ", which updateLowerForm matches by prefix and performOk cuts back to
				// "US".
				for( int j = 0; j < countries.length; j++ ) {
					// The country name is shown in the default locale; if ICU returns only the
					// code, the JVM's English name is used instead.
					String displayCountry = ULocale.getDisplayCountry("en_" + countries[j], ULocale.getDefault()); //$NON-NLS-1$
					if( countries[j].equals(displayCountry) ) {
						displayCountry = new Locale("en", countries[j]).getDisplayCountry(new Locale("en_US")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					String countryDisplay = countries[j] + " - " + displayCountry; //$NON-NLS-1$
					// The page may have been closed before the job ran, so items are added only
					// while the combo still exists.
					if( ( countryCombo != null ) && ( !countryCombo.isDisposed() ) ) {
						countryCombo.add(countryDisplay);
						if( country != null ) {
							if( country.equals(countries[j]) ) {
								// Selecting by j relies on the one-to-one index match noted above.
								countryCombo.select(j);
							}
						}
					}	
				}
				return Status.OK_STATUS;
			}
		};
		// The job runs later on the UI thread, so the code below runs first, while the combo is
		// still empty.
		job1.schedule();
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// With size 4 the combo spans 3 columns after its label.
		data.horizontalSpan = size - 1;
		countryCombo.setLayoutData(data);
		String country ="";
		// The synchronous text comes from the config's country, otherwise from the detected
		// country code when the network location is shareable; otherwise it stays empty and the
		// tooltip asks the user to choose.
		if (LocationPlugin.getDefault().currentLocConfig.getCountry() != null && 
				LocationPlugin.getDefault().currentLocConfig.getCountry() != ""){
			country = LocationPlugin.getDefault().currentLocConfig.getCountry();
			}
		else if(LocationPlugin.getDefault().shareableNetworkLocation){
			country = LocationPlugin.getDefault().currentCountryCode;
			countryCombo.setToolTipText(Messages.Country_Text_Tooltip);
			}
		else{
		// tooltip telling the user to enter the country
		countryCombo.setToolTipText(Messages.LocationAwarenessPlugIn_49);
		}
		// Applies the text chosen above, which the UI job may later replace by selecting an item.
		countryCombo.setText(country);
	}

	/**
	 * Works out which time zone string to show for the plugin's current config and sets it as the
	 * combo text; add also inserts it as an item, used before the full list exists.
	 */
	private void setTimeZoneComboText(boolean add) {
		String timezone = "";
		// A config with no profile name uses the JVM default zone, formatted.
		if (LocationPlugin.getDefault().currentLocConfig.getProfile_name()== null) {
			String currentTimeZone = TimeZone.getDefault().getID();
			timezone = getFormattedTimezoneString(currentTimeZone);
		} else {
			// A stored zone ID is preferred, because formatting it always gives a key that exists
			// in timezoneMap.
			if (LocationPlugin.getDefault().currentLocConfig.getActualTimezone() != null &&
					LocationPlugin.getDefault().currentLocConfig.getActualTimezone() != "") {
				timezone = getFormattedTimezoneString(LocationPlugin.getDefault().currentLocConfig.getActualTimezone());
			} else {
				if (LocationPlugin.getDefault().currentLocConfig.getProfile_name() != null && 
						LocationPlugin.getDefault().currentLocConfig.getTimezone() != null &&
						LocationPlugin.getDefault().currentLocConfig.getTimezone() != "") {
					// Builds the shared cache if it is missing; getTimezoneMap below would also do
					// this.
					if (timezoneMap == null) {
						getTimezoneDisplayStrings();
					} 
					// The stored timezone field holds a display string, so it is checked against
					// the map's keys.
					String tz = (String)getTimezoneMap().get(LocationPlugin.getDefault().currentLocConfig.getTimezone());
					if (tz != null) {
						timezone = LocationPlugin.getDefault().currentLocConfig.getTimezone();
					}
					else {
						// If the display string is not a key, the other form with or without the
						// word "Time" is tried; if neither matches, timezone stays empty.
						String alternate = convertToAlternateTimeZoneString(LocationPlugin.getDefault().currentLocConfig.getTimezone());
						if (alternate != null && getTimezoneMap().get(alternate) != null) {
							timezone = alternate;
						}
					}
				} else {
					timezone = getFormattedTimezoneString(TimeZone.getDefault().getID());
				}
			}
		}
		// add is true only for the first call from createLowerForm; after the job fills the list,
		// the text is set without adding a duplicate.
		if (add) {
			timezoneCombo.add(timezone);
		}
		timezoneCombo.setText(timezone);
		}
		
		/**
		 * Converts between two forms of a zone display string. If the text contains " Time", every
		 * occurrence is removed, so "Eastern Standard Time (GMT -05:00)" becomes "Eastern Standard
		 * (GMT -05:00)". Otherwise "Time " is inserted before "(GMT", which turns the second form
		 * back into the first. The result is null when "(GMT" is missing or at position 0.
		 */
		private String convertToAlternateTimeZoneString(String timezoneString) {
			// replaceAll treats its first argument as a regular expression; " Time" has no special
			// characters, so it matches literally.
			if (timezoneString.contains(" Time")) {
				return timezoneString.replaceAll(" Time", "");
			} else {
				// Index 0 would leave no name before the offset, so it is treated the same as not
				// found.
				int i = timezoneString.indexOf("(GMT");
				if (i > 0) {
					return timezoneString.substring(0, i) + "Time " + timezoneString.substring(i);
				} else {
					return null;
				}
			}
		}

	/**
	 * Fills the time zone combo with the full sorted list, without blocking the UI.
	 */
	private void updateTimezoneCombo() {
		// A plain Job builds the cache on a worker thread, because formatting every configured
		// zone can be slow.
		Job job = new Job("update timezone combo") { //$NON-NLS-1$
			public IStatus run(IProgressMonitor progress) {
				try {
					// Built here, off the UI thread, and shared with any later page through the
					// static cache.
					final SortedSet sorted = getTimezoneDisplayStrings();
					// SWT widgets can only be changed on the display thread, so the combo update
					// is posted there.
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// The page may have been closed while the job ran, so a disposed or
							// missing combo is skipped.
							if( ( timezoneCombo != null ) && ( !timezoneCombo.isDisposed() ) ) {
								timezoneCombo.removeAll();
								Iterator i = sorted.iterator();
								while( i.hasNext() ) {
									timezoneCombo.add((String)i.next());
								}
								// removeAll cleared the selection, so the profile's zone is
								// reselected; false avoids adding it as an extra item.
								setTimeZoneComboText(false);
							}
						}
					});
				}
				catch( NullPointerException e ) {
					// This can occur if the combo widget is disposed during the
					// code between the "if" and the call to "add" when this
					// job is running simultaneously with the dispose
				}
				return Status.OK_STATUS;
			}	
		};
		job.schedule();
	}
	
	/**
	 * Builds the time zone cache on first use and returns the shared sorted set. It is
	 * synchronized on the class because both the background job and the UI thread call it. Every
	 * ID from the plugin's comma-separated list is formatted, and the result is mapped back to its
	 * ID.
	 */
	private SortedSet getTimezoneDisplayStrings() {
		synchronized (LocationPreferencePage.class) {
		// Builds only when both caches are null; after that the same instances are returned for
		// the rest of the process.
		if( ( timezoneDisplayStrings == null ) && ( timezoneMap == null ) ) {
			// Source IDs come from the plugin as one comma-separated string, for example "A,B"
			// becomes two entries.
			String timezones = LocationPlugin.getDefault().timezoneIDs;		
			String[] timezoneIDs = timezones.split(","); //$NON-NLS-1$
			ArrayList list = new ArrayList();
			timezoneMap = new HashMap(timezoneIDs.length+1);
			String lastID = "";
	        // The JVM default zone is added last, so it is always selectable even if it is not in
	        // the configured list.
	        lastID = TimeZone.getDefault().getID();
			for( int i = 0; i < timezoneIDs.length; i++ ){
				String timezone = getFormattedTimezoneString(timezoneIDs[i]);
				list.add(timezone);
				timezoneMap.put(timezone, timezoneIDs[i]);
			}
			// Because this put comes last, when the default zone formats the same as a listed one,
			// the map points to the default ID.
			String timezone = getFormattedTimezoneString(lastID);
			list.add(timezone);
			timezoneMap.put(timezone, lastID);
			// Ordered by the platform collator, so the names sort in locale order; strings the
			// collator finds equal are kept only once.
			timezoneDisplayStrings = new TreeSet(OSUtils.getCollator());
			timezoneDisplayStrings.addAll(list);
		}
		return timezoneDisplayStrings;
		}
	}

	/**
	 * Returns the shared zone map, building the cache first if needed.
	 */
	private Map getTimezoneMap() {
		// Uses the same class lock as the builder, so no caller sees a half-built map.
		synchronized (LocationPreferencePage.class) {
			getTimezoneDisplayStrings();
			return timezoneMap;
		}
	}
	
	/**
	 * Formats a zone as its display name followed by the raw UTC offset, with the sign written
	 * separately. For an offset of -18000000 ms, hours is -5 and minutes 0, which become 05 and
	 * 00, so the result ends in " (GMT -05:00)". For 19800000 ms the remainder is 1800000, which
	 * is 30 minutes, so it ends in " (GMT +05:30)". Daylight saving is ignored because only
	 * getRawOffset is used.
	 */
	protected String getFormattedTimezoneString(String timezone) {
		String timezoneString = "";
		TimeZone tz = TimeZone.getTimeZone(timezone);
		// An unknown ID makes ICU return GMT, so the offset is 0 and the result ends in " (GMT
		// +00:00)".
		int offset = tz.getRawOffset();
		// The remainder keeps the offset's sign; it is made positive below and converted to
		// minutes.
		int minutes = offset % (3600000);
		int hours = offset / 3600000;
		hours = (int) Math.floor(hours);
		hours = Math.abs(hours);
		minutes = Math.abs(minutes);
		minutes = minutes / 60000;
		// The offset is shown by putting the hours and minutes on a Calendar and formatting it as
		// HH:mm, which pads both to two digits.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		// HH is the 24-hour field, so values up to the largest offsets come out as written.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); //$NON-NLS-1$
		String timeString = sdf.format(c.getTime());
		// Zero counts as positive, so UTC shows "+00:00".
		if (offset >= 0) {
			timezoneString = tz.getDisplayName() + " (GMT +" + timeString +  ")";			
		} else {
			timezoneString = tz.getDisplayName() + " (GMT -" + timeString +  ")";
		}
		return timezoneString;		
	}
	
	/**
	 * Fills the lower form with the fields of the given location config, or
	 * clears it if the config is null.
	 * 
	 * @param config
	 */
	protected void updateLowerForm(LocProfileConfig config) {
		// A null config clears every editable field and the header; the opt-in checkbox keeps its
		// state.
		if (config == null){
			locationText.setText("");
			cityText.setText("");
			stateText.setText("");
			postalCodeText.setText("");
			countryCombo.setText("");
			timezoneCombo.setText("");
			prim_telText.setText("");
			selectedLocation.setText("");
			return;
		}

		//match the locationText to the location of the selected profile.
		locationText.setText(config.getPersonal_loc());
		// These setters receive the config's values directly, with no null fallback.
		cityText.setText(config.getCity());
		stateText.setText(config.getState());
		postalCodeText.setText(config.getPostal_code());
		// Selects the list item that starts with the country code, so performOk's
		// two-character rule recovers the code.
		if (config.getCountry() == null || config.getCountry().length() == 0) countryCombo.deselectAll();
		else {
			// Clears the old selection first, so a country not in the list leaves nothing selected
			// rather than the previous country.
			countryCombo.deselectAll();
			for (int j = 0; j < countryCombo.getItemCount(); j++) {
				if (countryCombo.getItem(j).startsWith(config.getCountry() + " - ")) countryCombo.select(j);
			}
		}
		// If there is no stored zone ID, the display string is mapped to its ID and formatted
		// again, so the combo text matches a list item; an unknown string leaves nothing selected.
		if (config.getActualTimezone() == null || config.getActualTimezone().length() == 0) {
			// This also builds the shared cache if no page has built it yet.
			String timezone = (String)getTimezoneMap().get(config.getTimezone());
			if (timezone != null) {
				timezoneCombo.setText(getFormattedTimezoneString(timezone));
			} else {
				timezoneCombo.deselectAll();
			}
		} else {
			// A stored zone ID is formatted straight into the display string used by the list.
			timezoneCombo.setText(getFormattedTimezoneString(config.getActualTimezone()));
		}

		prim_telText.setText(config.getPrim_tel());
		selectedLocation.setText(Messages.bind(Messages.settings_for_selected_location, config.getPersonal_loc()));
		// Reads the share state of currentSelectedLocation, which every caller sets to config
		// before calling this.
		optInButton.setSelection(LocationPlugin.getDefault().isLocationShared(currentSelectedLocation));
	}
	
	/**
	 * Chooses the profile name used in automatic mode. Precedence: the current config's profile
	 * name; then the personal location unless it is a placeholder message or "query failing"; then
	 * the subnet ID, a space and the MAC address of the current network location; otherwise an
	 * empty string. The result is trimmed.
	 */
	private String generateProfileName() {
		String profile_name= "";
	    if (LocationPlugin.getDefault().currentLocConfig.getProfile_name()!= null && 
	        LocationPlugin.getDefault().currentLocConfig.getProfile_name()!= ""){
		  profile_name = LocationPlugin.getDefault().currentLocConfig.getProfile_name();
		  LocationPlugin.getDefault();
		  LocationPlugin.logger.finest(new StringBuilder().append("EclipsePlugin.getDefault().currentLocConfig.getProfile_name()").append(profile_name).toString());
	       } else if (LocationPlugin.getDefault().currentPersonalLocation != null &&
	    		   LocationPlugin.getDefault().currentPersonalLocation != "" && 
	    		   !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_197) &&
                   !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_198) && 
		           !LocationPlugin.getDefault().currentPersonalLocation.equals(Messages.LocationAwarenessPlugIn_199) &&
		           !LocationPlugin.getDefault().currentPersonalLocation.equals("query failing"))
		     {
			 profile_name = LocationPlugin.getDefault().currentPersonalLocation;
			 LocationPlugin.getDefault();
			 LocationPlugin.logger.finest(new StringBuilder().append("EclipsePlugin.getDefault().currentPersonalLocation").append(LocationPlugin.getDefault().currentPersonalLocation).toString());
		 } else if (LocationPlugin.getDefault().currentNetLoc.getSubnetID() != null &&
				    LocationPlugin.getDefault().currentNetLoc.getMacAddr() != null){
			 // The network form is used only when both the subnet ID and the MAC address are
			 // non-null.
			 profile_name = new StringBuilder().append(LocationPlugin.getDefault().currentNetLoc.getSubnetID()).append(" ").append(LocationPlugin.getDefault().currentNetLoc.getMacAddr()).toString();
			 LocationPlugin.getDefault();
			 LocationPlugin.logger.finest(new StringBuilder().append("EclipsePlugin.getDefault().currentSubnetID").append(LocationPlugin.getDefault().currentNetLoc.getSubnetID()).toString());
	     } 
		 // Trimming removes the padding that the network form leaves when one of its parts is
		 // empty.
		 profile_name=profile_name.trim();
		return profile_name;
	}

	/**
	 * Creates the table, then wraps it in a viewer with this page's providers and an array
	 * snapshot of knownLocations as input.
	 */
	private TableViewer getTableViewer(Composite composite) {
		Table table = createTable(composite);
		TableViewer viewer = new TableViewer(table);
		viewer.setContentProvider(locationContentProvider);
		viewer.setLabelProvider(labelProvider);
		// The input must be an Object[], because the content provider casts it directly.
		viewer.setInput(knownLocations.toArray());
		return viewer;
	}

	/**
	 * Returns the viewer input itself as the element array; it keeps no state, so dispose and
	 * inputChanged do nothing.
	 */
	private class LocationContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object object) {
			return (Object[]) object;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Text for the four table columns; no column shows an image.
	 */
	private class LocationLabelProvider extends LabelProvider implements
	    ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Works out the text of one cell. A profile with no personal name is given a default name
		 * here, which changes the element itself. Column 0 marks the current config with the
		 * current-location postfix. Column 1 joins city, state and country with spaces. Columns 2
		 * and 3 show the subnet and MAC from the first network address entry.
		 */
		public String getColumnText(Object element, int columnIndex) {
			LocProfileConfig locProfileConfig = (LocProfileConfig) element;
			String[] columnVal = null;
			String columnText = "";
			// Each network address entry is a two-element String array (subnet, MAC); a profile
			// with no entries shows two empty cells.
			if (locProfileConfig.getNetAddr().size() > 0)
				columnVal = (String[])locProfileConfig.getNetAddr().get(0);
			else columnVal = new String[] { "", "" };
			// In manual mode the default name is the new-location message, otherwise the
			// unnamed-location message, both bound with an empty index.
			if (locProfileConfig.getPersonal_loc() == null || 
					locProfileConfig.getPersonal_loc().equals("")) {
				// only create a seed name for the new location if this is a manual mode.  otherwise use generic default location name.
				String defaultName = LocationPlugin.getDefault().getManualMode() ? Messages.bind(Messages.newLocation,"") : Messages.bind(Messages.unnamed_location, "");
				locProfileConfig.setPersonal_loc(defaultName);
			}
			// Any other column index leaves the text empty.
			switch (columnIndex) {
				// Equality with the plugin's current config, not identity, decides the postfix;
				// init makes the list hold the same instance.
				case (0) :
					if (locProfileConfig.equals(LocationPlugin.getDefault().currentLocConfig)) {
						columnText = Messages.bind(Messages.current_location_postfix, locProfileConfig.getPersonal_loc()).trim();
					} else
						columnText = locProfileConfig.getPersonal_loc();
					break;
				// A profile with city "X", state "Y" and country "Z" shows "X Y Z".
				case (1) :
					columnText = locProfileConfig.getCity() + " " + locProfileConfig.getState()+" " + 
					locProfileConfig.getCountry();
					break;
				// Columns 2 and 3 give subnet and MAC; outside the advanced view they are present
				// but have zero width.
				case (2) :
					columnText = columnVal[0];
					break;
				case (3) :
					columnText = columnVal[1]; 
					break;
			}
			
			return columnText;
		}
	}

	/**
	 * This method is called when the user hits the 'apply' button of the
	 * preference page.
	 */
	protected void performApply() {
		// JFace's performApply calls performOk, so this saves everything the OK path saves.
		super.performApply();
		
		// A confirmed restart was already scheduled by performOk; the dialog is closed so the
		// restart job can take over.
		if( restart ) {
			if( getContainer() instanceof PreferenceDialog ) {
				( (PreferenceDialog)getContainer() ).close();
			}
			return;
		}

		
	// Refreshes the table with the saved list and reselects the config that performOk left in
	// currentSelectedLocation.
	locationTableViewer.setInput(knownLocations.toArray());
	locationTableViewer.setSelection(new StructuredSelection(currentSelectedLocation));
		redrawTable();
	}

	/**
	 * Saves the page. This covers the list of known configs, the mode checkboxes and opt-in, and a
	 * new config built from the form. The new config replaces either the edited entry or the
	 * current location. A NullPointerException in any step skips the remaining steps, is logged,
	 * and the page reports failure.
	 */
	public boolean performOk() {
		// Outline of the save path: it returns at once, saving nothing, when the name field is
		// blank. Otherwise it stores the list, prefs and opt-in, and builds a config from the
		// form. It then either replaces the edited entry or installs the config as current and
		// announces it. Finally it saves the profiles and asks about a restart when the
		// manual-mode choice changed.
		final String methodName = "performOk"; //$NON-NLS-1$
		if (logger.isLoggable(Level.FINE)) {
            logger.entering(className, methodName);
        }
		try{
		// A blank name means nothing is saved and the dialog may still close, because true is
		// returned.
		if (locationText.getText().trim().equals(""))
			return true;
		// Marks that the user has named a location, so the plugin treats this location as named.
		LocationPlugin.getDefault().setLocationNamed(true);
		// The working list, including deletions and new profiles, is handed to the profile manager
		// before the edited config is built.
		LocationPlugin.getDefault().locationprofmgr.setAllProfileConfigs(knownLocations);
		// Snapshot of the current config before it is replaced below; it reuses the earlier copy
		// object when one exists.
		oldCurrentLocation = copyLocProfileLocation(LocationPlugin.getDefault().currentLocConfig, oldCurrentLocation);
		
		// Both values are read before the new selection is stored, so the restart check at the end
		// can compare old and new.
		boolean prevManualModeVisible = LocationPlugin.getDefault().getPrefAsBoolean("manualModeVisible"); 
		boolean prevManualMode = LocationPlugin.getDefault().getPrefAsBoolean("manualModeSelected");

		if(manualModeCheckBox != null){
			// Stored only when the checkboxes exist; in forced manual mode the stored prefs are
			// left unchanged.
			LocationPlugin.getDefault().storePref("manualModeSelected", manualModeCheckBox.getSelection());
		}
		
		if(showProfWindow !=null){
			LocationPlugin.getDefault().storePref("showProfWindow", showProfWindow.getSelection());
		}
		
		//store the advance view selection 
		LocationPlugin.getDefault().storePref("advancedView", advancedView);

		LocationPlugin.getDefault().storePref("locationSaved", true);	
		
		// Opt-in state is applied to the plugin before the profile config is saved.
		LocationPlugin.getDefault().optIn(optInButton.getSelection());
		// Records the name the config is saved under below: manual mode selects it at the next login.
		LocationPlugin.getDefault().setProperty("manualModeLastLocation", locationText.getText());
		// Saves the plugin configuration, including the properties set above.
		LocationPlugin.getDefault().saveConfig();

			// A fresh config object is built instead of editing the selected one, so performOk can
			// decide below whether it replaces a list entry or the current config.
			LocProfileConfig newProfileConfig = new LocProfileConfig();
			// In manual mode the typed name is the profile name; otherwise a name is derived by
			// generateProfileName.
			if (LocationPlugin.getDefault().getManualMode()) {
				newProfileConfig.setProfile_name(locationText.getText());
			}else{
				newProfileConfig.setProfile_name(generateProfileName()); 
			}
			newProfileConfig.setPersonal_loc(locationText.getText());
			newProfileConfig.setPrim_tel(prim_telText.getText());
			newProfileConfig.setSec_tel(sec_telText.getText());
			newProfileConfig.setTimezone(timezoneCombo.getText());
			// Stores the display string and, separately, the zone ID found in the shared map; a
			// string not in the map gives a null ID.
			newProfileConfig.setActualTimezone((String)getTimezoneMap().get(timezoneCombo.getText()));
			newProfileConfig.setCity(cityText.getText());
			newProfileConfig.setState(stateText.getText());
			newProfileConfig.setPostal_code(postalCodeText.getText());
			// keep only the country code, dropping the appended country name
			if ( countryCombo.getText().length()>=2)
				newProfileConfig.setCountry(countryCombo.getText().substring(0, 2));

			// The shared flag follows the opt-in checkbox.
			newProfileConfig.setShare_loc(optInButton.getSelection());
			
 	        Vector netAddrVector = new Vector(); 
 	        // With no selection, the network address is the current subnet and MAC pair; otherwise
 	        // the selected profile's vector is reused as the same object.
 	        if (currentSelectedLocation == null)
		        {
  		        String[]netArray = new String[2];
		        netArray[0] = LocationPlugin.getDefault().currentNetLoc.getSubnetID();
		        netArray[1] = LocationPlugin.getDefault().currentNetLoc.getMacAddr();   
		            
		        netAddrVector.add(netArray);
		        }

 	        else
		        {
 	            // The new config and the selected profile now share one network address vector.
 	            netAddrVector = currentSelectedLocation.getNetAddr();
 	        	}
 	        
			// Network addresses are attached here, so the new config is matched on the same
			// network as the profile it replaces.
			newProfileConfig.setNetAddr(netAddrVector);

			// if a location other than the current one is being edited, replace it in the list;
			// otherwise update the current location
			if (!LocationPlugin.getDefault().currentLocConfig.equals(currentSelectedLocation) &&
					knownLocations.contains(LocationPlugin.getDefault().currentLocConfig)){
				// Replaces the edited entry at its position; the plugin's current location is not
				// changed on this path.
				knownLocations.set(knownLocations.indexOf(currentSelectedLocation), newProfileConfig);
			} else {
				// The manual variant also receives the previously selected profile; the other
				// variant receives only the new config.
				if (LocationPlugin.getDefault().getManualMode() ){
			    LocProfileMgr.getDefault().updateManualProfileConfig(newProfileConfig, currentSelectedLocation);
				}else {
				LocProfileMgr.getDefault().updateProfileConfig(newProfileConfig);
				}
			
			// From here the new config is the plugin's current location, and its personal name
			// becomes the current location text.
			LocationPlugin.getDefault().currentLocConfig = newProfileConfig;   
			LocationPlugin.getDefault().currentLocation = newProfileConfig.getPersonal_loc();

			// When the location server is not valid, the change is only announced locally, with
			// locationUnknown set to false.
			if (!LocationPlugin.getDefault().laServerValid) {
				LocationPlugin.logger.fine(new StringBuilder().append("LocationAwareness:").append(LocationPlugin.getDefault().laServerValid).toString());
				LocationPlugin.getDefault().sendLocationChangeMessageEvent(newProfileConfig, false);
			} else {
				//send message to SubmitLocation task on ImHub side
				MessageEvent messageEvent = new MessageEvent(MessageEventConstants.SubmitLocationToServer);
				// Sends the new config and network location to the hub's submit-location handler
				// with the action "updateLocation".
				messageEvent.setSourceID(LocationPlugin.getDefault().getId());
				messageEvent.setProperty("location", newProfileConfig);
				messageEvent.setProperty("netLocation", LocationPlugin.getDefault().currentNetLoc);
				messageEvent.setProperty("action", "updateLocation");
				LocationPlugin.getDefault().postMessageEvent(messageEvent);
				LocationPlugin.getDefault();
				LocationPlugin.logger.info(new StringBuilder().append(Messages.LocationAwarenessPlugIn_208).append(newProfileConfig.getCity()).append(", ").append(newProfileConfig.getState()).append(", ").append(newProfileConfig.getCountry()).append(Messages.LocationAwarenessPlugIn_209).append(LocationPlugin.getDefault().currentTNL.toString()).append(")").toString());
				LocationPlugin.getDefault().currentLocConfig = newProfileConfig;
				// Marks the location as matched before the change event goes out with the plugin's
				// locationUnknown flag.
				LocationPlugin.getDefault().matchfound = true;
				LocationPlugin.getDefault().sendLocationChangeMessageEvent(LocationPlugin.getDefault().currentLocConfig, LocationPlugin.getDefault().locationUnknown);
			}
			
			}
			// The form now edits the saved config, so a later Apply reselects it in the table.
			currentSelectedLocation = newProfileConfig;
			
			// update all the communities
			LocationPlugin.getDefault().updateAllCommunities();
			
			//update Status card
			if (ImHub.getDefault().getStatusCard() != null && !ImHub.getDefault().getStatusCard().isDisposed()) {
				ImHub.getDefault().getStatusCard().updateLocation();
			}
			
			// Writes the profile manager's configs to storage after the list and current config
			// have been updated.
			savePreferenceValues();
			
			// A restart is offered only when the checkbox existed, was visible before saving, and
			// its state differs from the value stored before this save.
			if(manualModeCheckBox != null && prevManualModeVisible && prevManualMode != manualModeCheckBox.getSelection()){
				Shell shell = Display.getCurrent().getActiveShell();
				if( WorkbenchAdapter.isStandalone() ) {
					// Only the standalone client can restart itself; its answer is kept in restart
					// for performApply.
					restart = MessageDialog.openQuestion(shell,Messages.locationModeChange_title,Messages.locationModeChangeNeedRestart);
					if( restart ) {
						// Restart runs as an interactive system UI job 250 ms later, which lets
						// the dialog finish closing first.
						UIJob job = new UIJob("Location Restart Job") {	//$NON-NLS-1$
							public IStatus runInUIThread(IProgressMonitor monitor) {
								PlatformUI.getWorkbench().restart();
								return Status.OK_STATUS;
							}
						};
						job.setPriority(Job.INTERACTIVE);
						job.setSystem(true);
						// The 250 ms delay runs after this method returns true.
						job.schedule(250);
					}
				}
				else {
					// Embedded clients only tell the user that some changes take effect after a
					// restart.
					MessageDialog.openInformation(shell,Messages.locationModeChange_title,
							UiPlugin.getDefault().getSharedString("com.ibm.collaboration.realtime.chat.logging.prefs_msg_some_only_after_restart")); //$NON-NLS-1$
				}
			}
			
		}catch(NullPointerException e){
			// A NullPointerException at any step stops the save there, leaving the earlier steps
			// saved, and returns false so the dialog stays open.
			if (LocationPlugin.logger.isLoggable(Level.SEVERE)) 
		          LocationPlugin.logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		if (logger.isLoggable(Level.FINE)) {
            logger.exiting(className, methodName);
        }
		// super.performOk runs only after a complete save; the exit trace is logged only on this
		// path.
		return super.performOk();
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Removes the standard Defaults/Apply buttons; contributeButtons supplies its own Apply.
		noDefaultAndApplyButton();
		// The working list comes from the profile manager; it must be loaded here, before
		// createContents gives it to the table.
		knownLocations = LocationPlugin.getDefault().locationprofmgr.getAllProfileConfigs();
		boolean currentKnown = false;
		for (LocProfileConfig test : knownLocations){
			// When an equal entry is found, the plugin's current config is replaced by that list
			// instance, so the table rows and the current config share the same object.
			if (test.equals(LocationPlugin.getDefault().currentLocConfig)){
				// ensure the current location is right
				LocationPlugin.getDefault().currentLocConfig = test;
				// The loop continues so that entries after the match are still checked for
				// duplicate names.
				currentKnown = true;
				continue;
			}
			// log locations that share the current location's name
			if (LocationPlugin.logger.isLoggable(Level.FINE) && 
				test.getPersonal_loc().equals(LocationPlugin.getDefault().currentLocConfig.getPersonal_loc())){
				LocationPlugin.logger.log(Level.FINE, new StringBuilder("Duplicate location names: ").append(test.getPersonal_loc()).toString());
				try {
					for (String[] netloc : (Vector<String[]>)test.getNetAddr()){
						LocationPlugin.logger.log(Level.FINE, new StringBuilder("From store: ").append(netloc[0]).append(", ").append(netloc[1]).toString());
					}
					for (String[] netloc : (Vector<String[]>)LocationPlugin.getDefault().currentLocConfig.getNetAddr()){
						LocationPlugin.logger.log(Level.FINE, new StringBuilder("Current: ").append(netloc[0]).append(", ").append(netloc[1]).toString());
					}
				} catch (Exception e) {
					LocationPlugin.logger.log(Level.INFO, "Exception loggin duplicate profiles", e);
				}
 			}
		}
		// The current config is appended when no entry equals it, so it always appears in the
		// table.
		if (currentKnown == false) knownLocations.add(LocationPlugin.getDefault().currentLocConfig);
		// Snapshot of the current config when the page opens.
		oldCurrentLocation = copyLocProfileLocation(LocationPlugin.getDefault().currentLocConfig, oldCurrentLocation);
	}

	/**
	 * Saves the profile manager's configs; it is called by performOk after the current config is
	 * updated.
	 */
	protected void savePreferenceValues() {
		//need to store the the profileConfigs in the resource
		LocationPlugin.getDefault().locationprofmgr.saveConfig();
	}

	/**
	 * Cancelling discards the page's edits. If manual mode was saved as both selected and visible,
	 * the manual locations are loaded again; otherwise the location is marked unmatched and
	 * unknown.
	 */
	public boolean performCancel() {
		final String methodName = "performCancel"; //$NON-NLS-1$
		if (logger.isLoggable(Level.FINE)) {
            logger.entering(className, methodName);
        }
		if (LocationPlugin.getDefault().getPreferenceStore().getBoolean("manualModeSelected") && 
				LocationPlugin.getDefault().getPreferenceStore().getBoolean("manualModeVisible")){
			// Reloads the manual locations, undoing any in-memory changes made through the
			// set-current or apply buttons.
			LocationPlugin.getDefault().manualLocationsInit();
		}else{
		// make the location manager forget the current location
			LocationPlugin.getDefault().matchfound = false;
			LocationPlugin.getDefault().locationUnknown = true;
		}
		if (logger.isLoggable(Level.FINE)) {
            logger.exiting(className, methodName);
        }
		
		return super.performCancel();
	}
	
	/**
	 * Defaults only reset the checkboxes: opt-in on and the profile-window option off. The table
	 * and the form fields are left as they are.
	 */
	protected void performDefaults() {
		super.performDefaults();
			// showProfWindow may be missing in forced manual mode, hence the null check below.
			optInButton.setSelection(true);
			if(showProfWindow !=null){
				showProfWindow.setSelection(false);
			}
	}

	/**
	 * Returns the table item that matches the element key at the given index.
	 * 
	 * @param elementKey
	 *            String
	 */
	protected TableItem getTableItem(String elementKey) {
		// Returns the first item whose data, read as a String, compares equal to elementKey; null
		// data, a null key or no match gives null.
		TableItem[] items = locationTableViewer.getTable().getItems();
		for (int i = 0; i < items.length; i++) {
			String data = (String) items[i].getData();
			if (data != null && elementKey != null)
				if (data.compareTo(elementKey) == 0) {
					return items[i];
				}
		}
		return null;
	}

	/**
	 * The <code>getTable</code> method returns the table of the location viewer.
	 * 
	 * @return org.eclipse.swt.widgets.Table
	 */
	protected Table getTable() {
		// The same table that createTable built and that the viewer wraps.
		return locationTableViewer.getTable();
	}

	/**
	 * Creates the single-selection, full-row table with four sortable columns. A row selection
	 * updates the edited profile and the form. Accessibility reports the column headers.
	 */
	protected Table createTable(final Composite top) {
		int style = SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
		// DynamicTable builds the actual SWT table; only its getTable result is used afterward.
		DynamicTable dynamicTable = new DynamicTable();
		dynamicTable.createControl(top, style);
		final Table locationTable = dynamicTable.getTable();

		locationTable.setHeaderVisible(true);
		// A raw SWT listener, fired only by user selection, that makes the clicked row's profile
		// the one being edited and fills the form from it.
		locationTable.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem) event.item;
				// Item data is the LocProfileConfig set by the viewer for that row.
				currentSelectedLocation = (LocProfileConfig)item.getData();
				updateLowerForm((LocProfileConfig)item.getData());
			}
		});

		// Profile-name column, sort type 1; its width of 200 is replaced when redrawTable packs
		// it.
		col = new TableColumn(locationTable, SWT.NULL);
		col.setText(Messages.locationTable_Col_Profile);
		col.setWidth(200);
		col.setAlignment(SWT.CENTER);
		// Each header click sets the sort type, flips the direction, shows the header indicator
		// and installs a new sorter, which makes the viewer sort again.
		col.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The type and direction of the shared sorter are changed first, and the new
				// sorter is built from its order, so repeated clicks alternate the direction.
				locationViewSorter.setType(1);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col);
				locationTableViewer.getTable().setSortDirection(
						locationViewSorter.getSortOrder());
				// A new sorter instance is installed because setting the same instance again would
				// not make the viewer re-sort.
				locationTableViewer
						.setSorter(new LocationViewSorter(
						    1, locationViewSorter
						        .getSortOrder()));
			}
		});

		// Location column, sort type 2, with the same click behavior as the name column.
		col2 = new TableColumn(locationTable, SWT.NULL);
		col2.setText(Messages.locationTable_Col_Location);
		col2.setWidth(100);
		col2.setAlignment(SWT.CENTER); 
		col2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(2);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col2);
				locationTableViewer.getTable().setSortDirection(
						locationViewSorter.getSortOrder());
				locationTableViewer
						.setSorter(new LocationViewSorter(
						    2, locationViewSorter
						        .getSortOrder()));
			}
		});

		// Subnet column, sort type 3; it has width zero unless the advanced view is on.
		col3 = new TableColumn(locationTable, SWT.NULL);
		col3.setText(Messages.locationTable_Col_Subnet);
		col3.setWidth(100);
		col3.setAlignment(SWT.CENTER);
		col3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(3);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col3);
				locationTableViewer.getTable().setSortDirection(
						locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(
						3, locationViewSorter
						.getSortOrder()));
			}
		});

		// MAC address column, sort type 4; it also has width zero unless the advanced view is on.
		col4 = new TableColumn(locationTable, SWT.NULL);
		col4.setText(Messages.locationTable_Col_MACAddr);
		col4.setWidth(150);
		col4.setAlignment(SWT.CENTER);
		col4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				locationViewSorter.setType(4);
				locationViewSorter.flipSortOrder();
				locationTableViewer.getTable().setSortColumn(col4);
				locationTableViewer.getTable().setSortDirection(
						locationViewSorter.getSortOrder());
				locationTableViewer.setSorter(new LocationViewSorter(
						4, locationViewSorter
								.getSortOrder()));
			}
		});	
		
			// The accessible value of the table is its column headers joined by commas; for
			// headers A, B, C and D it is "A,B,C,D".
			locationTable.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
		        public void getValue(AccessibleControlEvent e) {
		        	final TableColumn columns[] = locationTable.getColumns();
		        	if( columns == null ) {
		        		e.result = "";
		        		return;
		        	}
		        	// Starts with the first header and adds a comma and the next header for each
		        	// further column.
		        	String allNames = columns[0].getText();
		        	for( int j = 1; j < columns.length; j++ ) {
		        		allNames += ","; //$NON-NLS-1$
		        		allNames += columns[j].getText();
		        	}
		        	e.result = allNames;
		        }
			});

		return locationTable;
	}

}
