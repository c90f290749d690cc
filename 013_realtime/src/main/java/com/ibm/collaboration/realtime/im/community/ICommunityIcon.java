package com.ibm.collaboration.realtime.im.community;

import org.eclipse.swt.graphics.Image;

/**
 * Used for adding icons to the status widget.
 */
public interface ICommunityIcon 
{
	/**
	 * Implementations supply the icon as both a path and an SWT Image.
	 */
	public String getPath();
	public Image getImage();
	public boolean isRemovable();
}
