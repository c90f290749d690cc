/*
 * Handles SWT move and resize events for a video canvas. Moves are only logged at FINE. On a
 * resize, if a camera was reported connected, the canvas's native handle goes to the GIPS video
 * object's onSize, but only when Tools.isWindows() is true.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Canvas;

public class VideoControlListener implements ControlListener {

    private static final Logger logger = Logger.getLogger(VideoControlListener.class.getPackage().getName());
    /**
     * Fixed at construction, so a listener built with false never calls into the video layer.
     */
    private boolean cameraConnected = false;

    public VideoControlListener(boolean cameraIsConnected) {
        cameraConnected = cameraIsConnected;
    }

    public void controlMoved(ControlEvent controlEvent) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("control moved");
        }
    }

    public void controlResized(ControlEvent controlEvent) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("controlResized");
        }
        if (cameraConnected) {
            try {
                // Assumes this listener is attached only to a Canvas.
                Canvas can = (Canvas) controlEvent.getSource();
                if (Tools.isWindows())
                    GIPSVideoFactory.getGipsVideo().onSize((int) can.handle);
            } catch (GIPSVideoException e) {
                // onSize failures are logged, not rethrown, so the SWT event handler returns
                // normally.
                logger.throwing(this.getClass().getName(), "controlResized", e);
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("error = " + e.getReason());
                }
            }
        }
    }
}
