package com.ibm.esupport.media.source;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Main label provider for all media sources
 * 
 */
public class MediaSourceLabelProvider extends LabelProvider {
	
	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(Object)
	 */	
	public String getText( Object obj )
	{
		// Each element must implement IMediaSourceElement. The row shows its name and the icon
		// chosen by its getImage.
		return( ( IMediaSourceElement ) obj ).getName();
	}

	/**
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(Object)
	 */
	public Image getImage( Object obj )
	{
		return( ( IMediaSourceElement ) obj ).getImage();
	}
}
