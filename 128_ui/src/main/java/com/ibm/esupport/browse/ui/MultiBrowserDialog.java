package com.ibm.esupport.browse.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The MultiBrowseDialog is a dialog Composite which holds Composites
 * which are used to run other browse dialogs. Useful for multiple 
 * technologies in the same dialog.
 * 
 */
public abstract class MultiBrowserDialog extends Dialog {

    /**
     * Create a MultiBrowserDialog for the specified Shell
     * 
     * @param parentShell
     */
    public MultiBrowserDialog(final Shell parentShell) {
        super(parentShell);
        // Adds RESIZE to the inherited shell style; create then sets a minimum size.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    private TabFolder folder = null;

    /**
     * Add a TabItem for each technology we know about
     */
    protected Control createDialogArea(final Composite parent) {
        // Must exist before okPressed, which reads the selected tab from it.
        folder = new TabFolder(parent, SWT.NONE);

        // Tab i is built from getName(i) and getBrowser(i), so the index from getSelection maps
        // back to the same entry.
        for (int idx = 0; idx < getSize(); idx++) {
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(getName(idx));
            Composite page = new Composite(folder,SWT.NONE);
            // Each browser draws into its own page, which becomes the tab's control.
            getBrowser(idx).addWidgets(page);
            item.setControl(page);
        }

        GridData layout = new GridData(GridData.FILL_BOTH);

        folder.setLayoutData(layout);
        return folder;
    }

    /**
     * Stays -1 until OK is pressed. It is set only in okPressed and never reset.
     */
    private int selection = -1;

    protected void okPressed() {
        // Read before super.okPressed closes the dialog and disposes the folder.
        selection = folder.getSelectionIndex();
        super.okPressed();
    }

    /**
     * Return the index of the selected Tab
     * 
     * @return The selected Tab index
     */
    public int getSelection() {
        return selection;
    }

    /**
     * Allow this dialog to be opened bigger if needed
     */
    public void create() {
        super.create();
        /*
         * Force this dialog to be resizeable: limit the minimum size to the
         * initial size.
         */
        Shell shell = getShell();
        // The shell now has its computed initial size. Using that as the minimum lets the user
        // enlarge the dialog but not shrink it below that size.
        shell.setMinimumSize(shell.getSize());
    }

    /**
     * Return the number of TabItems needed
     * 
     * @return The number of dialogs.
     */
    protected abstract int getSize();

    /**
     * Return the name to apply to the specified TabItem
     * 
     * @param idx
     *                The index of the TabItem
     * @return The name to display
     */
    protected abstract String getName(int idx);

    /**
     * Return the Browse implementation for the specified item
     * 
     * @param idx
     *                The index of the TabItem
     * @return An object that implements this interface
     */
    protected abstract IBrowseWidget getBrowser(int idx);
}
