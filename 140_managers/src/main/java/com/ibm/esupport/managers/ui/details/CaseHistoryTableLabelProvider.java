package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.IEvent;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for displaying Case History
 */
public class CaseHistoryTableLabelProvider implements ITableLabelProvider {

    /**
     * Added to the column index before the switch; with shift 1, column 0 shows the message, for
     * tables that have no date column.
     */
    private int shift = 0;
    private boolean showComponentName = true;

    /**
     * @see ITableLabelProvider#getColumnImage(Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // No column has an image.
        return null;
    }

    /**
     * @see ITableLabelProvider#getColumnText(Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        IEvent event = (IEvent) element;

        // Any index that falls outside 0 and 1 after the shift gives null text, for example column
        // 1 with shift 1.
        switch (columnIndex + shift) {
        case 0:
            // This uses the single shared SimpleDateFormat, which is not thread-safe, so labels
            // must be built on one thread.
            return DetailsViewManager.sdf.format(event.getDate());
        case 1: // optional component name followed by the message
            // Component "Agent" and message "started" give "Agent: started".
            String message = (showComponentName ? event.getComponent() + ": " : "");
            message += event.getMessage();
            return message;
        }
        return null;
    }

    /**
     * @see ILabelProvider#addListener(ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
        // none
    }

    /**
     * @see ILabelProvider#dispose()
     */
    public void dispose() {
        // none
    }

    /**
     * @see ILabelProvider#isLabelProperty(Object, String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // Returning true means any property change makes the viewer update the label.
        return true;
    }

    /**
     * @see ILabelProvider#removeListener(ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
        // none
    }

    /**
     * set the offset added to the column index
     * 
     * @param shift
     */
    public void setColumnShift(int shift) {
        this.shift = shift;
    }

    /**
     * set show component name
     * 
     * @param show
     */
    public void setShowComponentName(boolean show) {
        showComponentName = show;
    }
}
