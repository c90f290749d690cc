package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The piece of the selection margin beside one table item: it paints the item's margin statuses
 * (their images side by side) over the margin item background.
 */
class STableMarginItem {

	private STableMargin parentMargin;

	private STableItem tableItem;

	private Rectangle bounds = new Rectangle(0, 0, 0, 0);

	STableMarginItem(STableMargin parentMargin, int style) {
		this.parentMargin = parentMargin;
	}

	void setParentMargin(STableMargin parentMargin) {
		this.parentMargin = parentMargin;
	}

	void setTableItem(STableItem tableItem) {
		this.tableItem = tableItem;
	}

	Rectangle getBounds() {
		return bounds;
	}

	void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	/**
	 * Redraws this item's strip of the margin body.
	 */
	void redraw() {
		if (parentMargin != null && !parentMargin.isDisposed()) {
			STableMarginBody body = parentMargin.getMarginBody();
			if (body != null && !body.isDisposed()) {
				body.redraw(bounds.x, bounds.y, Math.max(bounds.width, parentMargin.getWidth()), bounds.height, false);
			}
		}
	}

	/**
	 * Paints the item's statuses into rect, each status image centred in its width.
	 */
	void paint(GC gc, Rectangle rect) {
		if (parentMargin == null || parentMargin.isDisposed()) {
			return;
		}
		gc.setBackground(parentMargin.getBackground());
		gc.fillRectangle(rect);
		if (tableItem == null || tableItem.isDisposed()) {
			return;
		}
		TableMarginStatus[] status = tableItem.getStatus();
		if (status == null) {
			return;
		}
		int x = rect.x;
		for (int i = 0; i < status.length; i++) {
			Image image = status[i].getImage();
			if (image != null && !image.isDisposed()) {
				Rectangle ib = image.getBounds();
				gc.drawImage(image, x + (status[i].getWidth() - ib.width) / 2, rect.y + (rect.height - ib.height) / 2);
			}
			x += status[i].getWidth();
		}
	}
}
