package com.ibm.collaboration.realtime.sample.quickresponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * This is the implementation of the Quick Response Plugin.
 */
public class QuickResponsePlugin extends AbstractUIPlugin {
	/**
	 * The bundle ID for the pop up add on.
	 */
	public static final String POPUP_ADDON_ID = "com.ibm.collaboration.realtime.sample.quickresponse";

	/**
	 * The resource bundle holding the default quick responses.
	 */
	public static final String DEFAULT_QUICK_RESPONSES = "com.ibm.collaboration.realtime.sample.quickresponse.defaultquickresponses";

	/**
	 * The preferences page id.
	 */
	public static final String PREFERENCES_PAGE_ID = "com.ibm.collaboration.realtime.sample.quickresponse.page1";

	/**
	 * The last item in the quick response drop down.
	 */
	public static final String ADD_NEW_RESPONSE_MSG = "<add new response>";

	/**
	 * Maximum number of responses shown in the drop down menu.
	 */
	public static final int MAX_DROPDOWN_ITEMS = 50;

	/**
	 * Max number of characters in a single response.
	 */
	public static final int MAX_RESPONSE_CHARS = 260;

	/**
	 * The singleton instance of the Quick Response Plugin.
	 */
	private static QuickResponsePlugin INSTANCE = null;

	/**
	 * The list of all listeners (registered pop ups) for quick
	 * response.
	 */
	private ArrayList views = new ArrayList();

	/**
	 * Constructor.
	 */
	public QuickResponsePlugin() {
		super();
		// INSTANCE is set when the framework constructs the plugin and cleared in stop().
		// getDefault() returns null outside that window, and the callers shown use it without a
		// null check.
		INSTANCE = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		INSTANCE = null;
	}

	/**
	 * Returns the singleton instance of the Quick Response Plugin.
	 * 
	 * @return The singleton instance of the Quick Response Plugin.
	 */
	public static QuickResponsePlugin getDefault() {
		return INSTANCE;
	}

	/**
	 * Returns the path name to the file that stores quick responses.
	 * 
	 * @return The path name to the file that stores quick responses.
	 */
	public String getFilePath() {
		// The file sits in the plugin's state area, e.g. <state location>/QuickResponse.txt.
		StringBuffer pathBuff = new StringBuffer(getStateLocation().toString());
		pathBuff.append(File.separator);
		pathBuff.append("QuickResponse.txt");
		return pathBuff.toString();
	}

	/**
	 * Writes all responses to the file and notifies all views that the list is updated.
	 * 
	 * @param responses Array of all the quick responses.
	 */
	public void writeResponses(String[] responses) {
		try {
			// FileWriter replaces any existing file. Each response is written on its own line, the
			// way loadResponses reads them back.
			FileWriter fw = new FileWriter(getFilePath());
			try {
				BufferedWriter bw = new BufferedWriter(fw);
				PrintWriter out = new PrintWriter(bw);

				for (int i = 0; i < responses.length; i++) {
					out.println(responses[i]);
				}

				// Closing the PrintWriter closes the writers beneath it, so the calls that follow
				// repeat a close on already closed streams.
				out.close();
				bw.close();
			} finally {
				fw.close();
			}

			// After writing out the responses, now notify the other Views which
			// are using the quick responses.
			for (int i = 0; i < views.size(); i++) {
				IQuickResponseListener viewPage = (IQuickResponseListener) views.get(i);
				viewPage.quickResponseListUpdated();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Loads responses from file if the file exists. If not, then load them from
	 * the resource bundle.
	 * 
	 * @return An array of all quick responses.
	 */
	public ArrayList loadResponses() {
		FileReader fr = null;
		BufferedReader br = null;
		ArrayList responses = new ArrayList();

		try {
			// Any IOException, including a missing file, falls back to the bundled defaults. An
			// existing empty file yields an empty list, not the defaults.
			fr = new FileReader(getFilePath());
			br = new BufferedReader(fr);
			String line = br.readLine();

			while (line != null) {
				responses.add(line);
				line = br.readLine();
			}

			// Clean up
			fr.close();
			// If reading fails partway, the lines already read are discarded and only the
			// defaults are used.
			br.close();
		} catch (IOException e) {
			responses.clear();
			// Read from the resource bundle if file wasn't found.
			ResourceBundle bundle = ResourceBundle.getBundle(QuickResponsePlugin.DEFAULT_QUICK_RESPONSES);
			// getKeys() gives no defined order, so the defaults may appear in any order.
			Enumeration keys = bundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				responses.add(bundle.getString(key));
			}
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
				}
			}
		}

		return responses;
	}

	/**
	 * Adds HTML escape characters to the passed string.
	 * 
	 * @param originalTextString The text string to escape.
	 * @return A string with HTML escape characters added.
	 */
	public static String addHTMLEscapes(String originalTextString) {
		// originalTextString must not be null; the matcher would throw.
		String htmlEscapedString = null;

		// Replace any ampersands with HTML escaped ampersands.
		Pattern pattern = Pattern.compile("&");
		Matcher matcher = pattern.matcher(originalTextString);
		String temp = matcher.replaceAll("&amp;");

		// Replace any open angular braces with HTML escaped angular braces.
		pattern = Pattern.compile("<");
		matcher = pattern.matcher(temp);
		temp = matcher.replaceAll("&lt;");

		// Replace any close angular braces with HTML escaped angular braces.
		pattern = Pattern.compile(">");
		matcher = pattern.matcher(temp);
		temp = matcher.replaceAll("&gt;");

		// Replace any inverted commas with HTML escaped inverted commas.
		pattern = Pattern.compile("\"");
		matcher = pattern.matcher(temp);
		htmlEscapedString = matcher.replaceAll("&quot;");

		return htmlEscapedString;
	}

	/**
	 * Registers listener with quick response. This is needed so that listener
	 * can be notified when quick responses are updated.
	 * 
	 * @param listener The listener that would be registered.
	 */
	public void addListener(IQuickResponseListener listener) {
		// Duplicates are not checked. A listener added twice is notified twice, and each
		// removeListener call drops only one entry.
		if (listener != null)
			views.add(listener);
	}

	/**
	 * Removes listener from quick response list.
	 * 
	 * @param listener The listener that would be un registered.
	 */
	public void removeListener(IQuickResponseListener listener) {
		if (listener != null) {
			for (int i = 0; i < views.size(); i++) {
				// Matches by identity, not equals(), and removes the first match only.
				if (views.get(i) == listener) {
					views.remove(i);
					return;
				}
			}
		}
	}
}
