package com.ibm.collaboration.realtime.locationawareness;

/**
 * The network a computer is on: its address, subnet, netmask and the MAC address of its router.
 */
public class NetLocation implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String ipAddress;
	private String subnetID;
	private String netmask;
	private String macAddr;

	public NetLocation() {
	}

	public NetLocation(String ipAddress, String subnetID, String netmask, String macAddr) {
		this.ipAddress = ipAddress;
		this.subnetID = subnetID;
		this.netmask = netmask;
		this.macAddr = macAddr;
	}

	/**
	 * True when the computer has an address on a network: not empty and not the unspecified
	 * address (0.0.0.0 or ::).
	 */
	public boolean isValidNetwork() {
		if (ipAddress == null || ipAddress.trim().length() == 0)
			return false;
		String a = ipAddress.trim();
		return !a.equals("0.0.0.0") && !a.equals("::") && !a.equals("0:0:0:0:0:0:0:0");
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSubnetID() {
		return subnetID;
	}

	public void setSubnetID(String subnetID) {
		this.subnetID = subnetID;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public String toString() {
		return "NetLocation[" + "ipAddress=" + ipAddress + ", " + "subnetID=" + subnetID + ", " + "netmask=" + netmask + ", " + "macAddr=" + macAddr + "]";
	}
}
