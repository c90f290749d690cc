package com.ibm.collaboration.realtime.imhub;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ImHubTreeViewer extends TreeViewer {

    public ImHubTreeViewer(Composite parent) {
        super(parent);
    }

    public ImHubTreeViewer(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Runs the update synchronously on the display thread instead of
     * preserving the selection.
     */
    @Override
    protected void preservingSelection(Runnable updateCode) {
        // Blocks the caller until the display thread has run the update. The selection is not
        // saved and restored around it.
        Display.getDefault().syncExec(updateCode);
    }

}
