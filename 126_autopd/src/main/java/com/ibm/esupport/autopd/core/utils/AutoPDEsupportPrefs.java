package com.ibm.esupport.autopd.core.utils;

import com.ibm.esupport.autopd.services.remote.CollectionProperty;

import java.util.Properties;

/**
 * Turns the properties a caller passes with a collection request into the property set handed to
 * the collector.
 */
public class AutoPDEsupportPrefs {

	public static Properties getProperties(CollectionProperty[] properties) {
		Properties props = new Properties();
		if (properties != null) {
			for (int i = 0; i < properties.length; i++) {
				if (properties[i] != null && properties[i].getName() != null && properties[i].getValue() != null) {
					props.setProperty(properties[i].getName(), properties[i].getValue());
				}
			}
		}
		return props;
	}
}
