/*
 * Holds the five attributes of one form of bidirectional text; BidiText.transform reads the type
 * and orientation to decide whether and how characters are reordered.
 */
package com.ibm.collaboration.realtime.ui.bidiutils;

/**
 * The attributes of one form of bidirectional text.
 */
public class BidiFlagSet {

	final BidiFlag type;
	final BidiFlag orientation;
	final BidiFlag swap;
	final BidiFlag numerals;
	final BidiFlag text;

	public BidiFlagSet(BidiFlag type, BidiFlag orientation, BidiFlag swap, BidiFlag numerals, BidiFlag text) {
		this.type = type;
		this.orientation = orientation;
		this.swap = swap;
		this.numerals = numerals;
		this.text = text;
	}
}
