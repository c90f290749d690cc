package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.gateway.GatewayCommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.directory.Directory;
import com.lotus.sametime.directory.DirectoryEvent;
import com.lotus.sametime.directory.DirectoryListener;
import com.lotus.sametime.directory.DirectoryService;
import com.lotus.sametime.directory.DirectoryServiceListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements
		PropertyChangeListener {


	private Composite composite;
	private Combo _LookupCommunitiesCombo;
	private Combo _BrowserCommunitiesCombo;


	private Combo _directoriesCombo;
	private Combo _providersCombo;

	private Text _nameEnterName;
	private Text _nameBrowseByName;
	private Text _groupNameTxt;
	private Text _groupNameTxt_dirBrowseTab;
	private Text _nickNameTxt;
	private Text _nickNameTxt_dirBrowseTab;
	private Button _LookupButton;
	private Button _SearchButton_dirBrowseTab;
	private Button _LookupExternalUserButton;

	private Label _NameLabel;

	List<CommunityInternal> allCommunitiesFlatList = null;

	// index in combo of selected community
	int nSelectedCommunity = 0;

	Person selectedUser = null;

	boolean bGateways = false;

	private MessageBar MessageBar_2;

	Table _BrowseTable;

	Person[] browseModel = null;

	String[] browseModelNames = null;

	String[] browseModelShortNames = null;

	String[] browseModelIds = null;

	// index in combo of selected directory for Directory's browsing
	int nSelectedBrowseDirectory = 0;
	
	boolean[] isGroup = null;

	List<GroupNode> existingGroupNodesList = null;

	protected int _retValue = 1;

	boolean bNewGroupName = false;

	public static Group parentGroup = null;

	public static boolean bChangedGroup = false;

	boolean bAllowExternalByPolicy = false;

	boolean bAllowDirBrowsingByPolicy = false;

	boolean bDirBrowseSelected = false;

	Directory[] directories = null;

	int nTotalDirBrowseObjectsIndex = 0;
	DirectoryService m_dirService;
	DirectoryServiceListener m_directorySrvListener;
	List<String> m_dirsTitles = null;
	Directory[] m_dirs;
	Directory m_openDir;
	Label labelNameRange = null;
	boolean bDirBrowseSearchRequest = false;
	String sDirBrowseSearchName = null;
	DirectoryEvent currentDirEvent = null;
	boolean bMaxDirBrowseResultsReached = false;
	boolean bMinDirBrowseResultsReached = false;
	DirectoryListener m_directoryListener;

	List<String> resolverList = null;

	Table resolverTable;


	private void addPressed() {

		// The combo's selection index is used directly as an index into allCommunitiesFlatList, so
		// the combo entries must stay in the same order as that list and an entry must be
		// selected.
		CommunityInternal selectedCommunity = allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
		if (selectedCommunity == null) {
			return;
		}
		String selectedCommunityId = selectedCommunity.getId();
		// if resolver used ...
		if (resolverList != null) {
			// find which checkboxes was checked
			TableItem[] tableItems= resolverTable.getItems();
			// Every checked row is added, and the buddy list is saved once for all rows. The
			// dialog then closes even when no row was checked.
			Object objToPut = null;
			PrivateGroup parentPrivateGroup = (PrivateGroup)parentGroup;

			for (TableItem tableItem : tableItems) {
				if (!tableItem.getChecked()) {
					continue;
				}
				objToPut = tableItem.getData("PERSON");
				if (objToPut instanceof Person) {
					addPerson((Person)objToPut,parentPrivateGroup,true);
					ImHubUtil.sendPartnerAddedEvent((Person)objToPut, parentPrivateGroup);
				}
				else {
					// Rows that do not hold a Person must hold a GroupInfo. A subgroup already in
					// the parent is skipped, with no event.
					GroupInfo groupInfo = (GroupInfo)objToPut;
					GroupInternal localGroup = GroupUtil.getGroup(groupInfo.getGroupType(),
							groupInfo.getId(),
							selectedCommunityId);
					localGroup.setName(groupInfo.getDisplayName());
					localGroup.setDescription(groupInfo.getDescription());
					if (! parentPrivateGroup.containsSubGroup(localGroup)) {
						parentPrivateGroup.addSubGroup(localGroup);
						ImHubUtil.sendGroupAddedEvent(localGroup);
					}
				}
			}

			BuddyListMgr.getInstance().saveBuddyList();
			// now since we "added" - can return from dialog
			close();
			return;
		}
		
		// isGroup, browseModelIds and browseModelNames are parallel arrays indexed by table row. A
		// group row is added as a root public group, and a table row must be selected.
		if (bDirBrowseSelected && isGroup[_BrowseTable.getSelectionIndex()]) {
			String groupName = null;
			GroupInternal group = GroupUtil.getGroup("public",
					browseModelIds[_BrowseTable.getSelectionIndex()], selectedCommunityId);
			
			if(groupName == null || "".equals(groupName.trim())) {
				groupName = browseModelNames[_BrowseTable.getSelectionIndex()];
			}

			group.setExpanded(true);
			group.setName(groupName);

			BuddyListMgr.getInstance().addRootGroup(group);
			BuddyListMgr.getInstance().saveBuddyList();

			ImHubUtil.sendGroupAddedEvent(group);

			showConfirmationMessage(NLS.bind(
					Messages.confirmationMsgPubGroup, new String[] { groupName })); //$NON-NLS-1$

			cleanUpAfterAddContact();

			return;
		}


		// With no chosen user and external contacts not allowed, any non-empty text other than the
		// placeholder address starts a search and returns instead of adding.
		if (selectedUser == null && bAllowExternalByPolicy == false) {
			if (_nameEnterName.getText() != null) {
				if (_nameEnterName.getText().length() >= 1
						&& !_nameEnterName.getText().trim()
						.equalsIgnoreCase("user@example.com")) {
					prepareTableForSearch(true);
					return;
				}
			}
		} else if (bAllowExternalByPolicy == true) {

			// When external lookup is checked, the typed id is validated and turned straight into
			// a Person. On an error the dialog keeps the typed text and adds nothing.
			if (_LookupExternalUserButton.getSelection()) {

				String lookedUpName = _nameEnterName.getText().trim();
				String errMsg = isValidExternalContactId(lookedUpName, selectedCommunity.getId());

				if (errMsg != null) {
					MessageDialog.openError(getShell(), Messages.addWindowTitle, errMsg);
					return;
				}

				if (bGateways == true) {

					String provName = _providersCombo.getText();
					String provId = GatewayCommunityMgr.getInstance().getGatewayCommunityName(selectedCommunity.getId(), provName);
					selectedUser = PeopleUtil.getPerson(lookedUpName, selectedCommunity.getId(), provId, true);
					// The stored gateway community is reset only when it differs from the chosen
					// provider and the preference allows it.
					if(isGatewayCommunityDifferent((PersonInternal)selectedUser, provId)  && enableGatewayCommunityProvReset()) {
						PeopleUtil.getPeopleService().resetGatewayCommunity(selectedUser, provId, 0L);
					}
				} else {
					// If gateways are not used we create Person object without gateway community
					selectedUser = PeopleUtil.getPerson(lookedUpName, selectedCommunity.getId(), true);
				}
			}
		}

		if (bDirBrowseSelected == false) {
			getButton(38).setEnabled(false);
		}

		// The input fields are cleared before the add runs, so they stay cleared even if the add
		// fails.
		_LookupButton.setEnabled(false);
		_nameEnterName.clearSelection();
		_nameEnterName.setText("");

		if (bDirBrowseSelected == false) {
			resetToSmallDialog();
			_LookupExternalUserButton.setSelection(false);
			_NameLabel.setText(Messages.username);
			this.getShell().pack();
		}


		// selectedUser can still be null here, for example on empty input. The call then does
		// nothing.
		addSelectedUserToBuddyList(selectedCommunity);
	}
	
	/**
	 * This is a null-aware comparison. Both null counts as equal, and one null against a value
	 * counts as different.
	 */
	private boolean isGatewayCommunityDifferent(PersonInternal person, String newCommunityName) {
		boolean result = false;
		String oldCommunityName = person.getGatewayCommunity();
		if(newCommunityName != null){
			if(!newCommunityName.equals(oldCommunityName)) {
				result = true;
			}
		} else {
			if(oldCommunityName != null) {
				result = true;
			}
		}
		return result;
	}

	private boolean enableGatewayCommunityProvReset() {
		// The preference is read from the people node and defaults to true when unset.
		boolean result = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.people", "enableGatewayCommProvReset", true, null);
		return result;
	}

	private void addSelectedUserToBuddyList(CommunityInternal selectedCommunity) {

		if (selectedUser == null) {
			return;
		}

		// This guards against touching widgets after the dialog has been disposed.
		if (_nickNameTxt.isDisposed()) {
			return;
		}

		PeopleUtil.getPeopleService().cachePerson(selectedUser);

		// The nickname of the active tab replaces the display name only when it is non-blank after
		// trimming.
		if (bDirBrowseSelected == false) {
			if (_nickNameTxt.getText()!= null &&
					_nickNameTxt.getText().trim().length() > 0) {
				((PersonInternal) selectedUser).setDisplayName(_nickNameTxt
						.getText().trim());
			}
		} else {
			if (_nickNameTxt_dirBrowseTab.getText() != null
					&& _nickNameTxt_dirBrowseTab.getText().trim().length() > 0) {
				((PersonInternal) selectedUser)
				.setDisplayName(_nickNameTxt_dirBrowseTab.getText().trim());
			}
		}

		boolean bAdded = false;
		// static variable
		PrivateGroup parentPrivateGroup = (PrivateGroup) parentGroup;

		if (bNewGroupName == true) {
			String grpVal = null;
			if (bDirBrowseSelected == false) {
				grpVal = _groupNameTxt.getText();
			} else {
				grpVal = _groupNameTxt_dirBrowseTab.getText();
			}

			if (grpVal != null && grpVal.trim().length() > 0) {

				// For an existing name, the private root groups are collected again and matched
				// ignoring case. getGroup also replaces the static parentGroup.
				if (GroupExistCheck(grpVal.trim())) {

					existingGroupNodesList = new ArrayList<GroupNode>();
					findBuddyListGroups();

					parentPrivateGroup = getGroup(grpVal.trim());
					if(parentPrivateGroup != null) {
						bAdded = addPerson(selectedUser, parentPrivateGroup, true);
					}

				} else {
					// Well a new group is to be created.

					String groupName = grpVal.trim();
					// The new group is added and announced before the person. If the size limit
					// then blocks the add, the empty group stays in the list.
					parentPrivateGroup = GroupUtil.getNewPrivateGroup();
					parentPrivateGroup.setName(groupName);

					BuddyListMgr.getInstance().addRootGroup((Group) parentPrivateGroup);

					ImHubUtil.sendGroupAddedEvent(parentPrivateGroup);

					bAdded = addPerson(selectedUser, parentPrivateGroup, true);

					// The list is rebuilt after creating the group so that later getGroup calls
					// can find it.
					existingGroupNodesList = new ArrayList<GroupNode>();
					findBuddyListGroups();
				}

			}
		} else if (bNewGroupName == false ) {
			bAdded = addPerson(selectedUser, parentPrivateGroup, true);
		}

		// If the add did not happen, the limit dialog wins. An existing member gets the normal
		// confirmation, but no event is sent and nothing is saved. In any other case the method
		// returns silently and the fields are left as they are.
		if ( ! bAdded ) {

			if (BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
				BuddyListSizeHelper.getInstance().openContactListLimitDialog();
				cleanUpAfterAddContact();
				return;
			}

			if(parentPrivateGroup.containsPerson(selectedUser)){
				showConfirmationMessage(selectedUser,
						parentPrivateGroup.getName());
				// cleanup
				cleanUpAfterAddContact();
			}
			return;
		}
		// saveBuddyList
		ImHubUtil.sendPartnerAddedEvent(selectedUser, parentPrivateGroup);
		BuddyListMgr.getInstance().saveBuddyList();
		// Update message that person added.
		showConfirmationMessage(selectedUser, parentPrivateGroup.getName());

		// Check to see if the number of contacts is near the maximum contacts limit
		if (BuddyListSizeHelper.getInstance().isApproachingLimit()) {
			BuddyListSizeHelper.getInstance().openContactListLimitDialog();
		}

		// cleanup
		cleanUpAfterAddContact();
	}


	/**
	 * Only the active tab's fields are reset. On the lookup tab, focus returns to the name field
	 * for the next entry.
	 */
	private void cleanUpAfterAddContact() {
		selectedUser = null;
		if (bDirBrowseSelected == false) {
			_nickNameTxt.setText("");
			_nameEnterName.setText("");
			_nameEnterName.setFocus();
			_LookupButton.setEnabled(false);
			showWidget(_LookupButton);
		} else {
			_nickNameTxt_dirBrowseTab.setText("");
			getButton(38).setEnabled(false);
		}
	}


	private void showConfirmationMessage(Person person, String groupName) {
		String userName = person.getDisplayName();
		userName = AddUtil.escapeMnemonics(userName);
		String confirmMsg = null;
		if (person.isExternal()) {
			confirmMsg = NLS.bind(
					Messages.confirmationMsgExternal,
					new String[] { userName,
							AddUtil.escapeMnemonics(groupName) });
		} else {
			confirmMsg = NLS.bind(Messages.confirmationMsg,
					new String[] { userName,
							AddUtil.escapeMnemonics(groupName) });
		}
		showConfirmationMessage(confirmMsg);
	}


	/**
	 * The message bar is always updated. The popup also depends on the showAddDialogSuccess
	 * preference.
	 */
	private void showConfirmationMessage(String confirmMsg) {
		MessageBar_2.setText(confirmMsg);
		throwSuccessDialog(confirmMsg);
	}


	private void throwSuccessDialog(String confirmMsg) {
		boolean shouldShow = ImHub.getDefault().getPrefAsBoolean("showAddDialogSuccess");

		if (shouldShow) {
			// Display a dialog to tell the user that the contact was added
			Shell shell = this.getShell();

			// Retrieve the image for the dialog
			Image image = ImageCache.getImage("/images/ST_Logo_new_16x16.png"); //$NON-NLS-1$

			// Define the single button to be displayed with the dialog
			String[] dialogButtonLabels = {IDialogConstants.OK_LABEL};

			// The toggle variant is used only when the managed store allows editing the
			// preference. It records the toggle under the same key that is read above.
			boolean isPreferenceEditable = ImHub.getDefault().getManagedPreferenceStore().isEditable("showAddDialogSuccess");
			if (isPreferenceEditable) {
				MessageDialogWithToggle dlg = new MessageDialogWithToggle(
						shell,
						Messages.addcontact_dialog_confirm_title,
						image,
						confirmMsg,
						MessageDialog.INFORMATION,
						dialogButtonLabels, 0,
						Messages.do_not_show_again,
						false);

				dlg.setPrefStore(ImHub.getDefault().getPreferenceStore());
				dlg.setPrefKey("showAddDialogSuccess");

				dlg.open();
			}
			else {
				MessageDialog dlg = new MessageDialog(
						shell,
						Messages.addcontact_dialog_confirm_title,
						image,
						confirmMsg,
						MessageDialog.INFORMATION,
						dialogButtonLabels, 0);

				dlg.open();
			}
		}
	}


	private void flashContact(Group group, Person person) {
		BuddyListMgr.getInstance().getImHubTreeMgr().flashContact(group, person, true, 12);
	}


	public void handleCancelBtnPressed() {
		close();
	}


	@Override
	public boolean close() {

		// Directory listeners are detached only when a directory is open. _retValue becomes
		// CANCEL_ID on every close, even after a successful add.
		if (m_openDir != null) {
			cleanupDirBrowseListeners();
		}

		removeListeners();
		resetToSmallDialog();
		_retValue = IDialogConstants.CANCEL_ID;

		// remove all person from person map
		PeopleUtil.getPeopleService().cleanPersonCache(1000L);

		return super.close();
	}




	/**
	 * This resets all browse state so the next dirBrowse starts fresh. Listeners are removed
	 * before their owners are set to null.
	 */
	private void cleanupDirBrowseListeners() {

		_BrowseTable.clearAll();
		_BrowseTable.removeAll();
		_BrowseTable.redraw();

		labelNameRange.setText("");

		nTotalDirBrowseObjectsIndex = 0;

		if (m_openDir != null) {
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir = null;
		}

		if (directories != null) {
			directories = null;
		}

		if (m_dirs != null) {
			m_dirs = null;
		}

		if (m_dirsTitles != null) {
			m_dirsTitles = null;
		}

		if (m_dirService != null) {
			m_dirService.removeDirectoryServiceListener(m_directorySrvListener);
			m_dirService = null;
		}

		if (m_directorySrvListener != null) {
			m_directorySrvListener = null;
		}

		if (m_directoryListener != null) {
			m_directoryListener = null;
		}

		if (browseModel != null) {
			browseModel = null;
		}

		if (browseModelNames != null) {
			browseModelNames = null;
		}

		if (browseModelShortNames != null) {
			browseModelShortNames = null;
		}

		if (isGroup != null) {
			isGroup = null;
		}
		
		if( browseModelIds != null) {
			browseModelIds = null;	
		}

		nSelectedBrowseDirectory = 0;

		_directoriesCombo.clearSelection();

		_directoriesCombo.removeAll();

		_directoriesCombo.redraw();

		_nameBrowseByName.setText("");
		_SearchButton_dirBrowseTab.setEnabled(false);
		bDirBrowseSearchRequest = false;
		sDirBrowseSearchName = null;
		currentDirEvent = null;
		bMinDirBrowseResultsReached = false;
		bMaxDirBrowseResultsReached = false;
	}


	/**
	 * counter always equals the list size, so add(counter, ...) appends. The method adds to
	 * whatever list exists, so callers create a new list first. Root children that are not private
	 * groups are skipped, but each root child must be a GroupNode.
	 */
	private void findBuddyListGroups()
	{
		Node[] children = ((BuddyListMgr.getInstance()).getImHubTreeMgr()).getRootNode().getChildren();
		int counter = 0;
		for (Node child : children) {
			GroupNode groupNode = (GroupNode)child;
			if(groupNode.isPrivateGroup()) {
				existingGroupNodesList.add(counter,groupNode);
				counter++;
			}
		}

	}


	public static void setGroup(Group group) {
		parentGroup = group;
		bChangedGroup = true;
	}


	/**
	 * This returns the first private group whose text matches ignoring case, or null. As a side
	 * effect it sets the static parentGroup, and existingGroupNodesList must already be filled.
	 */
	public PrivateGroup getGroup(String sGroupName) {

		GroupNode tn = null;
		Iterator<GroupNode> it1 = existingGroupNodesList.iterator();

		while (it1.hasNext()) {
			tn = it1.next();

			if (tn.getText().equalsIgnoreCase(sGroupName)) {
				parentGroup = tn.getGroup();
				return (PrivateGroup) parentGroup;
			}
		}

		return null;
	}


	public boolean GroupExistCheck(String sGroupName) {
		return ((BuddyListMgr.getInstance()).getImHubTreeMgr()).groupNameExists(sGroupName);
	}


	private void handleCommunityPolicies() {

		// Both flags are reset first. A logged-out community, a null id or a missing policy map
		// therefore leaves both features denied.
		bAllowExternalByPolicy = false;
		bAllowDirBrowsingByPolicy = false;

		CommunityInternal selectedCommunity = null;
		Object o = null;
		if (bDirBrowseSelected == true) {
			selectedCommunity = allCommunitiesFlatList.get(_BrowserCommunitiesCombo.getSelectionIndex());
		} else {
			selectedCommunity = allCommunitiesFlatList.get(_LookupCommunitiesCombo.getSelectionIndex());
		}

		String communityId = selectedCommunity.getId();
		if (!selectedCommunity.isLoggedIn()) {
			return;
		}

		if (communityId != null) {
			Map comPolicies = PolicyCache.getInstance().getPolicies(communityId);
			if (comPolicies == null) {
				return;
			}
			o = (comPolicies.get("AllowExternalCommunities"));
			if (o != null) {
				// The policy values must be Boolean, or the cast fails.
				bAllowExternalByPolicy = ((Boolean) ((Policy)o).getAttrValue()).booleanValue();
			}

			o = (comPolicies.get("AllowBrowseDirectory"));
			if (o != null) {
				bAllowDirBrowsingByPolicy = ((Boolean) ((Policy) o).getAttrValue()).booleanValue();
			}
		}
	}


	private boolean addPerson(Person person,
			PrivateGroup parentPrivateGroup, boolean flashContact) {

		boolean bAdded = false;

		// At or above the limit, nothing is added or flashed. Below it, the flash runs even if
		// addPerson returned false.
		if (!BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
			bAdded = parentPrivateGroup.addPerson(person);

			if (flashContact) {
				flashContact(parentPrivateGroup, person);
			}
		}

		return bAdded;
	}



	public boolean dirBrowse() {

		// The community comes from nSelectedCommunity, not from the combo. The method returns true
		// unless that community is null, even when the session is not an STSession.
		CommunityInternal selectedCommunity = allCommunitiesFlatList.get(nSelectedCommunity);

		if (selectedCommunity == null) {
			return false;
		}

		RtcSession rtcSession = selectedCommunity.getRtcSession();

		if (rtcSession != null) {
			if (rtcSession.getProtocolSession() instanceof STSession) {
				STSession stSession = (STSession) rtcSession.getProtocolSession();
				setSessionProperties(stSession, rtcSession);
				// Listeners are created first because m_directorySrvListener is registered on the
				// next lines.
				createListeners();

				m_dirService = (DirectoryService) stSession.getCompApi("com.lotus.sametime.directory.DirectoryComp");

				m_dirService.addDirectoryServiceListener(m_directorySrvListener);

				// Query the server
				m_dirService.queryAllDirectories();
				composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
			}
		} else {
			MessageBar_2.setText(Messages.addcontact_dialog_messagebox_message3);
		}
		return true;
	}


	public void setSessionProperties(STSession stSession, RtcSession rtcSession){
		String serverName = rtcSession.getSigninInfo().getHostName();
		stSession.setSessionProperty("session_host", serverName);
	}

}
