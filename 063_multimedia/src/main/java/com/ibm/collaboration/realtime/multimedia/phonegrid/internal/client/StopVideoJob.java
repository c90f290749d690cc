package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannel;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoChannelManager;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * The Class StopVideoJob.
 */
public class StopVideoJob extends UIJob { 
  private GIPSVideoChannel channel;
  public static final Logger logger = Logger.getLogger(StopVideoJob.class.getPackage().getName());
  
  /**
   * Instantiates a new stop video job.
   * 
   * @param videoChannel the video channel
   */
  public StopVideoJob(GIPSVideoChannel videoChannel) { 
    super("Stop Video Job"); //$NON-NLS-1$
    this.channel = videoChannel;
    if (videoChannel != null) {
      // The channel is removed from the manager right away on the caller's thread, before the job
      // runs.
      GIPSVideoChannelManager.removeVideoChannel(videoChannel);
      logFine("stop listening on this channel"); //$NON-NLS-1$
    }
    // On Linux the job is not scheduled here, so the video stops only if the job is run by other
    // means.
    if(!Tools.isLinux()){
    	this.schedule();
    }
  }
  
  /**
   * Stop video.
   */
  private void stopVideo() {
	  try {
		// A null channel still stops the shared video engine and releases the renderer and capture
		// device.
		try {
		if (this.channel != null) {
			this.channel.stopAllChannelOperations();
		}
		// The steps run in order: channel operations, engine stop, renderer release, capture
		// release. The renderer and capture device are released even if an earlier step fails;
		// exceptions are only logged.
		GIPSVideoFactory.getGipsVideo().stop();
		} finally {
		try {
		GIPSVideoFactory.getGipsVideo().releaseCurrentLocalRenderer();
		} finally {
		GIPSVideoFactory.getGipsVideo().releaseCurrentCaptureDevice();
		}
		}
	} catch (GIPSVideoException e) {
		if (logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, e.getMessage(), e);
	} 
  }

/* (non-Javadoc)
 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
 */
public IStatus runInUIThread(IProgressMonitor monitor) { 
	logFine("Stop video job run called"); //$NON-NLS-1$
	this.stopVideo();
	return Status.OK_STATUS; 
} 

/**
 * Log fine.
 * 
 * @param text the text
 */
private void logFine(String text) {
	if (logger.isLoggable(Level.FINE))
		logger.fine(text);
}

}
