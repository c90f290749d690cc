/*
 * Starts and stops a video session from any thread by scheduling an Eclipse Job, which queues the
 * renderer work on the DisplayLoop display with asyncExec. For a start, the Job builds a
 * StartVideoJob first, and its constructor applies the encryption key, reflector path ids, send
 * socket and codec-change listener to the channel on the Job thread. Its startVideo method then
 * runs on the display thread: it picks a camera, attaches the local and remote renderers, sets the
 * codecs, associates the channel, and starts rendering and sending. Failures in either stage are
 * logged as warnings and never reach the caller.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.VideoControlListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Each call is scheduled on a background Eclipse Job, which then queues
 * the renderer work with the DisplayLoop for execution.
 */
public class GIPSVideoUtil {
	/**
	 * Used as the source class name in the LOGGER.throwing calls.
	 */
	static final String CNAME = GIPSVideoUtil.class.getName();
	/**
	 * Logger named after the package, shared with StartVideoJob.
	 */
	public static final Logger LOGGER = Logger.getLogger(GIPSVideoUtil.class.getPackage().getName());
	
	public static void pauseVideo(GIPSVideoChannel gipsVideoChannel,
			boolean pause) {
	}
	
	/**
	 * start Sending and receive video using the args
	 * 
	 * @param gipsVideoChannel
	 * @param remoteIPAddress
	 * @param remoteCanvas
	 * @param localCanvas
	 * @param sendCodec
	 * @param localVideoPort
	 * @param remoteCodec
	 * @param remoteVideoPort
	 */
	public static void startVideo(GIPSVideoChannel gipsVideoChannel, String remoteIPAddress, Canvas remoteCanvas,
			Canvas localCanvas, GIPSVideoCodec sendCodec, int localVideoPort, String remoteCodec, int remoteVideoPort, int remoteWidth, int remoteHeight, byte [] encryptionKey, 
			int sendingReflectorVideoRTPId, int sendingReflectorVideoRTCPId, int recevingReflectorVideoRTPId, int recevingReflectorVideoRTCPId,
			List supportedVideoCodecsSorted, boolean monitoringEnabled, int monitoringFrequencyinMillis, GIPSVideoCodecChangeListener codecChangeListener) throws GIPSVideoException {
		
		// Every argument is captured by the Job, so callers must not change the canvases, key
		// array or codec list before the Job runs.
		final Job job = new Job("StartVideoJob") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				try {
					// Constructing StartVideoJob already configures the channel; if that throws,
					// nothing is queued on the display.
					final StartVideoJob job = new StartVideoJob(gipsVideoChannel, remoteIPAddress, remoteCanvas, localCanvas, sendCodec, localVideoPort, remoteCodec, remoteVideoPort, remoteWidth, remoteHeight, encryptionKey, sendingReflectorVideoRTPId, sendingReflectorVideoRTCPId, recevingReflectorVideoRTPId, recevingReflectorVideoRTCPId, supportedVideoCodecsSorted, monitoringEnabled, monitoringFrequencyinMillis, codecChangeListener);
					
					final Display eclipseDisplay = DisplayLoop.getDisplay();
					// asyncExec returns at once, so the Job finishes before video starts; the
					// queued work uses SWT canvases, which SWT requires to be touched on the
					// display thread.
					eclipseDisplay.asyncExec(new Runnable() {
						public void run() {	
							try {
								job.startVideo();
							} catch (Throwable t) {
								if(LOGGER.isLoggable(Level.WARNING)) {
									LOGGER.log(Level.WARNING, t.getMessage(), t);
								}
								// throwing adds a FINER record on top of the warning above.
								LOGGER.throwing(CNAME, "startVideo", t);		
							}
						}
					});
				} catch (Throwable t) {
					if(LOGGER.isLoggable(Level.WARNING)) {
						LOGGER.log(Level.WARNING, t.getMessage(), t);
					}
					LOGGER.throwing(CNAME, "startVideo", t);
				}
				// OK is returned even after a failure, so the Job framework reports no error.
				return Status.OK_STATUS;
			}
		};
		// schedule returns immediately; callers get no signal of success or failure.
		job.schedule();
		
	}
	

	/**
	 * Stop the Video Renderers and clean up resource.
	 */
	public static void stopVideo(final GIPSVideoChannel gipsVideoChannel) {
		
		final Job job = new Job("StopVideoJob") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				// Channel operations stop on the Job thread before teardown is queued; a null
				// channel skips only this step, and the shared engine is still stopped.
				if (gipsVideoChannel!=null) gipsVideoChannel.stopAllChannelOperations();
				
				final Display eclipseDisplay = DisplayLoop.getDisplay();
				eclipseDisplay.asyncExec(new Runnable() {
					public void run() {
						try	{
							// The engine stops before the local renderer and capture device are
							// released, the same order startVideo uses before adding a new
							// renderer.
							GIPSVideoFactory.getGipsVideo().stop();
							GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
							GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
						} catch (Throwable t) {
							if(LOGGER.isLoggable(Level.WARNING)) {
								LOGGER.log(Level.WARNING, t.getMessage(), t);
							}
							LOGGER.throwing(CNAME, "stopVideo", t);	
						}
					}
				});
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		
	}

	
	/**
	 * Holds every start parameter so startVideo can run later on the display thread; the
	 * constructor changes the channel as a side effect.
	 */
	static class StartVideoJob {
		int localVideoPort;
		String remoteCodec;
		int remoteVideoPort;
		int remoteWidth;
		int remoteHeight;
		Canvas remoteCanvas;
		Canvas localCanvas;
		GIPSVideoCodec sendCodec;
		GIPSVideoChannel videoChannel;
		String remoteIPAddress;
		/**
		 * Stays null when no encryption key was given, and then no key is set on the channel.
		 */
		byte [] key = null;
		int sendingReflectorVideoRTPId;
		int sendingReflectorVideoRTCPId;
		int recevingReflectorVideoRTPId;
		int recevingReflectorVideoRTCPId;
		
		boolean monitoringEnabled;
		int monitoringFrequencyinMillis;
		List supportedVideoCodecsSorted;
		GIPSVideoCodecChangeListener codecChangeListener;
		
		public StartVideoJob(final GIPSVideoChannel gipsVideoChannel,
				String remoteIPAddress, Canvas remoteCanvas, Canvas localCanvas, GIPSVideoCodec sendCodec, 
				int localVideoPort, String remoteCodec, int remoteVideoPort, int remoteWidth, int remoteHeight, byte [] encryptionKey,
				int sendingReflectorVideoRTPId, int sendingReflectorVideoRTCPId, int recevingReflectorVideoRTPId, int recevingReflectorVideoRTCPId,
				List supportedVideoCodecsSorted, boolean monitoringEnabled, int monitoringFrequencyinMillis, GIPSVideoCodecChangeListener codecChangeListener) throws GIPSVideoException {
			
			this.videoChannel = gipsVideoChannel;
			this.localVideoPort = localVideoPort;
			this.remoteCodec = remoteCodec;
			this.remoteVideoPort = remoteVideoPort;
			this.remoteWidth = remoteWidth;
			this.remoteHeight = remoteHeight;
			this.sendCodec = sendCodec;
			this.localCanvas = localCanvas;
			this.remoteCanvas = remoteCanvas;
			this.remoteIPAddress = remoteIPAddress;
			
			this.key = encryptionKey;

			this.sendingReflectorVideoRTPId = sendingReflectorVideoRTPId;
			this.sendingReflectorVideoRTCPId = sendingReflectorVideoRTCPId;
			this.recevingReflectorVideoRTPId = recevingReflectorVideoRTPId;
			this.recevingReflectorVideoRTCPId = recevingReflectorVideoRTCPId;
			
			this.supportedVideoCodecsSorted = supportedVideoCodecsSorted;
			this.monitoringEnabled = monitoringEnabled;
			this.monitoringFrequencyinMillis = monitoringFrequencyinMillis;
			this.codecChangeListener = codecChangeListener;
			
			if (key!=null) {
				gipsVideoChannel.setEncryptionKey(key);
			}

			gipsVideoChannel.setSendingRTPPathId(sendingReflectorVideoRTPId);
			gipsVideoChannel.setSendingRTCPPathId(sendingReflectorVideoRTCPId);
			gipsVideoChannel.setReceivingRTPPathId(recevingReflectorVideoRTPId);
			gipsVideoChannel.setReceivingRTCPPathId(recevingReflectorVideoRTCPId);
			// InetSocketAddress tries to resolve a host name here, so the lookup happens on the
			// Job thread and not on the display thread.
			gipsVideoChannel.setSendingSocket(new InetSocketAddress(remoteIPAddress, remoteVideoPort));
			
			gipsVideoChannel.registerVideoCodecChangeListener(codecChangeListener);
		}
		
		public void startVideo() throws GIPSVideoException {

			
			// Stops the shared engine before the capture device is chosen; run() restarts it
			// further down.
			GIPSVideoFactory.getGipsVideo().stop();
			if(GIPSVideoUtil.LOGGER.isLoggable(Level.FINE)) {
				GIPSVideoUtil.LOGGER.log(Level.FINE, new StringBuilder()
				.append("Remote Handle = ").append(remoteCanvas.handle).toString());
			}
			
			VideoProperties videoProperties = VideoProperties.getVideoProperties();
			String camera = videoProperties.getSelectedCamera();
			
			boolean cameraIsConnected = false;
			
			List captureDevices = GIPSVideoFactory.getGipsVideo().getCaptureDevices();
			// The saved camera is kept if it is still listed; otherwise the first device is used
			// and saved. With no devices the camera is null. For example, saved "A" with devices
			// [B, C] gives B.
			if ((captureDevices != null) && (captureDevices.size() > 0)) {					
				if (camera == null) {
					camera = (String) captureDevices.get(0);
					videoProperties.setSelectedCamera(camera);
				}
				
				for (int i=0; i<captureDevices.size(); ++i) {
					String currentCamera = (String)captureDevices.get(i);
					// Exact, case-sensitive name match.
					if (currentCamera.compareTo(camera) == 0) {
						cameraIsConnected = true;
						break;
					}
				}
				
				// The fallback camera is saved, but cameraIsConnected stays false. This start then
				// neither sends video nor tells VideoControlListener a camera is connected.
				if (!cameraIsConnected) {
					camera = (String) captureDevices.get(0);
					videoProperties.setSelectedCamera(camera);
				}
			} else {
				camera = null;
			}
			GIPSVideoFactory.getGipsVideo().setCaptureDevice(camera);
			
			if (localCanvas != null) {
				// An empty camera name counts as no camera.
				if (camera != null && camera.length()>0) {
					GIPSVideoFactory.getGipsVideo().stop();
					GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
					GIPSVideoFactory.getGipsVideo().addLocalRenderer(localCanvas, 1, 0.f, 0.f, 1.f, 1.f);
				} else {
					// With no camera, the error text is drawn once now and again on every repaint
					// by this listener.
					PaintListener paintListener = new PaintListener() {
						public void paintControl(PaintEvent paintEvent) {
							displayNoCaptureDeviceMessage(paintEvent.display, paintEvent.gc);
						}
					};
					localCanvas.addPaintListener(paintListener);
					// A GC made here must be disposed, so the finally block releases it even if
					// drawing throws.
					GC gc = new GC(localCanvas);
					try {
						displayNoCaptureDeviceMessage(localCanvas.getDisplay(), gc);
					} finally {
						gc.dispose();
					}
				}
				localCanvas.addControlListener(new VideoControlListener(cameraIsConnected));
			}
	
			// On Windows the renderer covers the whole canvas; elsewhere the video is centered in it
			if (Tools.isWindows()) {
				videoChannel.addRemoteRenderer(remoteCanvas, 1, 0.f, 0.f, 1.f, 1.f);
			} else {
				// Centres the remote frame in pixels. Canvas (0,0,640,480) and remote 320x240 give
				// dx=160 and dy=120, so the area is (160,120)-(480,360); odd differences truncate,
				// so 641 wide still gives 160.
				Rectangle bounds = remoteCanvas.getBounds();
				int dx = (bounds.width - remoteWidth) / 2;
				int dy = (bounds.height - remoteHeight) / 2;
				int x1 = bounds.x + dx;
				int y1 = bounds.y + dy;
				int x2 = x1 + remoteWidth;
				int y2 = y1 + remoteHeight;
				videoChannel.addRemoteRenderer(remoteCanvas, 1, (float)x1, (float)y1, (float)x2, (float)y2);
			}

			if(GIPSVideoUtil.LOGGER.isLoggable(Level.FINE)) {
				GIPSVideoUtil.LOGGER.log(Level.FINE, "After adding remote renderer");
			}
			
			// RTCP and the send codec are set before the engine runs; association, the receive
			// codec and rendering follow.
			videoChannel.setRTCPEnabled(true);
			videoChannel.setSendCodec(sendCodec, true);
			GIPSVideoFactory.getGipsVideo().run();
			
			if(GIPSVideoUtil.LOGGER.isLoggable(Level.FINE)) {
				GIPSVideoUtil.LOGGER.log(Level.FINE, new StringBuilder()
				.append("Send Destination = ").append(remoteIPAddress)
				.append(" port = ").append(remoteVideoPort).toString());
			}
				
			// Links the channel id to the remote address and port it sends to.
			GIPSVideoChannelManager.assoicateVideoChannel(videoChannel.getChannelId(), remoteIPAddress, remoteVideoPort);
			
			// Any codec name other than exactly "H263" gets a receive codec with the remote size;
			// the comparison is case-sensitive.
			if (remoteCodec.compareTo("H263") != 0) {	// Don't set receive codec for H.263
				GIPSVideoCodec receiveCodec = new GIPSVideoCodec();
				receiveCodec.setRtpPayloadMime(remoteCodec);
				receiveCodec.setWidth(remoteWidth);
				receiveCodec.setHeight(remoteHeight);
				
				videoChannel.setReceiveCodec(receiveCodec);
			}
			// Rendering always starts; sending starts only when the saved camera was found
			// connected.
			videoChannel.startRender();
			if(cameraIsConnected) {
				videoChannel.startSend();
			}
			
			// The remote canvas listener is always told true, unlike the local one.
			remoteCanvas.addControlListener(new VideoControlListener(true));
		}
		
		/**
		 * Draws the capture-device error at x=3, vertically centred, shrinking the font until the
		 * text fits the canvas width. It is called from the paint listener with SWT's GC, and once
		 * directly with a GC made for the purpose.
		 */
		final void displayNoCaptureDeviceMessage(Display display, GC gc) {
			
			int width = localCanvas.getBounds().width;
			int height = localCanvas.getBounds().height;
			
			// shrink the font so the text isn't wider than the available width
			Point errorTextExtent = gc.textExtent(Errors.capture_device_error);
			int textWidth = errorTextExtent.x;
			Font originalFont = gc.getFont();
			// Tracks the one font this method currently owns, so each replaced font and the last
			// one can be disposed.
			Font createdFont = null;
			// Each pass lowers the first FontData height by one and remeasures. The loop ends
			// when the text fits, the height reaches 1, or the font has no FontData.
			while (textWidth > width) {
					
					// Reads the GC's current font, which after the first pass is the font just
					// created, so the height keeps falling.
					FontData[] fd = gc.getFont().getFontData();
					if (fd.length>0 && fd[0].getHeight() > 1) {
						fd[0].setHeight(fd[0].getHeight() - 1);
						Font font = new Font(display, fd);
						gc.setFont(font);		
						// The older created font is disposed only after the GC has switched away
						// from it; originalFont is never disposed here.
						if (createdFont != null) {
							createdFont.dispose();
						}
						createdFont = font;
				        
				        errorTextExtent = gc.textExtent(Errors.capture_device_error);
				        textWidth = errorTextExtent.x;

					} else {
						if(LOGGER.isLoggable(Level.FINE)) {
							LOGGER.fine("breaking");
						}
						break; 
					}				
			}
			
			// height of the text
			int textHeight =  gc.getFontMetrics().getHeight();
			
			// Canvas height 100 and text height 15 give 50 - 7 = 43.
			int startY = (int)((float)height/2) - (int)((float)textHeight/2);
			gc.drawText(Errors.capture_device_error, 3, startY);
			// Restores the original font before disposing the created one, so the GC is not left
			// holding a disposed font.
			if (createdFont != null) {
				gc.setFont(originalFont);
				createdFont.dispose();
			}
		}
		
	}
	
}
