// Stand-in for the systems-management resource collection library: the resources that describe
// the system the collection was made on.
package com.ibm.sysmgmt.resource.collection;

public class ResourceCollectionContext extends ResourceList {

	/** The first resource of the given type, or null. */
	public ResourceInstance getResourceInstance(String resourceType) {
		ResourceInstance[] ris = getResources();
		for (int i = 0; i < ris.length; i++) {
			if (resourceType.equals(ris[i].getResourceType())) {
				return ris[i];
			}
		}
		return null;
	}

	public ResourceInstance[] getResourceInstances() {
		return getResources();
	}
}
