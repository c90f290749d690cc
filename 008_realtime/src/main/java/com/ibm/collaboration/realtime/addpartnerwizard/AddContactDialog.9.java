package com.ibm.collaboration.realtime.addpartnerwizard;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.gateway.GatewayCommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STObject;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.directory.Directory;
import com.lotus.sametime.directory.DirectoryEvent;
import com.lotus.sametime.directory.DirectoryListener;
import com.lotus.sametime.directory.DirectoryService;
import com.lotus.sametime.directory.DirectoryServiceListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements PropertyChangeListener
{
	private Composite	composite;

	// Widgets for the lookup and browse-by-name tabs
	private Text                	_groupNameTxt_dirBrowseTab;
	private Button               	_SearchButton_dirBrowseTab;
	private Button               	_downButton;
	private Button               	_upButton;
	private Text               		_nameBrowseByName;
	private Button 					_LookupExternalUserButton;
	private Button 					_SearchUserButton;
	private Combo 					_BrowserCommunitiesCombo;
	private Combo 					_directoriesCombo;
	private PersonTable 			_searchResultsTable;

	List<CommunityInternal> allCommunitiesFlatList = null;
	/**
	 * Index into allCommunitiesFlatList.
	 */
	int nSelectedCommunity = 0;
	Person [] model = null;
	Person selectedUser = null;

	Table _BrowseTable;

	Person[] browseModel = null;
	String[] browseModelNames = null;
	String[] browseModelShortNames = null;
	String[] browseModelIds = null;
	int nSelectedBrowseDirectory = 0;
	boolean[] isGroup = null;

	TabFolder tabFolder;

	TabItem browseForNameTabItem = null;
	Composite browseForNameTabComposite = null;

	boolean bAllowExternalByPolicy = false;

	//Directory Browse
	Directory[] directories = null;
	int nTotalDirBrowseObjectsIndex = 0;
	DirectoryService	m_dirService;
	DirectoryServiceListener m_directorySrvListener;
	List<String> m_dirsTitles = null;
	Directory[] m_dirs;
	Directory	m_openDir;
	Label labelNameRange = null;
	boolean bDirBrowseSearchRequest = false;
	String sDirBrowseSearchName = null;
	DirectoryEvent currentDirEvent = null;
	boolean bMaxDirBrowseResultsReached = false;
	boolean bMinDirBrowseResultsReached = false;
	private int nLastFocus_DirBrowse = 1;

	BuddyList localBuddyList = null;

	DirectoryListener m_directoryListener;
	/**
	 * A value of -1 means no maximum entry count is set on the directory.
	 */
	short m_chunkSize = -1;
	Integer m_request;
	List<String> resolverList = null;

	boolean isSelectBrowserItem =  false;

	Label notificationTip;

	private Composite _commLookupComboComp;

	/**
	 * Must run before any directory is opened, since opening registers m_directoryListener. These
	 * adapters only forward each event to the method of the same name.
	 */
	public void createListeners()
	{
		m_directorySrvListener = new DirectoryServiceListener()
		{
			public void allDirectoriesQueried(DirectoryEvent event)
			{
				AddContactDialog.this.allDirectoriesQueried(event);
			}

			public void allDirectoriesQueryFailed(DirectoryEvent event)
			{
				AddContactDialog.this.allDirectoriesQueryFailed(event);
			}

			public void serviceAvailable(DirectoryEvent event)
			{
				AddContactDialog.this.serviceAvailable(event);
			}

			public void serviceUnavailable(DirectoryEvent event)
			{
				AddContactDialog.this.serviceUnavailable(event);
			}

		};

		m_directoryListener = new DirectoryListener()
		{
			public void directoryOpened(DirectoryEvent event)
			{
				AddContactDialog.this.directoryOpened(event);
			}

			public void directoryOpenFailed(DirectoryEvent event)
			{
				AddContactDialog.this.directoryOpenFailed(event);
			}

			public void entriesQueried(DirectoryEvent event)
			{
				AddContactDialog.this.entriesQueried(event);
			}

			public void entriesQueryFailed(DirectoryEvent event)
			{
				AddContactDialog.this.entriesQueryFailed(event);
			}
		};
	}

	/**
	 * Closes the open directory and detaches the listener, then clears the paging flags. The
	 * search name is kept while a search request is pending, because the directory is reopened to
	 * run that search.
	 */
	public void resetDirBrowseTable()
	{
		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();
		labelNameRange.setText("");
		nTotalDirBrowseObjectsIndex = 0;
		if(m_openDir != null)
		{
			m_openDir.close();
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir = null;
		}

		if(browseModel != null)
			browseModel = null;
		if(browseModelNames != null)
			browseModelNames = null;
		if(browseModelShortNames != null)
			browseModelShortNames = null;
		if(isGroup != null)
			isGroup = null;
		if(browseModelIds != null)
			browseModelIds = null;
		bMinDirBrowseResultsReached = false;
		bMaxDirBrowseResultsReached = false;
		_upButton.setEnabled(false);
		_downButton.setEnabled(false);
		if(!bDirBrowseSearchRequest)
		{
			_nameBrowseByName.setText("");
			sDirBrowseSearchName = null;
		}
	}

	/**
	 * Unlike resetDirBrowseTable, this leaves the open directory and the paging flags untouched.
	 * When no search is pending, it also disables the search button.
	 */
	public void clearDirBrowseTable()
	{
		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();
		labelNameRange.setText("");
		nTotalDirBrowseObjectsIndex = 0;
		if(browseModel != null)
			browseModel = null;
		if(browseModelNames != null)
			browseModelNames = null;
		if(browseModelShortNames != null)
			browseModelShortNames = null;
		if(isGroup != null)
			isGroup = null;
		if(browseModelIds != null)
			browseModelIds = null;
		_upButton.setEnabled(false);
		_downButton.setEnabled(false);
		if(!bDirBrowseSearchRequest)
		{
			_nameBrowseByName.setText("");
			_SearchButton_dirBrowseTab.setEnabled(false);
			sDirBrowseSearchName = null;
		}
	}

	/**
	 * Opening is asynchronous. directoryOpened sends the query, and entriesQueried restores the
	 * arrow cursor. The listener is added on every call, and resetDirBrowseTable removes it.
	 */
	public void BrowseAnotherDirectory()
	{
		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		m_openDir = m_dirs[nSelectedBrowseDirectory];
		m_openDir.addDirectoryListener(m_directoryListener);
		m_openDir.open();
	}

	public void dirBrowseSearch()
	{
		composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
		m_openDir = m_dirs[nSelectedBrowseDirectory];
		m_openDir.addDirectoryListener(m_directoryListener);
		m_openDir.open();
	}

	/**
	 * Called off the UI thread, so the combo is filled through asyncExec while the first directory
	 * is opened right away. Directories with an empty title are not added to the combo, but the
	 * combo text is still set to the first title.
	 */
	public void allDirectoriesQueried(DirectoryEvent event)
	{
		directories = event.getDirectories();
		for (Directory directory : directories)
			m_dirsTitles.add(directory.getTitle());
		m_dirs = directories;

		if (directories.length > 0)
		{
			if(directories.length > 1)
			{
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						for (Directory directory : directories)
						{
							String title = directory.getTitle();
							if (title.length() > 0) {
								_directoriesCombo.add(title);
							}
						}
						nSelectedBrowseDirectory = 0;
						_directoriesCombo.setText(directories[0].getTitle());
					}
				});
				m_openDir = m_dirs[0];
				m_openDir.addDirectoryListener(m_directoryListener);
				m_openDir.open();
			}
			else
			{
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						String title = directories[0].getTitle();
						if (title.length() > 0) {
							_directoriesCombo.add(title);
						}
						_directoriesCombo.setText(directories[0].getTitle());
					}
				});
				m_openDir = m_dirs[0];
				m_openDir.addDirectoryListener(m_directoryListener);
				m_openDir.open();
			}

		}
	}

	public void allDirectoriesQueryFailed(DirectoryEvent event)
	{
	}

	public void serviceAvailable(DirectoryEvent event)
	{
		m_dirService.queryAllDirectories();
	}

	public void serviceUnavailable(DirectoryEvent event)
	{
	}

	/**
	 * A chunk size of -1 means the directory's own page size is kept. A search request with a null
	 * or empty name sends no query, so m_request and the table stay unchanged.
	 */
	public void directoryOpened(DirectoryEvent event)
	{
		if(m_chunkSize>-1)
		{
			m_openDir.setMaxEntries(m_chunkSize);
		}
		if(bDirBrowseSearchRequest)
		{
			if(sDirBrowseSearchName != null && sDirBrowseSearchName.length()>0)
			{
				m_request = event.getDirectory().queryEntries(sDirBrowseSearchName);
			}
		}
		else
			m_request = event.getDirectory().queryEntries(false);
	}

	public void directoryOpenFailed(DirectoryEvent event)
	{
	}

	/**
	 * Runs on the directory callback thread. The parameter hides the field of the same name, and
	 * the field is set only from the first reply. The arrays are built here and read later by the
	 * UI runnables posted below.
	 */
	public void entriesQueried(DirectoryEvent currentDirEvent)
	{
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			}
		});
		// Only the reply to the latest queryEntries call is shown. Replies to earlier requests are
		// dropped, so a slow old page cannot overwrite a newer one.
		if(currentDirEvent.getRequestId().equals(m_request))
		{
			if(this.currentDirEvent == null)
				this.currentDirEvent = currentDirEvent;
			STObject [] entries = currentDirEvent.getEntries();
			browseModel = new Person[entries.length];
			browseModelNames = new String[entries.length];
			browseModelShortNames = new String[entries.length];
			isGroup = new boolean[entries.length];
			browseModelIds = new String[entries.length];
			nTotalDirBrowseObjectsIndex = entries.length;
			for (int i = 0 ; i < entries.length; i++) {
				if (entries[i] instanceof STGroup) {
					isGroup[i] = true;
					browseModelNames[i] = entries[i].getName();
					browseModelShortNames[i] = ((STGroup)entries[i]).getName();
					STId id = entries[i].getId();
					browseModelIds[i] = id.getId();
				} else {
					isGroup[i] = false;
					STId id = entries[i].getId();
					browseModelIds[i] = id.getId();
					// Wrap the name in a left-to-right embedding for display
					String embeddedName = SwtUtils.wrapLeftToRightEmbedding(entries[i].getName());
					browseModelNames[i] = embeddedName;
					browseModelShortNames[i] = ((STUser)entries[i]).getNickName();
				}
			}
			// At the end of the list the down button is disabled; at the start the up button is
			// disabled.
			bMaxDirBrowseResultsReached = (currentDirEvent.isAtEnd() ? true : false);
			bMinDirBrowseResultsReached = (currentDirEvent.isAtStart() ? true : false);
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					for (int i = 0; i < nTotalDirBrowseObjectsIndex; i++) {
						TableItem nextItem = new TableItem(_BrowseTable, SWT.NONE);
						nextItem.setText(new String[] {browseModelShortNames[i], browseModelNames[i]});
						if (isGroup[i]) {
							nextItem.setImage(ImageCache.getImage(ImHub.getDefault(), "icon" + File.separator + "ST_Public_Group.png")//$NON-NLS-1$ //$NON-NLS-2$
									);
						}
					}
					_upButton.setEnabled(bMinDirBrowseResultsReached ? false : true);
					_downButton.setEnabled(bMaxDirBrowseResultsReached ? false : true);
					if(isSelectBrowserItem){
						isSelectBrowserItem = false;
						_BrowseTable.select(0);
					}else{
						_BrowseTable.select(0);
						_BrowseTable.setFocus();
					}
					labelNameRange.setText(new StringBuilder(String.valueOf(browseModelNames[0])).append(" - ")
							.append(browseModelNames[nTotalDirBrowseObjectsIndex - 1]).toString());//$NON-NLS-1$
					labelNameRange.setVisible(true);
				}
			});

			CommunityInternal currentCommunity = allCommunitiesFlatList.get(nSelectedCommunity);
			if(null == currentCommunity)
			{
				return;
			}

			// The first entry becomes selectedUser only when it is a person. If it is a group,
			// selectedUser keeps its previous value.
			if(isGroup[0] == false)
			{
				PersonInternal person = PeopleUtil.getPerson(browseModelIds[0], currentCommunity.getId(), false , false);
				person.setDisplayName(browseModelNames[0]);
				selectedUser = person;
			}
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// A value of 1 means the communities combo last had focus and 2 means the
					// directories combo. Any other value leaves focus where the table put it.
					switch (nLastFocus_DirBrowse) {
						case 1:
							_BrowserCommunitiesCombo.setFocus();
							break;
						case 2:
							_directoriesCombo.setFocus();
							break;
					}

					// Enabled only when the group name field holds at least one character.
					getButton(38).setEnabled(
							(_groupNameTxt_dirBrowseTab.getText() != null)
									&& (_groupNameTxt_dirBrowseTab.getText().length() >= 1));
				}
			});
		}
		else
		{
			return;
		}
	}

	public void entriesQueryFailed(DirectoryEvent event)
	{
	}

	private void removeListeners()
	{
		if (model != null) {
			for (Person nextPerson : model) {
				if (nextPerson != null) {
					nextPerson.removePropertyChangeListener(this);
				}
			}
		}
	}

	/**
	 * Skipped once the table is disposed, as it is when the dialog closes.
	 */
	private void resetTable()
	{
		if (!_searchResultsTable.getTable().isDisposed()) {
			_searchResultsTable.clear();
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		if (event.getSource() instanceof Person) {
			final Person person = (Person) event.getSource();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					_searchResultsTable.refresh(person);
				}
			});
		}
	}

	//show or hide external button
	private void showHideExternalButton()
	{
		if(bAllowExternalByPolicy)
		{
			//lookup external user button
			FormData currentData = (FormData)_LookupExternalUserButton.getLayoutData();
			currentData.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM);
			showWidget(_LookupExternalUserButton);
			showWidget(_SearchUserButton);
			_LookupExternalUserButton.setEnabled(true);
			_LookupExternalUserButton.setSelection(false);
			_SearchUserButton.setEnabled(true);
			_SearchUserButton.setSelection(true);
			//community resolve combo
			FormData currentData2 = (FormData)_commLookupComboComp.getLayoutData();
			currentData2.top = new FormAttachment(_LookupExternalUserButton,10,SWT.BOTTOM);
			currentData2.left = new FormAttachment(_LookupExternalUserButton,0,SWT.LEFT);
			_commLookupComboComp.setLayoutData(currentData2);
		}
		else
		{
			//external button - hide
			FormData currentData = (FormData)_LookupExternalUserButton.getLayoutData();
			currentData.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM);
			hideWidget(_LookupExternalUserButton);
			hideWidget(_SearchUserButton);
			_LookupExternalUserButton.setEnabled(false);
			_LookupExternalUserButton.setSelection(false);
			_SearchUserButton.setEnabled(false);
			_SearchUserButton.setSelection(false);
			//community resolve combo
			FormData currentData2 = (FormData)_commLookupComboComp.getLayoutData();
			currentData2.top = new FormAttachment(0, 10);
			currentData2.left = new FormAttachment(_SearchUserButton,0,SWT.LEFT);
			_commLookupComboComp.setLayoutData(currentData2);
		}
	}

	/**
	 * The width is the standard dialog button width, or wider if the label needs more room.
	 */
	private void setButtonFormLayoutData(Button button) {
		if (button != null) {
			FormData layoutData = (FormData) button.getLayoutData();
			int buttonWidth = Math.max(convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH),
					button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
			layoutData.width = buttonWidth;
		}
	}

	/**
	 * Returns null when the id is acceptable, otherwise a message to show. The address form is
	 * checked before the internal-domain test.
	 */
	private String isValidExternalContactId( String id, String stId ) {
	    String errorMsg = null;
	    if ( !isEmailAddress(id) ) {
	        errorMsg = Messages.addcontact_dialog_external_user_warning;
	    } else if ( GatewayCommunityMgr.getInstance().isInternalCommunityDomain(id, stId) ) {
	        errorMsg = NLS.bind(Messages.internalDomainNotValidForExternalContact, id);
	    }

	    return errorMsg;
	}

	/** Checks whether given input is in email address form.
	 *
	 * This is only a string form check.  To check the form is internal versus external, use isValidExternalContactId().
	 *
	 * @param   testString  the String to check
	 * @return								true if the input is an email address form else false
	 */
	private boolean isEmailAddress(String testString){
		boolean bResult =  false;

		if ((testString != null) && (testString.trim().length() > 0)){
			String trimmedInputString = testString.trim();
			int atIndex = trimmedInputString.indexOf( "@" ); //$NON-NLS-1$
			if ((atIndex > 0) && (trimmedInputString.length() > (atIndex + 1))) {
				bResult = true;
			}
		}//end testString not null

		return bResult;
	}


	/**
	 * Show to a user that he is already in your available groups.
	 * @param person
	 */
	private void showUserInGroupsMessage(Person person)
	{
		if (localBuddyList.containsPerson(person, false))
		{
			StringBuffer sbGroups = new StringBuffer("");//$NON-NLS-1$
			Group groups[] = cleanupDups(localBuddyList.getGroups(person, true));
			for (int i = 0; i < groups.length; i++)
			{
				if (groups[i] != null) {
					sbGroups.append(AddUtil.escapeMnemonics(getPath(groups[i])));
					if (i < groups.length - 1)
						sbGroups.append(", "); //$NON-NLS-1$
				}
			}

			Object pars[] = null;
			String message;
			if (groups.length > 1) {
				pars = new Object[2];
				pars[0] = person.getDisplayName();
				pars[1] = sbGroups;
				message = NLS.bind(Messages.addcontact_dialog_name_appears_multiple_groups, pars);
			}
			else {
				pars = new Object[2];
				pars[0] = person.getDisplayName();
				pars[1] = sbGroups;
				message = NLS.bind(Messages.addcontact_dialog_name_appears, pars);
			}
			notificationTip.setText(message);
		}
		else
		{
			notificationTip.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the path from the root down, joined with backslashes, for example "Work\Team\Sub".
	 */
	private String getPath(Group lastChild)
	{
		Group myParent = lastChild.getParentGroup();
		if (myParent != null)
			return getPath(myParent) + "\\" + lastChild.getName(); //$NON-NLS-1$
		else
			return lastChild.getName();
	}

	/**
	 * Removes repeats in place, keeping the first occurrence and its order. The passed array is
	 * changed. For example [A,B,A,C,B] gives newLength 5-2=3 and [A,B,C]. A null already in the
	 * input is not subtracted, so the result then ends with a null slot, which callers skip.
	 */
	private Group[] cleanupDups(Group[] groups)
	{
		int newLength = groups.length;
		for (int i = 0 ; i < groups.length - 1 ; i++)
		{
			for (int j = i + 1 ; j < groups.length ; j++)
			{
				if (groups[i] != null) {
					if (groups[i].equals(groups[j]))
					{
						groups[j] = null;
						newLength--;
					}
				}
			}
		}

		Group[] newGroups = new Group[newLength];
		int k = 0;
		for (int m = 0 ; m < groups.length ; m++)
		{
			if (groups[m] != null) {
				newGroups[k++] = groups[m];
			}
		}

		return newGroups;
	}


	/**
	 * Only the tab item is disposed. The composite is kept so showBrowseForName can attach it
	 * again, and the tab is then added at the end of the folder.
	 */
	private void hideBrowseForName() {
        if (browseForNameTabItem != null) {
        	browseForNameTabItem.dispose();
        	browseForNameTabItem = null;
        }
	}

	private void showBrowseForName() {
		if (browseForNameTabItem == null) {
			browseForNameTabItem = new TabItem(tabFolder, SWT.NONE);
			browseForNameTabItem.setText(Messages.addcontact_dialog_browse_tab_title);
			browseForNameTabItem.setControl(browseForNameTabComposite);
		}
	}

	/**
	 * Sets the list of names to resolve, dropping names that are empty after cleanup.
	 * @param resolvers
	 */
	public void setResolverMode(List<String> resolvers) {
		List<String> names = new ArrayList<String>(resolvers.size());
		for (String nextName : resolvers) {
			String cleanName = cleanupName(nextName);
			if (cleanName.length() > 0) {
				names.add(cleanName);
			}
		}
		resolverList = names;
	}

}
