package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;

/**
 * Canvas holding the table body and margin; vertical scrolling is tracked through the top item and
 * the pixel shift in offset.
 */
public class STable extends Canvas implements StyledWidget {
    
    private STableBody _body;  
    private STableMargin _margin;
    private STableItem _topItem;
    private STableItem _oldTopItem;
    private STableItem targetItem;
    
    boolean _isActive;
    boolean _isGrayoutEnabled;
    private boolean _justified = false;
    private boolean _inScroll = false;
    
    private boolean _tallRowScrollingEnabled=false;
    
    private boolean _isTableVirtualCountChanged = false;
    private int _tableMode=0;
    private int _deltaVirtualCount;
    
    // save tableItem height user set
    private int rowHeightJustified = -1;
    
    static boolean _debugIsDebugging;
    static boolean _debugDisableOffscreenPaint;
    
    /**
     * Positive values shift content up (scrolling down), negative values shift it down; set before
     * each scrollToY() or verticalScrollComplete().
     */
    private int offset; // pixel count adjustment used when scrolling

    Rectangle bodyClientArea = new Rectangle(0,0,0,0);

    /**
     * State carried through a fetch request while scrolling to an item
     */
    private static class ScrollContext {
        STableItem item = null;
        CollectionPosition pos = null;
        int scrollAmount = 0;
        boolean partialItem = true;
        boolean changeSelection = false;
        boolean selectFromAnchor = false;
        boolean resetSelection = false;
        int recurseCount = 0;
        boolean changeFocus = false;

        ScrollContext() {}
    }
    
