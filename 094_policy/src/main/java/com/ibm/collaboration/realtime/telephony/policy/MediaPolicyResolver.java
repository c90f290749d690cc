/*
 * Keeps per-community media policies in PolicyCache and announces each change as a PolicyChanged
 * event. setMediaPolicy is the write path used by the listener, the default loader and
 * setPreference. It looks up the current value through getMediaPolicy, and only when that value is
 * absent or differs does it store the new Policy and post an event through fireMediaChangedEvent.
 * That event is marked with a mediaResolver property so consumers can tell resolver-originated
 * events apart. The class is an eagerly created singleton reached through getInstance.
 */
package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaPolicyResolver
{
	private static final MediaPolicyResolver _resolver = new MediaPolicyResolver();
	
	private static final Logger _logger = Logger.getLogger(MediaPolicyResolver.class.getPackage().getName());


	private MediaPolicyResolver() {		
	}

	public static MediaPolicyResolver getInstance() {
		return _resolver;
	}

	/**
	 * The property names match what MediaPolicyListener reads. The listener's capability-key
	 * branch uses the presence of mediaResolver to tell these events apart from server ones.
	 */
	public void fireMediaChangedEvent(String connectionUID, String policyAttr, Object polValue, Byte polType) {
		MessageEvent messageEvent = new MessageEvent(MessageEventConstants.PolicyChanged);
		messageEvent.setProperty("policyKey", policyAttr);
		messageEvent.setProperty("policyValue", polValue);
		messageEvent.setProperty("policyType", polType);
		messageEvent.setProperty("connectionUID", connectionUID);
		messageEvent.setProperty("mediaResolver", "true");
		
		MessageProcessor.getInstance().postMessageEvent(messageEvent);
	}

	public Policy getMediaPolicy(String connectionUID, String policyAttr) {
		
		// Each entry of SOFTPHONE_PREFS_POLICIES is read as a pair: a key equal to a[0] is looked
		// up under a[1] instead, and the break applies at most one mapping. isPolicyAvailable does
		// no such mapping, so an aliased name can be absent there yet found here.
		for (String[] a : MediaPolicyConstants.SOFTPHONE_PREFS_POLICIES) {
			if (policyAttr.equals(a[0])) {
				policyAttr = a[1];
				break;
			}			
		}

		Policy pol = PolicyCache.getInstance().getPolicy(connectionUID, policyAttr);
		if (_logger.isLoggable(Level.FINER))
		{
			_logger.log(Level.FINER, "MediaResolver getMediaPolicy [" + connectionUID + ", " + policyAttr + " ," + pol + "]");
		}
		return pol;
	}
	
	/**
	 * Set media policy
	 * 
	 * @param connectionUID
	 * @param policyAttr
	 * @param policyVal
	 * @param polType
	 * @return <code>true</code> if policy was set, else <code>false</code>.
	 * Note:  If the policy's current value is the same as the policy being set,
	 * then it returns <code>false</code>, otherwise policy is set and returns <code>true</code>
	 */
	public boolean setMediaPolicy(String connectionUID, String policyAttr, Object policyVal, Byte polType) {

		Policy pol = new Policy(policyAttr, policyVal, polType);

		//
		// Only set this policy if it is not identical to the current policy
		//
		Policy currentPol = getMediaPolicy(connectionUID, policyAttr);
		// The comparison uses the mapped name from getMediaPolicy, while the stored Policy and the
		// posted event keep policyAttr exactly as passed. An absent current policy counts as a
		// change, so the first write of a key always fires.
		boolean bPolicyWasSet = currentPol == null || currentPol.equals(pol) == false;
		
		if (bPolicyWasSet) {
			if (_logger.isLoggable(Level.FINE))
			{
				_logger.log(Level.FINE, "MediaResolver setMediaPolicy [" + connectionUID + ", " + policyAttr + " ," + policyVal + " ," + polType + "]");
			}
			// The store happens before the event is posted, so a handler reacting to the event
			// finds the new value in PolicyCache.
			PolicyCache.getInstance().addPolicy(connectionUID, pol);
			
			fireMediaChangedEvent(connectionUID, policyAttr, policyVal, polType);
		}
		
		return bPolicyWasSet;
	}


	
	/**
	 * Check if policy is already available
	 * 
	 * @param connectionUID
	 * @param policyAttr
	 * @return <code>true</code> if policy is available, else <code>false</code>
	 */
	public boolean isPolicyAvailable(String connectionUID, String policyAttr) {
		
		// Plain cache lookup by the exact name, without the alias mapping that getMediaPolicy
		// applies.
		Policy pol = PolicyCache.getInstance().getPolicy(connectionUID, policyAttr);
		return (pol != null);
	}
	
	/** Add default media server policies for the given community.
	 */
	public void addDefault85MediaServerPolicies(String connectionUID) {
		
		// Each default goes through setMediaPolicy. It replaces any different cached value for
		// that community and fires an event, while an identical value is left as is without an
		// event.
		setMediaPolicy(connectionUID, "av.maxNoOfAudioParticpantsAllowed", MediaPolicyConstants.DEFAULT_POLICY_MAX_NO_OF_AUDIO_PARTICIPANTS_ALLOWED, Policy.ATTR_TYPE_INT);
		setMediaPolicy(connectionUID, "av.maxNoOfVideoParticipantsAllowed", MediaPolicyConstants.DEFAULT_POLICY_MAX_NO_OF_VIDEO_PARTICIPANTS_ALLOWED, Policy.ATTR_TYPE_INT);
		setMediaPolicy(connectionUID, "av.minVideoBitRate", MediaPolicyConstants.DEFAULT_POLICY_MIN_VIDEO_BITRATE, Policy.ATTR_TYPE_INT);
		setMediaPolicy(connectionUID, "av.maxVideoBitRate", MediaPolicyConstants.DEFAULT_POLICY_MAX_VIDEO_BITRATE, Policy.ATTR_TYPE_INT);
		setMediaPolicy(connectionUID, "av.audioCodecPreferenceList", MediaPolicyConstants.DEFAULT_POLICY_AUDIO_CODEC_PREF_LIST, Policy.ATTR_TYPE_STRING);
		setMediaPolicy(connectionUID, "av.videoCodecPreferenceList", MediaPolicyConstants.DEFAULT_POLICY_VIDEO_CODEC_PREF_LIST, Policy.ATTR_TYPE_STRING);
		setMediaPolicy(connectionUID, "av.allowClientSideHosting", MediaPolicyConstants.DEFAULT_POLICY_ALLOW_CLIENT_SIDE_HOSTING, Policy.ATTR_TYPE_BOOLEAN);
		setMediaPolicy(connectionUID, "av.encryption", MediaPolicyConstants.DEFAULT_POLICY_ENCRYPTION_TYPE, Policy.ATTR_TYPE_INT);
		setMediaPolicy(connectionUID, "av.enableNATTraversal", MediaPolicyConstants.DEFAULT_POLICY_ENABLE_NAT_TRAVERSAL, Policy.ATTR_TYPE_BOOLEAN);
	}

	/**
	 * Store a preference as a media policy of the default community
	 * 
	 * @param name
	 * @param val
	 */
	public void setPreference(String name, String val) {
		
		if (_logger.isLoggable(Level.FINE)) {
			_logger.log(Level.FINE, "MediaResolver storing Preference [" + name + ", " + val + "]");
		}
		
		// Numeric preferences go through new Integer, which throws NumberFormatException for a
		// non-integer string, and names not listed here are ignored. The audio and video ports
		// land on im.2017 and im.2018, which makes the listener drop later VoiceChatPort and
		// VideoChatPort values for that community id.
		if (name.equals("media.session.audio.port")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "im.2017", new Integer(val), Policy.ATTR_TYPE_INT);
		}
		else if (name.equals("media.session.video.port")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "im.2018", new Integer(val), Policy.ATTR_TYPE_INT);			
		}
		else if (name.equals("media.session.audio.codecs")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.audioCodecPreferenceList", val, Policy.ATTR_TYPE_STRING);
		}
		else if (name.equals("media.session.video.codecs")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.videoCodecPreferenceList", val, Policy.ATTR_TYPE_STRING);
		}
		else if (name.equals("media.session.video.resolution")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.videoResolution", val, Policy.ATTR_TYPE_STRING);			
		}
		else if (name.equals("media.session.video.max.bitrate")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "im.2016", new Integer(val), Policy.ATTR_TYPE_INT);						
		}
		else if (name.equals("maximum.users.audio")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.maxNoOfAudioParticpantsAllowed", new Integer(val), Policy.ATTR_TYPE_INT);									
		}
		else if (name.equals("maximum.users.video")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.maxNoOfVideoParticipantsAllowed", new Integer(val), Policy.ATTR_TYPE_INT);									
		}
		else if (name.equals("media.session.crypto.suite")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.encryption", new Integer(val), Policy.ATTR_TYPE_INT);									
		}
		else if (name.equals("sip.register.expires")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.SIPRegistrationExpirationInterval", new Integer(val), Policy.ATTR_TYPE_INT);									
		}
		else if (name.equals("sip.register.keep.alive")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.NATKeepAliveRequestInterval", new Integer(val), Policy.ATTR_TYPE_INT);									
		}
		else if (name.equals("sip.auth.type")) {
			setMediaPolicy(CommunityUtil.getDefaultCommunity().getId(), "av.sip.auth.type", val, Policy.ATTR_TYPE_STRING);			
		}
		
	}
	
	

	
	public boolean isValidCustomVideoResolution(String strValue) {
		
		boolean bValid = false;
		try {
			// The value must start with "codec=". The rest is split on both ';' and '=', so
			// consecutive tokens are read as name/value pairs, and a trailing name without a value
			// is skipped.
			if (strValue != null && strValue.startsWith("codec=")) {
				
				/*
				 *  Custom resolution validity checking: count the recognised
				 *  name=value tokens; numeric fields must parse as integers.
				 *  codec
				 *  width
				 *  height
				 *  bit-rate
				 *  min-bit-rate
				 *  max-bit-rate
				 *  frame-rate
				 *  level
				 *  description
				 */
				StringTokenizer tokenizer = new StringTokenizer(strValue, ";=");
				// count tallies recognised names, repeats included. Numeric fields are checked
				// with parseInt, whose NumberFormatException lands in the catch below and makes
				// the result false.
				int count = 0;
				
				while (tokenizer.hasMoreTokens()) {
					String nmToken = tokenizer.nextToken().trim();
					String valToken = tokenizer.hasMoreTokens()?tokenizer.nextToken().trim():null;
					
					if (nmToken == null || valToken == null) {
						continue;
					}
					
					if (nmToken.equals("codec".intern())) {
						count++;
					}
					else if (nmToken.equals("width".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("height".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("bit-rate".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("min-bit-rate".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("max-bit-rate".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("frame-rate".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("level".intern())) {
						Integer.parseInt(valToken);
						count++;
					}
					else if (nmToken.equals("description".intern())) {
						count++;
					}
				}
				
				/*
				 *  Codec name, width, height, bit-rate, min-bit-rate, max-bit-rate, frame-rate, level, description
				 */
				int max = 9;
				// Nine matches are required, which each of the nine names once satisfies. For
				// example,
				// "codec=a;width=640;height=480;bit-rate=512;min-bit-rate=128;max-bit-rate=1024;frame-rate=30;level=3;description=b"
				// counts 9 and passes. Dropping description gives 8 and fails, and width=abc
				// throws and fails.
				bValid = count >= max;
			}				
		}	
		
		catch (Throwable t) {
			
			// Any Throwable, not only parse errors, is logged at WARNING with its stack trace and
			// yields false.
			_logger.log(Level.WARNING, t.toString(), t);
			bValid = false;
		}
		
		return bValid;
	}


}
