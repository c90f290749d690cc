/*
 * Pairs a person id with a raw map of directory fields; both are stored as given, and
 * getAttributes hands back that same map.
 */
package com.ibm.collaboration.realtime.webkit.server.people;

import java.util.Map;

import com.ibm.collaboration.realtime.webkit.people.AbstractDirectoryInfo;

/** A person's directory details: field name to text. */
public class DirectoryInfoImpl extends AbstractDirectoryInfo {

	private final String id;
	private final Map attributes;

	public DirectoryInfoImpl(String id, Map attributes) {
		this.id = id;
		this.attributes = attributes;
	}

	public String getId() {
		return id;
	}

	public Map getAttributes() {
		return attributes;
	}
}
