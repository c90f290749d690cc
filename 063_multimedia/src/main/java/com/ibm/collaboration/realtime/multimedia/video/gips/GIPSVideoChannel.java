package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * Interface to declare video channel.
 *
 */
public interface GIPSVideoChannel {

	/**
	 * Initializes the channel.
	 * @throws GIPSVideoException
	 */
	public void init(int audioChannelId, List supportedVideoCodecs, int maxCPU, boolean monEnable, int monInterval) throws GIPSVideoException;
	
	/**
	 * Gets the video channel id.
	 */
	public int getChannelId();

	/**
	 * Deletes the video channel.
	 * @throws GIPSVideoException
	 */
	public void deleteChannel() throws GIPSVideoException;
	
	/**
	 * Checks the terminated status of the channel
	 * @return true if deleted false otherwise
	 */
	public boolean isTerminated();
	
	/**
	 * Sets the send codec along with the frame rate.
	 * @param codec the code to set.
	 * @param isSimulcastStream boolean simulcast.
	 * @throws GIPSVideoException
	 */
	public void setSendCodec(GIPSVideoCodec codec, boolean isSimulcastStream) throws GIPSVideoException;
	
	/**
	 * Gets the send codec.
	 * @throws GIPSVideoException
	 */
	public GIPSVideoCodec getSendCodec() throws GIPSVideoException;
	
	/**
	 * Sets the receive codec.
	 * @param codec the code to set.
	 * @throws GIPSVideoException
	 */
	public void setReceiveCodec(GIPSVideoCodec codec) throws GIPSVideoException;
	
	/**
	 * Gets the receive codec.
	 * @throws GIPSVideoException
	 */
	public GIPSVideoCodec getReceiveCodec() throws GIPSVideoException;
	
	/**
	 * Enable packetization mode.
	 * @throws GIPSVideoException
	 */
	public void enablePacketizationMode() throws GIPSVideoException;
	
	/**
	 * Sets the local receiver
	 * @param port the port to receive video on.
	 * @param ip the local ip address to receive video on.
	 * @param rtcpPort the port to receive rtcp calls on.
	 * @param rtcpIP the local ip address to receive rtcp calls on.
	 * @throws GIPSVideoException
	 */
	public void setLocalReceiver(int port, String ip, int rtcpPort, String rtcpIP) throws GIPSVideoException;
	
	/**
	 * Gets the local receiver port.
	 * @throws GIPSVideoException
	 */
	public int getLocalReceiverPort() throws GIPSVideoException;
	
	/**
	 * Gets the local receiver ip.
	 * @throws GIPSVideoException
	 */
	public String getLocalReceiverIP() throws GIPSVideoException;
	
	/**
	 * Sets the send destination port.
	 * @param port the port to send to.
	 * @param ip the ip address to send to.
	 * @throws GIPSVideoException
	 */
	public void setSendDestination(int port, String ip) throws GIPSVideoException;
	
	/**
	 * Gets the send destination port.
	 * @throws GIPSVideoException
	 */
	public int getSendDestinationPort() throws GIPSVideoException;
	
	/**
	 * Gets the send destination IP address.
	 * @throws GIPSVideoException
	 */
	public String getSendDestinationIP() throws GIPSVideoException;
	
	/**
	 * Sets the source port.
	 * @param port the port to set as the source.
	 * @throws GIPSVideoException
	 */
	public void setSourcePort(int port) throws GIPSVideoException;
	
	/**
	 * Gets the from port.
	 * @throws GIPSVideoException
	 */
	public int getFromPort() throws GIPSVideoException;
	
	/**
	 * Sets the type of service to prioritize video.
	 * @param tos type of service value.
	 * @throws GIPSVideoException
	 */
	public void setSendTOS(int tos) throws GIPSVideoException;
	
	/**
	 * Gets the type of service.
	 * @throws GIPSVideoException
	 */
	public int getSendTOS() throws GIPSVideoException;
	
	/**
	 * Sets the GQOS send port.
	 * @param enable the enabling flag. 
	 * @param port the port to use.
	 * @throws GIPSVideoException
	 */
	public void setSendGQOS(boolean enable, int port) throws GIPSVideoException;
	
	/**
	 * Gets the GQOS send port.
	 * @throws GIPSVideoException
	 */
	public int getSendGQOS() throws GIPSVideoException;
	
