package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.ConferenceSettings;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ui.dialogs.UpdateAVServiceProviderDialog;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.Constants;
import com.ibm.rtc.meetings.telephony.ui.JSONSCUtil;
import com.ibm.rtc.meetings.telephony.ui.JSONUtil;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.MeetingServerConfig;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RoomAudioVideoEditDlgContribution implements ITabbedDialogContribution, Constants {
	
	enum SupportedState {ALLOW, DISABLE, UNKNOWN}
	public static final String ID = RoomAudioVideoEditDlgContribution.class.getName();
	
	final String PLUGIN_ID = "com.ibm.rtc.metings.telephony.ui"; //$NON-NLS-1$
	
	protected Session session = null;
	protected String buildInfo = null;
	protected Composite dialogParent = null;
	Composite parent = null;
	
	//
	// Elements of the combo
	//
	
	List confInfoList;
	
	private Logger _logger = Logger.getLogger(RoomAudioVideoEditDlgContribution.class.getName());
	
	//
	// UI Elements
	//
	protected Label selectConfSolutionLabel;
	protected ComboViewer selectConfSolutionCombo;
	protected Text editInfoText;
	protected Label participantJoinLabel;
	protected Composite partJointComposite;
	protected Text explanationText;
	protected Button reviewCallInInfoButton;
	ConfServiceStructuredContentProvider csscp = null;
	
	// Get saved info about this meeting's conferencing info
	String mtgServerCIData = null;
	
	// Our currently selected CI
	Object selectedCI = null;
	Object _prevSelectedCI = null;
	
	Object dlgOpenConfInfo = null;
	
	boolean editAllowed = true;
	
	/**
	 * Read once when the contribution is constructed, so a preference change takes effect only for
	 * a newly created contribution.
	 */
	private boolean shouldShowDefaultProviderButton = MeetingsPlugin.getDefault().getPreferenceStore().getBoolean(
            "enableDefaultProvider"); //$NON-NLS-1$
	
	private Button updateDefaultProviderButton;
	
	// Sentinel entries of the combo
	private NonConferencingInfoItem noncii;
	private NewConferencingInfoItem newcii;
	
	public RoomAudioVideoEditDlgContribution() {
		super();
	}
	
	public void activated() {
		// When this tab activated, refresh the session data to make sure we have latest data.
		session.refreshMeetingMetaData();
	}

	public void deactivated() {

	}
	
	public String getId() {
		return ID;
	}
	
	public String getDisplayText() {
		return Messages.room_editav_title;
	}

	public String getMenuDisplayText() {
		return Messages.room_editav_title;
	}

	public Image getDisplayIcon() {
		return imageRoomAvEditDlg;
	}
	
	public Composite getComponent() {
		return null;
	}
	
	public Composite createComponent(Composite parent, Session session) {
		this.dialogParent = parent;
		this.session = session;
		
		// get saved info about this meeting's conferencing info
		AVController ctrl = AVController.getController(this.session);
		// Must be read before createComboElementList, which uses mtgServerCIData to find the
		// meeting's current provider.
		mtgServerCIData = ctrl.getConferencingData();
		
		// get available choices from the conf manager
		confInfoList = createComboElementList();
		
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite scrolledComposite = scrolledPage.getBody();
		scrolledPage.setShowFocusedControl(true);
		scrolledComposite.setLayout(new GridLayout());
		
		//
		// Layout
		//
		
		parent = new Composite(scrolledComposite, SWT.NONE);
		// Children inherit the page background, which the read-only texts below also copy from the
		// parent.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Main layout is vertically arranged.
		GridLayout glayout = new GridLayout();
		glayout.marginHeight = 10;
		glayout.marginWidth = 10;
		glayout.numColumns = 1;
		parent.setLayout(glayout);
		this.parent = parent;
		
		selectConfSolutionLabel = new Label(parent, SWT.NONE);
		selectConfSolutionLabel.setText(Messages.room_editav_specify_solution);
		GridData td = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		selectConfSolutionLabel.setLayoutData(td);
		
		
		selectConfSolutionCombo = new ComboViewer(parent, SWT.READ_ONLY|SWT.DROP_DOWN);	
		
		csscp = new ConfServiceStructuredContentProvider();
		selectConfSolutionCombo.setLabelProvider(csscp);
		selectConfSolutionCombo.setContentProvider(csscp);
		selectConfSolutionCombo.setInput(confInfoList);

		if(dlgOpenConfInfo != null ){
			selectedCI = dlgOpenConfInfo;
			selectConfSolutionCombo.setSelection(new StructuredSelection(dlgOpenConfInfo));
			_prevSelectedCI = dlgOpenConfInfo;
		}
		
		// show checkbox for set as default conferencing provider
		if(shouldShowDefaultProviderButton){
		    this.updateDefaultProviderButton = new Button(parent, SWT.CHECK);
		    this.updateDefaultProviderButton.setText(Messages.use_as_my_default_provider);
		    td = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		    td.verticalIndent = 10;
		    updateDefaultProviderButton.setLayoutData(td);
		}
		
		editInfoText = new Text(parent, SWT.WRAP);
		td = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		td.widthHint = 400;
		editInfoText.setLayoutData(td); 
		editInfoText.setEditable(false);
		editInfoText.setVisible(false);
		editInfoText.setBackground(parent.getBackground());
		
		// Chairs may always change the provider. Others may change it only when the meeting
		// currently uses a manual dial-in account.
		if(ctrl.getLocalParticipant().isChair()) {
		    this.editAllowed = true;
		    // else if it's one of our manual accounts that we can edit
		} else if (dlgOpenConfInfo instanceof String && JSONUtil.isManualDialInAccount((String)dlgOpenConfInfo)) {
		    this.editAllowed = true;
		} else {
		    this.editAllowed = false;
		}
		
		if(!editAllowed ) {
			selectConfSolutionCombo.getCombo().setEnabled(false);
			editInfoText.setText(Messages.room_editav_rule_mgr_avprovider_currently_set);
			editInfoText.setVisible(true);
			if(updateDefaultProviderButton!=null){
			    updateDefaultProviderButton.setEnabled(false);
			}
		}
		
		td = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		td.horizontalIndent = 5;
		
		selectConfSolutionCombo.getCombo().setLayoutData(td);
		
		participantJoinLabel = new Label(parent, SWT.NONE);
		participantJoinLabel.setText(Messages.room_editav_join_call_with);
		td = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		td.verticalIndent = 30;
		participantJoinLabel.setLayoutData(td);
		
		// Wrap on if it won't fit
		explanationText = new Text(parent, SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
		explanationText.setEditable(false);
		explanationText.setBackground(parent.getBackground());
		GridData data = new GridData(SWT.NONE, SWT.CENTER, true, true);
		data.verticalSpan = 3;
		data.horizontalIndent = 5;
		data.widthHint = 400;
		data.heightHint = 60;
		explanationText.setLayoutData(data);
		
		//
		// Call-in information
		//
		Composite callInFormComposite = new Composite(parent, SWT.NONE);
		GridLayout formLayout = new GridLayout();
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		formLayout.numColumns = 1;
		callInFormComposite.setLayout(formLayout);
		callInFormComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Button to review the call-in information.
		
		reviewCallInInfoButton = new Button(callInFormComposite, SWT.PUSH);
		reviewCallInInfoButton.setText(Messages.room_editav_review_callininfo);
		td = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		reviewCallInInfoButton.setLayoutData(td);
				
		// Lay out first so the combo has a real size. Before layout getSize() returns zero, and
		// the width hint below would collapse the text.
		parent.layout();
		
		// Set preferred size so that call-in text won't vertically expand if it's long..
		td = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Pin the wrapping text to the combo's width so long messages wrap instead of widening the
		// page.
		td.widthHint = selectConfSolutionCombo.getCombo().getSize().x;
		editInfoText.setLayoutData(td);
		 
		
		// Add listeners
		createListeners();
		

		// Listeners are added before this call, so the first state update already matches the
		// initial selection.
		updateState();
				
		return parent;
	}
	

	/**
	 * Add listeners to the controls to updating the page state.
	 */
	private void createListeners(){
		
		selectConfSolutionCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectedCI = ((IStructuredSelection)event.getSelection()).getFirstElement();
				updateState();
			}
		});
		reviewCallInInfoButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{					
				String callInfo = getCallInformation();
				
				 new CallInformation(Display.getDefault().getActiveShell(), callInfo).open();
			}
		});


	}
	
	private String getCallInformation(){
		String callInfo = null;
		AVController ctrl = AVController.getController(session);
		if(ctrl != null){
		
			// Only provider and call-in ids have call-in text. None and the sentinels leave it
			// empty.
			if(selectedCI instanceof String){
				// For smart cloud meeting, we have to get the call in info text from the conferencing info data.The call in info 
				//is generated by the server on the fly.The same service provider config can have call in  options for different
				//countries.So the user specific call in info can't be obtained from the persisted call in informations.
				// for scs systems retrieve callin info from conferencingData
				if(JSONSCUtil.isSmartCloud()){  
					callInfo = JSONSCUtil.getCallInInfo(ctrl.getConferencingData());		
				} else {			
					callInfo = JSONUtil.getCallInInfoTextByProviderId((String)selectedCI, ctrl.getLocalParticipantCommunityId());
				}
			}
		}
		
		// Never returns null. updateState calls length() on the result, and the review dialog gets
		// "" when there is no call-in info.
		return callInfo != null ? callInfo : ""; //$NON-NLS-1$
	};
	
	public void handleCancelPressed() {
		
	}
	
	public boolean handleOkPressed() {
		
		// If we are manual, stash in meetings DB the extra info
		// If we aren't manual, then just write the string (but we might not have one if they chose not to have A/V!)
		
		boolean error = false;
		Map<String, String> dataMap = new LinkedHashMap<String, String>(5);

		
		String conferencingInfo = null;
		String callData = ""; //$NON-NLS-1$
	
		// A provider id or call-in id is stored serialized, along with its call-in text for the
		// local community. If serialization fails, conferencingInfo stays null and the key is left
		// out of the map.
		if ( selectedCI instanceof String && (String)selectedCI != null) {
			try {
				conferencingInfo = JSONUtil.serialize((String)selectedCI);
			} catch (IOException e) {
				_logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
			}

			AVController ctrl = AVController.getController(session);
			if (ctrl != null) {
				callData = JSONUtil.getCallInInfoTextByProviderId(
						(String) selectedCI, ctrl.getLocalParticipantCommunityId());
			}
			if (callData == null) {
				callData = ""; //$NON-NLS-1$
			}
		} else if ( selectedCI instanceof NonConferencingInfoItem) {
			// Remove current conferencing info
			conferencingInfo = ""; //$NON-NLS-1$
			callData = "";
		}
		
		if(conferencingInfo != null)
			dataMap.put("conferencingInfo", conferencingInfo); //$NON-NLS-1$
		if ( callData != null )
			dataMap.put("callData", callData); //$NON-NLS-1$
		
		dataMap.put("allowsVideo", isAllowVideo()); //$NON-NLS-1$
				
		// Identity comparison. Re-selecting the entry that was current when the dialog opened
		// counts as no change, so the running call is kept and nothing is written.
		if(!(selectedCI == dlgOpenConfInfo)){
			AVController ctrl = (AVController)
								this.session.
									getController("com.ibm.rtc.meetings.telephony.ui.participants"); //$NON-NLS-1$

			// A running call is stopped before the new provider is stored and everyone is notified
			// of the change.
			if(ctrl.getCall()!=null && !error){
				ctrl.stopCall(ctrl.getCall(), false);
			}
			
			if(!error) {
			
				this.session.editSpaceDetails(dataMap);
				
				/* Send changed conference info notification to everyone */
				ctrl.sendConferenceInfoUpdatedMessage(conferencingInfo);
			}
		}
		
		// if checkbox is enabled and checked, then dispatch an action to set as default conferencing provider.
		if(shouldShowDefaultProviderButton){
		    this.showSetDefaultProviderDialog();
		}
		
		return !error;
	}

	private void showSetDefaultProviderDialog() {
	    // Only the room owner, meaning the chair, can change the default provider, and only when
	    // the checkbox was created.
	    if(!shouldShowDefaultProviderButton || this.updateDefaultProviderButton == null || 
                            !isCurrentUserOwnerOfRoom()){
	        return;
	    }
	    MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(session.getHostName());
        String serverId = null;
        if(serverConfig != null){
            serverId = serverConfig.getMeetingServerId();
        }
	    // Checked means the user has already chosen to make this the default, so it is stored
	    // without asking. Otherwise the dialog asks first.
	    if(this.updateDefaultProviderButton.getSelection()){
        	//if user has checked the "Update default provider" check-button, it means the user wants to
        	//update the default provider, so store this provider for meetings without prompting the user.
        	UpdateAVServiceProviderDialog.updateDefaultProviderInMeetingsDB(selectConfSolutionCombo.getCombo().getText(),null, serverId);
        }else{
        	UpdateAVServiceProviderDialog updateProviderDlg = new UpdateAVServiceProviderDialog(dialogParent.getShell(),
                    this.selectConfSolutionCombo.getCombo().getText(), null, serverId);
        	if (updateProviderDlg.open() == Window.OK) {
	        	System.out.println("**********************");
	        }
        }
    }

	public boolean isVisible(Session s)
	{
		return false;
	}

	private void updateState() 
	{
		if ( this.selectedCI == null ) {
			this.showConfCapabilityControls( false );
			
		} else if ( this.selectedCI instanceof NewConferencingInfoItem ) {
				
			this.showConfCapabilityControls( false );
			// Clear the combo's visible selection so the "new" entry is not left showing while the
			// pop-up is open and the list is rebuilt.
			this.selectConfSolutionCombo.getCombo().select(-1);
			this.parent.layout();
			
			// Get the list of existing items.
			List pci = this.confInfoList;
			
			// Show Add Text Pop-up, and repopulate the list with new data
			this.showAddConferencingSolutionUI( dialogParent.getShell() );

			this.confInfoList = createComboElementList();
			this.selectConfSolutionCombo.setInput(this.confInfoList);
			
			// Now determine which one to set to reflect the new choice
			List newList = (List) ((ArrayList) this.confInfoList).clone();
			newList.removeAll(pci);
			
			// Should only have one left
			if ( newList.size() > 0 ) {
				// setSelection notifies the selection listener, which sets selectedCI to this
				// entry and runs updateState again for it.
				this.selectConfSolutionCombo.setSelection(new StructuredSelection(newList.get(0)));
				this._prevSelectedCI = newList.get(0);
				
			} else {
				// None added, so set to previous
				this.selectConfSolutionCombo.setSelection(new StructuredSelection(this._prevSelectedCI));
			}

		} else if ( this.selectedCI instanceof NonConferencingInfoItem ) {
			
			this.reviewCallInInfoButton.setEnabled(false);
			this.explanationText.setText(Messages.room_editav_expln_none);
			this.showConfCapabilityControls( true );
			this.parent.layout();
						
		} else if ( this.selectedCI instanceof String ) {
			String ico = (String)this.selectedCI;
			
			AVController avController = (AVController)session.getController("com.ibm.rtc.meetings.telephony.ui.participants");
			
			// If the call is enabled, show that
			this.reviewCallInInfoButton.setEnabled( getCallInformation().length()>0);
			
			if ( JSONUtil.isManualDialInAccount(ico) ) {
				
				this.explanationText.setText(Messages.room_editav_expln_nonintg);
				this.showConfCapabilityControls( true );

			} else if ( JSONUtil.isInternalProviderId(ico) || JSONUtil.isExternalProviderId(ico) ) {
				String cmty = avController.getLocalParticipantCommunityId();
				ServiceProvider sp = JSONUtil.getServiceProvider(ico, cmty);
				// Update the sizes
				if(sp != null) {
					boolean isVideo = ServiceProviderUtil.isAllowed(sp, true);
					
					StringBuffer sb = new StringBuffer();
					if ( JSONUtil.isExternalProviderId(ico) ) {
						sb.append(Messages.room_editav_expln_extsvc);
					} else if ( JSONUtil.isInternalProviderId(ico) ) {
						sb.append(Messages.room_editav_expln_intgstav);
					}
				
					sp = ServiceProviderUtil.getProvider(ico, cmty);
					if (sp != null) {
						if(isVideo)
							sb.append('\n').append(
							NLS.bind(Messages.room_editav_limit, sp.getMaximumVideoParticipants()));
						else
							sb.append('\n').append(
							NLS.bind(Messages.room_editav_limit, sp.getMaximumAudioParticipants()));
					}
					this.explanationText.setText(sb.toString());
				}
				this.showConfCapabilityControls( true );
				
				// If same as mtg CI, and in call, they should hang up before changing.
				if(selectedCI.equals(dlgOpenConfInfo) && avController.getCall() != null) {
					editInfoText.setText(Messages.room_editav_rule_avprovider_change_activeconf_disconnect);
					editInfoText.setVisible(true);
				}
			} else {
				// Neither internal nor external provider, so drop the hang-up hint
				if (Messages.room_editav_rule_avprovider_change_activeconf_disconnect.equals(editInfoText.getText())) {
					editInfoText.setText(""); //$NON-NLS-1$
					editInfoText.setVisible(false);
				}
			}

			this.parent.layout();
		}
		
		// some default service provider might be updated by others even if, we need to keep the button state updated.
		this.handleCheckUncheckUpdateDefaultProviderButton();
		
		// Remembered so a cancelled "new" pop-up can restore it. It is set on every call,
		// including the nested call made by setSelection above.
		this._prevSelectedCI = this.selectedCI;	
	}

	/**
	 * Keeps the checkbox in step with the current selection. It is checked only when the selected
	 * provider is already the server's default. Non-owners get it unchecked and disabled.
	 */
	private void handleCheckUncheckUpdateDefaultProviderButton(){
	    if(!shouldShowDefaultProviderButton){
	        return;
	    }
	    // if the current userid is not the owner of the room, should unselect the updateDefaultProviderButton
        // and should disable this button too.
        if(!isCurrentUserOwnerOfRoom() && updateDefaultProviderButton != null){
            System.out.println("*************** current user is not the owner of the meeting room ..opened room setting dialog");
            this.updateDefaultProviderButton.setSelection(false);
            this.updateDefaultProviderButton.setEnabled(false);
        } 
        
        // check/uncheck the check button for updating default provider when the selection is changed.
        // if the default provider(from preference file) is same as the provider selected in provider combo,
        // we should mark this check button.In other cases we should uncheck this.
        if(this.updateDefaultProviderButton != null && ConferencingDataController.getInstance().getProvider() != null){
        	MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(session.getHostName());
    	    String serverId = null;
    	    if(serverConfig != null){
    	        serverId = serverConfig.getMeetingServerId();
    	    }
            String[] choiceArray = ConferencingDataController.getInstance().getProvider().getChoices(serverId);
            String[] choiceIdArray = ConferencingDataController.getInstance().getProvider().getIds(serverId);
            String defaultProviderIdFromPref = ConferencingDataController.getInstance().getProvider().getDefaultId(serverId);
            String currentSelectedProvider = this.selectConfSolutionCombo.getCombo().getText();
            // the selected provider is none, and previous default provider id setting is also none.
            if(currentSelectedProvider.equalsIgnoreCase(Messages.room_editav_solution_none)){
            	// A default id of "-1" is treated as the None choice here, so None plus "-1" means
            	// the checkbox should be checked.
            	if(defaultProviderIdFromPref != null && 
        				defaultProviderIdFromPref.equals("-1")){ //$NON-NLS-1$
	                        this.updateDefaultProviderButton.setSelection(true);
	            }else{
                        this.updateDefaultProviderButton.setSelection(false);
	            }
            	return;
            }
	    if (choiceArray !=null && choiceArray.length > 0) {
	    	// Names and ids are parallel arrays read by the same index. The name is matched
	    	// against the combo text, and the id against the default id, both ignoring case.
	    	for(int i = 0; i < choiceArray.length; i++){
				String provider = choiceArray[i];
				// current selected provider matches the default provider in the preference setting.
				if(currentSelectedProvider != null &&
				   currentSelectedProvider.equalsIgnoreCase(provider) &&
				   choiceIdArray[i].equalsIgnoreCase(defaultProviderIdFromPref)){ 
				         this.updateDefaultProviderButton.setSelection(true);
				         return;
				}
			}
	    }
        }
        // Reached when no choice matched or no conferencing provider is available. The button
        // exists whenever the preference is on and createComponent has run.
        this.updateDefaultProviderButton.setSelection(false);
    }
	
	public boolean isCurrentUserOwnerOfRoom(){
	    if(this.session != null){
	        AVController ctrl = (AVController) this.session.getController("com.ibm.rtc.meetings.telephony.ui.participants");
	        return ctrl.getLocalParticipant().isChair();
	    }
	    return false;
	}
	
	public static void showAddConferencingSolutionUI( Shell shell) {
			ConferenceNewCallInInfo ui = new ConferenceNewCallInInfo(shell);
			ui.open();
	}
	
	/**
	 * The review button is hidden for every state. The show flag only affects the join label and
	 * the explanation text.
	 */
	private void showConfCapabilityControls(boolean show) {
		this.participantJoinLabel.setVisible(show);
		explanationText.setVisible(show);
		this.reviewCallInInfoButton.setVisible(false);
	}

	static class NewConferencingInfoItem {};
	static class NonConferencingInfoItem {};
	
	/**
	 * Serves as both label and content provider. The input must be a List. The sentinels get fixed
	 * labels, and provider ids show their provider name.
	 */
	static class ConfServiceStructuredContentProvider extends LabelProvider implements IStructuredContentProvider {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			return ((List<?>)inputElement).toArray();
		} 
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
			
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
		public String getText(Object obj)
		{
			if ( obj!=null && obj instanceof NonConferencingInfoItem ) {
				return Messages.room_editav_solution_none;
			} else if ( obj!=null && obj instanceof NewConferencingInfoItem ) {
				return Messages.room_editav_solution_new;
			} else if( obj!=null && obj instanceof String ) {
				//
				// We should have a name stashed in Meeting db properties file if manually customized
				if ( !JSONUtil.isManualDialInAccount((String)obj) ) {
					return JSONUtil.getSPName((String)obj);
				} else {
					MeetingCallInInfo mcii = JSONUtil.getMeetingCallInInfo((String)obj);
					if ( mcii != null) {
						return mcii.getTitle();
					}
				}
			}
			
			// Shown for null, for unknown types, and for manual ids that have no stored call-in
			// info.
			return "-"; //$NON-NLS-1$
		}
	};
	
	/**
	 * Builds the entries of the conferencing solution combo.
	 * 
	 * @return An array of the solutions to show
	 */
	protected ArrayList<Object> createComboElementList() {
		
		// Allocate instances if needed for sentinel control	
		if ( this.noncii == null ) {
			this.noncii = new NonConferencingInfoItem();
		}
		if ( this.newcii == null ) {
			this.newcii = new NewConferencingInfoItem();
		}
		
		String defaultCIId = null; // This one wasn't in the list of defaults (globally or locally)
		
		boolean defaultIsInternal = false;
		boolean defaultIsExternal = false;
		
		// Order of entries: None first, then allowed providers, then saved call-in infos, then a
		// synthesized custom entry if needed, and New last.
		ArrayList confInfoList = new ArrayList();
				
		// Make list starting with globally registered choices		
		confInfoList.add(noncii);
		
		// Add globals
		
		String cid = null;
		
		AVController ctrl = (AVController)
        session.getController("com.ibm.rtc.meetings.telephony.ui.participants");
		if(ctrl.getLocalParticipant().getLiveName() != null) {
			cid = ctrl.getLocalParticipant().getLiveName().getCommunityId();
		}
		
		if ( mtgServerCIData != null && defaultCIId == null ) {
			defaultCIId = JSONUtil.getProviderId(mtgServerCIData);

			// Note that we can be both types (these flags aren't mutually exclusive!)
			defaultIsInternal = JSONUtil.isInternalProviderId(defaultCIId);
			defaultIsExternal = JSONUtil.isExternalProvider(mtgServerCIData);
		}
		
		// Add the providers allowed in this community
		List spl = ServiceProviderUtil.getAllowedProviders(cid);
				
		for(Iterator it = spl.iterator(); it.hasNext();) {
			ServiceProvider sp = (ServiceProvider)it.next();
			
			// Skip the STI provider when it has no call-in info configured.
			if( "com.ibm.collaboration.realtime.telephony.sti.service".equals(sp.getId())) {
			    ConferenceSettings csettings = sp.getConferenceSettings();
			    if(csettings==null || csettings.getCallInInfo().getText() == null) {
			        continue;
			    }
			}
			
			// Sametime A/V providers are left out for moderators when the community allows neither
			// multipoint calls nor meeting calls.
		    if(sp.isSametimeAudioVideoProvider()
				    	  && ctrl.isModerator() 
				    	  && !CommunityAdapter.isAllowMultipointCalls(cid)
				    	  && !CommunityAdapter.isAllowMeetingsCallsinSC(cid)) {
			    	  continue;					            	
			}
			
			// The SIP phone provider is never offered here
			if ( "com.ibm.collaboration.realtime.telephony.sipphone".equalsIgnoreCase(sp.getId()) ) {
				continue;
			}
			
			// The meeting's own provider is always listed
			if ( defaultCIId != null && sp.getId().equals(defaultCIId)) {
				// Adds defaultCIId itself rather than a copy of the id, so conferenceListContains
				// and the open-time identity check can find it.
				confInfoList.add(defaultCIId);
			} else {
				// Only chairs can see internal conferencing info entries
				if (ctrl.getLocalParticipant().isChair()) {
					confInfoList.add(sp.getId());
				}
			}
		}
		List callInsFromConfSetting = null;
		try {
			// A failure here only logs a warning, and the list is built without saved call-in
			// infos.
			callInsFromConfSetting =  ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfos();

		} catch (TelephonyServiceException tse) {
			// runtime problem, we can skip exception.
			if (this._logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, "Can not get a handle to MeetingConferenceSettingsManager.The error is:" + tse.getLocalizedMessage());
			}
		}
		if(callInsFromConfSetting != null){ 
			for(Iterator it = callInsFromConfSetting.iterator(); it.hasNext();) {
				MeetingCallInInfo callInInfo = (MeetingCallInInfo)it.next();
				confInfoList.add(callInInfo.getId());
			}					
		}
		
		// Now check to see if the default choice is in the current list
		// This means that if one was selected globally, but doesn't exist in the list, then we'll want
		// to remember the selected "none" conf info in case the user changes it later (so we'll know
		// to leave it alone)
		
		Object confInfoSelected = conferenceListContains(confInfoList, defaultCIId);
		
		String defaultCallIn = session.getCallData();
		
		// Custom call-in info synthesized from the meeting's call data, if needed
		MeetingCallInInfo cii = null;
		
		String existingProvStr = null;
		if (confInfoSelected != null && confInfoSelected instanceof String) {
			existingProvStr = (String) confInfoSelected;
		}
		// A custom entry is synthesized only when the meeting's call data is not covered by a
		// listed entry. An integrated provider that is missing from the list, or a manual account
		// whose text matches, synthesizes nothing.
		if (existingProvStr == null && (defaultIsInternal || defaultIsExternal) &&
				mtgServerCIData != null){
			// Integrated provider that is not in the list: nothing to synthesize
		} else if (existingProvStr == null && mtgServerCIData != null &&
				defaultCallIn != null && defaultCallIn.equals(JSONUtil.getCallInInfoText(mtgServerCIData)) && 
				defaultCIId != null && JSONUtil.isManualDialInAccount(defaultCIId)){
			// Manual account whose call-in text matches the meeting's call data: nothing to synthesize
		}
		else if(mtgServerCIData != null 
				&& defaultCallIn != null && !defaultCallIn.equals(JSONUtil.getCallInInfoText(mtgServerCIData))) {
			try {
				cii = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().createCallInInfo(
																					null, Messages.manual_dial_default_label+
					                                                                        getRandom(), defaultCallIn);
			} catch(TelephonyServiceException tse) {
				if (this._logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, "Can not get a handle to MeetingConferenceSettingsManager.So can not create the MeetingCallInInfo object. The error is:" + tse.getLocalizedMessage());
				}
			}				
						
		}
		// No matching provider, but the meeting carries call data: keep it as a custom entry
		else if(existingProvStr == null && defaultCallIn!=null && defaultCallIn.length()>0){
			try {
				cii = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().createCallInInfo(
																					null, Messages.manual_dial_default_label+
					                                                                        getRandom(), defaultCallIn);
			} catch(TelephonyServiceException tse) {
				if (this._logger.isLoggable(Level.WARNING)) {
					_logger.log(Level.WARNING, "Can not get a handle to MeetingConferenceSettingsManager.So can not create the MeetingCallInInfo object. The error is:" + tse.getLocalizedMessage());
				}
			}							
		}

		if(cii!= null) {
			confInfoList.add(cii.getId());			
		}

		// So Finally,Enable New option
		confInfoList.add(newcii);	
		
		// The conf info shown when the dialog opens is the custom info if one was created,
		// otherwise the matching entry of the list (which may be none).

		this.dlgOpenConfInfo = (cii!=null) ? cii.getId() : confInfoSelected;
	
		
		return confInfoList;
	}
	
	/**
	 * Returns the list's None sentinel when defaultCIId2 is null. Otherwise it returns
	 * defaultCIId2 on the first String entry equal to it, or null if there is none.
	 */
	Object conferenceListContains(List confInfoList2, String defaultCIId2) {
		Object retVal = null;
		for ( int i=0; i<confInfoList2.size(); i++ ) {

			if ( confInfoList2.get(i) instanceof String ) {
				//
				// Is it the same as the selected one?
				//
				String providerId = (String)confInfoList2.get(i);
				if(defaultCIId2 == null && providerId==null)
				{
					retVal = providerId;
					break;
				}
				if ( defaultCIId2!=null && providerId.equals(defaultCIId2)) {
					retVal = defaultCIId2;
					break;
				}
			} else if(defaultCIId2==null && 
					confInfoList2.get(i) instanceof NonConferencingInfoItem) {
				
				//
				// If no default is set, and they want no conferencing info
				//
				retVal = confInfoList2.get(i);	
				
			} 

		}
		
		return retVal;
	}
	
	/**
	 * Returns a non-negative decimal string that is appended to the custom call-in label so
	 * synthesized entries get distinct titles. Math.abs(Integer.MIN_VALUE) is still negative, so
	 * that one value maps to Integer.MAX_VALUE. For example, -5 gives "5", and -2147483648 gives
	 * "2147483647".
	 */
	private String getRandom() {
		int i = new Random().nextInt();
		if(i==Integer.MIN_VALUE)
			return String.valueOf(Integer.MAX_VALUE);		
		return String.valueOf(Math.abs(i));
	}

	/**
	 * Returns "true" or "false" as a String because it goes straight into the string map passed to
	 * editSpaceDetails. The provider is looked up by the combo's display text, so it only matches
	 * when that text equals a name in the server's choices. None, a missing server config or an
	 * unknown name all give "false".
	 */
	private String isAllowVideo(){
	    // find out whether the selected provider supports video or not.
        if(selectConfSolutionCombo != null){
	        String providerName = selectConfSolutionCombo.getCombo().getText();
	        if(!Messages.room_editav_solution_none.equals(providerName) && ConferencingDataController.getInstance().getProvider() != null){
	        	MeetingServerConfig serverConfig = PreferencesUtil.getServerConfigByServerName(session.getHostName());
	    	    String serverId = null;
	    	    if(serverConfig != null){
	    	        serverId = serverConfig.getMeetingServerId();
	    	    }
	    	    if(serverId != null){
		            String value = ConferencingDataController.getInstance().getProvider().getChoicesData(serverId, providerName);
		            if(value != null){
		                long capabilities = ConferencingDataController.getInstance().getConferencingCapabilities(value);
		                String providerId = ConferencingDataController.getInstance().getConferencingID(value);
		                boolean videoAllowed = ConferencingDataController.getInstance().getProvider().videoAllowed(serverId, providerId);
		                // Capabilities are a bit set, and video is the bit with value 8. For
		                // example, capabilities 12 gives 12 & 8 = 8, so video is allowed if the
		                // provider also allows it; 4 gives 0, so it is not.
		                int videoCapability = 8;
		                if(videoCapability == ((int)capabilities & videoCapability) && videoAllowed){
		                       return Boolean.TRUE.toString();
		                }
		            }
	    	    }
	        }
	    }
        return Boolean.FALSE.toString();
	}

 
}
