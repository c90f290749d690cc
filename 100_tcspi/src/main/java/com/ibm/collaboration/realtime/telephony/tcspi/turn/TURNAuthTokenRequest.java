/*
 * Fetches a TURN auth token for one community over a Sametime channel and reuses the same object
 * for every renewal. Each run, triggered by the manager's timer, opens a new channel. The
 * channelOpened callback sends a request naming proxyUserName, and the handler's worker thread
 * decodes the reply into authToken and tokenExpirationTime. After any type-1 reply, the manager's
 * tokenArrived reschedules renewal from the new expiry and the channel is closed. The close
 * callback detaches the listener and shuts the worker down, and the next received message starts a
 * new worker. Expiry values are in minutes and fall back to 120 when unparsable or zero.
 */
package com.ibm.collaboration.realtime.telephony.tcspi.turn;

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
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Extends TimerTask for its run method, but the manager schedules a wrapper that calls run, so
 * this object can be rerun at every renewal.
 */
public class TURNAuthTokenRequest extends TimerTask{
	 
	private static final Logger logger = Logger.getLogger(TURNAuthTokenRequest.class.getPackage().getName());
	private static final String CNAME = TURNAuthTokenRequest.class.getName();
	 
	//Define the channel handler adapter
	private final ChannelHandler channelHandler = new ChannelHandler();
	
	//Handles private information	
	private String communityId = null;
	private String proxyUserName = null;
	
	// Remote Message Service ID
	private static final int REMOTE_MESSAGE_SERVICE = 38173;

	//required handles
	private Channel requestChannel = null;
	private ChannelService channelService = null;
	/**
	 * Fallback expiry in minutes, used in place of an unparsable or zero value.
	 */
	private int TOKEN_EXPIRY_DEFAULT_TIME = 120;

	/**
	 * Starts as the token passed in at registration and is replaced by the token in each response
	 * of type 20.
	 */
	private String authToken = null;
	private int tokenExpirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	
	private TURNAuthTokenManager tokenManager = null;
	
	/**
	 * Resolves the channel service now but opens no channel; the first request goes out only when
	 * the manager's timer calls run.
	 */
	TURNAuthTokenRequest(String communityId, String proxyUserName, String authToken, String defaultTokenExpirationTime, TURNAuthTokenManager tokenManager){
		
		logger.fine("TURNAuthTokenRequest :: communityId"+ communityId);
		this.communityId = communityId;
		this.proxyUserName = proxyUserName;
		// Needs communityId, assigned above, to find the community.
		this.channelService = getChannelService();
		tokenExpirationTime = parseTokenExpirationTime(defaultTokenExpirationTime);
		this.tokenManager = tokenManager;
		this.authToken = authToken;
		
		}
	
	

	
	
	/**
	 * Each call opens a new channel and replaces requestChannel; with no channel service it does
	 * nothing, and the timer keeps firing without fetching.
	 */
	@Override
	public void run() {
		openChannel();
	}

	

	private void openChannel() {
		logger.fine("channel open entry");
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
		
		RtcSession rtcSession = CommunityUtil.getCommunityMgr().getCommunityInternal(communityId).getRtcSession();
		
		if(rtcSession != null) { 
			sess = (STSession)rtcSession.getProtocolSession();
			}
		return sess == null ? null : (ChannelService)sess.getCompApi("com.lotus.sametime.community.STBase");
	}
	
	/**
	 * Sent as message type 1, the only type processChannelMessage handles for the reply.
	 */
	private void sendAUTHTokenMessage() {
		Message message = new Message("com.lotus.sametime.telephony.remote.GetTurnAuthToken");
		message.setLocale(Locale.getDefault().toString());
		message.setProperty("LoginId", proxyUserName);
		
		try {
			logger.fine("sending the AUTH request community :: "+communityId);
			requestChannel.sendMsg((short) 1, (message.encodeToByteArray()), true);
			System.out.println("message set to VP channel..."+message.toString());
		} catch(IOException e) {
			if(logger.isLoggable(Level.SEVERE)){ 
				logger.logp(Level.SEVERE, CNAME, "sendAUTHTokenMessage", LogMessages.ConfigRequest_5, e);
			}
		}
	}
	
	
	
