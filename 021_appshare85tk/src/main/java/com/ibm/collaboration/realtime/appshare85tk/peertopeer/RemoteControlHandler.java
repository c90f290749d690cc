package com.ibm.collaboration.realtime.appshare85tk.peertopeer;

/**
 * Handles remote control of a share viewed peer to peer.
 */
public interface RemoteControlHandler {
}