	/**
	 * Sets the transport for sending data.
	 * @param transport the transport to send the data.
	 * @throws GIPSVideoException
	 */
	public void setTransport(GIPSVideoTransport transport) throws GIPSVideoException;
	
	/**
	 * Receives the rtp packet.
	 * @param data the packet data.
	 * @param length the length of the data.
	 * @throws GIPSVideoException
	 */
	public void receivedRtpPacket(byte[] data, int length) throws GIPSVideoException;
	
	/**
	 * Receives the rtcp packet.
	 * @param data the packet data.
	 * @param length the length of the data.
	 * @throws GIPSVideoException
	 */
	public void receivedRtcpPacket(byte[] data, int length) throws GIPSVideoException;
	
	/**
	 * Starts the render.
	 * @throws GIPSVideoException
	 */
	public void startRender() throws GIPSVideoException;
	
	/**
	 * Stops the render.
	 * @throws GIPSVideoException
	 */
	public void stopRender() throws GIPSVideoException;
	
	/**
	 * is the channel rendering.
	 */
	public boolean isRendering();
	
	/**
	 * Starts to send
	 * @throws GIPSVideoException
	 */
	public void startSend() throws GIPSVideoException;
	
	/**
	 * Stops to send
	 * @throws GIPSVideoException
	 */
	public void stopSend() throws GIPSVideoException;
	
	/**
	 * is the channel sending.
	 */
	public boolean isSending();
	
	/**
	 * Add a remote renderer
	 * @param compositeHandle remote renderer handle
	 * @param zOrder position in the z order.
	 * @param width width in percentage
	 * @param height height in percentage
	 * @param left left in percentage
	 * @param top top in percentage
	 * @throws GIPSVideoException
	 */	
	public void addRemoteRenderer(Canvas compositeHandle, int zOrder,
			float width, float height, float left, float top) throws GIPSVideoException;
	
	/**
	 * startX, startY, stopX, stopY and alpha match the last five parameters of
	 * GIPSVideoChannelNative.GIPSVideo_ConfigureMixer in name and order.
	 */
	public void configureMixer(int x, int y, int width, float startX,
			float startY, float stopX, float stopY, float alpha)
			throws GIPSVideoException;

	/**
     * Start playing the specified file
     * @param fileName absolute file name
     * @param loop to enable looping in the file or not
     * @param frameRate the frame rate of the file
     * @throws GIPSVideoException exception thrown
     */ 
    public void startPlayFile(String fileName, boolean loop, int frameRate) throws GIPSVideoException;    
    
    /**
     * Return weather the file is playing or not.
     * @throws GIPSVideoException exception thrown
     */   
    public boolean isPlayingFile() throws GIPSVideoException;	
    
    /**
     * Stop playing the specified file
     * @throws GIPSVideoException exception thrown
     */     
    public void stopPlayingFile() throws GIPSVideoException;
    
    /**
     * Start recording the specified file
     * @param fileName file to save to
     * @param codec the codec to user for recording
     * @throws GIPSVideoException exception thrown
     */    
    public void startRecording(String fileName,GIPSVideoCodec codec) throws GIPSVideoException;  
    
    /**
     * Stop recording the specified file
     * @throws GIPSVideoException exception thrown
     */    
    public void stopRecording() throws GIPSVideoException;
    
	/**
	 * Enables the conferencing.
	 * @throws GIPSVideoException
	 */
	public void setConferencingEnabled(boolean enable) throws GIPSVideoException;
	
	/**
	 * Sets if conferencing is on or off
	 * @throws GIPSVideoException
	 */
	public void setConferenceDemuxing(boolean enable) throws GIPSVideoException;
	
	/**
	 * Registers a renderer.
	 * @param renderFilter the rendering filter to register.
	 * @throws GIPSVideoException
	 */
	public void registerRenderer(GIPSRenderFilter renderFilter) throws GIPSVideoException;

	/**
	 * Enables or disables RTCP for the channel.
	 * @param enable the flag for enablement/disablement.
	 * @throws GIPSVideoException
	 */
	public void setRTCPEnabled(boolean enable) throws GIPSVideoException;
	
	/**
	 * Sets the RTCP CNAME.
	 * @param name the name to set to
	 * @throws GIPSVideoException
	 */
	public void setRTCPName(String name) throws GIPSVideoException;
	
