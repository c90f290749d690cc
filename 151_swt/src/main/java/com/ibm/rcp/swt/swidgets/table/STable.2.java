package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.graphics.GCEx;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolTip;

/**
 * STable is a table widget made of a body, an optional header, an optional title bar, an optional
 * selection gutter and optional frozen columns on the left and right side.
 */
public class STable extends Canvas implements StyledWidget
{
    /******************************* Start: Instance variables **************************************/
    private STableBody _body;
    /**
     * _bodyListener is registered for exactly these types. A case in its switch only runs when its
     * type is listed here.
     */
    private int[] tableBodyEvents =
    { SWT.Paint, SWT.FocusIn, SWT.FocusOut, SWT.KeyDown, SWT.KeyUp, SWT.MouseDown,
            SWT.MouseDoubleClick, SWT.MouseUp, SWT.Resize, SWT.Dispose, SWT.Traverse,
            SWT.MouseMove, SWT.MouseHover, SWT.MouseExit };
    private List _fetchListeners;
    /**
     * When empty, this is filled on the first qualifying hover with the index of every column
     * present at that moment. Membership is tested by Integer equality.
     */
    private List _columnHoverable = new LinkedList();

    private Listener _bodyListener;
    private STableItem _oldTopItem;

    /**
     * Name:_tableColumns Declaration:ArrayList Description:List of STableColumn objects in the
     * current table.
     */
    private ArrayList _tableColumns;
    /**
     * Name:_tableBorderColor Declaration:Color Description:Stores the current table border color
     */
    private Color _tableBorderColor;
    /**
     * Name:_tableBorderStyle Declaration:int Description:Stores the current table border style
     * (0 no border, 1 single pixel, 2 rounded corners)
     */
    private int _tableBorderStyle = 0;
    /**
     * Name:_onlyScrollOnThumbDropVertical Declaration:boolean Description:Stores whether table will
     * scroll immediately when vertical scrollbar thumb is dragged or only when it is dropped
     */
    private boolean _onlyScrollOnThumbDropVertical;
    /**
     * Name:_onlyScrollOnThumbDropHorz Declaration:boolean Description:Stores whether table will
     * scroll immediately when horizontal scrollbar thumb is dragged or only when it is dropped
     */
    private boolean _onlyScrollOnThumbDropHorz;
    /**
     * Name:_shadowVisible Declaration:boolean Description:Stores whether the table shadow is
     * visible
     */
    private boolean _shadowVisible;
    private Color shadowColor;
    /**
     * Name:_titleVisible Declaration:boolean Description:Stores whether the table title is visible
     */

    private boolean _titleVisible;
    /**
     * Name:_headerVisible Declaration:boolean Description:Stores whether the table header is visible
     */
    boolean _headerVisible;

    /**
     * By default table is not in High Contrast Mode
     */
    boolean isHighContrast;

    /**
     * flag set while a horizontal scroll is handled
     */
    private boolean _inHScroll;

    /**
     * flag set while a vertical scroll is in progress
     */
    private boolean _inScroll;
    
    // flag that indicates if cells have hover attributes
    private boolean _cellHoverable;

    /**
     * This is true only when the SWT platform is "carbon".
     */
    private static boolean _isMac = SWT.getPlatform().equals("carbon") ? true : false;
    /**
     * Name:gutterSelectionEnabled Declaration:boolean Description:Stores whether the selection
     * gutter of the table is enabled
     */
    private boolean gutterSelectionEnabled;

    /**
     * flag to inticate the tall row scrolling. True if scrolling pixel wise flase if scrolls by
     * item.
     */
    private boolean isInTallRowScroll;

    private int highRowPos; // 0/1 pixel down used for determine the postition of scroll by pixel
                            // for high rows.

    /**
     * last known selection of the vertical scroll bar, -1 if none
     */
    private int verticalBarCurrentSelection = -1;

    private CellListenerHashTable cellListenerMap;

    private GCEx gcex = new GCEx();

    private STableCell _hoverCell = null;

    /**
     * This is the pixel shift used by scrollToY; a positive value moves the content up.
     */
    private int offset;

    private ToolTip _tTip;

    /**
     * The body client area used by scrollToY and by the tall-row check.
     */
    Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

    boolean isFreezeLeft;

    boolean isFreezeRight;
    /******************************* End: Instance variables **************************************/

