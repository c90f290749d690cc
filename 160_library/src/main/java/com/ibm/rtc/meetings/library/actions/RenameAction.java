/*
 * Library item action that lets a user with the present permission rename one content item. A
 * dialog filled with the current name checks input through InputHandler, which rejects blank text.
 * On OK, the trimmed name is sent as a rename request and a "ContentUpdated" notification asks the
 * library to redraw the item.
 */
package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.library.ui.RenameContentInputDialog;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Display;

public class RenameAction extends AbstractContentAction {

	public RenameAction() {
		setText(Messages.actions_rename_label);
	}

	public void run() {
		IInputValidator iValidator = null;

		// The dialog calls this validator as the text changes, so a blank name shows an error
		// instead of being accepted.
		iValidator = new InputHandler();

		InputDialog id = new RenameContentInputDialog(Display.getDefault().getActiveShell(), 
				Messages.dialog_rename_title, 
				NLS.bind(Messages.dialog_rename_message, TextProcessor.process(getContent().getName())), TextProcessor.process(getContent().getName()),
				iValidator);

		int ret = id.open();

		if (ret == Dialog.OK) {
			// Surrounding spaces are dropped; for example, "  notes  " becomes "notes".
			String filename = id.getValue().trim();
			if (filename != null && !filename.equals("")) {
				// Sends the trimmed text, without surrounding spaces.
				getContent().requestNameChange(filename);
				//let the library refresh the renamed content
				getSession().getNotificationCenter().notify(this,
						"ContentUpdated", content);
			}
		}
	}

	public boolean isVisible() {
		boolean visible = false;

		// Hidden when no permissions controller is registered.
		PermissionsController permsCont = (PermissionsController)getSession().getController("permissionsController");
		if (permsCont != null){
			visible = permsCont.isPermissionAvailable("present");
		}

		return visible;
	}

	private class InputHandler implements IInputValidator {
		@Override
		public String isValid(String value) {
			String errorMessage =  null;
			
			boolean valid = false;

			// Text made only of whitespace, such as "   ", fails. A null result means valid input,
			// as IInputValidator expects.
			if (value != null && !value.trim().equals("")) {
				
				valid = true;
			}

			if (!valid) {
				errorMessage = Messages.dialog_empty_error;
			}

			return errorMessage;
		}
	}
}
