/*
 * JFace viewer filter for the multi-list view that holds an ordered list of node filters. The view
 * asks it for person visibility, node sort order, whether any filter is active, and whether drag
 * and drop is supported. It passes person add and remove requests to every ContactFilter in the
 * list. The viewer's select step itself only reads each node's own visibility flag. A community
 * listener, registered when the filter is built and removed by dispose, can drop a community node
 * filter from the list.
 */
package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.CommunityNodeFilter;
import com.ibm.collaboration.realtime.imhub.model.INodeFilter;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class MultiListFilter extends ViewerFilter {

    /**
     * Order matters: compare uses the first Comparator here, and isVisible stops at the first
     * filter that rejects.
     */
    private final List<INodeFilter> nodeFilters = new ArrayList<INodeFilter>();
    private final CommunityAdapter adapter = new CommunityAdapter();
    
    public MultiListFilter() {
        init();
    }
    
    private void init() {
        CommunityUtil.registerCommunityListener(adapter);
    }
    
    public void dispose() {
        CommunityUtil.unregisterCommunityListener(adapter);
    }

    /**
     * Duplicates are detected with equals, so the same filter is never added twice.
     */
    public void addNodeFilter(INodeFilter nodeFilter) {
        if (!nodeFilters.contains(nodeFilter)) {
            nodeFilters.add(nodeFilter);
        }
    }

    public void removeNodeFilter(INodeFilter nodeFilter) {
        nodeFilters.remove(nodeFilter);
    }
    
    /**
     * Matches by class, not identity, so any filter of the same class counts as found. The
     * argument must not be null, because getClass is called on it.
     */
    public boolean containsNodeFilter(INodeFilter filter) {
    	boolean found = false;
    	Iterator<INodeFilter> filterItr = nodeFilters.iterator();
    	while (filterItr.hasNext()) {
    		INodeFilter tmp = filterItr.next();
    		if (tmp.getClass().equals(filter.getClass())) {
    			found = true;
    		}
    	}
    	
    	return found;
    }
    
    /**
     * Does not consult nodeFilters; a Node passes only if its own isVisible flag is set. Non-Node
     * elements always pass.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        boolean select = true;

        if (element instanceof Node) {
            Node node = (Node) element;
            select = node.isVisible();
        }

        return select;        
    }

    public boolean hasComparatorFilter() {
        boolean hasFilter = false;
        
        Iterator<INodeFilter> itr = nodeFilters.iterator();
        while (itr.hasNext()) {
            INodeFilter nodeFilter = itr.next();
            if (nodeFilter instanceof Comparator<?>) {
                hasFilter = true;
                break;
            }
        }
        
        return hasFilter;
    }

    /**
     * Delegates to the first filter that is also a Comparator; with none, every pair compares
     * equal (0).
     */
    @SuppressWarnings("unchecked") //$NON-NLS-1$
    public int compare(Object a, Object b) {
        int compare = 0;
        
        Iterator<INodeFilter> itr = nodeFilters.iterator();
        while (itr.hasNext()) {
            INodeFilter nodeFilter = itr.next();
            if (nodeFilter instanceof Comparator<?>) {
                compare = ((Comparator)nodeFilter).compare(a, b);
                break;
            }
        }        
        return compare;
    }

    /**
     * Anything that is not a Person passes, and so does a Person when the list is empty. Each
     * filter gets a new PartnerNode built with false, and the result is false as soon as one
     * filter rejects.
     */
    public boolean isVisible(Object obj) {
        boolean pass = true;
        if (obj instanceof Person) {
            for (int i=0; i<nodeFilters.size(); i++) {
                INodeFilter f = nodeFilters.get(i);
                pass = f.accept(new PartnerNode((Person) obj, false));
                
                //short-circuit
                if (!pass) {
                    break;
                }
            }
        }
        return pass;
    }
    
    /**
     * True if at least one ContactFilter in the list is active; other node filters are ignored.
     */
    public boolean isActive() {
    	for (int i=0; i<nodeFilters.size(); i++) {
    		INodeFilter nodeFilter = nodeFilters.get(i);
    		
    		if (nodeFilter instanceof ContactFilter) {
    			if (((ContactFilter)nodeFilter).isActive()) {
    				return true;
    			}
    		}    		
    	}
    	
    	return false;
    }
        
    /**
     * For lifecycle event type 3, if exactly one community remains, that community's node filter
     * is removed from this list. If that filter is also applied as a group filter in the
     * multi-view tree, it is removed there too. The view refresh is then queued on the display
     * thread with asyncExec, because this event may arrive on another thread.
     */
    private class CommunityAdapter extends CommunityListenerAdapter {
        public void handleCommunityLifecycleEvent(CommunityLifecycleEvent e) {
            switch (e.getType()) {
            case 3:
                List allCommunities = CommunityUtil.getAllCommunities();
                if (allCommunities.size() == 1) {
                    CommunityInternal comm = (CommunityInternal) allCommunities.get(0);
                    CommunityNodeFilter filter = CommunityNodeFilter.getInstance(comm.getId());
                    MultiListFilter.this.nodeFilters.remove(filter);
                    if (MultiViewNodeUtil.isGroupFilterInUse(filter)) {
                        MultiViewNodeUtil.removeGroupFilter(filter);
                        DisplayLoop.getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                FilteredBuddiesPlugin.getDefault().getMultiView().refresh();                                
                            }
                        });
                    }
                }
            }
        }
    }
    
    /**
     * The |= keeps calling every ContactFilter even after one reports a change. The result is true
     * if any filter reported an update.
     */
    public boolean removePersons(Person[] p) {
    	boolean updated = false;
    	
    	for (INodeFilter filter : nodeFilters) {
    		if (filter instanceof ContactFilter) {
    			updated |= ((ContactFilter)filter).removePersons(p);
    		}
    	}
    	
    	return updated;
    }
    
    public void addPersons(Person[] p) {
    	addPersons(p, true);
    }
    
    /**
     * Passes the same array and expand flag to each ContactFilter; other node filters are skipped.
     */
    public void addPersons(Person[] p, boolean expand) {
    	for (INodeFilter filter : nodeFilters) {
    		if (filter instanceof ContactFilter) {
    			((ContactFilter)filter).addPersons(p, expand);
    		}
    	}
    }

	/**
	 * True if any ContactFilter in the list supports drag and drop. The non-short-circuit | still
	 * queries every filter.
	 */
	public boolean supportsDragAndDrop() {
		boolean supportsDandD = false;		
		for (INodeFilter node : nodeFilters) {
			if (node instanceof ContactFilter) {
				supportsDandD = supportsDandD | ((ContactFilter)node).supportsDragAndDrop();
			}
		}
		
		return supportsDandD;
	}    
}
