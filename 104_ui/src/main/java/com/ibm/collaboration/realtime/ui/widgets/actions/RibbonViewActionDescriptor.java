package com.ibm.collaboration.realtime.ui.widgets.actions;

import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * An action of a view in the ribbon: either given by code, or contributed to
 * org.eclipse.ui.viewActions and built on first use by a ViewActionFactoryService. An action with
 * the display stage "postLogin" is shown once a community is logged in; a title-menu action goes
 * into the view's title menu instead of its action bar.
 */
public class RibbonViewActionDescriptor {

	private static final Logger logger = Logger.getLogger(RibbonViewActionDescriptor.class.getPackage().getName());

	public static final String DISPLAY_STAGE_STARTUP = "startup"; //$NON-NLS-1$
	public static final String DISPLAY_STAGE_POST_LOGIN = "postLogin"; //$NON-NLS-1$

	private final String id;
	private final String displayStage;
	private final boolean requiresConnect;
	private final boolean titleMenu;
	private final IConfigurationElement element;
	private final String pluginId;
	private Action action;

	public RibbonViewActionDescriptor(Action action, String id, String displayStage, boolean requiresConnect,
			boolean isTitleMenu) {
		this.action = action;
		this.id = id;
		this.displayStage = displayStage;
		this.requiresConnect = requiresConnect;
		this.titleMenu = isTitleMenu;
		this.element = null;
		this.pluginId = null;
	}

	/**
	 * A contribution: "displayStage" (default startup) and "requiresConnect" are read from the
	 * element; an action with a menu bar path and no tool bar path goes into the title menu.
	 */
	RibbonViewActionDescriptor(IConfigurationElement element, String pluginId) {
		this.element = element;
		this.pluginId = pluginId;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		String stage = element.getAttribute("displayStage"); //$NON-NLS-1$
		this.displayStage = stage != null && stage.length() > 0 ? stage : DISPLAY_STAGE_STARTUP;
		this.requiresConnect = Boolean.parseBoolean(element.getAttribute("requiresConnect")); //$NON-NLS-1$
		this.titleMenu = element.getAttribute("menubarPath") != null && element.getAttribute("toolbarPath") == null; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getId() {
		return id;
	}

	public String getDisplayStage() {
		return displayStage;
	}

	public boolean requiresConnect() {
		return requiresConnect;
	}

	public boolean isTitleMenu() {
		return titleMenu;
	}

	/**
	 * @param create whether a contributed action not built yet is built now
	 * @return the action, or null when it is not built (or no factory builds it)
	 */
	public Action getViewAction(boolean create) {
		if (action == null && create && element != null) {
			action = createAction();
		}
		return action;
	}

	private Action createAction() {
		UiPlugin plugin = UiPlugin.getDefault();
		BundleContext ctx = plugin != null && plugin.getBundle() != null ? plugin.getBundle().getBundleContext() : null;
		if (ctx == null) {
			return null;
		}
		try {
			ServiceReference<?>[] refs = ctx.getServiceReferences(ViewActionFactoryService.class.getName(), null);
			for (int i = 0; refs != null && i < refs.length; i++) {
				ViewActionFactoryService factory = (ViewActionFactoryService) ctx.getService(refs[i]);
				Action created;
				try {
					created = factory != null ? factory.createNewAction(element, pluginId) : null;
				} finally {
					ctx.ungetService(refs[i]);
				}
				if (created != null) {
					return created;
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to build the view action " + id, e); //$NON-NLS-1$
		}
		return null;
	}
}
