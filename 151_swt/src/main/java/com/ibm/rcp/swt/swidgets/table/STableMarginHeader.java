/*
 * Paints the header piece that sits above the margin body. Its height is read from the table's
 * header height on each computeSize. With a skin set, painting goes through the skin. Otherwise it
 * fills the area and draws top, bottom and left edge lines in header colors, which are replaced by
 * system list colors in high-contrast mode. The colors come from an STableConstants instance that
 * this header creates and disposes.
 */
package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class STableMarginHeader extends org.eclipse.swt.widgets.Canvas {
	private STableMargin parentMargin = null;

	private STable parentTable = null;

	/**
	 * Last header height read from the table; onHeaderPaint compares it with the table's value to
	 * detect a change.
	 */
	private int height;
	
	STableConstants _tableConstants = new STableConstants();
	Color normalBK = _tableConstants.getTableHeaderNormalBKColor();
	Color normaltopEdgeColor = _tableConstants.getTableHeaderNormalTopEdgeColor();
	Color normalBottomEdgeColor = _tableConstants.getTableHeaderNormalBottomEdgeColor();
	Color normalLeftEdgeColor = _tableConstants.getTableHeaderNormalLeftEdgeColor();
	
	public STableMarginHeader(Composite parent, int style) {
		super(parent, style);
		parentMargin = (STableMargin) parent;
		parentTable = parentMargin.getParentTable();
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		setHeight(parentTable.getHeaderHeight());

	   return new Point(wHint, height);
	}

	void setHeight(int height) {
		this.height = height;
	}

	int getHeight() {
		return this.height;
	}

	void paint(Event event) {

		Skin skin = parentTable.getSkin();

		GC gc = event.gc;

		STableSkinInfo skinInfo = null;
		// Paints within the header's own bounds rather than the event's damaged area.
		Rectangle rect =  new Rectangle(getBounds().x, getBounds().y, getBounds().width, getBounds().height);
	
		if (skin != null) {
			skinInfo = new STableSkinInfo();
			skinInfo.part = 20;

			skin.drawBackground(gc, rect, skinInfo);
			skinInfo.part = 6;
			skinInfo.state = 0;
			skin.drawBorder(gc, rect, skinInfo);           
		}else{
			gc.setForeground(this.normalBK);
			gc.setBackground(this.normalBK);
			if(parentTable.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				gc.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			}
			// Inset by one pixel on each side; both gradient colors are the same, so the fill is
			// flat.
			gc.fillGradientRectangle(rect.x + 1, rect.y +1, rect.width - 2, rect.height - 2, true);
			
			//top edge
			gc.setForeground(this.normaltopEdgeColor);
			if(parentTable.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			}
			gc.drawLine(rect.x,rect.y, rect.x + rect.width, rect.y);
			
			//bottom edge
			gc.setForeground(this.normalBottomEdgeColor);
			if(parentTable.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			}
			gc.drawLine(rect.x,rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height -1);
			
			//edge at the left side
			gc.setForeground(this.normalLeftEdgeColor);
			if(parentTable.isHighContrast){
				gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
			}
			// Only the top, bottom and left edges are drawn; there is no right edge line.
			gc.drawLine(rect.x, rect.y+1, rect.x, rect.y + rect.height -1);					
		}	
	}
	
	public STableMargin getParentMargin() {
		return parentMargin;
	}
	
	/**
	 * Disposes the widget first, then the constants object that supplies the paint colors.
	 */
	public void dispose() {
		super.dispose();
		_tableConstants.dispose();
		
	}

}
