package com.ibm.collaboration.realtime.contacts.search;

/**
 * A contact whose display name can be replaced once it is known.
 */
public interface ContactInfo2 extends ContactInfo
{
	public void setDisplayName(String displayName);
}
