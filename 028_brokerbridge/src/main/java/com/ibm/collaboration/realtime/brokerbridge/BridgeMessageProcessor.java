/*
 * Receives raw bridge messages as UTF-16LE bytes, parses each into an XML document and dispatches
 * it by its message-type string to one of a fixed set of handlers owned by this processor. The
 * handlers are created once with the processor, so any state they keep lasts across messages.
 * Callers supply the carpet client, broker client and LiveName resolver through the setters, and
 * start and stop drive only the LiveName handler. Any message type not matched explicitly falls
 * through to the carpet handler. A static helper also turns user names into Person objects in the
 * default community.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.logging.Level;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class receives bridge messages and routes each one to the handler
 * responsible for its message type.
 *
 */
@SuppressWarnings(
{ "nls" })
public class BridgeMessageProcessor
{
  // There is one instance of each handler per processor. The carpet handler also serves as the
  // fallback for unrecognised message types, and the voice chat handler takes voice, phone, video,
  // dial-pad and preferred-number requests.
  private final CarpetMessageHandler _carpethandler = new CarpetMessageHandler();
  private final LiveNameMessageHandler _livehandler = new LiveNameMessageHandler();
  private final UserMessageHandler _userinfohandler = new UserMessageHandler();
  private final VoiceChatMessageHandler _voicechathandler = new VoiceChatMessageHandler();
  private final QuickFindHandler _quickFindHandler = new QuickFindHandler();
  private final BuddyListHandler _buddyListHandler = new BuddyListHandler();
  private final DirectoryServiceMessageHandler _directoryHandler = new DirectoryServiceMessageHandler();
  private final HeartbeatMessageHandler _heartbeatHandler = new HeartbeatMessageHandler();
  private final InstantShareMessageHandler _instantSharehandler = new InstantShareMessageHandler();
  private final LegacyInstantMeetingMessageHandler _legInstantMeetinghandler = new LegacyInstantMeetingMessageHandler();
  private final RichInstantMeetingMessageHandler _richInstantMeetinghandler = new RichInstantMeetingMessageHandler();
  private final QuickViewHandler _quickViewHandler = new QuickViewHandler();

  /**
   * Start the LiveName handler
   */
  public void start()
  {
    // Only the LiveName handler has a start/stop lifecycle here; messages can be routed to the
    // other handlers without any start call.
    _livehandler.start();
  }
  
