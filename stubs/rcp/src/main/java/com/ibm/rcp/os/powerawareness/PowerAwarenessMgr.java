// Stand-in for the platform's power-awareness manager. It keeps the listeners; no power
// management source of this machine is wired to it.
package com.ibm.rcp.os.powerawareness;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class PowerAwarenessMgr implements IPowerAwarenessMgr {

	private static final PowerAwarenessMgr instance = new PowerAwarenessMgr();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public static IPowerAwarenessMgr getInstance() {
		return instance;
	}

	public void addListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
}
