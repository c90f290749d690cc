// Stand-in for the systems-management resource collection library: one named, typed value.
package com.ibm.sysmgmt.resource.collection;

public class Property {

	private final String name;
	private final String value;
	private final String type;

	Property(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getTypeString() {
		return type;
	}
}
