package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * This custom widget displays data as a grid of items.  This
 * is useful for cases where there is a fixed amount of data
 * that will be displayed as a list of items with images and
 * text permitting users to find and perform an action on an
 * item thereby visualizing selections and launching the
 * process by selecting the item.
 *
 * @see SGridItem
 */
public class SGrid extends Canvas
{
    private static final String CARBON = "carbon";

    private SGridItem items[] = new SGridItem [0];
    private int hotIndex = -1;
    private int totalHeight = 0;
    private int totalWidth = 0;
    private Point itemSize = new Point (45, 45);
    private Listener listener;
    private boolean inDispose;
    private final Point origin = new Point (0, 0);
    private SGridItem lastSelectedItem;

    private boolean wrap;
    private boolean center;

    private final int incrementAmount = 10;

/**
 * Constructs a new instance of this class given its parent
 * and a style value describing its behavior and appearance.
 * <p>
 * The style value is either one of the style constants defined in
 * class <code>SWT</code> which is applicable to instances of this
 * class, or must be built by <em>bitwise OR</em>'ing together 
 * (that is, using the <code>int</code> "|" operator) two or more
 * of those <code>SWT</code> style constants. The class description
 * lists the style constants that are applicable to the class.
 * Style bits are also inherited from superclasses.
 * </p>
 *
 * @param parent a widget which will be the parent of the new instance (cannot be null)
 * @param style the style of widget to construct
 *
 * @exception IllegalArgumentException <ul> 
 *    <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
 * </ul>
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_INVALID_SUBCLASS - if this class is not an allowed subclass</li>
 * </ul>
 */
public SGrid (Composite parent, int style)
{
    super (parent, checkStyle (style));
    wrap = (style & SWT.WRAP) != 0;
    center = (style & SWT.CENTER) != 0;
    int [] types = new int [] {
        SWT.Dispose, SWT.DragDetect, 
        SWT.FocusIn, SWT.FocusOut,
        SWT.KeyDown, SWT.MouseDoubleClick, SWT.MouseDown, SWT.MouseEnter, SWT.MouseExit, SWT.MouseMove,
        SWT.MouseUp, SWT.Paint, SWT.Resize,
        SWT.Traverse, };
    listener = new Listener ()
    {
        public void handleEvent (Event e)
        {
            switch (e.type)
            {
            case SWT.DragDetect:
                onDragDetect (e
                );
                break;

            case SWT.Dispose:
                onDispose (e);
                break;

            case SWT.FocusIn:
                onFocusIn (e);
                break;

            case SWT.FocusOut:
                onFocusOut (e);
                break;

            case SWT.KeyDown:
                onKeyDown (e);
                break;
    
            case SWT.MouseDoubleClick:
                onMouseDoubleClick (e);
                break;

            case SWT.MouseDown:
            case SWT.MouseUp:
            case SWT.MouseMove:
            case SWT.MouseEnter:
            case SWT.MouseExit:
                onMouse (e);
                break;
    
            case SWT.Paint:
                onPaint (e);
                break;
        
            case SWT.Resize:
                onResize ();
                break;

            case SWT.Traverse:
                onTraverse (e);
                break;
            }

        }
    };
    // One listener serves all these types. onDispose removes it only for Dispose.
    for (int i = 0; i < types.length; i++)
        addListener (types[i], listener);

    ScrollBar hBar = getHorizontalBar ();
    if (hBar != null)
    {
        hBar.addListener (SWT.Selection, new Listener ()
        {
            public void handleEvent (Event e)
            {
                int hSelection = hBar.getSelection ();
                // The origin is the negated bar selection. Layout is redone so item bounds, and
                // with them hit tests, follow the scroll.
                origin.x = -hSelection;
                updateItems ();
                redraw ();
            }
        });
        hBar.setIncrement (incrementAmount);
    }
        
    ScrollBar vBar = getVerticalBar ();
    if (vBar != null)
    {
        vBar.addListener (SWT.Selection, new Listener ()
        {
            public void handleEvent (Event e)
            {
                int vSelection = vBar.getSelection ();
                origin.y = -vSelection;
                updateItems ();
                redraw ();
            }
        });
        vBar.setIncrement (incrementAmount);
    }
    setBackground (getDisplay ().getSystemColor (SWT.COLOR_LIST_BACKGROUND));
    setForeground (getDisplay ().getSystemColor (SWT.COLOR_LIST_FOREGROUND));

    initAccessible ();
}

void initAccessible ()
{
    getAccessible ().addAccessibleListener (new AccessibleAdapter ()
    {
        public void getName (AccessibleEvent e)
        {
            // The accessible name is the hot item's text, or empty when nothing is hot.
            if (hotIndex >= 0 && hotIndex < items.length)
                e.result = getItem (hotIndex).getText ();
            else
                e.result = "";
        }
    });
}

static int checkStyle (int style)
{
    // The constructor reads WRAP and CENTER for each instance.
    // WRAP and CENTER are stripped here, so only the scroll and direction bits reach Canvas.
    // DOUBLE_BUFFERED is always added.
    style = style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT);
    return style | SWT.DOUBLE_BUFFERED;
}

