package com.ibm.collaboration.realtime.instantshare.events;

/**
 * Events of one share session, for the windows that show it.
 */
public interface AppshareSessionEventsListener {

	public void incrementIndicator();

	public void userLeft();

	public void usersAdded(int count);

	public void viewerLeft();

	public void hostingStarted();

	public void hostingStopped();

	public void isBeingHosted(boolean channelHasHost);

	public void appShareReady();

	public void joinFailureEvent(int status);

	public void viewerClosed();
}