	protected void processChannelOpened() {
		System.out.println("channel opened callback");
		this.sendAUTHTokenMessage();
	}
	
	 /**
	  * Only message type 1 is handled; any other type is ignored and leaves the channel open.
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
	                
	                // TURN auth token response
	                if(message.getResponseType() == 20) {
	                	try{
	                	// authToken is assigned before the expiry is parsed, so a reply that
	                	// carries a token but an unparsable TOKEN_EXPIRY_TIME keeps the new token
	                	// and falls back to 120 minutes.
	                	this.authToken = message.getProperty("TURN_AUTH_TOKEN");
	                	this.tokenExpirationTime = Integer.parseInt(message.getProperty("TOKEN_EXPIRY_TIME"));
	                	System.out.println("tokenExpirationTime :: "+tokenExpirationTime);
	                	}catch(Exception ex){
	                		this.tokenExpirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	                		
	                	}
	                }

	            } catch (Exception e) {
	            	// The finally block still runs after this return, so even an undecodable reply
	            	// reschedules with the current expiry and closes the channel.
	            	return;
	            }finally {
	            	// A zero expiry would give the timer a zero period, which Timer rejects, so
	            	// the default is used instead.
	            	if(tokenExpirationTime == 0){
	            		this.tokenExpirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	            	}
	            	// Reschedules before closing so the next renewal uses the expiry just
	            	// received; for example, TOKEN_EXPIRY_TIME 30 puts the next run 1,800,000 ms
	            	// away.
	            	tokenManager.tokenArrived(communityId);
	            	closeChannel();
	            }
	            
	        }
	    }
	 
	    public String getAuthToken(){
	    	return authToken;
	    }
	    
	    public int getTokenExpirationTime(){
	    	return tokenExpirationTime;
	    }
	    
	    
	    /**
	     * Labels only types 16 and 17 for FINER logging; every other value, including the token
	     * type 20, reads as unknown.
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
	     * Converts the registration value to minutes: "45" gives 45, while null, "abc" or "0" give
	     * 120. A negative number passes through unchanged.
	     */
	    private int parseTokenExpirationTime(String expirationTimeString){
	    	int expirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	    	try{
	    		expirationTime = Integer.parseInt(expirationTimeString);
	    	}catch(NumberFormatException exception){
	    		expirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	    	}
	    	if(expirationTime == 0){
	    		expirationTime = TOKEN_EXPIRY_DEFAULT_TIME;
	    	}
	    	
	    	return expirationTime;
	    }
	    
	/**
	 * Decodes received messages on its own single worker thread, in arrival order; the other
	 * callbacks run directly in the callback.
	 */
	class ChannelHandler extends ChannelAdapter {
		
		private ExecutorService executor = Executors.newSingleThreadExecutor();

		public void channelMsgReceived(final ChannelEvent e) {		
			// cleanup shuts the executor down after every close, so the first message on the next
			// renewal's channel creates a new one.
			if (executor.isShutdown()) {
				executor = Executors.newSingleThreadExecutor();
			}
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
			
			// The request stays registered with the manager and opens a fresh channel at the next
			// timer run.
			cleanup();
		}

		/**
		 * A failed open is only logged; tokenArrived is not called, so the existing schedule, old
		 * token and old expiry remain in place.
		 */
		public void channelOpenFailed(ChannelEvent e) {
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, NLS.bind(LogMessages.ConfigRequest_8, Integer.toHexString(e.getId()), e.getChannel()));
				}
		}	
	}
	
	/**
	 * Shutting the executor down lets queued messages finish before its thread ends. It is shut
	 * down even when no channel is set, and channelMsgReceived creates a replacement when the next
	 * message arrives.
	 */
	public void cleanup() {
        if (requestChannel != null) {
            this.requestChannel.removeChannelListener(channelHandler);
            this.requestChannel = null;
        }
        channelHandler.executor.shutdown();
    }


}
