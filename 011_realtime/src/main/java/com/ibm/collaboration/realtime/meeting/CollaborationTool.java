package com.ibm.collaboration.realtime.meeting;

/**
 * Base of the tools a protocol provides for a meeting; made by ToolFactory.
 */
public abstract class CollaborationTool implements Tool {

	protected MediaInfo _mediaInfo;
	protected Meeting _meeting;

	protected void init(MediaInfo info, Meeting meeting) {
		_mediaInfo = info;
		_meeting = meeting;
	}

	public MediaInfo getMediaInfo() {
		return _mediaInfo;
	}

	public Meeting getMeeting() {
		return _meeting;
	}

	public String toString() {
		return getClass().getName() + "[" + (_mediaInfo == null ? "" : _mediaInfo.getMediaName()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
