package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.graphics.Image;

/**
 * The last row of the drop-down: "search the directory for ..." before a search, and the progress
 * of the search (with cancel as its service name) while it runs.
 */
public class QuickFindSearchingDropItem extends QuickFindDropItem {

	public QuickFindSearchingDropItem(QuickFindDropDown parent, QuickFindResult qfr) {
		super(parent, qfr);
	}

	protected Image getImage() {
		return ImageCache.getImage(QuickfindPlugin.getDefault(), Messages.quickFindQueryListImageGenerator_SearchImg);
	}
}
