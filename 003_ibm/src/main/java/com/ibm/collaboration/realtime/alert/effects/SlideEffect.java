package com.ibm.collaboration.realtime.alert.effects;

/**
 * The alert window slides in from the screen edge.
 */
public class SlideEffect extends TransitionEffect {

	public SlideEffect(int duration) {
		super(duration);
	}
}
