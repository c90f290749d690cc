/*
 * Supplies the cell text and alert icon for a table of chat rooms, where each row is a PCItemChat
 * and each column is picked by one of the three index constants. getColumnText maps the column to
 * the room title, its unread count or its active count. getColumnImage adds the alert image only
 * in the name column. The color it creates is released in dispose, and getForeground and
 * getBackground return null, so the table keeps its default colors.
 */
package com.ibm.collaboration.realtime.persistentchat;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TabChatRoomsTableLabelProvider extends LabelProvider implements
		ITableLabelProvider, ITableColorProvider
{
	
	/**
	 * These indexes must match the table's column order, because both getColumnText and
	 * getColumnImage compare against them.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_UNREAD = 1;
	public static final int COL_ACTIVE = 2;

	/**
	 * Created along with the provider and released in dispose.
	 */
	private Color clrActiveFore = new Color(null, 233, 107, 5);

	public TabChatRoomsTableLabelProvider()
	{

	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
		clrActiveFore.dispose();
	}

	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		Image image = null;
		// Only the name cell of a chat row whose room has an alert gets an image; every other cell
		// returns null, meaning no image.
		if ((columnIndex == COL_NAME) && (element instanceof PCItemChat))
		{
			PCItemChat title = (PCItemChat) element;
			if (title.hasAlert() == true)
			{
				ImageDescriptor imgDesc = PersistentChatWindow
						.getImageDescriptor(
								"images/ST_Alert.png", "com.ibm.collaboration.realtime.persistentchat_images/ST_Alert.png");
				image = ExtPersistentChatPlugin.getDefault().getImage(imgDesc);
			}
		}
		return image;

	}

	public String getColumnText(Object element, int columnIndex)
	{
		// Non-chat elements give null. A chat row with an unknown column index gives an empty
		// string. For example, column 2 on a room with 4 active users gives "4".
		String text = null;
		if (element instanceof PCItemChat)
		{
			PCItemChat title = (PCItemChat) element;
			text = "";
			if (columnIndex == COL_ACTIVE)
				text = Integer.toString(title.getActive());
			else if (columnIndex == COL_NAME)
				text = title.getTitle();
			else if (columnIndex == COL_UNREAD)
				text = Integer.toString(title.getUnread());
		}
		return text;
	}

	public Color getBackground(Object element, int columnIndex)
	{
		// Null keeps the table's default background.
		return null;
	}

	public Color getForeground(Object element, int columnIndex)
	{
		return null;
	}
}
