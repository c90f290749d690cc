package com.ibm.collaboration.realtime.ui.widgets.actions;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;

/**
 * OSGi service that builds the action of a view action contribution (an "action" element of
 * org.eclipse.ui.viewActions) for the ribbon. The ribbon asks each registered factory in turn.
 */
public interface ViewActionFactoryService {

	/**
	 * @param element the contribution's "action" element
	 * @param pluginId the contributing plug-in
	 * @return the action, or null when this factory does not build actions of the element's class
	 */
	public Action createNewAction(IConfigurationElement element, String pluginId);
}
