package com.ibm.collaboration.realtime.bcs.application.w3alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.util.Application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

public class W3AlertTest {

	static Text topicField(Control c) {
		if (c instanceof Text && (c.getStyle() & SWT.READ_ONLY) == 0) {
			return (Text) c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Text t = topicField(child);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** An alert broadcast carries its text, sent once the text is typed. */
	@Test
	public void alertBroadcastCarriesItsText() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Application app = new Application("w3alert", "Alerts", "", null, new w3alertBroadcastWizardPage(), true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("Sales", BCSCommunity.TYPE_OPEN, "", "boss", null));
			wizard.create();
			assertFalse(wizard.getPage().canFinish());
			topicField(wizard.getShell()).setText("server down at noon");
			assertTrue(wizard.getPage().canFinish());

			BCSBroadcast jam = (BCSBroadcast) wizard.getPage().getPageResults();
			assertEquals("w3alert", jam.getApplicationQueue());
			assertEquals("Sales", jam.getCommunityQueue());
			assertEquals("server down at noon", jam.getBlast());
		} finally {
			shell.dispose();
		}
	}
}
