package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameListener2;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BridgeLiveNameListener is used to inform the senders about the status changes
 * of people on their watch lists. It publishes the changes on the
 * BridgeBrokerClient set through setBrokerClient.
 *
 */
public class BridgeLiveNameListener implements LiveNameListener, LiveNameListener2 {
   // Logging member
   private static final Logger s_logger = Logger.getLogger(BridgeLiveNameListener.class.getName());

   // Bridge broker client, used to send messages back to senders (clients)
   private BridgeBrokerClient _bbc;

   // Filtering subscription
   private Map<String, Boolean> _capabilitySubscription = new HashMap<String, Boolean>();

   /**
    * Subscribe or unsubscribe to capability attribute changes
    * 
    * @param target
    *           the communally qualified target whose status changes are being
    *           subscribed to (or cancelled)
    * @param subscription
    *           true if subscribing, false if canceling, if the same target name
    *           is subscribed twice, it is subscribed (i.e. the second call
    *           cannot "trump" the first one)
    */
   public void setCapabilitySubscription(String target, boolean subscription) {
      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.entering(getClass().getSimpleName(), "setCapabilitySubscription", new Object[] { target, subscription ? Boolean.TRUE : Boolean.FALSE });

      Boolean current = _capabilitySubscription.get(target);
      // The first call for a target stores its value as given, including false. That first false
      // is the only way a target ends up unsubscribed.
      if (current == null) { // Target was never known, so remember its
                             // subscription state
         _capabilitySubscription.put(target, subscription ? Boolean.TRUE : Boolean.FALSE);
         if (s_logger.isLoggable(Level.FINE))
            s_logger.fine("Added new capability subscription for key '" + target + "': " + subscription);
      }
      else { // Just update target subscription state
         // A true flag is sticky: a later call is OR'd with the stored value. So set(t, true) then
         // set(t, false) leaves true, and set(t, false) then set(t, true) gives true. Only
         // removeCapabilitySubscription drops the entry.
         _capabilitySubscription.put(target, (subscription || current.booleanValue() ? Boolean.TRUE : Boolean.FALSE));
         if (s_logger.isLoggable(Level.FINE))
            s_logger.fine("Updated capability subscription for key '" + target + "': " + (subscription || current.booleanValue()));
      }

      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.exiting(getClass().getSimpleName(), "setCapabilitySubscription");
   }

   /**
    * Remove a capability subscription term
    * 
    * @param key
    *           the communally qualified target whose status changes are being
    *           subscribed to (or cancelled)
    */
   protected void removeCapabilitySubscription(String key) {
      // Removing an entry does not turn capabilities off. isCapabilitySubscribed treats an absent
      // key as subscribed, so a removed target gets capability events again.
      _capabilitySubscription.remove(key);

      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.finer("Removed capability subscription for key " + " '" + key + "'");
   }

   /**
    * Are capabilities of a given target still subscribed to?
    * 
    * @param target
    *           the communally qualified target whose status changes are being
    *           subscribed to (or cancelled)
    */
   protected boolean isCapabilitySubscribed(String target) {
      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.entering(getClass().getSimpleName(), "isCapabilitySubscribed", target);

      Boolean current = _capabilitySubscription.get(target);
      if (s_logger.isLoggable(Level.FINE))
         s_logger.fine("Capability subscription for key '" + target + "': " + current);
      // Unregistered targets default to subscribed, so only a stored false suppresses capability
      // events.
      if (current == null)
         current = Boolean.TRUE; // Default is to subscribe

      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.exiting(getClass().getSimpleName(), "isCapabilitySubscribed", current);

      // Never null here, because of the default applied above.
      return current;
   }

