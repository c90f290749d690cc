package com.ibm.esupport.update.ui.wizards;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Checkbox table viewer that sends every check change through doCheckStateChanged. This covers
 * clicks and calls to setChecked or setCheckedElements, so subclasses can react in one place.
 */
public class ContainerCheckedTableViewer extends CheckboxTableViewer {

	/**
	 * Create a new instance of the receiver on the provided table.
	 * 
	 * @param table
	 */
	public ContainerCheckedTableViewer(Table table) {
		super(table);
		initViewer();
	}

	/**
	 * Create a new instance of the receiver on a new check table in the given parent.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContainerCheckedTableViewer(Composite parent, int style) {
		super(new Table(parent, SWT.CHECK | style));
		initViewer();
	}

	private void initViewer() {
		// Hash lookup lets findItem map an element to its item without scanning the table.
		setUseHashlookup(true);
		addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				doCheckStateChanged(event.getElement());
			}
		});

	}

	/**
	 * Looks up the item for the given element.
	 * 
	 * @param element
	 */
	protected void doCheckStateChanged(Object element) {
		Widget item= findItem(element);
		boolean isTableItem= item instanceof TableItem;
	}

	@Override
	public boolean setChecked(Object element, boolean state) {
		// The hook runs only when the superclass accepted the change; otherwise false is passed
		// through.
		if (super.setChecked(element, state)) {
			doCheckStateChanged(element);
			return true;
		}
		return false;
	}


	@Override
	public void setCheckedElements(Object[] elements) {
		super.setCheckedElements(elements);
		for (int i= 0; i < elements.length; i++) {
			doCheckStateChanged(elements[i]);
		}
	}

	/**
	 * Returns the set of checked elements.
	 */
	@Override
	public Object[] getCheckedElements() {
		Object[] children = super.getCheckedElements();
		// Always a new array; with nothing checked it is empty.
		ArrayList v = new ArrayList();
		for (int i = 0; i < children.length; i++) {
			v.add(children[i]);
		}
		return v.toArray();
	}
	
	/**
	 * Returns true if at least one item is checked
	 */
	protected boolean hasAtleastOneChecked(){
		if(getCheckedElements().length > 0)
			return true;
		return false;
	}
	
}
