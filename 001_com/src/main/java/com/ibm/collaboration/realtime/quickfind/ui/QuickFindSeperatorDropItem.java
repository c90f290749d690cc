package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * The divider between the results and the search row. Its text is Messages.seperator, which makes
 * it unselectable; it is drawn as a line.
 */
public class QuickFindSeperatorDropItem extends QuickFindDropItem {

	private static final int SEPARATOR_HEIGHT = 5;

	public QuickFindSeperatorDropItem(QuickFindDropDown parent) {
		super(parent, new QuickFindResult(Messages.seperator));
	}

	public void drawItem(GC gc, int width, int yOffset, int xOffset) {
		gc.setForeground(parent.seperatorColor);
		gc.drawLine(xOffset, yOffset + SEPARATOR_HEIGHT / 2, width - xOffset, yOffset + SEPARATOR_HEIGHT / 2);
	}

	public int getHeight() {
		return SEPARATOR_HEIGHT;
	}

	public int getWidth() {
		return 0;
	}

	protected Image getImage() {
		return null;
	}
}
