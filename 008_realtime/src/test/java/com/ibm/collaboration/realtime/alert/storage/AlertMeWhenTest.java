/*
 * Tests alert storage and the alert wizard. The first writes one AlertMeWhen to XML with
 * AlertsWriter and reads it back with AlertsParser, checking that the sound path and the
 * default-sound flag survive. The second drives AlertMeWhenWizard against a proxy person whose
 * getAlerts returns a shared vector, checking that modify and add edits go to a temporary alert
 * and leave the stored one unchanged.
 */
package com.ibm.collaboration.realtime.alert.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.alert.wizard.AlertMeWhenWizard;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** "Alert me when": the alerts as stored and read back, and the wizard that changes them. */
class AlertMeWhenTest {

	@Test
	void savedAlertsReadBackWithTheirSoundChoice() {
		Alert alert = new Alert();
		alert.setDefaultToneSetting(true);
		alert.setNewSoundPath("/sounds/alert.wav");
		alert.setSelectDefaultSoundPath(true);
		AlertList list = new AlertList();
		list.addAlertMeWhen(new AlertMeWhen(alert, "bob", false, "localhost:alice", "person"));
		String xml = AlertsWriter.getInstance().getAlertsAsString(list, 0);

		AlertsParser parser = new AlertsParser(true);
		parser.parse(new InputSource(new StringReader(xml)));
		Alert read = parser.getAlertList().getAlertMeWhens().get(0).getAlert();
		assertEquals("/sounds/alert.wav", read.getNewSoundPath());
		assertTrue(read.getSelectDefaultSoundPath(), "the default sound is no longer selected");
	}

	@Test
	void theStoredAlertChangesOnlyWhenTheWizardSavesIt() {
		Display.getDefault(); // the wizard's images
		Alert stored = new Alert();
		stored.setNoteText("first");
		final Vector<Alert> alerts = new Vector<Alert>();
		alerts.add(stored);
		// The proxy answers getAlerts with the vector and getDisplayName with "Bob"; any other
		// call returns null.
		PersonInternal bob = (PersonInternal) Proxy.newProxyInstance(PersonInternal.class.getClassLoader(),
				new Class<?>[] { PersonInternal.class },
				(p, m, a) -> m.getName().equals("getAlerts") ? alerts : m.getName().equals("getDisplayName") ? "Bob" : null);
		AlertMeWhenWizard wizard = new AlertMeWhenWizard(bob);

		// Change the selected alert: a new event and note, then Cancel
		wizard.setModify(true, 0);
		wizard.setEventModifyForUser(Alert.GOES_OFFLINE, 0, true, null, true);
		wizard.setAlertDetailsForUser(true, true, "changed");
		// The edits show on the wizard's temporary alert.
		assertEquals(Alert.GOES_OFFLINE, wizard.getCurrentTempAlert().getEvent());
		assertEquals("changed", wizard.getCurrentTempAlert().getNoteText());
		// The stored alert keeps its original event and note, since the wizard never saved.
		assertEquals(Alert.BECOMES_AVAILABLE, stored.getEvent());
		assertEquals("first", stored.getNoteText());

		// Back, then Add an alert: a new one, not the stored one nor its note
		wizard.setModify(false, 1);
		wizard.setEventForUser(Alert.BECOMES_UNAVAILABLE, true, null, true);
		wizard.setAlertDetailsForUser(false, true, null);
		assertNotSame(stored, wizard.getCurrentTempAlert());
		// A new alert has no note, so the "changed" note from the modify step did not carry over.
		assertNull(wizard.getCurrentTempAlert().getNoteText());
		assertEquals(Alert.BECOMES_AVAILABLE, stored.getEvent());
	}
}
