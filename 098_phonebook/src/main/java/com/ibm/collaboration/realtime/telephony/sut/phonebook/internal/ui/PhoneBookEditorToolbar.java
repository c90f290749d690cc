/*
 * Builds the phone book editor's toolbar: a grey flat toolbar with save,
 * add-to/remove-from-contact-list and cancel push items, all created disabled. Save and cancel
 * pass straight through to the window's editor. The add/remove item chooses its action from its
 * own current label and changes that label after acting. refreshEditorToolBar sets that item's
 * label and enabled state from the login status and the editor's entry. The save and cancel items
 * are exposed through getters, and this class never enables them itself.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.ContactsMgr;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.PhoneBookUtil;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.strings.Messages;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.collaboration.realtime.telephony.ui.widgets.SToolbarStyleService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PhoneBookEditorToolbar extends SComposite 
{
	/**
	 * Keyed by the package name rather than the class name.
	 */
	private final static Logger _logger = Logger.getLogger(PhoneBookEditorToolbar.class.getPackage().getName());	
    
	/**
	 * Looked up once, at construction. Every listener below reaches the editor through this
	 * reference.
	 */
	private final PhoneBookWindowEx _window = PhoneBookWindowEx.getWindow();
    private SToolBar _editorToolBar;
    private SToolItem _saveTItem;
    private SToolItem _addRemoveItem;
    private SToolItem _cancelTItem;
    
    /// Images
	private static final String IMAGE_SAVE			= "images/Save_18x18.gif";
	
	private static final String IMAGE_SAVE_DIS	    = "images/Save_18x18_Dis.png";
		
    /**
     * Created without a device and shared by every instance.
     */
    static final Color EDITOR_TOOL_BAR_COLOR = new Color(null, 220, 220, 220);

    /**
     * Constructor.
     * 
     * @param parent the parent control
     */
    public PhoneBookEditorToolbar(Composite parent)
	{
		super(parent, SWT.NONE);
		
		// Create content controls 
		createContents();
	}

    /**
     * Create controls.
     */
    private void createContents()
	{
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		setLayout(gridLayout);

		// Layout data of this composite
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		// A fixed 28-pixel strip that stretches across the parent's width. The toolbar inside asks
		// for 24.
		gridData.heightHint = 28;
		setLayoutData(gridData);
	
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.LEFT;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 28;
		
		// Create the toolbar with save, add/remove and cancel items
		createToolbar();
		// The toolbar must exist first, because each item is created with _editorToolBar as its
		// parent. The items appear left to right in this order.
		createSaveTItem();
		createAddRemoveItem();
		createCancelTItem();
		
		_editorToolBar.setBackground(EDITOR_TOOL_BAR_COLOR);
        // Styling runs a second time here, after all three items exist and the background has been
        // set.
        SToolbarStyleService.styleRoomToolbar(_editorToolBar);
	}

	/**
	 * Create editor toolbar
	 */
	private void createToolbar()
	{
		_editorToolBar = new SToolBar(this, SWT.FLAT);

		// Layout data of the toolbar
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		gridData.heightHint = 24;
		_editorToolBar.setLayoutData(gridData);
        SToolbarStyleService.styleRoomToolbar(_editorToolBar);

	}
	
	/**
	 * Create save item
	 */
	private void createSaveTItem()
	{
		_saveTItem = new SToolItem(_editorToolBar, SWT.PUSH);
		// The two leading spaces pad the label. The add/remove listener trims them off before
		// comparing.
		_saveTItem.setText("  "+Messages.prompt_save);
		_saveTItem.setEnabled(false);
		
		_saveTItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				_window.getEditor().savePhoneBook();
			}
		});
	}

	/**
	 * Create add to / remove from contact list item
	 */
	private void createAddRemoveItem()
	{
		_addRemoveItem = new SToolItem(_editorToolBar, SWT.PUSH);
		_addRemoveItem.setText("  "+Messages.prompt_show_in_contact_list);
		_addRemoveItem.setEnabled(false);
		
		_addRemoveItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The item text carries a leading padding, so compare without it
				if (_addRemoveItem.getText().trim().equalsIgnoreCase(Messages.prompt_remove_from_contact_list))
				{
					processRemoveFromContactList();
					// The label is reset even when processRemoveFromContactList removed nothing
					// because the entry was null or not listed.
					_addRemoveItem.setText("  "+Messages.prompt_show_in_contact_list);
				}
				else
				{
					processShowInContactList();
				}
			}
		});
	}
	
	/**
	 * Create cancel item
	 */
	private void createCancelTItem()
	{
		_cancelTItem = new SToolItem(_editorToolBar, SWT.PUSH);
		_cancelTItem.setText("  "+Messages.prompt_cancel);
		_cancelTItem.setEnabled(false);
		
		_cancelTItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				_window.getEditor().resetEdits();
			}
		});		
	}	
		
	/**
     * Add the contact of the editor to contact list.
     */
	private void processShowInContactList()
	{
		Contact contact = _window.getEditor().getEntry();
		// A null entry, or one already in the contact list, does nothing, so the label stays as it
		// was.
		if (contact != null && !PhoneBookUtil.isInContactList(contact))
		{
			addToContactList(_addRemoveItem, contact);
		}
	}

    /**
     * Add to contact list.
     * 
     * @param button the button
     * @param contact the contact information
     */
	private void addToContactList(SToolItem button, Contact contact)
	{
		AddToContactListDialog addCLDialog = new AddToContactListDialog(_window.getShell(),
				contact);
		// Cancel re-enables the item and leaves its label alone. Any other result switches the
		// label to the remove prompt, so the next click removes the contact.
		int result = addCLDialog.open();
		if (result == MessageDialog.CANCEL)
		{
			button.setEnabled(true);
		}
		else
		{
			button.setText("  "+Messages.prompt_remove_from_contact_list);
		}
	}

	/**
     * Remove the contact of the editor from contact list.
     */
	private void processRemoveFromContactList()
	{
		Contact contact = _window.getEditor().getEntry();
		if (contact != null && PhoneBookUtil.isInContactList(contact))
		{
			ContactsMgr.getInstance().removeContactFromBuddyList(contact);
			// The contact's name is bound into the message text as its first argument.
			MessageDialog.openInformation(_window.getShell(), Messages.title_contact_removed, NLS.bind(Messages.message_contact_removed, contact.getName()));
		}
	}	
	
	/**
	 * Refresh the state of editor toolbar.
	 * 
	 * @param contact the phone book entry
	 */
    public void refreshEditorToolBar(Contact contact)
    {
    	// There are four outcomes. If no community is logged in, the item is disabled and its
    	// label kept. A null or new entry disables it. A contact already in the list enables it
    	// with the remove label. Any other contact enables it with the show label.
    	try {
	    	// Disable the button if no community is logged in
	        if (!CommunityUtil.isAnyCommunityLoggedIn()) 
	        {
	        	_addRemoveItem.setEnabled(false);
	            return;
	        }
	        
	    	// Disable the button if the entry is empty or new
	        if (contact == null || _window.getEditor().isNewEntry()) 
	        {
	            _addRemoveItem.setEnabled(false);
	        }
			else if (contact != null && PhoneBookUtil.isInContactList(contact)) 
			{
				_addRemoveItem.setText("  "+Messages.prompt_remove_from_contact_list);
				_addRemoveItem.setEnabled(true);
			}
			else
			{
				_addRemoveItem.setText("  "+Messages.prompt_show_in_contact_list);
				_addRemoveItem.setEnabled(true);
			}
    	} catch(SWTException se) {
    		if(_logger.isLoggable(Level.WARNING)) {
    			_logger.log(Level.WARNING, se.getMessage(), se);
    		}
    	}
    }

	/**
	 * Enables or disables this item.
	 * 
	 * @param aFlag enable state
	 */
	@Override
	public void setEnabled(boolean aFlag)
	{
		// The enabled flags of the individual items are left untouched; only the composite and the
		// toolbar change.
		super.setEnabled(aFlag);
		_editorToolBar.setEnabled(aFlag);
	}

	public SToolItem getSaveItem() 
	{
		return _saveTItem;
	}

	public SToolItem getCancelItem() 
	{
		return _cancelTItem;
	}

	public SToolItem getAddRemoveItem() 
	{
		return _addRemoveItem;
	}	
	
}
