package com.ibm.rcp.swt.swidgets.table;

/**
 * Fills a virtual table: asked for the items the table needs, it adds them and then tells the
 * event's {@link FetchCompleteListener}.
 */
public interface FetchListener {

	public void fetchData(FetchEvent event);
}
