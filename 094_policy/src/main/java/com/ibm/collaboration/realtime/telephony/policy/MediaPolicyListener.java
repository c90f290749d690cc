/*
 * Translates server policy updates for a community into the media policy keys that
 * MediaPolicyResolver keeps in PolicyCache. handleMessageEvent acts only on PolicyChanged events.
 * It reads connectionUID, policyKey and policyValue and dispatches on the key. Some keys are
 * copied through with a type, and some only fill a key that is still absent. Competing legacy keys
 * are resolved by checking what is already cached. AllowVoiceChat and AllowP2PVideoChat are folded
 * into one per-community capability integer, and _legacyCapCommunities records where that integer
 * came from so that a value sent by the server itself is not overwritten.
 */
package com.ibm.collaboration.realtime.telephony.policy;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaPolicyListener extends MessageEventAdapter {
	
	private static final Logger _logger = Logger.getLogger(MediaPolicyListener.class.getPackage().getName());
	
	/**
	 * Values of the capability key built by resolveCapAvailableThroughSMS, ordered so that video
	 * only counts when audio is also allowed.
	 */
	private static final int NO_AUDIO_VIDEO = 0;
	private static final int AUDIO_ONLY = 1;
	private static final int AUDIO_AND_VIDEO = 2;

	/** Communities whose capability key was worked out here from AllowVoiceChat and AllowP2PVideoChat. */
	private final Set<String> _legacyCapCommunities = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * Returns true for every event, whether or not it was handled. A PolicyChanged event must
	 * carry a non-null policyKey because equals is called on it, and most branches call toString
	 * on policyValue, so a null value there throws. Numeric keys go through new Integer, which
	 * throws NumberFormatException for text that is not a decimal integer.
	 */
	@Override
	public boolean handleMessageEvent(MessageEvent messageEvent)
	{
		String connectionUID = (String)messageEvent.getProperty("connectionUID");
		if (messageEvent.matches(MessageEventConstants.PolicyChanged)) {

			String policyAttr = (String) messageEvent.getProperty("policyKey");
			Object policyValue = messageEvent.getProperty("policyValue");
			// Unlike the port keys below, the bit rate always overwrites im.2016. setMediaPolicy
			// still skips the store and the event when the cached Policy equals the new one.
			if (policyAttr.equals("VideoBitRate")) {
				int iVal = (new Integer(policyValue.toString())).intValue();
				MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
						                                         "im.2016", 
						                                         iVal, 
						                                         Policy.ATTR_TYPE_INT);
			} 
			else if (policyAttr.equals("VideoChatPort")) {
				
				// First value wins: once im.2018 is cached, whether from an earlier event or from
				// setPreference with media.session.video.port, later VideoChatPort values are
				// dropped.
				if (!MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "im.2018")) {
					int iVal = (new Integer(policyValue.toString())).intValue();
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "im.2018", iVal, Policy.ATTR_TYPE_INT);
				}
			}
			else if (policyAttr.equals("VoiceChatPort")) {
				// Same first-value-wins rule for the audio port under im.2017.
				if (!MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "im.2017")) {
					int iVal = (new Integer(policyValue.toString())).intValue();
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "im.2017", iVal, Policy.ATTR_TYPE_INT);
				}
			}
			else if (policyAttr.equals("BlTelephonyEnabled")) {
				
				//
				// We only expect one of AllowTelephony or BlTelephonyEnabled to be 
				// sent, so if we've already received AllowTelephony then ignore this
				//
				boolean bApplyPolicy = true;
				// The AllowTelephony branch below stores its result under
				// av.allowAccessToTPartyFromCListAndIM. So whichever of the two legacy keys
				// arrives first, its result stays in place and the other is ignored.
				if (MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "AllowTelephony") ||
					MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "av.allowAccessToTPartyFromCListAndIM")) {
					
					bApplyPolicy = false;
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Ignoring legacy policy BL_TELEPHONY_ENABLED for community " + connectionUID + 
									 ", already received ALLOW_TELEPHONY or allowAccessToTPartyFromCListAndIM");
					}
				}

				if (bApplyPolicy) {
					boolean bVal = handleBooleanUserPolicy(policyValue.toString());
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
							                                         "av.allowAccessToTPartyFromCListAndIM", 
							                                         bVal, 
							                                         Policy.ATTR_TYPE_BOOLEAN);
				}
			}
			else if (policyAttr.equals("AllowTelephony")) {
				
				//
				// If we've already received allowAccessToTPartyFromCListAndIM then ignore this
				//
				boolean bApplyPolicy = true;
				if (MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "av.allowAccessToTPartyFromCListAndIM")) {
					
					bApplyPolicy = false;
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Ignoring legacy policy ALLOW_TELEPHONY for community " + connectionUID + 
									 ", already received allowAccessToTPartyFromCListAndIM");
					}
				}

				if (bApplyPolicy) {
					int iVal = (new Integer(policyValue.toString())).intValue();
					
					boolean bVal;
					// Only the integers 2 and 4 grant access. For example, "4" stores true, while
					// "3" or "0" store false.
					if (iVal == 2 || iVal == 4) {
						bVal = Boolean.TRUE;
					}
					else {
						bVal = Boolean.FALSE;
					}
					
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
							                                         "av.allowAccessToTPartyFromCListAndIM", 
							                                         bVal, 
							                                         Policy.ATTR_TYPE_BOOLEAN);
				}
			}
			else if (policyAttr.equals("AllowPreferredDeviceChanges")) {
				boolean bVal = handleBooleanUserPolicy(policyValue.toString());
				MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "av.allowChangesToPrefNumbers", bVal, Policy.ATTR_TYPE_BOOLEAN);				
			}		
			else if (policyAttr.equals("AllowSIPTrunking")) {
				//
				// Only allow SIP trunking when the FPCC No-SUT-Lite mode is not enabled.
				//
				boolean bVal = handleBooleanUserPolicy(policyValue.toString()) && !PlatformUtil.isFPCCNoSutLiteEnabled();
				MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "av.allowSIPTrunking", bVal, Policy.ATTR_TYPE_BOOLEAN);				
			}	
			else if (policyAttr.equals("AllowVoiceChat")) {
				
				// The capability key name is obtained per connectionUID, so each community has its
				// own key.
				String av_cap_avail_policy_key = MediaPolicyConstants.getAVCapAvailablePolicyKey(connectionUID);
				
				//
				// If the server has already sent av_cap_avail_policy_key then ignore this.
				//
				boolean bApplyPolicy = true;
				// A cached capability key blocks this branch only when it was not produced here.
				// Once this listener has written the key for the community, later voice or video
				// changes keep recomputing it.
				if (MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, av_cap_avail_policy_key)
						&& !_legacyCapCommunities.contains(connectionUID)) {
					
					bApplyPolicy = false;
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Ignoring legacy policy ALLOW_VOICE_CHAT for community " + connectionUID + 
									 ", already received avCapAvailableThroughSMS");
					}
				}

				if (bApplyPolicy) {
					boolean bVoice = handleBooleanUserPolicy(policyValue.toString());
					// The voice flag is stored so the AllowP2PVideoChat branch can read it back
					// when video changes later, and a missing video policy counts as false. For
					// example, voice "true" with cached video "0" gives AUDIO_ONLY (1), while
					// voice "false" gives 0 whatever video is.
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "AllowVoiceChat", bVoice, Policy.ATTR_TYPE_BOOLEAN);
					Policy p = MediaPolicyResolver.getInstance().getMediaPolicy(connectionUID, 
				                                                                "AllowP2PVideoChat");
					boolean bVideo = false;
					if (p != null) {
						bVideo = handleBooleanUserPolicy(p.getAttrValue().toString());
					}
						
					int o = resolveCapAvailableThroughSMS(bVoice, bVideo);
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
                                                                     av_cap_avail_policy_key,
                                                                     o, 
                                                                     Policy.ATTR_TYPE_INT);
					// Marks the community so the check above lets later legacy voice or video
					// updates through.
					_legacyCapCommunities.add(connectionUID);
				}
			}
			else if (policyAttr.equals("AllowP2PVideoChat")) {

				String av_cap_avail_policy_key = MediaPolicyConstants.getAVCapAvailablePolicyKey(connectionUID);

				//
				// If the server has already sent av_cap_avail_policy_key then ignore this.
				//
				boolean bApplyPolicy = true;
				if (MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, av_cap_avail_policy_key)
						&& !_legacyCapCommunities.contains(connectionUID)) {
					
					bApplyPolicy = false;
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("Ignoring legacy policy ALLOW_P2P_VIDEO_CHAT for community " + connectionUID + 
									 ", already received avCapAvailableThroughSMS");
					}
				}

				if (bApplyPolicy) {
					boolean bVideo = handleBooleanUserPolicy(policyValue.toString());
					// Mirror of the voice branch: the video flag is stored and combined with the
					// cached voice flag. For example, video "1" with no voice policy cached gives
					// NO_AUDIO_VIDEO (0), since video alone grants nothing.
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, "AllowP2PVideoChat", bVideo, Policy.ATTR_TYPE_BOOLEAN);
					Policy p = MediaPolicyResolver.getInstance().getMediaPolicy(connectionUID, 
				                                                                "AllowVoiceChat");
					
					boolean bVoice = false;
					if (p != null) {
						bVoice = handleBooleanUserPolicy(p.getAttrValue().toString());
					}
					
					int o = resolveCapAvailableThroughSMS(bVoice, bVideo);
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
		                                                             av_cap_avail_policy_key,
		                                                             o, 
		                                                             Policy.ATTR_TYPE_INT);				
					// The mark stays until a capability key event arrives without a mediaResolver
					// property. Events posted by MediaPolicyResolver.fireMediaChangedEvent carry
					// one, so the key written just above does not clear it.
					_legacyCapCommunities.add(connectionUID);
				}
			}
			else if (policyAttr.startsWith(MediaPolicyConstants.avCapAvailableThroughSMS)
					&& messageEvent.getProperty("mediaResolver") == null) {
				// The server's own value takes precedence over the legacy policies again.
				_legacyCapCommunities.remove(connectionUID);
			}
			else if (policyAttr.equals("av.customVideoResolution")) {
				// A null value is ignored. A non-null one is stored only if
				// isValidCustomVideoResolution accepts it, so a rejected string leaves any earlier
				// resolution in place.
				if (policyValue != null) {
					
					// MediaPolicyResolver API will check if the string is a valid custom resolution string
					if (MediaPolicyResolver.getInstance().isValidCustomVideoResolution(policyValue.toString())) {
						MediaPolicyResolver.getInstance().setMediaPolicy(
								connectionUID, 
								"av.customVideoResolution", 
								policyValue.toString(), 
								Policy.ATTR_TYPE_STRING);
					}
				}
			}
			else if (policyAttr.equals("AllowOfflineRules")) {
				// Same first-value-wins rule as the ports: sut.2025 is filled from
				// AllowOfflineRules only while it is still absent.
				if (!MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "sut.2025")) {
					boolean bVal = handleBooleanUserPolicy(policyValue.toString());
					MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
                                                                     "sut.2025", 
                                                                     bVal, 
                                                                     Policy.ATTR_TYPE_BOOLEAN);
					
				}
			}
			else if (policyAttr.equals("AllowPermanentRuleChanges")) {
				// sut.2024 is likewise filled only while absent, so a value already cached for the
				// community takes precedence.
				if (!MediaPolicyResolver.getInstance().isPolicyAvailable(connectionUID, "sut.2024")) {
					boolean bVal = handleBooleanUserPolicy(policyValue.toString());
				    MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, 
		                                                             "sut.2024", 
		                                                             bVal, 
		                                                             Policy.ATTR_TYPE_BOOLEAN);
					
				}
			}
			else if (policyAttr.startsWith("av.sp")) {

				// Keys under av.sp are stored under their own name, with the type chosen by
				// suffix. The value defaults to null and the type to string, so a suffix not
				// listed below is stored as a null, string-typed policy.
				Object pVal = null;
				Byte pType = Policy.ATTR_TYPE_STRING;
				
				if (policyAttr.endsWith(".configProvider")) {
					pVal = handleBooleanUserPolicy(policyValue.toString());
					pType = Policy.ATTR_TYPE_BOOLEAN;
				}
				else if (policyAttr.endsWith(".providerId")) {
					pVal = policyValue.toString();
				}
				else if (policyAttr.endsWith(".capability")) {
					// The raw event object is kept rather than a parsed int, so the stored value
					// has whatever type the event carried.
					pVal = policyValue;
					pType = Policy.ATTR_TYPE_INT;
				}
				else if (policyAttr.endsWith(".telephony")) {
					pVal = handleBooleanUserPolicy(policyValue.toString());
					pType = Policy.ATTR_TYPE_BOOLEAN;
				}
				else if (policyAttr.endsWith(".videoResolution")) {
					pVal = policyValue.toString();
				}
				else if (policyAttr.endsWith(".customVideoResolution")) {
					pVal = policyValue.toString();
				}
				
				// setMediaPolicy posts a PolicyChanged event under this same av.sp key. If that
				// event comes back here, the repeated write matches the cached Policy, so nothing
				// is stored or posted again.
				MediaPolicyResolver.getInstance().setMediaPolicy(connectionUID, policyAttr, pVal, pType);	
			}
		}
		return true;
	}
	
	/**
	 * Maps the two flags onto the capability scale: (true, true) gives 2, (true, false) gives 1,
	 * and voice false gives 0 whatever video is. The initial value is overwritten on every path.
	 */
	private int resolveCapAvailableThroughSMS(boolean bVoice, boolean bVideo) {
		int o = MediaPolicyListener.AUDIO_AND_VIDEO;
		
		if (bVoice) {
			o = bVideo ? MediaPolicyListener.AUDIO_AND_VIDEO : MediaPolicyListener.AUDIO_ONLY;
		}
		else {
			o = MediaPolicyListener.NO_AUDIO_VIDEO;
		}
		
		return o;
	}

	/**
	 * Accepts "1" or "true" in any letter case as true. Every other string, including "yes", "0"
	 * or "true" with a trailing space, gives false, and a null string throws NullPointerException.
	 */
	private boolean handleBooleanUserPolicy(String policyVal)
	{
		if (policyVal.compareToIgnoreCase("1") == 0 || policyVal.compareToIgnoreCase("true") == 0) 
			return true;
		else
			return false;
	}
	
}
