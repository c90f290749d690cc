package com.ibm.collaboration.realtime.people.ui;

import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

/**
 * BusinessCardExt extends BusinessCard
 */
public interface BusinessCardExt extends BusinessCard {

	/**
	 * Sets whether the card is shown as a hover card.
	 * @param isHover
	 */
	public void setIsHover(boolean isHover);

	/**
	 * Shows only the bare minimum of the card, e.g. while extra info mode is on.
	 */
	public void setSimple();

	/**
	 * Adds content to the card.
	 *             
	 * @param text
	 */
	public void addContent(String text);
}
