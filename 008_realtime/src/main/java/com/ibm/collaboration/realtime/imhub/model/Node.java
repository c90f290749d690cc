package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * Represents a node in the tree widget.  This is a base class for the different node types 
 * that can be displayed in the tree widget -- groups, people, etc. 
 * </p>
 */  
public class Node implements PropertyChangeListener{
	
	protected boolean hasChildren = false;
	protected String id;
	protected String _displayText = null;
	private Image _displayImage = null;
	private Vector<Node> _children = null;
	private Node parent;
	private boolean isCut = false;
	protected String viewerId;

    protected void refreshNode(final Node node) {
    	refreshNode(node, false);
    }
	
    /**
     * Runs inline on the display thread and otherwise posts the refresh asynchronously, so the
     * viewer is only touched from the display thread.
     */
    protected void refreshNode(final Node node, final boolean refreshParent) {
    	if(SwtUtils.isCurrentThreadDisplayThread()){ 
			doRefreshNode(node, refreshParent);
		}else{
			DisplayLoop.getDisplay().asyncExec(new Runnable(){
				public void run(){ 
					doRefreshNode(node, refreshParent);
				}
			});
		}
	}
	
    /**
     * With refreshParent set, this refreshes each ancestor in turn and stops at the first node
     * without a parent.
     */
    protected void doRefreshNode(final Node node, final boolean refreshParent) {
    	getNodeViewer().refreshNode(node);
		if(refreshParent){
			Node parentNode = node.getParent();
			if(parentNode != null){
				doRefreshNode(parentNode, true);
			}
 		}
	}

    protected void updateNode(final Node node) {
    	updateNode(node, false);
    }

    /**
     * Same threading rule as refreshNode: inline on the display thread, otherwise posted
     * asynchronously.
     */
    protected void updateNode(final Node node, final boolean updateParent) {
    	if(SwtUtils.isCurrentThreadDisplayThread()){ 
			doUpdateNode(node, updateParent);
		}else{
			DisplayLoop.getDisplay().asyncExec(new Runnable(){
				public void run(){
					doUpdateNode(node, updateParent);
				}
			});
		}
	}
	
	private void doUpdateNode(final Node node, final boolean updateParent) {
		getNodeViewer().updateNode(node);
		if(updateParent){
			Node parentNode = node.getParent();
			if(parentNode != null){
				doUpdateNode(parentNode, true);
			}
 		}
	}
	
	protected void refreshModel(){
    	getNodeViewer().refreshModel();
	}
	
	/**
	 * Adds the given node to the end of the root group.
	 * @param node
	 */
	public void addToRoot(final Node node)
	{
		addChild(node);
	}
	/**
	 * Adds the given node to the root group at the given position.
	 * @param node
	 * @param index
	 */
	public void addToRoot(final Node node, int index)
	{
		addChild(node, index);
	}
	
	public void removeFromRoot(final Node node)
	{
		removeChild(node);
	}
	
	/**
	 * Adds the given node to the end of this group.
	 * @param node
	 */
	protected void addChild(Node node) 
	{		
		addChild(node, -1);
	}
	
	/**
	 * Adds the given node to this group at the given position.
	 * @param node
	 * @param index
	 */
	protected void addChild(Node node, int index)
	{
		// The flag stays true once set; removing every child does not clear it.
		hasChildren = true;
		if(_children == null){
			_children = new Vector<Node>(5);
		}
		// A negative or out-of-range index appends rather than throwing, so -1 means "at the end".
		if((index < 0) || (index > _children.size())){
			_children.add(node);
		}else{
			_children.add(index, node);
		}
		// The parent is set before the refresh so the ancestor walk and viewer lookup see the new
		// parent.
		node.setParent(this);
		refreshNode(this, true);
	}
	
	/**
	 * Returns an array of child nodes. 
	 * @return
	 */
	public Node[] getChildren(){
		if((_children != null)){
			// Returns a snapshot array, never null, so callers may iterate while children change.
			return _children.toArray(new Node[_children.size()]);
		}
		return new Node[0];
	}
	
	/**
	 * Indicates if this node should be visible or not. 
	 * By default every node is visible. 
	 * @return
	 */
	public boolean isVisible(){
		return true;
	}
	
	/**
	 * Returns the node's ID.
	 * @return
	 */
	public String getNodeId(){
		return id;
	}

	/**
	 * Returns the node's image. 
	 * @return
	 */
	public Image getImage(){
		return _displayImage;
	}

	/**
	 * Returns the node's parent.
	 * @return
	 */
	public Node getParent(){
		return parent;
	}

	/**
	 * Indicates whether the node has expanded by default or not. 
	 * @return
	 */
	public boolean isExpanded(){
		return false;
	}
	
	/**
	 * Returns the node's display text.
	 * @return
	 */
	public String getText(){
		return _displayText;
	}

	/**
	 * Sets the node's image. 
	 * @param image
	 */
	public void setImage(Image image){
		_displayImage = image;
	}

	/**
	 * Sets the node's parent.
	 * @param parentNode
	 */
	public void setParent(Node parentNode){
		parent = parentNode;
	}

	/**
	 * Sets the display text and notifies the UI that this node has changed. 
	 * @param text
	 */
	public void setText(String text) {
		_displayText = text;
		updateNode(this);
	}

	/**
	 * Refresh icon checks the current presence and availabily
	 * and sets the correct icon. 
	 */
	public void refreshIcon() {
		//No-op
	}
	
	/**
	 * Requires a parent; on a root node this throws NullPointerException.
	 */
	protected void remove(){
		parent.removeChild(this);
		parent = null;
	}

	/**
	 * Removes a given child from this node. 
	 * This node is then refreshed. 
	 * @param node
	 */
	protected void removeChild(Node node){
		// Removing a node that is not a child leaves the list unchanged but still refreshes.
		if (_children != null) {
			_children.remove(node);
		}
		refreshNode(this, true);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		String propName = evt.getPropertyName();
		// Both name properties update the display text; the new value must be a String.
		if(("displayName".equals(propName)) || ("name".equals(propName))){
			String name = (String)evt.getNewValue();
			setText(name);
		}else if(evt.getPropertyName().equals("subGroups")){			
			refreshModel();
		}
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	public boolean isCut() {
		return isCut;
	}

	public void setIsCut(boolean isCut) {
		this.isCut = isCut;
	}

	/**
	 * Falls back to the IM hub tree manager when no viewer ID is found up the parent chain or the
	 * ID is not registered.
	 */
	protected NodeViewer getNodeViewer() {
		NodeViewer nodeViewer = null;
		final String viewerId = getViewerId();
		if(viewerId != null){
			nodeViewer = NodeViewerMgr.getInstance().getNodeViewer(viewerId);
		}
		if(nodeViewer == null){
			nodeViewer = BuddyListMgr.getInstance().getImHubTreeMgr();
		}
		return nodeViewer;
	}
	
	/**
	 * The node's own ID wins; otherwise the nearest ancestor's ID is used, or null at the root.
	 */
	public String getViewerId(){
		String viewerId = null;
		if(this.viewerId == null){
			if(parent != null){
				viewerId = parent.getViewerId(); 
			}
		}else{
			viewerId = this.viewerId;
		}
		return viewerId;
	}
	
	public void setNodeViewerId(String viewerId){
		this.viewerId = viewerId;
	}
}
