/*
 * Lets the user pick one of their private buddy-list groups from a tree, or type a new group name.
 * On OK it either keeps the picked group, creates a new root group, or creates a subgroup under
 * the picked group, then saves the buddy list and closes. The tree shows only private group nodes,
 * sorted, and preselects the group given to setGroup. Selection and double-click in the tree set
 * parentGroup and bUserSelectedGroup, and buttonPressed combines these with the trimmed text and
 * the check box to choose what to do. The chosen group is passed to AddContactDialog.setGroup and
 * kept for getSelectedGroup.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Change Group Dialog This shows the users buddylist groups and allows them to select one
 * or to create a new group, either at the root level or as a subgroup of the selected one.
 */
public class ChangeGroupDialog extends Dialog {
	/** Group currently selected as the parent group */

	PrivateGroup parentGroup = null;
	/**
	 * Starts as CANCEL, and both closing paths in this class set it back to CANCEL.
	 */
	protected int _retValue = Window.CANCEL;
	private Text groupTextName;
	TreeViewer groupViewer;	//create a group viewer;
	/**
	 * Filled by findBuddyListGroups with the root node's children, in order.
	 */
	List<GroupNode> existingGroupNodesList = null;
	Button addAsAButton;
	/**
	 * Becomes true on any tree selection or double-click, even an empty one, and nothing in this
	 * class resets it except setBUserSelectedGroup. buttonPressed uses it to tell picking a group
	 * apart from creating a root group.
	 */
	boolean bUserSelectedGroup = false;
	/** the private group that was selected */
	private PrivateGroup selectedGroup;
	/**
	 * Kept as a field so that the tree listeners can send accessibility notifications against it.
	 */
	Composite container;


	/**
	 * The constructor.
	 * 
	 * @param parentShell
	 *            parent shell
	 */
	public ChangeGroupDialog(Shell parentShell) {
		super(parentShell);

		// On Linux only, the shell style is replaced by SWT.RESIZE alone instead of the Dialog
		// default style.
		if (OSUtils.isLinux()) {
			setShellStyle(SWT.RESIZE);
		}

		existingGroupNodesList = new ArrayList<GroupNode>();
	}


	/** set group **/
	public void setGroup(Group group) {
		// Only private groups are kept. Any other Group, or null, leaves parentGroup unchanged. It
		// must be called before the dialog area is built so that preSelectGroup can see it.
		if (group instanceof PrivateGroup) {
			parentGroup = (PrivateGroup) group;
		}
	}

