package com.ibm.collaboration.realtime.locationawareness;

/**
 * Holds network route information. A property of the same name set on the
 * location plugin takes precedence over the stored address values.
 */
public class MacNativeNetInfo {
	private String	targetIpAddr;
	private String	targetMacAddr;
	private String	selectedRouteLocalIpAddr;
	private String	selectedRouteLocalMacAddr;
	private String	selectedRouterIpAddr;
	private String	selectedRouterMacAddr;
	private String	selectedRouteIpSubnet;
	private String	selectedRouteIpMask;
	private boolean	selectedRouterIsLocalHost;
	private String	defaultRouteLocalIpAddr;
	private String	defaultRouteLocalMacAddr;
	private String	defaultRouterIpAddr;
	private String	defaultRouterMacAddr;
	private String	defaultRouteIpSubnet;
	private String	defaultRouteIpMask;
	private boolean	defaultRouterIsLocalHost;
	private boolean	usedARPForDefaultRouter;
	private boolean	usedARPForSelectedRouter;
	private boolean	usedARPForTarget;
	private boolean	usedARPForDefaultLocal;
	private boolean	usedARPForSelectedLocal;
	private String	debugInfo;

	private String			ipForwardTableError;
	private String			ipAddrTableError;
	private String			ipNetTableError;
	private long			ipForwardTableErrorCode;
	private long			ipNetTableErrorCode;
	private long			ipAddrTableErrorCode;
	/**
	 * Package-private and never read inside this class.
	 */
	LocationPlugin	_plugin;

	/**
	 * Implemented outside Java; calling it before its native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	native void init(String targetIpAddr);

	public MacNativeNetInfo(final String targetIpAddr, final LocationPlugin _rac) {
		// Debug logging is off for this form.
		this(targetIpAddr, false, _rac);
	}

	/**
	 * The targetIpAddr argument is only logged here; it is not stored and init is not called.
	 * Callers must fill the fields through the setters or init before the getters return stored
	 * values.
	 */
	public MacNativeNetInfo(final String targetIpAddr, final boolean dbgFlag, final LocationPlugin _rac) {
		super();
		// Kept for the caller, but every getter and the debug log go through
		// LocationPlugin.getDefault() instead.
		this._plugin = _rac;
		if (dbgFlag) {
			// Logging uses the default plugin's logger, not _rac, so it still runs if _rac is
			// null.
			LocationPlugin.getDefault().logger.info("NativeNetInfo[constructor]: targetIpAddr=" + targetIpAddr);
		}
	}

	/**
	 * @return
	 * IP address of the server we are connected to
	 */
	public String getTargetIpAddr() {
		// The override is read from LocationPlugin.getDefault(), not from _plugin, so a property
		// set on the default plugin wins even when this object was built with a different plugin.
		// The property is looked up twice; any non-null value is returned as is and the stored
		// field is ignored.
		if (LocationPlugin.getDefault().getProperty("targetIpAddr") != null) {
			return LocationPlugin.getDefault().getProperty("targetIpAddr");
		}
		// Only reached when no "targetIpAddr" property is set. Stays null until setTargetIpAddr is
		// called, because the constructor does not store its argument.
		return this.targetIpAddr;
	}

	/**
	 * @return
	 * MAC address of the server we are connected to if available
	 */
	public String getTargetMacAddr() {
		if (LocationPlugin.getDefault().getProperty("targetMacAddr") != null) {
			return LocationPlugin.getDefault().getProperty("targetMacAddr");
		}
		return this.targetMacAddr;
	}

	/**
	 * @return
	 * Local IP address on the selected route
	 */
	public String getSelectedRouteLocalIpAddr() {
		if (LocationPlugin.getDefault().getProperty("selectedRouteLocalIpAddr") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouteLocalIpAddr");
		}
		return this.selectedRouteLocalIpAddr;
	}

	/**
	 * @return
	 * If available, MAC address on selectedRouteLocalIpAddr
	 */
	public String getSelectedRouteLocalMacAddr() {
		if (LocationPlugin.getDefault().getProperty("selectedRouteLocalMacAddr") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouteLocalMacAddr");
		}
		return this.selectedRouteLocalMacAddr;
	}

	/**
	 * @return
	 * If available, IP address of next-hop router on
	 * a route used to communicate with the target host
	 */
	public String getSelectedRouterIpAddr() {
		if (LocationPlugin.getDefault().getProperty("selectedRouterIpAddr") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouterIpAddr");
		}
		return this.selectedRouterIpAddr;
	}

