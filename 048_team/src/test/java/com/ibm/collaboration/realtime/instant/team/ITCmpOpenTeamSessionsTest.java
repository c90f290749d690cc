/*
 * Stores two server sessions for community c1, one of them locked by a password, builds the
 * open-sessions list for a user and checks the rows of its table.
 */
package com.ibm.collaboration.realtime.instant.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

/** The team sessions of the server, as the list window shows them to a user with no favorites. */
class ITCmpOpenTeamSessionsTest {

	@Test
	void everyServerSessionIsListedWithoutFavoritesAndOnlyAPasswordLocksOne() throws Exception {
		Display.getDefault();
		// The calls below go through Activator.getDefault() and expect this new instance;
		// Display.getDefault() first makes sure SWT has a display.
		new Activator();
		Hashtable<String, ITOPlace> server = new Hashtable<String, ITOPlace>();
		for (String id : new String[] { "weekly", "release" }) {
			ITOPlace p = new ITOPlace();
			p.PlaceID(id);
			p.PlaceName(id);
			server.put(id, p);
		}
		server.get("release").PlacePassword("9281828926");
		Activator.getDefault().getITCSettings().ServerPlaces(server, "c1");
		Shell shell = new Shell();
		try {
			ITCmpOpenTeamSessions list = new ITCmpOpenTeamSessions(shell, 0, "c1", "alice");
			// The table is a private field, so it is read by reflection.
			Field f = ITCmpOpenTeamSessions.class.getDeclaredField("tblAllPlaces");
			f.setAccessible(true);
			Table table = (Table) f.get(list);
			assertEquals(2, table.getItemCount());
			assertEquals("release", table.getItem(0).getText(1));
			// Row 1 is the weekly session, the one given no password.
			assertNull(((ITOPlace) table.getItem(1).getData()).PlacePassword(), "a session without password asks for none");
		} finally {
			shell.dispose();
		}
	}
}
