// Stand-in for the systems-management resource collection library: a collection read by
// ResourceCollectionParser.
package com.ibm.sysmgmt.resource.collection;

import java.util.HashMap;
import java.util.Map;

public class ResourceCollection {

	private ResourceCollectionContext context;
	private final Map<String, ResourceList> lists = new HashMap<String, ResourceList>();

	void setResourceCollectionContext(ResourceCollectionContext context) {
		this.context = context;
	}

	void putResourceList(String type, ResourceList list) {
		lists.put(type, list);
	}

	public ResourceCollectionContext getResourceCollectionContext() {
		return context;
	}

	/** The list of the resources of the given type, or null when the collection has none. */
	public ResourceList getResourceList(String resourceType) {
		return lists.get(resourceType);
	}
}
