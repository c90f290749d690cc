/*
 * Fills a table with one row for each collector menu item of each registered product, then fetches
 * the collection service from the registry bundle's context. Starting a run stores a new session
 * id, which stop, poll and answer all pass to the service. poll re-arms itself on the UI thread
 * every second, reading the service's XML status to show progress, the pending question and
 * finally the written files. running resets the buttons on each change of state, and dispose hands
 * the service reference back.
 */
package com.ibm.esupport.autopd.ui;

import com.ibm.esupport.autopd.core.collection.registry.CollectionRegistry;
import com.ibm.esupport.autopd.core.services.ICollection;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;
import com.ibm.esupport.autopd.model.collection.AutoPDMenuItem;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.autopd.services.remote.CollectionProperty;
import com.ibm.esupport.client.core.ProductDescriptor;
import com.ibm.esupport.igaa.core.nls.Messages;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The data collection view, which ISAServiceHelper opens: it lists the collectors that products
 * register (CollectionRegistry), and runs the one chosen through the local collection service
 * (ICollection): it starts it, polls its state, passes on the collector's questions and the
 * user's answers, stops it, and shows the files a finished collection wrote.
 */
public class DataCollectorView extends ViewPart {

	public static final String ID = "com.ibm.esupport.autopd.ui.DataCollectorView"; //$NON-NLS-1$

