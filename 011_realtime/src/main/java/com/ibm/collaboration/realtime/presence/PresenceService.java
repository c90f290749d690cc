package com.ibm.collaboration.realtime.presence;

import com.ibm.collaboration.realtime.Service;

/**
 * The presence service an RtcSession hands out (RtcSession.getPresenceService).
 */
public interface PresenceService extends Service {
}
