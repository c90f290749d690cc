package com.ibm.collaboration.realtime.meeting;

import java.util.Iterator;
import java.util.Properties;

/**
 * Names the kind of media a meeting tool carries ("Chat", "File Transfer", ...).
 */
public class MediaInfo {

	private final String mediaName;
	private final Properties properties = new Properties();

	public MediaInfo(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaName() {
		return mediaName;
	}

	public Properties getProperties() {
		return properties;
	}

	public Object get(Object key) {
		return properties.get(key);
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public Object put(Object key, Object value) {
		return properties.put(key, value);
	}

	/**
	 * @return the properties as name=value pairs joined by ";" (empty when none)
	 */
	public String encode() {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(name).append('=').append(properties.getProperty(name));
		}
		return sb.toString();
	}

	/**
	 * Reads properties written by encode().
	 */
	public void decode(String encoded) {
		String[] pairs = encoded.split(";"); //$NON-NLS-1$
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq > 0) {
				properties.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
		}
	}
}
