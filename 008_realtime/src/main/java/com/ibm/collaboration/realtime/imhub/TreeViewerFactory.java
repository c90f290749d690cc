package com.ibm.collaboration.realtime.imhub;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Factory for getting tree viewers for use in IM Hub
 */
public interface TreeViewerFactory {
	
	/**
	 * Name of the service type that should be registered
	 */
	public static final String SERVICE_TYPE = TreeViewerFactory.class.getName();
	
	
	/**
	 * Get a TreeViewer
	 * @param parent the parent composite
	 * @param style the SWT style bits to be used to create the tree, or SWT#NONE for the default 
	 * @return the TreeViewer
	 */
	public TreeViewer getTreeViewer( final Composite parent, final int style );

	/**
	 * Get the Image to use for an element in the model
	 * @param modelObject the current element for which an image should be returned
	 * @return the image, or null;
	 */
	public Image getImage( final Object modelObject );
	
	
	/**
	 * Get the text to use for an element in the model
	 * @param modelObject the current element for which the label should be returned
	 * @return the text/label, or null;
	 */
	public String getText( final Object modelObject );
	
}
