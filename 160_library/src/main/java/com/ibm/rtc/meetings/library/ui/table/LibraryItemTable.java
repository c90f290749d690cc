package com.ibm.rtc.meetings.library.ui.table;

import com.ibm.rtc.meetings.library.strings.Messages;

import java.util.ArrayList;
import java.util.Iterator;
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
 * This class represents the scrolled content display area of the library.
 * It represents each of the library items and sets the focus in the correct area.
 */
public class LibraryItemTable extends Composite {

	/**
	 * The table items that make up the LibraryItemTable
	 */
	private ArrayList<LibraryItem> tableItems = null;
	
	/**
	 * Whether this control has received focus
	 */
	private boolean isFocused = false;
	
	/**
	 * The currently selected item
	 */
	private LibraryItem selectedItem = null;
	
	/**
	 * A reference to the scrolled (parent) container
	 */
	private ScrolledComposite scrolledParent;
	
	/**
	 * keeping track of whether this is a even or an odd 
	 * element so we can paint it as such
	 */
	private boolean isEvenElement = false;

	/**
	 * the cursor to use while hovering over a linkable action
	 */
	private Cursor handCursor = null;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public LibraryItemTable(ScrolledComposite parent, int style) 
	{
		super(parent, style);
		
		this.scrolledParent = parent;
		
		// High contrast mode uses the system list background instead of plain white.
		if (parent.getDisplay().getHighContrast())
			setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		else
			setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		
		setLayout(layout);
		
		// create a default size for the arraylist
		this.tableItems = new ArrayList<LibraryItem>(20);
		
		// setup the key listeners for scrolling
		addListener(SWT.Traverse, new TraverseHandler());
		addListener(SWT.KeyDown, new KeyDownHandler());
		addListener(SWT.KeyUp, new KeyUpHandler());
		addFocusListener(new FocusHandler());
		
		getAccessible().addAccessibleListener(new AccessibleHandler());
		getAccessible().addAccessibleControlListener(new AccessibleControlHandler());
		
		// Releases the hand cursor created in the constructor and drops the item references.
		this.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event) 
			{
				LibraryItemTable.this.selectedItem = null;
				LibraryItemTable.this.tableItems.clear();
				LibraryItemTable.this.handCursor.dispose();
			}
		});
	}

	/**
	 * Provides support for accessibility clients querying information about this widget
	 */
	private class AccessibleControlHandler implements AccessibleControlListener
	{
		@Override
		public void getChild(AccessibleControlEvent event) 
		{
		}

		@Override
		public void getChildAtPoint(AccessibleControlEvent event) 
		{
		}
		
		@Override
		public void getChildCount(AccessibleControlEvent event) 
		{
		}

		@Override
		public void getChildren(AccessibleControlEvent event) 
		{
		}

		@Override
		public void getDefaultAction(AccessibleControlEvent event) 
		{
			event.result = Messages.library_accessible_help;
		}

		@Override
		public void getFocus(AccessibleControlEvent event) 
		{
			if (LibraryItemTable.this.isFocused)
				event.childID = -1;
		}

		@Override
		public void getLocation(AccessibleControlEvent event) 
		{
			Rectangle bounds = LibraryItemTable.this.getParent().getBounds();
			// Converts the event point from this control's coordinates to display coordinates; the
			// reported size is that of the parent viewport.
			Point theses = LibraryItemTable.this.toDisplay(event.x, event.y);
			event.x = theses.x;
			event.y = theses.y;
			event.width = bounds.width;
			event.height = bounds.height;
		}

		@Override
		public void getRole(AccessibleControlEvent event) 
		{
			event.detail = ACC.ROLE_LISTITEM;
		}

		@Override
		public void getSelection(AccessibleControlEvent event) 
		{
		}

		@Override
		public void getState(AccessibleControlEvent event) 
		{
			event.detail |= ACC.STATE_SELECTED;
		}

		@Override
		public void getValue(AccessibleControlEvent event) 
		{
		}
	}
	
	private class AccessibleHandler implements AccessibleListener
	{
		@Override
		public void getDescription(AccessibleEvent event) 
		{
			// The selected item's content name is read out only while this control has focus.
			if (LibraryItemTable.this.isFocused && LibraryItemTable.this.selectedItem != null)
				event.result = LibraryItemTable.this.selectedItem.getContent().getContent().getName();
			else
				event.result = Messages.library_accessible_description;
		}

		@Override
		public void getHelp(AccessibleEvent event) 
		{
			
		}

		@Override
		public void getKeyboardShortcut(AccessibleEvent event)
		{
		}

		@Override
		public void getName(AccessibleEvent event) 
		{
			// Screen readers get the text of the focused action inside the selected item.
			if (LibraryItemTable.this.selectedItem != null)
				event.result = LibraryItemTable.this.selectedItem.getFocusedAction().getText();
			else
				event.result = Messages.library_accessible_name;
		}
		
	}
	
	/**
	 * sets the initial focus on the content table
	 */
	@Override
	public boolean setFocus()
	{
		if (logger.isLoggable(Level.FINER))
			logger.entering(LibraryItemTable.class.getName(), "setFocus");
		
		// Selecting the first item also scrolls it into view through setSelection. True is
		// returned even when the table is empty.
		this.selectFirst();
		getAccessible().selectionChanged();
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LibraryItemTable.class.getName(), "setFocus", true);
		return true;
	}

	/**
	 * Computes the size of the Library Item Table
	 */
	@Override
	public Point computeSize(int wHint, int hHint)
	{
		return computeSize(wHint, hHint, true);
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// The returned width starts at wHint and is raised only when the superclass reports more.
		// The height is the sum of the item heights but never less than hHint: items of 40, 40 and
		// 60 give 140, and an hHint of 200 gives 200.
		Point bounds = new Point(wHint, 0);
		int height = 0;
		int width = 0;
		
		int elements = this.tableItems.size();
		for (int i=0; i<elements; i++)
		{
			LibraryItem item = this.tableItems.get(i);
			Point itemSize = item.computeSize(wHint, SWT.DEFAULT);
			height += itemSize.y;
			if (itemSize.x > width)
				width = itemSize.x;
		}
		if (height < hHint)
			height = hHint;
		
		bounds.y = height;
		
		Point superSize = null;
		// In high contrast mode the widest item's width is passed to the superclass instead of
		// wHint.
		if (Display.getDefault().getHighContrast())
			superSize = super.computeSize(width, height, changed);
		else
			superSize = super.computeSize(wHint, height, changed);
		if (superSize.x > bounds.x)
			bounds.x = superSize.x;
		
		return bounds;
	}
	
	/**
	 * removes all the items from this composite and disposes of them
	 */
	public void clearAllItems()
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Clear All Items");
		
		Iterator<LibraryItem> itemsIt = this.tableItems.iterator();
		while (itemsIt.hasNext())
		{
			LibraryItem item = itemsIt.next();
			item.dispose();
			itemsIt.remove();
		}
		this.selectedItem = null;
		// Resets the stripe parity so the next added item starts as an odd row.
		this.isEvenElement = false;
		
		this.pack();
	}
	
	/**
	 * This method will add a new items to the content display and assign the passed
	 * Content as the content for that item.  This will create the item if it needs to
	 * be created and index it in the list.
	 */
	public Control addItem(LibraryContentWrapper content)
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Add Item (" + content.getContent().getId() + ", " + content.getContent().getName() + ")");
		
		// create a new item
		LibraryItem libraryItem = new LibraryItem(this, SWT.DOUBLE_BUFFERED, this.isEvenElement);
		// Parity alternates in insertion order; an item keeps the value it was created with after
		// sortItem moves it.
		this.isEvenElement = !this.isEvenElement;
		
		// setup a mouse listener for the app (hyperlink) handling
		ItemMouseHandler mouseHandler = new ItemMouseHandler();
		
		// set the content for the item
		libraryItem.setContent(content);
		libraryItem.addMouseListener(mouseHandler);
		libraryItem.addMouseMoveListener(mouseHandler);
		libraryItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		// The item is appended first and sortItem then moves it. tableItems must stay in the same
		// order as the child controls, because keyboard navigation walks tableItems.
		this.tableItems.add(libraryItem);
		
		this.sortItem(libraryItem, content);
		this.pack();
		
		return libraryItem;
	}
	
	/**
	 * places the given item into the correct position in the sorted order of the library items.
	 * @param libraryItem
	 */
	private void sortItem(LibraryItem libraryItem, LibraryContentWrapper libraryContent)
	{
		String contentName = libraryContent.getContent().getName();
		
		// Finds the first other child whose name sorts after the new one, ignoring case, and moves
		// the new item above it. When none is found the item stays last. Every child must be a
		// LibraryItem for the cast to succeed.
		Control[] children = this.getChildren();
		boolean moveItem = false;
		int i=0;
		LibraryItem itemToMoveAbove = null;
		while (!moveItem && i<children.length)
		{
			itemToMoveAbove = (LibraryItem)children[i];
			String itemName = itemToMoveAbove.getContent().getContent().getName();
			
			if (itemToMoveAbove == libraryItem)
				i++;
			else if (contentName.compareToIgnoreCase(itemName) < 0)
				moveItem = true;
			else
				i++;
		}

		if (moveItem)
		{
			libraryItem.moveAbove(itemToMoveAbove);
			
			// The new item was appended last, so its index is above i and removing it does not
			// shift i. Children [A, C, B] stop at i = 1 (C), and tableItems becomes [A, B, C].
			int tableItem = this.tableItems.indexOf(libraryItem);
			this.tableItems.remove(tableItem);
			this.tableItems.add(i, libraryItem);
		}
	}
	
	/**
	 * remove the item associated to the given Content from this table.
	 * @param content
	 */
	public void removeItem(LibraryContentWrapper content)
	{
		if (logger.isLoggable(Level.FINE))
			logger.fine("Remove Item (" + content.getContent().getId() + ")");
		
		LibraryItem item = this.findItemByContent(content);
		if (item != null)
		{
			// The selection is cleared before the item is disposed so no reference to a disposed
			// widget remains.
			if (this.selectedItem == item)
				this.selectedItem = null;
			item.dispose();
			this.tableItems.remove(item);
		}
		
		this.pack();
	}
	
	/**
	 * returns the current LibraryItem that is associated with the given Content.
	 * Returns {@code null} if no item is found for this content
	 * @param contentWrapper
	 * @return
	 */
	public LibraryItem findItemByContent(LibraryContentWrapper contentWrapper)
	{
		// The loop does not stop on a match, so when several items match the last one is returned.
		LibraryItem foundItem = null;
		Iterator<LibraryItem> tableIt = this.tableItems.iterator();
		while (tableIt.hasNext())
		{
			LibraryItem item = tableIt.next();
			if (item.getContent().equals(contentWrapper))
			{
				foundItem = item;
			}
		}
		
		return foundItem;
	}
	
	/**
	 * return the item currently with focus.
	 */
	private LibraryItem getSelectedItem()
	{
		return this.selectedItem;
	}
	
	/**
	 * Set the given item as the selected item.
	 * @param item
	 */
	public void setSelection(LibraryItem item, boolean isSelected)
	{
		if (logger.isLoggable(Level.FINER))
			logger.entering(LibraryItemTable.class.getName(), "setSelection");
		
		item.setIsSelected(isSelected);
		
		// check that we are setting an item as selected
		if (item.isSelected())
		{
			this.selectedItem = item;
			
			// its possible to have another item that's selected
			Iterator<LibraryItem> itemIt = this.tableItems.iterator();
			while (itemIt.hasNext())
			{
				LibraryItem currItem = itemIt.next();
				if (currItem != item)
				{
					currItem.setIsSelected(false);
				}
			}
			
			// we just selected an item, so focus in on it
			this.focusItem(item);
		}
		else
			this.selectedItem = null;
		
		this.getAccessible().selectionChanged();
		
		// In high contrast mode the size is set explicitly and both the parent and the children
		// are laid out again instead of calling pack.
		if (Display.getDefault().getHighContrast())
		{
			this.setSize(this.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			this.getParent().layout(true);
			this.layout(true); // this call causes the children's chained layout methods to be called.
		}
		else
			this.pack();
		this.redraw();
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LibraryItemTable.class.getName(), "setSelection");
	}
	
	/**
	 * sets the scroll position based on the position of the passed item
	 */
	private void focusItem(LibraryItem item)
	{
		if (logger.isLoggable(Level.FINER))
			logger.entering(LibraryItemTable.class.getName(), "focusItem");
		
		Point origin = this.scrolledParent.getOrigin();
		Rectangle bounds = item.getBounds();
		Rectangle viewportBounds = this.scrolledParent.getClientArea();
		
		int topPixelInView = origin.y;
		int bottomPixelInView = origin.y + viewportBounds.height;
		
		// No scrolling happens when the item lies wholly inside the viewport; otherwise its top is
		// aligned with the top of the view. With the origin at 200 and a viewport height of 300,
		// an item at 450 with height 60 ends at 510, which is past 500, so the view scrolls to
		// 450.
		if (bounds.y >= topPixelInView && bounds.y + bounds.height <= bottomPixelInView)
		{
			// do nothing, the selection is already in focus.
		}
		else
		{
			// scroll so the item is at the top of the view
			if (logger.isLoggable(Level.FINER))
				logger.finer("Setting origin to (" + bounds.x + ", " + bounds.y + ")");
			this.scrolledParent.setOrigin(bounds.x, bounds.y);
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LibraryItemTable.class.getName(), "focusItem");
	}
	
	/**
	 * Scroll the ScrolledComposite specified amount of pixels up or down
	 * @param delta - the number of pixels to scroll
	 */
	private void scroll(int delta)
	{
		Point origin = scrolledParent.getOrigin();
		// A negative delta scrolls up and a positive one scrolls down; the horizontal origin is
		// kept.
		scrolledParent.setOrigin(origin.x, origin.y + delta);
	}
	
	/**
     * Traverse Handler
     * Lets escape, tab and page traversals through; Return is passed to the
     * selected item as a key release instead of traversing.
     */
    private class TraverseHandler implements Listener
    {
        public void handleEvent(Event event)
        {
        	if (logger.isLoggable(Level.FINEST))
        		logger.finest("HandleEvent (" + event.doit + ", " + event.detail + ")");
        	
            // Escape, page and tab keys are allowed to traverse. Return activates the selected
            // item and cancels traversal; with no selection it keeps the default doit.
            switch (event.detail) 
			{
            	case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
					event.doit = true;
					break;
				case SWT.TRAVERSE_RETURN:
					LibraryItem item = LibraryItemTable.this.getSelectedItem();
					if (item != null)
					{
						item.keyUp();
						event.doit = false;
					}
					break;
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					event.doit = true;
					break;
			}
        }
    }
    
    /**
     * Key Down Handler
     * Handling the the key down listener event
     */
    private class KeyDownHandler implements Listener
    {
        public void handleEvent(Event event)
        {
        	boolean handled = false;
        	if (event.keyCode == SWT.ARROW_DOWN)
        	{
        		handled = true;
        		LibraryItemTable.this.selectNext();
        	}
        	else if (event.keyCode == SWT.ARROW_UP)
        	{
        		handled = true;
        		LibraryItemTable.this.selectPrevious();
        		
        	}
        	else if (event.keyCode == SWT.HOME)
        	{
        		handled = true;
        		LibraryItemTable.this.selectFirst();
        	}
        	else if (event.keyCode == SWT.END)
        	{
        		handled = true;
        		LibraryItemTable.this.selectLast();
        	}
        	else if (event.keyCode == SWT.PAGE_UP)
        	{
        		// Page keys only scroll and leave the selection unchanged, so the screen reader
        		// update and origin change below are skipped.
        		handled = false;
        		LibraryItemTable.this.selectPageUp();
        	}
        	else if (event.keyCode == SWT.PAGE_DOWN)
        	{
        		handled = false;
        		LibraryItemTable.this.selectPageDown();
        	}
        	else if (event.keyCode == SWT.ARROW_LEFT)
        	{
        		handled = true;
        		LibraryItem item = LibraryItemTable.this.getSelectedItem();
        		if (item != null)
        		{
        			item.tabPrevious();
        		}
        	}
        	else if (event.keyCode == SWT.ARROW_RIGHT)
        	{
        		handled = true;
        		LibraryItem item = LibraryItemTable.this.getSelectedItem();
        		if (item != null)
        		{
        			item.tabNext();
        		}
        	}
        	else if (event.character == ' ')
        	{
        		handled = true;
        		LibraryItem item = LibraryItemTable.this.getSelectedItem();
        		if (item != null)
        		{
        			item.keyDown();
        		}
        	}
        	
        	// After a handled key the origin is moved so the focused link is in view horizontally
        	// and the item's top is at the top of the view, replacing the origin that focusItem
        	// set.
        	if (handled)
        	{
        		if (logger.isLoggable(Level.FINER))
        			logger.finer("Item Changed");

	        	// notify screen readers that something has changed
	        	LibraryItemTable.this.getAccessible().setFocus(-1);
	        	
	        	// now change focus on the actual action buttons
	        	LibraryItem item = LibraryItemTable.this.getSelectedItem();
	        	if (item != null)
	        	{
	        		if (logger.isLoggable(Level.FINER))
	        			logger.finer("Item was not null");
	        		ActionLink link = item.getFocusedAction();
	        		if (link != null && link.bounds != null)
	        		{
	        			// we have focus on an element or a link, so set the view to be on that element
	        			ScrolledComposite parent = (ScrolledComposite)LibraryItemTable.this.getParent();
	        			
	        			Rectangle bounds = item.getBounds();
	        			Point selectedLocation = new Point(bounds.x + link.bounds.x, bounds.y);
	        			if (logger.isLoggable(Level.FINER))
	        				logger.finer("Link bounds was not null, setting origin to (" + selectedLocation + ")");
	        			parent.setOrigin(selectedLocation);
	        		}
	        	}
        	}
        }
    }
    
    /**
     * Key Up Handler
     * Handling the the key up listener event
     */
    private class KeyUpHandler implements Listener
    {
        public void handleEvent(Event event)
        {
        	if (event.character == ' ')
        	{
        		LibraryItem item = LibraryItemTable.this.getSelectedItem();
        		if (item != null)
        		{
        			item.keyUp();
        		}
        	}
        	else if (event.stateMask == SWT.SHIFT && event.keyCode == SWT.F10)
        	{
        		if (logger.isLoggable(Level.FINER))
        			logger.finer("Shift-F10 pressed");
        		
        		LibraryItem item = LibraryItemTable.this.getSelectedItem();
        		
        		if (item != null)
        		{
        			if (logger.isLoggable(Level.FINER))
        				logger.finer("Item found, opening menu");
        		
        			Menu menu = item.getMenu();
        			menu.setLocation(item.toDisplay(item.getLocation()));
        			menu.setVisible(true);
        		}
        		else if (logger.isLoggable(Level.FINER))
        			logger.finer("Item not found");
        		
        	}
        }
    }
    
    /**
     * Focus Handler
     * Handling focus gained/lost events for the content display area of the library
     */
    private class FocusHandler implements FocusListener
    {
		@Override
		public void focusGained(FocusEvent event) 
		{
			LibraryItemTable.this.isFocused = true;
			// The first item is selected only when nothing is selected yet, so refocusing keeps
			// the earlier selection.
			if (LibraryItemTable.this.selectedItem == null)
			{
				LibraryItemTable.this.selectFirst();
			}
		}

		@Override
		public void focusLost(FocusEvent event) 
		{
			LibraryItemTable.this.isFocused = false;
		}
    }
	
	/**
	 * Move the focus to the next available item.
	 * returns {@code true} if another item was found to select
	 */
	private boolean selectNext()
	{
		if (logger.isLoggable(Level.FINER))
			logger.entering(LibraryItemTable.class.getName(), "selectNext");
		
		boolean moved = true;
		LibraryItem item = LibraryItemTable.this.getSelectedItem();
		if (item != null)
		{
			// get its index
			int index = LibraryItemTable.this.tableItems.indexOf(item);

			// attempt to get the next item
			index++;
			
			// At the last item the selection stays where it is and false is returned. With nothing
			// selected, Down selects the first item.
			if (index < LibraryItemTable.this.tableItems.size())
				LibraryItemTable.this.setSelection(LibraryItemTable.this.tableItems.get(index), true);
			else
				moved = false;
		}
		else if (LibraryItemTable.this.tableItems.size() > 0)
		{
			this.setSelection(this.tableItems.get(0), true);
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(LibraryItemTable.class.getName(), "selectNext", moved);
		
		return moved;
	}

	/**
	 * Move the focus to the previous item
	 * returns {@code true} if another item was found to select
	 */
	private boolean selectPrevious()
	{
		boolean moved = true;
		
		LibraryItem item = LibraryItemTable.this.getSelectedItem();
		if (item != null)
		{
			// get its index
			int index = LibraryItemTable.this.tableItems.indexOf(item);

			// attempt to get the previous item
			index--;
			
			if (index >= 0)
				LibraryItemTable.this.setSelection(LibraryItemTable.this.tableItems.get(index), true);
			else
				moved = false;
		}
		else if (LibraryItemTable.this.tableItems.size() > 0)
		{
			// With nothing selected, Up selects the last item.
			this.setSelection(this.tableItems.get(LibraryItemTable.this.tableItems.size() - 1), true);
		}
		
		return moved;
	}

	/**
	 * move the focus to the first item
	 */
	private void selectFirst()
	{
		if (LibraryItemTable.this.tableItems.size() > 0)
			LibraryItemTable.this.setSelection(LibraryItemTable.this.tableItems.get(0), true);
	}
	
	/**
	 * Move the focus to the last item
	 */
	private void selectLast()
	{
		if (LibraryItemTable.this.tableItems.size() > 0)
			LibraryItemTable.this.setSelection(LibraryItemTable.this.tableItems.get(LibraryItemTable.this.tableItems.size() - 1), true);
	}
	
	/**
	 * Scrolls the view up one full page
	 */
	private void selectPageUp()
	{
		// A page is the height of the parent's bounds.
		this.scroll(-this.getParent().getBounds().height);
	}
	
	/**
	 * Scrolls the view down one full page
	 */
	private void selectPageDown()
	{
		this.scroll(this.getParent().getBounds().height);
	}
	
	/**
	 * handles setting the selection and running actions based on mouse events.
	 */
	private class ItemMouseHandler implements MouseListener, MouseMoveListener
	{

		@Override
		public void mouseDoubleClick(MouseEvent event)
		{
			LibraryItem item = (LibraryItem)event.widget;
			item.doubleClick();
		}

		@Override
		public void mouseDown(MouseEvent event)
		{
		}

		@Override
		public void mouseUp(MouseEvent event)
		{
			LibraryItem item = (LibraryItem)event.widget;
			// A click on an item that is neither selected nor shared selects it. On a selected or
			// shared item, a non-right click on a link runs its action and a non-right click
			// elsewhere deselects the item.
			if (item.isSelected() || item.isContentShared())
			{
				ActionLink selectedLink = item.getSelectedAction(event.x, event.y);
				// Button 3 is the right mouse button; it neither runs an action nor changes the
				// selection.
				if (selectedLink != null && event.button != 3)
				{
					selectedLink.action.run();
					item.redraw();
				}
				else
				{
					if (event.button != 3)
					{
						LibraryItemTable.this.setSelection(item, false);
					}
				}
			}
			else
				LibraryItemTable.this.setSelection(item, true);
		}

		@Override
		public void mouseMove(MouseEvent event)
		{
			LibraryItem currItem = (LibraryItem)event.widget;
			// The hand cursor is set only over links of selected or shared items.
			if (currItem.isSelected() || currItem.isContentShared())
			{
				ActionLink link = currItem.getSelectedAction(event.x, event.y);
				if (link != null)
				{
					currItem.setCursor(handCursor);
				}
				else
					currItem.setCursor(null);
			}
		}
	}
	
	/**
	 * {@link Logger} for this class
	 */
	private static Logger logger = Logger.getLogger(LibraryItemTable.class.getName());
}
