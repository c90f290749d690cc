/*
 * Shows the saved telephone and computer endpoints in a table and lets the user add, edit and
 * remove user-defined numbers. The constructor loads endpoints from EndpointManager and splits
 * them into a user-defined list and a system list. createContents builds the table and a stacked
 * editor area with a phone editor and a computer editor, and its listeners move the page between
 * default, add and edit modes through modeChange. Key listeners re-check the number and
 * ring-no-answer fields on every key release and set the page's validity. savePrefs copies the
 * visible editor's values into an endpoint, then replaces the manager's endpoints with both lists
 * and saves them.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointCondition;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Workbench preference page whose editing state lives in current_mode, current_index and the data
 * stored on editComp; the mode may be preset through applyData before createContents builds the
 * controls.
 */
public class PreferredNumbersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Named after the package; used only for the FINE message written when a phone number is
	 * saved.
	 */
	private static final Logger logger = Logger.getLogger (PreferredNumbersPreferencePage.class.getPackage().getName ());
	
	

	
	/** Page modes */
	private final static int DEFAULT_MODE = 0;
	/**
	 * current_mode holds one of these three values, and modeChange shows, fills or hides the
	 * editor to match.
	 */
	private final static int ADD_MODE = 1;
	private final static int EDIT_MODE = 2;

	/** Valid range for ring-no-answer seconds */
	private final static int MIN_SECONDS = 1;
	/**
	 * Bound into the error text and the ring-time explanation shown to the user.
	 */
	private final static int MAX_SECONDS = 120;
	
	/**
	 * Key under which each table row, and editComp while editing, stores its EndpointDescriptor;
	 * modeChange puts it on editComp and savePrefs reads it back from there.
	 */
	private final static String ENDPOINT_DATA_KEY = "EndpointDescriptor";
	/**
	 * Plugin preference for the automatic voice chat checkbox, read in modeChange and written in
	 * savePrefs, both only when SUT is enabled.
	 */
	private final static String PREF_AUTO_VC_NON_SUT = "auto_vc_non_sut";

	/**
	 * Rows are rebuilt by updateTable: user endpoints first, then system endpoints.
	 */
	private Table 			numbersTable;	
	private Button 			btnAdd;
	private Button 			btnRemove;	
	
	/** Field values */
	private Combo			labelCombo;
	private Text			phoneNumberText;

	/** Phone editor */ 
	private Group			phoneGroup;
	/**
	 * Created only when SUT is enabled and otherwise stays null, so every use is guarded by
	 * CommunityAdapter.isSUTEnabled().
	 */
	private Text     		rnaPhone;
	
	/** Computers side editor */
	private Group           computerGroup;
	/**
	 * Parent of both editor groups; its StackLayout shows one at a time, and its data holds the
	 * endpoint being edited.
	 */
	private Composite		editComp;
	private Text            rnaComputer;
	/**
	 * Checkbox bound to PREF_AUTO_VC_NON_SUT.
	 */
	private Button			btn_voicechat_1;
	
	/**
	 * topControl is set to phoneGroup or computerGroup by modeChange.
	 */
	private StackLayout		stackLayout;
	
	/** Current page mode */
	private int 			current_mode = DEFAULT_MODE;
	
	/** Current index */
	private int				current_index = -1;
	
	/** User defined endpoints and system endpoints */
	private Vector userEndpoints = new Vector();
	/**
	 * Both lists are edited in memory and are written back to EndpointManager, user list first,
	 * only by savePrefs.
	 */
	private Vector systemEndpoints = new Vector();
	
	/**
	 * Parameter types for the reflective lookup of setCurrentPageId(String).
	 */
	private static Class[] PARMS_1_STRING = { String.class };

	// A static field to hold the just-created instance of this page.
	private static PreferredNumbersPreferencePage page;
	
	/**
	 * Creates instance of preference page
	 */
	public PreferredNumbersPreferencePage() {
		// Registers the instance in the static page field, then loads and splits the endpoints.
		super();		
		// The key listeners call setErrorMessage and setValid on this static field, so they act on
		// the most recently constructed page.
		page = this;
		// Stored settings are loaded before the endpoint list is read.
		EndpointManager.loadSettings();
		Iterator iter = EndpointManager.getEndpoints().iterator();
		while (iter.hasNext()) {
			EndpointDescriptor endpoint = (EndpointDescriptor)iter.next();
			// An endpoint is kept if it is a telephone, or if voice chat is allowed; otherwise it
			// is removed from the manager itself, not just hidden here.
			if (endpoint.isTelephone() ||
				CommunityAdapter.isAllowVoiceChat())
			{
				if (endpoint.isUserDefined()) {
					userEndpoints.add(endpoint);
				} else {
					systemEndpoints.add(endpoint);
				}
			} else {
				// Non-telephone endpoints are dropped when voice chat is not allowed
				EndpointManager.removeEndpoint(endpoint.getKey());
				
			}
		}
	}
	    

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// Everything is placed in the ScrolledPage body, and the ScrolledPage itself is returned
		// as the page control.
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite scrolledPageComp = scrolledPage.getBody();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		scrolledPageComp.setLayout(layout);

		Composite control = new Composite(scrolledPageComp, SWT.NONE);
		control.setBackground(parent.getBackground());
		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL));	
		
		// The link to the call routing page appears only when that page is not filtered out of the
		// workbench.
		if (!WorkbenchAdapter.getInstance().isPreferencePageFiltered (PreferencesUtil.getCallRoutingPreferencePageId())) { 
			Link lnk_routing_calls = new Link(control, SWT.WRAP);
			lnk_routing_calls.setLayoutData(new GridData());
			lnk_routing_calls.setText (Messages.link_routing_numbers);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			lnk_routing_calls.setLayoutData(gd);
			lnk_routing_calls.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected (SelectionEvent e) {
					
					// Call the protected method of PreferenceDialog to jump to the call routing page
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Runs later on the UI thread; only a PreferenceDialog container is
							// switched to another page.
							IPreferencePageContainer container = getContainer();
							if (container instanceof PreferenceDialog) {
								Class dialogClass = container.getClass();
								try {
									// Looked up by name on the container's runtime class; any
									// Throwable from the lookup or the call is caught and ignored,
									// so the click then does nothing.
									Method method = dialogClass.getMethod("setCurrentPageId",
											PARMS_1_STRING);
									if (method != null) {
										method.invoke(container,
												PreferencesUtil.getCallRoutingPreferencePageId());
									}
								} catch (Throwable e) {
								}
							}
						}
					});
				}
			});
		}
		
		
		Group savedNumbersGroup = new Group(control, SWT.NONE);
		savedNumbersGroup.setText (Messages.saved_numbers);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		savedNumbersGroup.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		gl.numColumns = 2;
		savedNumbersGroup.setLayout(gl);
		
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.heightHint = 120;
		// One selectable row per endpoint; the columns are label, number and, with SUT,
		// ring-no-answer seconds.
		numbersTable = new Table(savedNumbersGroup, SWT.FULL_SELECTION | SWT.BORDER);
		numbersTable.setLayoutData (gd);
		TableColumn tc1 = new TableColumn (numbersTable, SWT.LEFT);
		tc1.setText (Messages.phone_label);
		tc1.setWidth (200);			
		TableColumn tc2 = new TableColumn (numbersTable, SWT.LEFT);
		tc2.setText (Messages.phone_number);
		tc2.setWidth (200);
		
		// createTableItem writes column 2 under the same condition, so the column and its cell
		// text always exist together.
		if (CommunityAdapter.isSUTEnabled()) {
			TableColumn tc3 = new TableColumn (numbersTable, SWT.LEFT);
			tc3.setText (Messages.ring_no_answer);
			tc3.setWidth (100);
		}

		numbersTable.setHeaderVisible (true);
		numbersTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {			
				// The index must be set before modeChange, because EDIT_MODE reads the row at
				// current_index.
				current_index = numbersTable.getSelectionIndex();
				modeChange(EDIT_MODE);
			}
		});		
		
		btnAdd = new Button(savedNumbersGroup, SWT.PUSH);
		btnAdd.setText (Messages.add_new_number);
		gd = new GridData();
		btnAdd.setLayoutData (gd);
		// Adding is possible only when the community allows changes to preferred numbers.
		btnAdd.setEnabled(CommunityAdapter.isAllowPreferredNumberChanges());
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {			
				modeChange (ADD_MODE);
			}
		});		
		btnRemove = new Button(savedNumbersGroup, SWT.PUSH);
		btnRemove.setText (Messages.remove_phone_number);
		// Starts disabled; modeChange enables it only in edit mode, and only for user-defined
		// endpoints.
		btnRemove.setEnabled(false);
		btnRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The endpoint comes from the selected row's data, not from a list index, because
				// createTableItem may skip entries.
				EndpointDescriptor endpoint = (EndpointDescriptor) numbersTable.getItem(numbersTable.getSelectionIndex()).getData(ENDPOINT_DATA_KEY);
				
				/* Check for devices used in conditions list. If used, display a warning dialog
				 * box noting which rules it is in.  */
				List conditions = EndpointManager.getConditions();
				Vector matches = new Vector();
				// Rules are reported 1-based: if conditions 0 and 2 use this endpoint, matches
				// holds 1 and 3.
				for(int i = 0; i < conditions.size(); i++) {
					EndpointCondition condition = (EndpointCondition)conditions.get(i);
					if (condition.isEndpointUsed(endpoint.getKey())) {
						matches.add(new Integer(i+1));
					}
				}
				
				/* Display message box if device is used in conditions and exit */
				if (matches.size() > 0) {
					// All entries except the last get a trailing ", ", so matches 1 and 3 yield
					// "1, 3".
					StringBuffer ruleIndices = new StringBuffer();
					for(int i = 0; i < matches.size()-1; i++) {
						ruleIndices.append(matches.get(i).toString() + ", ");
					}
					// Add last label without comma separator
					ruleIndices.append(matches.lastElement().toString());
					
					// An endpoint used by any rule is never removed; the user only sees a warning
					// naming those rules.
					MessageDialog.openWarning(null, Messages.remove_number, NLS.bind(Messages.device_is_used_in_rules, ruleIndices.toString()));
					return;
				}
				
				// After confirmation the row leaves userEndpoints in memory only; savePrefs writes
				// the change to the manager.
				if (MessageDialog.openQuestion(null, Messages.remove_number, Messages.confirm_to_delete_phone_number)) {
					removeCurrentContact();
					modeChange (DEFAULT_MODE);
				}
			}
		});
		gd = new GridData();
		btnRemove.setLayoutData(gd);		
		
		//-----------------
		// 
		// Set up editing area in upper composite
		//
		//-----------------
		
		editComp = new Composite(control, SWT.NONE);		
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		editComp.setLayoutData(gd);
				 
		// Lets phoneGroup and computerGroup share one area; modeChange picks which one is shown.
		stackLayout = new StackLayout();
		editComp.setLayout(stackLayout);		
		
		//
		// 	Setup phone editor
		//
				
		phoneGroup = new Group(editComp, SWT.NONE);
		phoneGroup.setText(Messages.new_phone_number);
		// Two equal columns hold the label block and the number block side by side.
		gl = new GridLayout(2, true);
		gl.marginHeight = 10;
		gl.marginWidth = 10;		
		phoneGroup.setLayout(gl);	
		
		Composite comp_label = new Composite(phoneGroup, SWT.NONE);
		comp_label.setLayout (new GridLayout (1, false));
		Label labelLabel = new Label(comp_label, SWT.WRAP);
		labelLabel.setText(Messages.phone_label2);
		gd = new GridData();
		labelLabel.setLayoutData(gd);
		// A DROP_DOWN combo, so the user may type any label as well as pick one of the three
		// presets.
		labelCombo = new Combo(comp_label, SWT.DROP_DOWN | SWT.BORDER);
		labelCombo.add(Messages.office);
		labelCombo.add(Messages.mobile);
		labelCombo.add(Messages.home);
		gd = new GridData();
		gd.widthHint = 100;
		labelCombo.setLayoutData(gd);
		
		Composite comp_number = new Composite(phoneGroup, SWT.NONE);
		comp_number.setLayout (new GridLayout (1, false));
		Label phoneNumberLabel = new Label(comp_number, SWT.WRAP);
		phoneNumberLabel.setText(Messages.phone_number2);
		gd = new GridData();
		phoneNumberLabel.setLayoutData(gd);
		phoneNumberText = new Text(comp_number, SWT.BORDER);		
		gd = new GridData();
		gd.widthHint = 130;
		phoneNumberText.setLayoutData(gd);
		
		phoneNumberText.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent event){
				// Both fields are checked on every key release, number first, so fixing one field
				// cannot clear an error still present in the other.
				if (!isValidNumber (phoneNumberText.getText())) {
					page.setErrorMessage (SwtUtils.wrapLeftToRightEmbedding(Messages.number_is_invalid));
				 	page.setValid(false);
				} else if (CommunityAdapter.isSUTEnabled() && !isValidSeconds (rnaPhone.getText())) {
					page.setErrorMessage (SwtUtils.wrapLeftToRightEmbedding (NLS.bind(Messages.err_must_be_int, new Object[] {new Integer (MIN_SECONDS), new Integer (MAX_SECONDS)})));
					page.setValid(false);
				} else {				
					page.setErrorMessage (null);
					page.setValid (true);
				}	
			}			
		});
		
		if (CommunityAdapter.isSUTEnabled())
		{
			// Span the composite over two columns
			Composite rnaComp = new Composite(phoneGroup, SWT.NONE);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			rnaComp.setLayoutData(gd);			
			// Three columns: caption, seconds field and the explanation link.
			rnaComp.setLayout(new GridLayout(3, false));
			
			Label rnaLabel = new Label(rnaComp, SWT.WRAP);
			rnaLabel.setText(Messages.ring_no_answer_lbl);
			gd = new GridData();
			rnaLabel.setLayoutData(gd);

			rnaPhone = new Text(rnaComp, SWT.BORDER);
			// Starts at the default ring time; the 3-character limit also keeps the Integer parse
			// in isValidSeconds from overflowing.
			rnaPhone.setText(String.valueOf(TelephonyCoreUtil.getDefaultRingNoAnswerSeconds()));
			rnaPhone.setTextLimit(3);
			
			gd = new GridData();
			gd.widthHint = 20;
			rnaPhone.setLayoutData(gd);
			
			rnaPhone.addKeyListener(new KeyListener(){
				public void keyPressed(KeyEvent e) {}
				public void keyReleased(KeyEvent event){
					// Same checks as the number listener, in reverse order, so this field's own
					// error is reported first.
					if (!isValidSeconds (rnaPhone.getText())) {
						page.setErrorMessage (SwtUtils.wrapLeftToRightEmbedding (NLS.bind(Messages.err_must_be_int, new Object[] {new Integer (MIN_SECONDS), new Integer (MAX_SECONDS)})));
					 	page.setValid(false);
					} else if (!isValidNumber (phoneNumberText.getText())) {
						page.setErrorMessage (SwtUtils.wrapLeftToRightEmbedding(Messages.number_is_invalid));
					 	page.setValid(false);
					} else {				
						page.setErrorMessage (null);
						page.setValid (true);
					}	
				}			
			});
			
			Link rnaLink = new Link(rnaComp, SWT.WRAP);
			rnaLink.setText(Messages.rna_link);
			
			gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			rnaLink.setLayoutData(gd);
		
			rnaLink.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected (SelectionEvent e) {
					MessageDialog.openWarning(null, Messages.adjust_ring_time, 
							NLS.bind(Messages.ring_time_explanation, 
									new Object[] {new Integer (MIN_SECONDS), new Integer (MAX_SECONDS)}));
				}
			});		
		}		
		
		//
		//  Setup computer editor
		//
				
		computerGroup = new Group(editComp, SWT.NONE);
		computerGroup.setText(SwtUtils.removeMnemonic(Messages.edit));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		computerGroup.setLayoutData(gd);			
		gl = new GridLayout(2, false);
		gl.marginHeight = 10;
		gl.marginWidth = 10;
		computerGroup.setLayout(gl);
		
		Label lbl_computer_rna = new Label (computerGroup, SWT.WRAP);
		lbl_computer_rna.setText(Messages.lbl_computer_rna);
		gd = new GridData();
		lbl_computer_rna.setLayoutData(gd);

		rnaComputer = new Text(computerGroup, SWT.BORDER);
		// Placeholder value; modeChange replaces it with the selected computer endpoint's seconds.
		rnaComputer.setText("30");
		rnaComputer.setTextLimit(3);
		
		gd = new GridData();
		gd.widthHint = 20;
		rnaComputer.setLayoutData(gd);
		
		rnaComputer.addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {}
			public void keyReleased(KeyEvent event){
				// The computer editor has no number field, so only the seconds are checked.
				if (!isValidSeconds (rnaComputer.getText())) {
					page.setErrorMessage (SwtUtils.wrapLeftToRightEmbedding (NLS.bind(Messages.err_must_be_int, new Object[] {new Integer (MIN_SECONDS), new Integer (MAX_SECONDS)})));
				 	page.setValid(false);
				} else {				
					page.setErrorMessage (null);
					page.setValid (true);
				}	
			}			
		});
				
		Label lbl_auto_voicechat = new Label (computerGroup, SWT.WRAP);
		lbl_auto_voicechat.setText(Messages.lbl_auto_voicechat);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		lbl_auto_voicechat.setLayoutData(gd);
		
		btn_voicechat_1 = new Button (computerGroup, SWT.CHECK);
		btn_voicechat_1.setText(Messages.auto_vc_non_sut);
		gd = new GridData();
		gd.horizontalSpan = 2;
		btn_voicechat_1.setLayoutData(gd);
		
		Link lnk_voicechat = new Link(computerGroup, SWT.WRAP);
		lnk_voicechat.setText(Messages.auto_vc_lnk);
		gd = new GridData();
		gd.horizontalSpan = 2;
		lnk_voicechat.setLayoutData(gd);
		
		lnk_voicechat.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				MessageDialog.openInformation(null, Messages.auto_vc_title, 
						Messages.auto_vc_info);
			}
		});
		
		// The table must be filled before the mode is applied, since EDIT_MODE reads a row from
		// it.
		updateTable ();
		
		// EDIT_MODE without a selected row falls back to DEFAULT_MODE; for example
		// applyData("EDIT_MODE") with current_index still -1 opens the page with the editor
		// hidden.
		modeChange (current_mode == EDIT_MODE && current_index < 0 ? DEFAULT_MODE : current_mode);
		
		return scrolledPage;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}


	 public void performApply() {
		// On success the table is rebuilt and the editor hidden; on failure, an empty number,
		// focus returns to the number field.
		if (savePrefs ()) {
			updateTable ();
			
			current_mode = DEFAULT_MODE;
			editComp.setVisible (false);
			btnRemove.setEnabled (false);
		}
		else {
			phoneNumberText.setFocus ();
		}
		// The call routing page is refreshed whether or not the save succeeded.
		CallRoutingPreferencePage crPrefs = PreferencesUtil.getCallRoutingPreferencePage();
		if (crPrefs != null) crPrefs.refreshPage();
	}
	
	 public boolean performCancel() {
		 // Closes without saving; edits to the endpoint lists are discarded because only savePrefs
		 // writes them.
		 return true;	
	 }

	 /**
	  * Override from PreferencePage
	  */
	 public void performDefaults() {
		 // Only hides the editor and clears the error; no stored values are reset.
		 modeChange(DEFAULT_MODE);
	 }
	 
	 public boolean performOk() {
		// The dialog closes only if savePrefs returns true.
		return savePrefs ();
	}
	 
	
	
	
	
	/**
	 * Removes currently selected contact
	 */
	private void removeCurrentContact() {
		// Uses the current table selection; the remove listener calls this only after reading that
		// same selection.
		TableItem tableItem = numbersTable.getItem (numbersTable.getSelectionIndex());
		EndpointDescriptor endpoint  = (EndpointDescriptor)tableItem.getData(ENDPOINT_DATA_KEY);
		
		// Ignore items that carry no endpoint
		if (endpoint ==  null) return;
		
		// Only userEndpoints is changed; Remove is enabled only for user-defined endpoints.
		userEndpoints.remove(endpoint);
		tableItem.dispose();
		numbersTable.setFocus();		
		updateTable();
	}
	
	
	/**
	 * Saves current preferences
	 */
	private boolean savePrefs() {
		
		// Save from whichever editor is currently visible
		if (phoneGroup != null && phoneGroup.isVisible()) {
			// An empty label becomes null, so the duplicate search below matches it only against
			// endpoints with no label.
			String label = labelCombo.getText().trim();
			if (label.length() == 0) {
				label = null;
			}
			String num = phoneNumberText.getText().trim();		
			// An empty number stops the save with a warning before anything is written.
			if (num.equals("")) {					
				Shell shell = Display.getCurrent().getActiveShell();
				MessageDialog.openWarning(shell, Messages.preferred_numbers, Messages.must_nonempty);
				return false;
			}
			// Adding first looks for an existing endpoint with the same number and label and
			// reuses it; for example number "12345" with an empty label matches an endpoint with
			// that display value and a null label.
			if (current_mode == ADD_MODE) {
				// Try and find an endpoint with the same information.
				List endpoints = EndpointManager.getEndpoints();
				int match = -1;
				for(int i=0; i<endpoints.size(); i++) {
					EndpointDescriptor tempEndpoint = (EndpointDescriptor)endpoints.get(i);				
					if (num.equals(tempEndpoint.getDisplayValue()) && 
						((label != null && label.equals(tempEndpoint.getLabel())) || (label == null && tempEndpoint.getLabel() == null))) {
						match = i;
						break;
					}
				}
				EndpointDescriptor endpoint;
				if (match == -1) {
					endpoint = CallFactory.getInstance ().createEndpointDescriptor ();
				} else {
					endpoint = (EndpointDescriptor)endpoints.get(match);
				}
				endpoint.setDisplayValue(num);
				endpoint.setLabel(label);
				endpoint.setAddressUri (getAddressUri(num));
				endpoint.setIsTelephone (true);
				endpoint.setIsUserDefined (true);
				endpoint.setIsVideoDevice (false);
				if (CommunityAdapter.isSUTEnabled()) {
					// The text is parsed as an Integer; text that is not a number throws
					// NumberFormatException here.
					endpoint.setNoAnswerSeconds(new Integer (rnaPhone.getText()));
				}
				
				// A reused endpoint already in either list is not added a second time.
				if (!userEndpoints.contains(endpoint) && !systemEndpoints.contains(endpoint)) {
					userEndpoints.add(endpoint);
				}
			
			} else if (current_mode == EDIT_MODE) {
				// The endpoint stored by modeChange is changed in place, so the copy in
				// userEndpoints or systemEndpoints sees the change without being re-added.
				EndpointDescriptor endpoint = (EndpointDescriptor) editComp.getData(ENDPOINT_DATA_KEY);
				if (endpoint != null) {
					
					// Update label
					endpoint.setLabel (label);
					
					// Update device number
					endpoint.setDisplayValue(num);
					
					// Update associated address URI
					endpoint.setAddressUri(getAddressUri(num));
					
					// If SUT enabled, update seconds
					if (CommunityAdapter.isSUTEnabled()) {
						endpoint.setNoAnswerSeconds(new Integer (rnaPhone.getText()));
					}
				}
			}
			if (logger.isLoggable (Level.FINE)) logger.log (Level.FINE, NLS.bind (LogMessages.preferred_number_is_saved, label, num));
		}
		else if (computerGroup != null && computerGroup.isVisible ()) {
			// In the computer editor, the seconds and the auto voice chat choice are stored only
			// when SUT is enabled.
			EndpointDescriptor endpoint = (EndpointDescriptor) editComp.getData(ENDPOINT_DATA_KEY);
			if (CommunityAdapter.isSUTEnabled()) {	
				endpoint.setNoAnswerSeconds (new Integer (rnaComputer.getText()));
				TelephonyUIPlugin.getDefault ().getPluginPreferences (). setValue (PREF_AUTO_VC_NON_SUT, btn_voicechat_1.getSelection());
			}
		}
		// The manager's list is replaced in full: user endpoints first, then system endpoints.
		EndpointManager.clearEndpoints();
		EndpointManager.addEndpoints(userEndpoints);
		EndpointManager.addEndpoints(systemEndpoints);
		// The replace flag is true only around saveSettings and reset straight after.
		EndpointManager.setReplaceServerEndpoints(true);
		EndpointManager.saveSettings();
		EndpointManager.setReplaceServerEndpoints(false);
		TelephonyUtil.updatePreferredDeviceControl();
		return true;
	}
	
	/**
	 * Updates table display 
	 */
	private void updateTable () {
		// Rebuilt from scratch, so the row order is user endpoints then system endpoints, minus
		// any that createTableItem skips.
		numbersTable.removeAll();		
		Iterator iter = userEndpoints.iterator();
		while(iter.hasNext()) {			
			createTableItem((EndpointDescriptor)iter.next());
		}
		iter = systemEndpoints.iterator();
		while(iter.hasNext()) {			
			createTableItem((EndpointDescriptor)iter.next());
		}
	}
	
	/**
	 * Creates table item
	 * @param endpoint
	 */
	private void createTableItem (EndpointDescriptor endpoint) {
		String label = endpoint.getLabel();
		String number = endpoint.getDisplayValue();
		// Because && binds tighter than ||, a row is skipped when both label and number are null,
		// or when the endpoint is a voicemail device.
		if (label == null && number == null || endpoint.isVoicemailDevice()) {
			return;
		}		
		TableItem item = new TableItem (numbersTable, 0);
		item.setText(0, label == null ? "" : label);
		item.setText(1, number == null ? "" : number);
		item.setData(ENDPOINT_DATA_KEY, endpoint);
		
		if (CommunityAdapter.isSUTEnabled()) {
			// Column 2 exists only when SUT is enabled, matching the column built in
			// createContents.
			item.setText(2, new Integer(endpoint.getNoAnswerSeconds()).toString());
		}
	}
	
	/**
	 * Converts from phone number to address URI
	 * @param number
	 * @return the address URI
	 */
	private String getAddressUri(String number) {
		// The URI format is decided entirely by TelephonyCoreUtil.
		return TelephonyCoreUtil.convertPhoneNumberToAddressUri(number);
	}
		
	
	/**
	 * Helper method that handles number validation. Returns false only if an illegal character or group of characters is
	 * in the phone number
	 * 
	 * @param num
	 * @return true if the number is valid, else false
	 */
	private boolean isValidNumber (String num) {
		// Three separate checks can each accept the input; anything none of them accepts is
		// rejected.
		boolean isValid = false;
		
		if (num.equals(""))
		{
			isValid = true;	
		}	
		// The first character must be a digit, "(" or "+", followed by digits, whitespace, letters
		// or # ! * , . - ( ); for example "(012) 345-678 x9" passes, while "-123" fails.
		if (num.matches("[\\d\\(\\+]{1}[\\d\\s[a-zA-Z#!\\*,.\\-\\(\\)]]*"))
		{
			isValid = true;
		}
		// Addresses with a tel:, sip: or sips: prefix are accepted whatever follows; an empty
		// string was already accepted above, and savePrefs rejects it separately.
		if (num.startsWith("tel:") || num.startsWith("sip:") || num.startsWith("sips:")) {
			isValid = true;
		}
	
		return isValid;	
	}
	
	

	/**
	 * Helper method that determines whether the input is a valid ringing time, which must be a number between MIN_SECONDS and MAX_SECONDS 
	 * 
	 * @param seconds
	 * @return true if the seconds value is valid, else false
	 */
	private boolean isValidSeconds (String seconds) {
		boolean isValid = false;
		
		// Only digits are accepted, in 1 to 120: "0" and "121" fail, "120" passes, and "-5" fails
		// the pattern before any parse.
		if (seconds.matches("\\d+") && new Integer (seconds).intValue() >= 1 && new Integer (seconds).intValue() <= 120) {
			isValid = true;
		}
		
		return isValid;	
	}

	
	//-----------------
	// 
	//  model methods 
	//
	//-----------------	

	
	/**
	 * Set user data
	 */
	 public void applyData(Object data) {
		// Only the string form of data is compared; any other value selects DEFAULT_MODE, and the
		// mode takes effect when createContents calls modeChange.
		if (data.toString().equals("ADD_MODE")) {		
			current_mode = ADD_MODE;
		} else if (data.toString().equals("EDIT_MODE")){				
			current_mode = EDIT_MODE;
		} else {					
			current_mode = DEFAULT_MODE;
		} 
	}

	
	/**
	 * Handles change of page state
	 * 
	 * @param new_mode
	 */
	private void modeChange(int new_mode) {
		
		// Set first so that early returns still leave the requested mode recorded.
		current_mode = new_mode;
			
		switch (new_mode) {
		
			case EDIT_MODE:					
				// current_index must name a table row; createContents guards the case where it is
				// -1.
				TableItem selectedItem = numbersTable.getItem (current_index);
				EndpointDescriptor endpoint  = (EndpointDescriptor) selectedItem.getData(ENDPOINT_DATA_KEY);
				if (endpoint == null) {
					editComp.setVisible (false);
					btnRemove.setEnabled (false);
					return;
				}
				current_mode = EDIT_MODE;
				page.setErrorMessage (null);
				page.setValid   (true);
				
				// set label 				
				String[] choices = labelCombo.getItems();
				String label = selectedItem.getText(0);
				// The text is set first, so a custom label stays in the field, and a matching
				// preset is then also selected.
				labelCombo.setText(label);							
				for (int i=0; i<choices.length; i++) {
					if (choices[i].equals(label)) {
						labelCombo.select(i);
						break;
					}
				}									
				labelCombo.setEnabled(true);											
				// set phone number field				
				phoneNumberText.setText(selectedItem.getText(1));				
				// enable phone number field if preferred number changes are allowed
				phoneNumberText.setEnabled (CommunityAdapter.isAllowPreferredNumberChanges());
				
				phoneGroup.setText(Messages.edit_number);			
				
				// With SUT every endpoint is shown, even if only to view it; without SUT only
				// user-defined endpoints show the editor.
				if (CommunityAdapter.isSUTEnabled()) {
					editComp.setVisible(true); // we can edit or just view				
				} else {
					editComp.setVisible(endpoint.isUserDefined()); // could be editable
				}				
				stackLayout.topControl = phoneGroup;
				editComp.layout();
				
				// Show the ring-no-answer seconds; system phone endpoints keep label and number
				// read only, and computer endpoints use the computer editor
				if (CommunityAdapter.isSUTEnabled()) {
					// User phones edit everything; system phones show their seconds but lock label
					// and number; computers switch to the computer editor.
					if (endpoint.isUserDefined () && !endpoint.isComputer()) {
						rnaPhone.setText(selectedItem.getText(2));
					} else if (!endpoint.isUserDefined() && !endpoint.isComputer()) {
						rnaPhone.setText(selectedItem.getText(2));
						phoneNumberText.setEnabled(false);
						labelCombo.setEnabled(false);					
					} else if (endpoint.isComputer()) {
						rnaComputer.setText(selectedItem.getText(2));
						btn_voicechat_1.setSelection (TelephonyUIPlugin.getDefault ().getPluginPreferences ().getBoolean (PREF_AUTO_VC_NON_SUT));
						// Replaces phoneGroup chosen above, so a computer endpoint never shows the
						// phone editor.
						stackLayout.topControl = computerGroup;
						editComp.layout();
					}
				}
				// savePrefs reads this back to know which endpoint an EDIT_MODE save changes.
				editComp.setData (ENDPOINT_DATA_KEY, endpoint);				
				btnRemove.setEnabled(endpoint.isUserDefined ());
				break;
				
			case ADD_MODE:
				page.setErrorMessage (null);
				page.setValid   (true);
				// Clearing the selection and index keeps a later save or mode change from acting
				// on the old row.
				numbersTable.deselectAll();
				current_index = -1;
				
				// A new number starts with the Office label and an empty number field.
				labelCombo.setText(Messages.office);
				labelCombo.setEnabled (true);
				phoneNumberText.setText("");
				phoneNumberText.setEnabled (true);
	
				stackLayout.topControl = phoneGroup;			
				phoneGroup.setText(Messages.new_phone_number);
				editComp.layout();
				editComp.setVisible(true);
				phoneNumberText.setFocus();			
				btnRemove.setEnabled(false);
				
				if (CommunityAdapter.isSUTEnabled()) {
					// Resets the seconds to the default, since an earlier edit may have left
					// another endpoint's value.
					rnaPhone.setText(String.valueOf(TelephonyCoreUtil.getDefaultRingNoAnswerSeconds()));
				}							
				break;	
				
			default:
				// Clears errors and the selection and hides the editor; Remove stays disabled
				// until a row is selected.
				page.setErrorMessage (null);
				page.setValid   (true);
				numbersTable.deselectAll();
				current_index = -1;
				editComp.setVisible (false);
				btnRemove.setEnabled(false);
		}		
	}	
}