	private Table collectors;
	private Label status;
	private Label question;
	private Text answer;
	private Button start, stop, send;
	private Text files;
	private ICollection service;
	/**
	 * Id of the latest run, set by start; stop, poll and answer use it, so a new start replaces
	 * the run they address.
	 */
	private String session;
	private BundleContext context;
	private ServiceReference reference;

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		collectors = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		collectors.setHeaderVisible(true);
		collectors.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		new TableColumn(collectors, SWT.NONE).setText(Messages.DataCollectorView_product);
		new TableColumn(collectors, SWT.NONE).setText(Messages.DataCollectorView_collector);
		CollectionRegistry registry = CollectionRegistry.getInstance();
		ProductDescriptor[] products = registry.getServiceProducts();
		for (int i = 0; i < products.length; i++) {
			CollectionResourcesDescriptor resources = registry.getServiceResource(products[i].getUniqueId());
			// Products without resources or without a collector configuration add no rows.
			if (resources == null || resources.getCollectorConfig() == null)
				continue;
			AutoPDMenuItem[] items = resources.getCollectorConfig().getAutoPDMenu().getAutoPDMenuItems();
			// A null item array adds no rows for that product.
			for (int j = 0; items != null && j < items.length; j++) {
				TableItem item = new TableItem(collectors, SWT.NONE);
				item.setText(new String[] { products[i].getLabel(), items[j].getTitle() });
				// The row data, product unique id and collector title, is what start reads back
				// and passes to startCollection.
				item.setData(new String[] { products[i].getUniqueId(), items[j].getTitle() });
			}
		}
		// Packed after all rows are added so each column fits its widest text.
		for (TableColumn column : collectors.getColumns())
			column.pack();
		start = button(parent, Messages.DataCollectorView_start);
		stop = button(parent, Messages.DataCollectorView_stop);
		status = new Label(parent, SWT.WRAP);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// An empty table shows the "none" text at once; otherwise the status stays blank until a
		// run starts.
		status.setText(collectors.getItemCount() == 0 ? Messages.DataCollectorView_none : ""); //$NON-NLS-1$
		question = new Label(parent, SWT.WRAP);
		question.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		answer = new Text(parent, SWT.SINGLE | SWT.BORDER);
		answer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		send = button(parent, Messages.DataCollectorView_answer);
		files = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
		files.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		start.addListener(SWT.Selection, e -> start());
		// Stop is enabled only while running(true) holds, so the session it sends is the one start
		// set.
		stop.addListener(SWT.Selection, e -> service.stopCollection(session));
		send.addListener(SWT.Selection, e -> answer());
		// Enter in the answer field sends the answer just as the button does.
		answer.addListener(SWT.DefaultSelection, e -> answer());
		// The registry's bundle publishes the service when it starts, which reading it above did.
		context = FrameworkUtil.getBundle(CollectionRegistry.class).getBundleContext();
		reference = context == null ? null : context.getServiceReference(ICollection.class.getName());
		// A null bundle context or an unregistered service leaves service null, which keeps start
		// disabled here and in running.
		service = reference == null ? null : (ICollection) context.getService(reference);
		start.setEnabled(service != null && collectors.getItemCount() > 0);
		running(false);
	}

	private static Button button(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		return button;
	}

	/**
	 * Start needs an idle view, a service and at least one row; the question is cleared and
	 * answering disabled until poll shows a prompt.
	 */
	private void running(boolean running) {
		stop.getParent().layout();
		stop.setEnabled(running);
		start.setEnabled(!running && service != null && collectors.getItemCount() > 0);
		question.setText(""); //$NON-NLS-1$
		answer.setEnabled(false);
		send.setEnabled(false);
	}

	private void start() {
		// Without a selected row nothing starts and the session is left unchanged.
		if (collectors.getSelectionCount() == 0)
			return;
		String[] collector = (String[]) collectors.getSelection()[0].getData();
		Locale locale = Locale.getDefault();
		session = "collection_" + System.currentTimeMillis(); //$NON-NLS-1$
		// The default locale's language and country go to the collector as the "lang" and
		// "country" properties.
		String result = service.startCollection(session, collector[0], collector[1], new CollectionProperty[] {
				new CollectionProperty("lang", locale.getLanguage()), new CollectionProperty("country", locale.getCountry()) }); //$NON-NLS-1$ //$NON-NLS-2$
		status.setText(NLS.bind(Messages.DataCollectorView_started, collector[1], result));
		files.setText(""); //$NON-NLS-1$
		// A FAILED result leaves the view idle; any other result enables stop and polls at once
		// rather than after a second.
		if (!AutoPDEsupportConstants.FAILED.equals(result)) {
			running(true);
			poll();
		}
	}

	/** Reads the collection's state each second until it is complete. */
	private void poll() {
		// Ends the polling chain when the view has closed, since a timer set earlier can still
		// fire after dispose.
		if (status.isDisposed())
			return;
		Locale locale = Locale.getDefault();
		Element request;
		try {
			// The status comes back as an XML string; a parse or service error shows the exception
			// text and stops polling.
			request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
					service.getStatus(session, locale.getLanguage(), locale.getCountry())))).getDocumentElement();
		} catch (Exception e) {
			status.setText(e.toString());
			running(false);
			return;
		}
		Element state = (Element) request.getElementsByTagName("status").item(0); //$NON-NLS-1$
		// Without an input element no question is pending.
		Element input = (Element) request.getElementsByTagName("input").item(0); //$NON-NLS-1$
		// An absent or empty error attribute reads as "" under DOM rules, so it means success;
		// error="disk full" shows the failed text bound with it.
		if ("true".equals(state.getAttribute("isComplete"))) { //$NON-NLS-1$ //$NON-NLS-2$
			String error = state.getAttribute("error"); //$NON-NLS-1$
			status.setText(error.length() > 0 ? NLS.bind(Messages.DataCollectorView_failed, error) : Messages.DataCollectorView_complete);
			String[] written = service.getFilenamesOfCollectionInstance(session);
			// The written files are listed one per line; a null list shows nothing.
			files.setText(written == null ? "" : String.join("\n", written)); //$NON-NLS-1$ //$NON-NLS-2$
			running(false);
			return;
		}
		// The text is set only when it differs, so the layout is not redone every second.
		if (!Messages.DataCollectorView_running.equals(status.getText())) {
			status.setText(Messages.DataCollectorView_running);
			status.getParent().layout();
		}
		String prompt = input == null ? "" : input.getAttribute("prompt"); //$NON-NLS-1$ //$NON-NLS-2$
		// The question is refreshed only when the prompt changes, so the default answer does not
		// overwrite what the user is typing; because answer() clears the question, a prompt that
		// stays the same is shown again.
		if (!prompt.equals(question.getText())) {
			question.setText(prompt);
			question.getParent().layout();
			answer.setText(input == null ? "" : input.getAttribute("default")); //$NON-NLS-1$ //$NON-NLS-2$
			answer.setEnabled(input != null);
			send.setEnabled(input != null);
		}
		// Re-arms one second later on the UI thread; the chain ends on completion, on a status
		// error or once the view is disposed.
		status.getDisplay().timerExec(1000, this::poll);
	}

	private void answer() {
		// Escapes the answer for an XML attribute, ampersand first so later entities are not
		// escaped twice: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		String value = answer.getText().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		service.submitResponse(session, "<response action=\"" + value + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		// Answering stays disabled until the next poll shows the prompt again or a new one.
		question.setText(""); //$NON-NLS-1$
		answer.setEnabled(false);
		send.setEnabled(false);
	}

	public void setFocus() {
		collectors.setFocus();
	}

	public void dispose() {
		// The reference is released once and cleared, so a second dispose does not unget it again.
		if (reference != null) {
			context.ungetService(reference);
			reference = null;
		}
		service = null;
		super.dispose();
	}
}
