package com.ibm.collaboration.realtime.annotate;

import org.eclipse.swt.graphics.Point;

/** The annotation the user opened the menu on, and where on the screen. */
public class ActivationEvent {

	public final IAnnotationProperties annotation;

	private final Point absoluteCursorPosition;

	public ActivationEvent(IAnnotationProperties annotation, Point absoluteCursorPosition) {
		this.annotation = annotation;
		this.absoluteCursorPosition = absoluteCursorPosition;
	}

	/** The cursor position in display coordinates. */
	public Point getAbsoluteCursorPosition() {
		return absoluteCursorPosition;
	}
}
