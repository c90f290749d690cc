/*
 * Routes offline instant-message events to a handler for each community, and loads offline message
 * parsers from the Eclipse extension registry. initCommunity must run for a community before its
 * events are acted on. It creates an OfflineMessageSvcHandler only when the community's provider
 * id is "Sametime", and it registers the offlineMessage capability. Each event method reads the
 * community id from the event and looks up that handler. It then either delegates the work to the
 * handler or logs that the request is ignored. Parsers are built once, on first request, and the
 * same cached list is returned to every later caller.
 */
package com.ibm.collaboration.realtime.rtcadapter.offline;

import com.ibm.collaboration.realtime.capability.CapabilityUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.rtcadapter.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.LogUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * This class implements offline message feature for RTC: 
 * 
 * (1) Handle the various adapter events and delegate them to the corresponding offline message service handler. 
 * 
 * (2) Load the registered offline message parsers.
 * 
 */

public class OfflineMessageMgr
{
	/**
	 * Provider id of the communities for which offline messages are enabled.
	 */
	public final static String SAMETIME_PROVIDER_ID = "Sametime";
	
	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	private static OfflineMessageMgr instance;
	
	/**
	 * Extensions contributed to this point name the parser class in their "parser" attribute.
	 */
	private final static String EXT_POINT = "com.ibm.collaboration.realtime.rtcadapter.offlineMsgParsers";
	
	/**
	 * List of RTC Offline Message parsers.
	 */
	private ArrayList<OfflineMessageParser> offlineMsgParsers;

	/**
	 * Maps each community id to the corresponding OfflineMessageSvcHandler.
	 */
	private HashMap<String, OfflineMessageSvcHandler> offlineSvcHandlers = 
		new HashMap<String, OfflineMessageSvcHandler>();

	private Logger logger = Logger.getLogger(OfflineMessageMgr.class.getPackage().getName());

	public static OfflineMessageMgr getInstance() {
		if (instance == null)
			instance = new OfflineMessageMgr();
		return instance;
	}
	
	/**
	 * Returns all registered offline message parsers.
	 */
	public synchronized List<OfflineMessageParser> getOfflineMessageParsers() {	
		
		// The list is loaded only on the first call, so extensions contributed later are not seen.
		// The method is synchronized, so two first calls cannot load it twice. With no
		// contributions, the result is an empty list, not null.
		if (offlineMsgParsers == null) {
			
			offlineMsgParsers = new ArrayList<OfflineMessageParser>();
			
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IExtensionPoint point = reg.getExtensionPoint(EXT_POINT);
			IExtension[] extensions = point.getExtensions();

			// Every configuration element of every extension is tried, and each yields at most one
			// parser.
			for (int i = 0; i < extensions.length; i++) {

				IConfigurationElement[] cfgElems = extensions[i].getConfigurationElements();
				
				for (int j = 0; j < cfgElems.length; j++) {

					OfflineMessageParser offlineMessageParser = getOfflineMessageParser(cfgElems[j]);
					// A parser that fails to be created is skipped, and the others still load.
					if (offlineMessageParser != null)	// error messages are already posted in the catch block
						offlineMsgParsers.add(offlineMessageParser);
				}
			}			
		}
		
		return offlineMsgParsers;		
	}
	
	/**
	 * Creates and initializes the parser declared by the given configuration element.
	 * 
	 * @param cfgElem
	 * @return the parser, or null if it could not be created
	 */
	public synchronized OfflineMessageParser getOfflineMessageParser(IConfigurationElement cfgElem) {

		// Stays null unless createExecutableExtension succeeds, so a creation failure returns
		// null.
		OfflineMessageParser parser = null;
		
		String parserName = cfgElem.getAttribute("parser");
		
		try {	
			// The namespace identifier is the contributing bundle id. It is used only in the FINE
			// log, together with that bundle's state.
			String contributorBundleId = cfgElem.getDeclaringExtension().getNamespaceIdentifier();
		
			if (logger.isLoggable(Level.FINE)) {				
				String[] args = new String[] {parserName, contributorBundleId,
						PlatformUtil.getBundleStateDesc(contributorBundleId)};
				logger.fine(NLS.bind(LogMessages.loadOfflineMessageParser, args));	
			}						
						
			// The parser is assigned before init() runs, so if init() throws, the exception is
			// logged and the created parser is still returned.
			parser = (OfflineMessageParser) cfgElem.createExecutableExtension("parser");
			if(parser instanceof Initializable)
				((Initializable)parser).init();
		
		} catch (Throwable t) {
			// Throwable is caught, so any error, including linkage errors, becomes an INFO log and
			// a null result.
			if (logger.isLoggable(Level.INFO))				
				logger.log(Level.INFO, NLS.bind(LogMessages.info_exceptionCreateOfflineMsgParser, 
						parserName), t);
		}
		
		return parser;
	}
	
