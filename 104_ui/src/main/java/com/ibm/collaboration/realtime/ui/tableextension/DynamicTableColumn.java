package com.ibm.collaboration.realtime.ui.tableextension;

import org.eclipse.swt.graphics.Image;

/**
 * One column a {@link DynamicTableExtension} adds to a {@link DynamicTable}: its id (kept on the
 * table column under {@link DynamicTable#ID_DATA}), header text or image, tool tip, position
 * within the extension, alignment and width.
 */
public class DynamicTableColumn {

	public String id;
	public String label;
	public Image image;
	public String tooltip;
	public int index;
	public int alignment;
	public int width;

	public DynamicTableColumn() {
	}

	public DynamicTableColumn(String id, String label, int index, int alignment, int width) {
		this.id = id;
		this.label = label;
		this.index = index;
		this.alignment = alignment;
		this.width = width;
	}
}
