package com.ibm.collaboration.realtime.multimedia.phonegrid.connection;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.Reflector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.CommunityAdapter;
import com.ibm.collaboration.realtime.multimedia.phonegrid.reflector.ReflectorServices;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.InstantMessagingService;

import java.net.InetSocketAddress;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * MsgSession service creates a session to the Sametime IM, or its equivalent for instant messaging
 */
public class MsgSessionService {

	private static final Logger logger = Logger.getLogger(MsgSessionService.class.getPackage().getName());

	public static final boolean forceIM = true;

	/**
	 * Retrieve a connection to local or remote user
	 * 
	 * @param userID
	 * @param community
	 * @return an IM based session for a remote user, a local session for the logged-in user
	 * @throws PhoneGridException
	 */
	public static MsgSession createSession(String userID, CommunityInternal community) throws PhoneGridException 
	{

		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE,NLS.bind(LogMessages.MsgSessionService_0, userID, community.getHost()));

		// Checked first, so no capability lookup happens without the IM service.
		if (!CommunityAdapter.isImServiceAvailable())
			throw new PhoneGridException(PhoneGridException.IM_SERVICE_NOT_AVAILABLE);

		/** Get the VoIP capability of the remote user; the first token is the NAT type */
		String cap = CommunityAdapter.getVoipCapability(userID, community.getId());

		if (logger.isLoggable(Level.FINE)) {
			Person p = PeopleUtil.getPerson(userID, community.getId());
			logger.log(Level.FINE,NLS.bind(LogMessages.MsgSessionService_4,new Object[] {p.getDisplayName(),p.getContactId(),community.getHost(),cap}));
                }

		// This also applies when userID is the local user, so a LocalSession needs a valid
		// capability too.
		if (cap == null)
			throw new PhoneGridException(PhoneGridException.VOIP_UNSUPPORTED);

		StringTokenizer st = new StringTokenizer(cap);
		// The capability is whitespace-separated with at least three tokens. Only the first, the
		// NAT type, is used here; for example "2 a b" gives natType 2. A non-numeric first token
		// throws NumberFormatException.
		if (st.countTokens() < 3)
			throw new PhoneGridException(PhoneGridException.VOIP_UNSUPPORTED);
		int natType = Integer.parseInt(st.nextToken());


		/** Remotely connecting to another user? */
		if (!community.getUserId().equals(userID)) 
		{
			Reflector reflector = null;
			/** Need a Reflector? */
			if (ReflectorServices.getInstance(community.getId()).isReflectorRequired(natType))
			{
				reflector = ReflectorServices.getInstance(community.getId()).getProxyConnection(community.getId());
			}

			RtcSession rtcSession = community.getRtcSession();
			STSession stSession = (STSession) rtcSession.getProtocolSession();

			/** Get the Sametime IM service */
			InstantMessagingService imService = (InstantMessagingService) stSession.getCompApi("com.lotus.sametime.im.ImComp");
			STId stId = new STId(userID, "");
			STUser user = new STUser(stId,"","");
			Im im = imService.createIm(user, EncLevel.ENC_LEVEL_ALL, 20830);

			/** create IM session with optional reflector */
			IMSession ims = new IMSession(im,userID);
			ims.setReflector(reflector);
			
            // The STUN server belongs to the local user, not the remote one.
            InetSocketAddress stun = CommunityAdapter.getStunCapability(community.getUserId(), community.getId());
            if (logger.isLoggable(Level.FINE))
            {
            	logger.fine(new StringBuilder("STUN server ").append(stun).append(" for ").append(community.getUserId()).toString());
            }
			ims.setStunServer(stun);
			/** listen for IM activities */
			im.addImListener(ims);

			return ims;

		}
		else 
		{
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.MsgSessionService_11 + userID);
			return new LocalSession();
		}
	}

}
