/*
 * Builds the SWT dialogs that let a user enter and submit a location, see the vote result for a
 * submitted location, revise a postal location, and learn that a submission failed, all hosted by
 * a view reached through a static singleton. The submit dialog is filled from public fields on the
 * plugin returned by LocationPlugin.getDefault() and keeps its input widgets in instance fields,
 * so submitOK can read them after OK or a default-selection key press. submitOK copies the trimmed
 * values into one LocProfileConfig owned by the view, posts a MessageEvent whose kind depends on
 * the plugin's server-valid flag, and then records the config on the plugin. The other dialogs
 * take their data as arguments, keep their widgets local, and find their shell again through
 * widget data stored under the key "shell". Each dialog is opened without a modal loop, so the
 * creating method returns right after open and listeners dispose the shell later.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.soap.objects.UpdateLocationResponse;
import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.RtcUIView;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Only the most recently constructed instance is reachable through getDefault, because each
 * constructor call overwrites the static reference.
 */
public class LocationAwarenessView extends RtcUIView {

	/**
	 * Uses the plugin's logger, so that logger's level decides which of the messages below are
	 * emitted.
	 */
	private static final Logger logger = LocationPlugin.logger;
	
	// singleton pattern
	private static LocationAwarenessView _instance;

	/**
	 * Created once per view and never replaced: every submit mutates this same object and then
	 * passes this reference to the plugin and the profile manager.
	 */
	private final LocProfileConfig config;
	private NetLocation netLocation;
	/**
	 * These widgets are assigned only by createSubmitLocationWindow and read by submitOK; if
	 * submitOK runs before the dialog is built, they are null and the resulting exception is
	 * caught and logged there.
	 */
	private Text locationText;
	private Text profileText;
    private Text cityText;
    private Text stateText;
	private Text postalCodeText;
	private Combo countryCombo;
	private Text prim_telText;
	private Text sec_telText;
	/**
	 * Checked means the "showProfWindow" preference is false, and unchecked means it is true; the
	 * dialog and submitOK both apply this inverse mapping.
	 */
	private Button showProfWindow;
	
	/**
	 * Returns null until the first constructor has run.
	 */
	public static LocationAwarenessView getDefault() { return _instance; }
	
	/**
	 * Holds the event from the latest showWindow call; initWindow reads it.
	 */
	private MessageEvent showWindowEvent;
	
	public LocationAwarenessView() {
		super();
		// Registers this instance as the one getDefault returns.
		_instance = this;
		config = new LocProfileConfig();
	}
	
	public void showWindow(MessageEvent event) {
		// The event is stored before the base showWindow runs, so anything that reads
		// showWindowEvent during that call sees this event rather than an earlier one.
		showWindowEvent = event;
		super.showWindow();
	}
	
	protected void initWindow() {
		// An open window returns at once, so the stored event is consulted only while no window is
		// alive.
		if (isAlive()) return; // already open
		if (showWindowEvent != null) {
			String windowType = (String)showWindowEvent.getProperty("windowType");
		}
	}
	//preference window to launch the LocationProfilePreferences
	public void createPrefSubmitLocationWindow(){
		
		 // Opens the workbench preferences on the page registered under this id; the string has to
		 // match that page's id exactly for the page to be selected.
		 WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.locationawareness.LocationProfilePreferences");
		
	}
	
