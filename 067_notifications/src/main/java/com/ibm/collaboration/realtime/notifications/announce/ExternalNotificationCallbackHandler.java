package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.notifications.Activator;
import com.ibm.collaboration.realtime.notifications.actions.SendNotificationHelper;

/*
 * Message event callback that tells regular IMs apart from replies to notifications.
 * If a received message is a reply to a notification, the original notification text is set
 * on the event as the "announcement" property and the receiver is removed from the store.
 * Processing always continues.
 */
public class ExternalNotificationCallbackHandler implements MessageEventCallback {
    private static final String ANNOUNCEMENT = "announcement";
    
    @Override
    public boolean beforeProcessing(MessageEvent event) {
        String connectionUid = (String) event.getProperty("connectionUID");
        // An event is examined only if it carries a connection UID and that connection allows
        // announcements to external users.
        if (connectionUid != null) {
            boolean isExUser = SendNotificationHelper.getInstance().isSendAnnouncment2ExUserAllowed(connectionUid);
            if (isExUser && event.matches(MessageEventConstants.ImTextReceived)) {
                String partnerId = (String) event.getProperty("partnerUID");
                // A partner counts as replying while the store still maps their id to a
                // notification.
                boolean isReply = Activator.getDefault().getStoreService().hasReceiver(partnerId);
                if (isReply) {
                    // The text must be read before the receiver is removed; after removal the
                    // lookup by partner id finds no context.
                    event.setProperty(ANNOUNCEMENT, Activator.getDefault().getStoreService().getNotificationContextById(partnerId).getNotification().getMessage());
                    Activator.getDefault().getStoreService().removeNotificationById(new String[] { partnerId });
                }

            }
        }
        // Returns true for every event, so processing always goes on.
        return true;
    }

    @Override
    public void afterProcessing(MessageEvent event) {
    }

    @Override
    public String getSource() {
        return null;
    }

    /**
     * This filter limits the callback to received IM text events.
     */
    private final MessageEvent[] me = { new MessageEvent(MessageEventConstants.ImTextReceived) };
    
    @Override
    public MessageEvent[] getMessageEventFilter() {
        return me;
    }

}
