package com.ibm.collaboration.realtime.appshare;

/**
 * One monitor that can be shared: its handle, name, bounds and whether it is the primary one.
 */
public class MonitorInfo {

	public int handle;
	public String name;
	public int left;
	public int top;
	public int right;
	public int bottom;
	public boolean isPrimaryMonitor;

	public MonitorInfo(int handle, String name, int left, int top, int right, int bottom, boolean isPrimaryMonitor) {
		this.handle = handle;
		this.name = name;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.isPrimaryMonitor = isPrimaryMonitor;
	}
}