	// create UI
	public void createSubmitLocationWindow() {
		// Builds and opens the submit-location dialog, prefilled from the plugin's current and
		// last-known values. The shell is opened only when every step succeeds. Any exception is
		// logged, and the shell is then disposed.
		Shell shell = null;
		try {
			// A top-level, resizable dialog shell on the shared display; the method does not run
			// an event loop, so it returns while the dialog stays open.
			shell = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM | SWT.RESIZE);
			GridLayout layout = new GridLayout();
			// Every row fills exactly ten columns: label 3 plus field 7; city label 3, city 2,
			// state label 3, state 2; postal label 3, postal 4, country 3. Changing one span
			// without the others in its row wraps controls onto the next row.
			layout.numColumns = 10;
			layout.makeColumnsEqualWidth = false;
			shell.setLayout(layout);
			
			shell.setText(Messages.LocationAwarenessPlugIn_26);
			
            Label pfLabel= new Label(shell, SWT.NONE);
            pfLabel.setText("Enter  unique profile name to save this location setting.");
            GridData pfLabelData = new GridData (GridData.FILL_HORIZONTAL);
		    // Spanning all ten columns gives the instruction label a row of its own.
		    pfLabelData.horizontalSpan =10;
		    pfLabel.setLayoutData(pfLabelData);
            
		    Label ProfileLabel = new Label(shell, SWT.NONE);
		    ProfileLabel.setText("Profile Name:");
		    GridData pfNameData = new GridData (GridData.FILL_HORIZONTAL);
            pfNameData.horizontalSpan =3;
		    ProfileLabel.setLayoutData(pfNameData);
		    
		    profileText = new Text(shell, SWT.BORDER);
		    GridData pData = new GridData(GridData.FILL_HORIZONTAL);
			pData.horizontalSpan = 7;
			profileText.setLayoutData(pData);
			profileText.setEnabled(true);
			
			Label personalLocationLabel = new Label(shell, SWT.NULL);
            personalLocationLabel.setText(Messages.LocationAwarenessPlugIn_30);
            GridData personalLocationData = new GridData(GridData.FILL_HORIZONTAL);
		    personalLocationData.horizontalSpan = 3;
            personalLocationLabel.setLayoutData(personalLocationData);
		    
            locationText = new Text(shell, SWT.BORDER);
			GridData locData = new GridData(GridData.FILL_HORIZONTAL);
			locData.horizontalSpan = 7;
			locationText.setLayoutData(locData);
			locationText.setEnabled(true);
			String loc;
			// When the plugin marks the location unknown, the field starts empty even if a current
			// personal location is stored.
			if (LocationPlugin.getDefault().locationUnknown) {
				loc = "";
			} else {
				loc = LocationPlugin.getDefault().currentPersonalLocation;
				// Null is turned into the empty string because SWT's Text.setText rejects a null
				// argument.
				if (loc == null || loc.length() == 0) loc = "";
			}
			locationText.setText(loc);
			locationText.setToolTipText(Messages.LocationAwarenessPlugIn_33);
			
			// add option to use last known personal location, if it exists and there is no "current" personal location
			if (LocationPlugin.getDefault().lastKnownPersonalLocation != null
					&& LocationPlugin.getDefault().lastKnownPersonalLocation.length() != 0
					&& (LocationPlugin.getDefault().currentPersonalLocation == null || LocationPlugin.getDefault().currentPersonalLocation.length() == 0))
			{
				// This button appears only when a non-empty last-known personal location exists
				// and the current one is null or empty.
				final Button useLastKnownPersonalLocation = new Button(shell, SWT.PUSH);
				final String lastPersonalLocationText = Messages.LocationAwarenessPlugIn_34+LocationPlugin.getDefault().lastKnownPersonalLocation;
				useLastKnownPersonalLocation.setText(lastPersonalLocationText);
				useLastKnownPersonalLocation.setToolTipText(Messages.LocationAwarenessPlugIn_35);
				useLastKnownPersonalLocation.addSelectionListener(new SelectionAdapter() {
					
					// Per-listener flag: false means the field is not showing the last-known
					// value. First click fills the field and relabels the button; second click
					// clears the field and restores the original label, and so on alternately.
					boolean toggle = false;
					public void widgetSelected(SelectionEvent e) {
						
						if (toggle)
						{
							toggle = !toggle;
							locationText.setText("");
							useLastKnownPersonalLocation.setText(lastPersonalLocationText);
						} else
						{
							toggle = !toggle;
							// Reads the plugin's value at click time, which may differ from the
							// value captured in the button label when the dialog was built.
							locationText.setText(LocationPlugin.getDefault().lastKnownPersonalLocation);
							useLastKnownPersonalLocation.setText(Messages.LocationAwarenessPlugIn_37);
						}
					}
				});
				GridData useLastKnownPersonalLocationData = new GridData ();
				// A span of ten with default alignment puts the button on its own row at its
				// natural width.
				useLastKnownPersonalLocationData.horizontalSpan = 10;
				useLastKnownPersonalLocation.setLayoutData(useLastKnownPersonalLocationData);
			}
			
			//city, state, country to be separated by commas 
			String city = "";
			String state = "";
				
			// Splits the shared location on commas; a null currentSharedLocation throws here and
			// the catch below disposes the shell. For "Austin,TX,US", city becomes "Austin", state
			// "TX", and "US" is read and discarded. Tokens are not trimmed, so "Austin, TX" gives
			// a state of " TX".
			StringTokenizer st = new StringTokenizer(LocationPlugin.getDefault().currentSharedLocation, ",");
				
			// Zero tokens happens for an empty string or one made only of commas, since
			// StringTokenizer never returns empty tokens; city and state then stay empty.
			if(st.countTokens() > 0)
			{
				while(st.hasMoreTokens())
				{
					// The first token fills city and the second fills state; every further token
					// is consumed only to advance the tokenizer.
					if (city.length() == 0)
					{	
				 		city = st.nextToken();
					}
					else if (state.length() == 0)
					{
						state = st.nextToken();
				 	}
					else 
					{
						@SuppressWarnings ("unused")
						String we_don_t_care = st.nextToken(); 
					}
				}
			}
			else //bad location format, can't parse...
			{
				// Parsing failure is only logged; the dialog still opens with empty city and
				// state.
				if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "LocationAwarenessPlugin: Location cannot be parsed: " + LocationPlugin.getDefault().currentSharedLocation);
			}
			
			logger.finest("LocationAwarenessPlugin:city in view: " + city + "state : " + state);

			Label clabel = new Label(shell, SWT.NONE);
			clabel.setText("City:");
			GridData clabelData = new GridData(GridData.FILL_HORIZONTAL);
			clabelData.horizontalSpan = 3;
			clabel.setLayoutData(clabelData);
			
			cityText = new Text(shell, SWT.BORDER);
			GridData cData = new GridData(GridData.FILL_HORIZONTAL);
			cData.horizontalSpan = 2;
			// The parsed city prefills the field; the user may overwrite it before submitting.
			cityText.setText(city);
			cityText.setLayoutData(cData);
			cityText.setEnabled(true);
			
			Label slabel = new Label(shell, SWT.NONE);
			slabel.setText("State:");
			GridData slabelData = new GridData(GridData.FILL_HORIZONTAL);
			slabelData.horizontalSpan = 3;
			slabel.setLayoutData(slabelData);
			
			stateText = new Text(shell, SWT.BORDER);
			GridData sData = new GridData(GridData.FILL_HORIZONTAL);
			sData.horizontalSpan = 2;
			stateText.setText(state);
			stateText.setLayoutData(sData);
			stateText.setEnabled(true);
			
			Label postal_codelabel = new Label(shell, SWT.NONE);
			postal_codelabel.setText(Messages.LocationAwarenessPlugIn_39);
			GridData postal_codelabelData = new GridData(GridData.FILL_HORIZONTAL);
			postal_codelabelData.horizontalSpan = 3;
			postal_codelabel.setLayoutData(postal_codelabelData);

