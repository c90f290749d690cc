package com.ibm.rcp.swt.swidgets;

/**
 * Told of the actions on an {@link STabFolder}'s own buttons: close of a tab, minimize, maximize,
 * restore, and the list of hidden tabs. Setting event.doit to false stops a close.
 */
public interface STabFolderListener {

	public void close(STabFolderEvent event);

	public void minimize(STabFolderEvent event);

	public void maximize(STabFolderEvent event);

	public void restore(STabFolderEvent event);

	public void showList(STabFolderEvent event);
}
