package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Opens the channel to the STI service through the session's channel service. The listener
 * hears channelOpened (or the failure) and then the service's messages.
 */
public class ChannelFactory {

	private static final Logger logger = Logger.getLogger(ChannelFactory.class.getName());

	private static final ChannelFactory _instance = new ChannelFactory();

	public static ChannelFactory getInstance() {
		return _instance;
	}

	/**
	 * The channel needs no settings beyond the service type given to establishChannel.
	 */
	public void init(Properties config) {
	}

	public void establishChannel(STSession session, int serviceType, ChannelListener listener) {
		ChannelService service = (ChannelService) session
				.getCompApi("com.lotus.sametime.community.STBase");

		if (service == null) {
			logger.warning("No channel service to reach service type " + serviceType);
			return;
		}

		Channel channel = service.createChannel(serviceType, 0, 0,
				EncLevel.ENC_LEVEL_DONT_CARE, null, null);
		channel.addChannelListener(listener);
		channel.open();
	}
}
