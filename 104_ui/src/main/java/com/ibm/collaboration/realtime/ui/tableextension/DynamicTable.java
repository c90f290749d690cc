package com.ibm.collaboration.realtime.ui.tableextension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table whose columns come from {@link DynamicTableExtension}s: each extension adds its
 * columns after those before it, supplies their cells through its {@link TableLabelProvider},
 * and may listen for cells of its columns being chosen. The input is an ArrayList of the rows.
 */
public class DynamicTable {

	/** Key of the extension column id kept on each table column with setData. */
	public static final String ID_DATA = "id"; //$NON-NLS-1$

	private TableViewer viewer;
	private TableCursor cursor;
	private final List<DynamicTableExtension> extensions = new ArrayList<DynamicTableExtension>(5);
	private final List<TableCellSelectionListener> cellListeners = new ArrayList<TableCellSelectionListener>(5);

	public void createControl(Composite parent, int style) {
		viewer = new TableViewer(parent, style);
		viewer.setContentProvider(new IStructuredContentProvider() {
			public void dispose() {
			}

			public Object[] getElements(Object inputElement) {
				return inputElement instanceof List ? ((List<?>) inputElement).toArray() : new Object[0];
			}

			public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			}
		});
		viewer.setLabelProvider(new Provider());

		cursor = new TableCursor(viewer.getTable(), SWT.NONE);
		cursor.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// keep the viewer's selection on the cursor's row
				if (cursor.getRow() != null)
					viewer.setSelection(new StructuredSelection(cursor.getRow().getData()), true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				handleCellSelection(e);
			}
		});
		cursor.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				handleDoubleClick((IStructuredSelection) viewer.getSelection());
			}

			public void mouseDown(MouseEvent event) {
				handleCellSelection(event);
			}
		});
		cursor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.character == ' ')
					handleCellSelection(e);
			}
		});
		viewer.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		for (DynamicTableExtension ext : extensions)
			createExtension(ext);
	}

	/** Adds the extension's columns after the present ones (now, or when the control is made). */
	public void addExtension(DynamicTableExtension ext) {
		extensions.add(ext);
		if (viewer != null)
			createExtension(ext);
	}

	private void createExtension(DynamicTableExtension ext) {
		int existing = viewer.getTable().getColumnCount();
		if (ext.getLabelProvider() != null)
			ext.getLabelProvider().setTable(this, ext);
		DynamicTableColumn[] cols = ext.getExtraColumns();
		if (cols != null) {
			for (DynamicTableColumn col : cols) {
				TableColumn column = new TableColumn(viewer.getTable(), col.alignment);
				if (col.id != null)
					column.setData(ID_DATA, col.id);
				if (col.label != null)
					column.setText(col.label);
				if (col.image != null)
					column.setImage(col.image);
				if (col.tooltip != null)
					column.setToolTipText(col.tooltip);
				column.setWidth(col.width);
			}
		}
		TableCellSelectionListener[] listeners = ext.getTableCellListeners();
		if (listeners != null) {
			for (TableCellSelectionListener listener : listeners) {
				// the extension-relative column becomes the table's column, once
				if (!listener.isReindexed()) {
					listener.setColumnIndex(existing + listener.getColumnIndex());
					listener.setReindexed(true);
				}
				addTableCellListener(listener);
			}
		}
		viewer.refresh();
	}

	public void addTableCellListener(TableCellSelectionListener listener) {
		cellListeners.add(listener);
	}

	public TableViewer getTableViewer() {
		return viewer;
	}

	public Table getTable() {
		return viewer.getTable();
	}

	/** Selects the row at the index and shows it. */
	public void select(int index) {
		getTable().setSelection(index);
	}

	public TableCursor getTableCursor() {
		return cursor;
	}

	public DynamicTableExtension[] getExtensions() {
		return extensions.toArray(new DynamicTableExtension[extensions.size()]);
	}

	/** The table column of the extension's column at the relative index; null if there is none. */
	public TableColumn getColumn(DynamicTableExtension ext, int relativeIndex) {
		int index = absoluteIndex(ext, relativeIndex);
		return index >= 0 ? getTable().getColumn(index) : null;
	}

	/** The table's index of the extension's column at the relative index; the relative index if there is none. */
	public int getColumnIndex(DynamicTableExtension ext, int relativeIndex) {
		int index = absoluteIndex(ext, relativeIndex);
		return index >= 0 ? index : relativeIndex;
	}

	private int absoluteIndex(DynamicTableExtension ext, int relativeIndex) {
		int count = 0;
		for (DynamicTableExtension e : extensions) {
			if (e == ext) {
				int index = count + relativeIndex;
				return index < getTable().getColumnCount() ? index : -1;
			}
			count += e.getColumnCount();
		}
		return -1;
	}

	/** The listeners of the column; null when there are none. */
	public TableCellSelectionListener[] getCellListeners(int columnIndex) {
		List<TableCellSelectionListener> found = new ArrayList<TableCellSelectionListener>();
		for (TableCellSelectionListener l : cellListeners) {
			if (l.getColumnIndex() == columnIndex)
				found.add(l);
		}
		return found.isEmpty() ? null : found.toArray(new TableCellSelectionListener[found.size()]);
	}

	/** Disposes the label providers of the extensions. */
	public void dispose() {
		for (DynamicTableExtension ext : extensions) {
			if (ext.getLabelProvider() != null)
				ext.getLabelProvider().dispose();
		}
	}

	/** Called when a row is double-clicked; for subclasses. */
	protected void handleDoubleClick(IStructuredSelection sel) {
	}

	/** Tells the listeners of the cursor's column that its cell in the selected row was chosen. */
	protected void handleCellSelection(TypedEvent event) {
		Table table = getTable();
		if (table.getSelectionCount() == 0)
			return;
		TableItem item = table.getSelection()[0];
		int i = cursor.getColumn();
		TableCellSelectionListener[] listeners = getCellListeners(i);
		if (listeners == null)
			return;
		Point pt = table.toDisplay(item.getBounds(i).x, item.getBounds(i).y);
		Event e = new Event();
		e.item = item;
		e.widget = table;
		e.detail = i;
		e.x = pt.x;
		e.y = pt.y;
		e.height = item.getBounds(i).height;
		e.data = item.getData();
		for (TableCellSelectionListener l : listeners)
			l.handleEvent(e);
	}

	/**
	 * The label provider of the viewer: hands each column to the provider of the extension that
	 * added it, with the column index relative to that extension.
	 */
	private class Provider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {

		/** The provider of the extension holding the column, or null; sets rel[0] to the relative index. */
		private TableLabelProvider find(int columnIndex, int[] rel) {
			int start = 0;
			for (DynamicTableExtension ext : extensions) {
				int cols = ext.getColumnCount();
				if (columnIndex < start + cols) {
					rel[0] = columnIndex - start;
					return ext.getLabelProvider();
				}
				start += cols;
			}
			return null;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			int[] rel = new int[1];
			TableLabelProvider p = find(columnIndex, rel);
			return p != null ? p.getColumnImage(element, rel[0]) : null;
		}

		public String getColumnText(Object element, int columnIndex) {
			int[] rel = new int[1];
			TableLabelProvider p = find(columnIndex, rel);
			String text = p != null ? p.getColumnText(element, rel[0]) : null;
			return text != null ? text : ""; //$NON-NLS-1$
		}

		public Font getFont(Object element, int columnIndex) {
			int[] rel = new int[1];
			TableLabelProvider p = find(columnIndex, rel);
			return p instanceof ITableFontProvider ? ((ITableFontProvider) p).getFont(element, rel[0]) : null;
		}

		public Color getForeground(Object element, int columnIndex) {
			int[] rel = new int[1];
			TableLabelProvider p = find(columnIndex, rel);
			return p instanceof ITableColorProvider ? ((ITableColorProvider) p).getForeground(element, rel[0]) : null;
		}

		public Color getBackground(Object element, int columnIndex) {
			int[] rel = new int[1];
			TableLabelProvider p = find(columnIndex, rel);
			return p instanceof ITableColorProvider ? ((ITableColorProvider) p).getBackground(element, rel[0]) : null;
		}
	}
}
