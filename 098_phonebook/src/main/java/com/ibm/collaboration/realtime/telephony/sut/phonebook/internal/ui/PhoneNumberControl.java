/*
 * Builds one editable phone-number row: a read-only type combo, a text field and a help button,
 * laid out with a FormLayout inside this composite. It also puts a delete button on the parent, so
 * that button sits beside the row rather than inside it, and dispose and setEnabled handle it by
 * hand. The constructor picks the starting type from the number's label, then builds the widgets.
 * Which types are offered depends on whether SIP or H323 entries are allowed, which comes from
 * settings or from one cached scan of all contacts. With no number given, the text field shows a
 * gray hint that follows the selected type, and typing a SIP URI switches the type to SIP.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.rcp.swt.swidgets.SButton;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class PhoneNumberControl extends Composite {

	/**
	 * Public, static and mutable, so a change affects every instance built afterwards. It is the
	 * fallback type when a number has no label, and the combo's first text.
	 */
	public static String		defaultNumType = Messages.numType_work;
	
	private Combo				_phoneNumberType;
	private Text				_phoneNumberText;
	/**
	 * Only the constructor and setCurrentNumberType write this; choosing another type in the combo
	 * does not change it.
	 */
	private String				_currentType;
	/**
	 * Created on the parent composite, not on this one, so disposing this control does not dispose
	 * it on its own.
	 */
	private SButton				_deleteNumberButton;
	private PhoneNumber			_phoneNumber;
	
	/**
	 * Flag to keep track of whether the contact store has at least one SIP URI
	 *   in it.  One way we get to allow SIP URIs is if we only have them as
	 *   numbers in other contacts.
	 */
	private Boolean				_hasSipContact;
	
	/*
	 * Keep track of H323 contact status
	 */
	private Boolean 			_hasH323Contact;

	
	private static final String IMAGE_HELP = "images/oneUI/ST9_call_info.png"; //$NON-NLS-1$
	private static final String IMAGE_DELETE = "images/oneUI/ST9_delete.png"; //$NON-NLS-1$
	
	/**
	 * A null number or an empty label gives defaultNumType as the current type, and the text field
	 * then starts with a hint.
	 */
	public PhoneNumberControl(Composite parent, int style, PhoneNumber phoneNumber) {
		
		super (parent, style);
		
		_phoneNumber = phoneNumber;
		
		if (_phoneNumber != null)
		{
			_currentType = _phoneNumber.getLabel();
			
			if (_currentType == null || _currentType.length() == 0) {
				_currentType = defaultNumType;
			}
		}
		else {
			_currentType = defaultNumType;
		}

		// _currentType must be set before initComposite, which reads it when _phoneNumber is
		// non-null.
		initComposite();
		createDeleteButton(parent);
	}

	private void initComposite() {
	
		setLayout(new FormLayout());
		
		// Add the phone number type combo
		_phoneNumberType = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		// Items must be set before setText, because a read-only combo only shows text that matches
		// one of its items. A label such as "Pager" that is not in the list leaves the default
		// shown.
		_phoneNumberType.setItems(getNumberTypes());
		_phoneNumberType.setText(defaultNumType);
		
		if (_phoneNumber != null) {
			_phoneNumberType.setText(_currentType);
		}
		
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0,0);
		// The combo takes the left 48% of the width, and the text field runs from there to 94%.
		formData.right = new FormAttachment(48,0);
		_phoneNumberType.setLayoutData(formData);
		_phoneNumberType.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				// The accessible name is only given while the combo shows some text.
				if(_phoneNumberType.getText().trim().length()>0)
					e.result = Messages.label_number.replaceAll("&", "") + " "+_phoneNumberType.getText();
			}
			
			public void getKeyboardShortcut(AccessibleEvent e) {
				e.result = "ALT+B";
			}
		});
		
		
		// Add the phone number text 		
		_phoneNumberText = new Text(this, SWT.BORDER);
		
		// Runs after the combo exists, since the hint depends on its text. It also runs before the
		// modify listener is added, so writing the first text does not trigger the SIP check.
		setProperHint();
		
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(_phoneNumberType, 5);
		formData.right = new FormAttachment(94,0);
		_phoneNumberText.setLayoutData(formData);
		
		_phoneNumberText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				String number = _phoneNumberText.getText();
				// Blank text is skipped. The check uses the trimmed value, so " sip:x " still
				// counts.
				if(number!=null && number.trim().length()>0)
					if(TelephonyCoreUtil.isSipUri(number.trim())){
						// Out-of-range indices (SIP type not offered) are ignored by the combo
						_phoneNumberType.select(_phoneNumberType.indexOf(Messages.numType_sip));
						handleNumberTypeSelection();
					}
			}
		});
		
		_phoneNumberText.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				// When the text is the generic number hint or blank, the name falls back to the
				// label plus that hint.
				if(!_phoneNumberText.getText().equals(Messages.text_number) && _phoneNumberText.getText().trim().length()>0)
					e.result = Messages.label_number.replaceAll("&", "") + " "+_phoneNumberText.getText();
				else
					e.result = Messages.label_number.replaceAll("&", "") + " "+Messages.text_number;
			}
		});
		
		_phoneNumberType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// On a type change, the text is replaced only while it still holds a hint.
				handleNumberTypeSelection();
			}
		});
		
		//add help icon
		drawHelpIcon(this);
		
	}

	
	/**
	 * Helper method to set the proper hint text if the current text value does
	 *   not have a valid phone number/SIP number in it.
	 */ 
	private void setProperHint() {
		
		String hintText = getHintText();
			
		// For an existing number, the "hint" is its real value without the telephony prefix. The
		// gray color is only applied when no number was passed.
		_phoneNumberText.setText(TelephonyCoreUtil.removePrefixOfTelephony(hintText));
		if(this._phoneNumber == null)
			_phoneNumberText.setForeground(PhoneBookEntryEditor._grayColor);

	}
	
	private void handleNumberTypeSelection() {
		// Typed input is kept. Switching from Work to SIP while the default number hint is showing
		// changes the text to the SIP address hint.
		if (PhoneBookUtil.isHint(_phoneNumberText.getText())) {
			setProperHint();
		}
	}
	
	 protected void drawHelpIcon(Composite parent) {

		SButton buttonHelp = new SButton(parent, SWT.PUSH);
		buttonHelp.setImage(PhoneBookUtil.getImage(IMAGE_HELP));
		buttonHelp.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_number_title);
		buttonHelp.setData("class", "plainButton");
		
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(_phoneNumberText, 5);
		// The help button fills the space from the text field to 10 pixels short of the right
		// edge.
		formData.right = new FormAttachment(100,-10);
		buttonHelp.setLayoutData(formData);
		
		buttonHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The dialog's text comes from getHelpMessage, so it follows the same SIP and H323
				// rules as the type list.
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_number_title,getHelpMessage());
			}
		});

		
		buttonHelp.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				e.result = com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_number_title;
			}
			
			public void getHelp(AccessibleEvent e) {
				e.result = "";
			}
		});
		
		
	 }

	private String getHintText() {
		String hint=null;
		// An existing number always supplies its own value. Otherwise the hint follows the combo
		// text, and any type other than SIP or H323 gets the generic number hint.
		if(_phoneNumber!=null)
			hint = _phoneNumber.getValue();
		else{
			if (Messages.numType_sip.equals(_phoneNumberType.getText())){
				hint = Messages.text_SIP_address;
			}
			else if (Messages.numType_h323.equals(_phoneNumberType.getText())){
				hint = Messages.text_H323_address;
			}
			else
				hint = Messages.text_number;
		}
		
		return hint;
	}

	/**
	 * Needs a non-null number. It rewrites the text and the type but leaves _currentType and the
	 * text color as they were. A label missing from the combo list does not change the read-only
	 * combo.
	 */
	public void setData(PhoneNumber number) {
		_phoneNumber = number;
		_phoneNumberText.setText(TelephonyCoreUtil.removePrefixOfTelephony(_phoneNumber.getValue()));
		_phoneNumberType.setText(_phoneNumber.getLabel());
	}
	
	
	@Override
	public void dispose()
	{
		// The delete button belongs to the parent, so it has to be disposed here explicitly along
		// with this row.
		if (_deleteNumberButton != null && !_deleteNumberButton.isDisposed())
			_deleteNumberButton.dispose();
		
		super.dispose();
	}
		
	
	/**
	 * No listener is attached here. Callers get the button from the return value or from getButton
	 * and add their own selection handling.
	 */
	public SButton createDeleteButton(Composite parent)
	{
		_deleteNumberButton = new SButton(parent, SWT.PUSH);
		_deleteNumberButton.setData("class","phonebook");
		_deleteNumberButton.setText(Messages.prompt_del_number);
		_deleteNumberButton.setImage(PhoneBookUtil.getImage(IMAGE_DELETE));
		
		return _deleteNumberButton;
	}
	
	public void removeDeleteButton(){
		// The field keeps pointing at the disposed button, so every later use has to check
		// isDisposed.
		if (_deleteNumberButton != null && !_deleteNumberButton.isDisposed())
			_deleteNumberButton.dispose();
	}
	
	public SButton getButton() {
		return _deleteNumberButton;
	}
	
	@Override
	public void setEnabled (boolean enabled) {		   
		
		super.setEnabled(enabled);   
		
		// The children are set one by one, so the text field and combo also report the disabled
		// state themselves. The delete button is not a child and needs its own call.
		_phoneNumberText.setEnabled(enabled);
		_phoneNumberType.setEnabled(enabled);
		
		if (_deleteNumberButton != null && !_deleteNumberButton.isDisposed())
			_deleteNumberButton.setEnabled(enabled);
	}

	public Text getPhoneNumberText() {
		return _phoneNumberText;
	}

	public Combo getPhoneNumberType() {
		return _phoneNumberType;
	}

	public String getCurrentNumberType() {
		return _currentType;
	}

	public void setCurrentNumberType(String currentType) {
		this._currentType = currentType;
	}
	
	private String getHelpMessage(){
		// The four cases match getNumberTypes, but here the FPCC setting does not add SIP help
		// text.
		if(isSipUriAllowed() && isH323UriAllowed()){
			return com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_number_message_phonebook;
		} else if(isSipUriAllowed()) {
			return com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_phone_number_message+com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_sip_number_message_pref_page;
		} else if(isH323UriAllowed()){
			return com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_phone_number_message+com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_h323_number_message_pref_page;
		} else {
			return com.ibm.collaboration.realtime.telephony.core.strings.Messages.how_to_format_my_phone_number_message;
		}
	}
	
	/**
	 * Helper method to get the list of available number types.
	 */
	private String[] getNumberTypes() {

		// The common types come first, with H323 placed before SIP when both are allowed. Each
		// check may scan all contacts the first time it runs.
		if(isSipUriAllowed() && isH323UriAllowed()){
			return new String[]{Messages.numType_work, Messages.numType_home, Messages.numType_mobile, Messages.numType_h323, Messages.numType_sip};
		}else if(isSipUriAllowed()) {
			return new String[] { Messages.numType_work, Messages.numType_home, Messages.numType_mobile, Messages.numType_sip }; 
		} else if(isH323UriAllowed()){
			return new String[] { Messages.numType_work, Messages.numType_home, Messages.numType_mobile, Messages.numType_h323 }; 
		} else {
			// Even when neither SIP nor H323 is allowed, an enabled FPCC setting still offers SIP.
			if (TelephonyCoreUtil.isFPCCEnabled())
				return new String[] { Messages.numType_work, Messages.numType_home, Messages.numType_mobile, Messages.numType_sip }; 
			else
				return new String[] { Messages.numType_work, Messages.numType_home, Messages.numType_mobile }; 
		}
	}
	
	private boolean isSipUriAllowed(){
		//SIP number allowed based on the following conditions:
		
		//condition 1: SIP turned on in core settings
		if(TelephonyCoreUtil.isSipUriAllowed())
			return true;
		
		//condition 2: SIP turned on in realtime agent
		else if(TelephonyUtil.isAllowSipUri()){
			return true;
		} 
		
		//condition 3: At least one contact has a SIP URI in one of the numbers
		else {
			
			// Null means the scan has not run yet. It runs at most once per control and stops at
			// the first SIP URI found, so later changes to contacts are not seen by this instance.
			if(_hasSipContact==null){
				List<Contact> contacts = ContactsMgr.getInstance().getAllContacts();
				Iterator<Contact> iter1 = contacts.iterator();
				boolean hasSipUri = false;
				while(iter1.hasNext() && !hasSipUri){
					Contact contact = iter1.next();
					List<PhoneNumber> phoneNums = contact.getPhoneNumbers();
					Iterator<PhoneNumber> iter2 = phoneNums.iterator();
					while(iter2.hasNext() && !hasSipUri){
						PhoneNumber phoneNum = iter2.next();
						String value = phoneNum.getValue();
						if(TelephonyCoreUtil.isSipUri(value))
							hasSipUri=true;
					}
				}
				_hasSipContact=Boolean.FALSE;
				if(hasSipUri)
					_hasSipContact=Boolean.TRUE;
			}
			
			// Unboxed to a boolean; by this point the field is never null.
			return _hasSipContact;
			
		} 
		
	}
	
	/**
	 * Follows the same pattern as isSipUriAllowed but without the realtime-agent check, and caches
	 * its result in _hasH323Contact.
	 */
	private boolean isH323UriAllowed(){
		//H323 number allowed based on the following conditions:
		
		//condition 1: H323 turned on in core settings
		if(TelephonyCoreUtil.isH323UriAllowed())
			return true;
		
		//condition 2: At least one contact has a H323 URI in one of the numbers
		else {
			
			// The result is cached the same way, with the scan stopping at the first number that
			// is an H323 URI.
			if(_hasH323Contact==null){
				List<Contact> contacts = ContactsMgr.getInstance().getAllContacts();
				Iterator<Contact> iter1 = contacts.iterator();
				boolean hasH323Uri = false;
				while(iter1.hasNext() && !hasH323Uri){
					Contact contact = iter1.next();
					List<PhoneNumber> phoneNums = contact.getPhoneNumbers();
					Iterator<PhoneNumber> iter2 = phoneNums.iterator();
					while(iter2.hasNext() && !hasH323Uri){
						PhoneNumber phoneNum = iter2.next();
						String value = phoneNum.getValue();
						if(TelephonyCoreUtil.isH323Uri(value))
							hasH323Uri=true;
					}
				}
				_hasH323Contact=Boolean.FALSE;
				if(hasH323Uri)
					_hasH323Contact=Boolean.TRUE;
			}
			
			return _hasH323Contact;
			
		} 
		
	}
}
