package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Timer task that samples system CPU while the channel is sending. Under sustained load it steps
 * the send frame rate down, then the resolution; when load stays low it steps them back up. While
 * the channel is rendering it also checks call statistics. It cancels itself once the channel is
 * gone or any exception escapes.
 */
public class VideoChannelMonitor extends TimerTask {

	private static final int MAX_FRAME_RATE = 30;

	private static final int MINIMUM_FRAME_RATE = 15;

	// If the CPU is high, the frame rate is reduced by this amount
	private static final int FRAME_RATE_DECREMENT_AMOUNT = 5;

	// If the CPU is low, the frame rate is raised by this amount
	private static final int FRAME_RATE_INCREMENT_AMOUNT = 5;

	private static final int PACKET_ROUND_TRIP_TIME_THRESHOLD = 7000;

	private static final long JITTER_BUFFER_THRESHOLD = 70000;

	private GIPSVideoChannel videoChannel = null;

	private GIPSVideoCodec sendCodec = null;

	private GIPSVideoCodec initialSendCodec = null;

	// The above two are needed so the thread knows what codec is set and all
	// the properties of that

	private List gipsCodecList = null;

	// list of gips codecs

	// counters to track the CPU
	private int cpu_high_counter = 0;

	private int cpu_low_counter = 0;

	private boolean printPerformanceWarning = true;

	private static final int NUMBER_OF_TIMES_CPU_HIGH_LIMIT = 5;

	private static final int NUMBER_OF_TIMES_CPU_LOW_LIMIT = 10;

	// Cut off percentage
	private final int cutOffPercent;

	// frame rate the video is currently at.
	private int currentFrameRate;

	private static final Logger logger = Logger
			.getLogger(GIPSVideoChannelImpl.class.getPackage().getName());

	/**
	 * The codec list is kept by reference, and setSendCodec later rewrites the max bit rate of
	 * every codec in it. sendCodec and currentFrameRate stay unset until setSendCodec is called,
	 * so that call must come before the first sample that changes the rate.
	 */
	VideoChannelMonitor(GIPSVideoChannel videoChannel,
			int cpu_cutoff_percent, List videoCodecSorted) {

		super();
		this.setVideoChannel(videoChannel);
		this.cutOffPercent = cpu_cutoff_percent;
		this.setGipsCodecList(videoCodecSorted);

		Iterator iter = videoCodecSorted.iterator();
		while (iter.hasNext()) {

			GIPSVideoCodec codec = (GIPSVideoCodec) iter.next();
			logFine("codec = " + codec.getRtpPayloadMime() + " width = "
							+ codec.getWidth() + " height = "
							+ codec.getHeight());
		}

		logInfo("CPU monitoring is enabled for Video");

	}

