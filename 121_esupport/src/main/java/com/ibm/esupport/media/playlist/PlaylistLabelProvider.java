/*
 * Table label provider for playlist rows. The text is the element's name, and the image is either
 * its file-type icon or, while it synchronizes, one of four rotating sync frames; the column index
 * is ignored.
 */
package com.ibm.esupport.media.playlist;

import com.ibm.esupport.media.ui.MediaUIPlugin;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class PlaylistLabelProvider
	implements ITableLabelProvider
{
	private static Image[] imageRepository = new Image[4];
	static
	{
		imageRepository[0] = MediaUIPlugin.getDefault().getImage("SYNC1");
		imageRepository[1] = MediaUIPlugin.getDefault().getImage("SYNC2");
		imageRepository[2] = MediaUIPlugin.getDefault().getImage("SYNC3");
		imageRepository[3] = MediaUIPlugin.getDefault().getImage("SYNC4");
	}
	
	public Image getColumnImage(Object element, int columnIndex)
	{
		PlaylistMediaSource source = (PlaylistMediaSource) element;
		if (source.isSynchronizing())
		{
			// getSynchCount cycles from 0 to 3, so the index stays in range, and each refresh
			// advances one frame; for example, a counter at 3 returns 3 and the next call returns
			// 0.
			return imageRepository[source.getSynchCount()];
		}
		else
		{
			return source.getImage();
		}
	}

	public String getColumnText(Object element, int columnIndex)
	{
		return ((PlaylistMediaSource) element).getName();
	}
	
	public void addListener(ILabelProviderListener listener) {}
	public void dispose() {}
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}
	public void removeListener(ILabelProviderListener listener) {}
}
