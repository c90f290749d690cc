package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to generate video channels
 *
 */
public class GIPSVideoChannelManager {

    private static final Logger logger = Logger.getLogger(GIPSVideoChannelManager.class.getPackage().getName());
    
	public static Hashtable videoChannelsById = new Hashtable();
	
	public static Hashtable videoChannelipMapper = new Hashtable();

	public synchronized static GIPSVideoChannel createVideoChannel(int audioChannelId, GIPSVideoTransport videotransport, List supportedVideoCodecsSorted, int maxCPU, boolean monEnable, int monInterval) throws GIPSVideoException {
        // Returns null when the channel service is not registered or getService throws a
        // ServiceException, which is logged at WARNING. A GIPSVideoException from init or
        // setTransport propagates to the caller, and the channel is then never stored.
        if (ServiceHub.isServiceRegistered("com.ibm.collaboration.realtime." +	"multimedia.video.gips.GIPSVideoChannelImpl")) {
     	// Get a GIPS video channel instance
     		try {
     			GIPSVideoChannel videoChannel = (GIPSVideoChannel) ServiceHub.getService("com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelImpl");
			   videoChannel.init(audioChannelId, supportedVideoCodecsSorted, maxCPU, monEnable, monInterval);
			   if (videotransport != null) {
				   videoChannel.setTransport(videotransport);
			   }
			   // Runs only after init and the optional transport succeed. The channel is stored
			   // under the audio channel id passed in, so a second call with the same id replaces
			   // the earlier entry.
			   videoChannelsById.put(new Integer(audioChannelId), videoChannel);
			   return videoChannel;
     		} catch(ServiceException e) {
     			if (logger.isLoggable(Level.WARNING)) {
     				logger.log(Level.WARNING, e.getMessage(), e);
     			}
     		}
        }
		return null;
	}

	public static GIPSVideoChannel getVideoChannelById(int videoChannelId) {
		return (GIPSVideoChannel)videoChannelsById.get(new Integer(videoChannelId));
	}
	
	public static void assoicateVideoChannel(int videoChannelId, String remoteAddress, final int remotePort)
	{
		// A later call with the same address and port overwrites the earlier id.
		videoChannelipMapper.put(getKey(remoteAddress,remotePort), new Integer(videoChannelId));
	}
	
	
	private static String getKey(String remoteAddress, final int remotePort){
		return remoteAddress + ":" + remotePort;
	}

	/**
	 * Looks up in two steps, from address key to id and from id to channel. It returns null if
	 * either step finds nothing.
	 */
	public static GIPSVideoChannel getVideoChannel(String remoteAddress, final int remotePort) {
		GIPSVideoChannel returnValue = null;
		Integer channelId = (Integer) videoChannelipMapper.get(getKey(remoteAddress, remotePort));
		if (channelId != null){
			returnValue = (GIPSVideoChannel) videoChannelsById.get(channelId);
		}
		return returnValue;
	}
	
	public static void removeVideoChannel(GIPSVideoChannel channel){
		 videoChannelsById.remove(new Integer(channel.getChannelId()));
		 Enumeration mapperKeys = videoChannelipMapper.keys();
		 while(mapperKeys.hasMoreElements()){
			 Object key = mapperKeys.nextElement();
			 // Every mapper entry that points at this channel's id is removed, so all addresses
			 // associated with the channel are cleared.
			 if (((Integer) videoChannelipMapper.get(key)).intValue() == channel.getChannelId()){				 
				 videoChannelipMapper.remove(key);
			 }
		 }
	}
	

}
