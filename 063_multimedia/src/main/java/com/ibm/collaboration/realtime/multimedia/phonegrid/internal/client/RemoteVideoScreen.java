package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.progress.UIJob;

/**
 * class to adjust the remote video screen 
 */
public class RemoteVideoScreen extends UIJob { 
	/**
	 * Instances are UIJobs, so the renderer is attached on the UI thread that owns the canvas.
	 */
	private int remoteWidth;
	private int remoteHeight;
	private GIPSVideoChannel videoChannel;
	private Canvas remoteCanvas;
	
	/**
	 * Instantiates a new remote video screen.
	 * 
	 * @param remoteCanvas the remote canvas
	 * @param videoChannel the video channel
	 * @param videoCodec the video codec
	 * @param videoWidth the video width
	 * @param videoHeight the video height
	 * @param videoFps the video fps
	 */
	public RemoteVideoScreen(Canvas remoteCanvas, GIPSVideoChannel videoChannel, String videoCodec,
			int videoWidth, int videoHeight, int videoFps) { 
		super("Remote Video Adjustment"); //$NON-NLS-1$
		this.remoteWidth = videoWidth;
		this.remoteHeight = videoHeight;
		this.videoChannel = videoChannel;
		this.remoteCanvas = remoteCanvas;
	}  
	
  /* (non-Javadoc)
   * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
   */
  public IStatus runInUIThread(IProgressMonitor monitor) { 
	  	// This does anything only on the Mac. On other platforms the job completes without
	  	// touching the channel.
	  	if(Tools.isMac() && videoChannel != null){
	  		boolean wasRendering = false;
	  		try {
		  		if (videoChannel.isRendering()) {
		  			// Rendering is stopped while the renderer is attached and restarted only if it
		  			// was running before. If attaching throws, rendering is restarted in the catch.
		  			videoChannel.stopRender();
		  			wasRendering = true;
		  		}
			  	if (this.remoteCanvas != null)
			  		videoChannel.addRemoteRenderer(this.remoteCanvas, 1, 0, 0, 1, 1);
		  		if (wasRendering)
					videoChannel.startRender();
			} catch (GIPSVideoException e) {
				e.printStackTrace();
				if (wasRendering) {
					try {
						if (!videoChannel.isRendering())
							videoChannel.startRender();
					} catch (GIPSVideoException e2) {
						e2.printStackTrace();
					}
				}
			} 
	  	}
	    return Status.OK_STATUS; 
  }
}
