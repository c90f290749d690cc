/*
 * Base tree node for an opened archive. Children are kept in a map keyed by label, while entries
 * is a separate list. A new node always carries TAG_ANY, until setTags replaces its tags. Size,
 * path, date and the directory flag are stored with defaults, and setDate keeps the raw time and
 * its display text in step. Opening a directory node selects it in the archive tree.
 */
package com.ibm.esupport.collection.viewer.type;

import com.ibm.esupport.collection.viewer.CollectionViewerLogger;
import com.ibm.esupport.collection.viewer.view.ArchiveTree;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ArchiveNode implements IArchiveNode{


	private static Logger logger = CollectionViewerLogger.logger;
	
	private static String className = ArchiveNode.class.getName();
	
	protected String nodeType = "";
	
	protected String label = "";
		
	protected IArchiveNode parent = null;
	
	protected ArrayList entries = new ArrayList();
	
	protected Image image = null;
	
	protected String description = null;
	
	protected ArrayList tags = new ArrayList();

	protected String absolutePath = "";

	protected String size = "";
	
	protected long byteSize = 0;
	
	protected String lastModifiedDate = "";
	
	protected long dateLong = 0;
	
	private static Locale currentLocale = java.util.Locale.getDefault();

	/**
	 * Defaults to true, so a node counts as a directory until this flag is set otherwise.
	 */
	protected boolean directory = true;
	
	/**
	 * The TreeMap keeps children in case-sensitive String order, so "B" comes before "a". A second
	 * child with an existing label replaces the first one.
	 */
	protected TreeMap children = new TreeMap();
	
	public ArchiveNode(String label, String nodeType) {

		this.label = label;
		
		this.nodeType = nodeType;
		
		addContentTypeTag(CollectionArchiveManager.TAG_ANY);
		
	}

	public IArchiveNode[] getChildren() {
		
		List tempList = new ArrayList(children.values());
		// Returns a fresh array in label order. An empty map yields a zero-length array, never
		// null.
		return (IArchiveNode[])tempList.toArray(new IArchiveNode[tempList.size()]);
	
	}

	public List getChildrenList() {
		
		return new ArrayList(children.values());
	
	}
	
	public List getEntries() {
		
		// Returns the live list, so additions made by the caller change this node.
		return entries;
	
	}

	public Image getImage() {

		return image;
	}

	public void setImage(Image image) {
	
		this.image = image;
	
	}

	public String getLabel() {
	
		return label;
	
	}

	public void setLabel(String label) {

		this.label = label;
	
	}

	public IArchiveNode getParent() {
	
		return parent;
	
	}

	public void setParent(IArchiveNode parent) {

		this.parent = parent;
	
	}

	public void addChild(IArchiveNode archiveTreeNode) {

		// The key is the label at insertion time. Renaming the child later with setLabel does not
		// move it in the map, so getChildNode must still use the old label.
		children.put(archiveTreeNode.getLabel(), archiveTreeNode);

		archiveTreeNode.setParent(this);

	}

	public IArchiveNode getChildNode(String label) {

		return (IArchiveNode)children.get(label);
	
	}

	public void disposeEntryDetail() {
		
	}

	public String getNodeType() {
	
		return nodeType;
	
	}

	public void setNodeType(String nodeType) {
	
		this.nodeType = nodeType;
	
	}

	/**
	 * Empty here, as are disposeEntryDetail and openWithExternalEditor, so a node of this class
	 * does nothing when selected or opened externally.
	 */
	public void selected(Composite parentComposite, Composite detailParent, ViewerFilter filter) {
		
	}

	public void addContentTypeTag(String tag) {
		
		if ( !tags.contains(tag) ) {
		
			tags.add(tag);
		
		}
		
	}

	public boolean containsTagType(String tag) {
	
		return tags.contains(tag);
	
	}

	public List getTagList() {
	
		return tags;
	
	}

	public void setTags(List newTags) {
		
		// A null list leaves the tags untouched. Any other list replaces them entirely, which
		// drops TAG_ANY unless the new list contains it.
		if (newTags != null ) {

			tags.clear();
			tags.addAll(newTags);
			
		}
		
	}

	public void addEntry(IArchiveNode node) {
	
		entries.add(node);
	
	}

	public String getLastModifiedDate() {
	
		return lastModifiedDate;
	
	}

	public String getSize() {

		return size;
	
	}

	public long getByteSize() {
	
		return byteSize;
	
	}
	
	public long getLongDate() {
		
		return dateLong;
		
	}

	public String getAbsolutePath() {
		
		return absolutePath;
	
	}


	public void setDate(long dateStamp) {
		
		final String methodName = "setDate";
		logger.entering(className, methodName);
		logger.logp(Level.FINEST, className, methodName, "Node <" + label + ">" + " long date <" + dateStamp + ">");
		
		this.dateLong = dateStamp;
		
		Date date1 = new Date(dateLong);
		
		// Formats in short date and time style, using the default locale captured at class load
		// and the JVM's default time zone.
		lastModifiedDate = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, currentLocale).format(date1);	
		
		logger.logp(Level.FINEST, className, methodName, "Node <" + label + ">" + " formated date <" + lastModifiedDate + ">");
		logger.exiting(className, methodName);
		
	}

	public void openWithExternalEditor() {

		
	}

	public String getDescription() {
	
		return description;
	
	}

	public void setDescription(String description) {
	
		this.description = description;
	
	}

	public boolean isDirectory() {
		
		return directory;
	
	}

	public void open() {
	
		if (isDirectory()) {
			
			ArchiveTree.getInstance().setSelection(this);
		
		}
		
	}
	
}
