package com.ibm.rtc.meetings.messages.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The meeting chat field takes its hotkeys from the first letter of its hotkey texts: Ctrl with
 * the select-all letter selects what was typed.
 */
class ChatAreaHotkeyTest {

	@Test
	void controlAndTheSelectAllLetterSelectsTheText() {
		Shell shell = new Shell(Display.getDefault());
		try {
			StyledTextMessagesArea area = new StyledTextMessagesArea(shell, SWT.MULTI);
			area.setText("hello");
			Event key = new Event();
			key.stateMask = SWT.CTRL;
			key.keyCode = 'a';
			area.notifyListeners(SWT.KeyDown, key);
			assertEquals(5, area.getSelectionCount());
		} finally {
			shell.dispose();
		}
	}
}
