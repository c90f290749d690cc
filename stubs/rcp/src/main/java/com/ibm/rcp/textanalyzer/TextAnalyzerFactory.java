// Stand-in for the platform's text analyzer (not served by any registry): a spell checker over a
// plain word list named by a setting, with user dictionaries kept in files.
package com.ibm.rcp.textanalyzer;

import com.ibm.rcp.textanalyzer.spellchecker.SpellChecker;
import com.ibm.rcp.textanalyzer.spellchecker.udm.UserDictionaryManager;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Hands out spell-checker sessions and the user dictionary manager. Settings (system properties):
 * <ul>
 * <li>rcp.textanalyzer.words: the word list of the en-US dictionary, one word a line (default
 * /usr/share/dict/words, Debian's wamerican package);</li>
 * <li>rcp.textanalyzer.userdictionaries: the folder of the user dictionaries (default
 * .metadata/textanalyzer in the instance location, else ~/.chatclient/textanalyzer).</li>
 * </ul>
 */
public class TextAnalyzerFactory {

	public static final String WORDS_PROPERTY = "rcp.textanalyzer.words"; //$NON-NLS-1$

	public static final String USER_DICTIONARIES_PROPERTY = "rcp.textanalyzer.userdictionaries"; //$NON-NLS-1$

	private static UserDictionaryManager userDictionaryManager;

	private TextAnalyzerFactory() {
	}

	public static SpellChecker getSpellCheckerInstance() {
		return new SpellChecker(new File(System.getProperty(WORDS_PROPERTY, "/usr/share/dict/words")), getUserDictionaryManager()); //$NON-NLS-1$
	}

	public static synchronized UserDictionaryManager getUserDictionaryManager() {
		File folder = userDictionaryFolder();
		if (userDictionaryManager == null || !userDictionaryManager.getFolder().equals(folder)) {
			userDictionaryManager = new UserDictionaryManager(folder);
		}
		return userDictionaryManager;
	}

	private static File userDictionaryFolder() {
		String name = System.getProperty(USER_DICTIONARIES_PROPERTY);
		if (name != null) {
			return new File(name);
		}
		Location instance = null;
		try {
			instance = Platform.getInstanceLocation();
		} catch (RuntimeException e) {
			// outside the platform
		}
		if (instance != null && instance.getURL() != null && "file".equals(instance.getURL().getProtocol())) { //$NON-NLS-1$
			return new File(new File(instance.getURL().getPath(), ".metadata"), "textanalyzer"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return new File(new File(System.getProperty("user.home"), ".chatclient"), "textanalyzer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