	/**
	 * Gets the RTCP CNAME.
	 * @throws GIPSVideoException
	 */
	public String getRTCPName() throws GIPSVideoException;
	
	
	
	/**
	 * Enables the secure real time protocol send information.
	 * @param cipherType type of cipher to use for the encryption
	 * @param key the 16, 24 or 32 byte key. This should be a unique key per audio call.
	 */
	public void enableSRTPSend(int cipherType, int cipherKeyLength, int authType, int authKeyLength, int authTagLength, int KDR, String key) throws GIPSVideoException;
	
	/**
	 * Disables SRTP for the channel.
	 * @throws GIPSVideoException
	 */
	public void disableSRTPSend() throws GIPSVideoException;
	
	/**
	 * Enables the secure real time protocol receive information.
	 */
	public void enableSRTCPReceive(int cipherType, int cipherKeyLength, int authType, int authKeyLength, int authTagLength, int KDR, String key) throws GIPSVideoException;

	/**
	 * Disables SRTP for the channel.
	 * @throws GIPSVideoException
	 */
	public void disableSRTPReceive() throws GIPSVideoException;
	
	/**
	 * Enables encryption for the channel.
	 * @throws GIPSVideoException
	 */
	public void enableEncryption() throws GIPSVideoException;
	
	/**
	 * Disables encryption for the channel.
	 * @throws GIPSVideoException
	 */
	public void disableEncryption() throws GIPSVideoException;
	
	/**
	 * Gets the video statistics for the channel.
	 * @throws GIPSVideoException
	 */
	public GIPSVideoCallStatistics getVideoCallStatistics() throws GIPSVideoException;


	/**
	 * Sets a Gips callback. 
	 * @throws GIPSVideoException
	 */
	public void setChannelCallback(GIPSChannelCallback callback) throws GIPSVideoException;

	/**
	 * Changes the window handle.
	 * @param oldWindowHandle the handle to change from.
	 * @param newWindowHandle the handle to change to.
	 * @throws GIPSVideoException
	 */
	public void changeWindowsHandle(int oldWindowHandle, int newWindowHandle)	throws GIPSVideoException;
	
	/**
	 * Stops all channel ops. 
	 */
	public void stopAllChannelOperations();
	
	/**
	 * Sets the encryption key.
	 * @param key the key to use.
	 */
	public void setEncryptionKey(byte[] key);
	
	/**
	 * Sets the sending socket used for sending.
	 * @param sendingSocket the socket to send on.
	 */
	public void setSendingSocket(InetSocketAddress sendingSocket);
	
	/**
	 * Gets the RTP datagram packet.
	 * @return datagram the datagram packet.
	 */
	public DatagramPacket getRTPDatagramPacket(byte[] data, int size);
	
	/**
	 * Gets the RTCP datagram packet.
	 * @return datagram the datagram packet.
	 */
	public DatagramPacket getRTCPDatagramPacket(byte[] data, int size);
	
	/**
	 * Sets the sending rtp path id.
	 * @param rtpPathId the path id.
	 */
	public void setSendingRTPPathId(int rtpPathId);
	
	/**
	 * Sets the sending rtcp path id.
	 * @param rtcpPathId the path id.
	 */
	public void setSendingRTCPPathId(int rtcpPathId);
	
	/**
	 * Sets the receiving rtp path id.
	 * @param rtpPathId the path id.
	 */
	public void setReceivingRTPPathId(int rtpPathId);
	
	/**
	 * Sets the receiving rtcp path id.
	 * @param rtcpPathId the path id.
	 */
	public void setReceivingRTCPPathId(int rtcpPathId);
	
	/**
	 * Registers for notification of codec changes
	 * @param codecChangeListener the listener
	 */
	public void registerVideoCodecChangeListener(GIPSVideoCodecChangeListener codecChangeListener);
	
	/**
	 * Remove codec change listener
	 */
	public void removeVideoCodecChangeListener(GIPSVideoCodecChangeListener codecChangeListener);

	/**
	 * Counterpart of getRtcpSocket. setLocalReceiver likewise takes separate ports for RTP and
	 * RTCP.
	 */
	public DatagramSocket getRtpSocket();

	public DatagramSocket getRtcpSocket();
}
