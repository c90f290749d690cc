/*
 * Handles incoming instant messages of IM type 20830 on one community's Sametime IM service,
 * turning each one into a phone grid session. Each instance records itself in a static table keyed
 * by its community when it is constructed, so getListener can find it later to remove it from the
 * service. For a matching IM it wraps the IM in an IMSession tagged with the partner's id and
 * attaches the STUN address looked up for the community's user. It then builds a PhoneGridSession
 * and subscribes the IMSession to further events on that IM.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.connection.IMSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.PhoneGridSession;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.ImServiceListener;

import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class IMListener implements ImServiceListener {

	private static final Logger logger = Logger.getLogger(IMListener.class
			.getPackage().getName());
	private final CommunityInternal community;
	/**
	 * Shared by all instances, so constructing a second listener for the same community replaces
	 * the first one's entry.
	 */
	private static Hashtable table = new Hashtable();

	public static IMListener getListener(CommunityInternal community) {
		// Returns null when no listener has been constructed for this community.
		return (IMListener) table.get(community);
	}

	public IMListener(CommunityInternal community) {
		this.community = community;
		table.put(community, this);
	}

	public void imReceived(ImEvent event) {
		// 20830 is the phone grid IM type
		if (event.getIm().getType() == 20830) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.IMListener_0,
						event.getIm().getPartner().getName(),
						event.getIm().getPartner().getId().getId()));

			final IMSession session = new IMSession(event.getIm(), event
					.getIm().getPartner().getId().getId());

			InetSocketAddress stun = CommunityAdapter.getStunCapability(
					community.getUserId(), community.getId());
			if (logger.isLoggable(Level.FINE))
				logger.fine("STUN server " + stun + " for "
						+ community.getUserId());
			session.setStunServer(stun);

			new PhoneGridSession(session, community,
					event.getIm().getPartner().getId().getId());

			event.getIm().addImListener(session);

		}
	}
}
