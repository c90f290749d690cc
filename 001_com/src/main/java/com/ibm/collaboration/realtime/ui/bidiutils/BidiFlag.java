package com.ibm.collaboration.realtime.ui.bidiutils;

/**
 * One attribute of bidirectional text: its type (logical or visual order), orientation, symmetric
 * swapping, numeral shapes or text shaping.
 */
public final class BidiFlag {

	public static final BidiFlag TYPE_IMPLICIT = new BidiFlag();
	public static final BidiFlag TYPE_VISUAL = new BidiFlag();
	public static final BidiFlag ORIENTATION_LTR = new BidiFlag();
	public static final BidiFlag ORIENTATION_RTL = new BidiFlag();
	public static final BidiFlag SWAP_YES = new BidiFlag();
	public static final BidiFlag SWAP_NO = new BidiFlag();
	public static final BidiFlag NUMERALS_NOMINAL = new BidiFlag();
	public static final BidiFlag NUMERALS_CONTEXTUAL = new BidiFlag();
	public static final BidiFlag TEXT_NOMINAL = new BidiFlag();
	public static final BidiFlag TEXT_SHAPED = new BidiFlag();

	private BidiFlag() {
	}
}
