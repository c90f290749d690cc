/*
 * Supplies the image, text, expandability, colours and font for each node of the contact tree.
 * Text for groups and partners, and all colours and fonts, come from the shared
 * PartnerListContentProvider, while other nodes give their own text and image. One instance is
 * created at class load and returned by getInstance.
 */
package com.ibm.collaboration.realtime.imhub;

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

class ImHubLabelProvider
    extends LabelProvider
    implements ITableLabelProvider, IExtendTableLabelProvider, ITableFontProvider, ITableColorProvider
{
  private static ImHubLabelProvider labelProvider = new ImHubLabelProvider();

  private ImHubLabelProvider()
  {

  }

  static ImHubLabelProvider getInstance()
  {
    return labelProvider;
  }

  /**
   * Images appear only in column 0; every other column gets null.
   */
  public Image getColumnImage(Object element, int columnIndex)
  {
    Image imageToReturn = null;
    if (columnIndex != 0)
    {
      return null;
    }
    if (element instanceof Node)
    {
      Node node = (Node)element;
      if (node instanceof GroupNode)
      {
        GroupNode groupNode = (GroupNode)element;
        // A group shows its own image only when it has no children. For example, an empty group
        // shows its icon and a group with members shows none.
        if (!groupNode.hasChildren())
        {
          imageToReturn = groupNode.getImage();
        }
      }
      else
      {

        imageToReturn = ( (Node)element).getImage();

      }
    }

    return imageToReturn;

  }

  public String getColumnText(Object element, int columnIndex)
  {
    // Elements that are not nodes get the empty string rather than null.
    String nodeText = "";
    // GroupNode and PartnerNode are tested before the general Node case, so their text comes from
    // the content provider and only other nodes use getText.
    if (element instanceof GroupNode)
    {
      GroupNode groupNode = (GroupNode)element;
      nodeText = PartnerListContentProvider.getInstance().getGroupText(groupNode);
    }
    else if (element instanceof PartnerNode)
    {
      PartnerNode partnerNode = (PartnerNode)element;
      nodeText = PartnerListContentProvider.getInstance().
          getPartnerText(partnerNode);
    }
    else if (element instanceof Node)
    {
      nodeText = ((Node)element).getText();
    }
    return nodeText;
  }

  public int columnSpan(Object element, int columnNum)
  {
    return 0;
  }

  /**
   * An element is expandable exactly when it is a node with children, in any column; non-node
   * elements never are.
   */
  public boolean isExpandable(Object element, int columnNum)
  {
    boolean isExpandable = false;
    if (element instanceof Node)
    {
      Node node = (Node)element;
      isExpandable = node.hasChildren();
    }
    return isExpandable;
  }

  public int getIndentLevel(Object element)
  {
    return 0;
  }
  
	/**
	 * Colour and font ignore the column index, so every column of a row shares them.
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
