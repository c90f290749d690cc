/*
 * Bridges community login and logout notifications into the message bus and the meeting and
 * offline-message managers. On login it sends an ImConnected event that carries the community id
 * as "connectionUID", lets MeetingMgr react, then initializes offline messaging for that
 * community. On logout it sends ImDisconnected and informs MeetingMgr. Lifecycle, service and
 * status events are accepted and ignored. If the message processor has not started yet, the event
 * is kept in a one-shot listener that posts it when the processor's start notification arrives.
 */
package com.ibm.collaboration.realtime.rtcadapter;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.rtcadapter.meeting.MeetingMgr;
import com.ibm.collaboration.realtime.rtcadapter.offline.OfflineMessageMgr;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommunityAdapter implements CommunityListener {

    private static final Logger logger = Logger.getLogger(CommunityAdapter.class.getPackage().getName());


    @Override
    public void handleCommunityLoginEvent(CommunityLoginEvent loginEvent) {
        // Only the logged-in and logged-out types do any work; any other login event type reaches
        // the default case and is ignored.
        switch (loginEvent.getType()) {
            // logged in
            case CommunityLoginEvent.TYPE_LOGGED_IN:
                // The connected event is posted, or deferred, before MeetingMgr and
                // OfflineMessageMgr are told about the login.
                sendLoginEvent(MessageEventConstants.ImConnected, loginEvent.getCommunityId());
                MeetingMgr.getInstance().handleCommunityLoginEvent(loginEvent);
                OfflineMessageMgr.getInstance().initCommunity(loginEvent.getCommunityId());
                break;

            // logged out
            case CommunityLoginEvent.TYPE_LOGGED_OUT:
                sendLoginEvent(MessageEventConstants.ImDisconnected , loginEvent.getCommunityId());
                MeetingMgr.getInstance().handleCommunityLogoutEvent(loginEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCommunityLifecycleEvent(CommunityLifecycleEvent lifecycleEvent) {
    }

    @Override
    public void handleCommunityServiceEvent(CommunityServiceEvent serviceEvent) {
    }

    @Override
    public void handleCommunityStatusEvent(CommunityStatusEvent statusEvent) {
    }

    /**
     * Builds an event with the given code and tags it with the community id. It posts the event at
     * once when the processor is running and otherwise defers it until start.
     */
    private void sendLoginEvent(MessageEventCode code, String id) {
        MessageEvent me = new MessageEvent(code);

        me.setSourceID(RtcAdapterPlugin.PLUGIN_ID);
        me.setProperty("connectionUID", id);
        me.setSourceID(RtcAdapterEventHandler.ID);
    
        if (MessageProcessor.isStarted()) {
            MessageProcessor.getInstance().postMessageEvent(me);
        } else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.warn_messageProcessorNotReady);
            }
       
            // post the event once the message processor has started
            MessageProcessorListener listener = new MessageProcessorAdapter(me);
            MessageProcessor.addMessageProcessorListener(listener);
        }
    }
    

    /**
     * One-shot listener that holds a single deferred event and ignores every processor event type
     * except started.
     */
    private class MessageProcessorAdapter implements MessageProcessorListener {

        private MessageEvent msgEvent;

        MessageProcessorAdapter(MessageEvent event) {
            msgEvent = event;
        }


        @Override
        public void handleMessageProcessorEvent(MessageProcessorEvent event) {
            // started
            if (MessageProcessorEvent.TYPE_MSG_PROCESSOR_STARTED == event.getType()) {
                // Removing itself before posting means a later start notification will not post
                // the same event a second time.
                MessageProcessor.removeMessageProcessorListener(this);
                MessageProcessor.getInstance().postMessageEvent(msgEvent);
            }
        }
        
    }
}
