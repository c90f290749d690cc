/*
 * Serves live-name helpers: per-context action filters, new context menus, name resolvers and
 * lookups of resolved persons. Each filter map creates a filter on the first request for a context
 * name and returns that same instance afterwards, so each name has one person filter and one group
 * filter. Resolvers are created fresh on every request and kept in a list only while the plugin
 * asks for tracking.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.GroupActionFilter;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.LiveNameResolverImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.widgets.ResolvedPersonCache;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameActionFilter;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameServiceInternal;
import com.ibm.rcp.realtime.livenames.PartContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveNameServiceImpl implements LiveNameServiceInternal {
	
	/**
	 * Keyed by the context name given to getLiveNameActionFilter; groupActionFilters works the
	 * same way for group filters.
	 */
	private final HashMap<String, LiveNameActionFilter> personActionFilters = new HashMap<String, LiveNameActionFilter>();
	private final HashMap<String, GroupActionFilter> groupActionFilters = new HashMap<String, GroupActionFilter>();
	private List<LiveNameResolver> liveNameResolvers;
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.realtime.livenames.LiveNameServiceInternal#getGroupActionFilter(java.lang.String)
	 */
    public GroupActionFilter getGroupActionFilter(String context) {
        GroupActionFilter filter = this.groupActionFilters.get(context);
        if(filter==null) {
            // The new filter's part context carries only the requested name.
            PartContext partContext = new PartContextImpl();
            partContext.setName(context);
            filter = new GroupActionFilterImpl(partContext);
            this.groupActionFilters.put(context, filter);
        }
        return filter;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.realtime.livenames.LiveNameServiceInternal#getLiveNameActionFilter(java.lang.String)
	 */
    public LiveNameActionFilter getLiveNameActionFilter(String context) {
        LiveNameActionFilter filter = this.personActionFilters.get(context);
        if(filter==null) {
            PartContext partContext = new PartContextImpl();
            partContext.setName(context);
            filter = new PersonActionFilterImpl(partContext);
            this.personActionFilters.put(context, filter);
        }
        return filter;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.realtime.livenames.LiveNameServiceInternal#createLiveNameContextMenu()
	 */
	public LiveNameContextMenu createLiveNameContextMenu() {
		// Each call returns a separate menu with its own manager, extender and set of registered
		// sites.
		return new LiveNameContextMenuImpl();
	}
	
	public List<LiveNameResolver> getLiveNameResolvers() {
		// Created on first use; the list itself is returned, so changes made by callers show up
		// here.
		if (liveNameResolvers == null) {
			liveNameResolvers = new ArrayList<LiveNameResolver>();
		}
		return liveNameResolvers;
	}
	
	
	public LiveNameResolver getLiveNameResolver() {
		LiveNameResolverImpl liveNameResolver = new LiveNameResolverImpl();
		// The resolver is always returned but recorded only while tracking is on, so the list
		// grows by one per call in that case.
		if(trackLiveNameResolvers()) {
			getLiveNameResolvers().add(liveNameResolver);
		}
		return liveNameResolver;
	}

	public LiveName getResolvedLiveName(String resolverId) {
		// Delegates to the shared cache; whatever it holds for this resolver id is returned.
		return ResolvedPersonCache.getInstance().getPerson(resolverId);
	}
	
	private boolean trackLiveNameResolvers() {
		PeoplePlugin plugin = PeoplePlugin.getDefault();
		return plugin.trackLiveNameResolvers();
	}

}
