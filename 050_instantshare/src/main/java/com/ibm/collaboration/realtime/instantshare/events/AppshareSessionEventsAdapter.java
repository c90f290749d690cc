/*
 * Gives each AppshareSessionEventsListener callback an empty body, so a listener can extend it and
 * override only the events it handles, as the host and viewer session handlers do.
 */
package com.ibm.collaboration.realtime.instantshare.events;

/**
 * Adapter for the AppshareSessionEventsListener with empty implementations.
 */
public class AppshareSessionEventsAdapter implements
		AppshareSessionEventsListener {

	public void incrementIndicator() {
	}

	public void userLeft() {
	}

	public void usersAdded(int count) {
	}

	public void viewerLeft() {
	}

	public void hostingStarted() {
	}

	public void hostingStopped() {
	}

	public void isBeingHosted(boolean channelHasHost) {
	}

	public void appShareReady() {
	}

	public void joinFailureEvent(int status) {
	}

	public void viewerClosed() {
	}
}
