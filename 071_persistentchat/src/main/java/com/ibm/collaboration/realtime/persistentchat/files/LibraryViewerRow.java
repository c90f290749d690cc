/*
 * Wraps one LibraryItem as a JFace ViewerRow; LibraryListViewer reuses a single instance and
 * points it at different items through setItem. Only getItem and setText do work, passing label
 * text on to the item. The other getters return null or 0, and the other setters ignore their
 * values.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

public class LibraryViewerRow extends ViewerRow{
	private LibraryItem item;

	public LibraryViewerRow(LibraryItem item) {
		this.item = item;
	}
	
	
	public Object clone() {
		return null;
	}

	
	public Color getBackground(int columnIndex) {
		return null;
	}

	
	public Rectangle getBounds() {
		return null;
	}

	
	public Rectangle getBounds(int columnIndex) {
		return null;
	}

	
	public int getColumnCount() {
		return 0;
	}

	
	public Control getControl() {
		return null;
	}

	
	public Object getElement() {
		return null;
	}

	
	public Font getFont(int columnIndex) {
		return null;
	}

	
	public Color getForeground(int columnIndex) {
		return null;
	}

	
	public Image getImage(int columnIndex) {
		return null;
	}

	
	public Widget getItem() {
		return item;
	}

	
	public ViewerRow getNeighbor(int columnOffset, boolean forward) {
		return null;
	}

	
	public String getText(int columnIndex) {
		return null;
	}

	
	public TreePath getTreePath() {
		return null;
	}

	
	public void setBackground(int columnIndex, Color color) {
		//Ignore
	}

	
	public void setFont(int columnIndex, Font font) {
		//Ignore	
	}

	
	public void setForeground(int columnIndex, Color color) {
		//Ignore			
	}

	
	public void setImage(int columnIndex, Image image) {
		//Ignore		
	}

	
	/**
	 * columnIndex is not read, so text for any column goes to the one wrapped item.
	 */
	public void setText(int columnIndex, String text) {
		item.setText(text);
	}
	
	/**
	 * Lets the viewer point this row at another item instead of making a new row.
	 */
	public void setItem(LibraryItem item) {
		this.item = item;
	}

}
