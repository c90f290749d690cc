package com.ibm.collaboration.realtime.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Screen Capture shows the captured screen in a window covering it, the action bar at its top. */
class ScreenShotShellTest {

	@Test
	void captureWindowCoversTheScreen() {
		Shell[] made = new Shell[1];
		ScreenShotShell capture = new ScreenShotShell() {
			public void addShellListeners(Shell shell) {
				made[0] = shell;
			}
		};
		capture.open();
		Display display = Display.getDefault();
		while (display.readAndDispatch()) {
		}
		Rectangle screen = display.getBounds();
		assertEquals(screen, made[0].getBounds());
		capture.dispose();
	}
}
