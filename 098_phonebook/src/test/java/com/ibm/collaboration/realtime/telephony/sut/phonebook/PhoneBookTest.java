/*
 * Checks that the phone-book plugin's contributions resolve in a private extension registry, and
 * that its viewer and number formatting work. registry() runs once before all tests and builds
 * that registry from three plugin.xml files plus stub declarations for platform extension points
 * that are not loaded otherwise. It then makes the registry the default and creates the telephony
 * UI plugin; every test depends on that setup. attr flattens registry attributes into one string
 * for contains checks, and contact builds contacts for the formatting test. The list test drives a
 * PhoneBookViewer over a real SWT table with a fixed model, then adds a row and refreshes.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.PhoneNumber;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.actions.ShowPhoneBookCallMenuAction;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.PhoneBookLabelProvider;
import com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui.PhoneBookViewer;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.csi.types.DocumentSummary;
import com.ibm.csi.types.DocumentSummaryColumn;
import com.ibm.csi.types.FolderDesign;
import com.ibm.csi.types.FolderDesignColumn;
import com.ibm.rcp.csiviews.providers.CSICollectionModel;
import com.ibm.rcp.csiviews.providers.CSIPagedContentProvider;
import com.ibm.rcp.jface.viewers.CollectionContentProvider;
import com.ibm.rcp.jface.viewers.PagedContent;
import com.ibm.rcp.swt.swidgets.table.STable;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The phone book joins the client through its plugin.xml (menu, contact-list tool bar, call
 * menu, live-name pop-up, message events, quick-find, the call history's phone-book point); its
 * list shows contacts in the designed columns with their numbers, and all of them again when the
 * list is refreshed.
 */
public class PhoneBookTest {

	/**
	 * Filled once in registry() and also installed as the default registry, so plugin code that
	 * looks up extensions sees the same contributions the tests query.
	 */
	static IExtensionRegistry registry;
	static final String ID = "com.ibm.collaboration.realtime.telephony.sut.phonebook";

