/*
 * Manages one participant's audio and optional video in a conference. The constructor creates the
 * audio channel and registers it and this client by conference ID in static tables that the static
 * getters read. connect starts the channel; pause and resume suspend and restart it; disconnect
 * stops it. startVideo picks a camera and the local renderer and must run before
 * startVideoChannel, which schedules the remote video stream. Video mute, hold labels and teardown
 * run as UIJobs on the display thread, and destroy removes video before waiting briefly for file
 * playback and destroying the audio channel.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCallStats;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSTransport;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodecChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.StartRemoteVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.mpeg4.audio.AudioInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

/**
 * A second client built for the same conference ID replaces the earlier entries in the static
 * tables, because Hashtable.put overwrites by key.
 */
public class ConfClient {

	/**
	 * Set true only after connect's whole start sequence succeeds. While false, disconnect does
	 * nothing and pause returns false.
	 */
	private boolean connected = false;
	public static final Logger logger = Logger.getLogger(ConfClient.class.getPackage().getName());

	protected GIPSChannel channel;

	/**
	 * Holds the last value passed to muteMicrophone and is what isMicrophoneMuted reports; it is
	 * not read back from the channel.
	 */
	private boolean localMute = false;

	/**
	 * True between pause and resume. resume returns false and does nothing unless this is set.
	 */
	private boolean callPaused = false;

	/**
	 * The value from Client.getServerPort() is replaced by the constructor's port argument.
	 */
	private int dataPort = Client.getServerPort();
	private final String clientIP;
	private final String confID;
	/**
	 * True when MixerManager had a mixer controller for this conference at construction. In that
	 * case the receive socket is not set, and pause, resume and setCodec leave the audio channel
	 * alone.
	 */
	private final boolean localMixer;

	// channels per conference
	private static Hashtable channels = new Hashtable();
	// video channels per conference
	private static Hashtable videoChannels = new Hashtable();

	// Conference Clients per conference
	private static Hashtable confClients = new Hashtable();

	private GIPSVideoCodec sendVideoCodec;

	private int videoReceivePort;

	private Canvas remoteCanvas;

	private Canvas localCanvas;

	private List supportedVideoCodecsSorted = null;

	private GIPSVideoChannel videoChannel;

	/**
	 * Stays -1 until its setter runs; startVideoChannel reads it when called, so set it first.
	 */
	private int receivingReflectorVideoRTPPathId = -1;

	private int receivingReflectorVideoRTCPPathId = -1;

	/**
	 * Copied from VideoProperties by startVideo and passed on to the remote video job together
	 * with the frequency below.
	 */
	private boolean monitoringEnabled;

	private int monitoringFrequencyinMillis;

	private VideoControlListener localListener = null;
	private VideoControlListener remoteListener = null;

	private Label localHoldLabel;
	private Label remoteHoldLabel;
	private ControlListener localHoldLabelListener;

	/**
	 * Records whether the current local video mute came from the user's own action. muteLocalVideo
	 * unmutes only when the caller passes the same flag.
	 */
	private boolean localVideoSelfMuted = false;

	/**
	 * The last mute state for which a job was scheduled. Repeated calls with the same state return
	 * early and schedule nothing.
	 */
	private boolean currentLocalVideoMuteState = false;

	private boolean currentVideoRemoteMuteState = false;	

	private String selectedCaptureDevice;
	/**
	 * Refreshed by getIPType on every connect. It only chooses between the bracketed and plain
	 * address formats in connect's error log.
	 */
	private boolean isIPv6 = true;
	PaintListener holdLabelPaintListener;

