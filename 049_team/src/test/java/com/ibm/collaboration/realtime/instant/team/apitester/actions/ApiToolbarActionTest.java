/*
 * Drives the API tester window end to end: a timer, queued before the window opens, presses the
 * two query buttons, reads back the output text and the community combo, then closes the window.
 */
package com.ibm.collaboration.realtime.instant.team.apitester.actions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The contact-list button opens the tester window; its buttons call the team API by reflection and
 * write what comes back.
 */
class ApiToolbarActionTest {

	@Test
	void toolbarButtonOpensTesterThatCallsTheApi() {
		Display display = Display.getDefault();
		// One-element arrays let the timer lambda hand its results back, since captured locals
		// must be effectively final.
		String[] result = new String[1];
		String[][] communities = new String[1][];
		display.timerExec(300, () -> {
			Shell shell = display.getActiveShell() != null ? display.getActiveShell() : display.getShells()[0];
			for (Control c : shell.getChildren()) {
				if (c instanceof Button && (((Button) c).getText().equals("Get Plugin Version")
						|| ((Button) c).getText().equals("Get Community List")))
					c.notifyListeners(SWT.Selection, null);
			}
			for (Control c : shell.getChildren()) {
				if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) != 0)
					result[0] = ((Text) c).getText();
				if (c instanceof Combo)
					communities[0] = ((Combo) c).getItems();
			}
			shell.close();
		});
		// The asserts below rely on run() spinning the event loop until the window closes, which
		// is when the timer fires and fills both arrays.
		new ApiToolbarAction().run();
		assertTrue(result[0].contains(": 8.5-test\n"), result[0]);
		assertArrayEquals(new String[] { "alpha", "beta" }, communities[0]);
	}
}
