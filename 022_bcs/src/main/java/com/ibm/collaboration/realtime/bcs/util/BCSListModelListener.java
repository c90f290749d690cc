package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;

/**
 * Told when a broadcast list model changes.
 */
public interface BCSListModelListener {

	public void listChanged(BCSListModelEvent event);
}
