/*
 * Builds a sortable, four-column table with checkboxes that lists a case's files and notes inside
 * an SWT composite, and fills it from the default case of the case manager service. The
 * constructors only prepare the parent and shell. createView must be called afterward with a
 * workbench part site: it throws if no parent composite is set, and it registers a workbench
 * selection listener that updates the pop-up menus for selections coming from that same site. A
 * CheckboxTableViewer links each row's checkbox to the element's export-exclusion flag, and the
 * listener is removed when the table is disposed.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.ICaseArtifact;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.IHasNote;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.casemgr.IPMRExportable;
import com.ibm.esupport.managers.ui.internal.nls.Messages;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * View showing the files and notes linked to a case.
 *
 * @see CaseManagerView
 */
public class CaseManagerFilesView extends FilesView {
	
	private static final String SINGLE_SPACE = " ";
	private Shell parentShell = null;
	TableViewer tableViewer = null;
	IWorkbenchPartSite siteID = null;
	CaseManagerView cmViewer = null;
	/**
	 * Filled by createView in header order; the header listeners compare a clicked column against
	 * sortColumn to decide whether to flip the direction.
	 */
	TableColumn[] columns = null;
	TableColumn sortColumn = null;
	/**
	 * Flipped when the current sort column's header is clicked again, and reset to SWT.UP when a
	 * different header is clicked.
	 */
	int direction = SWT.UP;

	/**
	 * Constructor for panel, does not create panel
	 */
	public CaseManagerFilesView() {
		super();
	}

	
	/**
	 * Creates the case manager view. Requires the parent to be defined
	 * 
	 * @param parent -
	 *            the parent composite
	 */
	public CaseManagerFilesView(Composite parent) {
		super(parent);
		this.parent = parent;
		parentShell = parent.getShell();

		// Lays the parent out with 4-pixel gaps and an initial size of 650 by 500, but creates no
		// widgets; createView builds the table later.
		final GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		this.parent.setLayout(layout);
		this.parent.setSize(650, 500);
	}

