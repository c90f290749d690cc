package com.ibm.collaboration.realtime.instantshare.pages;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Sharing my screen: the progress dialog shows the load steps until the share is ready or the
 * user cancels it.
 */
public class ProgressDialogTest {

	@Test
	public void aLoadStepAfterTheUserCancelledIsDropped() {
		Display display = Display.getDefault();
		Shell parent = new Shell(display, SWT.CLOSE | SWT.MIN);
		try {
			ProgressDialog dialog = new ProgressDialog(parent, "meeting-1");
			dialog.create();
			dialog.getShell().open();
			// the host reports a load step, and the user cancels before it is shown
			dialog.incrementIndicator();
			dialog.close();
			assertDoesNotThrow(() -> {
				while (display.readAndDispatch()) {
				}
			});
		} finally {
			parent.dispose();
		}
	}
}