	@BeforeAll
	static void registry() throws Exception {
		// The registry is created with this object as its master token, and each addContribution
		// call below passes it as its key; the registry accepts contributions only under a
		// matching token.
		Object token = new Object();
		registry = RegistryFactory.createRegistry(null, token, null);
		// The UI and call-history files are loaded before the phone book's own file, which
		// contributes to extension points they declare, such as the call menu and phone-book
		// integration.
		add(token, "com.ibm.collaboration.realtime.telephony.ui", "../101_ui/src/main/resources/plugin.xml");
		add(token, "com.ibm.collaboration.realtime.telephony.sut.callhistory", "../097_callhistory/src/main/resources/plugin.xml");
		// Each entry is "namespace/point id". For each one, a minimal plugin document declaring
		// only that point is contributed under its namespace, so the phone book's extensions to it
		// resolve. For example, "org.eclipse.ui/actionSets" becomes namespace org.eclipse.ui and
		// id actionSets, which is queried later as org.eclipse.ui.actionSets.
		for (String p : new String[] { "org.eclipse.ui/actionSets", "org.eclipse.ui/viewActions", "org.eclipse.ui/popupMenus",
				"com.ibm.collaboration.realtime.core/services", "com.ibm.collaboration.realtime.magiccarpet/MagicCarpetListener" }) {
			// Splits at the first slash only, so the id keeps any later dots intact.
			String ns = p.substring(0, p.indexOf('/')), id = p.substring(p.indexOf('/') + 1);
			String xml = "<?xml version=\"1.0\"?><plugin><extension-point id=\"" + id + "\" name=\"" + id + "\"/></plugin>";
			registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor(ns), false, ns, null, token);
		}
		// The path is relative to the working directory, so the test expects to run from the
		// module's folder.
		add(token, ID, "src/main/resources/plugin.xml");
		// Code under test finds extensions through RegistryFactory's default provider, so this
		// must be set before the plugin is created on the next line.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Created after the default registry is set; the call-menu test reaches this plugin
		// through TelephonyUIPlugin.getDefault().
		new TelephonyUIPlugin();
	}

	/**
	 * Reads the file from a path relative to the working directory and contributes it under
	 * namespace ns, marked not persistent (false).
	 */
	static void add(Object token, String ns, String file) throws Exception {
		registry.addContribution(new FileInputStream(file), ContributorFactorySimple.createContributor(ns), false, ns, null, token);
	}

	/**
	 * Appends the named attribute of every element of the point and of each element's direct
	 * children, each followed by a space. For example, an element with class A and a child with
	 * class B give "A B ". An absent attribute appends "null", and a point with no elements gives
	 * "".
	 */
	static String attr(String point, String name) {
		StringBuilder sb = new StringBuilder();
		for (IConfigurationElement e : registry.getConfigurationElementsFor(point)) {
			sb.append(e.getAttribute(name)).append(' ');
			for (IConfigurationElement c : e.getChildren())
				sb.append(c.getAttribute(name)).append(' ');
		}
		return sb.toString();
	}

	/**
	 * Every number gets the label "Office"; the formatting test expects that label at the start of
	 * the text.
	 */
	static Contact contact(String name, String company, String... numbers) {
		Contact c = new Contact();
		c.setName(name);
		c.setCompany(company);
		List<PhoneNumber> list = new ArrayList<PhoneNumber>();
		for (String n : numbers) {
			PhoneNumber p = new PhoneNumber();
			p.setLabel("Office");
			p.setValue(n);
			list.add(p);
		}
		c.setPhoneNumbers(list);
		return c;
	}

	@Test
	void callMenuOpensThePhoneBookAndCallHistoryLinksToIt() throws Exception {
		// Combined with OR over all actions, so one action whose runnable is a
		// ShowPhoneBookCallMenuAction is enough to pass.
		boolean found = false;
		for (CallMenuAction a : TelephonyUIPlugin.getDefault().getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu"))
			found |= a.getRunnable() instanceof ShowPhoneBookCallMenuAction;
		assertTrue(found);
		IConfigurationElement[] intg = registry.getConfigurationElementsFor(
				"com.ibm.collaboration.realtime.telephony.sut.callhistory.phoneBookIntg");
		// Only the first element of the call history's phoneBookIntg point is checked;
		// createExecutableExtension instantiates the class named in its "class" attribute.
		assertTrue(intg[0].createExecutableExtension("class") instanceof IPhoneBookIntg);
	}

	@Test
	void menuToolBarPopupListenerAndQuickFindAreDeclared() {
		// The attribute holds fully qualified class names, so contains matches on the simple name.
		assertTrue(attr("org.eclipse.ui.actionSets", "class").contains("ShowPhoneBookMenuAction"));
		assertTrue(attr("org.eclipse.ui.viewActions", "class").contains("ShowPhoneBookAction"));
		assertTrue(attr("org.eclipse.ui.popupMenus", "class").contains("AddToPhonebookAction"));
		assertTrue(attr("com.ibm.collaboration.realtime.magiccarpet.MagicCarpetListener", "class").contains("PhoneBookMessageEventListener"));
		// The services point names its implementation in "impl" rather than "class".
		assertTrue(attr("com.ibm.collaboration.realtime.core.services", "impl").contains("PhoneBookQuickFind"));
	}

	@Test
	void listShowsEachContactInTheDesignedColumns() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			STable table = new STable(shell, SWT.MULTI);
			// the window's tool bar is not there to update
			PhoneBookViewer viewer = new PhoneBookViewer(table) {
				protected void postRefreshUpdateUI() {
				}
			};
			FolderDesign design = new FolderDesign();
			// The first column has an empty name and is hidden. It receives each row's first
			// value, the id, which is why text at index 0 is expected to be empty while name and
			// company sit at indexes 1 and 2.
			for (String name : new String[] { "", "Name", "Company", "Phone numbers" }) {
				FolderDesignColumn col = new FolderDesignColumn();
				col.setDisplayName(name);
				col.setHidden(name.length() == 0);
				design.addColumn(col);
			}
			final List<DocumentSummary> rows = new ArrayList<DocumentSummary>();
			// Values match the four design columns by position; the second row has an empty
			// phone-number value.
			for (String[] r : new String[][] { { "1", "Ann Lee", "Acme", "Office: 555-0100" }, { "2", "Bo Wu", "Zeta", "" } }) {
				DocumentSummary sum = new DocumentSummary();
				for (String v : r) {
					DocumentSummaryColumn c = new DocumentSummaryColumn();
					c.setColumnValue(v);
					sum.addColumn(c);
				}
				rows.add(sum);
			}
			CSICollectionModel model = new CSICollectionModel(null);
			model.setDesignChanged(true);
			model.setObject(rows);
			// Every page request ignores offset and size and returns the whole live rows list with
			// its full count. The viewer therefore gets all rows in one page, and rows added later
			// appear on the next refresh.
			viewer.setContentProvider(new CollectionContentProvider(new CSIPagedContentProvider(null, model) {
				public PagedContent getPage(int offset, int size) {
					PagedContent pc = new PagedContent();
					pc.setObjects(rows.toArray());
					pc.setTotalObjectCount(rows.size());
					return pc;
				}
				public PagedContent getInitialPage(int size) { return getPage(0, size); }
				public PagedContent getNextPage(int offset, int size) { return getPage(offset, size); }
				public PagedContent getPreviousPage(int offset, int size) { return getPage(offset, size); }
			}));
			PhoneBookLabelProvider labels = new PhoneBookLabelProvider(design);
			labels.setFolderDesign(design);
			viewer.setLabelProvider(labels);
			viewer.setInput(model);
			// All four columns are created, including the hidden first one.
			assertEquals(4, table.getColumnCount());
			assertEquals(2, table.getItems().length);
			assertEquals("Ann Lee", table.getItems()[0].getText(1));
			assertEquals("Acme", table.getItems()[0].getText(2));
			assertEquals("", table.getItems()[0].getText(0));
			// a saved entry: the list is made again, none of its rows is one taken out
			table.justify();
			DocumentSummary added = new DocumentSummary();
			for (String v : new String[] { "3", "Cy Ng", "", "" }) {
				DocumentSummaryColumn c = new DocumentSummaryColumn();
				c.setColumnValue(v);
				added.addColumn(c);
			}
			rows.add(added);
			// The provider now returns three rows, so the added entry becomes item index 2.
			viewer.refresh();
			assertEquals("Cy Ng", table.getItems()[2].getText(1));
			// Passes when there is no top item, or when the top item is not a disposed item left
			// over from before the refresh.
			assertFalse(table.getTopItem() != null && table.getTopItem().isDisposed());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void numbersShowTheirTypeAndPasscode() {
		PhoneNumber p = contact("A", "B", "555-0100").getPhoneNumbers().get(0);
		// The number formats as "label: value" followed by a newline.
		assertEquals("Office: 555-0100\n", PhoneBookUtil.formatNumber(p));
		p.setPasscode("42");
		// Only the end of the text is checked, so the part before the number may change once a
		// passcode is set.
		assertTrue(PhoneBookUtil.formatNumber(p).endsWith("555-0100 passcode 42\n"));
	}
}
