/*
 * Library item action that deletes one content item after confirmation. Active content cannot be
 * removed, so the user sees an error dialog instead. Otherwise a question dialog names the item,
 * and choosing the first button sends a removal request unless the item is now locked. The action
 * shows only for unlocked, fully uploaded items, and only when the present permission is available
 * or no permissions controller exists.
 */
package com.ibm.rtc.meetings.library.actions;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.actions.AbstractContentAction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.widgets.Display;

public class RemoveContentAction extends AbstractContentAction
{
	public RemoveContentAction()
	{
		setText(Messages.actions_remove_label);
	}

	public void run()
	{
		if (content.isActive()) {
			MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), 
					Messages.cannotRemoveDocTitle, 
					MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"), 
					Messages.cannotRemoveDocMsg, 
					MessageDialog.ERROR,
					new String[] { Messages.dialog_ok }, 0);
			
			dialog.open();
			
		} else {
			
			// TextProcessor prepares the name for bidirectional display inside the message.
			String displayName = TextProcessor.process(content.getName());
			
			MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), 
					Messages.remove_content_title, 
					MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"), 
					NLS.bind(Messages.remove_content_message, displayName), 
					MessageDialog.QUESTION,
					new String[] { Messages.dialog_save, Messages.dialog_cancel }, 0);
			
			int dialogResponse = dialog.open();
			
			if (dialogResponse == 0) {
				
				// Checked again after the dialog closes, since the item may have become locked
				// while it was open.
				if (getContent().isLocked())
					return;
				
				getContent().removeRequest();
			}
		}
	}
	
	public boolean isVisible() {
		boolean visible = true;
		
		// Any progress below 1.0 hides the action; for example, 0.5 while an upload is halfway
		// through.
		if (getContent().isLocked() || getContent().getUploadProgress() < 1.0) {
			visible = false;
		}

		if (visible){
			PermissionsController permsCont = (PermissionsController)getSession().getController("permissionsController");
			if (permsCont != null){
				visible = permsCont.isPermissionAvailable("present");
			}
		}

		return visible;
	}
}
