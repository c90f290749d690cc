package com.ibm.esupport.managers.ui.menubar;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Handles events in order to track the current selections in the 2 main viewers of the Topology Manager application. 
 * The Tree Viewer selections stem from changes from the left hand side tree view and the Table Viewer selections
 * stem from changes in the righthand side table view
 */
public class SelectionListenerHandler implements ISelectionChangedListener, IHandler {
	/**
	 * These selections are kept per instance, but the getters below read the static copies, so the
	 * last event from any instance wins.
	 */
	ISelection treeSelection;
	ISelection tableSelection;
	
	/**
	 * Static so that code without a reference to this listener can read the current selections
	 * through the static getters.
	 */
	static Object selectedTreeObject = null;
	static Object selectedTableObject = null;
	static Object[] selectedTreeArr = null;
	static Object[] selectedTableArr = null;

	/**
	 * New selection - update the currently cached selection
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		Object source = event.getSource();
		
		if (source instanceof TreeViewer) {
			// A new tree selection drops the table state, so the table getters return null until
			// the next table event.
			tableSelection = null;
			treeSelection = event.getSelection();
			selectedTableObject = null;
			selectedTableArr = null;
		}
		else if (source instanceof TableViewer) {
			tableSelection = event.getSelection();
		}
		
		// assign to either treeSelection or tableSelection depending on the event is triggered by the tree viewer or the table viewer
		// update the selectedObjects array accordingly
		if (treeSelection != null) {
			selectedTreeObject = ((IStructuredSelection) treeSelection).getFirstElement();
			selectedTreeArr = ((IStructuredSelection) treeSelection).toArray();
		}
		if (tableSelection != null) {
			selectedTableObject = ((IStructuredSelection) tableSelection).getFirstElement();
			selectedTableArr = ((IStructuredSelection) tableSelection).toArray();
		}
	}

	/**
	 * Get the first Element from the current Tree Viewer selection, if the selection is null returns null
	 */
	public static Object getTreeSelection() {
		return selectedTreeObject;
	}
	
	/**
	 * Get the first Element from the current Table Viewer selection, if the selection is null returns null
	 */
	public static Object getTableSelection() {
		return selectedTableObject;
	}
	
	/**
	 * Get the all of the Objects from the current Tree Viewer selection, if the selection is null returns null
	 */
	public static Object[] getTreeSelections() {
		return selectedTreeArr;
	}
	
	/**
	 * Get the all of the Objects from the current Table Viewer selection, if the selection is null returns null
	 */
	public static Object[] getTableSelections() {
		return selectedTableArr;
	}
	
	/**
	 * Empty IHandler methods: execute does nothing and returns null, and the handler always
	 * reports itself as enabled and handled.
	 */
	public void addHandlerListener(IHandlerListener handlerListener) { }
	public void dispose() { }
	public Object execute(ExecutionEvent event) throws ExecutionException { return null; }
	public boolean isEnabled() { return true; }
	public boolean isHandled() { return true; }
	public void removeHandlerListener(IHandlerListener handlerListener) { }

}
