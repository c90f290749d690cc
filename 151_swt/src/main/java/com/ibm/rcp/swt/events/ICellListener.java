package com.ibm.rcp.swt.events;

/**
 * Told of events on the cells of the columns it was added for.
 */
public interface ICellListener {

	public void cellResponse(CellEvent event);
}