	/*
	 * Hands out sound control and playback capabilities to the Client
	 * application
	 */
	public ConfClient(String confID, String userID, String clientIP, int port, int receivingReflectorPathId, String[] mixerIP, int mixerPort, byte[] key,
			boolean sendRcvVad, boolean useOldStyleEncryption, boolean useFipsEncryption) throws PhoneGridException {
		this.clientIP = clientIP;
		this.dataPort = port;
		this.confID = confID;
		// Computed once here. It decides whether the channel is built for a local mixer and
		// whether the receive socket below is needed.
		this.localMixer = MixerManager.getMixerController(confID) != null;

		/* create the channel */
		this.channel = GIPSChannel.createChannel(localMixer, GIPSTransport.getInstance(port));
		/* set the encryption key */
		if (key.length >= 128)
			this.channel.setEncryptionKey(key, useOldStyleEncryption, useFipsEncryption);

		/* store the channel for future use */
		channels.put(confID, channel);

		// From here on, getConfClient and getChannel return this instance and its channel for
		// confID.
		confClients.put(confID, this);

		// The receive socket is pointed at the mixer and reflector path only for a remote mixer;
		// with a local mixer this step is skipped.
		if (!this.localMixer) {
			/* set the destination address for the receive socket */
			this.channel.setReceivingSocket(mixerIP, mixerPort, receivingReflectorPathId);

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_0, this.clientIP, new Integer(dataPort)));

		}
		/* enable send/receive voice activity detection */
		this.channel.enableSendRcvVad(sendRcvVad, MixerManager.getMixerController(confID));
	}

	/* Play DTMF tones */
	public void playDTMF(int event) {

		this.channel.playDTMF(event);
	}

	/* Start recording a conversation to a file of type codec. */
	public void startRecording(String fileName, GIPSCodec codec) throws PhoneGridException {

		if (this.channel != null)
			this.channel.startRecording(fileName, codec);
	}

	/* Stop recording the current conversation to the file. */
	public void stopRecording() {
		if (this.channel != null)
			this.channel.stopRecording();
	}

	private void destroyVideo(final int currentNumberOfCalls) {

		logFine("Destroy video called");
		// The job is built while videoChannel still holds the channel, so it can stop that channel
		// after the field is cleared below.
		StopVideoJob stopVideoJob = new StopVideoJob(videoChannel);
		// The job schedules itself except on Linux; a second schedule could run it twice.
		if (videoChannel != null && Tools.isLinux()) {
			stopVideoJob.schedule();
		}
		// After this, pause, resume and the mute jobs see no video channel and skip all video
		// work.
		videoChannel = null;
		// Removes the canvas listeners and hold labels on the UI thread; the call count is
		// accepted but not used by the job.
		DisposeUIElements dispose = new DisposeUIElements(currentNumberOfCalls);
		dispose.schedule();
		
	}
  
	/* Destroy the conference client */
	public void destroy(final int currentNumberOfCalls) {
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, LogMessages.ConfClient_30);

		// Video is torn down first, so its UI cleanup is queued before the audio channel goes
		// away.
		destroyVideo(currentNumberOfCalls);
		if (channel != null) {
			/*
			 * wait until the playing of the file as microphone stops
			 */
			int i = 0;
			// Polls up to 15 times at 100 ms, about 1.5 s, for file-as-microphone playback to end
			// by itself before forcing it to stop. Interrupts are ignored.
			while (isPlayingFileAsMicrophone() && i++ < 15) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			// This also stops local file playback, so the call to stopPlayingFile just below
			// repeats that step.
			stopPlayingFileAsMicrophone();
			if (channel != null) {
				channel.stopPlayingFile();
			}
			channel.destroy();
		}		
		// With channel null, the methods that check the channel become no-ops, but the static
		// tables still hold this client and channel.
		channel = null;
	}

	/* get the conference client by conference-id or null if none exists */
	public static ConfClient getConfClient(String confID) {
		if (confClients.containsKey(confID))
			return (ConfClient) confClients.get(confID);
		else
			return null;
	}

	/* get the gips channel by conference-id or null if none exists */
	public static GIPSChannel getChannel(String confID) {
		if (channels.containsKey(confID))
			return (GIPSChannel) channels.get(confID);
		else
			return null;
	}

	/* get the gips video channel by conference-id or null if none exists */
	public static GIPSVideoChannel getVideoChannel(String confID) {

		if (videoChannels.containsKey(confID))
			return (GIPSVideoChannel) videoChannels.get(confID);
		else
			return null;
	}

	/* get the stats of the gips channel */
	public GIPSCallStats getStats() {
		if (channel != null)
			return channel.getCallStats();
		else
			return null;
	}

	/*
	 * Play a wav stream as a microphone.
	 */
	public void playWAVAsMicrophone(InputStream is, byte[] wavHeader, boolean mixMic) throws PhoneGridException {

		// The extra arguments pass fixed values through to the channel; nothing happens once
		// destroy has cleared the channel.
		if (this.channel != null)
			this.channel.playFileAsMicrophone(is, wavHeader, mixMic, 1, 1.0f);
	}

	/*
	 * Play a file as microphone. If mixMic is on, then the audio file is played
	 * together with the microphone input.
	 */
	public void playFileAsMicrophone(final String fileName, boolean mixMic, boolean localPlay, int format)
			throws PhoneGridException {
		if (this.channel != null) {

			// Every format except 3 is played by file name. Format 3 is decoded here through
			// AudioInputStream and streamed with a generated WAV header.
			if (format != 3) {
				channel.playFileAsMicrophone(fileName, mixMic, 1.0f, format);
				if (localPlay)
					channel.playFile(fileName, false, 1.0f, format);
			} else {
				/*
				 * use mp4 here
				 */

				try {
					final AudioInputStream aisMic = new AudioInputStream(fileName);
					// Byte length for the WAV header, evaluated left to right. For example, a
					// duration of 5000 at 8000 samples per second, 16 bits and one channel gives
					// 5000/1000*8000*16/8*1 = 80000.
					int fileSize = (int) (aisMic.getDuration() / 1000 * aisMic.getSampleRate()
							* aisMic.getBitsPerSample() / 8 * aisMic.getNumChannels());

					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_4, fileName, new Integer(fileSize)));

					try {
						// If the channel rejects the stream, it is closed here before rethrowing,
						// because no watcher job has been scheduled yet to close it.
						channel.playFileAsMicrophone(aisMic, aisMic.getWaveHeader(fileSize), mixMic, 1, 1.0f);
					} catch (PhoneGridException e) {
						try {
							aisMic.close();
						} catch (IOException e2) {
						}
						throw e;
					}

					// After scheduling, this job owns aisMic. It polls every 250 ms until
					// file-as-microphone playback ends and then closes the stream.
					new Job("PlayFileAsMic") {
						protected IStatus run(IProgressMonitor monitor) {
							while (isPlayingFileAsMicrophone()) {
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
								}
							}
							if (logger.isLoggable(Level.FINE))
								logger.log(Level.FINE, LogMessages.ConfClient_7 + fileName);

							try {
								aisMic.close();
							} catch (IOException e) {
							}

							return Status.OK_STATUS;
						}

					}.schedule();

				} catch (IOException e) {
					// I/O failures from opening or reading the file reach callers as
					// PhoneGridException.
					throw new PhoneGridException(e);
				}

				if (localPlay) {
					try {
						/*
						 * make local play too
						 */
						final AudioInputStream aisLocal = new AudioInputStream(fileName);
						int fileSize = (int) (aisLocal.getDuration() / 1000 * aisLocal.getSampleRate()
								* aisLocal.getBitsPerSample() / 8 * aisLocal.getNumChannels());

						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, NLS.bind(LogMessages.ConfClient_8, fileName, new Integer(fileSize)));

						channel.playFile(aisLocal, aisLocal.getWaveHeader(fileSize), 1, 1.0f);

						// Polls the channel's local playback every 250 ms and closes aisLocal when
						// it ends.
						new Job("PlayFileAsMic2") {
							protected IStatus run(IProgressMonitor monitor) {
								while (channel.isPlayingFile()) {

									try {
										Thread.sleep(250);
									} catch (InterruptedException e) {
									}
								}
								if (logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.ConfClient_11 + fileName);

								try {
									aisLocal.close();
								} catch (IOException e) {
								}
								return Status.OK_STATUS;
							}

						}.schedule();

					} catch (IOException e) {
						throw new PhoneGridException(e);
					}
				}

			}
		}

	}

	/*
	 * Stops playing a file locally and as microphone.
	 */
	public void stopPlayingFileAsMicrophone() {
		// Stops both the local playback and the microphone-side playback that playFileAsMicrophone
		// may have started.
		if (channel != null) {
			
				channel.stopPlayingFile();
				
			
			channel.stopPlayingFileAsMicrophone();
		}
	}

	/* Disconnects the conference client from the conference */
	public synchronized void disconnect(boolean waitPlayoutCompleted) {
		// With waitPlayoutCompleted set, it polls every 100 ms with no upper bound until local
		// file playback ends. It then stops sending, listening and playout, in reverse of
		// connect's start order.
		if (channel != null && connected) {
			/* wait until all sound playout activities have stopped */
			while (waitPlayoutCompleted && channel.isPlayingFile())
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			/* stop talking */
			channel.stopSend(false);
			/* stop listening */
			channel.stopListening();
			/* stop playout */
			channel.stopPlayout();

			connected = false;
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.ConfClient_12 + confID);
		}
	}

	private String getSelectedCaptureDevice() {
		return selectedCaptureDevice;
	}

	/* Starts sending and receiving of video */
	public void startVideo(VideoProperties videoProperties, Canvas localCanvas, Canvas remoteCanvas,
			int videoRecievePort, List supportedVideoCodecsSorted, int maxSendBitRate) throws GIPSVideoException {
		
		// These values are stored for startVideoChannel, which reads them through the getters, so
		// startVideo must run first.
		setSendVideoCodec(videoProperties.getSelectedGIPSCodec());
		setVideoReceivePort(videoRecievePort);
		setRemoteCanvas(remoteCanvas);
		setLocalCanvas(localCanvas);
		setSupportedVideoCodecsSorted(supportedVideoCodecsSorted);
		setMonitoringEnabled(videoProperties.isCpuMonitoringEnabled());
		setMonitoringFrequencyinMillis(videoProperties.getCPUMonitoringFrequency());
		// A value of zero or less keeps the codec's own maximum bit rate.
		if (maxSendBitRate > 0) {
			getSendVideoCodec().setMaxBitRate(maxSendBitRate);
		}

		try {
			GIPSVideo gipsVideo = GIPSVideoFactory.getGipsVideo();
			String camera = videoProperties.getSelectedCamera();
			List captureDevices = gipsVideo.getCaptureDevices();
			boolean cameraIsConnected = false;
			// Camera choice: with no selection, the first device is used; a selected name not in
			// the list is also replaced by the first device and written back. For example, with
			// devices [A, B] and selection C, A is used. With a null or empty list, no camera is
			// set.
			if(captureDevices != null && captureDevices.size() > 0){
				if (camera == null) { // no camera selected
					camera = (String)captureDevices.get(0);
					videoProperties.setSelectedCamera(camera);
				}
					
				for (int counter = 0; counter < captureDevices.size(); counter++) {
				if(((String)captureDevices.get(counter)).compareTo(camera) == 0){
										cameraIsConnected = true;
					break;
				}
				}
				if (!cameraIsConnected) {
					camera = (String)captureDevices.get(0);
					videoProperties.setSelectedCamera(camera);
				}
			}else{
				camera = null;
			}

			selectedCaptureDevice = camera;
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.ConfClient_27);
			}
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.ConfClient_28 + camera);
			}
			gipsVideo.setCaptureDevice(camera);
			// With a camera, any running capture is stopped and its renderer released before the
			// new local renderer is added. Without one, the canvas shows a text message instead.
			if (camera != null && camera.length() > 0) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.ConfClient_18);
				}
				stopAndReleaseVideo();
				gipsVideo.addLocalRenderer(localCanvas, 0, 0.0F, 0.0F, 1.0F, 1.0F);
			} else {
				// no camera is connected, paint a string to the local object
				PaintListener paintListener = new PaintListener() {
					public void paintControl(PaintEvent paintEvent) {
						displayNoCaptureDeviceMessage(paintEvent.display, paintEvent.gc);
					}
				};
				getLocalCanvas().addPaintListener(paintListener);
				// Draws the message once now, because the paint listener only fires on the next
				// repaint; the temporary GC is disposed right after.
				GC gc = new GC(getLocalCanvas());
				displayNoCaptureDeviceMessage(getLocalCanvas().getDisplay(), gc);
				gc.dispose();
			}

			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.ConfClient_19);
			}

			// Runs the shared video engine in both cases, even when only the no-camera message is
			// shown.
			gipsVideo.run();
			
			
			/* Add Control Listener to detect when canvas is resized */
			localListener = new VideoControlListener(cameraIsConnected);
			getLocalCanvas().addControlListener(localListener);
			
		} catch (GIPSVideoException e) {

			// Video errors are passed to Client and logged rather than thrown to the caller.
			Client.getInstance().videoError(e);

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}

	}

	/**
	 * Draws the capture-device error text in the local canvas. The text is word-wrapped at about
	 * 10 characters, starting 3 pixels from the left edge.
	 */
	private void displayNoCaptureDeviceMessage(Display display, GC gc) {
		int width = getLocalCanvas().getBounds().width;
		int canvasHeight = getLocalCanvas().getBounds().height;
		// set the font style for the label
		Point extent = gc.textExtent(Errors.capture_device_error); //$NON-NLS-1$
		int x = extent.x;
		Font oldFont = gc.getFont();
		Font font = null;
		FontData[] fd = gc.getFont().getFontData();

		if (fd.length > 0) {
			if (Errors.capture_device_error.indexOf(" ") != -1) {//$NON-NLS-1$
				// A message containing a space is drawn 3 points larger than the GC's font. The
				// new Font is disposed and the old font restored after drawing.
				fd[0].setHeight(fd[0].getHeight() + 3);
			}
			font = new Font(display, fd);
			gc.setFont(font);

			x = gc.textExtent(Errors.capture_device_error).x; //$NON-NLS-1$
		} else {
			logFine("breaking");
		}

		int fontHeight = gc.getFontMetrics().getHeight();
		// Integer arithmetic: for a canvas 200 high and a font 15 high, starty = 100 - 7*2 = 86.
		int starty = ((int) (canvasHeight / (float) 2.00)) - ((int) (fontHeight / (float) 2.00)) * 2;

		StringBuffer buf = new StringBuffer();
		String tmp = Errors.capture_device_error; //$NON-NLS-1$
		StringBuffer line = new StringBuffer();
		int index;
		// Word wrap. Example text "Camera is not connected": "Camera " (7 characters) and then "is
		// " (line now 10) are appended. "not" would pass 10, so "\nnot " starts a new line, and
		// the last word "connected" is appended to that line, giving "Camera is \nnot connected".
		while (tmp.length() > 0) {
			index = tmp.indexOf(" "); //$NON-NLS-1$
			if (index == -1 && tmp.length() <= 1) {
				continue;
			} else if (index == -1) {
				index = tmp.length();
			}

			// A line breaks when a word over 10 characters would start an empty line, or when the
			// word would push the current line past 10. The last word is always appended to the
			// current line, without a break.
			if ((line.length() == 0 && index > 10) || line.length() + index > 10) {
				if (index != tmp.length()) {
					buf.append("\n"); //$NON-NLS-1$
					buf.append(tmp.substring(0, index + 1));
					line = new StringBuffer();
					line.append(tmp.substring(0, index));
					tmp = tmp.substring(index + 1);
				} else {
					// just add the rest of the string
					buf.append(tmp.substring(0));
					tmp = "";
				}
			} else {
				if (index != tmp.length()) {
					buf.append(tmp.substring(0, index + 1));
					line.append(tmp.substring(0, index + 1));
					tmp = tmp.substring(index + 1);
				} else {
					buf.append(tmp.substring(0));
					tmp = "";
				}
			}
		}

		gc.drawText(buf.toString(), 3, starty);
		if (font != null) {
			gc.setFont(oldFont);
			font.dispose();
		}
	}

	/* Starts sending and receiving of video */
	public void startVideoChannel(String mixerIP, String remoteEndpointVideoCodec, int remoteEndpointPort,
			int remoteEndpointVideoWidth, int remoteEndpointVideoHeight, int sendingReflectorVideoRTPId,
			int sendingReflectorVideoRTCPId, GIPSVideoCodecChangeListener codecChangeListener) {

		//run startRemoteVideo on a thread by using schedule
		StartRemoteVideo startRemoteVideo = new StartRemoteVideo(null, this, this.channel, mixerIP, getRemoteCanvas(), getSendVideoCodec(),
				getVideoReceivePort(), remoteEndpointVideoCodec, remoteEndpointPort, remoteEndpointVideoWidth,
				remoteEndpointVideoHeight, channel.getEncryptionKey(), sendingReflectorVideoRTPId,
				sendingReflectorVideoRTCPId, getReceivingReflectorVideoRTPPathId(),
				getReceivingReflectorVideoRTCPPathId(), getSupportedVideoCodecsSorted(), isMonitoringEnabled(),
				getMonitoringFrequencyinMillis(), codecChangeListener);
		// The reflector path IDs and codec list are read now, so their setters must run before
		// this call. The video stream reuses the audio channel's encryption key.
		startRemoteVideo.schedule();
	}

	/* Stops video */
	public void stopVideo(int currentNumberOfCalls) throws GIPSVideoException {
		// Stops only video and leaves the audio channel running, unlike destroy.
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, LogMessages.ConfClient_21 + this.channel.getId());

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, LogMessages.ConfClient_22);
		}
		destroyVideo(currentNumberOfCalls);
	}

	/**
	 * InetAddress.getByName parses literal addresses and may resolve host names. A name that
	 * cannot be resolved counts as not IPv6.
	 */
	public boolean getIPType(String ipAddr){
		try {
			InetAddress ia = InetAddress.getByName(ipAddr);
			isIPv6 = ia instanceof Inet6Address;
		} catch (UnknownHostException e) {
			isIPv6 = false;
			e.printStackTrace();
		}
		return isIPv6;
	}
	/* Connect to the mixer */
	public synchronized void connect(String mixerAddress, int mixerPort, int reflectorPathId) {

		// Playout and listening start before the send socket is set and sending begins. Any
		// PhoneGridException leaves connected false and is only logged.
		try {
			//set the IPType..
			getIPType(mixerAddress);
			channel.startPlayout();
			channel.startListening();
			/* set the destination address for the send socket */
			channel.setSendingSocket(mixerAddress, mixerPort, reflectorPathId);
			/* send data */
			channel.startSend();
			connected = true;
		} catch (PhoneGridException e) {
			// IPv6 addresses are logged in brackets so that the port suffix stays unambiguous.
			if(isIPv6){
				logger.severe("An error occured connecting to the conference at: [" + mixerAddress + "]:" + mixerPort);
			}else{
				logger.severe("An error occured connecting to the conference at: " + mixerAddress + ":" + mixerPort);	
			}
	
			connected = false;
		}
	}

	/* Pause the conference client */
	public synchronized boolean pause() {
		if (!connected)
			return false;

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.ConfClient_24);

		boolean res = true;

		// With a local mixer, audio keeps running during pause; otherwise playout, listening and
		// sending stop.
		if (!localMixer && channel != null) {
			channel.stopPlayout();
			channel.stopListening();
			channel.stopSend(false);
		}
		
		logFine("conf client video Channel = " + videoChannel);
		// Pausing video stops sending and rendering, then stops the shared capture and releases
		// the local renderer. A failure is reported, but the call still counts as paused.
		if (videoChannel != null) {
			try {
				logFine("Pausing video channel");
				videoChannel.stopSend();
				videoChannel.stopRender();
				stopAndReleaseVideo();
				logFine("Pausing video channel .. completed");
			} catch (GIPSVideoException e) {

				Client.getInstance().videoError(e);

				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}

		callPaused = true;
		return res;
	}

	/* Resume the conference client */
	public synchronized boolean resume() throws PhoneGridException {

		if (!callPaused)
			return false;

		boolean res = true;
		// Restarts send, listening and playout for a remote mixer only, in a different order than
		// connect uses.
		if (!localMixer && channel != null) {
			channel.startSend();
			channel.startListening();
			channel.startPlayout();
		}
		
		if (videoChannel != null) {
			// Video restarts 2000 ms later on the UI thread. videoChannel is read when the job
			// runs, so if video is destroyed within that delay, the job does nothing.
			UIJob resumeCallJob = new UIJob("Resume Video Call") {
				
				public IStatus runInUIThread(IProgressMonitor monitor) {
					GIPSVideoChannel resumedChannel = videoChannel;
					if (resumedChannel == null) {
						return Status.OK_STATUS;
					}
					logFine("Resuming video channel");
					try {
						stopAndReleaseVideo();
						// The capture device remembered by startVideo is set again, because pause
						// released the local renderer.
						GIPSVideoFactory.getGipsVideo().setCaptureDevice(getSelectedCaptureDevice());

						// add the local canvas
						if (Tools.isMac()) {
							// The renderer arguments differ on Mac; other platforms pass zeros for
							// the last two.
							GIPSVideoFactory.getGipsVideo().addLocalRenderer(ConfClient.this.getLocalCanvas(), 1, 0.0F, 0.0F, 1.0F, 1.0F);
						} else {
							GIPSVideoFactory.getGipsVideo().addLocalRenderer(ConfClient.this.getLocalCanvas(), 1, 0.0F, 0.0F, 0.0F, 0.0F);
						}											
						resumedChannel.startRender();
						resumedChannel.startSend();
						GIPSVideoFactory.getGipsVideo().run();
						logFine("Resuming video channel .. done");
					} catch (GIPSVideoException e) {
						Client.getInstance().videoError(e);

						if (logger.isLoggable(Level.WARNING)) {
							logger.log(Level.WARNING, e.getMessage(), e);
						}
					}
					return Status.OK_STATUS;
				}
			};
			resumeCallJob.schedule(2000);
		}

		// Cleared at once, before the delayed video job has run.
		callPaused = false;
		return res;
	}

	private void showLocalHoldLabel() {

		// A sibling label with the canvas bounds is placed above the canvas to cover the local
		// video. If the canvas is hidden, the label is hidden too.
		localHoldLabel = new Label(getLocalCanvas().getParent(), SWT.CENTER);
		localHoldLabel.setText(Messages.on_hold);
		localHoldLabel.setBounds(getLocalCanvas().getBounds());
		localHoldLabel.moveAbove(getLocalCanvas());

		// if the local canvas for some reason isn't displayed then don't dispay the local hold label
		if(!getLocalCanvas().isVisible()){
			localHoldLabel.setVisible(false);
		}
		
		// Keeps the label's layout data and stacking order matched to the canvas on resize.
		// disposeLocalHoldLabel removes this listener again.
		localHoldLabelListener = new ControlListener() {
			public void controlMoved(ControlEvent event) {
			}

			public void controlResized(ControlEvent event) {
				if (localHoldLabel != null) {
					localHoldLabel.setLayoutData(getLocalCanvas().getLayoutData());
					localHoldLabel.moveAbove(getLocalCanvas());
				}
			}
		};
		getLocalCanvas().addControlListener(localHoldLabelListener);
	}

	private void disposeLocalHoldLabel() {

		if (localHoldLabel != null) {
			localHoldLabel.dispose();
			localHoldLabel = null;
		}
		if (localHoldLabelListener != null) {
			// The listener is only removed from a canvas that still exists, since SWT rejects
			// calls on disposed widgets.
			if (getLocalCanvas() != null && !getLocalCanvas().isDisposed()) {
				getLocalCanvas().removeControlListener(localHoldLabelListener);
			}
			localHoldLabelListener = null;
		}
	}

	private void showRemoteHoldLabel() {

		// Unlike the local label, the remote label gets no resize listener and keeps the bounds it
		// had when shown.
		remoteHoldLabel = new Label(getRemoteCanvas().getParent(), SWT.CENTER);
		remoteHoldLabel.setText(Messages.on_hold);
		remoteHoldLabel.setBounds(getRemoteCanvas().getBounds());
		remoteHoldLabel.moveAbove(getRemoteCanvas());
	}

	private void disposeRemoteHoldLabel() {

		if (remoteHoldLabel != null) {
			remoteHoldLabel.dispose();
			remoteHoldLabel = null;
		}

	}

	public void muteLocalVideo(boolean muteState, boolean localVideoSelfMuted) {

		// Example: a self-mute (true, true) sets the flag. An unmute from another origin (false,
		// false) is then ignored, and only (false, true) unmutes. The state is recorded when the
		// job is scheduled, not when it runs.
		if (currentLocalVideoMuteState == muteState) {
			return; // No need to change current local state is same as mute
					// state
		}
		if (muteState) {
			setLocalVideoSelfMuted(localVideoSelfMuted);
			MuteLocalJob muteLocalJob = new MuteLocalJob(muteState);
			muteLocalJob.schedule();
			currentLocalVideoMuteState = muteState;
		} else {
			// only unmute if the mute origin matches
			if (isLocalVideoSelfMuted() == localVideoSelfMuted) {
				setLocalVideoSelfMuted(false);
				MuteLocalJob muteLocalJob = new MuteLocalJob(muteState);
				muteLocalJob.schedule();
				currentLocalVideoMuteState = muteState;
			}
		}

	}

	public void muteRemoteVideo(boolean muteState) throws GIPSVideoException {

		if (currentVideoRemoteMuteState == muteState) {
			return; // No need to change current remote video state is same as
					// mute state
		}
			// The state is recorded before the job runs, so a second identical call returns early
			// even while the first job is pending.
			currentVideoRemoteMuteState = muteState;
			MuteRemoteJob muteRemoteJob = new MuteRemoteJob(muteState);
			muteRemoteJob.schedule();												
	}

	public void muteMicrophone(boolean mute) {

		localMute = mute;

		if (this.channel != null)
			this.channel.muteMicrophone(mute);
		// Any mute change also stops audio being played into the microphone from a file.
		if (isPlayingFileAsMicrophone()) {
			stopPlayingFileAsMicrophone();
		}
	}

	public boolean isMicrophoneMuted() {
		return this.localMute;
	}

	public void setCodec(GIPSCodec codec) {

		// Ignored when a local mixer serves the conference.
		if (!localMixer)
			this.channel.setSendCodec(codec);
	}

	public int getDataPort() {
		return dataPort;
	}

	public boolean isLocalMixer() {
		return localMixer;
	}

	public boolean isPlayingFileAsMicrophone() {
		if (this.channel != null)
			return this.channel.isPlayingFileAsMicrophone();
		else
			return false;
	}

	public boolean isCallPaused() {
		return callPaused;
	}

	public void setReceivingReflectorPathId(int receivingReflectorPathId) {

		if (this.channel != null)
			this.channel.setReceivingReflectorPathId(receivingReflectorPathId);

	}

	public GIPSVideoCodec getSendVideoCodec() {
		// Until startVideo stores a codec, or if it stored null, the globally selected codec from
		// VideoProperties is returned.
		if (sendVideoCodec != null) {
			return sendVideoCodec;
		} else {
			return VideoProperties.getVideoProperties().getSelectedGIPSCodec();
		}
	}

	private void setSendVideoCodec(GIPSVideoCodec sendVideoCodec) {
		this.sendVideoCodec = sendVideoCodec;
	}

	public int getVideoReceivePort() {
		return videoReceivePort;
	}

	private void setVideoReceivePort(int videoReceivePort) {
		this.videoReceivePort = videoReceivePort;
	}

	public GIPSVideoChannel getVideoChannel() {
		return videoChannel;
	}

	public void setVideoChannel(GIPSVideoChannel videoChannel) {
		this.videoChannel = videoChannel;
		// Passing null clears only this field; the static table keeps the last non-null channel
		// for confID.
		if (videoChannel != null)
			videoChannels.put(confID, videoChannel);
	}

	public Canvas getRemoteCanvas() {
		return remoteCanvas;
	}

	public void setRemoteCanvas(Canvas remoteCanvas) {
		this.remoteCanvas = remoteCanvas;
	}

	public int getReceivingReflectorVideoRTCPPathId() {
		return receivingReflectorVideoRTCPPathId;
	}

	public void setReceivingReflectorVideoRTCPPathId(int receivingReflectorVideoRTCPPathId) {
		this.receivingReflectorVideoRTCPPathId = receivingReflectorVideoRTCPPathId;
	}

	public int getReceivingReflectorVideoRTPPathId() {
		return receivingReflectorVideoRTPPathId;
	}

	public void setReceivingReflectorVideoRTPPathId(int receivingReflectorVideoRTPPathId) {
		this.receivingReflectorVideoRTPPathId = receivingReflectorVideoRTPPathId;
	}

	public List getSupportedVideoCodecsSorted() {
		return supportedVideoCodecsSorted;
	}

	private void setSupportedVideoCodecsSorted(List supportedVideoCodecsSorted) {
		this.supportedVideoCodecsSorted = supportedVideoCodecsSorted;
	}

	private void logFine(String string) {
		if (logger.isLoggable(Level.FINE))
			logger.fine(string);

	}

	public Canvas getLocalCanvas() {
		return localCanvas;
	}

	private void setLocalCanvas(Canvas localCanvas) {
		this.localCanvas = localCanvas;
	}

	public boolean isMonitoringEnabled() {
		return monitoringEnabled;
	}

	public void setMonitoringEnabled(boolean monitoringEnabled) {
		this.monitoringEnabled = monitoringEnabled;
	}

	public int getMonitoringFrequencyinMillis() {
		return monitoringFrequencyinMillis;
	}

	public void setMonitoringFrequencyinMillis(int monitoringFrequencyinMillis) {
		this.monitoringFrequencyinMillis = monitoringFrequencyinMillis;
	}

	public boolean isConnected() {
		return connected;
	}

	public VideoControlListener getLocalListener() {
		return localListener;
	}

	public void setLocalListener(VideoControlListener localListener) {
		this.localListener = localListener;
	}

	public VideoControlListener getRemoteListener() {
		return remoteListener;
	}

	public void setRemoteListener(VideoControlListener remoteListener) {
		this.remoteListener = remoteListener;
	}

	class DisposeUIElements extends UIJob {

		public DisposeUIElements(int currentNumberOfCalls) {
			super("Stop Video Job");
			
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {
			
	
			//dispose all UI elements
			//remove all control listeners
			if (getLocalCanvas() != null && !getLocalCanvas().isDisposed() && localListener != null) {
				getLocalCanvas().removeControlListener(localListener);
				disposeLocalHoldLabel();
				
			} 
			
			if (getRemoteCanvas() != null && !getRemoteCanvas().isDisposed() && remoteListener != null) {
				getRemoteCanvas().removeControlListener(remoteListener);
				disposeRemoteHoldLabel();
			} 

			return Status.OK_STATUS;
		}
	}

	class MuteLocalJob extends UIJob {
		boolean muteState;

		public MuteLocalJob(boolean muteState) {
			super("Mute Local Job");
			this.muteState = muteState;
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {

			if (getVideoChannel() != null) {
				try {
				// On mute, local sending stops and a hold label covers the preview, and on Mac the
				// shared video engine also stops. On unmute, the label is removed and the engine
				// is run again on every platform.
				if (muteState) { // stop sending the local video

					videoChannel.stopSend();
					if (Tools.isMac()) {
						GIPSVideoFactory.getGipsVideo().stop();
					}
					showLocalHoldLabel();
				
				} else {
					
					videoChannel.startSend();
					disposeLocalHoldLabel();
					GIPSVideoFactory.getGipsVideo().run();
						
				}		
			} catch (GIPSVideoException e) {

					Client.getInstance().videoError(e);

					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
			
			return Status.OK_STATUS;
		}

	}

	class MuteRemoteJob extends UIJob {
		boolean muteState;

		public MuteRemoteJob(boolean muteState) {
			super("Mute Remote Job");
			this.muteState = muteState;
		}

		public IStatus runInUIThread(IProgressMonitor monitor) {

			try {
					if (getVideoChannel() != null) {
						// On mute, remote rendering stops and a hold label covers the remote
						// canvas; unmute restarts rendering and removes that label.
						if (muteState) { // stop rendering the remote video
						if (getVideoChannel() != null) {						
								getVideoChannel().stopRender();
								showRemoteHoldLabel();
						}
					} else {
						if (getVideoChannel() != null) {
							getVideoChannel().startRender();
							disposeRemoteHoldLabel();
						}
					}
				} 
				
				
			} catch (GIPSVideoException e) {

				Client.getInstance().videoError(e);

				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, e.getMessage(), e);
				}
			}

			  
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Stops the shared video engine before releasing the current local renderer. startVideo and
	 * resume rely on this order before adding a new renderer, and pause uses it too.
	 */
	private void stopAndReleaseVideo() throws GIPSVideoException {
		GIPSVideoFactory.getGipsVideo().stop();
		GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
	}

	public boolean isLocalVideoSelfMuted() {
		return localVideoSelfMuted;
	}

	public void setLocalVideoSelfMuted(boolean videoAutoMuted) {
		this.localVideoSelfMuted = videoAutoMuted;
	}

}
