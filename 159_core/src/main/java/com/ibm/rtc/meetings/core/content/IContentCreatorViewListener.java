package com.ibm.rtc.meetings.core.content;

/**
 * Told by a content creator view when its input changes or becomes wrong.
 */
public interface IContentCreatorViewListener {

	public void setChanged(boolean changed);

	public void setError(boolean error);
}
