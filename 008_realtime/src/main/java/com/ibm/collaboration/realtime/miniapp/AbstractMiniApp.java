package com.ibm.collaboration.realtime.miniapp;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * MiniAppViewPart drives the lifecycle in this order: setSite, then init, then createControl on
 * the same instance.
 */
public abstract class AbstractMiniApp {
    /**
     * Null until setSite is called. A mini app found only when its part control is created never
     * gets a site.
     */
    IWorkbenchPartSite site;

    public AbstractMiniApp() {
    }

    /**
     * Creates the SWT contents of the Mini App.
     * 
     * @param parent The parent {@link Composite}
     */
    public abstract Control createControl(Composite parent);

    public IWorkbenchPartSite getSite() {
        return site;
    }

    /**
     * Initialise the MiniApp. This is called before its controls are created.
     * 
     * @throws Exception
     */
    public abstract void init() throws Exception;

    /**
     * Sets whether the mini will start out being visible, or will start out being hidden.
     * 
     * @return <code>true</code> if the miniapp should initially start out being visible, <code>false</code> if the
     *         miniapp should initially start out being hidden.
     */
    public boolean isInitiallyVisible() {
        // Subclasses override this to start hidden; the base class always reports visible.
        return true;
    }
    
    public void setSite(IWorkbenchPartSite site) {
        this.site = site;
    }
}