	/**
	 * Creates an OfflineMessageSvcHandler for the community if it is a Sametime
	 * community, and registers the offline message capability.
	 * 
	 * @param communityId
	 */
	public void initCommunity(String communityId) {
		
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		// An unknown community gets no handler, so its later events take the "ignore" branch.
		if (community == null) {
			return;
		}
		
		// Offline messages are only enabled for Sametime communities.
		if(SAMETIME_PROVIDER_ID.equals(community.getConfig().getProviderId()))
		{	
			// put replaces any handler already stored for this community id.
			offlineSvcHandlers.put(communityId, new OfflineMessageSvcHandler(communityId));
	    	// The capability is global, not per community, and is registered again for each
	    	// Sametime community initialized.
	    	registerOfflineMessage();

			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.createOfflineMsgServiceHandler, community.getAlias()));			
		}
	}
	
	private void registerOfflineMessage(){
		CapabilityUtil.registerCapability("offlineMessage", "true", "com.ibm.collaboration.realtime.rtcadapter");
	}
		
	public void handleImOfflineTextSend(MessageEvent event)
	{
		// The key here is "communityID"; getOfflineMessages reads "communityId" instead.
		String communityId = (String) event.getProperty("communityID");
		CommunityInternal community = CommunityUtil.getCommunity(communityId);

		// Non-null only if initCommunity ran for a Sametime community with this id.
		OfflineMessageSvcHandler offlineSvcHandler = getOfflineSvcHandler(communityId);

		// Runs before the handler check, so messages that end up ignored are still logged.
		debugOfflineMessageSend(event);
				
		if (offlineSvcHandler != null) {
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.postOfflineMsgToSvcHandler, community.getAlias()));
			offlineSvcHandler.postOfflineMessage(event);
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.ignoreImOfflineTextSend, community != null ? community.getAlias() : communityId));
		}
	}
	
	private void debugOfflineMessageSend(MessageEvent event){
		
		// The outer check skips all property reads when neither the FINER log nor chat message
		// logging is enabled.
		if (logger.isLoggable(Level.FINER) || LogUtils.logChatMessagesOut()) {
			String partnerId = (String) event.getProperty("partnerID");
			String communityId = (String) event.getProperty("communityID");
			
			if (logger.isLoggable(Level.FINER)) {
				String[] args = new String[] {partnerId, communityId};
				String message = NLS.bind(LogMessages.debugSendOfflineMsg, args);
				logger.finer(message);
			}
			
			// only build the message text when chat message logging is enabled
			if (LogUtils.logChatMessagesOut()) {
				// The message text goes only to the chat-message log; the FINER log carries just
				// the partner and community ids.
				String text = (String) event.getProperty("text");
				String[] args = new String[] {partnerId, communityId, text};
				String message = NLS.bind(LogMessages.debugSendOfflineMsgWithText, args);		
				LogUtils.LOGGER_CHAT_MSG_OUT.finest(message);
			}
		}
	}	
	
	public void createOfflineImChannel(MessageEvent event)
	{
		String partnerId = (String) event.getProperty("partnerID");
		String communityId = (String) event.getProperty("communityID");
		String conversationId = (String) event.getProperty("conversationID");

		CommunityInternal community = CommunityUtil.getCommunity(communityId);

		OfflineMessageSvcHandler offlineSvcHandler = getOfflineSvcHandler(communityId);

		if (offlineSvcHandler != null)
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.callSvcHandlerCreateOfflineIM, community.getAlias()));					
			// The partner id and conversation id from the event are passed to the handler as they
			// are, even if null.
			offlineSvcHandler.openOfflineImChannel(partnerId, conversationId);
		}
		else
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.ignoreOfflineImOpen, community != null ? community.getAlias() : communityId));
		}
	}
	
	public void closeOfflineImChannel(MessageEvent event)
	{
		String partnerId = (String) event.getProperty("partnerID");
		String communityId = (String) event.getProperty("communityID");

		CommunityInternal community = CommunityUtil.getCommunity(communityId);

		OfflineMessageSvcHandler offlineSvcHandler = getOfflineSvcHandler(communityId);

		if (offlineSvcHandler != null)
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.callSvcHandlerCloseOfflineIM, community.getAlias()));						
			// Closing needs only the partner id; no conversation id is read.
			offlineSvcHandler.closeOfflineImChannel(partnerId);
		}
		else
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.ignoreOfflineImClose, community != null ? community.getAlias() : communityId));
		}
	}
	
	public void getOfflineMessages(MessageEvent event){
		
		// Note the key casing "communityId", unlike the "communityID" read by the other event
		// methods.
		String communityId = (String) event.getProperty("communityId");		
		CommunityInternal community = CommunityUtil.getCommunity(communityId);

		OfflineMessageSvcHandler offlineSvcHandler = getOfflineSvcHandler(communityId);

		if (offlineSvcHandler != null)
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.callSvcHandlerQueryOfflineMsg, community.getAlias()));						
			// The query is delegated to the handler's service, and nothing is returned to the
			// caller of this method.
			offlineSvcHandler.getOfflineMessageService().getOfflineMessages();
		}
		else
		{
			if (logger.isLoggable(Level.FINE))
				logger.fine(NLS.bind(LogMessages.ignoreOfflineMsgQueryRequest, community != null ? community.getAlias() : communityId));
		}
	}
	
	private OfflineMessageSvcHandler getOfflineSvcHandler(String communityId)
	{
		// Returns null for ids never initialized, for non-Sametime communities and for null.
		return offlineSvcHandlers.get(communityId);
	}
}
