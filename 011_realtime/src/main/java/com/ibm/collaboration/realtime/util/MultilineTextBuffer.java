package com.ibm.collaboration.realtime.util;

import java.util.ArrayList;

/**
 * Management class for a text buffer that allows appending of individual text lines and will return the concatenation of the
 * lines when its getText() method is called. The getText() method can optionally limit the number of lines appended, and indicate
 * when there are more lines than it can return.
 */
public class MultilineTextBuffer {
	/**
	 * newline separator
	 */
	private static final String s_nl = System.getProperty("line.separator");

	/**
	 * The heading text of this buffer that get prepended to whatever other text this buffer contains
	 */
	private final String m_headingText;

	/**
	 * A text which will be displayed below the shown lines when not all lines fit; this could be used to include the number of hidden lines.
	 */
	private final String m_moreIndicator;

	/**
	 * The footer text which will be appended to whatever other text this buffer contains
	 */
	private String m_footerText;

	/**
	 * The lines of text in this buffer
	 */
	private final ArrayList m_textLines = new ArrayList();

	/**
	 * The context corresponding to each line of text in this buffer
	 */
	private final ArrayList m_contextArray = new ArrayList();

	/**
	 * The maximum number of lines that will be returned when getText() is called
	 */
	private final int m_maxLines;

	/**
	 * Whether the text buffer allows duplicates or not
	 */
	private boolean m_allowDuplicates = false;
	
	/*
	 * Arbtirary dummy context used when a null context is speicifed.
	 */
	private final Integer DUMMY_CONTEXT = new Integer(0);

	/**
	 * Constructor.
	 * 
	 * @param headingText the prefix text of this buffer that get prepended to whatever other text this buffer contains
	 * @param maxLines the maximum number of lines that will be returned when getText() is called
	 * @param moreIndicator a text which will be displayed below the shown lines; this could be used to include the number of
	 *            hidden lines; it will only be displayed when not all the text lines fit in the buffer.
	 */
	public MultilineTextBuffer(final String headingText, final int maxLines, final String moreIndicator) {
		m_headingText = headingText;
		m_maxLines = maxLines;
		m_moreIndicator = moreIndicator;
	}

	/**
	 * Set the footer text of this buffer; the footer text is appended at the end of the text returned by getText().
	 * 
	 * @param text the footer text of this buffer
	 */
	public void setFooterText(final String text) {
		m_footerText = text;
	}

	/**
	 * Get the footer text.
	 * 
	 * @return the footer text set by setFooterText; null if not set
	 */
	public String getFooterText() {
		return m_footerText;
	}

	/**
	 * Set whether this text buffer allows duplicate lines or not. The default is false.
	 * 
	 * @param allow true=allow duplicate lines
	 */
	public void setAllowDuplicates(final boolean allow) {
		m_allowDuplicates = allow;
	}

	/**
	 * Add a line of text with the given context. No text will be added if it exactly matches a
	 * line added earlier unless duplicates have been enabled through setAllowDuplicates().
	 * 
	 * @param text the text to add
	 * 
	 * @param context the context associated with the text; where possible, the context should not be a string
	 * 
	 * @return false if the text was not added because it is a duplicate
	 * 
	 * @see #removeText
	 * @see #removeTextWithContext
	 */
	public boolean appendText(final String text, Object context) {
		boolean result = true;
		
		// Because a null context is stored as Integer 0, passing an equal Integer 0 to
		// removeTextWithContext can remove such lines.
		if (context == null) {
			context = DUMMY_CONTEXT;
		}
			
		if (text != null) {
			if (m_allowDuplicates) {
				// Add text and its context as a new line
				m_textLines.add(text);
				m_contextArray.add(context);
			} else {
				boolean found = false;
				int index = 0;
				// Search for the same text which is also first in this buffer
				while (!found && index < m_textLines.size()) {
					found = ((String) m_textLines.get(index)).equals(text);
					index++;
				}
	
				if (!found) {
					m_textLines.add(text);
					// Add text and its context as a new line
					m_contextArray.add(context);
				} else {
					result = false;
				}
			}
		}
		
		return result;
	}

	/**
	 * Remove the first line of text from the buffer which matches the specified text.
	 * 
	 * @param text the text to be removed
	 * 
	 * @see #appendText
	 */
	public void removeText(final String text) {
		boolean found = false;
		int index = 0;
		while (!found && index < m_textLines.size()) {
			// Search for the same text which is also first in this buffer
			found = ((String) m_textLines.get(index)).equals(text);
			if (found) {
				// remove the text together with its context
				m_textLines.remove(index);
				m_contextArray.remove(index);

			} else {
				index++;
			}

		}
	}

	/**
	 * Remove the first text from the buffer which is associated with the specified context.
	 * 
	 * @param context the context corresponding to the text line to be removed
	 * 
	 * @see #appendText
	 */
	public void removeTextWithContext(final Object context) {
		boolean found = false;
		int index = 0;
		while (!found && index < m_textLines.size()) {
			// Stored contexts are never null, so equals can be called on them safely.
			found = m_contextArray.get(index).equals(context);

			if (found) {
				m_textLines.remove(index);
				m_contextArray.remove(index);
			} else {
				index++;
			}
		}
	}

	/**
	 * Get a copy of the current text as one text string.
	 * 
	 * @return the buffered text for display
	 */
	public String getText() {
		final StringBuffer textBuffer = new StringBuffer();
		// The heading counts as earlier text, so the first line goes onto a new line after it.
		boolean firstText = true;

		// Add the optional prefix heading text to all displayed text first
		if (m_headingText != null) {
			textBuffer.append(m_headingText);
			firstText = false;
		}

		// Shows min(size, maxLines) lines. For example, with 5 lines and maxLines 3, lines 0-2 are
		// shown and then the indicator.
		final int endIndex = (m_textLines.size() < m_maxLines) ? m_textLines.size() : m_maxLines; // how many lines to show
		for (int index = 0; index < endIndex; index++) {
			if (firstText) {
				firstText = false;
			} else {
				textBuffer.append(s_nl);
			}
			textBuffer.append((String) m_textLines.get(index));
		}

		// Add the optional "more line" indicator
		if (m_moreIndicator != null && endIndex < m_textLines.size()) {
			if (firstText) {
				firstText = false;
			} else {
				textBuffer.append(s_nl);
			}
			textBuffer.append(m_moreIndicator);
		}

		// Add the optional footer text to all displayed text at the end
		if (m_footerText != null) {
			// A newline always comes before the footer, even when nothing has been written before
			// it.
			textBuffer.append(s_nl);
			textBuffer.append(m_footerText);
		}

		return textBuffer.toString();
	}

	/**
	 * @return the number of lines in this text buffer; can be larger than the max number of lines displayed
	 */
	public int getNumberOfLines() {
		return m_textLines.size();
	}

	/**
	 * Return the text at the given line number. If beyond the end of the buffer, then null is returned.
	 * 
	 * @param index 0-based line count
	 * 
	 * @return the text at the given line
	 */
	public String getTextAt(final int index) {
		String result = null;
		// A negative index is not checked here. ArrayList throws for it.
		if (index < m_textLines.size()) {
			result = (String) m_textLines.get(index);
		}
		return result;
	}

	/**
	 * Return the context at the given line number. If beyond the end of the buffer, then null is returned.
	 * 
	 * @param index 0-based line count
	 * 
	 * @return the context at the given line
	 */
	public Object getContextAt(final int index) {
		Object result = null;
		if (index < m_contextArray.size()) {
			result = m_contextArray.get(index);
		}
		return result;
	}
}
