// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.announcement;

import java.util.EventListener;

public interface AnnouncementListener extends EventListener {
	void announcementReceived(AnnouncementEvent event);
}
