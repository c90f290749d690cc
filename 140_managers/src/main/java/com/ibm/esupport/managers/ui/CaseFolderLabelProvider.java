/*
 * Supplies the text and icon for each node of the case tree. Text comes from getDisplayName for
 * IDisplayable elements and from toString for anything else, and the icon is chosen by the
 * element's type.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.casemgr.impl.Incident;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CaseFolderLabelProvider extends LabelProvider {

	public String getText( Object element ) {
		String str = null;
		if( element instanceof IDisplayable ) {
			str = ((IDisplayable)element).getDisplayName();
		} else { 
			str = element.toString();
		}
		return str;
	}
	
	/**
	 * Checks run in the order written, so an element that matches several types gets the icon of
	 * the first match; a type that matches none gets no image.
	 */
	public Image getImage( Object element ) {
		// icon indexes as registered in ResourceManagementUIHelper
		if( element instanceof ICase ) { 
			return ResourceManagementUIHelper.getIcon( 1 );
		} else if( element instanceof Incident ) {
			return ResourceManagementUIHelper.getIcon( 5 );
		} else if( element instanceof IFolderContainer ) { 
			return ResourceManagementUIHelper.getIcon( 3 );
		} else if( element instanceof INote ) {
			return ResourceManagementUIHelper.getIcon( 9 );
		} else if( element instanceof IArtifact ) {
			return ResourceManagementUIHelper.getIcon( 4 );
		} else {
			return null; 
		}
	}
}