    /**
     * Recursion depth is counted so a fetch completion can call back in at most once.
     */
    void showItem( STableItem item, int recurseCount )   { 
        if (item == null) return;
        // Prevent infinite recursion
        if( recurseCount > 1 ){
            return;
        }
        
        Rectangle itemBounds = getItemBounds(item);
        
        Rectangle area = getCopy(bodyClientArea);
        STableItem temp = null;
        
        //if the item is in the gutter area
        if (itemBounds.y == Integer.MIN_VALUE) {
            //Scroll down to the item to show the beginning of the item.
            try{
                temp = calcDestItem(item,area.height,true);
            } catch( NoSuchTableItemException nstie ) {
                final int count = convertPixelsToItems(area.height);
                fireFetchEvent(nstie.parent, nstie.lastItem, count, nstie.type, item, new FetchCompleteListener() {
                    public void fetchComplete(Object result){                   
                        setTopItemInternal((STableItem)result);
                        checkTopItemBeforePainting();
                        justify();
                        adjustEditControl();
                    }  
                    public void fetchInterruptted(){}
                });
            }
            // Runs even when a fetch was started; the fetch listener later moves the top item
            // again to the fetched result.
            setTopItemInternal( item );
            checkTopItemBeforePainting();
            justify();
            adjustEditControl();
            return;
        } else if (itemBounds.y == Integer.MAX_VALUE) { //Item is in the iSearch area. 
            //Scroll to show all items in the disappeared area.
            //Scroll to show the tail of the item.
            STableItem lastItem = null;
            try{
                // Moving up by the area height minus the item's height and one pixel puts the
                // item's tail at the bottom edge. With area 200 and item 20 this moves up 181
                // pixels.
                lastItem = calcDestItem(item,-area.height+item.getHeight() -1 , false);	
            }catch(NoSuchTableItemException nstie) {
                final int count = convertPixelsToItems(area.height);
                ScrollContext context = new ScrollContext();
                context.item = item;
                context.recurseCount = recurseCount;
                // The listener casts the result back to ScrollContext, so the context object must
                // be the fetch data here.
                fireFetchEvent( nstie.parent, nstie.lastItem, count, 2, context, new FetchCompleteListener() {
                    public void fetchComplete( Object result ){
                        ScrollContext context = (ScrollContext)result;
                        STableItem item = context.item;
                        
                        int scrollAmount  = bodyClientArea.height-item.getHeight();
                        STableItem temp = null;
                        try{
                            temp = calcDestItem(item,-scrollAmount,false);	
                        } catch( NoSuchTableItemException nstie ) {
                            return;
                        }

                        setTopItemInternal(temp);
                        getBody().redraw();
                        redrawGutter();
                        // Retry with depth + 1 now that items above have been fetched; the depth
                        // guard stops a second retry.
                        showItem( item, context.recurseCount+1 );
                    }
                    public void fetchInterruptted(){}
                });
            }
            try{
                // Only checks that the item and one pixel beyond it are loaded; the returned item
                // is not used.
                calcDestItem(item,item.getHeight()+1,true);	
            } catch( NoSuchTableItemException nstie ) {
                fireFetchEvent( nstie.parent, nstie.lastItem, 1,
                                1, item, new FetchCompleteListener() {
                    public void fetchComplete( Object result ){
                        getBody().redraw();
                        redrawGutter();
                        adjustEditControl();
                        adjustScrollBars();
                    }
                    public void fetchInterruptted(){}
                });
            }
            if( lastItem != null ) {
                setTopItemInternal( lastItem );
                getBody().redraw();
                redrawGutter();        
            }
            
        } else if (itemBounds.y < 0 || (itemBounds.y + item.getHeight() >= area.height)) { //item is not in visible area
            
            if (itemBounds.y > 0) { //item is over dragging down
                //Check scroll distance: item's height plus distance between bottom item and it should be large than visible area
                STableItem bottomItem = getBottomItem(false);
                try{
                    // Positive when the item's bottom edge lies below the current bottom item's
                    // bottom edge.
                    int scrollAmount = calcDistance(bottomItem,item,false) + item.getHeight() - bottomItem.getHeight();
                    if (scrollAmount > 0 ){
                        temp = calcDestItem(item,-area.height,false);
                        if (temp != null) {
                            // Beyond one and a half pages the table jumps instead of scrolling.
                            // With a 200-pixel area that is y > 300.
                            if( itemBounds.y > area.height * 3 / 2 ) {
                                // item will be far out of view, just reposition
                                setTopItemInternal( temp );
                                justify(false);
                                adjustEditControl();
                                getBody().redraw();
                            }
                            else { // standard scroll only far enough to bring item into view
                                Rectangle tempBounds = temp.getBounds();
                                Rectangle topItemBounds = getTopItem().getBounds();
                                // Pixel distance between the new and old top items, used by
                                // scrollToY() to move existing pixels.
                                offset = tempBounds.y - topItemBounds.y ;
                                scrollToY();
                                setTopItemInternal(temp);
                                justify(false);
                            }
                        }
                    }
                }
                catch(NoSuchTableItemException nstie) {
                    // not enough items available to scroll
                    return;
                }
            }
            else if (itemBounds.y < 0) { //item is over dragging up
                // Less than half a page above the view is scrolled smoothly. With a 200-pixel
                // area, y = -60 scrolls and y = -120 jumps.
                if (-1 * itemBounds.y < (area.height>>1) ) {
                    offset = itemBounds.y ;
                    scrollToY();
                    setTopItemInternal( item );  
                    justify(false);
                }
                else {
                    setTopItemInternal( item );
                    checkTopItemBeforePainting();
                    justify(false);
                    adjustEditControl();
                    getBody().redraw();
                }
            }
        }
        redrawGutter();
    } 
    
    /**
     * Scrolls the table to make sure that the focus item or selected items are visible
     * 
     */
    public void showSelection() {
        STableItem item = null;
        item = getFocusItem();
        // With gutter selection enabled this runs even when there is no focus item or it is
        // unselected.
        if( (item != null && item.isSelected())
            || (getGutterSelectionEnabled()) )
        {
            showItem(item);
        }
    } 
    
