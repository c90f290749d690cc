package com.ibm.collaboration.realtime.telephony.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/** The Accept button of an incoming call: one line of text, and a click answers the call. */
class CallButtonTest {

	@Test
	void acceptButtonAnswersTheCall() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// the call window's theme colors, as the client caches them
		for (String key : new String[] { "ACTION_BAR_GRADIENT_TOP", "ACTION_BAR_GRADIENT_BOTTOM", "BORDER",
				"BUTTON_PHONE_BORDER", "BUTTON_PHONE_FILL", "BUTTON_PHONE_FONT_COLOR", "FONT_COLOR" })
			ColorCache.cacheColor(key, new RGB(0, 128, 0));
		try {
			int[] accepted = { 0 };
			CallButton accept = new CallButton(shell, null, "Accept", null, null, new Action("Accept") {
				public void run() {
					accepted[0]++;
				}
			}, CallButton.PHONE_MODE);
			shell.open();
			accept.redraw();
			accept.update();
			Event up = new Event();
			up.button = 1;
			up.x = 5;
			up.y = 5;
			accept.notifyListeners(SWT.MouseUp, up);
			assertEquals(1, accepted[0]);
		} finally {
			shell.dispose();
		}
	}
}
