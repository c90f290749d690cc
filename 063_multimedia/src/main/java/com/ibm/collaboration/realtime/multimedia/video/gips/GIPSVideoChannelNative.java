package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Native bindings for an individual video channel.
 */
public class GIPSVideoChannelNative  {    
    
    /**
     * Creates a channel and returns a unique id of the channel.
     * @return channelId the id of the channel that is created.
     */
    static native int GIPSVideo_CreateChannel(int audioChannelId);

    /**
	 * Deletes the specified channel.
	 */
    static native int GIPSVideo_DeleteChannel(int channelId);
    
    /**
     * Sets the send codec.
     * @param channelId the id of the channel to use for sending.
     * @param videoCodec the codec to set.
     */
    static native int GIPSVideo_SetSendCodec(int channelId, GIPSVideoCodec videoCodec,
        boolean isSimulcastStream);
    
	/**
	 * Gets the send codec
	 * @param channelId the id of the audio channel of interest.
	 * @return GIPSVideoCodec fills out the codec with configured data.
	 */
    static native int GIPSVideo_GetSendCodec(int channelId, GIPSVideoCodec videoCodec);

    /**
     * Sets the receive codec.
     * @param channelId the id of the audio channel of interest.
     * @param videoCodec the codec to set.
     */
    static native int GIPSVideo_SetReceiveCodec(int channelId, GIPSVideoCodec videoCodec);
	
    /**
     * Gets the receive codec
     * @param channelId the id of the audio channel of interest.
     * @return GIPSVideoCodec fills out the codec with configured data.
     */
    static native int GIPSVideo_GetReceiveCodec(int channelId, GIPSVideoCodec videoCodec);
	
    /**
     * Enables packetization mode.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_EnablePacketizationMode(int channelId);
	
    /**
     * Sets the local receiver
     * @param channelId the id of the audio channel of interest.
     * @param rtpPort the port to receive video on.
     * @param rtpIP the local ip address to receive video on.
     * @param rtcpPort the port to receive rtcp calls on.
     * @param rtcpIP the local ip address to receive rtcp calls on.
     */
    static native int GIPSVideo_SetLocalReceiver(int channelId, int rtpPort, String rtpIP, int rtcpPort, String rtcpIP);
	
	/**
     * Gets the local receiver port.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_GetLocalReceiverPort(int channelId);
	
	/**
     * Gets the local receiver ip.
     * @param channelId the id of the audio channel of interest.
     */
    static native String GIPSVideo_GetLocalReceiverIP(int channelId);
	
	/**
     * Sets the send destination port.
     * @param channelId the id of the audio channel of interest.
     * @param port the port to send to.
     * @param ip the ip address to send to.
     */
    static native int GIPSVideo_SetSendDestination(int channelId, int port, String ip);
	
	/**
     * Gets the send destination port.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_GetSendDestinationPort(int channelId);
	
	/**
     * Gets the send destination IP address.
     * @param channelId the id of the audio channel of interest.
     */
    static native String GIPSVideo_GetSendDestinationIP(int channelId);
	
	/**
     * Sets the source port.
     * @param channelId the id of the audio channel of interest.
     * @param port the port to set as the source.
     */
    static native int GIPSVideo_SetSrcPort(int channelId, int port);
	
	/**
     * Gets the from port.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_GetFromPort(int channelId);
	
	/**
     * Sets the type of service to prioritize video.
     * @param channelId the id of the audio channel of interest.
     * @param tos type of service value.
     */
    static native int GIPSVideo_SetSendTOS(int channelId, int tos);
	
	/**
     * Gets the type of service.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_GetSendTOS(int channelId);
	
	/**
     * Sets the GQOS send port.
     * @param channelId the id of the audio channel of interest.
     * @param enable the enabling flag. 
     * @param port the port to use.
     */
    static native int GIPSVideo_SetSendGQOS(int channelId, boolean enable, int port);
    
	/**
     * Gets the GQOS send port.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_GetSendGQOS(int channelId);
    
    /**
     * Sets the transport to deliver GQoS and Tos packets.
     */
    static native int  GIPSVideo_SetSendTransport(int channelId, GIPSVideoTransport transport);

    /**
     * Receives the rtp packet.
     * @param data the packet data.
     * @param length the length of the data.
     */
    static native int GIPSVideo_ReceivedRTPPacket(int channelId, byte[] data, int length);

	/**
	 * Receives the rtcp packet.
	 * @param data the packet data.
	 * @param length the length of the data.
	 */
    static native int GIPSVideo_ReceivedRTCPPacket(int channelId, byte[] data, int length);
    
	/**
	 * Starts the render.
	 * @param channelId the id of the audio channel of interest.
	 */
    static native int GIPSVideo_StartRender(int channelId);

	/**
	 * Stops the render.
	 * @param channelId the id of the audio channel of interest.
	 */
    static native int GIPSVideo_StopRender(int channelId);

	/**
	 * Starts to send.
	 * @param channelId the id of the audio channel of interest.
	 */
    static native int GIPSVideo_StartSend(int channelId);

	/**
	 * Stops to send
	 * @param channelId the id of the audio channel of interest.
	 */
    static native int GIPSVideo_StopSend(int channelId);
    
	/**
	 * Adds a remote renderer for using after StartRender.
	 * @param channelId the id of the audio channel of interest.
     * @param compositeHandle the handle of the native composite
     * @param zOrder position in the z order.
     * @param width width in percentage
     * @param height height in percentage
     * @param x the x position increase
     * @param y the y position increase
	 */
    static native int GIPSVideo_AddRemoteRenderer(int channelId, int compositeHandle, int zOrder, float width, float height, float x, float y);	

