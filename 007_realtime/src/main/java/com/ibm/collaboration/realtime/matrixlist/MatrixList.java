/*
 * Wraps a MatrixListCanvas in a scrolled composite and acts as a JFace selection provider for it.
 * Adding, inserting, removing and changing items is passed on to the canvas. After each change,
 * the composite's minimum size is reset from the canvas's paint dimensions so the scroll bars
 * follow the content. The selection is kept as the last StructuredSelection built. notifySelected
 * rebuilds it from the canvas's selected indices and each item's selection data, then tells each
 * registered listener. Across insertions and visibility changes, the cursor keeps its item: the
 * code remembers the item object under the cursor and looks up its new index afterwards.
 */
package com.ibm.collaboration.realtime.matrixlist;

import java.util.ArrayList;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Scrollable list of matrix items, used to create our buddy list.
 * Acts as a selection provider for the items selected in its canvas.
 */
public class MatrixList extends ScrolledComposite implements ISelectionProvider {
    /**
     * Display modes accepted by setType; the default is TYPE_IMAGE, and any other value is
     * ignored.
     */
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_LIST = 2;

    /**
     * Created in the constructor and set as the scrolled content. Every item operation here is
     * passed on to it.
     */
    protected MatrixListCanvas listCanvas = null;
    private int itsCurrentType = TYPE_IMAGE;

    /**
     * Selection returned by getSelection. It stays null until setSelection is called, or until
     * notifySelected runs while listeners are registered.
     */
    ISelection itsLastSelected = null;
    /**
     * Created on the first registration. While it is null, notifySelected does nothing, including
     * not rebuilding itsLastSelected.
     */
    private ArrayList<ISelectionChangedListener> itsListeners = null;

