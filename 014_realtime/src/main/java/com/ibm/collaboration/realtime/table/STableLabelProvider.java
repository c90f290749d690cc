/*
 * Supplies the text, images, colours and fonts for the contact table's rows through one shared
 * instance. Text, colours and fonts come from the PartnerListContentProvider singleton. Images and
 * whether a row can expand come from the Node itself.
 */
package com.ibm.collaboration.realtime.table;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.rcp.jface.viewers.IExtendTableLabelProvider;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class STableLabelProvider extends LabelProvider implements ITableLabelProvider, IExtendTableLabelProvider, ITableFontProvider,
		ITableColorProvider {
	private static STableLabelProvider labelProvider = new STableLabelProvider();

	private STableLabelProvider() {
	}

	static STableLabelProvider getInstance() {
		return labelProvider;
	}

	/**
	 * Only column 0 has an image. A group with children gets none here, since the twistie modifier
	 * draws its image. Childless groups and other nodes return their own image, and non-Node
	 * elements return null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {

		if (columnIndex != 0)
			return null;

		Image image = null;
		if (element instanceof Node) {
			if (element instanceof GroupNode) {
				GroupNode node = (GroupNode) element;
				if (!node.hasChildren()) {
					image = node.getImage();
				}
			}
			else {
				image = ((Node) element).getImage();
			}
		}
		return image;
	}

	/**
	 * GroupNode and PartnerNode are tested before plain Node so each gets its provider's formatted
	 * text; an element that is not a Node yields an empty string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		String str = "";
		if (element instanceof GroupNode) {
			str = PartnerListContentProvider.getInstance().getGroupText((GroupNode) element);
		}
		else if (element instanceof PartnerNode) {
			str = PartnerListContentProvider.getInstance().getPartnerText((PartnerNode) element);
		}
		else if (element instanceof Node) {
			str = ((Node) element).getText();
		}
		return str;
	}

	
	public int columnSpan(Object element, int columnIndex) {
		return 0;
	}

	/**
	 * Only a Node with children can expand, so childless groups and non-Node elements never do.
	 */
	public boolean isExpandable(Object element, int columnIndex) {
		boolean expandable = false;
		if (element instanceof Node) {
			expandable = ((Node) element).hasChildren();
		}
		return expandable;
	}

	public int getIndentLevel(Object element) {
		return 0;
	}

	/**
	 * The colour and font methods ignore columnIndex and pass only the element to the content
	 * provider.
	 */
	public Color getForeground(Object element, int columnIndex) {
		return PartnerListContentProvider.getInstance().getForeground(element);
	}

	public Color getBackground(Object element, int columnIndex) {
		return PartnerListContentProvider.getInstance().getBackground(element);
	}

	public Font getFont(Object element, int columnIndex) {
		return PartnerListContentProvider.getInstance().getFont(element);
	}
}
