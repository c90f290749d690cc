/*
 * Opens the add-contact dialog, passing a private group when one can be derived from the
 * selection, or null otherwise. Every entry point ends in doRun. doRun shows an error when no
 * community is logged in, opens the limit dialog when the contact list is at or above its size
 * limit, and otherwise opens the dialog on the shell of the buddy-list tree control. run() first
 * stores the IME input mode of the first undisposed shell as the shared string "IMhubIME".
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.addpartnerwizard.AddDialogManager;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListSizeHelper;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PrivateGroupImpl;
import com.ibm.collaboration.realtime.ui.UiPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddContactAction extends GroupAction implements IWorkbenchWindowActionDelegate, BuddyListDelegate  {

	public void run() {

		// Save IM Hub input mode
		Shell[] shells = Display.getDefault().getShells();
		Shell buddyListShell = null;
		// The first shell that is not disposed is the one whose input mode is saved; if all are
		// disposed, nothing is saved.
		for (int x = 0; x < shells.length; x++) {
			if (!shells[x].isDisposed()) {
				buddyListShell = shells[x];
				break;
			}
		}
		if (buddyListShell != null) {
			int IMeMode = buddyListShell.getImeInputMode();
			// Stash IM Hub input mode
			UiPlugin.getDefault().setSharedString("IMhubIME", String.valueOf(IMeMode));
		}
		
		
		// If no groups are selected, the parent group of a selected partner node is used instead.
		// Only the first group counts, and it is passed on only when it is a PrivateGroupImpl;
		// every other case opens the dialog with null.
		Group[] selectedGroups = BuddyListUtil.getSelectedGroups();
        if ((selectedGroups == null) || (selectedGroups.length == 0)) {
            ISelection selection = BuddyListUtil.getSelection();
            if (selection instanceof StructuredSelection) {
                Object obj = ((StructuredSelection) selection).getFirstElement();
                if (obj instanceof PartnerNode) {
                    PartnerNode pn = (PartnerNode) obj;
                    selectedGroups = new Group[] { pn.getParentGroup() };
                }
            }
        }
        if ((selectedGroups != null) && (selectedGroups.length > 0)) {
            if (selectedGroups[0] instanceof PrivateGroup) {
                if (selectedGroups[0] instanceof PrivateGroupImpl) {
                    doRun(selectedGroups[0]);
                } else {
                    doRun(null);
                }
            } else {
                doRun(null);
            }
        } else {
            doRun(null);
        }

	}

	/**
	 * This entry point ignores the selection and always opens the dialog without a group.
	 */
	public void run(IAction action) {

		doRun(null);
	}

	/**
	 * Only the first selected element is checked. A GroupNode passes its group on when it is any
	 * PrivateGroup; unlike run(), it does not require a PrivateGroupImpl.
	 */
	public void run(ISelection selection) {

		Group privateGroup = null;
		if (selection instanceof StructuredSelection) {
			StructuredSelection sSelection = (StructuredSelection) selection;
			Object selectedObj = sSelection.getFirstElement();
			if (selectedObj instanceof GroupNode) {
				privateGroup = ((GroupNode) selectedObj).getGroup();
				if (!(privateGroup instanceof PrivateGroup)) {
					privateGroup = null;
				}
			}
		}
		doRun(privateGroup);
	}

    private void doRun(Group group) {
        // The login check comes before the size limit check, so a logged-out user sees the login
        // error even when the list is full.
        if (!CommunityUtil.isAnyCommunityLoggedIn()) {
            MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.addWindowTitle, Messages.addcontact_dialog_not_logged_in);
            return;
        } else if (BuddyListSizeHelper.getInstance().isAtOrAboveLimit()) {
            BuddyListSizeHelper.getInstance().openContactListLimitDialog();
            return;
        } else {
            Shell shell = BuddyListMgr.getInstance().getImHubTreeMgr().getControl().getShell();
            AddDialogManager.getInstance().openAddContactDialog(shell, group);
        }
    }

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {

	}

	public void init(IWorkbenchWindow window) {
	}

	/**
	 * Visible only when GroupAction's isSinglePrivateGroupSelected returns true.
	 */
	public boolean isVisible() {
	    
	    return isSinglePrivateGroupSelected();
	}
}
