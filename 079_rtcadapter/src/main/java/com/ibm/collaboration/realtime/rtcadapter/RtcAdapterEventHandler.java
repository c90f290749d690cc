/*
 * Routes incoming message events by their code to the meeting manager, to the offline message
 * manager, or to handling done here, and reports whether the event was consumed. The checks run in
 * order and stop at the first match. An event that matches nothing returns false. Two cases are
 * handled here directly. Status change requests update one community's status, the global status,
 * or the text of every logged-in community. Partner watch requests rebroadcast a partner's current
 * presence.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.rtcadapter.meeting.MeetingMgr;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageMgr;

import java.util.List;
import java.util.logging.Logger;

public class RtcAdapterEventHandler extends MessageEventAdapter {
    private static final Logger logger = Logger.getLogger(RtcAdapterEventHandler.class.getPackage().getName());

    /**
     * Used by CommunityAdapter as the source id of the connection events it posts.
     */
    static String ID = RtcAdapterPlugin.PLUGIN_ID + ".eventhandler";
    /**
     * Local event code for buffered one-to-one text sends, matched alongside the standard codes.
     */
    private final static MessageEventCode ImTextSendBuffered2 = new MessageEventCode("/transport/1-1/text/sendbuffered");

    @Override
	public boolean handleMessageEvent(MessageEvent msgEvent) {
        // Stays false only when no branch matches; every matching branch sets it true no matter
        // what its handler did.
        boolean handled = false;
        
        MeetingMgr meetingMgr = MeetingMgr.getInstance();

        if (msgEvent.matches(MessageEventConstants.ImTextSend)) {
            meetingMgr.handleImTextSend(msgEvent);
            handled = true;
        } else if (msgEvent.matches(ImTextSendBuffered2)) {
            meetingMgr.handleImTextSendBuffered(msgEvent);
            handled = true;
        }
        else if (msgEvent.matches(MessageEventConstants.ImTextTypingRequest)) {
            meetingMgr.handleImTextTypingRequest(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImTextConnectionOpen)) {
			meetingMgr.handleImTextConnectionOpen(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImTextConnectionClose)) {
            // Closing a one-to-one connection and leaving a many-to-many session both go through
            // leaveMeeting.
            meetingMgr.leaveMeeting(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyInviteOthers)) {
            meetingMgr.handleManyToManyInviteOthers(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyInviteAccept)) {
            meetingMgr.handleManyToManyInviteAccept(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyInviteDecline)) {
            meetingMgr.handleManyToManyInviteDecline(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyLeave)) {
            meetingMgr.leaveMeeting(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyTextSend)) {
            meetingMgr.sendChatText(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ManyToManyCreate)) {
            meetingMgr.handleManyToManyCreate(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImWindowClosed)) {
            meetingMgr.handleImWindowClosed(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImWindowOpened)) {
            meetingMgr.handleImWindowOpened(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ResetUser)) {
            meetingMgr.handleResetUser(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.PartnerWatch)) {
            handlePartnerWatch(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImConnectionStatusChangeRequest)) {
            // All three properties are optional; statusCode is converted to the RTC status form
            // only when it is present.
            Integer statusCode = (Integer) msgEvent.getProperty("statusCode");
            String statusText = (String) msgEvent.getProperty("statusText");
            String connectionUid = (String) msgEvent.getProperty("connectionUID");
            
            String status = null;
            if (statusCode != null) {
            	status = PeopleUtil.convertToRtcStatus(statusCode);
            }

            // With a connectionUID the change applies to that one community, and an unknown id is
            // ignored without error.
            if (connectionUid != null) {
                Community community = CommunityUtil.getCommunity(connectionUid);
                
                if (community != null) {
                    if (status != null) {
                        if (statusText != null) {
                            community.setStatus(status, statusText);
                        } else {
                            community.setStatus(status);
                        }
                    } else {
                        // A text-only change keeps the community's current status and replaces
                        // only the message.
                        if (statusText != null) {
                            community.setStatus(community.getStatus(), statusText);
                        }
                    }
                }
            } else {
                // Without a connectionUID the change is global. For example, a statusCode with a
                // null statusText calls setGlobalStatus(status), and if both are null nothing
                // happens.
                if (status != null) {
                    if (statusText != null) {
                        CommunityUtil.setGlobalStatus(status, statusText);
                    } else {
                        CommunityUtil.setGlobalStatus(status);
                    }
                } else {
                    // A text-only global change has no global setter, so each logged-in community
                    // keeps its status and gets the new text; logged-out communities are skipped.
                    if (statusText != null) {
                        // The double cast turns the raw list into a typed one without checking its
                        // elements.
                        for (Community community : (List<Community>) (List) CommunityUtil.getAllCommunities()) {
                            if (community.isLoggedIn()) {
                                community.setStatus(community.getStatus(), statusText);
                            }
                        }
                    }
                }
            }
            
            // The request counts as handled even when no status was changed.
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.OfflineImOpen)) {
            OfflineMessageMgr.getInstance().createOfflineImChannel(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.ImOfflineTextSend)) {
            OfflineMessageMgr.getInstance().handleImOfflineTextSend(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.OfflineImClose)) {
            OfflineMessageMgr.getInstance().closeOfflineImChannel(msgEvent);
            handled = true;
        } else if (msgEvent.matches(MessageEventConstants.debugCachedMeetings)) {
        	// The cached meeting dump is logged at warning level, so it is written whenever
        	// warnings are enabled.
        	logger.warning(meetingMgr.getCachedMeetingsDebugOutput().toString());
        	handled = true;
        }
        
        return handled;
    }

    public boolean canBeConsumed() {
        return true;
    }

    /**
     * Resolves the community id and then broadcasts the named partner's current status. When
     * connectionUID is absent, the id is looked up from the provider, server and user. Nothing
     * happens if the partner id is missing, no community is found, or the person lookup returns
     * null. The method is synchronized on this handler, so concurrent watch requests through it
     * run one at a time.
     */
    private synchronized void handlePartnerWatch(MessageEvent msgEvent) {
        String connectionUid = (String) msgEvent.getProperty("connectionUID");
        String partnerId = (String) msgEvent.getProperty("partnerID");
        
        if (connectionUid == null) {
            String providerId = (String) msgEvent.getProperty("providerID");
            String connectionServer = (String) msgEvent.getProperty("connectionServer");
            String connectionUser = (String) msgEvent.getProperty("connectionUser");

			CommunityInternal community = CommunityUtil.getCommunity(providerId, connectionServer, connectionUser);
			if (community != null) {
				connectionUid = community.getId();
			}
        }

        if (partnerId != null && connectionUid != null) {
            Person p = PeopleUtil.getPeopleService().getPerson(partnerId, connectionUid);
            
            if (p != null) {
                PeopleInternalUtil.broadcastCurrentStatus(p);
            }
        }
    }
}
