package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.documents.DocumentContent;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;

public class DownloadAllContentAction extends AbstractContentAction
{
	public DownloadAllContentAction()
	{
		setText(Messages.actions_downloadall_label);
	}

	/** The files of the room's library. */
	private List getFiles()
	{
		return getSession().getContentController().getContentListWithType(Content.SLIDES_TYPE);
	}

	/** Asks for the folder to save the library's files in; null when none is chosen. */
	protected String chooseFolder()
	{
		DirectoryDialog dialog = new DirectoryDialog(Display.getDefault().getActiveShell());
		dialog.setText(Messages.actions_downloadall_label);
		return dialog.open();
	}

	@Override
	public void run()
	{
		String folder = chooseFolder();
		if (folder == null)
			return;
		final File directory = new File(folder);
		final List files = getFiles();
		// the files are fetched from the meeting server in the background, each saved under its name
		Job download = new Job(Messages.actions_downloadall_label) {
			protected IStatus run(IProgressMonitor monitor) {
				Iterator it = files.iterator();
				while (it.hasNext()) {
					Object content = it.next();
					if (content instanceof DocumentContent)
						((DocumentContent) content).download(directory);
				}
				return Status.OK_STATUS;
			}
		};
		download.schedule();
	}

	public void refresh()
	{
		// enabled while the room's library holds files
		setEnabled(!getFiles().isEmpty());
	}
}
