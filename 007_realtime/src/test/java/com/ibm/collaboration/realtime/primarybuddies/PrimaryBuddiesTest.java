/*
 * Tests the primary buddies shelf using people built as dynamic proxies, which a proxy people
 * service hands out by id. Each test gets a fresh shell and list. The people map is static, so it
 * lasts across tests, and a later person() call with the same id replaces the earlier entry.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesFilter;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.livenames.PersonSelectionImpl;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The primary buddies shelf, its pop-up action and its stored list, through the part's classes.
 */
public class PrimaryBuddiesTest {

	/**
	 * Every person made by person(), keyed by id. The people service proxy looks ids up here, so
	 * an id never passed to person() finds no one.
	 */
	private static final Map<String, PersonInternal> people = new HashMap<String, PersonInternal>();
	private Shell shell;
	private PrimaryBuddiesList list;

	private static PersonInternal person(String id, int status) {
		// Answers only the calls listed below. Equals is identity, so two proxies with the same id
		// are still different persons, though they share a hash code.
		PersonInternal p = (PersonInternal) Proxy.newProxyInstance(PrimaryBuddiesTest.class.getClassLoader(),
				new Class<?>[] { PersonInternal.class }, (o, m, a) -> {
					switch (m.getName()) {
					case "getId": case "getContactId": return id;
					case "getDisplayName": return "Name " + id;
					case "getCommunityId": return "comm";
					case "getStatus": return status;
					case "equals": return o == a[0];
					case "hashCode": return id.hashCode();
					// Calls returning boolean or int get false or 0, because a proxy handler that
					// returns null for a primitive return type throws NullPointerException; all
					// other calls get null.
					default: return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? 0 : null;
					}
				});
		people.put(id, p);
		return p;
	}

	@BeforeAll
	static void people() throws Exception {
		Object token = new Object();
		// Builds an extension registry from the core plug-in's plugin.xml, read by a path relative
		// to the working folder, and makes it the default registry for the code under test.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(new FileInputStream("../011_realtime/src/main/resources/plugin.xml"),
				new RegistryContributor("core", "com.ibm.collaboration.realtime.core", null, null), false, "core", null, token);
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// The people service answers getPerson with the people map entry for its first argument,
		// and every other call with null.
		ServiceHub.registerService(PeopleService.SERVICE_TYPE, Proxy.newProxyInstance(PrimaryBuddiesTest.class.getClassLoader(),
				new Class<?>[] { PeopleServiceInternal.class },
				(o, m, a) -> m.getName().equals("getPerson") ? people.get(a[0]) : null));
	}

	@BeforeEach
	void open() {
		shell = new Shell(Display.getDefault());
		list = new PrimaryBuddiesList(shell, SWT.NONE, new PreferenceStore());
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	@Test
	void shelfShowsFavouritesWithTheirState() {
		PersonInternal on = person("ann", 32), off = person("bob", 0);
		// ann is given twice; the expected count of 2 shows that a repeated person is added only
		// once.
		list.addPersons(new Person[] { on, off, on }, -1);
		assertEquals(2, list.getItems().size());
		assertEquals("Name ann", list.getBuddies().get(0).getDisplayName());
		assertSame(on, PrimaryBuddiesList.getPersonById("ann"));
		assertNull(PrimaryBuddiesList.getPersonById("carl"));
		// offline contacts are greyed, and hidden with "online only"
		assertTrue(list.getItems().get(1).isUseGreyImage());
		list.toggleShowOnlineOnly();
		assertFalse(list.getItems().get(1).isVisible());
		// a community signing out greys everyone in it
		list.communityChange(false, "comm");
		assertTrue(list.getItems().get(0).isUseGreyImage());
		list.setListStyle(3);
		assertEquals(PrimaryBuddiesList.TYPE_LIST, list.getType());
		// cut and paste move a buddy
		list.getListCanvas().setSelection(new int[] { 0 });
		list.cutItems();
		assertTrue(list.canPaste());
		list.pasteItems();
		assertEquals("Name bob", list.getBuddies().get(0).getDisplayName());
	}

	@Test
	void addToPrimaryBuddiesFromThePopup() {
		PersonInternal carl = person("carl", 32);
		ExtAddPrimaryBuddy add = new ExtAddPrimaryBuddy();
		Action action = new Action() {
		};
		add.selectionChanged(action, new StructuredSelection(new PersonSelectionImpl(carl, "test")));
		assertTrue(action.isEnabled());
		add.run(action);
		assertEquals(1, list.getItems().size());
		assertTrue(PrimaryBuddiesFilter.getDefault() != null);
		// a person already on the shelf can't be added again
		add.selectionChanged(action, new StructuredSelection(new PersonSelectionImpl(carl, "test")));
		assertFalse(action.isEnabled());
	}

	@Test
	void storedListLoadsBackAndDropsWhatIsGone() throws Exception {
		PersonInternal ann = person("ann", 32);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("primarybuddies");
		doc.appendChild(root);
		// Writes two identical elements for ann and a third whose id is changed to "nobody". No
		// person() call made "nobody", so the loader finds no person for it.
		PrimaryBuddy buddy = new PrimaryBuddy(ann, false);
		root.appendChild(buddy.createElement(doc));
		root.appendChild(buddy.createElement(doc));
		Element gone = buddy.createElement(doc);
		gone.setAttribute(PrimaryBuddy.ID_TAG, "nobody");
		root.appendChild(gone);
		File file = Files.createTempFile("primbuds", ".xml").toFile();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));

		PrimaryBuddiesListXMLLoader loader = new PrimaryBuddiesListXMLLoader(file);
		loader.parseList();
		ArrayList<PrimaryBuddy> loaded = loader.getPrimbuds();
		// Of the three items only one survives: the second ann is a repeat and "nobody" is not
		// found, and either drop sets the changed flag.
		assertEquals(1, loaded.size());
		assertSame(ann, loaded.get(0).getPerson());
		assertTrue(loader.isChangedData());
		list.setBuddies(loaded);
		assertEquals("Name ann", list.getBuddies().get(0).getDisplayName());

		// A file that does not exist makes parseList return before parsing, so no exception is
		// thrown and getPrimbuds stays null.
		new PrimaryBuddiesListXMLLoader(new File(file.getPath() + ".none")).parseList();
		file.delete();
	}
}
