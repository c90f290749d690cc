package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class STable extends Canvas implements StyledWidget {
	// item hit by the first click of a double click
	private STableItem firstMouseClickItem;
	
	private boolean doubleClickHappened = false;

	private List _quickFindListeners;

	private LinkedList _selectionList;

	private static boolean _isMac = SWT.getPlatform().equals("carbon");

	private boolean gutterSelectionEnabled;

	private boolean _tallRowScrollingEnabled;

	private boolean horizontalScrollOnArrowKey = true;

    // cell selection by keyboard
    private boolean _cellSelectionEnabled;

    // is calling pageup/pagedown   
    private boolean _isInPageUpDown;

    private STableCell _selectedCell;

	// whether the focus is changed by keyboard
	private boolean _isChangeFocusThroKeyboard;

	private int[] _ignoredKeyEvents = null;

	Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

	private KeyStatusUtil keySatus;
    
	/**
	 * Scroll context class used to store data passed to scrollAndSelect
	 */
	private static class ScrollContext {
		/**
		 * Table item from which the scroll is to start from
		 */
		STableItem item = null;

		/**
		 * Collection position used for scrolling
		 */
		CollectionPosition pos = null;

		/**
		 * Amount to scroll, in pixels
		 */
		int scrollAmount = 0;

		/**
		 * boolean flag to indicate whether partial items should be included at
		 * the end of the scroll
		 */
		boolean partialItem = true;

		/**
		 * boolean flag to indicate whether to change selection during scroll
		 */
		boolean changeSelection = false;

		/**
		 * boolean flag to indicate whether to change selection from anchor
		 */
		boolean selectFromAnchor = false;

		/**
		 * boolean flag to indicate whether to reset the selection
		 */
		boolean resetSelection = false;
		
		/**
		 * internal parameter used for number of recursive calls that have
		 * occurred because of fetches
		 */
		int recurseCount = 0;

		/*
		 * determines whether the focus is changed
		 */
		boolean changeFocus = false;
		
		ScrollContext() {
		}
	}

    private boolean changeFocusWhenArrowUpDown;
	
	/**
	 * Moves one row up or down from item and returns the destination row. Returns null when rows
	 * beyond the loaded range must be fetched first; the move then continues in scrollAndSelect
	 * after the fetch, without changing selection.
	 */
	private STableItem moveOneLineAndFetch(final STableItem item, boolean next) {
		// The step is one pixel more than the row height so the scroll crosses into the adjacent
		// row; a 20-pixel row scrolls 21 pixels, negated for an upward move.
		int scrollAmount = item.getHeight() + 1;
		if (!next)
			scrollAmount = -scrollAmount;

		STableItem dest = null;
		int height = bodyClientArea.height;
		int recurseCount = 0;		
		try {
			dest = calcDestItem(item, scrollAmount, true);		
		} catch (NoSuchTableItemException e) {			
			// convert heightScrolled to amount of items
			// one more to account for modulus
			int items = convertPixelsToItems(height) + 1;			
			final ScrollContext scrollCtx = new ScrollContext();
			scrollCtx.item = item;
			scrollCtx.scrollAmount = scrollAmount;
			scrollCtx.partialItem = true;
			scrollCtx.changeSelection = false;
			scrollCtx.selectFromAnchor = false;
			scrollCtx.resetSelection = false;
			scrollCtx.recurseCount = recurseCount;
			
			// Requests a page's worth of rows rather than just the one needed, so the follow-up
			// scroll has rows to land on.
			fireFetchEvent(e.parent, e.lastItem, items, e.type, null,
						new FetchCompleteListener() {
							public void fetchComplete(Object index) {								
								// recurseCount is raised by one so scrollAndSelect can tell this
								// call came from a completed fetch.
								scrollAndSelect(scrollCtx.item, scrollCtx.scrollAmount,
										scrollCtx.partialItem, scrollCtx.changeSelection,
										scrollCtx.selectFromAnchor, scrollCtx.resetSelection, scrollCtx.recurseCount + 1, false);
							}
							public void fetchInterruptted() {							
							}
						}
					);
			// dest is still null on this path, so the finally block below shows nothing.
			return dest;
		}finally{
			// Runs on both paths; scrolls only when the destination lies above the top item or
			// below the bottom item.
			if (dest != null && (dest.isBefore(getTopItem()) ||
					getBottomItem(false).isBefore(dest))){
				showItem(dest);
			}
		}
		return dest;
	}
    
    /**
     * In horizontal display a cell is hidden exactly when its column is hidden. In vertical
     * display the cell is visible only if its column index appears in some row of the vertical
     * layout; any exception while reading the layout counts as not visible.
     */
    private boolean isNotVisible(STableCell cell) {
        if (!isVerticalDisplay()) {
            return cell._parentColumn.isHidden();

        }
        // Vertical case
        {
            int columnIdx = cell._parentColumn.getIndex();
            int rowCount = getVerticalLayout().size();
            try {
                for (int row = 0; row < rowCount; row++) {
                    List rowList = (List) getVerticalLayout().get(row);

                    for (int col = 0; col < rowList.size(); col++) {
                        if (((Integer)rowList.get(col)).intValue() == columnIdx)
                            return false;
                    }
                }
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Moves the selected cell one step for an arrow key and does nothing when no cell is selected.
     * Up and down keep the column; left and right skip hidden cells and wrap to the previous or
     * next row at either edge.
     */
    private void moveCellSelection(int keycode) {
		if (_selectedCell == null)
			return;

		STableItem item = _selectedCell.getParentRow();
		int type = -1;

		int columnIdx;
		// Horizontal display uses the visual index so left and right follow the drawn column
		// order; vertical display uses the model index, which is what the vertical layout stores.
		if (!isVerticalDisplay())
			columnIdx = _selectedCell._parentColumn.getVisualIndex();
		else
			columnIdx = _selectedCell._parentColumn.getIndex();

		STableCell nextCell = null;
		switch (keycode) {

		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			STableItem destItem = moveOneLineAndFetch(item, (keycode == SWT.ARROW_DOWN));
			if (destItem != null)
				nextCell = destItem.getCell(columnIdx);
			break;

		case SWT.ARROW_LEFT:
			if (columnIdx > 0) {
				// Stops at column 0 even if that cell is hidden; the visibility check below then
				// falls through to wrapping.
				do {
					columnIdx--;
					nextCell = item.getCell(columnIdx);
				} while (columnIdx > 0 && isNotVisible(nextCell));

				if (!isNotVisible(nextCell)) {
					setSelectedCell(nextCell);
					return;
				}
			}

			if (columnIdx == 0) {
				STableItem previous = moveOneLineAndFetch(item, false);
				if (previous != null && previous != item) {
					int previousColumnCount = previous.getCellCount() - 1;
					do {
						nextCell = previous.getCell(previousColumnCount--);
					} while (previousColumnCount > 0 && isNotVisible(nextCell));
					setSelectedCell(nextCell);
				} else {
					return;
				}
			}

			break;
		case SWT.ARROW_RIGHT:
			// Starts as the current cell so the final setSelectedCell keeps it when there is
			// nowhere to move.
			nextCell = _selectedCell;
			if (columnIdx < item.getCellCount() - 1) {
				do {
					columnIdx++;
					nextCell = item.getCell(columnIdx);
				} while (columnIdx < item.getCellCount() - 1 && isNotVisible(nextCell));

				if (!isNotVisible(nextCell)) {
					setSelectedCell(nextCell);
					return;
				}
			}

			if (columnIdx == item.getCellCount() - 1) {
				STableItem next = moveOneLineAndFetch(item, true);
				if (next != null && next != item) {
					int nextColumnCount = 0;
					do {
						nextCell = next.getCell(nextColumnCount++);
					} while (nextColumnCount < item.getCellCount() - 1 && isNotVisible(nextCell));
					setSelectedCell(nextCell);
				} else {
					return;
				}
			}
			break;
		}
		if (nextCell != null) {
			setSelectedCell(nextCell);
		}
	}
    
	/**
	 * Handles keys in the table body. Returns early when the table is inactive, there is no focus
	 * item, or the key code is listed in _ignoredKeyEvents.
	 */
	private void onBodyKeyDown(Event event) {
		if (!isTableActive())
			return;
        final STableItem item = getFocusItem();

		if (item == null)
			return;
		if (_ignoredKeyEvents != null) {
			for (int i = 0; i < _ignoredKeyEvents.length; i++)
				if (event.keyCode == _ignoredKeyEvents[i])
					return;
		}

		boolean shift = (event.stateMask & SWT.MOD2) != 0; //SHIFT
		boolean ctrl = (event.stateMask & SWT.MOD1) != 0; // COMMAND on Mac
		// A single-selection table treats Shift and Ctrl/Command as unpressed, so every key acts
		// as a plain move.
		if (!allowsMultipleSelection()) {
			shift = false;
			ctrl = false;
		}

		final boolean isShiftExtend = shift;
		final boolean isMultiSelectSwitch = ctrl;

		switch (event.keyCode) {
		case SWT.SHIFT:
		case SWT.CONTROL:
			setShowFocusMode(true);
			showFocus();
			break;
		// cursor keys
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			{
				// While _isInPageUpDown is set, further up/down and page keys are ignored, so a
				// move still waiting on a fetch is not stacked with another.
				if (_isInPageUpDown)
					return;

				// With tall rows a key may scroll inside the current row; when the helper does
				// that, focus stays on the same row.
				if (_tallRowScrollingEnabled) {
					if (event.keyCode == SWT.ARROW_UP) {
						if (ScrollHelper.isScrollUpTallTableItem(this, true))
							return;
					} else if (ScrollHelper.isScrollDownTallTableItem(this)) {
						return;
					}
				}

				final boolean next = (event.keyCode == SWT.ARROW_DOWN);
				_isInPageUpDown = true;
				_isChangeFocusThroKeyboard = true;

				// The cell moves before the row move below.
				if (_cellSelectionEnabled)
					moveCellSelection(event.keyCode);

				// with gutter selection, shift + up/down toggles the adjacent item
				if (gutterSelectionEnabled) {
					if (isShiftExtend) {
						toggleSelectNextPrev(event, item, next, true);
					} else {
						moveToNextPrev(item, next, isShiftExtend, isMultiSelectSwitch);
					}
				} else {
					hideOldVisibleControls();
					moveToNextPrev(item, next, isShiftExtend, isMultiSelectSwitch);
				}
				break;
			}
		case SWT.ARROW_LEFT:
			{
				if (horizontalScrollOnArrowKey) {
					if (_cellSelectionEnabled)
						moveCellSelection(event.keyCode);
					if (isMultiSelectSwitch)
						scrollPageLeft();
					else
						scrollLineLeft(false);
					getBody().redraw();
				}
				break;
			}
		case SWT.ARROW_RIGHT:
			{
				if (horizontalScrollOnArrowKey) {
					if (_cellSelectionEnabled)
						moveCellSelection(event.keyCode);
					if (isMultiSelectSwitch)
						scrollPageRight();
					else
						scrollLineRight(false);
					getBody().redraw();
				}
				break;
			}
		case SWT.PAGE_UP:
		case SWT.PAGE_DOWN:
			{
				if (_isInPageUpDown)
					return;

				if (_tallRowScrollingEnabled) {
					if (event.keyCode == SWT.PAGE_UP) {
						if (ScrollHelper.isScrollPageUpTallTableItem(this, true))
							return;
					} else if (ScrollHelper.isScrollPageDownTallTableItem(this)) {
						return;
					}
				}

				_isInPageUpDown = true;
				_isChangeFocusThroKeyboard = true;

				// if page is extend, we will set this as the anchor item
				if (!isShiftExtend && !isMultiSelectSwitch) {
					// A plain page key clears the anchor; with a modifier the existing anchor is
					// kept, or the focus item becomes the anchor.
					setAnchorItem(null);
				} else if (getAnchorItem() == null) {
					setAnchorItem(getFocusItem());
				}

				final STableItem currentFocus = item;
				final STableItem fromItem;
				// Page down works from the last visible row, page up from the first.
				if (event.keyCode == SWT.PAGE_DOWN) {
					fromItem = getBottomItem(false);
				} else {
					fromItem = getTopItemInternal();
				}
				hideOldVisibleControls();

				if (currentFocus == fromItem){
					// the focus already is on the edge item, so scroll a page
					int scrollAmount = bodyClientArea.height;
					boolean partialItem = false;
					if (event.keyCode == SWT.PAGE_UP) {
						scrollAmount = -scrollAmount;
						partialItem = false;
					}

					final boolean ischangeSelection = true;
					final boolean isSetTopItem = (event.keyCode == SWT.PAGE_DOWN);
					final int recurseCount = 0;
					final int fScrollAmount = scrollAmount;
					final boolean fPartialItem = partialItem;

					if (isShiftExtend) {
						// On Mac the selecting scroll runs in a scheduled DisplayUIJob instead of
						// inside this key handler.
						if (_isMac && ischangeSelection){
							new DisplayUIJob("onBodyKeyDownPostUIJob") {
								public void runInUIThread() {
									scrollAndSelect(fromItem, fScrollAmount, fPartialItem,
											ischangeSelection, isShiftExtend, ischangeSelection, recurseCount, isSetTopItem);
								}
							}.schedule();
						}else{
							scrollAndSelect(fromItem, scrollAmount, partialItem,
								ischangeSelection, isShiftExtend, ischangeSelection, recurseCount, isSetTopItem);
						}
					} else {
						// Treat ctrl + PG_DN and PG_DN the same if gutter
						// selection is not enabled
						final boolean isChangeSel = (getGutterSelectionEnabled()) ? false : isMultiSelectSwitch == false;
						if (isChangeSel) {
							if (_isMac) {
								new DisplayUIJob("onBodyKeyDownPostUIJob") {
									public void runInUIThread() {
										scrollAndSelect(fromItem, fScrollAmount, fPartialItem,
												isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
									}
								}.schedule();
							}else{
								scrollAndSelect(fromItem, scrollAmount, partialItem,
									isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
							}
						} else {
							// When selection is not to change, only the focus moves.
							scrollAndSetFocus(fromItem, scrollAmount, partialItem,
									isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
						}
					}
				} else {
					// move to the edge item of the visible page first
					if (!isShiftExtend && (getGutterSelectionEnabled() || isMultiSelectSwitch))
						setFocusItem(fromItem);
					else {
						// A row holding a nested table under the "table" data key has that table
						// scrolled back to its top before the row is selected.
						if (isControlItem(fromItem)) {
							STable subTable = (STable) fromItem.getData("table");
							subTable.setLocation(subTable.getLocation().x, 0);
							fromItem.setControlScrollAmount(0);
							justify();
							redraw();
						}
						internalSelect(event, fromItem, isShiftExtend, true, true, true);
					}
					// This branch completes without a fetch, so the flag is cleared here.
					_isInPageUpDown = false;
				}
				break;
			}
		case SWT.HOME:
			{
				// Set the anchor if an SWT.MOD1 or SWT.MOD2 bit is
				// is set in the mask
				if (!isShiftExtend && !isMultiSelectSwitch) {
					setAnchorItem(null);
				} else {
					if (getAnchorItem() == null && !getGutterSelectionEnabled())
						setAnchorItem(getFocusItem());
					if (isMultiSelectSwitch && getGutterSelectionEnabled() && !isShiftExtend) {
						setAnchorItem(null);
					}
				}

				if (isShiftExtend) {
					final DisplayUIJob homeJob = new DisplayUIJob("onBodyKeyDownPostUIJob") {
						public void runInUIThread() {
							scrollToPositionAndSelect(getFirstCollectionPosition(), true, isShiftExtend, true);
							adjustScrollBars();
						}
					};
					// Shift+Home needs every row from the first position to the anchor loaded;
					// homeJob runs once ensureItems has them. This relies on an anchor item being
					// set.
					ensureItems(getFirstCollectionPosition(), getAnchorItem().getCollectionPosition(), homeJob);
				} else {
					final boolean isChangeSel = getGutterSelectionEnabled() ? false : !isMultiSelectSwitch;
					if (_isMac && isChangeSel) {
						new DisplayUIJob("onBodyKeyDownPostUIJob") {
							public void runInUIThread() {
								scrollToPositionAndSelect(getFirstCollectionPosition(), isChangeSel, isShiftExtend, isChangeSel);
							}
						}.schedule();
					}else{
						scrollToPositionAndSelect(getFirstCollectionPosition(), isChangeSel, isShiftExtend, isChangeSel);
					}
				}
				break;
			}
		case SWT.END:
			{
				// Set the anchor if an SWT.MOD1 or SWT.MOD2 bit is
				// is set in the mask
				if (!isShiftExtend && !isMultiSelectSwitch) {
					setAnchorItem(null);
				} else {
					if (getAnchorItem() == null && !getGutterSelectionEnabled())
						setAnchorItem(getFocusItem());
					if (isMultiSelectSwitch && getGutterSelectionEnabled() && !isShiftExtend) {
						setAnchorItem(null);
					}
				}

				if (isShiftExtend) {
					final DisplayUIJob endJob = new DisplayUIJob("onBodyKeyDownPostUIJob") {
						public void runInUIThread() {
							// End extends to the last position of the last expanded item.
							STableItem lastItem = getLastExpandedItem();
							scrollToPositionInternal(lastItem, lastItem.getLastPosition(), true, isShiftExtend, true, true);
							adjustScrollBars();
						}
					};
					// the anchor item might not be in the visible range, we
					// need to make sure it's present for selection
					ensureItems(getAnchorItem().getCollectionPosition(), getLastCollectionPosition(), endJob);
				} else {
					// select the last item on the table
					final boolean isChangeSel = getGutterSelectionEnabled() ? false : !isMultiSelectSwitch;
					final STableItem lastExpandedItem = getLastExpandedItem();
					if (_isMac && isChangeSel) {
						new DisplayUIJob("onBodyKeyDownPostUIJob") {
							public void runInUIThread() {
								scrollToPositionInternal(lastExpandedItem, lastExpandedItem.getLastPosition(), isChangeSel, isShiftExtend, isChangeSel, true);
							}
						}.schedule();
					}else{
						scrollToPositionInternal(lastExpandedItem, lastExpandedItem.getLastPosition(), isChangeSel, isShiftExtend, isChangeSel, true);
					}
				}
				break;
			}
		default:
			{
				switch (event.character) {
				case ' ':
					{
						// shift + space does nothing
						if ((event.stateMask & SWT.MOD2) != 0) {
							return;
						}

						if (isMultiSelectSwitch) {
							toggleSelectionState(event, getFocusItem());
							setAnchorItem(getFocusItem());

							_isChangeFocusThroKeyboard = false;

                            adjustScrollBars();
							return;

						} else if (getGutterSelectionEnabled()) {
							gutterToggleState(event, getFocusItem());
							setAnchorItem(getFocusItem());
							_isChangeFocusThroKeyboard = false;

                            adjustScrollBars();
							return;
						}
					}

					// The event is given MOD1 before selection, as if Ctrl/Command were held.
					event.stateMask |= SWT.MOD1;
					STableItem currentFocus = getFocusItem();
					if (currentFocus != null && !currentFocus.isDisposed() && !currentFocus.isSelected()) {
						internalSelect(event, currentFocus, false, false, true, true);
						setAnchorItem(getFocusItem());
					}

					_isChangeFocusThroKeyboard = false;

					break;
				}

				break;
			}
		}

		// Reset after every key so later focus changes are not treated as keyboard driven.
		_isChangeFocusThroKeyboard = false;

        adjustScrollBars();
	}

	/**
	 * Clears stateMask so gutterToggleState sees no modifiers. If both ends are already selected,
	 * the start item is toggled off when it is in _selectionList; otherwise each unselected end
	 * not yet in the list is toggled on.
	 */
	private void gutterShiftToggleSelectionState(Event event, STableItem startItem, STableItem endItem) {
		// for Gutter
		event.stateMask = 0;
		if (endItem.isSelected() && startItem.isSelected()) {
			if (_selectionList.contains(startItem)) {
				gutterToggleState(event, startItem);
			}
		} else {
			if (!endItem.isSelected()) {
				if (!_selectionList.contains(endItem)) {
					gutterToggleState(event, endItem);
				}
			}
			if (!startItem.isSelected()) {
				if (!_selectionList.contains(startItem)) {
					gutterToggleState(event, startItem);
				}
			}
		}
		
		// redraw the startItem & endItem
		startItem.redraw();
		endItem.redraw();
	}

	/**
	 * Moves toScrollAmount pixels from item and toggles the destination. A null item, zero amount
	 * or no movement clears _isInPageUpDown and returns. When rows must be fetched, this retries
	 * after the fetch, and an interrupted fetch clears the flag.
	 */
	void toggleAndScroll(Event event, STableItem item, int toScrollAmount, final boolean useShift, final boolean toggle) {
		if (item == null || toScrollAmount == 0) {
			_isInPageUpDown = false;
			return;
		}

		STableItem next = null;
		int height = bodyClientArea.height;
		try {
			next = calcDestItem(item, toScrollAmount, true);
			if (next == item) {
				_isInPageUpDown = false;
				return;
			}
		} catch (NoSuchTableItemException e) {
			// convert heightScrolled to amount of items
			// one more to account for modulus
			int items = convertPixelsToItems(height) + 1;
			final ScrollContext scrollCtx = new ScrollContext();
			scrollCtx.item = item;
			scrollCtx.scrollAmount = toScrollAmount;
			fireFetchEvent(e.parent, e.lastItem, items, e.type, null, new FetchCompleteListener() {
				public void fetchComplete(Object index) {
					toggleAndScroll(event, scrollCtx.item, scrollCtx.scrollAmount, useShift, toggle);
				}

				public void fetchInterruptted() {
					_isInPageUpDown = false;
				}
			});
			return;
		}
		_isInPageUpDown = false;
		// With shift the destination becomes both focus and anchor and the range ends are toggled;
		// otherwise the destination is set to match toggle.
		if (useShift) {
			setFocusItem(next);
			setAnchorItem(next);
			gutterShiftToggleSelectionState(event, item, next);
		} else {
			gutterMouseMoveToggleSelectionState(event, toggle, next);
		}
		showItem(next);

	}

	private void toggleSelectNextPrev(Event event, STableItem item, boolean next, boolean isShift) {
		if (item == null) {
			_isInPageUpDown = false;
			return;
		}

		int toScrollAmount = item.getHeight() + 1;
		if (next == false)
			toScrollAmount = -toScrollAmount;

		toggleAndScroll(event, item, toScrollAmount, isShift, false);
	}

	private void moveToNextPrev(STableItem item, boolean next, boolean isShift, boolean isMultiSelectSwitch) {
		// also works for shift key when using just the keyboard
		if (!isShift && !isMultiSelectSwitch) {
			setAnchorItem(null);
		} else {
			if (getAnchorItem() == null) {
				setAnchorItem(getFocusItem());
			}
		}
		if (item == null) {
			return;
		}
		int scrollAmount = item.getHeight() + 1;
		if (next == false)
			scrollAmount = -scrollAmount;
				
		// Gutter selection with auto scroll moves without changing selection.
		if (gutterSelectionEnabled && isAutoScroll(false)) {
			// for Gutter, auto scrolling without change selection
			scrollAndSelect(item, scrollAmount, true, false, isShift, false, 0, false);
			return;
		}
		
		if (gutterSelectionEnabled && !isMultiSelectSwitch) {
			scrollAndSetFocus(item, scrollAmount, true, false, isShift, false, 0, false);
		} else if (!isMultiSelectSwitch && !(changeFocusWhenArrowUpDown) || isShift) {
			if (isShift && !isMultiSelectSwitch) {
				// Records direction and modifiers for a shift extend without Ctrl/Command.
				keySatus = new KeyStatusUtil(next, isShift, isMultiSelectSwitch);				
			}
			// change selection together with the focus
			scrollAndSelect(item, scrollAmount, true, true, isShift, true, 0, false);
		} else {
			// move only the focus, keep the selection
			scrollAndSetFocus(item, scrollAmount, true, false, isShift, false, 0, false);
		}
	}

	public void arrowDown() {
		STableItem item = getFocusItem();
		if (item == null)
			return;
		moveToNextPrev(item, true, false, false);
	}

	public void arrowUp() {
		STableItem item = getFocusItem();
		if (item == null)
			return;
		moveToNextPrev(item, false, false, false);
	}

    // toggle the selection state of the item without moving
	void toggleSelectionState(Event event, STableItem item) {
		if (item == null)
			return;
				
		if (item.isSelected())
			internalDeselect(event, item, true);
		else{
			internalSelect(event, item, false, false, true, true);
		}
	}
	
	void gutterMouseMoveToggleSelectionState(Event event, boolean toggleState, STableItem item) {
		if (item == null)
			return;
		// Toggles only when the item's state differs from toggleState, so rows that already match
		// are left alone.
		if (toggleState != item.isSelected()) {
			gutterToggleState(event, item);
		}
	}
	
    /**
     * Must run on the UI thread, since Display.getCurrent() is null elsewhere. The count is read
     * once, so listeners added during the loop are not notified now; a listener that throws is
     * removed.
     */
    protected void fireQuickFind(final String inputString) {
		final int count = _quickFindListeners.size();
		if (count == 0)
			return;

		// notify each listener asynchronously
		for (int i = 0; i < count; i++) {
			final IQuickFindListener l = (IQuickFindListener) _quickFindListeners.get(i);
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					try {
						l.quickFind(inputString);
					} catch (Exception e) {
						// the listener might have been disposed, drop it
						removeQuickFindListener(l);
					}
				}
			});
		}
	}
	
	private void onBodyTraverse(Event event) {		
		// Lets Tab, Shift+Tab and Escape traverse out of the body instead of being consumed.
		if(event.detail ==SWT.TRAVERSE_TAB_NEXT || event.detail ==SWT.TRAVERSE_TAB_PREVIOUS || event.detail == SWT.TRAVERSE_ESCAPE){
			event.doit = true;			
		}
	}

	/**
	 * Fires DefaultSelection for the item hit by the first click, once per recorded double click;
	 * the flag is cleared only when that item is still present and not disposed.
	 */
	private void onBodyMouseDoubleClick(Event event) {
		if(!doubleClickHappened)
			return;
		
        final STableItem item = firstMouseClickItem;
     
		if (item == null || item.isDisposed())
			return;

		doubleClickHappened = false;
		
		Event evt = new Event();
		evt.button = event.button;
		evt.time = event.time;
		evt.item = item;
		if (evt.item != null)
			evt.data = evt.item.getData();

		getBody().notifyListeners(SWT.DefaultSelection, evt);
	}	
}