	@Override
	public void run() {

		// Cancelling stops only this task; the Timer itself keeps running.
		if (getVideoChannel() == null || getVideoChannel().isTerminated()) {
			this.cancel();
			logFine("Cancelling the timer, channel is terminated, no longer monitoring it.");
			return;
		}

		try {

			// Are we sending/receiving
			if (videoChannel.isSending() || videoChannel.isRendering()) {

				// ///////////////////////////////////////////////////////////////////
				// First let us deal with sending

				if (videoChannel.isSending()) {

					
					// Counters advance only on ticks where the channel is sending.
					updateCPUCounters();
					
					// If we detect that the CPU is consistently high, look to
					// change the FPS or resolution of the sending video

					if (isCPUConsistentlyHigh()) {

						logFine("Time to reset the codec, decrease frame rate");
						// reset the counter
						resetHighCounter();

						// get the new frame rate
						int newFrameRate = getNewLowerFrameRate();

						// current frame rate > frame rate in limits of the
						// video monitor, change the frame rate
						if (newFrameRate < currentFrameRate) {

							changeSendFrameRate(newFrameRate);

						} else if (newFrameRate == currentFrameRate) {
							// we cannot reduce our frame rate further, so drop
							// the coded resolution down
							logFine("We need to drop DOWN the resolution");

							// get the new resolution codec
							GIPSVideoCodec nextSendCodec = getNextLowerResolutionCodec(sendCodec);
							
							if (nextSendCodec != null) {									
								changeSendResolution(nextSendCodec);
							} else {
								logFine("Send Codec is null this is the minimum we cannot drop the send resolution down further.");
							}
						} else {
							logFine("Why are we here? what are the frame rate values ? = newFrameRate "
											+ newFrameRate
											+ " old Frame Rate = "
											+ currentFrameRate);
						}
					} else if (ifCPUConsistentlyLow()) {

						logFine("The CPU is low and more cpu is avaiable we can try going to a higher codec or higher frame rate");
						resetLowCounter();

						// get a higher frame rate value
						int newFrameRate = getNewHigherFrameRate();

						// current frame rate < frame rate in of monitor's
						// limit,
						// change the frame rate
						if (newFrameRate > currentFrameRate) {

							changeSendFrameRate(newFrameRate);

						} else if (newFrameRate == currentFrameRate) {
							logFine("Cannot increase the frame rate further, we can go UP a resolution");
							// get the next higher
							GIPSVideoCodec nextSendCodec = getNextHigherResolutionCodec(sendCodec);
							if (nextSendCodec!= null) {
								changeSendResolution(nextSendCodec);
							} else {
								logFine("This is the best codec to transmit at we cannot go any higher. The highest we will go is what is set in preferences.");
							}
						}
					}
				}

				// ///////////////////////////////////////////////////////////////////
				// Now for receiving we get stats if we are rendering something

				if (videoChannel.isRendering()) {
					logCallStatistics();
				}

			}

		} catch (Exception e) {
			this.cancel();

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}

		}

	}

	private void changeSendCodec(GIPSVideoCodec newCodec) {

		try {
			// Monitor state is updated only after the channel accepts the codec; on failure the
			// previous codec and rate are kept.
			videoChannel.setSendCodec(newCodec, false);
			setSendCodec(newCodec);
		} catch (GIPSVideoException v) {
			Client.getInstance().videoError(v);

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, v.getMessage(), v);
			}

		}
	}

	private void updateCPUCounters() {

		int systemCPU = 0;

		try {
			systemCPU = GIPSGeneral.getSystemCPULoad();
			logFine("CPU = " + systemCPU);

			// A load equal to the cutoff counts as low. A sample on one side clears the other
			// counter, so both limits count consecutive samples. If the load query throws, both
			// counters stay as they were.
			if (systemCPU > this.cutOffPercent) {
				// Increment the CPU high counter
				cpu_high_counter++;

				logFine("incrementing CPU HIGH counter " + cpu_high_counter);

				// reset the cpu_low_counter because we went above the cutoff
				resetLowCounter();

				logFine("CPU went ABOVE cutoff resetting the counter "
						+ cpu_low_counter);

			} else {
				// reset the high counter and increment the cpu_low_counter
				resetHighCounter();
				logFine("CPU went BELOW cutoff resetting the counter "
						+ cpu_high_counter);
				cpu_low_counter++;
				logFine("incrementing CPU LOW counter " + cpu_low_counter);

			}

		} catch (PhoneGridException p) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, p.getMessage(), p);
			}

		}
	}

	// If CPU is consistently high, return true, otherwise return false
	private boolean isCPUConsistentlyHigh() {
		if (cpu_high_counter >= NUMBER_OF_TIMES_CPU_HIGH_LIMIT) {
			return true;
		}
		return false;
	}

	// If CPU is consistently low, return true, otherwise return false
	private boolean ifCPUConsistentlyLow() {
		if (cpu_low_counter >= NUMBER_OF_TIMES_CPU_LOW_LIMIT) {
			return true;
		}
		return false;
	}

	private void resetHighCounter() {
		cpu_high_counter = 0;
	}

	private void resetLowCounter() {
		cpu_low_counter = 0;
	}

	private int getNewLowerFrameRate() {

		// Steps of 5 with a floor of 15: 30 goes to 25, 20, 15. At 15 the result equals the
		// current rate, which tells run to drop the resolution instead. 17 gives 12, clamped to
		// 15.
		int newFrameRate = currentFrameRate - FRAME_RATE_DECREMENT_AMOUNT;

		// new frame rate < than min frame rate allowed? then set is to the lowest
		// we can go.
		if (newFrameRate < MINIMUM_FRAME_RATE) {
			newFrameRate = MINIMUM_FRAME_RATE;
		} 

		logFine("currentFrameRate =" + currentFrameRate
				+ "new Frame Rate = " + newFrameRate);

		return newFrameRate;

	}

	private int getNewHigherFrameRate() {

		// Steps of 5 with a ceiling of 30: 15 goes to 20, 25, 30. At 30 the equal result makes run
		// try a higher resolution. 28 gives 33, clamped to 30.
		int newFrameRate = currentFrameRate; 

		if (currentFrameRate == MAX_FRAME_RATE)
		{
			newFrameRate = MAX_FRAME_RATE;
		} else 
		{		
			newFrameRate = currentFrameRate + FRAME_RATE_INCREMENT_AMOUNT;
			
			// new frame rate > than max frame rate allowed? then set is to the highest we can go.
			if (newFrameRate > MAX_FRAME_RATE) {
				newFrameRate = MAX_FRAME_RATE;
			}			
		}

		logFine("currentFrameRate =" + currentFrameRate
				+ "new Frame Rate = " + newFrameRate);

		return newFrameRate;

	}

	/**
	 * Method to change the frame rate of the video by updating the current
	 * send codec and setting it again
	 * 
	 * @param newFrameRate the new frame rate
	 */
	private void changeSendFrameRate(int newFrameRate) {

		// just update the frame rate and call a set send codec.
		// This will inherit the other values from the last send codec.
		logInfo("changing the Frame Rate. New Frame Rate = " + newFrameRate);

		// Edits the current send codec object in place and re-applies it; changeSendCodec then
		// reads the new rate back into currentFrameRate.
		sendCodec.setFrameRate(newFrameRate);

		// set the send codec
		changeSendCodec(sendCodec);
	}

	/**
	 * Method to change the resolution of the current send codec
	 * 
	 * @param videoCodec the codec with the new resolution
	 */
	private void changeSendResolution(GIPSVideoCodec videoCodec) {
		// After the switch, currentFrameRate takes the new codec's own frame rate, so frame-rate
		// steps restart from there.
		logInfo("Changing Resoltuon width = " + videoCodec.getWidth()
				+ " height = " + videoCodec.getHeight() + " Frame Rate = "
				+ videoCodec.getFrameRate());

		// set the send codec
		changeSendCodec(videoCodec);
	}

	/**
	 * Is the packet round trip time too slow?
	 */
	private boolean isPacketRoundTripTimeSlow(GIPSVideoCallStatistics callStats) {
		int time = callStats.getRTT();
		if (time > PACKET_ROUND_TRIP_TIME_THRESHOLD) {
			return true;
		}
		return false;
	}

	/**
	 * Is the jitter buffer size too large?
	 */
	private boolean isJitterBufferLarge(GIPSVideoCallStatistics callStats) {
		long jitterSize = callStats.getJitter();
		if (jitterSize > JITTER_BUFFER_THRESHOLD) {
			return true;
		}
		return false;
	}

	/**
	 * Method to capture and log the call statistics
	 */
	private void logCallStatistics() {

		GIPSVideoCallStatistics callStats = null;

		try {
			callStats = videoChannel.getVideoCallStatistics();

			if (logger.isLoggable(Level.FINE)) {
				logFine(callStats.toString());
			}

			// Only if we have not already written out the warning and the
			// logging level is at warning
			if (printPerformanceWarning
					&& logger.isLoggable(Level.WARNING)) {

				// The warning is written at most once per monitor. The flag is cleared only when
				// WARNING logging is enabled, so enabling it later still yields one warning.
				if (this.isPacketRoundTripTimeSlow(callStats)
						|| this.isJitterBufferLarge(callStats)) {
					printPerformanceWarning = false;

					logger.log(Level.WARNING,
									"Video stats exceed thresholds, RTT={0}, jitter={1}",
									new Object[] {
											callStats.getRTT(),
											callStats.getJitter() });
				}
			}

		} catch (GIPSVideoException v) {
			Client.getInstance().videoError(v);

			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, v.getMessage(), v);
			}

		}

	}

	/**
	 * Get the next higher resolution codec
	 * 
	 * @param currentCodec
	 * @return GIPSVideoCodec
	 */
	private GIPSVideoCodec getNextHigherResolutionCodec(
			GIPSVideoCodec currentCodec) {
		logFine("Getting the next higher resolution codec");
		GIPSVideoCodec returnValue = null;
		
		// Compares widths only. Scans the whole list and returns the last codec in list order that
		// is wider than the current one and no wider than the initial send codec, so the
		// resolution never climbs above where it started. Returns null if none qualifies or the
		// list is null.
		if (this.getGipsCodecList() !=null) {

			//OK attemp going higher
			Iterator iter = this.getGipsCodecList().iterator();

			while (iter.hasNext()) {
				GIPSVideoCodec codec = (GIPSVideoCodec) iter.next();

				logFine("codec = " + codec.getRtpPayloadMime() +
						" width = " + codec.getWidth() + " height = " + codec.getHeight());
	
				//Found a higher codec
				if (codec.getWidth() > currentCodec.getWidth()) {				
					logFine("Found a higher resoultion codec width = " + codec.getWidth() +
							" we will not go higher than what is set in the preferences.");
					if (this.initialSendCodec !=null 
							&& this.initialSendCodec.getWidth() >= codec.getWidth()) {
						returnValue = codec;
					}
				}			
			}					
		}
		
		return returnValue;
		
	}
	
	
	/**
	 * Get the next lower resolution codec
	 * 
	 * @param currentCodec
	 * @return GIPSVideoCodec
	 */
	private GIPSVideoCodec getNextLowerResolutionCodec(
			GIPSVideoCodec currentCodec) {
		
		logFine("Getting the next lower resolution codec");
		GIPSVideoCodec returnValue = null;
		
		// Returns the first codec in list order that is narrower than the current one, or null if
		// there is none or the list is null. Heights are not compared.
		if (this.getGipsCodecList() !=null) {

			//OK attempt going lower
			Iterator iter = this.getGipsCodecList().iterator();

			while (iter.hasNext()) {
				GIPSVideoCodec codec = (GIPSVideoCodec) iter.next();

				logFine("codec = " + codec.getRtpPayloadMime() +
						" width = " + codec.getWidth() + " height = " + codec.getHeight());
				
				//Found the next lower codec
				if (codec.getWidth() < currentCodec.getWidth()) {
					returnValue = codec;
					break;
				}			
			}					
		}
		
		return returnValue;
		
	}

	
	/**
	 * Log given string to FINE level
	 * 
	 * @param text
	 */
	private void logFine(String text) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, text);
		}
	}
	
	/**
	 * Log given string to INFO level
	 * 
	 * @param text
	 */
	private void logInfo(String text) {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, text);
		}
	}
	
	/**
	 * @return the sendCodec
	 */
	public GIPSVideoCodec getSendCodec() {
		return sendCodec;
	}

	/**
	 * @param sendCodec
	 *            the sendCodec to set
	 */
	public void setSendCodec(GIPSVideoCodec sendCodec) {
		this.sendCodec = sendCodec;

		// Initialize the current frame rate
		this.currentFrameRate = sendCodec.getFrameRate();

		// Setting the initial codec only once
		if (this.initialSendCodec == null) {
			initialSendCodec = GIPSVideoCodec.getClone(sendCodec);
			
			if (this.getGipsCodecList() !=null) {
				Iterator iter = this.getGipsCodecList().iterator();

				while (iter.hasNext()) {
					GIPSVideoCodec codec = (GIPSVideoCodec) iter.next();
				
					//Set the max bit rate of the initial send codec
					codec.setMaxBitRate(this.initialSendCodec.getMaxBitRate());
				}	
			}
		
		}			
		
	}

	/**
	 * @return the videoChannel
	 */
	private GIPSVideoChannel getVideoChannel() {
		return videoChannel;
	}

	/**
	 * @param videoChannel
	 *            the videoChannel to set
	 */
	private void setVideoChannel(GIPSVideoChannel videoChannel) {
		this.videoChannel = videoChannel;
	}

	/**
	 * @return the gipsCodecList
	 */
	private List getGipsCodecList() {
		return gipsCodecList;
	}

	/**
	 * @param gipsCodecList the gipsCodecList to set
	 */
	private void setGipsCodecList(List gipsCodecList) {
		this.gipsCodecList = gipsCodecList;
	}

}
