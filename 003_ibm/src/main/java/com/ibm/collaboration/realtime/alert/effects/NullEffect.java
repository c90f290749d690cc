package com.ibm.collaboration.realtime.alert.effects;

/**
 * The alert window appears and goes at once.
 */
public class NullEffect extends TransitionEffect {

	public NullEffect(int duration) {
		super(duration);
	}
}