			String postalCodeTip = Messages.LocationAwarenessPlugIn_40;
			
			postalCodeText = new Text(shell, SWT.BORDER);
			GridData postal_code_data = new GridData(GridData.FILL_HORIZONTAL);
			postal_code_data.horizontalSpan = 4;
			postalCodeText.setLayoutData(postal_code_data);
			// Postal code is editable only when the plugin allows sharing the network location;
			// otherwise the field is disabled and emptied.
			postalCodeText.setEnabled(LocationPlugin.getDefault().shareableNetworkLocation);
			if (LocationPlugin.getDefault().shareableNetworkLocation) {
				// A null current postal code shows as empty, for the same setText reason as above.
				postalCodeText.setText(LocationPlugin.getDefault().currentPostalCode != null ? LocationPlugin.getDefault().currentPostalCode : "");
				postalCodeText.setToolTipText(Messages.LocationAwarenessPlugIn_41+postalCodeTip);
			} else {
				postalCodeText.setText("");
				postalCodeText.setToolTipText(Messages.LocationAwarenessPlugIn_43);
			}
			
			// Fills in a missing country on the plugin itself, not only in the dialog: the
			// last-known code is copied when it is non-null, even if it is empty, and otherwise
			// "US" is used. The change persists after the dialog closes.
			if (LocationPlugin.getDefault().currentCountryCode == null || LocationPlugin.getDefault().currentCountryCode.length() == 0) {
				if (LocationPlugin.getDefault().lastKnownCountryCode != null) {
					LocationPlugin.getDefault().currentCountryCode = LocationPlugin.getDefault().lastKnownCountryCode;
				} else {
					LocationPlugin.getDefault().currentCountryCode = "US";
				}
			}
			
			// Read-only, so the user can only choose one of the listed codes.
			countryCombo = new Combo (shell, SWT.DROP_DOWN | SWT.READ_ONLY);
			
