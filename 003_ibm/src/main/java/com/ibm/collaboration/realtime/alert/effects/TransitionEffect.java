package com.ibm.collaboration.realtime.alert.effects;

/**
 * How an alert window appears and goes, and how long (seconds) it stays open.
 */
public abstract class TransitionEffect {

	protected int duration;

	protected TransitionEffect(int duration) {
		this.duration = duration;
	}
}