void createItem (SGridItem item, int index)
{
    // index may equal the count, which appends.
    if (!(0 <= index && index <= getItemCount ()))
        SWT.error (SWT.ERROR_INVALID_RANGE);
    SGridItem [] newItems = new SGridItem [items.length + 1];
    System.arraycopy (items, 0, newItems, 0, index);
    newItems [index] = item;
    System.arraycopy (items, index, newItems, index + 1, items.length - index);
    items = newItems;
    // Scroll bars are first synced with the old totals so the origin is corrected before layout.
    // The second call picks up the totals that layout has just computed.
    updateScrollBars ();
    if (updateItems ()) 
    {
        updateScrollBars ();
        redraw ();
    }
}

void destroyItem (SGridItem item)
{
    if (inDispose)
        return;    /* Do nothing */

    int index = indexOf (item);
    if (index == -1)
        return;    /* Do nothing */

    /* Deselect all items before deleting an item */
    int [] indices = new int[] { -1 };
    // -1 is out of range, so this only deselects everything. setSelection stops at the first bad
    // index and does not redraw.
    setSelection (indices);
    if (lastSelectedItem == item)
        lastSelectedItem = null;
    if (hotIndex == index)
        hotIndex = -1;
    else if (hotIndex > index)
        hotIndex--;
    // Removing the last item skips relayout and only clears the tooltip.
    if (items.length == 1)
    {
        items = new SGridItem [0];
        setToolTipText (null);
        redraw ();
        return;
    }

    SGridItem [] newItems = new SGridItem [items.length - 1];
    System.arraycopy (items, 0, newItems, 0, index); 
    System.arraycopy (items, index + 1, newItems, index, items.length - index - 1);
    items = newItems;

    updateItems ();
    updateScrollBars ();
    updateItems ();
    redraw ();
}

/**
 * Returns the item at the given, zero-relative index in the
 * receiver. Throws an exception if the index is out of range. 
 * <p>
 *
 * @param index the index of the item to return
 * @return the item at the given index
 *
 * @exception IllegalArgumentException <ul> 
 *    <li>ERROR_INVALID_RANGE - if the index is not between 0 and the number of elements in the list minus 1 (inclusive)</li>
 * </ul>
 */
public SGridItem getItem (int index)
{
    if (!(0 <= index && index < items.length))
        SWT.error (SWT.ERROR_INVALID_RANGE);
    return items [index];
}


/**
 * Returns the item that is located at @point_c.
 * <p>
 *
 * @return the item that was clicked at @point_c.
 */
public SGridItem getItem (Point point_c)
{
    // If there are no items, then just return null.
    if (items.length == 0)
        return null;

    SGridItem item = null;
    int count = items.length;
    // Returns the first item whose bounds contain the point, whether or not it is showing.
    for (int i=0; i<count; i++)
    {
        item = items[i];
        Rectangle rect = item.getBounds ();
        if (rect.contains (point_c))
            return item;
    }
    return null;
}

/**
 * Returns the number of items contained in the receiver.
 * <p>
 *
 * @return the number of items
 */
public int getItemCount ()
{
    return items.length;
}

/**
 * Returns an array of <code>SGridItem</code>s which are the items
 * in the receiver. 
 * <p>
 * Note: This is not the actual structure used by the receiver
 * to maintain its list of items, so modifying the array will
 * not affect the receiver. 
 * </p>
 *
 * @return the items in the receiver
 */
public SGridItem [] getItems ()
{
    SGridItem [] newItems = new SGridItem [items.length];
    System.arraycopy (items, 0, newItems, 0, items.length);
    return newItems;
}

