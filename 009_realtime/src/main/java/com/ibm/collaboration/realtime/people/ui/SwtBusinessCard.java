package com.ibm.collaboration.realtime.people.ui;

import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * SwtBusinessCard extends BusinessCard
 */
public interface SwtBusinessCard extends BusinessCard {

	int getMinimumHeight(int maximumLength);

	public String getAllText();

	public void setImageUrl(String url);

	public void setBackground(Image image);
	public void setBackgroundGradient(Color top, Color bottom);

	public void paintNoBackground(GC gc, Rectangle bounds);
	/**
	 * Both take a GC from the caller, so implementations draw into it and leave its disposal to
	 * the caller.
	 */
	public void redrawElements(GC gc);

	
	/**
	 * 
	 * @param bool true if we need to set the image to expand to space
	 */
	public void setExpandToSpace(boolean bool);

	/**
	 * @return the total size of the card
	 */
	public Point getTotalSize(); 
	
	/**
	 * Links this card to the hover card the caller supplies.
	 */
	public void setHoverBusinessCard(HoverBusinessCard hoverCard);	
	
    public void setShowExtraInfo(boolean showExtraInfo);
	
	/**
	 * @return the location of the message
	 */
	public Point getMessageLocation();

	
	boolean setFocus();

	public void addMouseListener(MouseListener listener) ;

}
