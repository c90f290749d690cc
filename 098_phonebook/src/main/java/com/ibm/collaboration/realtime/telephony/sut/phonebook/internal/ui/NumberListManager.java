/*
 * Builds and maintains the number-entry area of a phone book entry editor in one of three modes: a
 * growable list of phone number rows with add and delete buttons (type 0), a single number plus
 * passcode (type 1), or a single number plus automated options (type 2). setData disposes the
 * previous widgets, dispatches to the matching update method, and records the mode in
 * _currentEditType. The update methods create SWT widgets and chain them with FormData below the
 * editor's starting-point controls. Modify, focus and selection listeners keep gray prompt text in
 * empty fields and feed checkDirty, which compares the UI with the editor's stored entry and
 * reports through the inner NumberDirty tracker to the editor's shared dirty state. updateNumbers
 * later reads the widgets back, validates each number for its type, rebuilds the entry's phone
 * number list, and warns the user when something is invalid.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Holds widget references for all three modes at once, but only those created for the current mode
 * are live; the others are null or disposed, so every method that touches them checks both before
 * use.
 */
public class NumberListManager {

	private static final String IMAGE_ADD = "images/oneUI/ST9_add.png"; //$NON-NLS-1$
	
	/**
	 * Set as the disabled image of the add button each time layoutAddButton recreates it.
	 */
	private static final String IMAGE_ADD_Disabled = "images/oneUI/ST9_add.png"; //$NON-NLS-1$
	
	/**
	 * Rows of the list mode in display order. A row's index here is the same index used for its
	 * flags in NumberDirty and for the stored number it is compared with in checkDirty and
	 * updateNumbers.
	 */
	private List<PhoneNumberControl> _numbers;
    private CLabel _numberLabel;
    private Text _numberText;
    private CLabel _passCodeLabel;
    private Text _passCodeText;
    private CLabel _automatedOptionsLabel;
    private Text _automatedOptionsText;
	
    private SButton _phoneNumberAddButtonControl;
	/**
	 * Label and control supplied by the editor that the first number row, or the single-number
	 * fields, are attached below.
	 */
	private Control _startingPointLabel;
	private Control _startingPointControl;
	
	/**
	 * Tail of the chain of number rows: each new row is attached below _lastPhoneNumberControl and
	 * its label below _lastPhoneNumberLabel, and the add button is placed beside the last row.
	 */
	private Control _lastPhoneNumberLabel;
	private Control _lastPhoneNumberControl;
	
	/**
	 * Width given to each label's FormData when the label is created; setLabelWidth changes it so
	 * these labels line up with the editor's other labels.
	 */
	private int _longestLabelWidth;
    
    /**
     * Static, so it is shared by every instance: computed once from the first add and row buttons
     * laid out, or set by setButtonSize, then reused for all buttons; null until one of those
     * happens.
     */
    private static Point _buttonSize;
    
    /**
     * 0 for the number list, 1 for conference, 2 for automated options; set by setData and read by
     * isFocusControl, updateNumbers, createPhoneNumber and checkDirty to pick which widgets they
     * use.
     */
    private int _currentEditType;
	
	private PhoneBookEntryEditor _editor;
	
	/**
	 * Single tracker of per-row and per-field changes for this manager; its setters also push the
	 * combined state to the editor's shared dirty object.
	 */
	private final NumberDirty _dirty = new NumberDirty();

	public List<PhoneNumberControl> getNumbers() {
		return _numbers;
	}
	
	/**
	 * Builds the list mode. It restarts the row chain at the starting point, creates the add
	 * button and the Number label if they are absent, trims surplus rows, then reuses existing
	 * rows for the first numbers and appends rows for the rest. A null or empty list yields one
	 * blank row. It finishes by placing the add button beside the last row and laying out the edit
	 * area.
	 */
	public void updatePhoneContactNumbersUI(PhoneBookEntryEditor editor, List numberList){

        _editor = editor;
        _startingPointLabel = _editor.getNumberListStartingPointLabel();
        _startingPointControl = _editor.getNumberListStartingPointControl();
        
        // Restarting the chain here means the first row created below is attached under the
        // editor's starting-point control, not under rows from an earlier call.
        _lastPhoneNumberLabel = _startingPointLabel;
        _lastPhoneNumberControl = _startingPointControl;
        
        // The button made here must exist before the first row is laid out, because
        // layoutNumberButton reads its preferred size; layoutAddButton replaces it again at the
        // end of this method.
        if(_phoneNumberAddButtonControl == null || _phoneNumberAddButtonControl.isDisposed()){
            _phoneNumberAddButtonControl = new SButton(_editor.getEditArea(), SWT.PUSH);
            _phoneNumberAddButtonControl.setData("class", "phonebook"); //$NON-NLS-1$ //$NON-NLS-2$
            _phoneNumberAddButtonControl.setText(Messages.prompt_add_number);
            _phoneNumberAddButtonControl.setImage(PhoneBookUtil.getImage(IMAGE_ADD));
            _phoneNumberAddButtonControl.getAccessible().addAccessibleListener(new AccessibleAdapter() {
    			@Override
    			public void getKeyboardShortcut(AccessibleEvent e) {
    				// getMnemonicCharacter gives an index into the button text, or -1 when there
    				// is none; on -1 e.result is left unchanged, otherwise the shortcut is
    				// reported as ALT plus the character at that index.
    				int mnemonic = TelephonyUtil.getMnemonicCharacter(_phoneNumberAddButtonControl.getText());
    				String accelerator = "";
    				if (mnemonic != -1) {
    					accelerator = String.valueOf(_phoneNumberAddButtonControl.getText().charAt(mnemonic));
    					e.result = "ALT+" + accelerator;
    				}	
    			}
    		});
            setNumberAddButtonListener();
            FormData addButtonFormData = new FormData();
            addButtonFormData.top = new FormAttachment(0, 0);
            addButtonFormData.left = new FormAttachment(0, 0);
            _phoneNumberAddButtonControl.setLayoutData(addButtonFormData);
        }
        
        if(_numberLabel == null || _numberLabel.isDisposed()){
            _numberLabel = new CLabel(editor.getEditArea(), SWT.NONE);
            _numberLabel.setText(Messages.label_number);
            FormData fdLabel = new FormData();
            fdLabel.top = new FormAttachment(_startingPointControl, 0);
            fdLabel.left = new FormAttachment(0, 0);
            fdLabel.width = _longestLabelWidth;
            _numberLabel.setLayoutData(fdLabel);
            
            // The first new row is laid out against this label rather than the editor's
            // starting-point label.
            _lastPhoneNumberLabel = _numberLabel;
        }
        // After setData's reinitialiseUI the list is empty but not null, so this call keeps it. On
        // a direct call it drops rows beyond the new count.
        prepNumbersArray(numberList);
        
        if(numberList != null && !numberList.isEmpty()){
            int i = 0;
            // The size is captured before the loop, so rows appended during the loop are never
            // taken as reusable. Example: 3 existing rows and 5 numbers: indexes 0 to 2 reuse rows
            // through setData, and indexes 3 and 4 get new rows appended after the tail.
            int size = _numbers.size();
            for (Iterator iterator = numberList.iterator(); iterator.hasNext();) {
                PhoneNumber pn = (PhoneNumber) iterator.next();
                PhoneNumberControl control;
                if(i >= size) {
                    control = addPhoneNumberControl(_editor.getEditArea(), 0, pn);
                    _numbers.add(control);
                } else {
                    control = _numbers.get(i);
                    control.setData(pn);
                    // Reused rows keep their layout, so only the tail pointer follows them; for
                    // new rows addPhoneNumberControl advances the tail itself.
                    _lastPhoneNumberControl = control;
                }
                i++;
            }
        } else {
            // The blank row is created with a null number, and the caller adds it to the list
            // because addPhoneNumberControl does not.
            _lastPhoneNumberControl = addPhoneNumberControl(_editor.getEditArea(), 0, null);
            _numbers.add((PhoneNumberControl) _lastPhoneNumberControl);
        }
                
        // Both branches leave a row as the tail, so the cast holds. With exactly one row,
        // layoutAddButton disposes that row's delete button.
        layoutAddButton((PhoneNumberControl) _lastPhoneNumberControl);
        _editor.getEditArea().layout();
	}
	
