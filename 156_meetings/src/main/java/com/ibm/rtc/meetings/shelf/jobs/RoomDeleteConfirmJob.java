package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.UIJob;

/**
 * A Job run in the UI thread upon request to delete a room to display the user
 * a confirmation message before proceeding or not, mentioning the active
 * participants when their number is known.
 */
public class RoomDeleteConfirmJob extends UIJob {

	private ShelfMeeting mtg;
	private Job jobFinish;
	private Control parentControl;

	public RoomDeleteConfirmJob(Control control, ShelfMeeting mtg, Job jobFinish) {

		super("deleteConfirm Job"); //$NON-NLS-1$
		this.mtg = mtg;
		this.jobFinish = jobFinish;
		this.parentControl = control;
	}

	/**
	 * Message to user either general prompt or specific mention of deleting rooms with participants.
	 */
	public IStatus runInUIThread(IProgressMonitor monitor) {

		String msg = ""; //$NON-NLS-1$

		// The participant count line and a blank line are added only when someone is active;
		// otherwise only the room prompt is shown.
		if (mtg.getActiveUserCount() > 0) {

			msg += NLS.bind(Messages.msgDeleteRoomPrefix, mtg.getActiveUserCount());
			msg += "\n\n"; //$NON-NLS-1$
		}
		msg += NLS.bind(Messages.msgDeleteRoom, mtg.getRoomName());

		// The confirm dialog is parented to the control's shell and blocks the UI thread until
		// answered.
		if (MessageDialog.openConfirm(parentControl.getShell(), Messages.titleDeleteRoom, msg)) {
			// The delete job is scheduled only on confirmation; cancelling does nothing.
			jobFinish.schedule();
		}
		return Status.OK_STATUS;
	}

}
