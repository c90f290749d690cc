package com.ibm.collaboration.realtime.installhandler.base;

import java.util.Properties;

/**
 * Resolves a property value conflict among two or more entries.
 */
public interface PropertyConflictHandler {

	/**
	 * resolve property value conflict, if not conflict, simply add the value 
	 * into the properties.
	 * 
	 * @param key the property key
	 * @param value the new property value should be put in
	 * @param properties the target properties
	 * @param overwrite whether the feature's value replaces the existing one
	 * @return the final value put in properties, which may not be the given
	 * 			new property value
	 */
	public String resolvePropertyConflict(String key, String value,
			Properties properties, boolean overwrite);
}
