// Stand-in for the platform document views (not served by any registry).
package com.ibm.rcp.csiviews.viewers;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.csi.types.Alignment;
import com.ibm.csi.types.FolderDesignColumn;
import com.ibm.csi.types.ServiceException;
import com.ibm.csi.types.SortColumn;
import com.ibm.csi.types.SortDirection;
import com.ibm.rcp.csiviews.providers.CSICollectionModel;
import com.ibm.rcp.csiviews.providers.CSILabelProvider;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.STableItem;

/**
 * A table viewer over a folder: the table's columns are made from the label provider's folder
 * design when the model says the design changed; a click on a column title asks the runtime
 * delegate to sort by that column, turning its direction round.
 */
public class CSITableViewer extends TableViewer {

	public CSITableViewer(STable table) {
		super(table);
	}

	public CSITableViewer(Composite parent, int style) {
		super(parent, style);
	}

	/** The delegate sort and selection requests go to; none here. */
	public IRuntimeDelegate getRuntimeDelegate() {
		return null;
	}

	/** The row showing the element, or null. */
	public STableItem getItem(Object element) {
		Widget w = findItem(element);
		return w instanceof STableItem ? (STableItem) w : null;
	}

	protected void inputChanged(Object input, Object oldInput) {
		if (input instanceof CSICollectionModel && ((CSICollectionModel) input).isDesignChanged()
				&& getLabelProvider() instanceof CSILabelProvider) {
			createColumns(((CSILabelProvider) getLabelProvider()).getFolderDesignElements());
			((CSICollectionModel) input).setDesignChanged(false);
		}
		super.inputChanged(input, oldInput);
	}

	private void createColumns(List<FolderDesignColumn> design) {
		STable table = getTable();
		for (int i = 0; i < design.size(); i++) {
			final FolderDesignColumn d = design.get(i);
			final int index = i;
			int align = d.getAlignment() == Alignment.CENTER ? SWT.CENTER
					: d.getAlignment() == Alignment.RIGHT ? SWT.RIGHT : SWT.LEFT;
			STableColumn column = new STableColumn(table, align);
			column.setText(d.getDisplayName() == null ? "" : d.getDisplayName()); //$NON-NLS-1$
			column.setWidth(d.isHidden() ? 0 : d.getWidth());
			column.setResizable(d.isResizable());
			column.setHidden(d.isHidden());
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					sortBy(index, d);
				}
			});
		}
	}

	void sortBy(int index, FolderDesignColumn d) {
		IRuntimeDelegate delegate = getRuntimeDelegate();
		if (delegate == null)
			return;
		try {
			SortColumn current = delegate.getSortColumn(null);
			SortDirection dir = d.getSortDirection() == SortDirection.NONE ? SortDirection.ASCENDING
					: d.getSortDirection();
			if (current != null && current.getColumn() == index)
				dir = current.getDirection() == SortDirection.ASCENDING ? SortDirection.DESCENDING
						: SortDirection.ASCENDING;
			delegate.setSortColumn(null, new SortColumn(index, dir));
		} catch (ServiceException e) {
			// the view keeps its order
		}
	}

	protected void internalRefresh(Object element) {
		// The rows are made again: the table's top, focus and anchor rows go with the old ones.
		getTable().init();
		super.internalRefresh(element);
		// As a folder's pages come in after its refresh, what shows the view's state is updated
		// afterwards, never from inside the viewer's own making (label provider, input).
		final Control control = getControl();
		control.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!control.isDisposed())
					postRefreshUpdateUI();
			}
		});
	}

	/** Called after each refresh, for subclasses to update what shows the view's state. */
	protected void postRefreshUpdateUI() {
	}
}
