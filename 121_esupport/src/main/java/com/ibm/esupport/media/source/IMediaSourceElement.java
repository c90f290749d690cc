package com.ibm.esupport.media.source;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Interface for a media source element.
 * 
 */
public interface IMediaSourceElement {
	/**
	 * Variable which represents HTML media sources
	 */
	public static String HTML_TYPE = "html";

	/**
	 * Variable which represents HTML media sources
	 */
	public static String HTML_TYPE2 = "htm";

	/**
	 * Variable which represents PDF media sources.
	 */
	public static String PDF_TYPE = "pdf";

	/**
	 * Variable which represents SWF media sources
	 */
	public static String FLASH_TYPE = "swf";

	/**
	 * Variable which represents AVI media sources
	 */
	public static String VIDEO_TYPE = "avi";

	/**
	 * Variable which represents directory media sources
	 */
	public static String DIRECTORY_TYPE = "dir";

	/**
	 * 
	 * @return IMediaSourceElement directly above this one
	 */
	public IMediaSourceElement getParent();

	/**
	 * 
	 * @return boolean true if has children
	 */
	public boolean hasChildren();

	/**
	 * 
	 * @param element
	 *            IMediaSourceElement
	 * @return boolean true if successful
	 */
	public boolean remove(IMediaSourceElement element);

	/**
	 * 
	 * @return iterator of all children
	 */
	public Iterator getChildrenIter();

	/**
	 * 
	 * @return String name
	 */
	public String getName();

	/**
	 * 
	 * @return boolean true if leaf
	 */
	public boolean isLeaf();

	/**
	 * 
	 * @param isLeaf
	 *            boolean true if leaf
	 */
	public void setLeaf(boolean isLeaf);

	/**
	 * 
	 * @return String path
	 */
	public String getPath();

	/**
	 * 
	 * @param path
	 *            String path
	 */
	public void setPath(String path);

	/**
	 * 
	 * @return String path for media viewer
	 */
	public String getMediaViewerPath();

	/**
	 * 
	 * @return all immediate children
	 */
	public IMediaSourceElement[] getChildren();

	/**
	 * 
	 * @param parent
	 */
	public void setParent(IMediaSourceElement parent);

	/**
	 * 
	 * @param name
	 */
	public void setName(String name);

	/**
	 * 
	 * @param child
	 * @param index
	 */
	public void add(int index, IMediaSourceElement child);

	/**
	 * 
	 * @param child
	 */
	public void add(IMediaSourceElement child);

	/**
	 * 
	 * @return gets file type
	 */
	public String getFileType();

	/**
	 * 
	 * @return returns all immediate children.
	 */
	public IMediaSourceElement[] getElements();

	/**
	 * 
	 * @return image for this media source element
	 */
	public Image getImage();

	/**
	 * 
	 * @return true if it needs to be sorted
	 */
	public boolean shouldSort();

	/**
	 * 
	 * @return true if local file
	 */
	public boolean isLocal();

	/**
	 * 
	 * @param isLocal
	 *            true if local
	 */
	public void setLocal(boolean isLocal);

	/**
	 * 
	 * @return string id of this element
	 */
	public String getId();

	/**
	 * 
	 * @param value
	 *            string id of this element
	 */
	public void setId(String value);

	/**
	 * 
	 * @return true if synchronizing
	 */
	public boolean isSynchronizing();

	/**
	 * 
	 * @param value
	 *            true if synchronizing
	 */
	public void setSynchronizing(boolean value);

	/**
	 * 
	 * @param viewer
	 */
	public void setViewer(StructuredViewer viewer);

}
