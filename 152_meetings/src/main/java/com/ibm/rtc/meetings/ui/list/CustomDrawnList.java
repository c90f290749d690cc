package com.ibm.rtc.meetings.ui.list;

import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * <p>
 * The CustomDrawnList class is a container control for collections of
 * {@link CustomDrawnListItem}s -- this is the class that is responsible for
 * managing the collection and tracking which item is selected.
 * 
 */
public class CustomDrawnList extends Composite {
	/**
	 * Kept in the same order as the child controls: addItem appends to both, and sortItem moves an
	 * item to the same index in each. stripeItems and the selection keys rely on that match.
	 */
	private ArrayList<CustomDrawnListItem> tableItems = null;
	private boolean isFocused = false;
	private CustomDrawnListItem selectedItem = null;
	private ScrolledComposite scrolledParent;
	private boolean isEvenElement = false;
	private Cursor handCursor = null;
	private String accessibleDescription = null;
	private String accessibleHelp = null;
	private String accessibleListName = null;

	private static Logger logger = Logger.getLogger(CustomDrawnList.class
		.getName());

	// a constructor that takes in composite parent and a style.
	public CustomDrawnList(Composite parent, int style) {
		// call the super's constructor
		super(parent, style);

		// High contrast mode uses the system list background instead of white.
		if (parent.getDisplay().getHighContrast()) {
			setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		} else {
			setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE));
		}
		// create the hand cursor for later use
		handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

		// create the layout
		GridLayout listLayout = new GridLayout();
		// No margins or spacing, so items stack edge to edge and computeSize can simply sum their
		// heights.
		listLayout.numColumns = 1;
		listLayout.marginWidth = 0;
		listLayout.marginHeight = 0;
		listLayout.verticalSpacing = 0;
		listLayout.horizontalSpacing = 0;
		setLayout(listLayout);

		// initialize the list of items
		tableItems = new ArrayList<CustomDrawnListItem>(20);

		// and add all the keyboard and focus handlers.
		addListener(SWT.Traverse, new TraverseHandler());
		addListener(SWT.KeyDown, new KeyDownHandler());
		addListener(SWT.KeyUp, new KeyUpHandler());
		addFocusListener(new FocusHandler());

		getAccessible().addAccessibleListener(new AccessibleHandler());
		getAccessible().addAccessibleControlListener(
			new AccessibleControlHandler());

		// The hand cursor is an operating system resource created in the constructor, so it is
		// released together with this list.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				selectedItem = null;
				tableItems.clear();
				handCursor.dispose();
			}
		});

	}

	/**
	 * Set the scrolled composite associated with this list
	 * 
	 * @param scrolledParent the scrolled composite
	 * 
	 */
	public void setScrolledComposite(ScrolledComposite scrolledParent) {
		this.scrolledParent = scrolledParent;
	}

	/**
	 * Sets the accessible description of this control
	 * 
	 * @param accessibleDescription the description
	 */
	public void setAccessibleDescription(String accessibleDescription) {
		this.accessibleDescription = accessibleDescription;
	}

	/**
	 * Sets the accessible help text
	 * 
	 * @param accessibleHelp the help text
	 */
	public void setAccessibleHelp(String accessibleHelp) {
		this.accessibleHelp = accessibleHelp;
	}

	/**
	 * Sets the accessible list name
	 * 
	 * @param accessibleListName the list name
	 */
	public void setAccessibleListName(String accessibleListName) {
		this.accessibleListName = accessibleListName;
	}

	private class AccessibleControlHandler implements AccessibleControlListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getChild(org
		 * .eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getChild(AccessibleControlEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getChildAtPoint
		 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getChildAtPoint(AccessibleControlEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getChildCount
		 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getChildCount(AccessibleControlEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getChildren
		 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getChildren(AccessibleControlEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getDefaultAction
		 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getDefaultAction(AccessibleControlEvent e) {
			if (accessibleHelp != null) {
				e.result = accessibleHelp;
			} else {
				e.result = Messages.customListAccessibleHelp;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getFocus(org
		 * .eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getFocus(AccessibleControlEvent e) {
			if (isFocused) {
				e.childID = ACC.CHILDID_SELF;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getLocation(
		 * org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getLocation(AccessibleControlEvent e) {
			// The point is converted to display coordinates. The size is taken from the parent's
			// bounds, not from this control.
			Rectangle rect = getParent().getBounds();
			Point pt = toDisplay(e.x, e.y);
			e.x = pt.x;
			e.y = pt.y;
			e.width = rect.width;
			e.height = rect.height;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getRole(org
		 * .eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getRole(AccessibleControlEvent e) {
			e.detail = ACC.ROLE_LISTITEM;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getSelection
		 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getSelection(AccessibleControlEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getState(org
		 * .eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getState(AccessibleControlEvent e) {
			// ORed so that state bits already in detail are kept.
			e.detail |= ACC.STATE_SELECTED;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleControlListener#getValue(org
		 * .eclipse.swt.accessibility.AccessibleControlEvent)
		 */
		public void getValue(AccessibleControlEvent e) {
		}

	}

	private class AccessibleHandler implements AccessibleListener {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleListener#getDescription(org
		 * .eclipse.swt.accessibility.AccessibleEvent)
		 */
		public void getDescription(AccessibleEvent e) {
			// The selected item's description is used only while the list has focus; otherwise the
			// list-level one is used. With neither, the result is left unchanged.
			if (isFocused && selectedItem != null) {
				e.result = selectedItem.getAccessibleDescription();
			} else if (accessibleDescription != null) {
				e.result = accessibleDescription;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleListener#getHelp(org.eclipse
		 * .swt.accessibility.AccessibleEvent)
		 */
		public void getHelp(AccessibleEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleListener#getKeyboardShortcut
		 * (org.eclipse.swt.accessibility.AccessibleEvent)
		 */
		public void getKeyboardShortcut(AccessibleEvent e) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.swt.accessibility.AccessibleListener#getName(org.eclipse
		 * .swt.accessibility.AccessibleEvent)
		 */
		public void getName(AccessibleEvent e) {
			// Uses the selected item's name regardless of focus.
			if (selectedItem != null) {
				e.result = selectedItem.getAccessibleName();
			} else if (accessibleListName != null) {
				e.result = accessibleListName;
			}
		}

	}

	/**
	 * set the focus to this list.
	 * 
	 * @return true if the focus was set
	 */
	public boolean setFocus() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CustomDrawnList.class.getName(), "setFocus");
		}
		boolean focused = forceFocus();
		// Always moves the selection to the first item, even when another item is selected.
		selectFirst();
		getAccessible().selectionChanged();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CustomDrawnList.class.getName(), "setFocus",
				Boolean.valueOf(focused));
		}
		return focused;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Width starts at the hint and is raised to the layout's width when that is larger; height
		// is the sum of the item heights. Example: items 20, 30 and 25 high give 75. With hHint
		// 100 the height is 100, and with hHint 0 or a hidden list it is 0.
		Point pt = new Point(wHint, 0);
		int maxHeight = 0;
		int maxWidth = 0;
		int listItemHint = wHint;
		Point ctlSize;
		int numTableItems = tableItems.size();
		for (int ctr = 0; ctr < numTableItems; ctr++) {
			// -1 is SWT.DEFAULT, so each item picks its own height for the given width.
			ctlSize = tableItems.get(ctr).computeSize(wHint, -1);
			maxHeight += ctlSize.y;
			if (ctlSize.x > maxWidth) {
				// remember the widest item
				maxWidth = ctlSize.x;
			}
		}
		// the height needs to be at LEAST the hint, or we won't get scroll bars
		if (maxHeight < hHint) {
			maxHeight = hHint;
		}
		pt.y = maxHeight;

		// only use the calculated width in high contrast mode
		if (Display.getDefault().getHighContrast()) {
			listItemHint = maxWidth;
		}
		ctlSize = super.computeSize(listItemHint, maxHeight, changed);
		// if the super said our size should be bigger, then use that.
		if (ctlSize.x > pt.x) {
			pt.x = ctlSize.x;
		}
		// if the height hint is zero, we don't want to eat space
		// we don't want to eat space if we are not visible either
		if (hHint == 0 || !getVisible()) {
			pt.y = 0;
		}
		return pt;
	}

	/**
	 * clear all the items from this list.
	 */
	public void clearAllItems() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Clear All Items");
		}
		// Disposes each item and then removes it through the iterator, so the list is not modified
		// while it is being iterated.
		selectedItem = null;
		Iterator<CustomDrawnListItem> elemIter = tableItems.iterator();
		CustomDrawnListItem curElem;
		while (elemIter.hasNext()) {
			curElem = elemIter.next();
			curElem.dispose();
			elemIter.remove();
		}
		isEvenElement = false;
	}

	/**
	 * Check to see if the list contains a specific data container.
	 * 
	 * @param container
	 *            the container to search for.
	 * @return true if the container is found.
	 */
	public boolean containsItem(CustomDrawnListDataContainer container) {
		Iterator<CustomDrawnListItem> elemIter = tableItems.iterator();
		CustomDrawnListItem curElem;
		boolean returnVal = false;
		while (elemIter.hasNext()) {
			curElem = elemIter.next();
			// Identity comparison: an equal but distinct container is not found.
			if (curElem.getContent() == container) {
				returnVal = true;
				break;
			}
		}
		return returnVal;
	}

	/**
	 * Get all the containers in this list.
	 * 
	 * @return a list of the containers that are in this list
	 */
	public List<CustomDrawnListDataContainer> getAllItems() {
		// A new list in display order. Changing it does not change this list.
		List<CustomDrawnListDataContainer> retList = new ArrayList<CustomDrawnListDataContainer>();
		Iterator<CustomDrawnListItem> elemIter = tableItems.iterator();
		CustomDrawnListItem curElem;
		while (elemIter.hasNext()) {
			curElem = elemIter.next();
			retList.add(curElem.getContent());
		}
		return retList;
	}

	/**
	 * Add a container to this list.
	 * 
	 * @param container
	 *            the container to add.
	 * @return the list item created for the container
	 */
	public Control addItem(CustomDrawnListDataContainer container) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Add Item (" + container.getName() + ")");
		}
		// The item becomes the last child of this list. The parity passed here is overwritten by
		// stripeItems once sorting has moved it.
		CustomDrawnListItem listItem = new CustomDrawnListItem(this,
			isEvenElement);
		listItem.setContent(container);
		isEvenElement = !isEvenElement;
		ItemMouseHandler mouseHandler = new ItemMouseHandler();
		listItem.addMouseListener(mouseHandler);
		listItem.addMouseMoveListener(mouseHandler);

		listItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// The item must already be in tableItems and among the children before sortItem runs,
		// since sortItem looks it up by index in both.
		tableItems.add(listItem);
		sortItem(listItem, container);

		stripeItems();
		return listItem;
	}

	/**
	 * Insertion step for a newly added item, which is last in both tableItems and the children. It
	 * scans the items before it for the first one where container.compareTo(other) <= 0 and moves
	 * the new item above it. If none is found, the item stays at the end. Example: A, C, then new
	 * B stops at C, giving A, B, C. A new item with an equal key goes before the first equal one.
	 */
	private void sortItem(CustomDrawnListItem listItem,
		CustomDrawnListDataContainer container) {
		Control[] allItems = getChildren();
		int newIndex = -1;
		int oldIndex = tableItems.indexOf(listItem);
		boolean found = false;
		int ctr = 0;
		CustomDrawnListItem previousItem = null;
		// Bounded by oldIndex, so only items placed before the new one are compared.
		while (!found && ctr < tableItems.size()
			&& ctr < oldIndex) {
			previousItem = (CustomDrawnListItem) allItems[ctr];
			if (previousItem != listItem) {
				if (container.compareTo(previousItem.getContent()) <= 0) {
					found = true;
				} else {
					ctr++;
				}
			} else {
				ctr++;
			}
		}

		if (found) {
			listItem.moveAbove(previousItem);
			oldIndex = tableItems.indexOf(listItem);
			// Removing at oldIndex and re-adding at ctr keeps the same index as moveAbove, because
			// ctr is always below oldIndex.
			tableItems.remove(oldIndex);
			tableItems.add(ctr, listItem);
		}

	}

	/**
	 * Makes sure that all the elements of this list are displayed in a striped
	 * order.
	 */
	public void stripeItems() {
		// Parity follows the child order after sorting or removal, starting with false for the
		// first item. Every child is cast, so this composite must hold only CustomDrawnListItem
		// children.
		isEvenElement = false;
		Control[] allItems = getChildren();
		for (Control curItem : allItems) {
			((CustomDrawnListItem) curItem).setIsEven(isEvenElement);
			isEvenElement = !isEvenElement;
		}
	}

	/**
	 * Remove an item from this list, if it is there.
	 * 
	 * @param itemToRemove
	 *            the container to remove.
	 */
	public void removeItem(CustomDrawnListDataContainer itemToRemove) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Remove Item (" + itemToRemove.getName() + ")");
		}
		CustomDrawnListItem foundElem = findItemByContent(itemToRemove);
		// if we found the item, remove it
		if (foundElem != null) {
			// Cleared before disposal so that no later selection or accessibility callback reaches
			// a disposed item.
			if (selectedItem == foundElem) {
				selectedItem = null;
			}
			tableItems.remove(foundElem);
			foundElem.dispose();
		}
		// Restripes even when nothing was removed.
		stripeItems();
	}

	/**
	 * Find an item with a specific content in this list.
	 * 
	 * @param itemToFind
	 *            the data container.
	 * @return the list item representing the container, or null.
	 */
	public CustomDrawnListItem findItemByContent(
		CustomDrawnListDataContainer itemToFind) {
		// used to find an item within the list.
		CustomDrawnListItem foundElem = null;
		// Uses equals, unlike containsItem, which compares identity. With duplicates the last
		// match is returned.
		for (CustomDrawnListItem curItem : tableItems) {
			if (curItem.getContent().equals(itemToFind)) {
				foundElem = curItem;
			}
		}
		return foundElem;
	}

	private CustomDrawnListItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Sets an item in this list selected or not selected.
	 * 
	 * @param item
	 *            the item to select
	 * @param selectItem
	 *            should we seletect it (true) or not (false) ?
	 */
	public void setSelection(CustomDrawnListItem item, boolean selectItem) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CustomDrawnList.class.getName(), "setSelection",
				Boolean.valueOf(selectItem));
		}
		// The selected flag lives in the item's container. selectedItem follows what the container
		// reports after the call.
		item.setIsSelected(selectItem);
		if (item.isSelected()) {
			selectedItem = item;
			// make sure that all the others are deselected.
			for (CustomDrawnListItem curItem : tableItems) {
				if (curItem != item) {
					curItem.setIsSelected(false);
				}
			}

			// we need to ensure that the selected item is
			// focused so that the letters of the name can be seen
			// if it isn't already
			focusItem(item);
		} else {
			// set nothing as selected
			selectedItem = null;
		}
		getAccessible().selectionChanged();
		// Resizes in high contrast mode because the computed width depends on the items' current
		// rendering.
		if (Display.getDefault().getHighContrast()) {
			setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
			getParent().layout(true);
			layout(true);
		}
		// setScrolledComposite must have been called before any item is selected.
		scrolledParent.layout();
		redraw();
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CustomDrawnList.class.getName(), "setSelection");
		}

	}

	private void focusItem(CustomDrawnListItem item) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CustomDrawnList.class.getName(), "focusItem");
		}

		// Scrolls only when the item is partly outside the visible band, then puts the item's top
		// at the viewport top. Example: origin y 100 and client height 200 show 100..300. An item
		// at y 280 with height 40 ends at 320, so the origin becomes 280.
		Point containerOrigin = scrolledParent.getOrigin();
		Rectangle itemBounds = item.getBounds();
		Rectangle clientArea = scrolledParent.getClientArea();
		int containerTop = containerOrigin.y;
		int containerBottom = containerOrigin.y + clientArea.height;
		// if the item is within the subframe, do nothing.
		if (itemBounds.y < containerTop
			|| (itemBounds.y + itemBounds.height > containerBottom)) {
			// set origins
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Setting origin to (" + itemBounds.x + ", "
					+ itemBounds.y + ")");
			}
			scrolledParent.setOrigin(itemBounds.x, itemBounds.y);

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CustomDrawnList.class.getName(), "focusItem");
		}
	}

	private void scroll(int numClicks) {
		Point beforeOrigin = scrolledParent.getOrigin();
		scrolledParent.setOrigin(beforeOrigin.x, beforeOrigin.y + numClicks);
	}

	private class TraverseHandler implements Listener {
		public void handleEvent(Event e) {

			// doit -- true is returned to the OS so it can send SWT.KeyDown and
			// SWT.KeyUp events
			// detail -- that is the key that is pressed.
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("HandleEvent (" + e.doit + ", " + e.detail + ")");
			}
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_PAGE_NEXT:
				// enable the keyDown of the other handler to be called.
				e.doit = true;
				break;
			// Consumes the traversal only when an item is selected, and hands the key to that
			// item's keyUp.
			case SWT.TRAVERSE_RETURN:
				// if the return key is pressed, pass it on to the handling item
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					selectedItem.keyUp(e);
					e.doit = false;
				}
				break;
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
				e.doit = true;
				break;
			default:
			}
		}
	}

	private class KeyDownHandler implements Listener {
		public void handleEvent(Event e) {
			boolean itemChanged = false;
			// Page keys only scroll and leave itemChanged false. Otherwise the origin would be
			// reset to the selected item, undoing the scroll.
			if (e.keyCode == SWT.ARROW_DOWN) {
				selectNext();
				itemChanged = true;
			} else if (e.keyCode == SWT.ARROW_UP) {
				selectPrevious();
				itemChanged = true;
			} else if (e.keyCode == SWT.HOME) {
				selectFirst();
				itemChanged = true;
			} else if (e.keyCode == SWT.END) {
				selectLast();
				itemChanged = true;
			} else if (e.keyCode == SWT.PAGE_UP) {
				selectPageUp();
				// we do not care if it changed or not, just scroll up or down.
				itemChanged = false;
			} else if (e.keyCode == SWT.PAGE_DOWN) {
				selectPageDown();
				// we do not care if it changed or not, just scroll up or down.
				itemChanged = false;
			} else if (e.keyCode == SWT.ARROW_LEFT) {
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					selectedItem.tabPrevious();
				}
				itemChanged = true;
			} else if (e.keyCode == SWT.ARROW_RIGHT) {
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					selectedItem.tabNext();
				}
				itemChanged = true;
			} else if (e.character == ' ') {
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					selectedItem.keyDown(e);
				}
				itemChanged = true;
			}

			if (itemChanged) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Item Changed");
				}
				// Arrow, Home, End and space all land here even when the selection did not move.
				// The viewport top is then placed at the selected item.
				getAccessible().setFocus(ACC.CHILDID_SELF);
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Item was not null");
					}
					Rectangle bounds = selectedItem.getBounds();
					Point origin = new Point(bounds.x, bounds.y);
					if (scrolledParent != null) {
						scrolledParent.setOrigin(origin);
					}
				}
			}
		}
	}

	/**
	 * With no selection the first item is chosen. At the last item the selection stays and false
	 * is returned.
	 */
	private boolean selectNext() {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CustomDrawnList.class.getName(), "selectNext");
		}
		int newIndex;
		boolean itemSelected = true;
		CustomDrawnListItem foundElem = getSelectedItem();
		// if there is an item currently selected
		if (foundElem != null) {
			// first, try to figure out which item is currently selected
			int checkIndex = tableItems.indexOf(foundElem);
			newIndex = checkIndex + 1;
			if (newIndex < tableItems.size()) {
				setSelection(tableItems.get(newIndex), true);
			} else {
				itemSelected = false;
			}
		} else if (tableItems.size() > 0) {
			// No item selected -- so pick the first item.
			setSelection(tableItems.get(0), true);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CustomDrawnList.class.getName(), "selectNext",
				itemSelected);
		}
		return itemSelected;
	}

	/**
	 * With no selection the last item is chosen. At the first item the selection stays and false
	 * is returned.
	 */
	private boolean selectPrevious() {
		boolean itemSelected = true;
		// used to store the index of the previous element
		int newIndex;
		CustomDrawnListItem foundElem = getSelectedItem();
		// if there is an item currently selected
		if (foundElem != null) {
			// first, try to figure out which item is currently selected
			int checkIndex = tableItems.indexOf(foundElem);
			newIndex = checkIndex - 1;
			if (newIndex >= 0) {
				setSelection(tableItems.get(newIndex), true);
			} else {
				itemSelected = false;
			}
		} else if (tableItems.size() > 0) {
			// No item selected -- select the last item.
			setSelection(tableItems.get(tableItems.size() - 1), true);
		}
		return itemSelected;
	}

	private void selectFirst() {
		if (tableItems.size() > 0) {
			setSelection(tableItems.get(0), true);
		}
	}

	private void selectLast() {
		if (tableItems.size() > 0) {
			setSelection(tableItems.get(tableItems.size() - 1), true);
		}
	}

	private void selectPageUp() {
		// scroll up by the height of the parent
		int parentHeight = getParent().getBounds().height;
		// Scrolls up by one parent height in pixels; the selection does not change.
		scroll(-1 * parentHeight);
	}

	private void selectPageDown() {
		// scroll down by the height of the parent
		scroll(getParent().getBounds().height);
	}

	private class KeyUpHandler implements Listener {
		public void handleEvent(Event e) {
			if (e.character == ' ') {
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					selectedItem.keyUp(e);
				}
			} else if (e.stateMask == SWT.SHIFT && e.keyCode == SWT.F10) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Shift-F10 pressed");
				}
				CustomDrawnListItem selectedItem = getSelectedItem();
				if (selectedItem != null) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Item found, opening menu");
					}
					Menu popupMenu = selectedItem.getMenu();
					Point menuLocation = selectedItem.getLocation();
					popupMenu
						.setLocation(CustomDrawnList.this.toDisplay(menuLocation));
					popupMenu.setVisible(true);
				} else {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Item not found");
					}
				}

			}
		}
	}

	private class FocusHandler implements FocusListener {
		// When we get the focus and there is no item selected, then select
		// the first one.
		public void focusGained(FocusEvent e) {
			isFocused = true;
			// Keeps an existing selection when focus returns.
			if (selectedItem == null) {
				selectFirst();
			}
		}

		public void focusLost(FocusEvent e) {
			isFocused = false;
		}
	}

	private class ItemMouseHandler implements MouseListener, MouseMoveListener {

		public void mouseDoubleClick(MouseEvent e) {
			((CustomDrawnListItem) e.widget).doubleClick();

		}

		public void mouseDown(MouseEvent e) {
			((CustomDrawnListItem) e.widget).mouseDown(e);
		}

		public void mouseUp(MouseEvent e) {
			CustomDrawnListItem item = (CustomDrawnListItem) e.widget;
			boolean callSetSelection;
			boolean newSelection = false;
			// The container's mouseUp result is read first. If it returns true, or the right
			// button (3) was used, an already selected item stays selected. Any other click on a
			// selected item deselects it. A click on an unselected item always selects it.
			boolean skipSelection = item.mouseUp(e);
			if (item.isSelected()) {
				if (skipSelection || e.button == 3) {
					// we won't do anything here
					callSetSelection = false;
				} else {
					// we de-select the item.
					callSetSelection = true;
				}
			} else {
				// the element was not selected, select it
				callSetSelection = true;
				newSelection = true;
			}
			if (callSetSelection) {
				setSelection(item, newSelection);
			}

		}

		public void mouseMove(MouseEvent e) {
			((CustomDrawnListItem) e.widget).mouseMove(e);
		}

	}

}
