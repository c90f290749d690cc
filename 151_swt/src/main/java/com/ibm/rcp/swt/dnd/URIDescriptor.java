package com.ibm.rcp.swt.dnd;

/**
 * A dragged link: its address and the label shown for it.
 */
public class URIDescriptor {

	public java.net.URI uri;

	public String label;
}
