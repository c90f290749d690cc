package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;

/**
 * This Platform Provider class is for Linux Platforms 
 * and provides all the Linux specific implementation details.
 */
public class LinuxPlatformProvider extends PlatformProvider {
	private static final Logger s_logger = Logger.getLogger(LinuxPlatformProvider.class.getName());
    private static final String CNAME = LinuxPlatformProvider.class.getName();

	/**
	 * The DBUS clean up zombies command
	 */
	private static final String DBUS_CLEAN_ZOMBIES_COMMAND = "cleanz"; //$NON-NLS-1$
	
	private static final String NATIVE_LIB = "ExpDbus.so"; //$NON-NLS-1$
	
	private static boolean libLoaded = false;
	
	private static final String PREF_LOAD_NATIVE_DBUS_LIBRARY = "LoadNativeDbusLibrary"; //$NON-NLS-1$

	static {
		
		//We should load the DBus Monitoring Native Library only if the user has
		//explicitly selected this option otherwise we do not load the monitoring library.
		boolean loadLibrary = false;
		// The native library is loaded only when the LoadNativeDbusLibrary preference is true.
		// Otherwise libLoaded stays false and network listening never starts.
		Preferences prefs = Activator.getDefault().getPluginPreferences();
		if(prefs != null) {
			Boolean pref = prefs.getBoolean(PREF_LOAD_NATIVE_DBUS_LIBRARY);
			if(pref != null && pref.booleanValue()) {
				loadLibrary = true;
			}
		}
		if(loadLibrary) {
			// Any Throwable, including a link error from System.load or from the native init,
			// leaves libLoaded false. The provider then runs without D-Bus support.
			try {
				String exePath = OSUtils.getExecutablePath(Activator.getDefault(), NATIVE_LIB);
				System.load(exePath);
				libLoaded = true;
	            if (s_logger.isLoggable(Level.FINE)) {
					s_logger.logp(Level.FINE, CNAME, "(init)", "Loaded Native DBus Monitoring Library: " + exePath); //$NON-NLS-1$ //$NON-NLS-2$
	            }
				//Setup the native logging 
				NativeLogging.setupLogging();
				//Initialize the native side
				LinuxPlatformProviderNative.init();
			} catch(Throwable e) {
				libLoaded = false;
				s_logger.logp(Level.WARNING, CNAME, "(init)", e.getMessage()); //$NON-NLS-1$
			}
		} else {	
            if (s_logger.isLoggable(Level.FINE)) {
        		s_logger.logp(Level.FINE, CNAME, "(init)", "Did not loaded Native DBus Monitoring Library"); //$NON-NLS-1$ //$NON-NLS-2$
            }
		}
	}
	
	private InstanceEventListener instanceEventListener = null;
	private DBusMonitorListener dbusMonitorListener = null;
	private boolean listeningToNetworkEvents = false;
	private boolean zombiesCleaned = false;
	
	public LinuxPlatformProvider() {
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#getPropertiesForNetworkInterface(java.lang.String)
	 */
	@Override
	public Properties getPropertiesForNetworkInterface(String interfaceName) {
		// This provider returns null for every interface.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#isNetworkInterfaceConnected(java.lang.String)
	 */
	@Override
	public boolean isNetworkInterfaceConnected(String interfaceName) {
        // This provider always reports the interface as not connected.
        return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#stopListeningToNetworkEvents()
	 */
	@Override
	public void stopListeningToNetworkEvents() {
		if(listeningToNetworkEvents) {
			listeningToNetworkEvents = false;
			if(dbusMonitorListener != null) {
				dbusMonitorListener.stopListeningToMonitorEvents();
				dbusMonitorListener = null;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#startListeningToNetworkEvents()
	 */
	@Override
	public void startListeningToNetworkEvents() {
		// Needs the native library. Without it this call does nothing and leaves the flag false.
		if(!listeningToNetworkEvents && libLoaded) {
			listeningToNetworkEvents = true;
			// Zombie cleanup runs at most once per provider. It is shared with
			// startListeningToPowerEvents, and whichever call comes first runs it.
			if(!zombiesCleaned) {
				cleanZombies();
				zombiesCleaned = true;
			}
			if(dbusMonitorListener == null) {
                if (s_logger.isLoggable(Level.FINE)) {
                    s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "Starting DBusMonitorListener"); //$NON-NLS-1$ //$NON-NLS-2$
                }
				dbusMonitorListener = new DBusMonitorListener();
				dbusMonitorListener.startListeningToMonitorEvents();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#startListeningToPowerEvents()
	 */
	@Override
	public void startListeningToPowerEvents() {
		if(!zombiesCleaned) {
			cleanZombies();
			zombiesCleaned = true;
		}
		if(instanceEventListener == null) {
			instanceEventListener = new InstanceEventListener();
			instanceEventListener.startListeningToEvents();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.platform.PlatformProvider#stopListeningToPowerEvents()
	 */
	@Override
	public void stopListeningToPowerEvents() {
		if(instanceEventListener != null) {
			instanceEventListener.stopListeningToEvents();
			instanceEventListener = null;
		}
	}
	
	/*
	 * This method returns the appropriate log level for the given Logger.
	 * If the Logger's level is null it walks up through the Logger hierarchy until a 
	 * non-null level is found
	 */
	protected static Level getLoggingLevelFor(Logger logger) {
		// Returns null only if no logger up the parent chain has a level set.
		Level level = logger.getLevel();
		while(level == null && logger != null) {
			logger = logger.getParent();
			if(logger != null) {
				level = logger.getLevel();
			}
		}
		
		return level;
	}
	
	/**
	 * Clean up the zombies and close the pipes left over from the last run
	 */
	protected void cleanZombies() {
		String cmd = OSUtils.getExecutablePath(Activator.getDefault(), DBUS_CLEAN_ZOMBIES_COMMAND);
        if (s_logger.isLoggable(Level.FINE)) {
        	s_logger.logp(Level.FINE, CNAME, "cleanZombies", "Clean Zombies Command Path is " + cmd); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Cleanup is skipped when no executable path is found.
        if(cmd != null) {
    		try {
    			ProcessBuilder pb = new ProcessBuilder(cmd);
    			Process proc = pb.start();
    			// Waits for the cleanup process to exit so the leftovers are gone before new
    			// listeners start.
    			proc.waitFor();
    		} catch (Exception e) {
    			s_logger.logp(Level.WARNING, CNAME, "cleanZombies", e.getMessage(), e); //$NON-NLS-1$
			}
        }
	}
}
