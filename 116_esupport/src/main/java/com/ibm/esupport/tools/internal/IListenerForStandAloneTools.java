/*
 * Callbacks for a tool run as an external process: its launch with working directory and command
 * line, its exit code, a failure, and chunks of its standard output and error.
 */
package com.ibm.esupport.tools.internal;

import com.ibm.esupport.tools.IToolAdapter;

import java.io.File;

public interface IListenerForStandAloneTools {
    void toolLaunched(IToolAdapter adapter, File workingDir, String commandLine);
	void toolFinished(IToolAdapter adapter, int exitCode);
	void toolLaunchFailed(IToolAdapter adapter, Throwable t);
	void toolsOutputStreamBytes(IToolAdapter adapter, byte[] bytes);
	void toolsErrorStreamBytes(IToolAdapter adapter, byte[] bytes);
}
