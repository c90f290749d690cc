/*
 * Answers accessibility queries for a MatrixListCanvas. The canvas is presented as a list, and its
 * children are its items, identified by their index in getItems(). Hit testing, focus, selection
 * and visibility are read from the canvas at query time, and only the canvas reference is stored.
 * Hidden items are left out of the child count and the children array, but their indices are still
 * valid child ids for state and value queries.
 */
package com.ibm.collaboration.realtime.matrixlist;

import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Listener class used to provide information to accessibility
 * software (such as screen readers)
 *
 */
public class MatrixListAccessible implements AccessibleControlListener {
    private final MatrixListCanvas itsMLC;

    public MatrixListAccessible(MatrixListCanvas control) {
        itsMLC = control;
    }

    public void getChild(AccessibleControlEvent aE) {
        // Items get no Accessible objects of their own; they are addressed only by child id.
        aE.accessible = null;
    }

    public void getChildAtPoint(AccessibleControlEvent aE) {
        aE.accessible = null;
        aE.childID = ACC.CHILDID_NONE;
        if(itsMLC != null) {
            // Screen coordinates are converted to canvas coordinates before hit testing, and a
            // point that hits no item maps to the list itself.
            Point pos = itsMLC.toControl(aE.x, aE.y);
            int index = itsMLC.hitTest(pos.x, pos.y, false);
            if(index == -1) {
                aE.childID = ACC.CHILDID_SELF;
            } else {
                aE.childID = index;
            }
        }
    }

    public void getChildCount(AccessibleControlEvent aE) {
        if(itsMLC != null) {
            aE.detail = itsMLC.getVisibleItemCount();
        } else {
            aE.detail = 0;
        }
    }

    public void getChildren(AccessibleControlEvent aE) {
        if(itsMLC != null) {
            // Holds the indices of visible items only, in list order. For example, items 0–3 with
            // item 1 hidden give {0, 2, 3}.
            int numVis = itsMLC.getVisibleItemCount();
            if(numVis > 0) {
                Integer childs[] = new Integer[numVis];
                int newPos = 0;
                for(int i = 0; i < itsMLC.getItems().size(); i++) {
                    if(itsMLC.getItems().get(i).isVisible() == true) {
                        childs[newPos] = new Integer(i);
                        newPos++;
                    }
                }
                aE.children = childs;
            } else {
                aE.children = null;
            }
        }
    }

    public void getDefaultAction(AccessibleControlEvent aE) {
        aE.result = "Double Click";
    }

    public void getFocus(AccessibleControlEvent aE) {
        aE.childID =  ACC.CHILDID_NONE;
        if(itsMLC != null && itsMLC.isFocusControl()) {
            int retChild = itsMLC.getCursorIndex();
            // A focused canvas with no cursor reports the list itself; an unfocused canvas reports
            // CHILDID_NONE.
            if(retChild == -1) {
                retChild = ACC.CHILDID_SELF;
            }
            aE.childID = retChild;
        }
    }

    public void getLocation(AccessibleControlEvent aE) {
        if (itsMLC != null) {
            Rectangle loc = null;
            // The list itself reports its client area, and an item reports its rectangle. Either
            // one is translated to display coordinates.
            if(aE.childID == ACC.CHILDID_SELF) {
                loc = itsMLC.getClientArea();
            } else {
                loc = itsMLC.getItemRect(aE.childID, true);
            }
            Point upperLeft = itsMLC.toDisplay(loc.x, loc.y);
            aE.x = upperLeft.x;
            aE.y = upperLeft.y;
            aE.width = loc.width;
            aE.height = loc.height;
        }
    }

    public void getRole(AccessibleControlEvent aE) {
        // The list, or no particular child, reports the list role; any other id reports a list
        // item.
        if (aE.childID == ACC.CHILDID_SELF || aE.childID == ACC.CHILDID_NONE) {
            aE.detail = ACC.ROLE_LIST;
        } else {
            aE.detail = ACC.ROLE_LISTITEM;
        }
    }

    public void getSelection(AccessibleControlEvent aE) {
        aE.childID = ACC.CHILDID_NONE;
        if(itsMLC != null && itsMLC.isFocusControl()) {
            int[] sel = itsMLC.getSelection();
            if(sel != null && sel.length > 0) {
                // Several selected items give CHILDID_MULTIPLE plus their indices, one gives its
                // index, and none in a focused canvas gives the list itself.
                if(sel.length > 1) {
                    aE.childID = ACC.CHILDID_MULTIPLE;
                    Integer childs[] = new Integer[sel.length];
                    for(int i = 0; i < sel.length; i++) {
                        childs[i] = new Integer(sel[i]);
                    }
                    aE.children = childs;
                } else {
                    aE.childID = sel[0];
                }
            } else {
                aE.childID = ACC.CHILDID_SELF;
            }
        }
    }

    public void getState(AccessibleControlEvent aE) {
        aE.detail = 0;
        if (aE.childID == ACC.CHILDID_SELF) {
            aE.detail |= ACC.STATE_FOCUSABLE;
            if (itsMLC.isFocusControl()) {
                itsMLC.getCursorIndex();
            }
        } else if ((aE.childID >= 0) && (aE.childID < itsMLC.getItems().size())) {
            if (itsMLC.getItems().get(aE.childID).isVisible()) {
                if (itsMLC.isFocusControl() && itsMLC.getCursorIndex() == aE.childID) {
                    aE.detail |= ACC.STATE_FOCUSED;
                } else {
                    aE.detail |= ACC.STATE_FOCUSABLE;
                }
            } else {
                aE.detail |= ACC.STATE_INVISIBLE;
            }
        }
    }

    public void getValue(AccessibleControlEvent aE) {
        // Only valid item ids get a value, namely the item's text. For the list itself the result
        // is left unchanged.
        if (aE.childID != ACC.CHILDID_SELF && aE.childID >= 0 && aE.childID < itsMLC.getItems().size()) {
            aE.result = itsMLC.getItems().get(aE.childID).getText();
        }
    }
}
