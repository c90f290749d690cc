/*
 * Shows a checkbox tree in which product and component nodes are pinned checked and grayed, while
 * check marks on other nodes flow down to their children and up to their ancestors. Every change,
 * whether from a user click or from setChecked or setCheckedElements, goes through
 * doCheckStateChanged. That method rewrites the children with updateChildrenItems and then
 * recomputes each ancestor with updateParentItems. Children created later by expansion get their
 * parent's state through initializeItem. getCheckedElements adds the content-provider subtrees of
 * checked nodes that were never expanded, so callers see the full selection without the tree being
 * built.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.model.Components;
import com.ibm.esupport.client.update.core.model.ProductModel;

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

public class SelectedProductCheckedTreeViewer extends CheckboxTreeViewer {

	public SelectedProductCheckedTreeViewer(Composite parent) {
		super(parent);
		initViewer();
	}

	public SelectedProductCheckedTreeViewer(Composite parent, int style) {
		super(parent, style);
		initViewer();
	}

	public SelectedProductCheckedTreeViewer(Tree tree) {
		super(tree);
		initViewer();
	}

	private void initViewer() {
		// Hash lookup makes the many findItem calls below cheap; it relies on the elements' equals
		// and hashCode being consistent.
		setUseHashlookup(true);
		
		addCheckStateListener(new ICheckStateListener(){
			public void checkStateChanged(CheckStateChangedEvent event) {
			doCheckStateChanged(event.getElement());
			}
		});
		addTreeListener(new ITreeViewerListener(){
			public void treeCollapsed(TreeExpansionEvent event) {}
			public void treeExpanded(TreeExpansionEvent event) {
				// Newly created child items are brought in line with a fully checked parent.
				Widget item = findThisItem(event.getElement());
				if (item instanceof TreeItem) {
					initializeItem((TreeItem)item);
				}
			}
		});
	}

	Widget findThisItem(Object element) {
		return this.findItem(element);
	}

	protected void doCheckStateChanged(Object element) {
		if ((element instanceof ProductModel) || (element instanceof Components)) {
			// products and components always stay checked and grayed
			Widget item = findItem(element);
			if (item instanceof TreeItem) {
				TreeItem treeItem = (TreeItem)item;
				boolean checked = true;
				treeItem.setGrayed(checked);
				treeItem.setChecked(checked);
			}
			
		} else {
			Widget item = findItem(element);
			if (item instanceof TreeItem) {
				TreeItem treeItem = (TreeItem)item;
				// A direct click leaves an ordinary node fully checked or fully unchecked; the
				// grayed, partial look is set again only on its ancestors, by updateParentItems.
				treeItem.setGrayed(false);
				updateChildrenItems(treeItem);
				TreeItem parent = treeItem.getParentItem();
				updateParentItems(parent);
			}
		}
	}
	
	void initializeItem(TreeItem item) {
		// A grayed parent is only partly checked, so its children keep their own states.
		if (item.getChecked() && !item.getGrayed()) {
			updateChildrenItems(item);
		}
	}
	
	protected void updateChildrenItems(TreeItem parent) {
		Item[] children = getChildren(parent);
	  	boolean checked = parent.getChecked();
	  	for (int i = 0; i < children.length; ++i) {
	  		TreeItem item = (TreeItem)children[i];
	  		// Items with no data are placeholders for children not yet built and are skipped.
	  		// Recursion enters a child only when its state changes, so subtrees that already match
	  		// are not walked.
	  		if (item.getData() != null) {
		  		if (item.getChecked() != checked || item.getGrayed()) {
		  			item.setChecked(checked);
		  			item.setGrayed(false);
		  			updateChildrenItems(item);
		  		}
	  		}
	  	}
	  }

	 private void updateParentItems(TreeItem item) {
	  	if (item != null) {
	  		Item[] children = getChildren(item);
	  		boolean checked = false;
	  		boolean grayed = false;
	  		for (int i = 0; i < children.length; ++i) {
	  			TreeItem curr = (TreeItem)children[i];
	  			// Example: one checked and one unchecked child give checked and grayed both true,
	  			// so the parent shows checked and grayed; all unchecked gives unchecked and not
	  			// grayed; all fully checked gives checked and not grayed.
	  			checked |= curr.getChecked();
	  			grayed |= (!curr.getChecked() || curr.getGrayed());
	  		}
	  		if ((item.getData() instanceof ProductModel) || (item.getData() instanceof Components)) {
	  			item.setChecked(true);
	  			item.setGrayed(true);
	  			
	  		} else {
	  			item.setChecked(checked);
	  			item.setGrayed(checked && grayed);
	  		}
	  		// Walks up to the root, recomputing each ancestor from its children.
	  		updateParentItems(item.getParentItem());
	  	}
	  }
	  
	  public boolean setChecked(Object element, boolean state) {
		  // Propagation runs only when the superclass reports that it set the state.
		  if (super.setChecked(element, state)) {
		  	doCheckStateChanged(element);
		  	return true;
		  }
		  return false;
	  }
	  
	  public void setCheckedElements(Object[] elements) {
		  super.setCheckedElements(elements);
		  // Elements are propagated in array order, so a later element can override what an
		  // earlier one set on shared ancestors or descendants.
		  for (int i = 0; i < elements.length; ++i) {
		  	doCheckStateChanged(elements[i]);	
		  }
	  }

	  protected void setExpanded(Item item, boolean expand) {
		  super.setExpanded(item, expand);
		  // Runs the same initialization as the tree listener for expansions made through the
		  // viewer.
		  if (expand) {
			  if (item instanceof TreeItem) {
				  initializeItem((TreeItem)item);	  
			  }			  
		  }
	  }

	/**
	 * Also returns the whole subtree of each checked, non-grayed element whose children were never created,
	 * because those children would inherit the checked state once shown.
	 */
	public Object[] getCheckedElements() {
		Object[] elements = super.getCheckedElements();
		ArrayList checked = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			Object element = elements[i];
			checked.add(element);
			Widget item = findItem(element);
			// Grayed items are only partly checked, so their unbuilt children are not assumed to
			// be checked.
			if (item != null && !(item instanceof TreeItem && ((TreeItem)item).getGrayed())) {
				Item[] children = getChildren(item);
				// children not created yet: collect them from the content provider
				if (children.length == 1 && children[0].getData() == null) {
					collectChildren(element, checked);
				}
			}
		}
		return checked.toArray();
	}
	
	private void collectChildren(Object element, ArrayList checked) {		
		Object[] children = getFilteredChildren(element);
		for (int i = 0; i < children.length; i++) {
			Object child = children[i];
			checked.add(child);
			// Recurses through the whole subtree, adding every descendant that the filters let
			// through.
			collectChildren(child, checked);
		}
	}

	protected void createChildren(Widget widget) {
		super.createChildren(widget);
	}

	protected boolean hasAtleastOneChecked() {
		// Uses the overridden getCheckedElements, so the pinned product and component rows count
		// too.
		if (getCheckedElements().length > 0)
			return true;
		return false;
	}

	public void setDefaultGrayed() {
		Object rootInput = this.getRoot();
		boolean check = false;
		// Requires the content provider to be a
		// ToolSelectionWizardPage.SelectedProductsContentProvider, or this cast fails.
		Object[] rootElements = ((ToolSelectionWizardPage.SelectedProductsContentProvider)getContentProvider()).getElements(rootInput);
		
		for(int i=0;i<rootElements.length;i++){
			// Product and component roots become checked and grayed; every other root with an item
			// becomes unchecked and not grayed. Roots without a created item are left alone.
			check=false;
			if(rootElements[i] instanceof ProductModel){
				check=true;
			}else if(rootElements[i] instanceof Components){
				check=true;
			}
			Widget w = this.findItem(rootElements[i]);
			if(w instanceof TreeItem){
				TreeItem item = (TreeItem)w;
				item.setChecked(check);
				item.setGrayed(check);
			}
		}
	}

}
