/*
 * Checks that alerts stored per place survive a round trip through the alerts window's OK handler,
 * even when two places use the same alert name.
 */
package com.ibm.collaboration.realtime.instant.team.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.instant.team.ITManageApplicationTest;
import com.ibm.collaboration.realtime.instant.team.ITManageApplication;

/** The alerts window loads the stored alerts and saves them back on OK. */
class ITCmpManageAlertsTest {

	/**
	 * Builds the inner table of one place, mapping alert name to alert; the outer table maps place
	 * IDs to these.
	 */
	private static Hashtable placeAlerts(String placeID, String name) {
		ITAlertData alert = new ITAlertData();
		alert.setPlaceID(placeID);
		alert.setPlaceName("Room " + placeID);
		alert.setAlertName(name);
		Hashtable byName = new Hashtable();
		byName.put(name, alert);
		return byName;
	}

	@Test
	void alertsOfTwoPlacesWithTheSameNameAreBothSavedBack() throws Exception {
		ITManageApplication app = ITManageApplicationTest.application();
		Hashtable stored = new Hashtable();
		stored.put("p1", placeAlerts("p1", "Build"));
		stored.put("p2", placeAlerts("p2", "Build"));
		app.setAlerts(stored, "c1");

		Shell shell = new Shell();
		try {
			// The OK handler is called directly with a null event, so no click or event loop is
			// needed; the handler must not read the event.
			new ITCmpManageAlerts(shell, SWT.NONE, "c1").do_okButton_widgetSelected(null);
		} finally {
			shell.dispose();
		}
		Hashtable saved = app.getAlerts("c1");
		assertEquals(2, saved.size(), saved.toString());
		assertEquals("p1", ((ITAlertData) ((Hashtable) saved.get("p1")).get("Build")).getPlaceID());
		assertEquals("p2", ((ITAlertData) ((Hashtable) saved.get("p2")).get("Build")).getPlaceID());
	}
}
