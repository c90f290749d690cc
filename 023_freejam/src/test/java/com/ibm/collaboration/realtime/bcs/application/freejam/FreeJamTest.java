package com.ibm.collaboration.realtime.bcs.application.freejam;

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

public class FreeJamTest {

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

	/** A jam broadcast carries its topic and a new jam id, sent once the topic is typed. */
	@Test
	public void jamBroadcastCarriesTopicAndNewJamId() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Application app = new Application("freejam", "FreeJam", "", null, new FreeJamBroadcastWizardPage(null), true, false);
			BroadcastWizard wizard = new BroadcastWizard(shell, app, new BCSCommunity("Sales", BCSCommunity.TYPE_OPEN, "", "boss", null));
			wizard.create();
			assertFalse(wizard.getPage().canFinish());
			topicField(wizard.getShell()).setText("release party ideas");
			assertTrue(wizard.getPage().canFinish());

			BCSBroadcast jam = (BCSBroadcast) wizard.getPage().getPageResults();
			BCSBroadcast other = (BCSBroadcast) wizard.getPage().getPageResults();
			assertEquals("freejam", jam.getApplicationQueue());
			assertEquals("Sales", jam.getCommunityQueue());
			assertEquals("release party ideas", jam.getBlast());
			assertTrue(jam.getPayload().startsWith("FJP"));
			assertFalse(jam.getPayload().equals(other.getPayload()));
		} finally {
			shell.dispose();
		}
	}
}
