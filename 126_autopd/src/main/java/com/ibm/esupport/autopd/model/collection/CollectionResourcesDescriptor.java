/*
 * Resolves a product's collection resources by searching three entries from most to least specific
 * and taking the first one that supplies each resource. The three getters search separately, so
 * the configuration and the translations may come from different entries.
 */
package com.ibm.esupport.autopd.model.collection;

/**
 * The collection resources of a product, resolved from the most specific entry (release) to the
 * least (product).
 */
public class CollectionResourcesDescriptor {

	private CollectionDataEntry[] entries;

	public CollectionResourcesDescriptor(CollectionDataEntry primaryData, CollectionDataEntry versionData,
			CollectionDataEntry releaseData) {
		// The order is release, version, primary, so a release entry overrides a version entry,
		// which overrides the product entry. Any of the three may be null.
		this.entries = new CollectionDataEntry[] { releaseData, versionData, primaryData };
	}

	public CollectionConfiguration getCollectorConfig() {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null && entries[i].getCollectorConfig() != null) {
				return entries[i].getCollectorConfig();
			}
		}
		return null;
	}

	public NLSInfo[] getNLSInfo() {
		for (int i = 0; i < entries.length; i++) {
			// A non-null but empty translation array counts as not given, and the search moves on.
			// If no entry has any translations, an empty array is returned, not null.
			if (entries[i] != null && entries[i].getNLSInfo() != null && entries[i].getNLSInfo().length > 0) {
				return entries[i].getNLSInfo();
			}
		}
		return new NLSInfo[0];
	}

	public ExtendsNLS getExtendsNLS() {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null && entries[i].getExtendsNLS() != null) {
				return entries[i].getExtendsNLS();
			}
		}
		return null;
	}

	public boolean equals(Object obj) {
		return (obj instanceof CollectionResourcesDescriptor)
				&& java.util.Arrays.equals(entries, ((CollectionResourcesDescriptor) obj).entries);
	}

	public int hashCode() {
		return java.util.Arrays.hashCode(entries);
	}
}
