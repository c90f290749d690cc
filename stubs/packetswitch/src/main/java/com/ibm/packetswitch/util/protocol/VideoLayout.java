// Stand-in for the media server's status protocol library, written from the client's calls.
package com.ibm.packetswitch.util.protocol;

/** Where the video of one user is shown in a conference's layout: the user and the size. */
public class VideoLayout {

	private final String userId;
	private final int width;
	private final int height;

	public VideoLayout(String userId, int width, int height) {
		this.userId = userId;
		this.width = width;
		this.height = height;
	}

	public String getVideoLayoutUserId() {
		return userId;
	}

	public int getVideoLayoutWidth() {
		return width;
	}

	public int getVideoLayoutHeight() {
		return height;
	}
}