    /**
      * Checks the top item against the treeSize to make sure there is no
      * whitespace at the bottom of the table.
      * 
      * 
      */
    public void checkTopItemBeforePainting() {  
        // The job runs later on the UI thread, so the body may already be disposed when it
        // executes.
        ensureLastPositionAtBottom(0,new DisplayUIJob("checkTopItemBeforePaintingUIJob") {  //$NON-NLS-1$
            public void runInUIThread() {
                if( getBody() != null && !getBody().isDisposed() ) {
                    getBody().redraw();
                    redrawGutter();
                    adjustEditControl();
    
                }
            }
        });
    }
    
    /**
     * Returns the value of the active state of the table
     * 
     * @return boolean - the new value
     */
    public boolean isTableActive() {
        return _isActive;
    }
    
    /**
     * Enables or disables the grayout of the table
     * 
     * @param isEnabled
     */
    public void enabledGrayout(boolean isEnabled){
    	_isGrayoutEnabled = isEnabled;
    }
    
    /**
     * Set the value of the active state of the table. Enabling/disabling of the gutter follows the table state.
     * 
     * @param value - Will disable table if value is false, otherwise will enable it
     */
    public void setTableActive(boolean value) {
        _isActive = value;
        if (getBody().getVerticalBar() != null)
            getBody().getVerticalBar().setEnabled(value);
        if (_margin != null && !_margin.isDisposed()) {
            _margin.setEnabled(value);
        }
    }  
    
    public static boolean debugDisableOffscreenPaint() {
        return _debugDisableOffscreenPaint;
    }
    
    public static boolean isDebugging() {
        return _debugIsDebugging;
    }
    
    /**
     * Set the default row height of the table items. Values that are not positive are ignored.
     */
    public void setRowHeight(int rowHeightPixels) {
        // Zero and negative heights are ignored, leaving the previous value in place.
        if (rowHeightPixels > 0) {
            Skin skin = getSkin();
            if (skin != null && skin instanceof StyledTableSkin) {
                ((StyledTableSkin) skin).setRowHeight(rowHeightPixels);
            }
            // Kept even when a styled skin also holds the height, so getRowHeight still has a
            // value without such a skin.
            rowHeightJustified = rowHeightPixels;
        }
    }
    
    /**
     * Returns the default row height of table items. This value will return
     * the set table item height or -1 if the height is not set.
     */
    public int getRowHeight() {
        int finalHeight = rowHeightJustified;
        
        // A styled skin's height takes precedence over the stored value.
        Skin skin = getSkin();
        if (skin != null && skin instanceof StyledTableSkin) {
            finalHeight =  ((StyledTableSkin) skin).getRowHeight();
        }
        
        if (finalHeight > 0)
            return finalHeight;
        else
            return -1; // could not be set
    }
    
