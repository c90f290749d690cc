package com.ibm.collaboration.realtime.filetransfer.p2p;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class Dialog extends org.eclipse.swt.widgets.Dialog
{
    private static final int STYLE_DEFAULT = SWT.DIALOG_TRIM | SWT.MIN;

    private Shell _shell;
    private boolean _blockOnOpen = false;

    /**
     * Creates a dialog with the default style.
     * 
     * @param parent the shell which acts as the dialog's parent.
     */
    public Dialog(Shell parent)
    {
        super(parent);
        construct(STYLE_DEFAULT);
    }// END Dialog

    /**
     * Creates a dialog with the given style.
     * 
     * @param parent the shell which acts as the dialog's parent.
     * @param style the style of the dialog's shell.
     */
    public Dialog(Shell parent, int style)
    {
        super(parent, style);
        construct(style);
    }// END Dialog

    public Image getIcon()
    {
        return _shell.getImage();
    }// END getIcon

    public void setIcon(Image image)
    {
        _shell.setImage(image);
    }// END setIcon

    public String getTitle()
    {
        return _shell.getText();
    }// END getTitle

    public void setTitle(String title)
    {
        _shell.setText(title);
    }// END setTitle

    public boolean isBlockOnOpen()
    {
        return _blockOnOpen;
    }// END isBlockOnOpen

    public void setBlockOnOpen(boolean b)
    {
        _blockOnOpen = b;
    }// END setBlockOnOpen

    public boolean close()
    {
        _shell.close();
        return _shell.isDisposed();
    }// END close

    /**
     * Centers dialog based on the parent window.
     */
    public void center()
    {
        // Moves dialogue to center of parent window.
        Display display = _shell.getDisplay();
        int shellWidth = _shell.getSize().x;
        int shellHeight = _shell.getSize().y;
        Composite parent = _shell.getParent();
        int parentWidth = 0;
        int parentHeight = 0;
        int parentOffsetX = 0;
        int parentOffsetY = 0;
        if (parent == null)
        {
            // With no parent shell, the dialog is centered on the whole display, starting at (0,
            // 0).
            parentWidth = display.getBounds().width;
            parentHeight = display.getBounds().height;
        }// END if
        else
        {
            parentWidth = parent.getSize().x;
            parentHeight = parent.getSize().y;
            parentOffsetX = parent.getLocation().x;
            parentOffsetY = parent.getLocation().y;
        }// END else
        // If the parent is at (100, 50) and is 800x600, a 400x300 shell lands at (300, 200). A
        // shell larger than its parent gets a position left of or above the parent.
        int x = parentOffsetX + (parentWidth - shellWidth) / 2;
        int y = parentOffsetY + (parentHeight - shellHeight) / 2;
        _shell.setLocation(x, y);
    }// END center

    /**
     * Returns the window of the dialog.
     * 
     * @return the dialog's shell.
     */
    public Shell getShell()
    {
        return _shell;
    }// END getShell

    /**
     * Places this Dialog infront of all other SWT forms.
     */
    public void bringToFront()
    {
        // Hiding, minimizing, showing and restoring the shell in this order raises it above other
        // windows before forceActive gives it focus.
        _shell.setVisible(false);
        _shell.setMinimized(true);
        _shell.setVisible(true);
        _shell.setMinimized(false);
        _shell.forceActive();
    }// END bringToFront

    /**
     * Opens the dialog; runs the event loop until the shell is disposed when blocking is enabled.
     */
    public void open()
    {
        // Packing first gives the shell its real size, which center reads.
        _shell.pack();
        center();
        _shell.open();
        if (_blockOnOpen)
        {
            Display display = getParent().getDisplay();
            // When blocking is on, open returns only after the shell is disposed.
            while (!_shell.isDisposed())
            {
                if (!display.readAndDispatch())
                {
                    display.sleep();
                }// END if
            }// END while
         }// END if
    }// END open

    /**
     * Hook for subclasses; does nothing by default.
     */
    protected void onAfterClose()
    {
        // empty
    }// END onAfterClose

    /**
     * Gets called before closing the window. This gives subclasses a chance to force the dialog to
     * remain open.
     * @return true to continue to close.
     */
    protected boolean onBeforeClose()
    {
        return true;
    }// END onBeforeClose

    protected abstract void createContents(Composite composite);

    /**
     * Creates the dialog's shell and its contents.
     */
    private void construct(int style)
    {
        Shell parent = getParent();
        _shell = new Shell(parent, style);
        // The SWT Dialog text is copied into the shell only here; later titles must go through
        // setTitle.
        _shell.setText(getText());
        // This runs from the constructor, so a subclass's own field initializers have not run yet
        // when createContents is called.
        createContents(_shell);
        _shell.addListener(SWT.Close, new Listener()
        {
            public void handleEvent(Event event)
            {
                // Returning false from onBeforeClose vetoes the close, including a close requested
                // through close().
                event.doit = onBeforeClose();
            }// END handleEvent
        } // END Listener()
        );
    }// END construct

}// END Dialog
