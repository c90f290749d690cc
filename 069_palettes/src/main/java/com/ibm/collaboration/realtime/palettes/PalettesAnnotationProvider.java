/*
 * Decides whether a piece of chat text is a palette shortcut and, if so, applies it. For an image
 * item, the text is replaced in a StyledTextChatArea by an embedded image. For any other item, the
 * text is registered as an annotation under the item's name. isAnnotatable checks several gates in
 * order: a plugin preference, the chat window's palette-parsing flag, and the shared PalettesModel
 * with its ENABLEKEYS flag. It then scans each palette's items and returns true only when an item
 * matched and was applied.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.annotate.ActivationEvent;
import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.AnnotationProvider;
import com.ibm.collaboration.realtime.annotate.IActivationListener;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;

public class PalettesAnnotationProvider extends AnnotationProvider
{
	/**
	 * Default constructor
	 */
	public PalettesAnnotationProvider() {
		// this is an empty listener
		super(new IActivationListener() {
			public void activated(ActivationEvent event) {
			}
		});
	}

	@Override
	public boolean isAnnotatable(IAnnotationProperties properties) {

		// When the "hideEmoticonsAction" preference is set, this provider annotates nothing.
		if (ExPalettesPlugin.getDefault().getPrefAsBoolean("hideEmoticonsAction")) return false;
		
		ImChatWindowHandler cwHandler = null;
		// cwHandler stays null when the owner is not a StyledTextChatArea or its handler is not an
		// ImChatWindowHandler, and the community-policy filter below is then skipped.
		if (properties.getAnnotationOwner() instanceof StyledTextChatArea) {
			
			StyledTextChatArea sta = (StyledTextChatArea)properties.getAnnotationOwner();
			cwHandler = sta.getChatWindowHandler() instanceof ImChatWindowHandler ? (ImChatWindowHandler) sta.getChatWindowHandler() : null;
		}

		if (cwHandler != null && cwHandler.isDisablePalettesParsing()) {
			return false;
		}
		
		PalettesModel pModel = PalettesModel.getDefault();
		
		if (pModel == null || PalettesModel.ENABLEKEYS == false) {
			return false;
		}

		ArrayList<Palette> pals = pModel.getPalettes();
		if (pals == null) {
			return false;
		}
		String aText = properties.getAnnotatedText();

		Iterator<Palette> iterPals = pals.iterator();
		while (iterPals.hasNext()) {
			Palette curPal = iterPals.next();
			// With the community's emoticon policy off, palettes whose getIsDefault() is "false"
			// (case ignored) are skipped, so default palettes still apply.
			if (cwHandler != null && !ExCommunityAdapter.isEmoticonPolicyEnabled(cwHandler.getCommunityId(), false) && curPal.getIsDefault().equalsIgnoreCase("false")) {
				continue;
			}
			ArrayList<PaletteItem> pIts = curPal.getItems();
			if (pIts == null) {
				continue;
			}
			Iterator<PaletteItem> iter = pIts.iterator();
			while (iter.hasNext()) {
				PaletteItem item = iter.next();
				// Items without a keyboard shortcut are never matched.
				if (item.getKeyboard() != null && item.getKeyboard().length() > 0) {
					boolean bRes = false;
					try {
						// matches() requires the pattern to cover the whole annotated text, not
						// just part of it, and any exception while matching counts as no match.
						bRes = item.getPattern().matcher(aText).matches();
					} catch (Exception e) {
						bRes = false;
					}
					if (bRes) {
						if (item.isImgFile()) {
							final Image im = item.getImage();
							// An image item whose image is null does not end the search; the next
							// item is tried.
							if (im != null) {
								String aToolTip = item.getAltText();
								if (aToolTip == null || aToolTip.length() == 0) {
									aToolTip = item.getName();
								}
								Object anOwner = properties.getAnnotationOwner();
								if (anOwner instanceof StyledTextChatArea) {
									// The matched text, from getBeginIndex over its full length,
									// is deleted and an embedded image is inserted in its place,
									// with both edits made between disableModify and enableModify.
									AnnotationManager.getAnnotationManager((StyledTextChatArea) anOwner).disableModify();
									((StyledTextChatArea) anOwner).replaceTextRange(properties.getBeginIndex(),
											properties.getAnnotatedText().length(), "");
									((StyledTextChatArea) anOwner).addEmbeddableObject(new ImageFileEmbeddable(item
											.getFileName(), item.serializeHTML(), item.getKeyboard(), aToolTip) {
										// The embeddable shows the item's already-loaded image,
										// and its run and destroy do nothing.
										public Image createDisplayImage() {
											return im;
										}

										public void run() {
										}

										public void destroy() {
										}
									});
									AnnotationManager.getAnnotationManager((StyledTextChatArea) anOwner).enableModify();
								}
							} else {
								continue;
							}
						} else {
							// For a non-image item, an IllegalArgumentException from registration
							// ends the search with false instead of trying further items.
							try {
								properties.registerAnnotationProvider(this, null, properties, item.getName());
							} catch (IllegalArgumentException iae) {
								return false;
							}
						}
						// The first matching item wins, and later items and palettes are not
						// checked.
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public String getToolTip(IAnnotationProperties properties) {
		return null;
	}

	@Override
	public boolean isChangeOnToken() {
		return false;
	}
}