    /**
     * calcDestItem API : <p>
     *  @param item The reference item <p>
     *  @param amountToMove The number of pixels to move; positive moves down, negative moves up<p>                     
     *  @param includePartial if false, the item that only partly fits in the distance is not returned
     *  @return and item given it's reference item and scroll amount and direction, return the destination
     * item using scrolling pixels rules.<p>              
     * 
     */
   STableItem calcDestItem(STableItem item, int amountToMove, boolean includePartial) throws NoSuchTableItemException {
       // A null reference item is reported as missing instead of being returned.
       if (item == null) {
           throw new NoSuchTableItemException();
       }
       if (amountToMove == 0) {
           return item;
       }
       
       int absVal = Math.abs(amountToMove);
       int pixelCount = 0;
       // Walks the virtual sequence in the direction given by the sign; invisible items are passed
       // over without adding height.
       STableItem.TreeVirtualIterator itemIterator = getItemVirtualIterator(item, false);
       STableItem destItem = item;
       boolean topDown = amountToMove > 0;
       
       boolean noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
   
       while (!noMoreElements) {
           destItem = topDown? (STableItem) itemIterator.next(): (STableItem) itemIterator.previous();
           if (destItem != null && destItem.isVisible()) {
               // Heights of items not yet justified may be unknown, so each is justified before
               // its height is added.
               if (!destItem.isJustified() || destItem.getJustifyData() == null) {
            	   // make sure the item's height is known
            	   destItem.justify();
               }
               pixelCount += destItem.getHeight();
               // Overshoot case. With 20-pixel rows and a move of 50, the sums are 20, 40 and 60,
               // so the third item overshoots; with includePartial false the second is returned
               // instead.
               if (pixelCount > absVal) {
                   // Control items are returned even when only partly covered.
                   if (isControlItem(destItem))
                       return destItem;
                   if (destItem != item && !includePartial) {
                       // step back to the neighbouring item that fits completely
                       ListIterator listIterator = getItemListIterator(destItem, false);
                       if (!topDown) {
                           listIterator.next();
                           if (listIterator.hasNext()) {
                               destItem = (STableItem) listIterator.next();
                           }
                           return destItem;
                       }
                       listIterator.previous();
                       if (listIterator.hasPrevious()) {
                           destItem = (STableItem) listIterator.previous();
                       }
                       return destItem;
                   }                  
                   if( topDown ) // move to next item
                       itemIterator.next(); 
                   else          // move to previous item
                       itemIterator.previous();
                   return destItem;
               }
               
               // An exact fit returns the item whose edge lands on the distance, whatever
               // includePartial says.
               if (pixelCount == absVal) {
                   return destItem;
               }
           }
           noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       }
       
       // Running out of items returns the last item the iterator gave, which may cover less than
       // the requested distance.
       return destItem;
       
   }
    
   public void setJustified(boolean justified) {
       _justified = justified;
   }
    
    public boolean isJustified() {
        return _justified;
    }
     
   /**
     * 
    * @param reference reference item
    * @param destinated destinations item
    * @param isItem (true: item: false return distance in pixel numbers
    * @return the distance(in STableItem) from reference to destinated tableitem<p>
    * positve value means destinated item is downside of the reference.           
    */
   int calcDistance (STableItem reference, STableItem destination, boolean isItem) throws NoSuchTableItemException 
   {
       // Disposed items are treated like missing ones.
       if (reference == null || destination == null || reference.isDisposed() || destination.isDisposed() ) {
           throw new NoSuchTableItemException();
       }
   
       if (reference.equals(destination)) {
           return 0;
       }
   
       // Items passed on the way are counted; the destination's own height is never included.
       // Moving upward, distance and count are negative.
       boolean topDown = reference.isBefore(destination);
       int distance = 0;
       int count = 0;
   
       STableItem destItem = reference;
       ListIterator itemIterator = getItemListIterator(reference, false);
   
       boolean noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       while (!noMoreElements) {
           destItem = (STableItem) (topDown? itemIterator.next(): itemIterator.previous());
           if (destItem.equals(destination)) {
               break;
           }    
           else {
               if (topDown) {
                   distance += destItem.getDisplayHeight();
                   count++;
               }
               else {
                   distance -= destItem.getDisplayHeight();
                   count--;
               }
           }
           
           noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       }
       
       // Reaching the end of the sequence without meeting the destination reports the last item
       // seen.
       if (!destItem.equals(destination)) {
           throw new NoSuchTableItemException(destItem);
       }
   
       return isItem ? count : distance;
   }
   
   public int getPageSize() {
       int page = convertPixelsToItems( bodyClientArea.height );
       
       return page;
   }
   
   private int convertPixelsToItems( int pixelsAvailable ) {
       int height = getItemHeight();
       // Any remainder adds one row for a partial item. With 205 pixels and 20-pixel rows this
       // gives 10 + 1 = 11.
       int extra = Math.min( pixelsAvailable % height, 1 ); 
       int count = ( pixelsAvailable / height ) + extra;
       
       return count;
   }
   
   private int getAveCharWidth() {
       GC gc = new GC(getBody());
       FontMetrics fm = gc.getFontMetrics();    
       
       if (gc != null)
           gc.dispose();
   
       // The metrics were read before the GC was disposed.
       return fm.getAverageCharWidth();
   }

