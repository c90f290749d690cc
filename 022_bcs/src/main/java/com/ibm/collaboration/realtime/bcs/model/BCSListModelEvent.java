package com.ibm.collaboration.realtime.bcs.model;

import java.util.EventObject;

/**
 * A change of a broadcast list model.
 */
public class BCSListModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BCSListModelEvent(BCSListModel source) {
		super(source);
	}
}
