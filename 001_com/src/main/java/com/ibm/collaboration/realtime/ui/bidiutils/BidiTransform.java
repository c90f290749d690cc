package com.ibm.collaboration.realtime.ui.bidiutils;

/**
 * Settings and results of one BidiText.transform: the target flags in, and, when
 * srcToDstMapRequired is set, the maps between source and target positions out.
 */
public class BidiTransform {

	public BidiFlagSet flags;

	public boolean srcToDstMapRequired;

	/**
	 * srcToDstMap[i] is the target position of source character i.
	 */
	public int[] srcToDstMap;

	/**
	 * dstToSrcMap[i] is the source position of target character i.
	 */
	public int[] dstToSrcMap;
}
