/*
 * Lets JFace's AbstractTableViewer drive a LibraryList, creating, updating and removing
 * LibraryItem rows. The constructor creates the list and hooks it. New rows come from
 * internalCreateNewRowPart, which builds a LibraryItem and wraps it in a single reused
 * LibraryViewerRow. Item lookup, selection reading and removal go to the list, while the other
 * table operations return null or 0 or do nothing.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class LibraryListViewer extends AbstractTableViewer {
	
    private LibraryList control;
    
	private LibraryViewerRow cachedRow;

	public LibraryListViewer(Composite parent, int style) {
		super();

		//hookControl
		control = new LibraryList(parent, style);
		// Hooking registers the viewer's listeners on the list, so its Selection and
		// DefaultSelection events reach the viewer.
		hookControl(control);
	}

	protected ColumnViewerEditor createViewerEditor() {
		return null;
	}

	
	protected void doClear(int index) {
	}

	
	protected void doClearAll() {
	}

	
	protected void doDeselectAll() {
	}

	
	protected Widget doGetColumn(int index) {
		return null;
	}

	
	protected int doGetColumnCount() {
		return 0;
	}

	
	protected Item doGetItem(int index) {
		return null;
	}

	
	protected int doGetItemCount() {
		return 0;
	}

	
	protected Item[] doGetItems() {
		return control.getItems();
	}

	
	protected Item[] doGetSelection() {
		return control.getSelection();
	}

	
	protected int[] doGetSelectionIndices() {
		return null;
	}

	
	protected int doIndexOf(Item item) {
		return control.indexOf((LibraryItem) item);
	}

	
	/**
	 * Walks a snapshot from end down to start. Each item is dropped from the list before it is
	 * disposed, so the list holds no disposed rows.
	 */
	protected void doRemove(int start, int end) {
		LibraryItem[] items = control.getItems();
		for(int i = end; i >= start; i--) {
			control.removeItem(items[i]);
			items[i].dispose();
		}
	}

	
	/**
	 * Indices refer to the snapshot taken before any removal.
	 */
	protected void doRemove(int[] indices) {
		LibraryItem[] items = control.getItems();
		for(int i = 0; i < indices.length; i++) {
			control.removeItem(items[indices[i]]);
			items[indices[i]].dispose();
		}
	}

	
	protected void doRemoveAll() {
	}

	
	protected void doResetItem(Item item) {
	}

	
	protected void doSelect(int[] indices) {
	}

	
	protected void doSetItemCount(int count) {
	}

	
	protected void doSetSelection(int[] indices) {
	}

	
	protected void doSetSelection(Item[] items) {
	}

	
	protected void doShowItem(Item item) {
	}

	
	protected void doShowSelection() {
	}

	
	/**
	 * After the superclass applies the label data, the item repaints itself.
	 */
	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		super.doUpdateItem(item, element, fullMap);
		if(item instanceof LibraryItem) {
			((LibraryItem)item).redraw();
		}
	}

	
	public Control getControl() {
		return control;
	}

	
	protected Item getItemAt(Point p) {
		return null;
	}

	public LibraryList getFileList() {
		return control;
	}
	
	
	/**
	 * One row object is reused: each call points it at the given item, so a returned row is valid
	 * only until the next call.
	 */
	protected ViewerRow getViewerRowFromItem(Widget item) {
		if(cachedRow == null) {
			cachedRow = new LibraryViewerRow((LibraryItem)item);
		}
		else {
			cachedRow.setItem((LibraryItem)item);
		}
		return cachedRow;
	}

	
	/**
	 * A negative rowIndex makes the item without a position.
	 */
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		LibraryItem item;
		if(rowIndex >= 0) {
			item = new LibraryItem(control, style, rowIndex);
		}
		else {
			item = new LibraryItem(control, style);
		}
		return getViewerRowFromItem(item);
	}

	
}
