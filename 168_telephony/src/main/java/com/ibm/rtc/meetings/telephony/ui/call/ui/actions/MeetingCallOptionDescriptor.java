/*
 * Holds the attributes of one meeting call option element and builds the action it names.
 * Attributes are read once in the constructor, callers link nested options through addChildOption,
 * and getAction instantiates the class attribute and copies id, text, tooltip, type and parent id
 * onto the new action.
 */
package com.ibm.rtc.meetings.telephony.ui.call.ui.actions;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a meeting call option read from a configuration element.
 */
public class MeetingCallOptionDescriptor {
	
	private final IConfigurationElement element;
	private final String id, tooltip, displayName, parentId, parentNamespace, type;
	private final String path;
	private static final Logger logger  = Logger.getLogger(MeetingCallOptionDescriptor.class.getName());
	private ArrayList<MeetingCallOptionDescriptor> children = new ArrayList<MeetingCallOptionDescriptor>();
	
	public MeetingCallOptionDescriptor(final String parentNamespace, final IConfigurationElement element){
		this.element = element;
		this.parentNamespace = parentNamespace;
		this.id = element.getAttribute("id");
		this.type = element.getAttribute("type");
		this.tooltip = element.getAttribute("tooltip");
		this.displayName = element.getAttribute("displayName");
		this.parentId = element.getAttribute("parentId");
		this.path = element.getAttribute("path");
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the parent id
	 */
	public String getParentId() {
		return parentId;
	}
	
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}
	/**
	 * Returns the list itself, so caller changes affect this descriptor.
	 */
	public ArrayList<MeetingCallOptionDescriptor> getChildOptions(){
		return children;
	}
	
	public void addChildOption(MeetingCallOptionDescriptor mCO){
		children.add(mCO);
	}

	/**
	 * Creates a new instance on each call. A class that is not a MeetingCallOption yields null,
	 * and so does any Throwable, which is logged at INFO under the id. Path and controller are not
	 * set, so callers must call setController before using the action.
	 */
	public MeetingCallOption getAction() {
		try {
			//instantiate the action.
			Object obj = element.createExecutableExtension("class");
			if(obj instanceof MeetingCallOption){
				MeetingCallOption mCOption = (MeetingCallOption)obj;
				mCOption.setId(id);
				mCOption.setText(this.displayName);
				// The action's tooltip comes from tooltipText with its mnemonic removed, while
				// getToolTipText returns the separate tooltip attribute.
				final String raw_value = element.getAttribute("tooltipText");
				mCOption.setToolTipText(SwtUtils.removeMnemonic(raw_value));
				mCOption.setType(type);
				mCOption.setParentId(parentId);
				return mCOption;
				
			}else
				return null;
		} catch (Throwable t) {
			if(logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO, id+"", t);
			}
				return null;
		}		
	}
	
	public String getType() {
		return type;
	}
	
	public String getToolTipText() {
		return tooltip;
	}
	
	public String getDisplayName(){
		return displayName;
	}

}
