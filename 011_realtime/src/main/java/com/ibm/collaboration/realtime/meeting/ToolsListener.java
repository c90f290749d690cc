package com.ibm.collaboration.realtime.meeting;

/**
 * Hears of tools added to or removed from a meeting.
 */
public interface ToolsListener {

	public void toolsAdded(ToolsEvent event);

	public void toolsRemoved(ToolsEvent event);

	public void toolsAddFailed(ToolsEvent event);

	public void toolsRemoveFailed(ToolsEvent event);
}
