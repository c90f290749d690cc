/*
 * Menu action that runs an optional-update search when triggered and inherits its enablement
 * handling from PluginUpdateAction.
 */
package com.ibm.collaboration.realtime.update.actions;

import com.ibm.collaboration.realtime.update.scheduler.OptionalUpdateSearchJob;
import com.ibm.collaboration.realtime.update.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;

public class FindOptionalFeaturesAction extends PluginUpdateAction {
    static final Logger logger = Logger.getLogger(FindOptionalFeaturesAction.class.getName());

    public FindOptionalFeaturesAction() { }

    /**
     * The action has been activated. The argument of the method represents the
     * 'real' action sitting in the workbench UI.
     * 
     * @see IWorkbenchWindowActionDelegate#run
     */
    @Override
		public void run(IAction action) {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer(LogMessages.runningOptionalUpdateJobFromToolsMenu);
            }
            // The job's run method is called directly on the calling thread with a
            // NullProgressMonitor instead of being scheduled. The action therefore blocks until
            // the search returns and reports no progress.
            OptionalUpdateSearchJob job = new OptionalUpdateSearchJob("OptionalUpdateToolsMenuSearch", false);
            job.run(new NullProgressMonitor());
         
    }
    
    
    @Override
    public void runWithEvent(IAction action, Event event) {
        // Event-based calls follow the same path as run.
        run(action);
    }

}
