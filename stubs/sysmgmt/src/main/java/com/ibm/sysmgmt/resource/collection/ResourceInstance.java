// Stand-in for the systems-management resource collection library: one resource with its properties.
package com.ibm.sysmgmt.resource.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceInstance {

	private final String id;
	private final String type;
	private final String name;
	private final Map<String, Property> properties = new LinkedHashMap<String, Property>();

	ResourceInstance(String id, String type, String name) {
		this.id = id;
		this.type = type;
		this.name = name;
	}

	void addProperty(Property p) {
		properties.put(p.getName(), p);
	}

	public String getResourceId() {
		return id;
	}

	public String getResourceType() {
		return type;
	}

	public String getResourceName() {
		return name;
	}

	public Property getProperty(String propertyName) {
		return properties.get(propertyName);
	}

	public Property[] getProperties() {
		return properties.values().toArray(new Property[properties.size()]);
	}

	public String toString() {
		return type + "[" + id + "] " + name; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
