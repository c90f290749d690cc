package com.ibm.collaboration.realtime.imhub.topmatter.actions;

import com.ibm.collaboration.realtime.imhub.workbench.ImHubActionBarAdvisor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class TopMatterActionDelegate2
    extends Action {

    /**
     * Must implement IActionDelegate2 (cast in both constructors) and
     * IWorkbenchWindowActionDelegate (cast in run, dispose and when initDelegate is true).
     * Otherwise a ClassCastException is thrown.
     */
    private Object delegate;

    public TopMatterActionDelegate2(String text,
                                   Object delegate,
                                   boolean initDelegate) {
        super(text);
        this.delegate = delegate;
        // In both constructors the window init, when requested, runs before init(this).
        if(initDelegate) {
            ((IWorkbenchWindowActionDelegate)this.delegate).init(ImHubActionBarAdvisor.getInstance().getWorkBenchWindow());
        }
        ((IActionDelegate2)this.delegate).init(this);
    }

    public TopMatterActionDelegate2(String text,
    								Object delegate,
    								boolean initDelegate,
    								String id)
   {
    	super(text);
    	this.delegate = delegate;
    	// Set before the delegate's init calls so the delegate already sees this action's id.
    	setId(id);
    	if(initDelegate) {
    		((IWorkbenchWindowActionDelegate)this.delegate).init(ImHubActionBarAdvisor.getInstance().getWorkBenchWindow());
    	}
    	((IActionDelegate2)this.delegate).init(this);
    }

    /**
     * This method is called by the framework, then calls the external
     * delegate's run method to execute the function process selected
     * by the action label.
      */
    @Override
    public void run() {
        ((IWorkbenchWindowActionDelegate)delegate).run(this);
    }

    /**
     * A menu item runs the action with its event, which the delegate takes as IActionDelegate2
     * does from the workbench, in place of run.
     */
    @Override
    public void runWithEvent(Event event) {
        ((IActionDelegate2)delegate).runWithEvent(this, event);
    }

    /**
     * Disposes the external delegate.
    */
    public void dispose() {
        ((IWorkbenchWindowActionDelegate)delegate).dispose();
    }
}
