package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.events.IFocusChangedListener;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolTip;

public class STable extends Canvas implements StyledWidget {

    boolean isFreezeLeft;
    boolean isFreezeRight;

    int leftFreezeIndex = -1;
    int rightFreezeIndex = -1;
    int leftFreezeColumnWidth = 0;
    boolean isColumnMerged = false;
    ArrayList leftFreezes = new ArrayList();
    ArrayList rightFreezes = new ArrayList();

    boolean thickLineVisibleWhenColumnFrozen;

    private Color attachmentTextColor;
    private Color[] _separatorColor = new Color[2];

    // the height of this table separator
    private int separatorHeight = 1;

    private boolean changeFocusWhenArrowUpDown;

    private boolean gutterSelectionEnabled;

    private ArrayList _tableColumns;

    // the default is horizontal, ie. tablemode == 0
    private int _tableMode = 0;

    // it is used to add accessible listener&accessible control listener.
    private STableBody _body;
    private AccessibleListener _bodyAccessibleListener;
    private AccessibleControlListener bodyAccControlListener;
    private Vector _bodyAccessibleListeners;
    private Vector bodyAccControlListeners;

    private Image selectedImageInHCMode;
    private int topItemScreenIndex = -1;

    private boolean altBgColorDiff;

    private boolean tableRedraw = true;
    private boolean spanEmptyCellInVerticalMode = true;

    // a stable item event will ignore when it is in ignored key list.
    private int[] _ignoredKeyEvents = null;

    private LinkedList _postFocusChangedListeners;

    private boolean isImageAlignedTwistieIcon = false;

    private boolean changeSelectionOnClickPlus = false;

