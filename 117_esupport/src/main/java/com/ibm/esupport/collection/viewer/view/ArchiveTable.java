package com.ibm.esupport.collection.viewer.view;

import com.ibm.esupport.collection.viewer.type.ArchiveEntryComparator;
import com.ibm.esupport.collection.viewer.type.ArchiveEntrySorter;
import com.ibm.esupport.collection.viewer.type.ArchiveTableLabelProvider;
import com.ibm.esupport.collection.viewer.type.IArchiveNode;
import com.ibm.esupport.internal.collection.viewer.nls.UIStrings;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * This class contains the logic for creating the table of archive entries.
 * 
 */
@SuppressWarnings("unchecked")
public class ArchiveTable {

	Table table = null;

	TableViewer tv = null;

	/**
	 * Eager singleton; the table widget itself is built lazily by create() or updateEntries().
	 */
	static ArchiveTable instance = new ArchiveTable();

	/**
	 * Shared comparator that presorts every input list before it reaches the viewer.
	 */
	static ArchiveEntryComparator comparator = new ArchiveEntryComparator();

	TableColumn sortColumn = null;

	/**
	 * One direction value serves all three columns. It is reset to SWT.UP only when the sort moves
	 * to a different column.
	 */
	int direction = SWT.UP;

	private final String NAME_COLUMN = UIStrings.NAME;

	private final String SIZE_COLUMN = UIStrings.SIZE;

	private final String DATE_COLUMN = UIStrings.LAST_MODIFIED;

	private String[] columnNames = new String[] { NAME_COLUMN, SIZE_COLUMN, DATE_COLUMN };

	private TableColumn nameColumn = null;

	private TableColumn sizeColumn = null;

	private TableColumn dateColumn = null;

	/**
	 * Singleton instance
	 */
	private ArchiveTable() {
	}

	/**
	 * Returns the single instance of the ArchiveTable
	 * 
	 * @return the single instance
	 */
	public static ArchiveTable getInstance() {
		return instance;
	}

	/**
	 * Creates the archive table
	 * 
	 * @param parent
	 * @param detailsParent
	 */
	public void create(Composite parent, Composite detailsParent) {
		// Once the table exists, later calls do nothing, and their parent and detailsParent are
		// ignored until dispose() clears the table.
		if (table != null)
			return;

		// The table and its columns must exist before the viewer wraps the table and before
		// listeners are attached to the columns.
		createTable(parent);

		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		table.setLayoutData(layoutData);

		GridLayout tableLayout = new GridLayout();
		tableLayout.marginWidth = 0;
		tableLayout.horizontalSpacing = 0;
		table.setLayout(tableLayout);
		table.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		createTableViewer();
		tv.setContentProvider(new ArrayContentProvider());
		tv.setLabelProvider(new ArchiveTableLabelProvider());

		GridData tvLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
		tv.getControl().setLayoutData(tvLayoutData);
		tv.getControl().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		initEntryListeners(detailsParent);
	}

	/**
	 * Creates the widget for the archive table and sets up the columns
	 * 
	 * @param parent
	 */
	private void createTable(Composite parent) {

		// SWT.SINGLE keeps the selection to one row, so getFirstElement() and getSelectionIndex()
		// both refer to that row.
		table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		table.setLinesVisible(false);
		table.setHeaderVisible(true);

		// Columns are created at indices 0, 1 and 2. This matches the order of columnNames and of
		// the cell editor array.
		nameColumn = new TableColumn(table, SWT.LEFT, 0);
		nameColumn.setText(UIStrings.NAME);
		nameColumn.setWidth(250);

		sizeColumn = new TableColumn(table, SWT.LEFT, 1);
		sizeColumn.setText(UIStrings.SIZE);
		sizeColumn.setWidth(100);

		dateColumn = new TableColumn(table, SWT.LEFT, 2);
		dateColumn.setText(UIStrings.LAST_MODIFIED);
		dateColumn.setWidth(150);
	}

	/**
	 * Creates the TableViewer and its cell editors.
	 */
	private void createTableViewer() {
		tv = new TableViewer(table);
		// Hash lookup maps elements to table items by equals/hashCode, so entries must keep those
		// consistent while shown.
		tv.setUseHashlookup(true);

		// The property names are in the same order as the editors set below, one per column.
		tv.setColumnProperties(columnNames);

		// Create the cell editors
		CellEditor[] editors = new CellEditor[columnNames.length];

		// Column 1 : Name (Free text)
		TextCellEditor textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[0] = textEditor;

		// Column 2 : Size (Free text)
		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[1] = textEditor;

		// Column 3 : Last modified (Free text)
		textEditor = new TextCellEditor(table);
		((Text) textEditor.getControl()).setTextLimit(60);
		editors[2] = textEditor;

		tv.setCellEditors(editors);
	}

