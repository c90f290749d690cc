/*
 * Defines the system-level event codes for initialization, shutdown, restart, plug-in
 * initialization and broadcast info, and global ID exchange, each built from a fixed /system path.
 */
package com.ibm.collaboration.realtime.magiccarpet;

public class StandardMessageEventConstants
{
	public final static MessageEventCode	InitializeCommand = new MessageEventCode("/system/initialize");
	public final static MessageEventCode	ShutdownRequest = new MessageEventCode("/system/shutdown/request");
	public final static MessageEventCode	ShutdownCommand = new MessageEventCode("/system/shutdown");
	public final static MessageEventCode	RestartClientRequest = new MessageEventCode("/system/restart/request");
	public final static MessageEventCode	PlugInInitialized = new MessageEventCode("/system/plugin/initialized");
	/**
	 * Its path extends PlugInInitialized's path with /all.
	 */
	public final static MessageEventCode	PlugInInitializedAll = new MessageEventCode("/system/plugin/initialized/all");
	public final static MessageEventCode	PlugInBroadcastInfo = new MessageEventCode("/system/plugin/broadcastinfo");
	public final static MessageEventCode	PlugInBroadcastInfoRequest = new MessageEventCode("/system/plugin/broadcastinfo/request");
	public final static MessageEventCode	GlobalIDRequest = new MessageEventCode("/system/globalid/request");
	/**
	 * Its path is under /system/cwalogin rather than /system/globalid, so it does not share
	 * GlobalIDRequest's prefix.
	 */
	public final static MessageEventCode	GlobalIDInfo = new MessageEventCode("/system/cwalogin/info");
}
