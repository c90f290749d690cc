package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * Arrow drawn above the end of the result rows while later results are hidden; hovering there
 * scrolls down.
 */
public class QuickFindScrollDownDropItem extends QuickFindDropItem {

	public QuickFindScrollDownDropItem(QuickFindDropDown parent) {
		super(parent, new QuickFindResult(Messages.scrollDown));
	}

	/**
	 * A small triangle pointing down, centred on the width, in the 10 px hover zone that starts at
	 * yOffset.
	 */
	public void drawItem(GC gc, int width, int yOffset, int xOffset) {
		int x = width / 2;
		gc.setBackground(parent.textColor);
		gc.fillPolygon(new int[] {x - 4, yOffset + 3, x + 4, yOffset + 3, x, yOffset + 7});
	}

	protected Image getImage() {
		return null;
	}
}
