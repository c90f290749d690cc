package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * STable is an extension of the SWT Canvas control. It offers multiple columns
 * and supports an asynchronous model
 * 
 */
public class STable extends Canvas implements StyledWidget {

    /** Used to record top item prior to scrolling **/
    private STableItem _oldTopItem;

    /** The item the last scroll moved to. **/
    private STableItem targetItem;

    private boolean _inHScroll;

    /** Is cell selection enabled */
    private boolean _cellSelectionEnabled;

    /** Used to detect if we are in an asynchronous page up / down */
    private boolean _isInPageUpDown;

    /** Used to detect if we are in a scroll operation */
    private boolean _inScroll;

    /** Is gutter selection enabled */
    private boolean gutterSelectionEnabled;

    /** Is the body in tall row mode */
    private boolean _tallRowScrollingEnabled;

    /** Keep track of the currently selected cell */
    private STableCell _selectedCell;

    /**
     * Kept within 0 to max(total width - body width, 0) by setHorizontalOrigin.
     */
    private int _horizontalOrigin;

    private int offset;

    /** Helper class to hold data while asynchronously scrolling the Table **/
    private static class ScrollContext {
        STableItem item = null;

        CollectionPosition pos = null;

        int scrollAmount = 0;

        boolean partialItem = true;

        boolean changeSelection = false;

        boolean selectFromAnchor = false;

        boolean resetSelection = false;

        /**
         * Carried into the fetch callback so the retry passes the count plus one.
         */
        int recurseCount = 0;

        boolean changeFocus = false;

        ScrollContext() {
        }
    }

    /** Used to hold the current body area of the Table */
    Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

    /**
     * When either freeze flag is set, horizontal scrolling repaints the body instead of copying
     * its pixels.
     */
    boolean isFreezeLeft;

    boolean isFreezeRight;

    int leftFreezeColumnWidth = 0;

    int rightFreezeColumnWidth = 0;

