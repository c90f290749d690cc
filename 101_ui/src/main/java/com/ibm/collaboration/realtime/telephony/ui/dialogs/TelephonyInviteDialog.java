/*
 * Lets the user pick people or raw phone numbers to invite into a telephony call, then places a
 * new call, adds them to an existing one, transfers it or forwards an incoming one, depending on
 * callID. The left side holds a quick-find field and, outside voice chat, a new-contact form whose
 * "name;label;number" string createIPerson turns into a Person. The right side holds the
 * participants table, whose extra phone column resolves numbers through getTelephone and caches
 * them in offlineUsersNumbers (by person id) and offlineUsersAllNumbersList (by display name). On
 * OK, handleOkSelected gathers do-not-disturb invitees, applies the _continueInviteCall and
 * _keepInviteOpen flags, validates numbers and acts. Listeners attached to persons and the people
 * service are removed on close or cancel.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.invitations.InviteDialogQuickFindWidget;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.contacts.ContactStorage;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableCellSelectionListener;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * The dialog never closes itself on OK through the base class; handleOkSelected decides when to
 * close, so error paths leave it open for correction.
 */
public class TelephonyInviteDialog extends BasicInviteDialog {
	
	private static final Logger		logger				= Logger.getLogger(TelephonyInviteDialog.class.getPackage().getName());
	/**
	 * Attached to every person stored by setPersons so that a status change refreshes that
	 * person's table row; setPersonAdapter can replace it, but only before setPersons runs.
	 */
	private PersonAdapter personAdapter;
	/**
	 * Created on first need by getTelephone and registered once with the people service;
	 * removePropertyChangeListener unregisters it and sets it back to null.
	 */
	private PersonListener personListener;
	/**
	 * Callable persons kept by setPersons; createContents adds them to the table if they were set
	 * before the table existed.
	 */
	private Person[]				persons;
	/**
	 * Only read and written through getTopic and setTopic; the constructor writes the inherited
	 * _topic, not this field.
	 */
	private String 					topic;
	/**
	 * Null means a new call is placed; otherwise it names an existing call or an incoming call
	 * window, which selects the branch taken in handleOkSelected.
	 */
	private String 					callID;
	private Font 					font;
	/**
	 * Holds "name;label;number" between setNewPerson and createIPerson, and is reset to null once
	 * the person is added.
	 */
	String 							newPerson;
	
	/**
	 * Person id to the number chosen for that person, as endpoint menu text or as typed; a present
	 * key makes getTelephone and getTelephoneToDisplay return early.
	 */
	Hashtable 						offlineUsersNumbers;
	/**
	 * Display name to every known number for that person; getTelephone overwrites the entry on
	 * most calls, and saveUpdatedNumbers persists it.
	 */
	Hashtable 						offlineUsersAllNumbersList;
	
	/**
	 * Supplies the editable phone-number column; installed on the table only when the dialog is
	 * not a voice chat.
	 */
	final DynamicTableExtension 	ext = new DynamicTableExtension();
	
	private Text 					_newName; 
	private Combo 					_newPhoneLbl;
	private Text 					_newPhoneNumber;
	private Button 					_saveToAddressBook; 
	private InviteQuickFindWidget 	_quickFindText;
	private Button 					_removeSelectedButton; 
		
	/**
	 * Only consulted when callID names a live call: true sends the call to one person instead of
	 * adding participants.
	 */
	private boolean					_transferCall;
	/**
	 * Must be settled before createContents runs, because it removes the new-contact group and the
	 * phone column and switches to a one-column layout.
	 */
	private boolean					_voiceChat			= false;
	/**
	 * Reset to true at the end of every handleOkSelected, so stopCallInvite only affects the OK
	 * press during which it is called.
	 */
	private boolean					_continueInviteCall	= true;
	private boolean					_keepInviteOpen		= false;

	/**
	 * Newline-separated display names of the DND invitees, rebuilt on each OK press; null until
	 * the first press.
	 */
	private String 					_listOfDNDUsers = null;
	
	/**
	 * Makes the current OK press skip placing the call; it then either closes or, if
	 * keepInviteOpen was also called, only removes DND invitees.
	 */
	public void stopCallInvite() {
		_continueInviteCall = false;
	}

	/**
	 * Only matters together with stopCallInvite: the dialog stays open and the DND rows are
	 * removed from the table.
	 */
	public void keepInviteOpen() {
		_keepInviteOpen = true;
	}
	
	public String getListOfDNDCallers() {
		return _listOfDNDUsers;
	}

	
	public void setTransferCall(boolean isTransferCall){
		_transferCall = isTransferCall;
	}
	
	public void setVoiceChat(boolean isVoiceChat){
		_voiceChat = isVoiceChat;
	}
	
	/**
	 * Restricts the base dialog to the single community with this id.
	 */
	public void setCommunity(String CommunityId){
		super.setCommunity(CommunityUtil.getCommunity(CommunityId));
		super.setCheckOneCommunityOnly(true);
	}
	/**
	 * Uses the standard invite header as both title and, for an existing call, topic.
	 */
	public TelephonyInviteDialog(Shell parentShell, int type, String callID) {
		this(parentShell, type, callID, Messages.dialog_invite_to_call);					
	}
	
	public TelephonyInviteDialog(Shell parentShell, int type, String callID, String header) {	
		super(parentShell, CommunityAdapter.getTelephonyCommunity());
		
		// Closing is left to handleOkSelected, which closes only after a successful action or when
		// the DND flow says so.
		super.setCloseOnOk(false);
		setAllowExternal(true);
		setImage(ImageCache.getImage( TelephonyUIPlugin.getDefault(), "images/icon.png" ));
		// save the callID that will be used to place the call 
		this.callID = callID;
		// save the person adapter
		personAdapter = new PersonAdapter();
		// A new call gets an editable default topic naming the local user; an existing call uses
		// the header as a fixed topic.
		if ( callID == null ) {
			setTopicInitialText(NLS.bind(Messages.please_join_me, CommunityUtil.getDefaultUsername())); 
		} else {
			
			_topic = header;
			super.EnableTopicTextArea(false);
		}
		setMode(6);
		setInviterName(CommunityUtil.getDefaultUsername());
		// The base offline check is turned off; the dialog applies its own callability checks in
		// setPersons and handleOkSelected.
		setCheckForOffline(false); // we only do our own check
		setAllowExternal(true);
		setText(header);
		setOkButtonText(Messages.ok);	
	    offlineUsersNumbers = new Hashtable();
	    offlineUsersAllNumbersList = new Hashtable();
	    FontColorUtils.populateFontCache();
	    // A voice or video call window forces the voice-chat layout, because the constructor runs
	    // before createContents reads _voiceChat.
	    if(CallWindowHandler.getCallWindow(callID)!=null){
	    	CallWindow window = CallWindowHandler.getCallWindow(callID);
	    	if ((window.isVoiceCall())||(window.isVideoCall())){
	    		_voiceChat=true;
	    	}
	    }
	}

