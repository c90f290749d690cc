package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Paints one margin item per visible row, then fills the space below the last row and the strip
 * under the table's horizontal scroll bar.
 */
class STableMarginBody extends org.eclipse.swt.widgets.Canvas {
	private STable parentTable = null;

	private STableMargin parentMargin = null;

	public STableMarginBody(Composite parent, int style) {
		super(parent, style);
		parentMargin = (STableMargin) parent;
		parentTable = parentMargin.getParentTable();
	}

	/**
	 * The size follows the hints exactly; the real size comes from the margin's layout.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint, hHint);
	}

	public STable getParentTable() {
		return this.parentTable;
	}

	STableMargin getParentMargin() {
		return this.parentMargin;
	}
/**
 * Paints the margin items of the visible table items and fills the
 * remaining background of the margin body.
 */
	void paint(Event event) {
		STable table = getParentTable();

		//get skin of table for paint
		Skin skin = table.getSkin();

		STableMarginItem marginItem = null;
		Image image = null;
		GC imageGC = null;
		boolean doOffScreen = false;

		GC gc = event.gc;
		
		// An empty damaged area needs no painting.
		if (event.width == 0 || event.height == 0) return;

		Rectangle rect = new Rectangle(event.x, event.y, event.width,
				event.height);

		if (table.getTallestRow() == 0)
			doOffScreen = false;
		if (doOffScreen) {
			Rectangle imageBound = new Rectangle(0, 0, event.width, table
					.getTallestRow());
			image = new Image(getDisplay(), imageBound.width, imageBound.height);
			imageGC = new GC(image);
			gc = imageGC;
			rect.x = 0;
			rect.y = 0;
			rect.width = imageBound.width;
			rect.height = imageBound.height;

		}

		// y accumulates the item heights starting at the top item
		int y = 0;
		STableItem topItem = parentTable.getTopItem();
		if (topItem != null) {
			ListIterator it = table.getItemListIterator(topItem);
			while (it.hasNext()) {
				STableItem item = (STableItem) it.next();

				// Stops once y passes the bottom of the damaged area; rows above it only advance
				// y.
				if (y > event.y + event.height)
					break;

				marginItem = item.getMarginItem();
				if (marginItem == null) { //item may be just created, 'renew' it
					item.initStatus();
					marginItem = item.getMarginItem();
				}
				int h = item.getHeight();
				// if current item show in the drawableRect
				if (y + h > event.y) {

					Rectangle bound = null;
					bound = table.getItemBounds(item);
					Rectangle tempRectBound = new Rectangle(0, 0, parentMargin
							.getWidth(), bound.height);

					Rectangle tempRect = new Rectangle(0, y, tempRectBound.width, tempRectBound.height);
					
					//update the margin item bounds
					marginItem.setBounds(tempRect);
	
					if (!doOffScreen) {
						tempRectBound.y = y;
					}
					
					marginItem.paint(gc, tempRectBound);

					if (doOffScreen && image != null && !image.isDisposed()) {

						int w = tempRect.height;

						if (w > image.getBounds().height)
							w = image.getBounds().height;
						int z = event.width;

						if (z > image.getBounds().width)
							z = image.getBounds().width;

						event.gc.drawImage(image, 0, 0, z, w, tempRect.x, y,
								tempRect.width, tempRect.height);
					}
				}

				y += h;
			}
		}

		if (doOffScreen) {
			if (imageGC != null)
				imageGC.dispose();
			if (image != null)
				image.dispose();
		}

		// fill the area below the last item
		if (event.y + event.height >= y) {
			event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			rect.x = event.x;
			rect.y = Math.max(event.y, y);
			rect.width = event.width;
			if (event.y >= y)
				rect.height = event.height;
			else
				rect.height = event.height - (y - event.y);

			if (skin != null) {
				AbstractSkinInfo info = new STableSkinInfo();
				info.part = 18;
				info.state = 0;
				skin.drawBackground(event.gc, rect, info);
			} else {
				event.gc.fillRectangle(rect);
			}
		}

		// if there is hHorizontalScrollBar, fill its the background
		ScrollBar swtBar = getParentTable().getBody().getHorizontalBar();

		if (swtBar != null && swtBar.isVisible()) {
			int size = swtBar.getSize().y;
			// Example: a body 200 high with a 16 pixel bar repaints the strip only when the
			// damaged area reaches below 184. The strip is the bottom 16 pixels of the body.
			if (event.y + event.height > this.getBounds().height - size) {
				rect.x = event.x;
				rect.y = this.getBounds().height - size;
				rect.width = event.width;
				rect.height = size;

				if (skin != null) {
					AbstractSkinInfo info = new STableSkinInfo();
					info.part = 18;
					info.state = 0;

					skin.drawBackground(event.gc, rect, info);
				} else {
					event.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					event.gc.fillRectangle(rect);
				}
			}
		}

	}

}
