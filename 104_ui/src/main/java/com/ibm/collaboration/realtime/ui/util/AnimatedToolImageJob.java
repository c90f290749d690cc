package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.osgi.framework.Bundle;

/**
 * Animates a tool bar image: the frames of an animated GIF of a bundle are stepped through with
 * their own delays, and {@link #updateToolBar()} runs on the display thread after each step so
 * the tool item can fetch {@link #getCurrentDescriptor()}.
 */
public abstract class AnimatedToolImageJob extends Job {

	private static final Logger logger = Logger.getLogger(AnimatedToolImageJob.class.getName());

	private ImageDescriptor[] frames;

	private int[] delays;

	private int current = 0;

	public AnimatedToolImageJob(Bundle bundle, IPath path) {
		super(path.toString());
		setSystem(true);
		ImageData[] data = new ImageData[0];
		try {
			URL url = FileLocator.find(bundle, path, null);
			if (url != null) {
				InputStream in = url.openStream();
				try {
					data = new ImageLoader().load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, e.getMessage(), e);
		}
		frames = new ImageDescriptor[data.length];
		delays = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			frames[i] = ImageDescriptor.createFromImageData(data[i]);
			// GIF delays are in hundredths of a second; frames without one show for 100 ms.
			delays[i] = data[i].delayTime > 0 ? data[i].delayTime * 10 : 100;
		}
	}

	/** The frame to show now; null when the image could not be read. */
	public ImageDescriptor getCurrentDescriptor() {
		return frames.length == 0 ? null : frames[current];
	}

	/** Called on the display thread each time the frame changes. */
	protected abstract void updateToolBar();

	protected IStatus run(IProgressMonitor monitor) {
		// A single frame needs no animation.
		if (frames.length < 2 || monitor.isCanceled())
			return Status.OK_STATUS;
		current = (current + 1) % frames.length;
		if (DisplayLoop.getDisplay() != null && !DisplayLoop.getDisplay().isDisposed()) {
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateToolBar();
				}
			});
		}
		schedule(delays[current]);
		return Status.OK_STATUS;
	}
}
