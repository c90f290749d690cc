package com.ibm.collaboration.realtime.webkit.people;

import com.ibm.collaboration.realtime.webkit.JSONIsable;

import java.util.Map;

/**
 * The directory attributes of a person, by attribute name.
 */
public interface DirectoryInfo extends JSONIsable {

	public String getId();

	public Map getAttributes();
}
