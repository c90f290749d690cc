// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer.spellchecker.udm;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The user's own words for one language, one a line in a file. */
public class UserDictionary {

	private final String locale;

	private final String name;

	private final File file;

	private final Set<String> words = new HashSet<String>();

	UserDictionary(String locale, String name, File file) {
		this.locale = locale;
		this.name = name;
		this.file = file;
		if (file.isFile()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.length() > 0) {
						words.add(line.toLowerCase());
					}
				}
			} catch (IOException e) {
				throw new TextAnalyzerException("Cannot read " + file, e); //$NON-NLS-1$
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getLocale() {
		return locale;
	}

	public synchronized boolean contains(String word) {
		return words.contains(word.toLowerCase());
	}

	/** Adds the word and appends it to the dictionary's file. */
	public synchronized void addUserWord(String word) {
		if (!words.add(word.toLowerCase())) {
			return;
		}
		file.getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
			out.write(word + "\n"); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TextAnalyzerException("Cannot write " + file, e); //$NON-NLS-1$
		}
	}
}
