/*
 * Callback through which policy changes reach listeners such as MeetingsPlugin.
 */
package com.ibm.collaboration.realtime.meetings;

public interface PolicyListener {
    public void policyChanged(PolicyEvent event);
}
