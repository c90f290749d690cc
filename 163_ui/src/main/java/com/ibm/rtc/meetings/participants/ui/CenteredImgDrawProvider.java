package com.ibm.rtc.meetings.participants.ui;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

/**
 * CenteredImgDrawProvider allows images to be centered in cells renderers such as the table
 * provider.
 * 
 */
public abstract class CenteredImgDrawProvider extends OwnerDrawLabelProvider {

    /**
     * Fixed padding on images that are drawn in this table
     */
    protected static final int IMAGE_PADDING = 6;

    private static final Logger logger = Logger.getLogger(CenteredImgDrawProvider.class.getName());

    protected CenteredImgDrawProvider() {
    }

    /**
     * Row height is not changed here; it is left to the table and other MeasureItem listeners.
     */
    @Override
    protected void measure(Event event, Object element) {
        // no op
    }

    @Override
    protected void paint(Event event, Object element) {
        // The guard avoids logging calls on every paint unless FINEST is enabled.
        if (logger.isLoggable(Level.FINEST)) {
            logger.entering(CenteredImgDrawProvider.class.getName(), "paint");
        }

        Image image = null;
        if (element != null) {
            image = getImage(element);
        }

        // Disposed images are skipped, since drawing them would fail.
        if (image != null && !image.isDisposed()) {
            // Get the bounding rectangle of the item
            TableItem item = (TableItem) (Object) event.item;
            Rectangle bounds = item.getBounds(event.index);
            Rectangle imageBounds = image.getBounds();

            // Center the image
            // Bind the center to > 0 in case the column has no width
            bounds.width /= 2;
            bounds.width -= imageBounds.width / 2;
            bounds.height /= 2;
            bounds.height -= imageBounds.height / 2;
            int x = bounds.width > 0 ? bounds.x + bounds.width : bounds.x;
            int y = bounds.height > 0 ? bounds.y + bounds.height : bounds.y;

            // Draw the image
            event.gc.drawImage(image, x, y);
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(CenteredImgDrawProvider.class.getName(), "paint");
        }
    }

    /**
     * Abstract method that subclasses overwrite to specify the image to draw for the
     * element.
     * 
     * @param element
     * @return the image or null
     */
    abstract protected Image getImage(Object element);

    private boolean anyRowHasImage(TableItem[] items) {
        for (TableItem other : items) {
            Object data = other.getData();
            if (data != null && getImage(data) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void update(ViewerCell cell) {
        // Each cell update resizes the whole column; a row without an image only hides the
        // column when no row in the table has one.
        // For example, a 16px image gives 16 + 6 = 22.
        super.update(cell);

        int columnIndex = cell.getColumnIndex();
        if ((Object) cell.getItem() instanceof TableItem) {
            TableItem item = (TableItem) (Object) cell.getItem();
            if (cell.getElement() != null) {
                Image image = getImage(cell.getElement());
                if (image != null) {
                    Rectangle imageBounds = image.getBounds();
                    item.getParent().getColumn(columnIndex).setWidth(imageBounds.width + IMAGE_PADDING);
                } else if (!anyRowHasImage(item.getParent().getItems())) {
                    // No row has an image, so just hide the column
                    item.getParent().getColumn(columnIndex).setWidth(0);
                }
            }
        }
    }
}