	/**
	 * Constructor for a dialog with no call yet, so OK places a new call.
	 */
	public TelephonyInviteDialog(Shell parentShell, int type) {
		this(parentShell, type, null);
		FontColorUtils.populateFontCache();
	}
	
	/**
	 * Only the prompt text depends on _voiceChat; the widget is the same type in both modes and
	 * receives this dialog.
	 */
	protected InviteDialogQuickFindWidget createQuickFindWidget(Composite scrolledCompInGroup) {
		String msg = Messages.type_name_number;
		if (_voiceChat) {
			msg = Messages.type_to_find_name;
		}
		
		InviteQuickFindWidget widget = new InviteQuickFindWidget(scrolledCompInGroup, SWT.NONE, null, this, msg); 
				
		return widget;
	}


	/**
	 * The last known number containing the trimmed input replaces it, e.g. "5551234" becomes
	 * "Office: 5551234" if that entry exists; otherwise the input is used as given. Every matching
	 * row is marked valid, so getTelephoneNumber will not look the number up again.
	 */
	public void selectNumberForPerson(final Person person, String number) {
		if (person == null || number == null || number.trim().equals("")) {
			return;
		}
		
		String[] numbers = getTelephone(person);
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i].contains(number.trim())) {
				number = numbers[i];
			}
		}
		if (number != null) {
			TablePerson[] tp = _participantsTable.getPersonSTable().getPersons();
			for (int i = 0; i < tp.length; i++) {
				if (person.equals(tp[i].getPerson())) {
					tp[i].addAttribute("phonenumber", number);
					tp[i].addAttribute("phonenumbervalid", "true");
					_participantsTable.getPersonSTable().getTableViewer().refresh(tp[i]);
				}
			}
		}
	}
	
	/**
	 * A found person is added and the OK button (id 0) enabled, since the table is now non-empty.
	 */
	protected void doQuickFindSelection(Person person) {
		_participantsTable.addPerson(person, true);
		getButton(0).setEnabled(true);
	}
	
	public void setPersonAdapter(PersonAdapter personAdapter) {
		this.personAdapter = personAdapter;
	}
		
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		SwtUtils.resizeAndSetImages(
			ImageCache.getImage( TelephonyUIPlugin.getDefault(), "images/icon.png" ), 
			newShell
		);
	}
	
	/**
	 * Order matters: the participants table must exist before addExtraColumn and
	 * createRemoveButton attach to it, and stored persons are added last, once the phone column is
	 * installed.
	 */
	protected Control createContents(Composite parent) {
		font = FontCache.getCachedFont("BOLD_FONT");

		final ScrolledPage scrolledPage = new ScrolledPage( parent );
		
		final Composite gridContainer = scrolledPage.getBody();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// With the default single column the right side lands below the left side in voice chat.
		if (!_voiceChat) {
			layout.numColumns = 2;	
		}
		gridContainer.setLayout( layout );
		scrolledPage.setLayoutData( new GridData( GridData.FILL_BOTH ) );
	
		
		Composite leftSide = new Composite(gridContainer, SWT.NONE);
		leftSide.setLayout(new GridLayout(1, false));
		leftSide.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite rightSide = new Composite(gridContainer, SWT.NONE);
		rightSide.setLayout(new GridLayout(1, false));
		rightSide.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// gd is reused and reassigned several times below; each control gets whichever instance gd
		// refers to at that point.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;

		//LEFT SIDE
		// Find/Existing contacts
		Group findExistingContactArea = new Group(leftSide, SWT.NONE);
		findExistingContactArea.setLayout(new GridLayout(1, false));
		gd.widthHint = 300;
		findExistingContactArea.setLayoutData(gd);
		Label findExistingContactLbl = new Label(findExistingContactArea, SWT.WRAP);
		findExistingContactLbl.setText(Messages.find_existing_contact);
		// Bold headings are skipped in high-contrast mode and on Mac.
		if (!SwtUtils.usingHighContrast() & !OSUtils.isMac()) {
			findExistingContactLbl.setFont(font);
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		findExistingContactLbl.setLayoutData(gd);

		Label findExistingContactTxtLbl = new Label(findExistingContactArea, SWT.WRAP );
		// The help text differs depending on whether CommunityAdapter.isSUTEnabled is true.
		if (CommunityAdapter.isSUTEnabled()) {
			findExistingContactTxtLbl.setText(Messages.find_existing_contact_txt);
		} else {
			findExistingContactTxtLbl.setText(Messages.find_existing_contact_txt_no_phonebook);
		}
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		findExistingContactTxtLbl.setLayoutData(gd);
		
		// quick find widget
		_quickFindText = (InviteQuickFindWidget) createQuickFindWidget(findExistingContactArea);
		_quickFindText.setBackground(findExistingContactArea.getBackground());
		_quickFindText.setCheckForOffline(false); // we only do our own check
		_quickFindText.setAllowExternal(true);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 400;
		_quickFindText.setLayoutData(gd);
		
		// In voice chat these fields stay null, so the add-button handlers that read them are
		// never created.
		if (!_voiceChat) {
			// Create/New contacts
			Group createNewContactArea = new Group(leftSide, SWT.NONE);
			createNewContactArea.setLayout(new GridLayout(1, false));
			createNewContactArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Label createNewContactLbl = new Label(createNewContactArea, SWT.WRAP);
			createNewContactLbl.setText(Messages.create_new_contact);
			if (!SwtUtils.usingHighContrast() & !OSUtils.isMac()) {
				createNewContactLbl.setFont(font);
			}
			gd = new GridData(GridData.FILL_HORIZONTAL);
			createNewContactLbl.setLayoutData(gd);

			Label createNewContactTxtLbl = new Label(createNewContactArea, SWT.WRAP );
			if (CommunityAdapter.isSUTEnabled()) {
				createNewContactTxtLbl.setText(Messages.create_new_contact_txt);
			} else {
				createNewContactTxtLbl.setText(Messages.create_new_contact_txt_no_phonebook);
			}
			gd = new GridData(GridData.FILL_BOTH);
			gd.widthHint = 400;
			createNewContactTxtLbl.setLayoutData(gd);

			Composite nameArea = new Composite(createNewContactArea, SWT.NONE);
			nameArea.setLayout(new GridLayout(2, false));
			
			Label nameLbl = new Label(nameArea, SWT.NONE);
			nameLbl.setText(Messages.name);
			nameLbl.setBackground(createNewContactArea.getBackground());
			_newName = new Text(nameArea, SWT.BORDER);		
			gd.widthHint = 200;
			_newName.setLayoutData(gd);
	
			
			Composite phoneNumberArea = new Composite(createNewContactArea, SWT.NONE);
			phoneNumberArea.setLayout(new GridLayout(2, false));
				
			_newPhoneLbl = new Combo(phoneNumberArea, SWT.DROP_DOWN);
			// The label combo is editable, so any label can be typed; the first entry is the
			// default and is restored after each add.
			String[] s = {Messages.office, Messages.mobile, Messages.home};
			_newPhoneLbl.setItems( s );
			_newPhoneLbl.select(0);
			
			_newPhoneNumber = new Text(phoneNumberArea, SWT.BORDER);
			gd.widthHint = 100;
			_newPhoneNumber.setLayoutData(gd);		
	
			_saveToAddressBook = new Button(createNewContactArea, SWT.CHECK );
			if (CommunityAdapter.isSUTEnabled()) {
				_saveToAddressBook.setText(Messages.save_to_st_phonebook);
			} else {
				_saveToAddressBook.setText(Messages.save_new_contact_info);
			}
			// Checked by default, which makes a name required by refreshAddButton and by the add
			// handler.
			_saveToAddressBook.setSelection(true);
			
			Composite addArea = new Composite(createNewContactArea, SWT.NONE);
			addArea.setLayout(new GridLayout(1, false));
			gd = new GridData();
			gd.horizontalAlignment = GridData.END;
			addArea.setLayoutData(gd);
	
			Button addContact = new Button(addArea, SWT.PUSH);
			addContact.setText(Messages.add_button_lbl); 
			// Enabled only by refreshAddButton, once the required fields hold text.
			addContact.setEnabled(false);
			addArea.setBackground(createNewContactArea.getBackground());
			// Repeats refreshAddButton's rules before acting, then rejects text that
			// TelephonyCoreUtil.isPhoneNumber refuses; "&" is doubled so the warning shows it
			// literally instead of as a mnemonic marker.
			addContact.addSelectionListener(new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					if (_saveToAddressBook.getSelection()) {
						if (_newName.getText().trim().equals("") || _newPhoneNumber.getText().trim().equals("")) return;
					} else {
						if (_newPhoneNumber.getText().trim().equals("")) return;
					}
					
					if(!TelephonyCoreUtil.isPhoneNumber(_newPhoneNumber.getText().trim())) {
						String num = _newPhoneNumber.getText().trim();
						num = num.replaceAll("&","&&");
						MessageDialog.openWarning(
								null,
								Messages.invalid_number,
								NLS.bind(Messages.invalid_number_msg, num));
						return;
					}
					// The form is turned into a Person through the newPerson string, added to the
					// table, and the fields cleared and the button disabled ready for the next
					// entry.
					setNewPerson(_newName.getText(), _newPhoneLbl.getText(), _newPhoneNumber.getText());

					_participantsTable.addPerson(createIPerson(newPerson), false);
					newPerson = null;
					_newName.setText("");
					_newPhoneLbl.select(0);
					_newPhoneNumber.setText("");
					addContact.setEnabled(false);
					_participantsTable.getPersonSTable().getTableViewer().refresh();
				}
			});
			// Toggling the box changes whether a name is required, so the button state is
			// re-evaluated.
			_saveToAddressBook.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent e) {
					refreshAddButton(addContact);
				}
			});
			
			// Re-evaluated after every key release rather than on text modification.
			_newName.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent arg0) {
				}
				public void keyReleased(KeyEvent arg0) {
					refreshAddButton(addContact);
				}
			});
			_newPhoneNumber.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent arg0) {
				}
				public void keyReleased(KeyEvent arg0) {
					refreshAddButton(addContact);
				}
			});
		}
		
		//RIGHT SIDE
		Label inviteesLbl = new Label(rightSide, SWT.NONE);
		inviteesLbl.setText(Messages.invitees);
		
		if (!SwtUtils.usingHighContrast() & !OSUtils.isMac()) {
			inviteesLbl.setFont(font);
		}
		
		// Fixed 220-pixel height; in voice chat it also takes the spare width left by the missing
		// phone column.
		_participantsTable = new ParticipantsTable(rightSide, SWT.NONE);
		gd = new GridData();
		gd.heightHint = 220;		
		if (_voiceChat) {
			gd.grabExcessHorizontalSpace = true;
		}
		_participantsTable.setLayoutData(gd );
		
		// The phone column is only added outside voice chat.
		if (!_voiceChat) {
			addExtraColumn();
		}
		
		createRemoveButton(rightSide);
		
		Composite buttonsArea = new Composite(rightSide, SWT.NONE);
		// Starts at zero columns because JFace's createButton adds one column to the parent's
		// GridLayout for each button it creates.
		buttonsArea.setLayout(new GridLayout(0, true));
		gd = new GridData();
		gd.horizontalAlignment = GridData.END;
		buttonsArea.setLayoutData(gd);
		
		createButtonsForButtonBar(buttonsArea);
		
		// Each button gets 30 extra pixels of width hint; this relies on every child carrying
		// GridData, as JFace button creation sets.
		Control[] cs = buttonsArea.getChildren();
		for (int i = 0; i < cs.length; i++) {
			boolean z = cs[i].getLayoutData() instanceof GridData;
			GridData ld = (GridData)cs[i].getLayoutData();
			ld.widthHint += 30;
		}
		
		// The first column is narrowed to 38 pixels; in voice chat the name column is widened to
		// 270 because there is no phone column.
		_participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(0).setWidth(38);
		
		if (_voiceChat) {
			_participantsTable.getPersonSTable().getTableViewer().getTable().getColumn(1).setWidth(270);
		}
		
		// Covers setPersons having run before the table existed; setPersons adds rows itself when
		// the table is already there.
		if( persons != null )
			_participantsTable.addPersons( persons );
		
		return scrolledPage;
	}
	
	/**
	 * With the save box unchecked and no name, the number doubles as the name: ("", "Mobile",
	 * "5551234") gives "5551234;Mobile;5551234".
	 */
	public void setNewPerson(String name, String lbl, String phoneNum) {
		if (!_saveToAddressBook.getSelection() && name.length() == 0) {
			name = phoneNum;
		}
		newPerson = name + ";" + lbl + ";" + phoneNum;
	}
	
	/**
	 * Removing rows and changing the selection keep two buttons in step: Remove is enabled only
	 * with a selection or remaining participants, OK only while the table holds anyone.
	 */
	private void createRemoveButton(Composite parent) {
		_removeSelectedButton = new Button(parent, SWT.NONE);
		_removeSelectedButton.setEnabled(false);
		_removeSelectedButton.setText(Messages.remove_selected); 
		_removeSelectedButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				TableItem[] sel = _participantsTable.getPersonSTable().getTableViewer().getTable().getSelection();
				List personList = new ArrayList( sel.length );
				for (int i = 0; i < sel.length; i++) {
					TableItem item = sel[i];
					personList.add( item.getData() );
				}
				// Rows' data objects are passed for removal; button states change only when
				// removal reports SWT.OK.
				int retVal = _participantsTable.removeParticipants( personList, true );
				if (retVal == SWT.OK) {
					if (_participantsTable.getParticipants().length == 0) _removeSelectedButton.setEnabled(false);
					else _removeSelectedButton.setEnabled(true);
					if(_participantsTable.isEmpty())
					{
						getButton(0).setEnabled(false);
					}
					else
					{
						getButton(0).setEnabled(true);
					}
				}
			}
		});	
		_participantsTable.getPersonSTable().getTableViewer().addSelectionChangedListener(
					new ISelectionChangedListener() {
							public void selectionChanged(SelectionChangedEvent event) {
								IStructuredSelection isel = (IStructuredSelection) event.getSelection();
								_removeSelectedButton.setEnabled(isel.size() > 0);
								if(!_participantsTable.isEmpty())
								{
									getButton(0).setEnabled(true);
								}
								else
								{
									getButton(0).setEnabled(false);
								}
								
							}			
				}
		);	
		// Registers the dialog for table events, which is how beforePersonAdded is reached.
		_participantsTable.addListener( this );	
	}

	/**
	 * With the save box unchecked a number alone suffices; with it checked both name and number
	 * must be non-blank, e.g. name "Ann" and empty number keeps the button disabled.
	 */
	private void refreshAddButton(Button button) {
		if (button == null) return;
		if (!_saveToAddressBook.getSelection() && _newPhoneNumber.getText().trim().length() > 0) {
			button.setEnabled(true);
		} else if (_newName.getText().trim().length() > 0 && _newPhoneNumber.getText().trim().length() > 0) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}	
	}
	
	private void addExtraColumn() {
		DynamicTableColumn col = new DynamicTableColumn("phonenumber", Messages.phone_number, 2, 0, 150);
		ext.addColumn(col);
		ext.setLabelProvider(new TableLabelProvider() {
			public void dispose() {
			}
			// If the row has no number yet and getTelephoneNumber cannot fill one, a background
			// Job retries and a UIJob redraws the table, at once on success or after 2000 ms
			// otherwise. The failed attempt already stored a placeholder, so the retry returns
			// true without a lookup and the redraw is immediate; the next pass reaches
			// getTelephoneToDisplay.
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof TablePerson) {
					final TablePerson tp = (TablePerson)element;
					final Person person = tp.getPerson();
					if (!getTelephoneNumber(tp)) {
							new Job("getphone") {
							
							protected IStatus run(IProgressMonitor arg0) {
								boolean res = getTelephoneNumber(tp);
								UIJob job = new UIJob("updateTable") {
									public IStatus runInUIThread(IProgressMonitor arg0) {
										_participantsTable.update();
										return Status.OK_STATUS;
									}
								};
								if (res) {
									job.schedule();
								} else {
									job.schedule(2000);
								}
								return Status.OK_STATUS;
							}
						}.schedule();
						// The placeholder stored by getTelephoneNumber is shown until the redraw.
						return tp.getAttribute("phonenumber");
					}

					// A blank result or the text "null null" falls through to the click-to-enter
					// prompt.
					String phone = getTelephoneToDisplay( person );
					if (phone != null && !phone.equalsIgnoreCase("null null") && !phone.trim().equals("")) {
						return phone;
					}
				}
				if ( logger.isLoggable( Level.FINE )) {
					logger.log( Level.FINE, LogMessages.TelephonyInviteDialog_3);
				}
				return  Messages.click_enter_num;
			}
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			
		});
		// Clicking a phone cell opens a combo editor over column 2 when the cell still shows the
		// prompt or TelephonyUtil.isPhoneNumberUsed holds; the combo lists every known number and
		// accepts typed ones.
		ext.addTableCellListener(new TableCellSelectionListener() {
			public void handleEvent(Event event) 
			{
				Table table = _participantsTable.getPersonSTable().getTable();
				final TableEditor editor = new TableEditor( table );
				
				final TablePerson[] p = _participantsTable.getPersonSTable().getSelectedPersons();
				// Only the first selected person is edited, and the row is taken from the table's
				// selection index.
				if (p!=null && p.length>0) {
					String[] phones = getTelephone(p[0].getPerson());
				
					final TableItem item = table.getItem(table.getSelectionIndex());
					
					if (item.getText(2).equalsIgnoreCase(Messages.click_enter_num) || TelephonyUtil.isPhoneNumberUsed(p[0].getPerson())) {
						editor.horizontalAlignment = SWT.LEFT;
						editor.grabHorizontal = true;
					
						
					
						// The table cursor is hidden so it does not paint over the editor.
						if (_participantsTable.getPersonSTable().getTableCursor().isVisible()) {
							_participantsTable.getPersonSTable().getTableCursor().setVisible(false);
						}
						
						
						final CCombo text = new CCombo(table, SWT.BORDER);
						if (phones!=null && phones.length>0) {
							for (int j=0; j<phones.length; j++) {
								text.add(phones[j]);
							}
						}
						
						
						text.setForeground(item.getForeground());
						// The combo starts with the cell's current text, and every edit is
						// mirrored back into the cell.
						text.setText(item.getText(2));
						text.setForeground(item.getForeground());
						
						
						editor.setEditor(text, item, 2);
						text.setFocus();
						text.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent event) {
								item.setText(2, text.getText());
							}
						});
					
						text.addFocusListener(new FocusListener() {

							public void focusGained(FocusEvent arg0) {
							}

							// The person's display name is the key of the person's number list,
							// and column 1 is overwritten with the number. The number becomes the
							// person's chosen number, kept by id; it is added to the person's
							// list only if no trimmed entry already equals it, and the whole list
							// is then saved to contact storage.
							public void focusLost(FocusEvent arg0) {
								String num = text.getText();
								int start_pos = num.indexOf(Messages.colon);
								// Text with a colon is taken as "label: number" and accepted; text
								// without one must pass TelephonyUtil.isPhoneNumber, e.g. "abc"
								// triggers the warning and the cell reverts to the combo's first
								// entry.
								if (start_pos == -1 && !TelephonyUtil.isPhoneNumber(num.substring(start_pos+1))) {
									num = num.replaceAll("&","&&");
									MessageDialog.openWarning(
											null,
											Messages.invalid_number,
											NLS.bind(Messages.invalid_number_msg, num));
									text.select(0);
									item.setText(2, text.getText());
									if (!text.isDisposed()) {
										text.dispose();
									}
									return;
								}
								
								String name = p[0].getPerson().getDisplayName();
								item.setText(1, num);
								//put it in the hashtable for display later
								offlineUsersNumbers.put(p[0].getPerson().getId(), num);
								String[] tmp = (String[]) offlineUsersAllNumbersList.get(name);
								ArrayList a = new ArrayList();
								for (int i=0; i<tmp.length; i++) a.add(tmp[i].trim());
								if (tmp!=null && !a.contains(num.trim())) {
								    String[] nums = new String[tmp.length+1];
								    System.arraycopy(tmp, 0, nums, 0, tmp.length);
								    nums[tmp.length] = num;
								    offlineUsersAllNumbersList.put(name, nums);
								} else {
									offlineUsersAllNumbersList.put(name, tmp);
								}
								//now save it to the contact storage
								saveUpdatedNumbers(p[0].getPerson(), (String[]) offlineUsersAllNumbersList.get(name));
								if (!text.isDisposed()) {
									text.dispose();
								}
							}
						});	
					}
				}
				
				// Disposing the TableEditor only stops it tracking the cell; the CCombo itself
				// lives on until its focusLost disposes it.
				if (editor != null)
					editor.dispose();
			}
		});
		_participantsTable.getPersonSTable().addExtension(ext);
	}
	
	/**
	 * Each entry "label: value" is split at Messages.colon, e.g. ["Office: 555", "777"] gives
	 * (Office, "555") and ("", "777"). Parsing stops at the first prompt or blank entry, and
	 * entries PhoneNumber.equals finds equal are added once. The final store runs only when
	 * storage already holds numbers for the person.
	 */
	private void saveUpdatedNumbers(Person person, String[] items) {
		ContactStorage c = new ContactStorage();
		ArrayList nums = new ArrayList();
		
		if (items == null || items.length == 0) {
			return;
		}
		for (int i=0; i<items.length; i++) {
			if (items[i].equals(Messages.click_enter_num) || items[i].trim().length()==0) {
				break;
			}
			int delim = items[i].indexOf(Messages.colon);
			String value = "";
			String label = "";
			// A colon at position 0 or none at all means no label and the whole entry, untrimmed,
			// becomes the value.
			if (delim > 0) {
				label = items[i].substring(0, delim);
				value = items[i].substring(delim+1).trim();
			} else {
				value = items[i];
			}
			PhoneNumber n = new PhoneNumber();
			n.setValue(value.toString());
			n.setLabel(label.toString());
			if (!nums.contains(n)) {
				nums.add(n);
				c.addPhoneNumber(person, n);
			}
		}
		PhoneNumber[] numbs = c.getPhoneNumbers(person);
		if (numbs!=null && numbs.length>0) {
			c.storeUpdatedPhoneNumbers(person, (PhoneNumber[])nums.toArray(new PhoneNumber[nums.size()]));
		}
	}
	
	/**
	 * Keeps only persons who are not the local person (compared by reference, looked up from the
	 * first element's community) and are callable for "c2c". An empty array yields no persons
	 * without touching persons[0].
	 */
	public void setPersons( Person[] persons ) {
		List chattable = new ArrayList( persons.length );
		for (int i = 0; i< persons.length; i++ ) {
			Person person = persons[i];
			Person me = PeopleUtil.getLocalPerson(persons[0].getCommunityId());
			if( person != me ) {
				if( TelephonyUtil.isCallable( person.getStatus(), "c2c" )) {
					chattable.add( person );
				}
			}
		}
		
		this.persons = (Person[])chattable.toArray( new Person[chattable.size()] );
		for ( int i=0; i<this.persons.length; i++)
			this.persons[i].addPropertyChangeListener(personAdapter);

		if( _participantsTable != null )
			_participantsTable.addPersons( this.persons );
	}
	
	/**
	 * Handle ok (ie call, merge, join) selected
	 */
	protected void okPressed() {
		handleOkSelected();
	}
	
	/**
	 * handle ok and return boolean to show errors 
	 */
	public boolean handleOkSelected() {
		// Find out who is invited
		
		Person[] persons = _participantsTable.getParticipants();
		
		// logic to check and confirm the call for dnd statuses
		List<TablePerson> dndUserList = new ArrayList<TablePerson>();
		TablePerson[] tp = _participantsTable.getTablePersons(); 

		StringBuffer dndUserNames = new StringBuffer();
		
		for (int i=0; i<tp.length; i++) {
			Person _person = tp[i].getPerson();
			// Rows with status 3 that isSutUser does not match form the DND list, whose names are
			// joined with newlines.
			if (_person.getStatus() == 3 && !TelephonyCoreUtil.isSutUser(_person)) {
				dndUserList.add(tp[i]);
				// format the display names here
				if (dndUserNames.length() == 0) {
					dndUserNames.append(_person.getDisplayName());
				} else {
					dndUserNames.append("\n"+ _person.getDisplayName());
				}
			}
		}
		_listOfDNDUsers = dndUserNames.toString();
		
		// voice chat specific checks
		if( _voiceChat ){
			// If some invitees cannot chat the user is told, but the call stops only when there is
			// one invitee or none can chat; otherwise all are passed on.
			if( PeopleUtil.getChattablePersons( persons ).length != persons.length ) {
			
				MessageDialog.openInformation(
						null,
						Messages.cannot_call_title,
						Messages.tooltip_cannot_chat);	
				if( persons.length == 1 || 
						PeopleUtil.getChattablePersons( persons ).length == 0 ) {
					return false;
				}
			}
			else if( !TelephonyUtil.canCallParticipants( persons, "voice" )) {
				MessageDialog.openInformation(
						null,
						Messages.cannot_call_title,
						Messages.cannot_participate_warning);
				if( persons.length == 1 ) {
					return false; 
				}
			}
		}  else  {
			// Outside voice chat, DND invitees open a warning dialog that receives this dialog;
			// the flags read next are the ones stopCallInvite and keepInviteOpen change.
			if(dndUserList.size()>0) {
				WarningDNDCallDialog warningDialog = new WarningDNDCallDialog(this.getShell(), this);
				warningDialog.open();
			}
		}

		// dialog flow for DND users
		// if cancel do nothing
		// if remove, just remove from the table
		// make sure the remove button is disabled
		// if continue, continue with the call
		// if ok, do the same as above, continue with the call

	    if (_continueInviteCall) {
	    	// now validate the calls
	    	if (!validatePhoneNumbers(persons)) return true;
	    	
			// Reached after validatePhoneNumbers has stored an addressUri on each invitee with a
			// usable number; this value is only filled for a new telephony call.
			String myAddressUri = null;
			
			// the call has already been placed
			if ( callID != null && CallHandler.isCall(callID)) {
				// for adding participants do not check settings just add to call
				if (!_transferCall) {
					// A TelephonyServiceException from the limit check is ignored and the
					// participants are added anyway.
					try {
						if (TelephonyUtil.ExceedsMaxParticipants(callID, persons.length)) {
							MessageDialog.openWarning(
									null,
									Messages.exceed_call_limit_title,
									NLS.bind(Messages.exceeded_num_participants, 
											new Integer(TelephonyCallHandler.getCallManager().getMaximumUsers())));							
							return true;
						}
					} catch (TelephonyServiceException e) {
						
					}

					
					// if call has been placed and has no phone num for any of the participants we can't add them to the call
					if (TelephonyUtil.isPhoneNumberRequired(persons)) {
						MessageDialog.openError(
								null,
								Messages.missing_phone_num_title,
								Messages.missing_phone_num);	
						return true;
					}
									
					// Each invitee becomes an Address, built from the addressUri set during
					// validation.
					List addresses = new ArrayList( persons.length );
					for (int i = 0; i < persons.length; i++) {
						Address add = TelephonyUtil.createAddressForPerson(persons[i]);
						addresses.add( add );
					}
					try {
						CallHandler.getCall(callID).addParticipants( addresses );
					} catch (TelephonyServiceException e) {
						MessageDialog.openError(null, Messages.cannot_call_title, e.getLocalizedMessage());
						return true;
					}
				} else {
					
					//transfer
					if(persons.length>1){
						MessageDialog.openWarning(
								Display.getCurrent().getActiveShell(),
								Messages.exceed_call_limit_title,
								NLS.bind(Messages.exceeded_num_participants, "1"));	           				
			           return true;
					}
					Address add = TelephonyUtil.createAddressForPerson(persons[0]);
					try {
						TelephonyCallHandler.transferCall(callID, add);
						CallWindowHandler.getCallWindow(callID).setNotDefaultClose(true);
						CallWindowHandler.getCallWindow(callID).close();
					} catch (TelephonyServiceException e) {
						MessageDialog.openError(null, Messages.cannot_call_title, e.getLocalizedMessage());
						return true;
					}
				}
        	} else if ( callID != null && CallWindowHandler.getCallWindow(callID) != null  && CallWindowHandler.getCallWindow(callID).isIncomingCall()) {
        		// forward incoming call
        		if(persons.length>1){
					MessageDialog.openWarning(
							Display.getCurrent().getActiveShell(),
							Messages.exceed_call_limit_title,
							NLS.bind(Messages.exceeded_num_participants, "1"));	           				
		           return true;
				}
				Address add = TelephonyUtil.createAddressForPerson(persons[0]);
		        		
				try {
					TelephonyCallHandler.forwardIncomingCall(callID, add);
				} catch (TelephonyServiceException e) {
					MessageDialog.openError(null, Messages.cannot_call_title, e.getLocalizedMessage());
					return true;
				}
        	} else {
        		
				if (callID != null && CallHandler.isCall(callID)) {
					// can't place the call twice!
				} else {
        		
        		
			        // Voice chat passes an extra true to the limit check and starts the chat with
			        // doVoice; telephony also needs valid preferences and a preferred number
			        // before telephonyDirectCall.
			        if (_voiceChat) {
			        	
						try {
							if (TelephonyUtil.ExceedsMaxParticipants(callID, persons.length, true)) {
								MessageDialog.openWarning(
										null,
										Messages.exceed_call_limit_title,
										NLS.bind(Messages.exceeded_num_participants, 
												new Integer(TelephonyCallHandler.getCallManager().getMaximumUsers())));							
								return true;
							}
						} catch (TelephonyServiceException e) {
							
						}
			        	
			        	TelephonyUtil.doVoice(persons, true);						
					} else {
						
						try {
							if (TelephonyUtil.ExceedsMaxParticipants(callID, persons.length)) {
								MessageDialog.openWarning(
										null,
										Messages.exceed_call_limit_title,
										NLS.bind(Messages.exceeded_num_participants, 
												new Integer(TelephonyCallHandler.getCallManager().getMaximumUsers())));							
								return true;
							}
						} catch (TelephonyServiceException e) {
							
						}
			        	
						// check settings and invite in order to place call
						if (!TelephonyUtil.CheckTelephonyPrefsValues()) {
			            	return true;
			            }
						// An empty preferred number stops the call and asks the user to set one,
						// leaving the dialog open.
						myAddressUri = TelephonyUtil.getTelephonyNumToUse();
						if (myAddressUri == null || myAddressUri.trim().length() == 0) {
			            	MessageDialog.openInformation(
			            			Display.getCurrent().getActiveShell(), 
			            			Messages.set_preferred_num,
			            			Messages.set_phone_number_short);
			            	return true;
			        	}
						TelephonyUtil.telephonyDirectCall(persons);
				    }		
        		}
			}
			
			// Closing here follows every successful add, transfer, forward or new call.
			close();
		}
	    else if (_keepInviteOpen) {
	    	// remove dnd users
	    	_participantsTable.removeParticipants(dndUserList, false);
	    } else {
	    	close();
	    }
		
	    // Both flags return to their defaults so the next OK press starts fresh.
	    _keepInviteOpen = false;
	    _continueInviteCall = true;
	    return true;
	}
	
	public String getTopic() {
		if ( logger.isLoggable( Level.FINE ))
			logger.log( Level.FINE, LogMessages.TelephonyInviteDialog_30 + topic);
		return topic;
	}
	
	public void setTopic ( String t ) {
		topic = t;
	}
	
	/**
	 * Listeners are removed before the base class closes the dialog.
	 */
	protected void cancelPressed() {
		removePropertyChangeListener();
		super.cancelPressed();
	}
			
	/**
	 * Before person added to table
	 */
	public void beforePersonAdded(ParticipantsTableEvent event) {
		// Every person offered to the table is accepted.
		event.doit = true;
	}

	/**
	 * Parses "name;label;number" at the first two semicolons: "Ann;Mobile;555" gives name "Ann",
	 * label "Mobile" and value "555"; an empty label becomes Messages.phone_number. A name with
	 * stored numbers is converted from contact storage, otherwise a new person with a fresh
	 * external contact id is made in the telephony community.
	 */
	public Person createIPerson(String p) {
		ContactStorage c = new ContactStorage();
		
		//person;phone_lbl;phone_#
		int delimPos = p.indexOf(';');
		PeopleServiceInternal peopleSvc = PeopleUtil.getPeopleService();
		Date now = new Date();
		PersonInternal person = null;
		
		String name = p.substring(0, delimPos).trim();
		// check sut first and convert to a person from sut
		if ( c.getPhoneNumbers(name)!=null 
				&& !c.getPhoneNumbers(name).isEmpty()) {
			
			person = c.convertContactToPerson(name);
		}

		
		// not yet initialized so create the person
		if (person == null) {
			String contactID = TelephonyCoreUtil.createExternalNumberContactId();
	
			person = (PersonInternal) peopleSvc.getPerson(contactID, CommunityAdapter.getTelephonyCommunity().getId(), true);	
			person.setDisplayName(name);
		}
		person.setIsTelephoneNumber(true);

		
		p = p.substring(delimPos+1);
		delimPos = p.indexOf(';');
		PhoneNumber number = new PhoneNumber();
		number.setLabel((p.substring(0, delimPos)));
		if (number.getLabel().trim().equals("")) number.setLabel(Messages.phone_number);
		p = p.substring(delimPos + 1);
		number.setValue(p);
	
		// save it to the contact storage
		if (_saveToAddressBook.getSelection()) {
			c.addPhoneNumber(person, number);
		}
		// set the information of this person
		
		EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor();
		endpoint.setIsTelephone(true);	
		endpoint.setLabel(number.getLabel());
		endpoint.setDisplayValue(number.getValue().trim());
	
		
		
		// The endpoint menu text becomes the person's chosen number and is appended to the display
		// name's list, with existing entries trimmed and no duplicate check.
		offlineUsersNumbers.put(person.getId(), EndpointManager.getEndpointMenuText(endpoint));
		
		if (offlineUsersAllNumbersList.get(person.getDisplayName()) != null) {
			String[] tmp = (String[])offlineUsersAllNumbersList.get(person.getDisplayName());
			ArrayList a = new ArrayList();
			for (int i=0; i<tmp.length; i++) a.add(tmp[i].trim());
			a.add(EndpointManager.getEndpointMenuText(endpoint));
			offlineUsersAllNumbersList.put(person.getDisplayName(), (String[])a.toArray(new String[a.size()]));
		} else {
			offlineUsersAllNumbersList.put(person.getDisplayName(),
					new String[]{EndpointManager.getEndpointMenuText(endpoint)});
		}

		// A person without directory info gets one holding just the name.
		DirectoryInfo info = person.getDirectoryInfo();
		if( info==null ) {
			info = new DirectoryInfoImpl();
			info.put("Name", name);
			person.setDirectoryInfo(info);
		}
		return person;
	}
	
	public boolean close() {
		removePropertyChangeListener();
		return super.close();
	}
	
	/**
	 * Tries in order a chosen number cached in offlineUsersNumbers, the directory "Telephone"
	 * attribute, contact storage, and finally the contact id of a telephone-number person. The
	 * result is stored under the display name, and an empty result becomes a single click-to-enter
	 * prompt.
	 */
	private String[] getTelephone(Person person) {
		ArrayList telephone = new ArrayList();
		
		if (person != null ) {
			// With a chosen number cached, the name's full list is returned if non-empty, else the
			// chosen number alone; both returns skip the list update at the end.
			if (offlineUsersNumbers.containsKey(person.getId())) {
				String[] nums = (String[]) offlineUsersAllNumbersList.get(person.getDisplayName());
				if (nums!=null && nums.length>0) {
					return nums;
				} else {
					String phone = (String) offlineUsersNumbers.get(person.getId());
					if (phone!=null) {
						phone = phone.trim();
						telephone.add(phone);
						return (String[]) telephone.toArray(new String[telephone.size()]);
					}
				}
			}

			
			// A directory person's "Telephone" is used as one number; if absent and a lookup is
			// due, the data is loaded and read again.
			if( !((PersonInternal)person).isTelephoneNumber() && person.getDirectoryInfo() != null) {
				String phone = (String) person.getDirectoryInfo().get("Telephone");
				if (phone == null) {
					if( PeopleCacheMgr.getInstance().lookupNeeded( person ))
					{
						PeopleUtil.getPeopleService().loadPersonData(new Person[] {person});
						// check again
						phone = (String)person.getDirectoryInfo().get("Telephone");
						
						// The listener redraws the whole table whenever any person event carries a
						// "Telephone" value; a RuntimeException, such as missing directory info,
						// is ignored.
						if (personListener == null) {
							personListener = new PersonListener()
							{
								public void handlePersonEvent(PersonEvent event) {
									try{
										String phone = (String)event.getPerson().getDirectoryInfo().get("Telephone");
										if(phone != null)
										{
											_participantsTable.redraw();
										}	
									}
									catch(RuntimeException e)
									{
									}
								}
							};
							PeopleUtil.getPeopleService().addPersonListener(personListener);
						}
						
						if (phone != null) {
							telephone.add(phone.trim());
						}
					} else {
						// When no lookup is due, numbers stored under the display name are listed
						// as endpoint menu text.
						ContactStorage c = new ContactStorage();
						List nums = c.getPhoneNumbers(person.getDisplayName());
						if (nums==null || nums.size()<1) {
						}
						else {
							for (int i=0; i<nums.size(); i++) {
								EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor();
								endpoint.setIsTelephone(true);	
								endpoint.setLabel(((PhoneNumber)nums.get(i)).getLabel());
								endpoint.setDisplayValue(((PhoneNumber)nums.get(i)).getValue().trim());
								telephone.add(EndpointManager.getEndpointMenuText(endpoint));
							}
						}
					}
				} else {
					telephone.add(phone.trim());
				}
			} else {
				// Telephone-number persons, and any person without directory info, reach this
				// branch; a "Telephone" value is split on "/" and each token looked up in contact
				// storage.
				if (person.getDirectoryInfo()!= null) {
					String phone = (String) person.getDirectoryInfo().get("Telephone");
					if (phone != null) {
						StringTokenizer st = new StringTokenizer(phone, "/");
						ContactStorage c = new ContactStorage();
						String num="";
						while(st.hasMoreTokens()) {	
							EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor();
							endpoint.setIsTelephone(true);	
							num = st.nextToken();
							List nums = c.getAllMatchingPhoneNumbers(person.getDisplayName(), num, true);
							
							// Exactly one stored match supplies its label and value. No match
							// falls back to the raw token with no label. Several matches
							// are all listed, by the loop below.
							if (nums != null && nums.size()<=1) {
								if (nums.size() == 1) {
									endpoint.setLabel(((PhoneNumber)nums.get(0)).getLabel());
									endpoint.setDisplayValue(((PhoneNumber)nums.get(0)).getValue().trim());
									telephone.add(EndpointManager.getEndpointMenuText(endpoint));
								} else {
									endpoint.setDisplayValue(num.trim());	
									telephone.add(EndpointManager.getEndpointMenuText(endpoint));
								}
								
								// A telephone-number person also gets every number stored under
								// its name, skipping menu text already listed.
								if (((PersonInternal)person).isTelephoneNumber()) {
									List nums1 = c.getPhoneNumbers(person.getDisplayName());
									if (nums1.size()>0) {
										for (int i=0; i<nums1.size(); i++) {
											endpoint.setLabel(((PhoneNumber)nums1.get(i)).getLabel());
											endpoint.setDisplayValue(((PhoneNumber)nums1.get(i)).getValue().trim());	
											String endPointToAdd = EndpointManager.getEndpointMenuText(endpoint);
											if(!telephone.contains(endPointToAdd))
											{
												telephone.add(endPointToAdd);
											}
											
										}
									}
								}
							}
							// Several stored matches for a token are all listed; a null result
							// adds nothing for that token.
							if (nums!=null && nums.size()>1) {
								for (int i=0; i<nums.size(); i++) {
									endpoint.setLabel(((PhoneNumber)nums.get(i)).getLabel());
									endpoint.setDisplayValue(((PhoneNumber)nums.get(i)).getValue().trim());
									telephone.add(EndpointManager.getEndpointMenuText(endpoint));
								}
							}
						}
					} 
				} else {
					// Without directory info only numbers stored under the display name are used.
					ContactStorage c = new ContactStorage();
					List nums = c.getPhoneNumbers(person.getDisplayName());
					if (nums==null || nums.size()<1) {
					}
					else {
						for (int i=0; i<nums.size(); i++) {
							EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor();
							endpoint.setIsTelephone(true);	
							endpoint.setLabel(((PhoneNumber)nums.get(i)).getLabel());
							endpoint.setDisplayValue(((PhoneNumber)nums.get(i)).getValue().trim());
							telephone.add(EndpointManager.getEndpointMenuText(endpoint));
						}
					}
				}
			}
			// A telephone-number person with nothing found falls back to its contact id as the
			// number.
			if (telephone.size()==0 && ((PersonInternal)person).isTelephoneNumber()) {
				telephone.add(person.getContactId().trim());
			}
		}
		
		offlineUsersAllNumbersList.put(person.getDisplayName(),
				(String[]) telephone.toArray(new String[telephone.size()]));
		
		// Callers can rely on a non-empty array and read element 0.
		if (telephone.size()==0) return new String[]{Messages.click_enter_num};
		return (String[]) telephone.toArray(new String[telephone.size()]);
	}

	/**
	 * The chosen number cached by id wins; otherwise the first of getTelephone, which is the
	 * prompt when nothing is known.
	 */
	private String getTelephoneToDisplay(Person person) {
		ArrayList telephone = new ArrayList();
		
		if (person != null ) {
			if (offlineUsersNumbers.containsKey(person.getId())) {
				String phone = (String) offlineUsersNumbers.get(person.getId());
				if (phone!=null) {
					phone = phone.trim();
					return phone;
				}
			}
		}
		
		String[] phones = getTelephone(person);
		
		return phones[0];
	}
	
	
	/**
	 * Private class used to remove the property change listeners when the shell is closed.
	 */
	private class MyShellAdapter extends ShellAdapter {
		public void shellClosed( ShellEvent e ) {
			removePropertyChangeListener();
		}
	}
	
	/**
	 * The directory listener, if getTelephone added one, is dropped first. Only persons stored by
	 * setPersons carry the property listener, so the rest does nothing if setPersons was never called.
	 */
	private void removePropertyChangeListener()
	{
		if (personListener != null) {
			PeopleUtil.getPeopleService().removePersonListener(personListener);
			personListener = null;
		}
		if( persons == null )
			return;
		
		for (int i=0; i<persons.length; i++) {
			Person person = persons[i];
			person.removePropertyChangeListener(personAdapter);
		}
	}
	
	/**
	 * Returns true when the row already has a number or validity attribute; otherwise looks up
	 * twice, so data loaded by the first getTelephone can be seen by the second. The cached chosen
	 * number is preferred over the first entry. On failure a placeholder is stored, so later calls
	 * return true without another lookup.
	 */
	private boolean getTelephoneNumber(TablePerson tp) {
		if (tp.getAttribute("phonenumbervalid") == null && tp.getAttribute("phonenumber")==null) {
			String[] phone = getTelephone(tp.getPerson());
			
			if (phone != null && phone.length > 0 && !phone[0].equals(Messages.click_enter_num)) {
				if (offlineUsersNumbers.get(tp.getPerson().getId())!=null) {
					tp.addAttribute("phonenumber", (String)offlineUsersNumbers.get(tp.getPerson().getId()));
				} else {
					tp.addAttribute("phonenumber", phone[0]);
				}
				tp.addAttribute("phonenumbervalid", "true");
				
				return true;
			} else {
				phone = getTelephone(tp.getPerson());
				if (phone != null && phone.length > 0 && !phone[0].equals(Messages.click_enter_num)) {
					if (offlineUsersNumbers.get(tp.getPerson().getId())!=null) {
						tp.addAttribute("phonenumber", (String)offlineUsersNumbers.get(tp.getPerson().getId()));
					} else {
						tp.addAttribute("phonenumber", phone[0]);
					}
					tp.addAttribute("phonenumbervalid", "true");
					
					return true;
				}	else {
					if (tp.getAttribute("phonenumber") == null) {
						tp.addAttribute("phonenumber", Messages.retrieving_numbers);
					} else {
						tp.addAttribute("phonenumber", Messages.click_enter_num);
					}
					
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Expects the participants to come in the same order as the table rows, since person i is read
	 * from row i's phone cell. Each person's number list is saved first; a usable cell sets
	 * addressUri, and a missing number stops validation with an error only if
	 * TelephonyUtil.isPhoneNumberRequired says so.
	 */
	private boolean validatePhoneNumbers(Person[] persons) {
		for (int i=0; i<persons.length; i++) {
			PersonInternal person = (PersonInternal)persons[i];
			int status = person.getStatus();
			if(logger.isLoggable( Level.FINE )) {
				logger.fine(LogMessages.TelephonyInviteDialog_26 + status);
			}
			String phone = _participantsTable.getPersonSTable().getTable().getItem(i).getText(2); //validated number
			saveUpdatedNumbers(person, (String[])offlineUsersAllNumbersList.get(person.getDisplayName()));
			
			if(logger.isLoggable( Level.FINE )) {
				logger.log(Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_27, person.getDisplayName(), phone));
			}
	
			if (phone != null 
					&& phone.trim().length() != 0 
					&& !phone.equals(Messages.click_enter_num) 
					&& !phone.equals(Messages.retrieving_numbers)
				) {						
				
				person.setData("addressUri", TelephonyUtil.extractPhoneNumber(phone));
			} else {
				if (TelephonyUtil.isPhoneNumberRequired(person)) {
					MessageDialog.openError(
							null,
							Messages.missing_phone_num_title,
							Messages.missing_phone_num);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(LogMessages.TelephonyInviteDialog_29 + person.getContactId());
					}
								
					return false;
				}			
			}

		}
		
		return true;
	}

	
	/**
	 * Private class used to listen to status changes of persons.
	 */
	private class PersonAdapter implements PropertyChangeListener {
		/**
		 * Events may arrive off the display thread, so the refresh is queued onto it with
		 * asyncExec.
		 */
		public void propertyChange(final PropertyChangeEvent event) {
			DisplayLoop.getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						doPropertyChange( event );
					}
				}
			);
		}
		
		/**
		 * Recomputes the person's numbers, which also refreshes the name's list cache, then
		 * redraws only the first row showing that person.
		 */
		private void doPropertyChange(PropertyChangeEvent event) {
			Person person = (Person)event.getSource();
			String[] phone = getTelephone(person);
			
			if(logger.isLoggable(Level.FINE) && phone != null && phone.length>0) {
				logger.log( Level.FINE, NLS.bind(LogMessages.TelephonyInviteDialog_33, phone[0], person.getContactId()) );
			}

			if( _participantsTable != null && !_participantsTable.isDisposed() ) {
				PersonTable pTable = _participantsTable.getPersonSTable();
				TablePerson[] tablePersons = pTable.getPersons();
				for( int i = 0; i < tablePersons.length; i++ ) {
					TablePerson tablePerson = tablePersons[i];
					if( tablePerson.getPerson() != null &&
						person.equals( tablePerson.getPerson() ))
					{
						pTable.getTableViewer().update( tablePerson, null );
						break;
					}
				}
			}
		}
	}

}
