package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.browser.Browser;

/**
 * Marks up recognised names (live text) in chat text and shows their actions for a browser.
 */
public interface LiveTextProvider {

	/**
	 * Opens the actions dialog of the active regions in the browser's page.
	 */
	public void showAnnotationsDialog(Browser browser);

	/**
	 * The chat transcript html with the messages' recognised names marked up.
	 */
	public String annotateText(String text);

	/**
	 * The html with its recognised names marked up.
	 */
	public String annotateHTML(String text);
}
