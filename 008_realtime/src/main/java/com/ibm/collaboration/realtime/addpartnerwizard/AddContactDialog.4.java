package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.lotus.sametime.directory.DirectoryEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements
									PropertyChangeListener  {

	
	Shell addContactDialogShell = null;

    Label tableLabel = null;
    
	private Text _groupNameTxt = null;
	
	private Text _groupNameTxt_dirBrowseTab = null;
	
	private Text _nickNameTxt_dirBrowseTab = null;
	
	private Button _ChangeButton_dirBrowseTab = null;
	
	private Label _NicknameoptionalLabel = null;
	
	private Text _nameBrowseByName = null;
	
	private Button _LookupButton = null;
	

	
	private Combo _directoriesCombo = null;
	
	private PersonTable _searchResultsTable = null;
	
	
	List<CommunityInternal> allCommunitiesFlatList = null;
	int nSelectedCommunity = 0;
	
	Person selectedUser = null;

	
	Table _BrowseTable = null;
	String[] browseModelNames = null;
	String[] browseModelIds = null;
	int nSelectedBrowseDirectory = 0;
	
	boolean[] isGroup = null;
	boolean bNewGroupName = false;

	
	Composite browseForNameTabLeftComposite = null;

	Composite enterNameTabRightComposite = null;

	public static Group parentGroup = null;

	public static boolean bChangedGroup = false;
	
	MyBusinessCard _bizCard = null;
	

	boolean bDirBrowseSearchRequest = false;

	DirectoryEvent currentDirEvent = null;

	private int nLastFocus_DirBrowse = 1;

	
	int nMinButtonWidth = 70;
	
	private MessageBar MessageBar_2;
	
	List<String> resolverList = null;

	
	private Composite _commBrowserComboComp = null;

	private Button _AddToUpdateButton = null;

	private void createBrowserGroupFields() {


		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData2 = new FormData();
		// The group label attaches below _nickNameTxt_dirBrowseTab, so createBrowserNickNameFields
		// must run before this method.
		formData2.top = new FormAttachment(_nickNameTxt_dirBrowseTab, 10);
		formData2.left = new FormAttachment(_nickNameTxt_dirBrowseTab, 0, SWT.LEFT);
		aLabel.setLayoutData(formData2);
		aLabel.setText(Messages.addToGroupLab);
		
		
		aLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// On the label's mnemonic, move focus to the group name field
				switch (e.detail) {
					case SWT.TRAVERSE_MNEMONIC:
						if (e.doit) {
							// activate the text field
							_groupNameTxt_dirBrowseTab.setFocus();
						}
						break;
					default:
						// allow the event to be propagated
						break;
				}
			}
		});
		
	      // Add an accessible listener for getting the label's name
		aLabel.getAccessible().addAccessibleListener( new AccessibleAdapter() {
	        @SuppressWarnings("synthetic-access")
			@Override
			public void getName(AccessibleEvent e) {
	           // Screen readers get the label text without its mnemonic marker. The shortcut is
	           // reported as "Alt+" plus the mnemonic character.
	           e.result = SwtUtils.removeMnemonic(Messages.addToGroupLab);
	        }
	        // Add an accessible listener for getting the label's shortcut key
			@SuppressWarnings("boxing")
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
	           e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.addToGroupLab);
	        }
	     });
		
		_groupNameTxt_dirBrowseTab = new Text(browseForNameTabLeftComposite, SWT.BORDER);

		_groupNameTxt_dirBrowseTab.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e1) {

				MessageBar_2.setText("");

				// Whitespace-only input counts as empty: "   " trims to length 0, which disables
				// button 38 and leaves bNewGroupName unchanged.
				if ((_groupNameTxt_dirBrowseTab.getText() != null) && (_groupNameTxt_dirBrowseTab.getText().trim().length() >= 1)) {
					
					bNewGroupName = true;
					
					// If no user has been picked yet, resolve one from the first selected browse
					// row, but only when that row is not a group. This lets the add button become
					// usable without a separate pick. Line 260 repeats the same rule after a group
					// change.
					if (selectedUser == null) {
						
						int[] selectedIndexGroup = _BrowseTable.getSelectionIndices();

						if (selectedIndexGroup != null && selectedIndexGroup.length > 0) {

							if (!isGroup[_BrowseTable.getSelectionIndex()]) {

								// got a non-group entry selected
								CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

								PersonInternal currentPerson = PeopleUtil.getPerson(browseModelIds[selectedIndexGroup[0]], selectedCommunity.getId(), false, false);
								setPersonDisplayName(currentPerson, browseModelNames[selectedIndexGroup[0]]);
								selectedUser = currentPerson;
								
							}
						}

					}
					
					ImHubTreeMgr itm = BuddyListMgr.getInstance().getImHubTreeMgr();
					Node rootNode = itm.getRootNode();
					
					// The add button (id 38) is enabled only when a user is known and the name in
					// the browse row at the table's selection index is not already a public group
					// under the root node. Otherwise the button keeps its current state here; it
					// is never disabled on this path.
					if ((selectedUser != null) && (itm.publicGroupNameExists(rootNode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)) {
						getButton(38).setEnabled(true);
					}
				} else{
					getButton(38).setEnabled(false);
				}
			}
		});




		// The static parentGroup, shared by all instances, pre-fills the group field when it has a
		// name.
		if (((parentGroup != null) && (parentGroup.getName() != null))) {

			_groupNameTxt_dirBrowseTab.setText(parentGroup.getName());

		}



		_ChangeButton_dirBrowseTab = new Button(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData16 = new FormData();
		// The Change button is created before the group text's layout data, because formData15
		// attaches the text's right edge to it.
		formData16.top = new FormAttachment(_groupNameTxt_dirBrowseTab, 0, SWT.CENTER);
		formData16.right = new FormAttachment(100, -10);
		_ChangeButton_dirBrowseTab.setText(Messages.changeBtn);

		// Buttons never narrow below nMinButtonWidth. A caption narrower than 70 gets width 70; a
		// wider one is sized by pack().
		if (calculateStringWidth(Messages.changeBtn, _ChangeButton_dirBrowseTab) < nMinButtonWidth) {
			formData16.width = nMinButtonWidth;
		}
		_ChangeButton_dirBrowseTab.setLayoutData(formData16);
		_ChangeButton_dirBrowseTab.pack();

		_ChangeButton_dirBrowseTab.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent event) {

				MessageBar_2.setText("");

				// let the user pick another group, then come back to this dialog
				ChangeGroupDialog aGroupWiz = new ChangeGroupDialog(addContactDialogShell);
				aGroupWiz.setGroup(parentGroup);
				aGroupWiz.open();

				// The static bChangedGroup flag is read only after open() returns. It is reset at
				// the end so the next use of the Change button starts from false.
				if (bChangedGroup) {

					if (parentGroup != null) {

						// An empty group name leaves both text fields as they are. The trimmed
						// name is written to both the browse tab and the name tab so they stay in
						// step.
						if (parentGroup.getName().length() > 0) {
							_groupNameTxt_dirBrowseTab.setText(parentGroup.getName().trim());
							_groupNameTxt.setText(parentGroup.getName().trim());
						}
						
						if (selectedUser == null) {
							
							int[] selectedIndexGroup = _BrowseTable.getSelectionIndices();

							if (selectedIndexGroup != null && selectedIndexGroup.length > 0) {

								if (!isGroup[_BrowseTable.getSelectionIndex()]) {

									// got a non-group entry selected
									CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

									PersonInternal currentPerson = PeopleUtil.getPerson(browseModelIds[selectedIndexGroup[0]], selectedCommunity.getId(), false, false);
									setPersonDisplayName(currentPerson, browseModelNames[selectedIndexGroup[0]]);
									selectedUser = currentPerson;
									
								}
							}

						}
						
						ImHubTreeMgr itm = BuddyListMgr.getInstance().getImHubTreeMgr();
						Node rootNode = itm.getRootNode();
						
						if ((selectedUser != null) && (itm.publicGroupNameExists(rootNode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)) {
							getButton(38).setEnabled(true);
						}
						
					}

					bChangedGroup = false;
				}
				
				_nameBrowseByName.setFocus();

			}
		});


		FormData formData15 = new FormData();
		formData15.top = new FormAttachment(aLabel, 4);
		formData15.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		// 200 is only a preferred width. The right edge stays 10 pixels left of the Change button.
		formData15.width = 200;
		formData15.right = new FormAttachment(_ChangeButton_dirBrowseTab, -10);
		
		_groupNameTxt_dirBrowseTab.setLayoutData(formData15);

	}

	private void createBrowserNickNameFields() {


		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData1_1 = new FormData();
		// The nickname label attaches below _directoriesCombo, so createBrowserDirectoryFields
		// must run before this method.
		formData1_1.top = new FormAttachment(_directoriesCombo, 10);
		formData1_1.left = new FormAttachment(_directoriesCombo, 0, SWT.LEFT);
		aLabel.setLayoutData(formData1_1);
		aLabel.setText(Messages.nicknameLab);

		
		// _NicknameoptionalLabel, not the local aLabel, gets the mnemonic and accessibility
		// listeners, so it must already exist when this runs.
		_NicknameoptionalLabel.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// On the label's mnemonic, move focus to the nickname field
				switch (e.detail) {
					case SWT.TRAVERSE_MNEMONIC:
						if (e.doit) {
							// activate the text field
							_nickNameTxt_dirBrowseTab.setFocus();
						}
						break;
					default:
						// allow the event to be propagated
						break;
				}
			}
		});
		
	      // Add an accessible listener for getting the label's name
		_NicknameoptionalLabel.getAccessible().addAccessibleListener( new AccessibleAdapter() {
	        @SuppressWarnings("synthetic-access")
			@Override
			public void getName(AccessibleEvent e) {
	           e.result = SwtUtils.removeMnemonic(Messages.nicknameLab);
	        }
	        // Add an accessible listener for getting the label's shortcut key
			@SuppressWarnings("boxing")
			@Override
			public void getKeyboardShortcut(AccessibleEvent e) {
	           e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.nicknameLab);
	        }
	     });
		
		_nickNameTxt_dirBrowseTab = new Text(browseForNameTabLeftComposite, SWT.BORDER);

		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(aLabel, 4);
		formData1.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		formData1.right = new FormAttachment(100,-10);
		_nickNameTxt_dirBrowseTab.setLayoutData(formData1);

	}
	
	private void createBrowserDirectoryFields() {

		Label aLabel = new Label(browseForNameTabLeftComposite, SWT.NONE);
		FormData formData1_1 = new FormData();
		formData1_1.top = new FormAttachment(_commBrowserComboComp, 10);
		formData1_1.left = new FormAttachment(_commBrowserComboComp, 0, SWT.LEFT);
		aLabel.setLayoutData(formData1_1);
		aLabel.setText(Messages.addcontact_dialog_browsetab_directory_label);

		_directoriesCombo = new Combo(browseForNameTabLeftComposite, SWT.BORDER | SWT.READ_ONLY);
		FormData formData1 = new FormData();
		formData1.top = new FormAttachment(aLabel, 4, SWT.LEFT);
		formData1.left = new FormAttachment(aLabel, 0, SWT.LEFT);
		formData1.right = new FormAttachment(100,-10);
		_directoriesCombo.setLayoutData(formData1);
		
		// When another directory is selected, reset the browse table and browse that directory
		_directoriesCombo.addSelectionListener(new SelectionAdapter(){

			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent e) {

				MessageBar_2.setText("");

				if (_directoriesCombo.getSelectionIndex() >= 0) {

					// Keep the previous index so that re-selecting the directory already shown
					// does nothing. Only a real change clears the pending event, resets the table
					// and browses again.
					int oldDirSelection = new Integer(nSelectedBrowseDirectory);
					nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();

					if (oldDirSelection != nSelectedBrowseDirectory) {


						// Clear the stored event and request flag before resetting, so nothing
						// from the previous directory is carried into the new browse.
						currentDirEvent = null;
						bDirBrowseSearchRequest = false;
						resetDirBrowseTable();

						nLastFocus_DirBrowse = 2;

						BrowseAnotherDirectory();

					}
				}
			}
		}); 

	}

	private void createLookupResultsTable() {


		FormData formDataTableLabel = new FormData();
		formDataTableLabel.top = new FormAttachment(0, 10);
		formDataTableLabel.left = new FormAttachment(0, 10);
		formDataTableLabel.right = new FormAttachment(100, -20);

		tableLabel = new Label(enterNameTabRightComposite, SWT.WRAP);
		tableLabel.setText(Messages.addcontact_dialog_search_results_manymatches_label);
		tableLabel.setLayoutData(formDataTableLabel);

		FormData formDataBizCard = new FormData();
		formDataBizCard.top = new FormAttachment(tableLabel, 10);
		formDataBizCard.left = new FormAttachment(0, 10);
		formDataBizCard.right = new FormAttachment(100, -10);

		
		
		_bizCard = new MyBusinessCard(enterNameTabRightComposite, SWT.NONE, null);
		if( _bizCard.isSwtBased() ) {
			// let the SWT based card fill the space down to the bottom
			formDataBizCard.bottom = new FormAttachment( 100,0 );
		}
		_bizCard.setLayoutData(formDataBizCard);	
		_bizCard.setExpandToSpace( true );

		_searchResultsTable = new PersonTable(enterNameTabRightComposite, SWT.FULL_SELECTION | SWT.BORDER);
		
		// On the Mac, use the default font and dispose it with the table
		if (OSUtils.isMac()) {
			// The table owns this font. The dispose listener frees whatever font the table holds
			// when it is disposed.
			_searchResultsTable.getTable().setFont(new Font(null, ImHub.getDefault().getDefaultFontData()));
			_searchResultsTable.getTable().addDisposeListener(new DisposeListener(){
				public void widgetDisposed(DisposeEvent e) {
					((Table)e.getSource()).getFont().dispose();
				}
			});
		}

		_searchResultsTable.getTable().setHeaderVisible(true);
		
		FormData formData2 = new FormData();
		// The results table and the business card both attach 10 pixels below tableLabel and share
		// that area. The height of 100 is a hint; the bottom attachment stretches the table.
		formData2.top = new FormAttachment(tableLabel, 10);
		formData2.bottom = new FormAttachment(100,0);
		formData2.left = new FormAttachment(0, 10);
		formData2.right = new FormAttachment(100, -10);
		formData2.height = 100;
		_searchResultsTable.getTable().setLayoutData(formData2);
		
		 // Add a listener to the table for key traversals
		_searchResultsTable.getTable().addTraverseListener( new TraverseListener() {
			@SuppressWarnings("synthetic-access")
			public void keyTraversed(TraverseEvent e) {
				// Enter key?
				switch (e.detail) {
				// Enter acts only while button 38 is enabled. A null resolverList means add mode,
				// and a non-null one means update mode.
				case SWT.TRAVERSE_RETURN:
					// Is the add button enabled?
					if( getButton(38).isEnabled() ) {
						// Run the add or update action
						MessageBar_2.setText("");
						
						if (resolverList == null) {
							addPressed();
						} else {
							updatePressed();
						}
					}
					break;
				}
			}
		} );


		DynamicTableExtension ext = new DynamicTableExtension();
		DynamicTableColumn dtc = new DynamicTableColumn();
		dtc.id = "title";
		dtc.label = Messages.titleColHeader;
		dtc.index = 0;
		dtc.alignment = SWT.LEFT;
		dtc.width = 125;
		ext.addColumn(dtc);
		
		dtc = new DynamicTableColumn();
		dtc.id = "email";
		dtc.label = Messages.emailColHeader;
		dtc.index = 1;
		dtc.alignment = SWT.LEFT;
		dtc.width = 125;
		ext.addColumn(dtc);

		ext.setLabelProvider(new TableLabelProvider() {
			// Columns are matched by their "id" data rather than their position. A missing
			// directory info, title or email falls back to a placeholder message, and any other
			// column shows "".
			public String getColumnText(Object element, int col) {
				TableColumn column = getColumn(col);
				if (column != null) {
					String colID = (String)column.getData("id");
					if (colID != null && (colID.equals("title") || colID.equals("email")) ) {
						if (element instanceof TablePerson) {
							Person person = ((TablePerson)element).getPerson();
							if (person != null) {
								DirectoryInfo di = person.getDirectoryInfo();
								if (di != null) {
									if (colID.equals("title")) {
										String title = (String) di.get("Title");
										if ((title != null) && (title.length() > 0)) {
											return title;
										}
									} else if (colID.equals("email")) {
										String email = (String) di.get("MailAddress");
										if ((email != null) && (email.length() > 0)) {
											return email;
										}
									}
								}
							}
						}
						
						// no directory info, or this user has no title or email address
						if (colID.equals("title")) {
							return Messages.addcontact_dialog_table_message1;
						} else if (colID.equals("email")) {
							return Messages.addcontact_dialog_table_message2;
						}
					}
				}

				return "";
			}

			public Image getColumnImage(Object element, int col) {
				return null;
			}

			public void dispose() {
			}

		});
		
		_searchResultsTable.addExtension(ext);
		
		
		
		_searchResultsTable.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e1) {

				MessageBar_2.setText("");

				StructuredSelection aSelection = (StructuredSelection) e1.getSelection();
				Object anObj = aSelection.getFirstElement();

				// An empty selection changes nothing: selectedUser and the button states are kept.
				if (anObj != null) {
					if (anObj instanceof TablePerson) {

						selectedUser = ((TablePerson) anObj).getPerson();

						showUserInGroupsMessage(selectedUser);

						
					}
					
					// In update mode the Add-to/Update button is enabled on any selection. In add
					// mode button 38 needs a non-empty group name; here untrimmed length is used,
					// so spaces count.
					if (resolverList != null) {
						
						_AddToUpdateButton.setEnabled(true);
						
					} else {
						
						if (_groupNameTxt.getText().length() > 0) {
							getButton(38).setEnabled(true);
						}
						
					}
					// Once a result is selected, Lookup is disabled.
					_LookupButton.setEnabled(false);
					
				}
			}
		});
		
		_searchResultsTable.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event1) {

				MessageBar_2.setText("");

				// Unlike Enter, a double-click sets selectedUser and runs add or update without
				// checking whether button 38 is enabled.
				if (event1.getSelection() instanceof IStructuredSelection) {

					StructuredSelection aSelection = (StructuredSelection) event1.getSelection();
					Object anObj = aSelection.getFirstElement();

					if (anObj != null) {
						if (anObj instanceof TablePerson) {

							selectedUser = ((TablePerson) anObj).getPerson();

							if (resolverList == null) {
								addPressed();
							} else {
								updatePressed();
							}
							                    
						}
					}

				}
			}
		});
		
		_searchResultsTable.getTableViewer();
	}

	
	
	
}