    /**
     * Scrolls the Table down a single page
     */
    public void scrollPageDown() {
        // Blocks re-entry while an earlier scroll, possibly waiting for an asynchronous fetch, is
        // still running. fetchInterruptted clears the flag.
        if (_inScroll) {
            return;
        }
        // Special case where we cannot scroll
        if (_tallRowScrollingEnabled && ScrollHelper.isScrollPageDownTallTableItem(this)) {
            _inScroll = false;
            return;
        }
        _inScroll = true;
        final STableItem bottomItem = getBottomItem(false);
        // Nothing is below, but verticalScrollComplete still runs as it does for a completed
        // scroll.
        if (bottomItem == null || isLastestItem(bottomItem, getRootItem())) {
            // no move if the bottom Item is the last Item or null
            verticalScrollComplete();
            return;
        }
        // One page is the body's current height in pixels.
        final int moveDist = bodyClientArea.height;
        // compute items in a page
        try {
            // The returned item is discarded; the call only checks that a full page below the
            // bottom item is already loaded. If it is not, the fetch runs first and the page down
            // completes in the callback.
            calcDestItem(getBottomItem(true), moveDist, true);
        } catch (NoSuchTableItemException e) {
            int itemsToFetch = convertPixelsToItems(moveDist);
            // If we get here then the move distance down will hit an unfetched
            // region or cross a parent / child boundary.
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            scrollPageDownComplete();
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }

                    });
            return;
        }
        scrollPageDownComplete();
    }

    /**
     * Performs necessary processing upon completion of page down operation.
     * Should be called internally only.
     */
    private void scrollPageDownComplete() {
        // The bottom item, partial or not, becomes the new top. When one tall item fills the view
        // (bottom equals top), the next item is used instead so the page down still moves.
        final STableItem bottomItem = getBottomItem(true);
        final STableItem topItem = getTopItem();
        _oldTopItem = topItem;
        if (bottomItem == topItem) {
            final STableItem nextItem = getNextItem(bottomItem);
            if ((nextItem != null) && !nextItem.isDisposed()) {
                // sets the top item to the next item
                setTopItemInternal(nextItem);
            }
        } else {
            // sets the top item to the last item in a view
            setTopItemInternal(getBottomItem(true));
        }

        hideOldVisibleControls();
        verticalScrollComplete();
    }

    /**
     * Scrolls the Table to the first page. The horizontal position is
     * unaffected.
     */
    public void scrollToFirstPage() {
        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPosition(getFirstCollectionPosition());
    }

    /**
     * Scrolls the Table to the last page. The horizontal position is
     * unaffected
     */
    public void scrollToLastPage() {
        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPosition(getLastCollectionPosition());
    }

    public void scrollLineLeft() {
        scrollLineLeft(true);
    }

    private void scrollLineLeft(boolean selectionTraverse) {
        // In cell selection mode without traversal, the view scrolls only enough to bring the
        // selected cell fully into view. The public overload passes true, so it always scrolls by
        // one line.
        if (_cellSelectionEnabled && (_selectedCell != null) && !selectionTraverse) {
            Rectangle bounds = getCellBounds(_selectedCell.getParentRow(),
                    _selectedCell._parentColumn);
            if (bounds.x < 0) {
                scrollHorizontal(bounds.x);
            } else if ((bounds.x + bounds.width) > bodyClientArea.width) {
                scrollHorizontal((bounds.x + bounds.width) - bodyClientArea.width);
            }
        } else {
            if (getBody().getHorizontalBar() != null) {
                scrollHorizontal(-getBody().getHorizontalBar().getIncrement());
            } else {
                // With no horizontal bar, one line is the average character width.
                scrollHorizontal(-getAveCharWidth());
            }
        }
    }

    public void scrollLineRight() {
        scrollLineRight(true);
    }

    private void scrollLineRight(boolean selectionTraverse) {
        if (_cellSelectionEnabled && (_selectedCell != null) && !selectionTraverse) {
            Rectangle bounds = getCellBounds(_selectedCell.getParentRow(),
                    _selectedCell._parentColumn);
            if (bounds.x < 0) {
                scrollHorizontal(bounds.x);
            } else if ((bounds.x + bounds.width) > bodyClientArea.width) {
                scrollHorizontal((bounds.x + bounds.width) - bodyClientArea.width);
            }
        } else {
            if (getBody().getHorizontalBar() != null) {
                scrollHorizontal(getBody().getHorizontalBar().getIncrement());
            } else {
                scrollHorizontal(getAveCharWidth());
            }
        }
    }

    public void scrollPageLeft() {
        if ((getBody() == null) || getBody().isDisposed()) {
            return;
        }
        final ScrollBar scrollBar = getBody().getHorizontalBar();
        // Does nothing when the body is disposed or the horizontal bar is missing or hidden. One
        // page is the body width.
        if ((scrollBar == null) || scrollBar.isDisposed() || !scrollBar.isVisible()) {
            return;
        }
        scrollHorizontal(-bodyClientArea.width);
    }

    public void scrollPageRight() {
        if ((getBody() == null) || getBody().isDisposed()) {
            return;
        }
        final ScrollBar scrollBar = getBody().getHorizontalBar();
        if ((scrollBar == null) || scrollBar.isDisposed() || !scrollBar.isVisible()) {
            return;
        }
        scrollHorizontal(bodyClientArea.width);
    }

    void scrollAndSelect(final STableItem fromItem, final int scrollAmount,
            final boolean partialItem, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final int recurseCount,
            final boolean setTopItem) {
        // recurseCount rises only when a fetch completes and the scroll is retried, so a scroll
        // gets at most three fetch attempts (counts 0, 1 and 2). Separator retries pass the same
        // count, so they are bounded only by the first and last item checks.
        if ((fromItem == null) || (scrollAmount == 0) || (recurseCount > 2)) {
            // bad parameters or too many recursions, abort scroll
            _isInPageUpDown = false;
            return;
        }
        _oldTopItem = getTopItem();
        Object data = null;
        STableItem destItem = null;
        STableItem curItem = fromItem;
        int moveDist = scrollAmount;
        final int viewHeight = bodyClientArea.height;
        try {
            // calculate an item based on current item and move distance
            destItem = calcDestItem(curItem, moveDist, partialItem);
        } catch (NoSuchTableItemException e) {
            // One item more than a full page is requested.
            int itemsToFetch = convertPixelsToItems(viewHeight) + 1;
            if (moveDist <= 0) {
                int offset = curItem.getCollectionPosition().getOffset();
                if (itemsToFetch > offset) {
                    // An upward scroll fetches no more than the rows above the current item. For
                    // example, a page of 10 items asks for 11, and from offset 5 that is cut to 4.
                    itemsToFetch = offset - 1;
                }
            }
            // If we get here then the move distance down will hit an unfetched
            // region or cross a
            // parent / child boundary.
            if (gutterSelectionEnabled && !isAutoScroll(true)) {
                // The selection margin's autoscroll is set to 0 while the fetch runs unless
                // isAutoScroll(true) holds, and also when the fetch is interrupted.
                getSelectionMargin().setAutoScroll(0);
            }
            // setTopItem is not stored here; the callback captures it from the final parameter.
            final ScrollContext scrollCtx = new ScrollContext();
            scrollCtx.item = fromItem;
            scrollCtx.scrollAmount = scrollAmount;
            scrollCtx.partialItem = partialItem;
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.recurseCount = recurseCount;
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            // The direction comes from the sign of the saved amount. A zero amount
                            // never gets here because of the guard at the top.
                            handleFetchComplete(scrollCtx.scrollAmount >= 0 ? SWT.DOWN : SWT.UP,
                                    scrollCtx.item);
                            scrollAndSelect(scrollCtx.item, scrollCtx.scrollAmount,
                                    scrollCtx.partialItem, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.recurseCount + 1, setTopItem);
                        }

                        public void fetchInterruptted() {
                            _isInPageUpDown = false;
                            if (gutterSelectionEnabled) {
                                getSelectionMargin().setAutoScroll(0);
                            }
                        }
                    });
            return;
        }

        _isInPageUpDown = false;
        if ((fromItem == destItem) && (scrollAmount < 0)) {
            final STableItem newDestItem = getPrevItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then simply set to the
                // previous
                // item
                destItem = newDestItem;
            }
        }
        if ((fromItem == destItem) && (scrollAmount > 0)) {
            final STableItem newDestItem = getNextItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then there is only one
                // item left in view.
                // scroll the last item to top
                curItem = newDestItem;
                destItem = curItem;
            }
        }
        // A destination that can be neither selected nor focused ends the scroll with the view
        // unchanged, and targetItem keeps its old value.
        if (destItem != null && !destItem.isSelectable() && !destItem.isFocusable()) {
            return;
        } else if ((destItem != null) && destItem.isSeparator()) {
            // do another recursive scroll if we hit a separator
            // move an increment in the direction of scroll
            if (scrollAmount > 0) {
                if (!getRootItem().isLastItem(destItem)) {
                    // Adding the separator's height moves the next attempt past it. At the last or
                    // first item the scroll stops without moving.
                    scrollAndSelect(curItem, scrollAmount + destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            } else {
                if (!getRootItem().isFirstItem(destItem)) {
                    scrollAndSelect(curItem, scrollAmount - destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            }
            return;
        }

        if (changeSelection && (destItem != null)) {
            internalSelect(destItem, selectFromAnchor, resetSelection, false, true);
        }

        if (!setTopItem) {
            // sets the bottom item to the last item in a page or first item in
            // a
            // page
            if (destItem != null) {
                showItem(destItem);
            }
        } else {
            // curItem is fromItem unless the single-item case above advanced it.
            setTopItemInternal(curItem);

            // if at the last item, keep the last position at the bottom
            if (isLastestItem(destItem, getRootItem())) {
                ensureLastPositionAtBottom(SWT.NONE, null);
            }

            // In case the new top item is partially visible
            justify(false);

            // necessary in case we scrolled below the bottom
            redraw();
        }

        // Recorded on every path that completes the move, whether or not setTopItem is set.
        targetItem = destItem;
    }

    void scrollAndSetFocus(final STableItem fromItem, final int scrollAmount,
            final boolean partialItem, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final int recurseCount,
            final boolean setTopItem) {
        // Same flow as scrollAndSelect, but it moves focus instead of selection. It does not cap
        // upward fetches, check whether the item is selectable, or call handleFetchComplete.
        if ((fromItem == null) || (scrollAmount == 0) || (recurseCount > 2)) {
            // bad parameters or too many recursions, abort scroll
            _isInPageUpDown = false;
            return;
        }
        _oldTopItem = getTopItem();
        Object data = null;
        STableItem destItem = null;
        STableItem curItem = fromItem;
        final int moveDist = scrollAmount;
        final int viewHeight = bodyClientArea.height;
        try {
            // calculate an item based on current item and move distance
            destItem = calcDestItem(curItem, moveDist, partialItem);
        } catch (NoSuchTableItemException e) {
            final int itemsToFetch = convertPixelsToItems(viewHeight) + 1;
            // If we get here then the move distance down will hit an unfetched
            // region or cross a
            // parent / child boundary.
            final ScrollContext scrollCtx = new ScrollContext();
            scrollCtx.item = fromItem;
            scrollCtx.scrollAmount = scrollAmount;
            scrollCtx.partialItem = partialItem;
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.recurseCount = recurseCount;
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            scrollAndSetFocus(scrollCtx.item, scrollCtx.scrollAmount,
                                    scrollCtx.partialItem, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.recurseCount + 1, setTopItem);
                        }

                        public void fetchInterruptted() {
                            _isInPageUpDown = false;
                        }
                    });
            return;
        }

        _isInPageUpDown = false;
        if ((fromItem == destItem) && (scrollAmount < 0)) {
            final STableItem newDestItem = getPrevItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then simply set to the
                // previous
                // item
                destItem = newDestItem;
            }
        }
        if ((fromItem == destItem) && (scrollAmount > 0)) {
            final STableItem newDestItem = getNextItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then there is only one
                // item left in view.
                // scroll the last item to top
                curItem = newDestItem;
                destItem = curItem;
            }
        }

        // do another recursive scroll if we hit a separator
        if ((destItem != null) && destItem.isSeparator()) {
            // move an increment in the direction of scroll
            if (scrollAmount > 0) {
                if (!getRootItem().isLastItem(destItem)) {
                    scrollAndSetFocus(curItem, scrollAmount + destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            } else {
                if (!getRootItem().isFirstItem(destItem)) {
                    scrollAndSetFocus(curItem, scrollAmount - destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            }
            return;
        }

        if (!setTopItem) {
            if (destItem != null) {
                // Focus is set before the view moves in both branches.
                setFocusItem(destItem);
                showItem(destItem);
            }
        } else {
            if (destItem != null) {
                setFocusItem(destItem);
            }

            setTopItemInternal(curItem);

            // if at the last item, keep the last position at the bottom
            if (isLastestItem(destItem, getRootItem())) {
                ensureLastPositionAtBottom(SWT.NONE, null);
            }

            // In case the new top item is partially visible
            justify(false);

            // necessary in case we scrolled below the bottom
            redraw();
        }

        targetItem = destItem;
    }

    public void scrollHorizontal(int scrollAmount) {
        scrollHorizontal(scrollAmount, false);
    }

    public void scrollHorizontal(int scrollAmount, boolean ignoreInVisible) {

        // Only scroll if the horizontal bar is visible,
        // or if we are asked to ignore the visibility then scroll any way
        ScrollBar verticalBar = null;
        // Holds the body's horizontal bar. Unless ignoreInVisible is set, a missing or hidden bar
        // means no scroll.
        verticalBar = getBody().getHorizontalBar();

        if (!ignoreInVisible
                && ((verticalBar == null) || (verticalBar != null && !verticalBar.isVisible()))) {
            return;
        }

        final int oldHorizontalOrigin = getHorizontalOrigin();
        int newHorizontalOrigin = oldHorizontalOrigin + scrollAmount;

        // test the one boundary condition (starting bounds)
        if (newHorizontalOrigin < 0) {
            newHorizontalOrigin = 0;
        }

        final int viewWidth = bodyClientArea.width;
        final int viewHeight = bodyClientArea.height;

        // test the other boundary condition (ending bounds)
        final int totalWidth = getWidth();
        // The origin cannot exceed totalWidth - viewWidth. For example, total 800, view 300 and
        // origin 450 + 100 gives 500. If content is narrower than the view this is negative, and
        // setHorizontalOrigin raises it to 0.
        if (newHorizontalOrigin > (totalWidth - viewWidth)) {
            newHorizontalOrigin = totalWidth - viewWidth;
        }
        // The shift is always non-negative, and scrollAmount's sign gives the direction. With a
        // view 300 wide, a shift of 150 or more is repainted rather than copied.
        final int shift = Math.abs(newHorizontalOrigin - getHorizontalOrigin());
        // Do not use scroll when the table is in vertical mode
        if (shift >= (viewWidth >> 1) || isVerticalDisplay()) {
            // if they scroll more than half of the screen at a time
            // then we will not gain any performance using scroll(4..)
            setHorizontalOrigin(newHorizontalOrigin);

            getBody().redraw();
            if (getHeaderVisible()) {
                getHeader().redraw();
            }
            redrawGutter();

            _inHScroll = false;
            return;
        }

        // Pending paints are flushed before pixels are copied so stale damage is not shifted with
        // them. The focus indicator is hidden so it is not copied, and it is shown again after the
        // origin changes.
        getBody().update();

        hideFocus();
        final int leftFreeColumnWidth = getLeftFreezeColumnWidth();
        final int rightFreeColumnWidth = getRightFreezeColumnWidth();
        final boolean isFreezeColumnScrolled = isFreezeLeft || isFreezeRight;

        // Refresh exposed regions.
        if (scrollAmount > 0) {
            if (!isFreezeColumnScrolled) {
                // Moving right copies the body content left by shift and exposes a strip on the
                // right. With frozen columns the body is not copied and is repainted in full
                // below.
                getBody().scroll(0, 0, shift, 0, viewWidth - shift, viewHeight, true);
            }
            if (getHeaderVisible()) {
                final Canvas header = getHeader();
                final Rectangle headerBounds = header.getClientArea();
                // The copied header region starts after the left frozen columns and excludes the
                // right ones, so frozen headers stay fixed. For example, width 500, shift 40, left
                // 100 and right 60 copies 300 pixels from x=140 to x=100.
                header.scroll(leftFreeColumnWidth, 0, shift + leftFreeColumnWidth, 0,
                        bodyClientArea.width - shift - leftFreeColumnWidth
                                - rightFreeColumnWidth, headerBounds.height, true);
            }
        } else {
            if (!isFreezeColumnScrolled) {
                getBody().scroll(shift, 0, 0, 0, viewWidth - shift, viewHeight, true);
            }
            if (getHeaderVisible()) {
                final Rectangle headerBounds = getHeader().getClientArea();
                getHeader().scroll(shift + leftFreeColumnWidth, 0, leftFreeColumnWidth, 0,
                        bodyClientArea.width - shift - leftFreeColumnWidth
                                - rightFreeColumnWidth, headerBounds.height, true);
            }
        }

        setHorizontalOrigin(newHorizontalOrigin);

        showFocus();
        if (getHeaderVisible()) {
            getHeader().redraw();
        }
        // On carbon, or with frozen columns, repaint the whole body
        if (SWT.getPlatform().equals("carbon") || isFreezeColumnScrolled) {
            getBody().redraw();
            redrawGutter();
        }
        _inHScroll = false;
    }

    /**
     * Keeps the origin within 0 to max(totalWidth - viewWidth, 0). For example, total 200 and view
     * 300 gives 0.
     */
    private void setHorizontalOrigin(int aHorizontalOrigin) {
        _horizontalOrigin = aHorizontalOrigin;
        if (_horizontalOrigin < 0) {
            _horizontalOrigin = 0;
        }
        // test the other boundary condition (ending bounds)
        final int viewWidth = bodyClientArea.width;
        final int totalWidth = getWidth();
        if (_horizontalOrigin > (totalWidth - viewWidth)) {
            _horizontalOrigin = Math.max(totalWidth - viewWidth, 0);
        }
    }

    public void scrollToPosition(final int screenPosition) {

        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPositionInternal(screenPosition, false, false, false, false);
    }

    /**
     * True when the thumb reaches the end of the range. For example, maximum 100, page increment
     * 20 and position 80 gives 100 >= 100, so the last item is the target.
     */
    private boolean scrollToBottom(int scrollbarPosition) {
        Canvas body = this.getBody();
        ScrollBar vbar = body.getVerticalBar();

        int maxSlider = vbar.getMaximum();
        int hiddenArea = vbar.getPageIncrement();
        if (hiddenArea + scrollbarPosition >= maxSlider) {
            return true;
        }
        return false;

    }

    /**
     * Should be used internally only. It will be called on the SWT event
     * thread. Although it is defined as a non-private method so that the
     * ScrollPositionHandler can utilize this method.
     */
    void scrollToPositionInternal(final int scrollbarPosition, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final boolean changeFocus) {
        STableItem item = null;
        CollectionPosition pos = new CollectionPosition(0, 0);

        final boolean scrollToBottom = scrollToBottom(scrollbarPosition);

        if (scrollToBottom) {
            STableItem parent = getRootItem();
            Object children = null;
            STableItem tempItem = null;
            // Descends through the last child of each expanded parent to reach the deepest last
            // row. If a last position is not yet fetched, the loop stops with pos set to that
            // position, item stays null, and the fetch below uses pos.
            do {
                pos = parent.getLastPosition();
                tempItem = parent.getItem(pos);
                if (tempItem != null) {
                    parent = tempItem;
                }
            } while ((tempItem != null) && parent.hasChildren() && parent.isExpanded());

            // tempItem is null only when the last position is not loaded yet, so item stays null
            // and a fetch follows.
            if (tempItem != null) {
                item = tempItem;
            }
        } else {
            item = getItemByScreenIndex(scrollbarPosition, pos);
        }

        int dist = bodyClientArea.height;
        if (item == null) {
            // we need to fetch items
            int fetchType = Integer.MIN_VALUE;

            final STableItem topItem = getTopItem();
            CollectionPosition topPos = topItem.getCollectionPosition();
            // A top item without a position counts as equal, so bit 1 is chosen unless the scroll
            // goes to the end.
            int compare = topPos == null ? 0 : topPos.compareTo(pos);
            if (!scrollToBottom && compare <= 0) {
                fetchType |= 1;
            } else {
                fetchType |= 2;
            }

            final int initialDist = dist;
            final int itemsToFetch = convertPixelsToItems(initialDist);
            final CollectionPosition fixedPos = pos;
            final ScrollContext scrollCtx = new ScrollContext();
            final STableItem parent = getRootItem();
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.changeFocus = changeFocus;

            // If the size of compareTo's result exceeds the page's item count, the fetch is
            // anchored at the target position; otherwise it is anchored at the current top item.
            fireFetchEvent(parent, (Math.abs(compare) > itemsToFetch ? fixedPos : topItem),
                    itemsToFetch, fetchType, null, !SWT.getPlatform().equals("carbon"),
                    new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            STableItem item1 = parent.getItem(fixedPos);
                            // When the end was requested and the fetched position is still
                            // missing, the last item is used instead.
                            if (scrollToBottom && !parent.getLastPosition().equals(fixedPos)
                                    && item1 == null) {
                                // fall back to the last item when the requested
                                // position is no longer present
                                item1 = parent.getLast(true, true);
                            }
                            scrollToPositionComplete(item1, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.changeFocus);
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }
                    });
            return;
        }

        // When the target is at the end, the distance is made negative so calcDestItem walks one
        // page up from the last item and that item becomes the top. A full last page then stays
        // visible.
        if (scrollToBottom(scrollbarPosition)) {
            // If the destination row should be the last item in the table
            // then scroll upwards from it by a page
            dist = -dist;
        }

        try {
            if (dist < 0) {
                item = calcDestItem(item, dist, false);
            } else {
                // A downward result is discarded; the call only confirms a page below the target
                // is loaded, and item stays the one to show at the top.
                calcDestItem(item, dist, true);
            }
        } catch (NoSuchTableItemException e) {
            int itemsToFetch = convertPixelsToItems(Math.abs(dist));
            final ScrollContext context = new ScrollContext();
            context.item = item;
            context.changeSelection = changeSelection;
            context.selectFromAnchor = selectFromAnchor;
            context.resetSelection = resetSelection;
            context.changeFocus = changeFocus;

            int fetchType = Integer.MIN_VALUE;
            if (dist >= 0) {
                fetchType |= 1;
            } else {
                fetchType |= 2;
            }
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, fetchType, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            // Completes with the original target item, not the destination
                            // computed above. The fetch only loads the rows that completing needs.
                            scrollToPositionComplete(context.item, context.changeSelection,
                                    context.selectFromAnchor, context.resetSelection,
                                    context.changeFocus);
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }
                    });
            return;
        }

        scrollToPositionComplete(item, changeSelection, selectFromAnchor, resetSelection,
                changeFocus);
    }

    /**
     * Show the row or scroll the table to show the row located at the specified
     * position in the table.
     * 
     */
    public void scrollToPosition(CollectionPosition position) {

        // Unlike the int overload, this neither checks nor sets _inScroll.
        scrollToPositionInternal(getRootItem(), position, false, false, false, false);
    }

    /**
     * Helper method to scroll to a position and fire select if needed.
     * 
     * @param position {@link CollectionPosition} whose item should be scrolled
     *            to
     * @param selection if true, select the item at the specified position
     * @param anchor if selectFromAnchor was true, then the group of selected
     *            items should be selected from the anchor to the location
     *            specified by the position. Else just select from last row
     *            selected
     * @param resetSelection if true, clear all selections except the one that
     *            was selected
     */
    private void scrollToPositionAndSelect(CollectionPosition position, boolean selection,
            boolean anchor, boolean resetSelection) {

        scrollToPositionInternal(getRootItem(), position, selection, anchor, resetSelection, true);
    }

}