			// Locale.getISOCountries returns two-letter codes; items are added in array order, so
			// index i in the combo is the same code as countryNames[i], which is why select(i)
			// picks the matching entry. The comparison is exact and case-sensitive.
			String [] countryNames = Locale.getISOCountries();
			for (int i = 0; i < countryNames.length; ++i) {
				String entry = countryNames[i];
				countryCombo.add(entry);
				if (LocationPlugin.getDefault().currentCountryCode.equals(countryNames[i])) {
					countryCombo.select(i);
				}
			}
			GridData gd = new GridData (GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 3;
			countryCombo.setLayoutData(gd);
			// Like the postal code, the country is enabled only when the network location is
			// shareable.
			countryCombo.setEnabled(LocationPlugin.getDefault().shareableNetworkLocation);
			if (LocationPlugin.getDefault().shareableNetworkLocation) {
				countryCombo.setText(LocationPlugin.getDefault().currentCountryCode);
				countryCombo.setToolTipText(Messages.LocationAwarenessPlugIn_47+postalCodeTip);
			} else {
				// When sharing is off, the combo shows empty text, and submitOK then reads an
				// empty country.
				countryCombo.setText("");
				countryCombo.setToolTipText(Messages.LocationAwarenessPlugIn_49);
			}

			
			// add option to use last known postal code, if it exists and there is no "current" postal code
			if (LocationPlugin.getDefault().shareableNetworkLocation && LocationPlugin.getDefault().lastKnownPostalCode != null
					&& LocationPlugin.getDefault().lastKnownPostalCode.length() != 0
					&& (LocationPlugin.getDefault().currentPostalCode == null || LocationPlugin.getDefault().currentPostalCode.length() == 0))
			{
				// Same toggle pattern as the personal-location button, offered only when sharing
				// is on, a non-empty last-known postal code exists and the current one is null or
				// empty.
				final Button useLastKnownPostalCode = new Button(shell, SWT.PUSH);
				final String lastPostalCodeText = Messages.LocationAwarenessPlugIn_50+LocationPlugin.getDefault().lastKnownPostalCode;
				useLastKnownPostalCode.setText(lastPostalCodeText);
				useLastKnownPostalCode.setToolTipText(Messages.LocationAwarenessPlugIn_51);
				useLastKnownPostalCode.addSelectionListener(new SelectionAdapter() {
					
					boolean toggle = false;
					public void widgetSelected(SelectionEvent e) {
						
						if (toggle)
						{
							toggle = !toggle;
							postalCodeText.setText("");
							useLastKnownPostalCode.setText(lastPostalCodeText);
						} else
						{
							toggle = !toggle;
							// Again the plugin value is read at click time, not the one captured
							// in the button label.
							postalCodeText.setText(LocationPlugin.getDefault().lastKnownPostalCode);
							useLastKnownPostalCode.setText(Messages.LocationAwarenessPlugIn_53);
						}
					}
				});
				GridData useLastKnownPostalCodeData = new GridData ();
				useLastKnownPostalCodeData.horizontalSpan = 10;
				useLastKnownPostalCode.setLayoutData(useLastKnownPostalCodeData);
			}
			
			Label primtellabel = new Label(shell, SWT.NONE);
			primtellabel.setText("Primary Phone Number:");
			GridData prim_tellabelData = new GridData(GridData.FILL_HORIZONTAL);
			prim_tellabelData.horizontalSpan = 3;
			primtellabel.setLayoutData(prim_tellabelData);

            
			// Both phone fields always start empty; the dialog does not prefill them from any
			// stored value.
			prim_telText = new Text(shell, SWT.BORDER);
			GridData prim_telData = new GridData(GridData.FILL_HORIZONTAL);
			prim_telData.horizontalSpan = 7;
			prim_telText.setLayoutData(prim_telData);
			prim_telText.setEnabled(true);
			 
			Label sectellabel = new Label(shell, SWT.NONE);
			sectellabel.setText("Secondary Phone Number:");
			GridData sec_tellabelData = new GridData(GridData.FILL_HORIZONTAL);
			sec_tellabelData.horizontalSpan = 3;
			sectellabel.setLayoutData(sec_tellabelData);
			
			 
			sec_telText = new Text(shell, SWT.BORDER);
			GridData sec_telData = new GridData(GridData.FILL_HORIZONTAL);
			sec_telData.horizontalSpan = 7;
			sec_telText.setLayoutData(sec_telData);
			sec_telText.setEnabled(true);
			
			showProfWindow = new Button(shell, SWT.CHECK);
			showProfWindow.setText("Do not show this window again.");
			showProfWindow.setToolTipText("By selecting this option you won't be prompt to enter your location settings.");
			// Inverse mapping: preference true leaves the box unchecked, and false checks it.
			if(LocationPlugin.getDefault().getPreferenceStore().getBoolean("showProfWindow")){
				showProfWindow.setSelection(false);
			}
			else
			{
				showProfWindow.setSelection(true);
			}
			GridData showProfWindowData = new GridData (GridData.FILL_HORIZONTAL);
			showProfWindowData.horizontalSpan = 10;
			showProfWindow.setLayoutData(showProfWindowData);
		
			// RowLayout inside an end-aligned cell groups OK and Cancel at the right edge of the
			// full-width row.
			Composite okCancelButtonComposite = new Composite(shell, SWT.NONE);
			okCancelButtonComposite.setLayout(new RowLayout());
			GridData okCancelButtonFormData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			okCancelButtonFormData.horizontalSpan = 10;
			okCancelButtonComposite.setLayoutData(okCancelButtonFormData);
			Button okButton = new Button(okCancelButtonComposite, SWT.PUSH);
			okButton.setText(Messages.blank2_ok_blank2);
			
			okButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Runs before the shell is disposed because submitOK reads text from the
					// dialog's widgets, and SWT throws on disposed widgets.
					submitOK();

					Button b = ((Button)event.getSource());

					// Walks button, then button composite, then shell; this cast holds only while
					// the buttons stay direct children of a composite that is itself a direct
					// child of the shell.
					Shell shell = (Shell)b.getParent().getParent();
					// Close the Shell
					if (shell != null && !shell.isDisposed()){
						shell.dispose();
					}
				}
			});
			Button cancelButton = new Button(okCancelButtonComposite, SWT.PUSH);
			cancelButton.setText(Messages.LocationAwarenessPlugIn_62);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {

					Button b = ((Button)event.getSource());
					// Cancel disposes the shell without calling submitOK, so neither the
					// preference nor the config changes.
					Shell shell = (Shell)b.getParent().getParent();
					// Close the Shell
					if (shell != null && !shell.isDisposed()){
						shell.dispose();
					}
				}
			});

			new KeyAdapter() {
				public void keyPressed(KeyEvent keyEvent) {
					if (keyEvent.character == '\n' || keyEvent.character == '\r') {
						submitOK();

						Button b = ((Button)keyEvent.getSource());
						Shell shell = (Shell)b.getParent().getParent();
						// Close the Shell
						if (shell != null && !shell.isDisposed()){
							shell.dispose();
						}					}
				}
			};
			
			// widgetDefaultSelected fires when Enter is pressed in a single-line Text or a Combo,
			// so this submits from any field it is attached to. It uses getShell rather than a
			// parent chain, so it works for controls at any depth.
			SelectionAdapter defaultSelection = new SelectionAdapter() {
				public void widgetDefaultSelected(SelectionEvent event) {
					submitOK();

					Control b = ((Control)event.getSource());

					Shell shell = b.getShell();
					// Close the Shell
					if (shell != null && !shell.isDisposed()){
						shell.dispose();
					}
				}
			};
			// One shared listener is attached to the seven fields listed here.
			locationText.addSelectionListener(defaultSelection);
			cityText.addSelectionListener(defaultSelection);
		    stateText.addSelectionListener(defaultSelection);
			postalCodeText.addSelectionListener(defaultSelection);
			countryCombo.addSelectionListener(defaultSelection);
			prim_telText.addSelectionListener(defaultSelection);
			sec_telText.addSelectionListener(defaultSelection);
		
			// Focus starts in the personal-location field.
			locationText.setFocus();
			// pack sizes the shell to its preferred size before it is shown.
			shell.pack();
			shell.open();
		} catch (Exception e) {
			// A partly built dialog is disposed so no half-filled window remains after an error.
			if (shell != null && !shell.isDisposed()) shell.dispose();
			if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "LocationAwarenessPlugin: Error creating UI "+e);
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Updates the view's config from the dialog and announces it. The checkbox preference is
	 * written and saved whatever the profile name holds, but everything else runs only for a
	 * non-blank profile name.
	 */
	public void submitOK() {
		try {

			// Checked stores false and unchecked stores true, matching the inverse mapping used
			// when the dialog was built.
			if(showProfWindow.getSelection())
			{
				LocationPlugin.logger.info("true -- ");
			    LocationPlugin.getDefault().getPreferenceStore().setValue("showProfWindow",false);
				
			}
			else
			{
			    LocationPlugin.getDefault().getPreferenceStore().setValue("showProfWindow",true);
			}
            
            // Runs before the profile-name test, so it is reached even when the rest of the update
            // is skipped.
            LocationPlugin.getDefault().saveConfig();
           
            // A profile name that is empty or only whitespace ends the method here: no config
            // change, no event, no plugin update.
            if (profileText.getText().trim() != null && profileText.getText().trim().length() != 0) {
                String profileStr = profileText.getText().trim();
                // Each setter runs only when the trimmed value differs from the stored one; a null
                // stored value never equals a String, so it is always replaced.
                if (!profileStr.equals(config.getProfile_name())) {
                    config.setProfile_name(profileText.getText().trim());
                }
            
            String personal_loc = locationText.getText().trim();
            if (!personal_loc.equals(config.getPersonal_loc())) {
                config.setPersonal_loc(locationText.getText().trim());
            }
            
            String prim_tel = prim_telText.getText().trim();
            if (!prim_tel.equals(config.getPrim_tel())) {
                config.setPrim_tel(prim_telText.getText().trim());
            }
            
            String sec_tel = sec_telText.getText().trim();
            if (!sec_tel.equals(config.getSec_tel())) {
                config.setSec_tel(sec_telText.getText().trim());
            }
            
            // Timezone, actual timezone and the next location field are reset to the empty string
            // on every submit that gets this far.
            String timezone = "";
            if (!timezone.equals(config.getTimezone())) {
                config.setTimezone(timezone);
            }
            
            String actualTimezone = "";
            if (!actualTimezone.equals(config.getActualTimezone())) {
                config.setActualTimezone(actualTimezone);
            }

            String ibm_loc = "";
            if (!ibm_loc.equals(config.getIbm_loc())) {
                config.setIbm_loc(ibm_loc);
            }
          
            // The share flag is forced to true on every submit.
            boolean shareLoc = true;
            if(shareLoc != config.isShare_loc()){
            	
            		config.setShare_loc(shareLoc);
            	
            }
            
            String cityLoc = cityText.getText().trim();
            if (!cityLoc.equals(config.getCity())) {
            	config.setCity(cityLoc);
            }
            
            String stateLoc = stateText.getText().trim();
            if (!stateLoc.equals(config.getState())) {
            	config.setState(stateLoc);
            }
            
            String postalCode = postalCodeText.getText().trim();
            if (!postalCode.equals(config.getPostal_code())) {
                config.setPostal_code(postalCode);
            }
			
			// An empty string when the combo was disabled and cleared, otherwise a two-letter ISO
			// code.
			String country = countryCombo.getText().trim();
			if (!country.equals(config.getCountry())){
				config.setCountry(country);
			}

            // A null currentNetLoc throws here; the catch logs it, no event is posted and the
            // config is not recorded on the plugin, although the earlier setters have already
            // changed it.
            String netAddrSubnetId = LocationPlugin.getDefault().currentNetLoc.getSubnetID();
            String netAddrMacAddr = LocationPlugin.getDefault().currentNetLoc.getMacAddr();
	        String[] netAddrValue = new String[2];
	        netAddrValue[0] = netAddrSubnetId;
	        netAddrValue[1] = netAddrMacAddr;
	        // The address list is rebuilt each time with one entry, an array holding the subnet id
	        // at index 0 and the MAC address at index 1.
	        Vector netAddr = new Vector();
	        netAddr.add(netAddrValue);
	            
	        config.setNetAddr(netAddr);
	        
	         if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, "LocationAwarenessPlugin: Location Server is valid: "+LocationPlugin.getDefault().laServerValid);
            
            // Without a valid location server, only a local status-change event is posted; with
            // one, a SubmitLocationToServer event is posted instead. Exactly one of the two is
            // sent.
            if (!LocationPlugin.getDefault().laServerValid) {
				
                MessageEvent event = new MessageEvent(MessageEventConstants.ImConnectionStatusLocationChange);
				event.setSourceID(LocationPlugin.getDefault().getId());
		        	
					event.setProperty("location", personal_loc);
					event.setProperty("active", Boolean.TRUE);
					// Computed from the config just updated, so it reflects the share flag set
					// above.
					event.setProperty("notSharing", (!LocationPlugin.getDefault().isLocationShared(config)) );
					event.setProperty("locationUnknown", Boolean.FALSE);
					event.setProperty("enabled", Boolean.TRUE);
                    event.setProperty("countryCode", country);
					event.setProperty("postalCode", postalCode);
					// Joins the three parts with comma and space; for city "Austin", state "TX"
					// and country "US" this gives "Austin, TX, US". Empty parts still leave their
					// separators, e.g. ", , US".
					event.setProperty("postalLocation", cityLoc + ", " + stateLoc + ", " + country);
					postMessageEvent(event);
					// Runs after the event is posted; if INFO is enabled and currentTNL is null,
					// the call throws, the catch below logs it, and the three plugin updates after
					// this branch are skipped.
					if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_208 + cityLoc + ", " + stateLoc + ", " + country + Messages.LocationAwarenessPlugIn_209 + LocationPlugin.getDefault().currentTNL.toString() + ")");
			} else {
	
				// only submit to the server if it is valid
				MessageEvent event = new MessageEvent(MessageEventConstants.SubmitLocationToServer);
				event.setSourceID(LocationPlugin.getDefault().getId());
				event.setProperty("action", "updateLocation");
				// Reads the widgets again; the trimmed values are the same as the locals computed
				// above.
				event.setProperty("personalLocation", locationText.getText().trim());
				event.setProperty("postalCode", postalCodeText.getText().trim());
				event.setProperty("countryCode", countryCombo.getText().trim());
				// Carries the config object itself, not a snapshot of its fields.
				event.setProperty("location", config); 
				event.setProperty("netLocation", LocationPlugin.getDefault().currentNetLoc);
				postMessageEvent(event);
				
				if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, Messages.LocationAwarenessPlugIn_208 + cityLoc + ", " + stateLoc + ", " + country + Messages.LocationAwarenessPlugIn_209 + LocationPlugin.getDefault().currentTNL.toString() + ")");
			}
            // The config becomes the plugin's current one and is handed to the profile manager
            // before communities are updated.
            LocationPlugin.getDefault().currentLocConfig = config;
			LocationPlugin.getDefault().locationprofmgr.addProfileConfig(config);
            LocationPlugin.getDefault().updateAllCommunities();
            }
		} catch (Exception e) {
			// WARNING ranks above INFO, so once INFO is loggable the inner test passes too; the
			// stack trace is logged exactly when INFO is enabled.
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "LocationAwarenessPlugin: Error in submitOK: "+e);
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
	}



	/**
	 * Shows the personal and shared vote summaries from the response, then offers OK or a change
	 * button that opens the preference page. No exception is caught here, so a failure propagates
	 * to the caller.
	 */
	public void createChangeConfirmWindow(UpdateLocationResponse updateLocationResponse) {

		VoteSummary personalVoteSummary = updateLocationResponse.getPersonalVoteSummary();
		VoteSummary sharedVoteSummary = updateLocationResponse.getSharedVoteSummary();
		
		Shell shell = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		// FormLayout with a 5-pixel margin; each row below attaches its top edge 5 pixels under
		// the control placed before it.
		shell.setLayout(layout);
		
		shell.setText(Messages.LocationAwarenessPlugIn_79);
		
		Label personalPostalCodeLabel = new Label(shell, SWT.NULL);
		String personalPostalCodeLabelText = Messages.LocationAwarenessPlugIn_80+" "+personalVoteSummary.getPostalCode()+" "+personalVoteSummary.getCountryCode();
		
		personalPostalCodeLabel.setText(personalPostalCodeLabelText);
		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 0);
		labelFormData.left = new FormAttachment(0, 0);
		personalPostalCodeLabel.setLayoutData(labelFormData);
		
		Label personalVoteCountLabel = new Label(shell, SWT.NULL);
		String personalVoteCountText = Messages.LocationAwarenessPlugIn_84+" "+personalVoteSummary.getVoteCount()+Messages.LocationAwarenessPlugIn_85;
		personalVoteCountLabel.setText(personalVoteCountText);
		FormData personalVoteCountFormData = new FormData();
		personalVoteCountFormData.top = new FormAttachment(personalPostalCodeLabel, 5);
		personalVoteCountFormData.left = new FormAttachment(0, 0);
		personalVoteCountLabel.setLayoutData(personalVoteCountFormData);
		
		Label sharedPostalCodeLabel = new Label(shell, SWT.NULL);
		// The closing parenthesis of the vote count comes from the message string appended last.
		String sharedPostalCodeLabelText = Messages.LocationAwarenessPlugIn_86+" "+sharedVoteSummary.getPostalCode()+" "+sharedVoteSummary.getCountryCode()+" ("+sharedVoteSummary.getVoteCount()+Messages.LocationAwarenessPlugIn_90;
		
		sharedPostalCodeLabel.setText(sharedPostalCodeLabelText);
		FormData sharedPostalCodeFormData = new FormData();
		sharedPostalCodeFormData.top = new FormAttachment(personalVoteCountLabel, 5);
		sharedPostalCodeFormData.left = new FormAttachment(0, 0);
		sharedPostalCodeLabel.setLayoutData(sharedPostalCodeFormData);
		
		// Tracks the lowest control placed so far, so an optional row pushes every later row down
		// without changing their code.
		Control anchorControl = sharedPostalCodeLabel;
		
		String personal_location = updateLocationResponse.getPersonalLocation();
		// The shared-location line is added only when the response has no personal location.
		if (personal_location == null || personal_location.length() == 0) {
			Label sharedLocationLabel = new Label(shell, SWT.NULL);
			sharedLocationLabel.setText(Messages.LocationAwarenessPlugIn_91+sharedVoteSummary.getPostalLocation()+Messages.LocationAwarenessPlugIn_92);
			FormData sharedLocationLabelFormData = new FormData();
			sharedLocationLabelFormData.top = new FormAttachment(anchorControl, 5);
			sharedLocationLabelFormData.left = new FormAttachment(0, 0);
			sharedLocationLabel.setLayoutData(sharedLocationLabelFormData);
			anchorControl = sharedLocationLabel;
		}
		
		Label newPostalCodeLabel = new Label(shell, SWT.NULL);
		newPostalCodeLabel.setText(Messages.LocationAwarenessPlugIn_93);
		FormData newPostalCodeFormData = new FormData();
		newPostalCodeFormData.top = new FormAttachment(anchorControl, 5);
		newPostalCodeFormData.left = new FormAttachment(0, 0);
		newPostalCodeLabel.setLayoutData(newPostalCodeFormData);
		anchorControl = newPostalCodeLabel;
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new RowLayout());
		
		FormData okCancelButtonFormData = new FormData();
		okCancelButtonFormData.top = new FormAttachment(anchorControl, 5);
		// Attaching the right edge at 100 percent aligns the button row with the shell's right
		// margin.
		okCancelButtonFormData.right = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(okCancelButtonFormData);
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText(Messages.blank2_ok_blank2);
		okButton.setToolTipText(Messages.LocationAwarenessPlugIn_95);
		// The shell is stored on the button so the listener can find it without walking parents.
		okButton.setData("shell", shell);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Shell shell = (Shell)((Button)event.getSource()).getData("shell");
				if (shell != null && !shell.isDisposed()){
					shell.dispose();
				}
			}
		});
		
		Button changePostalCodeButton = new Button(buttonComposite, SWT.NONE);
		changePostalCodeButton.setData("shell", shell);
		changePostalCodeButton.setText(Messages.LocationAwarenessPlugIn_99);
		changePostalCodeButton.setToolTipText(Messages.LocationAwarenessPlugIn_100);
		changePostalCodeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the preference page before this dialog is disposed.
				createPrefSubmitLocationWindow();
				Shell shell = (Shell)((Button)e.getSource()).getData("shell");
				// Close the Shell
				if (shell != null && !shell.isDisposed()){
					shell.dispose();
				}
			}
		});
		
		shell.pack();
		shell.open();
	}
	
	/**
	 * Lets the user revise a postal code and name a new location for it, then posts an
	 * editPostalLocation request carrying both the edited values and the original arguments.
	 */
	public void createEditPostalLocationWindow(String existingPostalCode, String countryCode, Integer databaseRowId) {
		
		// Copied into final locals so the anonymous listener below can capture them.
		final Integer finalDatabaseRowID = databaseRowId;
		final String finalExistingPostalCode = existingPostalCode;
		final String finalCountryCode = countryCode;
		
		Shell shell = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		
		shell.setText(Messages.LocationAwarenessPlugIn_104);
		
		final Label currentPostalCodeLabel = new Label(shell, SWT.NULL);
		String currentPostalCodeLabelText = Messages.LocationAwarenessPlugIn_105+existingPostalCode+" "+countryCode+Messages.LocationAwarenessPlugIn_107;
		
		currentPostalCodeLabel.setText(currentPostalCodeLabelText);
		FormData currentPostalCodeLabelFormData = new FormData();
		currentPostalCodeLabelFormData.top = new FormAttachment(0, 0);
		currentPostalCodeLabelFormData.left = new FormAttachment(0, 0);
		currentPostalCodeLabel.setLayoutData(currentPostalCodeLabelFormData);
		
		Control anchor = currentPostalCodeLabel;
		
		Label changeLabel = new Label(shell, SWT.NULL);
		String changeLabelText = Messages.LocationAwarenessPlugIn_108;
		changeLabel.setText(changeLabelText);
		FormData changeLabelFormData = new FormData();
		changeLabelFormData.top = new FormAttachment(anchor, 5);
		changeLabelFormData.left = new FormAttachment(0, 0);
		changeLabel.setLayoutData(changeLabelFormData);
		
		anchor = changeLabel;
		
		Label changeExplanationLabel = new Label(shell, SWT.NULL);
		String changeExplanationTextText = Messages.LocationAwarenessPlugIn_109;
		changeExplanationLabel.setText(changeExplanationTextText);
		FormData changeExplanationLabelData = new FormData();
		changeExplanationLabelData.top = new FormAttachment(anchor, 5);
		changeExplanationLabelData.left = new FormAttachment(0, 0);
		changeExplanationLabel.setLayoutData(changeExplanationLabelData);
		
		anchor = changeExplanationLabel;

		Label revisedPostalLabel = new Label(shell, SWT.NULL);
		revisedPostalLabel.setText(Messages.LocationAwarenessPlugIn_110);
		FormData revisedPostalLabelData = new FormData();
		revisedPostalLabelData.top = new FormAttachment(anchor, 5);
		revisedPostalLabelData.left = new FormAttachment(0, 0);
		revisedPostalLabel.setLayoutData(revisedPostalLabelData);
		
		anchor = revisedPostalLabel;
		
		Label revisedPostalPromptLabel = new Label(shell, SWT.NULL);
		revisedPostalPromptLabel.setText(Messages.LocationAwarenessPlugIn_111);
		FormData revisedPostalPromptLabelData = new FormData();
		revisedPostalPromptLabelData.top = new FormAttachment(anchor, 5);
		revisedPostalPromptLabelData.left = new FormAttachment(0, 0);
		revisedPostalPromptLabel.setLayoutData(revisedPostalPromptLabelData);
		
		anchor = revisedPostalPromptLabel;
		
		final Text revisedPostalCodeText = new Text(shell, SWT.BORDER);
		FormData revisedPostalCodeTextFormData = new FormData();
		revisedPostalCodeTextFormData.top = new FormAttachment(anchor, 5);
		revisedPostalCodeTextFormData.left = new FormAttachment(0, 5);
		// The field runs from 5 pixels in to 35 percent of the shell width.
		revisedPostalCodeTextFormData.right = new FormAttachment(35, 0);
		revisedPostalCodeText.setLayoutData(revisedPostalCodeTextFormData);
		
		// Starts with the existing code so the user edits rather than retypes it; SWT rejects a
		// null code here.
		revisedPostalCodeText.setText(existingPostalCode);
		
		String revisedPostalCodeTextToolTip = Messages.LocationAwarenessPlugIn_112;
		revisedPostalCodeText.setToolTipText(revisedPostalCodeTextToolTip);
		
		anchor = revisedPostalCodeText;

		Label newLocationLabel = new Label(shell, SWT.NULL);
		newLocationLabel.setText(Messages.LocationAwarenessPlugIn_113);
		FormData newLocationLabelFormData = new FormData();
		newLocationLabelFormData.top = new FormAttachment(anchor, 5);
		newLocationLabelFormData.left = new FormAttachment(0, 0);
		newLocationLabel.setLayoutData(newLocationLabelFormData);
		
		anchor = newLocationLabel;
		
		Label newLocationExplanationLabel = new Label(shell, SWT.NULL);
		newLocationExplanationLabel.setText(Messages.LocationAwarenessPlugIn_114);
		FormData newLocationExplanationFormData = new FormData();
		newLocationExplanationFormData.top = new FormAttachment(anchor, 5);
		newLocationExplanationFormData.left = new FormAttachment(0, 0);
		newLocationExplanationLabel.setLayoutData(newLocationExplanationFormData);
		
		anchor = newLocationExplanationLabel;
		
		Label exampleLabel = new Label(shell, SWT.NULL);
		exampleLabel.setText(Messages.LocationAwarenessPlugIn_115);
		FormData exampleLabelFormData = new FormData();
		exampleLabelFormData.top = new FormAttachment(anchor, 5);
		exampleLabelFormData.left = new FormAttachment(0, 0);
		exampleLabel.setLayoutData(exampleLabelFormData);
		
		anchor = exampleLabel;
		
		Label exampleCitiesLabel = new Label(shell, SWT.NULL);
		exampleCitiesLabel.setText("Chicago, IL    Heidelberg, BW    Copenhagen    Tokyo");
		FormData exampleCitiesLabelFormData = new FormData();
		exampleCitiesLabelFormData.top = new FormAttachment(anchor, 5);
		exampleCitiesLabelFormData.left = new FormAttachment(0, 0);
		exampleCitiesLabel.setLayoutData(exampleCitiesLabelFormData);
		
		anchor = exampleCitiesLabel;
		
		final Text newLocationText = new Text(shell, SWT.BORDER);
		FormData newLocationTextFormData = new FormData();
		newLocationTextFormData.top = new FormAttachment(anchor, 5);
		newLocationTextFormData.left = new FormAttachment(0, 5);
		// Stretches across the shell with 5 pixels free on each side.
		newLocationTextFormData.right = new FormAttachment(100, -5);
		newLocationText.setLayoutData(newLocationTextFormData);
		
		// The new location always starts empty.
		newLocationText.setText("");
		
		String newLocationTextToolTip = Messages.LocationAwarenessPlugIn_118;
		newLocationText.setToolTipText(newLocationTextToolTip);
		
		anchor = newLocationText;
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new RowLayout());
		
		FormData okCancelButtonFormData = new FormData();
		okCancelButtonFormData.top = new FormAttachment(anchor, 5);
		okCancelButtonFormData.right = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(okCancelButtonFormData);
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText(Messages.blank2_ok_blank2);
		okButton.setToolTipText(Messages.LocationAwarenessPlugIn_120);
		okButton.setData("shell", shell);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				MessageEvent msgEvent = new MessageEvent(MessageEventConstants.SubmitLocationToServer);
				msgEvent.setSourceID(LocationPlugin.getDefault().getId());
				msgEvent.setProperty("action", "editPostalLocation");
				// Unlike submitOK, text is sent as typed, without trimming.
				msgEvent.setProperty("revisedPostalCode", revisedPostalCodeText.getText());
				msgEvent.setProperty("newLocation", newLocationText.getText());
				// The row id and original code are passed through unchanged from the method
				// arguments.
				msgEvent.setProperty("databaseRowID", finalDatabaseRowID);
				msgEvent.setProperty("existingPostalCode", finalExistingPostalCode);
				msgEvent.setProperty("countryCode", finalCountryCode);
				postMessageEvent(msgEvent);
				
				// The event is posted before the shell is disposed, so both text fields are still
				// readable when they are read.
				Shell shell = (Shell)((Button)event.getSource()).getData("shell");
				if (shell != null && !shell.isDisposed()){
					shell.dispose();
				}
			}
		});
		
		Button cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.setText(Messages.LocationAwarenessPlugIn_130);
		cancelButton.setToolTipText(Messages.LocationAwarenessPlugIn_131);
		cancelButton.setData("shell", shell);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Cancel only closes the dialog; nothing is posted.
				Shell shell = (Shell)((Button)event.getSource()).getData("shell");
				if (shell != null && !shell.isDisposed()){
					shell.dispose();
				}
			}
		});
		shell.pack();
		shell.open();
	}
	
	/**
	 * A single failure message with an OK button that closes the dialog; nothing else happens on
	 * OK.
	 */
	public void createSubmitLocationFailedWindow() {
		Shell shell = new Shell(DisplayLoop.getDisplay(), SWT.DIALOG_TRIM);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		shell.setLayout(layout);
		
		shell.setText(Messages.LocationAwarenessPlugIn_134);
		
		Label failureLabel = new Label(shell, SWT.NULL);
		String failureLabelText = Messages.LocationAwarenessPlugIn_135;
		failureLabel.setText(failureLabelText);
		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 0);
		labelFormData.left = new FormAttachment(0, 0);
		failureLabel.setLayoutData(labelFormData);
		
		// Kept as an anchor so the button row attaches 5 pixels below the message.
		Control anchorControl = failureLabel;
		
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayout(new RowLayout());
		
		FormData okCancelButtonFormData = new FormData();
		okCancelButtonFormData.top = new FormAttachment(anchorControl, 5);
		okCancelButtonFormData.right = new FormAttachment(100, 0);
		buttonComposite.setLayoutData(okCancelButtonFormData);
		
		Button okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText(Messages.blank2_ok_blank2);
		okButton.setToolTipText(Messages.ok);
		okButton.setData("shell", shell);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Shell shell = (Shell)((Button)event.getSource()).getData("shell");
				if (shell != null && !shell.isDisposed()){
					shell.dispose();
				}
			}
		});
		shell.pack();
		shell.open();
	}

	/**
	 * No teardown here; each dialog shell is disposed by its own buttons or by an error path.
	 */
	@Override
	public void destroy() {
	}

	/**
	 * Returns the same plugin singleton as getPlugin, typed as a plain Eclipse Plugin.
	 */
	@Override
	public Plugin getEclipsePlugin() {
		return LocationPlugin.getDefault();
	}

	/**
	 * Returns the plugin singleton typed as RtcUIPlugin for the base view class.
	 */
	@Override
	protected RtcUIPlugin getPlugin() {
		return LocationPlugin.getDefault();
	}
		
}
