package com.ibm.collaboration.realtime.meeting;

import com.ibm.collaboration.realtime.Service;

/**
 * The meeting (chat) service an RtcSession hands out (RtcSession.getMeetingService).
 */
public interface MeetingService extends Service {
}