    private STable focusedNestedTable;
    private boolean _isTableVirtualCountChanged = false;
    private boolean _isNative = false;
    private boolean shrinkRowToContent = true;
    private boolean horizontalScrollOnArrowKey = true;
    private ToolTip _tTip;
    private boolean horizontalBarVisible = true;
    private boolean isHideEmptyRow = false;
    private int highRowPos;
    private TableAccManager tableAccManager;

    Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);
    private boolean isWidthDirty = true;

    int _shortestRow;
    boolean isHighContrast;

    private Font attachmentTextFont;

    private int _stableTotalHeight = 0;

    private int leftTextPadding;
    private STableColumn paddingVColumn;
    
    public Color[] getTableSeparatorColor() {
    	// Missing entries are filled with the STableConstants defaults on read. The returned array
    	// is the table's own, so writing into it changes the separator colors.
    	if (_separatorColor[0] == null) {
    		_separatorColor[0] = STableConstants.dark_gray;
    	}
    	if (_separatorColor[1] == null) {
    		_separatorColor[1] = STableConstants.gray;
    	}
    	return _separatorColor;
    }

    public void setTableSeparatorColor(Color topColor, Color bottomColor) {
    	// Nulls are kept as given. With a StyledTableSkin they are replaced by the display's
    	// system gray colors before reaching the skin. Otherwise the getter substitutes the
    	// STableConstants defaults.
    	_separatorColor[0] = topColor;
    	_separatorColor[1] = bottomColor;
    	
		// skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			if (_separatorColor[0] == null) {
				_separatorColor[0] = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
			if (_separatorColor[1] == null) {
				_separatorColor[1] = getDisplay().getSystemColor(SWT.COLOR_GRAY);
			}
			tableSkin.setTableSeparatorTopColor(_separatorColor[0]);
			tableSkin.setTableSeparatorBottomColor(_separatorColor[1]);
		}
    }

    public int getTableSeparatorHeight() {
    	return this.separatorHeight;
    }

    public void setTableSeparatorHeight(int height) {
    	this.separatorHeight = height;
    }
    
    private void onSettings(Event e) {
        // The high contrast flag is refreshed before justify so the layout sees the font it
        // implies. In high contrast the attachment font falls back to the table font.
        isHighContrast = e.display.getHighContrast();
        justify();
    }

    public boolean isChangeSelectionOnClickPlus() {
        return changeSelectionOnClickPlus;
    }

    public void setChangeSelectionOnClickPlus(boolean change) {
        this.changeSelectionOnClickPlus = change;
    }

    public STableItem getItemByACCId(int id) {
        STableItem item = null;
        // Only mode 1 keeps an id map, filled by addItemToAccManager. In other modes the id is
        // used as the second value of a CollectionPosition whose first value is 0.
        if (getTableMode() == 1) {
            item = tableAccManager.getAccItemById(id);
        } else {
            item = getItem(new CollectionPosition(0, id));
        }
        return item;
    }

    public void setChangeFocusWhenArrowUpDown(boolean flag) {
        changeFocusWhenArrowUpDown = flag;
    }

    public boolean getChangeFocusWhenArrowUpDown() {
        return changeFocusWhenArrowUpDown;
    }

    boolean isShrinkRowToContent() {
        return shrinkRowToContent;
    }

    public void setShrinkRowToContent(boolean isShrink) {
        this.shrinkRowToContent = isShrink;
    }

    public void setEnableHorizontalScrollOnArrowKey(boolean isEnable) {
        horizontalScrollOnArrowKey = isEnable;
    }

    STable getFocusedNestedTable() {
        return focusedNestedTable;
    }

    private void setFocusedNestedTable(STable nestedTable) {
        focusedNestedTable = nestedTable;
    }

    public ToolTip getToolTip() {
        return _tTip;
    }

    // returns null for a null item or when there is no next item
    public STableItem getNextItem(STableItem item) {
        if (item == null) {
            return null;
        }
        STableItem next = null;
        // The first next() consumes one element before the successor is read. If nothing follows,
        // the result is null.
        ListIterator iter = getItemListIterator(item, false);
        iter.next();
        if (iter.hasNext()) {
            next = (STableItem)iter.next();
        }
        return next;
    }

    public STableItem getPrevItem(STableItem item) {
        if (item == null) {
            return null;
        }
        STableItem prev = null;
        // This mirrors getNextItem. It gives null when the item has no predecessor.
        ListIterator iter = getItemListIterator(item, false);
        iter.previous();
        if (iter.hasPrevious()) {
            prev = (STableItem)iter.previous();
        }
        return prev;
    }

    void setTableVirtualCountChanged(boolean isChange) {
        _isTableVirtualCountChanged = isChange;
    }

    protected Color getAttachmentTextColor() {
        return this.attachmentTextColor;
    }

    public void setAttachmentTextColor(Color color) {
        // The color is always stored here, but it is pushed to the skin only for a
        // StyledTableSkin.
        this.attachmentTextColor = color;
		// skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			tableSkin.setTableCellAttachTextColor(color);
		}
    }

    protected Font getAttachmentTextFont() {
        if (isHighContrast) {
            return this.getFont();
        }
        return this.attachmentTextFont;
    }

    public void setAttachmentTextFont(Font font) {
        this.attachmentTextFont = font;
    }

    private void setShortestRow(int space) {
        _shortestRow = space;
    }

    private int getShortestRow() {
        return _shortestRow;
    }

    // true when the space below the bottom item is larger than the shortest row
    private boolean isSpaceLargerThanOneLineAtBottom() {
        boolean retVal = false;

        int oneLineSpace = getShortestRow();

        STableItem last = getBottomItem(false);
        if (last != null && !last.isDisposed()) {
            Rectangle bounds = last.getBounds();
            // The bottom item plus one shortest row must still end above the client height. With
            // y=100, height 20, shortest row 18 and client height 150, 138 < 150 gives true. With
            // no bottom item, or a disposed one, the answer is false.
            if (bounds.y + bounds.height + oneLineSpace < bodyClientArea.height) {
                retVal = true;
            }
        }
        return retVal;
    }

    public void setHorizontalBarVisible(boolean visible) {
        // Scroll bars are recomputed only when the value actually changes.
        if (visible != horizontalBarVisible) {
            horizontalBarVisible = visible;
            adjustScrollBars();
        }
    }

    public void setHideEmptyRowInVerticalMode(boolean hide) {
        isHideEmptyRow = hide;
    }

    protected boolean isHideEmptyRowInVerticalMode() {
        return isHideEmptyRow;
    }

    public void setHeaderForeground(Color color) {
		// Without a StyledTableSkin this setter does nothing, and the getter below returns null.
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			tableSkin.setTableHeaderColumnFontColor(color);
		}
    }

    public Color getHeaderForeground() {
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			return tableSkin.getTableHeaderColumnFontColor();
		}
		return null;
    }

    /**
     *  Returns the STableConstants of the skin for customization, or null when the skin is not a StyledTableSkin.
     */
    public STableConstants getTableConstants() {
        // skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			return tableSkin.getTableSkinConstants();
		}
		return null;
    }

    public void setTableMode(int mode) {
        // Values other than 0, 1 and 2 are ignored and leave the mode as it was.
        if ((mode == 0) || (mode == 1) || (mode == 2)) {
            _tableMode = mode;
        }
    }

    int getTableMode() {
        return _tableMode;
    }

    private void addItemToAccManager(int id, STableItem item) {
        if (getTableMode() == 1) {
            tableAccManager.addAccItemToMap(id, item);
        }
    }

    public void setTableRedraw(boolean flag) {
        tableRedraw = flag;
    }

    protected boolean isTableRedraw() {
        return tableRedraw;
    }
    private boolean isAutoScroll(boolean allowMark) {
        // Auto scroll applies only while gutter selection is enabled.
        if (gutterSelectionEnabled)
            return getSelectionMargin().isAutoScroll(allowMark);
        return false;
    }

    private void handleFetchComplete(int itemIndex, STableItem item) {
        if (gutterSelectionEnabled && isAutoScroll(false))
            getSelectionMargin().setAutoScroll(itemIndex);
    }

    public void setSpanEmptyCellInVerticalMode(boolean span) {
        spanEmptyCellInVerticalMode = span;
    }

    public boolean isSpanEmptyCellInVerticalMode() {
        return spanEmptyCellInVerticalMode;
    }

    public boolean isNative() {
        return _isNative;
    }

    public void setIgnoredKeyEvents(int[] keyEvents) {
        // The array is stored as given, not copied. Null is allowed and is the initial value.
        _ignoredKeyEvents = keyEvents;
    }

    public void addPostFocusChangedListener(IFocusChangedListener listener) {
        // The list is created on first use. The same listener added twice is kept twice, and
        // remove drops one occurrence.
        if (_postFocusChangedListeners == null) {
            _postFocusChangedListeners = new LinkedList();
        }
        _postFocusChangedListeners.add(listener);
    }

    public void removePostFocusChangedListener(IFocusChangedListener listener) {
        if (_postFocusChangedListeners != null) {
            _postFocusChangedListeners.remove(listener);
        }
    }

    Image getSelectedImageInHCMode() {
        return selectedImageInHCMode;
    }

    public void setSelectedImageInHCMode(Image image) {
        selectedImageInHCMode = image;
    }

    int getTopItemScreenIndex() {
        return topItemScreenIndex;
    }

    boolean isAltBgColorDifferent() {
        return altBgColorDiff;
    }

    void setWidthDirty(boolean dirty) {
        this.isWidthDirty = dirty;
    }

    boolean isWidthDirty() {
        return isWidthDirty;
    }

    AccessibleListener getBodyAccListener() {
        return _bodyAccessibleListener;
    }

    AccessibleControlListener getBodyAccControlListener() {
        return bodyAccControlListener;
    }

    Vector getBodyAccListeners() {
        return _bodyAccessibleListeners;
    }

    Vector getBodyAccControlListeners() {
        return bodyAccControlListeners;
    }

    public void addBodyAccListener(AccessibleListener listener) {
        // The listener is attached to the body and, when there is one, to the selection margin's
        // body. It is also recorded in the vector exposed by getBodyAccListeners.
        getBody().getAccessible().addAccessibleListener(listener);
        if (_bodyAccessibleListeners == null) {
            _bodyAccessibleListeners = new Vector();
        }
        _bodyAccessibleListeners.add(listener);
        if (getSelectionMargin() != null) {
            getSelectionMargin().getMarginBody().getAccessible().addAccessibleListener(listener);
        }
    }

    public void addBodyAccControlListener(AccessibleControlListener listener) {
        getBody().getAccessible().addAccessibleControlListener(listener);
        if (bodyAccControlListeners == null) {
            bodyAccControlListeners = new Vector();
        }
        bodyAccControlListeners.add(listener);
        if (getSelectionMargin() != null) {
            getSelectionMargin().getMarginBody().getAccessible().addAccessibleControlListener(listener);
        }
    }

    public void removeBodyAccListener(AccessibleListener listener) {
        // SWT.error with ERROR_NULL_ARGUMENT throws an IllegalArgumentException.
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        _bodyAccessibleListeners.removeElement(listener);
    }

    public void removeBodyAccControlListener(AccessibleControlListener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        bodyAccControlListeners.removeElement(listener);
    }

    void setHighRowPos(int pos) {
        highRowPos = pos;
    }

    int getHighRowPos() {
        return highRowPos;
    }

    ArrayList getLeftFreezes() {
        if (leftFreezes.size() > 0) {
            return leftFreezes;
        } else {
            // The list is built once, on the first call while it is empty, from columns 0 through
            // leftFreezeIndex inclusive. With the index at -1 it stays empty. Only cancelFreeze
            // clears it, so a later setLeftFreezeIndex is not reflected before that.
            for (int i=0; i<=leftFreezeIndex; i++) {
                leftFreezes.add(getColumn(i));
            }
            return leftFreezes;  
        }
    }
    
    ArrayList getRightFreezes() {
        // An index of 0 or below returns the list without filling it, so column 0 can never start
        // a right-frozen group. Otherwise the list holds every column from the index to the last
        // one.
        if (rightFreezes.size() > 0 || rightFreezeIndex<=0) {
            return rightFreezes;
        } else {
            for (int i=rightFreezeIndex; i<getColumnCount(); i++) {
                rightFreezes.add(getColumn(i));
            }
            return rightFreezes;  
        }
    }
    
    public void setColumnMerged(boolean isMerged){
        // This and setColumnMergingEnabled set the same flag.
        this.isColumnMerged = isMerged;
    }
    
    public void setColumnMergingEnabled(boolean isMerged){
        this.isColumnMerged = isMerged;
    }

    
    int getLeftFreezeColumnWidth() {
        if (isFreezeLeft == false) {
            return 0;
        }
        // The cached width is only reset by cancelFreeze, so changing the freeze index or a column
        // width keeps the old sum until then.
        if (leftFreezeColumnWidth > 0) {
            return leftFreezeColumnWidth;
        }
        // Only non-hidden columns from 0 to leftFreezeIndex inclusive count. With widths 50, 70
        // (hidden) and 30 the result is 80.
        for (int i=0; i<=leftFreezeIndex; i++) {
            if (getColumn(i).isHidden() == false) {
                leftFreezeColumnWidth+=getColumn(i).getWidth();
            }
        }  
        return leftFreezeColumnWidth;
    }

    int rightFreezeColumnWidth = 0;
    int getRightFreezeColumnWidth() {
        if (isFreezeRight == false)
            return 0;
        if (rightFreezeIndex < 0) 
            return 0;
        // The sum is cached, and 0 means "not computed", so a frozen set that is all hidden is
        // summed again on every call. cancelFreeze resets the cache to 0.
        if (rightFreezeColumnWidth > 0) {
            return rightFreezeColumnWidth;
        }
        // The start is clamped to the last column, so an index past the end still sums the last
        // column. With 5 columns and rightFreezeIndex 7 the loop covers column 4 only. With no
        // columns the start becomes -1 and the loop does not run, giving 0.
        for (int i=Math.min(rightFreezeIndex, getColumnCount()-1); i<getColumnCount(); i++) {
            if (getColumn(i).isHidden() == false) {
                rightFreezeColumnWidth+=getColumn(i).getWidth();
            }
        }  
        return rightFreezeColumnWidth;
    }
    
    void setLeftColumnsFreeze(boolean isL) {
        this.isFreezeLeft = isL;
    }
    
    void setRightColumnsFreeze(boolean isR) {
        this.isFreezeRight = isR;
    }

    int getLeftFreezeIndex() {
        return this.leftFreezeIndex;
    }

    void setLeftFreezeIndex(int index) {
        this.leftFreezeIndex = index;
    }
    
    int getRightFreezeIndex() {
        return rightFreezeIndex;
    }
    
    void setRightFreezeIndex(int index) {
        rightFreezeIndex = index;
    }

    Canvas leftCanvas;
    Canvas rightCanvas;
    Canvas getLeftCanvas() {
        // The canvas is created on first use as a child of the body, so the body must already
        // exist.
        if (leftCanvas == null) {
            leftCanvas = new Canvas(_body, 0x20140008);
        }
        return leftCanvas;
    }
    Canvas getRightCanvas() {
        if (rightCanvas == null) {
            rightCanvas = new Canvas(_body, 0x20140008);
        }
        return rightCanvas;
    }