   // @see com.ibm.rcp.realtime.livenames.LiveNameListener#statusChanged
   @Override
   public void statusChanged(String partnerId, LiveName liveName) {
      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.entering(getClass().getSimpleName(), "statusChanged", new Object[] { partnerId, liveName });

      // partnerId is the raw lookup name echoed back as lookupName, while partnerID is the live
      // name ID with any "::" suffix stripped. Both forms are used as subscription keys.
      String partnerID;
      // Properties is a Hashtable and throws NullPointerException on null values. Every value put
      // into a message must therefore be non-null, which is why the empty-string and default
      // values below exist.
      if (partnerId == null)
         partnerId = "";

      if (liveName != null) {
         // Dump object content
         if (s_logger.isLoggable(Level.FINEST)) {
            // Reflection dumps run only at FINEST, since they call every public getter on the
            // object.
            dumpObject(liveName);
            if (PersonInternal.class.isAssignableFrom(liveName.getClass())) {
               dumpObject((PersonInternal) liveName);
               dumpObject(((PersonInternal)liveName).getDirectoryInfo());
            }
         }

         // Send the status event only if status information is received
         String partnerAlias;
         String statusCode;
         String statusText;
         String phoneStatusCode;

         String locationInfo;
         String isExternal;
         String gwCommunityType = null;

         // Any access token after "::" is removed, so "user1::abc" becomes "user1". This ID is
         // also used for the people lookup.
         partnerID = getLiveNameId(liveName);
         partnerAlias = (liveName.getDisplayName() == null ? "" : liveName.getDisplayName());
         statusCode = Integer.toString(liveName.getStatus());
         statusText = (liveName.getStatusText() == null ? "" : liveName.getStatusText());

         // Look up the person in the default community
         PersonInternal personInt = PeopleUtil.getPerson(partnerID, ((CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity()).getId(), false, false);
         locationInfo = personInt.getLocationInfo().getUserDefinedLocationName();
         if (locationInfo == null)
            locationInfo = "";
         isExternal = personInt.isExternal() ? "true" : "false";

         // The network origin name is read only for external users. For others gwCommunityType
         // stays null and the key is left out of the message.
         if (personInt.isExternal()) {
            gwCommunityType = (String) personInt.getData("NetworkOriginName");
         }

         // Get other status pieces of data
         phoneStatusCode = (String) personInt.getData("com.ibm.collaboration.realtime.telephony.status/status");

         // A missing telephony status is reported as "1".
         if (phoneStatusCode == null)
            phoneStatusCode = "1"; // Default phone status

         // One single-element array and one Properties map are reused for every message in this
         // call. Each map is turned into bytes before publish, so clearing and refilling it
         // afterwards does not alter a message already built.
         Map[] delMap = new Map[1];
         Map normalMap = new Properties();

         normalMap.put("ST_event_code", "PartnerStatusUpdate");
         normalMap.put("typeVersion", "1.0");
         normalMap.put("lookupName", partnerId);
         normalMap.put("partnerID", partnerID);
         normalMap.put("partnerAlias", partnerAlias);
         normalMap.put("statusCode", statusCode);
         normalMap.put("statusText", statusText);
         normalMap.put("location", locationInfo);
         normalMap.put("phoneStatusCode", phoneStatusCode);
         normalMap.put("isExternalUser", isExternal);
         if (gwCommunityType != null) {
            normalMap.put("gwCommunityType", gwCommunityType);
         }

         if (s_logger.isLoggable(Level.FINE)) {
            s_logger.fine(partnerId + " [" + partnerID + "]: '" + partnerAlias + "' " + statusText + "(" + statusCode + ")");
         }

         delMap[0] = normalMap;
         // The status update always goes out first, whether or not capabilities are subscribed.
         // _bbc must have been set through setBrokerClient before any event arrives.
         _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

         // Send capabilities if subscription is true (if any)
         Boolean subscription = _capabilitySubscription.get(partnerId);
         // A subscription recorded under the lookup name is moved to the resolved ID, so later
         // checks by partnerID find it. Going through setCapabilitySubscription keeps an existing
         // true under partnerID. Nothing moves when partnerID is empty.
         if ((subscription != null) && (partnerID != null) && (partnerID.length() != 0)) {
            setCapabilitySubscription(partnerID, subscription.booleanValue()); // Fold
                                                                               // identity
                                                                               // and
                                                                               // couple
                                                                               // of
                                                                               // user
                                                                               // ID
                                                                               // forms
            if (!partnerID.equals(partnerId))
               removeCapabilitySubscription(partnerId);
         }

         // Capabilities are sent unless a false is recorded for partnerID. With no entry they are
         // sent.
         if (isCapabilitySubscribed(partnerID)) { // Send either if not
                                                  // filtering or if not on
                                                  // reject list only
            if (s_logger.isLoggable(Level.FINE)) {
               s_logger.fine("Collectin and sending capabilities for " + partnerID);
            }

            // The per-capability listing is built only when FINER is enabled.
            if (s_logger.isLoggable(Level.FINER)) {
               Map capMap = (personInt.getCapabilitiesList()).getCapabilities();
               String key;
               for (Iterator iter = capMap.keySet().iterator(); iter.hasNext();) {
                  key = (String) iter.next();
                  s_logger.fine(partnerID + " " + key + " [" + personInt.isCapabilitySupported(key) + "]: " + capMap.get(key));
               }
            }

            // Get the user's capabilities and convert them to strings
            String capSti = null, voiceChat = null, capTelSvcCommunity = null, capSoftphone = null, capVideoChat = null, capIASharing = null, instantmeeting = null, instantmeetingrich = null, speaker = null, voip = null, audio_video = null, camera = null, fileTransfer = null, microphone = null, p2pFileTransfer = null, ict = null, chatFromMrc = null, telephony = null;

            // STI is reported only if it is also available
            capSti = (personInt.isCapabilitySupported("com.ibm.st.capSti") && personInt.isCapabilitySupported("com.ibm.st.capStiAvailable")) ? "true" : "false";
            // Each capability becomes the string "true" or "false", because message values must be
            // strings.
            voiceChat = (personInt.isCapabilitySupported("voiceChat")) ? "true" : "false";
            telephony = (personInt.isCapabilitySupported("telephony")) ? "true" : "false";
            capTelSvcCommunity = personInt.isCapabilitySupported("com.ibm.st.capTelSvcCommunity") ? "true" : "false";

            // Anyone supporting capSti has capTelSvcCommunity reported false, even when
            // capStiAvailable is missing and capSti itself goes out as false. Example: capSti yes,
            // capStiAvailable no, capTelSvcCommunity yes, so both are published as "false".
            if (personInt.isCapabilitySupported("com.ibm.st.capSti")) {
               capTelSvcCommunity = "false";
            }

            capSoftphone = (personInt.isCapabilitySupported("com.ibm.st.capSoftphone")) ? "true" : "false";

            capVideoChat = (personInt.isCapabilitySupported("com.ibm.st.capVideoChat")) ? "true" : "false";
            capIASharing = (personInt.isCapabilitySupported("instantshare.applicationsharing")) ? "true" : "false";
            instantmeeting = (personInt.isCapabilitySupported("instantmeeting")) ? "true" : "false";
            instantmeetingrich = (personInt.isCapabilitySupported("instantmeeting-rich")) ? "true" : "false";

            speaker = (personInt.isCapabilitySupported("speaker")) ? "true" : "false";
            voip = (personInt.isCapabilitySupported("voip")) ? "true" : "false";
            audio_video = (personInt.isCapabilitySupported("audioVideo")) ? "true" : "false";
            camera = (personInt.isCapabilitySupported("camera")) ? "true" : "false";
            fileTransfer = (personInt.isCapabilitySupported("fileTransfer")) ? "true" : "false";
            microphone = (personInt.isCapabilitySupported("microphone")) ? "true" : "false";
            p2pFileTransfer = (personInt.isCapabilitySupported("p2pFileTransfer")) ? "true" : "false";
            ict = (personInt.isCapabilitySupported("ICT")) ? "true" : "false";
            chatFromMrc = (personInt.isCapabilitySupported("ChatFromMRC")) ? "true" : "false";

            // The status update has already been converted to bytes, so the map can be reused for
            // capability events.
            normalMap.clear();

            // 1. Send VOICE_CHAT capability state to this partner

            normalMap.put("ST_event_code", "CapabilityEvent");
            // Each capability goes out as its own CapabilityEvent holding one name/value pair.
            // Eighteen publishes follow in this fixed order, all after the status update.
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "voiceChat");
            normalMap.put("capabilityValue", voiceChat);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send TELEPHONY capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "telephony");
            normalMap.put("capabilityValue", telephony);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send com.ibm.st.capTelSvcCommunity capability state to this
            // partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "com.ibm.st.capTelSvcCommunity");
            normalMap.put("capabilityValue", capTelSvcCommunity);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send com.ibm.st.capSoftphone capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "com.ibm.st.capSoftphone");
            normalMap.put("capabilityValue", capSoftphone);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send VideoChat capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);

