package com.ibm.esupport.managers.casemgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the case listeners and tells them of changes to cases.
 */
public class CaseManager {
	private static final String className = CaseManager.class.getName();
	private static final Logger logger = Logger.getLogger(className);
	private static final CaseManager instance = new CaseManager();

	private final List<ICaseListener> listeners = new CopyOnWriteArrayList<ICaseListener>();

	private CaseManager() {
	}

	public static CaseManager getCaseManager() {
		return instance;
	}

	public void registerCaseListener(ICaseListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void deregisterCaseListener(ICaseListener listener) {
		listeners.remove(listener);
	}

	/** A listener that fails is logged; the others are still told. */
	public void fireCaseEvent(CaseActionEvent event, ICase modifiedCase) {
		for (ICaseListener l : listeners) {
			try {
				l.fireCaseEvent(event, modifiedCase);
			} catch (RuntimeException e) {
				logger.logp(Level.WARNING, className, "fireCaseEvent", event.toString(), e); //$NON-NLS-1$
			}
		}
	}
}
