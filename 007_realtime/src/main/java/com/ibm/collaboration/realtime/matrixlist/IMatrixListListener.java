package com.ibm.collaboration.realtime.matrixlist;

/**
 * Interface used to notify a listener of matrix list cursor moves
 *
 */
public interface IMatrixListListener {
    /**
     * Carries no position; a listener reads the new cursor from the list itself.
     */
    void mlCursorMove();
}
