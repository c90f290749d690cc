/*
 * Holds a category's brand, name and description, either read from an Eclipse ICategory or given
 * directly. The brand comes from the category label. A description annotation starting with % is
 * treated as a key into a site resource bundle and resolved through delayedResolve, with fallback
 * text. Bundles are loaded once per site URL into a static cache that all instances share.
 */
package com.ibm.esupport.client.update.core;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import org.eclipse.update.core.ICategory;
import org.eclipse.update.core.IURLEntry;
import org.eclipse.update.internal.core.UpdateManagerUtils;

/**
 * This class identifies all the information about a category.
 * <p>
 * A category has the following properties:
 * </p>
 * <ul>
 * <li><code>name</code>: the name of the category
 * <li><code>description</code>: the category description
 * </ul>
 */
public class ISACategory implements ISAUpdateConstants {

	private static final Logger logger = ISAUpdateManagerLogger.logger;

	/**
	 * Fallback base URL for bundle lookup when the description entry carries no URL; null for the
	 * constructors that take none.
	 */
	private URL bURL = null;

	private String name;
	private String brand;

	/**
	 * Stays empty when the category has no description annotation.
	 */
	private String description = ""; //$NON-NLS-1$

	/**
	 * Resource bundles cached by site URL
	 */
	private static Map<String, ResourceBundle> bundles;

	/**
	 * Constructor for ISACategory
	 * 
	 * @param category
	 */

	public ISACategory(ICategory category) {
		setBrand(category);
		setDescription(category);
		setName(category);
	}

	public ISACategory(ICategory category, URL url) {
		this.bURL = url;
		setBrand(category);
		setDescription(category);
		setName(category);
	}

	public ISACategory(String brand, String name, String description) {
		this.brand = brand;
		this.name = name;
		this.description = description;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	private static final String KEY_PREFIX = "%"; //$NON-NLS-1$
	/**
	 * A leading %% escapes the prefix: the trimmed text is returned with one % removed instead of
	 * being looked up.
	 */
	private static final String KEY_DOUBLE_PREFIX = "%%"; //$NON-NLS-1$

	/*
	 * Sets the name from the given category.
	 */
	public void setName(ICategory category) {
		this.name = category.getName();
	}

	public String getName() {
		return name;
	}

	private void setBrand(ICategory category) {
		this.brand = category.getLabel();
	}

	private void setDescription(ICategory category) {
		// always look for description for components
		IURLEntry d = category.getDescription();
		if (d != null && d.getAnnotation() != null) {
			String annotation = d.getAnnotation();
			if (annotation.startsWith(KEY_PREFIX)) {
				annotation = delayedResolve(d.getURL(), annotation);
			}
			this.description = annotation;
		}
	}

	private String delayedResolve(URL base, String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		if (trimmed.equals("")) { //$NON-NLS-1$
			return value;
		}

		if (!trimmed.startsWith(KEY_PREFIX)) {
			return value;
		}

		if (trimmed.startsWith(KEY_DOUBLE_PREFIX)) {
			return trimmed.substring(1);
		}

		// Text after the first space is the fallback. For "%title Default Title" the key is %title
		// and the fallback is Default Title. With no space, as in "%title", the whole string is
		// both key and fallback.
		int loc = trimmed.indexOf(" "); //$NON-NLS-1$
		String key = (loc == -1) ? trimmed : trimmed.substring(0, loc);
		String dflt = (loc == -1) ? trimmed : trimmed.substring(loc + 1);

		if (base == null) {
			base = bURL;
		}

		ResourceBundle b = getResourceBundle(base);
		if (b == null) {
			return dflt;
		}

		try {
			// Drops the leading % so %title is looked up as title; a missing key returns the
			// fallback.
			return b.getString(key.substring(1));
		} catch (MissingResourceException e) {
		}
		return dflt;
	}

	public String getDescription() {
		return description;
	}

	protected ResourceBundle getResourceBundle(URL baseUrl) {

		if (baseUrl == null) {
			return null;
		}

		ResourceBundle result;
		// The map is created on the first call, so that call skips the cache lookup and goes
		// straight to loading.
		if (bundles == null) {
			bundles = new HashMap<String, ResourceBundle>();
		} else {
			result = bundles.get(baseUrl.toExternalForm());
			if (result != null) {
				return result;
			}
		}

		result = null;
		try {
			final URL newURL = UpdateManagerUtils.asDirectoryURL(baseUrl); // leave baseUrl intact for the Map key, as a unique
			// ID for the site.
			URLClassLoader child = new URLClassLoader(new URL[] { newURL }, null);
			// The loader has a null parent, so the site bundle is searched for under the site
			// directory rather than on the application class path.
			result = ResourceBundle.getBundle("site", Locale.getDefault(), child);
			bundles.put(baseUrl.toExternalForm(), result);
		} catch (MissingResourceException e) {
			logger.finer("Missing Resource " + e.getMessage());
		} catch (MalformedURLException e2) {
			logger.finer(" Malformed ... " + e2.getMessage());
		}
		// Null after a failed load. Failures are not cached, so the next call for the same URL
		// tries again.
		return result;

	}

	public String toString() {
		// Name and brand are joined with no separator, and a null field prints as null.
		return "" + this.name + brand;
	}

}
