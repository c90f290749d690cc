/*
 * Tray menu entry, shown only for an AVControlShelf, that brings the control's window to the front
 * and is labelled with the session's space display name.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;
import com.ibm.collaboration.realtime.telephony.ui.extension.SystemTrayCallAction;
import com.ibm.rtc.meetings.telephony.ui.AVControlShelf;

import org.eclipse.swt.widgets.Shell;

public class DisplayControlTrayAction extends SystemTrayCallAction implements ITrayCallActionExtension {

	@Override
	public boolean isVisible() {
		// Also sets the visible flag as a side effect; other control types are reported hidden.
		if (getControl() instanceof AVControlShelf) {
			setVisible(true);
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		Shell shell = getControl().getControlShell();
		// an undocked control shell is shown through its parent shell
		if (shell != null && !shell.isDisposed() && getControl() instanceof AVControlShelf && ((AVControlShelf)getControl()).isUndocked()) {
			shell = shell.getParent().getShell();
		}
		// Unhides the shell, restores it from minimized, then forces focus; a null or disposed
		// shell is ignored.
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(true);
			shell.setMinimized(false);
			shell.forceActive();
		}
			
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public String getText() {
		if (getControl() instanceof AVControlShelf) {
			return ((AVControlShelf) getControl()).getSession().getSpaceDisplayName();
		} else {
			return getControl().getTitle();
		}
	}

	@Override
	public String getToolTipText() {
		// Same text as the label.
		return getText();
	}
}
