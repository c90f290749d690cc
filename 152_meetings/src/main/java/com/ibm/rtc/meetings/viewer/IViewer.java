package com.ibm.rtc.meetings.viewer;

import com.ibm.rtc.meetings.core.content.Content;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Contract for content viewers. ViewerDescriptor sets the type and the size-to-fit flags right
 * after creating one.
 */
public interface IViewer {
	void renderContent(Content content);

	void removeContent(Content content);

	void deactivateContent(Content content);

	/**
	 * Creates a viewer of the respective type of content.
	 * 
	 * @param parent composite of viewer area
	 * @return viewerControl
	 */
	Control createViewer(Composite parent);
	
	/** 
	 * Returns the drop target control for the viewer.
	 * 
	 * @return dropTargetControl
	 */
	Control getDropTargetControl();

	/**
	 * Initializes the session handling of the viewer.
	 * 
	 * @param shell
	 */
	void initializeSession(Shell shell);
	
	/**
	 * Handles toggling of 'Size to fit'.
	 * 
	 * @param enable on/off
	 */
	void handleSizeToFit(boolean enable);
	
	/**
	 * Called when the viewer is no longer needed. AbstractViewer's version removes its presenting
	 * listener.
	 */
	void dispose();
	
	/**
	 * @return the viewer control
	 */
	Control getViewer();

	/**
	 * @return supported type of content
	 */
	String getType();
	
	/**
	 * Each viewer should register a content type
	 * @param contentType
	 */
	void setType(String contentType);
	boolean isFitToSizeSupported();
	boolean isDefaultSizeToFit();
	/**
	 * In AbstractViewer this also sets the current size-to-fit state.
	 */
	void setDefaultSizeToFit(boolean enabled);
	void setSizeToFitSupported(boolean isFitToSizeSupported);
	void setSizeToFitState(boolean isFitToSize);
	boolean getSizeToFitState();
	/**
	 * A stored flag only; the viewer records whether it has been set up.
	 */
	boolean getInitialized();
	boolean isActive();
	void setActive(boolean isActive);
	void setInitialized(boolean isViewerInited);
	
	/**
	 * @return the status label
	 */
	String getStatusLabel(Content content);
	
	/**
	 * @return the status user image
	 */
	Image getStatusUserImage(Content content);
}
