/*
 * Forwards each stand-alone tool event to a StandAloneResultView. Each of the five callbacks wraps
 * one view call in an anonymous AsyncPerspectiveRunner, built from the shared workbench and the
 * event's adapter. It then targets the view by StandAloneResultView.viewName and runs through
 * executeInView. The launch callback fills in the view's header, both stream callbacks append to
 * one console, and finish or launch failure set the result area.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.internal.IListenerForStandAloneTools;

import java.io.File;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;

/**
 * This is a relatively trivial class which listens to Stand-Alone Tools
 * and all it basically does is forward each tool event to the StandAloneResultView
 */
public class StandAloneResultListener implements IListenerForStandAloneTools {
	
	/**
	 * Workbench given to every runner this listener creates; set once in the constructor and never
	 * changed.
	 */
	private final IWorkbench bench;
	
	/**
	 * Create a new StandAloneResultListener
	 * @param bench Reference to current workbench
	 */
	public StandAloneResultListener(IWorkbench bench) {
		this.bench = bench;
	}

	public void toolFinished(final IToolAdapter adapter, final int exitCode) {
		// The parameters are final because the anonymous runner's execute method captures them.
		AsyncPerspectiveRunner apr = new AsyncPerspectiveRunner(bench, adapter) {
			/* (non-Javadoc)
			 * @see com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner#execute(org.eclipse.ui.IViewPart, java.lang.String)
			 */
			public void execute(IViewPart view, String viewID) {
				((StandAloneResultView)view).setToolResult(exitCode, adapter.getOutputArtifacts());
			}
		};
		// The view id is set before executeInView; the cast inside execute assumes the view passed
		// in is a StandAloneResultView, otherwise it throws ClassCastException.
		apr.setView(StandAloneResultView.viewName);
		apr.executeInView();
	}

	public void toolLaunchFailed(final IToolAdapter adapter, final Throwable exception) {
		// Here execute reads the runner's own adapter field rather than the captured parameter,
		// and passes the view id as the message for the failure report.
		AsyncPerspectiveRunner apr = new AsyncPerspectiveRunner(bench, adapter) {
			/* (non-Javadoc)
			 * @see com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner#execute(org.eclipse.ui.IViewPart, java.lang.String)
			 */
			public void execute(IViewPart view, String viewID) {
				((StandAloneResultView)view).setLaunchFailed(this.adapter, viewID, exception);
			}
		};
		apr.setView(StandAloneResultView.viewName);
		apr.executeInView();
	}
	
	public void toolLaunched(final IToolAdapter adapter, final File workingDirectory, final String commandString) {
		// Handing the adapter to the view lets its cancel button, dirty flag and dispose act on
		// this run.
		AsyncPerspectiveRunner apr = new AsyncPerspectiveRunner(bench, adapter) {
			/* (non-Javadoc)
			 * @see com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner#execute(org.eclipse.ui.IViewPart, java.lang.String)
			 */
			public void execute(IViewPart view, String viewID) {
				((StandAloneResultView)view).setConsole(adapter, workingDirectory, commandString);
			}
		};
		apr.setView(StandAloneResultView.viewName);
		apr.executeInView();
	}

	public void toolsErrorStreamBytes(final IToolAdapter adapter, final byte[] bytes) {
		// Error bytes go to the same console as output bytes, with no marker telling the two
		// streams apart.
		AsyncPerspectiveRunner apr = new AsyncPerspectiveRunner(bench, adapter) {
			/* (non-Javadoc)
			 * @see com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner#execute(org.eclipse.ui.IViewPart, java.lang.String)
			 */
			public void execute(IViewPart view, String viewID) {
				((StandAloneResultView)view).consoleAppend(bytes);
			}
		};
		apr.setView(StandAloneResultView.viewName);
		apr.executeInView();
	}

	public void toolsOutputStreamBytes(final IToolAdapter adapter, final byte[] bytes) {
		// Same as the error-stream callback; only the source stream differs.
		AsyncPerspectiveRunner apr = new AsyncPerspectiveRunner(bench, adapter) {
			/* (non-Javadoc)
			 * @see com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner#execute(org.eclipse.ui.IViewPart, java.lang.String)
			 */
			public void execute(IViewPart view, String viewID) {
				((StandAloneResultView)view).consoleAppend(bytes);
			}
		};
		apr.setView(StandAloneResultView.viewName);
		apr.executeInView();
	}
}
