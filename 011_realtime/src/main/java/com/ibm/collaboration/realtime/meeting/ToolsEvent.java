package com.ibm.collaboration.realtime.meeting;

import java.util.EventObject;

/**
 * Tools were added to or removed from a meeting.
 */
public class ToolsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Tool[] tools;

	public ToolsEvent(Meeting meeting, Tool[] tools) {
		super(meeting);
		this.tools = tools;
	}

	public Meeting getMeeting() {
		return (Meeting) getSource();
	}

	public Tool[] getTools() {
		return tools;
	}
}
