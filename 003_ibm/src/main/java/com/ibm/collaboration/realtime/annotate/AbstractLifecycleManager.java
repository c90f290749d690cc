package com.ibm.collaboration.realtime.annotate;

/**
 * Makes and disposes the one instance of a managed class (an annotation provider). Managers are
 * contributed on the point com.ibm.collaboration.realtime.annotate.lifecycleManagers.
 */
public abstract class AbstractLifecycleManager {

	private final Class<?> managedClass;

	private ILifecycleManaged instance;

	protected AbstractLifecycleManager(Class<?> managedClass) {
		this.managedClass = managedClass;
	}

	public Class<?> getManagedClass() {
		return managedClass;
	}

	protected abstract ILifecycleManaged constructInstance();

	/** Whether the instance is wanted now; a manager may follow a preference. */
	public boolean isEnabled() {
		return true;
	}

	public synchronized ILifecycleManaged getInstance() {
		if (instance == null) {
			instance = constructInstance();
		}
		return instance;
	}

	public synchronized void disposeInstance() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}
}
