package com.ibm.collaboration.realtime.ui.bidiutils;

import java.text.Bidi;

/**
 * Text with its bidirectional attributes. transform turns text stored in logical (implicit) order
 * into visual order, the order in which its characters are drawn from left to right.
 */
public class BidiText {

	public BidiFlagSet flags;

	public char[] data;

	public BidiText(BidiFlagSet flags, String text) {
		this.flags = flags;
		this.data = text.toCharArray();
	}

	/**
	 * Returns the text in the form of bdx.flags. Logical text becomes visual by the Unicode
	 * bidirectional algorithm, with the paragraph direction of the source orientation; text already
	 * of the target type keeps its order.
	 */
	public BidiText transform(BidiTransform bdx) {
		int n = data.length;
		int[] order = new int[n];
		if (flags.type == BidiFlag.TYPE_IMPLICIT && bdx.flags.type == BidiFlag.TYPE_VISUAL && n > 0) {
			int direction = flags.orientation == BidiFlag.ORIENTATION_RTL ? Bidi.DIRECTION_RIGHT_TO_LEFT
					: Bidi.DIRECTION_LEFT_TO_RIGHT;
			Bidi bidi = new Bidi(data, 0, null, 0, n, direction);
			byte[] levels = new byte[n];
			Integer[] positions = new Integer[n];
			for (int i = 0; i < n; i++) {
				levels[i] = (byte) bidi.getLevelAt(i);
				positions[i] = Integer.valueOf(i);
			}
			Bidi.reorderVisually(levels, 0, positions, 0, n);
			for (int i = 0; i < n; i++) {
				order[i] = positions[i].intValue();
			}
		} else {
			for (int i = 0; i < n; i++) {
				order[i] = i;
			}
		}
		char[] out = new char[n];
		for (int i = 0; i < n; i++) {
			out[i] = data[order[i]];
		}
		if (bdx.srcToDstMapRequired) {
			bdx.dstToSrcMap = order;
			bdx.srcToDstMap = new int[n];
			for (int i = 0; i < n; i++) {
				bdx.srcToDstMap[order[i]] = i;
			}
		}
		BidiText result = new BidiText(bdx.flags, ""); //$NON-NLS-1$
		result.data = out;
		return result;
	}
}
