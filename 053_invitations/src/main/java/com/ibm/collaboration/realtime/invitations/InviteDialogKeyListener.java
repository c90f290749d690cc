package com.ibm.collaboration.realtime.invitations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Listener that will add keyboard options to widgets in this dialog. 
 *
 */
public class InviteDialogKeyListener implements KeyListener{
	/**
	 * Dialog we are listening on 
	 */
	private BasicInviteDialog _dialog = null;
	
	/**
	 * Creates a new InviteDialogKeyListener for the given dialog<br>
	 * @param dialog
	 */
	public InviteDialogKeyListener(BasicInviteDialog dialog) {
		_dialog = dialog;
	}

	public void keyPressed(KeyEvent e) {
		// Ctrl+F moves focus to the quick find text. Clearing doit stops the key from also
		// reaching the widget that had focus.
		if(e.keyCode == 'f' && ((e.stateMask & SWT.CTRL) != 0)){
			_dialog.getQuickFindText().setFocus();
			e.doit = false;
		}
	}

	public void keyReleased(KeyEvent e) {
		//Do nothing
	}
}
