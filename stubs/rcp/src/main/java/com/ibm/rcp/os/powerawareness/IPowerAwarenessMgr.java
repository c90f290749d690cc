// Stand-in for the platform's power-awareness API: registration of power event listeners.
package com.ibm.rcp.os.powerawareness;

import java.beans.PropertyChangeListener;

public interface IPowerAwarenessMgr {

	public void addListener(PropertyChangeListener listener);

	public void removeListener(PropertyChangeListener listener);
}
