package com.ibm.collaboration.realtime.util;

public class ElapsedTimeProfiler {
	private long endTime;

	private long startTime;

	private boolean isRunning;

	public ElapsedTimeProfiler() {
		endTime = -1;
		startTime = -1;
		isRunning = false;
	}

	/**
	 * Does not change the member variables.
	 * 
	 * @return milliseconds or zero
	 */
	public synchronized long getElapsedTime() {
		long result = 0;
		if (startTime > 0) {
			if (isRunning) {
				result = System.currentTimeMillis() - startTime;
			} else {
				result = endTime - startTime;
			}
		}
		return result;
	}

	/**
	 * do we have a startTS and no endTS
	 */
	public synchronized boolean isRunning() {
		return isRunning;
	}

	/**
	 * if we have not been stopped and 
	 * have a startTS then set the endTS now
	 */
	public synchronized void stop() {
		if (isRunning) {
			endTime = System.currentTimeMillis();
			isRunning = false;
		}
	}
	
	/**
	 * if we have not been started yet
	 */
	public synchronized void start() {
		if (!isRunning) {
			isRunning = true;
			startTime = System.currentTimeMillis();			
			endTime = startTime;
		}
	}

	/**
	 * Stops first because start does nothing while running. The result is that the interval begins
	 * again from now.
	 */
	public synchronized void restart() {
		stop();
		start();
	}
}
