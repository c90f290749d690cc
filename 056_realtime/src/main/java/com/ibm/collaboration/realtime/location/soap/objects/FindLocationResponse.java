/*
 * Plain serializable bean pairing error text with an array of VoteSummary results.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

/**
 * Shared locations found for a postal query.
 */
public class FindLocationResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String errorInfo;
	/**
	 * The setter stores the caller's array and the getter hands back that same array, so later
	 * changes to it show in this object.
	 */
	private VoteSummary[] voteList;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public VoteSummary[] getVoteList() {
		return voteList;
	}

	public void setVoteList(VoteSummary[] voteList) {
		this.voteList = voteList;
	}

	public String toString() {
		// Arrays.toString prints null for a null list and [] for an empty one.
		return "FindLocationResponse[" + "errorInfo=" + errorInfo + ", " + "voteList=" + java.util.Arrays.toString(voteList) + "]";
	}
}
