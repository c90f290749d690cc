package com.ibm.collaboration.realtime.directory.bluepages.util;

/**
 * Turns a typed Notes name ("Jane Sample/Sales/Corp") into the canonical form the directory keeps
 * ("CN=Jane Sample/OU=Sales/O=Corp").
 */
public class SearchAssist {

	/**
	 * The canonical Notes name, or null when the text is no Notes name (it has no "/"). When only
	 * a unique match will do, a name without its organization (one "/") is null too.
	 */
	public static String getNotesString(String name, boolean onlyUnique) {
		if (name == null || name.indexOf('/') < 0) {
			return null;
		}
		String[] parts = name.split("/"); //$NON-NLS-1$
		if (onlyUnique && parts.length < 3) {
			return null;
		}
		StringBuffer sb = new StringBuffer("CN=").append(parts[0].trim()); //$NON-NLS-1$
		for (int i = 1; i < parts.length; i++) {
			sb.append(i == parts.length - 1 && parts.length > 2 ? "/O=" : "/OU=").append(parts[i].trim()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}
}
