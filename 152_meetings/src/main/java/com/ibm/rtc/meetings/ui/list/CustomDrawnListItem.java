package com.ibm.rtc.meetings.ui.list;

import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * <p>
 * The CustomDrawnListItem is the widget that goes in {@link CustomDrawnList}s.
 * This is the list item that is drawn and then delegated to draw the item
 * {@link CustomDrawnListDataContainer}. The item listens to the events and
 * delegates them to the container.
 * 
 */
public class CustomDrawnListItem extends Canvas implements PaintListener,
		DisposeListener, FocusListener {

	// this is the container that is being represented by this item.
	private CustomDrawnListDataContainer associatedContainer = null;

	// true if this is an element with an even index
	private boolean isEven = false;

	/**
	 * Constructor that takes in a parent and a boolean flag indicating whether
	 * the container is an even element in the list.
	 * 
	 * 
	 * @param parent the composite that the item is in.
	 * @param isEven flag indicating whether this is an even element.
	 */
	public CustomDrawnListItem(Composite parent, boolean isEven) {
		// Paints into an offscreen buffer so repeated redraws on focus and selection changes do
		// not flicker.
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(this);
		addDisposeListener(this);

		// register the focus events
		parent.addFocusListener(this);
		this.isEven = isEven;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point pt = null;
		// An item without content, or a container returning null, measures 0 by 0.
		if (associatedContainer != null) {
			pt = associatedContainer.computeSize(this, wHint, hHint);
		}
		if (pt == null) {
			pt = new Point(0, 0);
		}
		return pt;
	}

	/**
	 * Get the Accessible Description of the item
	 * 
	 * @return the accessible Description
	 */
	public String getAccessibleDescription() {
		return associatedContainer.getAccessibleDescription();
	}

	/**
	 * Get the Accesible name of the item
	 * 
	 * @return the accessible name.
	 * 
	 */
	public String getAccessibleName() {
		return associatedContainer.getAccessibleName();
	}

	/**
	 * Set the content of this item -- this will change the container content
	 * for the item
	 */
	public void setContent(CustomDrawnListDataContainer content) {
		// Deregisters from the old container before registering with the new one, so a container
		// never keeps a control that no longer shows it.
		if (associatedContainer != null) {
			associatedContainer.deRegisterControl(this);
		}
		associatedContainer = content;
		if (associatedContainer != null) {
			associatedContainer.registerControl(this);
		}
	}

	/**
	 * Get the content of the item.
	 */
	public CustomDrawnListDataContainer getContent() {
		return associatedContainer;
	}

	/**
	 * mark the item which this listItem represents to be selected or not. This
	 * will change the way the item renders.
	 */
	public void setIsSelected(boolean isSelected) {
		// These delegates require content to have been set.
		associatedContainer.setIsSelected(isSelected);
	}

	/**
	 * Return if this item is selected.
	 */
	public boolean isSelected() {
		return associatedContainer.isSelected();
	}

	/**
	 * Handle keyUp on a specific item
	 */
	public void keyUp(Event e) {
		associatedContainer.keyUp(e);
	}

	// Convenience methods -- Simply delegate everything to the container

	public boolean tabPrevious() {
		return associatedContainer.tabPrevious();
	}

	public boolean tabNext() {
		return associatedContainer.tabNext();
	}

	public void keyDown(Event e) {
		associatedContainer.keyDown(e);
	}

	public void doubleClick() {
		associatedContainer.doubleClick();
	}

	public boolean mouseUp(MouseEvent e) {
		return associatedContainer.mouseUp(e);
	}

	public boolean mouseDown(MouseEvent e) {
		return associatedContainer.mouseDown(e);
	}

	public void mouseMove(MouseEvent e) {
		associatedContainer.mouseMove(e);
	}

	public void focusGained(FocusEvent e) {
		associatedContainer.focusGained(e);
		// Calling redraw on a disposed widget throws, and focus events can still arrive while the
		// item is being torn down.
		if (!isDisposed()) {
			redraw();
		}
	}

	public void focusLost(FocusEvent e) {
		associatedContainer.focusLost(e);
		if (!isDisposed()) {
			redraw();
		}
	}

	public void widgetDisposed(DisposeEvent e) {
		handleWidgetDisposed();
	}

	public void paintControl(PaintEvent e) {
		GC graphics = e.gc;
		associatedContainer.paint(this, graphics, isEven);
	}

	public void setIsEven(boolean isEven) {
		this.isEven = isEven;
	}

	/**
	 * Called when the widget is disposed in order to ensure that any resources
	 * held are cleaned up and that any listeners are deregistered.
	 */
	public void handleWidgetDisposed() {
		// Disposing the item also disposes its container, so the item owns it. The reference is
		// cleared so the container is never deregistered or disposed twice.
		if (associatedContainer != null) {
			associatedContainer.deRegisterControl(this);
			associatedContainer.dispose();
			associatedContainer = null;
		}
		// When the list itself is being disposed, the parent may already be gone.
		if (getParent() != null && !getParent().isDisposed()) {
			getParent().removeFocusListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("CustomDrawnListItem");
		if (associatedContainer != null) {
			buff.append(" {");
			buff.append(associatedContainer.getName());
			buff.append("}");
		}
		return buff.toString();

	}

}