/**
 * Returns an array of <code>SGridItem</code>s that are currently
 * SGridselected in the receiver.  If no items are selected, the
 * array is empty.
 * @return an array representing the SGridselection
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public SGridItem[] getSelection ()
{
    checkWidget ();
    int count = 0;
    SGridItem[] tempSelected = new SGridItem[items.length];

    for (int i = 0; i < items.length; ++i)
    {
        // If this item is selected, then assign record it.
        if (items[i].isSelected ())
        {
            tempSelected[count] = items[i];
            ++count;
        }
    }

    // Create a buffer that only holds the selected items.
    SGridItem[] selectedItems = new SGridItem[count];
    System.arraycopy (tempSelected, 0, selectedItems, 0, count);

    // Return the array of selected items.
    return selectedItems;
}

/**
 * Searches the receiver's list starting at the first item for @grid
 * An exception is thrown if the grid is null.
 *
 * @return the index of the grid item
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public int indexOf (SGridItem grid)
{
    checkWidget ();
    if (grid == null)
        SWT.error (SWT.ERROR_NULL_ARGUMENT);
    for (int i = 0; i < items.length; ++i)
    {
        if (items [i] == grid)
            return i;
    }
    return -1;
}

/**
 * Sets the item which is currently selected in the receiver.
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public void setSelection (SGridItem item)
{
    checkWidget ();

    if (item == null)
        SWT.error (SWT.ERROR_NULL_ARGUMENT);

    int[] indices = new int [1];

    // An item not in the grid gives -1, which only clears the selection.
    indices[0] = indexOf (item);
    setSelection (indices);
}

/**
 * Sets the items that are currently selected in the receiver.
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public void setSelection (SGridItem[] selectedItems)
{
    checkWidget ();

    if (selectedItems == null)
        SWT.error (SWT.ERROR_NULL_ARGUMENT);

    // This overload does not redraw. A null element throws after the earlier elements were already
    // selected.
    deselectAll ();
    for (int i = 0; i < selectedItems.length; ++i)
    {
        if (selectedItems[i] == null)
            SWT.error (SWT.ERROR_NULL_ARGUMENT);
        selectedItems[i].setSelected (true);
    }
}

/**
 * Selects the item at the given zero-relative index in the receiver.
 * If the item at the index was already selected, it remains
 * selected. Indices that are out of range are ignored.
 *
 * @param index the index of the item to SGridselect
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public void setSelection (int index)
{
    setSelection (new int [] {index});
}

/**
 * Sets the receiver's selection to be the given array of items.
 * The current SGridselection is cleared before the new items are selecteded.
 * <p>
 * Processing stops at the first index that is out of range.
 * </p>
 *
 * @param indices the indices of the items to SGridselect
 *
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public void setSelection (int[] indices)
{
    checkWidget ();
    if (indices == null)
        SWT.error (SWT.ERROR_NULL_ARGUMENT);

    deselectAll ();
    for (int i = 0; i < indices.length; ++i)
    {
        // Items before the first out-of-range index stay selected, and the redraw below is
        // skipped.
        if (!(0 <= indices[i] && indices[i] < items.length))
            return;
        getItem (indices[i]).setSelected (true);
    }
    redraw ();
}

/**
 * Sets the state of an individual item.
 *
 * @param gridItem the individual item.
 * @param state whether it's selected/deselected.
 */
private void setItemSelected (SGridItem gridItem, boolean state, boolean notifyOnSelect)
{
    gridItem.setSelected (state);

    // If notifyOnSelect is turned on,
    if (notifyOnSelect)
    {
        // Then notify (it's implied that this is the end of any
        // actions for selecting items).
        notifyListeners (SWT.Selection, new Event ());
    }
}

/**
 * Allows us to select all items between @start to @end.
 *
 * @param start the start location.
 *
 * @param end the end location.
 *
 * @param notifyOnSelect flag as to whether to notify of changes.
 */
private void setItemRangeSelected (SGridItem start, SGridItem end, boolean notifyOnSelect)
{
    int startIdx = indexOf (start);
    int endIdx = indexOf (end);
    int idx = 0;

    // Check for instances where start is after where end. If this is true, then switch the order of selection from start-to-end
    // to end-to-start.
    if (endIdx < startIdx)
    {
        // Swapped so the loop runs upward from the lower index. Both ends are included and nothing
        // is deselected first.
        idx = endIdx;       // Save off the last index.
        endIdx = startIdx;  // Assign the end to be the start.
        startIdx = idx;     // Assign the start budd to be the end of the selection.
    }

    // Select the range of items!
    for (idx = startIdx; idx <= endIdx; ++idx)
        items[idx].setSelected (true);

    // If notifyOnSelect is turned on,
    if (notifyOnSelect)
    {
        // Then notify (it's implied that this is the end of any
        // actions for selecting items).
        notifyListeners (SWT.Selection, new Event ());
    }
}

/**
 * Deselects all selected items in the receiver.
 */
public void deselectAll ()
{
    checkWidget ();
    for (int i=0; i<items.length; i++)
    {
        if (items [i].isSelected ())
            items [i].setSelected (false);
    }
}

/* 
 * @param point the initial size of all cells as a point (pixels)
 */
public void setItemSize (Point point)
{
    checkWidget ();
    // The point is stored, not copied, and getItemSize returns the same object. Changing it later
    // alters layout on the next updateItems.
    itemSize = point;
    updateItems ();
    updateScrollBars ();
    redraw ();
}

