package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.lotus.sametime.directory.DirectoryEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements PropertyChangeListener
{
	private Combo _directoriesCombo;
	
	private Text _nameBrowseByName;
	private Button _SearchButton_dirBrowseTab;
	private Button _upButton;
	private Button _downButton;
	private Text _groupNameTxt_dirBrowseTab;
	
	/**
	 * Indexed by nSelectedCommunity; the browse handlers resolve person ids against that entry.
	 */
	List<CommunityInternal> allCommunitiesFlatList = null;
	int nSelectedCommunity = 0;
	Person selectedUser = null;
	//Search Browse Table
	Table _BrowseTable;

	private Menu contextMenu;
	
	String[] browseModelNames = null; 
	String[] browseModelIds = null;
	int nSelectedBrowseDirectory = 0;
	/**
	 * isGroup, browseModelNames and browseModelIds are parallel arrays indexed by browse table
	 * row, so all three must be rebuilt together whenever the rows change.
	 */
	boolean[] isGroup = null;  // whether each browse table row is a group or a user
	
	Composite browseForNameTabRightComposite = null;

	Label labelNameRange = null;
	
	boolean bDirBrowseSearchRequest = false;
	String sDirBrowseSearchName = null;
	DirectoryEvent currentDirEvent = null;
	boolean bMaxDirBrowseResultsReached = false;
	boolean bMinDirBrowseResultsReached = false;
	private int nLastFocus_DirBrowse = 1;
	
	Integer m_request;
	
	private MessageBar MessageBar_2 = null;


	private void createBrowserSearchArea()
	{

		// Name:  [       ] Search
		
		Label label = new Label(browseForNameTabRightComposite, SWT.NONE);
		FormData fd = new FormData();

		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 10);
		label.setLayoutData(fd); 
		label.setText(Messages.findNamesStartingWith);
		
		label.pack();
		

		// add Name Search field
		_nameBrowseByName = new Text(browseForNameTabRightComposite, SWT.BORDER);

		// add Search button
		_SearchButton_dirBrowseTab = new Button(browseForNameTabRightComposite, SWT.NONE);
		_SearchButton_dirBrowseTab.setEnabled(false);
		_SearchButton_dirBrowseTab.setText(Messages.addgroup_dialog_label6);  // search
		_SearchButton_dirBrowseTab.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				// Every action handler clears the message bar first so a message from an earlier
				// action is not left showing.
				MessageBar_2.setText(""); //clear from last operation
				if(_nameBrowseByName.getText().length()>0)
				{
					String nameFilter = _nameBrowseByName.getText(); 
					// The trimmed text is written back so the field shows exactly the name that
					// was searched.
					sDirBrowseSearchName = nameFilter.trim();
					_nameBrowseByName.setText(sDirBrowseSearchName);

					if(sDirBrowseSearchName != null && sDirBrowseSearchName.length() >0 )
					{	
						// Paging is disabled while a new search runs, since the old page position
						// no longer applies.
						_upButton.setEnabled(false);
						_downButton.setEnabled(false);
						
						// The directory is captured when the search starts, so changing the combo
						// later does not affect this search.
						nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();
						
						bDirBrowseSearchRequest = true;

						resetDirBrowseTable();
						
						nLastFocus_DirBrowse = 3;
						dirBrowseSearch();						
					}
					
				}
			}
		});

		
		//position "search" button
		fd = new FormData(); 		
		fd.top = new FormAttachment(_nameBrowseByName, 0, SWT.CENTER);
		fd.right = new FormAttachment(100, -10);
		_SearchButton_dirBrowseTab.setLayoutData(fd);
		
		//position "name:" text box 
		fd = new FormData(); 		
		fd.top =  new FormAttachment(label, 4);
		fd.left =  new FormAttachment(label, 0,SWT.LEFT );
		fd.right = new FormAttachment(_SearchButton_dirBrowseTab, -10);
		_nameBrowseByName.setLayoutData(fd); 
		_nameBrowseByName.setEnabled(true);
		
		
		// The CR branch repeats the Search button handler, so keep the two in step.
		_nameBrowseByName.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				//If "Tab" let it switch to the Search Button
				if(e.character == SWT.TAB) {
					// Tab also falls into the else branch below, so Search is re-enabled from the
					// trimmed text.
					String nameFilter = _nameBrowseByName.getText().trim(); 
					_nameBrowseByName.setText(nameFilter);
					
					if(nameFilter.length()>0 ){
						// Focus moves to Search only when there is something to search for;
						// otherwise Tab keeps its normal traversal.
						_SearchButton_dirBrowseTab.setFocus();	
					}
				}
				if (e.character == SWT.CR)  // CR	
				{
					if(_nameBrowseByName.getText().length()>0)
					{
						String nameFilter = _nameBrowseByName.getText();  // we need to do work on the text inside the filter and set it back
						sDirBrowseSearchName = nameFilter.trim();
						_nameBrowseByName.setText(sDirBrowseSearchName);						
						if(sDirBrowseSearchName != null && sDirBrowseSearchName.length() >0 )
						{	
							_upButton.setEnabled(false);
							_downButton.setEnabled(false);
							
							nSelectedBrowseDirectory = _directoriesCombo.getSelectionIndex();
							
							bDirBrowseSearchRequest = true;
							
							resetDirBrowseTable();
							
							nLastFocus_DirBrowse = 3;
							dirBrowseSearch();									
						}						
					}				
				}	
				else
				{
					// This checks the untrimmed length, so a blank-only entry enables Search, but
					// the handler trims it and runs nothing.
					_SearchButton_dirBrowseTab.setEnabled(_nameBrowseByName.getText().length()>0) ;
				}
			}
		});	
		

		
		_upButton = new Button(browseForNameTabRightComposite, SWT.NONE);
		_upButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				MessageBar_2.setText(""); //clear from last operation
				if(!bMinDirBrowseResultsReached)
				{
					// Going back means a later page exists, so the end-of-results flag is cleared.
					bMaxDirBrowseResultsReached = false;
					clearDirBrowseTable();
					// Keeps the value returned by queryEntries; true asks for the previous page.
					m_request = currentDirEvent.getDirectory().queryEntries(true); // back
				}
			}
		});
		//Control background color of button
		_upButton.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		
		fd = new FormData();
		fd.top = new FormAttachment(_nameBrowseByName,10);
		fd.left =  new FormAttachment(0, 10);
		_upButton.setLayoutData(fd); 
		_upButton.setEnabled(false);
		_upButton.setImage(ImageCache.getImage(ImHub.getDefault(),"icon" + File.separator + "ST_Previous_Off.png")); //$NON-NLS-1$
		_upButton.setToolTipText(Messages.accessibilityPreviousText);	
		_upButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		public void getName(AccessibleEvent e) {
		e.result = Messages.accessibilityPreviousText;
		   }
		});
		
		// Shows the name range of the current page, placed between the previous and next buttons.
		labelNameRange = new Label(browseForNameTabRightComposite, SWT.CENTER);

		
		_downButton = new Button(browseForNameTabRightComposite, SWT.NONE);
		fd = new FormData();
		fd.right =  new FormAttachment(100, -10);
		fd.top = new FormAttachment(_upButton, 0, SWT.TOP);
		_downButton.setEnabled(false);
		_downButton.setLayoutData(fd); 
		_downButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				MessageBar_2.setText(""); //clear from last operation
				if(!bMaxDirBrowseResultsReached)
				{
					bMinDirBrowseResultsReached = true;
					clearDirBrowseTable();
					// false asks for the next page.
					m_request = currentDirEvent.getDirectory().queryEntries(false); // next
				}
			}
		});
		_downButton.setImage(ImageCache.getImage(ImHub.getDefault(),"icon" + File.separator + "ST_Next_Off.png")); //$NON-NLS-1$
		_downButton.setToolTipText(Messages.accessibilityNextText);	
		_downButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
		public void getName(AccessibleEvent e) {       	
		e.result = Messages.accessibilityNextText;
		   }
		});		
		_BrowseTable = new Table(browseForNameTabRightComposite, SWT.FULL_SELECTION | SWT.BORDER);
		
		_BrowseTable.setLinesVisible(true);
		_BrowseTable.setHeaderVisible(true);
		_BrowseTable.setEnabled(true);
		_BrowseTable.setLinesVisible(false);
		
		
		fd = new FormData();
		fd.right = new FormAttachment(_downButton, -10);
		fd.left = new FormAttachment(_upButton, 10);
		fd.top = new FormAttachment(_upButton, 0, SWT.CENTER);
		labelNameRange.setLayoutData(fd);		
		
		fd = new FormData();
		fd.bottom = new FormAttachment(100, 0);
		fd.right = new FormAttachment(100, -10);
		fd.top = new FormAttachment(_upButton, 10);
		fd.left = new FormAttachment(0, 10);
		// Height hint only; the bottom attachment stretches the table to fill the composite.
		fd.height=100;
		_BrowseTable.setLayoutData(fd);
		 
        @SuppressWarnings("unused")
		TableViewer tableViewer = new TableViewer(_BrowseTable);
       
		TableColumn column = new TableColumn(_BrowseTable,SWT.NONE);
		column.setWidth(200);
		column.setText(Messages.shortnameColHeader);
		
		TableColumn column1 = new TableColumn(_BrowseTable,SWT.NONE);
		column1.setWidth(200);
		column1.setText(Messages.nameColHeader);
		
		_BrowseTable.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent event) {
				MessageBar_2.setText(""); //clear from last operation
				int[] selctionindices = _BrowseTable.getSelectionIndices();
				// By default, OK-style button 38 is enabled only while the group name field has
				// non-blank text.
				getButton(38).setEnabled((null!=_groupNameTxt_dirBrowseTab.getText()&&_groupNameTxt_dirBrowseTab.getText().trim().length()>0));

				if(selctionindices != null && selctionindices.length > 0)
				{
					if(isGroup[_BrowseTable.getSelectionIndex()] == true)
					{
						/*
						 * Determine if the groupname already exists
						 */
						ImHubTreeMgr treemgr = BuddyListMgr.getInstance().getImHubTreeMgr();
						Node rootnode = treemgr.getRootNode();
						
						// For a group row this overrides the rule above: adding is allowed only
						// when no public group with that name exists yet.
						getButton(38).setEnabled(!treemgr.publicGroupNameExists(rootnode, browseModelNames[_BrowseTable.getSelectionIndex()]));
					} else {
						// Only the first selected row is used for a user.
						int i = 0;
						CommunityInternal selectedcomm = allCommunitiesFlatList.get(nSelectedCommunity);
						PersonInternal person;
						person = PeopleUtil.getPerson(browseModelIds[selctionindices[i]], selectedcomm.getId(), false, false);
						// The table name becomes the display name of the looked-up person before
						// it is stored as selectedUser.
						setPersonDisplayName(person, browseModelNames[selctionindices[i]]);
						selectedUser = person;

						showUserInGroupsMessage(selectedUser);						
					}
				}
			}
		});

		_BrowseTable.addMouseListener(new MouseListener() {

			// Double-click follows the same rule as the Add button: users are always added, groups
			// only when the name is not taken.
			public void mouseDoubleClick(MouseEvent e) {
				if (isGroup[_BrowseTable.getSelectionIndex()] == false) {
					addPressed();
				} else {
					/*
					 * Determine if the groupname already exists
					 */
					ImHubTreeMgr treemgr = BuddyListMgr.getInstance()
							.getImHubTreeMgr();
					Node rootnode = treemgr.getRootNode();

					if (treemgr
							.publicGroupNameExists(
									rootnode,
									browseModelNames[_BrowseTable
											.getSelectionIndex()]) == false) {
						addPressed();
					}
				}
			}

			public void mouseDown(MouseEvent e) {
				if (SwtUtils.rightClick(e)) {
					// dispose menu items and create new menu
					if (contextMenu != null && contextMenu.isDisposed() == false) {
						// Items are disposed from the end, because disposing one shifts the
						// indices of the items after it.
						for (int i = contextMenu.getItemCount() - 1; i >= 0; i--) {
							contextMenu.getItem(i).dispose();
						}
					}

					// A new menu with the business card item is built only for user rows; for a
					// group row, the existing menu is shown with its items already removed.
					if (isGroup[_BrowseTable.getSelectionIndex()] == false) {
						int currentSelectionIndices[] = _BrowseTable
								.getSelectionIndices();
						CommunityInternal selectedcomm = allCommunitiesFlatList
								.get(nSelectedCommunity);
						PersonInternal person = PeopleUtil.getPerson(
								browseModelIds[currentSelectionIndices[0]],
								selectedcomm.getId(), false, false);
						
						// The person is captured by the menu listener, so the card shows the name
						// from the row that was right-clicked.
						person.setDisplayName(browseModelNames[currentSelectionIndices[0]]);

						// Put context menu item
						contextMenu = new Menu(_BrowseTable.getShell(), SWT.POP_UP);
						MenuItem item = new MenuItem(contextMenu, SWT.NONE);
						item.setText(ImHub.getDefault().getPluginProperty(
								ImHub.LABEL_VIEW_BUS_CARD));
						
						// on selection of menu item, display bus card
						item.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								showCard(person);
							}

						});
					}
					contextMenu.setVisible(true);
				}
			}

			public void mouseUp(MouseEvent e) {
			}

		});
		_BrowseTable.addKeyListener( new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				MessageBar_2.setText(""); //clear from last operation
				if (e.character == SWT.CR)  // CR	
				{
					// getSelectionIndex is -1 when nothing is selected; this check keeps the
					// isGroup lookup in range.
					if(_BrowseTable.getSelectionIndices() != null && _BrowseTable.getSelectionIndex() >= 0)
					{
						if(isGroup[_BrowseTable.getSelectionIndex()] == false)
						{
							addPressed();
						}
						else
						{
							/*
							 * Determine if the groupname already exists
							 */
								ImHubTreeMgr treemgr = BuddyListMgr.getInstance().getImHubTreeMgr();
								Node rootnode = treemgr.getRootNode();
								if(treemgr.publicGroupNameExists(rootnode, browseModelNames[_BrowseTable.getSelectionIndex()]) == false)
								{
									addPressed();
								}

						}
					}
				}
			}
		});
		
	}
}
