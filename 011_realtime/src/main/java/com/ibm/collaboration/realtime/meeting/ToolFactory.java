package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.servicehub.ServiceHub;

/**
 * Makes the tool of a protocol for a media. Tools are registered on the core services extension
 * point with type CollaborationTool, subtype the media name and protocol the provider name.
 */
public class ToolFactory {

	private ToolFactory() {
	}

	/**
	 * @return a new tool for the media in the meeting, or null if the provider has none
	 */
	public static Tool createTool(MediaInfo info, Meeting meeting, String provider) {
		Object tool;
		try {
			tool = ServiceHub.getService(CollaborationTool.class.getName(), info.getMediaName(), provider);
		} catch (Exception e) {
			return null;
		}
		if (!(tool instanceof CollaborationTool)) {
			return null;
		}
		((CollaborationTool) tool).init(info, meeting);
		return (Tool) tool;
	}
}
