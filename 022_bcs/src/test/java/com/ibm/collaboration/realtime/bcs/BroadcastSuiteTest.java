/*
 * Exercises the broadcast plug-in's community and filter code. One test parses a group-service XML
 * answer into a list model, merges a saved subscription into it, and checks which entries become
 * active and what rights they keep. The other two train an adaptive filter, write its store to a
 * temporary XML file through saveAndLoad, read it back, and check that the reloaded store accepts
 * or blocks broadcasts as the original did.
 */
package com.ibm.collaboration.realtime.bcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.bcs.filters.AdaptiveFilter;
import com.ibm.collaboration.realtime.bcs.filters.BCSFilterStore;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.storage.RemoteCommunityXMLParser;

import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;

public class BroadcastSuiteTest {

	/** Communities from the group service are read, and saved subscriptions keep their rights. */
	@Test
	public void communitiesFromServerAreMarkedFromSubscriptions() {
		String answer = "<communities xmlns=\"http://services.sametime.ibm.com/GroupManagement/\">"
				+ "<community name=\"Sales\" description=\"sales news\"><owner member-id=\"boss\"/></community>"
				+ "<community name=\"Dev\" description=\"dev news\"/></communities>";
		BCSListModel server = new BCSListModel();
		// Both community elements are expected to become entries, including Dev, which has no
		// owner element.
		new RemoteCommunityXMLParser(server, BCSCommunity.TYPE_OPEN).parse(answer);
		assertEquals(2, server.size());

		BCSListModel saved = new BCSListModel();
		BCSCommunity sales = new BCSCommunity("Sales", BCSCommunity.TYPE_OPEN, "old", "boss", null);
		sales.setCanPublish(false);
		saved.add(sales);
		// Only the saved Sales entry should turn active, keeping the saved publish right (false)
		// and the leader boss.
		CommunityManagementStorageService.updateActiveCommunities(saved, server);
		for (Object o : server) {
			BCSCommunity c = (BCSCommunity) o;
			assertEquals("Sales".equals(c.getSuperDisplayName()), c.isActive());
			if (c.isActive()) {
				assertFalse(c.canPublish());
				assertEquals("boss", c.getCommunityLeader());
			}
		}
	}

	/** A filter that has learned blocks unwanted broadcasts, and survives a save and load. */
	@Test
	public void learnedFilterBlocksBroadcastsAfterReload() throws Exception {
		BCSFilterStore store = new BCSFilterStore();
		// The key joins the application queue and community queue that the broadcast below sets.
		AdaptiveFilter filter = new AdaptiveFilter("poll" + BCSFilterStore.SEP + "Sales", false, true);
		filter.addToIncludeBucket("release notes ready");
		filter.addToExcludeBucket("lunch lunch pizza");
		store.addFilter(filter);

		BCSFilterStore loaded = saveAndLoad(store);

		BCSBroadcast b = new BCSBroadcast();
		b.setApplicationQueue("poll");
		b.setCommunityQueue("Sales");
		b.setBlast("Pizza lunch");
		// Its words match the exclude bucket's, apart from case, so it is expected to be blocked.
		assertFalse(loaded.checkValid(b));
		b.setBlast("release notes");
		assertTrue(loaded.checkValid(b));

		// A broadcast's own XML form must keep its blast and community queue.
		BCSBroadcast back = BCSBroadcast.fromXML(b.toXML());
		assertEquals("release notes", back.getBlast());
		assertEquals("Sales", back.getCommunityQueue());
	}

	/** A reloaded filter keeps its word counts and its words and key with markup characters. */
	@Test
	public void reloadedFilterClassifiesAsBefore() throws Exception {
		BCSFilterStore store = new BCSFilterStore();
		// The key and the exclude words hold '&' and '<', which the store's XML must escape to
		// load back.
		AdaptiveFilter filter = new AdaptiveFilter("poll" + BCSFilterStore.SEP + "R&D", false, true);
		filter.addToIncludeBucket("release notes ship ship ship ship ship ship ship ship");
		filter.addToExcludeBucket("release notes for r&d <lunch> today");
		store.addFilter(filter);

		BCSBroadcast b = new BCSBroadcast();
		b.setApplicationQueue("poll");
		b.setCommunityQueue("R&D");
		b.setBlast("release notes");
		// Both buckets contain release and notes, so this block must come from the word counts,
		// and the reloaded store has to reproduce it.
		assertFalse(store.checkValid(b));

		BCSFilterStore loaded = saveAndLoad(store);
		assertFalse(loaded.checkValid(b));
	}

	/** The store as the plug-in writes it to its file and reads it back. */
	private static BCSFilterStore saveAndLoad(BCSFilterStore store) throws Exception {
		File file = File.createTempFile("filterstore", ".xml");
		file.deleteOnExit();
		try (FileWriter w = new FileWriter(file)) {
			w.write(store.toXML());
		}
		BCSFilterStore loaded = new BCSFilterStore();
		// Reads the store back from the path, as the plug-in reads its own file.
		loaded.loadFromXMLFile(file.getPath());
		return loaded;
	}
}
