/*
 * Provides an Eclipse preference page for remote access to an agent manager and keeps the topology
 * service and its agent manager client in step with the plugin's preference store. The constructor
 * pushes every stored value through changeProperty and then listens to the store, so anything
 * saved later, by this page or elsewhere, reaches the service or client the same way.
 * createFieldEditors builds the checkboxes, grouped editors and a register button. The page's
 * propertyChange handles editor events: it sets which fields are enabled, checks that required
 * fields are filled and records whether remote settings changed. performApply and performOk save
 * the values, and registration runs as a scheduled job, either from the button or after a
 * confirmation prompt on OK.
 */
package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.RMRegistrationJob;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TopologyManagerPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage{
	/**
	 * Serves both as the logger name and as the source class in every logp call.
	 */
	private final static  String className = "com.ibm.esupport.managers.ui.preferences.TopologyManagerPreferencePage";
	private static final Logger logger = Logger
			.getLogger(className);
	/**
	 * One service instance is shared by all pages; changeProperty's enableRemoteAccess branch
	 * writes its local mode as the inverse of the checkbox.
	 */
	private static final TopologyManagerService tms = TopologyManagerService
			.getTopologyManagerService();
	/**
	 * Set when the register button ran a registration after applying; performOk then skips its
	 * registration prompt. createFieldEditors clears it.
	 */
	boolean pushedRegisterButton = false;
	/**
	 * Set by editor events while remote access is on and cleared when remote access is turned off;
	 * together with pushedRegisterButton it decides whether performOk asks to register.
	 */
	boolean remotePropertiesHasChanged = false;
	
	BooleanFieldEditor enableRemoteAccessEditor;
	BooleanFieldEditor runInBackgroundEditor;
	StringFieldEditor agentManagerHostNameEditor;
	IntegerFieldEditor agentManagerPortEditor;
	RadioGroupFieldEditor agentManagerUserNameEditor;
	EncryptedStringFieldEditor agentManagerPasswordEditor; 
	private Composite comp;
	private Group AMGroup;
	private Group userGroup;
	private Composite AMComp;
	private Composite userComp;
	private Composite topComp;
	IntegerFieldEditor agentConnectTimeoutEditor;
	
	/**
	 * Static so that the static changeProperty can reach it; its branches that use the client rely
	 * on a constructor having set it first.
	 */
	private static IAgentManagerClient client;
	private Button registerButton;
	/**
	 * Left indent in pixels for the sections nested under the remote access checkbox.
	 */
	private int hInt = 15;
	
	
	
	/**
	 * Pushes one preference value into the topology service or agent manager client. Strings are
	 * trimmed and read as a Boolean too (the store hands on a changed node's values as text),
	 * Integers become their decimal text, and any other value is read as a Boolean.
	 * Property names without a branch below are ignored.
	 */
	static final void changeProperty(String property, Object newValue) {
		// Stays null when a Boolean arrives, so the string-based branches are meant for String or
		// Integer values.
		String newValueS = null;
		boolean newValueB = false;

		if (newValue instanceof String) {
			newValueS = ((String) newValue).trim();
			// A trimmed " true " gives true; any other text, including an empty string, gives
			// false.
			newValueB = Boolean.valueOf(newValueS).booleanValue();
		} else if (newValue instanceof Integer) {
			newValueS = ((Integer) newValue).toString();
		} else {
			newValueB = ((Boolean) newValue).booleanValue();
		}

		if ("enableRemoteAccess".equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed local mode to {0}", (newValueB) ? "true"
							: "false");
			// Checkbox true means remote, so true becomes setLocalMode(false).
			tms.setLocalMode(!(newValueB));
		} else if ("agentManagerHostNamePreference".equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed agent manager hostname to {0}", newValueS);
			client.setAgentManagerHostName(newValueS);
		} else if ("agentManagerPortPreference".equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed agent manager port to {0}", newValueS);
			client.setAgentManagerPort(newValueS);
		} else if ("agentManagerUserNamePreference".equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed agent manager username to {0}", newValueS);
			client.setAgentManagerUserName(newValueS);
		} else if ("agentManagerFeaturePreference".equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed agent user feature");
			client.setAgentManagerFeature(newValueS);
		} else if ("agentConnectTimeout"
				.equalsIgnoreCase(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed default agent timeout to {0}", newValueS);
			client.setConnectTimeout(newValueS);
		} else if ("runInBackground"
				.equals(property)) {
			logger.logp(Level.FINEST, className, "propertyChange",
					"changed always run conection job in the background to {0}",
					(newValueB) ? "true" : "false");
			client.setRunInBackground(newValueB);
		}

	}


	public TopologyManagerPreferencePage() {
		super(FieldEditorPreferencePage.GRID); // grid layout

		logger.entering(className, "<init>");

		try {
			// Assigns the shared static client before any changeProperty call below needs it.
			client = TopologyManagerService.getTopologyManagerService()
					.getAgentManagerClient();
			IPreferenceStore ps = ((TopologyManagerPlugin) TopologyManagerPlugin.getDefault())
					.getPreferenceStore();
			setPreferenceStore(ps);

			
			
			setDescription(PreferenceConstants.PREFS_PAGE_DESCRIPTION);
			
			// Passed as a Boolean, so newValueS stays null and only newValueB is used; the string
			// properties below go through the trim path.
			changeProperty ("enableRemoteAccess",(ps.getBoolean("enableRemoteAccess"))? Boolean.TRUE : Boolean.FALSE );
			changeProperty ("agentConnectTimeout",ps.getString("agentConnectTimeout") );
			changeProperty ("runInBackground", (ps.getBoolean("runInBackground"))? Boolean.TRUE : Boolean.FALSE);
			changeProperty ("agentManagerHostNamePreference",ps.getString("agentManagerHostNamePreference"));
			changeProperty ("agentManagerPortPreference",ps.getString("agentManagerPortPreference"));
			changeProperty ("agentManagerUserNamePreference",ps.getString("agentManagerUserNamePreference"));
			// No branch matches this name, so the stored password is not pushed here.
			changeProperty ("agentManagerPasswordPreference",ps.getString("agentManagerPasswordPreference"));
			changeProperty ("agentManagerFeaturePreference",ps.getString("agentManagerFeaturePreference"));		
		
			
			// From here on, each store write, including those from performOk and performApply, is
			// forwarded to changeProperty with the event's new value.
			ps.addPropertyChangeListener(new IPropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					changeProperty(event.getProperty(), event.getNewValue());

				}
			});

		} catch (Exception exception) {
			logger.logp(Level.WARNING, className, "<init>",
					Messages.TopologyManagerPreferencePage_CAUGHT_EXCEPTION, exception);
		}

		logger.exiting(className, "<init>");
	}



	@Override
	public void init(IWorkbench workbench) {

	}
	
	/*
	 * Builds the field editors and the register button.
	 */
	@Override
	public void createFieldEditors() {
		// Each fresh build of the controls starts with no register press recorded.
		pushedRegisterButton = false;
		Composite parent = getFieldEditorParent();
		
		//top level composite for check and group boxes
		comp = new Composite(parent, SWT.NONE);
	    comp.setLayout(new GridLayout()); 
	    GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spans both columns of the GRID layout so the block sits above the register button in
		// full width.
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 8;
		comp.setLayoutData(layoutData);
	    
	
		//checkBox 1 remote mode (true/false)
		enableRemoteAccessEditor = new BooleanFieldEditor(
				"enableRemoteAccess",
				UIStrings.TopologyManagerPreferencePage_ENABLE_REMOTE_ACCESS, comp);
		
		
	    topComp = new Composite(comp, SWT.NONE);
	    topComp.setLayout(new GridLayout()); 
	    layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 8;
		layoutData.horizontalIndent = hInt;
		topComp.setLayoutData(layoutData);
	    
		//checkBox 2 - run client job in background
		runInBackgroundEditor = new BooleanFieldEditor(
				"runInBackground",
				UIStrings.TopologyManagerPreferencePage_RUN_IN_BACKGROUND, topComp);
		
		//intEditor  1 - number value
		agentConnectTimeoutEditor = new IntegerFieldEditor(
				"agentConnectTimeout",
				UIStrings.TopologyManagerPreferencePage_AGENT_CONNECT_TIMEOUT, topComp);
		// Empty input makes the editor invalid; accepted values are whole seconds-style counts
		// from 1 to 3600.
		agentConnectTimeoutEditor.setEmptyStringAllowed(false);
		agentConnectTimeoutEditor.setValidRange(1, 3600);
		
			
		//group box 1
		AMGroup = new Group(comp, SWT.NONE);
		AMGroup.setText(UIStrings.TopologyManagerPreferencePage_RM_AM);
		AMGroup.setLayout(new GridLayout());
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 8;
		layoutData.horizontalIndent = hInt;
		AMGroup.setLayoutData(layoutData);
		
		AMComp = new Composite(AMGroup, SWT.NONE);
		AMComp.setLayout(new GridLayout()); 
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.verticalIndent = 5;
		layoutData.horizontalIndent = 5;
		AMComp.setLayoutData(layoutData);
		
		//string editors  1 - agent manager host name
		agentManagerHostNameEditor = new StringFieldEditor(
				"agentManagerHostNamePreference",
				UIStrings.TopologyManagerPreferencePage_AGENT_MGR_HOSTNAME, AMComp);
		// The editor itself accepts an empty host, but propertyChange still requires one while
		// remote access is on.
		agentManagerHostNameEditor.setEmptyStringAllowed(true);
		
		//intEditor  2 - agent manager port number value
		agentManagerPortEditor = new IntegerFieldEditor(
				"agentManagerPortPreference",
				UIStrings.TopologyManagerPreferencePage_AGENT_MGR_PORT, AMComp);
		agentManagerPortEditor.setEmptyStringAllowed(false);
		// Restricts the port to the TCP range, so 0 or 70000 leaves the editor invalid.
		agentManagerPortEditor.setValidRange(1, 65535);
									
		
		//group box 2
		userGroup = new Group(comp, SWT.NONE);
		userGroup.setText(UIStrings.TopologyManagerPreferencePage_RM_USERNAME);
		userGroup.setLayout(new GridLayout());
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 8;
		layoutData.horizontalIndent = hInt;
		userGroup.setLayoutData(layoutData);
		
		userComp = new Composite(userGroup, SWT.NONE);
		userComp.setLayout(new GridLayout()); 
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.horizontalIndent = 5;
		userComp.setLayoutData(layoutData);
		
		
		//radio button - 2 mutually exclusive choices
		String levels[][] = { 
				{UIStrings.ISAAdmin, "ISAAdmin"}, // NON-NLS-1
		        {UIStrings.ISAUser, "ISAUser"}}; // NON-NLS-1				
		agentManagerUserNameEditor = new RadioGroupFieldEditor(
				"agentManagerUserNamePreference",
				UIStrings.TopologyManagerPreferencePage_RM_USERID, 1, levels, userComp);
		
		//string editors  3 - agent manager password
		agentManagerPasswordEditor = new EncryptedStringFieldEditor(
				"agentManagerPasswordPreference",
				UIStrings.TopologyManagerPreferencePage_RM_PASSWORD, userComp);
		
		
	    
		// Fields load, store and check validity in the order they are added.
		addField(enableRemoteAccessEditor);
		addField(runInBackgroundEditor);
		addField(agentConnectTimeoutEditor);
		
		//add to group box 1
		addField(agentManagerHostNameEditor);
		addField(agentManagerPortEditor);
		
		//add to group box 2
		addField(agentManagerPasswordEditor);
		addField(agentManagerUserNameEditor);
		
		

		GridData myLayoutData = new GridData();
		myLayoutData.horizontalAlignment = GridData.END;
		myLayoutData.grabExcessHorizontalSpace = true;
		myLayoutData.horizontalSpan = 2;

		// Created on the field editor parent after all editors, so it lands under them,
		// right-aligned across two columns.
		registerButton = new Button(parent, SWT.PUSH);
		registerButton.setText(UIStrings.TopologyManagerPreferencePage_REGISTER_LABEL);
		registerButton.setLayoutData(myLayoutData);

		registerButton.addSelectionListener(new SelectionAdapter() {
			/* @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent) */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Storing first fires the store listener, so the client has the new values before
				// the job is scheduled.
				performApply();
				if (!tms.isLocalMode()) {
					registerRM();
					// the values were applied before registering
					remotePropertiesHasChanged = false;
					pushedRegisterButton = true;
				}
			}
		});
		// initialize the enabled state
		setAgentManagerFieldsEnabled(!tms.isLocalMode());
	}

	/*
	 * Stores the values and disables the apply button.
	 */
	public void performApply() {
		// Writes every field editor to the store without the registration prompt that this class's
		// performOk adds.
		super.performOk();
		enableApplyButton(false); //disable
		((TopologyManagerPlugin) TopologyManagerPlugin.getDefault()).getPreferenceStore().setValue("runInBackground", client.isRunInBackground());
	}
	

	@Override
	public boolean performOk() {	
		((TopologyManagerPlugin) TopologyManagerPlugin.getDefault()).getPreferenceStore().setValue("runInBackground", client.isRunInBackground());
		boolean rc =  super.performOk();
        
      	//If remote properties have changed and the register button
    	//has not been pressed, ask the user whether to register now.
		 
		if (remotePropertiesHasChanged && !pushedRegisterButton && MessageDialog.openQuestion(this.getShell(),
                    UIStrings.MESSAGE_TITLE, UIStrings.REGISTRATION_PROMPT_MESSAGE)){
        	registerRM();
      }
		return rc;
	}
	
	

	@Override
	public void performDefaults() {
		super.performDefaults();
		// Re-derives enablement from the checkbox's restored default value.
		setAgentManagerFieldsEnabled(enableRemoteAccessEditor.getBooleanValue());
	}



	/**
	 * Change fields based on changes in other fields.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		enableApplyButton(true);
		// Start from the field editors' own validity; the required-field check below can clear it.
		checkState();
		if (event.getSource() instanceof BooleanFieldEditor
				&& "enableRemoteAccess"
						.equals(((BooleanFieldEditor) event.getSource())
								.getPreferenceName())) {
			// A BooleanFieldEditor reports its new state as a Boolean; unboxing turns it into the
			// enablement flag, and switching remote off clears the change flag.
			Boolean bool = (Boolean) event.getNewValue();
			setAgentManagerFieldsEnabled(bool);
			remotePropertiesHasChanged = bool;
		}
		if (event.getSource() instanceof RadioGroupFieldEditor){
			// The radio value is the stored string, for example "ISAAdmin"; the matching feature
			// goes straight to the client and is not written to the store.
			if(event.getNewValue().equals("ISAAdmin")){
				changeProperty("agentManagerFeaturePreference", UIStrings.PreferenceInitializer_DEFAULT_FEATURE);
			} else {
				changeProperty("agentManagerFeaturePreference", UIStrings.PreferenceInitializer_ISAUSER_FEATURE);
			}
			
		}
		
		
		// With remote access off, none of the required-field checks apply.
		if (enableRemoteAccessEditor.getBooleanValue()) {	
		//	enable register button only if the required fields are filled in
		if (!agentManagerHostNameEditor.getStringValue().equals("")
					&& !agentManagerPasswordEditor.getStringValue().equals("") 
					&& agentManagerPortEditor.isValid() && agentConnectTimeoutEditor.isValid()) {
			registerButton.setEnabled(true);
		} else {
			// Marking the page invalid keeps OK from succeeding while a required remote field is
			// missing; for example, an empty password disables both OK and the register button.
			setValid(false);
			registerButton.setEnabled(false);
		}
		remotePropertiesHasChanged = true;
	}
	
		// Apply follows the page's validity after the checks above.
		enableApplyButton(isValid());
		
		// Lets the base page handle validity-change events from its editors.
		super.propertyChange(event);

	}

	/**
	 * Sets the remote access fields enabled based on the checkbox
	 */
	private void setAgentManagerFieldsEnabled(boolean enable) {
		// Each editor is enabled against the composite it was created in, so the label and control
		// change together.
		runInBackgroundEditor.setEnabled(enable, topComp);
		agentConnectTimeoutEditor.setEnabled(enable, topComp);
		// Also forces the client's background flag to match, so turning remote off sets it to
		// false.
		changeProperty("runInBackground", enable);
	
		agentManagerHostNameEditor.setEnabled(enable, AMComp);
		agentManagerPortEditor.setEnabled(enable, AMComp);
		
		agentManagerPasswordEditor.setEnabled(enable, userComp);
		agentManagerUserNameEditor.setEnabled(enable, userComp);
	
		
		registerButton.setEnabled(enable);
	}

	/**
	 * Sets the apply button enabled.
	 * 
	 * @param enable
	 */
	private void enableApplyButton(boolean enable) {
		// Null before the page's buttons exist or on a container without an Apply button.
		if (getApplyButton() != null) {
			getApplyButton().setEnabled(enable);
		}

	}

/**
 * Schedules registration asynchronously and returns at once; errors reported here come only from
 * creating or scheduling the job.
 */
private void registerRM(){
		
        try {
            //Register Remote Manager Host -  create and run job
            RMRegistrationJob regJob = new RMRegistrationJob(UIStrings.TopologyManagerPreferencePage_REGISTERING_RM, false);
            // Forces registration even if the job would otherwise skip it, shows it to the user at
            // short priority, and returns focus to the register button.
            regJob.setForceRegistration(true);
            regJob.setOriginalFocusControl(registerButton);
            regJob.setUser(true);
            regJob.setPriority(Job.SHORT);
            regJob.schedule();
        } catch (Exception e) {
            String msg = Messages.TopologyManagerPreferencePage_REGISTRATION_JOB_ERROR;
			logger.logp(Level.WARNING, className, "update",
					msg, e);
            // After logging, the user also sees the error in a dialog, because the job never
            // started.
            MenuHelper.errorDialog(msg);
        }
	}
}
