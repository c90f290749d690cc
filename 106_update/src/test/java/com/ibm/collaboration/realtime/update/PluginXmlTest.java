/*
 * Reads plugin.xml from the classpath and checks that the entry points it names are classes that
 * load and build: two menu actions that are workbench action delegates, a service listener, and a
 * service whose impl is an instance of its declared type.
 */
package com.ibm.collaboration.realtime.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.servicehub.ServiceListener;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class PluginXmlTest {

	/** Menu actions, the login listener and the management service are registered with classes of the part. */
	@Test
	void entryPointsAreRegistered() throws Exception {
		Document doc;
		// Try-with-resources closes the stream once the document is parsed.
		try (InputStream in = getClass().getResourceAsStream("/plugin.xml")) {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		NodeList actions = doc.getElementsByTagName("action");
		// Exactly two action elements are expected.
		assertEquals(2, actions.getLength());
		for (int i = 0; i < actions.getLength(); i++) {
			// Each named class needs a public no-arg constructor, or newInstance throws and the
			// test fails.
			Object action = Class.forName(((Element) actions.item(i)).getAttribute("class")).getConstructor().newInstance();
			assertTrue(action instanceof IWorkbenchWindowActionDelegate);
		}
		Element listener = (Element) doc.getElementsByTagName("serviceListener").item(0);
		assertTrue(Class.forName(listener.getAttribute("class")).getConstructor().newInstance() instanceof ServiceListener);
		// item(1) is the second service element; only that one is checked.
		Element service = (Element) doc.getElementsByTagName("service").item(1);
		Class type = Class.forName(service.getAttribute("type"));
		assertTrue(type.isInstance(Class.forName(service.getAttribute("impl")).getConstructor().newInstance()));
	}
}
