/*
 * Wraps one configuration element describing a call action and builds CallAction objects from it.
 * The constructor reads the type, id and "anyStyledText" attributes once. getAction creates the
 * element's "class" object on each call. A window delegate is wrapped in a new CallAction, and a
 * CallAction subclass is used as is; either way the action is filled in from the element's
 * attributes. getAction(pluginId) adds a modify delegate from a matching child element. Failures
 * are logged at INFO and return null.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for call action extensions read from configuration elements
 */
public class CallActionDescriptor {
	private static final Logger logger = Logger.getLogger(CallActionDescriptor.class.getName());
	private final IConfigurationElement element;
	private final String parentNamespace;
	/**
	 * Stays CALL_ACTION unless setButtonType sees a recognized string.
	 */
	private int buttonType = CallAction.CALL_ACTION;
	private final String id;
	private boolean useInAnyStyledText = false;

	public CallActionDescriptor(String parentNamespace,IConfigurationElement element) {
		this.element = element;
		this.parentNamespace = parentNamespace;
		
		String type = element.getAttribute("type");
		if (type!=null) {
			this.setButtonType(type);
		}
		
		String id = element.getAttribute("id");
		this.id = id;
		// Only the exact string "true" enables use in any styled text.
		String any = element.getAttribute("anyStyledText");
		if ("true".equals(any)) {
			useInAnyStyledText = true;
		}
	}
	
	/**
	 * Only "call", "menu" and "video" are mapped; any other string leaves the current type.
	 */
	public void setButtonType(String type){
		
		if ("call".equals(type)) {
			this.buttonType = CallAction.CALL_ACTION;
		}
		else if ("menu".equals(type)) {
			this.buttonType = CallAction.MENU_ACTION;
		}
		else if ("video".equals(type)) {
			this.buttonType = CallAction.VIDEO_ACTION;
		}
	}
	
	public String getId() {
		return id;
	}
	
	public int getButtonType() {
		return this.buttonType;
	}

	/**
	 * Each call creates a new extension object, so callers get a fresh action every time. A window
	 * delegate is tested before CallAction, so a class that is both gets wrapped. An object that
	 * is neither returns null.
	 */
	public CallAction getAction() {
		try {
			Object action = element.createExecutableExtension("class");
			String id = element.getAttribute("id");
			String label = element.getAttribute("displayName");
			element.getAttribute("type");
			String requiredCaps = element.getAttribute("requiredCapabilities");
			String activity = element.getAttribute("activity");

			if (action instanceof CallActionWindowDelegate) {
				CallActionDelegate delegate = (CallActionDelegate) action;
				String style = element.getAttribute("style");
				// The flags match JFace's IAction styles: 1 push button (used when the style is
				// missing or unrecognized), 4 drop-down, 2 check box and 0 unspecified.
				int styleFlag = 1;
				if (style != null) {
					if (style.compareTo("dropdown") == 0){
						styleFlag = 4;
					} else if (style.compareTo("check") == 0) {
						styleFlag = 2;
					} else if (style.compareTo("unspecified") == 0) {
						styleFlag = 0;
					}
				}
				CallAction callAction = new CallAction(styleFlag);
				callAction.setActionDelegate(delegate);
				callAction.setId(id);
				callAction.setText(label);
				callAction.setToolTipText(SwtUtils.removeMnemonic(element.getAttribute("tooltipText")));
				callAction.setRequiredCapabilities(requiredCaps);
				callAction.setToolbarPath(element.getAttribute("path"));
				callAction.setMenubarPath(element.getAttribute("menubarPath"));
				callAction.setActivity(activity);
				if (element.getAttribute("image") != null) {
					callAction.setImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("image")));
				}
				if (element.getAttribute("disabledImage") != null) {
					callAction.setDisabledImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("disabledImage")));
				}
				if (element.getAttribute("hoverImage") != null) {
					callAction.setHoverImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("hoverImage")));
				}
				callAction.setShowsFor(element.getAttribute("showsFor"));
				callAction.setButtonType(this.getButtonType());
		
				return callAction;
			}
		
			// An action created by the class keeps its own style and delegate; only the
			// descriptive fields are set here.
			if (action instanceof CallAction) {
				CallAction callAction = (CallAction) action;
				callAction.setId(id);
				callAction.setText(label);
				callAction.setToolTipText(SwtUtils.removeMnemonic(element.getAttribute("tooltipText")));
				callAction.setRequiredCapabilities(requiredCaps);
				callAction.setToolbarPath(element.getAttribute("path"));
				callAction.setMenubarPath(element.getAttribute("menubarPath"));
				callAction.setActivity(activity);
				if (element.getAttribute("image") != null) {
					callAction.setImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("image")));
				}
				if (element.getAttribute("disabledImage") != null) {
					callAction.setDisabledImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("disabledImage")));
				}
				if (element.getAttribute("hoverImage") != null) {
					callAction.setHoverImageDescriptor(TelephonyUIPlugin.loadImageInJob(parentNamespace,element.getAttribute("hoverImage")));
				}
				callAction.setShowsFor(element.getAttribute("showsFor"));	
				callAction.setButtonType(this.getButtonType());
		
				return callAction;
			}
		} catch (Throwable e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,new StringBuilder(LogMessages.CallActionDescriptor_39).append(this.id).toString(), e);
			} 
		}
		return null;
	}

	
	/**
	 * Reads the attribute on each call, unlike the id, which is cached at construction.
	 */
	public String getToolbarPath() {
		return element.getAttribute("path");
	}

	/**
	 * The action as getAction() makes it, with the modify delegate that the given plug-in
	 * contributes for it (a "modifyDelegate" child whose pluginId matches), if any.
	 */
	public CallAction getAction(String pluginId) {
		CallAction action = getAction();
		if (action != null && pluginId != null) {
			// Only the first child whose pluginId matches is used; if its delegate cannot be
			// created, the action is still returned without one.
			IConfigurationElement[] children = element.getChildren("modifyDelegate");
			for (int i = 0; i < children.length; i++) {
				if (pluginId.equals(children[i].getAttribute("pluginId"))) {
					try {
						action.setModifyDelegate((CallActionModifyDelegate) children[i].createExecutableExtension("class"));
					} catch (Throwable e) {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, new StringBuilder(LogMessages.CallActionDescriptor_39).append(this.id).toString(), e);
						}
					}
					break;
				}
			}
		}
		return action;
	}

	public boolean canUseInAnyStyledText() {
		return this.useInAnyStyledText;
	}

}
