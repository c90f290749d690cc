// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

public class DocumentStoreSize {
}
