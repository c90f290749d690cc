package com.ibm.collaboration.realtime.imhub;

import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.STable;

import org.eclipse.swt.widgets.Display;

/**
 * The contact list's table viewer. Like ImHubTreeViewer, it runs updates on the display thread
 * without keeping the selection around them.
 */
public class ImHubTableViewer extends TableViewer {

    public ImHubTableViewer(STable table) {
        super(table);
    }

    @Override
    protected void preservingSelection(Runnable updateCode) {
        Display.getDefault().syncExec(updateCode);
    }
}
