/*
 * Opens an emoticon palette dialog next to the toolbar item or the input area and inserts the
 * chosen palette item into the styled text, either as an embedded image object or as plain text.
 * The dialog position is pulled back so it does not pass the primary monitor's right or bottom
 * edge. After the dialog closes, whether or not a choice was confirmed, the current palette and
 * the dialog size are written back to the shared palettes model, so the next opening starts from
 * them. The view-delegate run(IAction) simply forwards to run().
 */
package com.ibm.rtc.meetings.messages.actions;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.palettes.Palette;
import com.ibm.collaboration.realtime.palettes.PaletteItem;
import com.ibm.collaboration.realtime.palettes.PaletteViewerDialog;
import com.ibm.collaboration.realtime.palettes.PalettesModel;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ShowEmoticonPaletteAction extends ChatWindowAction implements IViewActionDelegate
{
    public ShowEmoticonPaletteAction()
    {
    }

    public void init(IViewPart view)
    {
    }

    public void run()
    {
        PalettesModel model = PalettesModel.getDefault();
        // With no palettes model, the action does nothing.
        if (model != null)
        {
        	Image img;
            String insertStr = null;
        	PaletteViewerDialog paletteDialog = new PaletteViewerDialog( getStyledText().getShell());
        	paletteDialog.setType( 4 );
                
            Rectangle bounds = getToolItemBounds();           
                
            // size the dialog
            paletteDialog.setDialogDims( model.getPalViewerWidth(), model.getPalViewerHeight());
            Rectangle monitorBounds = Display.getDefault().getPrimaryMonitor().getBounds();
			if (bounds!=null)
			{
	            // The dialog is placed just below the toolbar item, then moved left or up if it
	            // would pass the monitor edge. For example, on a monitor 1920 wide with a viewer
	            // 300 wide and bounds.x at 1800, the sum is 2100, which is over 1920, so x becomes
	            // 1920 - 300 = 1620.
	            Point shellLoc = new Point( bounds.x, bounds.y+bounds.height );
	            if ( (bounds.x+model.getPalViewerWidth())>monitorBounds.width )
	               shellLoc.x = monitorBounds.width - model.getPalViewerWidth();
	            if ( (bounds.y+bounds.height+model.getPalViewerHeight())>monitorBounds.height )
	               shellLoc.y = monitorBounds.height - model.getPalViewerHeight();
	            paletteDialog.setDialogPos( shellLoc.x , shellLoc.y );
			}
			else if (getStyledText() != null)
			{
				// Without toolbar bounds, the dialog's right edge is lined up with the text area's
				// right edge, and the point is converted from the parent's coordinates to display
				// coordinates.
				bounds = getStyledText().getBounds();
				bounds.x = bounds.x + bounds.width - model.getPalViewerWidth();
				Point pt = getStyledText().getParent().toDisplay(bounds.x,bounds.y);
				paletteDialog.setDialogPos(pt.x, pt.y);
			}
            paletteDialog.setInitPalette(model.getCurPalette());
            if (paletteDialog.open())
            {
               Palette palCur = model.getPalette( paletteDialog.getPaletteChoice() );
               if ( palCur != null )
               {
                  int itemChoice = paletteDialog.getChoice(); 
                  // Rejects a negative or out-of-range item index, in which case nothing is
                  // inserted.
                  if ( itemChoice >= 0 && itemChoice < palCur.getItems().size() )
                  {
                     PaletteItem item = palCur.getItems().get(itemChoice);
                     // An image item becomes an embedded object only when the text widget is a
                     // StyledTextChatArea. Otherwise its keyboard text, or failing that its alt
                     // text, is inserted. A non-image item, or an image item with no image,
                     // inserts its name.
                     if ( item.isImgFile() && item.getImage()!=null )
                     {
                        img = item.getImage();
                        String altTxtStr = item.getAltText();
                        // A missing or empty alt text falls back to the item name.
                        if (altTxtStr == null || altTxtStr.length() == 0)
                            altTxtStr = item.getName();
                    	if (getStyledText() instanceof StyledTextChatArea)
                    	{
                            ((StyledTextChatArea) getStyledText()).addEmbeddableObject(new ImageFileEmbeddable(item.getFileName(), item.serializeHTML(), item.getKeyboard(), altTxtStr)
                           {
                               public void run()
                               {
                                  // do nothing
                               }
                               public Image createDisplayImage()
                               {
                                  return img;
                               }
                               // The embeddable owns the image: destroy disposes it unless it is
                               // already disposed.
                               public void destroy()
                               {
                                  if (img != null && !img.isDisposed())
								  {
                                     img.dispose();
								  }
                               }
                            });
                    	}
                    	else //plain text area
                    	{
                    		if (item.getKeyboard() != null)
                    		{
                    			insertStr = item.getKeyboard();
                    		}
                    		else
                    		{
                    			insertStr = altTxtStr;
                    		}
                    	}
                     }
                     else
                     {
                    	insertStr = item.getName();
                     }
                  }
                  if (insertStr != null)//Insert string into textbox (no image)
                  {
                	  // The caret is placed just past the inserted text; for example, inserting
                	  // "smile" at selection start 10 leaves the caret at 15.
                	  int start = getStyledText().getSelection().x;
                      getStyledText().insert(insertStr);
                      getStyledText().setCaretOffset(start + insertStr.length());
                      getStyledText().setFocus();
                  }
               }
            }
            // update the model
            model.setCurPalette( paletteDialog.getPaletteChoice() );
            model.setPalViewerDims( paletteDialog.getDialogCX(), paletteDialog.getDialogCY() );
        }
    }

    /**
     * Entry point used as a view action delegate; the IAction argument is ignored.
     */
    public void run(IAction action)
    {
        run();
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }
}
