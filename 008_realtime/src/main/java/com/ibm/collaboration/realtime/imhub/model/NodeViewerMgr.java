package com.ibm.collaboration.realtime.imhub.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The NodeViewerMgr can be used to resolve a viewer's ID to its NodeViewer object
 */
public class NodeViewerMgr {
	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static NodeViewerMgr mgr = new NodeViewerMgr();
	
	/*
	 * Maps the viewer ID to a NodeViewer object
	 */
	private HashMap<String, NodeViewer> nodeViewers;
	
	private NodeViewerMgr(){
		
	}
	
	public static NodeViewerMgr getInstance(){
		return mgr;
	}
	
	/**
	 * Registering an existing ID again replaces the earlier viewer.
	 */
	public void registerNodeViewer(final String viewerId, final NodeViewer nodeViewer){
		getNodeViewers().put(viewerId, nodeViewer);
	}
	
	private Map<String, NodeViewer> getNodeViewers() {
		if(nodeViewers == null){
			nodeViewers = new HashMap<String, NodeViewer>();
		}
		return nodeViewers;
	}

	/**
	 * Returns null for a null or unknown ID, or before any registration, so Node falls back to its
	 * default viewer.
	 */
	public NodeViewer getNodeViewer(final String viewerId) {
		NodeViewer viewer = null;
		if((nodeViewers != null) && (viewerId != null)){
			viewer = nodeViewers.get(viewerId);
		}
		return viewer;
	}
}
