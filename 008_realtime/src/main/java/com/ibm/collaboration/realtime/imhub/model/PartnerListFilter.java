/*
 * A single shared JFace filter for the partner tree that hides each Node whose visible flag is
 * false and lets every other element through. It also keeps a list of node filters, and each add
 * or remove is mirrored into NodeUtil's group filters. When deleting a community leaves exactly
 * one, that community's filter is dropped and the tree model is refreshed on the display thread.
 */
package com.ibm.collaboration.realtime.imhub.model;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter for the Partner tree.
 */
public class PartnerListFilter extends ViewerFilter {
  private static PartnerListFilter filter;
  private final List<INodeFilter> nodeFilters = new ArrayList<INodeFilter>();

  /**
   * Constructor
   */
  private PartnerListFilter() {
    ;
  }

  /**
   * The community listener is registered here rather than in the constructor. getInstance calls
   * this once, right after creating the instance.
   */
  private void init() {
    CommunityUtil.registerCommunityListener(new CommunityAdapter());
  }

  /**
   * Returns the PartnerListFilter
   * 
   * @return PartnerListFilter The filter
   */
  public synchronized static PartnerListFilter getInstance() {
    // Synchronized lazy creation ensures only one instance is made and its listener is registered
    // only once.
    if (filter == null) {
      filter = new PartnerListFilter();
      filter.init();
    }
    return filter;
  }

  /**
   * Add a node filter.
   * 
   * @param filter
   */
  public void addNodeFilter(INodeFilter filter) {
    // The list allows duplicates, and remove drops only the first occurrence.
    nodeFilters.add(filter);
    NodeUtil.applyGroupFilter(filter);
  }

  /**
   * Remove a node filter.
   * 
   * @param filter
   */
  public void removeNodeFilter(INodeFilter filter) {
    nodeFilters.remove(filter);
    NodeUtil.removeGroupFilter(filter);
  }

  /**
   * Return true if the node filter is contained.
   * 
   * @param filter
   */
  public boolean containsNodeFilter(INodeFilter filter) {
    return nodeFilters.contains(filter);
  }

  /*
   * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer,
   *      java.lang.Object, java.lang.Object)
   */
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    boolean visible = true;
    if (element instanceof Node) {
      // Visibility is decided by the Node itself; this filter applies no rule of its own.
      visible = ((Node) element).isVisible();
    }
    return visible;
  }

  /**
   * Internal class that handles Community events
   * 
   */
  private class CommunityAdapter extends CommunityListenerAdapter {
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
      switch (event.getType()) {
      case CommunityLifecycleEvent.TYPE_DELETE:
        List allCommunities = CommunityUtil.getAllCommunities();
        // Only a deletion that leaves exactly one community matters. The filter for that remaining
        // community is removed, and the refresh is posted only if NodeUtil still had it in use.
        if (allCommunities.size() == 1) {
          String communityId = ((CommunityInternal) allCommunities.get(0)).getId();
          CommunityNodeFilter filter = CommunityNodeFilter.getInstance(communityId);
          nodeFilters.remove(filter);
          if (NodeUtil.isGroupFilterInUse(filter)) {
            NodeUtil.removeGroupFilter(filter);
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
              public void run() {
                BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();
              }
            });
          }
        }
        break;
      default:
        break;
      }
    }
  }
}