private void hideAllCanvasControls() {
    // Only the canvases of frozen sides are touched. Calling this can create a canvas that did not
    // exist yet.
    if (isFreezeLeft == true) {
        Control[] children = getLeftCanvas().getChildren();
        if (children != null) {
            for (int i=0; i<children.length; i++) {
                children[i].setVisible(false);
            }
        }
    }
    if (isFreezeRight == true) {
        Control[] children = getRightCanvas().getChildren();
        if (children != null) {
            for (int i=0; i<children.length; i++) {
                children[i].setVisible(false);
            }
        }
    }
}

int getStableTotalHeight() {
    return _stableTotalHeight;
}

void setStableTotalHeight(int totalHeight) {
	_stableTotalHeight = totalHeight;
}

private static class InternalJusitfyData {
    /**
     * This pairs the last item reached with the total height accumulated so far.
     */
    STableItem lastItem;
    int totalHeight;
    InternalJusitfyData(STableItem lastItem, int totalHeight) {
        this.lastItem = lastItem;
        this.totalHeight = totalHeight;
    }
    
}


    void hideOldVisibleControls() {
        // Children of the body are checked first, then those of each frozen side's canvas.
        Control[] children = getBody().getChildren();
        hideOldVisibleControls(children);
        
        if (isFreezeLeft) {
            children = getLeftCanvas().getChildren();
            hideOldVisibleControls(children);            
        }
        if (isFreezeRight) {
            children = getRightCanvas().getChildren();
            hideOldVisibleControls(children);            
        }
    }
    
