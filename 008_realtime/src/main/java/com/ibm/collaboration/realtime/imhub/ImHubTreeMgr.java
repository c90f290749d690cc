/*
 * Manages the contact-list tree model and controls how changes reach the tree viewer that
 * subclasses supply through the abstract setInput, update and refresh methods. A root Node,
 * created lazily or replaced through resetRootNode, holds group nodes at its first level, and
 * those hold further groups and partner nodes; the search helpers walk this structure depth first.
 * Changes enter through updateObject and refreshObject. Refreshes are debounced by a display
 * timer, and while updates are paused both kinds are queued in ordered sets and flushed together
 * when setPauseUpdates(false) runs. The viewer is only called once a controller object has been
 * set, and a background job can flash a partner's icon by alternating images on the UI thread.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeViewer;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.Tested;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

public abstract class ImHubTreeMgr implements NodeViewer {

	public static final String SERVICE_TYPE=ImHubTreeMgr.class.getName();
	/**
	 * A flash count of 12 gives 24 frames of 150 ms in FlashPartnerJob, about 3.6 seconds of
	 * flashing.
	 */
	public static final int DEFAULT_FLASH_COUNT = 12;

    /**
     * Delay in milliseconds: the wait before applyDisplayChanges runs, and the quiet period
     * refreshObject needs after the latest call before it refreshes.
     */
    protected static final int TIME=500;
    
	protected static final Logger logger = Logger.getLogger(ImHubTreeMgr.class.getPackage().getName());
	protected ImHub getImHub(){
		return ImHub.getDefault();
	}
	
    protected abstract void initTreeViewer(Composite parent, int style);
    
    /**
     * Nodes whose label update was asked for while paused; the linked set drops duplicates but
     * keeps first-request order, and the batched update on resume follows that order. Access goes
     * through synchronized blocks on the set itself.
     */
    protected Set<Node> pendingUpdates=new LinkedHashSet<Node>(); // must save the order
    /**
     * Nodes whose refresh was deferred while paused; on resume each is refreshed once.
     */
    protected Set<Node> pendingRefreshes=new LinkedHashSet<Node>();
    /**
     * While true, updateObject and doRefreshObject queue nodes instead of calling the viewer, and
     * refreshModel does nothing.
     */
    protected boolean _pauseUpdates=false;
	protected Node rootNode;
	/**
	 * When false, setPauseUpdates ignores every call, so _pauseUpdates keeps whatever value it
	 * had.
	 */
	protected boolean treeUpdatePauseEnabled = true;
	/**
	 * Set while the macOS shield is active and cleared by the delayed job that
	 * preventExpandAndCollapseTree schedules.
	 */
	protected boolean pauseExpandAndCollapse = false;
    
	protected abstract void setInput(Node node);
	public abstract void update();
	public abstract void refresh(); 
	public abstract void update( Object[] elements, String[] properties );
	public abstract void update( Object element, String[] properties ); 
	public abstract void refresh( Object element, boolean updateLabels );
	protected abstract void doDisplayChanges();
	public abstract void refresh( Object element ); 
	public abstract void update( Object element );
	public abstract void update( Object[] elements ); 
	public abstract void refresh( boolean updateLabels );
 	public abstract void disposeController();
	public abstract Control getControl();
	
	public void addRootGroup(GroupNode node) {
		if(node==null)
			return;
		getRootNode().addToRoot(node);
		
	    // Refresh the model to reflect any changes we have made
		refreshModel();
	}
	/**
	 * Lazily creates an empty root and hands it to the viewer, so callers never get null here.
	 */
	public Node getRootNode() {
		if(rootNode == null){
			rootNode = new Node();
			setInput(rootNode);
		}
		return rootNode;
	}
	
	/**
	 * Only installs a root when none exists yet; a later call is ignored, and resetRootNode is the
	 * way to replace one.
	 */
	public void setRootNode(Node node) {
		if(rootNode==null){
			rootNode = node;
		    setInput(rootNode);
		}
	}
    @Tested
	public void resetRootNode(Node node) {
    	// A non-empty new root raises the macOS shield first, so the input swap below happens
    	// while expand and collapse are blocked.
    	if(node != null && node.hasChildren())
    		preventExpandAndCollapseTreeForAWhile();

    	Node old = rootNode;
		rootNode = node;
	    setInput(rootNode);
	    
	    // The old root's groups are removed only after the viewer has been given the new root; a
	    // null old root, as on a first call, is skipped.
	    deactivateRootNode(old);
	}
    
    public void reset(){
    	// Hands the current root to setInput again without changing it.
    	setInput(rootNode);
    }
    
    /**
     * Calls remove on each direct group child; partner nodes directly under the root are left
     * alone and deeper nodes are not visited.
     */
    private static void deactivateRootNode(Node n){
    	if(n==null)
    		return;
    	Node[] kids=n.getChildren();
    	for(int x=0;x<kids.length;x++){
    		Node k=kids[x];
    		if(k instanceof GroupNode){
    			((GroupNode)k).remove();
    		}
    	}
    }
	
	/**
	 * Casts every child of the root to GroupNode, so it requires the first tree level to hold only
	 * groups; an empty root gives an empty array.
	 */
	public GroupNode[] getRootGroups() {
		Node[] kids=getRootNode().getChildren();
		if(kids==null)
			return null;
		if(kids.length==0)
			return new GroupNode[0];
		GroupNode[] gKids=new GroupNode[kids.length];
		for(int i=0;i<kids.length;i++){
			gKids[i]=(GroupNode)kids[i];
		}
		return gKids;
	}

	/**
	 * Counts partner nodes at any depth by recursing into each group, so a partner listed in two
	 * groups counts twice. Example: group A holding two partners plus a nested group B holding one
	 * gives 3.
	 */
	public int getPartnerCount(Node rootNode2) {
		if(rootNode2 == null)
			return 0;

		int count = 0;
		Node[] nodes = rootNode2.getChildren();
	 	for (int i = 0; nodes != null && i < nodes.length; i++) {
	 		Node node = nodes[i];
	 		if(node instanceof GroupNode)
	 			count += getPartnerCount(node);
	 		else if(node instanceof PartnerNode)
	 			count ++;
		}
	 	return count;
	}

	@Override
	public void refreshModel() {
		if(_pauseUpdates)
			return;
		if (treeController == null) {
			return;
		}
		// Refreshes the whole viewer with labels at once, then also queues a debounced refresh of
		// the root through refreshObject, which fires more than 500 ms later.
		refresh(true);

		// refresh internal nodes
		if(rootNode != null) {
			refreshObject(rootNode);
		} 
	}
	
	public void applyDisplayChanges(){
        // Runs doDisplayChanges on the UI thread 500 ms from now; as a system job it is hidden
        // from the progress views.
        UIJob uiJob=new UIJob("applyDisplayChanges"){
			public IStatus runInUIThread(IProgressMonitor monitor) {
				doDisplayChanges();
				return Status.OK_STATUS;
			}};
		uiJob.setSystem(true);
		uiJob.schedule(TIME);
	}
	
    @Override
	public void refreshNode(Node node){
		refreshObject(node);
	}
    
    /**
     * Maps a node id to the newest node requested under it while its timer waits; an entry exists
     * only between the first request and the timer firing.
     */
    protected Map<String, Node> timerStartedFor = new HashMap<String, Node>();
    /**
     * Time of the most recent refreshObject call for any id; every waiting timer measures its
     * quiet period from this shared value, so a call for one id also delays the others.
     */
    protected long startTime;
    
	/**
	 * Debounces refreshes by node id: repeated calls inside 500 ms collapse into one
	 * doRefreshObject with the latest node. Trace: a call at 0 ms arms a timer for 333 ms; at 333
	 * ms elapsed is 333, not above 500, so it re-arms for 222 ms; at 555 ms elapsed is 555, so the
	 * entry is removed and refreshed. A second call at 300 ms moves startTime, so at 333 ms
	 * elapsed is 33 and the timer re-arms for 22 ms, polling until 500 quiet ms pass.
	 */
	public void refreshObject(final Node node) {
		if(node == null)
			return;
		// We should do all this refreshing asynchronously and delayed
		final String name = node.getNodeId();
		
		startTime = System.currentTimeMillis();
		
		// If a timer is already running for this id, it will pick up the new node when it fires
		if (timerStartedFor.put(name, node) == null) {
			Runnable timerExpired = new Runnable() {
				
				@Override
				public void run() {
					int elapsed = (int) (System.currentTimeMillis() - startTime);
					if (elapsed <= TIME) {
						// Re-arms with two thirds of the time already elapsed, so polls grow
						// sparser as the quiet period nears 500 ms.
						Display.getDefault().timerExec(elapsed * 2 / 3, this);
					} else {
						// Removing the entry before refreshing lets a call that arrives afterwards
						// arm a fresh timer instead of being absorbed.
						Node n = timerStartedFor.remove(name);
						doRefreshObject(n);
					}
				}
			};
			// Display.timerExec must be called on the UI thread, which is why the flash job
			// reaches refreshObject through syncExec; the runnable also runs there.
			Display.getDefault().timerExec(TIME * 2 / 3, timerExpired);
		}
		
	}

	@Override
	public void updateNode(Node node) {
		updateObject(node);
	}

	/**
	 * Applies a label update at once, or queues it while paused; without a controller the request
	 * is dropped rather than queued.
	 */
	public void updateObject(Node node){ 
		if(node == null)
			return;
		if(_pauseUpdates){
			synchronized(pendingUpdates){
				pendingUpdates.add(node);
			}
			return;
		}
		
		if (treeController != null) {
			update(node,null);
		}
	}
	public void removeRootGroup(GroupNode node) {
		// Uses rootNode directly rather than getRootNode, so a root must already exist.
		rootNode.removeFromRoot(node);
	}

	public void enableUpdatePause(boolean b) {
		treeUpdatePauseEnabled = b;
	}

	/**
	 * pause/resume will make UI changes all in one batch.  Example: updating 20 partner objects will
	 * only paint once for the entire tree (one refresh call) instead of 20 individually. 
	 * @param pauseIt
	 */
	public void setPauseUpdates(boolean pauseIt){
		setPauseUpdates(pauseIt, false);
	}
	
	/**
	 * Switching pause on only sets the flag. Switching it off drains both queues under their
	 * locks, applies all queued updates in one viewer call and refreshes each queued node once.
	 * With noImmediateUpdate true the queued updates are still cleared but not applied, so they
	 * are discarded; refreshes are flushed either way.
	 */
	public void setPauseUpdates(boolean pauseIt, boolean noImmediateUpdate){
		// With pausing disabled, _pauseUpdates keeps its value, including true if it was paused
		// before being disabled.
		if(!treeUpdatePauseEnabled){
			return;
		}
		long t=-1;
		if(logger.isLoggable(Level.FINER)){
			logger.log(Level.FINER, NLS.bind(LogMessages.ImHubTreeMgr_1, Boolean.valueOf(pauseIt), Boolean.valueOf(noImmediateUpdate))); 
			t=System.currentTimeMillis();
		}
		try{
			_pauseUpdates=pauseIt;
			if(!pauseIt){
				Object[] updates=null;
				// Copying and clearing under the lock, then calling the viewer outside it, keeps
				// the lock held only briefly.
				synchronized(pendingUpdates){
					updates=pendingUpdates.toArray();
					pendingUpdates.clear();
				}
				if (treeController != null && !noImmediateUpdate) {
					update(updates, null);
				}
				Object[] refreshes=null;
				synchronized(pendingRefreshes){
					refreshes=pendingRefreshes.toArray();
					pendingRefreshes.clear();
				}
				if (treeController != null) {
					// refresh if not already
					ArrayList doneList = new ArrayList();
					for (int i = 0; i < refreshes.length; i++) {
						if (!doneList.contains(refreshes[i])) {
							if (logger.isLoggable(Level.FINER)){
								logger.finer(LogMessages.ImHubTreeMgr_3 + refreshes[i]);
							}
							refresh(refreshes[i]);
							doneList.add(refreshes[i]);
						}
						else {
							if (logger.isLoggable(Level.FINER)){
								logger.finer(LogMessages.ImHubTreeMgr_4 + refreshes[i]);
							}
						}
					}
				}
			}
		}finally{
			if(logger.isLoggable(Level.FINER)){
				logger.finer(LogMessages.ImHubTreeMgr_5 + (System.currentTimeMillis()-t));
			}
		}
	}

    @Tested
	public void preventExpandAndCollapseTreeForAWhile() {
    	if(!OSUtils.isMac())
    		return;
    	
    	ImHub plugin = ImHub.getDefault();
		int time = plugin.getPrefAsInt(ImHub.PREF_SHIELD_PROTECT_TIME);
		if(time > 0)
			preventExpandAndCollapseTree(time);
		else
			if(logger.isLoggable(Level.FINE))
				logger.fine("Can't enable shield because the time is less than 0: " + time);
	}
	
	private void preventExpandAndCollapseTree(int time) {
		if(logger.isLoggable(Level.FINE))
			logger.fine("Start to prevent Tree from expanding and collapsing for " + time);

		setPauseExpandAndCollapse(true);
		
    	// The view is captured now so the delayed job can lift the shield only on the same view it
    	// was raised on.
    	final ImHubView imHubView = ImHub.getDefault().getImHubView();
    	imHubView.enableShield(true);
    	
    	UIJob uiJob=new UIJob("Resume pause expand and collapse"){
			public IStatus runInUIThread(IProgressMonitor monitor) {
				resumeExpandAndCollapseTree(imHubView);
				return Status.OK_STATUS;
			}};
		// The job runs on the UI thread after the preference's delay in milliseconds.
		uiJob.schedule(time);
	}
    
    @Tested
    private void resumeExpandAndCollapseTree(ImHubView view) {
    	ImHubView current = ImHub.getDefault().getImHubView();
		if(current.equals(view)) {
			if(logger.isLoggable(Level.FINE))
				logger.fine("Resume Tree expanding and collapsing.");

			setPauseExpandAndCollapse(false);
			view.enableShield(false);
		}
		else {
			logger.warning("ImHubView has been changed...ignore");
	    }
	}

	private void setPauseExpandAndCollapse(boolean pause) {
		pauseExpandAndCollapse = pause;
	}
	
	/**
	 * Refreshes the icon of every node returned by getChildrenRecursive under each root group,
	 * then calls refreshModel so the viewer picks up the new icons.
	 */
	public void refreshNodeIcons(){
		GroupNode[] roots = getRootGroups();
		if(roots != null){
			for(int i = 0; i < roots.length; i++){
				Node[] nodes = roots[i].getChildrenRecursive();
				if(nodes != null){
					for(int j =0; j < nodes.length; j++){
						nodes[j].refreshIcon();
					}
				}
			}
		}
		refreshModel();
	}
    
	public abstract void initExpandedState();
	
	public abstract void initExpandedState(Node root);

	public abstract void revealFirstItem();
	
	/**
	 * gets a group node by group name
	 * @param name
	 */
	public abstract GroupNode getGroupNode(String name);
	
    /**
     * Does nothing in this class.
     */
    public void setTreeViewer(TreeViewer treeViewer) {
    }
	
	public boolean groupNameExists(String name) {
		return groupNameExists(rootNode,name);
	}
	
	public boolean groupNameExists(String name, String publicGroupId) {
		return groupNameExists(rootNode,name,publicGroupId);
	}
	
	/**
	 * Case-insensitive match on the names of direct private-group children only; nested groups are
	 * not searched, and the loop continues after a match.
	 */
	public boolean privateGroupNameExists(Node root, String name) {
		boolean exists = false;
		Node[] nodes = root.getChildren();
		for ( int i = 0; i < nodes.length; i++ ) {
			Node obj = nodes[i];
			if (obj instanceof GroupNode) {
				GroupNode gnode = (GroupNode) obj;
				if (gnode.isPrivateGroup()){
					if ( gnode.getGroup().getName().equalsIgnoreCase(name) ) {
						exists = true;
					}
				}
			}
		}
		return exists;
	}
	
	/**
	 * Same check as privateGroupNameExists but over every direct group child, private or public.
	 */
	public boolean groupNameExists(Node root, String name) {
		boolean exists = false;
		Node[] nodes = root.getChildren();
		for ( int i = 0; i < nodes.length; i++ ) {
			Node obj = nodes[i];
			if (obj instanceof GroupNode) {
				GroupNode gnode = (GroupNode) obj;
				if ( gnode.getGroup().getName().equalsIgnoreCase(name) ) {
					exists = true;
				}
			}
		}
		return exists;
	}

	/**
	 * For non-public groups id keeps its initial value; a group matches only when both name and id
	 * equal the arguments, ignoring case.
	 */
	public boolean groupNameExists(Node root, String name, String publicGroupId) {
		boolean exists = false;
		Node[] nodes = root.getChildren();
		for ( int i = 0; i < nodes.length; i++ ) {
			Node obj = nodes[i];
			String id="";
			if (obj instanceof GroupNode) {
				GroupNode gnode = (GroupNode) obj;
				Group g=gnode.getGroup();
				if(GroupUtil.isPublicGroup(g)){
					id=((PublicGroup)g).getId();
				}
				if ( g.getName().equalsIgnoreCase(name) && publicGroupId.equalsIgnoreCase(id) ) {
					exists = true;
				}
			}
		}
		return exists;
	}
	
	/**
	 * Like groupNameExists but considers only direct children flagged as public groups.
	 */
	public boolean publicGroupNameExists(Node root, String name) {
		boolean exists = false;
		Node[] nodes = root.getChildren();
		for ( int i = 0; i < nodes.length; i++ ) {
			Node obj = nodes[i];
			if (obj instanceof GroupNode) {
				GroupNode gnode = (GroupNode) obj;
				if (gnode.isPublicGroup()){
					if ( gnode.getGroup().getName().equalsIgnoreCase(name) ) {
						exists = true;
					}
				}
			}
		}
		return exists;
	}
	
	
	/**
	 * @param person  the contact that we want to find
	 * @param privateOnly true if only private groups should be taken into account
	 */
	public boolean existsInContactList(Person person, boolean privateOnly) {
		// Searches depth first and returns at the first partner whose person equals the given one;
		// with privateOnly, a non-private group and everything under it is skipped, even private
		// groups nested inside it.
		boolean exists = false;
		if(person == null)
			return exists;
		
		Node rootNode = getRootNode();
		Node[] groupNodes = rootNode.getChildren();
		if(groupNodes == null)
			return false;
		
		for (int i = 0; i < groupNodes.length; i++) {
			Node obj = groupNodes[i];
			if (!(obj instanceof GroupNode))
				continue;

			GroupNode gnode = (GroupNode) obj;
			if(!privateOnly || GroupUtil.isPrivateGroup(gnode.getGroup())) {
				exists = isInGroup(person, gnode, privateOnly);
				if(exists)
					return exists;
			}
		}
		return exists;
	}
	
	
	/**
	 * Treats every non-group child as a PartnerNode and applies the same private-only skip rule to
	 * nested groups.
	 */
	private boolean isInGroup(Person person, GroupNode gNode,boolean checkPersonalOnly) {
		boolean exists = false;
		
		Node[] subNodes = gNode.getChildren();
		for (int i = 0; i < subNodes.length; i++) {
			Node obj = subNodes[i];
			if(obj instanceof GroupNode) {
				GroupNode gnode = (GroupNode) obj;
				if(!checkPersonalOnly || GroupUtil.isPrivateGroup(gnode.getGroup())) {
					exists = isInGroup(person, gnode, checkPersonalOnly);
					if(exists)
						return exists;
				}
			} else {
				PartnerNode pnode = (PartnerNode) obj;
				if (person.equals(pnode.getPerson()))
					return true;
			}
		}

		return exists;
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void flashContact(Group group, Person person, boolean _revealPartner, int flashCount) {
	}

	/**
	 * Flashes one partner's icon from a background thread by swapping images on the node and
	 * pushing each change to the UI thread with syncExec, sleeping 150 ms between frames.
	 */
	protected class FlashPartnerJob extends Job {
		Person person;
		PartnerNode partnerNode;
		boolean revealPartner;
		int flashCount;
		
		FlashPartnerJob(Person person, PartnerNode partnerNode, boolean revealPartner, int flashCount) {
			super("FlashPartnerJob");
			this.person=person;
			this.partnerNode = partnerNode;
			this.revealPartner = revealPartner;
			this.flashCount = flashCount;
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			IStatus status = Status.OK_STATUS;
			try{
				boolean createdOverlay = false;

				boolean makeVisible = false;
				// A node hidden by visibility filters is shown for the flash by ignoring the
				// filters, and its parent is refreshed once so it takes effect.
				if(!(partnerNode.isVisible())) {
					partnerNode.setIgnoreVisibilityFilters(true);
					makeVisible = true;
				}
				
				Image origIcon = person.getStatusImage();
				final Image disposeMe;
				// Online contacts alternate with the cached blank status image; offline ones get a
				// newly created overlay of the disconnected icon on their status image, which this
				// job disposes afterwards.
				if(PeopleUtil.isOnline(person)) 
					disposeMe = ImageCache.getImage(ImageCache.IMAGE_STATUS_BLANK); 
				else {
					disposeMe = ImageMgr.getInstance().createImageOverlayAlpha(origIcon, ImageCache.getImage(ImageCache.IMAGE_STATUS_DISCONNECTED), 100);
					createdOverlay = true;
				}
				
				boolean doneMakingVisible = false;
				int sleeptime = 150;
				// Even frames show the alternate image and odd frames the original, so the loop
				// ends on the original icon. Example: flashCount 12 gives 24 frames and about 3.6
				// seconds of sleeping.
				for (int i = 0; i < flashCount * 2; i++) {
					if(i % 2 == 0)
						partnerNode.setImage(disposeMe);
					else
						partnerNode.setImage(origIcon);

					// the parent refresh should be done only once
					if(makeVisible && !doneMakingVisible) {
						DisplayLoop.getDisplay().syncExec(new Runnable() {
							public void run() {
								refreshObject(partnerNode.getParent());
							}
						});
						doneMakingVisible = true;
					}
					updateNode(partnerNode);

					try {
						// An interrupt only cuts this sleep short; the loop still runs to the full
						// frame count.
						Thread.sleep(sleeptime);
					} catch (InterruptedException e) {}

					
				}
				// Turns the filters back on and refreshes the parent again so they apply to the
				// node once more.
				if(makeVisible){
					partnerNode.setIgnoreVisibilityFilters(false);
					DisplayLoop.getDisplay().syncExec(new Runnable() {
						public void run() {
							refreshObject(partnerNode.getParent());
						}
					});
				}
				
				// The status may have changed during the flash, so the node gets the current
				// status image when it differs by reference.
				if(partnerNode.getImage() != person.getStatusImage()){
					partnerNode.setImage(person.getStatusImage());
					updateNode(partnerNode);
				}
				
				// Only a created overlay is disposed, on the UI thread, and skipped if already
				// disposed; the cached blank image is never disposed here.
				if(createdOverlay){
					DisplayLoop.getDisplay().syncExec(new Runnable() {
						public void run() {
							if (disposeMe == null || disposeMe.isDisposed())
								return;
							disposeMe.dispose();
						}
					});
				}
			}catch(Throwable t){
				status=new Status(IStatus.ERROR,"org.eclipse.core.runtime",IStatus.ERROR,t.getMessage(),t);
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.ImHubTreeMgr_7,t);
				}
			}
			return status;
		}

		/**
		 * syncExec runs updateObject on the UI thread and makes the job wait for it before
		 * sleeping.
		 */
		private void updateNode(final PartnerNode partnerNode) {
			DisplayLoop.getDisplay().syncExec(new Runnable() {
				public void run() {
					updateObject(partnerNode);
				}});
			
		}
	}

	
	/**
	 * Checks only direct children, returning the first partner whose person equals the given one,
	 * or null.
	 */
	protected PartnerNode getPartnerNode(GroupNode group, Person person) {
		PartnerNode pnode = null;
		Node[] subnodes = group.getChildren();
		for(int i = 0; i < subnodes.length; i++) {
			Node node = subnodes[i];
			if(node instanceof PartnerNode) {
				// check if this is the node for the contact: yes -> return it
				PartnerNode partnerNode = (PartnerNode) node;
				if(partnerNode.getPerson().equals(person))
					return partnerNode;
			}
		}
		return pnode;
	}
	
	public abstract Object getGroupTreeItem(Group group);

	
	/**
	 * @param person  the contact that we want to find
	 * @param privateOnly true if only private groups should be taken into account
	 */
	public PartnerNode[] getPartnerNodes(Person person, boolean privateOnly) {
		// Collects every partner node for the person, unlike existsInContactList which stops at
		// the first; a person listed in three groups gives three nodes. The privateOnly skip rule
		// is the same.
		ArrayList<PartnerNode> partnerNodeList = new ArrayList<PartnerNode>();
		if(person == null)
			return new PartnerNode[0];
		
		Node rootNode = getRootNode();
		Node[] groupNodes = rootNode.getChildren();
		if(groupNodes == null)
			return new PartnerNode[0];
		
		for (int i = 0; i < groupNodes.length; i++) {
			Node obj = groupNodes[i];
			if (!(obj instanceof GroupNode))
				continue;

			GroupNode gnode = (GroupNode) obj;
			if(!privateOnly || GroupUtil.isPrivateGroup(gnode.getGroup())) {
				addPartnerNodes(person, gnode, privateOnly, partnerNodeList);
			}
		}
		
		PartnerNode[] partnerNodes=new PartnerNode[partnerNodeList.size()];
		return partnerNodeList.toArray(partnerNodes);
	}
	
	
	/**
	 * Recurses into child groups that pass the private filter and treats all other children as
	 * partner nodes.
	 */
	private void addPartnerNodes(Person person, GroupNode groupNode, boolean checkPersonalOnly, List<PartnerNode> partnerNodeList) {
		Node[] subNodes = groupNode.getChildren();
		for(Node node: subNodes) {
			if(node instanceof GroupNode) {
				GroupNode childGroup = (GroupNode) node;
				if(!checkPersonalOnly || GroupUtil.isPrivateGroup(childGroup.getGroup())) {
					addPartnerNodes(person, childGroup, checkPersonalOnly, partnerNodeList);
				}
			} else {
				PartnerNode pnode = (PartnerNode) node;
				if (person.equals(pnode.getPerson()))
					partnerNodeList.add(pnode);
			}
		}
	}
	
	/**
	 * A null id returns null before the walk, since the walk calls id.equals.
	 */
	public Node getNodeById(String id) {
		if(id == null)
			return null;
		
		return getNodeById(id, getRootNode());
	}


	/**
	 * Depth first: a group is matched before its subtree is searched, and the first match in child
	 * order wins. Nodes that are neither groups nor partners are not matched or descended.
	 */
	private Node getNodeById(String id, Node root) {
		Node ret = null;
		Node[] nodes = root.getChildren();
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
 			if(node instanceof GroupNode){
 				GroupNode group=(GroupNode)node;
 				if(id.equals(group.getNodeId()))
 					return group;
 				ret = getNodeById(id, group);
 				if(ret != null)
 					return ret;
 			} else if(node instanceof PartnerNode) {
 				PartnerNode partner=(PartnerNode)node;
 				String pId = partner.getNodeId();
 				if(id.equals(pId))
 					return partner;
 			}
		}

		return ret;
	}
	
	/**
	 * Clears the cut flag on every node in the tree, the root included, and sends all changed
	 * nodes to the viewer in one update call; nothing is sent if none were cut.
	 */
	public void resetCutNodes() {
		ArrayList<Node> update = new ArrayList<Node>();
		resetCutNode(update, getRootNode());
		
		if(update.size() > 0){
			Object[] nodes = new Object[update.size()];
			for(int i = 0; i < update.size(); i++)
				nodes[i] = update.get(i);
			
			update(nodes, null);
		}
	}

	/**
	 * Children are visited even under nodes that were not cut, so marks at any depth are found.
	 */
	private void resetCutNode(ArrayList<Node> update, Node node) {
		if(node.isCut()){
			node.setIsCut(false);
			update.add(node);
		}
		
		Node[] children = node.getChildren();
		for(int i = 0; i < children.length; i++)
			resetCutNode(update, children[i]);
	}
	
	/**
	 * Reached when the debounce timer fires; refreshes now, queues the node while paused, or drops
	 * it when no controller is set.
	 */
	public void doRefreshObject(Node node) {
		if(node == null)
			return;
		if(_pauseUpdates){
			synchronized(pendingRefreshes){
				pendingRefreshes.add(node);
			}
			return;
		}

		if (treeController != null) {
			if (logger.isLoggable(Level.FINER)){
				logger.finer(LogMessages.ImHubTreeMgr_0 + node);
			}
			refresh(node);
		}
	}

	/**
	 * Stays null until setController runs; while null every update and refresh path skips the
	 * viewer.
	 */
	protected Object treeController;
	public void setController(Object controller) {
		this.treeController = controller;		
	}

	public Object getController() {
		return treeController;
	}

	public void setExpandedState(Node node, boolean expandState) {
		// No-op by default; subclasses may override
	}

	public boolean getExpandedState(Node node) {
		// No-op by default; subclasses may override
		return false;
	}
	public ISelection getSelection() {
		// No-op by default; subclasses may override
		return null;
	}
}
