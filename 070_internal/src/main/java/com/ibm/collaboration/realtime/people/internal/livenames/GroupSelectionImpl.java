/*
 * Wraps one group with the name of the part it was selected in, so the workbench can adapt it to
 * an action filter.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.GroupSelection;
import com.ibm.collaboration.realtime.people.Group;

import org.eclipse.ui.IActionFilter;

public class GroupSelectionImpl implements GroupSelection {
	
	private final Group group;
	private final String context;
	
	public GroupSelectionImpl(final Group group, String context){
		this.group = group;
		this.context = context;
	}

	public Group getGroup() {
		return group;
	}

	public Object getAdapter(Class adapter) {
		Object adaptable = null;
		// Only IActionFilter is supported, taken from the live name service for this context; any
		// other adapter type gives null.
		if(adapter.equals(IActionFilter.class)){
			LiveNameServiceImpl liveNameService = (LiveNameServiceImpl)LiveNameServiceUtil.getLiveNameService();
			adaptable = liveNameService.getGroupActionFilter(context);
		}
		return adaptable;
	}

}
