/*
 * Fetches telephony provider configuration for one community over an encrypted Sametime channel
 * and hands it to the call service provider. The constructor opens the channel at once, and the
 * inner handler sends channel events back to this object. Once the channel opens, a
 * GetConfiguration request is sent. A type 1 reply is decoded, tagged with the community id and
 * stored on the provider, and then the channel is closed. A failed open is retried on the same
 * channel after a pause until the retry budget runs out.
 */
package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;

import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class ConfigRequest {
    private static final Logger logger;
    private static final int REMOTE_MESSAGE_SERVICE = 38173;
    private final TCSPICallServiceProvider service;
    private final STSession session;
    private final String communityId;
    private Channel requestChannel;
    private final ChannelHandler channelHandler;
    /**
     * Reopen attempts left. Starting at 10 allows one initial open plus at most 10 reopens, each
     * after a one-second pause.
     */
    private int retryCount;

    public ConfigRequest(TCSPICallServiceProvider inService, STSession inSession, String inCommunityId) {
        this.requestChannel = null;
        this.channelHandler = new ChannelHandler();
        this.retryCount = 10;
        this.service = inService;
        this.session = inSession;
        this.communityId = inCommunityId;
        // Runs last because it reads the session through getChannelService, and its callbacks use
        // the service and the community id.
        this.requestConfig();
    }

    /**
     * Only detaches the handler. The channel is closed in processChannelMessage.
     */
    public void cleanup() {
        if (this.requestChannel != null) {
            this.requestChannel.removeChannelListener(this.channelHandler);
        }

    }

    public void requestConfig() {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.ConfigRequest_0);
        }

        // Each call creates a new channel to service 38173, the value of REMOTE_MESSAGE_SERVICE,
        // and replaces the field. The listener is added before open so the handler sees the open
        // outcome.
        this.requestChannel = this.getChannelService().createChannel(38173, (short)1, (short)1, EncLevel.ENC_LEVEL_RC2_128, null, null);
        this.requestChannel.addChannelListener(this.channelHandler);
        this.requestChannel.open();
    }

    public void processChannelMessage(Channel channel, short msgType, byte[] msgBytes) {
        // Other message types are ignored. A decode or store failure is only logged and leaves the
        // channel open.
        if (msgType == 1) {
            try {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.ConfigRequest_1 + this.communityId);
                }

                Message responseMessage = Message.createFromByteArray(msgBytes);
                Properties config = responseMessage.getConfiguration();
                // Decoding always builds a Properties, even for a count of 0, so config is not
                // null here.
                config.setProperty("communityId", this.communityId);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.ConfigRequest_2 + responseMessage.getConfiguration());
                }

                // ServiceProviderId comes from the reply and is null if absent. The close with
                // reason 0 happens only after the store succeeds.
                this.service.setProviderProperties(this.communityId, config.getProperty("ServiceProviderId"), config);
                this.requestChannel.close(0, null);
            } catch (Exception exception) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, LogMessages.ConfigRequest_3, exception);
                }
            }
        }

    }

    protected void processChannelOpened() {
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.ConfigRequest_4 + this.requestChannel);
            }

            Message requestMsg = new Message("com.lotus.sametime.telephony.remote.GetConfiguration");
            requestMsg.setLocale(Locale.getDefault().toString());
            // Sent as message type 1, the same type the reply is handled under.
            this.requestChannel.sendMsg((short)1, requestMsg.encodeToByteArray(), true);
        } catch (Exception exception) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE, LogMessages.ConfigRequest_5, exception);
            }
        }

    }

    protected ChannelService getChannelService() {
        // The cast assumes the component registered under the STBase name implements
        // ChannelService.
        return (ChannelService)this.session.getCompApi("com.lotus.sametime.community.STBase");
    }

    static {
        logger = Logger.getLogger(TCSPICallServiceProvider.class.getPackage().getName());
    }

    class ChannelHandler extends ChannelAdapter {
        public void channelMsgReceived(ChannelEvent inEvent) {
            ConfigRequest.this.processChannelMessage(inEvent.getChannel(), inEvent.getMessageType(), inEvent.getData());
        }

        public void channelOpened(ChannelEvent inEvent) {
            ConfigRequest.this.processChannelOpened();
        }

        /**
         * Any close, whatever its reason code, ends the request by removing the listener.
         */
        public void channelClosed(ChannelEvent inEvent) {
            if (ConfigRequest.logger.isLoggable(Level.FINE)) {
                ConfigRequest.logger.log(Level.FINE, NLS.bind(LogMessages.ConfigRequest_6, new Integer(inEvent.getReason()), inEvent.getChannel()));
            }

            ConfigRequest.this.cleanup();
        }

        public void channelOpenFailed(ChannelEvent inEvent) {
            if (ConfigRequest.logger.isLoggable(Level.FINE)) {
                ConfigRequest.logger.log(Level.FINE, NLS.bind(LogMessages.ConfigRequest_8, new Integer(inEvent.getId()), inEvent.getChannel()));
            }

            // For example, with retryCount at 1, a failure drops it to 0 and reopens once more.
            // The next failure finds 0 and gives up through cleanup.
            if (ConfigRequest.this.retryCount > 0) {
                ConfigRequest request = ConfigRequest.this;
                request.retryCount = request.retryCount - 1;

                try {
                    // The sleep runs on the thread delivering the event, and the same channel
                    // object is reopened.
                    Thread.sleep(1000L);
                    ConfigRequest.this.requestChannel.open();
                } catch (Exception exception) {
                    if (ConfigRequest.logger.isLoggable(Level.SEVERE)) {
                        ConfigRequest.logger.log(Level.SEVERE, LogMessages.ConfigRequest_10, exception);
                    }
                }
            } else {
                ConfigRequest.this.cleanup();
            }

        }
    }
}