            normalMap.put("capabilityName", "com.ibm.st.capVideoChat");
            normalMap.put("capabilityValue", capVideoChat);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send IAShare capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "instantshare.applicationsharing");
            normalMap.put("capabilityValue", capIASharing);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send Instant Meetings capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "instantmeeting");
            normalMap.put("capabilityValue", instantmeeting);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send Instant Meetings rich capability state to this partner

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "instantmeeting-rich");
            normalMap.put("capabilityValue", instantmeetingrich);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            // 1. Send STI/STI-available capability state to this partner
            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "com.ibm.st.capSti");
            normalMap.put("capabilityValue", capSti);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            // The published name "speakers" differs from the capability checked, "speaker". The
            // two strings are independent, so changing one does not change the other.
            normalMap.put("capabilityName", "speakers");
            normalMap.put("capabilityValue", speaker);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "voip");
            normalMap.put("capabilityValue", voip);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            // Published as "audio_video" while the capability checked is "audioVideo".
            normalMap.put("capabilityName", "audio_video");
            normalMap.put("capabilityValue", audio_video);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "camera");
            normalMap.put("capabilityValue", camera);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "fileTransfer");
            normalMap.put("capabilityValue", fileTransfer);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            normalMap.put("capabilityName", "microphone");
            normalMap.put("capabilityValue", microphone);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            // Published as "p2pTransfer" while the capability checked is "p2pFileTransfer".
            normalMap.put("capabilityName", "p2pTransfer");
            normalMap.put("capabilityValue", p2pFileTransfer);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            // Published in lower case as "ict" while the capability checked is "ICT".
            normalMap.put("capabilityName", "ict");
            normalMap.put("capabilityValue", ict);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

            normalMap.clear();

            normalMap.put("ST_event_code", "CapabilityEvent");
            normalMap.put("typeVersion", "1.0");
            normalMap.put("partnerID", partnerID);
            // Published as "mrcChat" while the capability checked is "ChatFromMRC".
            normalMap.put("capabilityName", "mrcChat");
            normalMap.put("capabilityValue", chatFromMrc);

            // Put the same data into a Map array and send using XMLUtils;
            delMap[0] = normalMap;
            _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));
         }
      }

      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.exiting(getClass().getSimpleName(), "statusChanged");
   }

   // @see com.ibm.rcp.realtime.livenames.LiveNameListener#evictedFromWatchList
   @Override
   public void evictedFromWatchList(String watchListName, LiveName liveName) {
      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.entering(getClass().getSimpleName(), "evictedFromWatchList", new Object[] { watchListName, liveName });

      // With a null liveName nothing is published and the subscription is kept.
      if (liveName != null) {
         Map[] delMap = new Map[1];
         Map normalMap = new Properties();

         normalMap.put("ST_event_code", "EvictWatchEvent");
         normalMap.put("typeVersion", "1.0");
         // The ID is stripped of any "::" suffix, matching partnerID in status updates.
         normalMap.put("partnerID", getLiveNameId(liveName));

         delMap[0] = normalMap;
         // The subscription removed afterwards is keyed by the watch list name, not by the partner
         // ID sent in the message.
         _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(delMap));

         // Remove capability subscription when the watch list is evicted
         removeCapabilitySubscription(watchListName);
      }

      // Tracing
      if (s_logger.isLoggable(Level.FINER))
         s_logger.exiting(getClass().getSimpleName(), "evictedFromWatchList");
   }

   // Return the original LiveName used during a watch, without communally
   // qualification, or access tokens
   private final String getLiveNameId(LiveName name) {
      // A null ID becomes "". Examples: "user1::abc" gives "user1", "user1" is returned unchanged,
      // and "::abc" gives "" because the separator is at index 0.
      String id = (name.getId() == null ? "" : name.getId());
      // Strip access token following "::"
      int separator = id.indexOf("::");
      if (separator != -1)
         return id.substring(0, separator);
      return id;
   }

   // @see com.ibm.rcp.realtime.livenames.LiveNameListener#resolveFailed
   @Override
   public void resolveFailed(String lookupName, String error) {
      // After a failure the name's subscription entry is dropped. By the default in
      // isCapabilitySubscribed, the name counts as subscribed again if it later resolves.
      if (s_logger.isLoggable(Level.FINE))
         s_logger.fine("Resolve failed for " + lookupName + "::" + error);

      // Remove capability subscription when the watch list(lookupName) has
      // error to resolve
      removeCapabilitySubscription(lookupName);
   }

   /**
    * Set the BridgeBrokerClient
    *
    * @param client
    *           All messages are delivered to this client
    */
   public void setBrokerClient(BridgeBrokerClient client) {
      // There is no null check. Every later publish goes through this client.
      _bbc = client;
   }

   /**
    * Dump a object after expanding it
    *
    * @param inobj
    *           Object to be printed
    */
   private static void dumpObject(Object inobj) {
      // Throwable is caught so that a failure while dumping never interrupts status delivery.
      try {
         StringBuffer buffer = new StringBuffer();

         dumpObject(inobj, buffer, 0);

         s_logger.finest(buffer.toString());
      }
      catch (Throwable t) {
         // Logged at FINER with empty source class and method names.
         s_logger.throwing("", "", t);
      }
   }

   /**
    * A null input prints nothing. Recursion happens only into array results, so depth is bounded
    * by array nesting; other values are printed through toString only.
    */
   private static void dumpObject(Object inobj, StringBuffer buffer, int level) {
      if (inobj == null)
         return;
      Class clazz = inobj.getClass();

      // Indentation
      for (int i = 0; i < level; i++)
         buffer.append("  ");

      // Print out object
      buffer.append("Dumping " + clazz.getName() + " " + inobj + "\r\n");

      // getMethods returns public methods including inherited ones such as getClass, which is
      // printed but not expanded.
      Method methods[] = clazz.getMethods();
      for (int i = 0; i < methods.length; i++) {
         Method method = methods[i];

         // Only print useful methods
         // ie having no parameters and returning some values
         if ((method.getParameterTypes().length != 0) || method.getReturnType().equals(void.class))
            continue;
         // Only parameterless get/is/has accessors that return a value are called, so setters and
         // other actions are never invoked.
         if (!method.getName().startsWith("get") && !method.getName().startsWith("is") && !method.getName().startsWith("has")) {
            continue;
         }

         // Get value
         try {
            // A getter can itself fail. That failure arrives as InvocationTargetException and is
            // written into the dump instead of stopping it.
            Object value = method.invoke(inobj);
            // Indentation
            for (int l = 0; l < level; l++)
               buffer.append("  ");
            buffer.append("> " + method.getName() + ": " + value + "\r\n");

            // Don't print out sub fields if:
            // * value is null
            // * value is of a primitive type
            // * value is of java.lang.String class
            // * value is of the java.lang.Class class
            // * value is not an array
            if ((value == null) || method.getReturnType().isPrimitive() || method.getReturnType().equals(String.class) || method.getReturnType().equals(Class.class) || !value.getClass().isArray()) {
               // Just nothing
               ;
            }
            else { // It is an array, so expand and print out each value
               // Elements equal to the object being dumped are skipped, so an array that contains
               // its owner does not print it again.
               int length = Array.getLength(value);
               Object element;
               for (int k = 0; k < length; k++) {
                  element = Array.get(value, k);
                  // Don't print twice the same object
                  if (inobj.equals(element))
                     continue;
                  // Recursively print out
                  dumpObject(element, buffer, level + 1);
               }
            }
         }
         catch (InvocationTargetException e) {
            // The cause is the exception thrown inside the getter itself.
            Throwable targetException = e.getCause();

            // Indentation
            for (int j = 0; j < level; j++)
               buffer.append("  ");

            buffer.append("> " + method.getName() + " throws " + targetException.getClass().getSimpleName() + " " + targetException.getMessage() + "\r\n");
         }
         catch (IllegalAccessException e) {
            // Just print out nothing
         }
      }
   }
}
