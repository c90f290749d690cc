// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.keys;

/** Identifies one document of a store. */
public interface IDocumentKey {

	String getUniqueId();
}
