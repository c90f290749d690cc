/*
 * Gives each tree item the node's label as its text and the node's image as its icon.
 */
package com.ibm.esupport.collection.viewer.type;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ArchiveTreeLabelProvider extends LabelProvider{

	public String getText(Object element) {

		return ((IArchiveNode)element).getLabel();
	
	}

	public Image getImage(Object element) {
		
		return ((IArchiveNode)element).getImage();
	
	}

}
