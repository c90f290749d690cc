/*
 * Singleton that records which channels are talking as a bitmask. It passes each voice-activity
 * change to GIPSChannel.talking and to every registered VoiceActivityListener, marking remote
 * voice as PLAYOUT and local voice as RECORD.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.VoiceActivityListener;

import org.eclipse.core.runtime.ListenerList;

public class GIPSVadCallback {

	private static GIPSVadCallback instance = new GIPSVadCallback();
	/**
	 * Bit n is set while channel n talks; Java keeps only the low five bits of a shift count, so
	 * channel 33 shares bit 1 with channel 1.
	 */
	private int vadChannels;
	private final ListenerList listeners = new ListenerList();
	
	public static GIPSVadCallback getInstance() {
		return instance;		
	}
	
	public void activity(int channel, int vadDecision) {
		// Decisions other than 0 or 1 leave the mask unchanged but can still notify, with talking
		// false.
		if(vadDecision == 0)
			vadChannels &= ~(1 << channel);
		else if (vadDecision == 1)
			vadChannels |= (1 << channel);
		
		// Listeners hear remote activity only for an existing channel that has a mixer, while the
		// mask is updated regardless.
		if(GIPSChannel.getChannel(channel) != null && GIPSChannel.getChannel(channel).mixer != null)
			notifyListeners(channel, vadDecision == 1 ? true : false);		
	}
	
	public void notifyLocalHostTalking( int channel, boolean talking ) {
		if (talking)
			vadChannels |= (1 << channel);
		else
			vadChannels &= ~(1 << channel);
		notifyListeners (channel, talking, VoiceActivityListener.Direction.RECORD);
	}
	
	public void notifyListeners(int channel, boolean talking) {
		notifyListeners(channel, talking, VoiceActivityListener.Direction.PLAYOUT);
	}

	public void notifyListeners(int channel, boolean talking, VoiceActivityListener.Direction direction) {
		GIPSChannel.talking(channel, talking);
		Object [] mls = listeners.getListeners();
		for (int i = 0; i < mls.length; ++i)
			((VoiceActivityListener)mls[i]).vadDetection(channel, talking, direction);
	}
	
	public int getVoiceActivity() {
		return vadChannels;
	}
	
	public void addListener(VoiceActivityListener val) {
		listeners.add(val);
	}
	
	public void removeListener(VoiceActivityListener val) {
		listeners.remove(val);
	}	
}
