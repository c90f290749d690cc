/*
 * Holds the attributes of one UI contribution, set through its setters, and lazily builds its
 * action. For a TYPE_ACTION contribution, getAction instantiates the class named by the class
 * attribute of the configuration element. It then copies the id and any non-null image, tooltip
 * and label onto that action and caches it. GlobalActionsOrderComparator orders contributions by
 * getDisplayOrder. setType and setConfigurationElement must be called before the first getAction,
 * or no action is built.
 */
package com.ibm.rtc.meetings.ui;

import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.resource.ImageDescriptor;

public class PresentationContribution {
	/**
	 * Values for type. The field starts at -1, which matches none of them, so getAction returns
	 * null until setType(TYPE_ACTION) is called.
	 */
	public final static int TYPE_LABEL     = 0;
	public final static int TYPE_ACTION    = 1;
	public final static int TYPE_SEPARATOR = 2;
	
	private String label;
	private ImageDescriptor image;
	private ImageDescriptor backgroundImage;
	private String id = null;
	private String tooltip = null;
	private int type = -1;
	private String alignment = null;
	private int displayOrder = 1238347; // large default so this sorts after contributions with an explicit order
	private String style = null;
	private String toolbarPath = null;
	private AbstractMeetingAction action = null;
	/**
	 * Source of the executable class extension in getAction; while it is null, no action can be
	 * built.
	 */
	private IConfigurationElement parentElement;

	public PresentationContribution() {
		
	}
	
	public void setLabel(final String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public void setDisplayOrder(final int displayOrder) {
		this.displayOrder = displayOrder;
	}
	
	public void setAlignment(final String alignment) {
		this.alignment = alignment;
	}
	
	public void setStyle(final String style) {
		this.style = style;
	}
	
	public String getToolbarPath() {
		return toolbarPath;
	}
	
	public void setToolbarPath(final String toolbarPath) 
	{
		this.toolbarPath = toolbarPath;
	}
	
	public String getStyle() {
		return this.style;
	}

	public String getAlignment() {
		return this.alignment;
	}
	
	public int getDisplayOrder() {
		return this.displayOrder;
	}
	
	public void setBackgroundImage(final ImageDescriptor backgroundImage) {		
		this.backgroundImage = backgroundImage;
	}
	
	public ImageDescriptor getBackgroundImage() {
		return this.backgroundImage;
	}
	
	public void setImageDescriptor(final ImageDescriptor image) {
		this.image = image;
	}
	
	public ImageDescriptor getImageDescriptor() {
		return this.image;
	}
	
	public void setConfigurationElement(final IConfigurationElement parentElement) {
		this.parentElement = parentElement;
	}
	
	public AbstractMeetingAction getAction() {
		
		// Runs only until an action is cached. Changes made to label, image or tooltip after that
		// point are not copied onto the existing action.
		if(action == null && getType() == PresentationContribution.TYPE_ACTION) {
			try {
				if(parentElement != null) {
					Object action = parentElement.createExecutableExtension("class"); //$NON-NLS-1$
					// If the created object is not an AbstractMeetingAction, nothing is cached and
					// the next call tries to create it again.
					if(action instanceof AbstractMeetingAction) {
						this.action = (AbstractMeetingAction)action; 
						// The id is copied as it stands, even when null, unlike the image, tooltip
						// and label below.
						this.action.setId(this.id);
						
						// if not set, keep the action's own image
						if(this.image != null) {
							this.action.setImageDescriptor(this.image);
						} 
						
						// if not set, keep the action's own tooltip
						if(this.tooltip != null) {
							this.action.setToolTipText(this.tooltip);
						} 
						
						// if not set, keep the action's own label
						if(this.label != null) {
							this.action.setText(this.label);
						} 
					}
				}
			} catch(CoreException e) {
				// The failure is only printed. The method returns null, and the next call retries
				// the creation.
				e.printStackTrace();
			}
		}

		return action;
	}
	
	/**
	 * set the Id associated with this contribution.
	 * 
	 * @param id
	 */
	public void setId(final String id) {
		this.id = id;
	}
	
	/**
	 * @return the id associated with this contribution.
	 */
	public String getId() {
		return this.id;
	}
	
	public void setToolTipText(final String tooltip) {
		this.tooltip = tooltip;
	}
	
	public String getToolTipText() {
		return this.tooltip;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setType(final int type) {
		this.type = type;
	}
}
