/*
 * Supplies the archive table's cells from IArchiveNode. Column 0 shows the label with the node's
 * image, column 1 the size text, and column 2 the formatted modification date. Any other column
 * gets empty text and no image.
 */
package com.ibm.esupport.collection.viewer.type;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class ArchiveTableLabelProvider implements ITableLabelProvider{

	public ArchiveTableLabelProvider() {

	}

	public  Image getColumnImage(Object element, int i) {

		Image image = null;
		
		switch(i) {
		
		case 0 : { 
			
			image = ((IArchiveNode)element).getImage();
		    
			break;
			
	    }
		default : break;
		
		}
		
		return image;
	
	}

	public String getColumnText(Object element, int i) {

		IArchiveNode node = (IArchiveNode)element;
		String text = "";
		
		switch(i) {
		
		case 0 : text =  node.getLabel(); break;
		case 1 : text = node.getSize(); break;
		case 2 : text = node.getLastModifiedDate(); break;
		default : break;
		
		}
		
		return text;
	
	}

	public void addListener(ILabelProviderListener listener) {

	}

	public void dispose() {

	}

	/**
	 * Returning false tells the viewer that no property change alters a label, so labels change
	 * only on a full refresh.
	 */
	public boolean isLabelProperty(Object element, String property) {

		return false;
	
	}

	public void removeListener(ILabelProviderListener listener) {
	
		
		
	}
	
}
