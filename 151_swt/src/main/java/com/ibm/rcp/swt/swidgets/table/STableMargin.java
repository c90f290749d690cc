/*
 * Provides the status margin shown beside a table's rows. It is a canvas that holds a body child
 * and, optionally, a header child, and it routes their paint and mouse events back to itself
 * through listeners. A press in the body toggles the selection of the row under the pointer
 * through the parent table. Dragging then toggles each row crossed between the last stopping row
 * and the new one. Dragging above or below the body queues repeating scroll steps on the display
 * thread, which stop on mouse up, on a newer mouse move or when the direction is cleared. The
 * margin width is the sum of the status widths.
 */
package com.ibm.rcp.swt.swidgets.table;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class STableMargin extends org.eclipse.swt.widgets.Canvas {
	private int width = 0;
	/**
	 * Status columns whose widths, once padded by setStatus, add up to the margin width; this is
	 * null until setStatus runs, and computeWidth then returns 0.
	 */
	private TableMarginStatus[] statusSet = null;

	private STableMarginHeader marginHeader = null;

	private STableMarginBody marginBody = null;

	private boolean tableMarginHeaderVisible = false;

	private TableMarginLayout marginLayout = null;

	private STable table;

	private Listener headerListener = null;

	private Listener bodyListener = null;

	private java.util.List marginItems = null;

	/**
	 * Row where the current drag last stopped; each mouse move toggles the rows from here to the
	 * new target and then moves this to the target. It is cleared on mouse up.
	 */
	private STableItem mouseDownStatusItem;
	/**
	 * Selection state handed to the table for rows crossed by a drag: true when the pressed row
	 * was unselected, false when it was already selected.
	 */
	private boolean mouseMoveSelected = true;
	/**
	 * SWT.UP or SWT.DOWN while auto-scrolling, 0 when stopped; each queued scroll step checks it
	 * before it runs.
	 */
	private int autoScrollDirection;
	private boolean mouseDown;
	private boolean mouseMove;
	private STableItem targetItem;
	private STableItem sourceItem;
	int _preSelectCount;

	public STableMargin(Composite parent, int style) {
		super(parent, style);
	
		// The parent must be an STable; any other composite makes this cast throw
		// ClassCastException.
		this.table = (STable) parent;
	
		marginBody = new STableMarginBody(this, 538181640);
	
		// Must follow the creation of marginBody, because the listeners are added to it.
		hookBodyListener();
	
		initBodyAccessible();
	
		this.marginLayout = new TableMarginLayout();
	
		setLayout(this.marginLayout);
	
		marginItems = new java.util.LinkedList();
	}

	/**
	 * Gives the margin body the table's main body accessibility listener and then every listener
	 * in the table's two lists; a null list is skipped.
	 */
	private void initBodyAccessible() {

		this.getMarginBody().getAccessible().addAccessibleListener(
				table.getBodyAccListener());
		Vector listeners = table.getBodyAccListeners();
		if (listeners != null) {
			Accessible acc = this.getMarginBody().getAccessible();
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				AccessibleListener l = (AccessibleListener) it.next();
				acc.addAccessibleListener(l);
			}
		}

		// add accessible control listeners for body
		this.getMarginBody().getAccessible().addAccessibleControlListener(
				table.getBodyAccControlListener());
		listeners = table.getBodyAccControlListeners();
		if (listeners != null) {
			Accessible acc = this.getMarginBody().getAccessible();
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				AccessibleControlListener l = (AccessibleControlListener) it
						.next();
				acc.addAccessibleControlListener(l);
			}
		}

	}

	/**
	 * Ignores wHint and sums the status widths again on every call, overwriting the cached width;
	 * the height hint is returned unchanged.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		setWidth(computeWidth());

		return new Point(this.width, hHint);
	}

	/**
	 * computeWidth function will compute the total width of the status items
	 * 
	 * @return the sum of the widths of all status items, 0 if there is no status
	 */
	public int computeWidth() {
		if (this.statusSet == null)
			return 0;
		int sum = 0;
		for (int i = 0; i < this.statusSet.length; i++) {
			sum += statusSet[i].getWidth();
		}
		return sum;
	}

	private void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Only the body and, while it exists, the header are redrawn.
	 */
	public void redraw() {
		marginBody.redraw();

		if (this.tableMarginHeaderVisible) {
			marginHeader.redraw();
		}

	}

	/**
	 * Showing the header creates it and hooks its paint listener, and hiding it disposes and drops
	 * it. A call with the current value returns early, so the header is never created twice.
	 */
	public void setTableMarginHeaderVisible(boolean tableMarginHeaderVisible) {
		if (tableMarginHeaderVisible == this.tableMarginHeaderVisible)
			return;
		else {
			this.tableMarginHeaderVisible = tableMarginHeaderVisible;
			if (tableMarginHeaderVisible) {
				marginHeader = new STableMarginHeader(this, 1835016);

				hookHeaderListeners();
			} else {
				marginHeader.dispose();
				marginHeader = null;
			}
			return;

		}
	}

	STable getParentTable() {
		return table;
	}

	private void hookHeaderListeners() {
		headerListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onHeaderPaint(event);
					break;
				default:
					break;
				}
			}
		};

		int[] events = { SWT.Paint };

		for (int i = 0; i < events.length; i++) {
			marginHeader.addListener(events[i], headerListener);
		}

	}

	private void hookBodyListener() {

		bodyListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onBodyPaint(event);
					break;
				case SWT.MouseMove:
					onBodyMouseMove(event);
					break;
				case SWT.MouseDown:
					onBodyMouseDown(event);
					break;
				case SWT.MouseUp:
					onBodyMouseUp(event);
					break;
				}
			}
		};

		int[] events = { SWT.Paint, SWT.MouseMove, SWT.MouseDown, SWT.MouseUp };

		for (int i = 0; i < events.length; i++) {
			marginBody.addListener(events[i], bodyListener);
		}
	}

	private void onHeaderPaint(Event event) {
		if (!tableMarginHeaderVisible)
			return;
		// When the table's header height has changed, the header is resized to the paint area with
		// the new height and the margin is laid out again before painting.
		if (marginHeader.getHeight() != table.getHeaderHeight()) {
			marginHeader.setBounds(event.x, event.y, event.width, table
					.getHeaderHeight());
			this.layout();
		}
		marginHeader.paint(event);
	}

	private void onBodyPaint(Event event) {
		marginBody.paint(event);

	}

	/**
	 * Last y seen by onBodyMouseMove, or -1 before any; a queued scroll step repeats only while
	 * its own y still equals this, so a newer move retires it.
	 */
	int lastMouseMoveY = -1;

	private void onBodyMouseMove(final Event event) {
		// Moves count only while a press that started on a selectable row is held.
		if(!mouseDown) return;
		
		mouseMove = true;
		
		final Rectangle bodyRect = marginBody.getClientArea();
		targetItem = table.getItem(new Point(event.x, event.y));

		lastMouseMoveY = event.y;
		
		// Past the bottom edge scrolls down and above the top scrolls up; inside the body any
		// running scroll is stopped. This happens before the target row is checked.
		if (event.y > bodyRect.height) {
			autoScrollDirection = SWT.DOWN;
			doAutoScroll(event.y);
		} else if (event.y < 0) {
			autoScrollDirection = SWT.UP;
			doAutoScroll(event.y);
		} else
			endScroll();

		if (targetItem == null || targetItem.isDisposed())
        {
           return;  // moved off all controls
        } else if(!targetItem.isSelectable())
        {
        	return;
        } else if (targetItem == mouseDownStatusItem)
        {
           return; // no state change
        }else 
        {
           
           // True walks forwards from the start row to the target; false walks backwards when the
           // target lies before it.
           boolean stateMask = true;
           
           if (targetItem.isBefore(mouseDownStatusItem)) {
               stateMask = false;
           } 
     
           ListIterator itemListIterator = getParentTable().getItemListIterator(mouseDownStatusItem);
           
           // Forwards, one next() call is made before the loop, and backwards one previous() call;
           // the loop then toggles each row it reaches, up to and including the target.
           if(stateMask){
        	   
        	   itemListIterator.next();         	   
               while(itemListIterator.hasNext()){
            	   STableItem nextItem = (STableItem)itemListIterator.next();
            	   getParentTable().gutterMouseMoveToggleSelectionState(event, mouseMoveSelected, nextItem);                  	   
                   if(nextItem == targetItem) break;
               }              
               
           } else{
                 itemListIterator.previous();             
        	     while(itemListIterator.hasPrevious()){
             	     STableItem preItem = (STableItem)itemListIterator.previous();
             	     getParentTable().gutterMouseMoveToggleSelectionState(event, mouseMoveSelected, preItem); 
                     if(preItem == targetItem) break;                       
                }               
           }     
           
           //never forget update the item
           mouseDownStatusItem = targetItem;                              
        }      
	}
	protected void endScroll() {
		this.autoScrollDirection = 0;
	}

	/**
	 * Queues one step on the UI thread. Each step sleeps 20 ms, asks the table to scroll one step
	 * from the pressed row toward the target, toggles and repaints the row it returns, then queues
	 * itself again. The chain ends once the direction is 0, the button is up or lastMouseMoveY has
	 * changed.
	 */
	protected void doAutoScroll(final int mouseMoveY) {
		if (this.autoScrollDirection == 0)
			return;
		final Display display = getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				if (autoScrollDirection != 0 && mouseDown
						&& mouseMoveY == lastMouseMoveY) {
					try {
						Thread.sleep(20);
					} catch (InterruptedException ex) {
					}

					targetItem = table.autoScroll(sourceItem, targetItem,
							autoScrollDirection);
					//fire this status
					Event event = new Event();
					event.item = targetItem;
					event.data = targetItem.getData();
					event.x = targetItem.getBounds().x;
					event.y = targetItem.getBounds().y;
										
					getParentTable().gutterMouseMoveToggleSelectionState(event, mouseMoveSelected, targetItem);
					
					targetItem.getMarginItem().redraw();
					
					display.asyncExec(this);
				}
			}
		});
	}

	/**
	 * Lets the table start or stop scrolling; passing lastMouseMoveY lets the step pass the
	 * equality check in doAutoScroll.
	 */
	public void setAutoScroll(int direction) {
		autoScrollDirection = direction;
		doAutoScroll(lastMouseMoveY);
	}

	/**
	 * True only when the call is not from arrow keys and the mouse has moved while pressed.
	 */
	boolean isAutoScroll(boolean arrow) {
		if (arrow)
			return false;
		else if (this.mouseMove)
			return true;
		else
			return false;
	}

	/**
	 * Handles a mouse down on the margin body. A right click only moves the
	 * focus to the item under the mouse; otherwise the selection of that item
	 * is changed, taking the shift and ctrl keys into account.
	 */
	private void onBodyMouseDown(final Event event) {
		
		// Focus moves to the table body first, even when the press hits no row.
		getParentTable().getBody().forceFocus();
		
		Point pt = new Point(event.x, event.y);

        sourceItem = table.getItem(pt); 
		if (sourceItem == null || sourceItem.isDisposed())
		{
			return;
		} else if(!sourceItem.isSelectable())
		{
			return;
		}else if(event.button == 3)//right click
		{	
			table.setFocusItem(sourceItem);
			return;       //select not change
        } else if(sourceItem.isSelected()){
        	mouseMoveSelected = false;
        } else {
        	mouseMoveSelected = true;
        }
		
		//update the status selectStatusItem to the new one.
		mouseDownStatusItem = sourceItem ;
		
		this._preSelectCount = getParentTable().getSelectionCount();
	    
        getParentTable().getFocusItem();
        
        boolean shiftKeyState = (event.stateMask & SWT.SHIFT) != 0;
        boolean ctrlKeyState = (event.stateMask & SWT.CTRL) != 0;
        
		// With shift held, the focus row becomes the anchor unless one is set already; without
		// shift the anchor is cleared, so the next shift press starts a new range.
		if(shiftKeyState){
			if(getParentTable().getAnchorItem() == null ){
				getParentTable().setAnchorItem(getParentTable().getFocusItem());		
			}
		} else{
			getParentTable().setAnchorItem(null);
		}
		

        // Presses with shift or ctrl go to the table's mouse-down handling, while a plain press
        // toggles only the pressed row.
        if(shiftKeyState || ctrlKeyState) 
		{
        	getParentTable().mouseDownAction(event, sourceItem, shiftKeyState, ctrlKeyState);      			
        }else{
            selectItem(event, sourceItem);
        }      

		// Set last, so the early returns above (no row, unselectable row, right click) never start
		// a drag.
		this.mouseDown = true;
	}
	
	/**
	 * Toggles the selection state of the given item through the table.
	 */
	private void selectItem(Event event ,STableItem item)
	{
	    if(item == null || item.isDisposed())
	        return;
        // Determine the behavior and change the selection state
	    table.gutterToggleState(event, item);        
	}
	
	/**
	 * Clearing the drag state and the direction here also ends any queued scroll step.
	 */
	private void onBodyMouseUp(Event event) {
		this.mouseDownStatusItem = null;
		this.mouseDown = false;
		this.mouseMove = false;
		this.targetItem = null;
		endScroll();
		
		getParentTable().getFocusItem();
		getParentTable().getSelectionCount();
	}

	protected STableItem getSourceItem() {

        return sourceItem;

    }

	/**
	 * Reset the status information of the table and compute the widths of
	 * the status items, adding the cell and object paddings of the STable.
	 * 
	 * @param status
	 *            The new set of status information.
	 */
	public void setStatus(TableMarginStatus[] status) {
		// The status array must not be null. Example with three statuses of width 10 and all table
		// paddings 0, where D is DEFAULT_CELL_PADDING: the first gets 10+D, the middle 10+D and
		// the last 10+2D. A nonzero table padding replaces D, and a single status gets only the
		// left padding. Widths change in the passed objects, so passing the same array again pads
		// them again.
		int total = 0;

		statusSet = status;
		for (int i = 0; i < statusSet.length; i++) {

			if (i == 0) // first column
				statusSet[i]
						.setWidth(statusSet[i].getWidth()
								+ (table._cellPaddingLeft == 0 ? TableMarginStatus.DEFAULT_CELL_PADDING
										: table._cellPaddingLeft));
			else if (i == statusSet.length - 1) // last column
				statusSet[i]
						.setWidth(statusSet[i].getWidth()
								+ (table._cellPaddingRight == 0 ? TableMarginStatus.DEFAULT_CELL_PADDING
										: table._cellPaddingRight));

			if (i != 0)
				statusSet[i]
						.setWidth(statusSet[i].getWidth()
								+ (table._objectPadding == 0 ? TableMarginStatus.DEFAULT_CELL_PADDING
										: table._objectPadding));

			total += statusSet[i].getWidth();
		}

		this.width = total;
	}

	/**
	 * Answers the status information of the receiver.
	 * 
	 * @return the array of status
	 */
	public TableMarginStatus[] getStatus() {
		return statusSet;
	}

	java.util.List getMarginItems() {
		return this.marginItems;
	}

	int getWidth() {
		return this.width;
	}

	/**
	 * Clears the list, then adds one new margin item for each visible row from the top item down.
	 * Each item gets the margin width and its row's y and height, and the row and the item are
	 * linked both ways.
	 */
	void updateMarginItems() {
		STableItem topItem = table.getTopItem();
		int itemIndex = 0;
		marginItems.clear();
		ListIterator it = table.getItemListIterator(topItem);
		while (it.hasNext()) {
			STableItem item = (STableItem) it.next();
			
			if (!item.isVisible())
				continue;
			STableMarginItem mi = null;
			if (itemIndex < marginItems.size()) {
				mi = (STableMarginItem) marginItems.get(itemIndex);
			} else {
				mi = new STableMarginItem(this, SWT.NONE);
				marginItems.add(mi);
			}
			mi.setBounds(new Rectangle(0, item.getBounds().y, this.width,
					item.getBounds().height));
			itemIndex++;
			mi.setTableItem(item);
			item.setMarginItem(mi);
		}
	}

	STableMarginBody getMarginBody() {
		return this.marginBody;
	}
}
