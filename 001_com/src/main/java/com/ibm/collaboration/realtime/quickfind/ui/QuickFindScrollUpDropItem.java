package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * Arrow drawn over the top edge of the drop-down while earlier results are hidden; hovering there
 * scrolls up.
 */
public class QuickFindScrollUpDropItem extends QuickFindDropItem {

	public QuickFindScrollUpDropItem(QuickFindDropDown parent) {
		super(parent, new QuickFindResult(Messages.scrollUp));
	}

	/**
	 * A small triangle pointing up, centred on the width, in the top 10 px hover zone.
	 */
	public void drawItem(GC gc, int width, int yOffset, int xOffset) {
		int x = width / 2;
		gc.setBackground(parent.textColor);
		gc.fillPolygon(new int[] {x - 4, yOffset + 7, x + 4, yOffset + 7, x, yOffset + 3});
	}

	protected Image getImage() {
		return null;
	}
}
