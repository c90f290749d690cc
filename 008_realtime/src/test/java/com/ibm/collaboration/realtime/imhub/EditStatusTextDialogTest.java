package com.ibm.collaboration.realtime.imhub;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The dialog that edits the message of a community's status. */
class EditStatusTextDialogTest {

	@Test
	void aCommunityThatIsOfflineGetsNoStatusMessageDialog() throws Exception {
		Display display = Display.getDefault();
		CommunityInternal offline = (CommunityInternal) Proxy.newProxyInstance(CommunityInternal.class.getClassLoader(),
				new Class<?>[] { CommunityInternal.class }, (p, m, a) -> "getStatus".equals(m.getName()) ? "offline" : null);
		EditStatusTextDialog dialog = new EditStatusTextDialog(null) {
			protected void configureShell(Shell shell) {
				// the window icon comes from the running plug-in, which a plain test has not
			}
		};
		dialog.setCommunity(offline);
		dialog.setBlockOnOpen(false);
		dialog.open();
		long end = System.currentTimeMillis() + 5000;
		while (dialog.getShell() != null && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				Thread.sleep(10);
		assertTrue(dialog.getShell() == null, "the dialog stays open");
	}
}
