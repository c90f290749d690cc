package com.ibm.rtc.meetings.telephony.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class TelephonyAVReferralPageTest {

	@Test
	void pageBodyLeavesTheDialogsContainerAlone() {
		Shell shell = new Shell(Display.getDefault());
		try {
			new TelephonyAVReferralPage().createControl(shell);
			// The page lays out only its own body, not the container the dialog gave it.
			assertNull(shell.getLayoutData());
		} finally {
			shell.dispose();
		}
	}
}