/*
 * Returns the size used for every item.
 */
public Point getItemSize ()
{
    checkWidget ();
    return itemSize;
}

/**
 * Insets the native client area by 5 pixels on the left, top and right and by 10 at the bottom.
 * Worked: a 200x100 area becomes x=5, y=5, width 190, height 85.
 */
public Rectangle getClientArea ()
{
    int space = 5;
    Rectangle rect = super.getClientArea ();
    rect.x += space;
    rect.y += space;
    rect.width -= space*2;
    rect.height -= space*3;
    return rect;
}

/**
 * Shows the item.  If the item is already showing in the receiver,
 * this method simply returns.
 *
 * @param item the item to be shown
 *
 * @exception IllegalArgumentException <ul> 
 *    <li>ERROR_NULL_ARGUMENT - if the item is null</li>
 *    <li>ERROR_INVALID_ARGUMENT - if the item has been disposed</li>
 *    <li>ERROR_INVALID_ARGUMENT - if the item is not in the receiver</li>
 * </ul>
 * @exception SWTException <ul> 
 *    <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the parent</li>
 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
 * </ul>
 */
public void showItem (SGridItem item)
{
    checkWidget ();
    if (item == null)
        SWT.error (SWT.ERROR_NULL_ARGUMENT);
    if (item.isDisposed ())
        SWT.error (SWT.ERROR_INVALID_ARGUMENT);
    if (indexOf (item) == -1)
        SWT.error (SWT.ERROR_INVALID_ARGUMENT);
    if (item.isShowing ())
        return;
}

/**
 * Updates the state of the each item given a new
 * client area.
 *
 */
boolean updateItems ()
{
    // changed is never cleared, so this always returns true and the callers' conditional steps
    // always run.
    boolean changed = true;
    Rectangle cArea = getClientArea ();
    int space = 5;
    int destX = origin.x + cArea.x;
    // destY includes origin.y, which is why totalHeight subtracts it again. Worked: two rows of
    // 45-pixel items give 5 + 50 + 45 + 5 = 105 at any scroll position.
    int destY = origin.y + cArea.y;
    totalWidth = 0;
    int wWidth = cArea.width;

    // If we are centering the view, then
    if (center)
    {
        // determine the total width that will be required to 
        // display them.
        for (int i=0; i<items.length; i++)
        {
            // Counts one cell advance (itemSize.x + 5) per item. With wrap it stops before a row
            // would exceed the client width. Worked: width 190 and 45-pixel items give 50, 100,
            // 150, then 200 > 190 stops at 150, and destX moves right by 95 - 75 = 20.
            if ((totalWidth+itemSize.x+space > wWidth) && wrap)
                break;
            totalWidth += (itemSize.x + space);
        }

        // Center the items based on how much space exists.
        if ((totalWidth > 0) && (totalWidth < wWidth) && wWidth > itemSize.x)
            destX += (wWidth/2-totalWidth/2);
    }
    // Otherwise, we are aligning left, that's the only
    // direction that is available.
    else if (wrap)
    {
        totalWidth = wWidth;
    }

    // Setup the drawing start coordinates.
    //------------------------------------------------------------------------------
    int startX = destX;

    // Setup the items for handling the painting.
    //------------------------------------------------------------------------------
    destX = startX;

    for (int i=0; i <items.length; i++)
    {
        // Bounds are in control coordinates and include the scroll origin, so hit tests use raw
        // mouse coordinates.
        items[i].setBounds (destX, destY, itemSize.x, itemSize.y);
        items[i].setShowing (true);

        // The next-row test below compares destX, which already includes origin.x and the 5-pixel
        // left inset, against the client width.
        destX += itemSize.x+space;
        // In plain left-aligned layout the width grows with every item. With wrap or center it was
        // already fixed above.
        if (!(wrap || center))
            totalWidth += (itemSize.x+space);

        // If the end of the cell is past the maximum
        // extent and wrapping is required, then
        // move to start of next line.
        if ((i < items.length-1) && (destX + itemSize.x > wWidth) && wrap)
        {
            // If no widths were defined bail
            // because something is wrong.
            if (destX == startX)
                break;

            // Otherwise, cycle to new line.
            destY += itemSize.y+space;
            destX = startX;
        }
    }

    // Record the height of the entire widget grid.
    totalHeight = destY+itemSize.y+space-origin.y;

    // If a result exists and the tooltip is set, then
    // update it.
    if (changed && getToolTipText () != null)
    {
        // The tooltip is recomputed only when one is already set, since layout may have moved
        // items under a still pointer.
        Point p = getDisplay ().getCursorLocation ();
        p = toControl (p);
        _setToolTipText (p.x, p.y);
    }
    return changed;
}

