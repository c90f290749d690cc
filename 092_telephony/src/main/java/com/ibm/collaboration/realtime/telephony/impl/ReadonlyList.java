package com.ibm.collaboration.realtime.telephony.impl;

/**
 * List handed out by a call (participants, moderators): callers can read it, only the call
 * changes it through addInternal and removeInternal.
 *
 * @param <E> element type
 */
public class ReadonlyList<E> extends com.ibm.collaboration.realtime.internal.telephony.ReadonlyList<E> {

	private static final long serialVersionUID = 1L;
}
