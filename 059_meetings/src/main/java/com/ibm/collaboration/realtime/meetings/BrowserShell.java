/*
 * Opens an 800 by 600 top-level window whose only child is an embedded browser filling it, loaded
 * with a fixed start page. setUrl sends that browser to the given address, shows the address as
 * the window title, and also asks ExplorerWindow to launch a browser for the same address. main
 * runs the window on its own with a local event loop.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shell class for browser.
 * 
 */
public class BrowserShell extends Shell
{
    /**
     * Created in createContents during construction; setUrl depends on it being set.
     */
    private Browser _browser;
    // Logger
    private static final Logger logger = Logger.getLogger(BrowserShell.class.getPackage().getName());

    /**
     * Pumps events until the shell is disposed, sleeping when the queue is empty. Any exception
     * ends the loop and is logged at WARNING.
     */
    public static void main(String[] args)
    {
        try {
            Display display = Display.getDefault();
            BrowserShell shell = new BrowserShell();
            shell.open();
            shell.layout();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
        catch (Exception e) {
        	if (logger.isLoggable(Level.WARNING)) {
       		logger.log(Level.WARNING, e.getMessage(), e);
        }
        }
    }

    public BrowserShell()
    {
        // Uses the display from DisplayLoop with standard trim and builds the contents at once.
        super(DisplayLoop.getDisplay(), SWT.SHELL_TRIM);
        
        createContents();
        
    }
    
    protected void createContents()
    {
        setSize(800, 600);
        setLayout(new FillLayout());
        _browser = new Browser(this, SWT.NONE);
        _browser.setUrl("http://www.eclipse.org");
    }
    
    /**
     * Navigates to the URL
     * @param uri
     */
    public void setUrl(String uri)
    {
        _browser.setUrl(uri);
        
        // update title with the URL
        setText(uri);
        
        ExplorerWindow.launchBrowser("opening testMeeting window", uri);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Widget#checkSubclass()
     */
    protected void checkSubclass()
    {
    }
}