	/**
	 * The selection listener for the table
	 */
	protected void initEntryListeners(final Composite detailsParent) {

		// Add a selection listener that fires a SelectionEvent when the
		// viewer's selection changes.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();

				// Pick out the selected entry
				IArchiveNode entry = (IArchiveNode) selection.getFirstElement();

				// Directories are skipped. Selecting one leaves the previous file's details in
				// place.
				if (entry != null && !entry.isDirectory()) {
					ArchiveDetails.getInstance().updateDetails(detailsParent, entry);
				}
			}
		});

		// Sorter keys are 1 for name, 2 for size and 3 for date, not column indices. The initial
		// state is name ascending.
		tv.setSorter(new ArchiveEntrySorter(1, SWT.UP));
		sortColumn = nameColumn;
		table.setSortColumn(sortColumn);
		table.setSortDirection(SWT.UP);

		// Add a listener for the NAME column
		nameColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clicking the current sort column toggles the direction; another column starts
				// ascending. Example: from name/UP, click name gives DOWN, click name again gives
				// UP, click size gives size/UP.
				if (sortColumn == nameColumn) {
					direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					table.setSortColumn(nameColumn);
					direction = SWT.UP;
				}

				sortColumn = nameColumn;
				table.setSortDirection(direction);
				tv.setSorter(new ArchiveEntrySorter(1, direction));
			}
		});

		// Add a listener for the SIZE column
		sizeColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sortColumn == sizeColumn) {
					direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					table.setSortColumn(sizeColumn);
					direction = SWT.UP;
				}
				sortColumn = sizeColumn;
				table.setSortDirection(direction);
				tv.setSorter(new ArchiveEntrySorter(2, direction));
			}
		});

		// Add a listener for the DATE column
		dateColumn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (sortColumn == dateColumn) {
					direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
				} else {
					table.setSortColumn(dateColumn);
					direction = SWT.UP;
				}
				sortColumn = dateColumn;
				table.setSortDirection(direction);
				tv.setSorter(new ArchiveEntrySorter(3, direction));
			}
		});

		// Add a double-click listener that opens the first selected entry
		tv.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Only the first element of the selection is opened.
				if (!event.getSelection().isEmpty() && event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection sel = (IStructuredSelection) event.getSelection();
					Iterator i = sel.iterator();
					if (i.hasNext()) {
						IArchiveNode entry = (IArchiveNode) i.next();
						entry.open();
					}
				}
			}
		});

		MenuManager menuManager = new MenuManager();
		// The "additions" group gives items contributed through the workbench site a place in this
		// menu. The menu is built again on each showing, so that the 4.18 workbench adds its
		// contributions once and evaluates them on the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new GroupMarker("additions")); //$NON-NLS-1$
			}
		});
		// Register the context menu with the workbench site
		DataCollectionViewer.getWorkBenchSite().registerContextMenu(menuManager, tv);

		// Create menu
		Control control = tv.getControl();
		control.setMenu(menuManager.createContextMenu(control));

	}

	/**
	 * Disposes of the resources used by this object
	 */
	public void dispose() {
		if (table != null)
			table.dispose();
		// Nulling the fields lets the next updateEntries() call rebuild the table.
		table = null;
		tv = null;
	}

	/**
	 * Updates the table entries with a given list of zip entries.
	 * 
	 * @param entries
	 */
	public void updateEntries(Composite parent, Composite detailsParent, List entries, ViewerFilter zef) {

		if (table == null)
			create(parent, detailsParent);

		// Sorts the caller's list in place before it becomes the viewer input.
		Collections.sort(entries, comparator);
		tv.setInput(entries);
		tv.addFilter(zef);
		table.layout();
		parent.layout();
	}

	public void openSelectionWithExternalEditor() {
		int idx = tv.getTable().getSelectionIndex();
		IArchiveNode node = (IArchiveNode) tv.getElementAt(idx);
		node.openWithExternalEditor();
	}

	public IArchiveNode getCurrentSelection() {
		int idx = tv.getTable().getSelectionIndex();
		return (IArchiveNode) tv.getElementAt(idx);
	}

}
