package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.internal.Platform;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * This class wraps the native API from GIPSVideoChannel--the interface that
 * defines methods specific to video channels.
 */
public class GIPSVideoChannelImplLinux extends GIPSVideoChannelImpl implements Listener, ControlListener{

    private static String CNAME = GIPSVideoChannelImplLinux.class.getName();    

    // used for resize case where we need to re-assign the rendering window
    // since those were re-created.
    private Canvas remoteCanvas = null;
    /**
     * Rectangle from the last native add. handleResize reuses it to re-add the renderer to the
     * recreated canvas window.
     */
    private float left = 0f;
    private float top = 0f;
    private float right = 0f;
    private float bottom = 0f;      
    
    // sync objects/flags for resize handling
    private Object ResizeEventLock = new Object();
    /**
     * resizePending is true while a chain of ResizeJobs is outstanding. resizeReceived marks
     * events that arrive during the current wait. resizeEventsReceived is only counted.
     */
    private boolean resizePending = false;
    private boolean resizeReceived = false;
    private int resizeEventsReceived = 0;
    
    /**
     * Overrides GIPS method.
     * Reason for override is to correct GTK/OS canvas handle issue.
     * @param canvas
     * @param streamIndex
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @throws GIPSVideoException
     */
    public void addRemoteRenderer(Canvas canvas, int streamIndex, float left,
        float top, float right, float bottom) throws GIPSVideoException {
    	// Captured so the anonymous Runnables below register and remove this instance, not the
    	// Runnable, as the listener.
    	final GIPSVideoChannelImplLinux channelImpl = this;
    	
    	int canvasHandle = 0;
    	int canvasGtkWidget = 0;
    	int canvasOSWindow = 0;
    	boolean canvasHandleInvalid = false;
    	
		// The lock is taken only for a non-null canvas. The finally block unlocks under the same
		// test, so the two checks must stay in step.
		if( canvas != null ) {
			Platform.lock.lock();
		}	
		
		try	{

			// A terminated channel with a live canvas takes the else branch and ends up passing X
			// window 0 to native code, the same as a null canvas.
			if( (canvas != null) && (!isTerminated()) ) {
				
		        if ( logger.isLoggable(Level.FINE) ) {
		            logger.logp(Level.FINE, CNAME, "addRemoteRenderer", "canvas handle = " + canvas.handle );
		        }
		        
				// A zero handle skips the native call and leaves the saved rectangle unchanged.
				// The listener handling and the remoteCanvas assignment still run.
				if( (canvas.handle != 0)	) {
					canvasHandle = canvas.handle;
					// public comments say not to rely on internal stuff, but this is it....
					canvasGtkWidget = OS.GTK_WIDGET_WINDOW(canvasHandle);
			        if ( logger.isLoggable(Level.FINE) ) {
			            logger.logp(Level.FINE, CNAME, "addRemoteRenderer", "addRemoteRenderer: OS -GTK Widget = " + canvasGtkWidget );
			        }
			        
					// ...and here. GTK didn't provide it !!!!
					canvasOSWindow = OS.gdk_x11_drawable_get_xid (canvasGtkWidget);
			        if ( logger.isLoggable(Level.FINE) ) {
			            logger.logp(Level.FINE, CNAME, "addRemoteRenderer", "addRemoteRenderer: OS -X window = " + canvasOSWindow );
			        }
				}
				else {
					canvasHandleInvalid = true;
					logger.logp(Level.SEVERE, CNAME, "addRemoteRenderer", NLS.bind(LogMessages.CanvasHandleInvalid, Integer.toString(canvasHandle) ));
				}
			}
			else {
		        if ( logger.isLoggable(Level.FINE) ) {
		            logger.logp(Level.FINE, CNAME, "addRemoteRenderer", "addRemoteRenderer: canvas null, OS -X window = " + canvasOSWindow );
		        }
				// this is really the same as canvas not disposed cleanup...but since we get canvas as method arg
				// it's possible that we get null here
			}			
			
			if( !canvasHandleInvalid ) {
				// The streamIndex argument is not used; stream 0 is always passed. The rectangle
				// is saved before evalResult, so a failing result still leaves it for the next
				// resize.
				int ret = GIPSVideoChannelNative.GIPSVideo_AddRemoteRenderer
						(getChannel(), canvasOSWindow, 0, left, top, right, bottom );
				// save remote window size info for resizes
				this.left = left;
		        this.top = top;
		        this.right = right;
		        this.bottom = bottom;
				evalResult(ret);
			}
			// setup listeners so we can handle dispose/resize
			if ((canvas != null) && (!canvas.isDisposed())) {
								
				// if canvas is different from remote canvas, add listeners to the new one
				if( canvas != remoteCanvas ) {
					// close event
					Display display = canvas.getDisplay();
					// Listener registration is deferred to the canvas display thread. The Runnable
					// checks the canvas again because it may be disposed by the time it runs.
					if ((display != null) && (!display.isDisposed())) {
						display.asyncExec(new Runnable() {
							public void run() {
								if ((canvas != null)
										&& (!canvas.isDisposed())) {
									try {
										Shell s = canvas.getShell();
										if (s != null) {
											s.addListener(SWT.Close,
													channelImpl);
										}
										// resize
										canvas.addControlListener(channelImpl);

									} catch (Throwable t) {
										logger.logp(Level.SEVERE,
												CNAME, "addRemoteRenderer",
												t.getMessage(), t);

									}
								}
							}
						});
					}
				}
			}
			else {
				// remove listeners from old remoteCanvas, if still available
				if( (remoteCanvas != null) && (!remoteCanvas.isDisposed()) ) {
					final Canvas oldCanvas = remoteCanvas;
					Display display = remoteCanvas.getDisplay();
					if ((display != null) && (!display.isDisposed())) {
						display.asyncExec(new Runnable() {
							public void run() {
								if ((oldCanvas != null)
										&& (!oldCanvas.isDisposed())) {
									try {
										Shell s = oldCanvas.getShell();
										if (s != null) {
											s.removeListener(SWT.Close,
													channelImpl);
										}
										// resize
										oldCanvas.removeControlListener(channelImpl);

									} catch (Throwable t) {
										logger.logp(Level.SEVERE,
												CNAME, "addRemoteRenderer",
												t.getMessage(), t);

									}
								}
							}
						});
					}
							
				}
			}
			
			// save current canvas as remoteCanvas
			remoteCanvas = canvas;

		}
		finally	{
			if( canvas != null ) {
   				Platform.lock.unlock();
   			}
		}
    }
    