void hideOldVisibleControls(Control[] children) {
    for (int i=0; i<children.length; i++) {
        Control child = children[i];
        if (child instanceof STable) {
            Rectangle childBounds = child.getBounds();
            // A nested table is hidden when its bottom edge or its top edge falls inside the
            // body's vertical client range, with both ends counted. With the client area at y=0
            // and height 200, a child at y=190 with height 40 is hidden (its top is inside). A
            // child at y=-10 with height 300 straddles both edges and stays visible.
            if ((childBounds.y + childBounds.height >= bodyClientArea.y) && (childBounds.y + childBounds.height <= bodyClientArea.y + bodyClientArea.height)) {
                child.setVisible(false);
            } else {
                if ((childBounds.y >= bodyClientArea.y) && (childBounds.y <= bodyClientArea.y + bodyClientArea.height)) {
                    child.setVisible(false);
                }
            }
        }
    }
    
} 
    public void cancelFreeze() {
        isFreezeLeft = false;
        isFreezeRight = false; 
        leftCanvas.setSize(0, 0);
        rightCanvas.setSize(0, 0);
        // Zero widths and index -1 mark the cached freeze widths and freeze lists as empty, so
        // they are rebuilt from the columns when freezing is set up again.
        leftFreezeColumnWidth = 0;
        rightFreezeColumnWidth = 0;
        leftFreezeIndex = -1;
        rightFreezeIndex = -1;
        leftFreezes.clear();
        rightFreezes.clear();
        STableColumn[] columns = getColumns();
        for (int i=0; i<columns.length; i++) {
            STableColumn column = columns[i];
            column.setLeftFreeze(false);
            column.setRightFreeze(false);
        }
    }
