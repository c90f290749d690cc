/*
 * Builds JFace actions for the buddy list from plugin extension elements. createNewAction
 * instantiates the element's class attribute, rewrites any theme key containing ".ChatIcon" to one
 * shared namespaced key, and dispatches by runtime type to one of five builders; the two delegate
 * types are wrapped in a new BuddyListAction. Each builder copies id, icons, text and paths from
 * the element's attributes, and resolves icons through getIconPath so the current theme can
 * override the plugin-relative path. Any exception during creation is logged and yields null, and
 * every BuddyListAction result is initialised before it is returned.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.collaboration.realtime.ui.widgets.actions.ViewActionFactoryService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.themes.ITheme;

public class BuddyListActionFactory implements ViewActionFactoryService {
	private static final Logger logger = Logger.getLogger(BuddyListActionFactory.class.getName());
	
	/**
	 * Suffix appended to the theme key when looking up the disabled variant of an icon.
	 */
	private static final String DISABLED = "Disabled";
	/**
	 * Suffix appended to the theme key when looking up the hover variant of an icon.
	 */
	private static final String HOVER = "Hover";
	/**
	 * Marker searched for inside the element's themeDataName; any key containing it is collapsed
	 * onto a single namespaced chat-icon key.
	 */
	private static final String CHAT_ICON = ".ChatIcon";
	
	public BuddyListActionFactory() {
	}
	
	@Override
	public Action createNewAction(IConfigurationElement element, String pluginId) {
		Action action = null;
		try {
			Object action_ = element.createExecutableExtension("class");
			String themeDataName = element.getAttribute("themeDataName");
			// For example a key such as "myplugin.ChatIcon" becomes ImageCache.THEME_NAMESPACE
			// followed by ".ChatIcon", so all chat icons resolve through one theme entry.
			if (themeDataName != null && themeDataName.contains(CHAT_ICON)) {
				themeDataName = ImageCache.THEME_NAMESPACE.concat(CHAT_ICON);
			}
			// The chain is ordered so BuddyListAction and StatusChangeAction, which are Actions
			// themselves, are matched before the general Action case would take them; an object of
			// none of these types leaves the result null.
			if (action_ instanceof BuddyListAction) {
				action = createFromBuddyListAction((BuddyListAction)action_, element, themeDataName, pluginId);
			} else if (action_ instanceof BuddyListDelegate){
				action = createFromBuddyListDelegate((BuddyListDelegate)action_, element, themeDataName, pluginId);
			} else if (action_ instanceof StatusChangeAction) {
				action = createFromStatusChangeAction((StatusChangeAction)action_, element, themeDataName, pluginId);
			} else if (action_ instanceof IViewActionDelegate) {
				action = createFromViewActionDelegate((IViewActionDelegate)action_, element, themeDataName, pluginId);
			} else if (action_ instanceof Action) {
				action = createFromAction((Action)action_, element, themeDataName, pluginId);
			}
		} catch (Exception e) {
			// Failures from creating the extension, or from a non-numeric enablesFor attribute,
			// land here; action is still null because it is assigned only when a builder returns,
			// so the caller gets null.
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, NLS.bind(LogMessages.exCreatingBuddyListAction, element.getAttribute("id")), e);
			}
		}
		
		// Covers BuddyListActions loaded directly and those built around a delegate, and runs only
		// after every attribute has been applied.
		if (action instanceof BuddyListAction) {
			((BuddyListAction)action).init(1);
		}
		
		return action;
	}

	/**
	 * Generic builder: an id the action already has is kept, and the tooltip is set only when the
	 * attribute exists, so a tooltip set by the action itself survives; actions that also
	 * implement IRibbonViewActionDelegate receive the toolbar path.
	 */
	private Action createFromAction(Action action, IConfigurationElement element, String themeDataName, String pluginId) {
		if (action.getId() == null) {
			action.setId(element.getAttribute("id"));
		}
		
		// The icon is set whenever a path resolves, so a theme entry alone can supply it even when
		// the element has no icon attribute.
		String path = getIconPath(element, themeDataName, "icon");
		if (path != null) {
			action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, path));
		}
		
		if (element.getAttribute("disabledIcon") != null) {
			if (themeDataName != null) {
				// For example a theme key "ns.ChatIcon" is looked up as "ns.ChatIconDisabled";
				// without a theme key the disabledIcon attribute is used unchanged.
				themeDataName = new StringBuilder(themeDataName).append(DISABLED).toString();
			}
			action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "disabledIcon")));
		}
		
		if (element.getAttribute("hoverIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(HOVER).toString();
			}
			action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "hoverIcon")));
		}
		
		action.setText(element.getAttribute("label"));
		if (element.getAttribute("tooltip") != null) {
			action.setToolTipText(element.getAttribute("tooltip"));
		}
		
		if (action instanceof IRibbonViewActionDelegate) {
			((IRibbonViewActionDelegate)action).setPath(element.getAttribute("toolbarPath"));
		}
		
		return action;
	}

	/**
	 * Same id and icon handling as createFromAction, plus the menu bar path and enablement count;
	 * tooltip and paths are set unconditionally, possibly to null.
	 */
	private Action createFromBuddyListAction(BuddyListAction action, IConfigurationElement element, String themeDataName, String pluginId) {
		if (action.getId() == null) {
			action.setId(element.getAttribute("id"));
		}
		
		String path = getIconPath(element, themeDataName, "icon");
		if (path != null) {
			action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, path));
		}
		
		if (element.getAttribute("disabledIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(DISABLED).toString();
			}
			action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "disabledIcon")));
		}
		
		if (element.getAttribute("hoverIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(HOVER).toString();
			}
			action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "hoverIcon")));
		}
		
		action.setText(element.getAttribute("label"));
		action.setToolTipText(element.getAttribute("tooltip"));
		action.setPath(element.getAttribute("toolbarPath"));
		action.setMenubarPath(element.getAttribute("menubarPath"));
		
		if (element.getAttribute("enablesFor") != null) {
			// Integer.parseInt throws on a non-numeric value, which aborts the whole creation in
			// createNewAction and makes it return null.
			action.setEnablesFor(Integer.parseInt(element.getAttribute("enablesFor")));
		}
		return action;
	}

	/**
	 * Wraps the delegate in a new BuddyListAction so the buddy list can treat it as an ordinary
	 * action; icons, tooltip, toolbar path and enablement count come from the element.
	 */
	private Action createFromBuddyListDelegate(BuddyListDelegate delegate, IConfigurationElement element, String themeDataName, String pluginId) {
		BuddyListAction action = new BuddyListAction(delegate);
		if (action.getId() == null) {
			action.setId(element.getAttribute("id"));
		}
		
		String path = getIconPath(element, themeDataName, "icon");
		if (path != null) {
			action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, path));
		}
		
		if (element.getAttribute("disabledIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(DISABLED).toString();
			}
			action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "disabledIcon")));
		}
		
		if (element.getAttribute("hoverIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(HOVER).toString();
			}
			action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "hoverIcon")));
		}
		
		action.setToolTipText(element.getAttribute("tooltip"));
		action.setPath(element.getAttribute("toolbarPath"));
		
		if (element.getAttribute("enablesFor") != null) {
			action.setEnablesFor(Integer.parseInt(element.getAttribute("enablesFor")));
		}
		
		return action;
	}

	/**
	 * Unlike the other builders, the main icon is set only when the element declares an icon
	 * attribute, so a theme entry cannot add an icon the element lacks; only id, icons and tooltip
	 * are copied.
	 */
	private Action createFromStatusChangeAction(StatusChangeAction action, IConfigurationElement element, String themeDataName, String pluginId) {
		if (action.getId() == null) {
			action.setId(element.getAttribute("id"));
		}
		
		if (element.getAttribute("icon") != null) {
			action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "icon")));
		}
		
		if (element.getAttribute("disabledIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(DISABLED).toString();
			}
			action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "disabledIcon")));
		}
		
		if (element.getAttribute("hoverIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(HOVER).toString();
			}
			action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "hoverIcon")));
		}
		
		action.setToolTipText(element.getAttribute("tooltip"));
		
		return action;
	}

	private Action createFromViewActionDelegate(IViewActionDelegate viewDelegate, IConfigurationElement element, String themeDataName, String pluginId) {
		// disguise the IViewActionDelegate as a BuddyListAction
		BuddyListAction action = new BuddyListAction();
		// The view delegate is attached after construction; the remaining attributes, including
		// label and enablesFor, are applied as for a BuddyListAction.
		action.setViewDelegate(viewDelegate);
		
		if (action.getId() == null) {
			action.setId(element.getAttribute("id"));
		}
		
		String path = getIconPath(element, themeDataName, "icon");
		if (path != null) {
			action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, path));
		}
		
		if (element.getAttribute("disabledIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(DISABLED).toString();
			}
			action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "disabledIcon")));
		}
		
		if (element.getAttribute("hoverIcon") != null) {
			if (themeDataName != null) {
				themeDataName = new StringBuilder(themeDataName).append(HOVER).toString();
			}
			action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginId, getIconPath(element, themeDataName, "hoverIcon")));
		}
		
		action.setText(element.getAttribute("label"));
		action.setToolTipText(element.getAttribute("tooltip"));
		action.setPath(element.getAttribute("toolbarPath"));
		
		if (element.getAttribute("enablesFor") != null) {
			action.setEnablesFor(Integer.parseInt(element.getAttribute("enablesFor")));
		}
		
		return action;
	}

	/**
	 * Returns the attribute value unless a theme key is given and the current theme maps it to a
	 * non-empty string, in which case the theme value wins. Example: icon "icons/chat.gif" with a
	 * theme entry "icons/dark/chat.gif" yields the latter, while an empty entry or no current
	 * theme falls back to "icons/chat.gif". Null results when neither source gives a path.
	 */
	private String getIconPath(IConfigurationElement element, String themeDataName, String attributeName) {
		String path = element.getAttribute(attributeName);
		if (themeDataName != null) {
			ITheme currentTheme = WorkbenchAdapter.getInstance().getCurrentTheme();
			if (currentTheme != null) {
				String themePath = currentTheme.getString(themeDataName);
				if ((themePath != null) && (!themePath.isEmpty())) {
					path = themePath;
				}
			}
		}
		return path;
	}
}
