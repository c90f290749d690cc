/*
 * Lets the user rename one selected recent buddy through an input dialog. The base class stores
 * the selection in recentBuddies and then calls processRecentBuddySelection, which enables the
 * action only when exactly one entry is selected. run opens a dialog seeded with the current
 * nickname and sets the new nickname when the dialog is confirmed.
 */
package com.ibm.collaboration.realtime.sample.recentbuddies.ui;

import com.ibm.collaboration.realtime.sample.recentbuddies.RecentBuddy;

import java.text.MessageFormat;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Provides a way to update the nickname of an entry in the local recent
 * buddy list.
 */
public class EditRecentBuddyNicknameActionDelegate extends AbstractBuddyActionDelegate {

	@Override
	public String getName() {
		return "Edit Nickname...";
	}

	@Override
	public void run(IAction action) {
		// Index 0 exists because the action is enabled only when exactly one buddy is selected.
		final RecentBuddy buddy = recentBuddies[0];
		
		IInputValidator validator = new IInputValidator() {

			public String isValid(String newText) {
				if (newText.length() == 0) return "Nickname must be at least one character";
				
				for (int i = 0; i < newText.length(); i++) {
					// Any character found in the forbidden set is rejected; for example "A&B"
					// yields "Invalid character: &".
					if ("\\<\">&".indexOf(newText.charAt(i)) != -1)
						return "Invalid character: " + newText.charAt(i);
				}
				// Returning null tells the dialog the text is acceptable.
				return null;
			}
		};
		
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		InputDialog dialog = new InputDialog(shell, "Edit Nickname", 
				MessageFormat.format("Enter new nickname for: {0}", new String[] { buddy.getNickname()}), 
				buddy.getNickname(), validator);
		// On Cancel the nickname is left unchanged.
		if ( dialog.open() == Window.OK ) {
			buddy.setNickname(dialog.getValue());
		}
	}

	@Override
	protected void processRecentBuddySelection(RecentBuddy[] recentBuddies) {
		super.processRecentBuddySelection(recentBuddies);
		
		// Only allow this operation if there is a single entry selected.
		proxyAction.setEnabled(recentBuddies.length == 1);
	}

}