public void setThickLineVisibleWhenColumnFrozen(boolean isVisible){
    thickLineVisibleWhenColumnFrozen = isVisible;
}

public void cancelMerge() {
    // Both links are cleared on every column before the merged flag is dropped.
    STableColumn[] columns = getColumns();
    for (int i=0; i<columns.length; i++) {
        STableColumn column = columns[i];
        column.childrenColumn = null;
        column.parentColumn = null;
    }
    this.setColumnMerged(false);
}

public void setColumnImageAlignedWithTwistieIcon(boolean isImageAlignedTwistieIcon) {
	this.isImageAlignedTwistieIcon = isImageAlignedTwistieIcon;
}

public boolean isColumnImageAlignedWithTwistieIcon() {
	return isImageAlignedTwistieIcon;
}

// check if the column to paint leftTextPadding space first.
boolean isVisibleColumnWithPadding(STableColumn visibleColumn) {
	 // Columns are compared with equals against the one chosen in setCellLeftPadding. With none
	 // chosen every column answers false.
	 if (paddingVColumn !=null && paddingVColumn.equals(visibleColumn))
     		return true;
     else {
     		return false;
     		}
}

/**
 * get the visible column instance.
 * @param visibleColumnIndex
 * @return the column, or null if no visible column is found.
 */
