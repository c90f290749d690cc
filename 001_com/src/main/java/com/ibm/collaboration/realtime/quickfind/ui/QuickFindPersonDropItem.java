/*
 * Draws the drop-down row of a result whose data is a Person, using the image PeopleUtil gives for
 * that person's current status; a result holding anything else is drawn without an image.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;

import org.eclipse.swt.graphics.Image;

/**
 * Row of a person result, drawn with the person's status image.
 */
public class QuickFindPersonDropItem extends QuickFindDropItem {

	public QuickFindPersonDropItem(QuickFindDropDown parent, QuickFindResult qfr) {
		super(parent, qfr);
	}

	protected Image getImage() {
		if (qfr.getData() instanceof Person) {
			return PeopleUtil.getStatusImage(((Person) qfr.getData()).getStatus());
		}
		return null;
	}
}
