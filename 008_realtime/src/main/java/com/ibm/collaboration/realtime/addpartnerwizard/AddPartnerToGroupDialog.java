/*
 * A modal dialog for adding one person to a private group. The user either picks a group in a tree
 * of private groups or types the name of a new group, and can give the person a nickname.
 * createDialogArea builds the widgets and preselects the group passed to setGroup. Listeners on
 * the tree and on the name field keep the Add button's enabled state up to date. okPressed then
 * creates the new group if a name was typed, adds the person, shows an optional success message
 * and saves the buddy list.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class AddPartnerToGroupDialog extends Dialog
{
	/**
	 * Preference key that controls the success message. While it is true, throwSuccessDialog shows
	 * a confirmation, and the "do not show again" toggle can set it to false.
	 */
	private static final String PREF_SHOW_ADD_PARTNER_SUCCESS = "showAddPartnerSuccess";

	protected Button addAsAButton;
	protected PrivateGroup newGroup = null;
	protected PrivateGroup parentGroup = null;

	protected int _retValue = IDialogConstants.CANCEL_ID;

	protected TreeViewer groupViewer;
	protected Label newGroupLabel;
	protected Button addANewButton;
	protected Composite container;
	protected Text usernameText;
	protected Text groupNameText;
	protected Button searchButton;
	protected Table tempTable = null;
	protected TableViewer searchViewer;
	protected Label nickNameLabel;
	protected Text nickNameText;
	protected Composite contents;
	/**
	 * Set by the tree's selection and double-click listeners; okPressed does not read this field
	 * and takes the group from the tree selection instead.
	 */
	protected Group group;
	protected Person personToAdd;
	
	public AddPartnerToGroupDialog(Shell parentShell,  Person personToAdd)
	{
		super(parentShell);
		this.personToAdd = personToAdd;
	}

	/**
	 * Sets the group that is currently selected in the AddPartnerToGroup dialog.
	 * @param group The group to be preselected in the AddDialog.
	 */
	public void setGroup(Group group)
	{
		// The argument must be null or a PrivateGroup, or the cast throws. Call this before the
		// dialog is opened, because preSelectGroup reads parentGroup only while createDialogArea
		// runs.
		parentGroup = (PrivateGroup) group;
		newGroup    = (PrivateGroup) group;
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		container = new Composite(parent, SWT.BORDER);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout();

		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		Label lblExpln = new Label(container, SWT.NONE);
		// With no person to add, the explanatory label is created but left without text.
		if (personToAdd != null) {
		lblExpln.setText(NLS.bind(Messages.addcontact_dialog_title2, personToAdd.getDisplayName()));
		}
		nickNameLabel = new Label(container, 1);
		nickNameLabel.setText(Messages.nicknameLab);
		nickNameText = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		nickNameText.setLayoutData(data);

		// Zero-height empty labels act as spacers between the one-column grid rows.
		Label spacerLabel = new Label(container, 1);
		spacerLabel.setText("");
		GridData spacerData = new GridData();
		spacerData.heightHint = 0;
		spacerLabel.setLayoutData(spacerData);

		Label lblMessage = new Label(container, 1);
		lblMessage.setText(Messages.addgroup_dialog_messagebox_message8);
		Label spacerLabel2 = new Label(container, 1);
		spacerLabel2.setText("");
		GridData spacerData2 = new GridData();
		spacerData2.heightHint = 0;
		spacerLabel2.setLayoutData(spacerData2);

		// Shows the whole partner tree from the root node of the ImHub tree manager, narrowed by
		// the filter below.
		groupViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER);
		groupViewer.setContentProvider(PartnerListContentProvider.getInstance());
		groupViewer.setLabelProvider(PartnerListContentProvider.getInstance());
		groupViewer.setInput(BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode());

		// In high-contrast mode the font is reset to null, so the tree uses the platform default
		// font instead of the application's text font.
		if (!Display.getDefault().getHighContrast())
			groupViewer.getTree().setFont(ImHub.getDefault().getTextFont());
		else
			groupViewer.getTree().setFont(null);

		// Only GroupNodes for private groups pass, so people and other groups are hidden. JFace
		// applies the filter at every level, so a private group nested under a hidden node is not
		// shown either.
		groupViewer.addFilter(new ViewerFilter()
		{
			public boolean select(Viewer viewer, Object parentElement,
					Object element)
			{
				if (element instanceof GroupNode) {
					GroupNode groupNode = (GroupNode)element;
					return groupNode.isPrivateGroup();
				}
				return false;
			}
		});

		groupViewer.setSorter(new ViewerSorter());
		groupViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					// The cast to GroupNode holds because the filter lets only GroupNodes into the
					// tree. An empty selection clears group but leaves the Add button as it was.
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						GroupNode groupNode = (GroupNode) selection
								.getFirstElement();
						if (groupNode == null) {
							group = null;
							return;
						}
						group = groupNode
								.getGroup();
						
						// During preSelectGroup the button bar does not exist yet, so getButton
						// returns null here. createButtonsForButtonBar sets the initial state
						// instead.
						Button okButton = getButton(IDialogConstants.OK_ID);
						if (okButton != null)
							okButton.setEnabled(true);
					}
				});
		// A double-click commits at once. okPressed re-reads the same tree selection.
		groupViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection) event
						.getSelection();
				GroupNode groupNode = (GroupNode) selection
						.getFirstElement();
				if (groupNode == null)
					return;
				group = groupNode
						.getGroup();
				okPressed();
			}
		});
		
		// Gives screen readers the hover text of the single selected group as the tree's
		// accessible name.
		groupViewer.getTree().getAccessible().addAccessibleListener(
			new AccessibleAdapter()
			{
				public void getName(AccessibleEvent e)
				{
					if (groupViewer.getTree().getSelectionCount() == 1)
					{
						TreeItem ti = groupViewer.getTree().getSelection()[0];
						if (ti != null)
						{
							Object data = ti.getData();
							if (data instanceof GroupNode)
							{
								e.result = ((GroupNode)data).getHoverText();
							}
						}
					}
				}
			}
		);

		// Runs after setInput and addFilter so that the tree items exist. Selecting a node fires
		// the selection listener, which sets group.
		preSelectGroup(groupViewer);
		GridData treeData = new GridData(GridData.FILL_BOTH);
		treeData.widthHint = 375;
		treeData.heightHint = 150;
		groupViewer.getTree().setLayoutData(treeData);
		Label addGLab = new Label(container, 1);
		addGLab.setText("");
		Label addNewGroupLab = new Label(container, 1);
		addNewGroupLab.setText(Messages.addgroup_dialog_label8);
		groupNameText = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData groupNameData = new GridData(GridData.FILL_HORIZONTAL);
		groupNameText.setLayoutData(groupNameData);
		groupNameText.setEditable(true);
		// The rule is evaluated only when a key is released. Toggling addAsAButton or changing the
		// text without the keyboard does not re-evaluate it. addAsAButton is created further down
		// but exists before any key event can arrive.
		groupNameText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				String text = groupNameText.getText().trim();
				// An existing name disables Add unless the subgroup box is checked. Otherwise Add
				// is enabled for non-empty text or while a group is selected. Both checks use the
				// trimmed text.
				if (GroupExistCheck(text)) {
					if (!addAsAButton.getSelection())
						getButton(IDialogConstants.OK_ID).setEnabled(false);
				} else {
					if (text.length() > 0)
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					else
						getButton(IDialogConstants.OK_ID).setEnabled(!groupViewer.getSelection().isEmpty());
				}
			}
		});
		// When checked and a private group is selected, okPressed creates the typed group as a
		// subgroup of the selection instead of as a root group.
		addAsAButton = new Button(container, SWT.CHECK);
		addAsAButton.setText(Messages.changegroup_dialog_add_subgroup);
		return container;
	}

	@Override
	protected void okPressed()
	{

		// The local parentGroup hides the field of the same name; the target is always taken from
		// the current tree selection.
		StructuredSelection viewerSelection = (StructuredSelection) groupViewer
				.getSelection();
		GroupNode groupNode = (GroupNode) viewerSelection.getFirstElement();
		Group parentGroup = null;

		if (groupNode != null) {
			parentGroup = groupNode
					.getGroup();
		}

		// Example: with private group "Team" selected, text " Sales " and the box checked, a group
		// "Sales" is created under Team and the person goes into it. With the box unchecked, or
		// with nothing selected, Sales becomes a root group. With the box checked but a selected
		// group whose type is not "private", Sales is attached to neither a parent nor the root.
		if (groupNameText.getText() != null
				&& groupNameText.getText().trim().length() > 0) {
			// Create a new Group
			PrivateGroup newGroup = GroupUtil.getNewPrivateGroup();
			newGroup.setName(groupNameText.getText().trim());
			if (addAsAButton.getSelection() && parentGroup != null) {
				if ("private".equals(parentGroup.getType()))
					((PrivateGroup) parentGroup).addSubGroup(newGroup);
			} else {
				BuddyListMgr.getInstance().addRootGroup(newGroup);
			}
			// Every new group is registered with the group service, and it then replaces the
			// selection as the target for the person.
			GroupUtil.getGroupService().addGroups(new Group[]{newGroup});
			parentGroup = newGroup;
		}

		// Add a Person
		if (parentGroup instanceof PrivateGroup && personToAdd != null)
		{
			// Non-empty nickname text replaces the person's display name after trimming. Empty
			// text keeps the current name.
			String nickname = nickNameText.getText();
			if (nickname != null && nickname.length()>0)
			{
				personToAdd.setDisplayName(nickname.trim());
			}
			

			PrivateGroup pGrp = (PrivateGroup) parentGroup;
			pGrp.addPerson(personToAdd);
			// Names are passed through escapeMnemonics so that an '&' shows literally in the
			// message instead of as a mnemonic marker.
			throwSuccessDialog( NLS.bind(Messages.confirmationMsg, new String[] { AddUtil.escapeMnemonics(personToAdd.getDisplayName()),
					AddUtil.escapeMnemonics(parentGroup.getName()) }));
		
		}
		// The buddy list is saved on every OK, even when no person was added. super.okPressed sets
		// the OK return code and closes the dialog.
		BuddyListMgr.getInstance().saveBuddyList();
		super.okPressed();
	}


	/**
	 * Delegates to the tree manager, which checks the given name against the existing group names.
	 */
	public boolean GroupExistCheck(String groupNameToCheck)
	{
		return BuddyListMgr.getInstance().getImHubTreeMgr().groupNameExists(groupNameToCheck);
	}
	/**
	 * Creates the OK and Cancel buttons.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Add is the default button and starts enabled only if preSelectGroup left a selection in
		// the tree.
		Button button = createButton(parent, IDialogConstants.OK_ID,
				Messages.addBtn, true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
		button.setEnabled(!groupViewer.getSelection().isEmpty());
	}

	/**
	 * Configures the Shell for the AddPartnerToGroupDialog
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.addcontact_dialog_title);

		// The images are disposed along with the shell through ResourceDisposer.
		Image[] images = ImHub.getDefault().getShellImages();
		if (images != null)
		{
			shell.setImages(images);
			shell.addDisposeListener(new SwtUtils.ResourceDisposer(images));
		}
	}

	protected void setShellStyle(int newShellStyle)
	{
		// The requested style is ignored: the shell is always application-modal, resizable, titled
		// and closable, with the default orientation.
		newShellStyle = SWT.CLOSE | SWT.TITLE | SWT.BORDER
				| SWT.APPLICATION_MODAL | SWT.RESIZE | getDefaultOrientation();
		super.setShellStyle(newShellStyle);
	}

	/**
	 * Searches each top-level tree item depth-first for parentGroup. The first match expands the
	 * whole tree and selects that node. With no match nothing is expanded or selected. With no
	 * parentGroup the whole tree is expanded and nothing is selected.
	 */
	private void preSelectGroup(TreeViewer viewer)
	{
		GroupNode selectedNode = null;
		if (parentGroup != null)
		{
			TreeItem[] treeItems = viewer.getTree().getItems();

			for (int i = 0; i < treeItems.length; i++)
			{
				GroupNode node = (GroupNode) treeItems[i].getData();
				selectedNode = getSelectedGroup(parentGroup, node);

				if (selectedNode != null)
				{
					viewer.expandAll();
					viewer.setSelection(new StructuredSelection(selectedNode));
					return;
				}
			}
		}
		else
			viewer.expandAll();
	}

	/**
	 * Recursive pre-order search of the model nodes under rootNode, matching with Group.equals. It
	 * skips child nodes that are not GroupNodes and returns the first match, or null if there is
	 * none.
	 */
	private GroupNode getSelectedGroup(Group myGroup, GroupNode rootNode)
	{
		GroupNode myGroupNode = null;
		if (myGroup.equals(rootNode.getGroup()))
		{
			myGroupNode = rootNode;
		}
		else
		{
			if (rootNode.hasChildren())
			{
				Node[] childNodes = rootNode.getChildren();
				for (int i = 0; i < childNodes.length; i++)
				{
					Node childNode = childNodes[i];
					if (childNode instanceof GroupNode)
					{
						myGroupNode = getSelectedGroup(myGroup,
								(GroupNode) childNode);
						if (myGroupNode != null)
							break;
					}
				}
			}
		}
		return myGroupNode;
	}
	protected void throwSuccessDialog(String infoString)
	{

		// The message appears only while the preference is true. If the preference is editable, a
		// toggle dialog lets the user turn the message off, and that choice is stored and saved.
		// Otherwise a plain information dialog is shown without the toggle.
		if (ImHub.getDefault().getPrefAsBoolean(PREF_SHOW_ADD_PARTNER_SUCCESS))
		{
			if (ImHub.getDefault().isEditable(PREF_SHOW_ADD_PARTNER_SUCCESS))
			{
				MessageDialogWithToggle eInfoDialog = MessageDialogWithToggle
						.openInformation(getShell(), getShell().getText(),
								infoString, Messages.do_not_show_again, false,
								null, null);

				if (eInfoDialog.getToggleState())
				{
					ImHub.getDefault().getPreferenceStore().setValue(
							PREF_SHOW_ADD_PARTNER_SUCCESS, false);
					ImHub.getDefault().savePluginPreferences();
				}
			}
			else
			{
				MessageDialog.openInformation(getShell(), getShell().getText(),
						infoString);
			}
		}
	}

}
