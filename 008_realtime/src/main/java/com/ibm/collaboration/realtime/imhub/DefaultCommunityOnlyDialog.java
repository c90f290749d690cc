/*
 * Shows a warning box whose only buttons are a reset-user button and a default Cancel. Choosing
 * reset closes the box and schedules a system UI job that asks a Yes/No question, worded by
 * whether any community is logged in, and calls LoginMgr's resetUser only on Yes.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginMgr;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public class DefaultCommunityOnlyDialog extends MessageDialog {
	private static final int RESET_USER = 225;
	
	/**
	 * @param parentShell
	 * @param title
	 * @param message
	 */
	public DefaultCommunityOnlyDialog(Shell parentShell, String title, String message) {
		
		// An empty label array is passed because createButtonsForButtonBar supplies the buttons
		// itself.
		super(parentShell, title, null, message, MessageDialog.WARNING, new String[]{}, 0);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, RESET_USER, Messages.resetUser, false);
		// Cancel is the default button, so pressing Enter does not reset the user.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}
	
	@Override
	protected void buttonPressed(int id) {
		
		// The question runs in a separately scheduled job, so it opens after this box has closed.
		if(RESET_USER ==  id) {
			ResetUserDialogJob resetUser = new ResetUserDialogJob();
			resetUser.setSystem(true);
			resetUser.schedule();
			
			// must close the dialog
			this.close();
		}
		else
			super.buttonPressed(id);
	}
	
	private class ResetUserDialogJob extends UIJob {

		ResetUserDialogJob() {
			super("ResetUserDialogJob"); //$NON-NLS-1$
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			handleRestUser();			
			return Status.OK_STATUS;
		}

		private void handleRestUser() {
			boolean yes = false;

			String[] buttons = new String[] {IDialogConstants.YES_LABEL,IDialogConstants.NO_LABEL};
			// No (index 1) is the default, and any answer but Yes (index 0), including closing the
			// box, leaves the user untouched.
			MessageDialog md = new MessageDialog(getShell(),
					Messages.sametime,
					null,
					getRestUserWarning(),
					MessageDialog.QUESTION,
					buttons,
					1);
			int response = md.open();
			if(response == 0)
				yes = true;

			if(yes) 
				LoginMgr.getInstance().resetUser();
		}

		private String getRestUserWarning() {

			String warning;
			if(CommunityUtil.isAnyCommunityLoggedIn()) 
				warning = Messages.resetUserWarningLoggedIn;
			else 
				warning = Messages.resetUserWarningLoggedOut;

			return warning;
		}
	}
}
