package com.ibm.collaboration.realtime.alert.effects;

/**
 * The alert window fades in and out.
 */
public class FadeEffect extends TransitionEffect {

	public FadeEffect(int duration) {
		super(duration);
	}
}
