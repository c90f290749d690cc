/*
 * Receives node update, node refresh and whole-model refresh requests.
 */
package com.ibm.collaboration.realtime.imhub.model;

public interface NodeViewer {
	public void updateNode(final Node node);
    public void refreshNode(final Node node);
    public void refreshModel();
}