void _setToolTipText (int x, int y)
{
    String toolTip = getToolTipText ();
    String newToolTip = _getToolTip (x, y);
    // Null is always passed on, so a pointer over empty space clears the tooltip.
    if (newToolTip == null || !newToolTip.equals (toolTip))
        setToolTipText (newToolTip);
}

String _getToolTip (int x, int y)
{
    Point p = new Point (x, y);
    SGridItem item = getItem (p);
    if (item == null)
        return null;
    if (!item.isShowing ())
        return null;
    return item.getToolTipText ();
}

private void onDispose (Event event)
{    
    // Removing this listener first keeps the re-sent Dispose from coming back here. The re-send
    // lets the other Dispose listeners run before the items are disposed. Setting the type to None
    // makes SWT stop delivering the original event, so they do not get it twice.
    removeListener (SWT.Dispose, listener);
    notifyListeners (SWT.Dispose, event);
    event.type = SWT.None;

    // Set before the items are disposed, so destroyItem returns at once and onPaint draws nothing
    // from here on.
    inDispose = true;
    int length = items.length;
    for (int i=0; i<length; i++) 
    {
        if (items [i] != null)
            items [i].dispose ();
    }
}

private void onDragDetect (Event event)
{    
    if (false)
        event.type = SWT.None;
}

private void onFocusIn (Event event)
{
    checkWidget ();
    // If nothing is already selected, then SGridselect
    // the first item in the grid.

    if (getSelection().length == 0)
    {
        // On an empty grid index 0 is out of range, so nothing gets selected. hotIndex is not
        // changed in this branch.
        setSelection (0);
        redraw ();
    }

    // Otherwise, make the first selected item the hot item.
    else
    {
        // The hot index, and accessibility focus with it, follows the first selected item.
        hotIndex = indexOf (getSelection ()[0]);

        redraw ();
        getAccessible ().setFocus (hotIndex);
    }
}

private void onFocusOut (Event event)
{
    checkWidget ();
    redraw ();
}

private boolean onMnemonic (Event event)
{
    return false;
}

private void onKeyDown (Event event)
{
    // Did the user hit an arrow key with shift held down?
    boolean shift = (event.stateMask & SWT.SHIFT) != 0; 
        
    // If shift is detected, then we just handle the shifting
    // appropriately.
    if (shift)
    {
        switch (event.keyCode)
        {
            case SWT.ARROW_RIGHT:
            case SWT.ARROW_DOWN:
            {
                // Shift+arrow needs a hot item, so with hotIndex -1 nothing changes. Both branches
                // record the new hot item as the shift-click anchor.
                if (hotIndex < 0)
                    break;

                int nextIdx = hotIndex + 1;

                // If the next index is in range, then select it.
                if ((nextIdx >= 0) && (nextIdx <= items.length-1))
                {
                    // If the item is selected, then deselect the current one.
                    if (items [nextIdx].isSelected ())
                    {
                        items [hotIndex].setSelected (false);
                        items [nextIdx].setSelected (true);
                        hotIndex = nextIdx;
                        lastSelectedItem = items [nextIdx];
                    }
                    // Otherwise, it's not selected, so SGridselect it (thereby up the range).
                    else
                    {
                        items [hotIndex].setSelected (true);
                        items [nextIdx].setSelected (true);
                        hotIndex = nextIdx;
                        lastSelectedItem = items [nextIdx];
                    }

                    redraw ();
        
                }
                break;
            }    
                    
            // Move up if we can.
            case SWT.ARROW_LEFT:
            case SWT.ARROW_UP:
            {
                if (hotIndex < 0 || hotIndex >= items.length)
                    break;

                int nextIdx = hotIndex - 1;

                // If the next index is less than zero, then
                // just return, nothing else to do.
                if (nextIdx < 0)
                    break;

                // If this item is SGridselected, then 
                // just deselect the current index.
                if (items [nextIdx].isSelected ())
                {
                    // Moving back into a selected item shrinks the range. Worked: with 2 to 4
                    // selected and hot at 4, Shift+Left finds 3 selected, so 4 is deselected and 3
                    // becomes hot.
                    items [hotIndex].setSelected (false);
                    items [nextIdx].setSelected (true);
                    hotIndex = nextIdx;
                    lastSelectedItem = items [nextIdx];
                }

                // Otherwise, this item is not selected, so
                // we're going to select the range.
                else
                {
                    items [hotIndex].setSelected (true);
                    items [nextIdx].setSelected (true);
                    hotIndex = nextIdx;
                    lastSelectedItem = items [nextIdx];
                }

                redraw ();
                break;
            }
        }

        return;
    }

    // Otherwise, scroll the view or activate the hot item.
    switch (event.keyCode)
    {
        // Without Shift, arrows and page keys scroll the view instead of moving the hot item. Page
        // keys move by the inset client height.
        case SWT.PAGE_DOWN:   scrollDown (getClientArea ().height); break;
        case SWT.PAGE_UP:     scrollUp (getClientArea ().height); break;
        case SWT.ARROW_RIGHT: scrollRight (); break;
        case SWT.ARROW_LEFT:  scrollLeft (); break;
        case SWT.ARROW_DOWN:  scrollDown (incrementAmount); break;
        case SWT.ARROW_UP:    scrollUp (incrementAmount); break;
        case SWT.CR:
        case SWT.SPACE:
        {
            Event evt = new Event ();
            // Enter or Space sends DefaultSelection only when the hot index is in range, with that
            // item in the event.
            SGridItem gridItem = (hotIndex >= 0 && hotIndex < items.length) ? getItem (hotIndex) : null;
            evt.item = gridItem;
            if (gridItem != null)
                notifyListeners (SWT.DefaultSelection, evt);
            break;
        }
    }
}

