/*
 * Static helpers that apply NodeUtil group-filter operations to the root node of the plug-in's
 * current multi-view.
 */
package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.imhub.model.INodeFilter;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;

public class MultiViewNodeUtil {

    /**
     * Passes false to applyOrRemoveGroupFilter, which selects the remove operation.
     */
    public static void removeGroupFilter(INodeFilter filter) {
        NodeUtil.applyOrRemoveGroupFilter(filter, FilteredBuddiesPlugin.getDefault().getMultiView().getRootNode(), false);        
    }    
    
    public static boolean isGroupFilterInUse(INodeFilter filter) {
        return NodeUtil.isGroupFilterInUse(filter, FilteredBuddiesPlugin.getDefault().getMultiView().getRootNode());        
    }
}
