/*
 * Wraps the array of WasAt records that a where-was query answers with; Arrays.toString prints
 * null for an unset array and prints each record through its own toString.
 */
package com.ibm.collaboration.realtime.location.wals;

/**
 * Where the asked-for users were last seen.
 */
public class WhereWasResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private WasAt[] wasAts;

	public WasAt[] getWasAts() {
		return wasAts;
	}

	public void setWasAts(WasAt[] wasAts) {
		this.wasAts = wasAts;
	}

	public String toString() {
		return "WhereWasResponse[" + "wasAts=" + java.util.Arrays.toString(wasAts) + "]";
	}
}
