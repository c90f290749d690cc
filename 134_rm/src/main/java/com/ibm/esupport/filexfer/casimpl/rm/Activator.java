package com.ibm.esupport.filexfer.casimpl.rm;

import java.util.logging.Level;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin 
{

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.esupport.filexfer.casimpl.rm.core";

    // The shared instance
    private static Activator plugin;
    
    /**
     * The constructor
     */
    public Activator() {
        // Publishes this instance through getDefault() as soon as the framework constructs the
        // activator.
        plugin = this;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        Log.logger.logp(Level.FINE, Activator.class.getName(), "start", "Starting service");
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        Log.logger.logp(Level.FINE, Activator.class.getName(), "stop", "Stoppping service");
        
        // Cleared before super.stop so that getDefault() returns null once the plug-in starts
        // stopping.
        plugin = null;
        super.stop(context);
    }


    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

}
