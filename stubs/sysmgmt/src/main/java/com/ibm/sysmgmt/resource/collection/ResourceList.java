// Stand-in for the systems-management resource collection library: the resources of one type.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceList {

	private final List<ResourceInstance> resources = new ArrayList<ResourceInstance>();

	void add(ResourceInstance ri) {
		resources.add(ri);
	}

	public ResourceInstance[] getResources() {
		return resources.toArray(new ResourceInstance[resources.size()]);
	}
}
