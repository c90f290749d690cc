/*
 * Holds one conference's policy: conference id, caller limit, owner and private flags, and mixer
 * port and addresses. A policy can be built from a space-separated string or from separate values,
 * and getPolicyAsString writes the same token order that the string constructor reads, so the
 * string can be parsed back into an equal policy.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Policy of a conference: id, mixer information, caller limit, ownership and privacy.
 * 
 *
 */
public class PhoneGridPolicy implements Serializable
{
	static final long serialVersionUID = 5467867662582355827L;
	
	/**
	 * Mixer addresses in token order; the string constructor yields an empty array, not null, when
	 * no address tokens follow the port.
	 */
	private String[] mixerIP;
	private String confID;	
	private int maxCallers = 5;
	private boolean owner = false;
	private int mixerPort;
	private boolean isPrivate;
	
	/**
	 * @return Returns the confID.
	 */
	public String getConfID() {
		return confID;
	}
	/**
	 * @param confID The confID to set.
	 */
	public void setConfID(String confID) {
		this.confID = confID;
	}
	
	public String[] getMixerIP() {
		return mixerIP;
	}
	
	public void setMixerInfo(String[] mixerIP, int mixerPort) {
		this.mixerIP = mixerIP;
		this.mixerPort = mixerPort;
	}
	
	/**
	 * @return Returns the maxCallers.
	 */
	public int getMaxCallers() {
		return maxCallers;
	}
	/**
	 * @param maxCallers The maxCallers to set.
	 */
	public void setMaxCallers(int maxCallers) {
		this.maxCallers = maxCallers;
	}
	
	public boolean isOwner() {
		return owner;
	}
	public void setOwner(boolean owner) {
		this.owner = owner;
	}
	
	/**
	 * Token order is confID, maxCallers, owner, private, mixerPort, then zero or more addresses;
	 * for example "c1 5 1 0 9000 ipA ipB" gives owner true, private false and two addresses. Fewer
	 * than five tokens throws NoSuchElementException, and a non-integer in positions two to five
	 * throws NumberFormatException.
	 */
	public PhoneGridPolicy(String policy) {
		StringTokenizer st = new StringTokenizer(policy);
		// The id is a single whitespace-delimited token, so an id containing spaces would shift
		// every later field on parse.
		confID = st.nextToken();
		maxCallers = Integer.parseInt(st.nextToken());
		// Only the integer 1 means true; "0" or "2" both give false.
		owner = Integer.parseInt(st.nextToken()) == 1;
		isPrivate = Integer.parseInt(st.nextToken()) == 1;
		mixerPort = Integer.parseInt(st.nextToken());
		Vector ips = new Vector();
		while (st.hasMoreTokens()) {
			ips.add(st.nextToken());
		}
		mixerIP = (String[]) ips.toArray(new String[ips.size()]);
	}
	
	public PhoneGridPolicy(String confID, String[] mixerIP, int mixerPort,
			int maxCallers, boolean owner, boolean isPrivate) {
		this.confID = confID;
		this.mixerIP = mixerIP;
		this.mixerPort = mixerPort;
		this.maxCallers = maxCallers;
		this.owner = owner;
		this.isPrivate = isPrivate;
	}
	
	/**
	 * The trailing space after the last address, or after the port when there are none, is removed
	 * by trim.
	 */
	public String getPolicyAsString() {
		String res = confID + " " + maxCallers + " ";
		if (owner) {
			res = res + "1 ";
		} else {
			res = res + "0 ";
		}
		if (isPrivate) {
			res = res + "1";
		} else {
			res = res + "0";
		}
		res = res + " " + mixerPort + " ";
		int sz = mixerIP.length;
		for (int i = 0; i < sz; i++) {
			res = res + mixerIP[i]  + " ";
		}
		return res.trim();
	}
	public int getMixerPort() {
		return mixerPort;
	}
	
	public boolean isPrivate() {
		return isPrivate;
	}
	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

}
