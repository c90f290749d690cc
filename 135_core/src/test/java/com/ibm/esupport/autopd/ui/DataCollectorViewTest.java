/*
 * Drives the data collection view inside a real SWT shell, with the collection registry, the OSGi
 * bundle lookup and the collection service all replaced by mocks. The registry offers one product
 * whose menu holds one collector. The bundle context hands out the mocked service. That service
 * first reports an unfinished request with an input prompt, and later a finished one. The test
 * picks the table row, presses run, answers the prompt with its default and then waits for the
 * file list, pumping the event loop until each expected text appears.
 */
package com.ibm.esupport.autopd.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.esupport.autopd.core.collection.registry.CollectionRegistry;
import com.ibm.esupport.autopd.core.services.ICollection;
import com.ibm.esupport.autopd.model.collection.AutoPDMenu;
import com.ibm.esupport.autopd.model.collection.AutoPDMenuItem;
import com.ibm.esupport.autopd.model.collection.CollectionConfiguration;
import com.ibm.esupport.autopd.model.collection.CollectionDataEntry;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.client.core.SWEntityIdentifier;

import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/** Job: the data collection view lists the products' collectors and runs one through the collection service. */
class DataCollectorViewTest {

	/**
	 * Runs the display's event loop until the condition holds, sleeping whenever no event is
	 * queued; after five seconds it simply returns, so the assertion that follows reports the
	 * failure.
	 */
	private static void dispatchUntil(Display display, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.sleep();
	}

	/**
	 * The scenario runs in order: list, select, run, show the prompt, answer it, finish, list the
	 * files; each step relies on the widget state the previous one left.
	 */
	@Test
	void runsChosenCollectorAndAnswersItsQuestion() throws Exception {
		Object token = new Object();
		// Gives code under test a default extension registry without a running framework; one
		// token object serves as both master and user key.
		RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, token));
		CollectionRegistry registry = mock(CollectionRegistry.class);
		// The display name "Demo Server" is what the first table column must show, and the unique
		// id is what the run call must carry.
		ProductDescriptor product = new ProductDescriptor(new SWEntityIdentifier("demoserver", "1.0", null), "Demo Server", null, null);
		when(registry.getServiceProducts()).thenReturn(new ProductDescriptor[] { product });
		// The single menu item's label "Server logs" fills the second column and is passed to
		// startCollection as the collector name.
		AutoPDMenu menu = new AutoPDMenu(new AutoPDMenuItem[] { new AutoPDMenuItem("Server logs", "/c/logs.xml", null, true) }, null);
		// Every resource lookup, whatever its key, yields the same descriptor wrapping this menu.
		when(registry.getServiceResource(anyString())).thenReturn(new CollectionResourcesDescriptor(
				new CollectionDataEntry(new CollectionConfiguration("menu.xml", menu), null, null), null, null));
		ICollection service = mock(ICollection.class);
		// Bundle, context, reference and service are chained so that a lookup of ICollection by
		// class name through the bundle context ends at the mocked service.
		BundleContext context = mock(BundleContext.class);
		ServiceReference reference = mock(ServiceReference.class);
		Bundle bundle = mock(Bundle.class);
		when(bundle.getBundleContext()).thenReturn(context);
		when(context.getServiceReference(ICollection.class.getName())).thenReturn(reference);
		when(context.getService(reference)).thenReturn(service);
		when(service.startCollection(anyString(), anyString(), anyString(), any())).thenReturn("SUCCESSFUL");
		// An unfinished request carrying an input with prompt "Which folder?" and default "/logs";
		// the view must show the prompt and prefill the default.
		when(service.getStatus(anyString(), anyString(), anyString())).thenReturn(
				"<request><status isComplete=\"false\"/><input type=\"ant\" prompt=\"Which folder?\" default=\"/logs\"/></request>");
		when(service.getFilenamesOfCollectionInstance(anyString())).thenReturn(new String[] { "collector_host.zip" });

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		// The static mocks hold only inside this block and only on this thread; closing them
		// restores the real classes.
		try (MockedStatic<CollectionRegistry> reg = mockStatic(CollectionRegistry.class);
				MockedStatic<FrameworkUtil> fw = mockStatic(FrameworkUtil.class)) {
			reg.when(CollectionRegistry::getInstance).thenReturn(registry);
			fw.when(() -> FrameworkUtil.getBundle(CollectionRegistry.class)).thenReturn(bundle);
			new DataCollectorView().createPartControl(shell);
			// The test relies on child order: 0 table, 1 run button, 4 prompt label, 5 answer
			// field, 6 submit button, 7 file list; reordering the view's widgets breaks these
			// casts.
			Control[] c = shell.getChildren();
			Table table = (Table) c[0];
			assertEquals("Demo Server", table.getItem(0).getText(0));
			assertEquals("Server logs", table.getItem(0).getText(1));
			// select does not fire a selection event, so the button's listeners are then invoked
			// directly with a null event.
			table.select(0);
			((Button) c[1]).notifyListeners(org.eclipse.swt.SWT.Selection, null);
			verify(service).startCollection(anyString(), eq(product.getUniqueId()), eq("Server logs"), any());
			Label question = (Label) c[4];
			// The prompt arrives through status polling, so the label is only checked after the
			// loop has filled it.
			dispatchUntil(display, () -> question.getText().length() > 0);
			assertEquals("Which folder?", question.getText());
			assertEquals("/logs", ((Text) c[5]).getText());
			((Button) c[6]).notifyListeners(org.eclipse.swt.SWT.Selection, null);
			// Submitting the prefilled default produces a response whose action is the answer text
			// "/logs".
			verify(service).submitResponse(anyString(), eq("<response action=\"/logs\"/>"));
			// Switching the stub to a complete status lets the next poll finish the collection,
			// after which the view lists the file names.
			when(service.getStatus(anyString(), anyString(), anyString())).thenReturn(
					"<request><status isComplete=\"true\"/></request>");
			Text files = (Text) c[7];
			dispatchUntil(display, () -> files.getText().length() > 0);
			assertTrue(files.getText().contains("collector_host.zip"));
		} finally {
			// The shell is disposed even when an assertion fails, so later tests start without it.
			shell.dispose();
		}
	}
}