	/**
	 * Builds the conference mode. It creates the Number label and text and the Passcode label and
	 * text if absent, each text starting with gray prompt text, then fills them from the first
	 * number of the list.
	 */
	public void updateConferenceNumberUI(PhoneBookEntryEditor editor, List numberList){
        
        _editor = editor;
        _startingPointLabel = _editor.getNumberListStartingPointLabel();
        _startingPointControl = _editor.getNumberListStartingPointControl();
        
        if(_numberLabel == null || _numberLabel.isDisposed()){
            _numberLabel = new CLabel(editor.getEditArea(), SWT.NONE);
            _numberLabel.setText(Messages.label_number);
            FormData fdLabel = new FormData();
            // On Windows the label's top is attached to the starting-point label, elsewhere to the
            // starting-point control.
            if (!TelephonyCoreUtil.isWin32()){
            	fdLabel.top = new FormAttachment(_startingPointControl, 0);
            }
            else
            {
            	fdLabel.top = new FormAttachment(_startingPointLabel, 0);
            }
            fdLabel.left = new FormAttachment(0, 0);
            fdLabel.width = _longestLabelWidth;
            _numberLabel.setLayoutData(fdLabel);
            
            _numberText = new Text(editor.getEditArea(), SWT.BORDER);
            _numberText.setText(Messages.text_number);
            _numberText.setForeground(PhoneBookEntryEditor._grayColor);
            // Screen readers get the label text with its '&' mnemonic marker removed, followed by
            // the prompt when the field shows the prompt or is blank, or by the typed value
            // otherwise.
            _numberText.getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent e) {
				    if (_numberText.getText().equals(Messages.text_number) || _numberText.getText().trim().length() == 0) {
                        e.result = Messages.label_number.replaceAll("&", "") + " " + Messages.text_number;
				    } else {
                        e.result = Messages.label_number.replaceAll("&", "") + " " + _numberText.getText();
                    }
                }
            });
            FormData fdText = new FormData();
            // The left edge attaches to the starting-point label so the field lines up with the
            // fields above, and the right edge sits at 86 percent of the edit area's width.
            fdText.left = new FormAttachment(_startingPointLabel, 0);
            fdText.top = new FormAttachment(_startingPointControl, 0);
            fdText.right = new FormAttachment(86, 0);
            _numberText.setLayoutData(fdText);
            setNumberFocusListener(Messages.text_number);
            setNumberEditListener(_numberText);
        }
        
        if(_passCodeLabel == null || _passCodeLabel.isDisposed()){
            _passCodeLabel = new CLabel(editor.getEditArea(), SWT.NONE);
            _passCodeLabel.setText(Messages.label_passcode);
            FormData fdLabel = new FormData();
            if (!TelephonyCoreUtil.isWin32()){
            	// The passcode row sits below the number text, or below the number label on
            	// Windows.
            	fdLabel.top = new FormAttachment(_numberText, 0);
            }
            else
            {
            	fdLabel.top = new FormAttachment(_numberLabel, 0);
            }
            fdLabel.left = new FormAttachment(0, 0);
            fdLabel.width = _longestLabelWidth;
            _passCodeLabel.setLayoutData(fdLabel);
            
            _passCodeText = new Text(editor.getEditArea(), SWT.BORDER);
            _passCodeText.setText(Messages.text_passcode);
            _passCodeText.setForeground(PhoneBookEntryEditor._grayColor);
            _passCodeText.getAccessible().addAccessibleListener(new AccessibleAdapter(){
                public void getName(AccessibleEvent e) {
                    if (_passCodeText.getText().equals(Messages.text_passcode) || _passCodeText.getText().trim().length() == 0) {
                        e.result = Messages.label_passcode.replaceAll("&", "") + " " + Messages.text_passcode;
                    } else {
                        e.result = Messages.label_passcode.replaceAll("&", "") + " " + _passCodeText.getText();
                    }
                }
            });
            FormData fdText = new FormData();
            fdText.left = new FormAttachment(_startingPointLabel, 0);
            fdText.top = new FormAttachment(_numberText, 0);
            fdText.right = new FormAttachment(86, 0);
            _passCodeText.setLayoutData(fdText);
            setPasscodeFocusListener(Messages.text_passcode);
            setPasscodeEditListener(_passCodeText);
        }
        
        // No rows are created in this mode; the call leaves _numbers empty or unchanged.
        prepNumbersArray(numberList);
        
        if(numberList != null && !numberList.isEmpty()){
            // Only the first number of the list is shown, and any further entries are ignored.
            PhoneNumber pn = (PhoneNumber) numberList.iterator().next();
            _numberText.setText(pn.getValue());
            _numberText.setForeground(PhoneBookEntryEditor._blackColor);
            if(pn.getPasscode() != null){    
                _passCodeText.setText(pn.getPasscode());
            } else {
                // A missing passcode shows as a blank black field rather than the gray prompt; the
                // focus listener restores the prompt once the field gains and then loses focus
                // while still blank.
                _passCodeText.setText("");
            }
            _passCodeText.setForeground(PhoneBookEntryEditor._blackColor);
        }
        
        _editor.getEditArea().layout();
	}
	
	/**
	 * Builds the automated-options mode in the same way as the conference mode, with an options
	 * field in place of the passcode. The options text uses setPromptFocusListener directly.
	 */
	public void updateAutomatedNumberUI(PhoneBookEntryEditor editor, List numberList){
        _editor = editor;
        _startingPointLabel = editor.getNumberListStartingPointLabel();
        _startingPointControl = editor.getNumberListStartingPointControl();
        
        if(_numberLabel == null || _numberLabel.isDisposed()){
            _numberLabel = new CLabel(editor.getEditArea(), SWT.NONE);
            _numberLabel.setText(Messages.label_number);
            FormData fdLabel = new FormData();
            // On Windows the label's top is attached to the starting-point label, elsewhere to the
            // starting-point control.
            if (!TelephonyCoreUtil.isWin32()){
            	fdLabel.top = new FormAttachment(_startingPointControl, 0);
            }
            else
            {
            	fdLabel.top = new FormAttachment(_startingPointLabel, 0);
            }
            fdLabel.left = new FormAttachment(0, 0);
            fdLabel.width = _longestLabelWidth;
            _numberLabel.setLayoutData(fdLabel);
            
            _numberText = new Text(editor.getEditArea(), SWT.BORDER);
            _numberText.setText(Messages.text_number);
            _numberText.setForeground(PhoneBookEntryEditor._grayColor);
            FormData fdText = new FormData();
            fdText.left = new FormAttachment(_startingPointLabel, 0);
            fdText.top = new FormAttachment(_startingPointControl, 0);
            fdText.right = new FormAttachment(86, 0);
            _numberText.setLayoutData(fdText);
            setNumberFocusListener(Messages.text_number);
            setNumberEditListener(_numberText);
        }
        
        if(_automatedOptionsLabel == null || _automatedOptionsLabel.isDisposed()){
            _automatedOptionsLabel = new CLabel(editor.getEditArea(), SWT.NONE);
            _automatedOptionsLabel.setText(Messages.label_automated_options);
            FormData fdLabel = new FormData();
            // The options row sits below the number text, or below the number label on Windows.
            if (!TelephonyCoreUtil.isWin32()){
            	fdLabel.top = new FormAttachment(_numberText, 0);
            }
            else
            {
            	fdLabel.top = new FormAttachment(_numberLabel, 0);
            }
            fdLabel.left = new FormAttachment(0, 0);
            fdLabel.width = _longestLabelWidth;
            _automatedOptionsLabel.setLayoutData(fdLabel);

            _automatedOptionsText = new Text(editor.getEditArea(), SWT.BORDER);
            _automatedOptionsText.setText(Messages.text_automated_options);
            _automatedOptionsText.setForeground(PhoneBookEntryEditor._grayColor);
            FormData fdText = new FormData();
            fdText.left = new FormAttachment(_startingPointLabel, 0);
            fdText.top = new FormAttachment(_numberText, 0);
            fdText.right = new FormAttachment(86, 0);
            _automatedOptionsText.setLayoutData(fdText);
            setPromptFocusListener(_automatedOptionsText, Messages.text_automated_options);
            setNumberEditListener(_automatedOptionsText);
        }
        
        prepNumbersArray(numberList);
        
        if(numberList != null && !numberList.isEmpty()){
            PhoneNumber pn = (PhoneNumber) numberList.iterator().next();
            _numberText.setText(pn.getValue());
            _numberText.setForeground(PhoneBookEntryEditor._blackColor);
            if(pn.getPasscode() != null){
                // Automated options are stored in the PhoneNumber's passcode field.
                _automatedOptionsText.setText(pn.getPasscode());
            } else {
                _automatedOptionsText.setText("");
            }
            _automatedOptionsText.setForeground(PhoneBookEntryEditor._blackColor);
        }
        
        _editor.getEditArea().layout();
	}
    
	/**
	 * With no list yet or no incoming numbers, starts a fresh empty list; any old rows are not
	 * disposed here. Otherwise it removes surplus rows from the end until the list is no longer
	 * than the incoming one. Example: 4 rows and 2 numbers: i runs 3 then 2, removing rows 3 and
	 * 2.
	 */
	private void prepNumbersArray(List numberList) {
		if(_numbers == null || numberList == null || numberList.isEmpty()){
			_numbers = new ArrayList<PhoneNumberControl>();
			return;
		}
		
		if(_numbers.size() > numberList.size()){
			for (int i = _numbers.size()-1 ; i > numberList.size()-1; i--) {
				// Removing from the end makes each removed row the last one, so
				// removeControlAndReLayout takes its last-row branch. The size is at least 2 here,
				// so the previous row that branch reads always exists.
				removeControlAndReLayout(_numbers.get(i), false);
			}
		}
	}
	
	/**
	 * Places a row's button to the right of the row, with its top attached below
	 * startingPointControl plus a platform offset (5 on Mac, 3 on Linux, 0 otherwise). The shared
	 * button size is computed once as the larger width and height of the add button and this
	 * button. Example: an add button of 80x24 and a row button of 70x26 give 80x26.
	 */
	private void layoutNumberButton(final SButton number, final Control previousNumberText, final Control startingPointControl) {
		// Calculate equal sizes for the add/remove buttons:
		FormData numberData = new FormData();
		if (TelephonyCoreUtil.isMac()){
			// add 5 to attach
			numberData.top = new FormAttachment(startingPointControl, 5);
		}
		else if (TelephonyCoreUtil.isLinux()){
			// add 3 to attach
			numberData.top = new FormAttachment(startingPointControl, 3);
		}
		else {
			numberData.top = new FormAttachment(startingPointControl, 0);
		}
		numberData.left = new FormAttachment(previousNumberText, 0);
		// Requires _phoneNumberAddButtonControl to be non-null; updatePhoneContactNumbersUI
		// creates it before any row is laid out.
		if(_buttonSize == null) {
			Point addSize = _phoneNumberAddButtonControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Point numberSize = number.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// If either size is missing, the buttons keep their preferred size.
			if(addSize != null && numberSize != null) {
				int maxWidth = Math.max(addSize.x, numberSize.x);
				int maxHeight = Math.max(addSize.y, numberSize.y);
				_buttonSize = new Point(maxWidth, maxHeight);
			}
		}
		if(_buttonSize != null) {
			numberData.width = _buttonSize.x;
			numberData.height = _buttonSize.y;
		}

		number.setLayoutData(numberData);

	}
	
	/**
	 * Returns null until the size has been computed or set.
	 */
	public static Point getButtonSize() {
		return _buttonSize;
	}
	
	/**
	 * Overrides the shared size, applies it to the add button's FormData and to each row's
	 * FormData, then relays out the whole editor. size must be non-null, and _editor must already
	 * be set by an update method.
	 */
	public void setButtonSize(Point size) {
		setDefaultSize(size);		
		
		if(_phoneNumberAddButtonControl != null && !_phoneNumberAddButtonControl.isDisposed()) {
			FormData addButtonFormData = ((FormData) _phoneNumberAddButtonControl.getLayoutData());
			addButtonFormData.width = _buttonSize.x;
			addButtonFormData.height = _buttonSize.y;
		}
		
		if(_numbers != null) {
			for(int i = 0; i < _numbers.size(); i++) {
				FormData numberFormData = ((FormData) _numbers.get(i).getLayoutData());
				numberFormData.width = _buttonSize.x;
				numberFormData.height = _buttonSize.y;		
			}
		}
		_editor.layout(true, true);
	}

	private void setDefaultSize(Point size)  {
			// Writes the static field, so the new size applies to every instance.
			_buttonSize = size;
	}
	
	/**
	 * Creates a row showing pn, or a blank row when pn is null, and wires its delete, focus, type
	 * and modify listeners. It lays out the row below the chain tail through the editor's
	 * applyLayoutData and its button beside it, then advances the tail. Callers must add the
	 * returned row to _numbers themselves.
	 */
	public PhoneNumberControl addPhoneNumberControl(Composite parent, int style, PhoneNumber pn){
	    PhoneNumberControl control = new PhoneNumberControl(parent, style, pn);
	    setNumberDeleteButtonListener(control);
	    setPhoneNumberFocusListener(control);
	    setNumberTypeListener(control, control.getPhoneNumberType());
	    setNumberEditListener(control.getPhoneNumberText());
	    
	    PhoneBookEntryEditor.applyLayoutData(null, (Control)control, _lastPhoneNumberLabel, _lastPhoneNumberControl);
	    // The button's top is aligned using the previous tail: the row above, or the
	    // starting-point control for the first row.
	    layoutNumberButton(control.getButton(), control, _lastPhoneNumberControl);
	    
	    _lastPhoneNumberControl = control;
	    return control;
	}
    
    /**
     * Disposes and recreates the add button on every call, so its image, listener and
     * accessibility hook are attached again. _buttonSize must be non-null here; laying out the
     * first row sets it.
     */
    private void layoutAddButton(PhoneNumberControl lastNumber){

        killControl(_phoneNumberAddButtonControl);

        _phoneNumberAddButtonControl = new SButton(_editor.getEditArea(), SWT.PUSH);
        _phoneNumberAddButtonControl.setData("class", "phonebook"); //$NON-NLS-1$ //$NON-NLS-2$
        _phoneNumberAddButtonControl.setText(Messages.prompt_add_number);

        _phoneNumberAddButtonControl.setImage(PhoneBookUtil.getImage(IMAGE_ADD));
        _phoneNumberAddButtonControl.setDisabledImage(PhoneBookUtil.getImage(IMAGE_ADD_Disabled));
        setNumberAddButtonListener();
        _phoneNumberAddButtonControl.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
				int mnemonic = TelephonyUtil.getMnemonicCharacter(_phoneNumberAddButtonControl.getText());
				String accelerator = "";
				if (mnemonic != -1) {
					accelerator = String.valueOf(_phoneNumberAddButtonControl.getText().charAt(mnemonic));
					e.result = "ALT+" + accelerator;
				}	
			}
		});
        
        FormData addButtonFormData = new FormData();
        addButtonFormData.width = _buttonSize.x;
        addButtonFormData.height = _buttonSize.y;
        // With exactly one row, that row's delete button is disposed and the add button takes its
        // place below the starting point, so the only number cannot be deleted.
        // addPhoneNumberAction recreates the delete button when a second row is added.
        if(_numbers.size() == 1){
            killControl(lastNumber.getButton());
            if (TelephonyCoreUtil.isMac()){
            	addButtonFormData.top = new FormAttachment(_startingPointControl, 5);
            }
            else if (TelephonyCoreUtil.isLinux()){
            	addButtonFormData.top = new FormAttachment(_startingPointControl, 3);
            }
            else {
            	addButtonFormData.top = new FormAttachment(_startingPointControl, 0);
            }
        } else {
            // With several rows, the add button's top is attached below the last row's button,
            // with offsets of 10 on Mac, 7 on Linux and 0 otherwise.
            if (TelephonyCoreUtil.isMac()) {
            	addButtonFormData.top = new FormAttachment(lastNumber.getButton(), 10);
            }
            else if (TelephonyCoreUtil.isLinux()){
            	addButtonFormData.top = new FormAttachment(lastNumber.getButton(), 7);
            }
            else {
            	addButtonFormData.top = new FormAttachment(lastNumber.getButton(), 0);
            }
        }
        addButtonFormData.left = new FormAttachment(lastNumber, 0);
        _phoneNumberAddButtonControl.setLayoutData(addButtonFormData);
    }

	/**
	 * Adds a blank row at the end. When only one row exists, it first gives that row back a delete
	 * button, because layoutAddButton removed it. It then rebuilds the add button beside the new
	 * row, refreshes the editor, focuses the new row's text and scrolls the editor to it.
	 */
	private void addPhoneNumberAction(SButton add) {

		final int numberCount = _numbers.size();

        if(numberCount == 1){
            final PhoneNumberControl number_0 = _numbers.get(0);
            SButton deleteButton = number_0.createDeleteButton(_editor.getEditArea());
            setNumberDeleteButtonListener(number_0);
            layoutNumberButton(deleteButton, number_0, _startingPointControl);
        }
        
        // The new row is attached below the current tail, which is the last row.
        final PhoneNumberControl newButtons = addPhoneNumberControl(_editor.getEditArea(), 0, null);
		_numbers.add(newButtons);
        layoutAddButton(newButtons);
        _editor.refreshEditorLayout();
        newButtons.getPhoneNumberText().forceFocus();
        _editor.setOrigin(newButtons.getLocation());
	}
	
	/**
	 * With two rows, it removes one, rebuilds the add button beside the survivor (which also
	 * disposes the survivor's delete button) and moves focus to the editor. With more rows it
	 * removes the row and refreshes the layout. With one row or none it does nothing.
	 */
	private void removePhoneNumberAction(PhoneNumberControl control){
	    int count = _numbers.size();
	    if(count == 2){
            removeControlAndReLayout(control, false);
	        layoutAddButton(_numbers.get(0));
	        _editor.refreshEditorLayout();
	        _editor.forceFocus();
	    } else if(count > 2){
            removeControlAndReLayout(control, true);
	    }
	}
    
    /**
     * control must be in _numbers. If it is not the last row, the next row takes over its FormData
     * and the next row's button takes over its button's FormData with the left edge re-pointed, so
     * the next row moves into the freed slot. Example: removing B from A, B, C attaches C under A.
     * If it is the last row, the tail moves to the previous row and the add button is rebuilt
     * there. The row is then disposed and removed from the list.
     */
    private void removeControlAndReLayout(PhoneNumberControl control, boolean layout){
        int ctrlLoc = _numbers.indexOf(control);
        
        if(ctrlLoc < _numbers.size()-1){
            PhoneNumberControl nextControl = _numbers.get(ctrlLoc+1);
            nextControl.setLayoutData(control.getLayoutData());
            
            // The button can already be disposed when this row was the only one and
            // layoutAddButton removed it.
            if(!control.getButton().isDisposed()){
                FormData fd = (FormData) control.getButton().getLayoutData();
                fd.left.control = nextControl;
                nextControl.getButton().setLayoutData(fd);
            }
        } else {
            // layoutAddButton runs while the removed row is still listed, so its one-row test sees
            // the count before removal; removePhoneNumberAction calls it again afterwards for the
            // two-row case.
            _lastPhoneNumberControl = _numbers.get(_numbers.size()-2); 
            layoutAddButton((PhoneNumberControl) _lastPhoneNumberControl);
        }
        
        killControl(control);
        _numbers.remove(control);
        if(layout){
            _editor.refreshEditorLayout();
        }
    }
    
    /**
     * Always disposes the current widgets before building the requested mode. An unknown type
     * leaves the widgets as they are but is still recorded as the current mode.
     */
    public void setData(PhoneBookEntryEditor editorUI, int type, List numberList){
        switch (type) {
            case 0:
                reinitialiseUI();
                updatePhoneContactNumbersUI(editorUI, numberList);
                break;
                
            case 1:
                reinitialiseUI();
                updateConferenceNumberUI(editorUI, numberList);
                break;
                
            case 2:
                reinitialiseUI();
                updateAutomatedNumberUI(editorUI, numberList);
                break;
                
            default:
                break;
        }
        _currentEditType = type;
    }
    
    public void reset(int type){
        
    }

  /**
   * Disposes the widgets of all three modes and empties the row list, keeping the same list object
   * so prepNumbersArray sees an empty, non-null list.
   */
  private void reinitialiseUI()
  {
    killControl(_phoneNumberAddButtonControl);
    killControl(_numberLabel);
    killControl(_numberText);
    killControl(_passCodeLabel);
    killControl(_passCodeText);
    killControl(_automatedOptionsLabel);
    killControl(_automatedOptionsText);

    if (_numbers != null) {
      for (PhoneNumberControl control : _numbers) {
        killControl(control);
      }
      _numbers.clear();
    }
  }
    
    /**
     * Disposes the widget if it still exists; null and already disposed widgets are skipped. The
     * fields still refer to the disposed widgets, which is why the update methods test
     * isDisposed() before recreating them.
     */
    private void killControl(Control control){
        if (control != null) {
            if (!control.isDisposed()) {
                control.dispose();
            }
            control = null;
        }
    }
    
    /**
     * Applies to all rows, the add button and whichever single-number fields are currently live.
     */
    public void setEnabled(boolean enable) {
        if(_numbers != null && !_numbers.isEmpty()){
            for (PhoneNumberControl control : _numbers) {
                control.setEnabled(enable);
            }
        }
        
        if(_phoneNumberAddButtonControl != null && !_phoneNumberAddButtonControl.isDisposed()) {
            _phoneNumberAddButtonControl.setEnabled(enable);
        }

        if(_numberText != null && !_numberText.isDisposed()) {
            _numberText.setEnabled(enable);		
        }
        if(_passCodeText != null && !_passCodeText.isDisposed()) {
            _passCodeText.setEnabled(enable);		
        }
        if(_automatedOptionsText != null && !_automatedOptionsText.isDisposed()) {
            _automatedOptionsText.setEnabled(enable);		
        }
    }
    
    /**
     * Returns the widest preferred width among the live labels, or 0 when none exist. Example:
     * Number at 50 pixels and Passcode at 70 return 70.
     */
    public int getLongestLabelLenght(){
        int nLength = 0;
        int pcLength = 0;
        int aLength = 0;

        if (_numberLabel != null && !_numberLabel.isDisposed()) {
            nLength = _numberLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        }
        if (_passCodeLabel != null && !_passCodeLabel.isDisposed()) {
            pcLength = _passCodeLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        }
        if (_automatedOptionsLabel != null && !_automatedOptionsLabel.isDisposed()) {
            aLength = _automatedOptionsLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        }

        return Math.max(Math.max(pcLength, nLength), aLength);
    }
    
    /**
     * Only updates the stored width and the live labels' FormData; the change shows at the next
     * layout of the edit area.
     */
    public void setLabelWidth(int width){
        _longestLabelWidth = width;
        if(_numberLabel != null && !_numberLabel.isDisposed()){
            ((FormData) _numberLabel.getLayoutData()).width = _longestLabelWidth;
        }
        if (_passCodeLabel != null && !_passCodeLabel.isDisposed()) {
            ((FormData) _passCodeLabel.getLayoutData()).width = _longestLabelWidth;
        }
        if (_automatedOptionsLabel != null && !_automatedOptionsLabel.isDisposed()) {
            ((FormData) _automatedOptionsLabel.getLayoutData()).width = _longestLabelWidth;
        }
    }

    /**
     * @return true if one of the number controls is focused
     */
    public boolean isFocusControl()
    {
    	// In list mode any focused row counts. In modes 1 and 2 the two single fields are checked,
    	// and they must exist, which setData with that type ensures. Any other mode returns false.
    	boolean result = false;
        switch (_currentEditType) {
        case 0:
            for (int j=0; j < _numbers.size(); j++)
            {
            	if (_numbers.get(j).isFocusControl())
            	{
            		result = true;
            		break;
            	}
            }
            break;
        case 2:
        	if (_numberText.isFocusControl() || _automatedOptionsText.isFocusControl()) 
        	{
        		result = true;
        	}
            break;
        case 1:
           	if (_numberText.isFocusControl() || _passCodeText.isFocusControl()) 
           	{
           		result = true;
           	}
           break;
        default:
            break;
        }
    	return result;
    	
    }
	/**
	 * Add the numbers from the UI to the editor's entry.
	 * Will return false if a number could not be created.
	 * 
	 * Note: the numbers of the contact passed in are removed.
	 */
    boolean updateNumbers(Contact contact) {
    	// valid turns false at the first invalid number, but the loop continues so every named
    	// invalid number reaches the warning.
    	boolean valid = true;
		Contact originalEntry = _editor.getEntry();
		PhoneBookUtil.removeAllNumbers(contact);
		// The editor's entry gets a fresh empty list, and createPhoneNumber appends each valid
		// number to it in row order.
		originalEntry.setPhoneNumbers(new ArrayList<PhoneNumber>());
		String invalidNumberListString = "";
    	boolean first = true;
        switch (_currentEditType) {
		case 0:
			
		for(int i = 0; i < _numbers.size(); i++) {
			// Without a number type the number cannot be created
			String type = _numbers.get(i).getPhoneNumberType().getText().trim();
			String numbStr = _numbers.get(i).getPhoneNumberText().getText().trim();
			// The row index i is passed as the label index used when ContactsMgr has to create the
			// number.
			boolean haveValidNumber = createPhoneNumber(originalEntry, numbStr, type, i);
			if (!haveValidNumber) {
				valid = false;
				// Focus goes to the type combo when no type was chosen, otherwise to the number
				// text; with several invalid rows the last one ends up focused.
				if (type.trim().length() == 0)
				{
					_numbers.get(i).getPhoneNumberType().forceFocus();
				}
				else
				{
					_numbers.get(i).getPhoneNumberText().forceFocus();
				}
				// Only rows with a real number and a type are named in the warning. Each '&' is
				// doubled because SWT treats a single '&' in label text as a mnemonic marker.
				if (   (!numbStr.equalsIgnoreCase(Messages.text_number)) 
					&& (numbStr.trim().length() > 0)
					&& (type.trim().length() > 0)
				) {
					if (first) {
						first = false;
						invalidNumberListString = numbStr.replace("&", "&&");
					}
					else {
						invalidNumberListString += ", " + numbStr.replace("&", "&&");
					}
				}
				// For an existing entry, the contact's number at the same index is put back on the
				// entry (skipped when there is none), and the row is marked dirty with the
				// combined state pushed to the editor.
				if(!_editor.isNewEntry()) {
					try {
						originalEntry.addPhoneNumber(contact.getPhoneNumbers().get(i));
					} catch (IndexOutOfBoundsException e) { }
					_dirty.setNumbersDirty(i, true);
					PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
				}				
			}
		}
			break;
        case 1:
        	String conferenceType = com.ibm.collaboration.realtime.telephony.core.strings.Messages.numtype_conf;
        	String numbStr = _numberText.getText().trim();
			// The conference number is stored with the core conference type as its label and index
			// 0.
			boolean haveValidNumber = createPhoneNumber(originalEntry, numbStr, conferenceType, 0);

        	if (!haveValidNumber) {
				valid = false;
				if (!_numberText.isFocusControl())
				{
					_numberText.forceFocus();
				}
				// The number is named in the warning only when it is neither blank nor the prompt
				// text.
				if ((!numbStr.equalsIgnoreCase(Messages.text_number)) 
						&& (numbStr.trim().length() > 0)) {
						invalidNumberListString += numbStr.replace("&", "&&");
					}
            }
        	break;
        case 2:
        	String automatedType = Messages.numType_automated_options;
        	numbStr = _numberText.getText().trim();
		// The automated number is stored with the automated-options type as its label and index 0.
		haveValidNumber = createPhoneNumber(originalEntry, numbStr, automatedType, 0);

        	if (!haveValidNumber) {
				valid = false;
				if (!_numberText.isFocusControl())
				{
					_numberText.forceFocus();
				}
				if ((!numbStr.equalsIgnoreCase(Messages.text_number)) 
						&& (numbStr.trim().length() > 0)) {
						invalidNumberListString += numbStr.replace("&", "&&");
					}
            }
        	break;
        default:
        	break;
        }
        // On failure, an existing entry gets the passed contact's number list instead of the
        // partly rebuilt one.
        if (!valid) {
        	if(!_editor.isNewEntry()) {
				originalEntry.setPhoneNumbers(contact.getPhoneNumbers());
			}
        	if (invalidNumberListString == "")
        	{
				// The generic warning covers failures where no number was named, such as a blank
				// row or a row without a type.
				MessageDialog.openWarning(null, 
						  Messages.warning_incomplete_title,
						  Messages.warning_incomplete_information);
        	}
        	else
        	{
      		  	// Naming a number also marks the editor's numbers dirty before the warning opens.
      		  	PhoneBookEntryEditor.getDirty().setNumbers(true);
        		MessageDialog.openWarning(_editor.getShell(),
        				Messages.PhoneBookEntryEditor_invalidNumber,
        				NLS.bind(Messages.PhoneBookEntryEditor_invalidNumberMessage, 
        						(invalidNumberListString)));
        	}	
        }
        return valid;
    }

	/**
	 * Create a single phone number from the details entered and add it
	 * to the contact passed in.
	 * @param contact
	 * @param numbStr
	 * @param type
	 * @param label index of the number
	 * @return false if the number is not valid for its type
	 */
	private boolean createPhoneNumber(Contact contact, String numbStr,
			String type, int label) {
			// if valid we create new phone numbers
			// and save the data into them
			if (isValidNumberForType(type, numbStr)) {
				// try updating the local contact entry first and if that 
				// fails we will add a new entry
				PhoneNumber newPhone = null;
				// The new number is added to the given contact first. If that throws
				// NullPointerException, ContactsMgr creates the number on the editor's entry at
				// index label instead.
				try {
					newPhone = new PhoneNumber();
					contact.addPhoneNumber(newPhone);
				} catch (NullPointerException e) {
					newPhone = ContactsMgr.getInstance().addPhoneNumber(label, _editor.getEntry());
				}
				// if the local contacts failed to add we will add manually.
				if (newPhone == null) {
					newPhone = ContactsMgr.getInstance().addPhoneNumber(label, _editor.getEntry());
				}
				// SIP and H.323 values go through replacePrefixOfTelephony with the sip: or h323:
				// prefix, and the type text becomes the number's label.
				if(Messages.numType_sip.equals(type)) {
					numbStr = TelephonyCoreUtil.replacePrefixOfTelephony(numbStr, "sip:");//$NON-NLS-1$
				} else if(Messages.numType_h323.equals(type)) {
					numbStr = TelephonyCoreUtil.replacePrefixOfTelephony(numbStr, "h323:");//$NON-NLS-1$
				}
				newPhone.setValue(numbStr);
				newPhone.setLabel(type);

		        // List rows get an empty passcode. Modes 1 and 2 store the passcode or options
		        // text unless it equals the prompt, ignoring case, in which case an empty string
		        // is stored.
		        switch (_currentEditType) {
				case 0:
	                newPhone.setPasscode("");
					break;
				case 1:
					String passCode = _passCodeText.getText().trim();
					if (!passCode.equalsIgnoreCase(Messages.text_passcode)) {
						newPhone.setPasscode(passCode);
					}
	                else {
						// don't put in any passcode if not specified
		                newPhone.setPasscode("");
	                }
					break;
				case 2:
					String options = _automatedOptionsText.getText().trim();
					if (!options.equalsIgnoreCase(Messages.text_automated_options)) {
						newPhone.setPasscode(options);
					}
	                else {
						// don't put in any options if not specified
	                	newPhone.setPasscode("");
	                }
					break;
				default:
					break;
				}
			}
			else
			{
				return false;
			}
		return true;
	}

	/**
	 * A null or blank type, or number text recognised as a hint, is invalid. SIP needs a valid SIP
	 * URI, H.323 accepts any text that got past the hint check, and every other type, including
	 * conference and automated options, must pass TelephonyUtil.isPhoneNumber.
	 */
	private boolean isValidNumberForType(String type, String numbStr) {
		if((type == null) || (type.trim().length() == 0) || PhoneBookUtil.isHint(numbStr)) {
			return false;
		} else if(Messages.numType_sip.equals(type)) {
			return TelephonyCoreUtil.isValidSipUri(numbStr);
		} else if(Messages.numType_h323.equals(type)) {
			return true;
		}
		return TelephonyUtil.isPhoneNumber(numbStr);
	}
	
    /**
     * Clears any text that PhoneBookUtil.isHint recognises when the field gains focus, and shows
     * prompt in gray when the field is left blank; prompt is used only when focus is lost.
     */
    public void setNumberFocusListener(final String prompt){
        _numberText.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (PhoneBookUtil.isHint(_numberText.getText())) {
                    _numberText.setText("");
                    _numberText.setForeground(PhoneBookEntryEditor._blackColor);
                }
            }

            public void focusLost(FocusEvent e) {
                if (_numberText.getText().trim().length() == 0) {
                    _numberText.setText(prompt);
                    _numberText.setForeground(PhoneBookEntryEditor._grayColor);
                }
            }
        });
    }
    
    /**
     * Passcode fields use the exact-match prompt listener rather than the hint check.
     */
    public void setPasscodeFocusListener(final String prompt){
        setPromptFocusListener(_passCodeText, prompt);
    }

    /**
     * Clears the text on focus only when it equals prompt exactly (case-sensitive), and puts the
     * gray prompt back when the field is left blank or holds only spaces.
     */
    private void setPromptFocusListener(final Text text, final String prompt){
        text.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (text.getText().equals(prompt)) {
                    text.setText("");
                    text.setForeground(PhoneBookEntryEditor._blackColor);
                }
            }

            public void focusLost(FocusEvent e) {
                if (text.getText().trim().length() == 0) {
                    text.setText(prompt);
                    text.setForeground(PhoneBookEntryEditor._grayColor);
                }
            }
        });
    }
    
    /**
     * On focus loss with blank text, the gray hint depends on the row's type: the SIP address hint
     * for SIP, the H.323 address hint for H.323, and the number prompt otherwise or when no type
     * is chosen. Rows without a text widget get no listener.
     */
    public void setPhoneNumberFocusListener(final PhoneNumberControl pnc){
        final Text pncText = pnc.getPhoneNumberText();
        if (pncText != null) {
            pncText.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (PhoneBookUtil.isHint(pncText.getText())) {
                        pncText.setText("");
                        pncText.setForeground(PhoneBookEntryEditor._blackColor);
                    }
                }
                
                public void focusLost(FocusEvent e) {
                    if(pncText.getText().trim().length() == 0){
                        String hint = Messages.text_number;
                        if(pnc.getPhoneNumberType() != null){
                            String value = pnc.getPhoneNumberType().getText();
                            if(value != null && value.trim().length() > 0){
                                if(Messages.numType_sip.equals(value)) {
                                    hint = Messages.text_SIP_address;
                                } else if(Messages.numType_h323.equals(value)) {
                                    hint = Messages.text_H323_address;
                                }
                            }
                        }
                        pncText.setText(hint);
                        pncText.setForeground(PhoneBookEntryEditor._grayColor);
                    }
                }
            });
        }
    }
    
	/**
	 * Every change to a number or options field re-runs checkDirty for the whole mode.
	 */
	public void setNumberEditListener(Text text){
		text.addModifyListener(new ModifyListener() {
		    public void modifyText(ModifyEvent e) {
                checkDirty();
		    }
		});
	}
	
	/**
	 * Same effect as setNumberEditListener; passcode edits also re-run checkDirty.
	 */
	public void setPasscodeEditListener(Text text){
	    text.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {
	            checkDirty();
	        }
	    });
	}
	
	/**
	 * Marks the row's type dirty when the combo text differs, ignoring case, from the row's
	 * current number type, and clears it when they match again. Rows already removed from _numbers
	 * are ignored, and the index is the row's position at the time of the change.
	 */
	public void setNumberTypeListener(final PhoneNumberControl phoneNumberControl, final Combo combo){
	    combo.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e) {
	            if(_numbers.contains(phoneNumberControl)){
	                int index = _numbers.indexOf(phoneNumberControl);
	                if(!combo.getText().equalsIgnoreCase(phoneNumberControl.getCurrentNumberType())){
	                    _dirty.setTypeDirty(index, true);
	                } else {
	                    _dirty.setTypeDirty(index, false);
	                }	                
	            }
	        }
	    });
	}

	/**
	 * Both ordinary and default selection delete the row. The editor is then marked dirty
	 * directly, without setting a per-row flag.
	 */
	public void setNumberDeleteButtonListener(final PhoneNumberControl phoneNumberControl) {
		phoneNumberControl.getButton().addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent arg0) {
				removePhoneNumberAction(phoneNumberControl);
				_dirty.setNumbersDirty(true);
			}
			public void widgetDefaultSelected(SelectionEvent arg0) {
				removePhoneNumberAction(phoneNumberControl);
				_dirty.setNumbersDirty(true);
			}
		});
	}
	
	/**
	 * Must be called after each new add button is created, because layoutAddButton replaces the
	 * button and the old listener goes with it.
	 */
	public void setNumberAddButtonListener(){
	    _phoneNumberAddButtonControl.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                addPhoneNumberAction((SButton)e.getSource());
                _dirty.setNumbersDirty(true);
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
                addPhoneNumberAction((SButton)e.getSource());
                _dirty.setNumbersDirty(true);
            }
        });
	}

	/**
	 * Checks to see if the controls on the UI are currently dirty
	 */
	private void checkDirty() {
        // For a new entry, a field is dirty when it holds something other than its prompt and is
        // not blank.
        if (_editor.isNewEntry()) {
            if (_currentEditType == 0) {
                for (int i = 0; i < _numbers.size(); i++) {
                    Text nText = _numbers.get(i).getPhoneNumberText();
                    if ((!nText.getText().equals(Messages.text_number)) && (nText.getText().trim().length() > 0)) {
                        _dirty.setNumbersDirty(i, true);
                    } 
                    else {
                        _dirty.setNumbersDirty(i, false);
                    }
                }
            }
        
            if (_currentEditType == 1) {
                if ((!_numberText.getText().equals(Messages.text_number)) && (_numberText.getText().trim().length() > 0)) {
                    _dirty.setNumberText(true); 
                } 
                else{
                    _dirty.setNumberText(false); 
                } 
                if ((!_passCodeText.getText().equals(Messages.text_passcode)) && (_passCodeText.getText().trim().length() > 0)) {
                    _dirty.setPasscodeText(true); 
                } 
                else {
                    _dirty.setPasscodeText(false); 
                }
           
            }
            
            if (_currentEditType == 2) {
                if ((!_numberText.getText().equals(Messages.text_number)) && (_numberText.getText().trim().length() > 0)) { 
                    _dirty.setNumberText(true); 
                } 
                else {
                    _dirty.setNumberText(false); 
                } 
                if ((!_automatedOptionsText.getText().equals(Messages.text_automated_options)) && (_automatedOptionsText.getText().trim().length() > 0)) {
                    _dirty.setAutomatedText(true); 
                } 
                else {
                    _dirty.setAutomatedText(false); 
                }
            }
            
        } else {
            // For an existing entry in list mode, more rows than stored numbers marks the editor
            // dirty. Each row is then compared with the stored number at the same index; rows
            // beyond the stored list are dirty only when not blank, and rows showing the prompt
            // are clean.
            if (_currentEditType == 0) {
                if (_numbers.size() > _editor.getEntry().getPhoneNumbers().size()) {
                    _dirty.setNumbersDirty(true);
                }
                // Each per-row call below pushes NumberDirty.isDirty() to the editor, so the final
                // editor state follows the row flags. Example: stored A, B and rows A, C, blank
                // give row 1 dirty and rows 0 and 2 clean.
                for (int i = 0; i < _numbers.size(); i++) {
                    Text nText = _numbers.get(i).getPhoneNumberText();
                    if (!nText.getText().equals(Messages.text_number)){
                        try {
                            if (!nText.getText().equals(_editor.getEntry().getPhoneNumbers().get(i).getValue())) {
                                _dirty.setNumbersDirty(i, true);
                            } 
                            else {
                                _dirty.setNumbersDirty(i, false);
                            } 
                        } catch (IndexOutOfBoundsException ex) {
                            if (nText.getText().trim().length() > 0) {
                                _dirty.setNumbersDirty(i, true);
                            } 
                            else { 
                                _dirty.setNumbersDirty(i, false);
                            }
                        }
                    } 
                    else {
                        _dirty.setNumbersDirty(i, false);
                    }
                }
            }
        
            // Nothing is updated when the entry has no stored numbers. Otherwise the field is
            // compared with the first stored number, and a missing or blank stored value matched
            // by a blank field counts as unchanged.
            if (_currentEditType == 1
                    && _editor.getEntry() != null
                    && _editor.getEntry().getPhoneNumbers().size() > 0) {
                String num = _editor.getEntry().getPhoneNumbers().get(0).getValue();
                
                if (!_numberText.getText().equals(Messages.text_number) && !_numberText.getText().equals(num)) {
                    if ((num == null || num.trim().length() == 0) && (_numberText.getText().trim().length() == 0 || _numberText.getText().trim().equals(Messages.text_passcode)))
                    {
                        _dirty.setNumberText(false); 
                    }
                    else {
                        _dirty.setNumberText(true); 
                    }
                } else {
                    _dirty.setNumberText(false); 
                } 
     
                String pCode = _editor.getEntry().getPhoneNumbers().get(0).getPasscode();
                
                // The passcode is compared the same way with the first stored number's passcode; a
                // disposed field is treated as unchanged.
                if (!_passCodeText.isDisposed() && !_passCodeText.getText().equals(Messages.text_passcode) && !_passCodeText.getText().equals(pCode)) {
                    if ((pCode == null || pCode.trim().length() == 0) && (_passCodeText.getText().trim().length() == 0 || _passCodeText.getText().trim().equals(Messages.text_passcode))) {
                        _dirty.setPasscodeText(false); 
                    } 
                    else {
                      _dirty.setPasscodeText(true); 
                    }
                } 
                else {
                    _dirty.setPasscodeText(false); 
                }
            }
        
            // Same comparison as the conference mode, with the options field compared against the
            // stored passcode.
            if (_currentEditType == 2
                && _editor.getEntry() != null
                && _editor.getEntry().getPhoneNumbers().size() > 0) { 
                String num = _editor.getEntry().getPhoneNumbers().get(0).getValue();
               
                if (!_numberText.getText().equals(Messages.text_number) && !_numberText.getText().equals(num)) {
                    if ((num == null || num.trim().length() == 0) && (_numberText.getText().trim().length() == 0 || _numberText.getText().trim().equals(Messages.text_passcode))) {
                        _dirty.setNumberText(false); 
                    } 
                    else {
                      _dirty.setNumberText(true); 
                    }
                }
                else {
                    _dirty.setNumberText(false); 
                } 
                String aOptions = _editor.getEntry().getPhoneNumbers().get(0).getPasscode();
                
                if (!_automatedOptionsText.isDisposed() && !_automatedOptionsText.getText().equals(Messages.text_automated_options) && !_automatedOptionsText.getText().equals(aOptions)) {
                    if ((aOptions == null || aOptions.trim().length() == 0) && (_automatedOptionsText.getText().trim().length() == 0 || _automatedOptionsText.getText().trim().equals(Messages.text_automated_options))) {
                        _dirty.setAutomatedText(false); 
                    } 
                    else {
                        _dirty.setAutomatedText(true); 
                    }
                } 
                else {
                    _dirty.setAutomatedText(false); 
                }
           
            }
        }
	}
	
	/**
	 * Per-row number and type flags plus three single-field flags. Any flag set makes the whole
	 * tracker dirty. Each setter pushes the combined state to the editor's shared dirty object.
	 */
	class NumberDirty{
	    boolean _nText = false;
	    boolean _pcText = false;
	    boolean _aText = false;
	    /**
	     * Row indexes 0 to 49 only; an index of 50 or more throws ArrayIndexOutOfBoundsException
	     * in the setters.
	     */
	    boolean[] _numbers = new boolean[50];
	    boolean[] _types = new boolean[50];
	    
	    public boolean isDirty(){
	        if(isNumbersDirty() || _nText || _pcText || _aText){
	            return true;
	        }
	        return false;
	    }
	    
	    public void setNumbersDirty(int i, boolean dirty){
	        _numbers[i] = dirty;
	        // _dirty is the enclosing manager's field, which holds this same tracker, so the value
	        // pushed includes the flag just set.
	        PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
	    }
	    
	    public void setTypeDirty(int i, boolean dirty){
	        _types[i] = dirty;
	        PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
	    }
	    
	    /**
	     * Scans all 50 slots of both arrays each time, including slots of rows that no longer
	     * exist.
	     */
	    public boolean isNumbersDirty(){
	        boolean nd = false;
	        boolean td = false;
	        for(int i = 0; i < _numbers.length; i++){
	            nd = nd || _numbers[i];
	        }
	        for(int i = 0; i < _types.length; i++){
	            td = td || _types[i];
	        }
	        if(nd || td){
	            return true;
	        }
	        return false;
	    }
	    
	    public void setNumberText(boolean dirty) {
	        _nText = dirty;
	        PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
	    }
	    
	    public void setPasscodeText(boolean dirty) {
            _pcText = dirty;
            PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
        }
	    
	    public void setAutomatedText(boolean dirty) {
            _aText = dirty;
            PhoneBookEntryEditor.getDirty().setNumbers(_dirty.isDirty());
        }
	    
	    /**
	     * Sets the editor's state directly without touching any flag, so the next flag-based push
	     * can replace this value.
	     */
	    public void setNumbersDirty(boolean dirty){
	        PhoneBookEntryEditor.getDirty().setNumbers(dirty);
	    }
	}
	
}
