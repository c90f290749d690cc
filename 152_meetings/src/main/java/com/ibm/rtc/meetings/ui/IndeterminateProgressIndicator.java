/*
 * Cycles through 24 spinner frames and hands each one to a ProgressImageListener. The constructor
 * loads the frames and wires an Animator whose callback runs handleAnimatorUpdate, while start and
 * stop drive that Animator. Each update advances the frame index and posts delivery to the Display
 * with asyncExec, so the listener is called on the UI thread. dispose clears the listener before
 * stopping, so updates still queued find null and skip.
 */
package com.ibm.rtc.meetings.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Class to be used for showing a free spinning progress image sequence.
 * 
 *
 */
public class IndeterminateProgressIndicator {

	private Animator animator;
	/**
	 * Index of the current frame in imageList, kept in 0..23 so getCurrentImage stays within the
	 * 24 loaded frames.
	 */
	private int progressValue = 0;
	private ProgressImageListener progressImageListener = null;
	private Display display = null;

	private List<Image> imageList = new ArrayList<Image>();

	public IndeterminateProgressIndicator(ProgressImageListener progressImageListener, Display display) {
		this.progressImageListener = progressImageListener;
		this.display = display;
		
		createImages();

		animator = new Animator(new Runnable() {
			public void run() {
				handleAnimatorUpdate();
			}
		});
	}
	
	public void dispose() {
		progressImageListener = null;
		stop();
	}

	public void start() {
		getAnimator().start(10L);
	}

	public void stop() {
		getAnimator().stop();
	}

	protected void createImages() {
		// The count of 24 must match the wrap at 23 in handleAnimatorUpdate; this loads
		// ProgressSpinner-0.png through ProgressSpinner-23.png.
		for (int i = 0; i < 24; i++)
			imageList.add(MeetingsUIPlugin.getDefault().getImage("ProgressSpinner-" + Integer.toString(i) + ".png"));
	}

	public void handleAnimatorUpdate() {
		// From 23 the index wraps to 0; otherwise it steps by one, for example from 5 to 6.
		if(getProgressValue() >= 23)
			setProgressValue(0);
		else
			setProgressValue(getProgressValue()+1);
		
		// The frame is read when the queued runnable runs, not when it is posted, so if several
		// updates pile up the listener gets the latest frame.
		getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// push the current frame to the listener, if still attached
				if(getProgressImageListener() != null)
				getProgressImageListener().updateProgressImage(getCurrentImage());
								
			}
		});
	}
	
	protected int getProgressValue() {
		return this.progressValue;
	}

	public Image getCurrentImage() {
		return imageList.get(getProgressValue());
	}

	protected Animator getAnimator() {
		return this.animator;
	}

	protected Display getDisplay() {
		return this.display;
	}

	protected ProgressImageListener getProgressImageListener() {
		return this.progressImageListener;
	}
	
	protected void setProgressValue(int progressVal)
	{
		progressValue = progressVal;		
	}

}
