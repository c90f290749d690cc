// Stand-in for the platform document store API (not served by any registry).
package com.ibm.csi.types;

import java.util.ArrayList;
import java.util.List;

import com.ibm.csi.keys.IDocumentKey;

/** One row of a folder: the document's key, position, state and column values. */
public class DocumentSummary {

	private final List<DocumentSummaryColumn> columns = new ArrayList<DocumentSummaryColumn>();

	private IDocumentKey documentKey;

	private CollectionPosition position;

	private boolean selected;

	private boolean expanded;

	public List getColumns() {
		return columns;
	}

	public void addColumn(DocumentSummaryColumn column) {
		columns.add(column);
	}

	public IDocumentKey getDocumentKey() {
		return documentKey;
	}

	public void setDocumentKey(IDocumentKey documentKey) {
		this.documentKey = documentKey;
	}

	public CollectionPosition getPosition() {
		return position;
	}

	public void setPosition(CollectionPosition position) {
		this.position = position;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
