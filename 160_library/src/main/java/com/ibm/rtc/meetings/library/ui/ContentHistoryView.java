/*
 * Shows content history in a multi-select SWT tree: a "recent" node with up to 20 unique items,
 * newest first, then one node per session holding that session's items sorted by name. refresh
 * hands the memento array to the UI thread, where handleRefreshHistoryTree rebuilds the whole
 * tree. Leaf items carry a ContentMemento as data, while group nodes carry a session name or
 * nothing. isAvailable checks whether an item's content location still exists and caches the
 * answer on the item, which greys it out and filters it from getSelected. Subclasses act on
 * double-clicked items by overriding addTreeItem.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.content.ContentMemento;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ContentHistoryView {
	// inner class DoubleClickHandler
	private class DoubleClickHandler implements MouseListener {
		/**
		 * A double-click adds the current selection through the same path as handleAddFromHistory.
		 */
		public void mouseDoubleClick(MouseEvent e) {
			handleDoubleClick(e);
		}

		public void mouseDown(MouseEvent e) {
			// Not Used
		}

		public void mouseUp(MouseEvent e) {
			// Not Used
		}
	}

	// inner class HistoryTreeSelectionHandler
	private class HistoryTreeSelectionHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			handleHistoryTreeSelection(e);
		}
	}

	// Methods
	public ContentHistoryView() {
		super();
	}

	/**
	 * Builds a two-column outer composite holding a composite that fills the space and contains
	 * the tree; the outer composite becomes getControl's result.
	 */
	public void create(Composite parent) {
		if (logger.isLoggable(Level.FINER))
			logger.entering(ContentHistoryView.class.getName(), "create");
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		setControl(composite);

		GridData data = new GridData();

		Composite historyComposite = new Composite(composite, SWT.NONE);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		historyComposite.setLayoutData(data);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		historyComposite.setLayout(layout);

		// SWT.MULTI lets several items, including group nodes, be selected at once, which
		// getSelected and handleAddFromHistory both handle.
		historyTree = new Tree(historyComposite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		// Preferred tree height of 300 pixels, which the dialog's pack() takes into account.
		data.heightHint = 300;
		historyTree.setLayoutData(data);
		historyTree.addSelectionListener(new HistoryTreeSelectionHandler());
		historyTree.addMouseListener(new DoubleClickHandler());
		historyTree.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				//make sure that if the tree gains focus but nothing is selected there, it will select
				//an item in the tree
				TreeItem[] selected = historyTree.getSelection();
				// When focus arrives with nothing selected, the first top-level item is selected
				// so keyboard users have a current item.
				if (selected == null || selected.length == 0) {
					if (historyTree.getItemCount() > 0) {
						historyTree.select(historyTree.getItem(0));
					}
				}
			}
		});

		if (logger.isLoggable(Level.FINER))
			logger.exiting(ContentHistoryView.class.getName(), "create");
	}

	/**
	 * Ignores the event and uses whatever the tree currently has selected.
	 */
	protected void handleAddFromHistory(SelectionEvent e) {
		TreeItem[] items = getHistoryTree().getSelection();
		this.handleAddFromHistory(items);
	}
	
	/**
	 * A selected group node stands for its available children, and a selected leaf stands for
	 * itself; if both a group and one of its children are selected, that child reaches addTreeItem
	 * twice.
	 */
	protected void handleAddFromHistory(TreeItem[] items) {
		
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			if (item.getItemCount() != 0){
				TreeItem[] subItems = item.getItems();
				for (int j = 0; j < subItems.length; j++) {
					TreeItem childItem = subItems[j];
					if (isAvailable(childItem)){
						addTreeItem(childItem);
					}

				}
			} else if (isAvailable(item)){
				addTreeItem(item);
			}

		}
	}

	/**
	 * Intended to be overridden.
	 * 
	 * @param childItem
	 */
	protected void addTreeItem(TreeItem childItem) {
		
	}

	/**
	 * Uses the tree selection, not the clicked position, so a double-click acts on every selected
	 * item.
	 */
	protected void handleDoubleClick(MouseEvent e) {
		handleAddFromHistory(getHistoryTree().getSelection());
	}
	
	/**
	 * Expects the item's data to be a ContentMemento; the result is cached on the item as the
	 * string "true" or "false" under the key "Available".
	 */
	public boolean isAvailable(TreeItem treeItem){
		ContentMemento memento = (ContentMemento) treeItem.getData();
		Object availableStr = treeItem.getData("Available"); 
		if (availableStr == null){
			// inner-text may contain location of content
			String location = memento.getInnerText();
			String available;
			
			if(location != null) {
				// The file check runs only on the first call for an item; later calls read the
				// cache until refresh creates new items.
				available = Boolean.toString(new File(location).exists());
			} else {
				// Mementos with no inner text have no location to check and count as available.
				available = Boolean.toString(true);
			}
			
			treeItem.setData("Available", available);
		}

		return Boolean.valueOf((String) treeItem.getData("Available")).booleanValue();
	}
	/**
	 * Walks the selection with the same group and leaf rule as handleAddFromHistory, and each
	 * isAvailable call fills the availability cache of the items it visits.
	 */
	protected void handleHistoryTreeSelection(SelectionEvent e) {
		
		TreeItem[] selectedItems = getHistoryTree().getSelection();
		for (int i=0; i < selectedItems.length; i++) {
			TreeItem item = selectedItems[i];

			if (item.getItemCount() != 0){
				TreeItem[] subItems = item.getItems();
				for (int j = 0; j < subItems.length; j++) {
					TreeItem childItem = subItems[j];
					if (isAvailable(childItem)){
						break;
					}
				}
			} else if (isAvailable(item)){
				break;
			}
		}
	}
	
	protected Tree getHistoryTree() {
		return historyTree;
	}

	protected void setHistoryTree(Tree historyTree) {
		this.historyTree = historyTree;
	}

	// inner class RefreshHistoryTree
	private class RefreshHistoryTree implements Runnable {
		/**
		 * Holds the array until the UI thread runs this job.
		 */
		public RefreshHistoryTree(ContentMemento[] contentMementoArray) {
			this.contentMementoArray = contentMementoArray;
		}

		public void run() {
			handleRefreshHistoryTree(contentMementoArray);
		}

		private ContentMemento[] contentMementoArray = null;
	}

	/**
	 * asyncExec queues the rebuild on the display thread, so callers on other threads can use
	 * this; the rebuild happens later, not before this returns.
	 */
	public void refresh(ContentMemento[] contentMementoArray) {
		if (!getHistoryTree().isDisposed())
			getHistoryTree().getDisplay().asyncExec(new RefreshHistoryTree(contentMementoArray));
	}

	protected void handleRefreshHistoryTree(final ContentMemento[] contentMementoArray) {
		// Checked again because the tree may have been disposed between queuing and running.
		if (!getHistoryTree().isDisposed()) {
			getHistoryTree().removeAll();
			
			// With an empty array the tree stays empty, with no "recent" node.
			if(contentMementoArray.length > 0) {
			TreeItem treeItem = new TreeItem(getHistoryTree(), SWT.SINGLE);
			treeItem.setText(Messages.recent_history_text);

			// Sorts the caller's array in place by date; the unique list is copied out before the
			// name sort below reorders the same array.
			ContentMemento[] history = getDateSortedUniqueCollection(contentMementoArray).toArray(new ContentMemento[0]);
			// Caps the recent section, e.g. 35 unique mementos show 20 children and 5 show 5.
			for (int i = 0; i < Math.min(RECENT_HISTORY_LIMIT, history.length); i++) {
				createTreeItem(treeItem, history[i]);				
			}

			treeItem.setExpanded(true);

			// A second in-place sort of the same array, by session name and then item name.
			List nameSortedHistory = getNameSortedList(contentMementoArray);
			treeItem = null;
			for (Iterator i = nameSortedHistory.iterator(); i.hasNext();) {
				ContentMemento contentMemento = (ContentMemento) i.next();
				// A new session node starts whenever the session name changes; the name sort makes
				// equal sessions adjacent, e.g. sessions A, A, B give two nodes. The node's data
				// is the session name, not a memento.
				if (treeItem == null || !treeItem.getData().equals(contentMemento.getSessionName())) {
					treeItem = new TreeItem(getHistoryTree(), SWT.SINGLE);
					treeItem.setData(contentMemento.getSessionName());
					// Not translated as this is user data
					treeItem.setText(contentMemento.getSessionDispName());
				}
				createTreeItem(treeItem, contentMemento);
			}	
			
		}
		}
	}

	/**
	 * Create tree item for the history view. Implementing classes may lay out the information differently.
	 * 
	 * @param parentItem
	 * @param memento
	 */
	protected void createTreeItem(TreeItem parentItem, ContentMemento memento) {
		// The memento is stored as data so isAvailable and getSelected can read it; unavailable
		// items are drawn in dark grey but stay selectable.
		TreeItem treeItem = new TreeItem(parentItem, 0);
		treeItem.setText(memento.getName());
		treeItem.setData(memento);
		if (!isAvailable(treeItem)) {
			treeItem.setForeground(treeItem.getParent().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		}		
	}

	/**
	 * Because the array is sorted newest first, the first copy of each duplicate is the one kept;
	 * each memento is compared against every kept one.
	 */
	protected Collection<ContentMemento> getDateSortedUniqueCollection(ContentMemento[] contentMementoArray) {
		Arrays.sort(contentMementoArray, new DateComparator());
		List<ContentMemento> list = new ArrayList<ContentMemento>();
		for (int i = 0; i < contentMementoArray.length; i++) {
			ContentMemento memento2 = contentMementoArray[i];
			boolean found = false;
			Iterator it = list.iterator();
			while (it.hasNext()) {
				ContentMemento memento1 = (ContentMemento) it.next();
				if (compareForRecentHistory(memento2, memento1) == 0) {
					found = true;
					break;
				}
			}
			if (!found) {
				list.add(memento2);
			}
		}
		return list;
	}

	/**
	 * Only an equality test, not an ordering: 0 when name, inner text and creator id all match,
	 * otherwise 1. A null inner text counts as an empty string.
	 */
	protected int compareForRecentHistory(ContentMemento memento1, ContentMemento memento2) {
		int result;
		String innerText1="", innerText2="";
		
		if(memento1.getInnerText() != null) {
			innerText1 = memento1.getInnerText();
		}
		
		if(memento2.getInnerText() != null) {
			innerText2 = memento2.getInnerText();
		}
		
		if (memento1.getName().equals(memento2.getName()) && innerText1.equals(innerText2) && memento1.getContentCreatorId().equals(memento2.getContentCreatorId())) {
			result = 0;
		} else {
			result = 1;
		}
		return result;
	}

	protected List<ContentMemento> getNameSortedList(ContentMemento[] contentMementoArray) {
		Arrays.sort(contentMementoArray, new NameComparator());
		// The returned list is a fixed-size view backed by the sorted array.
		return Arrays.asList(contentMementoArray);
	}

	private class DateComparator implements Comparator<ContentMemento> {
		public int compare(ContentMemento o1, ContentMemento o2) {
			// Arguments are reversed so the newest date comes first.
			return o2.getDate().compareTo(o1.getDate());
		}
	}

	private class NameComparator implements Comparator<ContentMemento> {
		public int compare(ContentMemento o1, ContentMemento o2) {
			// Orders by session name, then by item name within a session.
			int result = o1.getSessionName().compareTo(o2.getSessionName());
			if (result == 0) {
				result = o1.getName().compareTo(o2.getName());
			}
			return result;
		}
	}

	protected Button getAddFromHistoryButton() {
		return addFromHistoryButton;
	}

	/**
	 * Returns an array of the selected available history items, empty if none selected
	 */
	public ContentMemento[] getSelected(){
		TreeItem[] items = historyTree.getSelection();
		ArrayList<TreeItem> itemsWithData = new ArrayList<TreeItem>();
		ContentMemento[] contentArray;
		
		if(items != null) {		
			for(int i = 0; i < items.length; i++){
				Object data = items[i].getData();
				// The instanceof test skips group nodes, and short-circuiting means isAvailable
				// only sees items that hold a memento.
				if(data != null && data instanceof ContentMemento && isAvailable(items[i])){
					itemsWithData.add(items[i]);
				}
			}
		}
		
		// Never null; with no usable selection the array has length 0.
		contentArray = new ContentMemento[itemsWithData.size()];
		
		for(int i = 0; i < contentArray.length; i++){
			contentArray[i] = (ContentMemento)itemsWithData.get(i).getData(); 
		}
		
		return contentArray;
	}

	public void setControl(Control control) {
		this.control = control;
	}

	public Control getControl() {
		return control;
	}
	
	private Tree historyTree = null;
	/**
	 * Maximum number of children under the "recent" node.
	 */
	private static final int RECENT_HISTORY_LIMIT = 20;
	private Button addFromHistoryButton;
	private Control control = null;
	/**
	 * Used only to trace entry and exit of create at FINER level.
	 */
	private static Logger logger = Logger.getLogger(ContentHistoryView.class.getName());
	private static ContentMemento[] contentMementoArray;
	public static ContentMemento[] getContentMementoArray() {
		return contentMementoArray;
	}
	
}
