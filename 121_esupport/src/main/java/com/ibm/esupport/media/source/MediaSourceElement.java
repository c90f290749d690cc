/*
 * Models one node in a tree of media sources: an ordered child list, a back reference to its
 * parent, and a path, type, name, id and local and synchronizing flags. add and remove also set or
 * clear the child's parent, while addChild only appends. The node picks its own icon from its
 * children and file type, and getElements returns its children so the content provider can show
 * them as rows.
 */
package com.ibm.esupport.media.source;

import com.ibm.esupport.media.ui.MediaUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

/**
 * Generic class to model source element.
 * 
 * 
 */
public class MediaSourceElement implements IMediaSourceElement {

	/**
	 * Ordered child list; add(int, ...) inserts at a position, and getChildren copies it out.
	 */
	protected ArrayList children; // List children

	private IMediaSourceElement parent; // MediaLabel parent

	private Object data = null;

	/**
	 * Changed only through setLeaf or a subclass; both constructors leave it false.
	 */
	protected boolean leaf;

	protected String path;

	protected String fileType;

	protected String name;

	protected String description;

	protected String id;

	protected boolean local;

	protected boolean synchronizing;

	protected StructuredViewer viewer;

	/**
	 * Create an empty MediaLabel
	 */
	public MediaSourceElement() {
		super();
		children = new ArrayList();
		this.path = "";
		this.description = "";
		this.id = "";
		this.fileType = "";
		leaf = false;
		local = true;
		synchronizing = false;
		viewer = null;
	}

	/**
	 * Create a MediaLabel with the given parent, name, id, file type and path.
	 * Empty children list.
	 * 
	 * @param path
	 */
	public MediaSourceElement(IMediaSourceElement parent, String name, String id, String fileType, String path) {
		// Unlike the no-argument constructor, this one leaves leaf and synchronizing at Java's
		// false default and viewer at null. It stores the given strings as they are, null
		// included.
		super();
		this.children = new ArrayList();
		this.parent = parent;
		this.name = name;
		this.description = "";
		this.id = id;
		this.fileType = fileType;
		this.path = path;
		local = true;
	}

	public void setParent(IMediaSourceElement parent) {
		this.parent = parent;
	}

	public IMediaSourceElement getParent() {
		return this.parent;
	}

	/**
	 * @return Returns the data.
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data
	 *            The data to set.
	 */
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Returns a new array on each call, so changing that array does not change the child list.
	 */
	public IMediaSourceElement[] getChildren() {
		MediaSourceElement[] rt = new MediaSourceElement[children.size()];
		children.toArray(rt);
		return rt;
	}

	public IMediaSourceElement[] getElements() {
		return getChildren();
	}

	public boolean select() {
		return true;
	}

	public boolean hasChildren() {
		if (getChildren().length > 0)
			return true;
		else
			return false;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public String getName() {
		return this.name;
	}

	public Iterator getChildrenIter() {
		return children.iterator();
	}

	/**
	 * Every element reports category 0, so grouping by category in MediaSourceSorter puts all of
	 * them in one group.
	 */
	public int category() {
		return 0;
	}

	public void sort(Viewer viewer, Object[] elementsArray) {
		;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The first match wins. A node with children or of type "dir" gets the folder icon. Otherwise
	 * exact "pdf" and "swf" get their own icons, then any type ending in "html" or "htm" in any
	 * case gets the HTML one. A capitalised "PDF" falls through to the generic icon, while "XHTML"
	 * gets the HTML icon.
	 */
	public Image getImage() {
		if (this.hasChildren()
				|| IMediaSourceElement.DIRECTORY_TYPE.equals(getFileType())) {
			return MediaUIPlugin.getDefault().getImage("BLUEFOLDER");
		}
		else if (getFileType().equals(IMediaSourceElement.PDF_TYPE)) {
			return MediaUIPlugin.getDefault().getImage("PDF");
		} else if (getFileType().equals(IMediaSourceElement.FLASH_TYPE)) {
			return MediaUIPlugin.getDefault().getImage("SWF");
		} else if (getFileType().toLowerCase().endsWith(IMediaSourceElement.HTML_TYPE)
				|| getFileType().toLowerCase().endsWith(IMediaSourceElement.HTML_TYPE2)) {
			return MediaUIPlugin.getDefault().getImage("HTML");
		}
		return MediaUIPlugin.getDefault().getImage("GENERICFILE");
	}

	/**
	 * @param child
	 *            Add the MediaLabel to this parent
	 */
	public void add(MediaSourceElement child) {
		children.add(child);
		child.setParent(this);
	}

	/**
	 * @param child
	 *            Remove the MediaLabel from this parent
	 */
	public boolean remove(MediaSourceElement child) {
		// The parent is cleared only when the child was in the list; otherwise the child is
		// untouched and false is returned.
		if (children.remove(child)) {
			child.setParent(null);
			return true;
		} else
			return false;
	}

	public String getMediaViewerPath() {
		return this.path;
	}

	public void add(IMediaSourceElement child) {
		children.add(child);
		child.setParent(this);
	}

	/**
	 * Shifts later children up; index must lie between 0 and the current size.
	 */
	public void add(int index, IMediaSourceElement child) {
		children.add(index, child);
		child.setParent(this);
	}

	public boolean remove(IMediaSourceElement child) {
		if (children.remove(child)) {
			child.setParent(null);
			return true;
		} else
			return false;
	}

	public String downloadContent() {
		return this.getName();
	}

	/**
	 * With false here, MediaSourceSorter leaves an array unsorted when its first element is one of
	 * these.
	 */
	public boolean shouldSort() {
		return false;
	}

	/**
	 * Appends without setting the child's parent, unlike add.
	 */
	public void addChild(IMediaSourceElement child) {
		children.add(child);
	}


	public void setLeaf(boolean value) {
		this.leaf = value;
	}

	public boolean isLocal() {
		return local;
	}

	public void setId(String value) {
		this.id = value;
	}
	
	public String getId() {
		return id;
	}
	
	public boolean isSynchronizing() {
		return synchronizing;
	}

	public void setSynchronizing(boolean value) {
		synchronizing = value;
	}

	public void setLocal(boolean value) {
		this.local = value;
	}

	public void setViewer(StructuredViewer value) {
		this.viewer = value;
	}
}
