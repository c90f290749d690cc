/*
 * Renames a single selected private or external group through an input dialog. It rejects names
 * already used under the same parent by warning the user and prompting again. Accepted names are
 * written to the group and the buddy list is saved. The action can be driven three ways: from its
 * own menu run using the groups set by menuAboutToShow, or as a workbench action delegate using
 * the window's selection service.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class EditGroupAction extends GroupAction implements IWorkbenchWindowActionDelegate, IMenuListener {

	/**
	 * Holds the last value the dialog accepted; it is overwritten on each OK.
	 */
	String sNewGroupname = new String("");

	public EditGroupAction() {
		super(Messages.renameGroupMenuItem, 1);
	}

	public void run() {
		Group[] groups = getGroups();
		// Does nothing unless exactly one group was set, normally by menuAboutToShow.
		if (groups != null && groups.length == 1) {
			editGroup(groups[0]);
		}
	}

	private void editGroup(Group group) {
	    int rc = InputDialog.OK;
	    String dialogTitle = Messages.renamePrivateGroup;
		String curName = null;
		// External groups are shown and renamed by display name, other groups by their name.
		if (GroupUtil.isExternalGroup(group)){
			IExternalGroup externalGroup = (IExternalGroup) group;
			curName = externalGroup.getDisplayName();
		} else {
			curName = group.getName();
		}

		String dialogMsg = NLS.bind(Messages.enterNewGroupNameFor, (new Object[] {curName}));
		Display display = Display.getCurrent();
		Shell shell = display.getActiveShell();
	    InputDialog dialog = new InputDialog(shell, dialogTitle, dialogMsg, curName, new GroupNameValidator());
	    rc = dialog.open();
	    if (rc == InputDialog.OK) {
	    	sNewGroupname = dialog.getValue();
	        // A blank or all-whitespace entry is dropped silently; otherwise the trimmed text is
	        // used.
	        if (sNewGroupname!=null&& sNewGroupname.trim().length() > 0) {
	        	sNewGroupname = sNewGroupname.trim();
	        	GroupNode groupNode = ActionUtil.getGroupNode(group);
	        	// Uniqueness is checked only among the groups under this group's parent node.
	        	boolean exists = BuddyListMgr.getInstance().getImHubTreeMgr().privateGroupNameExists(groupNode.getParent(), sNewGroupname);
	        	if (exists) {
	        		String msg = NLS.bind(Messages.dupeGroupName, sNewGroupname);
	        		MessageDialog.openWarning(shell, Messages.renamePrivateGroup, msg);
	        		// Re-prompts recursively, starting from the current name again; each duplicate
	        		// adds a stack frame until a unique name is given or the dialog is cancelled.
	        		editGroup(group);
	        	}
	        	else {
					// A group that is neither private nor external is not renamed, though the
					// buddy list is still saved.
					if (GroupUtil.isPrivateGroup(group)){
						((GroupInternal) group).setName(sNewGroupname);
					} else if (GroupUtil.isExternalGroup(group)){
						((IExternalGroup)group).setDisplayName(sNewGroupname);
					}
					BuddyListMgr.getInstance().saveBuddyList();
				}
	        }
	    }
	}


	public boolean isVisible() {
		return isEnabled();
	}

	public boolean isEnabled() {
		boolean enabled = false;
		// Requires exactly one group; a group whose type is "public" keeps the action disabled
		// and, through isVisible, hidden.
		if (isSingleGroupSelected()) {
			Group[] groups = getGroups();
			Group group = groups[0];
			if (group.getType().equals("public")) {
				enabled = false;
			} else {
				enabled = true;
			}
		}
		return enabled;
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {

	}

	public void run(IAction action) {
		try {
			ISelectionService selectionService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
			ISelection selection = selectionService.getSelection();
			if (selection != null) {
				StructuredSelection structuredSelection = (StructuredSelection)selection;
				if (structuredSelection.size() == 1) {
					// A first element that is not a Group throws ClassCastException, which the
					// catch below discards.
					editGroup((Group)structuredSelection.getFirstElement());
				}
			}
		}
		catch (Exception ex) {  //swallow
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Enables on any single element regardless of its type; a non-structured selection leaves
		// the enabled state unchanged.
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			if (structuredSelection.size() == 1) {
				action.setEnabled(true);
			}
			else {
				action.setEnabled(false);
			}
		}
	}

	public void menuAboutToShow(IMenuManager manager) {
		setGroups(BuddyListUtil.getSelectedGroups());
		firePropertyChange(ENABLED, null, null);
	}
}