	/**
	 * handles channel event if canvas is closed, stop all channel operations
	 * so that we don't get more video/data from GIPS and then stop/release
	 * video and release renderer to close native device and release resources
	 */    
	public void handleEvent(Event e) {
		// Registered for SWT.Close on the canvas shell. The channel stops first, then shared
		// video, renderer and capture device. An exception from any step skips the steps after it.
		if ( logger.isLoggable(Level.FINE) ) {
			logger.logp(Level.FINE, CNAME, "handleEvent", "handling close event");
		}
		try {
			stopAllChannelOperations();
			GIPSVideoFactory.getGipsVideo().stop();
			GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
			GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
		} catch (GIPSVideoException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void setSendCodec(GIPSVideoCodec codec, boolean capImageSize)
			throws GIPSVideoException {
		// The capability lookup runs on every call but is used only for logging. The codec is
		// passed to the superclass unchanged.
		final int position = codec.getCodecPosition();
		final GIPSCameraCapability cap = GIPSVideoFactory.getGipsVideo()
				.getCaptureCapability(position);

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "set codec position matching current codec, cap={0}", cap);
		}		
		super.setSendCodec(codec, capImageSize);		
	}       

	/**
	 * RTP packets received as byte array through socket;
	 * use streamindex 0 since we don't really support multiple
	 * video streams yet anyway
	 * @param buffer byte array of received data
	 * @param length length of valid buffer portion
	 */
	@Override
	public void receivedRtpPacket(byte[] buffer, int length) throws GIPSVideoException {
		// Native packet input is serialized on the same SWT platform lock that is held while
		// renderers are attached.
		Platform.lock.lock();
		try {
			super.receivedRtpPacket(buffer, length);
		} finally {
			Platform.lock.unlock();
		}
	}

