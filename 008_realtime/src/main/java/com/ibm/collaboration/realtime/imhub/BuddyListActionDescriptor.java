/*
 * Describes one buddy-list action declared in an extension configuration element and builds the
 * Action objects for it on demand. The constructor reads the id, the display stage and the
 * secondary flag once. getToolBarAction and getMenuBarAction each create their own instance lazily
 * through createNewAction and then initialize it for their bar. createNewAction instantiates the
 * declared class and adapts it by type: a BuddyListAction, a BuddyListDelegate, a
 * StatusChangeAction or an IViewActionDelegate. It then applies the labels, paths and icons, where
 * a non-empty string from the current theme replaces each icon attribute.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.actions.BuddyListAction;
import com.ibm.collaboration.realtime.imhub.actions.BuddyListDelegate;
import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.themes.ITheme;

public class BuddyListActionDescriptor {
	private static final Logger logger = Logger.getLogger(BuddyListActionDescriptor.class
			.getPackage().getName());
	public static final String DISPLAY_STAGE_STARTUP = "startup"; //$NON-NLS-1$
	public static final String DISPLAY_STAGE_POST_LOGIN = "postLogin"; //$NON-NLS-1$
	private static final String DISABLED = "Disabled";
	private static final String HOVER = "Hover";
	private static final String CHAT_ICON = ".ChatIcon";

	private final IConfigurationElement configElmt;
	private final String pluginName;
	private final String id;
	private final String displayStage;
	/**
	 * This is read from the "isSecondary" attribute, and only a value of "true", in any letter
	 * case, makes it true.
	 */
	private boolean isSecondary;
	/**
	 * This becomes true once the class is instantiated without error, even if the result matches
	 * none of the supported types. It stays false when creation or a later parse throws.
	 */
	private boolean isActionLoaded;

	private Action toolBarAction;
	private Action menuBarAction;

	public BuddyListActionDescriptor(IConfigurationElement configElmt, String pluginName) {
		this.configElmt = configElmt;
		this.pluginName = pluginName;
		this.id = this.configElmt.getAttribute("id");
		this.displayStage = getDisplayStage(configElmt);
		this.isSecondary = isSecondary(configElmt);
	}

	private String getDisplayStage(IConfigurationElement configElmt) {
		// Any missing or empty "displayStage" attribute falls back to the startup stage.
		String stage = DISPLAY_STAGE_STARTUP;
		String displayStage = configElmt.getAttribute("displayStage");
		if (displayStage != null && displayStage.length() > 0)
			stage = displayStage;
		return stage;
	}

	private boolean isSecondary(IConfigurationElement configElmt) {
		String secondaryAttr = configElmt.getAttribute("isSecondary");
		return (secondaryAttr != null) ? Boolean.valueOf(secondaryAttr) : false;
	}

	public String getId() {
		return id;
	}

	public String getNameSpace() {
		return pluginName;
	}

	public boolean isEnabled() {
		String pId = pluginName;
		// The action is disabled when an activity disables the pattern for the contributing
		// plugin's name.
		if (WorkbenchAdapter.isPatternDisabledByActivity(pId))
			return false;
		else
			return true;
	}

	public String getDisplayStage() {
		return displayStage;
	}

	public boolean isSecondary() {
		return isSecondary;
	}

	public boolean isActionLoaded() {
		return isActionLoaded;
	}

	public Action getToolBarAction() {
		// If creation fails, the field stays null, so the next call tries again.
		if (toolBarAction == null) {
			toolBarAction = createNewAction();
			// 1 initializes the action for the toolbar
			if (toolBarAction instanceof BuddyListAction)
				((BuddyListAction) toolBarAction).init(1);
		}
		return toolBarAction;
	}

	public Action getMenuBarAction() {
		if (menuBarAction == null) {
			menuBarAction = createNewAction();
			// 2 initializes the action for the menu bar
			if (menuBarAction instanceof BuddyListAction)
				((BuddyListAction) menuBarAction).init(2);
		}
		return menuBarAction;
	}

	/**
	 * Returns null when the class cannot be created, when any step throws, or when the instance is
	 * none of the four handled types. Each call creates a new extension object, so the toolbar and
	 * the menu bar never share an action.
	 */
	private Action createNewAction() {
		Action newAction = null;
		try {
			Object executableExtension = configElmt
					.createExecutableExtension("class");
            String themeDataName = configElmt.getAttribute("themeDataName");
            // Any theme key that contains ".ChatIcon" is rewritten to the hub's namespace plus
            // ".ChatIcon". For example, a key "a.b.ChatIcon" becomes ImageCache.THEME_NAMESPACE
            // followed by ".ChatIcon".
            if (themeDataName != null && themeDataName.contains(CHAT_ICON)) {
            	themeDataName = ImageCache.THEME_NAMESPACE.concat(CHAT_ICON);
            }
			if (executableExtension instanceof BuddyListAction) {
				BuddyListAction action = (BuddyListAction) executableExtension;
				// The class's own id takes precedence, and the "id" attribute is used only when
				// none is set.
				if (action.getId() == null)
					action.setId(configElmt.getAttribute("id"));

				String iconPath = getIconPath(themeDataName, "icon");
				if (iconPath != null) {
					action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginName,
							iconPath));
				}

				if (configElmt.getAttribute("disabledIcon") != null) {
					String disabledIconPath = getDisabledIconPath(themeDataName);
					action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, disabledIconPath));
				}
				if (configElmt.getAttribute("hoverIcon") != null) {
					String hoverdIconPath = getHoverdIconPath(themeDataName);
					action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, hoverdIconPath));
				}
				action.setText(configElmt.getAttribute("label"));
				action.setToolTipText(configElmt.getAttribute("tooltip"));
				// Only this branch also sets the menubar path, and the delegate branch sets no
				// label text.
				action.setPath(configElmt.getAttribute("toolbarPath"));
				action.setMenubarPath(configElmt.getAttribute("menubarPath"));
				if (configElmt.getAttribute("enablesFor") != null) {
					// A non-numeric "enablesFor" throws before newAction is assigned, so the whole
					// call returns null and logs at FINE.
					action.setEnablesFor(Integer.parseInt(configElmt
							.getAttribute("enablesFor")));
				}
				newAction = action;
			} else if (executableExtension instanceof BuddyListDelegate) {
				BuddyListAction action = new BuddyListAction(
						(BuddyListDelegate) executableExtension);
				if (action.getId() == null) {
					action.setId(configElmt.getAttribute("id"));
				}

				String iconPath = getIconPath(themeDataName, "icon");
				if (iconPath != null) {
					action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginName,
							iconPath));
				}

				if (configElmt.getAttribute("disabledIcon") != null) {
					String disabledIconPath = getDisabledIconPath(themeDataName);
					action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, disabledIconPath));
				}
				if (configElmt.getAttribute("hoverIcon") != null) {
					String hoverdIconPath = getHoverdIconPath(themeDataName);
					action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, hoverdIconPath));
				}
				action.setToolTipText(configElmt.getAttribute("tooltip"));
				action.setPath(configElmt.getAttribute("toolbarPath"));
				if (configElmt.getAttribute("enablesFor") != null) {
					action.setEnablesFor(Integer.parseInt(configElmt
							.getAttribute("enablesFor")));
				}
				newAction = action;
			} else if (executableExtension instanceof StatusChangeAction) {
				StatusChangeAction action = (StatusChangeAction) executableExtension;
				if (action.getId() == null) {
					action.setId(configElmt.getAttribute("id"));
				}
				String iconPath = null;
				// Unlike the other branches, this branch looks for an icon only when the "icon"
				// attribute exists. It sets no text, path or enablement.
				if (configElmt.getAttribute("icon") != null) {
					iconPath = getIconPath(themeDataName, "icon");
					action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginName,
							iconPath));
				}
				if (configElmt.getAttribute("disabledIcon") != null) {
					String disabledIconPath = getDisabledIconPath(themeDataName);
					action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, disabledIconPath));
				}
				if (configElmt.getAttribute("hoverIcon") != null) {
					String hoverdIconPath = getHoverdIconPath(themeDataName);
					action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, hoverdIconPath));
				}
				action.setToolTipText(configElmt.getAttribute("tooltip"));
				StatusChangeAction statusAction = action;
				newAction = statusAction;
			} else if (executableExtension instanceof IViewActionDelegate) {
				// The view delegate is wrapped in a new BuddyListAction, so it gets the same icon,
				// label and path handling as a declared action.
				BuddyListAction action = new BuddyListAction();
				action.setViewDelegate((IViewActionDelegate) executableExtension);
				if (action.getId() == null) {
					action.setId(configElmt.getAttribute("id"));
				}

				String iconPath = getIconPath(themeDataName, "icon");
				if (iconPath != null) {
					action.setImageDescriptor(ImHub.imageDescriptorFromPlugin(pluginName,
							iconPath));
				}

				if (configElmt.getAttribute("disabledIcon") != null) {
					String disabledIconPath = getDisabledIconPath(themeDataName);
					action.setDisabledImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, disabledIconPath));
				}
				if (configElmt.getAttribute("hoverIcon") != null) {
					String hoverdIconPath = getHoverdIconPath(themeDataName);
					action.setHoverImageDescriptor(ImHub.imageDescriptorFromPlugin(
							pluginName, hoverdIconPath));
				}
				action.setText(configElmt.getAttribute("label"));
				action.setToolTipText(configElmt.getAttribute("tooltip"));
				action.setPath(configElmt.getAttribute("toolbarPath"));
				if (configElmt.getAttribute("enablesFor") != null) {
					action.setEnablesFor(Integer.parseInt(configElmt
							.getAttribute("enablesFor")));
				}
				newAction = action;
			}
			isActionLoaded = true;
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.exCreatingBuddyListAction, id), e);
			}
		}
		return newAction;
	}
	/**
	 * Starts from the named attribute's path. When there is a theme key and a current theme, a
	 * non-empty theme string for that key replaces the path. A null result means the attribute was
	 * absent and no theme value applied.
	 */
	private String getIconPath(String themeDataName, String path) {
		String iconPath = configElmt.getAttribute(path);
		if(themeDataName != null) {
			ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
			if(theme != null) {
				String themeIconPath = theme.getString(themeDataName);
				if(themeIconPath != null && !themeIconPath.isEmpty()) 
					iconPath = themeIconPath;
			}
		}
		return iconPath;
	}
	private String getDisabledIconPath(String themeDataName) {
		if(themeDataName != null)
			themeDataName = themeDataName.concat(DISABLED);
		return getIconPath(themeDataName, "disabledIcon");
	}
	private String getHoverdIconPath(String themeDataName) {
		if(themeDataName != null)
			themeDataName = themeDataName.concat(HOVER);
		return getIconPath(themeDataName, "hoverIcon");
	}
}
