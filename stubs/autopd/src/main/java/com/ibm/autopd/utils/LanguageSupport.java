// Stand-in for the AutoPD collector library's language support: written from its callers.
package com.ibm.autopd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Translates collector strings through resource bundles, in the default locale or the one set by
 * {@link #setEnforcedLocale(String, String, String)}.
 */
public class LanguageSupport {

	private static Locale enforcedLocale;

	private LanguageSupport() {
	}

	public static synchronized void setEnforcedLocale(String lang, String country, String variant) {
		enforcedLocale = new Locale(lang, country == null ? "" : country, variant == null ? "" : variant);
	}

	private static synchronized Locale getLocale() {
		return enforcedLocale != null ? enforcedLocale : Locale.getDefault();
	}

	/**
	 * Looks the key up in the bundle, given either as a properties file path or as a resource
	 * bundle base name. A leading '%' on the key is dropped.
	 *
	 * @return the translation, or the key itself when the bundle or the key is not found
	 */
	public static String getTranslatedStr(String key, String bundleName) {
		if (key == null || bundleName == null || bundleName.length() == 0) {
			return key;
		}
		String lookup = key.startsWith("%") ? key.substring(1) : key;
		File file = new File(bundleName);
		if (file.isFile()) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				return key;
			}
			return props.getProperty(lookup, key);
		}
		try {
			return ResourceBundle.getBundle(bundleName, getLocale(), Thread.currentThread().getContextClassLoader())
					.getString(lookup);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
