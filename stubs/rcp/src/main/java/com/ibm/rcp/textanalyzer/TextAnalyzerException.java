// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer;

/** A failure of the text analyzer, for example a language whose dictionary is not installed. */
public class TextAnalyzerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TextAnalyzerException(String message) {
		super(message);
	}

	public TextAnalyzerException(String message, Throwable cause) {
		super(message, cause);
	}
}