private void onMouseDoubleClick (Event event)
{
    // Only pay attention to left-clicks.
    if (event.button != 1)
        return;

    // If other mouse buttons are pressed, don't do anything.
    if (((event.stateMask & SWT.BUTTON2) != 0) ||
       ((event.stateMask & SWT.BUTTON3) != 0))
        return;

    // Notify a default selection for the item under the mouse.
    Event evt = new Event ();
    SGridItem gridItem = getItem (new Point (event.x, event.y));
    evt.item = gridItem;
    if (gridItem != null)
        notifyListeners (SWT.DefaultSelection, evt);
}

private void onMouse (Event event)
{
    // Determine whether a rectangle bounds the mouse
    // click and which rectangle that is.
    int tempX = event.x;    // Save off mouse/event X.
    int tempY = event.y;    // Save off mouse/event Y.

    // Now determine the mouse event given about.
    switch (event.type)
    {
        // Select items under the mouse.
        case SWT.MouseDown:
        {
            // For performance, only grab the platform string once.
            boolean carbon = CARBON.equals (SWT.getPlatform ());

            // For the Mac, ignore control-clicks, which the platform
            // treats as secondary clicks.
            if (carbon && (event.stateMask & SWT.CTRL) > 0)
                return;

            // Count the selected items and check whether the click
            // hit one of them.
            int sgridCount = 0;
            // With several items selected, a non-left click on one of them returns before the
            // selection changes.
            boolean sgridLocated = false;
            for (int i=0; i<items.length; i++)
            {
                if (items [i].isSelected ())
                {
                    ++sgridCount;
                    if (items [i].getBounds ().contains (tempX, tempY))
                    {
                        sgridLocated = true;
                    }
                }
            }
                
            // If more than one item is selected and the user clicked on
            // one of them with a button other than the first, keep the
            // selection as it is.
            if ((sgridCount > 1) && (event.button != 1) && sgridLocated)
                return;

            SGridItem gridItem = null;
            for (int i=0; i<items.length; i++)
            {
                Rectangle r = items [i].getBounds ();
                if (r.contains (tempX, tempY))
                {
                    gridItem = items [i];
                    break;
                }
            }

            // If no item was hit, clear the selection.
            if (gridItem == null)
            {
                // A click on empty space always clears the selection and the shift anchor, but
                // only a left click sends Selection.
                deselectAll ();
                lastSelectedItem = null;
                redraw ();

                if (event.button != 1)
                    return;

                // This Event carries no item, as in setItemSelected, so listeners read
                // getSelection.
                notifyListeners (SWT.Selection, new Event ());
            }

            // Otherwise, we have to SGridselecteda valid item
            else if (gridItem != null && gridItem.isShowing ())
            {
                // If we have ctrl-click, then toggle the
                // appropriate item.
                if (((event.stateMask & SWT.CTRL) > 0) ||
                    ((carbon) && (event.stateMask & SWT.COMMAND) > 0))
                {
                    // Toggle the item and save it as last selected.
                    setItemSelected (gridItem, !gridItem.isSelected (), true);
                    // Ctrl, or Command on Carbon, toggles the item and makes it the anchor for
                    // later shift-clicks.
                    lastSelectedItem = gridItem;
                }

                // If shift has been clicked, then we must
                // grab a selection that is based on the
                // previous most selected item (as defined
                // by user selection, not keyboard navigation).
                else if (((event.stateMask & SWT.SHIFT) > 0) && 
                         (lastSelectedItem != null))
                {
                    // The anchor is not moved, so successive shift-clicks all extend from the same
                    // item. setItemRangeSelected never deselects, hence the clear first.
                    deselectAll ();
                    setItemRangeSelected (lastSelectedItem, gridItem, true);
                }

                // Otherwise, select just this item.
                else
                {
                    deselectAll ();
                    setItemSelected (gridItem, true, true);
                    lastSelectedItem = gridItem;
                }

                // Turn on the hot index and force a redraw.  Since
                // we know this item is selected!
                hotIndex = indexOf (gridItem);
                redraw ();
                // Accessibility focus follows the new hot index.
                getAccessible ().setFocus (hotIndex);   // Added focus targeting to allow keyboard navigation to work.
            }
            break;
        }

        // Display menu tip?
        case SWT.MouseMove:
        {
            // The tooltip is updated before the hot item, from the same coordinates.
            _setToolTipText (event.x, event.y);

            // Try to find the item under the current 
            // location.
            SGridItem item = null;
            for (int i=0; i<items.length; i++)
            {
                Rectangle r = items [i].getBounds ();
                if (r.contains (tempX, tempY))
                {
                    item = items [i];
                    break;
                }
            }

            // If the location is over an item, then make
            // it the hot item.
            if (item != null)
            {
                int index = indexOf (item);
                // Items that are not showing never become hot.
                if (item.isShowing () && index != hotIndex)
                {
                    hotIndex = index;
                    redraw ();
                }
            }
 
            // If the mouse location isn't valid, then
            // just turn off previous values if the
            // item was valid prior to this.
            else if (hotIndex >= 0)
            {
                hotIndex = -1;
                redraw ();
            }
            
            // force focus so accessible events work.
            getAccessible ().setFocus (hotIndex);
            break;
        }    

        // Determine that the hot-indexed item should
        // now be turned off now that the user has moved
        // the mouse out of the area.
        case SWT.MouseExit:
        {
            // Leaving the control drops the hot highlight and leaves the selection unchanged.
            if (hotIndex >= 0)
            {
                hotIndex = -1;
                redraw ();
            }
            break;
        }

        default: break;
    }
}

