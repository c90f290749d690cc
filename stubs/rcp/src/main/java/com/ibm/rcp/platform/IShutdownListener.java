// Stand-in for the platform's shutdown listener: asked before the client shuts down.
package com.ibm.rcp.platform;

public interface IShutdownListener {

	/** Returns false to ask that the shutdown not go on. */
	public boolean handleShutdown();
}
