/*
 * Callbacks for an integrated tool's lifecycle: its launch with the addresses it was given, its
 * finish, and a launch failure.
 */
package com.ibm.esupport.tools.internal;

import com.ibm.esupport.tools.IToolAdapter;

public interface IListenerForIntegratedTools {
    void toolLaunched(IToolAdapter adapter, String urlHrefForWBI, String baseDocArtifactUrlStringForWMB);
	void toolFinished(IToolAdapter adapter);
	void toolLaunchFailed(IToolAdapter adapter, Throwable t);
}
