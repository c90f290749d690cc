package com.ibm.collaboration.realtime.imhub.topmatter.actions;

import org.eclipse.jface.action.Action;

public class TopMatterActionDelegate3
    extends Action {

    Action action;

    public TopMatterActionDelegate3(String text,
                                   Action action) {
        super(text);
        this.action = action;
    }

    /**
     * This method is called by the framework, then calls the wrapped
     * action's run method.
      */
    @Override
    public void run() {
        // Only run is forwarded. Enablement, checked state and image are not copied from the
        // wrapped action.
        action.run();
    }

}
