/*
 * Adapts an ExpandableTable to the JFace StructuredViewer model, so clients can read selections
 * and look up items by element. Selection events from the table reach the viewer through one
 * shared listener, which either constructor attaches and which passes each event to handleSelect.
 * Items are found by a linear scan that compares each item's data with the element. getSelection
 * reports the selected item's data, or the item itself when it carries none.
 */
package com.ibm.rtc.meetings.shelf.ui;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class ExpandableTableViewer extends StructuredViewer
{
	private ExpandableTable table;
	
	/**
	 * One listener instance is reused by both constructors, so a selection in the table flows into
	 * the viewer's own selection handling.
	 */
	private SelectionAdapter seladapt = new SelectionAdapter() 
	{
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			handleSelect(e);
		}
	};
	
///////////////////////////////////////////////////////////////
//
//  Constructor
//
///////////////////////////////////////////////////////////////

	public ExpandableTableViewer(Composite parent, int style)
	{
		table = new ExpandableTable(parent, style);
		table.addSelectionListener(seladapt);
	}
	
	public ExpandableTableViewer(ExpandableTable table)
	{
		this.table = table;
		// A null table is accepted here, but then no listener is attached.
		if (this.table != null)
			this.table.addSelectionListener(seladapt);
	}

///////////////////////////////////////////////////////////////
//
//  Abstract Method Implementations
//
///////////////////////////////////////////////////////////////

	protected Widget doFindInputItem(Object element) 
	{
		for (int i = 0; i < table.getItems().length; i++)
		{
            ExpandableTableItem item = table.getItems()[i];

            // Matching uses equals on the item's data, so the first item whose data equals the
            // element wins. Items without data never match, and null is returned when nothing
            // does.
            if (item.getData() != null && item.getData().equals(element)) {
            	return item;
            }
        }
        return null;
	}

	protected Widget doFindItem(Object element) 
	{
		return doFindInputItem(element);
	}

	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
	}

	protected List getSelectionFromWidget() {
		return null;
	}

	protected void internalRefresh(Object element) {
	}

	public void reveal(Object element) 
	{
	}

	protected void setSelectionToWidget(List l, boolean reveal) {
	}
	
///////////////////////////////////////////////////////////////
//
//  Getters 
//
///////////////////////////////////////////////////////////////

	public Control getControl()
	{
		return table;
	}
	
	
	public ExpandableTable getTable()
	{
		return table;
	}

	@Override
	public ISelection getSelection()
	{
		ExpandableTableItem item = table.getSelectedItem();
		if (item != null)
		{
			StructuredSelection selection;
			// An item with no data is put in the selection itself, so the selection never holds
			// null.
			if (item.getData() == null)
				selection = new StructuredSelection(item);
			else
				selection = new StructuredSelection(item.getData());
			return selection;
		}
		else
		{
			return super.getSelection();
		}
	}
	
}
