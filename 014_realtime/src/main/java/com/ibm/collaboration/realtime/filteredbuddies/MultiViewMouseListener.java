package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Right clicks on any view of the multi-view: with people selected the view's context menu is
 * prepared, a click on nothing clears the live-name menu's selection.
 */
public class MultiViewMouseListener extends MouseAdapter {

	private final MultiView multiView;

	public MultiViewMouseListener(MultiView multiView) {
		this.multiView = multiView;
	}

	public void mouseDown(MouseEvent e) {
		if (SwtUtils.rightClick(e)) {
			if (multiView.getSelectionProvider().getSelection().isEmpty())
				multiView.resetContextMenuSelection();
			else
				multiView.handleRightClick();
		}
	}
}
