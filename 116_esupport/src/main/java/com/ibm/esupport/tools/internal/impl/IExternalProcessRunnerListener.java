/*
 * Callbacks that ExternalProcessRunner fires on process start, finish, start failure, and new
 * output or error data.
 */
package com.ibm.esupport.tools.internal.impl;

public interface IExternalProcessRunnerListener {
	public void processStarted();
	public void processFinished();
	public void processFailed();
	public void processOutputStreamContainsData();
	public void processErrorStreamContainsData();
}
