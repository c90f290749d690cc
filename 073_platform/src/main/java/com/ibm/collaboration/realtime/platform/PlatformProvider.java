package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlatformProvider {
	private final static Logger s_logger = Logger.getLogger(PlatformProvider.class.getName());

	/**
	 * Created lazily by getInstance. It stays null after a failed Linux load, so each later call
	 * tries to load the class again.
	 */
	static PlatformProvider s_instance 	= null;
	/**
	 * Shared by all instances; starts at POWER_STATUS_NORMAL (0) and is changed only through
	 * setPowserStatus.
	 */
	static int s_powerStatus			= 0;
	
	public static int POWER_STATUS_NORMAL			= 0;
	public static int POWER_STATUS_STANDBY 			= 1;
	public static int POWER_STATUS_SUSPEND 			= 2;
	public static int POWER_STATUS_HIBERNATE 		= 3;

	/**
	 * Get the current PlatformProvider instance for this platform. On Linux
	 * this is a platform specific sub-class loaded by name; on other
	 * platforms it is an instance of this default implementation.
	 * 
	 * @return The platform provider instance for this platform
	 */
	public static PlatformProvider getInstance() 
	{
		if (s_instance == null) {
			// On Linux the provider is loaded by name. Any failure is logged and null is returned,
			// so callers must check for null.
			if (OSUtils.isLinux()) {
				final String PROVIDER_PACKAGE_NAME = PlatformProvider.class.getPackage().getName();
				String PROVIDER_CLASS_NAME = PROVIDER_PACKAGE_NAME + ".LinuxPlatformProvider"; //$NON-NLS-1$
	
				try {
					Class<?> clazz = Class.forName(PROVIDER_CLASS_NAME);
					// Needs an accessible no-argument constructor and a subclass of
					// PlatformProvider. Otherwise the exception is caught and s_instance stays
					// null.
					s_instance = (PlatformProvider) clazz.newInstance();
				} catch (Exception e) {
					s_logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			else {
				// Other platforms use the default implementation
				s_instance = new PlatformProvider();
			}
		}

		return s_instance;
	}
	
	/**
	 * Returns the current power status of the platform. 
	 * 
	 * @return The current power status for this platform
	 */
	public static int getPowerStatus() {
		return s_powerStatus;
	}
	
	/**
	 * Set the current power status for this platform. 
	 * 
	 * @param powerStatus The new power status for this platform
	 */
	protected void setPowserStatus(int powerStatus) {
		s_powerStatus = powerStatus;
	}
	
	/**
	 * Returns the network properties for the given network interface. 
	 * 
	 * @param interfaceName The name of the network interface
	 * @return The properties for the network interface
	 */
	public Properties getPropertiesForNetworkInterface(String interfaceName) {
		// The default implementation has no interface data and always returns null. Subclasses
		// override this.
		return null;
	}
	
	/**
	 * Indicates whether or not the given network interface is currently 
	 * connected to a real network, as opposed to being in an activate or 
	 * up state, but with no cable attached. 
	 * 
	 * @param interfaceName The network interface in which to check
	 * @return True if the network interface is connected, or false otherwise
	 */
	public boolean isNetworkInterfaceConnected(String interfaceName) {
		// The default implementation always reports the interface as not connected.
		return false;
	}

	//
	// APIs required to start subsystems to listen to system-level events 
	// relating to power management and networking.
	//
	
	/**
	 * Start listening for power and network events.
	 * 
	 * @see startListeningToNetworkEvents
	 * @see startListeningToPowerEvents
	 */
	public void startListeningToEvents() {
		// Power before network; stopListeningToEvents uses the same order.
		startListeningToPowerEvents();
		startListeningToNetworkEvents();
	}
	
	/**
	 * Stop listening for power and network events. 
	 * 
	 * @see stopListeningToNetworkEvents
	 * @see stopListeningToPowerEvents
	 */
	public void stopListeningToEvents() {
		stopListeningToPowerEvents();
		stopListeningToNetworkEvents();
	}

	/**
	 * Start listening for network events.
	 */
	public void startListeningToNetworkEvents() {}
	
	/**
	 * Stop listening for network events.
	 */
	public void stopListeningToNetworkEvents() {}
	
	/**
	 * Start listening for power events. 
	 */
	public void startListeningToPowerEvents() {
		// By default only power events are listened to, through PowerEventHandler. The network
		// start and stop methods do nothing here.
		PowerEventHandler.getInstance().initialize();
	}
	
	/**
	 * Stop listening for power events.
	 */
	public void stopListeningToPowerEvents() {
		PowerEventHandler.getInstance().uninitialize();
	}
	
}