	/**
	 * RTCP packets received as byte array through socket;
	 * use streamindex 0 since we don't really support multiple
	 * video streams yet anyway
	 * @param buffer byte array of received data
	 * @param length length of valid buffer portion
	 */
	@Override
	public void receivedRtcpPacket(byte[] buffer, int length) throws GIPSVideoException {
		
		// check for shutdown condition - call to GIPS crashes app/test case possible
		if ( !isTerminated() ) {
			// The terminated check happens before locking. Packets for a terminated channel are
			// dropped and logged only at FINE.
			Platform.lock.lock();
			try {
				super.receivedRtcpPacket(buffer, length);
			} finally {
				Platform.lock.unlock();
			}
		}
		else {
			if ( logger.isLoggable(Level.FINE) ) {
				logger.logp(Level.FINE, CNAME, "receivedRtcpPacket", "Ignoring RTCP packet on terminated channel");
			}
		}
	}
	
	/**
	 * handles resize on gtk - since gtk re-creates the canvas window there
	 * is no way to resize the rendering - so the code here re-adds the
	 * renderer window with the new canvas on resize
	 */
	protected void handleResize() {
		// Runs on the UI thread through ResizeJob. It re-adds stream 0 with the saved rectangle,
		// so the listener is not added again for the same canvas.
		if( remoteCanvas != null ) {
			try {
				// re-add renderer
				addRemoteRenderer(remoteCanvas, 0, left, top, right, bottom);
			} catch (GIPSVideoException ge) {
				ge.printStackTrace();
			}		
		}
	}

	/**
	 * handles control move listener - nothing to do here, the rendering
	 * window moves with the canvas
	 */
	public void controlMoved(ControlEvent e) {
	}
	
	/**
	 * handles control resize listener - this event is really called by
	 * SWT when the underlying canvas is moved/re-created due to size/pos
	 * changes (add/removeRegion)
	 * the resize job started here re-adds the
	 * renderer window with the new canvas once resize events stop
	 */
	public void controlResized(ControlEvent e) {
		
		// Debounce. The first event schedules a job in 300 ms, and later events only set
		// resizeReceived. For example, events at 0, 100 and 250 ms trigger a job at 300 that sees
		// the flag and reschedules to 600. If nothing arrives after that, the job re-adds at 600.
		boolean resize = false;
		
		if( remoteCanvas != null ) {
			
			synchronized( ResizeEventLock ) {
				resizeEventsReceived++;

				if( !resizePending ) {
					resizePending = true;
					resize = true;
				}
				else {
					resizeReceived = true;
				}
			}
			if( resize ) {				
				if ( logger.isLoggable(Level.FINER) ) {
					logger.logp(Level.FINER, CNAME, "controlResized", "scheduling resize job");
				}

				// start the resize job
				new ResizeJob().schedule( 300 );
			}
		}
	}		

	/**
	 * linux-specific job to handle resize of remote video
	 * based on intervals
	 */
	class ResizeJob extends Job {

		static final String CLNAME = "GipsVideoChannelImplLinux.ResizeJob";
		
		public ResizeJob() {
			super("Linux Channel Resize Job");
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// A set flag means events are still arriving, so the job clears the flag and waits
			// another 300 ms instead of re-adding.
			boolean again;
			synchronized( ResizeEventLock ) {
				again = resizeReceived;
				if( again ) {
					resizeReceived = false;
				}
				else {
					resizePending = false;
				}
			}
			if( again ) {
				if ( logger.isLoggable(Level.FINEST) ) {
					logger.logp(Level.FINEST, CLNAME, "run", "One or more resize events received in last interval, will continue waiting for quiesce");
				}
				// start this again - we get resize events until quiesce,
				// and need to wait a little bit befor re-creating window(s)
				new ResizeJob().schedule( 300 );
			}
			else {
				// handle resize

				// resizePending was cleared just above, so an event arriving after this point
				// starts a new job chain.
				if ( logger.isLoggable(Level.FINEST) ) {
					logger.logp(Level.FINEST, CLNAME, "run", "No resize events received in last interval, will handle resize now");
				}
				
				// resize remote destroys old canvas and creates new one -
				// need to re-add it
				Display display = DisplayLoop.getDisplay();
				// Uses the application display rather than the canvas display. If it is gone, this
				// resize is dropped and no retry is scheduled.
				if ((display != null) && (!display.isDisposed())) {
					display.asyncExec(new Runnable() {
						public void run() {
							try {
								handleResize();									
							} catch (Throwable t) {
								logger.logp(Level.SEVERE, CLNAME, "run",
										t.getMessage(), t);
							}
						}
					});														
				}
			}
			// The status is OK on every path, including when the resize was dropped.
			return Status.OK_STATUS;
		}
	}
	
}
