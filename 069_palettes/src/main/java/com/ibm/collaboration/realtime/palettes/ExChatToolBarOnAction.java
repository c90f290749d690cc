/*
 * Adds a chat window toolbar action that opens the palette picker and inserts the chosen item into
 * the chat. The dialog is placed under the tool item and kept on the primary monitor, or aligned
 * to the send area when the tool item has no bounds. An image item with an image is embedded as an
 * image file. Any other item is appended as text. The action is enabled only while some community
 * is logged in, and hidden when the hide-emoticons preference is true. The last palette and dialog
 * size are written back to `PalettesModel` after every run.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.palettes.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * IBM Lotus Sametime Connect-specific Chat handler for embedding custom emoticons.
 */
public class ExChatToolBarOnAction extends ChatWindowAction
{
    public ExChatToolBarOnAction()
    {
        super(1);
    }

    public boolean isEnabled()
    {
        return CommunityUtil.isAnyCommunityLoggedIn();
    }

    public void run()
    {
        final ImChatWindowHandler chatWindow = getChatWindowHandlerInternal();
        if (chatWindow == null)
            return;

        PalettesModel pm = PalettesModel.getDefault();
        if (pm == null)
            return;

        final PaletteViewerDialog palsDlg = new PaletteViewerDialog(chatWindow.getShell());
        // Passing false makes the check use the policy map in `ExCommunityAdapter`. That map
        // reports false for a community with no recorded policy.
        boolean emoticonsEnabled = ExCommunityAdapter.isEmoticonPolicyEnabled(chatWindow.getCommunityId(), false);
        // Offline chats and chats without the emoticon policy use the other dialog type
        if (emoticonsEnabled && !chatWindow.isOfflineChat())
            palsDlg.setType(PaletteViewerDialog.TYPE_ITEMPICKER);
        else
            palsDlg.setType(PaletteViewerDialog.TYPE_ITEMPICKER_NOCUSTOM);

        Rectangle rect = getToolItemBounds();
        palsDlg.setDialogDims(pm.getPalViewerWidth(), pm.getPalViewerHeight());
        Rectangle bounds = Display.getDefault().getPrimaryMonitor().getBounds();
        if (rect != null)
        {
            Point pt = new Point(rect.x, rect.y + rect.height);
            // These checks keep the dialog inside the primary monitor. For example, with width
            // 1280, dialog width 300 and tool item x 1100: 1100+300 exceeds 1280, so x becomes
            // 980. The y check works the same way against the height.
            if ((rect.x + pm.getPalViewerWidth()) > bounds.width)
                pt.x = bounds.width - pm.getPalViewerWidth();
            if ((rect.y + rect.height + pm.getPalViewerHeight()) > bounds.height)
                pt.y = bounds.height - pm.getPalViewerHeight();
            palsDlg.setDialogPos(pt.x, pt.y);
        }
        else if (chatWindow.getSendArea() != null)
        {
            rect = chatWindow.getSendArea().getBounds();
            // This aligns the dialog's right edge with the send area's right edge. For example, a
            // 500-wide send area and a 300-wide dialog move x right by 200.
            rect.x += (rect.width - pm.getPalViewerWidth());
            Point pt = chatWindow.getSendArea().getParent().toDisplay(rect.x, rect.y);
            palsDlg.setDialogPos(pt.x, pt.y);
        }

        // The picker opens on the palette used last.
        palsDlg.setInitPalette(pm.getCurPalette());
        if (palsDlg.open())
        {
            Palette pal = pm.getPalette(palsDlg.getPaletteChoice());
            if (pal != null)
            {
                int j = palsDlg.getChoice();
                // A negative or out-of-range index skips insertion but still reaches the state
                // saving below.
                if (j >= 0 && j < pal.getItems().size())
                {
                    PaletteItem item = pal.getItems().get(j);
                    if (item.isImgFile() && item.getImage() != null)
                    {
                        // If rich text isn't enabled, it isn't a multi chat and the item has no keyboard shortcut, advise that the image won't be sent
                        if (!chatWindow.isRichTextEnabled() && !chatWindow.isMultiChat() && (item.getKeyboard() == null || item.getKeyboard().length() == 0))
                        {
                            MessageDialog.openInformation(chatWindow.getShell(), Messages.AppTitle, Messages.MsgNoKybrd);
                            return;
                        }
    
                        // The image is held in a final local so `createDisplayImage` returns this
                        // same instance. The embeddable's `run` and `destroy` do nothing.
                        final Image img = item.getImage();
                        String altText = item.getAltText();
                        // An empty or missing alt text falls back to the item name.
                        if (altText == null || altText.length() == 0)
                            altText = item.getName();
    
                        // The embeddable carries the file name, the item's serialized HTML, its
                        // keyboard shortcut and the resolved alt text.
                        chatWindow.embedObject(new ImageFileEmbeddable(item.getFileName(),item.serializeHTML(), item.getKeyboard(), altText)
                        {
    
                            public void run()
                            {
                            }
    
                            public Image createDisplayImage()
                            {
                                return img;
                            }
    
                            public void destroy()
                            {
                            }
                        });
                    }
                    else
                    {
                        // No image set for keyword or keyword/image not set. Append text as char data only
                        chatWindow.appendText(item.getName());
                        chatWindow.getSendArea().setFocus();
                    }
                }
            }
        }

        // This runs whether the dialog was confirmed or cancelled. The chosen palette and the
        // dialog size are kept either way.
        pm.setCurPalette(palsDlg.getPaletteChoice());
        pm.setPalViewerDims(palsDlg.getDialogCX(), palsDlg.getDialogCY());
    }

    public boolean isVisible()
    {
        // The action is visible unless `PREF_HIDE_EMOTICONS_ACTION` is set to true.
        return ExPalettesPlugin.getDefault().getPrefAsBoolean(ExPalettesPlugin.PREF_HIDE_EMOTICONS_ACTION) == false;
    }

}
