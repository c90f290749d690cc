package com.ibm.rtc.meetings.ui;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a Runnable repeatedly on a named java.util.Timer thread, not on the UI thread.
 */
public class Animator {

	private RunMe runMe = null;
	
	private Timer time = null;
	
	/**
	 * Pass in a runnable that will get run at a periodic rate
	 * via the start method.
	 * @param runnable
	 */
	public Animator(Runnable runnable) {
		runMe = new RunMe(runnable);
	}
	
	/**
	 * Starts running the runnable at a periodic rate.
	 * @param framesPerMillisecond
	 */
	public void start(long framesPerMillisecond) {
		/* We'll name the TimerTask thread so that we can identify it 
		 * in error log messages.
		 */
		time = new Timer("MeetingsAnimatorTimer");			 //$NON-NLS-1$
		// The first run happens immediately. A TimerTask can be scheduled only once, so a second
		// start, or a start after stop, throws IllegalStateException.
		time.scheduleAtFixedRate(getRunMe(), 0, getPeriodInMilliseconds(framesPerMillisecond));
	}
	
	/**
	 * Stops the animator
	 */
	public void stop() {
		getRunMe().cancel();
		if (time != null) {
			time.cancel();
		}
	}
	
	/**
	 * Calculates the period for the schedule
	 * @param framesPerMillisecond
	 * @return
	 */
	protected long getPeriodInMilliseconds( long framesPerMillisecond ) {
		long calculatedPeriodInMilliseconds = 0;
		float periodInSeconds = 0;
		float milliseconds = .001f;
		// Period is defined as the reciprocal of the frequency
		// Hertz is the unit for frequency.  The reciprocal of Hertz yields
		// seconds.  One tick is one second by the reciprocal rule.
		periodInSeconds = framesPerMillisecond * milliseconds;
		
		// The argument acts as frames per second: 25 gives 0.025, and 1 / 0.025 = 40 ms. Above
		// 1000 the period truncates to 0, which scheduleAtFixedRate rejects. An argument of 0
		// gives infinity, which the cast turns into Long.MAX_VALUE.
		float framerateInSeconds = 1 / periodInSeconds;
		
		calculatedPeriodInMilliseconds = (long)framerateInSeconds;
		
		return calculatedPeriodInMilliseconds;
	}
	
	
	/**
	 * Instead of extending TimerTask just contain the class
	 * and keep that away from the callers.  They shouldn't need
	 * to know what a TimerTask is.
	 */
	private class RunMe extends TimerTask {
		
		private Runnable runnable = null;
		
		public RunMe( Runnable runnable ) {
			this.runnable = runnable;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		public void run() {
			runnable.run();
		}
	}

	/**
	 * @return the runMe
	 */
	protected RunMe getRunMe() {
		return runMe;
	}

	/**
	 * @param runMe the runMe to set
	 */
	protected void setRunMe( RunMe runMe ) {
		this.runMe = runMe;
	}
}
