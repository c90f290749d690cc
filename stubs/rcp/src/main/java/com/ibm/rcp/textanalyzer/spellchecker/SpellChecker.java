// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer.spellchecker;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionary;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One spell-checking session: the word list of one language, the user dictionaries of that
 * language and the words ignored in this session. Words are runs of letters with inner
 * apostrophes; a word is right when the list, a user dictionary or the ignore list holds it as
 * written or in lower case.
 */
public class SpellChecker {

	/** The languages a word list is offered for, as language-REGION codes. */
	private static final String[] LOCALES = { "en-US" }; //$NON-NLS-1$

	private static final Map<File, Set<String>> wordLists = new HashMap<File, Set<String>>();

	private final File wordFile;

	private final UserDictionaryManager userDictionaries;

	private final Set<String> ignored = new HashSet<String>();

	private String locale;

	private Set<String> words;

	public SpellChecker(File wordFile, UserDictionaryManager userDictionaries) {
		this.wordFile = wordFile;
		this.userDictionaries = userDictionaries;
	}

	public String[] getSupportedLocales() {
		return LOCALES.clone();
	}

	/** Chooses the language (null or empty: en-US) and loads its word list. */
	public void setLocale(String locale) {
		String code = locale == null || locale.length() == 0 ? LOCALES[0] : locale;
		if (!LOCALES[0].equalsIgnoreCase(code)) {
			throw new TextAnalyzerException("No dictionary for " + code); //$NON-NLS-1$
		}
		this.words = load(wordFile);
		this.locale = LOCALES[0];
	}

	/**
	 * The misspelled words of text from offset on, with indexes into text; with firstOnly, the
	 * first one only.
	 */
	public MisspelledWord[] checkSpelling(String text, int offset, boolean firstOnly) {
		if (words == null) {
			setLocale(null);
		}
		List<MisspelledWord> found = new ArrayList<MisspelledWord>();
		int i = offset;
		while (i < text.length()) {
			if (!Character.isLetter(text.charAt(i))) {
				i++;
				continue;
			}
			int begin = i;
			while (i < text.length() && (Character.isLetter(text.charAt(i))
					|| text.charAt(i) == '\'' && i + 1 < text.length() && Character.isLetter(text.charAt(i + 1)))) {
				i++;
			}
			String word = text.substring(begin, i);
			if (!isKnown(word)) {
				found.add(new MisspelledWord(word, begin, i));
				if (firstOnly) {
					break;
				}
			}
		}
		return found.toArray(new MisspelledWord[found.size()]);
	}

	/**
	 * Up to max known words that one edit (maxEdits 1) or two edits (2) turn the word into: a
	 * letter left out, added, changed, or two letters swapped. Capitalised like the word.
	 */
	public String[] getSuggestions(String word, int max, int maxEdits) {
		if (words == null) {
			setLocale(null);
		}
		String lower = word.toLowerCase();
		Set<String> result = new LinkedHashSet<String>();
		Set<String> edits = edits(lower);
		collect(edits, word, result, max);
		if (maxEdits > 1) {
			for (String edit : edits) {
				if (result.size() >= max) {
					break;
				}
				collect(edits(edit), word, result, max);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public void addIgnoreWord(String word) {
		ignored.add(word.toLowerCase());
	}

	public void dispose() {
		ignored.clear();
		words = null;
	}

	private void collect(Set<String> candidates, String word, Set<String> result, int max) {
		for (String candidate : candidates) {
			if (result.size() >= max) {
				return;
			}
			if (candidate.length() > 0 && isKnown(candidate)) {
				result.add(Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1) : candidate);
			}
		}
	}

	private boolean isKnown(String word) {
		String lower = word.toLowerCase();
		if (words.contains(word) || words.contains(lower) || ignored.contains(lower)) {
			return true;
		}
		UserDictionary[] dictionaries = userDictionaries.getUserDictionaries(locale);
		for (int i = 0; i < dictionaries.length; i++) {
			if (dictionaries[i].contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static Set<String> edits(String word) {
		Set<String> edits = new LinkedHashSet<String>();
		for (int i = 0; i <= word.length(); i++) {
			String head = word.substring(0, i);
			String tail = word.substring(i);
			if (tail.length() > 0) {
				edits.add(head + tail.substring(1));
			}
			if (tail.length() > 1) {
				edits.add(head + tail.charAt(1) + tail.charAt(0) + tail.substring(2));
			}
			for (char c = 'a'; c <= 'z'; c++) {
				if (tail.length() > 0) {
					edits.add(head + c + tail.substring(1));
				}
				edits.add(head + c + tail);
			}
		}
		edits.remove(word);
		return edits;
	}

	private static Set<String> load(File file) {
		synchronized (wordLists) {
			Set<String> set = wordLists.get(file);
			if (set == null) {
				set = new HashSet<String>();
				try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) { //$NON-NLS-1$
					String line;
					while ((line = in.readLine()) != null) {
						if (line.trim().length() > 0) {
							set.add(line.trim());
						}
					}
				} catch (IOException e) {
					throw new TextAnalyzerException("Cannot read the word list " + file, e); //$NON-NLS-1$
				}
				wordLists.put(file, set);
			}
			return set;
		}
	}
}
