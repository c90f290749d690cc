package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.BrandModel;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer that keeps container check states consistent. Checking a node pushes its state to
 * its created descendants. Each ancestor is checked when any child is checked, and grayed when its
 * children are mixed.
 */
public class ContainerCheckedTreeViewer extends CheckboxTreeViewer {

	/**
	 * Create a new instance of the receiver on the provided composite.
	 * 
	 * @param parent
	 *            the parent for the receiver.
	 */
	public ContainerCheckedTreeViewer(Composite parent) {
		super(parent);
		initViewer();
	}

	/**
	 * Create a new instance of the receiver in the provided widget styles.
	 * 
	 * @param parent
	 * @param style
	 */
	public ContainerCheckedTreeViewer(Composite parent, int style) {
		super(parent, style);
		initViewer();
	}

	/**
	 * Create a new instance of the receiver on the provided tree.
	 * 
	 * @param tree
	 */
	public ContainerCheckedTreeViewer(Tree tree) {
		super(tree);
		initViewer();
	}

	private void initViewer() {
		// Hash lookup lets findItem resolve an element to its item without walking the tree.
		setUseHashlookup(true);
		addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				doCheckStateChanged(event.getElement());
			}
		});
		addTreeListener(new ITreeViewerListener() {
			public void treeCollapsed(TreeExpansionEvent event) {
			}

			public void treeExpanded(TreeExpansionEvent event) {
				Object element= event.getElement();
				// Newly expanded children pick up a fully checked parent's state.
				Widget item= findMyItem(element);
				if (item instanceof TreeItem) {
					TreeItem treeItem = (TreeItem) item;
					// make sure we have correct cache of children
					initializeItem(treeItem);
				}
			}
		});
	}

	Widget findMyItem(Object element) {
		return findItem(element);
	}

	/**
	 * Synchronize the children and parents with the checked state
	 * of the element's item
	 * 
	 * @param element
	 */
	protected void doCheckStateChanged(Object element) {
		Widget item= findItem(element);
		if (item instanceof TreeItem) {
			TreeItem treeItem= (TreeItem) item;			
			// A direct check or uncheck clears gray first, so children follow the plain state and
			// ancestors are recomputed from it.
			treeItem.setGrayed(false);			
			updateChildrenItems(treeItem);
			updateParentItems(treeItem.getParentItem());
		}
	}

	protected void doCheckStateGrayChanged(Object element, boolean grayed) {
		Widget item= findItem(element);
		if (item instanceof TreeItem) {
			TreeItem treeItem= (TreeItem) item;			
			treeItem.setGrayed(grayed);			
			updateChildrenItems(treeItem);
			updateParentItems(treeItem.getParentItem());
		}
	}

	void initializeItem(TreeItem item) {
        // Only a checked, non-gray parent pushes its state down. A gray parent has mixed children
        // that must be kept, and an unchecked one is not pushed on expand.
        if (item.getChecked() && !item.getGrayed()) {
            updateChildrenItems(item);
        }
    }

	// When parent items are checked/unchecked, synchronize the element under them with their value
	protected void updateChildrenItems(TreeItem parent) {
		Item[] children= getChildren(parent);
		boolean checked = parent.getChecked();
		for (int i= 0; i < children.length; i++) {
			TreeItem curr= (TreeItem) children[i];
			// Items with null data are placeholders for children not yet created, so they are
			// skipped.
			if (curr.getData() != null) {
				// Recursion happens only where a child actually changes, so unchanged subtrees are
				// not walked.
				if (curr.getChecked() != checked || curr.getGrayed()) {
						curr.setChecked(checked);
					curr.setGrayed(false);
					updateChildrenItems(curr);				
				}
			}
		}
	}

	private void updateParentItems(TreeItem item) {
		if (item != null) {			
			Item[] children= getChildren(item);
			boolean isChecked = false;			
			boolean isOneUnChecked = false;
			for(int index=0;index<children.length;index++){
				TreeItem curr = (TreeItem) children[index];				
				// Example: children checked, checked+gray and unchecked give isChecked and
				// isOneUnChecked both true, so the parent is checked and gray. All checked and
				// non-gray gives a checked, non-gray parent. None checked gives unchecked and not
				// gray.
				isChecked = isChecked | curr.getChecked();				
				isOneUnChecked = isOneUnChecked | !(curr.getChecked() && !curr.getGrayed());				
			}
			item.setChecked(isChecked);
			item.setGrayed(isChecked && isOneUnChecked);			
			// Recomputation continues up to the root, where the parent item is null.
			updateParentItems(item.getParentItem());
		}
	}
	/**
	 * Refresh the children and parents of the element
	 * 
	 * @see org.eclipse.jface.viewers.AbstractTreeViewer#setChecked(java.lang.Object,
	 *      boolean)
	 */
	@Override
	public boolean setChecked(Object element, boolean state) {
		if (super.setChecked(element, state)) {
			doCheckStateChanged(element);
			return true;
		}
		return false;
	}

	/**
	 * Refresh elements
	 * 
	 * @see org.eclipse.jface.viewers.AbstractTreeViewer#setCheckedElements(java.lang.Object[])
	 */
	@Override
	public void setCheckedElements(Object[] elements) {
		super.setCheckedElements(elements);
		// Only the listed elements are re-synchronized with their subtrees and ancestors.
		for (int i= 0; i < elements.length; i++) {
			doCheckStateChanged(elements[i]);
		}
	}

	/**
	 * @see org.eclipse.jface.viewers.AbstractTreeViewer#setExpanded(org.eclipse.swt.widgets.Item,
	 *      boolean)
	 */
	@Override
	protected void setExpanded(Item node, boolean expand) {
		super.setExpanded(node, expand);
		if (expand && node instanceof TreeItem) {
			TreeItem treeItem= (TreeItem) node;
			// make sure we have correct cache of children
			initializeItem(treeItem);
		}
	}

	/**
	 * Returns the set of checked elements.
	 * <br>
	 * This is implemented by calling {@link #getFilteredChildren(Object)} to shrink-wrap
	 * the set of elements that are in the set. This may cause the descendents of
	 * an decorated element to be returned.
	 */
	@Override
	public Object[] getCheckedElements() {
		Object[] children= super.getCheckedElements();
		ArrayList v= new ArrayList();
		for (int i= 0; i < children.length; i++) {
			Object curr= children[i];
			v.add(curr);
			Widget item= findItem(curr);
			if (item != null) {
				Item[] items= getChildren(item);
				// this item is un-expanded, visit its children to see if they have children
				if (items.length == 1 && items[0].getData() == null) {
					collectChildren(curr, v);
				}
			}
		}
		return v.toArray();
	}

	/**
	 * Adds all filtered descendants of the parent to the list.
	 * @param parent
	 * @param v
	 */
	private void collectChildren(Object parent, ArrayList v) {
		// Every filtered descendant is added whatever its own state, because it sits under a
		// checked container that was never expanded.
		Object[] children= getFilteredChildren(parent);
		for (int i= 0; i < children.length; i++) {
			Object curr= children[i];
			v.add(curr);
			collectChildren(curr, v);
		}
	}

	@Override
	protected void createChildren(Widget widget) {
		super.createChildren(widget);
	}
	
	/**
	 * Copies each direct child's check mark from its model's isSelected flag; children that are
	 * not features are left unchanged.
	 */
	protected void updateChildrenOnRefresh(TreeItem parent) {
		Item[] children= getChildren(parent);
		for (int i= 0; i < children.length; i++) {
			TreeItem curr= (TreeItem) children[i];
			if (curr.getData() instanceof BaseFeatureModel) {
				curr.setChecked(((BaseFeatureModel)curr.getData()).isSelected());
			}
		}
	}
	
	@Override
	public void refresh() {
		// Before the standard refresh, each top-level brand item is marked from its model.
		TreeItem[] items = getTree().getItems();
		for (int i = 0; i < items.length; i++) {
			if (!(items[i] instanceof TreeItem))
				continue;
			TreeItem item = items[i];
			Object data = item.getData();
			if (data instanceof BrandModel) {
				BrandModel model = (BrandModel) data;
				int selFeats = model.findSelectedFeatures().length;
				int uncheckedInstalled = model.findNewProducts().length;
				// Example: 3 new products and 3 selected gives checked; 3 new and 1 selected gives
				// checked and grayed; 0 selected leaves the item untouched.
				if (selFeats > 0 && uncheckedInstalled == selFeats) {
					// Calling super skips this class's propagation, so the children take their
					// marks from the model flags instead of from the parent.
					super.setChecked(data, true);
					updateChildrenOnRefresh(item);
				} else if (selFeats > 0 && uncheckedInstalled > selFeats) {
					super.setChecked(data, true);
					super.setGrayed(data, true);
					updateChildrenOnRefresh(item);
					Widget w = findItem(data);
					if (w != null)
						updateChildrenOnRefresh((TreeItem) w);
				}
			}
		}
		super.refresh();
	}
}
