package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Queries a tooltip handler makes about the item under a point given as x, y. A null from
 * getTTHItemBounds means no tooltip is shown.
 */
public interface IToolTipHandlerListener {
	
	/*
	 * Return the item the mouse is hovering over
	 */
	public Object getTTHItem(int x, int y);
	
	/*
	 * Return the text to show in the tooltip
	 */
	public String getTTHItemText(int x, int y);

	/*
	 * Return the image to show in the tooltip
	 */
	public Image getTTHItemImage(int x, int y);
	
	/*
	 * Return the person associated with item the mouse is hovering over
	 */
	public Person getTTHItemPerson(int x, int y);
	
	/*
	 * Return the rectangle corresponding to the area for which the tooltip will be shown.
	 * If this tooltip handler will not be showing any tooltip, this method should return null.
	 */
	public Rectangle getTTHItemBounds(int x, int y);
	
}
