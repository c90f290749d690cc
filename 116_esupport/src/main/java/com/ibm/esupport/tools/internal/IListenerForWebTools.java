/*
 * Callbacks reporting the URL built for a web tool, or its launch failure.
 */
package com.ibm.esupport.tools.internal;

import com.ibm.esupport.tools.IToolAdapter;

public interface IListenerForWebTools {
	void toolURLConstructed(IToolAdapter adapter, String url);
	void toolLaunchFailed(IToolAdapter adapter, Throwable t);
}
