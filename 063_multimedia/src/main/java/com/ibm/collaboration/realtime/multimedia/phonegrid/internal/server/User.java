/*
 * Holds one user's server-side state (id, conference id, owner and private-conference flags,
 * public key and an authentication flag) and decides which commands that user may run.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.server;

import java.security.PublicKey;

public class User {

	private boolean isOwner = false;

	private boolean confPrivate = false;

	private String userID;

	private String confID;

	private boolean authenticated = false;

	private PublicKey publicKey;

	/**
	 * Both flags start false and the public key stays null.
	 */
	public User(String userID) {
		this.userID = userID;
	}

	public User(String userID, boolean isOwner, boolean confPrivate,
			PublicKey key) {
		this.userID = userID;
		this.isOwner = isOwner;
		this.publicKey = key;
		this.confPrivate = confPrivate;
	}

	public boolean isConfPrivate() {
		return confPrivate;
	}

	public boolean isOwner() {
		return isOwner;
	}

	public void setConfID(String confID) {
		this.confID = confID;
	}

	/**
	 * Matches cmd[0] exactly and case-sensitively. Most of the listed commands are allowed without
	 * authentication, but DGSTOR needs authentication and the user id "upload", EXECUTE needs
	 * owner status and authentication, and RETR needs authentication; any other word is refused.
	 * For example, {"EXECUTE"} from an authenticated non-owner returns false. An empty array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public boolean hasAccess(String[] cmd) {
		if (cmd[0].equals("AUTH")) {
			return true;
		}
		else if (cmd[0].equals("TEST")) {
			return true;
		}
		else if (cmd[0].equals("ADAT")) {
			return true;
		}
		else if (cmd[0].equals("AVAILABLE")) {
			return true;
		}
		else if (cmd[0].equals("STATS")) {
			return true;
		}
		else if (cmd[0].equals("SYST")) {
			return true;
		}
		else if (cmd[0].equals("QUIT")) {
			return true;
		}
		else if (cmd[0].equals("NICE")) {
			return true;
		}
		else if (cmd[0].equals("LIST")) {
			return true;
		}
		else if (cmd[0].equals("USAGE")) {
			return true;
		}
		else if (cmd[0].equals("DGSTOR") && authenticated
				&& userID.equals("upload")) {
			return true;
		}
		else if (cmd[0].equals("EXECUTE") && isOwner && authenticated) {
			return true;
		}
		else if (cmd[0].equals("SUBZIPSIZE")) {
			return true;
		}
		else if (cmd[0].equals("RETR") && authenticated) {
			return true;
		}
		else {
			return false;
		}
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	/**
	 * One-way: nothing in this class clears the flag again.
	 */
	public void setAuthenticated() {
		this.authenticated = true;
	}

	public String getUserID() {
		return userID;
	}

	public String getConfID() {
		return confID;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public String toString() {
		return userID;
	}

	public void setOwner(boolean owner) {
		this.isOwner = owner;

	}

	public void setUserID(String userid) {
		this.userID = userid;
	}

}
