/*
 * Provides a workbench view that lists recorded ErrorStatus objects in a sortable table. Tabs show
 * the stack trace, message and solution of the selected row, and buttons clear the selected errors
 * or all of them. The list and the widgets are static, so addError can append on the calling
 * thread and hand the refresh to the UI thread through asyncExec. Every change made here to the
 * list takes the lock on RemoteInstallErrorView.class, as do the refreshes and button updates that
 * read it.
 */
package com.ibm.esupport.remoteinstall.ui.views;

import com.ibm.esupport.remoteinstall.ErrorStatus;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class RemoteInstallErrorView extends ViewPart {

	public static final String REMOTE_ERROR_VIEW_ID = "com.ibm.esupport.remoteinstall.ui.views.RemoteInstallErrorView";
	/**
	 * These are static so the static add path can reach them. Each createPartControl overwrites
	 * them, so only the most recently built view's widgets are held.
	 */
	private static TableViewer viewer;
	private final NameSorter nameSorter = new NameSorter();
	private static Table table;
	private static Text stackTraceText;
	private static Text causeText;
	private static Text solutionText;
	private static Button clearButton;
	private static Button clearAllButton;

	/**
	 * Shared with ErrorViewServiceImpl and ViewContentProvider. Errors added before the view opens
	 * are kept and appear once createTableView sets this list as input.
	 */
	final static ArrayList<ErrorStatus> errorList = new ArrayList<ErrorStatus>();

	public synchronized static void addErrorStatus(final ErrorStatus errorStatus) {
		addError(errorStatus);
	}

	/**
	 * The refresh runs later on the UI thread and is skipped when no viewer exists or its control
	 * is disposed. The entry stays in the list either way, so it still appears when a view is next
	 * built.
	 */
	public synchronized static void addError(
			ErrorStatus status) {
		errorList.add(status);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (viewer != null && !viewer.getControl().isDisposed()) {
					synchronized (RemoteInstallErrorView.class) {
						viewer.refresh();
						clearAllButton.setEnabled(!errorList.isEmpty());
					}
				}
			}
		});
	}

	/**
	 * Callers must be on the UI thread and the viewer must already exist. The class lock stops the
	 * refresh from running while another thread changes the list.
	 */
	private synchronized static void refreshViewer() {
		viewer.refresh();
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// Button composite
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		buttonComposite.setLayout(rowLayout);
		createButtons(buttonComposite);

		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		tableComposite.setLayoutData(data);
		tableComposite.setLayout(new GridLayout(1, false));
		SashForm form = new SashForm(tableComposite, SWT.VERTICAL);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		form.setLayoutData(data);
		// Order matters here. createButtons must run before createTableView, which enables
		// clearAllButton. createTab creates the text fields that the table's selection listener
		// fills.
		createTable(form);
		 createTableView();
		 createTab(form);
		 
		 // The two weights apply to the form's two children in creation order: the table gets
		 // three fifths of the height and the tabs two fifths.
		 form.setWeights(new int[]{3, 2});

	}

	/**
	 * Creates the errors table
	 */
	private void createTable(Composite form) {
		table = new Table(form, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		table.setLayoutData(data);
		TableLayout layout = new TableLayout();
		// Weights 20, 30 and 50 share the width among the time, agent and exception columns, with
		// minimum widths of 75, 100 and 150 pixels. The last column is not resizable.
		layout.addColumnData(new ColumnWeightData(20, 75, true));
		layout.addColumnData(new ColumnWeightData(30, 100, true));
		layout.addColumnData(new ColumnWeightData(50, 150, false));

		table.setLayout(layout);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Each header click sets its criterion in the shared sorter and refreshes. Clicking the
		// same header again reverses the order.
		TableColumn errorTimeColumn = new TableColumn(table, SWT.NONE, 0);
		errorTimeColumn.setText(Messages.getString("RemoteInstallErrorView.TimeOfError"));
		errorTimeColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nameSorter.doSort(NameSorter.TIME);
				refreshViewer();
			}
		});

		TableColumn errorSourceColumn = new TableColumn(table, SWT.NONE, 1);
		errorSourceColumn.setText(Messages.getString("RemoteInstallErrorView.AgentName"));
		errorSourceColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nameSorter.doSort(NameSorter.AGENT_NAME);
				refreshViewer();
			}
		});

		TableColumn errorTypeColumn = new TableColumn(table, SWT.NONE, 2);
		errorTypeColumn.setText(Messages.getString("RemoteInstallErrorView.Exception"));
		errorTypeColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nameSorter.doSort(NameSorter.EXCEPTION);
				refreshViewer();
			}
		});

		table.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The viewer stores each row's ErrorStatus as the item data, so the tabs can be
				// filled from it and Clear becomes available.
				final ErrorStatus status = (ErrorStatus) event.item.getData();
				stackTraceText.setText(Util.getStackTraceRecursive(status
						.getException()));
				causeText.setText(status.getMessage());
				solutionText.setText(status.getSolution());
				clearButton.setEnabled(true);
			}
		});
	}

	private void createTableView() {
		viewer = new TableViewer(table);
		viewer.setSorter(nameSorter);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setUseHashlookup(true);
		synchronized (RemoteInstallErrorView.class) {
			// The input is the static list itself, and Clear All starts enabled only if errors
			// were recorded before the view was built.
			viewer.setInput(errorList);
			clearAllButton.setEnabled(!errorList.isEmpty());
		}

	}

	private void createButtons(Composite composite) {
		clearButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		clearButton.setText(Messages.getString("RemoteInstallErrorView.clearButton"));
		clearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clear disables itself because the selection is about to be removed. Each
				// selected status is removed under the class lock, one equal occurrence at a time.
				// Both buttons are disabled only when the list empties; otherwise Clear All stays
				// enabled.
				clearButton.setEnabled(false);
				final StructuredSelection selectionItem = (StructuredSelection) viewer.getSelection();
				synchronized (RemoteInstallErrorView.class) {
					for (final Iterator<ErrorStatus> iterator = selectionItem.iterator(); iterator.hasNext();) {
						final ErrorStatus status = iterator.next();
						errorList.remove(status);
					}
					if (errorList.isEmpty()) {
						clearButton.setEnabled(false);
						clearAllButton.setEnabled(false);
					}
				}
				stackTraceText.setText("");
				causeText.setText("");
				solutionText.setText("");
				// The refresh is queued to run after this handler returns, so the removed rows
				// disappear then.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshViewer();
					}
				});

			}
		});
		clearButton.setEnabled(false);

		clearAllButton = new Button(composite, SWT.PUSH | SWT.CENTER);
		clearAllButton.setText(Messages.getString("RemoteInstallErrorView.clearAllButton"));
		clearAllButton.setEnabled(false);
		clearAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the clear itself needs the lock; the text and button updates follow on the
				// UI thread.
				synchronized (RemoteInstallErrorView.class) {
					errorList.clear();
				}
				stackTraceText.setText("");
				causeText.setText("");
				solutionText.setText("");
				clearAllButton.setEnabled(false);
				clearButton.setEnabled(false);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						refreshViewer();
					}
				});
			}
		});
	}

	private void createTab(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.BORDER | SWT.RESIZE);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 3;
		data.verticalSpan = 10;
		data.grabExcessVerticalSpace = true;
		tabFolder.setLayoutData(data);

		TabItem stacktraceTab = new TabItem(tabFolder, SWT.NULL);
		stacktraceTab.setText(Messages.getString("RemoteInstallErrorView.stacktrace"));
		// Each tab shows a description message until a row is selected.
		stackTraceText = new Text(tabFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		stackTraceText.setText(Messages.getString("RemoteInstallErrorView.stacktraceDescription"));
		stacktraceTab.setControl(stackTraceText);

		TabItem causeTab = new TabItem(tabFolder, SWT.NULL);
		causeTab.setText(Messages.getString("RemoteInstallErrorView.cause"));
		causeText = new Text(tabFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		causeText.setText(Messages.getString("RemoteInstallErrorView.causeDescription"));
		causeTab.setControl(causeText);

		TabItem solutionTab = new TabItem(tabFolder, SWT.NULL);
		solutionTab.setText(Messages.getString("RemoteInstallErrorView.Solution"));
		solutionText = new Text(tabFolder, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		solutionText.setText(Messages.getString("RemoteInstallErrorView.solutionDescription"));
		solutionTab.setControl(solutionText);

		tabFolder.setSelection(causeTab);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Requires createPartControl to have run, since viewer is only assigned there.
		viewer.getControl().setFocus();
	}
}
