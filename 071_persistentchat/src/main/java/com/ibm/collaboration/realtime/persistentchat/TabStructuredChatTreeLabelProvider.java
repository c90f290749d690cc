/*
 * Chooses the icon and font for each node of the chat room tree. A chat gets an archived, active
 * or disabled shelf icon, with an alert badge overlaid while it has an alert. A folder gets an
 * open or closed icon depending on whether the viewer currently shows it expanded, with a separate
 * pair for the root folder. Active chats are drawn in bold and other chats in the normal style.
 * Both fonts are built on first use from the current font data and released in dispose.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

public class TabStructuredChatTreeLabelProvider extends LabelProvider implements
		IFontProvider
{
	/**
	 * isExpanded queries this viewer to decide the open or closed folder icon.
	 */
	protected TreeViewer tree;

	/**
	 * Both fonts are created lazily in getFont, then disposed and reset to null in dispose.
	 */
	private Font boldFont = null;
	private Font normalFont = null;

	public TabStructuredChatTreeLabelProvider(TreeViewer tree)
	{
		this.tree = tree;
	}

	/**
	 * Is the specified <code>object</code> in the expanded state?
	 * 
	 * @param object
	 *            an object in the tree
	 * @return <code>true</code> if the object is in the expanded state
	 *         <code>false</code> if not
	 */
	protected boolean isExpanded(Object object)
	{
		boolean result = false;
		// Scans the viewer's expanded elements using equals, so the cost grows with the number of
		// expanded nodes.
		Object[] es = tree.getExpandedElements();
		if (null != es)
		{
			for (int i = 0; i < es.length; i++)
			{
				if (es[i].equals(object))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public Image getImage(Object element)
	{
		ImageDescriptor imgDesc = null;
		if (element instanceof PCItemChat)
		{
			PCItemChat chat = (PCItemChat) element;
			// Archived is tested first, so a room that is both archived and active shows the
			// archived icon.
			if (chat.isArchived() == true)
				imgDesc = PersistentChatWindow.getImageDescriptor(
						"images/ST9_chat_rooms_shelf_archived.png", 
						"com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_shelf_archived.png");
			else if (chat.isActive() == true)
				imgDesc = PersistentChatWindow.getImageDescriptor(
						"images/ST9_chat_rooms_shelf_active.png", 
						"com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_shelf_active.png");
			else
				imgDesc = PersistentChatWindow.getImageDescriptor(
						"images/ST9_chat_rooms_shelf_disabled.png", 
						"com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_shelf_disabled.png");
			// With an alert, both images are fetched through the plugin and merged by ImageMgr.
			// The result is returned at once and skips the lookup at the end.
			if (chat.hasAlert() == true)
			{
				ImageDescriptor imgDesc2 = PersistentChatWindow
						.getImageDescriptor("images/alert.png", "com.ibm.collaboration.realtime.persistentchat_images/alert.png");
				Image img2 = ExtPersistentChatPlugin.getDefault().getImage(
						imgDesc2);
				Image img1 = ExtPersistentChatPlugin.getDefault().getImage(
						imgDesc);
				return ImageMgr.getInstance().createImageOverlayAlpha(img1,
						img2, 100);
			}
		}
		if (element instanceof PCItemFolder)
		{
			// The shared root folder from the content provider is recognised by its fixed id.
			if (((PCItemFolder) element).getId().equals("userRootFolderId"))
			{
				if (isExpanded(element) == true)
					imgDesc = PersistentChatWindow.getImageDescriptor(
						"images/ST9_Chat_Folder_Open_16x16_key.png", "com.ibm.collaboration.realtime.persistentchat_images/Folder_Open_Key_16x16.gif");
				else
					imgDesc = PersistentChatWindow.getImageDescriptor(
						"images/ST9_Chat_Folder_Closed_16x16_key.png", "com.ibm.collaboration.realtime.persistentchat_images/Folder_Key_16x16.png");
			}
			else
			{
				if (isExpanded(element) == true)
					imgDesc = PersistentChatWindow.getImageDescriptor(
							"images/ST9_Chat_Folder_Open_16x16.png", "com.ibm.collaboration.realtime.persistentchat_images/Folder_Open_16x16.png");
				else
					imgDesc = PersistentChatWindow.getImageDescriptor(
							"images/ST9_Chat_Folder_Closed_16x16.png", "com.ibm.collaboration.realtime.persistentchat_images/Folder_Closed_16x16.png");
			}
		}

		// Elements that are neither chats nor folders leave the descriptor null, so they get no
		// image.
		Image img = null;
		if (imgDesc != null)
			img = ExtPersistentChatPlugin.getDefault().getImage(imgDesc);
		return img;
	}

	public Font getFont(Object element)
	{
		Font retval = null;
		if (element instanceof PCItemChat)
		{
			PCItemChat chat = (PCItemChat) element;
			if (chat.isActive() == true)
			{
				// Built only once and reused afterwards. A font change after the first call is not
				// picked up until dispose clears the cache.
				if (boldFont == null)
				{
					FontData fontData = ImHub.getDefault().getCurrentFontData();
					ImHub.getDefault().getTextFont();
					// ORing sets the bold bit. The normal branch below clears it with AND NOT, so
					// the normal font is never bold even if the current font data is.
					fontData.setStyle(fontData.getStyle() | SWT.BOLD);
					boldFont = new Font(null, fontData);
				}
				retval = boldFont;
			}
			else
			{
				if (normalFont == null)
				{
					FontData fontData = ImHub.getDefault().getCurrentFontData();
					ImHub.getDefault().getTextFont();
					fontData.setStyle(fontData.getStyle() & ~SWT.BOLD);
					normalFont = new Font(null, fontData);
				}
				retval = normalFont;
			}
		}
		// Non-chat elements return null, so the viewer uses its default font.
		return retval;
	}

	/**
	 * Each font is nulled after disposal, so a later getFont call builds a fresh one instead of
	 * reusing a disposed font.
	 */
	public void dispose()
	{
		if (boldFont != null)
		{
			boldFont.dispose();
			boldFont = null;
		}
		if (normalFont != null)
		{
			normalFont.dispose();
			normalFont = null;
		}
		super.dispose();
	}
}
