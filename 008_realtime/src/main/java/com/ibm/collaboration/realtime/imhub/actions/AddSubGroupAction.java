/*
 * Opens the add-group dialog, either under a selected parent group or at top level. It shows an
 * error instead when no community is logged in. run() uses the first group set on the action,
 * while the workbench delegate entry run(IAction) always uses no parent. The menu item is visible
 * only when exactly one private group is selected.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class AddSubGroupAction extends GroupAction implements IWorkbenchWindowActionDelegate {

	public AddSubGroupAction() {
	}

	@Override
	public void run() {
		Group[] groups = getGroups();
		if (groups == null) {
			doRun(null);
		} else {
			// Only the first selected group becomes the parent; any others are ignored.
			doRun(groups[0]);
		}
	}

	public void run(IAction action) {
		// The workbench window delegate path has no group selection, so the group is created at
		// top level.
		doRun(null);
	}

	public void doRun(Group parentGroup) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// Creating a group needs a logged-in community, so the dialog is refused before it opens.
		if (!CommunityUtil.isAnyCommunityLoggedIn()) {
			// do not allow creation of group if not logged in
			MessageDialog.openError(shell,
					Messages.addWindowTitle,
					Messages.addcontact_dialog_not_logged_in);
			return;
		} 

		// Records the shell's IME input mode as a string under the shared key "IMhubIME" before
		// the dialog opens.
		UiPlugin.getDefault().setSharedString("IMhubIME", "" + shell.getImeInputMode());
		AddDialogManager.getInstance().openAddGroupDialog(shell, parentGroup, false);
	}

	@Override
	public boolean isVisible() {
		// Only show if one private group is selected
		return isSinglePrivateGroupSelected();
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