   /**
    *  scroll table up one line
    */
   public void scrollLineUp() {
       // Blocks re-entry while an earlier scroll or its fetch is still pending.
       if (_inScroll)
           return;    

       // Flushes pending paints so the scroll copies up-to-date pixels.
       _body.update();
   
       // Support for scrolling over tall rows
       if(_tallRowScrollingEnabled){
           if (ScrollHelper.isScrollUpTallTableItem(this, false )){
               return ;
           }
       }
       
       _inScroll = true;
       STableItem temp = getTopItemInternal();
       if( temp != null && !isFirstItem(temp, getRootItem()) ) {
           // One pixel past the top item's height makes sure the previous item is loaded too.
           int scrollAmount = temp.getHeight() + 1; 
           try {
               // verify that it is possible to scroll a given distance
               calcDestItem(temp, -scrollAmount, true); 
           }
           catch (NoSuchTableItemException nstie) {        
               // fetch enough items to fill the client area + 1 (for the partial bottom item),
               // but no more than the items above the top item
               int count = convertPixelsToItems( bodyClientArea.height )+1 ;                  
               int offset = (temp.getCollectionPosition().getOffset());
               // The fetch may not ask for more items than precede the top item in its collection.
               if( count > offset ) {
                   count = offset - 1;
               }
               
               fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, null,
                                !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {
                   public void fetchComplete( Object result ) {
                       STableItem topItem = getTopItemInternal();
                       if( topItem != null && !topItem.isDisposed() ) {                
                           scrollLineUpComplete( topItem, topItem.getHeight() ); 
                       } 
                       else {
                           // Every path that ends the scroll must clear _inScroll, or later scroll
                           // requests are ignored.
                           _inScroll = false;
                       }
                   }
                   public void fetchInterruptted() {
                       _inScroll = false;
                   }
               });
            
               return;
           }
           scrollLineUpComplete( temp, temp.getHeight() );
       }
       else {  //no scroll up, but top item might out of visible area 
           offset = 0;
           verticalScrollComplete();
       }
   
   }

   private void scrollLineUpComplete( STableItem temp, int scrollAmount ) {
       if( temp != null ) {
        // A false result means an embedded control absorbed the step, so the outer table does not
        // move.
        if(adjustControlScrollAmount(temp, null, SWT.ARROW_UP, true) )
        {
         boolean isEndReached = true;
         ListIterator iter = getItemListIterator(temp);
         // The first previous() passes back over temp itself; the second reaches the item above
         // it.
         if (iter.hasPrevious()) iter.previous();
   
         if (iter.hasPrevious()) {
             temp = (STableItem) iter.previous();
   
             if (temp != null) {
                 // The newly exposed row's height, negated to shift content down.
                 offset = -temp.getHeight();              
                 isEndReached = false;
                 verticalScrollComplete(true);
                 setTopItemInternal(temp);
                 justify(false);    
             } 
             //top item rule
            adjustControlScrollAmount(_oldTopItem, getTopItem(), SWT.ARROW_UP, false);
         }
         
         // Only cleared here when there was no earlier item to scroll to.
         if (isEndReached) _inScroll = false;
        }
       }
   }        
    
    
    /**
     *  scroll table down one line
     */
   public void scrollLineDown() {
       if (_inScroll)
           return;
   
       _body.update();
       
       // Support for scrolling over tall rows
       if(_tallRowScrollingEnabled){          
           if (ScrollHelper.isScrollDownTallTableItem(this)){
               return ;
           }
       }
               
       
       STableItem item = getBottomItem(false);
       // do not scroll when the bottom item is already the last item
       if(item != null && !item.isDisposed()) {	 
           STableItem rootItem = getRootItem();
           if ( rootItem != null && !rootItem.isDisposed() ) {
               if (isLastestItem(item, rootItem)) {
                   return;
               }
           }
       }
       
   
       _inScroll = true;
       
       if( item != null && !isLastestItem(item, getRootItem()) ) {
           /*
            * Save off refs for FetchCompleteListener
            */   
           final STableItem topItem = getTopItemInternal();
           // Captured as final so the fetch listener scrolls from the state at request time.
           final int scrollAmount = topItem.getHeight();
           try{
               // Check to be sure there are enough items to be able to scroll a given distance
               calcDestItem( getBottomItem(true), scrollAmount+1, true); 
           }catch( NoSuchTableItemException nstie ) {
               int count = convertPixelsToItems( bodyClientArea.height ) + 1;
               fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, null, 
                               !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {
                   public void fetchComplete( Object result ) {
                       scrollLineDownComplete( topItem, scrollAmount );
                   }
                   public void fetchInterruptted() {
                       _inScroll = false;
                   }
               });
            
               return;
           }
           scrollLineDownComplete( topItem, scrollAmount );
       }
       else {
           offset = 0;
           verticalScrollComplete();
       }
     
   } 
   
   protected boolean isFirstItem(STableItem item, STableItem root) {
       if (root == null)
           return false;
       return root.isFirstItem(item);
   }
   
   protected boolean isLastestItem(STableItem testItem, STableItem rootItem){
       if (rootItem == null) return false;
       return rootItem.isLastItem(testItem);
   }
   
   private int getVirtualTableCount(boolean bPreference)
   {
       /*
        *  if the table count has not been changed, just return the previous
        *  value. 
        */
   
       if (!_isTableVirtualCountChanged && _deltaVirtualCount >0)
           return _deltaVirtualCount;
       
       //reset to false
       _isTableVirtualCountChanged = false;
       
       int virtualRowCount = getRootItem().getVirtualItemCount();
       
       // In mode 1, children are added for expanded top-level items, or for all of them when
       // bPreference is set.
       if (_tableMode == 1) {
           
           int expandRowCount = 0;           
           // Loop thru all items and add the sub item count of the expanded ones
           ListIterator iter = getItemListIterator(false,true);
           STableItem item = null;
           while ((iter).hasNext()) {
               item = (STableItem) iter.next();
               if (bPreference || item.isExpanded()) 
                   expandRowCount += item.getVirtualItemCount();
           }
           virtualRowCount += expandRowCount;
       }   
       _deltaVirtualCount = virtualRowCount;
       return _deltaVirtualCount;       
   }
   
   private void scrollLineDownComplete( STableItem temp, int scrollAmount ) {
       boolean isEndReached = true;
       if( !isLastestItem(temp, getRootItem()))
       {
        if( adjustControlScrollAmount(temp, null, SWT.ARROW_DOWN, true) )
        {       
           ListIterator iter = getItemListIterator(temp);
           if (iter.hasNext())
               iter.next();
   
           if (iter.hasNext() ) {
               temp = (STableItem)iter.next();
               if( temp != null ) {
                   // The shift equals the height of the top row that scrolls out of view.
                   offset = _topItem.getHeight();
                   isEndReached = false;
                   verticalScrollComplete(true);
                   setTopItemInternal(temp);
                   justify(false);
               }
           }        
        }
       }
       if (isEndReached) _inScroll = false;
   }   
   
  private boolean adjustControlScrollAmount(STableItem old, STableItem curr, int nId, boolean first){
   // Only control items are adjusted; for other items the result is always true and the outer
   // table scrolls normally.
   if ((isControlItem(curr)&&!first)||(isControlItem(old)&&first)){
       STable tb = null;
       if (first) {
           // A control item keeps its embedded STable under the "table" data key.
           tb = (STable)old.getData("table"); //$NON-NLS-1$
       } else {
           tb = (STable)curr.getData("table"); //$NON-NLS-1$
       }
       
       boolean ok = true;
       switch (nId)
       {
       case SWT.ARROW_UP:
           if (first) {
               if (isControlItem(old)){
                   int h = tb.getItemHeight();
                   final int y = tb.getLocation().y;
                   // While the embedded table sits partly above the view, one row is given back
                   // per step and the outer scroll is held. From -50 with 20-pixel rows this gives
                   // -30; from -10 the sum would pass zero, so it is clamped to 0.
                   if (y < 0) {
                       int tamount = old.getControlScrollAmount() + h;
                       if (tamount>0) {
                           old.setControlScrollAmount(0);
                       } else {
                           old.setControlScrollAmount(tamount);
                       }
                       ok=false;
                   } else{
                       old.setControlScrollAmount(0);
                   }
               }  
           } else{
               if (curr!=old) {
                   tb = (STable)curr.getData("table"); //$NON-NLS-1$
                   int h = tb.getItemHeight();
                   // A control item newly at the top starts scrolled so only its last row shows.
                   curr.setControlScrollAmount(-tb.getBounds().height + h);
               }
           }
           
           break;
       case SWT.ARROW_DOWN:
           if (first) {
               int h = tb.getBounds().height;
               int y = tb.getBounds().y;
               int oh = tb.getItemHeight();
               // While rows of the embedded table remain below one row height, it scrolls by one
               // row and the outer table holds.
               if (y+h-oh >0) {
                   old.setControlScrollAmount(old.getControlScrollAmount()-oh);
                   ok=false;
               } else{
                   old.setControlScrollAmount(0);
               }
           }
           
           break;
       }
       return ok;
   }
  return true;
  }
   
   //item could be selection, could be focus item. Use "item" instead of "_focusItem"
   
   STableItem autoScroll(STableItem curItem, STableItem item, int md) {
       moveToNextPrev(item, 1024==md, true, false);
   
       // Falls back to curItem if either item was disposed during the move.
       if ( (item != null && item.isDisposed()) || (targetItem != null && targetItem.isDisposed()) ) {
           return curItem; 
       }
       else return targetItem;
   }    
   
   /** 
    * Scrolls this viewport UpPage step. 
    * 
    */
   public void scrollPageUp() { 
       if( _inScroll )
           return;  
       
       _inScroll = true;
       scrollPageUpInternal( 0 );
   }
   
   /**
    * Each fetch round retries with retryCount + 1; after three rounds (0 to 2) the scroll
    * completes where it is.
    */
   void scrollPageUpInternal( int retryCount ) {
       if(_tallRowScrollingEnabled && ScrollHelper.isScrollPageUpTallTableItem(this,false)){
           _inScroll = false;
           return;
       } 
       STableItem element = getTopItemInternal();
       _oldTopItem = element;
       if (element == null || isFirstItem(element, getRootItem())) {
           verticalScrollComplete();
           return;
       }
   
       // maximum retry count
       if( retryCount > 2 ) {
           verticalScrollComplete();
           return;
       }
       
       int areaHeight = bodyClientArea.height;
       
       STableItem destElement = null;
       try{
           // One pixel more than a page, excluding partial items, keeps the old top row from
           // staying at the top.
           destElement = calcDestItem(element, -areaHeight-1, false);
       } catch( NoSuchTableItemException nstie ) {
           int count = convertPixelsToItems( areaHeight );   
           // The retry count is the fetch data and comes back as the listener's result.
           fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, new Integer(retryCount),
                           new FetchCompleteListener() {
               public void fetchComplete( Object result ) {                              
                   Integer temp =(Integer)result;              
                   scrollPageUpInternal( temp.intValue()+1 );
               }
               public void fetchInterruptted() {
                   _inScroll = false;                    
               }
           });
           return;
       }
       
       // When a single item above is taller than the page, move at least one item so the scroll
       // makes progress.
       if( element == destElement ) {
           destElement = getPrevItem (element);
           if( destElement == null || destElement.isDisposed() ) {
               destElement = element;
           }
       }
       scrollPageUpComplete( destElement );
   }

   private void scrollPageUpComplete( STableItem destElement ) {
       setTopItemInternal( destElement );       
       // Controls embedded in rows of the previous page are hidden before repainting.
       hideOldVisibleControls();
       verticalScrollComplete();
   }
}
