/*
 * Wraps one extension configuration element and creates its ContactFilter lazily on first request.
 * It copies the id, display name, name and button type attributes onto the new filter.
 */
package com.ibm.collaboration.realtime.filter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class FilterConfig {
	private static final Logger logger = Logger.getLogger(FilterConfig.class.getPackage().getName());
	private ContactFilter filter;
	
	private final IConfigurationElement elmt;
	
	public FilterConfig(IConfigurationElement elmt) {
		this.elmt = elmt;
	}
	
	/**
	 * The filter is created once and cached. If creation throws CoreException, the failure is
	 * logged, null is returned, and the next call tries again. The display name falls back to
	 * "name" when "displayname" is absent. The "button" attribute becomes the filter type, and
	 * "RADIO" selects a radio button.
	 */
	public ContactFilter getContactFilter() {
		if (filter == null) {
			String id = elmt.getAttribute("id"); //$NON-NLS-1$
			try {
				filter = (ContactFilter) elmt.createExecutableExtension("class"); //$NON-NLS-1$
				filter.setId(id);

				String displayName = elmt.getAttribute("displayname"); //$NON-NLS-1$
				if (displayName == null) {
					displayName = elmt.getAttribute("name"); //$NON-NLS-1$
				}
				filter.setDisplayName(displayName);
				filter.setName(elmt.getAttribute("name")); //$NON-NLS-1$
				String type = elmt.getAttribute("button"); //$NON-NLS-1$
				filter.setType(type);
			}
			catch (CoreException ce) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "Unable to create ContactFilter " + id, ce); //$NON-NLS-1$
				}
			}
		}
		
		return filter;
	}
}