    /*
     * Listener that translates the SWT events that take place on the body to the corresponding
     * table operations.
     */
    private void hookBodyListeners()
    {
        _bodyListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                // processRequested fires gutter status events and cellRequested notifies the cell
                // listeners. Key down, mouse down and double click set both. Hover sets only
                // cellRequested, and only when cells are hoverable.
                boolean processRequested = false;
                boolean cellRequested = false;

                switch (e.type) {
                    case SWT.Resize:
                        onBodyResize(e);
                        break;
                    case SWT.Paint:
                        onBodyPaint(e);
                        break;
                    case SWT.Dispose:
                        onBodyDispose();
                        break;
                    case SWT.KeyDown:
                        onBodyKeyDown(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.Traverse:
                        onBodyTraverse(e);
                        break;
                    case SWT.FocusIn:
                        onBodyFocusIn(e);
                        break;
                    case SWT.FocusOut:
                        onBodyFocusOut(e);
                        break;
                    case SWT.MouseDoubleClick:
                        onBodyMouseDoubleClick(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.MouseDown:
                        onBodyMouseDown(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.MouseUp:
                        onBodyMouseUp(e);
                        break;

                    case SWT.MouseMove:
                        onBodyMove(e);
                        break;

                    case SWT.DragDetect:
                        onBodyDragDetect(e);
                        break;
                    case SWT.MouseExit:
                        if(_cellHoverable)
                        	onBodyExit(e);
                        break;
                    case SWT.MouseHover:
                    	if(_cellHoverable)
                    	{
	                    	onBodyHover(e);
	                    	cellRequested = true;
                    	}
                    	break;
                }

                //fire the status events if the gutter-selection is enabled
                if (processRequested && gutterSelectionEnabled)
                {
                    Point p = new Point(e.x, e.y);
                    STableItem item = getItem(p);
                    if (item != null)
                    {
                        // The item under the pointer is placed on the event so that the listeners
                        // receive the row.
                        e.item = item;
                        item.initStatus();
                        fireStatusChangeEvent(e);
                    }
                }
                //fire the cell listener
                if (cellRequested && cellListenerMap != null && !cellListenerMap.isEmpty())
                {
                    STableItem item = getItem(new Point(e.x, e.y));
                    if (item != null)
                    {
                        e.item = item;
                        notifyCellListener(e, item);
                    }
                }
            }
        };
        for (int i = 0; i < tableBodyEvents.length; i++)
            _body.addListener(tableBodyEvents[i], _bodyListener);

    }
    
    
    private void onBodyHover(Event event)
	{
		STableCell curCell= getCell(new Point(event.x, event.y));
        if (curCell == null)
            return;
        // On carbon, hover events whose position, mapped into table coordinates, falls outside the
        // body bounds are ignored.
        if (SWT.getPlatform().equals("carbon")){
			// Check to see if the event occured within the table
			Point location = getDisplay().map(
					getBody(), this, new Point(event.x, event.y));
			if (location != null && !getBody().getBounds().contains(location)) {
				return;
			}
        }            
        // Columns are only added while the list is empty, so columns created afterwards are not
        // added to it.
        if(_columnHoverable.size() == 0)
    	{
    		for(int i = 0; i < getColumnCount(); i++)
				_columnHoverable.add(new Integer(i));
    	}
        // column does not have sticky hover properties
		if(!_columnHoverable.contains(new Integer(curCell._parentColumn.getIndex())))
			return;
        // if we are hovering over the same cell that is still being hovered on just return
		if(curCell == _hoverCell)
			return;
		_hoverCell = curCell;
	}
	
	private void onBodyExit(Event event)
	{
			// The tooltip is hidden on exit everywhere except on carbon.
			if (!_isMac && _tTip != null && !_tTip.isDisposed())
				_tTip.setVisible(false);
	}
    
    /**
     * This method returns all columns of the table which have non none sort indicator.
     * @return STableColumn[] -Array of Table columns.All columns of the table which have non none
     *         sort indicator.
     */
    STableColumn[] getSortCols()
    {
        STableColumn column = null;
        /* Getting all the columns of the table. */
        List sortChildren = new ArrayList();
        int count = _tableColumns.size();
        for (int i = 0; i < count; i++) {
            column = (STableColumn) _tableColumns.get(i);
            if (column.getSortIndicator() != SortIndicator.None)
                sortChildren.add(column);
        }
        // An empty array is returned when no column has a sort indicator.
        return (STableColumn[]) sortChildren.toArray(new STableColumn[0]);
    }

    /**
     * Sets the scroll bars allowing to scroll the table content.
     */
    private void hookScrollBars()
    {
        // A bar is absent when the body has no scroll style for it. Selection and default
        // selection both go to the same handler.
        if (getBody().getHorizontalBar() != null) {
            getBody().getHorizontalBar().addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    onHorizontalScrollBar(e);
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    onHorizontalScrollBar(e);
                }
            });
        }

        if (getBody().getVerticalBar() != null) {
            getBody().getVerticalBar().addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    onVerticalScrollBar(e);
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    onVerticalScrollBar(e);
                }
            });
        }
    }

    /**
     * <P>
     * Description:Method that handles the selection events of the vertical scrollbar. Depending on
     * the detail constant (SWT.DRAG, ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END) the table
     * scrolls to the scrollbar position, by a line, by a page or to the first or last page.
     * </P>
     */
    private void onVerticalScrollBar(SelectionEvent event)
    {
        if (!isTableActive())
            return;
        ScrollBar bar = (ScrollBar) event.getSource();
        boolean restoreSelection = false;
        // In tall-row scrolling the view moves by pixels inside a row. restoreSelection then pins
        // the thumb back to its last known position instead of letting it advance by an item. On
        // carbon, a PAGE_DOWN that moved the bar by exactly 1 counts as an arrow down.
        if (isTallRowScrolling()) {
            if (event.detail == SWT.ARROW_DOWN
                    || (SWT.getPlatform().equals("carbon") && event.detail == SWT.PAGE_DOWN && bar
                            .getSelection() - verticalBarCurrentSelection == 1)) {

                if (isInTallRowScroll) {
                    restoreSelection = true;
                }
                // check is passed the last pixel for large rows.
                else if (!isInTallRowScroll && highRowPos == 0)
                    restoreSelection = true;
                // Check whether the scroll is making too many ARROW_DOWN scroll DOWN operations
                // than necessary.
                int xtraAreaHeight = bodyClientArea.height - getTopItem().getDisplayHeight();
                if (xtraAreaHeight < 0 && xtraAreaHeight == highRowPos)
                    restoreSelection = false;

            } else {
                if (isInTallRowScroll)
                    restoreSelection = true;
            }
            // reset the position of the scrollbar to the previous position.
            if (restoreSelection && verticalBarCurrentSelection != -1)
                bar.setSelection(verticalBarCurrentSelection);
        }
        if (bar != null) {
            // While a vertical scroll is pending, new bar events are dropped and the thumb is held
            // in place. _inScroll is cleared in the job scheduled by verticalScrollComplete.
            if (_inScroll) {
                if (verticalBarCurrentSelection != -1)
                    bar.setSelection(verticalBarCurrentSelection);
                return;
            }
            // On carbon, page events are reclassified by how far the bar moved. +1 becomes an
            // arrow down and -1 an arrow up. 0 is ignored. Any other distance becomes detail 0,
            // which scrolls to the bar position.
            if (SWT.getPlatform().equals("carbon")
                    && (event.detail == SWT.PAGE_DOWN || event.detail == SWT.PAGE_UP)) {
                switch (bar.getSelection() - verticalBarCurrentSelection) {
                    case 1:
                        event.detail = SWT.ARROW_DOWN;
                        break;
                    case -1:
                        event.detail = SWT.ARROW_UP;
                        break;
                    case 0:
                        return;
                    default:
                        event.detail = 0;
                        break;
                }
            }
            // This is stored for the next event, which compares against it to find the distance
            // moved.
            verticalBarCurrentSelection = bar.getSelection();
        }
        // The top item is captured before any scrolling changes it.
        _oldTopItem = getTopItem();

        switch (event.detail) {
            // DRAG falls through to case 0 unless scrolling only happens on thumb drop.
            case SWT.DRAG:
                // only scroll when thumb drop has occurred
                if (_onlyScrollOnThumbDropVertical)
                    return;
            case 0:
                if (bar != null && bar.isVisible()) {

                    scrollToPosition(bar.getSelection());
                }
                break;
            case SWT.ARROW_UP:
                scrollLineUp();
                break;
            case SWT.ARROW_DOWN:
                scrollLineDown();
                break;
            case SWT.PAGE_UP:
                scrollPageUp();
                break;
            case SWT.PAGE_DOWN:
                scrollPageDown();
                break;
            case SWT.HOME:
                scrollToFirstPage();
                break;
            case SWT.END:
                scrollToLastPage();
                break;
        }
    }

    /**
     * Schedules a UI job that finishes a vertical scroll once the last position is at the bottom.
     */
    private void verticalScrollComplete()
    {
        verticalScrollComplete(false);
    }

    private void verticalScrollComplete(final boolean isScroll)
    {
        ensureLastPositionAtBottom(0, new DisplayUIJob("verticalScrollCompletePostUIJob")
        {
            // The job runs later, so the body may already be disposed by then. _inScroll is
            // cleared last, which reopens onVerticalScrollBar for new events.
            public void runInUIThread()
            {
                if (getBody() == null || getBody().isDisposed())
                    return;

                // isScroll selects a pixel shift through scrollToY. Otherwise the view is
                // justified and the whole body is redrawn.
                if (isScroll) {

                    scrollToY();
                } else {

                    justify(false);
                    getBody().redraw();
                }

                if (gutterSelectionEnabled)
                    getSelectionMargin().redraw();

                adjustEditControl();
                _inScroll = false;
            }
        });
    }
    
	void scrollToY()
	{
		// A zero offset means nothing to move and nothing to repaint.
		if (offset == 0)
			return;
		Rectangle bounds = getCopy(bodyClientArea);
		Rectangle rectangle = new Rectangle(bounds.x, bounds.y, bounds.width,
				bounds.height);
		Point destOrigin = new Point(0, 0);
		int height = Math.abs(offset);
		Rectangle damage = new Rectangle(0, 0, bounds.width, height);
		// A positive offset moves the content up: the block starting at y=height is copied to y=0
		// and the strip left at the bottom is repainted. With a height of 300 and an offset of 40,
		// rows 40..299 move to 0..259 and the damage strip is y=260, height 40. A negative offset
		// moves the content down, and the damage strip is at the top.
		if (offset > 0) {
			damage.y = bounds.height - height;
			rectangle.y += height;
			rectangle.height = bounds.height - height;
		}
		else {
			rectangle.height = bounds.height - offset;
			destOrigin.y += height;
		}
		
		// Freeze the canvas and move them up to the parent so that they don't interfere
		// with the scrolling.
		if (isFreezeLeft)
		{
			getLeftCanvas().setParent(this);
			getLeftCanvas().moveAbove(getBody());
		}
		if (isFreezeRight)
		{
			getRightCanvas().setParent(this);
			getRightCanvas().moveAbove(getBody());
		}
		// With offset > 0, the body is scrolled with all=false, so its children stay put. Only
		// children whose top lies above height are moved, and they move up by rectangle.y. With
		// offset < 0, all=true lets SWT move every child.
		if (offset > 0) {
			getBody().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
			Control[] children = getBody().getChildren();
			for (int i = 0; i < children.length; i++) {
				Point location = children[i].getLocation();
				if (location.y < height) {
					children[i].setLocation(location.x, location.y
							- rectangle.y);
				}
			}
		} else {
			getBody().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
		}
		
		// Attach the canvas back and translate them.
		if (isFreezeLeft)
		{
			getLeftCanvas().setParent(getBody());
			getLeftCanvas().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, getLeftFreezeColumnWidth(), rectangle.height, true);
		}
		if (isFreezeRight)
		{
			getRightCanvas().setParent(getBody());
			// The right frozen canvas is aligned to the narrower of the table width and the body
			// client width. With a width of 500, a body width of 480 and a frozen width of 100, x
			// is 380.
			int x = Math.min(getWidth(), bounds.width) - getRightFreezeColumnWidth();
			getRightCanvas().scroll(x, destOrigin.y, rectangle.x, rectangle.y, getRightFreezeColumnWidth(), rectangle.height, true);
		}
		// Only the exposed strip is repainted, together with the children that overlap it.
		_body.redraw(damage.x, damage.y, damage.width, damage.height, true);
	}
    
    void scrollToY(int initialOffset)
    {
        // The offset is kept in the field, so later calls to scrollToY() reuse it.
        this.offset = initialOffset;
        scrollToY();   
    }
    
	/**
	 * Returns a new instance of the argument rectangle.
	 */
	Rectangle getCopy(Rectangle rectangle) {
		return new Rectangle(rectangle.x, rectangle.y, rectangle.width,
				rectangle.height);
	}

    /**
     * <P>
     * Description:Method that handles the selection events of the horizontal scrollbar. Depending
     * on the detail constant (SWT.DRAG, ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END) the
     * table scrolls to the scrollbar position, by a line, by a page or to the first or last page.
     * </P>
     */
    private void onHorizontalScrollBar(SelectionEvent event)
    {
        // Horizontal bar events that arrive while one is being handled are ignored. The flag is
        // reset here only when a drag is skipped in thumb-drop mode.
        if (_inHScroll)
            return;
        _inHScroll = true;

        switch (event.detail) {
            case SWT.DRAG:
                // only scroll when thumb drop has occurred
                if (_onlyScrollOnThumbDropHorz) {
                    _inHScroll = false;
                    break;
                }
            case 0:
                ScrollBar bar = (ScrollBar) event.getSource();

                if (bar != null && bar.isVisible()) {
                    // The table scrolls by the difference between the bar and the current origin.
                    // With a selection of 120 and an origin of 80 it scrolls by 40.
                    scrollHorizontal(bar.getSelection() - getHorizontalOrigin());
                }
                break;

            // ARROW_UP and ARROW_DOWN on the horizontal bar mean left and right.
            case SWT.ARROW_UP:
                scrollLineLeft();
                break;
            case SWT.ARROW_DOWN:
                scrollLineRight();
                break;
            case SWT.PAGE_UP:
                scrollPageLeft();
                break;
            case SWT.PAGE_DOWN:
                scrollPageRight();
                break;
            case SWT.HOME:
                scrollToFirstPage();
                break;
            case SWT.END:
                scrollToLastPage();
                break;
        }
        // The body and gutter are redrawn for every event, including a drag skipped in thumb-drop
        // mode.
        getBody().redraw();
        // redraw the gutter as well
        redrawGutter();
    }

    /** redraws the gutter when changes happen */
    private void redrawGutter()
    {
        if (gutterSelectionEnabled)
            getSelectionMargin().redraw();
    }

    /**
     * <P>
     * Description:Creates a FetchEvent and fires it.
     * </P>
     */
    private void fireFetchEvent(Object id, Object parent, int index, int level, Object startOffset,
            FetchCompleteListener eventTarget)
    {

        // The FetchEvent keeps its default async setting.
        fireFetchEvent(new FetchEvent(id, parent, index, level, startOffset, eventTarget));
    }

    /**
     * Creates a FetchEvent, marks whether it is asynchronous and fires it.
     * 
     * @param id -the context the data is fetched for
     * @param parent -the parent element of the element for which the data is fetched.
     * @param index -the index where the fetching should start.
     * @param level -the level of the data to be fetched
     * @param startOffset -the offset from the index parameter.
     * @param isAsync -whether the fetch is asynchronous
     * @param eventTarget -the listener notified when the fetch is complete
     */
    public void fireFetchEvent(Object id, Object parent, int index, int level, Object startOffset,
            boolean isAsync, FetchCompleteListener eventTarget)
    {
        FetchEvent event = new FetchEvent(id, parent, index, level, startOffset, eventTarget);
        // The async flag is set on the event before any listener sees it.
        event._isAsync = isAsync;
        fireFetchEvent(event);
    }

    /**
     * Passes the given fetch event to all registered fetch listeners.
     */
    private void fireFetchEvent(FetchEvent event)
    {
        // Listeners are called one after another, in list order, on the calling thread. An empty
        // list fires nothing.
        int count = _fetchListeners.size();
        if (count == 0)
            return;
        for (int i = 0; i < count; i++) {
            FetchListener listener = (FetchListener) _fetchListeners.get(i);
            listener.fetchData(event);
        }
        return;
    }

    /**
     * <P>
     * Description: Computes the bounds of the table covering the title bar, the header, the body
     * and the selection margin.
     * </P>
     * 
     * @return the table bounds
     */
    private Rectangle computeTableRect()
    {
        // Layout runs first so that the child bounds read below are current.
        layout(false);
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        // to include the selection margin
        if (gutterSelectionEnabled)
            rect.x = getSelectionMargin().getBounds().x;
        else
            rect.x = getBody().getBounds().x;
        rect.width = getBody().getBounds().width;
        if (gutterSelectionEnabled)
            rect.width += getSelectionMargin().getBounds().width;
        // The top is the first visible part among the title, the header and the body. The height
        // adds each visible part to the body height.
        if (_titleVisible)
            rect.y = getTitleBar().getBounds().y;
        else if (_headerVisible)
            rect.y = getHeader().getBounds().y;
        else
            rect.y = getBody().getBounds().y;
        rect.height = getBody().getBounds().height;
        if (_titleVisible)
            rect.height += getTitleBar().getBounds().height;
        if (_headerVisible)
            rect.height += getHeader().getBounds().height;
        return rect;
    }

    /**
     * <P>
     * Description:Paints the body of the table.
     * <P>
     * 
     * @param e
     */
    protected void onBodyPaint(Event e)
    {
        // reset the flag while paint. to make for the dynamic skin change.
        isHighContrast = getDisplay().getHighContrast();
        ((STableBody) getBody()).paint(e);

    }

    /**
     * <P>
     * Description:Draw border of the Table
     * </P>
     * 
     * @param e
     * @param rect -Rectangle of the table.
     */
    private void drawTableBorder(Event e, Rectangle rect)
    {
        // no border
        if (_tableBorderStyle == 0)
            return;

        GC gc = e.gc;
        // store current colors so can restore later
        Color currentFgColor = gc.getForeground();
        Color currentBgColor = gc.getBackground();
        Rectangle borderRect = null;
        Skin skin = getSkin();
        AbstractSkinInfo stableSkinInfo = new STableSkinInfo();
        if ((_tableBorderColor != null) && (!_tableBorderColor.isDisposed()))
            gc.setForeground(_tableBorderColor);

        // single pixel border
        if (_tableBorderStyle == 1) {
            // The rectangle is grown one pixel left and up, so the outline falls just outside it.
            // For (10,10,100,50) the border is (9,9,101,51).
            borderRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
            borderRect.x -= 1;
            borderRect.y -= 1;
            borderRect.width += 1;
            borderRect.height += 1;
            if (skin != null)
            {
                stableSkinInfo.part = 1;
                stableSkinInfo.state = 0;
                skin.drawBorder(gc, borderRect, stableSkinInfo);
            }
            else
                gc.drawRectangle(borderRect);
        // rounded corner border
        } else if (_tableBorderStyle == 2) {
            // The rounded border reaches 5 pixels above the rectangle and 4 below it, leaving room
            // for the arcs.
            borderRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
            borderRect.x -= 1;
            borderRect.y -= 5;
            borderRect.width += 1;
            borderRect.height += 9;

            /*
             * draws titlebar and footer background
             */
            gc.setBackground(getBackground());

            if (skin != null)
            {
                if (_titleVisible)
                    stableSkinInfo.part = 39;
                else
                    stableSkinInfo.part = 38;
                stableSkinInfo.state = 0;
                skin.drawBackground(gc, borderRect, stableSkinInfo);
            }
            else
            {
                /* fill rect with table background */
                int footerWidth = 24;
                gc.fillRoundRectangle(borderRect.x, borderRect.y + borderRect.height - footerWidth,
                        borderRect.width, footerWidth, 8, 8);

                if (_titleVisible) {
                    /* fill rect with the title bar background color */
                    if (getTitleBar().getBarFgColor() != null)
                        gc.setBackground(getTitleBar().getBarFgColor());
                    else
                        gc.setBackground(getTitleBar().getBackground());
    
                    gc.fillRoundRectangle(borderRect.x, borderRect.y, borderRect.width, footerWidth,
                            8, 8);
                }
            }
            /*
             * draw the border over the backgrounds
             */
            if (skin != null)
            {
                stableSkinInfo.part = 36;
                stableSkinInfo.state = 0;
                skin.drawBorder(gc, borderRect, stableSkinInfo);
            }
            else
                gc.drawRoundRectangle(borderRect.x, borderRect.y, borderRect.width,
                        borderRect.height, 8, 8);

        }
        // The colors saved at entry are restored for the caller.
        gc.setForeground(currentFgColor);
        gc.setBackground(currentBgColor);

    }

    /**
     * <P>
     * Description:Draw Table Drop Shadow Effect, either through the skin or with the shadow color
     * (or the system widget shadow color) depending on the table border style.
     * </P>
     * 
     * @param e
     * @param rect
     */
    private void drawTableShadow(Event e, Rectangle rect)
    {
        Skin skin = getSkin();
        STableSkinInfo stableSkinInfo = new STableSkinInfo();

        if (!_shadowVisible)
            return;
        GC gc = e.gc;
        /* Storing the current foreground colour to restore at the end */
        Color currentFgColor = gc.getForeground();
        Rectangle pixelGroup = null;
        Color frColor = null;
        // A disposed shadowColor is not used. The system widget shadow color is used instead.
        if (shadowColor != null && ! shadowColor.isDisposed() )
        {
        	frColor =  shadowColor;
            gc.setForeground(frColor);
        }
        else{
            frColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
            gc.setForeground(frColor);
        }

        pixelGroup = new Rectangle(rect.x, rect.y, rect.width, rect.height);
        // single pixel border
        if (_tableBorderStyle == 1) {
	        if (skin != null)
	        {
	            stableSkinInfo.part = 34;
	            stableSkinInfo.state = 0;
	            skin.drawBackground(gc, pixelGroup, stableSkinInfo);
	        }
	        else
	        {
	            gcex.paintRoundRectangleShadow(gc, pixelGroup.x, pixelGroup.y, pixelGroup.width,
	                    pixelGroup.height, 0, 0, getShadowWidth(), 255, 0);
	        }
        // rounded corner border
        } else if (_tableBorderStyle == 2) {
        	if (skin != null)
	        {
	            stableSkinInfo.part = 35;
	            stableSkinInfo.state = 0;
	            skin.drawBackground(gc, pixelGroup, stableSkinInfo);
	        }
	        else
	        {	
	            // Without a skin, the rounded shadow reaches 4 pixels above and below the table
	            // rectangle.
	            pixelGroup.y-=4;
	            pixelGroup.height+=8;
	            gcex.paintRoundRectangleShadow(gc, pixelGroup.x, pixelGroup.y, pixelGroup.width,
	                    pixelGroup.height, 8, 8, getShadowWidth(), 255, 0);
	        }
        }
        gc.setForeground(currentFgColor);
    }

    /**
     * <P>
     * Description:Called when body gets focus
     * </P>
     * 
     * @param e
     */
    protected void onBodyFocusIn(Event e)
    {
        // The accessibility event is fired before the repaint.
        fireFocusAccessibilityEvent();

        // just redraw the focus item
        STableItem focusItem = getFocusItem();
        // Only the focus item and the selected items are repainted, not the whole body.
        if (focusItem != null &&
                !focusItem.isDisposed())
            focusItem.redraw();
        redrawSelectedItems();
    }

    /**
     * <P>
     * Description:Called when body loses focus
     * </P>
     * 
     * @param e
     */
    protected void onBodyFocusOut(Event e)
    {
        // The data "tableItem" marks this table as nested inside a row of a parent table. The
        // parent is then told that this nested table had focus; otherwise the record is cleared.
        Object data = getData("tableItem");

        if(data != null && data instanceof STableItem)
        {
            STableItem item = (STableItem)data;
            STable parentTable = item.getParentTable();
            parentTable.setFocusedNestedTable(this);
        }
        else
        	setFocusedNestedTable(null);

        // just redraw the focus item
        STableItem focusItem = getFocusItem();
        if (focusItem != null &&
                !focusItem.isDisposed())
            focusItem.redraw();
        redrawSelectedItems();
    }

    /**
     * Redraws the selected items
     */
    private void redrawSelectedItems()
    {
        // Null or disposed entries in the selection are skipped.
        STableItem[] selection = getSelection();
        if (selection != null && selection.length > 0) {
            for (int i = 0; i < selection.length; i++) {
                if(selection[i] != null &&
                        !selection[i].isDisposed())
                    selection[i].redraw();
            }
        }
    }

    /**
     * <p>Description: The function used to determine if this is an item for a linked table
     * check if item is not null and table exists in data to this
     * and is in the expanded state.
     */
    boolean isControlItem(STableItem item)
    {
       // This is true only for a live row whose "table" data is a live STable and whose row is
       // expanded. Other data under "table" makes the cast throw.
       if(     item != null &&
               ! item.isDisposed() &&
               item.getData("table") != null &&
               ! ((STable) item.getData("table")).isDisposed() &&
               item.isExpanded()
               )
           return true;

       return false;
    }

}
