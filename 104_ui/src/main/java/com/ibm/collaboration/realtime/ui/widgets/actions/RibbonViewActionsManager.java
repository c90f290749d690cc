package com.ibm.collaboration.realtime.ui.widgets.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The actions and groups (paths) of the views in one window's ribbon. A view's list starts with
 * its contributions to org.eclipse.ui.viewActions (targetID = the view's id); views and other
 * parts add their own. Groups go into the view's action bar, its title menu or its secondary
 * menu.
 */
public class RibbonViewActionsManager {

	private static final Map<IWorkbenchWindow, RibbonViewActionsManager> instances = new HashMap<IWorkbenchWindow, RibbonViewActionsManager>();

	private final Map<String, ViewActions> views = new HashMap<String, ViewActions>();

	private static class ViewActions {
		final List<RibbonViewActionDescriptor> actions = new ArrayList<RibbonViewActionDescriptor>();
		final List<IContributionItem> titleMenuPaths = new ArrayList<IContributionItem>();
		final List<IContributionItem> actionBarPaths = new ArrayList<IContributionItem>();
		final List<IContributionItem> secondaryMenuPaths = new ArrayList<IContributionItem>();
	}

	/** The window's manager, made on first use. */
	public static synchronized RibbonViewActionsManager getInstance(IWorkbenchWindow window) {
		RibbonViewActionsManager mgr = instances.get(window);
		if (mgr == null) {
			mgr = new RibbonViewActionsManager();
			instances.put(window, mgr);
		}
		return mgr;
	}

	/** Forgets the window's manager when the window closes. */
	public static synchronized void dispose(IWorkbenchWindow window) {
		instances.remove(window);
	}

	private synchronized ViewActions get(String viewId) {
		ViewActions va = views.get(viewId);
		if (va == null) {
			va = new ViewActions();
			views.put(viewId, va);
			load(viewId, va);
		}
		return va;
	}

	/**
	 * Reads the view's contributions: each "action" gives a descriptor, each "separator" and
	 * "groupMarker" of a "menu" a title menu group.
	 */
	private static void load(String viewId, ViewActions va) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			return;
		}
		for (IConfigurationElement contribution : registry.getConfigurationElementsFor("org.eclipse.ui.viewActions")) { //$NON-NLS-1$
			if (!viewId.equals(contribution.getAttribute("targetID"))) { //$NON-NLS-1$
				continue;
			}
			String pluginId = contribution.getNamespaceIdentifier();
			for (IConfigurationElement child : contribution.getChildren()) {
				if ("action".equals(child.getName())) { //$NON-NLS-1$
					va.actions.add(new RibbonViewActionDescriptor(child, pluginId));
				} else if ("menu".equals(child.getName())) { //$NON-NLS-1$
					for (IConfigurationElement group : child.getChildren()) {
						String name = group.getAttribute("name"); //$NON-NLS-1$
						if ("separator".equals(group.getName())) { //$NON-NLS-1$
							va.titleMenuPaths.add(new Separator(name));
						} else if ("groupMarker".equals(group.getName())) { //$NON-NLS-1$
							va.titleMenuPaths.add(new GroupMarker(name));
						}
					}
				}
			}
		}
	}

	/** @return a copy of the view's action descriptors, in the order they were added */
	public synchronized List<RibbonViewActionDescriptor> getViewActions(String viewId) {
		return new ArrayList<RibbonViewActionDescriptor>(get(viewId).actions);
	}

	public synchronized void addViewAction(String viewId, RibbonViewActionDescriptor descriptor) {
		get(viewId).actions.add(descriptor);
	}

	/**
	 * @param titleMenu the group goes into the view's title menu
	 * @param secondaryMenu (when not in the title menu) the group goes into the action bar's
	 *            secondary menu; otherwise it goes into the action bar
	 */
	public synchronized void addViewPath(String viewId, IContributionItem item, boolean titleMenu, boolean secondaryMenu) {
		ViewActions va = get(viewId);
		if (titleMenu) {
			va.titleMenuPaths.add(item);
		} else if (secondaryMenu) {
			va.secondaryMenuPaths.add(item);
		} else {
			va.actionBarPaths.add(item);
		}
	}

	public synchronized List<IContributionItem> getTitleMenuPaths(String viewId) {
		return new ArrayList<IContributionItem>(get(viewId).titleMenuPaths);
	}

	public synchronized List<IContributionItem> getActionBarPaths(String viewId) {
		return new ArrayList<IContributionItem>(get(viewId).actionBarPaths);
	}

	public synchronized List<IContributionItem> getSecondaryMenuPaths(String viewId) {
		return new ArrayList<IContributionItem>(get(viewId).secondaryMenuPaths);
	}
}
