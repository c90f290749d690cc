// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer.spellchecker.udm;

import com.ibm.rcp.textanalyzer.TextAnalyzerException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user dictionaries, kept in one folder as files named LOCALE_NAME.dic. */
public class UserDictionaryManager {

	private static final String SUFFIX = ".dic"; //$NON-NLS-1$

	private final File folder;

	private final List<UserDictionary> dictionaries = new ArrayList<UserDictionary>();

	public UserDictionaryManager(File folder) {
		this.folder = folder;
		String[] names = folder.list();
		if (names != null) {
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				int sep = names[i].indexOf('_');
				if (sep > 0 && names[i].endsWith(SUFFIX)) {
					dictionaries.add(new UserDictionary(names[i].substring(0, sep),
							names[i].substring(sep + 1, names[i].length() - SUFFIX.length()), new File(folder, names[i])));
				}
			}
		}
	}

	public File getFolder() {
		return folder;
	}

	public synchronized UserDictionary[] getUserDictionaries(String locale) {
		List<UserDictionary> result = new ArrayList<UserDictionary>();
		for (UserDictionary dictionary : dictionaries) {
			if (dictionary.getLocale().equalsIgnoreCase(locale)) {
				result.add(dictionary);
			}
		}
		return result.toArray(new UserDictionary[result.size()]);
	}

	/** Makes an empty dictionary and its file. */
	public synchronized UserDictionary createUserDictionary(String locale, String name) {
		File file = new File(folder, locale + "_" + name + SUFFIX); //$NON-NLS-1$
		folder.mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			throw new TextAnalyzerException("Cannot create " + file, e); //$NON-NLS-1$
		}
		UserDictionary dictionary = new UserDictionary(locale, name, file);
		dictionaries.add(dictionary);
		return dictionary;
	}
}