STableColumn getVisibleColumn(int visibleColumnIndex) {
	 // SWT.error throws here, so the index must be below the total column count. Because hidden
	 // columns are skipped, even an index in that range can give null.
	 if (visibleColumnIndex < 0 || visibleColumnIndex >= _tableColumns.size()) {
		 SWT.error(SWT.ERROR_INVALID_RANGE);
	 }
	 if (visibleColumnIndex > _tableColumns.size() - 1) {
		 for (int i = _tableColumns.size() -1; i >= 0; i--) {
			 if (!((STableColumn)_tableColumns.get(i)).isHidden())
				 return (STableColumn) _tableColumns.get(i);
		 }
		 return null;
	 }
	// Only non-hidden columns are counted. With columns A (hidden), B and C, index 1 returns C.
	int count = 0; 
	for (int index = 0; index < this.getColumns().length; index++) {
       if (this.getColumn(index).isHidden() == false) {
    	   if (count == visibleColumnIndex) {
    		   return getColumn(index);
    	   }
           count++;
       }     
	}
	return null;
}

// Set the left padding amount to a cell hence set the index location of column to set this padding for cell.
/**
 * @param columnIndex specify the column index 
 * @param leftPadding set cell left padding length
 */
public void setCellLeftPadding(int columnIndex, int leftPadding) {
	leftTextPadding = leftPadding;
	// The visible index is turned into a column now. Hiding or showing columns later does not move
	// the padding, and a new call replaces both the amount and the column. If no visible column
	// matches, the column is null and no column gets padding.
	paddingVColumn=getVisibleColumn(columnIndex);
}

public void setCellLeftPadding(int leftPadding) {
	// Index 0 means the first non-hidden column.
	setCellLeftPadding(0, leftPadding);
}   /**
    * Get the left padding width of cells in column
    */
   public int getCellLeftPadding() {
	   return leftTextPadding;
   }

	private static class ScrollContext {
	    /**
	     * These are the parameters of one scroll request. recurseCount starts at 0 for each new
	     * context.
	     */
	    STableItem item=null;
	    CollectionPosition pos=null;
	    int scrollAmount=0;
	    boolean partialItem=true;
	    boolean changeSelection=false;
	    boolean selectFromAnchor=false;
	    boolean resetSelection=false;
	    int recurseCount=0;
	    boolean changeFocus=false;
	    
	    ScrollContext(){}
	}
}
