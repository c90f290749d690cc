package com.ibm.rtc.meetings.library.ui.actions;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Job: the Library view of a room opened again after its meeting ended - the view's menu actions are
 * made while no window is active (the room window opens unfocused) and take the view's window.
 */
class LibraryMenuActionsTest {

	@Test
	void addAFileMadeWithNoActiveWindowTakesTheViewsWindow() {
		Shell shell = new Shell(Display.getDefault());
		try {
			assertNull(Display.getDefault().getActiveShell());
			AddContentAction action = new AddContentAction();
			action.init(shell);
			assertSame(shell, action.getShell());
		} finally {
			shell.dispose();
		}
	}
}