	/**
	 * @return
	 * If available, MAC address of next-hop router on
	 * route selected to communicate with target host or
	 * the selectedRouterIpAddr
	 */
	public String getSelectedRouterMacAddr() {
		if (LocationPlugin.getDefault().getProperty("selectedRouterMacAddr") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouterMacAddr");
		}
		return this.selectedRouterMacAddr;
	}

	/**
	 * @return
	 * Subnet on selectedRouteLocalIpAddr
	 */
	public String getSelectedRouteIpSubnet() {
		if (LocationPlugin.getDefault().getProperty("selectedRouteIpSubnet") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouteIpSubnet");
		}
		return this.selectedRouteIpSubnet;
	}

	/**
	 * @return
	 * IP mask for selectedRouteIpSubnet
	 */
	public String getSelectedRouteIpMask() {
		if (LocationPlugin.getDefault().getProperty("selectedRouteIpMask") != null) {
			return LocationPlugin.getDefault().getProperty("selectedRouteIpMask");
		}
		return this.selectedRouteIpMask;
	}

	/**
	 * @return
	 * Convenience function: True if selectedRouterIpAddr is one of
	 * user's IP addresses on this machine.
	 */
	public boolean selectedRouterIsLocalHost() {
		// Unlike the address getters, the boolean flags have no property override, so a property
		// cannot change them.
		return this.selectedRouterIsLocalHost;
	}

	/**
	 * @return
	 * Local IP address on the default route
	 */
	public String getDefaultRouteLocalIpAddr() {
		if (LocationPlugin.getDefault().getProperty("defaultRouteLocalIpAddr") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouteLocalIpAddr");
		}
		return this.defaultRouteLocalIpAddr;
	}

	/**
	 * @return
	 * If available, MAC address on defaultRouteLocalIpAddr
	 */
	public String getDefaultRouteLocalMacAddr() {
		if (LocationPlugin.getDefault().getProperty("defaultRouteLocalMacAddr") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouteLocalMacAddr");
		}
		return this.defaultRouteLocalMacAddr;
	}

	/**
	 * @return
	 * IP address of default router on default route
	 */
	public String getDefaultRouterIpAddr() {
		if (LocationPlugin.getDefault().getProperty("defaultRouterIpAddr") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouterIpAddr");
		}
		return this.defaultRouterIpAddr;
	}

	/**
	 * @return
	 * If available, MAC address of default router
	 */
	public String getDefaultRouterMacAddr() {
		if (LocationPlugin.getDefault().getProperty("defaultRouterMacAddr") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouterMacAddr");
		}
		return this.defaultRouterMacAddr;
	}

	/**
	 * @return
	 * Subnet on defaultRouteLocalIpAddr
	 */
	public String getDefaultRouteIpSubnet() {
		if (LocationPlugin.getDefault().getProperty("defaultRouteIpSubnet") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouteIpSubnet");
		}
		return this.defaultRouteIpSubnet;
	}

	/**
	 * @return
	 * IP mask for defaultRouteIpSubnet
	 */
	public String getDefaultRouteIpMask() {
		if (LocationPlugin.getDefault().getProperty("defaultRouteIpMask") != null) {
			return LocationPlugin.getDefault().getProperty("defaultRouteIpMask");
		}
		return this.defaultRouteIpMask;
	}

	/**
	 * @return
	 * Convenience function: True if defaultRouterIpAddr is one of
	 * user's IP addresses on this machine.
	 */
	public boolean defaultRouterIsLocalHost() {
		// Same rule as selectedRouterIsLocalHost: there is no property override.
		return this.defaultRouterIsLocalHost;
	}

	// True if we used the ARP table to find defaultRouterMacAddr
	public boolean usedARPForDefaultRouter() {
		// The ARP flags are plain stored values with no property override; they are false until a
		// setter assigns them.
		return this.usedARPForDefaultRouter;
	}

	// True if we used the ARP table to find selectedRouterMacAddr
	public boolean usedARPForSelectedRouter() {
		return this.usedARPForSelectedRouter;
	}

	// True if we used the ARP table to find targetMacAddr
	public boolean usedARPForTarget() {
		return this.usedARPForTarget;
	}

	// True if we used the ARP table to find defaultRouteLocalMacAddr
	public boolean usedARPForDefaultLocal() {
		return this.usedARPForDefaultLocal;
	}

	// True if we used the ARP table to find selectedRouteLocalMacAddr
	public boolean usedARPForSelectedLocal() {
		return this.usedARPForSelectedLocal;
	}

	/**
	 * Nothing in this class assigns debugInfo or the table error fields, so they stay null or 0
	 * unless written directly through the field.
	 */
	public String getDebugInfo() {
		return this.debugInfo;
	}

