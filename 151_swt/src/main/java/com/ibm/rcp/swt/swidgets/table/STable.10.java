package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.events.FocusChangedEvent;
import com.ibm.rcp.swt.events.IFocusChangedListener;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class STable extends Canvas implements StyledWidget
{

    private boolean               _showFocusMode;

	private STableItem 		      _focusItem;
	private STableItem			  _anchor;
	private STableCell _selectedCell;


    /**
     * Items currently selected, in the order they were added. addToSelection and
     * removeFromSelection keep each item's selected flag in step with this list.
     */
    private LinkedList            _selectionList;

    private boolean               _caretOn;

    private boolean               gutterSelectionEnabled;

    private AccessibleControlListener bodyAccControlListener;

    private Image                 isSortableImage;
    private Image                 ascendingSortImage;
    private Image                 descendingSortImage;

    /**
     * Derived fonts keyed by FontData with the requested style. The fonts are created here and
     * reused by createNewFont.
     */
    private Map                   fonts                            = new HashMap();

    // incremented on each focus change, so only the latest delayed notification is delivered
    private final int[]           count                            = new int[1];


    private STableItem            _accessibleItem;


    private STableCell            _accessibleCell;
    private List _focusChangedListeners;
    
	// a cell or a row based table
    private boolean               _cellSelectionEnabled;

	/**
	 * While true, delayed post-focus notifications are dropped.
	 */
	private boolean               _isInPageUpDown;

	private boolean _isChangeFocusThroKeyboard;

    private boolean _multiSelect;
 
    /**
     * Sets the item that the user has most recently chosen for keyboard
     * operations. A separator never becomes the focus item.
     * 
     * @param newFocus the focus item, or null to only remove the focus from
     *            the current focus item
     */
    public void setFocusItem(STableItem newFocus)
    {
        // Setting the same item again does not hide and redraw the focus. It only marks the item
        // focused again and refires both events.
        if (_focusItem == newFocus)
        {
            if (newFocus != null)
            {
            	newFocus.setFocused(true);
            }
            fireFocusAccessibilityEvent();
            fireFocusChangedEvent();
            return;
        }
        
        // remove focus from current focused Item
        if (_focusItem != null)
        {
        	_focusItem.setFocused(false);
        }
        hideFocus();
        
        // set asked item as new focused item
        if (newFocus != null && !newFocus.isSeparator())
        {
            _focusItem = newFocus;
            _focusItem.setFocused(true);
        }

        showFocus();
        fireFocusAccessibilityEvent();
        fireFocusChangedEvent();
        
        if (getGutterSelectionEnabled())
        {
            getSelectionCount();
        }
    }

    /**
     * Focus changed event must be fired to update the accessibility interface.
     */
    void fireFocusAccessibilityEvent()
    {
        int var_childID = ACC.CHILDID_NONE;
        // In cell mode the accessible child is the parent row of the selected cell. It stays
        // CHILDID_NONE when that row has no collection position.
        if (_cellSelectionEnabled && _selectedCell != null)
        {
            _accessibleCell = _selectedCell;
            if(_selectedCell.getParentRow().getCollectionPosition()!=null)
            	var_childID=_selectedCell.getParentRow().getUniqueID();
        }
        else
        {
            STableItem var_item = getFocusItem();
            if (var_item != null)
            {
                _accessibleItem = var_item;
                var_childID = _accessibleItem.getUniqueID();
    	        // The item is registered before focus is reported, so getItemByACCId can resolve
    	        // the same ID when the accessibility client calls back.
    	        addItemToAccManager(var_childID,_accessibleItem);
            }
        }
        getBody().getAccessible().setFocus(var_childID);
    }

    /**
     * Fires a focus changed event so listeners can update their registrations
     * or focus cue positions.
     */
    @SuppressWarnings("all")
	private void fireFocusChangedEvent()
    {
        if (_focusChangedListeners != null && _focusChangedListeners.size() > 0)
        {
            STableItem focusItem = getFocusItem();
            Rectangle focusBounds;
            if (focusItem == null)
                focusBounds = new Rectangle(0, 0, 0, 0);
            else
                focusBounds = getItemBounds(focusItem);

            FocusChangedEvent focusEvent = new FocusChangedEvent(this, focusItem, focusBounds);
            int size =  _focusChangedListeners.size();
            if (size == 0)
                return;
            // The size is read again on every pass, so a listener added during notification is
            // also called in this round.
            for (int idx = 0; idx < _focusChangedListeners.size(); idx++)
            {
                IFocusChangedListener listener = (IFocusChangedListener) _focusChangedListeners.get(idx);
                listener.focusChanged(focusEvent);

            }
        }

        if (_postFocusChangedListeners != null && _postFocusChangedListeners.size() > 0)
        {
        	// Each focus change bumps the counter, so a Lock built for an earlier change sees a
        	// different value when it runs and drops out. The comparison is only for equality, so
        	// it still works if the counter wraps past the int range.
        	count[0]++;
        	/**
        	 * Notifies the post focus changed listeners, unless another focus
        	 * change happened since it was created.
        	 */
        	class Lock implements Runnable
        	{

        		final int id;
				public Lock(){this.id= count[0];}
				
				public void run()
        		{
        			// Only the newest scheduled notification gets past this check. For example,
        			// three arrow presses within 500 ms queue three Locks, but only the third one
        			// notifies listeners.
        			if(id!=count[0]) return;
        			//if page up or page down, no need to do the rest.
        			if(_isInPageUpDown)
        			{
        				return;
        			}
        			// The focus item and its bounds are read when the notification runs, not when
        			// the focus changed. The table or the item may have been disposed during the
        			// delay, so an empty rectangle and a null item are sent in that case.
        			STableItem focusItem = null;
        			Rectangle focusBounds = new Rectangle( 0, 0, 0, 0);
        			if(!isDisposed())
        			{
        				focusItem = getFocusItem();
        				if(focusItem != null && !focusItem.isDisposed())
        					focusBounds = getItemBounds(focusItem);
        			}
        			FocusChangedEvent focusEvent = new FocusChangedEvent(this, focusItem, focusBounds);
        			int size =  _postFocusChangedListeners.size();
        			if (size == 0)
        				return;
        			for (int idx = 0; idx <  _postFocusChangedListeners.size(); idx++)
        			{
        				IFocusChangedListener listener = (IFocusChangedListener) _postFocusChangedListeners.get(idx);
        				listener.focusChanged(focusEvent);
        			}
        		}

        	}
        	final Runnable toRun = new Lock();
        	// For keyboard focus changes, the timer is armed from an asyncExec, so the 500 ms
        	// delay starts after the current event has finished. Otherwise the notification runs
        	// at once through syncExec.
        	if (_isChangeFocusThroKeyboard)
        	{
        		Display.getCurrent().asyncExec(new Runnable()
        		{
        			public void run()
        			{
        				Display.getCurrent().timerExec(500,toRun);
        			}
        		});


        	}
        	else
        	{
        		Display.getCurrent().syncExec(toRun);
        	}
        }
    }

    /**
     * The anchor item represents the item in a multiple-selection table where
     * the previous range selection was started. If no anchor item has been
     * set, the focus item becomes the anchor item, or the first item of the
     * table if there is no focus item.
     * 
     * @return the anchor item, or null if there is none
     */
    public STableItem getAnchorItem()
    {
        // The anchor is filled in lazily and then kept. Later focus changes do not move it until
        // setAnchorItem is called, and passing null brings back the lazy default.
        if (_anchor == null)
        {
            _anchor = getFocusItem();
            /* select the first item if there is no focus item */
            if (_anchor == null && getItemCount() > 0)
                _anchor = getItem(0);
        }

        return _anchor;
    }

    /**
     * Returns true if the anchor item has been set.
     * 
     * @return true if the anchor item has been set already
     */
    boolean isAnchorItemSetted()
    {
        return _anchor != null;
    }

    /**
     * The anchor item represents the item in a selection table where a selected
     * range was started.
     * 
     * @param newAnchor the new anchor item for a multiple selection table
     */
    public void setAnchorItem(STableItem newAnchor)
    {
        _anchor = newAnchor;
    }

    /**
     * @return Returns the multiSelect.
     */
    public boolean allowsMultipleSelection()
    {
        return _multiSelect;
    }

    /**
     * Control whether a STable allow multiple selection.
     *
     * @param multiSelect The multiSelect to set.
     */
    public void setAllowMultipleSelection(boolean multiSelect)
    {
        this._multiSelect = multiSelect;
    }

    private void clearSelection()
    {
        for ( ListIterator _iterator = _selectionList.listIterator(); _iterator.hasNext(); ) 
        {
            STableItem item = (STableItem)_iterator.next();
            item.setSelected(false);
            // The gutter status flag is touched only when gutter selection is enabled, matching
            // addToSelection and removeFromSelection.
            if(gutterSelectionEnabled){
                item.setStatusSelected(false);
            }
        }
        _selectionList.clear();
    }
   
    /**
     * Remove the item from the selected list. In the meanwhile it will be unselected.
     * @param item
     */
    void removeFromSelection(STableItem item)
    {
        item.setSelected(false);
        if(gutterSelectionEnabled){
            item.setStatusSelected(false);
        }
        for (ListIterator _iterator = _selectionList.listIterator(); _iterator.hasNext(); ) 
        {
            if (item.equals(_iterator.next())) 
            {
                _iterator.remove();
                break;
            }
        }
    }
    
    /**
     * Add the item into the selected list. In the meanwhile it will be selected.
     * @param item
     */
    void addToSelection(STableItem item)
    {
        if (item == null || item.isDisposed() || item.isSeparator())
		{
		    return;
		}
		// Items that are not selectable are skipped silently. Null, disposed and separator items
		// are rejected before this check.
		if (item.isSelectable())
		{
		    item.setSelected(true);
		    if(gutterSelectionEnabled){
	            item.setStatusSelected(true);
	        }
		    
		    _selectionList.add(item);
		}
    }
	
    private boolean isShowFocusMode()
    {
        return _showFocusMode;
    }

    private void setShowFocusMode(boolean showFocusMode)
    {
        this._showFocusMode = showFocusMode;
    }


    /**
     * @return the collection position ranges covered by the items of the table
     */
    public CollectionPositionRange[] getCollectionPositionRanges()
    {
        if (getItemCount() == 0)
            return new CollectionPositionRange[0];

        ArrayList collectionRanges = new ArrayList();
        if (isVirtualTable())
        {
        	ListIterator iterator = null;
        	STableItem last = null;
        	
            // An expanded item may sit between items of a range -- so, ranges do not have
            // continuous placement values
            for (STableItem item = getRootItem().getFirst(false, false); item != null; item = last
                .getNextSibling(false, false))
            {
                CollectionPosition start = null;
                CollectionPosition end = null;
                STableItem first = null;
                last = null;
                for (iterator = this.getItemListIterator(item); iterator.hasNext();)
                {
                    first = (STableItem) iterator.next();
                    if (start == null)
                        start = first.getCollectionPosition();
                    last = first;
                }

                if (last == null)
                    end = start;
                else
                    end = last.getCollectionPosition();

                // Stopping here also keeps the loop from advancing through a null last item,
                // because an empty iterator leaves both start and end null.
                if (start == null && end == null)
                    break;

                CollectionPositionRange range = new CollectionPositionRange(start, end);
                collectionRanges.add(range);
            }
        }
        else
        {
            // A table that is not virtual always reports exactly one range, from its first to its
            // last collection position.
            CollectionPositionRange range = new CollectionPositionRange(getFirstCollectionPosition(),
                                                                        getLastCollectionPosition());
            collectionRanges.add(range);
        }

        return (CollectionPositionRange[]) collectionRanges.toArray(new CollectionPositionRange[collectionRanges.size()]);
    }

    /**
     * @return true if caret is on
     */
    boolean isCaretOn()
    {
        return _caretOn;
    }

    /**
     * Set whether caret is on.
     * 
     * @param on
     */
    void setCaretOn(boolean on)
    {
        this._caretOn = on;
    }

    /**
     * Create a font which has the same size, name, attributes, but different
     * style with current font.
     * 
     * @param oldFont
     * @param style
     * @return the newly created font.
     */
    Font createNewFont(Font oldFont, int style)
    {
        if (oldFont == null || oldFont.isDisposed())
            return null;

        FontData[] fontDatas = oldFont.getFontData();
        // Only the first FontData of the font is used, so the style is derived from that entry
        // alone.
        FontData fontData = fontDatas[0];
        if (fontData == null)
            return null;

        int oldStyle = fontData.getStyle();
        // The same Font object is returned when no style change is needed. Callers get either
        // oldFont itself or a font cached in the map, so the result is shared.
        if (oldStyle == style)
            return oldFont;

        if (fonts == null)
			return null;

        // The style is switched only long enough to look up the cache and is then restored, so
        // fontData is left with its original style.
        fontData.setStyle(style);
		Font font = (Font)fonts.get(fontData);
		
		fontData.setStyle(oldStyle);
        
        if ( font != null && !font.isDisposed() ) // reuse the font.
        	return font;
      
        // A separate copy becomes the map key. Keys must not change after insertion, because
        // FontData equality depends on its style.
        FontData tempFontData = new FontData(fontData.toString());
        tempFontData.setStyle(style);

        font = new Font(getBody().getDisplay(), tempFontData );
        fonts.put( tempFontData, font ); // store the new font for reusing
        return font;
    }

    /**
     * @param sortIndicator
     * @return return proper sort image
     */
    Image getSortImage(SortIndicator sortIndicator)
    {
    	Image sortImage = isSortableImage;

    	// A null or unrecognised indicator falls through to the "sortable" image. The equals call
    	// is made on the constant, so null is accepted.
    	if(SortIndicator.None.equals(sortIndicator))
    	{
    		sortImage = null;
    	}
    	else if (SortIndicator.Ascending.equals(sortIndicator))
        {
            sortImage = ascendingSortImage;
        }
        else if (SortIndicator.Descending.equals(sortIndicator))
        {
            sortImage = descendingSortImage;
        }
        return sortImage;
    }

    /**
     * Set default object padding.
     */
    public void setDefaultObjectPadding()
    {
		int padding = 0;
		GC gc = null;
		try
		{
			gc = new GC(getBody());

			if (gc != null)
				padding = gc.getAdvanceWidth(' ');
		}
		finally
		{
			if (gc != null)
				gc.dispose();
		}
        setObjectPadding(padding);
    }
    
    private void ensureItems(CollectionPosition topCollectionPosition, CollectionPosition bottomCollectionPosition, DisplayUIJob displayUIJob)
    {
        if(getItemCount()!=0 && isVirtualTable() && topCollectionPosition!=null && bottomCollectionPosition!=null)
        {
            displayUIJob.schedule();
        }
        else
        {
            if(displayUIJob!=null)
            {
                displayUIJob.schedule();
            }
        }
    }
  
    /*
     * Accessibility
     */
    private void initAccessible()
    {
        initBodyAccessibleListener();
        
        Accessible accessible = getBody().getAccessible();
        bodyAccControlListener = new AccessibleControlAdapter() 
        {
	        /**
	         * We override the getChildAtPoint to return the child ID of the cell
	         * or the item the point.
	         */
	        public void getChildAtPoint(AccessibleControlEvent e)  
	        {
	            // Accessibility events carry display coordinates. Hit testing needs body-relative
	            // coordinates.
	            Point clientPoint = getBody().toControl(new Point(e.x, e.y));
	            if (_cellSelectionEnabled) 
	            {
	                _accessibleCell = getCell(clientPoint);
	                if (_accessibleCell == null) 
	                {      
	                    // A point inside the body that hits no cell or row reports the table
	                    // itself. A point outside the body reports no child.
	                    if (getBody().getBounds().contains(clientPoint))
	                        e.childID = ACC.CHILDID_SELF;
	                    else
	                        e.childID = ACC.CHILDID_NONE;
	                }
	                else 
	                {    
	                    // Rows without a collection position cannot be addressed as children, so
	                    // the table itself is reported instead.
	                    if (_accessibleCell.getParentRow().getCollectionPosition() != null) 
	                    {
	                        e.childID = _accessibleCell.getParentRow().getUniqueID();
	        		        addItemToAccManager(e.childID,_accessibleCell.getParentRow());    
	                    }
	                    else
	                        e.childID = ACC.CHILDID_SELF;
	                }
	            }
	            else 
	            {
	                STableItem item = getItem(clientPoint);
	                if (item == null) 
	                {   
	                    if (getBody().getBounds().contains(clientPoint))
	                        e.childID = ACC.CHILDID_SELF;
	                    else
	                        e.childID = ACC.CHILDID_NONE;
	                }
	                else 
	                {
	                    // A child can be another STable hiding the children of the
	                    // item.
	                    STable childTable = (STable) item.getData("table");
	                    // When an expanded item shows its children in a nested STable, no child is
	                    // reported here, so the nested table answers for that area.
	                    if (childTable != null && !childTable.isDisposed() && item.isExpanded()) 
	                    {   
	                        e.childID = ACC.CHILDID_NONE;
	                    }
	                    else if (item.getCollectionPosition() != null) 
	                    {  
	                        e.childID = item.getUniqueID();
	        		        addItemToAccManager(e.childID,item);
	                    }
	                    else
	                        e.childID = ACC.CHILDID_SELF;
	                }
	            }
	        }
	        
	        /**
	         * We override getLocation, so we could return the location of the cell or 
	         * row the child is representing.
	         */
	        public void getLocation(AccessibleControlEvent e) 
	        {
	            Rectangle location = getBody().getBounds();
	            if (_cellSelectionEnabled) 
	            {
	                // Cell bounds come from _accessibleCell, the cell last set by getChildAtPoint
	                // or by a focus change, not from e.childID.
	                if (_accessibleCell != null) 
	                {
	                    location = getCellBounds(_accessibleCell.getParentRow(), _accessibleCell._parentColumn);
	   	                Point pt = getBody().toDisplay(location.x, location.y);
	   	                e.x = pt.x;
	   	                e.y = pt.y;
	   	                e.width = location.width;
	   	                e.height = location.height;
	                }
	            }
	            else 
	            {
	                if (e.childID != ACC.CHILDID_SELF && e.childID != ACC.CHILDID_NONE)
	                {
	                    STableItem item;
	                    item = getItemByACCId(e.childID);
	
	                    if (item != null && !item.isDisposed()) 
	                    {
	                        location = item.getBounds();
	                        // With a selection margin, the rectangle is extended left to cover the
	                        // margin. For example, an item at x=20 with width 100 and a 16-pixel
	                        // margin gives x=4 and width 116.
	                        if(getSelectionMargin()!=null)
	                        {
	                            Rectangle rectMargin = item.getMarginItem().getBounds();
	                            location.x-=rectMargin.width;
	                            location.width+=rectMargin.width;
	                        }
	                        Point pt = getBody().toDisplay(location.x, location.y);
	                        
	        	            e.x = pt.x;
	        	            e.y = pt.y;
	        	            e.width = location.width;
	        	            e.height = location.height;
	                    }
	                }
	            }
	        }
	        
	        /**
	         * We override getChildCount to be only overridden if the child is SELF, simply
	         * return the number of children from the table.
	         */
	        public void getChildCount(AccessibleControlEvent e)  
	        {
	            // The count is reported only for the table itself. Items answer nothing, so they
	            // have no accessible children.
	            if (e.childID == ACC.CHILDID_SELF) 
	            {
	                e.detail = getVirtualTableCount(false);
	            }
	        }
	        
	        /**
	         * We override getDefaultAction if the child is part of the table body.
	         * The default action of a table cell is Press and for a table item the
	         * default action depends on if the item has children or not.   
	         */
	        public void getDefaultAction(AccessibleControlEvent e)  
		    {
	            if (e.childID != ACC.CHILDID_SELF && e.childID != ACC.CHILDID_NONE) 
	            {
	                STableItem item;
	                item = getItemByACCId(e.childID);
	                
			     	if (item != null && !item.isDisposed()) 
			     	{
			     	    if (_cellSelectionEnabled && _accessibleCell != null)
			     	        e.result = Messages.getString("str.stable.accessibility.result.press"); //$NON-NLS-1$
			     	    else if (!_cellSelectionEnabled) 
			     	    {
				     		if (item.hasChildren()) 
				     		{
				     			if (item.isExpanded())
				     				e.result = Messages.getString("str.stable.accessibility.result.collapse"); //$NON-NLS-1$
				     			else
				     				e.result = Messages.getString("str.stable.accessibility.result.expand"); //$NON-NLS-1$
				     		} 
				     		else
				     		    e.result = Messages.getString("str.stable.accessibility.result.press"); //$NON-NLS-1$
				     	}
			     	}
			     		
			     }
		     }
	        
	        /**
	         * Returns the child ID of the focus item while the table is active
	         * and its body has the focus.
	         */
	        public void getFocus(AccessibleControlEvent e) 
	        {
	            if (isTableActive() && getBody().isFocusControl()) 
	            {
	                STableItem focusItem = getFocusItem();
	                if (focusItem != null && !focusItem.isDisposed())
	        		{
	                    e.childID = focusItem.getUniqueID();
	        	        addItemToAccManager(e.childID,focusItem);
	                }
	            }
	        }
	        
	        /**
	         * Provide the role of the table or of a child, depending on whether
	         * cells or rows are selected.
	         */
	        public void getRole(AccessibleControlEvent e)  
	        {
	            if (e.childID == ACC.CHILDID_SELF)
			    {
	            	if(_cellSelectionEnabled)
	            		e.detail = ACC.ROLE_TABLE;
	            	else
	            		e.detail = ACC.ROLE_LIST;
	            }
	            else if (e.childID != ACC.CHILDID_NONE) 
	            {
	            	if(_cellSelectionEnabled)
	            		e.detail = ACC.ROLE_TABLECELL;
	            	else
	            		e.detail = ACC.ROLE_LISTITEM;
	            }
	        }
	        
	        /**
	         * Returns the current selection of the table, or the children ID of the
	         * item that is selected.
	         * The current selection is an array of either a STableCell or a STableItem.
	         */
	        public void getSelection(AccessibleControlEvent e)  
	        {
	        	if(_cellSelectionEnabled)
	        	{
	        		// In cell mode only element 0 is set. An existing children array of length 1
	        		// or more is reused as it is.
	        		if(e.children == null || e.children.length < 1)
	        		    e.children = new Object[1];
	        		e.children[0]=_selectedCell;
	        	}
	        	else
	        	{
		            STableItem[] selection = STable.this.getSelection();
		            if (selection.length > 1) 
		            {
				        e.childID = ACC.CHILDID_MULTIPLE;
				        e.children = new Integer[selection.length];
				        for (int i = 0; i < selection.length; i++) 
				        {
				            e.children[i] = new Integer(selection[i].getUniqueID());
				            addItemToAccManager(selection[i].getUniqueID(),selection[i]);
				        }
		            }
		            else if (selection.length == 0)
		                e.childID = ACC.CHILDID_NONE;
		            else if (selection.length == 1) 
		            {
		                e.childID = selection[0].getUniqueID();
				        addItemToAccManager(e.childID,selection[0]);
		            }
	        	}
	        }
	        
	        /**
	         * This method returns the current state of a child chunk of the table,
	         * be it the table itself or an item/row.
	         * The table itself is focusable.
	         * The state of the item will be focusable, selectable, and possibly
	         * multiselectable, focused, selected, collapsed or expanded.
	         */
	        public void getState(AccessibleControlEvent e) 
	        {
	            STableItem item = null;

	            if (e.childID == ACC.CHILDID_SELF) 
	            {
	                e.detail = ACC.STATE_FOCUSABLE;
	            }
	            else 
	            {
	            	e.detail = ACC.STATE_FOCUSABLE | ACC.STATE_SELECTABLE;
	                if (_cellSelectionEnabled && _accessibleCell != null) 
	                {
	                    if (_accessibleCell == _selectedCell)
	                        e.detail |= ACC.STATE_FOCUSED | ACC.STATE_SELECTED;
	                }
	                else if (!_cellSelectionEnabled && e.childID != ACC.CHILDID_NONE)
	                {
	                    item = getItemByACCId(e.childID);	                    
	                    if (item == null || item.isDisposed())
	                        return;
	                }
	                
	                // In cell mode the item is never looked up, so cells stop here with only the
	                // focusable, selectable and possibly focused/selected flags.
	                if (item == null)
	                    return;
	                
                    if ((getStyle() & SWT.MULTI) != 0)
                        e.detail |= ACC.STATE_MULTISELECTABLE;
	                
	                if (item.isSelected())
	                    e.detail |= ACC.STATE_SELECTED;
	                
	                if (item.isFocused())
	                    e.detail |= ACC.STATE_FOCUSED;
	                
	                // The expanded and collapsed states are reported only when the item can expand
	                // and its twistie is shown.
	                if (item.hasExpandState() && item.isTwistieVisible()) 
	                {
	                    if (item.isExpanded())
	                        e.detail |= ACC.STATE_EXPANDED;
	                    else
	                        e.detail |= ACC.STATE_COLLAPSED;
	                }
	            }
	        }
	        
	        /**
	         * Get all the children of the table that are of type STableItem.
	         * These children, and only these, will have their accessibility exposed.
	         */
	        public void getChildren(AccessibleControlEvent e)  
	        {
	            // In order to return only the children items that exist in the table
	            // we collect all the children items, then return each one managed.
	            ListIterator iterator = getItemIterator();
	            Vector children = new Vector();
	            while (iterator.hasNext()) 
	            {
	                STableItem item = (STableItem) iterator.next();
	                if (item != null && !item.isDisposed())
	                	children.add(item);
	            }
	            // When no live items exist, e.children is left untouched.
	            if (children.size() > 0) 
	            {
	            	e.children = new Object[children.size()];
	            	for (int i = 0; i < children.size(); i++) 
	            	{
	            	    STableItem item = (STableItem) children.get(i);
	            	    e.children[i] = new Integer(item.getUniqueID());
		                addItemToAccManager(item.getUniqueID(),item);
	            	}
	            }
	        }
	        
	        /**
	         * Return the level of nesting of the item in the tree.  The value of the table
	         * is 0, and the nesting level of the items are 0 based. 
	         */
	        public void getValue(AccessibleControlEvent e)  
	        {
	        	// The table itself, and any child that cannot be resolved, reports nesting level
	        	// 0.
	        	e.result = "0"; //$NON-NLS-1$
	            if (_cellSelectionEnabled && _accessibleCell != null) 
	            {
	                e.result = String.valueOf(_accessibleCell.getParentRow().getIndentLevel());
	            }
	            else if (!_cellSelectionEnabled && e.childID != ACC.CHILDID_NONE && e.childID != ACC.CHILDID_SELF) 
	            {
	                STableItem item = getItemByACCId(e.childID);
	                if (item != null && !item.isDisposed())
	                    e.result = String.valueOf(item.getIndentLevel());
	            }
	        }
	    };
	    
	    accessible.addAccessibleControlListener(bodyAccControlListener);
	    
	    // Header and title bar accessibility are set up only if they are visible when this runs.
	    if(getHeaderVisible())
	    	initAccessibleHeader();	

	    if (getTitleBar() != null && !getTitleBar().isDisposed() && getTitleBar().isVisible())
	    	initAccessibleTitleBar();	
    }

    private LinkedList _postFocusChangedListeners;

}