private boolean onPageTraversal (Event event)
{
    return false;
}

private void onPaint (Event event)
{
    if (inDispose)
        return;

    // Do nothing if there is no space available for drawing!
    Point pt = getSize ();
    if (pt.x <= 0 || pt.y <= 0)
        return;

    // Erase the area.
    event.gc.setBackground (getBackground ());
    // Fills the whole control size, including the margins outside the inset client area, before
    // the items draw over it.
    event.gc.fillRectangle (new Rectangle (0, 0, pt.x, pt.y));

    // Now cycle through all items and paint them,
    // marking the hot one.
    for (int i=0; i<items.length; i++)
        items [i].onPaint (event.gc, (i == hotIndex));
}

private void onResize ()
{
    // Same two-step order as createItem.
    updateScrollBars ();
    if (updateItems ())
    {
        updateScrollBars ();
        redraw ();
    }
}

private void updateScrollBars ()
{
    // Uses the outer bounds, not the inset client area. The page is the content size minus the
    // control size. When the bar sits at or past it, the origin is resynced to the selection, or
    // reset to 0 when the content fits.
    Rectangle vRect = getBounds ();
    ScrollBar hBar = getHorizontalBar ();
    if (hBar != null)
    {
        hBar.setMaximum (totalWidth);
        hBar.setThumb (Math.min (vRect.width, totalWidth));
        int hPage = totalWidth - vRect.width;
        int selection = hBar.getSelection ();
        if (selection >= hPage)
        {
            if (hPage <= 0)
                selection = 0;
            origin.x = -selection;
        }
    }

    ScrollBar vBar = getVerticalBar ();
    if (vBar != null)
    {
        vBar.setMaximum (totalHeight);
        vBar.setThumb (Math.min (vRect.height, totalHeight));
        vBar.setPageIncrement (getClientArea ().height);
        // Worked: totalHeight 105 in a 100-pixel control gives vPage 5, and a selection of 8 sets
        // origin.y to -8. A vPage of -20 resets it to 0.
        int vPage = totalHeight - vRect.height;
        int selection = vBar.getSelection ();
        if (selection >= vPage)
        {
            if (vPage <= 0)
                selection = 0;
            origin.y = -selection;
        }
    }
}

private boolean scrollUp (int nVals)
{
    // Returns true even when there is no vertical bar and nothing moved.
    if (origin.y >= 0)
        return false;
    ScrollBar vBar = getVerticalBar ();
    if (vBar != null)
    {
        int vValue = vBar.getSelection ();

        vValue -= nVals;
        // Clamped so the view never scrolls above the top.
        if (vValue < 0)
            vValue = 0;
        origin.y = -vValue;
        vBar.setSelection (vValue);
        updateItems ();
        redraw ();
    }
    return true;
}