    public MatrixList(Composite aParent, int aStyle) {
        // Both scroll bars are always added on top of the caller's style bits.
        super(aParent, aStyle | SWT.H_SCROLL | SWT.V_SCROLL);
        // Expanding both ways makes the canvas fill the viewport whenever the viewport is larger
        // than the minimum size.
        setExpandHorizontal(true);
        setExpandVertical(true);

        listCanvas = new MatrixListCanvas(this, 0);
        setContent(listCanvas);
        // One arrow step scrolls one item row vertically and a fixed 15 pixels horizontally.
        getVerticalBar().setIncrement(listCanvas.getItemHeight());
        getHorizontalBar().setIncrement(15);

        addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent aE) {
                MatrixList.this.controlResized(aE);
            }
        });
    }

    /**
     * Turns the selected indices into item selection data. For example, indices {0, 3} give a
     * two-element selection holding getSelData() of item 0 and item 3. A null or empty index array
     * gives an empty selection.
     */
    protected void notifySelected() {
        if (itsListeners != null) {
            int itsSelectedIndices[] = listCanvas.getSelection();
            if(itsSelectedIndices != null && itsSelectedIndices.length > 0) {
                Object selItems[] = new Object[itsSelectedIndices.length];
                for(int indx = 0; indx < itsSelectedIndices.length; indx++) {
                    selItems[indx] = getItems().get(itsSelectedIndices[indx]).getSelData();
                }
                itsLastSelected = new StructuredSelection(selItems);
            } else {
                itsLastSelected = new StructuredSelection();
            }
            // Listeners are copied to an array first, so a listener that adds or removes listeners
            // while being notified does not disturb this iteration.
            fireSelectionChanged(itsListeners.toArray(new ISelectionChangedListener[itsListeners.size()]), new SelectionChangedEvent(this, getSelection()));
        }
    }

    protected void fireSelectionChanged(ISelectionChangedListener[] listeners, final SelectionChangedEvent event) {
        ISelectionChangedListener[] listenersCopy = listeners;
        int size = listeners.length;
        for (int i = 0; i < size; i++) {
            final ISelectionChangedListener l = listenersCopy[i];
            // Each call is wrapped in a JFace SafeRunnable, so an exception from one listener is
            // handled there and the later listeners are still notified.
            SafeRunnable.run(new SafeRunnable() {
                public void run() {
                    l.selectionChanged(event);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener
     * (org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        if (itsListeners == null) {
            itsListeners = new ArrayList<ISelectionChangedListener>();
        }

        // The same listener registered twice is kept once.
        if (!itsListeners.contains(listener)) {
            itsListeners.add(listener);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return itsLastSelected;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener
     * (org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        if (itsListeners != null) {
            if (itsListeners.contains(listener)) {
                itsListeners.remove(listener);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection aSel) {
        // The stored value is replaced by notifySelected with a selection rebuilt from the canvas
        // whenever listeners exist. So aSel survives only when no listener is registered, and the
        // canvas's own selection is not changed here.
        itsLastSelected = aSel;
        notifySelected();
    }

    /**
     * The minimum size tracks the content, and the page increments equal the viewport size, so
     * paging moves one full screen.
     */
    private void controlResized(ControlEvent aE) {
        setMinSize(listCanvas.getPaintDims());
        Rectangle newBounds = getBounds();
        getVerticalBar().setPageIncrement(newBounds.height);
        getHorizontalBar().setPageIncrement(newBounds.width);
    }

    public MatrixListCanvas getListCanvas() {
        return listCanvas;
    }

    /**
     * Matches by object identity. Returns -1 for null or for an item that is not in the list.
     */
    public int findBuddyIndex(MatrixListItem buddy) {
        int ret = -1;
        if (buddy != null) {
            for (int i = 0; i < getItems().size(); i++) {
                MatrixListItem but = getItems().get(i);
                if (but == buddy) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    public int addItem(MatrixListItem buddy) {
        int retIndex = listCanvas.addItem(buddy);
        setMinSize(listCanvas.getPaintDims());
        return retIndex;
    }

    /**
     * The cursor is tracked by item, not by index. For example, with the cursor at index 4, if the
     * insertion shifts that item to 5, the cursor is reset to 5.
     */
    public int insertItem(MatrixListItem buddy, int theIndex) {
        MatrixListItem cur = null;
        if(listCanvas.getCursorIndex() != -1) {
            cur = getItems().get(listCanvas.getCursorIndex());
        }

        int retIndex = listCanvas.insertItem(buddy, theIndex);
        setMinSize(listCanvas.getPaintDims());
        if(cur != null) {
            listCanvas.setCursor(findBuddyIndex(cur));
        }
        return retIndex;
    }

    public int removeItem(int aIndex) {
        int retIndex = listCanvas.removeItem(aIndex);
        setMinSize(listCanvas.getPaintDims());
        return retIndex;
    }

    public void removeAll() {
        listCanvas.removeAll();
        setMinSize(listCanvas.getPaintDims());
    }

    public void itemChanged() {
        setMinSize(listCanvas.getPaintDims());
        listCanvas.redraw();
    }

    public void setImageDims(Point desiredDims) {
        listCanvas.setImageDims(desiredDims);
        layoutChange();
    }

    public Point getImageDims() {
        return listCanvas.getImageDims();
    }

    public ArrayList<MatrixListItem> getItems() {
        return listCanvas.getItems();
    }

    /**
     * Out-of-range indices are ignored, and the item is invalidated only when the flag actually
     * changes.
     */
    public void setItemUseGreyImage(int index, boolean use) {
        if(index >= 0 && index < listCanvas.getItems().size()) {
            MatrixListItem theBuddy = listCanvas.getItems().get(index);
            if(use != theBuddy.isUseGreyImage()) {
                theBuddy.setUseGreyImage(use);
                listCanvas.invalidateItem(index);
            }
        }
    }

    /**
     * If the changed item holds the cursor, the cursor is cleared. Otherwise the cursor's item is
     * remembered and its index is looked up again after the change. Hiding an item also deselects
     * it, and the paint dimensions are recomputed before the redraw.
     */
    public void setItemIsVisible(int index, boolean visible) {
        if(index >= 0 && index < listCanvas.getItems().size()) {
            MatrixListItem theBuddy = listCanvas.getItems().get(index);

            if(visible != theBuddy.isVisible()) {
                MatrixListItem cur = null;
                if(listCanvas.getCursorIndex() != -1) {
                    cur = getItems().get(listCanvas.getCursorIndex());
                    if(cur == theBuddy) {
                        cur=null;
                        listCanvas.setCursor(-1);
                    }
                }
                theBuddy.setIsVisible(visible);
                if(visible == false) {
                    theBuddy.setIsSelected(false);
                }
                if(cur != null) {
                    listCanvas.setCursor(findBuddyIndex(cur));
                }
                setMinSize(listCanvas.getPaintDims());
                listCanvas.redraw();
            }
        }
    }

    public void setItemAugImg(int index, Image aug) {
        if(index >= 0 && index < listCanvas.getItems().size()) {
            MatrixListItem theBuddy = listCanvas.getItems().get(index);
            theBuddy.setAugImg(aug);
            // In list mode the whole canvas is resized and redrawn; in image mode only the changed
            // item is invalidated.
            if(getType() == TYPE_LIST) {
                setMinSize(listCanvas.getPaintDims());
                listCanvas.redraw();
            } else {
                listCanvas.invalidateItem(index);
            }
        }
    }

    public int getType() {
        return itsCurrentType;
    }

    /**
     * Values other than the two type constants, and a type equal to the current one, cause no
     * layout change.
     */
    public void setType(int aType) {
        if (aType == TYPE_IMAGE || aType == TYPE_LIST) {
            if (itsCurrentType != aType) {
                itsCurrentType = aType;
                layoutChange();
            }
        }
    }

    /**
     * The canvas recomputes its layout before its paint dimensions are read. The cursor item is
     * then scrolled into view, and the arrow step is updated to the new item height.
     */
    public void layoutChange() {
        listCanvas.layoutChange();
        setMinSize(listCanvas.getPaintDims());
        listCanvas.ensureVisible(listCanvas.getCursorIndex());
        getVerticalBar().setIncrement(listCanvas.getItemHeight());
        listCanvas.redraw();
    }
}