	/**
	 * Creates the dialog's contents
	 * 
	 * @param parentWin
	 *            the parent window
	 * @return Control
	 */
	protected Control createDialogArea(Composite parentWin) {

		container = new Composite(parentWin, SWT.NONE);
		container.setLayout(new FormLayout());
		
		// Screen readers get the intro message, with its mnemonic marker removed, as the
		// container's value.
		container.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
	        public void getValue(AccessibleControlEvent e) {
	            e.result = SwtUtils.removeMnemonic(Messages.addgroup_dialog_messagebox_message8);
	        }
	    });
		final Label exLabel = new Label(container, SWT.WRAP);
		
		FormData exFormData = new FormData();
		exFormData.top = new FormAttachment(0, 10);
		exFormData.left = new FormAttachment(0, 10);
		// A preferred width of 300 gives the wrapping label a width to wrap against. The right
		// attachment still stretches it with the dialog.
		exFormData.width = 300;
		exFormData.right = new FormAttachment(100, -10);
		
		exLabel.setLayoutData(exFormData);
		exLabel.setText(getNameLabel());
		findBuddyListGroups();
		//create a viewer and its content provider
		groupViewer = new TreeViewer(container, SWT.SINGLE | SWT.BORDER);
		groupViewer.setContentProvider(PartnerListContentProvider.getInstance());
		groupViewer.setLabelProvider(PartnerListContentProvider.getInstance());			
		// The input is the whole buddy-list root. The filter below narrows it to private group
		// nodes.
		groupViewer.setInput(BuddyListMgr.getInstance().getImHubTreeMgr().getRootNode());
		FormData gvFormData = new FormData();
		gvFormData.top = new FormAttachment(exLabel,15);
		gvFormData.left = new FormAttachment(0, 10);
		gvFormData.right = new FormAttachment(100, -10);
		// The bottom is pinned 200 pixels from the container's top, so the tree keeps a fixed
		// height when the dialog is resized.
		gvFormData.bottom = new FormAttachment(0, 200);		
		groupViewer.getTree().setLayoutData(gvFormData);
		// Rejecting a node also hides its whole subtree. Contacts never show, and a private group
		// nested under a non-private group node is hidden too.
		groupViewer.addFilter(new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				if (element instanceof GroupNode) {
					GroupNode groupNode = (GroupNode) element;
					return groupNode.isPrivateGroup();
				} else {
					return false;
				}
			}
		});
		groupViewer.setSorter(new ViewerSorter());
		// The flag is set before the null check. With a real node, the clicked group becomes
		// parentGroup and the OK path runs at once, so with empty text that group becomes the
		// result.
		groupViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				bUserSelectedGroup = true;
				StructuredSelection sel = (StructuredSelection) event
						.getSelection();
				GroupNode node = (GroupNode) sel.getFirstElement();
				if (node == null)
					return;
				parentGroup = (PrivateGroup) node.getGroup();

				buttonPressed(IDialogConstants.OK_ID);
			}
		});
		groupViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						bUserSelectedGroup = true; // user has selected one of the node
						StructuredSelection sel = (StructuredSelection) event
								.getSelection();
						// An empty selection leaves the earlier parentGroup in place but still
						// marks the group as user-selected.
						GroupNode node = (GroupNode) sel.getFirstElement();
						// Have to cast to PrivateGroup because the viewer is filtering Private Groups
						if (node != null) {
							parentGroup = (PrivateGroup) node.getGroup();
						}
						// custom accessibility focus notification
						CustomAccessibleEvent.notifyEvent(container,
								-839909668,
								-34812433);
					}
				});
		// The tree's accessible name is the hover text of the single selected group. With zero or
		// several items selected, e.result is left untouched.
		groupViewer.getTree().getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						if (groupViewer.getTree().getSelectionCount() == 1) {
							TreeItem item = groupViewer.getTree().getSelection()[0];
							if (item != null) {
								Object obj = item.getData();
								if (obj instanceof GroupNode) {
									GroupNode uNode = (GroupNode) obj;
									e.result = uNode.getHoverText();
								}
							}
						}
					}
				});
		groupViewer.getTree().addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				CustomAccessibleEvent.notifyEvent(container,
						-839909668,
						-34812433);
			}
		});
		// preselect if and only if we have a non null group
		preSelectGroup(groupViewer);


		final Label newGroupLabel = new Label(container, SWT.NONE);
		FormData ngLabelFormData = new FormData();
		ngLabelFormData.top = new FormAttachment(groupViewer.getTree(), 15);
		ngLabelFormData.left = new FormAttachment(0, 10);
		
		newGroupLabel.setLayoutData(ngLabelFormData);
		newGroupLabel.setText(getNewGroupLabel());		

		groupTextName = new Text(container, SWT.BORDER);
		FormData ngFormData = new FormData();
		ngFormData.top = new FormAttachment(newGroupLabel, 10);
		// Left-aligned with the label above it.
		ngFormData.left = new FormAttachment(newGroupLabel,0, SWT.LEFT);
		ngFormData.right = new FormAttachment(100, -10);
		//new Button
		addAsAButton = new Button(container, SWT.CHECK);
		FormData addAsFormData = new FormData();
		addAsFormData.top = new FormAttachment(groupTextName, 10);
		addAsFormData.left = new FormAttachment(groupTextName,0, SWT.LEFT);	
		addAsFormData.right = new FormAttachment(100, -10);
		addAsAButton.setLayoutData(addAsFormData);
		addAsAButton.setText(getAddAsButtonText());
		addAsAButton.setSelection(false);
		addAsAButton.setVisible(true);
		
		groupTextName.setLayoutData(ngFormData);
		groupTextName.setEditable(true);
		groupTextName.setEnabled(true);
		groupTextName.setFocus();

		// The check runs on key release, so the text already contains the typed character. Tab
		// trims the text and moves focus to the check box. A trimmed name that already exists
		// disables OK, and Enter then only trims. Otherwise, non-empty text enables OK and Enter
		// commits. Clearing the field does not disable OK again.
		groupTextName.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				if (e.character == '\t') {
					String groupName = groupTextName.getText().trim();
					groupTextName.setText(groupName);
					addAsAButton.setFocus();
				}
				if (GroupExistCheck(groupTextName.getText().trim())) {
					// Window.OK and IDialogConstants.OK_ID are both 0, so this looks up the OK
					// button.
					getButton(Window.OK).setEnabled(false);
					if (e.character == '\r') {
						String groupName = groupTextName.getText().trim();
						groupTextName.setText(groupName);						
					}
				} else {
					// The length check is on the untrimmed text, so text made only of spaces
					// enables OK, but buttonPressed trims it to empty.
					if (groupTextName.getText().length() > 0) {
						getButton(Window.OK).setEnabled(true);
						if (e.character == '\r') {
							buttonPressed(IDialogConstants.OK_ID);
						}
					}
				}
			}
		});

	
		// Tab order is the tree, then the name field, then the check box.
		container.setTabList(new Control[] { groupViewer.getControl(), groupTextName,addAsAButton});
		return container;
	}

	protected String getAddAsButtonText() {
		return Messages.changegroup_dialog_add_subgroup;
	}
	
	protected String getNewGroupLabel(){
		return Messages.addgroup_dialog_label8;
	}

	
	protected String getNameLabel(){
		return Messages.addgroup_dialog_messagebox_message8;
	}
	
	/**
	 * The key listener and buttonPressed pass names that are already trimmed. The lookup goes to
	 * the hub tree manager.
	 */
	public boolean GroupExistCheck(String nameToTest) {

		return BuddyListMgr.getInstance().getImHubTreeMgr().groupNameExists(nameToTest);
	}

	public void addGroupToList() {

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK carries the change label and is the default button, so Enter outside the text field
		// also triggers it.
		createButton(parent, IDialogConstants.OK_ID, Messages.changeButton, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** Button pressed */
	protected void buttonPressed(int buttonId) {
		// OK picks one branch from the trimmed text, the selection flag and the check box. Text
		// with no tree selection makes a new root group. Empty text with a selection keeps
		// parentGroup. Text with a selection and the box checked makes a subgroup of parentGroup
		// if the name is free. Text with a selection, the box unchecked and a free name makes a
		// new root group.
		if (IDialogConstants.OK_ID == buttonId) {
			String name = groupTextName.getText().trim();
			// user input a name && user has not selected a group: create a group at the root level
			if (name != null && name.length() >= 1 && !bUserSelectedGroup) { 
				// Unlike the later creation branches, this one does not check whether the name
				// already exists.
				PrivateGroup privateGroup = GroupUtil.getNewPrivateGroup();
				privateGroup.setName(name);
				AddContactDialog.setGroup(privateGroup);	//pass the group out to be added as instance variable in AddContactDialog
				selectedGroup = privateGroup;	

				// The group is added under the root and an added event is sent before the save
				// below.
				BuddyListMgr.getInstance().addRootGroup(privateGroup);

				ImHubUtil.sendGroupAddedEvent(privateGroup);

			} else if (name.length() < 1 && bUserSelectedGroup) {
				// No group is created; the tree pick is passed on unchanged.
				AddContactDialog.setGroup(parentGroup);	//pass the group out to be added as instance variable in AddContactDialog
				selectedGroup = parentGroup;				
			} else if (name != null && name.length() >= 1 && bUserSelectedGroup && addAsAButton.getSelection()) {

				// The subgroup is made only under a private parent whose trimmed name does not
				// exist yet. Otherwise nothing is selected.
				if (parentGroup != null && GroupUtil.isPrivateGroup(parentGroup)) {
					if (!GroupExistCheck(name)) {
						PrivateGroup t = GroupUtil.getNewPrivateGroup();
						t.setName(name);

						// The new group is attached under parentGroup rather than the root, then
						// announced.
						parentGroup.addSubGroup(t);
						ImHubUtil.sendGroupAddedEvent(t);
						AddContactDialog.setGroup(t);
						selectedGroup = t;
					}
				}
			} else if (name != null && name.length() >= 1 && bUserSelectedGroup && !addAsAButton.getSelection() && !GroupExistCheck(name)) {
				PrivateGroup privateGroup = GroupUtil.getNewPrivateGroup();
				privateGroup.setName(name);
				BuddyListMgr.getInstance().addRootGroup(privateGroup);
				ImHubUtil.sendGroupAddedEvent(privateGroup);
				AddContactDialog.setGroup(privateGroup);	//pass the group out to be added as instance variable in AddContactDialog
				selectedGroup = privateGroup;
			}
			// Reached on every OK, even when no branch ran. In that case the dialog closes with
			// selectedGroup still null.
			saveBuddyList();
		}
		// Window.CANCEL and IDialogConstants.CANCEL_ID are both 1.
		if (Window.CANCEL == buttonId) {
			handleCancelAction();
		}
	}

	/**
	 * Writes the buddy list to storage, then closes. Subclasses can override it.
	 */
	protected void saveBuddyList() {

		BuddyListMgr.getInstance().saveBuddyList();
		_retValue = Window.CANCEL;
		close();
	}

	protected void handleCancelAction() {
		_retValue = Window.CANCEL;

		close();
	}

	/**
	 * Get selected group
	 * 
	 * @return PrivateGroup
	 */
	public PrivateGroup getSelectedGroup() {
		return selectedGroup;
	}


	/** set shell **/
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.changegroup_dialog_title);
	}


	/**
	 * Copies the root's children by index. A root child that is not a GroupNode throws on the
	 * cast.
	 */
	private void findBuddyListGroups() {
		Node[] groups = (BuddyListMgr.getInstance().getImHubTreeMgr())
				.getRootNode().getChildren();
		for (int i = 0; i < groups.length; i++) {
			existingGroupNodesList.add(i, (GroupNode) groups[i]);
		}
	}

	/**
	 * Searches each top-level tree item depth-first through getSelectedGroup. The first match
	 * expands the tree and selects that node. Without a parentGroup the tree is only expanded, and
	 * when no match is found it stays collapsed.
	 */
	private void preSelectGroup(TreeViewer preSelectTreeViewer) {
		Group group = parentGroup;

		if (null != group) {
			TreeItem[] items = preSelectTreeViewer.getTree().getItems();
			TreeItem[] treeItems = items;
			for (int iCount = 0, j = items.length; iCount < j; iCount++) {
				GroupNode uNode = getSelectedGroup(group,
						(GroupNode) treeItems[iCount].getData());
				if (uNode != null) {
					preSelectTreeViewer.expandAll();
					preSelectTreeViewer.setSelection(new StructuredSelection(
							uNode));
					break;
				}
			}
		} else {
			preSelectTreeViewer.expandAll();
		}
	}

	/**
	 * Recursive depth-first search that compares groups with equals and returns the first matching
	 * node, or null. Children that are not GroupNodes are skipped.
	 */
	private GroupNode getSelectedGroup(Group headGroup, GroupNode node) {
		GroupNode foundNode = null;
		if (headGroup.equals(node.getGroup())) {
			foundNode = node;
		} else if (node.hasChildren() && foundNode == null) {
			Node[] subNodes = node.getChildren();
			for (Node subNode : subNodes) {
				if (subNode instanceof GroupNode) {
					foundNode = getSelectedGroup(headGroup, (GroupNode) subNode);
					if (foundNode != null) {
						break;
					}
				}
			}
		}
		return foundNode;
	}


	protected TreeViewer getGroupViewer() {
		return groupViewer;
	}


	/**
	 * Lets subclasses set the flag that steers buttonPressed.
	 */
	protected void setBUserSelectedGroup(boolean userSelectedGroup) {
		bUserSelectedGroup = userSelectedGroup;
	}


	/**
	 * Unlike setGroup, this sets parentGroup directly without a type check.
	 */
	protected void setParentGroup(PrivateGroup group) {
		parentGroup = group;
	}

}
