/*
 * Sets up two-way video with a remote party in two stages, sharing the fields set here. The
 * constructor runs on whichever thread builds the job. It creates a video channel on the local
 * port, tied to the audio channel's id, then applies the optional key, the reflector path ids and
 * the remote send address, and links the channel to the caller and client. When the job runs on
 * the UI thread, runInUIThread attaches the remote canvas as a renderer and sets the send codec
 * and codec-change listener. It then associates the remote address, sets a receive codec where
 * needed, and starts rendering and sending. Errors in either stage go to Client.videoError and the
 * log.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConfClient;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.VideoControlListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.Caller;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.progress.UIJob;

public class StartRemoteVideo extends UIJob {

	Caller remoteCaller;

	int localVideoPort;

	String remoteCodec;

	int remoteVideoPort;

	int remoteWidth;

	int remoteHeight;

	Canvas remoteCanvas;

	GIPSVideoCodec sendCodec;

	GIPSChannel audioChannel;

	String remoteIPAddress;

	ConfClient client;

	int sendingReflectorVideoRTPId;

	int sendingReflectorVideoRTCPId;

	int recevingReflectorVideoRTPId;

	int recevingReflectorVideoRTCPId;

	/**
	 * Null means no encryption key is applied to the channel.
	 */
	byte[] key = null;

	boolean monitoringEnabled;

	int monitoringFrequencyinMillis;

	/**
	 * Passed unchanged into channel creation together with the monitoring flag and frequency.
	 */
	List supportedVideoCodecsSorted;

	GIPSVideoChannel videoChannel;

	GIPSVideoCodecChangeListener codecChangeListener;

	final public static Logger logger = Logger
			.getLogger(StartRemoteVideo.class.getPackage().getName());

	public StartRemoteVideo(Caller remoteCaller, ConfClient client,
			GIPSChannel audioChannel, String remoteIPAddress,
			Canvas remoteCanvas, GIPSVideoCodec sendCodec, int localVideoPort,
			String remoteCodec, int remoteVideoPort, int remoteWidth,
			int remoteHeight, byte[] encryptionKey, int sendingReflectorVideoRTPId,
			int sendingReflectorVideoRTCPId, int recevingReflectorVideoRTPId,
			int recevingReflectorVideoRTCPId, List supportedVideoCodecsSorted,
			boolean monitoringEnabled, int monitoringFrequencyinMillis,
			GIPSVideoCodecChangeListener codecChangeListener) {
		super("StartRemoteVideo");

		// A system job is kept out of the Eclipse progress views, so this setup runs without
		// user-visible progress.
		this.setSystem(true);
		this.remoteCaller = remoteCaller;
		this.localVideoPort = localVideoPort;
		this.remoteCodec = remoteCodec;
		this.remoteVideoPort = remoteVideoPort;
		this.remoteWidth = remoteWidth;
		this.remoteHeight = remoteHeight;
		this.sendCodec = sendCodec;
		this.remoteCanvas = remoteCanvas;
		this.audioChannel = audioChannel;
		this.remoteIPAddress = remoteIPAddress;
		this.client = client;
		this.key = encryptionKey;
		this.sendingReflectorVideoRTPId = sendingReflectorVideoRTPId;
		this.sendingReflectorVideoRTCPId = sendingReflectorVideoRTCPId;
		this.recevingReflectorVideoRTPId = recevingReflectorVideoRTPId;
		this.recevingReflectorVideoRTCPId = recevingReflectorVideoRTCPId;
		this.supportedVideoCodecsSorted = supportedVideoCodecsSorted;
		this.monitoringEnabled = monitoringEnabled;
		this.monitoringFrequencyinMillis = monitoringFrequencyinMillis;
		this.codecChangeListener = codecChangeListener;

		try {
			// The video channel is created against this id, so the audio channel must already
			// exist when the job is built.
			int audioChannelId = audioChannel.getId();

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Audio Channel id = " + audioChannelId);
			}

			// If creation or any later step here throws GIPSVideoException, the error is reported
			// to the client and logged, and the wiring after it is skipped. Path ids, the sending
			// socket and the caller and client links may then be left unset; without a channel
			// runInUIThread does nothing.
			videoChannel = GIPSVideoChannelManager.createVideoChannel(
					audioChannelId, GIPSVideoTransport
							.getInstance(localVideoPort),
					supportedVideoCodecsSorted, sendCodec
							.getCodecSpecificParameter(), monitoringEnabled,
					monitoringFrequencyinMillis);

			if (key != null) {
				videoChannel.setEncryptionKey(key);
			}

			// The camera choice from VideoProperties is pushed to the shared video engine only on
			// Windows; other platforms keep the engine's current device.
			if (Tools.isWindows()) {
				String camera = VideoProperties.getVideoProperties()
						.getSelectedCamera();
				GIPSVideoFactory.getGipsVideo().setCaptureDevice(camera);
			}

			// All four reflector path ids are set before the send address and before the channel
			// is handed to the caller or client.
			videoChannel.setSendingRTPPathId(sendingReflectorVideoRTPId);

			videoChannel.setSendingRTCPPathId(sendingReflectorVideoRTCPId);

			videoChannel.setReceivingRTPPathId(recevingReflectorVideoRTPId);

			videoChannel.setReceivingRTCPPathId(recevingReflectorVideoRTCPId);

			videoChannel.setSendingSocket(new InetSocketAddress(
					remoteIPAddress, remoteVideoPort));

			// The caller and the client are each optional; a null one is simply not linked to the
			// channel.
			if (remoteCaller != null) {
				remoteCaller.setVideoChannel(videoChannel);
			}

			if (client != null)
				client.setVideoChannel(videoChannel);

			// Mark on the caller that video has been started
			if (remoteCaller != null) {
				remoteCaller.setVideoStarted(true);
			}

		} catch (GIPSVideoException v) {

			Client.getInstance().videoError(v);

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, v.getMessage(), v);
			}

		}

	}

	/**
	 * Renderer setup touches the SWT canvas, which is why this half runs in the UI thread rather
	 * than in the constructor.
	 */
	public IStatus runInUIThread(IProgressMonitor monitor) {

		if (videoChannel == null) {
			return Status.OK_STATUS;
		}

		try {

			// On Windows the shared engine is stopped here and restarted further down, once the
			// renderer, send codec and codec listener are set up or that setup fails. Keep both halves together.
			if (Tools.isWindows()) {
				// Stop the running video engine before setting up the
				// remote renderer
				GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
				gipsVideo.stop();
			}

			try {

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Remote Handle = "
						+ remoteCanvas.handle);
			}

			// Windows and Mac get float corners 0,0 to 1,1 for the renderer. Other platforms get
			// pixel corners computed from the canvas bounds so the remote picture is centred.
			if (Tools.isWindows() || Tools.isMac()) {
				videoChannel.addRemoteRenderer(remoteCanvas,
						1, 0.0F, 0.0F, 1.0F, 1.0F);
			} else {
				// We know the remote width and height, do some basic math
				// to place the video in the center of the canvas
				Rectangle rect = remoteCanvas.getBounds();
				// Example: bounds x=0, y=0, 640x480 with remote 320x240 gives widthDiff 160, start
				// (160,120) and end (480,360). Integer division drops an odd pixel, so a width of
				// 641 still gives 160.
				int widthDiff = ((rect.width - this.remoteWidth) / 2);
				int remote_start_x = rect.x + widthDiff;
				int remote_start_y = rect.y + ((rect.height - this.remoteHeight) / 2);
				int remote_end_x = remote_start_x + remoteWidth;
				int remote_end_y = remote_start_y + remoteHeight;
				videoChannel.addRemoteRenderer(remoteCanvas,
						1, remote_start_x,
						remote_start_y, remote_end_x, remote_end_y);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger
						.log(Level.FINE,
								"After adding remote renderer");
			}

			videoChannel
					.setRTCPEnabled(true);

			// The codec-change listener is registered only after the send codec is in place.
			videoChannel.setSendCodec(sendCodec, true);

			// register the video codec change listener
			videoChannel.registerVideoCodecChangeListener(codecChangeListener);

			} finally {
				if (Tools.isWindows()) {
					GIPSVideoFactory.getGipsVideo().run();
				}
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "Send Destination = "
						+ remoteIPAddress + " port = " + remoteVideoPort);
			}

			// Runs after the finally block, so on Windows the engine is already running again when
			// the channel is associated with the remote address and port.
			GIPSVideoChannelManager.assoicateVideoChannel(videoChannel
					.getChannelId(), remoteIPAddress, remoteVideoPort);

			// Only set an explicit receive codec when the remote codec is not H263
			if (remoteCodec.compareTo("H263") != 0) {

				// The receive codec carries only the remote MIME name and the remote width and
				// height; no frame rate or bit rate is set on it.
				GIPSVideoCodec h264ReceiveCodec = new GIPSVideoCodec();
				h264ReceiveCodec.setRtpPayloadMime(remoteCodec);
				h264ReceiveCodec.setWidth(remoteWidth);
				h264ReceiveCodec.setHeight(remoteHeight);

				videoChannel.setReceiveCodec(h264ReceiveCodec);
			}

			// Rendering is started before sending, and both come after all codec setup.
			videoChannel.startRender();

			videoChannel.startSend();

			// add control listeners for updating remote renderer
			if (client != null) {
				// Each run installs a new VideoControlListener on the client and adds it to the
				// canvas, so canvas resizes reach the remote renderer.
				client
						.setRemoteListener(new VideoControlListener(
								true));
				remoteCanvas.addControlListener(client.getRemoteListener());
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "start send finished");
			}

		} catch (GIPSVideoException v) {
			Client.getInstance().videoError(v);

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, v.getMessage(), v);
			}

		}

		// Every path, including a caught GIPSVideoException, returns OK_STATUS; failures show only
		// through Client.videoError and the log.
		return Status.OK_STATUS;
	}

}
