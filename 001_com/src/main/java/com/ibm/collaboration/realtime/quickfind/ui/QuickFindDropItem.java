/*
 * Draws one row of the quick find drop-down from a QuickFindResult: an optional image from the
 * subclass, followed by the result text. Parts of the text that match the drop-down's pattern are
 * drawn bold, and the rest uses the normal font. Height, width and the bold/normal segments are
 * each worked out once and cached. In a right-to-left window, or when the text holds right-to-left
 * characters, the text goes through a bidi transform and is drawn one character at a time using a
 * bold map. Otherwise the segments are drawn left to right directly.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.bidiutils.BidiFlag;
import com.ibm.collaboration.realtime.ui.bidiutils.BidiFlagSet;
import com.ibm.collaboration.realtime.ui.bidiutils.BidiText;
import com.ibm.collaboration.realtime.ui.bidiutils.BidiTransform;

import java.util.LinkedList;
import java.util.regex.Matcher;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public abstract class QuickFindDropItem {

	/**
	 * The results array holds the main text at index 0 and the optional alternate text at index 1.
	 */
	protected QuickFindResult qfr = null;
	protected QuickFindDropDown parent;
	
	protected Image image;
	protected boolean selected, useAlternateDisplay;
	
	/**
	 * Alternate display adds this indent to the image x, the text x and the measured width.
	 */
	protected int indentOffest = 50;
	
	/**
	 * Zero means not yet measured. getHeight and getWidth fill these on first use and never
	 * recompute, so a later font or display-mode change does not resize the row.
	 */
	protected int height = 0, width = 0;
	/**
	 * Text x used when there is no image, and always in alternate display.
	 */
	protected static final int defaultImageWidthOffset = 26;
	protected int yOffsetForImage = 2, xPad = 4;
	
	/**
	 * A run of text drawn in one font, where bold marks a run that matched the search pattern.
	 */
	protected static class StringSegment{
		final String text;
		final boolean bold;
		public StringSegment(String text, boolean bold) {
			this.text = text;
			this.bold = bold;
		}
	}
	
	public QuickFindDropItem(QuickFindDropDown parent, QuickFindResult qfr) {
		this.qfr = qfr;
		this.parent = parent;
	}
	
	/**
	 * Selected rows use the list selection color as background with the drop-down's highlight text
	 * color, and other rows use the drop-down's colors. In alternate display no image is drawn and
	 * the text starts at 26+50+xOffset. Otherwise the text starts 10 pixels past the image, so a
	 * 16-pixel image also gives 26+xOffset.
	 */
	public void drawItem(GC gc, int width, int yOffset, int xOffset) {
		if (selected) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			gc.fillGradientRectangle(1, yOffset, width, getHeight(), true);
			gc.setForeground(parent.highlightTextColor);
			
		} else {
			gc.setForeground(parent.textColor);
			gc.setBackground(parent.backgroundColor);
		}
		if (useAlternateDisplay) {
			drawName(gc, defaultImageWidthOffset+(useAlternateDisplay?indentOffest:0)+xOffset, yOffset + 3);
		} else {		
			drawImage(gc, yOffset);
			drawName(gc, (image != null ?image.getBounds().width + 10:defaultImageWidthOffset) +(useAlternateDisplay?indentOffest:0)+xOffset, yOffset + 3);
		}
	}
	
	/**
	 * Fetches the image from the subclass on every draw and centers it vertically in the row, for
	 * example row height 20 and image height 16 give yOffset+2. The x position is xPad+1, plus the
	 * indent in alternate display.
	 */
	protected void drawImage(GC gc, int yOffset) {
		image = getImage();
		if (image != null) {
			int yImageOffset = yOffset+yOffsetForImage+1;
			Rectangle sourceRect = image.getBounds();
			int startY = yOffset + (Math.abs(getHeight()-sourceRect.height)/2);
			gc.drawImage(image, 0, 0, sourceRect.width, sourceRect.height, xPad+(useAlternateDisplay?indentOffest:0)+1, startY, 
					sourceRect.width, sourceRect.height);
		}
	}
	
	protected abstract Image getImage();
	
	/**
	 * Uses the font height of a GC on a temporary 1x1 image plus 6 pixels. The GC and image are
	 * disposed right away, so nothing is left open.
	 */
	public int getHeight() {
		if (height == 0) {
			Image tempImage = new Image(null, 1, 1);
			GC gc = new GC(tempImage);
			height = 6+gc.getFontMetrics().getHeight();
			gc.dispose();
			tempImage.dispose();
		}
		return height;
	}
	
	protected void drawName(GC gc, int x, int y) {
		int startX = x;
		StringSegment[] segments = segmentize();
		String text = getMainText();
		if (useAlternateDisplay) {
			text = getAlternateText();
		}
		
		// The source flags describe logical text in the window's orientation, and the destination
		// flags ask for visual order with contextual numerals and shaped text.
		BidiFlagSet flags_src = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT,
				Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT ? BidiFlag.ORIENTATION_RTL	: BidiFlag.ORIENTATION_LTR,
				BidiFlag.SWAP_YES, BidiFlag.NUMERALS_NOMINAL, BidiFlag.TEXT_NOMINAL	);

		BidiFlagSet flags_dst = new BidiFlagSet(BidiFlag.TYPE_VISUAL,
						Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT ? BidiFlag.ORIENTATION_RTL	: BidiFlag.ORIENTATION_LTR,
						BidiFlag.SWAP_NO, BidiFlag.NUMERALS_CONTEXTUAL,	BidiFlag.TEXT_SHAPED);

		// In a right-to-left window, marks go in before the last " (" suffix and the bidi path is
		// always used. With no suffix, -1 is passed, so the bold map skips no positions.
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			int indexOfClosing = text.lastIndexOf(" (");
			if (indexOfClosing > -1) {
				// force left to right text to stay at the beginning ...
				text = text.substring(0, indexOfClosing) + "\u200E" + "\u200F" + text.substring(indexOfClosing);
			}
			drawString(gc, y, startX, segments, text, flags_src, flags_dst, indexOfClosing);
			return;
		}else {
			// Check for RTL characters; left to right only text doesn't need workarounds
			boolean foundRtl = false;
			// A single Hebrew-class or Arabic-class character is enough to need the bidi path.
			for (int i=0; i<text.length(); i++) {
				char character = text.charAt(i);						
				if (Character.getDirectionality(character) == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
						Character.getDirectionality(character) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
					foundRtl = true;
					break;
				}
			}

			if (foundRtl) {
				// force right to left layout before the " (" suffix
				int startPersonString = text.lastIndexOf(" (");
				if (startPersonString > -1) {
					String subText = text.substring(0, startPersonString);
					// add right to left mark at end
					text = subText + "\u200F" + "\u200E" + text.substring(startPersonString);
				}
				drawString(gc, y, startX, segments, text, flags_src, flags_dst, startPersonString);
			}
			else if (segments != null) {
				// no RTL found just do the original path
				for (int i = 0; i<segments.length; i++) {
					// Each segment starts where the previous ended, with x advanced by its width
					// in the font drawNameSegment just set.
					drawNameSegment(gc, segments[i], startX, y);
					startX = startX + gc.textExtent(segments[i].text, SWT.DRAW_TRANSPARENT).x;
				}
			}
			return;
		}
	}

	/**
	 * Builds a bold map in the order of the marked text, then draws the transformed text one
	 * character at a time, picking each font through dstToSrcMap. The two inserted marks at
	 * indexOfClosing get 0, which keeps later positions lined up. For example, bold "Ann" plus "
	 * (x)" with indexOfClosing 3 gives 1,1,1,0,0,0,0,0,0 over 9 characters. With no pattern there
	 * are no segments, so every character maps to 0 and is drawn in the normal font.
	 */
	private void drawString(GC gc, int y, int startX, StringSegment[] segments, String text, BidiFlagSet flags_src, BidiFlagSet flags_dst, int indexOfClosing) {
		// workaround for bold switching for BIDI text
		// create a boldmap to see which parts need to turn on bold
		int charOffset = 0;
		int boldmap[] = new int[text.length()];
		for (int iseg = 0; iseg < segments.length; iseg++) {
			int length_segment = segments[iseg].text.length();
			int bold = segments[iseg].bold?1:0;
			for (int i=0; i<length_segment; i++) {
				if (charOffset == indexOfClosing) {
					boldmap[charOffset] = 0;
					charOffset++;
					// reset extra position
					boldmap[charOffset] = 0;
					charOffset++;
				}
				boldmap[charOffset] = bold;
				charOffset++;
			}
		}	

		// create a rtl bidi string 
		BidiText bidi_text_src = new BidiText(flags_src, text);
		// Set before transform is called, because the drawing loop reads dstToSrcMap from this
		// transform object.
		BidiTransform bidi_transform = new BidiTransform();
		bidi_transform.srcToDstMapRequired = true;
		bidi_transform.flags = flags_dst;
		BidiText bidi_text = bidi_text_src.transform(bidi_transform);

		// draw the string looking up the boldmap to see if the character
		// should be bold
		String new_text = new String(bidi_text.data);
		for (int i=0; i<new_text.length(); i++) {
			String my_char = new_text.substring(i, i+1);
			// look at the bidi transformation map to get the offset
			int src_offset = bidi_transform.dstToSrcMap[i];
			if (boldmap[src_offset] == 1) {
				gc.setFont(parent.boldFont);
			} else {
				gc.setFont(parent.normalFont);				
			}
			// Paired brackets are swapped here because the destination flags turn symmetric
			// swapping off.
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
				// need to mirror the <,>,{,},(,),[,] chars for a right to left locale
				if (my_char.equals("<")) {
					my_char = ">";
				} else if (my_char.equals(">")) {
					my_char = "<";
				} else if (my_char.equals("{")) {
					my_char = "}";
				} else if (my_char.equals("}")) {
					my_char = "{";
				} else if (my_char.equals("(")) {
					my_char = ")";
				} else if (my_char.equals(")")) {
					my_char = "(";
				} else if (my_char.equals("[")) {
					my_char = "]";
				} else if (my_char.equals("]")) {
					my_char = "[";
				}
			}
			// Each character is measured in the font it was drawn with, so x advances correctly
			// across bold changes.
			gc.drawText(my_char, startX, y, SWT.DRAW_TRANSPARENT);
			int segmentWid = gc.textExtent(my_char, SWT.DRAW_TRANSPARENT).x;
			startX = startX + segmentWid;
		}
	}
	
	private void drawNameSegment(GC gc, StringSegment segment, int x, int y) {
		if (segment.bold)
			gc.setFont(parent.boldFont);
		else
			gc.setFont(parent.normalFont);
		gc.drawText(segment.text, x, y, SWT.DRAW_TRANSPARENT);		
	}
	
	/**
	 * Measures all normal text joined and all bold text joined, each in its own font. It then adds
	 * the status image allowance and, in alternate display, the indent.
	 */
	public int getWidth() {
		if (width == 0) {		
			StringBuffer normalBuffer = new StringBuffer();
			StringBuffer boldBuffer = new StringBuffer();
			
			StringSegment[] segments = segmentize();
			if (segments != null) {
				GC gc  = new GC(Display.getDefault());
				for (int i=0; i<segments.length;i++) {
					if (segments[i].bold) {
						boldBuffer.append(segments[i].text);
					} else {
						normalBuffer.append(segments[i].text);
					}
				}
				
				if (normalBuffer.length() > 0) {
					gc.setFont(parent.normalFont);
					width +=gc.textExtent(normalBuffer.toString(), SWT.DRAW_TRANSPARENT).x;
				}
				
				if (boldBuffer.length() > 0) {
					gc.setFont(parent.boldFont);
					width +=gc.textExtent(boldBuffer.toString(), SWT.DRAW_TRANSPARENT).x;
				}	
				gc.dispose();					
			}
			width =  (useAlternateDisplay? width + indentOffest + getStatusImageWidth(): width+getStatusImageWidth());
		}
		return width;
	}
	
	/**
	 * Uses the local person's status image for every row, so a 16-pixel image gives 16+26-10 = 32.
	 */
	private int getStatusImageWidth() {
		return PeopleUtil.getLocalPerson().getStatusImage().getBounds().width+defaultImageWidthOffset-10;
	}

	/**
	 * Cached on the first call, so the text chosen then sets the segments for the item's life,
	 * even if the display mode changes later.
	 */
	private StringSegment[] segments = null;
	private StringSegment[] segmentize() {
		String text = "";
		if (useAlternateDisplay) {
			text = getAlternateText();
		} else {
			text = getMainText();
		}
		
		if (segments == null) {
			LinkedList<StringSegment> segmentList = new LinkedList<StringSegment>();
			// Without a drop-down pattern, the list stays empty.
			if (parent != null && parent.pattern != null) {
				Matcher matcher = parent.pattern.matcher(text);
				int prevEnd = 0;
				// Splits the text around each match. For example, pattern "nn" on "Anna" gives "A"
				// normal, "nn" bold and "a" normal.
				while (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();
					String beforeMatch = text.substring(prevEnd, start);
					String match = text.substring(start, end);
					// Skips empty runs when matches touch or a match starts at 0.
					if (start > prevEnd)
						segmentList.add(new StringSegment(beforeMatch, false));
					segmentList.add(new StringSegment(match, true));
					prevEnd = end;
				}
				if (prevEnd < text.length()) 
					segmentList.add(new StringSegment(text.substring(prevEnd, text.length()), false));
			}
			segments = segmentList.toArray(new StringSegment[segmentList.size()]);
		}
		return segments;
	}
	
	/**
	 * Separator rows are never marked selected.
	 */
	public void select() {
		if (isSelectable()) {
			selected = true;
		}
	}
	
	public void deselect() {
		selected = false;
	}
	
	public void setUseAlternateDisplay(boolean use) {
		useAlternateDisplay = use;
	}
	
	public boolean getUseAlternateDisplay() {
		return useAlternateDisplay;
	}
	
	/**
	 * Requires the results array to have at least one entry.
	 */
	protected String getMainText() {
		return qfr.getResults()[0];
	}
	
	/**
	 * Falls back to the main text when there is no second entry.
	 */
	protected String getAlternateText() {
		if (qfr.getResults().length > 1) {
			return qfr.getResults()[1];
		}
		return getMainText();
	}
	
	public void dispose() {
	}
	
	public boolean isSelectable() {
		return !isSeperator();
	}
	
	private boolean isSeperator() {
		return qfr.getResults()[0].equals(Messages.seperator);
	}
	
	public QuickFindResult getQuickFindResult() {
		return qfr;
	}
}