  /**
   * Stop the LiveName handler
   */
  public void stop()
  {
    _livehandler.stopHandler();
  }
  /**
   * Process the message, and determine which handler to pass it onto
   * @param msg
   */
  public void processMessage(final byte[] msg)
  {
    Document message = null;
    // Convert from UTF-16LE byte[] to a String
    String sMsg = XMLUtilities.convertEncoding(msg, "UTF-16LE");
    // The guard avoids building the newline-prefixed copy of the whole message when FINEST logging
    // is off.
    if (BridgeActivator.logger.isLoggable(Level.FINEST))
    {
      BridgeActivator.logger.finest("\n" + sMsg);
    }
    // A SAXException is logged and the message is dropped, so the routing below never runs without
    // a document.
    try
    {
      // Convert the String to an Document
      message = XMLUtilities.parseXML(sMsg);
    }
    catch (SAXException e)
    {
      BridgeActivator.logger.log(Level.WARNING, "Unable to parse bridge message", e);
      return;
    }

    // Determine the type of the message, and route to the correct
    // handler.
    String msgType = XMLUtilities.getMessageType(message);
    // Matching is exact and case-sensitive, and the first match wins, so type names must be
    // spelled as below. For example, "PartnerWatch" has a capital P but "partnerIgnore" a
    // lower-case one.
    if (msgType.equals("heartbeat"))
    {
      _heartbeatHandler.processMessage(message);
    }
    else if (msgType.equals("liveNameResolve"))
    {
      _livehandler.processMessage(message);
    }
    else if (msgType.equals("PartnerWatch"))
    {
      _livehandler.processWatch(message);
    }
    else if (msgType.equals("refreshWatch"))
    {
      _livehandler.processRefresh(message);
    }
    else if (msgType.equals("partnerIgnore"))
    {
      _livehandler.processIgnore(message);
    }
    else if (msgType.equals("getConnectionUser"))
    {
      // Connection-user queries and status change requests both reach the same entry point, which
      // must tell them apart from the document itself.
      _userinfohandler.processMessage(message);
    }
    else if (msgType.equals("imConnectionStatusChangeRequest"))
    {
      _userinfohandler.processMessage(message);
    }
    else if (msgType.equals("ImTextConnectionOpen"))
    {
      _carpethandler.processChat(message);
    }
    else if (msgType.equals("imVoiceConnectionOpen"))
    {
      _voicechathandler.processMessage(message);
    }
    else if (msgType.equals("quickFind"))
    {
      _quickFindHandler.processMessage(message);
    }
    else if (msgType.equals("directoryServiceResolve"))
    { 
      _directoryHandler.processMessage(message);
    }
    else if (msgType.equals("phoneConnectionOpen"))
    { 
      _voicechathandler.processPhoneConnect(message);
    }
    else if (msgType.equals("openContactList"))
    { 
      _buddyListHandler.processOpenContactList(message);
    }
    else if (msgType.equals("openDialPad"))
    { 
      _voicechathandler.processOpenDialPad(message);
    }
    else if (msgType.equals("openPreferredNumbers"))
    { 
      _voicechathandler.processOpenPreferredNumbers(message);
    }
    else if (msgType.equals("openPhoneBook"))
    { 
      _voicechathandler.processOpenPhoneBook(message);
    }
    else if (msgType.equals("openCallHistory"))
    { 
      _voicechathandler.processOpenCallHistory(message);
    }
    else if (msgType.equals("setPreferredNumber"))
    { 
      _voicechathandler.processSetPreferredPhoneNumber(message);
    }
    else if (msgType.equals("getPreferredNumbers"))
    { 
      _voicechathandler.processGetPreferredPhoneNumbers(message);
    }
    else if (msgType.equals("openCallInvitation"))
    { 
      _voicechathandler.processOpenCallInvitation(message);
    }
    else if (msgType.equals("getGroups"))
    {
      _buddyListHandler.processGetGroupMsg(message);
    }
    else if (msgType.equals("getContacts"))
    {
      _buddyListHandler.processGetContactsMsg(message);
    }
    else if (msgType.equals("addContacts"))
    {
      _buddyListHandler.processAddContactsMsg(message);
    }
    else if (msgType.equals("FindContact"))
    {
      _buddyListHandler.processFindContactMsg(message);
    }
    else if (msgType.equals("nwayChatConnectionOpen"))
    {
      _carpethandler.processNWayChat(message);
    }
    else if (msgType.equals("QuickView"))
    {
      _quickViewHandler.processMessage(message);
    }
    else if(msgType.equals("imVideoConnectionOpen"))
    {
      _voicechathandler.processVideoChat(message);
    }
    else if(msgType.equals("instantShareConnectionOpen"))
    {
      _instantSharehandler.processMessage(message);
    }
    else if(msgType.equals("instantMeeting"))
    {
      _legInstantMeetinghandler.processMessage(message);
    }
    else if(msgType.equals("richInstantMeeting"))
    {
      _richInstantMeetinghandler.processMessage(message);
    }
    else if(msgType.equals("SametimeLogin"))
    {
      _userinfohandler.processLoginUser(message);
    }
    else if(msgType.equals("SametimeLogout"))
    {
      // Logout is the only route that passes no document to its handler.
      _userinfohandler.processLogout();
    }
    else
    {
      // Any type not listed above, including a misspelled one, is handed to the carpet handler
      // rather than dropped.
      _carpethandler.processMessage(message);
    }
  }
  
  /**
   * Pass the carpet client to the carpet handler so it may communicate with the carpet.
   * @param carpetClient
   */
  public void setCarpetClient(final BridgeCarpetClient carpetClient)
  {
    // Only the carpet handler receives the carpet client.
    _carpethandler.setCarpetClient(carpetClient);
  }
  
  /**
   * Pass the BridgeBrokerClient to all handlers that need to use it.
   * @param brokerClient
   */
  public void setBrokerClient(final BridgeBrokerClient brokerClient)
  {
    // Seven handlers get the broker client here. The voice chat, quick find, instant share and
    // both meeting handlers are not given one by this method.
    _userinfohandler.setBrokerClient(brokerClient);
    _carpethandler.setBrokerClient(brokerClient);
    _buddyListHandler.setBrokerClient(brokerClient);
    _directoryHandler.setBrokerClient(brokerClient);
    _heartbeatHandler.setBrokerClient(brokerClient);
    _livehandler.setBrokerClient(brokerClient);
    _quickViewHandler.setBrokerClient(brokerClient);
  }

  /**
   * Pass the LiveNameResolver to the liveName and buddy list handlers.
   * @param resolver
   */
  public void setLiveNameResolver(final LiveNameResolver resolver)
  {
    // Both handlers are given the same resolver instance.
    _livehandler.setResolver(resolver);
    _buddyListHandler.setResolver(resolver);
  }

  /**
   * Convert names to persons using the default user's community.
   * @param names
   * @return Array of Person objects converted from an array of names. 
   */
  public static Person[] stringsToPersons(String[] names)
  {
    // Null or empty input returns null, not an empty array, so callers must check for null.
    Person[] persons = null;
    if (names != null && names.length > 0)
    {
      // The default community id is looked up once and reused for every name. The cast requires
      // the default community object to implement CommunityInternal.
      String commId = ((CommunityInternal) CommunityUtil.getCommunityMgr().getDefaultCommunity()).getId();
      persons = new Person[names.length];
      for (int i = 0; i < persons.length; i++)
      {
        // Each output slot matches the name at the same index, so names {"a","b"} give a
        // two-element array in the same order.
        persons[i] = PeopleUtil.getPerson(names[i], commId, false, false);
      }
    }
    return persons;
  }

}
