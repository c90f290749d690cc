package com.ibm.collaboration.realtime.telephony.sut.phonebook.internal.ui;

import com.ibm.csi.IRuntimeDelegate;
import com.ibm.rcp.csiviews.viewers.CSITableViewer;
import com.ibm.rcp.swt.swidgets.table.STable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * ViewerEx that displays the contact in a table
 * 
 * 
 */
public class PhoneBookViewer extends CSITableViewer
{
    /**
     * Multi-select with both scroll bars. Only the parent-only constructor uses it.
     */
    private static int DEFAULT_STYLE = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
    PhoneBookRuntimeDelegate rd;

    /**
     * Constructor
     * 
     * @param table
     *            the STable to be displayed
     */
    public PhoneBookViewer(STable table)
    {
        super(table);
        // Each viewer owns one delegate, and getRuntimeDelegate and checkSort always use that same
        // instance.
        rd = new PhoneBookRuntimeDelegate();
    }

    /**
     * Create a new CSITableViewerEx
     * 
     * @param parent
     *            the parent composite
     * @param style
     *            the SWT/CSITable style bits (e.g. SWT.MULTI)
     */
    public PhoneBookViewer(Composite parent, int style)
    {
        super(parent, style);
        rd = new PhoneBookRuntimeDelegate();
    }

    /**
     * Create a new CSITableViewerEx using DEFAULT_STYLE
     * 
     * @param parent
     *            the parent composite
     */
    public PhoneBookViewer(Composite parent)
    {
        super(parent, DEFAULT_STYLE);
        rd = new PhoneBookRuntimeDelegate();
    }

    @Override
    public void inputChanged(Object input, Object oldInput)
    {
        super.inputChanged(input, oldInput);
    }
    
    /**
     * Refresh the toolbar after a refresh
     * 
     */
    protected void postRefreshUpdateUI()
    {
        // Toolbar enablement is recomputed after every refresh, so the window and its main toolbar
        // must already exist.
        PhoneBookWindowEx.getWindow().getMainToolBar().refresh();
    }

    public IRuntimeDelegate getRuntimeDelegate()
    {
        return rd;
    }

    public void checkSort()
    {
        rd.checkSort();
    }
}
