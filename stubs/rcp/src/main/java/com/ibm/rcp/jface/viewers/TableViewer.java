// Stand-in for the platform layer's paged table viewer (not served by any registry): a JFace
// structured viewer over an STable, filled from its content provider; a node's rows are made
// when the node is first expanded.
package com.ibm.rcp.jface.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import com.ibm.rcp.swt.swidgets.table.FetchEvent;
import com.ibm.rcp.swt.swidgets.table.FetchListener;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableItem;
import com.ibm.rcp.swt.swidgets.table.STableRow;

/**
 * A refresh records which elements are expanded, clears the table and element map, rebuilds the
 * root's rows from the sorted children, and then expands those elements again; the fetch listener
 * and expandItem build an item's child rows only while it has none. Each lookup walks all rows
 * depth first and compares their data, and every new row's texts, images, fonts, colours, spans
 * and twistie come from the label provider.
 */
public class TableViewer extends StructuredViewer {

	private final STable table;

	public TableViewer(STable table) {
		this.table = table;
		// Rows nest under the rows they are made from: the table lays out an expanded row's rows.
		table.setTableMode(STable.TREE_MODE);
		hookControl(table);
		table.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				fireSelectionChanged(new SelectionChangedEvent(TableViewer.this, getSelection()));
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				fireDoubleClick(new DoubleClickEvent(TableViewer.this, getSelection()));
			}
		});
		// The table asks for the rows of an item it expands before they exist.
		table.addFetchListener(new FetchListener() {
			public void fetchData(FetchEvent event) {
				if (event.id instanceof STableItem) {
					STableItem item = (STableItem) event.id;
					if (!item.isDisposed() && item.getData() != null && item.getItemCount() == 0)
						createRows(item, item.getData());
				}
				if (event.eventTarget != null)
					event.eventTarget.fetchComplete(event.id);
			}
		});
	}

	/** A viewer over a new table of the given style in the parent. */
	public TableViewer(org.eclipse.swt.widgets.Composite parent, int style) {
		this(new STable(parent, style));
	}

	public STable getTable() {
		return table;
	}

	/** The element of the row at the index, or null when there is no such row. */
	public Object getElementAt(int index) {
		if (index < 0 || index >= table.getItemCount())
			return null;
		return table.getItem(index).getData();
	}

	/** Takes the elements' rows out of the table. */
	public void remove(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			Widget w = findItem(elements[i]);
			if (w instanceof STableItem) {
				unmapElement(elements[i], w);
				w.dispose();
			}
		}
		table.redraw();
	}

	public Control getControl() {
		return table;
	}

	/** Expands or collapses the element's row, making its child rows on the first expand. */
	public void expandItem(Object element, boolean expand) {
		Widget w = findItem(element);
		if (!(w instanceof STableItem))
			return;
		STableItem item = (STableItem) w;
		if (expand && item.getItemCount() == 0)
			createRows(item, element);
		if (item.isExpanded() != expand)
			item.setExpanded(expand, false);
		table.redraw();
	}

	protected Object[] getRawChildren(Object parent) {
		if (parent != null && !equals(parent, getRoot()) && getContentProvider() instanceof ITreeContentProvider)
			return ((ITreeContentProvider) getContentProvider()).getChildren(parent);
		return super.getRawChildren(parent);
	}

	private boolean hasChildren(Object element) {
		return getContentProvider() instanceof ITreeContentProvider
				&& ((ITreeContentProvider) getContentProvider()).hasChildren(element);
	}

	private void createRows(STableItem parent, Object parentElement) {
		Object[] children = getSortedChildren(parentElement);
		for (int i = 0; i < children.length; i++) {
			// Rows are appended after the last row of the parent (style 0).
			STableRow row = parent == null ? new STableRow(table, 0) : new STableRow(parent, 0);
			associate(children[i], row);
			doUpdateItem(row, children[i], true);
		}
	}

	protected Widget doFindInputItem(Object element) {
		return equals(element, getRoot()) ? table : null;
	}

	protected Widget doFindItem(Object element) {
		return findIn(table.getItems(), element);
	}

	private STableItem findIn(STableItem[] items, Object element) {
		for (int i = 0; i < items.length; i++) {
			if (equals(items[i].getData(), element))
				return items[i];
			STableItem found = findIn(items[i].getItems(), element);
			if (found != null)
				return found;
		}
		return null;
	}

	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		if (!(widget instanceof STableItem) || widget.isDisposed())
			return;
		STableItem item = (STableItem) widget;
		IBaseLabelProvider lp = getLabelProvider();
		int columns = Math.max(1, table.getColumnCount());
		for (int i = 0; i < columns; i++) {
			String text = null;
			if (lp instanceof ITableLabelProvider) {
				text = ((ITableLabelProvider) lp).getColumnText(element, i);
				item.setImage(i, ((ITableLabelProvider) lp).getColumnImage(element, i));
			} else if (lp instanceof ILabelProvider && i == 0) {
				text = ((ILabelProvider) lp).getText(element);
				item.setImage(i, ((ILabelProvider) lp).getImage(element));
			}
			item.setText(i, text == null ? "" : text); //$NON-NLS-1$
			if (lp instanceof ITableFontProvider) {
				Font font = ((ITableFontProvider) lp).getFont(element, i);
				if (font != null)
					item.setFont(i, font);
			}
			if (lp instanceof IExtendTableLabelProvider) {
				IExtendTableLabelProvider ext = (IExtendTableLabelProvider) lp;
				item.setExpandable(i, ext.isExpandable(element, i));
				int span = ext.columnSpan(element, i);
				if (span > 1 && item.isColumnSpanSupported())
					item.setColumnSpan(i, span);
			}
		}
		if (lp instanceof ITableColorProvider) {
			Color fg = ((ITableColorProvider) lp).getForeground(element, 0);
			Color bg = ((ITableColorProvider) lp).getBackground(element, 0);
			if (fg != null)
				item.setForeground(fg);
			if (bg != null)
				item.setBackground(bg);
		}
		if (lp instanceof IExtendTableLabelProvider)
			item.setIndentLevel(((IExtendTableLabelProvider) lp).getIndentLevel(element));
		boolean parent = hasChildren(element);
		item.setTwistieVisible(parent);
		item.setExpandState(parent);
		item.redraw();
	}

	protected List getSelectionFromWidget() {
		STableItem[] items = table.getSelection();
		List<Object> list = new ArrayList<Object>(items.length);
		for (int i = 0; i < items.length; i++) {
			if (items[i].getData() != null)
				list.add(items[i].getData());
		}
		return list;
	}

	protected void setSelectionToWidget(List l, boolean reveal) {
		List<STableItem> items = new ArrayList<STableItem>();
		if (l != null) {
			for (Object element : l) {
				Widget w = findItem(element);
				if (w instanceof STableItem)
					items.add((STableItem) w);
			}
		}
		table.deselectAll();
		if (!items.isEmpty()) {
			table.select(items.toArray(new STableItem[items.size()]));
			if (reveal)
				table.showItem(items.get(0));
		}
	}

	/** Makes all rows again from the content provider, keeping the expanded nodes expanded. */
	protected void internalRefresh(Object element) {
		List<Object> expanded = new ArrayList<Object>();
		collectExpanded(table.getItems(), expanded);
		unmapAllElements();
		table.removeAll();
		if (getRoot() != null)
			createRows(null, getRoot());
		for (Object e : expanded)
			expandItem(e, true);
		table.redraw();
	}

	private void collectExpanded(STableItem[] items, List<Object> expanded) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].isExpanded() && items[i].getData() != null) {
				expanded.add(items[i].getData());
				collectExpanded(items[i].getItems(), expanded);
			}
		}
	}

	public void reveal(Object element) {
		Widget w = findItem(element);
		if (w instanceof STableItem)
			table.showItem((STableItem) w);
	}

	protected void inputChanged(Object input, Object oldInput) {
		refresh();
	}
}