	/**
     * Adds a remote renderer for using after StartRender, with positions in pixels.
     * @param compositeHandle the handle of the native composite
     * @param incrementX the x position to start on the canvas
     * @param incrementY the y position to start on the canvas
     * @param width the width of the part of the window to start rendering on, in pixels
     * @param height the height of the part of the window to start rendering on, in pixels
     */
    static native int GIPSVideo_AddRemoteRenderer(int channelId,
        int compositeHandle, int incrementX, int incrementY, int width, int height);
	
	/**
	 * Static and package-private like every binding here, so only classes in this package can call
	 * it. The stream id and the x and y increments are ints; the bounds and alpha are floats.
	 */
	static native int GIPSVideo_ConfigureMixer(int channelId,
    int streamId,
    int xIncrement,
    int yIncrement,
    float startX,
    float startY,
    float stopX,
    float stopY,
    float alpha);
	
    /**
     * Start playing the specified file
     * @param channelId the id of the audio channel of interest.
     * @param fileName absolute file name
     * @param loop to enable looping in the file or not
     * @param frameRate the frame rate of the file
     */ 
    static native int GIPSVideo_StartPlayFile(int channelId, String fileName, boolean loop, int frameRate);
    
    /**
     * Return weather the file is playing or not.
     * @param channelId the id of the audio channel of interest.
     */   
    static native boolean GIPSVideo_IsPlayingFile(int channelId);
    
    /**
     * Stop playing the specified file
     * @param channelId the id of the audio channel of interest.
     */     
    static native int GIPSVideo_StopPlayingFile(int channelId);
    
    /**
     * Start recording the specified file
     * @param channelId the id of the audio channel of interest.
     * @param fileName file to save to
     * @param codec the codec to user for recording
     */    
    static native int GIPSVideo_StartRecording(int channelId, String fileName, GIPSVideoCodec codec);
    
    /**
     * Stop recording the specified file
     * @param channelId the id of the audio channel of interest.
     */    
    static native int GIPSVideo_StopRecording(int channelId);
	
	/**
     * Enables the conferencing.
     * @param channelId the id of the audio channel of interest.
     * @param enable to enable conferencing or not.
     */
    static native int GIPSVideo_Conferencing(int channelId, boolean enable);
	
	/**
     * Sets if conferencing is on or off
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_ConferenceDemuxing(int channelId, boolean enable);
	
	/**
     * Registers a renderer.
     * @param channelId the id of the audio channel of interest.
     * @param renderFilter the rendering filter to register.
     */
    static native int GIPSVideo_RegisterRenderCallback(int channelId, GIPSRenderFilter renderFilter);
	
	/**
     * Enables or disables RTCP for the channel.
     * @param channelId the id of the audio channel of interest.
     * @param enable the flag for enablement/disablement.
     */
    static native int GIPSVideo_EnableRTCP(int channelId, boolean enable);
	
	/**
     * Sets the RTCP CNAME.
     * @param channelId the id of the audio channel of interest.
     * @param name the name to set to
     */
    static native int GIPSVideo_SetRTCPCNAME(int channelId, String name);
	
	/**
     * Gets the RTCP CNAME.
     */
    static native String GIPSVideo_GetRemoteRTCPCNAME(int channelId);
	
	/**
     * Enables the secure real time protocol send information.
     * @param channelId the id of the audio channel of interest.
     * @param key the key
     */
    static native int GIPSVideo_EnableSRTPSend(int channelId, int cipherType, int cipherKeyLength, int authType, int authKeyLength, int authTagLength, int KDR, String key);
	
	/**
     * Disables SRTP for the channel.
     * @param channelId the id of the audio channel of interest.
     */
    static native int GIPSVideo_DisableSRTPSend(int channelId);
	
	/**
     * Enables the secure real time protocol receive information.
     */
    static native int GIPSVideo_EnableSRTPReceive(int channelId, int cipherType, int cipherKeyLength, int authType, int authKeyLength, int authTagLength, int KDR, String key);

	/**
     * Disables SRTP for the channel.
     * @param channelId the id of the audio channel of interest.
     */
	static native int GIPSVideo_DisableSRTPReceive(int channelId);
	
	/**
     * Enables encryption for the channel.
     * @param channelId the id of the audio channel of interest.
     */
	static native int GIPSVideo_EnableEncryption(int channelId);
	
	/**
     * Disables encryption for the channel.
     * @param channelId the id of the audio channel of interest.
     */
	static native int GIPSVideo_DisableEncryption(int channelId);
	
	/**
     * Sets the channel GIPS callback.
     * @param channelId the id of the audio channel of interest.
     * @param callback the callback to set.
     */
	static native int GIPSVideo_SetChannelCallback(int channelId, GIPSChannelCallback callback);
	
	/**
     * Change the HWND configuration.
     * @param channelId the id of the audio channel of interest.
     * @param oldHWND the old handle.
     * @param newHWND the new handle.
     */
	static native int GIPSVideo_ChangeHWND(int channelId, int oldHWND, int newHWND);
	
	/**
     * Gets the video call statistics.
     * @param channelId the id of the audio channel of interest.
     * @param statistics the statistics to get or populate.
     */
	static native int GIPSVideo_GetVideoStatistics (int channelId, GIPSVideoCallStatistics statistics);
	
	/**
	 * Takes the window handle as an int, the same way GIPSVideo_ChangeHWND does.
	 */
	static native int GIPSVideo_GetLocalUpdate(int videoChannelId, int HWND,int qualityOfService);
	
}
