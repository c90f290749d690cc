/*
 * Icon entry identified by a path string, holding a lazily created SWT image and a flag that says
 * whether the user may remove it. getImage resolves the path through the plugin's image registry
 * first, then through the plugin's own image lookup, then as a file: URL. It rebuilds the image
 * after disposal. Equality is by path, while pathMatches is looser and also matches files with the
 * same name under a community-icons directory.
 */
package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.im.community.ICommunityIcon;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class CommunityIcon implements ICommunityIcon
{
	private final String	path;
	/**
	 * Created on demand and recreated by getImage once disposed; this class never disposes it.
	 */
	private Image			img;
	private final boolean	isRemovable;

	public CommunityIcon(String path, boolean isRemovable)
	{
		this.path = path;
		this.isRemovable = isRemovable;
	}

	@Override
    public String getPath()
	{
		return path;
	}

	@Override
    public Image getImage()
	{
		if (img == null || img.isDisposed())
		{
			ImageDescriptor imgDesc = getImgDesc();
			if (imgDesc != null)
				img = imgDesc.createImage();
		}
		return img;
	}

	private ImageDescriptor getImgDesc()
	{
		ImageDescriptor id = SametimePlugin.getDefault().getImageRegistry().getDescriptor(path);
		if (id == null) // might be a file
			id = SametimePlugin.getDefault().getImageDescriptor(path);

		if (id == null) // if not a file it must be a URL
		{
			try
			{
				// Any failure here is swallowed and leaves id null, so getImage then returns null.
				id = ImageDescriptor.createFromURL(new URL("file:///" + path));
			}
			catch (Exception e)
			{
			}
		}
		return id;
	}

	public boolean pathMatches(String otherPath)
	{
		boolean isMatch = false;
		// assume the paths are in the form of file names
		File otherFilePath = new File(otherPath);
		File thePath = new File(this.path);
		isMatch = otherFilePath.equals(thePath);
		if (isMatch == false)
		{
			// indexOf > 0 means the text occurs somewhere other than the very start. Example:
			// /opt/x/community-icons/a.png and /home/u/community-icons/a.png match on the name
			// a.png.
			if (otherPath.indexOf("community-icons") > 0)
			{
				String otherName = otherFilePath.getName();
				String myName = thePath.getName();
				if (otherName.equals(myName))
				{
					isMatch = true;
				}
			}
		}
		return isMatch;
	}

	public boolean isRemovable()
	{
		return this.isRemovable;
	}

	@Override
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		if (obj instanceof ICommunityIcon)
		{
			ICommunityIcon icon = (ICommunityIcon) obj;
			// Accepts any ICommunityIcon, not only this class, and compares against the other
			// object's getPath; two null paths are equal.
			isEqual = (path == null) ? icon.getPath() == null : path.equals(icon.getPath());
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		assert false : "hashCode not designed";
		return 42; // any arbitrary constant will do 
	}
}
