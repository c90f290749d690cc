// Stand-in for the platform's live-text annotator (it recognises names in page text and marks them
// up); the annotator is absent here, so no text is marked up.
package com.ibm.rcp.annotation.ui.browser;

public class LiveTextBrowserEnabler {

	/** The html with the recognised words marked up; without recognisers the html as given. */
	public static String annotateHtmlText(String html) {
		return html;
	}
}
