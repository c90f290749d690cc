package com.ibm.collaboration.realtime.addpartnerwizard;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import java.beans.PropertyChangeListener;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements PropertyChangeListener {
	private Text _groupNameTxt;
	private Text _groupNameTxt_dirBrowseTab;
	private Text _nickNameTxt;
	private Button _ChangeButton;
	private Label _AddToGroupLabel;
	private Label _NicknameoptionalLabel;
	private Label _NameLabel;
	private Label _ProviderLabel;
	private Button _LookupExternalUserButton;


	private Button _LookupButton;
	private Combo _LookupCommunitiesCombo;
	private Combo _providersCombo;
	private Text _nameEnterName;
	List<CommunityInternal> allCommunitiesFlatList = null; 
	Person selectedUser = null;
	boolean bNewGroupName = false;	
	Composite enterNameTabLeftComposite = null; 
	public static Group parentGroup = null; 
	public static boolean bChangedGroup = false;
	int nMinButtonWidth = 70;
	private MessageBar MessageBar_2;
	/**
	 * The minimum search length is read once, when the dialog is constructed.
	 */
	private final int min4Search= QuickfindPlugin.getDefault().getMinChars4Search();
	List<String> resolverList = null;
	private Composite _commLookupComboComp; 
	private Button _AddToUpdateButton;
	private void createLookupGroupFields(Composite parentComposite, Control anchor) {
		_AddToGroupLabel = new Label(parentComposite, SWT.NONE);
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(anchor, 10);
		labelData.left = new FormAttachment(anchor, 0, SWT.LEFT);
		_AddToGroupLabel.setLayoutData(labelData);
		_AddToGroupLabel.setText(Messages.addToGroupLab);
		_AddToGroupLabel.pack();
		_AddToGroupLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				// A label cannot take focus, so its mnemonic moves focus to the text field it
				// labels. Other traversals are ignored.
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_groupNameTxt.setFocus();
				}
			}
		});
		// Screen readers get the label text without its mnemonic marker, and "Alt+" plus that
		// mnemonic character as the shortcut.
		_AddToGroupLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.addToGroupLab);
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.addToGroupLab);
			}
		});

		_groupNameTxt = new Text(parentComposite, SWT.BORDER);
		_groupNameTxt.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						MessageBar_2.setText("");
						// Empty group text disables button 38. Non-empty text marks the name as
						// new, but enables the button only once a user has been selected.
						if (!(_groupNameTxt.getText() != null && _groupNameTxt.getText().length() >= 1) ){
							getButton(38).setEnabled(false);
						} else {	
							bNewGroupName = true;
							if ( selectedUser != null) {
								getButton(38).setEnabled(true);
							}
						}
					}
				});
		// The field is pre-filled from the static parentGroup only when that group has a name.
		if (parentGroup != null && parentGroup.getName()!=null) {
			_groupNameTxt.setText(parentGroup.getName());
		} 
		_ChangeButton = new Button(parentComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_groupNameTxt, 0, SWT.CENTER);
		formData2.right = new FormAttachment(100, -10);
		_ChangeButton.setText(Messages.changeBtn);
		// Enforce the button minimum size

		if ( calculateStringWidth(Messages.changeBtn, _ChangeButton) < nMinButtonWidth )
			formData2.width = nMinButtonWidth;
		_ChangeButton.setLayoutData(formData2);
		_ChangeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBar_2.setText("");
				ChangeGroupDialog dlg = new ChangeGroupDialog(getShell());
				dlg.setGroup(parentGroup);
				dlg.open();
				// bChangedGroup is static and is reset to false after handling, so the next Change
				// click reacts only if it is set again during that dialog.
				if ( bChangedGroup ){
					if ( parentGroup != null){
						if ( parentGroup.getName().length() > 0 ) {
							// show the new group in both group text controls
							_groupNameTxt.setText(parentGroup.getName().trim());
							// _groupNameTxt_dirBrowseTab must already exist when Change is
							// clicked, because both group fields are updated together.
							_groupNameTxt_dirBrowseTab.setText(parentGroup.getName().trim());
						}
						// When the Lookup button is disabled, a group change alone enables button
						// 38.
						if (_LookupButton.getEnabled() == false) {
							getButton(38).setEnabled(true);
						} 
					}
					bChangedGroup = false;
				}
			}
		});
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_AddToGroupLabel, 4);
		formData3.left = new FormAttachment(_AddToGroupLabel, 0, SWT.LEFT);
		// The group text's right edge hangs 10 px left of the Change button, so this layout data
		// can only be set once that button exists.
		formData3.right = new FormAttachment(_ChangeButton, -10);
		_groupNameTxt.setLayoutData(formData3);
	}




	private void createLookupProvider(Control anchor) {
		_ProviderLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(anchor, 10);
		formData2.left = new FormAttachment(anchor, 0, SWT.LEFT);
		_ProviderLabel.setLayoutData(formData2);
		_ProviderLabel.setText(Messages.addcontact_dialog_provider_label);

		_providersCombo = new Combo(enterNameTabLeftComposite, SWT.BORDER | SWT.READ_ONLY );
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_ProviderLabel, 4);
		formData3.left = new FormAttachment(_ProviderLabel, 0, SWT.LEFT);
		formData3.right = new FormAttachment(100, -10);
		_providersCombo.setLayoutData(formData3);
		//Listen to selection event
		_providersCombo.addSelectionListener(new SelectionAdapter() {	
			// Listen for selection changes
			public void widgetSelected(SelectionEvent e) {
				MessageBar_2.setText("");
				return;
			}
		});
	}


	private void createLookupNicknameFields(){
		_NicknameoptionalLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		_NicknameoptionalLabel.setToolTipText(Messages.nicknametip);
		FormData formData2 = new FormData();
		formData2.top  = new FormAttachment(_nameEnterName, 10);
		formData2.left = new FormAttachment(_nameEnterName, 0, SWT.LEFT);
		_NicknameoptionalLabel.setLayoutData(formData2);
		_NicknameoptionalLabel.setText(Messages.nicknameLab);
		_NicknameoptionalLabel.pack();
		_NicknameoptionalLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_nickNameTxt.setFocus();
				}
			}
		});
		_NicknameoptionalLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = SwtUtils.removeMnemonic(Messages.nicknameLab);
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.nicknameLab);
			}
		});
		_nickNameTxt = new Text(enterNameTabLeftComposite, SWT.BORDER);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_NicknameoptionalLabel, 4);
		formData3.left = new FormAttachment(_NicknameoptionalLabel, 0, SWT.LEFT);
		formData3.right = new FormAttachment(_nameEnterName, 0, SWT.RIGHT);
		_nickNameTxt.setLayoutData(formData3);
		_nickNameTxt.pack();
		_nickNameTxt.addKeyListener(
				new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent event) {
						MessageBar_2.setText("");
						// The nickname only drives _AddToUpdateButton while resolverList is set.
						// Whitespace-only text counts as empty.
						if (resolverList != null){
							_AddToUpdateButton.setEnabled(_nickNameTxt.getText().trim().length() > 0);
						}
					}
				});
	}

	private void createLookupLookupButton(){
		// Create the LookupButton control
		
		_LookupButton = new Button(enterNameTabLeftComposite, 65536);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_nameEnterName, 0, SWT.CENTER);
		formData2.right = new FormAttachment(100, -10);
		_LookupButton.setText(Messages.lookupBtn);
		if ( calculateStringWidth(Messages.lookupBtn, _LookupButton)  < nMinButtonWidth )
			formData2.width = nMinButtonWidth;
		_LookupButton.setLayoutData(formData2);
		_LookupButton.setEnabled(false);
		
		// Listen for a LookUp (search)
		_LookupButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				MessageBar_2.setText("");
				prepareTableForSearch();
			}
		});

	}

	private FormData createNameFields() {

		_NameLabel = new Label(enterNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		formData2.top = new FormAttachment(_commLookupComboComp, 10, 1024);
		formData2.left = new FormAttachment(_commLookupComboComp, 0, SWT.LEFT);
		_NameLabel.setLayoutData(formData2);
		_NameLabel.setText(Messages.username);
		_NameLabel.setEnabled(true);
		_NameLabel.addTraverseListener(new TraverseListener(){

			public void keyTraversed(TraverseEvent e) {
				if (e.detail != SWT.TRAVERSE_MNEMONIC)
					return;
				if (e.doit) {
					_nameEnterName.setFocus();
				}
			}
		});
		// The name label's accessible text follows the current mode, so it must be read on every
		// request, not cached.
		_NameLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				if (_LookupExternalUserButton.getSelection()){
					e.result = SwtUtils.removeMnemonic(Messages.addcontact_dialog_label6);
				}else{
					e.result = SwtUtils.removeMnemonic(Messages.username);
				}
			}
			public void getKeyboardShortcut(AccessibleEvent e) {
				if (_LookupExternalUserButton.getSelection()){
					e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.addcontact_dialog_label6);
				}else{
					e.result = "Alt+"+SwtUtils.getShortcutChar(Messages.username);
				}
			}
		});
		_nameEnterName = new Text(enterNameTabLeftComposite, SWT.BORDER | 65536);
		FormData formData3 = new FormData();
		formData3.top = new FormAttachment(_NameLabel, 4);
		formData3.left = new FormAttachment(_NameLabel, 0, SWT.LEFT);
		// The name field has a fixed 200 px width, and the nickname field's right edge is attached
		// to it.
		formData3.width=200;
		_nameEnterName.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// minimum text length required before user can search
				if ( (_nameEnterName.getText().length() >= Math.max(min4Search,0)) && !(_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com")) ){ // this is not the default e-mail name
					if (_LookupExternalUserButton.getSelection()){
						String resolveText = _nameEnterName.getText().trim();
						// In external-user mode, only a valid e-mail address enables button 38.
						// The Lookup button is left untouched.
						if ( isEmailAddress(resolveText) ) {
							getButton(38).setEnabled(true);
							final CommunityInternal comm =  allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
						}else {
							getButton(38).setEnabled(false);
						}
					}else{
						_LookupButton.setEnabled(true);
						getButton(38).setEnabled(false);
					}
				} else { 
					if (_LookupExternalUserButton.getSelection()){
						getButton(38).setEnabled(false);
					} else{
						_LookupButton.setEnabled(false);
						getButton(38).setEnabled(false);
					}
				}
				// Any resolved entries re-enable button 38, overriding the outcome of the checks
				// above.
				if ( getResolvedCount() > 0) {
					getButton(38).setEnabled(true);
				}
			}
		});
		_nameEnterName.addFocusListener( 
				new FocusListener() {
					public void focusGained(FocusEvent e) {
						// clear the default name
						if ( _nameEnterName.getText() != null && _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com")){
							_nameEnterName.setText("");
						}
					}
					public void focusLost(FocusEvent e) {
						// field left empty
						if ( _nameEnterName.getText() != null && _nameEnterName.getText().length() < 1){
							if (_LookupExternalUserButton.getSelection()){
								_nameEnterName.setText("user@example.com"); // restore - display the default name
							}
							
						}
					}
				});
		_nameEnterName.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// This runs on every traversal key out of the field, not only Return.
				if ((_nameEnterName.getText().length() > 0) && !(_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))  ){
					// if Lookup External User is selected
					if (_LookupExternalUserButton.getSelection()){
						getButton(38).setEnabled(true);
						// Enter adds the external user if the address is valid
						if (e.detail == SWT.TRAVERSE_RETURN){
							if ( isEmailAddress(_nameEnterName.getText())) {
								addPressed();
							} else {
								// Display error message to user.
								MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_external_user_warning);
							}
						}			
					}
					// Only lookup when Lookup Button is enabled - Press Enter from text entry field 
					if (( ! _LookupExternalUserButton.getSelection()) && (e.detail == SWT.TRAVERSE_RETURN) && _LookupButton.isEnabled()){
						prepareTableForSearch();
					}
				} else {
					// no usable name entered
					if (_LookupExternalUserButton.getSelection()){
						MessageDialog.openError(getShell(), Messages.addWindowTitle, Messages.addcontact_dialog_external_user_warning);
					} else {
						// With no usable name in directory mode, both buttons are disabled, the
						// nickname selection is cleared and the dialog is shrunk.
						getButton(38).setEnabled(false);
						_LookupButton.setEnabled(false);
						// clear any selection in the nickname text
						_nickNameTxt.clearSelection();
						resetToSmallDialog();
					}
				}
			}
		});
		// The layout data is returned rather than applied here, so the caller must set it on
		// _nameEnterName.
		return formData3;
	}

}
