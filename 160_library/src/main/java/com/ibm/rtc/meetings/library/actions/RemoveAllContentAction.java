/*
 * Menu action that, after the user confirms in a dialog, asks the session to clear the whole
 * library by posting a "cleanLibrary" notification. It is shown only to meeting managers.
 */
package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;

import org.eclipse.swt.widgets.Display;

public class RemoveAllContentAction extends AbstractContentAction {
	public RemoveAllContentAction()
	{
		setText(Messages.actions_removeall_label);
	}

	public void run()
	{
		MeetingMessageDialog dialog = new MeetingMessageDialog(Display.getDefault().getActiveShell(), 
				Messages.remove_all_content_title, 
				Messages.remove_all_content_message, 
				4, 
				new String[]{ Messages.dialog_removeall_ok, MeetingMessageDialog.CANCEL }, 0, 16400);
		
		int dialogResponse = dialog.open();
		
		// Index 0 is the first button, the confirm label; any other result sends nothing.
		if (dialogResponse == 0) {
			getSession().getNotificationCenter().notify(this, "cleanLibrary", null);
		}
	}
	
	public boolean isVisible() {
		// only meeting managers may clear the library
		boolean visible = false;
		
		PermissionsController permsCont = (PermissionsController)getSession().getController("permissionsController");
		if (permsCont != null){
			// Hidden when no permissions controller is registered.
			visible = permsCont.isManager(session.getUserName());
		}
		
		return visible;
	}
}
