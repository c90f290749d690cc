/*
 * Plain serializable bean of the update outcome with getters, setters and a toString covering all
 * nine fields.
 */
package com.ibm.collaboration.realtime.location.soap.objects;

import com.ibm.collaboration.realtime.locationawareness.VoteSummary;

/**
 * Outcome of a location update: new locations, vote summaries and, when asked for, the vote list.
 */
public class UpdateLocationResponse implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Error text stored beside the other fields; setting it does not clear them.
	 */
	private String errorInfo;
	private String personalLocation;
	/**
	 * The three flags are primitives, so a response that never sets them reports false for each.
	 */
	private boolean newPersonalLocation;
	private boolean newSharedLocation;
	private boolean updateOutVoted;
	/**
	 * Boxed, unlike the flags, so an absent ID stays null; unboxing it into an int while it is
	 * null throws NullPointerException.
	 */
	private Integer sharedLocationID;
	/**
	 * There are two separate summaries, one personal and one shared, and each may be null on its
	 * own.
	 */
	private VoteSummary personalVoteSummary;
	private VoteSummary sharedVoteSummary;
	/**
	 * Held as the same array that was set; toString prints null when it is absent and [] when it
	 * is empty.
	 */
	private VoteSummary[] voteList;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public String getPersonalLocation() {
		return personalLocation;
	}

	public void setPersonalLocation(String personalLocation) {
		this.personalLocation = personalLocation;
	}

	public boolean isNewPersonalLocation() {
		return newPersonalLocation;
	}

	public void setNewPersonalLocation(boolean newPersonalLocation) {
		this.newPersonalLocation = newPersonalLocation;
	}

	public boolean isNewSharedLocation() {
		return newSharedLocation;
	}

	public void setNewSharedLocation(boolean newSharedLocation) {
		this.newSharedLocation = newSharedLocation;
	}

	public boolean isUpdateOutVoted() {
		return updateOutVoted;
	}

	public void setUpdateOutVoted(boolean updateOutVoted) {
		this.updateOutVoted = updateOutVoted;
	}

	public Integer getSharedLocationID() {
		return sharedLocationID;
	}

	public void setSharedLocationID(Integer sharedLocationID) {
		this.sharedLocationID = sharedLocationID;
	}

	public VoteSummary getPersonalVoteSummary() {
		return personalVoteSummary;
	}

	public void setPersonalVoteSummary(VoteSummary personalVoteSummary) {
		this.personalVoteSummary = personalVoteSummary;
	}

	public VoteSummary getSharedVoteSummary() {
		return sharedVoteSummary;
	}

	public void setSharedVoteSummary(VoteSummary sharedVoteSummary) {
		this.sharedVoteSummary = sharedVoteSummary;
	}

	public VoteSummary[] getVoteList() {
		return voteList;
	}

	public void setVoteList(VoteSummary[] voteList) {
		this.voteList = voteList;
	}

	public String toString() {
		// Each summary prints through VoteSummary's own toString, and a null one prints as the
		// word null.
		return "UpdateLocationResponse[" + "errorInfo=" + errorInfo + ", " + "personalLocation=" + personalLocation + ", " + "newPersonalLocation=" + newPersonalLocation + ", " + "newSharedLocation=" + newSharedLocation + ", " + "updateOutVoted=" + updateOutVoted + ", " + "sharedLocationID=" + sharedLocationID + ", " + "personalVoteSummary=" + personalVoteSummary + ", " + "sharedVoteSummary=" + sharedVoteSummary + ", " + "voteList=" + java.util.Arrays.toString(voteList) + "]";
	}
}
