package com.ibm.rtc.meetings.ui.list.model;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * 
 * Interface to implement custom drawing of objects on SWT
 * {@link org.eclipse.swt.widgets.Composite Composite} without the need to create SWT objects
 */
public interface CustomDrawnListDataContainer extends Comparable<Object>
{

	/**
	 * Register a control to use this data in drawing the SWT widget 
	 * @param control
	 * 		the SWT control to modify
	 */
	void registerControl(Composite control);
	
	/**
	 * De-register a control to no longer use this data in drawing
	 * @param control
	 * 		the control to remove
	 */
	void deRegisterControl(Composite control);
	
	/**
	 * Get the name 
	 * @return
	 * 		String value of the name to display
	 */
	String getName();
	
	/**
	 * Get the size required to successfully display this class element
	 * @param control
	 * 		the control the element is drawn on
	 * @param wHint
	 * 		the width required to draw the object
	 * @param hHint
	 * 		the height required to draw the object
	 * 
	 * @return
	 * 		Point value of the x and y bounds needed to draw this element
	 */
	Point computeSize(Composite control, int wHint, int hHint); 
	
	/**
	 * Get accessible description of this object
	 * 
	 * @return
	 * 		The accessible description of this object
	 */
	public String getAccessibleDescription();
	
	/**
	 * Get accessible name of this object
	 * 
	 * @return
	 * 		The accessible name of this object
	 */
	public String getAccessibleName();

	/**
	 * Indicate that this UserData represents a selected member of the list
	 */
	void setIsSelected(boolean b);
	
	/**
	 * Determine if this member is selected or not
	 * @return
	 * 		a boolean value representing true or false if the element is selected
	 */
	boolean isSelected();

	/**
	 * Handle a key up event from the parent Composite
	 * @param event
	 * 		the SWT Event object
	 */
	void keyUp(Event event);
	
	/**
	 * Handle the key down event from the parent Composite
	 * @param event
	 * 		the SWT Event object
	 */
	void keyDown(Event event);
	
	/**
	 * Handle the tab previous request event for accessibility
	 */
	boolean tabPrevious();
	
	/**
	 * Handle the tab next request event for accessibility
	 */
	boolean tabNext();
	
	/**
	 * Handle a double click down event from the parent Composite
	 */
	void doubleClick();

	/**
	 * Handle the mouse down event from the parent Composite or local control
	 * @param e
	 * 		the MouseEvent object from the SWT event
	 */
	boolean mouseDown(MouseEvent e);

	/**
	 * Handle the mouse up event from the parent Composite
	 * @param e
	 * 		the MouseEvent object from the SWT event
	 */
	boolean mouseUp(MouseEvent e);

	/**
	 * Handle a mouse move event from the parent Composite
	 * @param event
	 * 		the MouseEvent object from the SWT event
	 */
	void mouseMove(MouseEvent event);

	/**
	 * Handle this object gaining focus
	 */
	void focusGained(FocusEvent e);
	
	/**
	 * Handle this object losing focus
	 */
	void focusLost(FocusEvent e);

	/**
	 * Paint the object
	 * @param selected 
	 * 		whether the object is drawn as selected
	 */
	void paint(Composite composite, GC gc, boolean selected);

	/**
	 * Takes no control, unlike deRegisterControl, so it applies to the element as a whole rather
	 * than to one registered control.
	 */
	void dispose();

	
}
