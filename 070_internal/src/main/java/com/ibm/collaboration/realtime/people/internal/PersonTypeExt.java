/*
 * Holds one person type read from a plug-in extension element: its id, its contact id prefix and
 * whether it can be subscribed to. isSubscribable stays false unless the attribute is present,
 * non-empty and parses as true.
 */
package com.ibm.collaboration.realtime.people.internal;

import org.eclipse.core.runtime.IConfigurationElement;

public class PersonTypeExt {
	private final String id;
	private final String contactIdPrefix;
	private final String externalContactIdPrefix;
	private boolean isSubscribable;
	
	public PersonTypeExt(IConfigurationElement element) {
		id = element.getAttribute("id");
		contactIdPrefix = element.getAttribute("contactIdPrefix");
		// External ids carry "@E " before the normal prefix, so prefix "abc" gives "@E abc".
		externalContactIdPrefix = new StringBuilder("@E ").append(contactIdPrefix).toString();
		final String isSubscribeStr = element.getAttribute("isSubscribable");
		if (isSubscribeStr != null && isSubscribeStr.length() > 0) {
			isSubscribable = Boolean.valueOf(isSubscribeStr);
		}
	}
	
	public String getId() {
		return id;
	}

	public String getContactIdPrefix() {
		return contactIdPrefix;
	}
	
	public boolean isSubscribable() {
		return isSubscribable;
	}

	public boolean matches(String contactId) {
		boolean result = false;
		
		if (contactId.startsWith(contactIdPrefix) ||
			contactId.startsWith(externalContactIdPrefix)) {
			result = true;
		}
		
		return result;
	}

	public String toString() {
		return new StringBuilder(String.valueOf(id)).append(':').append(contactIdPrefix).append(':').append(isSubscribable).toString();
	}
}
