package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Warns that a link leads to a program. open() gives 0 to save (or fetch) the file, 10 to open it
 * in the browser, anything else to leave it.
 */
public class ExecutableFileDialog extends MessageDialog {

	private static final int OPEN_IN_BROWSER = 10;

	public ExecutableFileDialog(Shell parent, String fileName) {
		super(parent, Messages.executable_file_title, null, NLS.bind(Messages.executable_file_warning, fileName),
				WARNING, new String[] { Messages.executable_file_save, Messages.executable_file_open,
						IDialogConstants.CANCEL_LABEL }, 2);
	}

	protected void buttonPressed(int buttonId) {
		setReturnCode(buttonId == 1 ? OPEN_IN_BROWSER : buttonId);
		close();
	}
}