	// Debugging info: Last error retrieving IP Forward Table
	public String getIpForwardTableError() {
		return this.ipForwardTableError;
	}

	// Debugging info: Last error retrieving IP Address Table
	public String getIpAddrTableError() {
		return this.ipAddrTableError;
	}

	// Debugging info: Last error retrieving IP Net Table
	public String getIpNetTableError() {
		return this.ipNetTableError;
	}

	// Debugging info: Last error number from IP Forward Table
	public long getIpForwardTableErrorCode() {
		return this.ipForwardTableErrorCode;
	}

	// Debugging info: Last error number from IP Address Table
	public long getIpAddrTableErrorCode() {
		return this.ipAddrTableErrorCode;
	}

	// Debugging info: Last error number from IP Net Table
	public long getIpNetTableErrorCode() {
		return this.ipNetTableErrorCode;
	}

	/**
	 * The setters only change the stored fields. A getter still returns the plugin property of the
	 * same name while that property is non-null, so a stored value can be hidden.
	 */
	public void setDefaultRouteIpMask(final String _ipMaskBuffer) {
		this.defaultRouteIpMask = _ipMaskBuffer;
	}

	public void setDefaultRouteIpSubnet(final String _subNetId) {
		this.defaultRouteIpSubnet = _subNetId;
	}

	public void setDefaultRouteLocalIpAddr(final String _ipAddr) {
		this.defaultRouteLocalIpAddr = _ipAddr;
	}

	public void setDefaultRouteLocalMacAddr(final String _macAddress) {
		this.defaultRouteLocalMacAddr = _macAddress;
	}

	public void setDefaultRouterIpAddr(final String _ipAddress) {
		this.defaultRouterIpAddr = _ipAddress;
	}

	public void setDefaultRouterIsLocalHost(final boolean _defRoutIsLocalHost) {
		this.defaultRouterIsLocalHost = _defRoutIsLocalHost;
	}

	public void setDefaultRouterMacAddr(final String _routerMacAddress) {
		this.defaultRouterMacAddr = _routerMacAddress;
	}

	public void setSelectedRouteIpMask(final String _selectedRouteIpMask) {
		this.selectedRouteIpMask = _selectedRouteIpMask;
	}

	public void setSelectedRouteIpSubnet(final String _selectedRouteIpSubnet) {
		this.selectedRouteIpSubnet = _selectedRouteIpSubnet;
	}

	public void setSelectedRouteLocalIpAddr(final String _slectRouteLocalIpDdr) {
		this.selectedRouteLocalIpAddr = _slectRouteLocalIpDdr;
	}

	public void setSelectedRouteLocalMacAddr(final String _slctedRouteLocalMacAddr) {
		this.selectedRouteLocalMacAddr = _slctedRouteLocalMacAddr;
	}

	public void setSelectedRouterIpAddr(final String _slectedRouterIpAddr) {
		this.selectedRouterIpAddr = _slectedRouterIpAddr;
	}

	public void setSelectedRouterIsLocalHost(final boolean _slectedRouterIsLocalHost) {
		this.selectedRouterIsLocalHost = _slectedRouterIsLocalHost;
	}

	public void setSelectedRouterMacAddr(final String _slcteRouterMacAddr) {
		this.selectedRouterMacAddr = _slcteRouterMacAddr;
	}

	public void setTargetIpAddr(final String _targetIpAddr) {
		this.targetIpAddr = _targetIpAddr;
	}

	public void setTargetMacAddr(final String _targetMacAddr) {
		this.targetMacAddr = _targetMacAddr;
	}

	public void setUsedARPForDefaultLocal(final boolean _usedARPForDefaultLocl) {
		this.usedARPForDefaultLocal = _usedARPForDefaultLocl;
	}

	public void setUsedARPForDefaultRouter(final boolean _usedARPForDefaultRouter) {
		this.usedARPForDefaultRouter = _usedARPForDefaultRouter;
	}

	public void setUsedARPForSelectedLocal(final boolean _usedARPForSelectedLocl) {
		this.usedARPForSelectedLocal = _usedARPForSelectedLocl;
	}

	public void setUsedARPForSelectedRouter(final boolean _usedARPForSelectedRouter) {
		this.usedARPForSelectedRouter = _usedARPForSelectedRouter;
	}

	public void setUsedARPForTarget(final boolean _usedARPForTgt) {
		this.usedARPForTarget = _usedARPForTgt;
	}

	public static String getOSName() {
		// Lowercased with the default locale, so callers should compare against lowercase names.
		// Throws NullPointerException if the "os.name" system property has been cleared.
		return System.getProperty("os.name").toLowerCase();
	}

}
