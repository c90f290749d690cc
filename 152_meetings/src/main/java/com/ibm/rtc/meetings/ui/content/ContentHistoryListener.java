package com.ibm.rtc.meetings.ui.content;

/**
 * This interface represents a listener to this content history.
 */
public interface ContentHistoryListener {

	/**
	 * Event mementos changed.
	 * 
	 * @param contentCreatorId
	 * @param mementos
	 */
	public void changed(String contentCreatorId, ContentMemento[] mementos);

}
