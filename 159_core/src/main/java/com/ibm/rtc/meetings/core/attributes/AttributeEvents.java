/*
 * String names for two attribute events, one for changed attributes and one for removed
 * attributes.
 */
package com.ibm.rtc.meetings.core.attributes;

public class AttributeEvents {

	public static final String ATTRIBUTES_CHANGED = "AttributeChanged";
	public static final String ATTRIBUTES_REMOVED = "AttributeRmoved";
}
