/*
 * Single-method predicate that accepts or rejects one tree node.
 */
package com.ibm.collaboration.realtime.imhub.model;

public interface INodeFilter {
	public boolean accept(Node node);
}
