package com.ibm.rcp.swt.swidgets.table;

/**
 * Told by the fetcher of a {@link FetchEvent} when the requested items are in the table.
 */
public interface FetchCompleteListener {

	public void fetchComplete(Object data);
}
