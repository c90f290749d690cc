// Stand-in for the meeting-server client toolkit: receives the updates of one space from its
// controller, from the moment it is made.
package com.ibm.rtccore;

public class UpdateAdapter {

	protected final String spaceId;
	protected final RtcController rtcController;
	private boolean refreshed = false;

	public UpdateAdapter(String spaceId, RtcController rtcController) {
		this.spaceId = spaceId;
		this.rtcController = rtcController;
		rtcController.addUpdateListener(spaceId, this);
	}

	public void update(Update update) {
	}

	public boolean isRefreshed() {
		return refreshed;
	}

	public void setRefreshed(boolean refreshed) {
		this.refreshed = refreshed;
	}

	/** Stops the updates, as dispose does. */
	public void close() {
		dispose();
	}

	public void dispose() {
		rtcController.removeUpdateListener(spaceId, this);
	}
}
