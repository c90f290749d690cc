// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer.spellchecker;

/** A word not found in the dictionary, with its place in the checked text (end exclusive). */
public class MisspelledWord {

	private String word;

	private int beginIndex;

	private int endIndex;

	public MisspelledWord(String word, int beginIndex, int endIndex) {
		this.word = word;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
	}

	public String getWord() {
		return word;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
