/*
 * Draws the drop-down row of a result whose data is a Group, using the group's own image; a result
 * holding anything else is drawn without an image.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import org.eclipse.swt.graphics.Image;

/**
 * Row of a group result, drawn with the group's image.
 */
public class QuickFindGroupDropItem extends QuickFindDropItem {

	public QuickFindGroupDropItem(QuickFindDropDown parent, QuickFindResult qfr) {
		super(parent, qfr);
	}

	protected Image getImage() {
		if (qfr.getData() instanceof Group) {
			return ((Group) qfr.getData()).getImage();
		}
		return null;
	}
}