	/**
	 * Second constructor for instantiating the files view with a given shell
	 * 
	 * @param parentShell -
	 *            the parent shell
	 * @param parent -
	 *            the parent's composite
	 * @param label -
	 *            the parent's title bar
	 */
	public CaseManagerFilesView(Shell parentShell, Composite parent, Text label) {
		super(parentShell);
		// The arguments are checked in the order label, parent, shell, so the first null found
		// picks the message; the label is only checked and is not stored.
		if (label == null) {
			throw new RuntimeException(Messages.LABEL_NOT_SET);
		}
		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		}
		if (parentShell == null) {
			throw new RuntimeException(Messages.SHELL_NOT_SET);
		}
		this.parentShell = parentShell;
		this.parent = parent;
	}

	/**
	 * interim driver for testing
	 * 
	 * @param args
	 *            cmd line parms - none
	 */
	public static void main(String[] args) {
		// Passes the shell as the parent composite, since a Shell is a Composite, then runs the
		// event loop until the window closes and disposes the display.
		Display display = new Display();
		Shell shell = new Shell(display);
		new CaseManagerFilesView(shell).createView();
		shell.setText(UIStrings.WINDOW_TITLE);
		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		display.dispose();
	}

	/**
	 * Sets the case manager view.
	 */
	public void setCaseManagerView(CaseManagerView caseMgrViewer) {
		cmViewer = caseMgrViewer;
	}

	/**
	 * Creates the Case Manager Files view
	 */
	public void createView(IWorkbenchPartSite siteID) {
		this.siteID = siteID;

		// Fails before any widget is built, so a view made with the no-argument constructor must
		// have its parent set before this call.
		if (parent == null) {
			throw new RuntimeException(Messages.COMPOSITE_NOT_SET);
		}

		Composite topLevel = new Composite(parent, SWT.NONE);
		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		topLevel.setLayout(topLayout);
		GridData topData = new GridData(GridData.FILL_BOTH);
		topData.horizontalSpan = 1;
		topLevel.setLayoutData(topData);

		// The widths, titles and tooltips line up by index as private, name, size, last modified,
		// and the column loop reads all three arrays with the same index.
		final int[] columnWidths = { 55, 250, 100, 300 };

		final String[] tableTitles = { UIStrings.COLUMN_TITLE_PRIVATE, UIStrings.COLUMN_TITLE_NAME,
				UIStrings.COLUMN_TITLE_SIZE, UIStrings.COLUMN_TITLE_LAST_MODIFIED };
		final String[] columnTooltips =  { UIStrings.COLUMN_TOOLTIPS_PRIVATE, UIStrings.COLUMN_TOOLTIPS_NAME,
				UIStrings.COLUMN_TOOLTIPS_SIZE, UIStrings.COLUMN_TOOLTIPS_LAST_MODIFIED };
		// Indexes 2 and 6, used below for the shell menu and the local artifact items, refer to
		// this returned array.
		menus = ResourceManagementUIHelper.createPopUpMenus(topLevel, "TYPE_CASE_MANAGER");

		// The Composite constructor already set the shell, so this fallback to the top-level
		// composite's shell only applies when no shell was stored.
		if (parentShell == null) {
			parentShell = topLevel.getShell();
		}
		parentShell.setMenu(menus[2]);
		// SWT.CHECK puts a checkbox on each row that the viewer below ties to export exclusion,
		// and SWT.MULTI allows the multiple selection that the selection listener checks for.
		table = new Table(topLevel, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The accessible name joins only the first three titles with single spaces, so the
		// last-modified title is not part of it.
		table.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent arg0) {

				StringBuffer returnString = new StringBuffer();
				returnString.append(tableTitles[0]).append(SINGLE_SPACE);
				returnString.append(tableTitles[1]).append(SINGLE_SPACE);
				returnString.append(tableTitles[2]);
				arg0.result = returnString.toString();

			}
		});
		// For each selected row, appends title, space and value for all four columns; for a note,
		// the size is the length of its text and the date is its last-modified time.
		table.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getSelection(AccessibleControlEvent e) {

				TableItem[] ti = table.getSelection();

				ILocalArtifact afv = null;

				StringBuffer returnString = new StringBuffer();
				for (int j = 0; j < ti.length; j++) {

					if (ti[j].getData() instanceof ICaseArtifact) {
						afv = (ILocalArtifact) ti[j].getData();
						returnString.append(tableTitles[0]).append(SINGLE_SPACE).append(Boolean.toString(ti[j].getChecked()));
						returnString.append(tableTitles[1]).append(SINGLE_SPACE).append(afv.getDisplayName());
						returnString.append(tableTitles[2]).append(SINGLE_SPACE).append(afv.getLocalFile().length());
						String date = DateFormat.getDateInstance().format(afv.getCreationTime());
						returnString.append(tableTitles[3]).append(SINGLE_SPACE).append(date);
					}

					else if (ti[j].getData() instanceof INote) {
						INote note = (INote) ti[j].getData();
						returnString.append(tableTitles[0]).append(SINGLE_SPACE).append(Boolean.toString(ti[j].getChecked()));
						returnString.append(tableTitles[1]).append(SINGLE_SPACE).append(note.getDisplayName());
						returnString.append(tableTitles[2]).append(SINGLE_SPACE).append(note.getText().length());
						String date = DateFormat.getDateInstance().format(note.getLastModified());
						returnString.append(tableTitles[3]).append(SINGLE_SPACE).append(date);
					}

				}

				// If no selected row is an artifact or a note, the result is left as it was
				// instead of being set to an empty string.
				if (returnString.length() > 0) {
					e.result = returnString.toString();
				}

			}
		});

		// One sorter is shared by every header listener, so switching the category on any column
		// changes the order of the whole table.
		final CaseFileViewerSorter caseFileViewerSorter = new CaseFileViewerSorter();
		columns = new TableColumn[tableTitles.length];
		for (int i = 0; i < tableTitles.length; i++) {

			if (i == 0) {
				columns[i] = new TableColumn(table, SWT.CENTER);
			} else {
				columns[i] = new TableColumn(table, SWT.NONE);
			}
			columns[i].setText(tableTitles[i]);
			columns[i].setWidth(columnWidths[i]);
			columns[i].setToolTipText(columnTooltips[i]);
			if (i == 0) {
				columns[i].setAlignment(SWT.CENTER);
			}
			// Copied into a final local so each listener captures its own column number and not
			// the loop variable.
			final int index = i;
			columns[index].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					caseFileViewerSorter.switchSortCategory(index);
					// Example: at startup Name is the sort column going UP, so clicking Name flips
					// it to DOWN; clicking Size then makes Size the sort column and resets the
					// direction to UP.
					if (sortColumn == columns[index]) {
						direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
					} else {
						table.setSortColumn(columns[index]);
						direction = SWT.UP;
					}
					sortColumn = columns[index];
					table.setSortDirection(direction);
					tableViewer.refresh();
				}
			});
		}

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		ResourceManagementUIHelper.setCaseTable(table);

		// refresh is overridden to set each item's check state from its export exclusion flag
		CheckboxTableViewer checkView = new CheckboxTableViewer(table) {

			@Override
			public void refresh() {
				super.refresh();
				TableItem[] tableItem = table.getItems();
				// Runs after super.refresh so the items exist; rows whose data is not
				// IPMRExportable keep whatever check state they had.
				for (int i = 0; i < tableItem.length; i++) {
					if (tableItem[i].getData() instanceof IPMRExportable) {
						tableItem[i].setChecked(((IPMRExportable) tableItem[i].getData()).isExcludedFromExport());
					}
				}
			}
		};

		// A checked box means excluded from export; every row element must implement
		// IPMRExportable, or this cast throws.
		checkView.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object obj = event.getElement();
				boolean checked = event.getChecked();
				((IPMRExportable) obj).setExcludedFromExport(checked);
				// Updates only the changed element's row, not the whole table.
				tableViewer.refresh(obj);
			}
		});
		// The listeners above read tableViewer when an event fires, and by that time this
		// assignment has set it.
		tableViewer = checkView;
		// JFace requires hash lookup to be turned on before setInput, which happens at the end of
		// this method.
		tableViewer.setUseHashlookup(true);
		/*
		 * Provide the table viewer with a list of column properties to be used
		 * to identify a column when it is being edited. The property is used to
		 * locate the cell editor associated with a column. These ids are
		 * provided to the isEditProperty method of the ICellModifier.
		 */
		tableViewer.setColumnProperties(tableTitles);

		/*
		 * Create a cell editor for each column.
		 */
		final CellEditor[] editors = new CellEditor[tableTitles.length];
		// Only the private checkbox column gets an editor, and all four are attached after the
		// input is set.
		editors[0] = new CheckboxCellEditor(table, SWT.NONE);
		editors[1] = null;
		editors[2] = null;
		editors[3] = null;

		tableViewer.setSorter(caseFileViewerSorter);
		// Setting sortColumn to the Name column here is what makes the first click on Name reverse
		// the order instead of starting over.
		sortColumn = columns[1];
		table.setSortColumn(sortColumn);
		table.setSortDirection(SWT.UP);

		final CaseFileLabelProvider caseFileLabelProvider = new CaseFileLabelProvider();

		tableViewer.setContentProvider(new CaseFileContentProvider());
		tableViewer.setLabelProvider(caseFileLabelProvider);
		// Rows pass through the shared text filter, so rows that do not match it are hidden.
		tableViewer.addFilter(ContainsTextFilter.getFilter());
		// Selection changes are forwarded to the wrapped provider registered under "CM", so other
		// parts see this table's selection.
		WrappedSelectionProvider selectionProvider = WrappedSelectionProvider.getInstance("CM");
		tableViewer.addSelectionChangedListener(selectionProvider);
		// The helper's static viewer is set here and again on every selection from this site, so
		// helper actions apply to this table.
		ResourceManagementUIHelper.tableViewer=tableViewer;
		final ISelectionListener selectionListener = new ISelectionListener() {
			/**
			 * Notifies this listener that the selection has changed.
			 * 
			 * @param part
			 *            the part
			 * @param selection
			 *            the selection
			 */
			public void selectionChanged(final IWorkbenchPart part, final ISelection selection) {
				// Only selections from this view's own site are handled; any other part's
				// selection is ignored.
				if (siteID.equals(part.getSite())
						&& selection instanceof IStructuredSelection) {

					ResourceManagementUIHelper.tableViewer = tableViewer;
					Object selectedNode = ((IStructuredSelection) selection).getFirstElement();

					boolean multipleSelected = false;
					if (((IStructuredSelection) selection).size() > 1) {
						multipleSelected = true;
					}
					// Folders and objects holding notes update the viewer through MenuHelper,
					// notes get the note menu, and local artifacts get the artifact menu.
					if ((selectedNode instanceof IFolderContainer) || (selectedNode instanceof IHasNote)) {
						MenuHelper.updateTableViewer(tableViewer, selectedNode);
					} else if (selectedNode instanceof INote) {
						ResourceManagementUIHelper.updateMenu(menus, ResourceManagementConstants.TYPE_NOTE, parentShell, tableViewer.getTable(), parent);
					} else if (selectedNode instanceof ILocalArtifact) {
						// menu items of type 28 are disabled while several items are selected
						MenuItem[] menuItems = menus[6].getItems();
						for (int i = 0; i < menuItems.length; i++) {
							// Each item in menus[6] must carry an Integer under "MENU_TYPE",
							// because a null value would fail when it is unboxed for this
							// comparison.
							if ((Integer) (menuItems[i].getData("MENU_TYPE")) == ResourceManagementConstants.MENU_COPY_FILELOC_TO_CLIPBOARD) {
								if (multipleSelected) {
									menuItems[i].setEnabled(false);
								}

								else {
									menuItems[i].setEnabled(true);
								}
							}

						}
						ResourceManagementUIHelper.updateMenu(menus, ResourceManagementConstants.TYPE_LOCAL_ARTIFACT, parentShell, tableViewer.getTable(), parent);
					}
				}
			}

		};
		// The listener is added to the window-wide service, so it must be removed when the table
		// is disposed, which the dispose listener below does.
		final ISelectionService selectionService = siteID.getWorkbenchWindow().getSelectionService();
		selectionService.addSelectionListener(selectionListener);
		table.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				selectionService.removeSelectionListener(selectionListener);
			}
		});
		// The starting input lists the default case's artifacts and then, if the case holds notes,
		// its notes; the sorter sets the order on screen.
		final ICase initCase = CaseManagerService.getCaseManagerService().getDefaultCase();
		final List<Object> v = new ArrayList<Object>();
		v.addAll(initCase.getArtifacts());
		if (initCase instanceof IHasNote)
			v.addAll(((IHasNote) initCase).getNotes());
		tableViewer.setInput(v);
		

		tableViewer.setCellEditors(editors);
	}
}