private boolean scrollDown (int nVals)
{
    // If the origin is already at the bottom height, 
    // then just return.  Nothing we can do here.

    if (origin.y <= -1*totalHeight)
        return false;

    ScrollBar vBar = getVerticalBar ();
    if (vBar != null)
    {
        // Worked: totalHeight 300 in a 100-pixel control allows a selection up to 200. From 195, a
        // 10-pixel step is clamped to 200.
        int vPage = totalHeight - getBounds ().height;
        if (vPage <= 0)
            return false;

        int vValue = vBar.getSelection ();

        vValue += nVals;
        if (vValue > vPage)
            vValue = vPage;

        origin.y = -vValue;
        vBar.setSelection (vValue);
        updateItems ();
        redraw ();
    }
    return true;
}

private boolean scrollLeft ()
{
    // If the origin is already at the left, then
    // there's nothing to do as all items listed are
    // at the left side of the canvas.

    if (origin.x >= 0)
        return false;

    // Otherwise, our origin needs to be bumped to see
    // if we can perform a scroll.

    ScrollBar hBar = getHorizontalBar ();
    if (hBar != null)
    {
        // Steps by incrementAmount, 10 pixels, the same as the bar's increment.
        int hValue = hBar.getSelection ()-incrementAmount;

        hBar.setSelection (hValue);
        origin.x = -hBar.getSelection ();
        updateItems ();
        redraw ();
    }
    return true;
}

private boolean scrollRight ()
{
    // If the origin is already at the right, then
    // there's nothing to do as all items listed are
    // at the right side of the canvas.

    if (origin.x <= -1*totalWidth)
        return false;

    // Otherwise, our origin needs to be bumped to see
    // if we can perform a scroll.

    ScrollBar hBar = getHorizontalBar ();
    if (hBar != null)
    {
        int hValue = hBar.getSelection ()+incrementAmount;

        hBar.setSelection (hValue);
        origin.x = -hBar.getSelection ();
        updateItems ();
        redraw ();
    }
    return true;
}

void onTraverse (Event event)
{
    switch (event.detail)
    {
        case SWT.TRAVERSE_ESCAPE:
        case SWT.TRAVERSE_RETURN:
        {
            // Escape and Return may traverse only while this grid has focus.
            if (getDisplay ().getFocusControl () == this)
                event.doit = true;
            break;
        }
        case SWT.TRAVERSE_TAB_NEXT:
        case SWT.TRAVERSE_TAB_PREVIOUS:
        {
            // True means the move stayed inside the grid, so the traversal is cancelled and focus
            // stays. False lets focus move on to the next control.
            if (onTabTraversal (event))
            {
                event.doit = false;
                event.detail = SWT.TRAVERSE_NONE;
            }
            else
            {
                event.doit = true;
            }
            break;
        }
        case SWT.TRAVERSE_MNEMONIC:
            // onMnemonic and onPageTraversal always return false, so the grid never performs these
            // traversals.
            event.doit = onMnemonic (event);
            if (event.doit)
            {
                event.detail = SWT.TRAVERSE_NONE;
            }
            break;
        case SWT.TRAVERSE_PAGE_NEXT:
        case SWT.TRAVERSE_PAGE_PREVIOUS:
            event.doit = onPageTraversal (event);
            if (event.doit)
            {
                event.detail = SWT.TRAVERSE_NONE;
            }
            break;
        default: break;
    }
}

boolean onTabTraversal (Event event)
{
    SGridItem[] selection = getSelection ();
    if (getItems().length == 0)
        return false;
    if (event.detail == SWT.TRAVERSE_TAB_NEXT && hotIndex <= -1)
        hotIndex = 0;
    // Worked: with 3 items, Tab from hot index 2 moves hotIndex to 3, doIt is false and focus
    // leaves the grid. A later Shift+Tab clamps it back to 2 without decrementing.
    if (event.detail == SWT.TRAVERSE_TAB_PREVIOUS && hotIndex > getItems().length -1)
        hotIndex = getItems().length -1;
    else if (event.detail == SWT.TRAVERSE_TAB_NEXT)
        hotIndex++;
    else 
        hotIndex-- ;        
    
    // Only an in-range hot index keeps focus in the grid, and then the old selection is replaced
    // by the hot item alone. Out of range, the selection is left as is and hotIndex stays out of
    // range.
    boolean doIt = hotIndex < getItems ().length
                   && hotIndex >= 0;
    if (doIt) {
      for (int i = 0, length = selection.length; i < length; i++) { 
        selection [i].setSelected (false); 
      } 
      getItems () [hotIndex].setSelected (true);
    }
    
    redraw ();
    getAccessible ().setFocus (hotIndex);

    return doIt;
}
}
