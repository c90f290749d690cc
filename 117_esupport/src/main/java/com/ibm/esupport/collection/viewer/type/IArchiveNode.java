/*
 * Common view of an archive item, used by the tree, table, sorters, filters and handlers. A node
 * links to a parent and children, and carries content tags that the filters test. It exposes size
 * and date both as display text and as numbers for sorting.
 */
package com.ibm.esupport.collection.viewer.type;

import java.util.List;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public interface IArchiveNode {
	
    public String getLabel();
	
    public IArchiveNode getParent();

    public void setParent(IArchiveNode parent);

	public IArchiveNode[] getChildren();

	public List getEntries();
	
	public void addChild(IArchiveNode child);
	
	public IArchiveNode getChildNode(String label);
	
	public void addEntry(IArchiveNode entry);
	
	public Image getImage();
	
	public void selected(Composite parent, Composite detailParent, ViewerFilter filter);
	
	public void disposeEntryDetail();
	
	public String getNodeType();
	
	public void addContentTypeTag(String tag);
	
	public boolean containsTagType(String tag);
	
	public List getTagList();

	public void setTags(List newTags);

	public String getLastModifiedDate();
	
	public long getLongDate();
	
	public long getByteSize();
	
	public String getSize();
	
	/**
	 * Decides the sorters' grouping, the isFile property, and whether quick view navigates into
	 * the node or previews it.
	 */
	public boolean isDirectory();

	public void setDate(long currentTimeInMillis);

	public String getAbsolutePath();

	public String getDescription();
	
	public void setDescription(String description);
	
	public void openWithExternalEditor();

	public void open();
}
