/*
 * Requests a user's video room list from the server over a Sametime channel and hands the answer
 * to a VMProvisioningManager. Construction resolves a ChannelService and opens the channel at
 * once. The channelOpened callback sends a request built from userId and templateList, and the
 * handler's single worker thread decodes the reply. After a reply of message type 1, the room list
 * (null if none was read) goes to roomsArrived and the channel is closed; the close callback then
 * shuts down the worker and detaches the listener. Each instance serves one request, since the
 * channel is opened only from the constructors.
 */
package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.Message;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelService;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class VMProvisioningRequest {
	
	private static final Logger logger = Logger.getLogger(VMProvisioningRequest.class.getPackage().getName());
	private static final String CNAME = VMProvisioningRequest.class.getName();
	
	//Define the channel handler adapter
	private final ChannelHandler channelHandler = new ChannelHandler();
	
	//Handles private information	
	private String communityId = null;
	private String templateList = null;
	private String userId = null;
	/**
	 * Set only from a reply of response type 21; otherwise it stays null and is still reported to
	 * the manager.
	 */
	private String roomList = null; 
	
	// Remote Message Service ID
	private static final int REMOTE_MESSAGE_SERVICE = 38173;
	
	//required handles
	private Channel requestChannel = null;
	private ChannelService channelService = null;
	private VMProvisioningManager VMprovManager = null;
	
	/**
	 * The channel opens before the constructor returns, so the request may already be in flight
	 * when the caller gets the object.
	 */
	VMProvisioningRequest(String communityId, String templateList, String userId, VMProvisioningManager provManager){
		this.communityId = communityId;
		this.templateList = templateList;
		this.userId = userId;
		// communityId is already assigned here because getChannelService looks the community up by
		// it.
		this.channelService = getChannelService();
		this.VMprovManager = provManager;
		openChannel();
		}
	
	/**
	 * Same flow, but takes the channel service straight from the given session instead of going
	 * through the community lookup.
	 */
	VMProvisioningRequest(String communityId, String templateList, String userId, VMProvisioningManager provManager, STSession sess ){
		this.communityId = communityId;
		this.templateList = templateList;
		this.userId = userId;
		this.channelService =(ChannelService)sess.getCompApi("com.lotus.sametime.community.STBase");
		this.VMprovManager = provManager;
		openChannel();
		}
	
	private void openChannel() {
		logger.fine("channel open entry");
		// Without a channel service no channel is created, so no request is sent and the manager
		// is never called back.
		if (this.channelService == null) {
			return;
		}
		this.requestChannel = this.channelService.createChannel(REMOTE_MESSAGE_SERVICE, 
				1,
				1, 
				EncLevel.ENC_LEVEL_RC2_128, 
				null, 
				null);
		// The listener is added before open() so the channelOpened callback, which sends the
		// request, is not missed.
		this.requestChannel.addChannelListener(channelHandler);
		this.requestChannel.open();
		System.out.println("channel opened");
		logger.fine("channel opened commnityId:: "+communityId);
	}

	private void closeChannel() {
		this.requestChannel.close(0, null);
	}
	
	private synchronized ChannelService getChannelService() {
		STSession sess = null;
		
		// A missing RtcSession or protocol session yields a null service, which openChannel treats
		// as nothing to do.
		RtcSession rtcSession = CommunityUtil.getCommunityMgr().getCommunityInternal(communityId).getRtcSession();
		
		if(rtcSession != null) { 
			sess = (STSession)rtcSession.getProtocolSession();
			}
		return sess != null ? (ChannelService)sess.getCompApi("com.lotus.sametime.community.STBase") : null;
	}
	
	void processChannelOpened() {
		System.out.println("channel opened callback");
		this.sendProvisioningMessage();
	}
	
	/**
	 * Sent as message type 1, the same type processChannelMessage accepts for the reply.
	 */
	private void sendProvisioningMessage() {
		Message message = new Message("com.lotus.sametime.telephony.remote.GetVideoRooms");
		message.setProperty("provUserUUID", userId);
		message.setProperty("provTemplateList", templateList);
		message.setLocale(Locale.getDefault().toString());
		  
		try {
			logger.fine("sending the AUTH request community :: "+userId);
			requestChannel.sendMsg((short) 1, (message.encodeToByteArray()), true);
			System.out.println("message set to VP channel..."+message.toString());
			System.out.println("provUserUUID :: "+userId);
			System.out.println("templateList :: "+templateList);
		} catch(IOException e) {
			if(logger.isLoggable(Level.SEVERE)){ 
				logger.logp(Level.SEVERE, CNAME, "sendAUTHTokenMessage", LogMessages.ConfigRequest_5, e);
			}
		}
	}
	
	
	
	 /**
	  * Runs on the handler's worker thread. Messages of any other type are ignored and leave the
	  * channel open.
	  */
	 public void processChannelMessage(Channel channel, short messageType, byte[] data) {
		 	System.out.println("processChannelMessage :: "+messageType);
	        if(messageType == 1) {
	            try {
	                if(logger.isLoggable(Level.FINE)) {
	                    logger.logp(Level.FINE, "ConfigRequest", "processChannelMessage", "Configuration event received for community:"+communityId );
	                }
	                Message message = Message.createFromByteArray(data);  

	                if(logger.isLoggable(Level.FINER)) {
	                    logger.logp(Level.FINER, "ConfigRequest", "processChannelMessage", "For configuration event received for community:"+communityId+", responseType is "+getChannelMessageResponseTypeDebugString(message.getResponseType()));
	                }

	                System.out.println(message.getResponseType());
	                System.out.println("response error code for provisioning if any :: "+message.getErrorCode());
	                System.out.println("response error message for provisioning if any :: "+message.getErrorText());
	                
	                // video room list response
	                if(message.getResponseType() == 21) {
	                	try{
	                	this.roomList = message.getProperty("provRoomList");
	                	System.out.println("roomList :: "+roomList);
	                	}catch(Exception ex){
	                		
	                	}
	                }

	            } catch (Exception e) {
	            	// This return does not skip the finally block, so even a reply that fails to
	            	// decode reports the current roomList and closes the channel.
	            	return;
	            }finally {
	            	// Runs for every type-1 message, whatever its response type; for any type
	            	// other than 21, roomList is still null here.
	            	VMprovManager.roomsArrived(communityId, roomList);
	            	closeChannel();
	            }
	            
	        }
	    }
	 
	    /**
	     * Labels only types 16 and 17 for FINER logging; every other value, including the
	     * room-list type 21, reads as unknown.
	     */
	    private String getChannelMessageResponseTypeDebugString(int responseType) {
	        String retVal = "unknown";
	        if (responseType == 16) {
	            retVal = "GET_CONFIGURATION_EVENT";

	        } else if (responseType == 17) {
	            retVal = "GET_SERVICE_PROVIDERS_EVENT";
	        }
	        return retVal;
	    }
	
	/**
	 * Hands received messages to one background thread so they are decoded in arrival order; the
	 * other callbacks run directly in the callback.
	 */
	class ChannelHandler extends ChannelAdapter {
		
		private ExecutorService executor = Executors.newSingleThreadExecutor();

		public void channelMsgReceived(final ChannelEvent e) {		
			executor.submit(new Runnable() {
				@Override
				public void run() {
					processChannelMessage(e.getChannel(), e.getMessageType(), e.getData());
				}});		
		}
	
		public void channelOpened(ChannelEvent e) {
			processChannelOpened();
		}

		public void channelClosed(ChannelEvent e) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, NLS.bind(LogMessages.ConfigRequest_6, Integer.toHexString(e.getReason()), e.getChannel()));
				}
			
			// Lets queued messages finish and then ends the worker thread; this instance opens no
			// further channel that would need it.
			executor.shutdown();
			cleanup();
		}

		/**
		 * A failed open is only logged, so no request is sent and the manager gets no callback.
		 */
		public void channelOpenFailed(ChannelEvent e) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, NLS.bind(LogMessages.ConfigRequest_8, Integer.toHexString(e.getId()), e.getChannel()));
				}
		}	
	}
	
	/**
	 * Detaching the listener and dropping the channel ends this request's callbacks; a second call
	 * does nothing because the channel is already null.
	 */
	public void cleanup() {
        if (requestChannel != null) {
            this.requestChannel.removeChannelListener(channelHandler);
            this.requestChannel = null;
        }
    }

	}
