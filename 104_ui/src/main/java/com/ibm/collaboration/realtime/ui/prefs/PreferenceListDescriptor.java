package com.ibm.collaboration.realtime.ui.prefs;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * One contribution to the preference list extension point: its id, label, the page it belongs
 * to and the class of its {@link PreferenceListExtension}, made on first use.
 */
public class PreferenceListDescriptor {

	private static final Logger logger = Logger.getLogger(PreferenceListDescriptor.class.getPackage().getName());

	private final IConfigurationElement element;
	private PreferenceListExtension object;

	public PreferenceListDescriptor(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("id"); //$NON-NLS-1$
	}

	public String getLabel() {
		return element.getAttribute("label"); //$NON-NLS-1$
	}

	/** The id of the page (or plug-in) whose list holds this entry. */
	public String getTargetId() {
		return element.getAttribute("targetId"); //$NON-NLS-1$
	}

	/** A new instance of the entry's class; null when it can't be made. */
	public PreferenceListExtension createObject() {
		try {
			object = (PreferenceListExtension) element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			object = null;
		}
		return object;
	}

	/** The instance last made, made now if there is none. */
	public PreferenceListExtension getObject() {
		return object != null ? object : createObject();
	}
}
