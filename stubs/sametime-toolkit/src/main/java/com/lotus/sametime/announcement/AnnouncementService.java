// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.announcement;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STObject;

/** Sends short notices to users and tells listeners of the notices others send. */
public interface AnnouncementService extends STCompApi {

	void addAnnouncementListener(AnnouncementListener listener);

	void removeAnnouncementListener(AnnouncementListener listener);

	void sendAnnouncement(STObject[] recipients, boolean allowResponse, String text);
}
