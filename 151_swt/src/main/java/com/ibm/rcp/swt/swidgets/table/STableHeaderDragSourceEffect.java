/*
 * Builds the image shown while a column header is dragged. On start it copies a strip of the
 * header, centred on the pointer, into an Image. It frees that image when the drag finishes or
 * when the next drag starts.
 */
package com.ibm.rcp.swt.swidgets.table;

import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Shows the dragged column header under the pointer while a column is dragged: an image of the
 * header strip where the drag started.
 */
class STableHeaderDragSourceEffect extends DragSourceEffect {

	private final STableHeader header;

	private Image dragImage;

	STableHeaderDragSourceEffect(STableHeader header) {
		super(header);
		this.header = header;
	}

	public void dragStart(DragSourceEvent event) {
		// Frees any image still held from an earlier drag, so at most one image is alive at a
		// time.
		disposeImage();
		STableColumn column = header.getParentTable().getVisualColumn(new Point(event.x, event.y));
		Rectangle area = header.getClientArea();
		int width = column != null ? Math.max(1, column.getWidth()) : Math.max(1, Math.min(area.width, 100));
		int height = Math.max(1, area.height);
		// Centres the strip on the pointer and clamps it at the left edge. With event.x 250 and
		// width 80, x is 210; with event.x 20, x is 0.
		int x = Math.max(0, event.x - width / 2);
		dragImage = new Image(header.getDisplay(), width, height);
		GC gc = new GC(header);
		gc.copyArea(dragImage, x, 0);
		gc.dispose();
		// The image is kept in dragImage rather than disposed here, because it must stay valid for
		// as long as the drag shows it.
		event.image = dragImage;
	}

	public void dragFinished(DragSourceEvent event) {
		disposeImage();
	}

	private void disposeImage() {
		if (dragImage != null && !dragImage.isDisposed()) {
			dragImage.dispose();
		}
		dragImage = null;
	}
}
