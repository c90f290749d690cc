/*
 * Adds an emoticon toolbar button that opens a palette dialog under its toolbar item and inserts
 * the chosen entry into the message text. Image entries go into a chat area as embedded images;
 * otherwise text is inserted at the caret. The dialog's palette and size are saved back to the
 * shared model after every opening.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.palettes.Palette;
import com.ibm.collaboration.realtime.palettes.PaletteItem;
import com.ibm.collaboration.realtime.palettes.PaletteViewerDialog;
import com.ibm.collaboration.realtime.palettes.PalettesModel;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rtc.meetings.messages.Activator;
import com.ibm.rtc.meetings.messages.strings.Messages;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class PalettesAction extends ChatWindowAction {
	protected Composite		    parentComposite	= null;
	/**
	 * Must be set through setAssociatedToolBar before run, because the dialog position is worked
	 * out from this item.
	 */
	protected SToolBar item = null;
	
	public PalettesAction(Composite comp, StyledTextMessagesArea styledText) {
		super(IAction.AS_PUSH_BUTTON);
		parentComposite = comp;
		setImageDescriptor(Activator.getDefault().getImageDescriptor("ST9_emoticon.png")); //$NON-NLS-1$
		
		setToolTipText(Messages.emoticonsActionTxt);
		
		setStyledText(styledText);
	}
	
	public void setAssociatedToolBar(SToolBar item) {
		this.item = item;
	}
	
	
    private Rectangle getToolBarBounds() {
    	return item.getBounds();
    }

	public void run() {
		PalettesModel palMgr = PalettesModel.getDefault();
		
		if (palMgr != null) {
			PaletteViewerDialog palDlg = new PaletteViewerDialog(parentComposite.getShell());
			palDlg.setType(4);
			Rectangle bounds = getToolBarBounds();
			// The dialog starts at the bottom-left corner of the toolbar item, in display
			// coordinates.
			Point pos = item.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
			palDlg.setDialogDims(palMgr.getPalViewerWidth(), palMgr.getPalViewerHeight());
			Rectangle size = Display.getDefault().getPrimaryMonitor().getBounds();
			
			// Example: with x at 1800, a 300 wide viewer and a 1920 wide monitor, 2100 is past the
			// edge, so x becomes 1620.
			if (pos.x + palMgr.getPalViewerWidth() > size.width) {
				pos.x = size.width - palMgr.getPalViewerWidth();
			}
			// Example: with y at 1000, item height 24, viewer height 200 and monitor height 1080,
			// 1224 is past the bottom, so the dialog flips above to y 776.
			if (pos.y + bounds.height + palMgr.getPalViewerHeight() > size.height) {
				pos.y = pos.y - bounds.height - palMgr.getPalViewerHeight();
			}
			palDlg.setDialogPos(pos.x, pos.y);
			palDlg.setInitPalette(palMgr.getCurPalette());
			if (palDlg.open()) {
				Palette pal = palMgr.getPalette(palDlg.getPaletteChoice());
				if (pal != null) {
					int choice = palDlg.getChoice();
					
					String choiceText = null;
					// Choices outside the palette's item range insert nothing and only return
					// focus.
					if (choice >= 0 && choice < pal.getItems().size()) {
						// This local item is the palette entry and hides the toolbar field of the
						// same name within this block.
						PaletteItem item = pal.getItems().get(choice);
					
						if (item.isImgFile() && item.getImage() != null) {
							final Image img = item.getImage();
							
							String altText = item.getAltText();
							// Empty alt text falls back to the entry's name.
							if (altText == null || altText.length() == 0) {
								altText = item.getName();
							}

							// A chat area gets the picture as an embedded object that returns this
							// image and disposes it when destroyed. Other text widgets receive the
							// keyboard shortcut text, or the alt text when there is none.
							if (getStyledText() instanceof StyledTextChatArea) {
								((StyledTextChatArea)getStyledText()).addEmbeddableObject(new ImageFileEmbeddable(item.getFileName(), item.serializeHTML(), item.getKeyboard(), altText) {
									
									public void run() {
									}
									
									public Image createDisplayImage() {
										return img;
									}
									
									public void destroy() {
										if (img != null && !img.isDisposed()) {
											img.dispose();
										}
									}
								});
								
							} else {
								if (item.getKeyboard() != null) {
									choiceText = item.getKeyboard();
								} else {
									choiceText = altText;
								}
							}
						} else {
							choiceText = item.getName();
						}
					}
					
					if (choiceText != null) {
						// The caret is moved to just after the inserted text; inserting 3
						// characters at offset 5 leaves it at 8.
						int caretOffset  = getStyledText().getSelection().x;
						getStyledText().insert(choiceText);
						getStyledText().setCaretOffset(caretOffset + choiceText.length());
						getStyledText().setFocus();
					} else {
						getStyledText().setFocus();
					}
				}
			}
			// Runs whether the dialog was confirmed or cancelled, so the palette and size are kept
			// for next time.
			palMgr.setCurPalette(palDlg.getPaletteChoice());
			palMgr.setPalViewerDims(palDlg.getDialogCX(), palDlg.getDialogCY());
		}
	}
	
	@Override
	public boolean isVisible() {
		// The button is hidden whenever a chat window handler is set.
		if (getChatWindowHandler() != null) {
			return false;
		}
		return super.isVisible();
	}
}
