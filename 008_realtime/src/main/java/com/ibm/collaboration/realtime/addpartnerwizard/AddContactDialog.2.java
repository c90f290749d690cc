package com.ibm.collaboration.realtime.addpartnerwizard;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class AddContactDialog extends Dialog implements PropertyChangeListener {

	Label adminLabel;
	private Composite composite;
	private Text _groupNameTxt;
	private Text _nickNameTxt;
	private Button _ChangeButton;
	private Button _ChangeButton_dirBrowseTab;
	private Label _AddToGroupLabel;
	private Label _NicknameoptionalLabel;
	private Button _SearchButton_dirBrowseTab;
	private Button _downButton;
	private Button _upButton;
	private Label _NameLabel;
	private Label _ProviderLabel;
	private Text _nameBrowseByName;
	private Button _LookupExternalUserButton;
	private Button _LookupButton;
	private Combo _LookupCommunitiesCombo;
	private Combo _BrowserCommunitiesCombo;
	private Combo _providersCombo;
	private PersonTable _searchResultsTable;
	private Text _nameEnterName;
	List<CommunityInternal> allCommunitiesFlatList = null;
	int nSelectedCommunity = 0;
	Table _BrowseTable;
	List<GroupNode> existingGroupNodesList = null;
	TabFolder tabFolder;
	Composite browseForNameTabComposite = null;
	Composite browseForNameTabLeftComposite = null;
	Composite browseForNameTabRightComposite = null;
	Composite enterNameTabComposite = null;
	Composite enterNameTabLeftComposite = null;
	Composite enterNameTabRightComposite = null;
	boolean bAllowDirBrowsingByPolicy = false;
	boolean bDirBrowseSelected = false;
	boolean bCommunityValid = true;
	List<String> m_dirsTitles = null;
	MyBusinessCard _bizCard = null;
	private int nLastFocus_DirBrowse = 1;
	private MessageBar MessageBar_2;
	List<String> resolverList = null;
	Label notificationTip;
	private Composite _commLookupComboComp;
	private Composite _commBrowserComboComp;

	private Point smallDialogLocation = null; 										// Location of the small dialog - used to restore its position
	Table resolverTable;
	private Control lastControl;

	protected void createBrowserCommunityCombo2(Composite parent) {
		_commBrowserComboComp = new Composite(parent, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		_commBrowserComboComp.setLayout(fl);

		// label
		final Label label = new Label(_commBrowserComboComp, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		label.setLayoutData(data);
		label.setText(Messages.community);
		label.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				case SWT.TRAVERSE_MNEMONIC: {
					if (e.doit == true) {
						_BrowserCommunitiesCombo.setFocus();
					}
				}
					break;
				default:
					break;
				}

			}});

		// combo
		FormData data1 = new FormData();
		data1.top = new FormAttachment(label, 4);
		data1.left = new FormAttachment(label, 0, SWT.LEFT);
		data1.right = new FormAttachment(100, -10);
		_BrowserCommunitiesCombo = new Combo(_commBrowserComboComp,
				SWT.READ_ONLY | SWT.BORDER);
		_BrowserCommunitiesCombo.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {

					@Override
					public void getName(AccessibleEvent e) {
						e.result = SwtUtils.removeMnemonic(Messages.community);

					}

					@Override
					public void getKeyboardShortcut(AccessibleEvent e) {
						e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.community);

					}

				});

		_BrowserCommunitiesCombo.setLayoutData(data1);

		_BrowserCommunitiesCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// Only a real change of community is acted on; reselecting the current entry, or a
				// -1 index when nothing is selected, leaves the dialog as it is.
				if (_BrowserCommunitiesCombo.getSelectionIndex() >= 0
						&& nSelectedCommunity != _BrowserCommunitiesCombo
								.getSelectionIndex()) {
					nSelectedCommunity = _BrowserCommunitiesCombo
							.getSelectionIndex();
					composite.setCursor(Display.getDefault().getSystemCursor(
							SWT.CURSOR_ARROW));

					// The combo index is used directly as an index into allCommunitiesFlatList, so
					// both must keep the same order.
					CommunityInternal cItem = allCommunitiesFlatList
							.get(nSelectedCommunity);

					// A logged in community allows browsing (if its policy
					// permits); otherwise the user is told to log in to it.
					handleCommunityPolicies();

					if (cItem == null || !cItem.isLoggedIn()) {

						// Community not logged in: disable the lookup and
						// return to the name entry tab.
						bCommunityValid = false;
						_LookupButton.setEnabled(false);

						hideWidget(_LookupButton);

						disableEnterNameTabWidgets();
						getButton(38).setEnabled(false);
						// Keeps the lookup tab's combo on the same community as the browse combo
						// before switching back to the name entry tab.
						_LookupCommunitiesCombo.select(nSelectedCommunity);
						tabFolder.setSelection(0);
						bDirBrowseSelected = false;
						_NameLabel.setText(Messages.username);
						_LookupCommunitiesCombo.forceFocus();
						_LookupCommunitiesCombo.setFocus();

						cleanupDirBrowseListeners();

						MessageBar_2
								.setText(Messages.addcontact_dialog_messagebox_message3
										+ (null == cItem.getHost() ? null
												: cItem.getHost()));

						resetToSmallDialog();
						hideBrowseForName();

					} else {

						// Logged in community: browse its directory if the
						// community's policy allows it.

						bCommunityValid = true;

						bDirBrowseSelected = true;
						MessageBar_2.setText("");

						handleCommunityPolicies();

						if (bAllowDirBrowsingByPolicy) {

							// Allow Browsing
							
							cleanupDirBrowseListeners();
							_nameBrowseByName.setFocus();
							_nameBrowseByName.forceFocus();

							getButton(38).setEnabled(true);

							// A new directory browse starts with the focus marker reset to 1 and
							// an empty list of directory titles.
							nLastFocus_DirBrowse = 1;
							m_dirsTitles = new ArrayList<String>();
							dirBrowse();
						} else {

							// Disable browsing and remove the widgets

							bDirBrowseSelected = false;
							tabFolder.setSelection(0);
							cleanupDirBrowseListeners();

							_LookupCommunitiesCombo.select(nSelectedCommunity);
							_NameLabel.setText(Messages.username);

							_LookupCommunitiesCombo.forceFocus();
							_LookupCommunitiesCombo.setFocus();

							resetToSmallDialog();
							hideBrowseForName();

							bDirBrowseSelected = false;
							disableEnterNameTabWidgets();

							_nameEnterName.setText("");
							_nameEnterName.setFocus();
							_nameEnterName.forceFocus();

							_searchResultsTable.clear();

							_nameEnterName.setEnabled(true);
							_groupNameTxt.setEnabled(true);
							_nickNameTxt.setEnabled(true);
							_ChangeButton.setEnabled(true);
							_LookupButton.setEnabled(false);

							getButton(38).setEnabled(false);

							
							showHideExternalButton();

							MessageBar_2
									.setText(Messages.addcontact_dialog_no_dir_browse);
							
						}
					} // else of if logged in

				}// if a new selected community index is not equal to the
					// current one

				return;

			}

		});

	}

	protected void resetToSmallDialog() {
		// Remove the nickname and group name fields and resize the dialog
		boolean bShrinkDialog = false;
		if (_NameLabel != null) {
			_NameLabel.setText(Messages.username);
		}
		
		if (_LookupExternalUserButton != null) {		//make sure the external user checkbox is always checked off when rolling the dialog back
			_LookupExternalUserButton.setSelection(false);
			showHideExternalButton();
		}
		

		// When a list of people is being added, the group fields stay visible because the target
		// group is still needed.
		if (resolverList == null) {
			hideWidget(_AddToGroupLabel);
			hideWidget(_groupNameTxt);
			hideWidget(_ChangeButton);
		}
		hideWidget(_NicknameoptionalLabel);
		hideWidget(_nickNameTxt);

		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);

		if (enterNameTabLeftComposite != null) {
			FormData comboData = (FormData) enterNameTabLeftComposite
					.getLayoutData();
			if (comboData != null) {
				// Attaches the left pane's right edge to the form edge so that it spans the whole
				// width once the right pane is hidden.
				comboData.right = new FormAttachment(100, -10);
			}
		}

		// Determine if dialog is expanded and thus needs to shrink.
		if (enterNameTabRightComposite != null) {
			FormData rightTabData1 = (FormData) enterNameTabRightComposite
					.getLayoutData(); // enter a name
			if (rightTabData1 != null) {
				// showWidget sets the width to SWT.DEFAULT (-1) and hideWidget sets it to 0, so -1
				// here means the right pane is showing and the dialog is in its wide state.
				if (rightTabData1.width == -1)
					bShrinkDialog = true;
			}
		}

		hideWidget(enterNameTabRightComposite);
		hideWidget(browseForNameTabRightComposite);

		// Packing has to happen before the button widths are recalculated, so that they are
		// measured against the shrunk layout.
		if (bShrinkDialog) {
			composite.pack();
		}

		alignButtonWidths();

		if (bShrinkDialog) {
			// Now Determine the point to now shrink to.
			((ScrolledComposite) composite.getParent()).setMinSize(composite
					.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			getShell().pack();

			// Restores the position saved by expandToWideDialog. Because that same Point object is
			// clamped, the saved value itself is changed when x is below 0.
			Point startPt = smallDialogLocation != null ? smallDialogLocation
					: getShell().getLocation();
			if (startPt.x < 0)
				startPt.x = 0;
			getShell().setLocation(startPt.x, startPt.y);
		}

	}

	protected void expandToWideDialog() {

		// Save the current location - remember to restore it if they now
		// collapse the dialog
		smallDialogLocation = getShell().getLocation();

		showWidget(_LookupButton);
		showWidget(_AddToGroupLabel);

		showWidget(_groupNameTxt);
		_groupNameTxt.setVisible(true);
		showWidget(_ChangeButton);

			// Only fills in a default group when the field is empty. Each pass of the loop
			// overwrites the text, so with groups A, B and C the field ends up holding C.
			// existingGroupNodesList must not be null here.
			if (_groupNameTxt.getText().length() < 1) {	

			if (!existingGroupNodesList.isEmpty()) {

				for (GroupNode gn : existingGroupNodesList) {

					String groupName = gn.getGroup().getName();

					_groupNameTxt.setText(groupName);
				}
			} else {
				getButton(38).setEnabled(false);
			}
		}

		showWidget(_NicknameoptionalLabel);
		showWidget(_nickNameTxt);
		_nickNameTxt.setVisible(true);

		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);
		_providersCombo.setVisible(false);

		_LookupButton.setEnabled(false);

		showWidget(enterNameTabRightComposite);
		showWidget(browseForNameTabRightComposite);
		
		// Packs, lays out the right pane and aligns the buttons again after that layout, so the
		// button widths match the final size of the pane.
		composite.pack();
		alignButtonWidths();

		enterNameTabRightComposite.layout();
		alignButtonWidths();

		((ScrolledComposite) composite.getParent()).setMinSize(composite
				.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		getShell().pack();

		// **********************************************************
		// Ensure that the new dialog will fit on the screen
		Rectangle screenBounds = Display.getDefault().getPrimaryMonitor()
				.getBounds();

		Rectangle dialogBounds = getShell().getBounds();

		// Only the right edge is checked, against the primary monitor's width. For example, a
		// 600-wide dialog at x 1500 on a 1920-wide screen is moved to x 1320.
		if (dialogBounds.x + dialogBounds.width > screenBounds.width) {
			dialogBounds.x = screenBounds.width - dialogBounds.width;
			getShell().setLocation(dialogBounds.x, dialogBounds.y);
		}
		// **********************************************************

		setTabListForExtDialog();
		
	}

	// Assumes the dialog is the smallest size (2 fields displayed in the add by
	// name pane)
	protected void showAddPersonOptionWidgets() {
		showWidget(_LookupButton);
		showWidget(_AddToGroupLabel);

		showWidget(_groupNameTxt);
		_groupNameTxt.setVisible(true);
		showWidget(_ChangeButton);

		showWidget(_NicknameoptionalLabel);
		showWidget(_nickNameTxt);
		_nickNameTxt.setVisible(true);

		_LookupButton.setEnabled(false);

		composite.pack();
		alignButtonWidths();
	}

	// Assumes the dialog is the largest size (all fields are displayed in the
	// add by name pane)
	protected void hideAddPersonOptionWidgets() {
		showWidget(_LookupButton);
		_LookupButton.setEnabled(false);

		if (resolverList == null) {
			hideWidget(_AddToGroupLabel);

			hideWidget(_groupNameTxt);
			_groupNameTxt.setVisible(false);
			hideWidget(_ChangeButton);
		}

		hideWidget(_NicknameoptionalLabel);
		hideWidget(_nickNameTxt);
		_nickNameTxt.setVisible(false);

		hideWidget(_ProviderLabel);
		hideWidget(_providersCombo);
		_providersCombo.setVisible(false);

		composite.pack();
		alignButtonWidths();

	}

	// Hide the widget - but also it's formData area allocated for occupying
	// space (it does not shrink the dialog).

	protected void hideWidget(Control widget) {

		// Accepts null, unlike showWidget. Zeroing the FormData size collapses the space the
		// widget held inside its parent, but the shell itself keeps its size.
		if (widget != null) {
			FormData fd = ((FormData) widget.getLayoutData());
			if (fd != null) {
				fd.height = 0;
				fd.width = 0;
			}
			widget.setVisible(false);
			widget.getParent().layout();
		}
	}

	// Allocate the preferred areas (ie: ask the control what it's formData area
	// was) for the widget - then show it.

	protected void showWidget(Control widget) {
		// Restores SWT.DEFAULT so the layout falls back to the control's preferred size.
		// resetToSmallDialog relies on this -1 width to detect the wide state.
		FormData fd = ((FormData) widget.getLayoutData());
		if (fd != null) {
			fd.height = SWT.DEFAULT;
			fd.width = SWT.DEFAULT;
		}

		widget.setVisible(true);
		widget.getParent().layout();
	}

	// Lays out the buttons of the currently used tab
	protected void alignButtonWidths() {

		if (!bDirBrowseSelected) {

			setButtonFormLayoutData(_LookupButton);
			setButtonFormLayoutData(_ChangeButton);

		} else if (bDirBrowseSelected) {

			setButtonFormLayoutData(_ChangeButton_dirBrowseTab);
			setButtonFormLayoutData(_SearchButton_dirBrowseTab);
		}
	}

	// Width of the string plus one character, using the control's average
	// character width
	protected int calculateStringWidth(String str, Control parent) {
		// Length plus one gap character times the average character width. For example, "Search"
		// (6 characters) at an average width of 7 gives (6 + 1) * 7 = 49.
		int l = str.length();

		int gap = 1;

		// The GC holds a native resource and is disposed straight after the font metrics are read.
		GC gc = new GC(parent);
		int width = ((l + gap)) * gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();

		return width;
	}

	protected int calculateStringHeight(Control parent) {

		int height;

		GC gc = new GC(parent);
		// The height of one line of text in the control's font.
		height = gc.getFontMetrics().getHeight();
		gc.dispose();

		return height;
	}

	
	protected void setTabListForDialog() {

		if (this.resolverTable == null) {
			this.composite.setTabList(new Control[] { tabFolder });
		} else {
			// set tab list so that TAB will only stop at the top of the dialog
			// composite to accomodate the resolver table.
			this.composite.setTabList(new Control[] { resolverTable, tabFolder });

		}
		tabFolder
				.setTabList(new Control[] { enterNameTabComposite,
						browseForNameTabComposite });
	}

	protected void setTabListForExtDialog() {
		// In the wide dialog, tabbing in the right pane stops only at the business card when it is
		// showing, and otherwise at the results table.
		if (_bizCard.isVisible()) {
			enterNameTabRightComposite.setTabList(new Control[] { _bizCard });
		} else {
			enterNameTabRightComposite.setTabList(new Control[] { _searchResultsTable.getTable()});
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		String chinesetest = UiPlugin.getDefault().getSharedString("IMhubIME");

		try {
			// A missing or non-numeric shared string throws NumberFormatException, which leaves
			// the shell's IME mode unchanged.
			int ime = Integer.valueOf(chinesetest);
			parent.getShell().setImeInputMode(ime);
		} catch (NumberFormatException e) {
		}

		// wrap the dialog in a scrolling composite
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Expanding in both directions together with the minimum size set at the end means
		// scrollbars appear only when the shell is smaller than the content.
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,true, true));

		composite = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(composite);

		FormLayout layout = new FormLayout();
		composite.setLayout(layout);

		// This runs before the combos and the community list are built.
		initializeData();

		// Create the community message area
		createCommunityMsg();
		
		if (this.resolverList != null) {
			// We have a list of people to add to a group - so display the 'to be added list'
			createResover();
		}
		
		// Create the tab folder
		createTabFolder();

		// Create the community combos of both tabs
		createLookupCommunityCombo(this.enterNameTabLeftComposite);
		createBrowserCommunityCombo2(this.browseForNameTabLeftComposite);

		// Load up the list of communities (and whether they were logged in or
		// not)
		// .. then select combo items, create other controls and hide them

		allCommunitiesFlatList = new ArrayList<CommunityInternal>();
		List<String> listCommunityNameToDisplay = new ArrayList<String>();

		// Fills the display names. When it returns false, no controls beyond the combos are
		// created and the dialog is cancelled.
		if (processCommunities(listCommunityNameToDisplay)) {

			bCommunityValid = true;

			String[] CommunityNameToDisplay = new String[listCommunityNameToDisplay	.size()];

			for (int x = 0; x < listCommunityNameToDisplay.size(); x++) {

				// Each entry is added to both combos in the same order, so the two combos share
				// indexes.
				CommunityNameToDisplay[x] = ReplaceSubString(listCommunityNameToDisplay.get(x),
						Messages.addcontact_dialog_community_list_separator1,
						" " + Messages.addcontact_dialog_community_list_separator2);

				final String comm = CommunityNameToDisplay[x];
				_LookupCommunitiesCombo.add(comm);
				_BrowserCommunitiesCombo.add(comm);

			} // convert to string

			// nSelectedCommunity (initially 0) has to be a valid index into the names just added.
			final String dispPrimCommunity = CommunityNameToDisplay[nSelectedCommunity];

			_LookupCommunitiesCombo.setText(dispPrimCommunity);
			_BrowserCommunitiesCombo.setText(dispPrimCommunity);

			_LookupCommunitiesCombo.select(nSelectedCommunity);
			_BrowserCommunitiesCombo.select(nSelectedCommunity);

			handleCommunityPolicies();

			// Directory browsing is offered only when the policy allows it and no list of people
			// is being added.
			if (bAllowDirBrowsingByPolicy && resolverList == null ) {
				showBrowseForName();
			} else {
				hideBrowseForName();
			}

			if (this.resolverList == null ) {				
				if (_LookupCommunitiesCombo.getItemCount() > 1) {
					adminLabel.setText(Messages.multiCommunityDefMsgArea);
				}
			} else {
				adminLabel.setText(Messages.DnDMsgArea);
			}

			// With a single community the combo offers no choice, so it is hidden on both tabs.
			if (_LookupCommunitiesCombo.getItemCount() == 1) {	// only 1 community, so community combobox is redundant
				hideWidget(_commLookupComboComp);
				hideWidget(_commBrowserComboComp);
			}

			//create the external user checkbox
			createLookupExternalButton();
			
			//Create the name fields
			FormData nameData = createNameFields();
			// The lookup button must exist before the name field's right edge can be attached to
			// it.
			createLookupLookupButton();
			nameData.right = new FormAttachment(_LookupButton, -10);
			_nameEnterName.setLayoutData(nameData);

			this.createLookupNicknameFields();
			// With a list of people, the provider is placed under the nickname and an update
			// button is added, and the group field becomes the last control.
			if (resolverList == null ) {
				createLookupGroupFields(enterNameTabLeftComposite, _nickNameTxt);
				createLookupProvider(_groupNameTxt);
			} else {
				createLookupGroupFields(enterNameTabLeftComposite, _nickNameTxt);
				createUpdateButton();
				createLookupProvider(_nickNameTxt);
				lastControl = _groupNameTxt;
			}

			createLookupResultsTable();

			createBrowserDirectoryFields();

			createBrowserNickNameFields();
			createBrowserGroupFields();
			createBrowserSearchArea();
			
			this.notificationTip = new Label(composite, SWT.WRAP);
			FormData formData2 = new FormData();
			formData2.top = new FormAttachment(tabFolder, 1, SWT.BOTTOM);
			formData2.bottom = new FormAttachment(100);
			formData2.left = new FormAttachment(tabFolder, 0, SWT.LEFT);
			formData2.right = new FormAttachment(100);
			this.notificationTip.setLayoutData(formData2);
			
			this.browseForNameTabComposite.setTabList(new Control[]{this.browseForNameTabLeftComposite, this.browseForNameTabRightComposite});
			this.browseForNameTabRightComposite.setTabList(new Control[]{this._nameBrowseByName, this._SearchButton_dirBrowseTab,this._upButton, _downButton, _BrowseTable});
			
			// resetToSmallDialog gives the compact start state. The group fields are then shown
			// again when a list of people is being added, since that list needs them.
			resetToSmallDialog();				// - the default start state of the dialog is small (only the minimal fields filled in)
			this.setTabListForDialog();
			if (resolverList != null) {
				showWidget(_AddToGroupLabel);
				showWidget(_groupNameTxt);
				_groupNameTxt.setVisible(true);
				showWidget(_ChangeButton);
			}
			_nameEnterName.setFocus();

		} else {

			// No usable community: report it and cancel the dialog
			bCommunityValid = false;

			MessageDialog.openError(this.getShell(),
					Messages.addWindowTitle,
					Messages.addcontact_dialog_not_logged_in);

			// Cancels from inside dialog-area creation, right after the error is shown.
			this.buttonPressed(IDialogConstants.CANCEL_ID);
		}
		// Set only after every control exists, so the scrolling minimum covers all of the content.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT,SWT.DEFAULT));
		return scrolledComposite;
	}

}
