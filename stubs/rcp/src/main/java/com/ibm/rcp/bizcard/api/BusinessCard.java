// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. The card is the client's own hover card (its live names
// business card service), which fills in as the person resolves.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/** A card shown in its own pop-up shell. */
public class BusinessCard {

	private final HoverBusinessCard card;

	private final Point location = new Point(0, 0);

	public BusinessCard(HoverBusinessCard card) {
		this.card = card;
	}

	public Shell getShell() {
		return card.getShell();
	}

	public void setLocation(int x, int y) {
		location.x = x;
		location.y = y;
	}

	public void open() {
		card.setTimeBeforeDisplayed(0);
		card.show(location);
	}
}
