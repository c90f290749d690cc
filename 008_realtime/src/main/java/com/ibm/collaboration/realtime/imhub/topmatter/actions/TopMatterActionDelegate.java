package com.ibm.collaboration.realtime.imhub.topmatter.actions;

import com.ibm.collaboration.realtime.imhub.workbench.ImHubActionBarAdvisor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * An Action that forwards to an object implementing the
 * org.eclipse.ui.IWorkbenchWindowActionDelegate interface.
 */
public class TopMatterActionDelegate
    extends Action {

    /**
     * Package-private and never null-checked. A null delegate fails with a NullPointerException in
     * run or dispose.
     */
    IWorkbenchWindowActionDelegate delegate;

    /**
     * Constructs a modified Action that connects an external class implementing the associated
     * interface to the framework action
     *
     * @param text static description text label
     * @param delegate the external action delegate
     * @param initDelegate whether to initialize the delegate with the workbench window
     */
    public TopMatterActionDelegate(String text,
                                   IWorkbenchWindowActionDelegate delegate,
                                   boolean initDelegate) {
        super(text);
        this.delegate = delegate;
        if(initDelegate) {
            // The advisor singleton is read during construction, so it must exist before this
            // action is built.
            delegate.init(ImHubActionBarAdvisor.getInstance().getWorkBenchWindow());
        }
    }

    /**
     * This method is called by the framework, then calls the external delegate's run method to
     * execute the function process selected by the action label.
     */
    @Override
    public void run() {
        // The delegate gets this wrapper as its IAction, so enablement or text it sets shows on
        // this action.
        delegate.run(this);
    }

    /**
     * Disposes the external delegate.
    */
    public void dispose() {
        // Action has no dispose of its own, so JFace never calls this. Whoever creates the wrapper
        // must.
        delegate.dispose();
    }
}
