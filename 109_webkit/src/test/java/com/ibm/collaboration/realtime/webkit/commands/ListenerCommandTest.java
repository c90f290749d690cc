package com.ibm.collaboration.realtime.webkit.commands;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.webkit.message.SearchMessageImpl;
import com.ibm.json.java.JSONObject;

/**
 * JSON commands of the web toolkit: a listener command read from the JSON a web client sends, and
 * a search result written back as JSON.
 */
public class ListenerCommandTest {

	@Test
	void readsListenersFromJsonAndRejectsNonObjects() throws Exception {
		AddListenerCommand cmd = new AddListenerCommand("[{\"name\":\"status\",\"config\":{\"ids\":[\"u1\"]}}]");
		Listener[] listeners = cmd.getListeners();
		assertEquals(1, listeners.length);
		assertEquals("status", listeners[0].getName());
		assertEquals("{\"ids\":[\"u1\"]}", listeners[0].getConfiguration().serialize());

		MalformedJSONMessageException e = assertThrows(MalformedJSONMessageException.class,
				() -> new AddListenerCommand("[\"status\"]"));
		assertTrue(e.getMessage().endsWith("java.lang.String is not a JSONObject"));
	}

	@Test
	void searchWithoutMatchesStillWritesEmptyArray() throws Exception {
		JSONObject obj = JSONObject.parse(new SearchMessageImpl("smith", null).getJSONObject().serialize());
		assertEquals("smith", obj.get("query"));
		assertTrue(((java.util.List) obj.get("matches")).isEmpty());
	}
}
