package com.ibm.esupport.autopd.services.remote;

/**
 * One name/value property passed with a collection request.
 */
public class CollectionProperty {

	private String name;
	private String value;

	public CollectionProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
