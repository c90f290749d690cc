package com.ibm.esupport.media.playlist;

import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.source.MediaSourceElement;
import com.ibm.esupport.media.ui.MediaUIPlugin;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionFilter;

/**
 * A media source element held in a playlist.  It is always a leaf
 * and supplies the images used by the playlist view.
 */
public class PlaylistMediaSource
	extends MediaSourceElement
	implements IActionFilter
{
    private int synchCount = 0;
	
    /**
     * Always a leaf, with the local flag given by the caller.
     */
    public PlaylistMediaSource(IMediaSourceElement parent, String name, String id, String fileType, String path, boolean local)
	{
		super(parent, name, id, fileType, path);
		this.leaf = true;
		this.local = local;
	}
    /**
     * The copy has no parent, and its path is the source element's media viewer path.
     */
    public PlaylistMediaSource(IMediaSourceElement element)
	{
		super(null, element.getName(), element.getId(), element.getFileType(), element.getMediaViewerPath());
		this.leaf = true;
		this.local = element.isLocal();
	}
    /**
     * Matches the "fileType" and "local" attributes against the given value.
     */
    public boolean testAttribute(Object target, String name, String value)
	{
		// Unknown attribute names never match; values compare ignoring case, so "TRUE" matches a
		// local element.
		if (name.equals("fileType"))
		{
			return getFileType().equalsIgnoreCase(value);
		}
		else if (name.equals("local"))
		{
			return Boolean.toString(isLocal()).equalsIgnoreCase(value);
		}
		return false;
	}
	/** 
	 * Return the local or remote version of the associated image.
	 * @return The custom image associated to the File Extension mapping.
	 */
	public Image getImage()
	{
		if (!hasChildren()&&!"dir".equals(getFileType()))
		{
			if (getFileType().equals("pdf"))
			{
				if (local) return MediaUIPlugin.getDefault().getImage("PDF");
				else return MediaUIPlugin.getDefault().getImage("PDF_REMOTE");
			}
			else if (getFileType().equals("swf"))
			{
				if (local) return MediaUIPlugin.getDefault().getImage("SWF");
				else return MediaUIPlugin.getDefault().getImage("SWF_REMOTE");
			}
			else if (getFileType().toLowerCase().endsWith("html")||getFileType().toLowerCase().endsWith("htm"))
			{
				if (local) return MediaUIPlugin.getDefault().getImage("HTML");
				else return MediaUIPlugin.getDefault().getImage("HTML_REMOTE");
			}
			else
			{
				if (local) return MediaUIPlugin.getDefault().getImage("GENERICFILE");
				else return MediaUIPlugin.getDefault().getImage("GENERICFILE_REMOTE");
			}
		}
		return MediaUIPlugin.getDefault().getImage("BLUEFOLDER");
	}
    /**
     * Cycles 0, 1, 2, 3, 0, 1, ... Every call advances the counter, so extra calls skip animation
     * frames.
     */
    public int getSynchCount()
    {
        int i = synchCount;
        if (synchCount >= 4)
        {
            synchCount = 0;
            i = synchCount;
        }
        synchCount++;
        return i;
    }
}
