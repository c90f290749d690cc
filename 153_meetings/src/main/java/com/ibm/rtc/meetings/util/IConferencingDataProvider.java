/*
 * Supplies conferencing choices, IDs, defaults and video permission from JSON strings, a default
 * room ID per space, and a UI opened on a Shell.
 */
package com.ibm.rtc.meetings.util;

import org.eclipse.swt.widgets.Shell;

public interface IConferencingDataProvider {
	public String[] getChoices (String json);
	public String[] getIds (String json);
	public String getChoicesData (String capability, String json);
	public String getDefaultId (String json);
	public String getDefaultVMRoomId(String spaceId);
	public void showAddConferencingSolutionUI(Shell owner);
	public boolean videoAllowed(String json, String id);
}
