// Stand-in for the platform's shutdown listener that is also asked when one personality (a set of
// windows) shuts down while the program goes on.
package com.ibm.rcp.platform;

public interface IShutdownListener2 extends IShutdownListener {

	/** Returns false to ask that the personality's shutdown not go on. */
	public boolean handlePersonalityShutdown(String personality);
}
