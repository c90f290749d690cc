package com.ibm.rcp.swt.swidgets.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * The words a table highlights in its cells, each with its colour.
 */
class SearchObject {

	/** Keyword (String) to highlight colour (Color). */
	HashMap _keyWords;

	boolean _ignoreCase;

	/** Set when the keywords changed, so cells parse their text again. */
	boolean _needResearch = true;

	SearchObject(HashMap keyWords, boolean ignoreCase) {
		_keyWords = keyWords;
		_ignoreCase = ignoreCase;
	}

	void setKeywords(HashMap keyWords) {
		_keyWords = keyWords;
		_needResearch = true;
	}

	/**
	 * One highlighted run of a cell's text.
	 */
	static class ColorRange {
		int start;
		int length;
		private Color foreground;

		int getStart() {
			return start;
		}

		int getLength() {
			return length;
		}

		Color getForeground() {
			return foreground;
		}

		void setForeground(Color foreground) {
			this.foreground = foreground;
		}
	}

	/**
	 * The highlighted runs found in a cell's text.
	 */
	static class SearchResult {
		List colorRange = new ArrayList();

		void addColorRange(ColorRange range) {
			colorRange.add(range);
		}
	}
}
