/*
 * Runs a stand-alone tool as an external process and turns the runner's callbacks into calls on
 * the inherited status listener.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.AbstractStandAloneToolAdapter;
import com.ibm.esupport.tools.ParameterValidationException;

import java.util.HashMap;

public class StandAloneToolLauncherAdapter extends AbstractStandAloneToolAdapter {

	protected ExternalProcessRunner runner;

	public void validateInputParameters(HashMap params) throws ParameterValidationException {

	}

	
	/**
	 * Each launch creates a fresh runner, so terminate and the callbacks act on the process from
	 * the latest launch.
	 */
	public void launch() {
        runner = new ExternalProcessRunner(new ProcessListener());
		runner.startProcess(commandLine, workingDir);
	}

	public void terminate() {
		runner.killProcess();
	}

	private class ProcessListener implements IExternalProcessRunnerListener {

		public void processStarted() {
			statusListener.toolStarted();
		}

		/**
		 * The exit code is copied into the inherited field before the status listener hears of the
		 * finish.
		 */
		public void processFinished() {
			exitCode = runner.getExitCode();
			statusListener.toolFinished(exitCode);
		}

		public void processErrorStreamContainsData() {
			statusListener.toolsErrorStreamBytes(runner.getBytesFromErrorStream());
		}

		/**
		 * Each notification drains the runner's buffer, passing on only the bytes written since
		 * the last drain.
		 */
		public void processOutputStreamContainsData() {
			statusListener.toolsOutputStreamBytes(runner.getBytesFromOutputStream());
		}

		public void processFailed() {
			statusListener.toolFailure(runner.getProcessException());
		}

	}
}
