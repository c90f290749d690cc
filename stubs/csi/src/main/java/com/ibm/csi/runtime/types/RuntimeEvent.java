// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.runtime.types;

public class RuntimeEvent {
}
